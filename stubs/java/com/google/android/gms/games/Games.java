// Plain stand-in for Google Play services' Games entry point: every API is served by the in-memory GamesStore.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Achievements Achievements = GamesStore.INSTANCE;
	public static final Leaderboards Leaderboards = GamesStore.INSTANCE;
	public static final Players Players = GamesStore.INSTANCE;

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		return GamesStore.INSTANCE.signOut(client);
	}
}
