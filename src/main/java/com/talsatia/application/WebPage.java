package com.talsatia.application;

import android.webkit.WebView;

public final class WebPage {
    final WebManager owner;
    public int pageId;
    public WebView webView;
    public int x;
    public int y;
    public int width;
    public int height;
    public String url;
    public String html;
    public boolean closeWithBackButton;


    /**
     * A new page starts with pageId -1, no WebView, empty url and html, zero position and size, and
     * closeWithBackButton true.
     */
    public WebPage(WebManager webmanager) {
        this.owner = webmanager;
        this.pageId = -1;
        this.webView = null;
        this.x = 0;
        this.y = 0;
        this.width = 0;
        this.height = 0;
        this.url = "";
        this.html = "";
        this.closeWithBackButton = true;
    }
}
