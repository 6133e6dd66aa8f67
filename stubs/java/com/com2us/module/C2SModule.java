/*
 * Plain stand-in for the Com2uS module's C2SModule: it records and logs what the app hands it (VM
 * initialisation, lifecycle state, the last intent and activity result, window focus), nothing more.
 */
package com.com2us.module;

import android.content.Intent;
import android.util.Log;

public final class C2SModule {
	private static final String TAG = "C2SModule";
	public static boolean vmInitialized = false;
	public static String lifecycleState = "";
	public static Intent lastIntent = null;
	public static int lastRequestCode = -1;
	public static int lastResultCode = 0;
	public static boolean hasWindowFocus = false;

	private C2SModule() {
	}

	public static void VMInitialize() {
		vmInitialized = true;
		Log.d(TAG, "VMInitialize");
	}

	public static void onNewIntent(Intent intent) {
		lastIntent = intent;
		Log.d(TAG, "onNewIntent " + intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		lastRequestCode = requestCode;
		lastResultCode = resultCode;
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		hasWindowFocus = hasFocus;
		Log.d(TAG, "onWindowFocusChanged " + hasFocus);
	}

	public static void onStart() {
		state("onStart");
	}

	public static void onRestart() {
		state("onRestart");
	}

	public static void onResume() {
		state("onResume");
	}

	public static void onPause() {
		state("onPause");
	}

	public static void onStop() {
		state("onStop");
	}

	public static void onDestroy() {
		state("onDestroy");
	}

	private static void state(String state) {
		lifecycleState = state;
		Log.d(TAG, state);
	}
}
