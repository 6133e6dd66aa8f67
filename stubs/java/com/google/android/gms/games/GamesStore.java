/*
 * Plain stand-in for the Play Games service behind Google Play services (no such class in the real library): one
 * local player, signed in by the sign-in screen (ConnectionResult.startResolutionForResult) and out by Games.signOut,
 * and, in memory for this run only, the achievements the player unlocked or advanced and his best score on each
 * leaderboard he submitted to. A call through a client that is not connected answers SIGN_IN_REQUIRED. The player is
 * the only one on every leaderboard, so he holds rank 1 in every time span and collection.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class GamesStore implements Achievements, Leaderboards, Players, Player {
	public static final GamesStore INSTANCE = new GamesStore();

	private boolean mSignedIn = false;
	private final Set<String> mUnlocked = new HashSet<String>();
	private final Map<String, Integer> mSteps = new HashMap<String, Integer>();
	private final Map<String, Board> mBoards = new LinkedHashMap<String, Board>();

	/** A leaderboard and the local player's best score on it. */
	private static final class Board implements Leaderboard, LeaderboardScore {
		private final String mId;
		private long mBest;

		Board(String id, long score) { mId = id; mBest = score; }
		@Override public String getLeaderboardId() { return mId; }
		@Override public long getRank() { return 1; }
		@Override public long getRawScore() { return mBest; }
		@Override public Player getScoreHolder() { return INSTANCE; }
	}

	/** What one call answers: its status and what it loaded. */
	private static final class Answer implements UpdateAchievementResult, LeaderboardMetadataResult, LoadPlayerScoreResult, LoadScoresResult, SubmitScoreResult {
		private final Status mStatus;
		LeaderboardBuffer mBoards;
		LeaderboardScore mScore;
		LeaderboardScoreBuffer mScores;

		Answer(GoogleApiClient client) { mStatus = new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED); }
		@Override public Status getStatus() { return mStatus; }
		@Override public LeaderboardBuffer getLeaderboards() { return mBoards; }
		@Override public LeaderboardScore getScore() { return mScore; }
		@Override public LeaderboardScoreBuffer getScores() { return mScores; }
	}

	public synchronized boolean isSignedIn() {
		return mSignedIn;
	}

	public synchronized void signIn() {
		mSignedIn = true;
	}

	synchronized PendingResult<Status> signOut(GoogleApiClient client) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) mSignedIn = false;
		return new PendingResult<Status>(answer.mStatus);
	}

	@Override public String getPlayerId() { return "local_player"; }
	@Override public String getDisplayName() { return "Local player"; }

	@Override
	public Player getCurrentPlayer(GoogleApiClient client) {
		return client.isConnected() ? this : null;
	}

	/** The achievements screen, showing what the player unlocked ("unlocked") and the steps he reached ("steps"). */
	@Override
	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
			.putStringArrayListExtra("unlocked", new ArrayList<String>(mUnlocked))
			.putExtra("steps", new HashMap<String, Integer>(mSteps));
	}

	@Override
	public synchronized PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) mUnlocked.add(id);
		return new PendingResult<UpdateAchievementResult>(answer);
	}

	@Override
	public synchronized PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		Answer answer = new Answer(client);
		// Steps only go up.
		if (answer.mStatus.isSuccess()) mSteps.merge(id, numSteps, Math::max);
		return new PendingResult<UpdateAchievementResult>(answer);
	}

	@Override
	public synchronized PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) answer.mBoards = new LeaderboardBuffer(new ArrayList<Leaderboard>(mBoards.values()));
		return new PendingResult<LeaderboardMetadataResult>(answer);
	}

	@Override
	public synchronized PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) {
			Board board = mBoards.get(leaderboardId);
			if (board == null) mBoards.put(leaderboardId, new Board(leaderboardId, score));
			else board.mBest = Math.max(board.mBest, score);
		}
		return new PendingResult<SubmitScoreResult>(answer);
	}

	@Override
	public synchronized PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) {
			ArrayList<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
			if (mBoards.containsKey(leaderboardId) && maxResults > 0) scores.add(mBoards.get(leaderboardId));
			answer.mScores = new LeaderboardScoreBuffer(scores);
		}
		return new PendingResult<LoadScoresResult>(answer);
	}

	@Override
	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
		Answer answer = new Answer(client);
		if (answer.mStatus.isSuccess()) answer.mScore = mBoards.get(leaderboardId);
		return new PendingResult<LoadPlayerScoreResult>(answer);
	}
}
