package com.quanonia.application.expansion;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.gamevilusa.afterpulse.android.google.global.normal.R;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;

/**
 * 
 * Comprueba los paquetes expansión ya descargados y deja volver al juego.
 */
final class DownloadTask extends AsyncTask<Object, Integer, Boolean>
{
	final ObbDownloaderActivity activity;

	DownloadTask(ObbDownloaderActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * While the files are checked the pause button cancels the check.
	 */
	@Override
	protected void onPreExecute()
	{
		activity.dashboard.setVisibility(View.VISIBLE);
		activity.cellularPrompt.setVisibility(View.GONE);
		activity.pauseButton.setText(R.string.text_button_cancel);
		activity.pauseButton.setOnClickListener(new CancelClickListener(this));
	}

	/**
	 * A file is valid when it exists with its expected size and its zip directory reads, since
	 * the game reads its resources through that directory. Stops as soon as the activity is
	 * cancelled.
	 */
	@Override
	protected Boolean doInBackground(Object... params)
	{
		ExpansionFileInfo[] files = ObbDownloaderActivity.expansionFiles;
		for (int i = 0; i < files.length; i++)
		{
			if (activity.cancelled)
				return false;
			publishProgress(i + 1);
			String fileName = Helpers.getExpansionAPKFileName(activity, files[i].isMain, files[i].fileVersion);
			if (!Helpers.doesFileExist(activity, fileName, files[i].fileSize, false))
				return false;
			try
			{
				new ZipResourceFile(Helpers.generateSaveFileName(activity, fileName));
			}
			catch (IOException e)
			{
				Log.e("OBBDownloaderActivity", "Cannot read " + fileName + ": " + e.getMessage());
				return false;
			}
		}
		return !activity.cancelled;
	}

	@Override
	protected void onProgressUpdate(Integer... fileNumber)
	{
		activity.statusText.setText(activity.getString(R.string.text_verifying_download, fileNumber[0], ObbDownloaderActivity.expansionFiles.length));
	}

	/**
	 * Either way the pause button now closes this screen: Finish returns to the game, Cancel
	 * leaves after a failed or cancelled check.
	 */
	@Override
	protected void onPostExecute(Boolean valid)
	{
		activity.statusText.setText(valid ? R.string.text_validation_complete : R.string.text_validation_failed);
		activity.pauseButton.setText(valid ? R.string.text_button_finish : R.string.text_button_cancel);
		activity.pauseButton.setOnClickListener(new FinishClickListener(this));
	}
}
