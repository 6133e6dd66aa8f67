/*
 * A Runnable that force-closes a page's web view through the given WebManager, reading page.pageId
 * when it runs rather than when it is created.
 */
package com.talsatia.application;

final class CloseWebViewTask implements Runnable {
    final WebManager manager;
    final WebPage page;

    CloseWebViewTask(WebManager webmanager, WebPage webpage) {
        this.manager = webmanager;
        this.page = webpage;
    }

    public final void run() {
        this.manager.ForceCloseWebView(this.page.pageId);
    }
}
