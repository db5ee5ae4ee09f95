package com.qihoo.gamecenter.sdk.common.web.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView of the SDK's pages: JavaScript and DOM storage on (the pages talk to the SDK through JS
 * bridges).
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	/**
	 * Loads http(s) links in the view; hands other schemes (tel:, market:, app links) to the
	 * system.
	 */
	public static class BaseWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
				return false;
			}
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				view.getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// no app for this scheme: the link does nothing
			}
			return true;
		}
	}

	public static class BaseWebChromeClient extends WebChromeClient {
	}
}
