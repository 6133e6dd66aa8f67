/*
 * A broadcast receiver that finishes the activity on any broadcast it receives; it ignores the
 * intent and context, so only its registration limits what triggers it.
 */
package com.talsatia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
    final MainActivity activity;

    FinishReceiver(MainActivity mainactivity) {
        this.activity = mainactivity;
    }

    public final void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }
}
