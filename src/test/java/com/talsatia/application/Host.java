package com.talsatia.application;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The tests' host: starts MainActivity the way the launcher does (permissions, expansion file,
 * billing bind, create, start, resume, focus) and reads what the engine stand-in printed.
 */
public final class Host {
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	private Host() {
	}

	/** Starts the game with every permission granted and the expansion file in place. */
	public static MainActivity start() {
		return start(new Intent(), true, true);
	}

	public static MainActivity start(Intent launch, boolean grant, boolean expansionFile) {
		resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		if (grant) {
			try {
				shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
						PackageManager.GET_PERMISSIONS).requestedPermissions);
			} catch (PackageManager.NameNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File obb = expansionFile();
		if (expansionFile) {
			obb.getParentFile().mkdirs();
			try {
				obb.createNewFile();
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		} else {
			obb.delete();
		}
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				IInAppBillingService.Stub.storeBinder());
		launch.setClassName(app, MainActivity.class.getName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch)
				.create().start().resume().visible().windowFocusChanged(true).get();
		idle();
		return activity;
	}

	public static File expansionFile() {
		Application app = RuntimeEnvironment.getApplication();
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()
				+ "/main.10800009." + app.getPackageName() + ".obb");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The argument part of each line the engine stand-in printed for this method, oldest first. */
	public static List<String> engine(String method) {
		List<String> calls = new ArrayList<String>();
		for (String line : printed.toString().split("\n")) {
			if (line.equals("engine: " + method) || line.startsWith("engine: " + method + " ")) {
				calls.add(line.substring(Math.min(line.length(), 9 + method.length())));
			}
		}
		return calls;
	}

	/** The arguments of the engine's last call of this method; fails if it was not called. */
	public static String last(String method) {
		List<String> calls = engine(method);
		if (calls.isEmpty()) throw new AssertionError("the engine never received " + method);
		return calls.get(calls.size() - 1);
	}

	public static void clearEngine() {
		printed.reset();
	}

	/** The app's statics outlive one test inside the sandbox; a new launch starts them fresh, as a new process would. */
	private static void resetStatics() {
		if (!(System.out instanceof Tee)) System.setOut(new Tee(System.out));
		printed.reset();
		TalsatiaBridge.mOwnerActivity = null;
		TalsatiaBridge.mTalsatiaInitDone = false;
		TalsatiaBridge.permissionsChecked = false;
		set(TalsatiaBridge.class, "frameSkipCount", 1);
		set(MainActivity.class, "activityReady", false);
		set(MainActivity.class, "splashShown", false);
		set(MainActivity.class, "pendingPermissions", null);
		MainActivity.hasWindowFocus = true;
	}

	private static void set(Class<?> owner, String name, Object value) {
		try {
			Field field = owner.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Keeps printing to the console while recording what is printed. */
	private static final class Tee extends PrintStream {
		Tee(OutputStream console) {
			super(new OutputStream() {
				@Override
				public void write(int b) throws IOException {
					console.write(b);
					printed.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					console.write(b, off, len);
					printed.write(b, off, len);
				}
			}, true);
		}
	}
}
