/*
 * Treats cancelling the exit dialog, for example with the back key, the same as No by calling
 * MainActivity.dismissExitDialog with the task's activity.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {
    final ExitDialogTask task;

    public void onCancel(DialogInterface dialog) {
        MainActivity.dismissExitDialog(this.task.activity);
    }

    ExitDialogCancelListener(ExitDialogTask exitdialogtask) {
        this.task = exitdialogtask;
    }
}
