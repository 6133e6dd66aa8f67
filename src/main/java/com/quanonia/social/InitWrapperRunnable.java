package com.quanonia.social;

import com.talsatia.application.TalsatiaBridge;

import java.util.concurrent.CountDownLatch;

/**
 * Runs on the UI thread: creates the wrapper's games helper and registers the wrapper for the activity's lifecycle
 * events, then lets InitWrapper go on.
 */
class InitWrapperRunnable implements Runnable {
	private final CountDownLatch mSignal;

	InitWrapperRunnable(CountDownLatch signal) {
		mSignal = signal;
	}

	@Override
	public void run() {
		try {
			GooglePlusWrapper._instance.OnCreate(null);
			TalsatiaBridge.mOwnerActivity.registerListener(GooglePlusWrapper._instance);
		} finally {
			mSignal.countDown();
		}
	}
}
