/*
 * Calls quitGame on its activity for whatever button it is attached to, ignoring both dialog and
 * id.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class QuitGameListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    public void onClick(DialogInterface dialog, int id) {
        this.activity.quitGame();
    }

    QuitGameListener(MainActivity mainactivity) {
        this.activity = mainactivity;
    }
}
