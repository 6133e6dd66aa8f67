// Plain stand-in for Google Play services' LeaderboardBuffer: loaded leaderboards.
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardBuffer extends AbstractDataBuffer<Leaderboard> {
	public LeaderboardBuffer(List<Leaderboard> leaderboards) {
		super(leaderboards);
	}
}
