/*
 * Switches the expansion download between paused and running on each click, through the activity's
 * remote downloader service and its paused flag.
 */
package com.quanonia.application.expansion;

import android.util.Log;
import android.view.View;

final class PauseClickListener implements View.OnClickListener {
	final ObbDownloaderActivity activity;
	
	PauseClickListener(ObbDownloaderActivity instance)
	{
		this.activity = instance;
	}
	
	@Override
	public final void onClick(View view)
    {
        // remoteService is assigned in the activity's onServiceConnected, so a click before then
        // only writes a log line.
        if (activity.remoteService == null)
        {
            Log.d("OBBDownloaderActivity", "mRemoteService is NULL");
        }
        else
        {
            if (activity.paused)
            {
                activity.remoteService.requestContinueDownload();
            }
            else
            {
                activity.remoteService.requestPauseDownload();
            }

            // The button label and flag flip only after the request is sent.
            activity.setPausedState(!activity.paused);
        }
    }
}
