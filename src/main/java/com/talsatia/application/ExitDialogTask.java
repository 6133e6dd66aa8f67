/*
 * Shows a cancelable exit confirmation in which Yes quits the game, while No and cancelling both
 * dismiss it through MainActivity. The builder uses TalsatiaBridge.mOwnerActivity, but the
 * fallback strings come from this task's own activity.
 */
package com.talsatia.application;

import android.app.AlertDialog;

final class ExitDialogTask implements Runnable {
    final MainActivity activity;
    public void run() {

        String exitText;
        String yesText;
        String noText;
        AlertDialog.Builder builder = new AlertDialog.Builder(TalsatiaBridge.mOwnerActivity);
        // Fall back to the bundled resources when no translation is available
        exitText = TalsatiaBridge.nativeTranslate("EXIT_APPLICATION_TEXT");
        // compareTo returning 0 means exact equality. If the result for key "YES" is "YES" itself,
        // the resource string is used; a result such as "Oui" is kept.
        if(exitText.compareTo("EXIT_APPLICATION_TEXT") == 0) {
            exitText = this.activity.getResources().getString(MainActivity.getExitStringId());
        }
        yesText = TalsatiaBridge.nativeTranslate("YES");
        if(yesText.compareTo("YES") == 0) {
            yesText = this.activity.getResources().getString(MainActivity.getYesStringId());
        }
        noText = TalsatiaBridge.nativeTranslate("NO");
        if(noText.compareTo("NO") == 0) {
            noText = this.activity.getResources().getString(MainActivity.getNoStringId());
        }
        builder.setMessage(exitText);
        builder.setCancelable(true).setPositiveButton(yesText ,new ExitDialogYesListener(this)).setNegativeButton(noText, new ExitDialogNoListener(this)).setOnCancelListener(new ExitDialogCancelListener(this)).show();
    }

    ExitDialogTask(MainActivity mainactivity) {
        this.activity = mainactivity;
    }
}
