/*
 * Creates a WebView for a WebPage and attaches it. It sets the client and the HTMLOUT JavaScript
 * bridge, shows a placeholder, sizes the view and adds it to the overlay layout. LoadUrlTask loads
 * the page's real url 250 ms later, after setting the same client again.
 */
package com.talsatia.application;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

final class CreateWebViewTask implements Runnable {
    final WebManager manager;
    final WebManager webClient;
    final WebPage page;

    CreateWebViewTask(WebManager webmanager, WebPage webpage, WebManager webClient) {
        this.manager = webmanager;
        this.page = webpage;
        this.webClient = webClient;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public final void run() {
        WebView wv = new WebView(this.manager.mActivity);
        this.page.webView = wv;
        wv.setWebViewClient(this.webClient);
        // Page scripts can call PageJsBridge as window.HTMLOUT, which works only because
        // JavaScript is enabled below.
        wv.addJavascriptInterface(new PageJsBridge(this.manager, this.page), "HTMLOUT");
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setDomStorageEnabled(true);
        wv.loadData("<html><body><h1>Loading...</h1></body></html>", "text/html", null);
        wv.requestFocus(View.FOCUS_DOWN);
        this.manager.resizeView(this.page);
        this.manager.mExiting = false;
        // The view is added only if it is absent, and the overlay is first attached to
        // contentLayout if it is missing, so a repeated run never adds a child twice.
        if (this.manager.mActivity.overlayLayout.indexOfChild(wv) < 0) {
            if (this.manager.mActivity.contentLayout.indexOfChild(this.manager.mActivity.overlayLayout) < 0) {
                this.manager.mActivity.contentLayout.addView(this.manager.mActivity.overlayLayout);
            }
            this.manager.mActivity.overlayLayout.addView(wv);
            this.manager.mActivity.overlayLayout.setVisibility(View.VISIBLE);
            this.manager.mActivity.overlayLayout.bringToFront();
        }
        // new Handler() binds to the current thread's Looper, so the delayed load runs on this
        // same thread.
        new Handler().postDelayed(new LoadUrlTask(this, wv), 250);
    }
}
