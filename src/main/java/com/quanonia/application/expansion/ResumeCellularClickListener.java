package com.quanonia.application.expansion;

import android.view.View;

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
		activity.remoteService.setDownloadFlags(1);
		// Continues only after the flags are set; requires remoteService, which onServiceConnected
		// assigns.
		activity.remoteService.requestContinueDownload();
		// Hidden at once rather than waiting for the next state change.
		activity.cellularPrompt.setVisibility(android.view.View.GONE);
	}
}
