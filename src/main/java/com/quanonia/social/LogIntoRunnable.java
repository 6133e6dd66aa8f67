package com.quanonia.social;

/**
 * Runs on the UI thread; InitGooglePlus must have come first.
 */
class LogIntoRunnable implements Runnable {
	@Override
	public void run() {
		GooglePlusWrapper._instance.Login();
	}
}
