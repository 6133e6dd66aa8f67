/*
 * Checks the expansion-file download screen, ObbDownloaderActivity, together with LicenseService,
 * the service it starts and binds. openFromGame builds both by hand in the order Android would,
 * and routes the screen's bind to the built service, so the status text can be read after each
 * step. The tests follow the service through its states: waiting for cellular permission, paused,
 * without network, failed as unlicensed, and reporting progress. check instead runs the screen's
 * validation of an expansion file already on disk, with the AsyncTask work captured and run by
 * hand.
 */
package com.quanonia.application.expansion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gamevilusa.afterpulse.android.google.global.normal.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderService;
import com.talsatia.application.FilesTest;
import com.talsatia.application.Host;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * The screen, the service and the checks all share this application, so its recorded started
	 * services and bindings are what connects them.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<LicenseService> service;
	private ObbDownloaderActivity screen;

	/** The game with no expansion file opens this screen; the service it starts is then run and bound as Android would. */
	private void openFromGame() {
		// The game is started without an expansion file; the activity it then starts is the intent
		// used to create the download screen.
		Intent intent = shadowOf(Host.start(new Intent(), true, false)).getNextStartedActivity();
		ActivityController<ObbDownloaderActivity> controller = Robolectric.buildActivity(ObbDownloaderActivity.class, intent).create();
		// The service is created from the start intent the screen requested and given start id 1.
		service = Robolectric.buildService(LicenseService.class, startedService()).create().startCommand(0, 1);
		// The binder is registered before the screen is started and resumed, so a bind made then
		// is answered by this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LicenseService.class), service.get().onBind(null));
		screen = controller.start().resume().get();
		Host.idle();
	}

	/** The download service start asked for last (bindService's intents come in the same list). */
	private Intent startedService() {
		Intent start;
		// Intents for other components, and LicenseService intents without the pending-intent
		// extra, are skipped. If nothing matches, the list runs out and start ends up null.
		do start = shadowOf(app).getNextStartedService();
		while (!new ComponentName(app, LicenseService.class).equals(start.getComponent()) || !start.hasExtra(DownloaderService.EXTRA_PENDING_INTENT));
		return start;
	}

	private String status() {
		return shown(R.id.statusText);
	}

	private String shown(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private String string(int id) {
		return app.getString(id);
	}

	@Test
	public void cellularPromptWifiSettingsAndResumeOverCellularEndUnlicensed() {
		openFromGame();
		// Over the default network, the service stops to ask for cellular permission and shows the
		// prompt.
		assertEquals(string(R.string.state_paused_need_cellular_permission), status());
		assertEquals(View.VISIBLE, screen.cellularPrompt.getVisibility());

		screen.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		screen.findViewById(R.id.resumeOverCellular).performClick();
		Host.idle();
		// Once allowed over cellular, the download ends as unlicensed and the dashboard is hidden.
		assertEquals(string(R.string.state_failed_unlicensed), status());
		assertEquals(View.GONE, screen.dashboard.getVisibility());
	}

	@Test
	public void pauseHoldsTheDownloadAndResumeStartsItAgain() {
		openFromGame();
		screen.findViewById(R.id.resumeOverCellular).performClick();
		// Runs at most ten main-looper tasks, one at a time, stopping as soon as the status reads
		// as fetching the URL.
		for (int i = 0; i < 10 && !status().equals(string(R.string.state_fetching_url)); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(string(R.string.text_button_pause), shown(R.id.pauseButton));

		screen.pauseButton.performClick();
		assertEquals(string(R.string.text_button_resume), shown(R.id.pauseButton));
		Host.idle();
		assertEquals(string(R.string.state_paused_by_request), status());

		// The second click resumes the download, which again ends as unlicensed.
		screen.pauseButton.performClick();
		Host.idle();
		assertEquals(string(R.string.state_failed_unlicensed), status());
	}

	@Test
	public void withoutNetworkTheRetryAlarmWakesTheReceiverWhichStartsTheServiceAgain() throws Exception {
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored after the retry alarm has fired.
		android.net.NetworkInfo mobile = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		openFromGame();
		assertEquals(string(R.string.state_paused_network_unavailable), status());

		// Fires the PendingIntent of the next scheduled alarm, as the alarm itself would.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		Host.idle();
		shadowOf(net).setActiveNetworkInfo(mobile);
		// The start request the receiver made is fed to the same service with start id 2.
		service.withIntent(startedService()).startCommand(0, 2);
		Host.idle();
		assertEquals(string(R.string.state_paused_need_cellular_permission), status());
	}

	@Test
	public void progressShowsSizesBeyondIntRangeAsPercentFractionSpeedAndTimeLeft() {
		openFromGame();
		// Total is 3 << 30 = 3221225472 bytes and current is 3 << 29 = 1610612736, both beyond int
		// range; the time left is 5400000 and the speed 2.048.
		screen.onDownloadProgress(new DownloadProgressInfo(3L << 30, 3L << 29, 5400000, 2.048f));
		// The bar's max is the total shifted down by 8: 3221225472 / 256 = 12582912.
		assertEquals(12582912, ((ProgressBar) screen.findViewById(R.id.progressBar)).getMax());
		assertEquals("50%", shown(R.id.progressAsPercentage));
		// Sizes are shown in units of 1048576 bytes: 1536.00 of 3072.00, that is, 50%.
		assertEquals("1536.00MB / 3072.00MB", shown(R.id.progressAsFraction));
		// 2.048 is shown as 2.00, which matches 2.048 × 1000 / 1024 = 2.00; 5400000 ms is 90
		// minutes, shown as 1:30.
		assertEquals(app.getString(R.string.kilobytes_per_second, "2.00"), shown(R.id.progressAverageSpeed));
		assertEquals(app.getString(R.string.time_remaining, "1:30"), shown(R.id.progressTimeRemaining));
	}

	/** With the file in place the screen checks it: Finish for a readable zip, Cancel for a damaged or cancelled check. */
	private void check(boolean cancel) {
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTask work is collected in background instead of running, so a cancel can be made
		// before the check starts.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		screen = Robolectric.buildActivity(ObbDownloaderActivity.class).create().start().resume().get();
		if (cancel) screen.pauseButton.performClick();
		// Runs only the first captured task, which is the check, then lets the main looper deliver
		// its result.
		background.get(0).run();
		Host.idle();
	}

	@Test
	public void readableExpansionZipIsValidAndFinishCloses() throws Exception {
		Host.start();
		// Writes an expansion zip holding one entry, intro.txt, with the text "hi".
		FilesTest.expansionZip("intro.txt", "hi");
		check(false);
		assertEquals(string(R.string.text_validation_complete), status());
		assertEquals(string(R.string.text_button_finish), shown(R.id.pauseButton));
		screen.pauseButton.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void whenTheServiceNeedsNoDownloadTheFilesAreChecked() throws Exception {
		Host.start();
		// The service looks for the file of the installed version, which is there.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 10800010;
		Host.expansionFile().renameTo(new File(Host.expansionFile().getPath().replace("10800009", "10800010")));
		check(false);
		assertEquals(string(R.string.text_validation_failed), status());
	}

	@Test
	public void damagedFileOrCancelledCheckFailsAndCancelCloses() throws Exception {
		Host.start();
		// Without a zip written first, the file left by Host.start fails the check.
		check(false);
		assertEquals(string(R.string.text_validation_failed), status());
		FilesTest.expansionZip("intro.txt", "hi");
		// A readable zip also fails when the check is cancelled before it runs, and the button
		// then offers Cancel.
		check(true);
		assertEquals(string(R.string.text_validation_failed), status());
		assertEquals(string(R.string.text_button_cancel), shown(R.id.pauseButton));
		screen.pauseButton.performClick();
		assertTrue(screen.isFinishing());
	}
}
