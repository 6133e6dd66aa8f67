package com.quanonia.social;

/**
 * Runs on the UI thread: creates the wrapper if needed and starts its silent sign-in.
 */
class InitGooglePlusRunnable implements Runnable {
	@Override
	public void run() {
		GooglePlusWrapper.InitWrapper();
		GooglePlusWrapper._instance.Init();
	}
}
