package com.quanonia.social;

/**
 * Runs on the UI thread. Before InitGooglePlus there is nobody to log out, so nothing happens.
 */
class LogOutRunnable implements Runnable {
	@Override
	public void run() {
		if(GooglePlusWrapper._instance != null) GooglePlusWrapper._instance.Logout();
	}
}
