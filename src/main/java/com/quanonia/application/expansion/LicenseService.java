package com.quanonia.application.expansion;

import com.config.BuildConfig;
import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * 
 * Servicio de descarga de los paquetes expansión, con la clave y la sal de la licencia.
 */
public class LicenseService extends DownloaderService
{
	@Override
	public String getPublicKey()
	{
		return BuildConfig.base64PublicKey;
	}

	@Override
	public byte[] getSALT()
	{
		return BuildConfig.salt;
	}

	/** The downloader's retry alarm wakes DownloadReceiver, which starts this service again. */
	@Override
	public String getAlarmReceiverClassName()
	{
		return DownloadReceiver.class.getName();
	}
}
