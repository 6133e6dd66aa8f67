package com.quanonia.social;

/**
 * Hears how a sign-in of GoogleGamesHelper ended.
 */
public interface SignInListener {
	void onSignInSucceeded();

	void onSignInFailed();
}
