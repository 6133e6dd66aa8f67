/*
 * Closes the download task's activity by calling finish on it when the attached view is clicked.
 */
package com.quanonia.application.expansion;

import android.view.View;

final class FinishClickListener implements View.OnClickListener
{
	final DownloadTask task;
	
	FinishClickListener(DownloadTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void onClick(final android.view.View view)
	{
		task.activity.finish();
	}
}
