/*
 * Hosts a WebViewEx and a NotOpenView failure page in one FrameLayout, showing one or the other.
 * loadUrl either sends the request straight through StatReporter or, when cookies are allowed and
 * StatReporter.syncCookies returns true, first polls every 100 ms on a weakly bound Handler until
 * StatReporter.isCookieSynced reports the URL ready or the try limit is reached. PageClient posts
 * a 20-second timeout when a page starts and removes it when the page finishes or fails; if it
 * fires while progress is 40 or less, the web view is swapped for the failure page, whose refresh
 * calls loadUrl again. pause, resume, clear and destory remove and re-post these same two handler
 * messages, and the inner clients forward WebView callbacks to optional listeners.
 */
package com.qihoo.gamecenter.sdk.common.web.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.report.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.web.control.NetStateChangeController;

import java.lang.ref.WeakReference;

/**
 * Suppressed because initWebview turns JavaScript on for every page this view loads.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewer extends FrameLayout {

	/**
	 * Receives the callbacks ChromeClient forwards; the boolean the Js methods return goes back to
	 * the WebView unchanged, so the listener owns the dialog result when it returns true.
	 */
	public interface ChromeListener {

		boolean onJsPrompt(WebView webview, String url, String message, String defaultValue, final JsPromptResult result);

		boolean onJsConfirm(WebView webview, String url, String message, final JsResult result);

		boolean onJsAlert(WebView webview, String url, String message, final JsResult result);

		void onReceivedTitle(WebView webview, String title);

		void onProgressChanged(WebView webview, int newProgress);

		void onShowFileChooser(ValueCallback<Uri[]> uploadMsg);

		void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture);

	}

	/**
	 * Receives the callbacks PageClient forwards; when set, its shouldOverrideUrlLoading answer
	 * replaces the default of sending the URL through StatReporter and returning true.
	 */
	public interface PageListener {

		void onPageStarted(WebView webview, String url, Bitmap favicon);

		void onPageFinished(WebView webview, String url);

		void onReceivedError(WebView webview, int errorCode, String description, String url);

		boolean shouldOverrideUrlLoading(final WebView webview, final String url);

	}

	private static final String TAG = "WebViewer";

	private static final int MSG_COOKIES_SYNCED = 0;

	private static final int MSG_LOAD_TIMEOUT = 1;

	/**
	 * Delay in ms before MSG_LOAD_TIMEOUT fires after each onPageStarted.
	 */
	private static final long LOAD_TIMEOUT = 20000L;
	
	/**
	 * Poll interval. loadUrl sets mTryTimes to 1 and posts the first check at 100 ms; checks at
	 * counts 1 through 7 test the cookie, and at count 8 the request is sent anyway, so the
	 * longest wait is about 800 ms.
	 */
	private static final int CHECK_COOKIES_INTERNAL = 100; // ms

	private static final int MAX_TRY_TIMES = 8;
	
	/**
	 * URL used by cookie polling and by the timeout refresh; set by loadUrl, and by
	 * shouldOverrideUrlLoading when mReloadAble is true.
	 */
	private String mReqUrl;
	
	private int mTryTimes = 1;
	
	/**
	 * Set when pause or clear removed a pending message, so resume knows to post it again.
	 */
	private boolean mIsSynedMsgRemoved = false;
	private boolean mIsTimeoutMsgRemoved = false;

	/**
	 * Cookie data stored by setCookies; it takes effect only on the next loadUrl.
	 */
	private String[] mCookies;
	private String mExpires;
	private String mPath;
	private String mDomain;

	private boolean mReloadAble = true;

	private Activity mContainer;

	private WebViewEx mWebView;
	private NotOpenView mFailedOpenView;
	private NetStateChangeController mNetController;

	/**
	 * Bound to the Looper of the thread that builds this view, so both messages run there.
	 */
	private Handler mHandler = new ViewerHandler2(this);

	private PageClient mWebViewClient = new PageClient();
	private ChromeClient mWebChromeClient = new ChromeClient();
	
	private boolean mIsAllowSetCookie = true;

	// 处理 Cookie 同步的 Handler , 防止内存泄漏
	private static class ViewerHandler2 extends Handler {
		/**
		 * A weak reference keeps queued delayed messages from holding the viewer; once it is
		 * collected, messages are dropped.
		 */
		private WeakReference<WebViewer> mViewerRef;

		public ViewerHandler2(WebViewer viewer) {
			mViewerRef = new WeakReference<WebViewer>(viewer);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewer viewer = mViewerRef.get();
			if (viewer == null) {
				return;
			}

			switch (msg.what) {

			case MSG_COOKIES_SYNCED:
				viewer.trySyncedCookie();
				break;
			case MSG_LOAD_TIMEOUT:
				viewer.showTimeOutView();
				break;
			}
		}
	}

	/**
	 * The web view is added before the failure view, so the failure view sits on top in the
	 * FrameLayout.
	 */
	public WebViewer(Activity activity) {
		super(activity);
		mContainer = activity;
		initWebview();
		initFailedView();
	}

	private void initFailedView() {
		mFailedOpenView = new NotOpenView(mContainer);
		mFailedOpenView.setVisibility(View.GONE);
		addView(mFailedOpenView);

		// 初始化网络变化的监听
		try {
			if (mNetController == null) {
				// The controller gets the failure view; registration failures are swallowed and
				// leave the viewer usable.
				mNetController = new NetStateChangeController(mFailedOpenView);
				// 注册监听
				mNetController.register(mContainer);
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * If WebViewEx construction throws, mWebView stays null and the remaining setup and addView
	 * are skipped.
	 */
	private void initWebview() {
		try {
			mWebView = new WebViewEx(mContainer);
		} catch (Throwable e) {
			e.printStackTrace();
			return;
		}
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		// Takes the JavaScript interface registered under this name off the WebView, so page
		// scripts cannot call it.
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		// Hidden until ChromeClient.onProgressChanged reports at least 50.
		mWebView.setVisibility(View.GONE);
		final WebSettings settings = mWebView.getSettings();
		
		settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		// Mode 0 is Context.MODE_PRIVATE, so the database folder is private to the app.
		settings.setDatabasePath(mContainer.getDir("sdkWebDatabases", 0).getPath());
		settings.setSavePassword(false);
		settings.setSaveFormData(false);

		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		addView(mWebView);

	}

	/**
	 * A page at more than 40 percent when the timer fires is left alone; at 35 percent, for
	 * example, the failure page is shown and its refresh re-runs loadUrl, cookie sync included.
	 */
	private void showTimeOutView() {
		if (mWebView.getProgress() > 40) {
			return;
		}
		loadFailedView(new NotOpenView.RefreshCallback() {

			@Override
			public void onRefresh() {
				loadUrl(mReqUrl);
			}
		});
	}

	public void addJavascriptInterface(Object object, String name) {
		mWebView.addJavascriptInterface(object, name);
	}

	/**
	 * Any exception from the WebView is logged and reported as false.
	 */
	public boolean canGoBack() {
		try {
			boolean result = mWebView.canGoBack();
			if (result) {
				SdkLogger.logDebug(TAG, "mWebView.canGoBack():",result);
				return true;
			}
		} catch (Exception e) {

		}
		SdkLogger.logDebug(TAG, "mWebView.canGoBack():",false,"");
		return false;
	}

	public boolean canGoForward() {
		try {
			boolean result = mWebView.canGoForward();
			if (result) {
				SdkLogger.logDebug(TAG, "mWebView.canGoForward():",true);
				return true;
			}
		} catch (Exception e) {

		}
		SdkLogger.logDebug(TAG, "mWebView.canGoForward():",false,"");
		return false;
	}

	/**
	 * Records which messages it removed, so a later resume re-posts them, and clears cookies
	 * through StatReporter.
	 */
	public void clear() {
		if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			mHandler.removeMessages(MSG_COOKIES_SYNCED);
			
			mIsSynedMsgRemoved = true;
		}
		if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			
			mIsTimeoutMsgRemoved = true;
		}
		StatReporter.clearCookies(mContainer);
	}

	/**
	 * Runs clear first, then stops network-change listening and hands the WebView to
	 * StatReporter.release.
	 */
	public void destory() {
		clear();
		try {
			if (mNetController != null)
				mNetController.unregister();
		} catch (Throwable t) {

		}
		StatReporter.release(mWebView);
	}

	public String getOriginalUrl() {
		try {
			return mWebView.getOriginalUrl();
		} catch (Exception e) {

		}
		return null;
	}

	public String getUrl() {
		try {
			return mWebView.getUrl();
		} catch (Exception e) {

		}
		return null;
	}

	public WebViewEx getWeibView() {
		return mWebView;
	}

	/**
	 * When there is no history, clear() also runs, cancelling pending messages and clearing
	 * cookies before false is returned.
	 */
	public boolean goBack() {
		try {
			if (mWebView.canGoBack()) {
				SdkLogger.logDebug(TAG, "mWebView.canGoBack():",true);
				mWebView.goBack();
				return true;
			} 
		} catch (Exception e) {

		}
		SdkLogger.logDebug(TAG, "mWebView.canGoBack():",false,"");
		clear();
		return false;
	}

	/**
	 * Stops and hides the web view, wires the refresh callback and shows the failure page;
	 * exceptions from the WebView are ignored so the failure page still appears.
	 */
	public void loadFailedView(NotOpenView.RefreshCallback callback) {
		try {
			mWebView.stopLoading();
			mWebView.setVisibility(View.GONE);
		} catch (Exception e) {
		}
		mFailedOpenView.setOnRefreshWebview(callback);
		mFailedOpenView.refreshSwitch();
		mFailedOpenView.setVisibility(View.VISIBLE);
	}

	/**
	 * Three paths: cookies disabled sends at once; a true syncCookies result starts polling
	 * through trySyncedCookie; otherwise it sends at once.
	 */
	public void loadUrl(String url) {
		mReqUrl = url;
		SdkLogger.logDebug(TAG, "loadUrl, mReqUrl：", url);
		if(!mIsAllowSetCookie){
			SdkLogger.logDebug(TAG, "No Cookie, Send Request");
			StatReporter.sendRequest(mWebView, url);
			return;
	    }else if (StatReporter.syncCookies(mContainer, url, mCookies,
				mExpires, mPath, mDomain)) {
			SdkLogger.logDebug(TAG, "Set Cookie, Send Message");
			// Restarts the try counter so each load gets the full eight tries.
			mTryTimes = 1;

			mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
		} else {
			SdkLogger.logDebug(TAG, "No Cookie, Send Request");
			StatReporter.sendRequest(mWebView, url);
		}
	}

	public void pause() {
		if (mHandler.hasMessages(MSG_COOKIES_SYNCED)) {
			mHandler.removeMessages(MSG_COOKIES_SYNCED);
			
			mIsSynedMsgRemoved = true;
		}
		if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
			mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			
			mIsTimeoutMsgRemoved = true;
		}
	}

	/**
	 * Re-posts without delay, so a restored timeout runs showTimeOutView as soon as the handler
	 * gets it.
	 */
	public void resume() {
		if (mIsSynedMsgRemoved) {
			mHandler.sendEmptyMessage(MSG_COOKIES_SYNCED);
			
			mIsSynedMsgRemoved = false;
		}
		if (mIsTimeoutMsgRemoved) {
			mHandler.sendEmptyMessage(MSG_LOAD_TIMEOUT);
			
			mIsTimeoutMsgRemoved = false;
		}
	}
	/**
	 * When false, loadUrl skips syncing and any stored cookies.
	 */
	public void setCookieIsAllowSet(boolean isAllow){
		mIsAllowSetCookie = isAllow;
	}
	/**
	 * 增加CookId
	 * 
	 * @param cookies
	 *            "欲设置的cookies","格式  ：key=value"
	 */
	public void setCookies(String[] cookies) {
		// Expires, path and domain are left null.
		setCookies(cookies, null, null, null);
	}

	public void setDownloadListener(DownloadListener listener) {
		mWebView.setDownloadListener(listener);
	}

	public void setOnWebChromeClient(ChromeListener listener) {
		mWebChromeClient.setChromeListener(listener);
	}

	public void setOnWebViewClient(PageListener listener) {
		mWebViewClient.setPageListener(listener);
	}

	/**
	 * When false, navigations do not replace mReqUrl, so a timeout refresh reloads the URL last
	 * passed to loadUrl.
	 */
	public void setReload(boolean reloadable) {
		mReloadAble = reloadable;
	}

	public void setUserAgentString(String ua) {
		mWebView.getSettings().setUserAgentString(ua);
	}
	
	/**
	 * 设定 Cookie 扩展方法
	 * @param cookies
	 * @param expires
	 * @param path
	 * @param domain
	 */
	public void setCookies(String[] cookies, String expires, String path, String domain){
		 mCookies = cookies;
		 mExpires = expires;
		 mPath = path;
		 mDomain = domain;
	}

	private class ChromeClient extends WebChromeClient {
		private static final String TAG = "WebViewerChromeClient";
		private ChromeListener chromeListener = null;

		public ChromeClient() {
		}

		public void setChromeListener(ChromeListener c) {
			this.chromeListener = c;
		}

		@Override
		public boolean onJsAlert(WebView webview, String url,
				String message, final JsResult result) {
			if (null != this.chromeListener) {
				return this.chromeListener.onJsAlert(webview,
						url, message, result);
			} else {
				return super.onJsAlert(webview, url, message, result);
			}
		}

		@Override
		public boolean onJsConfirm(WebView webview, String url,
				String message, final JsResult result) {
			if (null != this.chromeListener) {
				return this.chromeListener.onJsConfirm(webview,
						url, message, result);
			} else {
				return super.onJsConfirm(webview, url, message, result);
			}
		}

		@Override
		public boolean onJsPrompt(WebView webview, String url,
				String message, String defaultValue, final JsPromptResult result) {
			if (null != this.chromeListener) {
				return this.chromeListener.onJsPrompt(webview,
						url, message, defaultValue, result);
			} else {
				return super.onJsPrompt(webview, url, message, defaultValue, result);
			}
		}

		@Override
		public void onProgressChanged(WebView webview, int newProgress) {
			// A progress of 49 keeps the web view hidden and 50 shows it; nothing here hides it
			// again.
			boolean isInLoading = newProgress < 50;
			if (!isInLoading) {
				mWebView.setVisibility(View.VISIBLE);
			}
			if (null != this.chromeListener) {
				this.chromeListener.onProgressChanged(webview, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView webview, String title) {
			if(null != this.chromeListener){
				this.chromeListener.onReceivedTitle(webview, title);
			}
			// The listener is called before the default handling.
			super.onReceivedTitle(webview, title);
		}

		@Override
		public boolean onShowFileChooser(
				WebView webView, ValueCallback<Uri[]> uploadMsg,
				WebChromeClient.FileChooserParams fileChooserParams) {
			if (null != this.chromeListener) {
				this.chromeListener.onShowFileChooser(uploadMsg);
			}
			// Returning true tells the WebView the chooser is handled and the callback will be
			// answered. Answering it is left to the listener; without one, false is returned.
			return null != this.chromeListener;
		}

		public void openFileChooser( ValueCallback<Uri> uploadMessage,
									String acceptType,
									String capture) {
			if (null != this.chromeListener) {
				this.chromeListener.openFileChooser(uploadMessage, acceptType, capture);
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
			if (null != this.chromeListener) {
				this.chromeListener.openFileChooser(uploadMessage, acceptType, "");
			}
		}

		public void openFileChooser(ValueCallback<Uri> uploadMessage) {
			if (null != this.chromeListener) {
				this.chromeListener.openFileChooser(uploadMessage, "", "");
			}
		}
	}

	private class PageClient extends WebViewClient {

		private static final String TAG = "WebViewerChromeClient";

		private PageListener pageListener = null;

		public PageClient() {
		}

		public void setPageListener(PageListener c) {
			this.pageListener = c;
		}

		@Override
		public void onPageFinished(WebView webview, String url) {

			SdkLogger.logDebug(TAG, "onPageFinished() ----------------> ", url);

			// 页面加载完成，取消Loading超时的异常
			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}
			if (null != this.pageListener) {
				this.pageListener.onPageFinished(webview, url);
			}
		}

		@Override
		public void onPageStarted(WebView webview, String url, Bitmap favicon) {

			SdkLogger.logDebug(TAG, "onPageStarted() ----------------> ", url);

			if (null != this.pageListener) {
				this.pageListener.onPageStarted(webview, url, favicon);
			}

			// 启动 20 秒计时，超过此页面加载时间，异常展示页面
			mHandler.sendEmptyMessageDelayed(MSG_LOAD_TIMEOUT, LOAD_TIMEOUT);
		}

		@Override
		public void onReceivedError(WebView webview, int errorCode,
				String description, String url) {

			SdkLogger.logDebug(TAG, "onReceivedError() ----------------> ", description);

			// An error removes the timeout, so the timer never shows the failure page for it; any
			// error display is left to the listener.
			if (mHandler.hasMessages(MSG_LOAD_TIMEOUT)) {
				mHandler.removeMessages(MSG_LOAD_TIMEOUT);
			}
			if (null != this.pageListener) {
				this.pageListener.onReceivedError(webview, errorCode,
						description, url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView webview,
				final String url) {

			// Keeps mReqUrl on the page the user moved to, so a timeout refresh reloads that link.
			if (mReloadAble) {
				mReqUrl = url;
			}

			if (null != this.pageListener) {
				return this.pageListener.shouldOverrideUrlLoading(webview, url);
			} else {
				// Without a listener, every navigation goes through StatReporter.sendRequest, and
				// returning true stops the WebView's own loading.
				StatReporter.sendRequest(webview, url);
				return true;
			}
		}

	}

	/**
	 * Runs on each MSG_COOKIES_SYNCED. The request is sent once the try limit is reached or the
	 * cookie is synced; otherwise the counter goes up and another check is posted 100 ms later.
	 */
	private void trySyncedCookie() {
		if(mTryTimes >= MAX_TRY_TIMES){
			SdkLogger.logDebug(TAG, "Try Time out, go");
			StatReporter.sendRequest(mWebView, mReqUrl);
		}else{
			if(StatReporter.isCookieSynced(mReqUrl)){
				SdkLogger.logDebug(TAG, "Cookies is synced, go");

				StatReporter.sendRequest(mWebView, mReqUrl);
			}else{
				mTryTimes++;
				mHandler.sendEmptyMessageDelayed(MSG_COOKIES_SYNCED, CHECK_COOKIES_INTERNAL);
				SdkLogger.logDebug(TAG, "Cookies is not synced, wait");
			}
		}
	}
}
