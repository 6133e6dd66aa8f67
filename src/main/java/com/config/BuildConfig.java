package com.config;

/**
 * Build and run-time configuration shared by the Java side. DEBUG, useInAppPurchases, checkLicense
 * and key are read from resources when the activity starts; bundleId and the action names are built
 * from the package name by TalsatiaBridge.init.
 */
public final class BuildConfig {
	public static final String APPLICATION_ID = "com.gamevilusa.afterpulse.android.google.global.normal";

	public static boolean DEBUG = false;
	public static boolean useInAppPurchases = false;
	public static boolean checkLicense = true;
	public static String key = "";

	public static String bundleId = APPLICATION_ID;
	public static String actionConfirmNotification;
	public static String actionGetPurchaseInformation;
	public static String actionRestoreTransactions;

	/** Obfuscator salt for the licence cache. It carries no real key. */
	public static final byte[] salt = new byte[20];
	/** The store's public key for licence responses. It carries no real key. */
	public static final String base64PublicKey = "";

	private BuildConfig() {
	}
}
