/*
 * Builds and shows the alert dialog on whichever thread runs it. Each button gets a listener that
 * holds this task and either quits through the activity or counts down the shared latch, which
 * lets a thread blocked on that latch continue. Some listeners also set a MainActivity result flag
 * first.
 */
package com.talsatia.application;

import android.app.AlertDialog;
import android.util.Log;

import com.config.BuildConfig;

import java.util.concurrent.CountDownLatch;

final class AlertDialogTask implements Runnable {
    final MainActivity activity;
    final CountDownLatch latch;
    final MainActivity owner;
    final String message;
    final boolean showContinue;

    AlertDialogTask(MainActivity owner, MainActivity activity, String message, CountDownLatch latch, boolean showContinue) {
        this.owner = owner;
        this.activity = activity;
        this.message = message;
        this.latch = latch;
        this.showContinue = showContinue;
    }

    public void run() {
        if(BuildConfig.DEBUG) Log.d("krm_java-MainActivity", String.format("Alert dialog thread %d [%s]", Thread.currentThread().getId(), Thread.currentThread().getName()));
        // The builder keeps one positive button, so when showContinue is true the Continue call
        // below replaces Quit.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity).setMessage(this.message).setPositiveButton("Quit", new AlertQuitListener(this)).setOnCancelListener(new AlertCancelListener(this));
        if(this.showContinue) {
            builder.setPositiveButton("Continue", new AlertContinueListener(this));
        }
        // Debug builds add Ignore, which sets resultRetry, and Break, which sets resultDone; both
        // also release the latch.
        if(BuildConfig.DEBUG) {
            builder.setNegativeButton("Ignore", new AlertIgnoreListener(this));
            builder.setNeutralButton("Break", new AlertBreakListener(this));
        }
        // builder.show() needs a thread with a Looper, normally the UI thread.
        builder.show();
    }
}
