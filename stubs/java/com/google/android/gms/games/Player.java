// Plain stand-in for Google Play services' Player: a signed-in player's id and name.
package com.google.android.gms.games;

public interface Player {
	String getPlayerId();

	String getDisplayName();
}
