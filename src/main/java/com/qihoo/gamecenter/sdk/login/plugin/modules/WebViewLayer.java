/*
 * Shows a web page inside the host activity, with a close-button title bar, an error panel with a
 * refresh link and a loading overlay, and closes by running the activity's callback. run() stores
 * the activity and intent, then installs a WebViewControl whose onCreateControl builds the layout
 * and then reads the intent extras. The extras are either inline HTML, loaded at once, or a URL,
 * loaded by loadPage() after an async login-cookie check. The WebViewClient drives the overlay and
 * error panel. It turns weixin: links into an external activity whose result ends this screen.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.WebViewHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry point: run() only records state and installs the control; all views are built later, when
 * the container calls onCreateControl.
 */
public class WebViewLayer implements LoginDasReporter.IntentRunner {
	public static final String EXTRA_TITLE = "WEBVIEW_LAYER_EXTRA_TITLE";
	public static final String EXTRA_URL = "WEBVIEW_LAYER_EXTRA_URL";
	public static final String EXTRA_LOAD_URLDATA = "WEBVIEW_LAYER_EXTRA_LOAD_URLDATA";

	private static final String TAG = "WebViewLayer";

	private static final boolean ENABLED = true;

	private ResourceLoader mResource;
	private Activity activity;

	/** UI **/
	private WebViewEx webView;
	private TextView refreshButton;
	private TextView titleView;
	private LinearLayout rootLayout;
	private ProgressView progressView;

	/** Data **/
	private LinearLayout errorLayout;
	private Intent intent;
	private String intentData;

	/**
	 * Request code that ties the external weixin: activity started in shouldOverrideUrlLoading to
	 * onActivityResultControl.
	 */
	private final int REQUEST_CODE_WECHAT = 3001;

	/**
	 * Set only by loadExtras when the extra is a URL; loadPage and the refresh link read it, so
	 * with inline HTML it stays null.
	 */
	private String url = null;

	@Override
	public void run(ActivityContainer container, Intent intentin) {
		activity = (Activity) container;
		intent = intentin;
		intentData = InsdkVersion.getInsdkVersion(intentin);
		mResource = ResourceLoader.getInstance(activity);
		// Reads "screen_orientation" (default true); getExtras() is dereferenced directly, so the
		// intent must carry extras.
		LoginModuleUtils.setLandscapeOrientation(
				intentin.getExtras().getBoolean("screen_orientation", true), activity);

		// The container is cast to ActivityCallback; if the cast or call fails the error is only
		// logged and no control is installed.
		try {
			((ActivityCallback) activity).setActivityControl(new WebViewControl(container));
		} catch (Exception e) {
			SdkLogger.logError(TAG, "set control in run error!", e);
		}
	}

	/**
	 * Adapts the container lifecycle to this layer: builds the UI on create, releases the WebView
	 * on destroy, and routes back presses and activity results.
	 */
	private class WebViewControl extends BaseActivityControl {
		public WebViewControl(ActivityContainer container) {
			super(container);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);

			// Order matters: loadExtras writes to titleView and webView, which initLayout creates.
			initLayout();
			loadExtras();
		}

		@Override
		public void onResumeControl() {
			super.onResumeControl();
			// For apps targeting below API 27, a non-portrait orientation at resume is forced to
			// portrait.
			if (activity.getApplicationInfo().targetSdkVersion < 27
					&& activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}

		@Override
		public void onDestroyControl() {
			super.onDestroyControl();

			// Removes and destroys the WebView so it releases its resources when the screen ends.
			if (null != webView) {
				if (null != rootLayout) {
					rootLayout.removeView(webView);
				}
				webView.removeAllViews();
				webView.destroy();
			}
		}

		@Override
		public void onBackPressedControl() {
			// Back first steps through the WebView history; only at its start does it close and
			// fire the callback.
			if (null != webView && webView.canGoBack()) {
				webView.goBack();
			} else {
				closeWithCallback();
			}
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			// Any result from the weixin: activity, whatever its resultCode, finishes this screen
			// with an empty result intent; other request codes are ignored.
			if (requestCode == REQUEST_CODE_WECHAT) {
				Intent resultData = new Intent();
				activity.setResult(resultCode, resultData);
				activity.finish();
			}
		}
	}

