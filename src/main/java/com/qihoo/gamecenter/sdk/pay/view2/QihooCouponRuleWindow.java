/*
 * Shows a centered panel with a title bar and an embedded web page of coupon rules, plus a close
 * button that finishes the host activity at once. init() builds the panel and close button and
 * then prefixes the web view's user agent with an SDK identifier. Panel geometry is computed from
 * getWidth() and getHeight() while init() runs, so the view must already be laid out. The page
 * address depends on the sandbox toggle and on whether the current user is verified.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;

public class QihooCouponRuleWindow extends FrameLayout {
	private final static String TAG = "QihooCouponRuleWindow";
	LinearLayout total;
	private ProgressView mLoadingBar;
	private WebViewer mWebViewer;
	private int mFrameWidth;
	private int mFrameHeight;

	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_LANDSCAPE_WIDTH = 520;
	private Activity mContainer;
	private ImageView mIvClose;

	public QihooCouponRuleWindow(Activity activity, Intent intent) {
		super(activity);
		mContainer = activity;

	}

	/**
	 * mWebViewer is only assigned inside initUI, so the user-agent step must come after it.
	 */
	public void init() {

		initUI(mContainer);
		WebSettings settings = mWebViewer.getWeibView().getSettings();
		String curUA = settings.getUserAgentString();
		SdkLogger.logDebug(TAG, "curUA: ", curUA);
		String sdkUA = getSDKUA(mWebViewer.getContext());
		// The SDK part is joined directly in front of the existing string with no separator,
		// giving prefix-0;info followed by the device user agent.
		String newUA = sdkUA + curUA;
		SdkLogger.logDebug(TAG, "newUA: ", newUA);
		settings.setUserAgentString(newUA);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Builds the SDK identifier from a fixed prefix, a literal -0 suffix, and device info after a
	 * semicolon.
	 */
	private String getSDKUA(Context ctx) {
		StringBuilder sb = new StringBuilder();
		sb.append(DeviceUtils.getUserAgentPrefix() + "-" + "0")
		.append(";" + DeviceUtils.getUserAgentInfo(ctx));

		return sb.toString();
	}

	/**
	 * Main frame first: createCloseBtn positions itself using mFrameWidth and mFrameHeight set
	 * there.
	 */
	private void initUI(Activity activity) {
		addView(createMainFrame(activity));
		addView(createCloseBtn(activity));
	}

	/**
	 * Same ratio logic as the recharge window. With a 1920x1080 view at density 3, the width is
	 * 1860 and the height 1202 exceeds maxH 960, so the height becomes 960 and the width
	 * 990/520*960 = 1827, with no extra reduction.
	 */
	private View createMainFrame(Activity activity) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		SdkLogger.logDebug(TAG, "width = ", viewWidth, " height = ", viewHeight);

		int dp10 = DeviceUtils.dpToPx(activity, 10);

		if (viewHeight > viewWidth) {
			mFrameWidth = viewWidth - dp10 - dp10;
			mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			int maxH = viewHeight - DeviceUtils.dpToPx(activity, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) ((float) DESIGN_WIDTH
						/ (float) DESIGN_HEIGHT * maxH);
			}
		} else {
			mFrameWidth = viewWidth - dp10 - dp10;
			mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = viewHeight - DeviceUtils.dpToPx(activity, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) ((float) DESIGN_HEIGHT
						/ (float) DESIGN_LANDSCAPE_WIDTH * maxH);
			}
		}
		total = new LinearLayout(activity);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				mFrameWidth, mFrameHeight);
		frameLayoutParams.topMargin = (viewHeight - mFrameHeight) / 2;
		frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		total.setOrientation(LinearLayout.VERTICAL);
		total.setLayoutParams(frameLayoutParams);

		total.addView(createTitleView(activity));
		ResourceLoader
				.getInstance(activity)
				.setViewBackground(total, -1073741544);
		total.addView(creatContentView(activity));
		return total;
	}

	/**
	 * The loading bar sits below the web view in the frame, and the frame fills whatever height
	 * the 45dp title leaves in the vertical panel.
	 */
	private View creatContentView(Activity activity) {
		FrameLayout layout = new FrameLayout(activity);

		layout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// The progress view is shown before any page starts and is hidden again in
		// onPageFinished.
		mLoadingBar = new ProgressView(mContainer);
		mLoadingBar.setBackgroundColor(Color.argb(80, 40, 40, 40));
		mLoadingBar.setViewTips(StringResources
				.getString(StringResources.StringKey.loading_tip));
		mLoadingBar.show();
		layout.addView(mLoadingBar);

		mWebViewer = new WebViewer(mContainer);
		mWebViewer
				.setOnWebViewClient(new com.qihoo.gamecenter.sdk.common.web.view.WebViewer.PageListener() {
					@Override
					public void onPageStarted(WebView view, String url,
							Bitmap favicon) {
						// Shown again for every navigation, not just the first load.
						mLoadingBar.show();
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						mLoadingBar.hide();
						
						// Moves focus to the page once loaded so it takes key and scroll input.
						mWebViewer.requestFocus();
					}

					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {

					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						// Returning false lets the web view load every navigation itself rather
						// than handing it to another app.
						return false;
					}

				});
		layout.addView(mWebViewer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// The sandbox toggle inserts a test segment into the host. Verified users get the same
		// address plus a from query parameter. Either way, exactly one loadUrl call is made here.
		String url = (new StringBuilder())
				.append("http://relation")
				.append(QhSdkToggle.getInstance().isSandBox() ? ".test" : "")
				.append(".coupons.example/newucenter/goldrule")
				.toString();
		if (CurrentUser.isVerified()) {
			StringBuilder newUrl = new StringBuilder();
			newUrl.append("http://relation")
					.append(QhSdkToggle.getInstance().isSandBox() ? ".test"
							: "")
					.append(".coupons.example/newucenter/goldrule")
					.append("?from=qikoo");
					url = newUrl.toString();
					mWebViewer.loadUrl(url);
		}else {
			mWebViewer.loadUrl(url);
		}
		
		return layout;
	}

	private View createTitleView(Activity activity) {
		RelativeLayout relativeLayoutTitle = new RelativeLayout(activity);
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 45));
		relativeLayoutTitle.setLayoutParams(relativeParams);
		ResourceLoader
				.getInstance(activity)
				.setViewBackground(relativeLayoutTitle, -1073741499);
		TextView tvTitle = new TextView(activity);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tvTitle.setLayoutParams(relativeLayoutParams);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 16));
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setText("代金券使用规则");
		relativeLayoutTitle.addView(tvTitle);
		return relativeLayoutTitle;
	}

	/**
	 * Positioned like the recharge window's button: half its size above the panel top, a quarter
	 * of its size in from the panel's right edge, with negative margins clamped to 0.
	 */
	private View createCloseBtn(Activity activty) {
		mIvClose = new ImageView(activty);
		int closeBtnSize = DeviceUtils.dpToPx(activty, 41);

		int viewW = getWidth();
		int viewH = getHeight();
		SdkLogger.logDebug(TAG, " width = ", viewW, " height = ", viewH);

		int marginTop = (viewH - mFrameHeight) / 2 - closeBtnSize / 2;
		if (marginTop < 0) {
			marginTop = 0;
		}
		int marginRight = (viewW - mFrameWidth) / 2 - closeBtnSize / 4;
		if (marginRight < 0) {
			marginRight = 0;
		}
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				closeBtnSize, closeBtnSize);
		frameLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		frameLayoutParams.topMargin = marginTop;
		frameLayoutParams.rightMargin = marginRight;
		mIvClose.setLayoutParams(frameLayoutParams);
		ResourceLoader
				.getInstance(activty)
				.setViewBackgroundStates(mIvClose,
						1073741916,
						1073741917,
						1073741917);
		mIvClose.setOnClickListener(mOnClick);
		return mIvClose;
	}

	/**
	 * Unlike the recharge window, closing asks for no confirmation and sends no callback; it only
	 * finishes the activity.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mIvClose) {
				mContainer.finish();
			}
		}
	};

}
