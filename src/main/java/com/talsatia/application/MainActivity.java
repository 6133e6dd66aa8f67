/*
 * Runs the game's single activity. onCreate builds the managers and layouts, registers the
 * shutdown receiver and may start a license check. On API 23+ it then asks for any runtime
 * permissions that are still missing, before continueAfterPermissions checks for the expansion
 * file, builds the GL view and plays the splash video. Static flags (activityReady, splashShown,
 * pendingPermissions, hasWindowFocus) and TalsatiaBridge fields hold state that native code and
 * later callbacks read. Lifecycle, key, touch, sensor and activity-result callbacks fan out to
 * Input, IAPManager, the registered listeners and the external module's static hooks.
 * surfaceCreated hands the surface to native code and starts the update thread.
 */
package com.talsatia.application;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.com2us.module.C2SModule;
import com.com2us.module.C2SModuleSocial;
import com.quanonia.application.VideoViewer.VideoViewer;
import com.quanonia.application.expansion.ObbDownloaderActivity;
import com.quanonia.localNotifications.LocalNotificationReceiver;
import com.gamevilusa.afterpulse.android.google.global.normal.R;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * Acts as its own sensor listener, forwarding events straight to Input, and as a
 * SurfaceHolder.Callback2 whose surfaceCreated passes the surface to native code.
 */
public class MainActivity extends FragmentActivity implements SensorEventListener,  ActivityCompat.OnRequestPermissionsResultCallback, SurfaceHolder.Callback2{

	/**
	 * Set to true part-way through onCreate and never cleared in this class; showDialogAndWait
	 * returns 0 at once while it is false.
	 */
	private static boolean activityReady = false;
	/**
	 * True once the view has been built and the splash started; onResume uses it, together with
	 * permissionsChecked, to do that step if continueAfterPermissions skipped it.
	 */
	private static boolean splashShown = false;
	/**
	 * Permissions still to request. It is null until buildPermissionList fills it, and
	 * onRequestPermissionsResult sets it back to null so that the next build starts again from the
	 * full list.
	 */
	private static ArrayList<String> pendingPermissions = null;

	/** True if this activity has some window focus. */
	public static boolean hasWindowFocus = true;
	/**
	 * Helpers created in onCreate. glView stays null until initGraphicsView runs, and also when GL
	 * is unsupported. audioThread is not assigned in this class, so every use checks it for null.
	 */
	public Input inputHandler;
	public TextQueryManager textQueryManager;
	public GameSurfaceView glView;
	public AudioThread audioThread;
	public WebManager webManager = null;
	public PushManager pushManager;
	public VideoViewer videoViewer = null;
	public IAPManager iapManager;

	/**
	 * contentLayout becomes the content view and holds glView; this class only creates the other
	 * three layouts.
	 */
	public LinearLayout rootLayout;
	public FrameLayout contentLayout;
	public FrameLayout overlayLayout;
	public FrameLayout popupLayout;

	/**
	 * Filled by registerListener. One object can appear in several of these lists if it implements
	 * several of the interfaces.
	 */
	private ArrayList<KeyEventListener> keyListeners;
	private ArrayList<TouchEventListener> touchListeners;
	private ArrayList<ActivityCallbacks> lifecycleListeners;

	/**
	 * Set only when checkLicense is on; onDestroy tests the same flag before touching it.
	 */
	private LicenseChecker mChecker;

	/**
	 * Set to true only on the continueAfterPermissions path that starts the splash video, not by
	 * onResume.
	 */
	public boolean viewCreated=false;

	private Bundle savedState = null;

	public static String getAppPackageName() {
		return "com.gamevilusa.afterpulse.android.google.global.normal";
	}
	public static String getApiKey() {
		return "YOUR_API_KEY";
	}
	public static String getProjectNumber() {
		return "YOUR_PROJECT_NUMBER";
	}
	public static String getGameName() {
		return "realpunch";
	}

