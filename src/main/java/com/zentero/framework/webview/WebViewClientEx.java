package com.zentero.framework.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient whose page loads go through one overridable hook, overrideUrlLoading, for both
 * the old (String) and the new (WebResourceRequest) platform callbacks.
 */
public class WebViewClientEx extends WebViewClient {

    protected final WebView webView;

    public WebViewClientEx(WebView webView) {
        this.webView = webView;
    }

    /** Return true when the load was handled here; false lets the WebView load it. */
    public boolean overrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return overrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return overrideUrlLoading(view, request.getUrl().toString());
    }
}
