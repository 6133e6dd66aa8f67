// Plain stand-in for Google Play services' ConnectionResult: SIGN_IN_REQUIRED is resolved by the sign-in screen, where
// the one local player of the stand-in games service signs in as soon as he is asked (and stays signed in at the
// service whatever the screen answers); the screen's answer (a result code the host gives, e.g. RESULT_OK or
// RESULT_CANCELED) comes back to the activity's onActivityResult under the given request code.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.games.GamesStore;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public boolean hasResolution() {
		return mErrorCode == SIGN_IN_REQUIRED;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		GamesStore.INSTANCE.signIn();
		activity.startActivityForResult(new Intent("com.google.android.gms.games.SIGN_IN"), requestCode);
	}
}
