package com.quanonia.application.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 *
 * Receptor que inicia el servicio de descarga si es necesario.
 */
public class DownloadReceiver extends BroadcastReceiver
{
    /**
     *
     * Inicia el servicio de descarga si se requiere.
     *
     * @param context - contexto recibido
     * @param intent - 'intent' recibido
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Called on the broadcast with the receiving context; the downloader library decides
            // whether LicenseService needs starting. A NameNotFoundException is only printed.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(
                    context,
                    intent,
                    LicenseService.class);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
