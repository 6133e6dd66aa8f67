/*
 * Lets the download go on over mobile data when clicked: it sets the cellular download flag on the
 * remote service, asks it to continue, then hides the cellular prompt.
 */
package com.quanonia.application.expansion;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

final class ResumeCellularClickListener implements View.OnClickListener {
	final ObbDownloaderActivity activity;
	
	ResumeCellularClickListener(ObbDownloaderActivity instance)
	{
		this.activity = instance;
	}
	
	@Override
	public final void onClick(View view)
	{
		// Permite la descarga por red celular
		activity.remoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		activity.remoteService.requestContinueDownload();
		activity.cellularPrompt.setVisibility(View.GONE);
	}
}
