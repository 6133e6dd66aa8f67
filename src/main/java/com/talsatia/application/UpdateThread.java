/*
 * A background thread that initialises the native bridge once, then calls TalsatiaBridge.Update in
 * an endless loop without pausing, so run never returns.
 */
package com.talsatia.application;

public final class UpdateThread extends Thread {
    final MainActivity activity;

    public UpdateThread(MainActivity mainactivity) {
        this.activity = mainactivity;
    }

    public final void run() {
        TalsatiaBridge.initTalsatia();
        while(true) {
            TalsatiaBridge.Update();
        }
    }




}
