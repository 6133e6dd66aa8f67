package com.google.android.vending.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.config.BuildConfig;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.talsatia.application.MainActivity;

/**
 * Answer of MainActivity's licence check. A licensed copy goes on; otherwise the player is told
 * in a dialog that cannot be dismissed, and its only button ends the game.
 */
public final class w implements LicenseCheckerCallback, Runnable, DialogInterface.OnClickListener
{
	final MainActivity activity;

	public w(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void allow(int reason)
	{
		if (BuildConfig.DEBUG) Log.d("krm_java-License", "allow " + reason);
	}

	@Override
	public void dontAllow(int reason)
	{
		if (BuildConfig.DEBUG) Log.d("krm_java-License", "dontAllow " + reason);
		// The answer may arrive on any thread; the dialog is built on the UI thread.
		activity.runOnUiThread(this);
	}

	@Override
	public void applicationError(int errorCode)
	{
		if (BuildConfig.DEBUG) Log.d("krm_java-License", "applicationError " + errorCode);
		activity.runOnUiThread(this);
	}

	/**
	 * Shows the licence failure, unless the activity is already going away.
	 */
	@Override
	public void run()
	{
		if (activity.isFinishing()) return;
		new AlertDialog.Builder(activity)
				.setMessage(MainActivity.getLicenseFailedStringId())
				.setCancelable(false)
				.setPositiveButton(MainActivity.getExitStringId(), this)
				.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.quitGame();
	}
}
