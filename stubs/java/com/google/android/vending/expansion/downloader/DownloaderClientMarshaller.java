// Plain stand-in for the APK expansion downloader library: starts the download service when the main expansion file
// is missing, and gives the client a stub that binds to the service and hands the service's reports to the client.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;
	static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	static final int MSG_ONDOWNLOADPROGRESS = 11;

	public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
		return new Stub(client, downloaderService);
	}

	/** Starts the service (which checks the licence before any download) unless this version's main file exists. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (Helpers.doesFileExist(context, Helpers.getExpansionAPKFileName(context, true, versionCode), -1, false))
			return NO_DOWNLOAD_REQUIRED;
		context.startService(new Intent(context, serviceClass).putExtra(DownloaderService.EXTRA_PENDING_INTENT, notificationClient));
		return LVL_CHECK_REQUIRED;
	}

	/** For the alarm receiver: the intent carries the notification's PendingIntent. */
	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		return startDownloadServiceIfRequired(context,
				(PendingIntent) notificationClient.getParcelableExtra(DownloaderService.EXTRA_PENDING_INTENT), serviceClass);
	}

	private static final class Stub extends Handler implements IStub, ServiceConnection {
		private final IDownloaderClient client;
		private final Class<?> serviceClass;
		private final Messenger messenger = new Messenger(this);
		private boolean bound;

		Stub(IDownloaderClient client, Class<?> serviceClass) {
			super(Looper.getMainLooper());
			this.client = client;
			this.serviceClass = serviceClass;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
				client.onDownloadStateChanged(msg.arg1);
			else if (msg.what == MSG_ONDOWNLOADPROGRESS)
				client.onDownloadProgress((DownloadProgressInfo) msg.obj);
		}

		public Messenger getMessenger() {
			return messenger;
		}

		/** Binds only to a running service; it never starts one. */
		public void connect(Context c) {
			bound = c.bindService(new Intent(c, serviceClass), this, 0);
		}

		public void disconnect(Context c) {
			if (bound)
				c.unbindService(this);
			bound = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null)
				client.onServiceConnected(new Messenger(service));
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	}
}
