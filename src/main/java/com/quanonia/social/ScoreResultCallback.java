package com.quanonia.social;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards.SubmitScoreResult;

/**
 * A submitted score may change the player's ranks on the board, so its cached own ranks are dropped.
 */
class ScoreResultCallback implements ResultCallback<SubmitScoreResult> {
	private final String mBoardName;
	private final long mCallbackId;

	ScoreResultCallback(String boardName, long callbackId) {
		mBoardName = boardName;
		mCallbackId = callbackId;
	}

	@Override
	public void onResult(SubmitScoreResult result) {
		boolean successful = result.getStatus().isSuccess();
		if(successful) GooglePlusWrapper.RemoveRankEntries(mBoardName);
		GooglePlusWrapper.nativeReportScoreResult(successful, mCallbackId);
	}
}
