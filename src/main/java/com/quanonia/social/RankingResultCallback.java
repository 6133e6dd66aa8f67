/*
 * Turns a loaded page of leaderboard scores into CRankingUser entries for native code, one per
 * score in buffer order, tagged with the request's callback id.
 */
package com.quanonia.social;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;

class RankingResultCallback implements ResultCallback<LoadScoresResult> {
	private final long mCallbackId;

	RankingResultCallback(long callbackId) {
		mCallbackId = callbackId;
	}

	@Override
	public void onResult(LoadScoresResult result) {
		// On failure native code gets false and an empty array, never null.
		if(!result.getStatus().isSuccess()) {
			GooglePlusWrapper.nativeRequestRankingListResult(false, new GooglePlusWrapper.CRankingUser[0], mCallbackId);
			return;
		}
		LeaderboardScoreBuffer scores = result.getScores();
		GooglePlusWrapper.CRankingUser[] users = new GooglePlusWrapper.CRankingUser[scores.getCount()];
		for(int i = 0; i < users.length; i++) {
			LeaderboardScore score = scores.get(i);
			Player holder = score.getScoreHolder();
			// CRankingUser is an inner class, so each entry is made through the wrapper instance,
			// which must already exist.
			users[i] = GooglePlusWrapper._instance.new CRankingUser();
			users[i].mID = holder.getPlayerId();
			users[i].mDisplayName = holder.getDisplayName();
			users[i].mScorePosition = (int) score.getRank();
			users[i].mScoreValue = (int) score.getRawScore();
		}
		// Released only after the id, name, rank and score of every entry have been copied out.
		scores.release();
		GooglePlusWrapper.nativeRequestRankingListResult(true, users, mCallbackId);
	}
}
