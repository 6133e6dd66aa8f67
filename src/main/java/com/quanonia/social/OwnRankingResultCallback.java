/*
 * Turns the loaded score of the signed-in player into a RankEntry, adds it to the wrapper's
 * own-rank cache and reports position and score to native code under the request's callback id.
 */
package com.quanonia.social;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

/**
 * Caches the loaded own rank for RequestOwnUserRanking. A player without a score on the board gets no rank.
 */
class OwnRankingResultCallback implements ResultCallback<LoadPlayerScoreResult> {
	private final String mBoardName;
	private final int mTimeScope;
	private final int mUserScope;
	private final long mCallbackId;

	OwnRankingResultCallback(String boardName, int timeScope, int userScope, long callbackId) {
		mBoardName = boardName;
		mTimeScope = timeScope;
		mUserScope = userScope;
		mCallbackId = callbackId;
	}

	@Override
	public void onResult(LoadPlayerScoreResult result) {
		// A failed status and a missing score end in the same answer: false with zero position and
		// zero score.
		LeaderboardScore score = result.getStatus().isSuccess() ? result.getScore() : null;
		if(score == null) {
			GooglePlusWrapper.nativeRequestOwnUserRankingResult(false, 0, 0, mCallbackId);
			return;
		}
		// Rank and raw score are narrowed from long to int, and the current time in milliseconds
		// stamps the entry.
		RankEntry entry = new RankEntry(mBoardName, mTimeScope, mUserScope, System.currentTimeMillis(), (int) score.getRank(), (int) score.getRawScore());
		GooglePlusWrapper.mOwnUserCache.add(entry);
		GooglePlusWrapper.nativeRequestOwnUserRankingResult(true, entry.position, entry.value, mCallbackId);
	}
}
