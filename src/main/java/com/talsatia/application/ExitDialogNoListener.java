/*
 * Handles the exit dialog's No button by calling MainActivity.dismissExitDialog, the same path the
 * cancel listener takes.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class ExitDialogNoListener implements DialogInterface.OnClickListener {
    final ExitDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        MainActivity.dismissExitDialog(this.task.activity);
    }

    ExitDialogNoListener(ExitDialogTask exitdialogtask) {
        this.task = exitdialogtask;
    }
}
