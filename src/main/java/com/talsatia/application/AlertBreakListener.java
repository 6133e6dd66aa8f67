/*
 * Handles the debug-only Break button by setting the shared MainActivity.resultDone flag and then
 * counting down the task's latch.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class AlertBreakListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        // The flag is set before countDown, so the thread released by the latch sees it.
        MainActivity.resultDone = true;
        this.task.latch.countDown();
    }

    AlertBreakListener(AlertDialogTask alertdialogtask) {
        this.task = alertdialogtask;
    }
}
