/*
 * When the alert is cancelled, for example with the back key, debug builds only release the latch
 * and other builds quit the game.
 */
package com.talsatia.application;

import android.content.DialogInterface;

import com.config.BuildConfig;

final class AlertCancelListener implements DialogInterface.OnCancelListener {
    final AlertDialogTask task;

    public void onCancel(DialogInterface dialog) {
        if(BuildConfig.DEBUG) {
            this.task.latch.countDown();
        } else {
            this.task.activity.quitGame();
        }
    }

    AlertCancelListener(AlertDialogTask alertdialogtask) {
        this.task = alertdialogtask;
    }
}
