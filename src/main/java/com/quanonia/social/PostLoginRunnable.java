package com.quanonia.social;

/**
 * Reports a successful login with the player the wrapper took from the sign-in.
 */
class PostLoginRunnable implements Runnable {
	private final GooglePlusWrapper mWrapper;

	PostLoginRunnable(GooglePlusWrapper wrapper) {
		mWrapper = wrapper;
	}

	@Override
	public void run() {
		GooglePlusWrapper.nativeLoginResult(true, mWrapper.mUserName, mWrapper.mUserId);
	}
}
