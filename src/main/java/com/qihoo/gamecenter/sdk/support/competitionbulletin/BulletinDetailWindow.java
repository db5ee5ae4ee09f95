/*
 * Builds a full-screen bulletin popup: a dimmed backdrop, a centred frame with a fixed aspect
 * ratio, a title bar with a close button, and a WebView that loads the bulletin URL with
 * orientation and app key appended. The constructor only parses the title and prepares the URL and
 * stat map. init must then be called once this view has its size, because initUI reads getWidth
 * and getHeight and createContentView uses the frame size it computes. Web client callbacks drive
 * a loading overlay and a reload overlay, and scroll events show or hide a bottom bar. Show,
 * reload and close events are reported with the shared statMap, while the host activity forwards
 * back presses, closing and destruction to procBackPress, onFinish and onDestroy.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.WebViewHelper;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import java.net.URLDecoder;
import java.util.HashMap;

public class BulletinDetailWindow extends RelativeLayout {

	private static final String TAG = "BulletinDetailWindow";

	/**
	 * Set true by the WebView touch listener only while a move event is in progress, and false on
	 * any other event, so scrolls that happen after the finger lifts do not toggle the bar.
	 */
	private boolean mTouchMoved = Boolean.FALSE;
	/**
	 * Frame size in pixels, computed in initUI and read by createContentView to size the web area;
	 * both stay zero until init runs.
	 */
	private int mFrameWidth;
	private int mFrameHeight;

	/**
	 * Starts as the raw URL; addH5Param replaces it with the URL carrying extra query parameters,
	 * and every later load, host check and stat uses that version.
	 */
	private String mWebViewUrl = null;
	
	private boolean mHideBar = Boolean.FALSE;
	
	private boolean mLandScape = Boolean.FALSE;
	
	private BulletinDetailBottomBar mBottomBar;
	
	private Drawable mCloseBtnDrawable;

	private LinearLayout mReload;
	
	private TextView mTvReload;
	
	private Intent mIntent;

	private ImageView mIvClose;
	
	private Context mContext;
	
	/**
	 * Title for the title bar, taken from the title query parameter of the decoded URL; stays null
	 * when the URL has none.
	 */
	String mTitle = null;

	private String mFramePicPath;
	private String mCloseNormalPath;
	private String mClosePressPath;
	/**
	 * The context is later cast to Activity for finishing and cookie calls, so it must be an
	 * Activity.
	 */
	public BulletinDetailWindow(Context context, String framePicPath, String closeNormalPath, String closePressPath, String url, boolean hideBar, boolean landScape, String from) {
		super(context);
		this.mContext = context;
		this.mFramePicPath = framePicPath;
		this.mCloseNormalPath = closeNormalPath;
		this.mClosePressPath = closePressPath;
		this.mWebViewUrl = url;
		this.mHideBar = hideBar;
		this.mLandScape = landScape;
		// Decoding first lets an encoded title be read as text; for example ...?id=1&title=Cup&x=2
		// yields Cup, and a title that is the last parameter runs to the end of the string.
		String decodeUrl = URLDecoder.decode(url);
		int index = decodeUrl.indexOf("&title=");
		if(index != -1) {
			// search past the leading '&' of "&title=" for the next parameter
			int indexTmp = decodeUrl.indexOf("&", index + 1);
			if(indexTmp > index) {
				mTitle =decodeUrl.substring(index + "&title=".length(), indexTmp);
			} else {
				mTitle =decodeUrl.substring(index + "&title=".length());
			}
		} else {
			// Falls back to a title that is the first query parameter; the search for the next '&'
			// may start at the '?' itself, since that character cannot match.
			index = decodeUrl.indexOf("?title=");
			if(index != -1) {
				int indexTmp = decodeUrl.indexOf("&", index);
				if(indexTmp > index) {
					mTitle =decodeUrl.substring(index + "?title=".length(), indexTmp);
				} else {
					mTitle =decodeUrl.substring(index + "?title=".length());
				}
			}
		}

		// Runs after title parsing, so the appended parameters never reach mTitle, and before the
		// stat map is filled, so the recorded url includes them.
		addH5Param(context);
		statMap.put("from", from);
		statMap.put("url", mWebViewUrl);
	}
	
	//追加上H5参数
	private void addH5Param(Context context) {
		if(TextUtils.isEmpty(mWebViewUrl))
			return;
		if(mWebViewUrl.indexOf("?") != -1) {
			mWebViewUrl = mWebViewUrl + "&"+"islandscape="+mLandScape+"&"+"appkey="+DeviceUtils.getAppKey(context);
		} else {
			mWebViewUrl = mWebViewUrl + "?"+"islandscape="+mLandScape+"&"+"appkey="+DeviceUtils.getAppKey(context);
		}
	}

	/**
	 * Reports the close as coming from the X button (type 0), then finishes the host activity.
	 */
	private OnClickListener mOnClick = new OnClickListener(){

		@Override
		public void onClick(View view) {
			if(view == mIvClose){
				onFinish(0);
				((Activity)mContext).finish();
			}
		}
	};

	/**
	 * Event parameters sent with every stat report: from and url are set in the constructor, and
	 * onFinish adds closeFrom.
	 */
	HashMap<String, String> statMap = new HashMap<String, String>();

	/**
	 * Must run after initUI has computed mFrameWidth and mFrameHeight, because the web area is
	 * sized as the frame minus the 41dp title bar.
	 */
	private View createContentView(Context context){
		LinearLayout containner = new LinearLayout(context);
		if(mLandScape)
			containner.setOrientation(LinearLayout.HORIZONTAL);
		else
			containner.setOrientation(LinearLayout.VERTICAL);
		containner.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		containner.setBackgroundColor(android.graphics.Color.TRANSPARENT);

		// Assigned here, before createReloadView is called below, which also uses it.
		resource = ResourceLoader.getInstance(getContext());

		int size = DeviceUtils.dpToPx(context, 41);
		RelativeLayout title = new RelativeLayout(context);
		// In landscape the title bar is a 41dp-wide strip on the left of a horizontal container;
		// in portrait it is a 41dp-high bar on top.
		if(mLandScape){
			title.setLayoutParams(new android.widget.LinearLayout.LayoutParams(size, LayoutParams.MATCH_PARENT));
			resource.setViewBackground(title, 12583338);
		} else {
			title.setLayoutParams(new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, size));
			resource.setViewBackground(title, 12583339);

		}

		//title text view
		TextView titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setPadding(DeviceUtils.dpToPx(context, 10), 0, DeviceUtils.dpToPx(context, 10), 0);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
		lp.addRule(CENTER_IN_PARENT);
		titleTextView.setLayoutParams(lp);
		titleTextView.setGravity(Gravity.CENTER);
		if(!TextUtils.isEmpty(mTitle))
			titleTextView.setText(mTitle);

		mIvClose = new ImageView(context);
		LayoutParams lParamsClose = new LayoutParams(DeviceUtils.dpToPx(context, 40), DeviceUtils.dpToPx(context, 40));
		lParamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		resource.setViewBackgroundStates(mIvClose, 4194728, 4194729, 4194728);
		mIvClose.setLayoutParams(lParamsClose);
		mIvClose.setOnClickListener(mOnClick);

		LinearLayout separateLine = new LinearLayout(context);
		LayoutParams separateLineParams;
		if(mLandScape)
			separateLineParams = new LayoutParams(2, LayoutParams.MATCH_PARENT);
		else
			separateLineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		separateLineParams.addRule(ALIGN_PARENT_BOTTOM);
		separateLine.setLayoutParams(separateLineParams);
		separateLine.setBackgroundColor(0x10ffffff);
		title.addView(titleTextView);
		title.addView(mIvClose);
		title.addView(separateLine);
		RelativeLayout webviewLayout = new RelativeLayout(context);
		containner.addView(title);
		FrameLayout.LayoutParams lParams2 = null;
		// Example: a 594px-wide landscape frame at density 2 loses an 82px title strip, leaving
		// 512px for the web area.
		if(mLandScape) {
			lParams2 = new FrameLayout.LayoutParams(mFrameWidth - size,  LayoutParams.MATCH_PARENT);
		} else {
			lParams2 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFrameHeight - size);
		}
		webviewLayout.setLayoutParams(lParams2);
		webviewLayout.setBackgroundColor(Color.rgb(0x2D, 0x2D, 0x39));

		FrameLayout webViewFrame = new FrameLayout(context);
		webViewFrame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// Children of the FrameLayout stack in add order, so the loading view sits above the
		// reload overlay, which sits above the WebView.
		this.initWebView(context);
		webViewFrame.addView(this.mWebView);
		webViewFrame.addView(createReloadView(context));
		
		this.initLoading(context);
		
		webViewFrame.addView(this.mLoading);
		
		
		webviewLayout.addView(webViewFrame);
		containner.addView(webviewLayout);
		return containner;
	}
	
	/**
	 * Slides the bar down by its own height over 200ms, decelerating.
	 */
	private Animation createHideBarAnim() {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f,
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 
				1.0f
				);

		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());

		return anim;
	}

	/**
	 * Builds the error overlay that showReload reveals; it covers the whole web frame and starts
	 * GONE.
	 */
	private LinearLayout createReloadView(Context context) {
		mReload = new LinearLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mReload.setLayoutParams(params);
		mReload.setOrientation(LinearLayout.VERTICAL);
		mReload.setGravity(Gravity.CENTER);
		mReload.setBackgroundColor(Color.parseColor("#e0e0e0"));

		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 50), DeviceUtils.dpToPx(context, 50)));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		resource.setViewBackground(imageView, 67109285);

		TextView tips = new TextView(context);
		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tips.setLayoutParams(tipsParams);
		tips.setTextColor(Color.BLACK);
		tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_15);
		tips.setText("网络异常，等会儿再试吧");

		mReload.addView(imageView);
		mReload.addView(tips);

		mTvReload = new TextView(context);
		LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		txtParams.topMargin = DeviceUtils.dpToPx(context, 10);
		mTvReload.setLayoutParams(txtParams);
		mTvReload.setTextColor(Color.BLACK);
		mTvReload.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		mTvReload.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		mTvReload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads the stored URL again, then hides the overlay; a new failure brings it back
				// through onReceivedError.
				doReload();
				showWebView();
			}
		});
		mReload.addView(mTvReload);
		mReload.setVisibility(GONE);
		return mReload;
	}

	/**
	 * Reverse of the hide animation: slides the bar up from one height below into place.
	 */
	private Animation createShowBarAnim() {
		TranslateAnimation anim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF,
				0.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f,
				Animation.RELATIVE_TO_SELF,
				1.0f,
				Animation.RELATIVE_TO_SELF, 
				0.0f
				);

		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());

		return anim;
	}

	/**
	 * Reloads only when a URL exists, and each reload is reported with the shared stat map.
	 */
	private void doReload() {
		if(!TextUtils.isEmpty(mWebViewUrl)) {
			mWebView.loadUrl(mWebViewUrl);
			StatReporter.reportEvent(mContext, "360sdk_activity_report_activity_reload", statMap);
		}
	}

	/**
	 * Shared by hideBar and showBar, so any toggle is ignored until the running 200ms animation
	 * ends.
	 */
	private boolean mIsAnimRunning = false;

	/**
	 * Does nothing without a bottom bar, while an animation runs, or when already hidden;
	 * otherwise it starts the animation, sets the bar GONE at once and records the hidden state.
	 */
	private void hideBar() {
		if(null == mBottomBar) {
			return;
		}

		if(mIsAnimRunning) {
			return;
		}

		if(mIsBarHiden) {
			return;
		}

		mIsAnimRunning = true;
		Animation anim = createHideBarAnim();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimRunning = false;
			}
		});

		mBottomBar.startAnimation(anim);
		mBottomBar.setVisibility(GONE);

		mIsBarHiden = true;
	}

	private void initLoading(Context context) {
		this.mLoading = new ProgressView(context);
		mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
		mLoading.setViewTips(
				StringResources.getString(
		StringResources.StringKey.loading_tip
                )
        );
		mLoading.show();
	}

	/**
	 * Reads the current size, so the view must already be laid out; before layout both are zero
	 * and the frame size would come out negative.
	 */
	private void initUI(Context context){
		int w = getWidth();
		int h = getHeight();
		SdkLogger.logDebug(TAG, "new w = ",w," h = ",h);
		this.setBackgroundDrawable(new ColorDrawable(0x40000000));

		RelativeLayout msgFrame = new RelativeLayout(context);

		
		// Width is the screen width less 10dp per side, and height follows 1000:610 in landscape
		// or 640:990 in portrait; w=720 at density 2 gives width 680 and portrait height
		// 990*680/640 = 1051.
		mFrameWidth = w - 2 * DeviceUtils.dpToPx(context, 10);
		if(mLandScape) {
			mFrameHeight = 610 * mFrameWidth / 1000;
		} else {
			mFrameHeight = 990 * mFrameWidth / 640;
		}
		
		// A height above h less 40dp is clamped and width recomputed from the same ratio; with
		// h=1000 the limit is 920, giving width (int)(920*640/990) = 594.
		int frameMaxH = h - DeviceUtils.dpToPx(context, 40);
		if(mFrameHeight > frameMaxH) {
			mFrameHeight = frameMaxH;
			if(mLandScape) {
				mFrameWidth = (int) (frameMaxH * (1000f / 610));
			} else {
				mFrameWidth = (int) (frameMaxH * (640f / 990));
			}
		}
		
		SdkLogger.logDebug(TAG, "frame width = ", mFrameWidth,  " frame height = ", mFrameHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mFrameWidth, mFrameHeight);
		// Centres vertically by halving the leftover height; h=1000 with height 920 gives a top
		// margin of 40.
		int top = h - params.height;
		params.topMargin = top / 2;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		msgFrame.setLayoutParams(params);

		msgFrame.addView(createContentView(context));
		this.addView(msgFrame);
	}

	private BulletinWebView mWebView;

	
	/**
	 * The maximum scroll offset is content height times zoom minus visible height. Scrolling down
	 * more than 1px or reaching the bottom hides the bar; scrolling up more than 1px or reaching
	 * the top shows it, and the hide test wins when both match.
	 */
	private BulletinWebView.ScrollListener mWebViewOnScroll = new BulletinWebView.ScrollListener() {

		@Override
		public void onScroll(int l, int t, int oldl, int oldt) {
			if (!mTouchMoved) {
				return;
			}
			
			float height = mWebView.getContentHeight() * mWebView.getScale() - mWebView.getHeight();

           if((t > oldt + 1 && t > 0) || t >= height) {
        	   hideBar();
           } else if(t < oldt - 1 || t <= 0) {
        	   showBar();
           }
		}
	};

	private ProgressView mLoading;

	private ResourceLoader resource;

	/**
	 * Must run after the URL has been extended, because the login cookie check and its callback
	 * use mWebViewUrl.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Context context ) {
		this.mWebView = new BulletinWebView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.mWebView.setLayoutParams(params);

		WebSettings settings = this.mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDatabasePath(context.getDir("sdkWebDatabases", Context.MODE_PRIVATE).getPath());
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		
		// The QhSDKWebView bridge forwards page requests to mJSProxy, which is already set because
		// field initializers run before any method call.
		this.mWebView.addJavascriptInterface(
				new SDKJsHandler(this.mWebView, mJSProxy), "QhSDKWebView");
		this.mWebView.addJavascriptInterface(
				new SDKUserCenterJsHandler(this.mWebView), "ucenterWebview");
		
		this.mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		this.mWebView.setScrollListener(mWebViewOnScroll);
		this.mWebView.setHorizontalScrollBarEnabled(false);
        this.mWebView.setHorizontalFadingEdgeEnabled(false);
        // Returns false so the WebView still handles every touch; the listener only tracks whether
        // a move is under way.
        this.mWebView.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					mTouchMoved = true;
				}else {
					mTouchMoved = false;
				}
				return false;
			}
        });

		this.mWebView.setWebViewClient(new WebClient());
		this.mWebView.setWebChromeClient(new ChromeClient());
		
		
		
		// add sync login status
		WebViewHelper.checkLoginCookieAsync(
				mWebView,
				mWebViewUrl,
				new WebViewHelper.ResultCallback() {
					@Override
					public void onResult(boolean synced) {
						SdkLogger.logDebug(TAG, "login state synced: ", synced);
						// Runs when the login cookie check completes, then passes the current
						// user's cookies for the page URL to syncCookies and calls sendRequest
						// with the WebView.
						com.qihoo.gamecenter.sdk.common.report.StatReporter.syncCookies((Activity) mContext, mWebViewUrl, CurrentUser.getCookieArray(), null, null, null);
						com.qihoo.gamecenter.sdk.common.report.StatReporter.sendRequest(mWebView, mWebViewUrl);
					}
				});
	}

	protected SDKJsHandler.JsProxy mJSProxy = new SDKJsHandler.JsProxy() {
		
		@Override
		public void reloadPage() {
		}
		
		@Override
		public void refreshAfterBind() {
		}
		
		@Override
		public void onDownloadCallback(final int status, final String str) {
			if (null != mWebView) {
				// Posting makes loadUrl run on the WebView's thread; status and str are placed
				// between single quotes in a downloadStatus call.
				mWebView.post(new Runnable() {
					
					@Override
					public void run() {
						mWebView.loadUrl("javascript:downloadStatus('" + status + "','" + str + "');");
					}
				});
			}
		}

		@Override
		public void downloadApk(String url) {
		}

		@Override
		public void close() {
			// A close request from the page steps the WebView back one history entry rather than
			// closing the window.
			mWebView.goBack();
		}

		@Override
		public void finishAct() {
			SdkLogger.logDebug(TAG, "at BulletinDetailWindow mJSProxy finishAct().");

				if (null != mContext) {
                    ((Activity)mContext).finish();
				}
		}

		@Override
		public void openUrl(String params) {//open url in new webview
			SdkLogger.logDebug(TAG, "openUrlInNewWebview url:" + params);
			
			if (null == mContext || TextUtils.isEmpty(params)) {
				return;
			}

			// Opens the URL in a separate SDK activity, passing the current orientation and
			// marking the source as activity.
			Intent intent = new Intent();
			intent.putExtra("function_code", 2049);
			intent.putExtra("screen_orientation", mLandScape);
			intent.putExtra("page_url", params);
			intent.putExtra("page_from", "activity");
			intent.putExtra("is_in_sdk_call", true);
			
			LoginModuleUtils.invokeSdkActivity(mContext, intent, null);
		}

		@Override
		public void startCardsPackage() {
		}

		@Override
		public void openSettings() {
		}

	};

	/**
	 * Call after construction, once this view has its final size; builds the UI and reports the
	 * show event.
	 */
	public void init(){
		this.initUI(this.getContext());
		StatReporter.reportEvent(mContext,
				"360sdk_activity_report_activity_show", statMap);
		
	}

	private class WebClient extends WebViewEx.BaseWebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			SdkLogger.logDebug(TAG, "onPageFinished.");
			mLoading.hide();
			
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each new page shows the loading view and brings the bar back.
			mLoading.show();
			showBar();
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// Stops the failed load and replaces the WebView with the reload overlay.
			view.stopLoading();
			mLoading.hide();
			showReload();

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Hosts are compared case-insensitively; a URL with no host, such as mailto:, goes to
			// an external browsable activity, and a launch failure is only logged.
			String host = Uri.parse(url).getHost();
			if (host != null && host.equalsIgnoreCase(Uri.parse(mWebViewUrl).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					mContext.startActivity(intent);
				} catch (Exception e) {
					SdkLogger.logDebug(TAG, "open outside url failed: ", url);
				}
			}
			// Returning true tells the WebView the URL was handled here, including the same-host
			// case loaded explicitly above.
			return true;
		}

	}

	private class ChromeClient extends WebViewEx.BaseWebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the loading view once progress reaches 30 instead of waiting for
			// onPageFinished; the isShown check stops this repeating on later progress steps.
			if(mLoading.isShown() && newProgress >= 30) {
				mLoading.hide();
				mWebView.requestFocus();
			}
			
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * True after hideBar and false after showBar; starts false, so the first hideBar call can
	 * proceed.
	 */
	private boolean mIsBarHiden = false;

	/**
	 * Mirror of hideBar: proceeds only with a bar present, no animation running and the bar
	 * currently hidden.
	 */
	private void showBar() {
		if(null == mBottomBar) {
			return;
		}
		if(mIsAnimRunning) {
			return;
		}

		if(!mIsBarHiden) {
			return;
		}

		mIsAnimRunning = true;
		Animation anim = createShowBarAnim();
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) { }

			@Override
			public void onAnimationRepeat(Animation animation) { }

			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimRunning = false;
			}
		});

		mBottomBar.startAnimation(anim);
		mBottomBar.setVisibility(VISIBLE);

		mIsBarHiden = false;
	}

	/**
	 * Switches the two stacked views to the error state; showWebView below reverses it after a
	 * retry.
	 */
	private void showReload() {
		mWebView.setVisibility(GONE);
		mReload.setVisibility(VISIBLE);
	}
	
	private void showWebView() {
		mReload.setVisibility(GONE);
		mWebView.setVisibility(VISIBLE);
	}
	
	/**
	 * True means the back press stepped back through WebView history; false tells the caller there
	 * was nothing to go back to, so it can close.
	 */
	public boolean procBackPress() {
		if(mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			
			return true;
		}
		
		return false;
	}

	/**
	 * Cleanup goes through the report StatReporter, not the imported one used for event stats.
	 */
	public void onDestroy(){
		if (null != mBottomBar) {
			mBottomBar.onDestroy();
			mBottomBar = null;
		}
		com.qihoo.gamecenter.sdk.common.report.StatReporter.clearCookies((Activity) mContext);
		com.qihoo.gamecenter.sdk.common.report.StatReporter.release(mWebView);
	}

	/**
	 * Type 0 is recorded as closed by the X button and any other value as the back key, then the
	 * close event is sent with from, url and closeFrom.
	 */
	public void onFinish(int type) {
		if (type == 0) {
			statMap.put("closeFrom", "X按钮关闭");
		} else {
			statMap.put("closeFrom", "返回键");
		}
		StatReporter.reportEvent(mContext,
				"360sdk_activity_report_activity_close", statMap);

	}
}
