/*
 * A Runnable that force-closes the web view with the stored id through the WebManager of the
 * static TalsatiaBridge.mOwnerActivity.
 */
package com.talsatia.application;

final class CloseWebViewByIdTask implements Runnable {
    final int webViewId;

    CloseWebViewByIdTask(int wid) {
        this.webViewId = wid;
    }

    public final void run() {
        TalsatiaBridge.mOwnerActivity.webManager.ForceCloseWebView(this.webViewId);
    }
}
