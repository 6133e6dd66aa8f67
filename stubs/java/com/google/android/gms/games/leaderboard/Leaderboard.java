// Plain stand-in for Google Play services' Leaderboard: a leaderboard's metadata.
package com.google.android.gms.games.leaderboard;

public interface Leaderboard {
	String getLeaderboardId();
}
