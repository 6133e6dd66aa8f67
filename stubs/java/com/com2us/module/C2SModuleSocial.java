/*
 * Plain stand-in for the Com2uS module's C2SModuleSocial: it keeps the main activity it is handed.
 */
package com.com2us.module;

import android.app.Activity;
import android.util.Log;

public final class C2SModuleSocial {
	public static Activity mainActivity = null;

	private C2SModuleSocial() {
	}

	public static void SetMainActivity(Activity activity) {
		mainActivity = activity;
		Log.d("C2SModuleSocial", "SetMainActivity " + activity);
	}
}
