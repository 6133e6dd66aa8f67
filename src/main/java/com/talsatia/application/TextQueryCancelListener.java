/*
 * Handles dismissal of a text query dialog: the query is marked with state 2 and the cancel time,
 * then the dialog's latch is counted down so anything waiting on it resumes.
 */
package com.talsatia.application;

import android.content.DialogInterface;
import android.util.Log;

import com.config.BuildConfig;

import java.util.Calendar;

final class TextQueryCancelListener implements DialogInterface.OnCancelListener
{	
	final TextQueryDialog dialog;
	
	TextQueryCancelListener(TextQueryDialog pDialog)
	{
		dialog = pDialog;
	}
	
	public final void onCancel(DialogInterface arg0)
	{
		if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[TextQueryManager]onCancel"));
            TextQuery query = dialog.textQueryManager.getTextQuery(dialog.queryId);
            // The fields are set before countDown so that a waiter released by the latch sees
            // them.
            query.state = 2;
            query.timeMillis = Calendar.getInstance().getTimeInMillis();
            dialog.latch.countDown();
	}
}
