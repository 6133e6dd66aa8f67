/*
 * Handles the Continue button, shown only when showContinue is set, by counting down the latch
 * without setting any result flag.
 */
package com.talsatia.application;

import android.content.DialogInterface;

final class AlertContinueListener implements DialogInterface.OnClickListener {
    final AlertDialogTask task;

    public void onClick(DialogInterface dialog, int which) {
        this.task.latch.countDown();
    }

    AlertContinueListener(AlertDialogTask alertdialogtask) {
        this.task = alertdialogtask;
    }
}
