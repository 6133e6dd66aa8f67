package com.talsatia.application;

import android.webkit.WebView;

public final class WebPage {
    final WebManager owner;
    public int pageId;
    public WebView webView;
    public int loadAttempts;
    public int pendingOps;
    public int visibility;
    public int layoutPass;
    public String url;
    public String title;
    public boolean active;


    /**
     * A new page starts with pageId -1, no WebView, empty url and title, zero counters, and active
     * true.
     */
    public WebPage(WebManager webmanager) {
        this.owner = webmanager;
        this.pageId = -1;
        this.webView = null;
        this.loadAttempts = 0;
        this.pendingOps = 0;
        this.visibility = 0;
        this.layoutPass = 0;
        this.url = "";
        this.title = "";
        this.active = true;
    }
}
