/*
 * Wraps WebManager.resizeView for one page in a Runnable, so a caller can post it to a Handler or
 * run it later.
 */
package com.talsatia.application;

final class ResizeViewTask implements Runnable {
    final WebManager manager;
    final WebPage page;

    ResizeViewTask(WebManager webmanager, WebPage webpage) {
        this.manager = webmanager;
        this.page = webpage;
    }

    public final void run() {
        this.manager.resizeView(this.page);
    }
}
