/*
 * The second step of web view creation, posted with a delay by CreateWebViewTask. It sets the
 * client again and loads the page's url, which replaces the placeholder HTML.
 */
package com.talsatia.application;

import android.webkit.WebView;

final class LoadUrlTask implements Runnable {
    final CreateWebViewTask creatorTask;
    final WebView webView;

    LoadUrlTask(CreateWebViewTask createwebviewtask, WebView webview) {
        this.creatorTask = createwebviewtask;
        this.webView = webview;
    }

    public final void run() {
        this.webView.setWebViewClient(this.creatorTask.webClient);
        this.webView.loadUrl(this.creatorTask.page.url);
    }
}
