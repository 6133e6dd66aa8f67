package com.quanonia.social;

/**
 * The player is still signed in: the login is reported again as a success with the current player.
 */
class ResumeLoginRunnable implements Runnable {
	private final GooglePlusWrapper mWrapper;

	ResumeLoginRunnable(GooglePlusWrapper wrapper) {
		mWrapper = wrapper;
	}

	@Override
	public void run() {
		mWrapper.onSignInSucceeded();
	}
}
