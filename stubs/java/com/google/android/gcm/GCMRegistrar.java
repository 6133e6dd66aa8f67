/*
 * Plain stand-in for the GCM client library's GCMRegistrar. There is no network and no GCM service:
 * register makes a registration id on the device and keeps it in SharedPreferences, where the library
 * keeps the id the service sends back. The Sender stand-in delivers to the ids this device holds.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	/** The device (application context) that holds each registration id. */
	private static final Map<String, Context> devices = new HashMap<String, Context>();

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/** The app must ask for the permission to receive GCM messages. */
	public static void checkManifest(Context context) {
		try {
			String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions;
			if (requested != null && Arrays.asList(requested).contains("com.google.android.c2dm.permission.RECEIVE")) return;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Could not get package info for " + context.getPackageName(), e);
		}
		throw new IllegalStateException("Application does not request com.google.android.c2dm.permission.RECEIVE");
	}

	public static void register(Context context, String... senderIds) {
		String regId = "local-" + UUID.randomUUID();
		preferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
		Log.d(TAG, "Registered " + context.getPackageName() + " for senders " + Arrays.toString(senderIds) + " as " + regId);
		hold(context, regId);
	}

	public static String getRegistrationId(Context context) {
		String regId = preferences(context).getString(PROPERTY_REG_ID, "");
		hold(context, regId);
		return regId;
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	/** Nothing was registered with the system for the registration, so there is nothing to release. */
	public static void onDestroy(Context context) {
		Log.d(TAG, "onDestroy " + context.getPackageName());
	}

	/** For the Sender stand-in: the device holding regId, or null. */
	public static synchronized Context deviceHolding(String regId) {
		return devices.get(regId);
	}

	private static synchronized void hold(Context context, String regId) {
		if (regId.length() > 0) devices.put(regId, context.getApplicationContext());
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