	/**
	 * Builds a vertical root: a 39dp top bar, then a FrameLayout that takes the rest (height 0,
	 * weight 1) and stacks the WebView, the error panel and the progress overlay, in that order,
	 * so the overlay is drawn on top.
	 */
	private void initLayout() {
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		// header
		RelativeLayout topbar = new RelativeLayout(activity);
		mResource.setViewBackground(topbar, -1073741525);

		LinearLayout.LayoutParams topLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(activity, 39.0F));
		rootLayout.addView(topbar, topLp);

		int padding = DeviceUtils.dpToPx(activity, 4.0F);
		int margin = DeviceUtils.dpToPx(activity, 12.0F);

		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(activity, 20.0F),
				DeviceUtils.dpToPx(activity, 28.0F));
		closeLayoutParams.leftMargin = margin;
		closeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		ImageView closeButton = new ImageView(activity);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWithCallback();
			}
		});
		mResource.setImageStateDrawables(closeButton,
				1073742124,
				1073742125, 0);
		closeButton.setPadding(padding, padding, padding, padding);
		topbar.addView(closeButton, closeLayoutParams);

		RelativeLayout.LayoutParams titleViewLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleViewLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT,
				RelativeLayout.TRUE);

		titleView = new TextView(activity);
		titleView.setTextColor(Color.rgb(102, 102, 102));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_20);
		topbar.addView(titleView, titleViewLayoutParam);

		// webview
		FrameLayout container = new FrameLayout(activity);
		// JavaScript, DOM storage and script-opened windows are enabled for the loaded pages.
		webView = new WebViewEx(activity);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Exposes a handler to page scripts as "QhSDKWebView"; when it reports finish, the screen
		// closes through closeWithCallback.
		webView.addJavascriptInterface(new WechatWapPayJsHandler()
				.setFinishCallback(new WechatWapPayJsHandler.FinishCallback() {
					@Override
					public void onFinish() {
						closeWithCallback();
					}
				}), "QhSDKWebView");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		// Returning true consumes long presses, so the WebView's default long-press handling does
		// not run.
		webView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		FrameLayout.LayoutParams webViewLayoutParam = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		container.addView(webView, webViewLayoutParam);
		container.addView(createErrorView(activity));
		LinearLayout.LayoutParams containerLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		containerLParams.weight = 1f;
		rootLayout.addView(container, containerLParams);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// progressView is created later in initLayout, but no page loads before
				// loadExtras, so it exists by the time these callbacks run.
				progressView.hide();
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressView.show();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error, loading stops, the overlay hides and the error panel replaces
				// the WebView until the refresh link is tapped.
				view.stopLoading();
				progressView.hide();
				showErrorView();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView v, final String url) {
				// weixin: links are always consumed (true) so the WebView never tries to load
				// them; if the app package is missing, only a bottom toast is shown.
				if (url.startsWith("weixin:")) {
					if (!isPackageInstalled(activity, "com.tencent.mm")) {
						ToastHelper.showToastWithGravity(activity, "您需要先安装微信", Gravity.BOTTOM);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivityForResult(intent,
								REQUEST_CODE_WECHAT);
					}
					return true;
				} else {
					return super.shouldOverrideUrlLoading(v, url);
				}
			}
		});

		// Added last so the overlay covers both the WebView and the error panel.
		initProgressView(activity);
		container.addView(progressView);

		// The WebView and header exist before any page loads.
		activity.setContentView(rootLayout);
	}

	private void loadPage() {
		// Null or empty URL (the inline-HTML case) loads nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// URLs on this payment host get special loading and hide the activity content with a
		// transparent window; other URLs load normally.
		if (url.toLowerCase(Locale.CHINESE).contains("wx.tenpay.com")) {
			String buildVersion = android.os.Build.VERSION.RELEASE;
			if ("4.4.3".equals(buildVersion) || "4.4.4".equals(buildVersion)) {
				String html = "<script>window.location.href=\"" + url
						+ "\";</script>";
				webView.loadDataWithBaseURL("http://pay.example", html, "text/html", "utf-8", null);
			} else {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", "http://pay.example");
				String valiUrl = trimRedirectParam(url);
				webView.loadUrl(valiUrl, extraHeaders);
			}
			// Runs after either branch starts loading, so the screen's content is hidden and the
			// window background is transparent.
			activity.findViewById(android.R.id.content).setVisibility(View.GONE);
			activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Runs the activity callback with null before finishing; close button, back at history start
	 * and the JS finish hook all end here.
	 */
	private void closeWithCallback() {
		((ActivityCallback) activity).execCallback(null);
		activity.finish();
	}

	private void showErrorView() {
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}

	private void showWebView() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * EXTRA_LOAD_URLDATA defaults to true, so without it EXTRA_URL is treated as HTML markup and
	 * loaded with a null base URL.
	 */
	private void loadExtras() {
		String title = intent.getStringExtra(EXTRA_TITLE);
		String url = intent.getStringExtra(EXTRA_URL);
		boolean isUrlData = intent.getBooleanExtra(EXTRA_LOAD_URLDATA, true);

		titleView.setText(title);
		if (isUrlData) {
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		} else {
			this.url = url;
			// loadPage runs whatever the cookie check reports; success is not consulted.
			WebViewHelper.checkLoginCookieAsync(webView, url, new WebViewHelper.ResultCallback() {

				@Override
				public void onResult(boolean success) {
					loadPage();
				}
			});
		}
	}

	/**
	 * Builds the error panel full-size over the WebView and starts it hidden; it also creates
	 * refreshButton.
	 */
	private View createErrorView(Context context) {
		errorLayout = new LinearLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		errorLayout.setLayoutParams(lp);
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
		// errorLayout setting end

		TextView tv = new TextView(context);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(ll);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_15);
		tv.setText("网络异常，等会儿再试吧");
		errorLayout.addView(tv);

		refreshButton = new TextView(context);
		ll = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.topMargin = DeviceUtils.dpToPx(context, 10.0F);
		refreshButton.setLayoutParams(ll);
		refreshButton.setTextColor(Color.BLACK);
		refreshButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				LoginConfig.TEXT_SIZE_12);
		refreshButton.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		// Retries loadPage and swaps the WebView back in; with inline HTML, url is null, so only
		// the views swap.
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
				showWebView();
			}
		});
		errorLayout.addView(refreshButton);

		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}

	/**
	 * Returns true when getPackageInfo finds the package; NameNotFoundException yields false.
	 */
	private boolean isPackageInstalled(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		boolean installd = false;
		try {
			pm.getPackageInfo(packageName, 0);
			installd = true;
		} catch (PackageManager.NameNotFoundException e) {
			installd = false;
		}
		return installd;
	}

	/**
	 * Cuts the URL at the first "&redirect_url=" and drops everything after it, later parameters
	 * included; for example "a?x=1&redirect_url=b&y=2" becomes "a?x=1". Without the marker the URL
	 * is returned unchanged.
	 */
	private String trimRedirectParam(final String srcUrl) {
		final String url = "&redirect_url=";
		int index = srcUrl.indexOf(url);
		// nothing to trim when the redirect parameter is absent
		if (index < 0) {
			return srcUrl;
		}
		String destUrl = srcUrl.substring(0, index);
		SdkLogger.logDebug(TAG, destUrl);
		return destUrl;
	}

	/**
	 * The overlay starts visible, so it shows until the first onPageFinished or onReceivedError
	 * hides it.
	 */
	private void initProgressView(Context context){
		progressView = new ProgressView(context);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
		progressView.show();
	}
}
