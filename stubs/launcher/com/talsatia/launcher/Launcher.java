/*
 * The start: a plain stand-in for the Android host. It does the host's part only: it grants (or, with
 * "deny", denies) the permissions the manifest asks for, mounts external storage, puts the expansion file where the store
 * would (unless "no-obb"), answers the billing bind with the billing stand-in, builds MainActivity
 * through create, start, resume and window focus as Android would, and prints what the screen shows.
 * What the engine receives is printed by the engine stand-in (stubs/native/engine.c).
 *
 * Arguments: deny | no-obb | cmdline=<text> (written to commandlineeditor.prefs) | key=value (launch extra).
 */
package com.talsatia.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.talsatia.application.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/** Robolectric loads the test class again in its own class loader, so the arguments go through a property. */
	private static final String[] arguments = System.getProperty("launcher.args", "").split("\n");

	public static void main(String[] args) {
		System.setProperty("launcher.args", String.join("\n", args));
		List<Failure> failures = JUnitCore.runClasses(Launcher.class).getFailures();
		for (Failure failure : failures) System.out.println(failure.getTrace());
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	private static boolean has(String flag) {
		for (String argument : arguments) {
			if (argument.equals(flag)) return true;
		}
		return false;
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		boolean deny = has("deny");
		if (!deny) shadowOf(app).grantPermissions(requested);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
		for (String argument : arguments) {
			int eq = argument.indexOf('=');
			if (argument.startsWith("cmdline=")) {
				try (FileOutputStream out = app.openFileOutput("commandlineeditor.prefs", Context.MODE_PRIVATE)) {
					out.write(argument.substring(eq + 1).getBytes("UTF-8"));
				}
			} else if (eq > 0) {
				launch.putExtra(argument.substring(0, eq), argument.substring(eq + 1));
			}
		}

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (!has("no-obb")) {
			File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName()
					+ "/main.10800009." + app.getPackageName() + ".obb");
			obb.getParentFile().mkdirs();
			obb.createNewFile();
		}

		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
				IInAppBillingService.Stub.storeBinder());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch);
		MainActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();

		if (deny) {
			String[] asked = shadowOf(activity).getLastRequestedPermission() == null ? new String[0]
					: shadowOf(activity).getLastRequestedPermission().requestedPermissions;
			System.out.println("launcher: permissions asked: " + asked.length + ", all denied");
			int[] results = new int[asked.length];
			Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			activity.onRequestPermissionsResult(111, asked, results);
			shadowOf(Looper.getMainLooper()).idle();
		}

		report(activity);
	}

	private static void report(MainActivity activity) {
		List<String> views = new ArrayList<String>();
		for (int i = 0; i < activity.contentLayout.getChildCount(); i++) {
			views.add(activity.contentLayout.getChildAt(i).getClass().getSimpleName());
		}
		View content = activity.findViewById(android.R.id.content);
		System.out.println("launcher: content layout shown: "
				+ (activity.contentLayout.getParent() != null && content != null) + ", holds " + views);
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) System.out.println("launcher: started " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				TextView message = dialog.findViewById(android.R.id.message);
				System.out.println("launcher: dialog: " + (message == null ? "" : message.getText()));
			}
		}
		System.out.println("launcher: finishing: " + activity.isFinishing());
	}
}
