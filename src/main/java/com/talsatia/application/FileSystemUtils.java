package com.talsatia.application;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.config.BuildConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Static helpers for finding storage and packaged resources. Every cache here is a static field
 * that is built on first use and lives for the whole process.
 */
public class FileSystemUtils
{
	public static Map<String,String> resourceInsideApk=null;
	public static String extStorageDirectory = "";
	public static HashSet<String> sdCache=null;
	private static String appPath = "";

	//Used to retrieve the CRC-32 checksums for APK entries
	public static Map<String,String> APKEntryCRC = null;

	/**
	 * Returns the CRC-32 of an APK entry as lowercase hex with no zero padding, so 0x00ABCDEF
	 * gives "abcdef". Returns "" when the APK or the entry is not found. Only found entries are
	 * cached, so a miss rescans the APK on every call.
	 */
	public static final String GetAPKEntryCRC(String entryName){
		String result = null;
		if (APKEntryCRC == null){
			APKEntryCRC = new HashMap<String, String>();
		}
		if (!APKEntryCRC.containsKey(entryName)){
			// Get the package path
			String packagePath = null;
			PackageManager pm = TalsatiaBridge.mOwnerActivity.getPackageManager();
			// The app's own APK path is taken from the installed-apps list by matching the
			// application id. If nothing matches, packagePath stays null.
			List<ApplicationInfo> packages = pm.getInstalledApplications(0);
			for (ApplicationInfo packageInfo : packages) {
				if (packageInfo.packageName.equals(BuildConfig.APPLICATION_ID)) {
					packagePath = packageInfo.sourceDir;
					break;
				}
			}

			// Query the package for the entry CRC
			if (packagePath != null){
				ZipFile zipFile;
				try {
					//Open the APK to scan for the entry
					zipFile = new ZipFile(packagePath);

					try {
						// This value is returned if the loop ends without a match.
						result = "";
						for ( Enumeration<?> zipItems = zipFile.entries(); zipItems.hasMoreElements(); ) {
							ZipEntry zipEntry = (ZipEntry) zipItems.nextElement();
							String name = zipEntry.getName();
							String crc = String.format("%x", zipEntry.getCrc());

							if (name.equals(entryName)){
								//Found the entry, store the result
								APKEntryCRC.put(entryName, crc);
								result = crc;
								break;
							}
						}
					} finally {
						// The finally block closes the zip even when the break or an exception
						// leaves the loop.
						zipFile.close();
					}
				} catch (IOException e) {
					if (BuildConfig.DEBUG){
						Log.e("krm_java", "Cannot open APK file");
					}
					result = "";
				}
			} else {
				if (BuildConfig.DEBUG){
					Log.d("krm_java", "Could not find application APK");
				}
				result = "";
			}
		} else {
			result = APKEntryCRC.get(entryName);
		}
		return result;
	}

	/**
	 * An empty appPath means it has not been computed yet. After the first call the path is fixed
	 * for the process.
	 */
	public static final String GetAppPath()
	{
		if(appPath.compareTo("")!=0){
			return appPath;
		}
		appPath = GetExternalStorageDirectory() + "/android/data/"+TalsatiaBridge.mOwnerActivity.getApplicationContext().getPackageName();
		return appPath;
	}


	/**
	 * Checks the default external storage first, then the writable mount points. If neither works
	 * it still caches and returns the default path.
	 */
	public static final String GetExternalStorageDirectory()
	{
		if(extStorageDirectory.compareTo("")!=0){
			return extStorageDirectory;
		}
		String initialSdCard = Environment.getExternalStorageDirectory().getPath();
		// IsSdCard creates the app data directory as a side effect.
		if (IsSdCard(initialSdCard)){
			extStorageDirectory = initialSdCard;
			return extStorageDirectory;
		}

		Iterator<String> iter = getMounts().iterator();
		while (iter.hasNext()){
			String path = iter.next();
			if (IsSdCard(path)) {
				extStorageDirectory = path;
				return extStorageDirectory;
			}
		}

		Log.e("krm_java","ERROR cannot find sdcard location");
		extStorageDirectory = initialSdCard;
		return extStorageDirectory;
	}

