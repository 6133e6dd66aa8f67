package com.quanonia.localNotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.config.BuildConfig;
import com.talsatia.application.MainActivity;

/**
 * Posts a local notification from the broadcast's extras ("message" is the text). Tapping it opens
 * MainActivity with category com.quanonia.LocalNotification and the same extras.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	private static final String CATEGORY = "com.quanonia.LocalNotification";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = context.getString(MainActivity.getAppNameStringId());
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent open = new Intent(context, MainActivity.class).addCategory(CATEGORY);
		if (intent.getExtras() != null) open.putExtras(intent.getExtras());
		PendingIntent content = PendingIntent.getActivity(context, intent.getIntExtra("id", 0), open,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

		Notification.Builder builder;
		// From API 26 a notification is only shown on a channel.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CATEGORY, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CATEGORY);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(MainActivity.getNotificationIconId())
			.setContentTitle(title)
			.setContentText(intent.getStringExtra("message"))
			.setContentIntent(content)
			.setAutoCancel(true);
		if (BuildConfig.DEBUG) Log.d("krm_java-LocalNotification", "notify: " + intent.getStringExtra("message"));
		manager.notify(intent.getIntExtra("id", 0), builder.build());
	}

	/**
	 * A tapped notification brought the app back. Nothing in the engine takes a local payload, so
	 * it is logged and cleared from the intent.
	 */
	public static void ProcessIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				if (BuildConfig.DEBUG) Log.d("krm_java-LocalNotification", key + ": " + extras.get(key));
			}
		}
		intent.replaceExtras((Bundle) null);
	}
}
