// Plain stand-in for the APK expansion downloader library's helpers: expansion file names and their place on this
// device's storage (<external storage>/Android/obb/<package>/), and the texts the download screen shows.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class Helpers {
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName() + File.separator + fileName;
	}

	/** A negative fileSize means the size is not known: then any existing file matches. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (!file.exists())
			return false;
		// The negative-size shortcut is this stub's own: the library's check returns true only on
		// an exact length match, so a size of -1 never matches there.
		if (fileSize < 0 || file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}

	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		if (overallTotal == 0)
			return "";
		return String.format(Locale.US, "%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	/** Bytes per millisecond as KB per second. */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format(Locale.US, "%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** h:mm from an hour up, else mm:ss. */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long s = durationInMilliseconds / 1000;
		return s >= 3600 ? String.format(Locale.US, "%d:%02d", s / 3600, s / 60 % 60) : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		switch (state) {
		case IDownloaderClient.STATE_IDLE: return R.string.state_idle;
		case IDownloaderClient.STATE_FETCHING_URL: return R.string.state_fetching_url;
		case IDownloaderClient.STATE_CONNECTING: return R.string.state_connecting;
		case IDownloaderClient.STATE_DOWNLOADING: return R.string.state_downloading;
		case IDownloaderClient.STATE_COMPLETED: return R.string.state_completed;
		case IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE: return R.string.state_paused_network_unavailable;
		case IDownloaderClient.STATE_PAUSED_BY_REQUEST: return R.string.state_paused_by_request;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_wifi_disabled;
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION: return R.string.state_paused_need_cellular_permission;
		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED: return R.string.state_paused_wifi_disabled;
		case IDownloaderClient.STATE_PAUSED_NEED_WIFI: return R.string.state_paused_need_wifi;
		case IDownloaderClient.STATE_PAUSED_ROAMING: return R.string.state_paused_roaming;
		case IDownloaderClient.STATE_PAUSED_NETWORK_SETUP_FAILURE: return R.string.state_paused_network_setup_failure;
		case IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE: return R.string.state_paused_sdcard_unavailable;
		case IDownloaderClient.STATE_FAILED_UNLICENSED: return R.string.state_failed_unlicensed;
		case IDownloaderClient.STATE_FAILED_FETCHING_URL: return R.string.state_failed_fetching_url;
		case IDownloaderClient.STATE_FAILED_SDCARD_FULL: return R.string.state_failed_sdcard_full;
		case IDownloaderClient.STATE_FAILED_CANCELED: return R.string.state_failed_cancelled;
		case IDownloaderClient.STATE_FAILED: return R.string.state_failed;
		default: return R.string.state_unknown;
		}
	}
}
