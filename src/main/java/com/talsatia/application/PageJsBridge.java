package com.talsatia.application;

/**
 * Object registered as HTMLOUT for each page's script, holding its manager and page.
 */
final class PageJsBridge {
    final WebManager manager;
    WebPage page;

    public PageJsBridge(WebManager webmanager, WebPage webpage) {
        this.manager = webmanager;
        this.page = null;
        this.page = webpage;
    }


}
