/*
 * Builds and shows an AlertDialog that asks for one line of text for the TextQuery with queryId in
 * textQueryManager. The EditText is stored on the query so that other code can read the entered
 * text. OK goes to ConfirmTextQueryListener and cancel to TextQueryCancelListener, and both
 * receive this object and through it the shared latch.
 */
package com.talsatia.application;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import java.util.concurrent.CountDownLatch;

final class TextQueryDialog implements Runnable
{
	final int queryId;
	final MainActivity activity;
	final String title;
	final String message;
	/**
	 * Reached by the listeners through this object; the cancel listener counts it down.
	 */
	final CountDownLatch latch;
	final String initialText;
	final int maxLength;
	final String filterPattern;
	/**
	 * 1 selects number, 2 email and 3 password; any other value keeps plain text.
	 */
	final int inputType;
	final TextQueryManager textQueryManager;
	
	TextQueryDialog(TextQueryManager textQueryManager, int id, MainActivity act, String title, String message, CountDownLatch l, String initialText, int maxLength, String filterPattern, int inputType) 
	{
		this.textQueryManager = textQueryManager;
		queryId = id;
		activity = act;
		this.title = title;
		this.message = message;
		latch = l;
		this.initialText = initialText;
		this.maxLength = maxLength;
		this.filterPattern = filterPattern;
		this.inputType = inputType;
	}

	public final void run()
	{
		TextQuery query = textQueryManager.getTextQuery(queryId);
		query.input = new EditText(activity);
		EditText tv = query.input;
		tv.setInputType(InputType.TYPE_CLASS_TEXT);

		String OKText = "OK";
		
		// If the bridge returns the text unchanged, the activity's OK string resource is used
		// instead.
		OKText = TalsatiaBridge.nativeTranslate(OKText);
		
		if (OKText.compareTo("OK") == 0)
		{
			OKText = activity.getResources().getString(MainActivity.getOkStringId());
		}

		AlertDialog alert = new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(OKText, new ConfirmTextQueryListener(this,tv))
			.setOnCancelListener(new TextQueryCancelListener(this))
			.create();
		
		// Margins around the text field
		alert.setView(tv, 32, 16, 32, 16);
		
		
		tv.setText(initialText);
		
		// Filters are applied only when maxLength is positive, so filterPattern is ignored when
		// maxLength is 0 or less.
		if (maxLength > 0)
		{
			// filterPattern must not be null here. The character filter runs before the length
			// filter.
			if (!filterPattern.isEmpty())
				tv.setFilters(new InputFilter[]{ new AllowedCharsFilter(textQueryManager, filterPattern), new InputFilter.LengthFilter(maxLength) });
			else
				tv.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLength) });
		}
		
		if (inputType == 3)
		{
			tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} 
		else if (inputType == 1)
		{
			tv.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		else if (inputType == 2)
		{
			tv.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
		
		// setText ran before setFilters, so initialText is shown unfiltered even beyond maxLength,
		// and a selection at its full length stays in range.
		tv.setSelection(initialText.length());
		
		alert.show();
	}	
}
