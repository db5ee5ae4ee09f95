package com.zentero.framework.webview;

import android.content.Context;
import android.webkit.WebView;

/**
 * WebView of the framework's pages: JavaScript on, and a back key steps back in its history.
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
