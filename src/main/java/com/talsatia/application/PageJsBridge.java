package com.talsatia.application;

import android.webkit.JavascriptInterface;

/**
 * Object registered as HTMLOUT for each page's script, holding its manager and page.
 */
final class PageJsBridge {
    final WebManager manager;
    WebPage page;

    public PageJsBridge(WebManager webmanager, WebPage webpage) {
        this.manager = webmanager;
        this.page = webpage;
    }

    /**
     * Called by the page script from onPageFinished; GetHTML returns what is kept here.
     */
    @JavascriptInterface
    public void processHTML(String html) {
        this.page.html = html;
    }

}
