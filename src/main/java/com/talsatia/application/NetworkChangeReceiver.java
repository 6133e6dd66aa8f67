package com.talsatia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.config.BuildConfig;

/**
 * Registered by NetworkUtils.RegisterNetworkReceiver for connectivity changes; each change sends
 * the current connection type to native code.
 */
final class NetworkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (BuildConfig.DEBUG) Log.d("krm_java-NetworkChangeReceiver", "connectivity changed");
		NetworkUtils.SendConnectionType();
	}
}
