package com.quanonia.social;

import com.talsatia.application.TalsatiaBridge;

/**
 * Starts the sign-in the player asked for on the UI thread; its outcome reaches the wrapper as a sign-in callback.
 */
class StartLoginRunnable implements Runnable {
	private final GooglePlusWrapper mWrapper;

	StartLoginRunnable(GooglePlusWrapper wrapper) {
		mWrapper = wrapper;
	}

	@Override
	public void run() {
		TalsatiaBridge.mOwnerActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWrapper.mHelper.beginUserInitiatedSignIn();
			}
		});
	}
}
