/*
 * Marks the download task's activity as cancelled when the view is clicked; the click only sets
 * that flag.
 */
package com.quanonia.application.expansion;

import android.view.View;

final class CancelClickListener implements View.OnClickListener
{
	final DownloadTask task;
	
	CancelClickListener(DownloadTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void onClick(final android.view.View view)
	{
		task.activity.cancelled = true;
	}
}
