/*
 * Handles the debug-only Ignore button by setting MainActivity.resultRetry before counting down
 * the latch, so the released thread can read it.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class AlertIgnoreListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        MainActivity.resultRetry = true;
        this.task.latch.countDown();
    }

    AlertIgnoreListener(AlertDialogTask alertdialogtask) {
        this.task = alertdialogtask;
    }
}
