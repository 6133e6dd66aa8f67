/*
 * Covers MainActivity's start-up paths: launch extras and the saved command line reaching
 * nativeInit, the licence-refusal dialog, the permission request and its settings round trip, the
 * expansion-file downloader, the shutdown broadcast, and lifecycle events that reach the engine
 * only after TalsatiaBridge.initTalsatia. Host.start's two flags select the branch, as the tests
 * show: false first leads to a permission request, false second to the downloader. Dialog text is
 * compared with the app's own string resources through the message and string helpers.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.com2us.module.C2SModule;
import com.gamevilusa.afterpulse.android.google.global.normal.R;
import com.quanonia.application.expansion.ObbDownloaderActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static String message(AlertDialog dialog) {
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void launchHandsExtrasAndCommandLineToTheEngineAndShowsTheGame() throws Exception {
		// The command-line file is written before start so launch reads it; it is deleted at the
		// end.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("commandlineeditor.prefs", Context.MODE_PRIVATE)) {
			out.write("-w 1".getBytes("UTF-8"));
		}
		MainActivity activity = Host.start(new Intent().putExtra("level", "3").putExtra("aJSONPayload", "{\"match\":7}"), true, true);

		// Extras come first as name then value, then the saved command line split on spaces: level
		// 3, then -w 1. The payload extra is absent here and goes to the push manager instead.
		assertEquals("[level, 3, -w, 1]", Host.last("nativeInit"));
		assertEquals("{\"match\":7}", activity.pushManager.mInvitacionAPartida);
		assertEquals(1, Host.engine("nativeSendAppForeground").size());
		assertTrue(TalsatiaBridge.permissionsChecked);
		assertTrue(activity.contentLayout.getChildAt(0) instanceof GameSurfaceView);
		RuntimeEnvironment.getApplication().deleteFile("commandlineeditor.prefs");
	}

	@Test
	public void licenceRefusalTellsThePlayerAndItsButtonQuits() {
		MainActivity activity = Host.start();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Host.start with no arguments ends in the licence-refusal dialog; the activity stays open
		// until its button is clicked and the main looper idles.
		assertEquals(string(MainActivity.getLicenseFailedStringId()), message(dialog));
		assertFalse(activity.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deniedPermissionsShowTheDialogWhoseButtonOpensSettingsAndTheReturnChecksAgain() {
		MainActivity activity = Host.start(new Intent(), false, true);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Permissions are asked for with request code 111.
		assertEquals(111, request.requestCode);
		assertFalse(TalsatiaBridge.permissionsChecked);

		int[] denied = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		// Every requested permission is denied, which brings up the permission-needed dialog.
		activity.onRequestPermissionsResult(111, request.requestedPermissions, denied);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.permission_needed), message(dialog));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		while (settings.requestCode == 111) settings = shadowOf(activity).getNextStartedActivityForResult();
		// Settings are opened for result with request code 166, on the app-details screen.
		assertEquals(166, settings.requestCode);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());

		// Back from settings with nothing granted: asked again.
		activity.onActivityResult(166, Activity.RESULT_CANCELED, null);
		assertFalse(TalsatiaBridge.permissionsChecked);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);

		// Back from settings with everything granted: the game goes on.
		shadowOf(activity).grantPermissions(request.requestedPermissions);
		// The result code is cancelled in both returns; only the granted permissions differ, and
		// they decide the outcome.
		activity.onActivityResult(166, Activity.RESULT_CANCELED, null);
		assertTrue(TalsatiaBridge.permissionsChecked);
		// Once everything is granted the game starts, leaving one child in the content layout.
		assertEquals(1, activity.contentLayout.getChildCount());
	}

	@Test
	public void missingExpansionFileOpensTheDownloader() {
		MainActivity activity = Host.start(new Intent(), true, false);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ObbDownloaderActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void shutdownBroadcastFinishesTheGame() {
		MainActivity activity = Host.start();
		// The shutdown action is the package name followed by .action.SHUTDOWN.
		activity.sendBroadcast(new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".action.SHUTDOWN"));
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifecycleReachesTheEngineOnlyOnceItsInitIsDone() {
		MainActivity activity = Host.start();
		activity.onWindowFocusChanged(false);
		// Before initTalsatia a focus change sends nothing to the engine.
		assertTrue(Host.engine("nativeSendFocusEvent").isEmpty());

		TalsatiaBridge.initTalsatia();
		activity.onWindowFocusChanged(false);
		// After it, focus is sent as 0 for lost and 1 for gained.
		assertEquals("0", Host.last("nativeSendFocusEvent"));
		activity.onWindowFocusChanged(true);
		assertEquals("1", Host.last("nativeSendFocusEvent"));
		activity.onStop();
		assertEquals(1, Host.engine("nativeSendAppBackground").size());
		assertEquals("onStop", C2SModule.lifecycleState);
		// onStop also tells the engine the app went to the background, records onStop in C2SModule
		// and leaves no view focused.
		assertNull(activity.getCurrentFocus());
	}
}
