/*
 * Robolectric tests of DeviceManager and the related TalsatiaBridge queries, each answered from
 * Robolectric's shadowed system services. Several answers are cached in DeviceManager statics, so
 * the tests clear androidID, deviceInfo and dInfo before changing the device so that the new
 * values are read. A connectivity broadcast is checked through the engine calls that Host records.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	@Test
	public void deviceQueriesAnswerFromThisDevice() {
		Host.start();
		Application app = RuntimeEnvironment.getApplication();
		// With 1024 available blocks and the shadow's 4096-byte blocks, that is 4 MiB, which is
		// the expected answer of 4.
		ShadowStatFs.registerStats(FileSystemUtils.GetExternalStorageDirectory(), 2048, 1024, 1024);
		assertEquals(4, DeviceManager.DiskGetFreeSpace());
		shadowOf(AccountManager.get(app)).addAccount(new Account("ana.ruiz@players.test", "com.google"));
		// Only the part of the account's name before the @ is expected.
		assertEquals("ana.ruiz", DeviceManager.GetAccountName());
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Clears the cached ID so that the Settings value just stored is read.
		DeviceManager.androidID = "";
		assertEquals(Build.MANUFACTURER + "-" + Build.MODEL + "-a1b2c3", DeviceManager.GetAndroidId());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.TRADITIONAL_CHINESE);
		// Traditional Chinese is expected as a language code with a script tag rather than a
		// region.
		assertEquals("zh-Hant", DeviceManager.GetDefaultDisplayLanguage());
		Locale.setDefault(locale);

		DeviceManager.deviceInfo = null;
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator("21407");
		// Query 17 is expected to answer the first three digits of the SIM operator code.
		assertEquals("214", DeviceManager.GetDeviceInfo(17));

		Bundle meta = new Bundle();
		meta.putString("installed-textures", "etc2");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		assertEquals("etc2", DeviceManager.GetGetBundleString("installed-textures"));
		assertEquals("etc2", TalsatiaBridge.GetInstalledTextures());
		meta.remove("installed-textures");
		// Once the metadata key is gone, the answer is an empty string rather than null.
		assertEquals("", TalsatiaBridge.GetInstalledTextures());

		DeviceManager.dInfo = null;
		// Switches to landscape after clearing the cached info, so the reported size follows the
		// new orientation.
		RuntimeEnvironment.setQualifiers("+land");
		DeviceInfo info = DeviceManager.getAndroidDeviceInformation();
		assertEquals(Build.MODEL, info.deviceModel);
		assertEquals(Runtime.getRuntime().availableProcessors(), info.processorCores);
		Point screen = new Point();
		TalsatiaBridge.mOwnerActivity.getWindowManager().getDefaultDisplay().getRealSize(screen);
		// The display size must be the real size, the same as getRealSize reports.
		assertEquals(screen.x + "x" + screen.y, info.displayWidth + "x" + info.displayHeight);
		// Free RAM is read anew on each call.
		ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
		// 300 MiB in bytes; it is expected back as 300 megabytes.
		mem.availMem = 300L << 20;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
		assertEquals(300, DeviceManager.getAndroidDeviceInformation().availableRAM);
	}

	@Test
	public void keychainKeepsValuesEncryptedAndAnswersNullForUnknownFields() {
		MainActivity activity = Host.start();
		assertTrue(DeviceManager.SetKeyChainInfo("session", "s3cr3t-token"));
		assertEquals("s3cr3t-token", DeviceManager.GetKeyChainInfo("session"));
		assertNull(DeviceManager.GetKeyChainInfo("other"));
		String stored = activity.getSharedPreferences("AfterpulsePreferences", Context.MODE_PRIVATE).getAll().toString();
		// The stored preferences must contain neither the key nor the value as plain text.
		assertFalse(stored, stored.contains("session") || stored.contains("s3cr3t"));
	}

	@Test
	public void eachConnectivityChangeSendsTheConnectionTypeOnce() {
		MainActivity activity = Host.start();
		ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
		// At first Wi-Fi is down and the mobile link is connected over LTE, which the engine is
		// expected to receive as "16".
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
		network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the broadcast on the main looper, so that each change is sent before the next
		// is set up.
		Host.idle();
		network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Host.idle();
		// Exactly one send per broadcast: "1" once Wi-Fi is connected.
		assertEquals(Arrays.asList("16", "1"), Host.engine("nativeSendConnectionType"));
	}
}
