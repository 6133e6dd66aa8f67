/*
 * Turns a leaderboard metadata load into an array of board ids for native code, tagged with the
 * callback id of the request.
 */
package com.quanonia.social;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards.LeaderboardMetadataResult;

/**
 * Hands native code the ids of the game's leaderboards, the names ReportScore and the ranking requests take.
 */
class BoardNamesResultCallback implements ResultCallback<LeaderboardMetadataResult> {
	private final long mCallbackId;

	BoardNamesResultCallback(long callbackId) {
		mCallbackId = callbackId;
	}

	@Override
	public void onResult(LeaderboardMetadataResult result) {
		// A failed load still answers native code, with false and an empty array rather than null.
		if(!result.getStatus().isSuccess()) {
			GooglePlusWrapper.nativeRequestBoardNamesResult(false, new String[0], mCallbackId);
			return;
		}
		LeaderboardBuffer boards = result.getLeaderboards();
		String[] names = new String[boards.getCount()];
		for(int i = 0; i < names.length; i++) {
			names[i] = boards.get(i).getLeaderboardId();
		}
		// The buffer is released only after every id has been copied out as a string.
		boards.release();
		GooglePlusWrapper.nativeRequestBoardNamesResult(true, names, mCallbackId);
	}
}
