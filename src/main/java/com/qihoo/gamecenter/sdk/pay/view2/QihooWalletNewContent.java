/*
 * Builds the wallet screen as a view tree in code: a header with the avatar, the coupon count and,
 * for unverified users, the 360币 balance; a row of shortcut entries; and a navigation list
 * followed by a filler. The public Activity constructor creates mBodyView, wraps it in a
 * ScrollView in landscape, then calls createHeader, createContent and createListView in that
 * order, which fixes the top-to-bottom order of mBodyView's children. getTotalCoupon and
 * refreshQihooBiBalance run network tasks on DeviceUtils.threadPool and write their results into
 * labels the header created. The balance query shares mAmount, mLoadTask and the loading views
 * with showLoading and hideLoading, and reports to an optional OnQueryListener.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTotalTask;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

public class QihooWalletNewContent extends LinearLayout implements PayViewInitializer {

	private static final String TAG = "QihooWalletNewContent";

	/** 未知360币金额 额度 */
	public static final long AMOUNT_UNKNOW = -999999999L;

	/**
	 * Vertical container that receives every section; the constructor gives it height 0 with
	 * weight 1 so it fills this layout, or fills the ScrollView in landscape.
	 */
	private LinearLayout mBodyView;

	/**
	 * The hosting Activity, used as the Context for every child view, for resources, for toasts
	 * and for starting activities.
	 */
	private Activity mContainer;

	private ScrollView mScroll;

	private ResourceLoader mResLoader;

	TextView payPwdGuidTv;
	LinearLayout payPwdGuidLayout;
	/**
	 * 仅限360币支付并查询余额使用
	 */
	private long mAmount = AMOUNT_UNKNOW;

	/**
	 * Balance text view, created only by getQihoobiLin, which runs only for unverified users;
	 * showLoading, hideLoading and the balance callback all need it to exist.
	 */
	private TextView mBalance;
	/** 卡券 shuliang */
	private TextView mBalanceLabel;
	/**
	 * Avatar URL from the constructor; when null or empty the header shows a fixed image resource.
	 */
	private String mHeadUrl;
	/**
	 * Holder for the spinner frame; shown by showLoading and hidden by hideLoading in place of
	 * mBalance.
	 */
	private LinearLayout linLoading;
	private FrameLayout mFrLoading;
	private ImageView mLoading;

	/**
	 * Image stacked under mLoading inside mFrLoading, shown and hidden together with the spinner.
	 */
	private ImageView mLoadingCenter;

	/**
	 * Menu entries from getNavigationList, kept so getmList returns the same list the
	 * WalletListView was built from.
	 */
	private ArrayList<WalletItemView.MenuItem2> mList;
	private ImageButton mRefreshBtn;
	/**
	 * Only the public constructor calls this, through this(context), before it sets mContainer and
	 * builds the views.
	 */
	private QihooWalletNewContent(Context context) {
		super(context);
	}

	/**
	 * Empty on purpose; the constructor builds the views through createHeader, createContent and
	 * createListView, so calling this changes nothing.
	 */
	@Override
	@Deprecated
	/**
	 * 由createHeader, createContent, createListView代替
     */
	public void initialize(int orientation) {
	}

	/**
	 * Adds a 90dp-high row of entry views to mBodyView; each click reports a stat event and, for
	 * the 360币 and coupon entries, uses the current landscape state to pick the screen orientation
	 * of the launched page.
	 */
	private void createContent() {
		LinearLayout bodyView = new LinearLayout(mContainer);
		LayoutParams bodyParam =
				new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 90.0f));
		bodyParam.gravity = Gravity.CENTER_VERTICAL;
		bodyView.setLayoutParams(bodyParam);

		WalletLinear qihoo = new WalletLinear(mContainer);
		qihoo.getTextView().setText("360币");
		qihoo.initialize(1);

		mResLoader.setImageStateDrawables(qihoo.getImageView(),
				1073742102,
				1073742103,
				1073742102);
		qihoo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_wallet_qihoobi_click", null);
				StatReporter.reportEvent(mContainer, "360sdk_wallet_qihoobi_click");
				do360BiPay(
						mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
		});

		WalletLinear coupon = new WalletLinear(mContainer);
		coupon.getTextView().setText("代金券");
		coupon.initialize(1);
		mResLoader.setImageStateDrawables(coupon.getImageView(),
				1073742106,
				1073742107,
				1073742106);
		coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_wallet_coupon_click", null);
				StatReporter.reportEvent(mContainer, "360sdk_wallet_coupon_click");
				doQihooCoupon(
						mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
		});

		WalletLinear couponshop = new WalletLinear(mContainer);
		couponshop.getTextView().setText("代金券商城");
		couponshop.initialize(1);
		mResLoader.setImageStateDrawables(couponshop.getImageView(),
				1073742108,
				1073742109,
				1073742108);
		couponshop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_wallet_coupon_market_click", null);
				StatReporter.reportEvent(mContainer, "360sdk_wallet_coupon_market_click");
				if (!NetworkUtils.isNetworkAvailable(mContainer)) {
					ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected)
							+ "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
					return;
				}

				// The sandbox toggle inserts ".test" into the host; the app key and the current
				// access token are appended as query parameters.
				String couponmarketUrl = "https://relation" + (QhSdkToggle.getInstance().isSandBox() ? ".test" : "") + ".store.example/9/goods" + "/coupons?source=ssdk&appkey="
						+ DeviceUtils.getAppKey(mContainer) + "&access=" + CurrentUser.getAccessToken();
				// the access token is left out of the log
				SdkLogger.logDebug(TAG, "coupon market url = " + couponmarketUrl.substring(0, couponmarketUrl.indexOf("&access=")));

				Intent intentUrl = new Intent();
				// Passes the current orientation so the opened page can match it, as the other two
				// entries do.
				intentUrl.putExtra("screen_orientation",
						mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
				ActivityLauncher.launch(mContainer, intentUrl, couponmarketUrl, "couponmarket");

			}
		});

		// Verified users get no 360币 entry, so their row holds only coupon, divider and coupon
		// shop; the divider is added with the entry so no separator is left dangling.
		if (!CurrentUser.isVerified()) {
			bodyView.addView(qihoo);
			bodyView.addView(createVerticalDividerView());
		}
		bodyView.addView(coupon);
		bodyView.addView(createVerticalDividerView());
		bodyView.addView(couponshop);

		// Called after createHeader, so this row sits below the header.
		mBodyView.addView(bodyView);
	}

	/**
	 * Full-width horizontal strip whose height is given in dp; createHeader and createListView use
	 * it with 12dp light gray spacers and 1dp lines of -0x222223, which is the opaque ARGB value
	 * 0xFFDDDDDD.
	 */
	private View createDividerContentView(Activity context, int height, int color) {
		LayoutParams dividerImageLayout =
				new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, (float) height));
		ImageView divider = new ImageView(mContainer);
		divider.setLayoutParams(dividerImageLayout);
		divider.setBackgroundColor(color);
		return divider;
	}

	/**
	 * Sets this view's own layout params and vertical orientation, then adds a 12dp spacer and the
	 * 90dp header row to mBodyView; it runs first in the constructor, so these are the topmost
	 * children.
	 */
	private void createHeader() {
		setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		int dividerBackgroundColor = 0xfff4f4f4;
		mBodyView.addView(createDividerContentView(mContainer, 12, dividerBackgroundColor));
		LinearLayout qihoobiheader = new LinearLayout(mContainer);
		LayoutParams linheaderParam =
				new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 90.0f));
		qihoobiheader.setGravity(Gravity.CENTER_VERTICAL);
		qihoobiheader.setLayoutParams(linheaderParam);

		mBodyView.setBackgroundColor(Color.WHITE);
		mBodyView.addView(qihoobiheader);

		// The FrameLayout stacks two 60dp images: the avatar first, then an overlay image drawn
		// over it.
		FrameLayout linleft = new FrameLayout(mContainer);
		LayoutParams leftparam =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftparam.leftMargin = DeviceUtils.dpToPx(mContainer, 10.0f);
		linleft.setLayoutParams(leftparam);
		qihoobiheader.addView(linleft);

		ImageView headimg = new ImageView(mContainer);
		LayoutParams imgparam =
				new LayoutParams(DeviceUtils.dpToPx(mContainer, 60.0f), DeviceUtils.dpToPx(mContainer, 60.0f));
		headimg.setLayoutParams(imgparam);

		// ImageLoader loads the avatar from the URL; without a URL a fixed image resource is shown
		// instead.
		if (!TextUtils.isEmpty(mHeadUrl)) {
			ImageLoader.getInstance(mContainer.getApplicationContext()).display(mHeadUrl, headimg, true);
		} else {
			mResLoader.setImageResource(headimg,
					1073742111);
		}

		ImageView bg = new ImageView(mContainer);
		bg.setLayoutParams(imgparam);
		mResLoader.setImageResource(bg,
				1073742110);

		linleft.addView(headimg);
		linleft.addView(bg);

		LinearLayout linright = new LinearLayout(mContainer);
		LayoutParams rightparam =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linright.setOrientation(LinearLayout.VERTICAL);
		linright.setGravity(Gravity.CENTER_VERTICAL);
		linright.setLayoutParams(rightparam);
		qihoobiheader.addView(linright);

		// The coupon line is always added; the 360币 line only for unverified users, which is also
		// the only path that creates mBalance and the loading views.
		linright.addView(getCouponLin());

		if (!CurrentUser.isVerified()) {
			linright.addView(getQihoobiLin());
		}
	}

	/**
	 * Adds a 1dp line, a 12dp spacer and another 1dp line, then the navigation list and a filler,
	 * so the list sits under the entry row and the filler takes the remaining height.
	 */
	private void createListView() {
		int dividerBackgroundColor = 0xfff4f4f4;
		mBodyView.addView(createDividerContentView(mContainer, 1, -0x222223));
		mBodyView.addView(createDividerContentView(mContainer, 12, dividerBackgroundColor));
		mBodyView.addView(createDividerContentView(mContainer, 1, -0x222223));
		mList = getNavigationList();
		mWalletListView = new WalletListView(mContainer, mList);
		// A transparent selector so pressed list rows draw no highlight.
		mWalletListView.setSelector(new ColorDrawable(0));

		mBodyView.addView(mWalletListView);
		mBodyView.addView(createBootomView(mContainer));
	}

	/**
	 * Separator between row entries: 1 pixel wide, not 1dp, and 30dp high with a 10dp top margin.
	 */
	private View createVerticalDividerView() {
		LayoutParams dividerImageLayout =
				new LayoutParams(1, DeviceUtils.dpToPx(mContainer, 30.0f));
		ImageView divider = new ImageView(mContainer);
		dividerImageLayout.topMargin = DeviceUtils.dpToPx(mContainer, 10.0f);
		divider.setLayoutParams(dividerImageLayout);
		divider.setBackgroundColor(-0x222223);
		return divider;
	}

	/**
	 * Zero height with weight 1, so inside the vertical mBodyView it stretches over whatever
	 * height the sections above leave free and paints it light gray.
	 */
	private View createBootomView(Activity context) {
		LayoutParams dividerImageLayout =
				new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		ImageView divider = new ImageView(mContainer);
		divider.setLayoutParams(dividerImageLayout);
		int color = 0xfff4f4f4;
		divider.setBackgroundColor(color);
		return divider;
	}

	/**
	 * Builds the "游戏代金券：" line; mBalanceLabel stays empty until getTotalCoupon fills it.
	 */
	private View getCouponLin() {
		LinearLayout li = new LinearLayout(mContainer);
		li.setLayoutParams(
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		li.setGravity(Gravity.CENTER_VERTICAL);

		TextView qihoobiLabel = new TextView(mContainer);
		qihoobiLabel.setTextColor(0xff666666);
		qihoobiLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 14.0f));
		qihoobiLabel.setPadding(DeviceUtils.dpToPx(mContainer, 10.0f), 0, 0, 0);
		qihoobiLabel.setText("游戏代金券：");
		li.addView(qihoobiLabel);

		LayoutParams blParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBalanceLabel = new TextView(mContainer);
		mBalanceLabel.setLayoutParams(blParams);
		// The id comes from the ordinal of PayDelegate.QIB_LABEL_ID, so the label can be found by
		// that value.
		mBalanceLabel.setId(PayDelegate.QIB_LABEL_ID.ordinal());
		mBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 14.0f));
		mBalanceLabel.setTextColor(0xff666666);

		li.addView(mBalanceLabel);

		return li;
	}

	/**
	 * Builds the 360币 line: label, mBalance, the loading holder and the refresh button, with
	 * everything but the label hidden until showLoading or hideLoading changes it.
	 */
	private View getQihoobiLin() {
		LinearLayout li = new LinearLayout(mContainer);
		li.setLayoutParams(
				new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		li.setGravity(Gravity.CENTER);

		TextView qihoobiLabel = new TextView(mContainer);
		qihoobiLabel.setLayoutParams(
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		qihoobiLabel.setTextColor(0xff666666);
		qihoobiLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 14.0f));
		qihoobiLabel.setGravity(Gravity.CENTER);
		qihoobiLabel.setPadding(DeviceUtils.dpToPx(mContainer, 10.0f), 0, 0, 0);
		qihoobiLabel.setText("360币余额：");
		li.addView(qihoobiLabel);
		LayoutParams blParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mBalance = new TextView(mContainer);
		mBalance.setLayoutParams(blParams);
		mBalance.setVisibility(View.GONE);
		mBalance.setId(PayDelegate.QIB_BALANCE_ID.ordinal());
		// "无" is only the starting text; the balance callback replaces it.
		mBalance.setText("无");
		mBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 14.0f));
		mBalance.setTextColor(0xff666666);

		li.addView(mBalance);

		linLoading = new LinearLayout(mContainer);
		LayoutParams linLoadingParam =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linLoading.setLayoutParams(linLoadingParam);

		FrameLayout frameLoad = new FrameLayout(mContainer);
		LayoutParams frameParams =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// mFrLoading stacks mLoadingCenter below mLoading, so the rotating image is drawn on top.
		mFrLoading = frameLoad;
		frameLoad.setLayoutParams(frameParams);
		linLoading.addView(frameLoad);

		ImageView loadingbg = new ImageView(mContainer);
		FrameLayout.LayoutParams fLoading = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingbg.setLayoutParams(fLoading);
		loadingbg.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setImageResource(loadingbg,
				1073742094);

		frameLoad.addView(loadingbg);
		loadingbg.setVisibility(View.GONE);
		mLoadingCenter = loadingbg;
		FrameLayout.LayoutParams ivParams =
				new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mLoading = new ImageView(mContainer);
		mLoading.setLayoutParams(ivParams);
		linLoading.setVisibility(View.GONE);
		linLoading.setGravity(Gravity.CENTER);
		frameLoad.addView(mLoading);
		li.addView(linLoading);

		LayoutParams ibLP =
				new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ibLP.leftMargin = DeviceUtils.dpToPx(mContainer, 3.0f);
		mRefreshBtn = new ImageButton(mContainer);
		mRefreshBtn.setLayoutParams(ibLP);
		mRefreshBtn.setVisibility(View.GONE);
		mResLoader.setImageStateDrawables(mRefreshBtn,
				1073741900,
				1073741901,
				1073741900);
		// A tap runs a manual refresh (isAuto false), so a successful query shows the success
		// toast.
		mRefreshBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshBalance(false);
					}
				});

		li.addView(mRefreshBtn);
		return li;
	}

	/**
	 * Starts an endless rotation of mLoading around its centre, one turn every 1000 ms at constant
	 * speed (repeat count -1), hides mBalance and shows the loading views; hideLoading reverses
	 * each of these steps.
	 */
	private void showLoading() {
		mResLoader.setImageResource(mLoading,
				1073742092);
		RotateAnimation rotate =
				new RotateAnimation(
						0.0f, 360.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(-1);
		rotate.setDuration(1000L);
		rotate.setInterpolator(new LinearInterpolator());

		// The refresh button becomes visible here, so it stays on screen from the first query
		// onward.
		mRefreshBtn.setVisibility(View.VISIBLE);
		mLoading.setAnimation(rotate);
		mBalance.setVisibility(View.GONE);
		linLoading.setVisibility(View.VISIBLE);
		mLoadingCenter.setVisibility(View.VISIBLE);
	}

	/**
	 * Callback for the balance query: onQueryStarted is called before the task starts,
	 * onQueryFinished from its response with the source "360bi", mAmount and the isAuto flag.
	 */
	public static interface OnQueryListener {
		public void onQueryStarted();

		public void onQueryFinished(String pt, long amount, boolean auto, String... messages);
	}

	private WalletListView mWalletListView;

	/**
	 * Opens the SDK container activity with function code 1029 once the network check passes; the
	 * registered callback id and must_execute_callback travel in the intent together.
	 */
	protected void do360BiPay(final boolean isLandScape) {
		if (!NetworkUtils.isNetworkAvailable(mContainer)) {
			ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected)
					+ "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}

		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1029);
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				// the result is not used here
			}
		}));
		intent.putExtra("must_execute_callback", true);
		intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mContainer.startActivity(intent);
	}

	/**
	 * Same as do360BiPay but with function code 1031 and without registering a callback.
	 */
	protected void doQihooCoupon(final boolean isLandScape) {
		if (!NetworkUtils.isNetworkAvailable(mContainer)) {
			ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
					+ StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1031);
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mContainer.startActivity(intent);
	}

	/**
	 * Balance in hundredths of a 360币, or AMOUNT_UNKNOW while unknown; for example, 500 means 5
	 * coins.
	 */
	public long getAmount() {
		return mAmount;
	}

	/**
	 * Builds a new list on each call. Verified users get record and bank; unverified users also
	 * get phone, and paypwd when PayConfig.isMobilePwdOn() is true, giving 3 or 4 entries in that
	 * order.
	 */
	public ArrayList<WalletItemView.MenuItem2> getNavigationList() {
		ArrayList<WalletItemView.MenuItem2> data = new ArrayList<WalletItemView.MenuItem2>();
		data.add(new WalletItemView.MenuItem2("record", "交易记录"));

		if (!CurrentUser.isVerified()) {
			data.add(new WalletItemView.MenuItem2("phone", StringResources.getString(StringResources.StringKey.manage_bind_phone_num)));
			if (PayConfig.isMobilePwdOn()) {
				data.add(new WalletItemView.MenuItem2("paypwd", "手机支付密码管理"));
			}
		}

		data.add(new WalletItemView.MenuItem2("bank", StringResources.getString(StringResources.StringKey.manage_bind_bank_card)));
		return data;
	}

	/**
	 * 查询卡券总数
	 */
	public void getTotalCoupon() {
		// Runs on DeviceUtils.threadPool with the qid and access token; the callback writes
		// mBalanceLabel.
		new QueryCouponTotalTask(mContainer, new HttpAsyncTask.ResultCallback<QueryCouponTotalTask.CouponTotalResult>() {
			@Override
			public void onResponse(int localErrCode, String localErrMsg, QueryCouponTotalTask.CouponTotalResult httpResp) {
				SdkLogger.logDebug(TAG, "httpResp = " + httpResp);
				SdkLogger.logDebug(TAG, "localErrCode = " + localErrCode + " localErrMsg +" + localErrMsg);
				// A null response shows "无"; a response with error code 0 shows "无" for a count of
				// 0, or for example "3" becomes "3张".
				if (httpResp == null) {
					mBalanceLabel.setText("无");// 无
				}
				else if (httpResp.getErrorCode() == 0) {
					int validCoupons = Integer.valueOf(httpResp.getValidCoupons());
					if (validCoupons == 0) {
						mBalanceLabel.setText("无");// 无
					} else {
						mBalanceLabel.setVisibility(VISIBLE);
						mBalanceLabel.setText(httpResp.getValidCoupons() + "张");
					}
				}
			}
		}).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken());
	}

	public WalletListView getWalletListView() {
		return mWalletListView;
	}

	public ArrayList<WalletItemView.MenuItem2> getmList() {
		return mList;
	}

	/**
	 * Undoes showLoading: stops the rotation, hides the loading views and shows mBalance again.
	 */
	public void hideLoading() {
		linLoading.setVisibility(View.GONE);
		mBalance.setVisibility(View.VISIBLE);
		mRefreshBtn.setEnabled(true);
		mLoading.clearAnimation();
		mLoadingCenter.setVisibility(View.GONE);
	}

	/**
	 * True once a query has stored a real balance in mAmount.
	 */
	public boolean isRealAmount() {
		return mAmount != AMOUNT_UNKNOW;
	}

	/**
	 * The balance task in flight, kept so a new refresh can cancel it first.
	 */
	private AsyncTask mLoadTask;

	/**
	 * Same as {@link #refreshQihooBiBalance(boolean)}.
	 */
	@Deprecated
	public void refreshBalance(final boolean isAuto) {
		refreshQihooBiBalance(isAuto);
	}

	private OnQueryListener mOnQuery;

	/**
	 * Cancels any earlier task, resets mAmount to unknown and shows the spinner before starting
	 * BalanceTask with the qid and access token. isAuto set to true means an automatic refresh
	 * that skips the success toast; mBalance must already exist.
	 */
	public void refreshQihooBiBalance(final boolean isAuto) {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}
		SdkLogger.logDebug(TAG, "qid = " + CurrentUser.getQid());

		// Reset before the request, so getAmount and isRealAmount report unknown while the query
		// runs.
		mAmount = AMOUNT_UNKNOW;

		showLoading();

		if (mOnQuery != null) {
			mOnQuery.onQueryStarted();
		}

		mLoadTask = new BalanceTask(mContainer, new HttpAsyncTask.ResultCallback<BalanceTask.BalanceResult>() {

			@Override
			public void onResponse(int localErrCode, String localErrMsg, BalanceTask.BalanceResult httpResp) {
				// Each response starts from the sentinel; only the success branch stores a real
				// value.
				mAmount = AMOUNT_UNKNOW;
				if (localErrCode != 0) {
					ToastHelper.showToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);

				} else if (httpResp == null) {
					SdkLogger.logDebug(TAG, "360币余额查询失败, HttpResp is null");
					ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.qib_query_fail));
				} else if (httpResp.isSuccess()) {
					mAmount = httpResp.getBalance();
					// The balance is scaled to hundredths, so a returned balance of 5 is stored as
					// 500; a value equal to the sentinel is left unscaled so it still reads as
					// unknown.
					if (isRealAmount()) {
						// 360币余额
						mAmount = mAmount * 100;
					}
					if (!isAuto) {
						ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.qib_query_success));
					}
				} else {
					SdkLogger.logDebug(TAG, "360币余额查询失败, ErrCode: ", httpResp.getErrorCode());
					ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.qib_query_fail));
				}
				mBalance.setText(mAmount == AMOUNT_UNKNOW ? "查询失败" : (mAmount / 100L) + "个");
				// The sentinel shows "查询失败", zero shows "无", and any other value is divided back
				// by 100, so 500 shows "5个".
				if (mAmount == AMOUNT_UNKNOW) {
					mBalance.setText("查询失败");
				} else if (mAmount == 0) {
					mBalance.setText("无");// 无
				} else {
					mBalance.setText((mAmount / 100L) + "个");
				}

				hideLoading();
				mRefreshBtn.setVisibility(View.VISIBLE);
				// Called after the text is updated, so the listener sees the same amount the label
				// shows.
				if (mOnQuery != null) {
					mOnQuery.onQueryFinished("360bi", mAmount, isAuto);
				}
			}
		}).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken());
	}

	public void setOnQueryListener(OnQueryListener onQuery) {
		this.mOnQuery = onQuery;
	}

	/**
	 * mContainer, mResLoader and mBodyView must be set before the create methods run, since each
	 * of them uses these fields.
	 */
	public QihooWalletNewContent(Activity context, String headerurl) {
		this(context);
		this.mContainer = context;
		mResLoader = ResourceLoader.getInstance(mContainer);
		mHeadUrl = headerurl;
		mBodyView = new LinearLayout(mContainer);
		LayoutParams bodyParam = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
		mBodyView.setLayoutParams(bodyParam);
		mBodyView.setOrientation(LinearLayout.VERTICAL);

		// Only landscape wraps the body in a ScrollView; fillViewport makes the body at least as
		// tall as the visible area.
		if (mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mScroll = new ScrollView(context);
			mScroll.setLayoutParams(
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			mScroll.setFillViewport(true);
			mScroll.smoothScrollTo(0, 0);
			mScroll.addView(mBodyView);
			addView(mScroll);
		} else {
			addView(mBodyView);
		}

		createHeader();
		createContent();
		createListView();
	}

	/**
	 * Item key strings; the last four match the keys getNavigationList gives its entries.
	 */
	public static final String ITEM_SERVICE = "service";
	public static final String ITEM_RIGHT = "right";
	public static final String ITEM_RECHARGE = "recharge";

	public static final String ITEM_RECORD = "record";
	public static final String ITEM_PHONE = "phone";
	public static final String ITEM_PAYPWD = "paypwd";

	public static final String ITEM_BANK = "bank";

}
