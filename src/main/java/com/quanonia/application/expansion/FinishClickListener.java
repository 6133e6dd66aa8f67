package com.quanonia.application.expansion;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	final DownloadTask instance;
	
	FinishClickListener(DownloadTask instance)
	{
		this.instance = instance;
	}
	
	@Override
	public final void onClick(final android.view.View view)
	{
		// Closes the downloader activity; onDestroy then sets its cancelled flag.
		instance.activity.finish();
	}
}
