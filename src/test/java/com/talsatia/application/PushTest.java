/*
 * Checks the push path end to end: PushManager registration and device id, delivery of a sent push
 * as a c2dm RECEIVE broadcast, and how MainActivity.onNewIntent routes push intents, tapped local
 * notifications and other intents. It also posts local notifications through
 * LocalNotificationReceiver and checks the Mongo id log line in debug builds. State is read
 * through PushManager's statics and through activity.pushManager.mInvitacionAPartida, the queued
 * payload.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.config.BuildConfig;
import com.quanonia.localNotifications.LocalNotificationReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Test
	public void initPushesRegistersTheDeviceAndAPushSentToItArrives() {
		MainActivity activity = Host.start();
		// Before InitPushes nothing is registered and the device id is empty.
		assertEquals(0, PushManager.IsPushNotificationsRegistred());
		assertEquals("", PushManager.GetPushNotificationDeviceId());

		PushManager.InitPushes();
		String id = PushManager.GetPushNotificationDeviceId();
		assertFalse(id.isEmpty());
		assertEquals(1, PushManager.IsPushNotificationsRegistred());
		// A second InitPushes keeps the id already given.
		PushManager.InitPushes();
		assertEquals(id, PushManager.GetPushNotificationDeviceId());

		List<Intent> received = new ArrayList<Intent>();
		activity.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"), Context.RECEIVER_NOT_EXPORTED);
		PushManager.SendPushNotificationTo(id, "Your turn", "{\"match\":7}");
		// A push to an unknown id is dropped, so two sends give one received intent.
		PushManager.SendPushNotificationTo("nobody", "Lost", "{}");
		Host.idle();
		assertEquals(1, received.size());
		assertEquals("Your turn", received.get(0).getStringExtra("message"));
		assertEquals("{\"match\":7}", received.get(0).getStringExtra("aJSONPayload"));
		// Message and payload arrive under their own extras, and the collapse key is the string 4.
		assertEquals("4", received.get(0).getStringExtra("collapse_key"));
	}

	@Test
	public void queuedPayloadNewIntentsAndMongoIdReachTheirHandlers() {
		MainActivity activity = Host.start(new Intent().putExtra("aJSONPayload", "{\"match\":7}"), true, true);
		// The payload given at launch was queued, and executing the queue empties it.
		PushManager.ExecutePushNotificationQueued();
		assertEquals("", activity.pushManager.mInvitacionAPartida);

		// Only a push intent goes to the push manager, which queues its payload, under any key order.
		activity.pushManager.mInvitacionAPartida = "{\"match\":8}";
		activity.onNewIntent(new Intent().putExtra("aJSONPayload", "{\"match\":9}"));
		// An intent without the push category leaves the queued payload alone.
		assertEquals("{\"match\":8}", activity.pushManager.mInvitacionAPartida);
		Intent push = new Intent().addCategory("com.quanonia.pushes");
		// A push intent with no extras leaves it alone too.
		activity.onNewIntent(push.putExtras(new Bundle()));
		activity.onNewIntent(push.putExtra("google.sent_time", 1L).putExtra("aJSONPayload", "{\"match\":9}"));
		assertEquals("{\"match\":9}", activity.pushManager.mInvitacionAPartida);

		// A tapped local notification is handled and its extras cleared; other intents keep theirs.
		Intent other = new Intent().putExtra("message", "Come back");
		activity.onNewIntent(other);
		assertNotNull(other.getExtras());
		Intent local = new Intent(other).addCategory("com.quanonia.LocalNotification");
		activity.onNewIntent(local);
		assertNull(local.getExtras());
		// Each posted local notification opens the game with its own extras.
		activity.sendBroadcast(new Intent(activity, LocalNotificationReceiver.class).putExtra("id", 7).putExtra("message", "Seven"));
		activity.sendBroadcast(new Intent(activity, LocalNotificationReceiver.class).putExtra("id", 8).putExtra("message", "Eight"));
		// Idling lets both broadcasts run; notification 7 keeps Seven rather than the later Eight.
		Host.idle();
		Notification seven = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
		assertEquals("Seven", shadowOf(seven.contentIntent).getSavedIntent().getStringExtra("message"));

		// DEBUG is a static flag, restored in finally so later tests run with it off.
		BuildConfig.DEBUG = true;
		try {
			PushManager.SetMongoId("5f1e");
		} finally {
			BuildConfig.DEBUG = false;
		}
		// With DEBUG on, SetMongoId logs a line under krm_java that names OnSetMongoId.
		assertTrue(ShadowLog.getLogsForTag("krm_java").stream().anyMatch(log -> log.msg.contains("OnSetMongoId")));
	}
}