	/**
	 * Uses the deprecated Date getters, which read local time. year counts from 1900, month runs
	 * 0-11, and day is the day of the month. A missing file has lastModified 0, which
	 * gives the epoch (year 70 near UTC).
	 */
	public static final KrmDate GetFileDate(String filenameFullPath)
	{
		File file = new File(filenameFullPath);

		Date d = new Date(file.lastModified());

		KrmDate gotDate = new KrmDate();
		gotDate.year = d.getYear();
		gotDate.month = d.getMonth();
		gotDate.day = d.getDate();
		gotDate.hour = d.getHours();
		gotDate.minute = d.getMinutes();
		gotDate.second = d.getSeconds();

		return gotDate;
	}

	/**
	 * Returns true when <pathName>/android/data/<package> already is a directory or can be
	 * created. Only successes are cached; a failure is retried on every call.
	 */
	public static final  boolean IsSdCard(String pathName){
		boolean rc = true;

		if(null == sdCache) {
			sdCache=new HashSet<String>();
		}

		if (!sdCache.contains(pathName)) {
			String appDataPath = pathName + "/android/data/" +  TalsatiaBridge.mOwnerActivity.getApplicationContext().getPackageName();

			File path=new File(appDataPath);
			if(path.exists() && path.isDirectory()) {
				sdCache.add(pathName);
			} else {
				if(path.mkdirs()) {
					sdCache.add(pathName);
				} else {
					rc = false;
				}
			}
		}
		return rc;
	}

	/**
	 * Looks in the expansion file first, then the APK. status 0 means the descriptor, offset and
	 * length are set; status 1 leaves them at their defaults.
	 */
	public static final RawResource OpenResource(String pathname){
		//Open the resource and save the file descriptor along with offset and file size
		AssetFileDescriptor asset;
		RawResource raw = new RawResource();

		//Verify whether the file is located in the expansion file or the Android APK
		asset=_FindAssetInExpansion(pathname);
		if (asset==null) {
			asset= _FindAssetInApk(pathname);
		}
		if (asset == null) {
			if (BuildConfig.DEBUG)
				Log.d("krm_java",String.format("[FileSystemUtils] OpenResource: Cannot open file: %s", pathname));
			raw.status=1; //failed to open
		 } else {
			 raw.status=0;
			 raw.len=asset.getLength();
			 raw.offset=asset.getStartOffset();
			 raw.jfd=asset.getFileDescriptor();
		}

		return raw;
	}

	/**
	 * Only top-level asset names are listed. The first asset whose lowercased name starts with the
	 * lowercased last path component wins, so "data/Music.ogg" matches "music.ogg". An IOException
	 * from listing or opening yields null.
	 */
	private static final AssetFileDescriptor _FindAssetInApk(String fileName){
		AssetFileDescriptor fd=null;
		try {
			//Create a AssetManager object to access the APK resources
			AssetManager am = TalsatiaBridge.mOwnerActivity.getApplicationContext().getAssets();

			// Retrieve all the list of files on the assets folder
			String[] files=am.list("");

			// Retrieve the relative filename and extracting the basename value
			String[] pathComponents = fileName.split("/");
			if (pathComponents.length > 0) {
				String baseName = pathComponents[pathComponents.length-1].toLowerCase();

				// Checking the filenames if they start with the basename
				for (int i=0; i<files.length; i++){
					if (files[i].toLowerCase().startsWith(baseName)){
						fd = am.openFd(files[i]);
						break;
					}
				}
			}

		} catch (IOException e) {
			//Cannot open file
		}
		return fd;
	}

