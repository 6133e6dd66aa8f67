// Plain stand-in for the APK expansion downloader library's download service. There is no store to download from:
// on start it checks the network as the library does, then asks the licence server for the files, which refuses.
// It reports each state to the bound client through the client's Messenger.
package com.google.android.vending.expansion.downloader;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;

public abstract class DownloaderService extends Service implements IDownloaderService, LicenseCheckerCallback {
	public static final String EXTRA_PENDING_INTENT = "EPI";
	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD: requestPauseDownload(); break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD: requestContinueDownload(); break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS: setDownloadFlags(msg.arg1); break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE: onClientUpdated((Messenger) msg.obj); break;
			}
		}
	});
	private Messenger client;
	private PendingIntent notificationClient;
	private LicenseChecker checker;
	private int state;
	private int flags;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int startFlags, int startId) {
		if (intent != null)
			notificationClient = intent.getParcelableExtra(EXTRA_PENDING_INTENT);
		if (state != IDownloaderClient.STATE_FETCHING_URL && state != IDownloaderClient.STATE_PAUSED_BY_REQUEST)
			startDownload();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (checker != null)
			checker.onDestroy();
		super.onDestroy();
	}

	private void startDownload() {
		NetworkInfo net = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (net == null || !net.isConnected()) {
			setState(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
			// Try again in a minute through the app's alarm receiver.
			Intent retry = new Intent().setClassName(this, getAlarmReceiverClassName()).putExtra(EXTRA_PENDING_INTENT, notificationClient);
			((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000,
					PendingIntent.getBroadcast(this, 0, retry, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else if (net.isRoaming()) {
			setState(IDownloaderClient.STATE_PAUSED_ROAMING);
		} else if (net.getType() != ConnectivityManager.TYPE_WIFI && (flags & FLAGS_DOWNLOAD_OVER_CELLULAR) == 0) {
			setState(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		} else {
			setState(IDownloaderClient.STATE_FETCHING_URL);
			if (checker == null)
				checker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(getSALT(), getPackageName(),
						Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))), getPublicKey());
			checker.checkAccess(this);
		}
	}

	private void setState(int newState) {
		state = newState;
		if (client != null) {
			try {
				client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			} catch (RemoteException e) {
				client = null;
			}
		}
	}

	/** Licence answers count only while the file addresses are still being fetched (not after a pause). */
	private void licenceAnswered(int newState) {
		if (state == IDownloaderClient.STATE_FETCHING_URL)
			setState(newState);
	}

	/** Even a licensed copy gets no file address: there is no store here. */
	public void allow(int reason) {
		licenceAnswered(IDownloaderClient.STATE_FAILED_FETCHING_URL);
	}

	public void dontAllow(int reason) {
		licenceAnswered(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	public void applicationError(int errorCode) {
		licenceAnswered(IDownloaderClient.STATE_FAILED_FETCHING_URL);
	}

	public void requestPauseDownload() {
		setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
	}

	public void requestContinueDownload() {
		startDownload();
	}

	public void setDownloadFlags(int newFlags) {
		flags = newFlags;
	}

	/** The new client is told the current state at once. */
	public void onClientUpdated(Messenger clientMessenger) {
		client = clientMessenger;
		if (state != 0)
			setState(state);
	}
}
