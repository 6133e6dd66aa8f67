/*
 * Plain stand-in for the GCM server library's Sender. There is no network: a message to a registration
 * id this device holds (see the GCMRegistrar stand-in) is delivered as the GCM RECEIVE broadcast to the
 * app on the device; any other id gets the error NotRegistered.
 */
package com.google.android.gcm.server;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Sender {
	private static final AtomicLong sent = new AtomicLong();

	public Sender(String key) {
		if (key == null) throw new IllegalArgumentException("key cannot be null");
	}

	/** Tries once; with no network there is nothing to retry. */
	public Result send(Message message, String registrationId, int retries) throws IOException {
		Context device = GCMRegistrar.deviceHolding(registrationId);
		if (device == null) return new Result(null, "NotRegistered");
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(device.getPackageName())
				.addCategory(device.getPackageName());
		if (message.getCollapseKey() != null) intent.putExtra("collapse_key", message.getCollapseKey());
		for (Map.Entry<String, String> data : message.getData().entrySet()) intent.putExtra(data.getKey(), data.getValue());
		device.sendBroadcast(intent);
		return new Result("0:" + System.currentTimeMillis() + "%" + sent.incrementAndGet(), null);
	}
}