	/**
	 * The expansion path is <storage>/Android/obb/<pkg>/main.<versionCode>.<pkg>.obb, e.g.
	 * main.12.com.x.obb for version 12. versionCode falls back to 0 if package info is
	 * unavailable.
	 */
	private static final AssetFileDescriptor _FindAssetInExpansion(String fullPath){
		AssetFileDescriptor fd=null;

        try {
			String mainPackage = TalsatiaBridge.mOwnerActivity.getPackageName();
			String storagePath = Environment.getExternalStorageDirectory().getPath();
			int versionCode;
			try {
				versionCode = TalsatiaBridge.mOwnerActivity.getPackageManager().getPackageInfo(TalsatiaBridge.mOwnerActivity.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				versionCode = 0;
			}
			// Main expansion file of the current version
			String expansionPath = storagePath + "/Android/obb/" + mainPackage + "/main." + versionCode + "." + mainPackage + ".obb";
			File f = new File(fullPath);
			String fileNameWithoutPath = f.getName();
			Log.d("krm_java","looking for "+ fileNameWithoutPath + " in " +expansionPath);
			// The key is the bare file name, so files with the same name in different folders
			// cannot be told apart.
			ZipEntryRO expansionEntry = new ZipResourceFile(expansionPath).mHashMap.get(fileNameWithoutPath);
			if(expansionEntry != null) {
				fd = expansionEntry.getAssetFileDescriptor();
            }

			if (fd != null) {
					Log.d("krm_java","found in expansion file!!!");
			} else {
				Log.d("krm_java","no found");
			}
		} catch (IOException e) {
			Log.d("krm_java","no expansion file in expansion file");
			fd = null;
		}

		return fd;
	}

	/**
	 * Runs the mount command and collects the mount points of the
	 * writable vold-managed file systems.
	 * @return the list of mount points
	 */
	public static HashSet<String> getMounts() {

		HashSet<String> out = new HashSet<String>();
		// The match is case-insensitive. It keeps lines naming vold, one of the listed file
		// systems, and "rw" after it. For example, "/dev/block/vold/179:1 /mnt/sdcard vfat rw"
		// yields "/mnt/sdcard", because the vold token itself is dropped.
		String reg = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
		String s = "";
		try {
			Process process = new ProcessBuilder().command("mount")
					.redirectErrorStream(true).start();
			// Output is read only after the process exits. Any failure leaves s empty, which gives
			// an empty set.
			process.waitFor();
			InputStream is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				s = s + new String(buffer, 0, read);
			}
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// parse output
		final String[] lines = s.split("\n");
		for (String line : lines) {
			// Lines mentioning asec are skipped entirely.
			if (!line.toLowerCase(Locale.US).contains("asec")) {
				if (line.matches(reg)) {
					String[] parts = line.split(" ");
					for (String part : parts) {
						if (part.startsWith("/"))
							if (!part.toLowerCase(Locale.US).contains("vold"))
								out.add(part);
					}
				}
			}
		}
		return out;
	}

	/**
	 * The APK is checked before the expansion file. Both hits and misses are cached per path as
	 * the strings "true" and "false".
	 */
	public static final boolean isResourceInsideApk(String path){
		if(resourceInsideApk == null) {
			resourceInsideApk = new HashMap<String, String>();
		}

		boolean result=false;
		if (resourceInsideApk.containsKey(path)){
			result=resourceInsideApk.get(path).compareTo("true")==0;
		} else {
			AssetFileDescriptor asset;
			if ((asset=_FindAssetInApk(path))!=null){
				result=true;
				resourceInsideApk.put(path,"true");
			} else if((asset=_FindAssetInExpansion(path))!=null){
				result=true;
				resourceInsideApk.put(path,"true");
			} else {
				resourceInsideApk.put(path,"false");
			}
			try {
				if (asset != null) asset.close();
			} catch (IOException e) {
				//Only the check was needed
			}
		}
		return result;
	}
}
