package com.talsatia.application;

import android.content.DialogInterface;
import android.util.Log;

final class OpenAppSettingsListener implements DialogInterface.OnClickListener {
    final MainActivity activity;


    /**
     * Opens the app settings whichever button this is attached to, and logs in every build.
     */
    public void onClick(DialogInterface dialog, int id) {
        Log.d("krm_javad.java","Cerrar la app");
        this.activity.openAppSettings();
    }

    OpenAppSettingsListener(MainActivity mainactivity) {
        this.activity = mainactivity;
    }
}
