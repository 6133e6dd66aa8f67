// Plain stand-in for Google Play services' LeaderboardScore: one player's score on a leaderboard.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public interface LeaderboardScore {
	long getRank();

	long getRawScore();

	Player getScoreHolder();
}
