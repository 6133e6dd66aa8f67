/*
 * Exercises TextQueryManager's static query API and the dialog field it builds: a query opened by
 * NewTextQuery is answered by OK or cancel, then read back by handle through IsQueryActive,
 * GetQueryText and GetQueryTimeStamp. Other tests check how the length limit, the allowed
 * characters and the input-type code shape the EditText, and test AllowedCharsFilter on its own.
 */
package com.talsatia.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TextQueryTest {

	private static EditText field(int handle) {
		// Reaches the dialog's EditText through the running activity's text query manager.
		return TalsatiaBridge.mOwnerActivity.textQueryManager.getTextQuery(handle).input;
	}

	@Test
	public void okHandsTheTypedTextToTheEngineAndCancelKeepsTheInitialOne() throws InterruptedException {
		Host.start();
		int handle = TextQueryManager.NewTextQuery("Name", "Who are you?", "Al", 10, 0, "");
		// The dialog is built on the main looper, hence the idle before the field is read.
		Host.idle();
		assertEquals(1, TextQueryManager.IsQueryActive(handle));
		assertEquals("Al", field(handle).getText().toString());
		int asked = TextQueryManager.GetQueryTimeStamp(handle);
		// The 5 ms sleep lets the answer's time stamp exceed the asking one by at least 5.
		Thread.sleep(5);
		field(handle).setText("Alice");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// 1 means waiting and 2 answered; OK hands over the typed text.
		assertEquals("2 Alice", TextQueryManager.IsQueryActive(handle) + " " + TextQueryManager.GetQueryText(handle));
		assertTrue(TextQueryManager.GetQueryTimeStamp(handle) - asked >= 5);

		handle = TextQueryManager.NewTextQuery("Name", "", "Bo", 10, 0, "");
		Host.idle();
		field(handle).setText("Bob");
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Host.idle();
		// Cancel also ends the query, keeping the initial text rather than the typed one.
		assertEquals("2 Bo", TextQueryManager.IsQueryActive(handle) + " " + TextQueryManager.GetQueryText(handle));
		// An unknown handle is no query: inactive, no time, no text.
		assertEquals("0 0 ", TextQueryManager.IsQueryActive(-5) + " " + TextQueryManager.GetQueryTimeStamp(-5) + " " + TextQueryManager.GetQueryText(-5));
	}

	@Test
	public void maxCharsAllowedCharsAndInputTypeShapeTheField() {
		Host.start();
		int pin = TextQueryManager.NewTextQuery("PIN", "", "", 4, 1, "0123456789");
		int password = TextQueryManager.NewTextQuery("Password", "", "", 6, 3, "");
		Host.idle();
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(pin).getInputType());
		field(pin).setText("12ab345");
		// "12ab345" loses its letters to the digit filter, then the 4-character limit cuts 12345
		// to 1234.
		assertEquals("1234", field(pin).getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(password).getInputType());
		field(password).setText("secret-word");
		// Only the limit of 6 applies here: secret-word becomes secret.
		assertEquals("secret", field(password).getText().toString());
	}

	@Test
	public void allowedCharsFilterDropsOthersFromEitherKindOfSource() {
		CharFilter digits = new AllowedCharsFilter(null, "0123456789");
		SpannedString none = new SpannedString("");
		// Null means the range is kept as it is: x42y between 1 and 3 is 42, all digits.
		assertNull(digits.filter("x42y", 1, 3, none, 0, 0));
		assertEquals("42", digits.filter("x4a2y", 1, 4, none, 0, 0).toString());
		SpannableStringBuilder typed = new SpannableStringBuilder("7x8y");
		assertEquals("78", digits.filter(typed, 0, 4, none, 0, 0).toString());
		// A spannable source is edited in place as well as returned.
		assertEquals("78", typed.toString());
	}
}
