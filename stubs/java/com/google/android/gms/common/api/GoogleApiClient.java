// Plain stand-in for Google Play services' GoogleApiClient: connecting succeeds when the local player of the stand-in
// games service (GamesStore) is signed in and otherwise fails with SIGN_IN_REQUIRED; callbacks come on the calling thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesStore;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mCallbacks, mFailedListener);
		}
	}

	private final ConnectionCallbacks mCallbacks;
	private final OnConnectionFailedListener mFailedListener;
	private boolean mConnected = false;

	GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
		mCallbacks = callbacks;
		mFailedListener = failedListener;
	}

	public void connect() {
		mConnected = GamesStore.INSTANCE.isSignedIn();
		if (mConnected) mCallbacks.onConnected(null);
		else mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
