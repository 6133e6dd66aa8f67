// Plain stand-in for Google Play services' Players API (Games.Players).
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
	/** The signed-in player, or null while the client is not connected. */
	Player getCurrentPlayer(GoogleApiClient client);
}
