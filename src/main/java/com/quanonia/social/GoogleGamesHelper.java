package com.quanonia.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.config.BuildConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.talsatia.application.MainActivity;

/**
 * Keeps the Play Games client and its sign-in. A connect on its own signs in silently if it can; a sign-in the player
 * asked for also shows the sign-in screen, and its failure is shown to the player. The listener hears every outcome.
 */
public class GoogleGamesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	static final int RC_SIGN_IN = 9001;
	static final int RC_ACHIEVEMENTS = 9002;

	private Activity mActivity;
	private final GoogleApiClient mApiClient;
	private SignInListener mListener = null;
	// True from a sign-in the player asked for until its outcome is known.
	private boolean mUserInitiated = false;
	// True when disconnect() closed a connected client; the next setActivity connects it again.
	private boolean mReconnect = false;

	public GoogleGamesHelper(Activity activity) {
		mActivity = activity;
		mApiClient = new GoogleApiClient.Builder(activity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		if(mReconnect) {
			mReconnect = false;
			connect();
		}
	}

	public void setListener(SignInListener listener) {
		mListener = listener;
	}

	public boolean isSignedIn() {
		return mApiClient.isConnected();
	}

	public void connect() {
		if(!mApiClient.isConnected()) mApiClient.connect();
	}

	public void disconnect() {
		mReconnect = mApiClient.isConnected();
		mApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		if(mApiClient.isConnected()) {
			notifyListener(true);
		} else {
			mUserInitiated = true;
			mApiClient.connect();
		}
	}

	public void signOut() {
		if(mApiClient.isConnected()) {
			Games.signOut(mApiClient);
			mApiClient.disconnect();
		}
	}

	public void showAchievements() {
		mActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mApiClient), RC_ACHIEVEMENTS);
	}

	/**
	 * Takes the answer of the sign-in screen; results of other requests are not the helper's.
	 */
	public void handleActivityResult(int request, int response) {
		if(request != RC_SIGN_IN) return;
		if(BuildConfig.DEBUG) Log.d("krm_java", "[GoogleGamesHelper] sign-in screen answered " + response);

		if(response == Activity.RESULT_OK || response == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			mApiClient.connect();
		} else {
			// A player who backed out is not shown an error.
			if(response != Activity.RESULT_CANCELED) showFailureDialog(response);
			mUserInitiated = false;
			notifyListener(false);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		mUserInitiated = false;
		notifyListener(true);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if(mUserInitiated) {
			if(result.hasResolution()) {
				try {
					result.startResolutionForResult(mActivity, RC_SIGN_IN);
					return;
				} catch(IntentSender.SendIntentException e) {
					Log.e("krm_java", "[GoogleGamesHelper] sign-in screen could not start", e);
				}
			}
			showFailureDialog(0);
		}
		mUserInitiated = false;
		notifyListener(false);
	}

	public void printDebugInfo() {
		Log.d("krm_java", "[GoogleGamesHelper] activity " + mActivity + ", connected " + mApiClient.isConnected() + ", listener " + mListener + ", user-initiated " + mUserInitiated);
	}

	private void notifyListener(boolean success) {
		if(mListener == null) return;
		if(success) mListener.onSignInSucceeded();
		else mListener.onSignInFailed();
	}

	private void showFailureDialog(int response) {
		int message;
		switch(response) {
			case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED: message = MainActivity.getSignInFailedStringId(); break;
			case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED: message = MainActivity.getMisconfiguredStringId(); break;
			case GamesActivityResultCodes.RESULT_LICENSE_FAILED: message = MainActivity.getLicenseFailedStringId(); break;
			default: message = MainActivity.getUnknownErrorStringId();
		}
		new AlertDialog.Builder(mActivity).setMessage(message).setNeutralButton(MainActivity.getOkStringId(), null).create().show();
	}
}
