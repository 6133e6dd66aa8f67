package com.quanonia.application.expansion;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	final DownloadTask instance;
	
	CancelClickListener(DownloadTask instance)
	{
		this.instance = instance;
	}
	
	@Override
	public final void onClick(final android.view.View view)
	{
		// Only sets the flag shared with onDestroy; nothing is stopped here.
		instance.activity.cancelled = true;
	}
}
