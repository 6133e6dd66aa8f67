/*
 * Tracks text-input queries for native code: NewTextQuery records a pending query under a fresh
 * handle and posts a TextQueryDialog to the UI thread, and later static calls look the query up by
 * handle to read its text, timestamp and state. The list and the handle counter are static, so
 * constructing another manager replaces the list while handles keep counting.
 */
package com.talsatia.application;

import android.util.Log;

import com.config.BuildConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;

public class TextQueryManager {
	/**
	 * Starts at 1 and is pre-incremented, so the first handle is 2 and handles only grow.
	 */
	private static int sLastQueryHandle = 1;
	private static ArrayList<TextQuery> mTextQueries;
	
	public TextQueryManager() {
		mTextQueries = new ArrayList<TextQuery>();
		mTextQueries.clear();
	}
	
	/**
	 * An unknown handle gets a new TextQuery from getTextQuery, so callers see its default fields
	 * rather than null; a null text becomes an empty string.
	 */
	public static final String GetQueryText(int aHandle) {
	    String aQueryText = TalsatiaBridge.mOwnerActivity.textQueryManager.getTextQuery(aHandle).text;		
		return (aQueryText != null) ? new String(aQueryText) : "";
	}
	
	public static final int GetQueryTimeStamp(int aHandle) {
		long time = TalsatiaBridge.mOwnerActivity.textQueryManager.getTextQuery(aHandle).timeMillis;
		// The cast keeps only the low 32 bits of the millisecond time, so the value wraps and can
		// be negative.
		return (int) time;
	}
	
	public static final int IsQueryActive(int aHandle) {
		return TalsatiaBridge.mOwnerActivity.textQueryManager.getTextQuery(aHandle).state;
	}
		
	public static final int NewTextQuery(String aTitle, String aText, String aInitialText, int maxChars, int inputType, String allowedChars) {
	   return TalsatiaBridge.mOwnerActivity.textQueryManager.newTextQueryDialog(aTitle, aText, aInitialText, maxChars, inputType, allowedChars); 
	}
	
	/**
	 * Linear search by handle; a miss is logged and answered with a new, unlisted TextQuery
	 * instead of null.
	 */
	public TextQuery getTextQuery(int aHandle) {
		for(int i = 0; i < mTextQueries.size(); i++) {
			TextQuery query = mTextQueries.get(i);
			if(query.handle == aHandle) {
				return query;
			}
		}
		
		if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[TextQueryManager] getTextQuery(%d): Not Found!", aHandle));

		return new TextQuery(this);
	}
	
	public int newTextQueryDialog(String aTitle, String aText, String aInitialText, int maxChars, int inputType, String allowedChars) {
		if (BuildConfig.DEBUG) Log.d("krm_java", String.format("[TextQueryManager] newTextQueryDialog <handle:%d>", sLastQueryHandle+1));

		StringBuilder initialText = new StringBuilder();
		
		// Copies the initial text char by char; a null aInitialText throws here, before a handle
		// is taken.
		for(int i = 0; i < aInitialText.length(); i++) {
			char character = aInitialText.charAt(i);
			initialText.append(character);
		}

		String queryText = initialText.toString();

		final TextQuery newQuery = new TextQuery(this);
		newQuery.handle = ++sLastQueryHandle;
		newQuery.text = queryText;
		newQuery.state = 1; //PENDING
		newQuery.timeMillis = Calendar.getInstance().getTimeInMillis();

		mTextQueries.add(newQuery);

		final MainActivity ownerActivity = TalsatiaBridge.mOwnerActivity;

		// The latch is handed to the dialog, but this method does not wait on it and returns the
		// handle while the dialog runs on the UI thread.
		final CountDownLatch latch = new CountDownLatch(1);

		ownerActivity.runOnUiThread(new TextQueryDialog(this, newQuery.handle, ownerActivity, aTitle, aText, latch, queryText, maxChars, allowedChars, inputType));

		if (BuildConfig.DEBUG) Log.v("krm_java", "[TextQueryManager] newTextQueryDialog->%d, newQuery.handle");

		return newQuery.handle;
	}
}
