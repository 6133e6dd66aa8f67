/*
 * Opens the system Wi-Fi settings screen, started from the download activity, when the attached
 * view is clicked.
 */
package com.quanonia.application.expansion;

import android.content.Intent;
import android.view.View;

final class WifiSettingsClickListener implements View.OnClickListener {
	final ObbDownloaderActivity activity;
	
	WifiSettingsClickListener(ObbDownloaderActivity instance)
	{
		this.activity = instance;
	}
	
	@Override
	public final void onClick(View view)
	{
		activity.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
}
