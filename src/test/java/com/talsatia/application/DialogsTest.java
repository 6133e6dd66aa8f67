/*
 * Robolectric tests of the dialogs and toasts the engine shows through TalsatiaBridge. Engine
 * calls that block until the player answers run on their own thread through dialogOf, while the
 * test clicks buttons and idles the main looper to let answers and finishing take effect. The exit
 * popup test checks that only one popup is open at a time.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/** Runs the engine's call on a thread of its own; returns the dialog it put up. */
	private static AlertDialog dialogOf(FutureTask<Integer> engineCall) throws InterruptedException {
		// A new dialog is recognized as a different latest dialog than this one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		Thread engine = new Thread(engineCall);
		// A daemon thread, so an engine call still blocked on a dialog cannot keep the JVM alive
		// after the test.
		engine.setDaemon(true);
		engine.start();
		// Waits up to about five seconds, idling the main looper on each pass so the dialog posted
		// from the engine thread gets shown.
		for (int i = 0; i < 500 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Thread.sleep(10);
			Host.idle();
		}
		assertTrue("no dialog", ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void assertDialogHoldsTheEngineUntilThePlayerAnswers() throws Exception {
		Host.start();
		TalsatiaBridge.initTalsatia();
		FutureTask<Integer> call = new FutureTask<Integer>(() -> TalsatiaBridge.onNativeAssertFailed("x != 0"));
		AlertDialog dialog = dialogOf(call);
		assertEquals("x != 0", shadowOf(dialog).getMessage());
		// The engine call is still blocked while the dialog is unanswered.
		assertFalse(call.isDone());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Ignore: retry
		Host.idle();
		// The negative button is expected to return 2 to the engine.
		assertEquals(2, (int) call.get(5, TimeUnit.SECONDS));
	}

	@Test
	public void errorDialogCancelLetsTheEngineGoOnAndQuitEndsTheGame() throws Exception {
		MainActivity activity = Host.start();
		TalsatiaBridge.initTalsatia();
		FutureTask<Integer> error = new FutureTask<Integer>(() -> { TalsatiaBridge.onRaiseError("disk full"); return 0; });
		// Cancelling the error dialog must release the engine call without finishing the activity.
		dialogOf(error).cancel();
		Host.idle();
		error.get(5, TimeUnit.SECONDS);
		assertFalse(activity.isFinishing());

		FutureTask<Integer> exception = new FutureTask<Integer>(() -> { TalsatiaBridge.onNativeException("null pointer"); return 0; });
		AlertDialog dialog = dialogOf(exception);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
		// Interrupts the engine thread in case it is still blocked after Quit.
		exception.cancel(true);
	}

	@Test
	public void exitPopupIsPostedOnceUntilNoOrCancelAndYesQuits() {
		MainActivity activity = Host.start();
		TalsatiaBridge.ShowPopupExitGame();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", shadowOf(popup).getMessage());
		// The popup's three texts are looked up through the engine in this order.
		assertEquals("[EXIT_APPLICATION_TEXT, YES, NO]", Host.engine("nativeTranslate").toString());
		TalsatiaBridge.ShowPopupExitGame();
		// While the popup is open, a second request shows no new dialog.
		assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());

		popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		TalsatiaBridge.ShowPopupExitGame();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != popup);
		again.cancel();
		Host.idle();
		TalsatiaBridge.ShowPopupExitGame();
		// Cancelling, like No, allows a new popup to open.
		assertTrue(again != ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(activity.isFinishing());

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineToastsAndQuits() {
		Host.start();
		TalsatiaBridge.ToastMsg("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		TalsatiaBridge.ExitApplication();
		assertTrue(TalsatiaBridge.mOwnerActivity.isFinishing());
	}
}
