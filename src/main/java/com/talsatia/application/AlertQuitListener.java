/*
 * Handles the Quit button by calling quitGame on the task's activity; unlike the other buttons, it
 * does not touch the latch.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class AlertQuitListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.quitGame();
    }

    AlertQuitListener(AlertDialogTask alertdialogtask) {
        this.task = alertdialogtask;
    }
}
