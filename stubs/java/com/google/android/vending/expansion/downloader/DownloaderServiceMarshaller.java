// Plain stand-in for the APK expansion downloader library: the client's proxy that sends requests to the service's
// Messenger (in this process the Messenger hands them straight to the service's Handler).
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			private void send(int what, int arg, Object obj) {
				try {
					service.send(Message.obtain(null, what, arg, 0, obj));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}

			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
