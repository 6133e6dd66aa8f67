// Plain stand-in for Google Play services' Leaderboards API (Games.Leaderboards) and its results.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Leaderboards {
	interface LeaderboardMetadataResult extends Result {
		LeaderboardBuffer getLeaderboards();
	}

	interface LoadPlayerScoreResult extends Result {
		/** The player's score, or null when the player has none on the leaderboard. */
		LeaderboardScore getScore();
	}

	interface LoadScoresResult extends Result {
		LeaderboardScoreBuffer getScores();
	}

	interface SubmitScoreResult extends Result {}

	PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload);

	PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score);

	PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload);

	PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection);
}
