/*
 * Handles the exit dialog's Yes button by calling quitGame on the task's activity, with no dismiss
 * call beforehand.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class ExitDialogYesListener implements DialogInterface.OnClickListener {
    final ExitDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        this.task.activity.quitGame();



    }

    ExitDialogYesListener(ExitDialogTask exitdialogtask) {
        this.task = exitdialogtask;
    }
}
