/*
 * Static bridge between the Android activity and a native game library, called in both directions.
 * The first init call records the owning activity, loads the native library, fills BuildConfig
 * from resources and passes an argument list built from intent extras and a private prefs file to
 * nativeInit. After that, Render and Update drive the native frame loop, but only once
 * permissionsChecked is true. Native code calls back into the static methods for dialogs, sound
 * buffers, sizes and metadata. Most of those methods dereference mOwnerActivity, so init must have
 * run first.
 */
package com.talsatia.application;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.config.BuildConfig;
import com.com2us.module.C2SModule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TalsatiaBridge {
	
	/**
	 * Raw surface size as stored by SetWidthHeightScreen; the getters apply mScaleFactor on read.
	 */
	public static int      mWidth         = 0;
	public static int      mHeight        = 0;
	public static float    mScaleFactor   = 1.0f;
	/**
	 * True only after initTalsatia has returned normally.
	 */
	public static boolean  mTalsatiaInitDone = false;
	/**
	 * Gates both Render and Update; while false, neither reaches native code.
	 */
	public static boolean  permissionsChecked = false;	
	/**
	 * Starts at 1 and is only ever decremented, so Render skips exactly one native frame and then
	 * renders every call.
	 */
	private static int     frameSkipCount = 1;
	
	public static boolean	sQueuedRenderScale = false;
	public static float		sRenderScaleFactor = 1.0f;
	
	/**
	 * Set once by init and never cleared here, so any later init call takes the reinitialization
	 * branch.
	 */
	public static MainActivity mOwnerActivity = null;
	
	/* Lock held around native frame rendering */
	public static Object glMutex = new Object();

    /**
     * Turns on every StrictMode check for the calling thread and the VM, reporting violations to
     * the log only, with no crash.
     */
    public static void ActivateStrictMode() {
    	StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
    		.detectAll()
    		.penaltyLog()
    		.build());
    	
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
            .detectAll()
            .penaltyLog()
            .build());
    }	
    
	public static void SetWidthHeightScreen(int aWidth, int aHeight) {
		if (BuildConfig.DEBUG)
			Log.d("krm_java-TalsatiaBridge", String.format("OLD VALUES: (%d,%d), SetWidthHeightScreen(%d,%d)", mWidth, mHeight, aWidth, aHeight));
		
		mWidth  = aWidth;
		mHeight = aHeight;				
	}
	
	/**
	 * The product is truncated toward zero; for example, with mWidth 1920 and mScaleFactor 0.75,
	 * getWidth returns 1440.
	 */
	public static final int getWidth()		 {return (int)(mWidth * mScaleFactor);}
	public static final int getHeight()		 {return (int)(mHeight * mScaleFactor);}	
	
	public static final void SetRenderScale(float r) {
	}
	
	/**
	 * Only the first call does work. bundleId is assigned before the action strings that append to
	 * it, and the library is loaded before VMInitialize and nativeInit.
	 */
	public static final void init(MainActivity aMainActivity) {
		try {
			
			if(mOwnerActivity == null) {
				mOwnerActivity = aMainActivity;
				BuildConfig.bundleId	  = mOwnerActivity.getApplicationContext().getPackageName();
				// The game name is lowercased, so "MyGame" loads libmygame.so, the same name
				// GetLibName reports.
				System.loadLibrary(aMainActivity.getGameName().toLowerCase());
				// Logged without the DEBUG check because BuildConfig.DEBUG is only read from
				// resources a few lines later.
				Log.v("Loading: ", aMainActivity.getGameName().toLowerCase());
				C2SModule.VMInitialize();
								
				/* Configure BuildConfig based on configuration option */
				BuildConfig.DEBUG						 = mOwnerActivity.getResources().getBoolean(aMainActivity.getDebugableBoolId());
				// Each action is the package name plus a fixed suffix; for example, bundle id a.b
				// gives a.b.CONFIRM_NOTIFICATION.
				BuildConfig.actionConfirmNotification 												 = BuildConfig.bundleId + ".CONFIRM_NOTIFICATION";
				BuildConfig.actionGetPurchaseInformation 							 = BuildConfig.bundleId + ".GET_PURCHASE_INFORMATION";
				BuildConfig.actionRestoreTransactions 												 = BuildConfig.bundleId + ".RESTORE_TRANSACTIONS";
				
				BuildConfig.key 								 = mOwnerActivity.getResources().getString(aMainActivity.getKeyStringId());
				BuildConfig.useInAppPurchases                    = mOwnerActivity.getResources().getBoolean(aMainActivity.getUseInAppPurchasesBoolId());
				BuildConfig.checkLicense             = mOwnerActivity.getResources().getBoolean(aMainActivity.getCheckLicenseBoolId());
				
				if (BuildConfig.DEBUG)
					Log.d("krm_java-TalsatiaBridge", "Configure assets");
				
				/* Read config file & arguments */
				String[] listOfFiles = mOwnerActivity.fileList();
				// Argument order is fixed: extras first, in the bundle's key order, then tokens
				// from the prefs file.
				Bundle extras        = mOwnerActivity.getIntent().getExtras();
				List<String> argTokens  = new ArrayList<String>();
				
				if (extras != null) {
					if (BuildConfig.DEBUG)
						Log.d("krm_java-TalsatiaBridge", "We have extra parameters");

					/* Loop and process all the given parameters */
					for (String iterKey: extras.keySet()) {
						Object iterObject = extras.get(iterKey);
						if (BuildConfig.DEBUG) {
							String iterValue	= iterObject.toString();
							Log.d("krm_java-TalsatiaBridge", String.format("key: %s, value: %s", iterKey, iterValue));
						}

						/* Check for special ones */
						// The payload extra goes to pushManager and never into argv. Every other
						// extra becomes a key and value pair, e.g. level=3 adds "level", "3".
						if (iterKey.compareTo("aJSONPayload") == 0) {
							mOwnerActivity.pushManager.mInvitacionAPartida = iterObject.toString();
						}
						else {
							/* Add string to args array */
							argTokens.add(iterKey);
							argTokens.add(iterObject.toString());
						}
					}
				}

				// The prefs file is read only if it appears in the app's private file list. Its
				// lines are joined with no separator, so "-a 1" followed by "-b" becomes "-a 1-b"
				// and splits into "-a" and "1-b". Splitting on each single space means two spaces
				// in a row produce an empty token.
				for(int i = 0; i < listOfFiles.length; ++i) {
					if(listOfFiles[i].compareTo("commandlineeditor.prefs") == 0) {
						FileInputStream configFile = mOwnerActivity.openFileInput("commandlineeditor.prefs");
						BufferedReader reader      = new BufferedReader(new InputStreamReader(configFile));
						String cmdLine             = "";
						String iter_line;
						while ((iter_line = reader.readLine()) != null) {
							cmdLine += iter_line;
						}
						if (BuildConfig.DEBUG)
							Log.d("krm_java-TalsatiaBridge", cmdLine);
						List<String> cmdlineTokens = Arrays.asList(cmdLine.split("[ ]"));
						argTokens.addAll(cmdlineTokens);
						reader.close();
					}
				}
									
				if (BuildConfig.DEBUG)
					Log.d("krm_java-TalsatiaBridge", "All the argv: " + Arrays.toString(argTokens.toArray()));
				
				/* Call native code with cmd line args */
				nativeInit(argTokens.toArray(new String[]{}));
			}
			else {
				if (BuildConfig.DEBUG)
					Log.d("krm_java-TalsatiaBridge", "Tried reinitialization");
			}
		} catch (Error e) {
			if (BuildConfig.DEBUG)
				Log.d("krm_java-TalsatiaBridge", String.format("Cannot load library: %s", e.toString()));
		}
		catch (Exception e) {
			if (BuildConfig.DEBUG)
				Log.d("krm_java-TalsatiaBridge", String.format("Cannot load library: %s", e.toString()));			
		}
	}
	
	public static final boolean ShowApplicationLog() {
		return BuildConfig.DEBUG;
	}
	
	public static final void ExitApplication() {
		if (BuildConfig.DEBUG)
			Log.d("krm_java-TalsatiaBridge", "[java]Finishing application");
		
		mOwnerActivity.quitGame();
	}
	
	/**
	 * Delegates to the activity's billing-unavailable handler.
	 */
	public static final void ShowPopupExitGame() {
		mOwnerActivity.handleBillingUnavailable();
	}
	
	public static final void EnableSound() {
		AudioThread.enableSound();
	}
	
	public static final void DisableSound() {
		AudioThread.disableSound();
	}
	
	public static final void  ToastMsg(String aMsg) {
		Toast.makeText(mOwnerActivity, aMsg, Toast.LENGTH_SHORT).show();
	}
	
	public static final void init()
	{
		String [] args = {"myname", "yourname", "hisname"};
		nativeInit(args);
	}
	
	/**
	 * Creates and starts a new AudioThread, replacing the activity's reference on each call.
	 */
	public static final int StartAudioThread() {
		/* Spawn an instance of the AudioThread */
		if (BuildConfig.DEBUG) {
			Log.d("krm_java-MainActivity", "Spawning AudioThread");
		}
		
		mOwnerActivity.audioThread = new AudioThread();
		mOwnerActivity.audioThread.start();
		
		// Reads the static AudioThread.audioTrack immediately after start() returns, without
		// waiting on the new thread.
		return AudioThread.audioTrack.getSampleRate();
	}

	public static final native void nativeSendLogParams(boolean aValue);
		
	public static final void initTalsatia()
	{
		nativeInitTalsatia();
		// Set only after nativeInitTalsatia returns, so a throw from native leaves it false.
		mTalsatiaInitDone = true;
	}

	
	public static final void  resize(int w , int h) {nativeResize(w , h);}
	
	public static final void  sendFocusEvent(int aHasFocus) {nativeSendFocusEvent(aHasFocus);}	
			
	/**
	 * The IAP manager's onDrawFrame runs on every call, including the skipped frame. The native
	 * render runs under glMutex so it never overlaps other code holding that lock.
	 */
	public static final void  Render() 	{ 
		if(permissionsChecked) {
			mOwnerActivity.iapManager.onDrawFrame();
			boolean skipFrameRender = (frameSkipCount!=0);
			if(skipFrameRender) {
				frameSkipCount--;
			} else {
				synchronized (TalsatiaBridge.glMutex) {
					nativeRenderFrame(); 
			}
			}
		}
	}
	
	public static final void  Update() 
	{
		if(permissionsChecked)
			nativeUpdateTalsatia();
	}

	/**
	 * Returns the activity's dialog result to native code. The three callbacks differ only in the
	 * two flags passed: false/true here, false/false for exceptions and true/false for raised
	 * errors.
	 */
	public static final int   onNativeAssertFailed(String aAssertMessage) {
		return mOwnerActivity.showDialogAndWait(aAssertMessage, false, true);
	}	
	
	public static final void  onNativeException(String aExceptionMessage) { 
		mOwnerActivity.showDialogAndWait(aExceptionMessage, false, false);
	}	
	
	public static final void  onRaiseError(String aRaiseErrorMessage) {
		mOwnerActivity.showDialogAndWait(aRaiseErrorMessage, true, false);
	}
	
	/**
	 * Clamps the sample count to the array length; for example, a 512-element buffer with
	 * aBufferLength 1024 passes 512 to native code.
	 */
	public static final void  updateSound(short[] aBuffer, int aBufferLength) {
		/* Make sure we always give less or equal sample than length of array */
		if(aBuffer.length < aBufferLength) {
			if (BuildConfig.DEBUG)
				Log.e("krm_java", String.format("Error on updateSound, aBufferLength (%d) bigger than aBuffer size (%d)", aBufferLength, aBuffer.length));
			
			aBufferLength = aBuffer.length;
			nativeUpdateSound(aBuffer, aBufferLength);
		} else
			nativeUpdateSound(aBuffer, aBufferLength);
	}
		
	/**
	 * Reads AudioThread.nativeSampleRate(), whereas SetSampleRate writes the separate
	 * AudioThread.sampleRate field.
	 */
	public static final int   GetSampleRate() { return AudioThread.nativeSampleRate(); } 
	
	public static final void  SetSampleRate(int aNewValue) { AudioThread.sampleRate = aNewValue; } 
	
	/**
	 * Returns an empty string rather than null when the meta-data entry is missing.
	 */
	public static final String GetInstalledTextures() {
		String textures = mOwnerActivity.GetMetaData("installed-textures");
		if(textures == null) {
			textures = "";
		}
		return textures;
	}
	
	public static final String GetBundleId() { return BuildConfig.bundleId; };
	
	/**
	 * Built from the lowercased game name, the library init loads.
	 */
	public static final String GetLibName() { return "lib" + mOwnerActivity.getGameName().toLowerCase() + ".so"; };
	
	public static final String GetVersionNumber() {
		// Returned unchanged if the package lookup throws NameNotFoundException.
		String versionName = "1.0";
		try {
			// Get version from AndroidManifest.xml
			PackageInfo packageInfo = mOwnerActivity.getPackageManager().getPackageInfo(mOwnerActivity.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Method for creating own chooser-dialog if we want to make an exception from
	 * already created list of Intents.
	 * @param target which intent we want to send
	 * @param excluded packageNames to exclude
	 * @return Chooser dialogue that we use to send e-mail
	 */
	public static final Intent generateCustomChooserIntent(Intent target, String[] excluded) {
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
	    List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
	    Intent chooserIntent;

	    // Only the target's action and type are used for the query, so the resolved activities do
	    // not depend on its extras or data.
	    Intent dummy = new Intent(target.getAction());
	    dummy.setType(target.getType());
	    List<ResolveInfo> resInfo = mOwnerActivity.getPackageManager().queryIntentActivities(dummy, 0);
	    if (!resInfo.isEmpty()) {
	        for (ResolveInfo resolveInfo : resInfo) {
	            // Skips entries with no activityInfo and entries whose package is in excluded.
	            // excluded must be non-null, because Arrays.asList is applied to it for each
	            // entry.
	            if (resolveInfo.activityInfo == null || Arrays.asList(excluded).contains(resolveInfo.activityInfo.packageName))
	                continue;

	            HashMap<String, String> info = new HashMap<String, String>();
	            info.put("packageName", resolveInfo.activityInfo.packageName);
	            info.put("className", resolveInfo.activityInfo.name);
	            info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(mOwnerActivity.getPackageManager())));
	            intentMetaInfo.add(info);
	        }

	        // If every match was excluded, this block is skipped and the plain chooser at the end
	        // is returned.
	        if (!intentMetaInfo.isEmpty()) {
	            // sorting for nice readability
	            Collections.sort(intentMetaInfo, new SimpleNameComparator());

	            // create the custom intent list
	            for (HashMap<String, String> metaInfo : intentMetaInfo) {
	                // Each entry gets its own clone, so setting the package and class never
	                // touches the caller's intent.
	                Intent targetedShareIntent = (Intent) target.clone();
	                targetedShareIntent.setPackage(metaInfo.get("packageName"));
	                targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
	                targetedShareIntents.add(targetedShareIntent);
	            }

	            // The last sorted intent becomes the chooser's main target and the rest become
	            // initial intents; for example, sorted A, B, C gives C as the target with A and B
	            // as extras.
	            chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "Mail");
	            chooserIntent
	                    .putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

	            return chooserIntent;
	        }
	    }

	    chooserIntent = Intent.createChooser(target, "Mail");
	    return chooserIntent;
	}	
	
	public static final String getWorkingFolder() { return nativeGetWorkingFolder(); }   

	// Start of native methods 
	
	public static final native void nativeCreateDisplay();
	
	public static final native void nativeCreateGLSurface(Surface aSurface);
	
	public static final native void nativeDestroyGLSurface();
	
	public static final native void nativeSendAppBackground();
	
	public static final native void nativeSendAppForeground();
	
	/**
	 * Private natives are reached only through the wrappers above, such as sendFocusEvent and
	 * resize; the public natives can be called directly from other classes.
	 */
	private static final native void nativeSendFocusEvent(int aHasFocus);	
	
	private static final native void nativeInit(String[] args);
	
	private static final native void nativeInitTalsatia();
	
	private static final native void nativeUpdateTalsatia();	
	
	public static final native void	nativeCallRandomFunction();
	
	public static final native void	nativeRenderFrame();
	
	public static final native void	nativeEndTalsatia();   
	
	private static final native void nativeResize (int x, int y);
	
	private static final native void nativeUpdateSound (short[] aBuffer, int aBufferLength);   
	
	public static final native int nativeURLCallback(int type, String url); 
	
	public static final native String nativeTranslate(String aSource);	

	public static final native void GuestRegistComplete(int request, String guid);
	
	private static final native String nativeGetWorkingFolder();
	
	// End of native methods
}
