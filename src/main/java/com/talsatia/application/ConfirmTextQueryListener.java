/*
 * Handles the confirm button of a text query dialog. It copies the typed text into the matching
 * TextQuery, sets state to 2 and records the time, then counts down the dialog's latch so a
 * waiting thread can read the result.
 */
package com.talsatia.application;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.config.BuildConfig;

import java.util.Calendar;

final class ConfirmTextQueryListener implements DialogInterface.OnClickListener {
    final TextQueryDialog queryDialog;
    final EditText input;

    ConfirmTextQueryListener(TextQueryDialog dialog, EditText editText) {
        this.queryDialog = dialog;
        this.input = editText;
    }

    public final void onClick(DialogInterface dialog, int which) {
        TextQuery tq = this.queryDialog.textQueryManager.getTextQuery(this.queryDialog.queryId);
        tq.text = this.input.getText().toString();
        if(BuildConfig.DEBUG) android.util.Log.d("krm_java", String.format("[TextQueryManager] onClick(%d)", new Object[]{Integer.valueOf(which)}));
        // The state and timestamp are written before countDown, so the thread released by the
        // latch sees them.
        tq.state = 2;
        tq.timeMillis = Calendar.getInstance().getTimeInMillis();
        this.queryDialog.latch.countDown();
    }
}