	/**
	 * Builds the content view. If GameSurfaceView throws GlUnsupportedException, the layout is
	 * shown without it and an exit-only dialog follows. Once built (behind the permission dialog),
	 * the view is kept when permissions are granted later.
	 */
	private void initGraphicsView() {
		// Cleared when construction throws; it decides whether the view is added and whether the
		// exit-only dialog is shown.
		boolean glViewCreated = true;
		// Returning early makes repeated calls from the permission-failure path,
		// continueAfterPermissions and onResume harmless: a second surface is never added.
		if (glView != null) return;

		if (com.config.BuildConfig.DEBUG)
			Log.d("krm_java-" + MainActivity.class.getSimpleName(), "init gfx view");

			try {
				glView = new GameSurfaceView(this);
			} catch (GlUnsupportedException e) {
				glView = null;
				glViewCreated = false;
			}

		if (glViewCreated) {
			contentLayout.addView(glView);
		}

		setContentView(contentLayout);
		

		if (!glViewCreated) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getResources().getString(R.string.error_egl_gl20required);
			String okMessage = getResources().getString(R.string.exit);
			builder
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(okMessage,
					new QuitGameListener(this)
				);
			builder.create().show();
		}
	}
	
	/**
	 * Reads the full display size, system bars included, and passes it with the larger side first,
	 * so the bridge always gets landscape order. For example, a 1080x1920 portrait reading is sent
	 * as 1920,1080. If getRealSize is missing, 0,0 is sent.
	 */
	private void setRealResolution(){
		Display display = getWindowManager().getDefaultDisplay();
		int realWidth = 0, realHeight = 0;

		Point realSize = new Point();
		try{
		display.getRealSize(realSize);
		realWidth = realSize.x;
		realHeight = realSize.y;
		}catch(NoSuchMethodError e){
			Log.i("krm_java","ERROR setRealResolution");
		}
		
		if(realWidth < realHeight){
        	TalsatiaBridge.SetWidthHeightScreen(realHeight,realWidth);
        }else{
        	TalsatiaBridge.SetWidthHeightScreen(realWidth,realHeight);
        }
		
	}
	/**
	 * Cleared before each dialog and read after the wait to build showDialogAndWait's result.
	 * Being static, they are shared by every concurrent caller.
	 */
	static boolean resultRetry, resultDone;

	/**
	 * Posts an alert to the UI thread and may block the calling thread until the latch is
	 * released. The caller must not be the UI thread once native init is done, because the await
	 * would then stall the thread that has to show the dialog.
	 */
	public final int showDialogAndWait(String message, boolean retry, boolean retryOption)
	{
		if (com.config.BuildConfig.DEBUG) {
			Log.v("krm_java-" + MainActivity.class.getSimpleName(), message);
		}
		
		// Release builds with retry false call quitGame first. In every other case the method
		// returns 0 at once while activityReady is false.
		if (!com.config.BuildConfig.DEBUG && !retry) {
			quitGame();
		} else if (!activityReady) {
			return 0;
		}

		resultRetry = false;
		resultDone = false;

		CountDownLatch lock = new CountDownLatch(1);
		runOnUiThread(new AlertDialogTask(this, this, message, lock, retryOption));
		// Before native init is done, no wait happens: the call returns straight away with both
		// flags false, which gives 0.
		if(TalsatiaBridge.mTalsatiaInitDone){
			try {
				lock.await();
			} catch (InterruptedException ex) {
				if (com.config.BuildConfig.DEBUG) {
					ex.printStackTrace();
				}
			}
		}

		// Done takes precedence over retry, so if both flags are set the result is 1, not 2.
		return (resultDone)? 1 : ((resultRetry)? 2 : 0);
	}

	/**
	 * Opens the system app-details screen for this package. Request code 166 brings control back
	 * to onActivityResult, which checks the permissions again.
	 */
	public final void openAppSettings(){
		
		Intent intent = new Intent();

		intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
		Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, 166);
    }

	/**
	 * Looks up a manifest meta-data string through TalsatiaBridge.mOwnerActivity, so
	 * TalsatiaBridge.init must have run first. It returns null when the package lookup fails or
	 * the key is absent.
	 */
	public static String GetMetaData(String name) {
		String key = null;
		try {
			ApplicationInfo ai = TalsatiaBridge.mOwnerActivity.getPackageManager().getApplicationInfo(
					TalsatiaBridge.mOwnerActivity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle aBundle = ai.metaData;
			key = aBundle.getString(name);
		} catch (PackageManager.NameNotFoundException e) {
		}
		return key;
	}

	/**
	 * Static getters that return generated resource ids, so callers need no reference to this
	 * app's R class.
	 */
	public static int getCommandLineLayoutId() { return R.layout.commandlineeditor; }
	public static int getTxtDataId() { return R.id.txtData; }
	public static int getWriteSdFileButtonId() { return R.id.btnWriteSDFile; }
	public static int getReadSdFileButtonId() { return R.id.btnReadSDFile; }
	public static int getClearScreenButtonId() { return R.id.btnClearScreen; }
	public static int getTextItemLayoutId() { return R.layout.text_item; }
	public static int getValueItemLayoutId() { return R.layout.value_item; }
	public static int getLabelId() { return R.id.label; }
	public static int getValueId() { return R.id.value; }
	public static int getExitStringId() { return R.string.exit; }
	public static int getChooseConfigErrorStringId() { return R.string.error_egl_chooseconfig; }
	public static int getOkStringId() { return R.string.ok; }
	public static int getYesStringId() { return R.string.yes; }
	public static int getNoStringId() { return R.string.no; }
	public static int getUnknownErrorStringId() {
		return R.string.gamehelper_unknown_error;
	}
	public static int getSignInFailedStringId() {
		return R.string.gamehelper_sign_in_failed;
	}
	public static int getMisconfiguredStringId() {
		return R.string.gamehelper_app_misconfigured;
	}
	public static int getLicenseFailedStringId() {
		return R.string.gamehelper_license_failed;
	}
	public static int getKeyStringId() { return R.string.key; }
	public static int getDebugableBoolId() { return R.bool.debugable; }
	public static int getUseInAppPurchasesBoolId() { return R.bool.useInAppPurchases; }
	public static int getCheckLicenseBoolId() { return R.bool.checkLicense; }
	public static int getNotificationIconId() { return R.mipmap.notification_icon; }
	public static int getAppNameStringId() { return R.string.app_name; }

	/**
	 * Adds the object to each list whose interface it implements. Duplicates are not checked, so
	 * registering the same object twice gives it lifecycle callbacks twice.
	 */
	public final void registerListener(Object listener) {
		if (listener instanceof KeyEventListener) {
			keyListeners.add((KeyEventListener)listener);
		}
		if (listener instanceof TouchEventListener) {
			touchListeners.add((TouchEventListener)listener);
		}
		if (listener instanceof ActivityCallbacks) {
			lifecycleListeners.add((ActivityCallbacks)listener);
		}
	}

	/**
	 * Offers the key to listeners in registration order and stops at the first one that returns
	 * true.
	 */
	public final boolean dispatchKeyToListeners(int keyCode, KeyEvent event) {
		for (KeyEventListener listener : keyListeners) {
			if (listener.onKeyDown(keyCode, event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same first-consumer-wins rule as for keys.
	 */
	public final boolean dispatchTouchToListeners(MotionEvent event) {
		for (TouchEventListener listener : touchListeners) {
			if (listener.dispatchTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Calls setRealResolution first, so the bridge has been sent the current display size before
	 * its fields are read.
	 */
	public final int[] getScreenSize() {
		setRealResolution();
		return new int[] { TalsatiaBridge.mWidth, TalsatiaBridge.mHeight };
	}

	/**
	 * Stops a second exit dialog from being posted while one is pending; dismissExitDialog clears
	 * it.
	 */
	boolean exitRequested = false;

	public final void handleBillingUnavailable() {
		// Just in some cases we exit the game in this point.
		switch (iapManager.ChoosenBillingMethod) {
			// COM91_BILLING leaves the game running; any other method posts the exit dialog, at
			// most once until it is dismissed.
			case COM91_BILLING:
				break;
			default:
				if (!exitRequested) {
					exitRequested = true;
					runOnUiThread(new ExitDialogTask(this));
				}
				break;
		}
	}

	/**
	 * No or cancel on the exit dialog: clears the guard so handleBillingUnavailable can post it
	 * again.
	 */
	static void dismissExitDialog(MainActivity activity) {
		activity.exitRequested = false;
	}

    // A quick way to call the onBackPressed method on Input();
    @Override
    public void onBackPressed()
    {
    	Input.onBackPressed();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.navigation == Configuration.NAVIGATION_DPAD && com.config.BuildConfig.DEBUG)
			Log.d("krm_java-" + MainActivity.class.getSimpleName(), "Configuration.NAVIGATION_DPAD");

		// NAVIGATIONHIDDEN_NO sends 0 to Input.setKeyboardVisible and NAVIGATIONHIDDEN_YES sends
		// 1; any other value leaves it unchanged.
		if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO) {
			if (com.config.BuildConfig.DEBUG)
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "Configuration.NAVIGATIONHIDDEN_NO");
			Input.setKeyboardVisible(0);
		} else if (newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_YES) {
			if (com.config.BuildConfig.DEBUG)
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "Configuration.NAVIGATIONHIDDEN_YES");
			Input.setKeyboardVisible(1);
		}
	}

	/**
	 * Order matters here. DEBUG is read first because every later log checks it, and PushManager
	 * exists before TalsatiaBridge.init. activityReady is set before the permission flow, which
	 * may finish now or in a later callback.
	 */
	protected void onCreate(Bundle savedState) {
		// Overwrites the shared DEBUG flag from a resource on every launch.
		com.config.BuildConfig.DEBUG = getResources().getBoolean(getDebugableBoolId());
        if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onCreate");
		startTime = SystemClock.elapsedRealtime();

		if (com.config.BuildConfig.DEBUG)
			Log.v("krm_java-" + MainActivity.class.getSimpleName(), "MODEL:" + Build.MODEL);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);


		if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "TalsatiaBridge.init(this);");
		// Made before init, which hands a launch aJSONPayload extra to it.
		pushManager = new PushManager(this);
		TalsatiaBridge.init(this);
        // Hands the freshly read debug flag to native logging right after the bridge is
        // initialised.
        TalsatiaBridge.nativeSendLogParams(com.config.BuildConfig.DEBUG);

		//Sin titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Created here but started only from surfaceCreated; assigning the static field again
		// replaces any earlier thread object.
		updateThread = new UpdateThread(this);
		super.onCreate(savedState);
		// Kept so getSavedState can return it after onCreate ends.
		this.savedState = savedState;
		hideSystemUi();

		this.inputHandler = new Input(this);
		this.textQueryManager = new TextQueryManager();
		this.rootLayout = new LinearLayout(this);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout = new FrameLayout(this);
		this.overlayLayout = new FrameLayout(this);
		this.popupLayout = new FrameLayout(this);
		this.keyListeners = new ArrayList<KeyEventListener>();
		this.touchListeners = new ArrayList<TouchEventListener>();
		this.lifecycleListeners = new ArrayList<ActivityCallbacks>();


		// Create the IAP manager.
		iapManager = new IAPManager(savedState);

		webManager = new WebManager(this);
		videoViewer = new VideoViewer(this);


		// The action name is built from APPLICATION_ID, so only broadcasts carrying that exact action
		// end the activity.
		registerReceiver(shutdownReceiver, new IntentFilter(com.config.BuildConfig.APPLICATION_ID + ".action.SHUTDOWN"));
		NetworkUtils.RegisterNetworkReceiver();
		// Sends the display size to the bridge early, before any view exists.
		setRealResolution();

		
		// GOOGLE SERVICES.
		if (com.config.BuildConfig.checkLicense) {
			com.google.android.vending.a.w licenseCallback = new com.google.android.vending.a.w(this);
			// The salt, package name and device id together key the policy's stored license data,
			// so that data reads back only on the same device and package.
			String deviceId = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			mChecker = new LicenseChecker(this,
					new ServerManagedPolicy(this, new AESObfuscator(com.config.BuildConfig.salt, getPackageName(), deviceId)),
					com.config.BuildConfig.base64PublicKey);
			// checkAccess runs asynchronously and reports to licenseCallback later.
			mChecker.checkAccess(licenseCallback);
		}

		activityReady = true;

		C2SModuleSocial.SetMainActivity(this);

		if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onCreate->");

        // Copies the base context's configuration into the application context's resources, so
        // lookups through getApplicationContext match the activity.
        Configuration conf = getBaseContext().getResources().getConfiguration();
	    Context applctx = getApplicationContext();
	    applctx.getResources().updateConfiguration(conf, applctx.getResources().getDisplayMetrics());
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "activityRequestPermissions");

		// Cleared here and set by continueAfterPermissions; onResume waits for it before building
		// the view.
		TalsatiaBridge.permissionsChecked = false;

		// Runtime permissions exist from API 23; older versions, and a list with nothing left to
		// ask for, go straight on.
		if (Build.VERSION.SDK_INT >= 23) {
			buildPermissionList();

			if(pendingPermissions.size() > 0) {
				// Request code 111 is not checked in onRequestPermissionsResult, which handles any
				// result the same way.
				ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 111);
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "ActivityCompat.requestPermissions");
			}
			else
			{
				continueAfterPermissions();
			}
		}
		else
		{
			continueAfterPermissions();
		}

		//Intalador
		String thisAppInstaller=getApplicationContext().getPackageManager().getInstallerPackageName(getApplicationContext().getPackageName());
		boolean installedFromGoogleStore=false;

		// Only logs whether the installer name starts with the Play Store package; a null
		// installer counts as not from the store.
		if(thisAppInstaller != null && thisAppInstaller.startsWith("com.android.vending")){
			installedFromGoogleStore=true;
		}
		if(installedFromGoogleStore){
			Log.d("krm_java-"+ MainActivity.class.getSimpleName(),"INSTALADO DESDE GOOGLE STORE");
		}else{
			Log.d("krm_java-"+ MainActivity.class.getSimpleName(),"ERROR: INSTALADO FUERA GOOGLE STORE");
		}
	}

	/**
	 * Marks permissions as checked. If the main expansion file is missing, it starts the
	 * downloader and skips the view, so splashShown stays false and onResume builds the view when
	 * the activity returns. Otherwise it builds the view and plays the splash now.
	 */
	private void continueAfterPermissions(){

		boolean expansionFileFound=true;
		// The expansion file name comes from the fixed version code passed here, so it must match
		// the packaged file.
		if(!Helpers.doesFileExist(this, Helpers.getExpansionAPKFileName(this, true, 10800009), -1, false)){
			Intent intent = new Intent(this, ObbDownloaderActivity.class);
			startActivity(intent);
			expansionFileFound=false;
		}

		TalsatiaBridge.permissionsChecked = true;
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "postPermissionsOK ");


		if(expansionFileFound){
			initGraphicsView();

			// / VideoViewer play.
			if(getApplicationContext().getResources().getIdentifier("splashvideohorizontal", "raw", getApplicationContext().getPackageName()) != 0){
				// The splash plays only if res/raw has splashvideohorizontal, since getIdentifier
				// returns 0 when it is missing.
				viewCreated=true;
				videoViewer.play("splashvideohorizontal");// /File in res/raw.
			}

			splashShown = true;
		}
	}
	
	/**
	 * Fills the list only while it is null, then removes entries that the manifest does not
	 * declare or that are already granted. A list left from an earlier call is just filtered
	 * again.
	 */
	private void buildPermissionList(){

		if(pendingPermissions == null){
			pendingPermissions = new ArrayList<String>();
			pendingPermissions.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
			pendingPermissions.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
			pendingPermissions.add(android.Manifest.permission.ADD_VOICEMAIL);
			pendingPermissions.add(android.Manifest.permission.BODY_SENSORS);
			pendingPermissions.add(android.Manifest.permission.CALL_PHONE);
			pendingPermissions.add(android.Manifest.permission.CAMERA);
			pendingPermissions.add(android.Manifest.permission.GET_ACCOUNTS);
			pendingPermissions.add(android.Manifest.permission.PROCESS_OUTGOING_CALLS);
			pendingPermissions.add(android.Manifest.permission.READ_CALENDAR);
			pendingPermissions.add(android.Manifest.permission.READ_CALL_LOG);
			pendingPermissions.add(android.Manifest.permission.READ_CONTACTS);
			pendingPermissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			pendingPermissions.add(android.Manifest.permission.READ_PHONE_STATE);
			pendingPermissions.add(android.Manifest.permission.READ_SMS);
			pendingPermissions.add(android.Manifest.permission.RECEIVE_MMS);
			pendingPermissions.add(android.Manifest.permission.RECEIVE_SMS);
			pendingPermissions.add(android.Manifest.permission.RECEIVE_WAP_PUSH);
			pendingPermissions.add(android.Manifest.permission.RECORD_AUDIO);
			pendingPermissions.add(android.Manifest.permission.SEND_SMS);
			pendingPermissions.add(android.Manifest.permission.USE_SIP);
			pendingPermissions.add(android.Manifest.permission.WRITE_CALENDAR);
			pendingPermissions.add(android.Manifest.permission.WRITE_CALL_LOG);
			pendingPermissions.add(android.Manifest.permission.WRITE_CONTACTS);
			pendingPermissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		filterGrantedPermissions();
	}

	/**
	 * Removes through the iterator, so entries can be dropped mid-loop without a
	 * ConcurrentModificationException.
	 */
	private void filterGrantedPermissions(){
		Iterator<String> it = pendingPermissions.iterator();
		while (it.hasNext()){
		    String pendingPermission=it.next();
			if(!isPermissionRequested(pendingPermission) || (ContextCompat.checkSelfPermission(this,pendingPermission)==PackageManager.PERMISSION_GRANTED)){
				it.remove();
		    }
		}
	}

	/**
	 * Looks for an exact match among the package's declared permissions. Any lookup error is
	 * printed and counts as not declared, so that permission drops out of the request.
	 */
	private boolean isPermissionRequested(String permission) {
		boolean result = false;

		try {
			Context context = getApplicationContext();
			PackageInfo info = getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				for (String requestedPermission : info.requestedPermissions) {
					if (requestedPermission.equals(permission)) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The dialog cannot be cancelled: its only button opens app settings, which leads back to
	 * onActivityResult with code 166.
	 */
	private void showPermissionDialog() {
		new AlertDialog.Builder(this,android.R.style.Theme_Material_Dialog_Alert)
			.setIcon(R.mipmap.icon)
			.setCancelable(false)
			.setTitle(getResources().getString(R.string.permission_title))
			.setMessage(getResources().getString(R.string.permission_needed))
			.setPositiveButton(getResources().getString(R.string.app_configuration), new OpenAppSettingsListener(this))
			.show();
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver shutdownReceiver = new FinishReceiver(this);
	long startTime = 0;

	/**
	 * Silences audio and stops IAP before finish(); onDestroy then ends the process.
	 */
	public final void quitGame() {
		if (com.config.BuildConfig.DEBUG) {
			Log.d("krm_java-" + MainActivity.class.getSimpleName(), "Quitting");
		}

			if (audioThread != null) {
				this.audioThread.disableIfReady();
			}


		iapManager.forceQuit();

		finish();
    }



	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Input returns a three-way result: TRUE consumes the event, SUPER falls back to the
		// platform handler, and anything else reports it unhandled. The key handlers below use the
		// same mapping.
		switch (inputHandler.dispatchGenericMotionEvent(event)) {
		case TRUE:
			return true;
		case SUPER:
			return super.dispatchGenericMotionEvent(event);
		}
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Skips the default dispatch, so child views receive touches only if Input passes them on.
		return inputHandler.dispatchTouchEvent(event);
	}

	public final void hideSystemUi() {
		// Immersive sticky mode needs API 19; on older versions, or before glView exists, nothing
		// changes.
		if (this.glView != null && Build.VERSION.SDK_INT >= 19) {
			this.glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public final Bundle getSavedState() {
		return this.savedState;
	}

	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		switch (inputHandler.onKeyDown(keyCode, event)) {
		case TRUE:
			return true;
		case SUPER:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		switch (inputHandler.onKeyLongPress(keyCode, event)) {
		case TRUE:
			return true;
		case SUPER:
			return super.onKeyLongPress(keyCode, event);
		}
		return false;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (inputHandler.onKeyUp(keyCode, event)) {
		case TRUE:
			return true;
		case SUPER:
			return super.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Static, so every surfaceCreated call checks the same thread's state.
	 */
	public static UpdateThread updateThread;

	@Override
	public void onLowMemory() {
		if (com.config.BuildConfig.DEBUG)
			Log.d("krm_java-" + MainActivity.class.getSimpleName(), "Running out of memory");
	}

	protected void onNewIntent(Intent intent) {
		// Routes the intent by category: local-notification and push intents go to their own
		// handlers, and every intent also reaches the external module.
		if (intent.hasCategory("com.quanonia.LocalNotification")) {
			LocalNotificationReceiver.ProcessIntent(intent);
		}
		if (intent.hasCategory("com.quanonia.pushes")) {
			pushManager.onNewIntent(intent);
		}
		C2SModule.onNewIntent(intent);
	}

	protected void onPause() {
		
			// Audio and input pause before listeners are told; native code gets focus 0 only once
			// its init is done.
			if (this.audioThread != null) {
				this.audioThread.disableIfReady();
			}
		
		this.inputHandler.onPause();

		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onPause();
		}

		super.onPause();
		C2SModule.onPause();
		if(TalsatiaBridge.mTalsatiaInitDone) TalsatiaBridge.sendFocusEvent(0);

	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		boolean allPermissionsOK=true;
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "onRequestPermissionsResult requestCode:"+requestCode);

		// Reset first so any later buildPermissionList starts from the full list.
		pendingPermissions=null;

		// Stops at the first denial. An empty grantResults array leaves allPermissionsOK true, so
		// the flow continues as if everything had been granted.
		for(int i=0;i< grantResults.length;i++){
			Log.d("krm_java-" + MainActivity.class.getSimpleName(), "onRequestPermissionsResult "+permissions[i]+":"+grantResults[i]);
			if(grantResults[i]!= PackageManager.PERMISSION_GRANTED){
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "onErrorPermission");
				allPermissionsOK=false;
				break;
			}
		}

		// With every grant, the normal path continues. Otherwise the view is built behind a
		// settings dialog that cannot be dismissed.
		if(allPermissionsOK){
			continueAfterPermissions();
		}else{
			//PERMISOS Error.
			initGraphicsView();
			showPermissionDialog();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 166 is openAppSettings's request code: the dialog returns while anything is still
		// missing. Other codes go to IAP, then the listeners, then the external module.
		if(166 == requestCode){
			buildPermissionList();
			if(pendingPermissions!=null && pendingPermissions.size() > 0) {
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "PERMISOS NO DADOS");
				showPermissionDialog();
			}else {
				Log.d("krm_java-" + MainActivity.class.getSimpleName(), "PERMISOS NO DADOS");

				continueAfterPermissions();
			}
		}else{
			iapManager.onActivityResult(requestCode, resultCode, data);
			for (ActivityCallbacks callback : lifecycleListeners) {
				callback.onActivityResult(requestCode, resultCode, data);
			}
			C2SModule.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		inputHandler.onAccuracyChanged(sensor, accuracy);
	}

	protected void onResume(){
        if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onResume");

		super.onResume();

		// Handles the case where continueAfterPermissions ran but skipped the view, as when the
		// expansion download went first.
		if(!splashShown && TalsatiaBridge.permissionsChecked){
			initGraphicsView();

			// / VideoViewer play.
			if(getApplicationContext().getResources().getIdentifier("splashvideohorizontal", "raw", getApplicationContext().getPackageName()) != 0){
                videoViewer.play("splashvideohorizontal");// /File in res/raw.
			}

	        splashShown = true;
		}

		

			// Audio resumes before Input and the listeners, mirroring onPause in reverse.
			if (this.audioThread != null) {
				this.audioThread.enableIfReady();
			}
		

		this.inputHandler.onResume();

		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onResume();
		}
		
		if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onResume->");

		C2SModule.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		C2SModule.onRestart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Listeners write into the same Bundle after the platform has saved its own state.
		super.onSaveInstanceState(outState);
		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onSaveInstanceState(outState);
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returning true reports search as handled without opening any search UI.
		return true;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		inputHandler.onSensorChanged(event);
	}

	@Override
	public void onStart() {
        if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onStart");
		super.onStart();
		// IAP starts before listeners, and the native side hears about the foreground after both.
		this.iapManager.onStart();
		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onStart();
		}

		TalsatiaBridge.nativeSendAppForeground();
		C2SModule.onStart();
        if (com.config.BuildConfig.DEBUG)
            Log.d("krm_java-" + MainActivity.class.getSimpleName(), "d.onStart->");
	}

	public void onStop() {
		super.onStop();
		// Native code hears about the background before IAP and the listeners stop.
		TalsatiaBridge.nativeSendAppBackground();
		iapManager.onStop();
		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onStop();
		}
		C2SModule.onStop();
	}

	/**
	 * Releases the push manager, receiver, license checker and IAP before the listeners and super.
	 * System.exit(0) then ends the whole process, so no static field here outlives this activity.
	 */
	protected void onDestroy() {
		pushManager.End();
		unregisterReceiver(shutdownReceiver);
		if (com.config.BuildConfig.checkLicense) mChecker.onDestroy();
		iapManager.onDestroy();

		for (ActivityCallbacks callback : lifecycleListeners) {
			callback.onDestroy();
		}
		super.onDestroy();
		C2SModule.onDestroy();
		System.gc();
		System.exit(0);
	}



	public void onWindowFocusChanged(boolean hasFocus) {
		if (com.config.BuildConfig.DEBUG)
			Log.v("krm_java-" + MainActivity.class.getSimpleName(), String.format("[Activity] onWindowFocusChanged(%b)", hasFocus));
		super.onWindowFocusChanged(hasFocus);

		// Resizes contentLayout to the bridge's stored size on every focus change. params is null
		// until the layout has a parent, and then this step is skipped.
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.contentLayout.getLayoutParams();
		if (params != null) {
			params.width = TalsatiaBridge.mWidth;
			params.height = TalsatiaBridge.mHeight;
			this.contentLayout.setLayoutParams(params);
		}

		// Focus drives audio and the native focus event the same way onResume and onPause do; the
		// native event waits for mTalsatiaInitDone.
		if (hasFocus) {

				if (this.audioThread != null) {
					this.audioThread.enableIfReady();
				}

			if(TalsatiaBridge.mTalsatiaInitDone) TalsatiaBridge.sendFocusEvent(1);
			
		} else {

			if (this.audioThread != null) {
				this.audioThread.disableIfReady();
			}

			if(TalsatiaBridge.mTalsatiaInitDone) TalsatiaBridge.sendFocusEvent(0);			
		}
		// Reapplies fullscreen each time focus returns.
		if (hasFocus)
			hideSystemUi();
		// Static copy of the latest focus state, also passed on to the external module.
		hasWindowFocus = hasFocus;

		C2SModule.onWindowFocusChanged(hasWindowFocus);
	}


	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "KrmGLSurface.surfaceChanged");
	}

	public void surfaceCreated(SurfaceHolder holder){
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "talsatia_javaPERMISOS " + "KrmGLSurface.surfaceCreated");
		// The native side receives the surface before the update thread starts. A surface made
		// again after the app returns keeps the thread already running.
		TalsatiaBridge.nativeCreateGLSurface(holder.getSurface());
		// A Thread can be started only once, so the NEW check keeps a second surfaceCreated from
		// throwing IllegalThreadStateException.
		if (updateThread.getState() == Thread.State.NEW) updateThread.start();
	}

	public void surfaceDestroyed(SurfaceHolder holder){
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "KrmGLSurface.surfaceDestroyed");
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder){
		Log.d("krm_java-" + MainActivity.class.getSimpleName(), "KrmGLSurface.surfaceRedrawNeeded");
	}
}
