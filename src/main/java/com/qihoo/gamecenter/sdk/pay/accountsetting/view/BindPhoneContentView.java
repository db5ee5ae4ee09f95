/*
 * Builds the account-settings screen for the user's bound phone: a name header, then a loading
 * text that is replaced by a scrolling body once the phone lookup finishes. The constructor builds
 * the views, shows the loading text and starts CurrentUser.fetchUserPhone. On success the loading
 * text gives way to the body and refreshBodyView runs; on failure the loading text becomes a
 * tap-to-retry prompt. refreshBodyView either shows the stored number or registers a broadcast
 * receiver and starts the QcoinUtil binding flow. The receiver shows a toast for the bind result
 * and, except for one state, unregisters itself and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.bind.BindPhoneManager;
import com.qihoo.gamecenter.sdk.login.bind.BindResultListener;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.Map;

import org.json.JSONObject;

public class BindPhoneContentView extends FrameLayout {

	private static final String TAG = "BindPhoneContentView";
	private AccountNameView mNameView;
	private LinearLayout mBodyLayout;
	private LinearLayout mCenterLoading;
	private ScrollView mScrollView;
	private LinearLayout mContentView;
	private TextView phoneNum;
	/**
	 * True only after a failed fetch; the loading text's click handler checks it, so taps while a
	 * fetch is running do nothing.
	 */
	private boolean isReloading = false;
	private TextView tvLoading;
	private Intent mIntent;
	private Activity mActivity;
	private ResourceLoader mResLoder;
	/**
	 * Non-null exactly while a receiver is registered; registResultReceiver and
	 * unregistResultReceiver check it to avoid registering or unregistering twice.
	 */
	private BindResultReceiver mReceiver;
	/**
	 * Read from the "screen_orientation" extra, which defaults to true when absent; each builder
	 * uses it to choose paddings and margins.
	 */
	private boolean mIsLandscape;

	/**
	 * 构造器
	 * @param activity
	 * @param intent
	 */
	public BindPhoneContentView(Activity activity, Intent intent) {
		this(activity);
		mIntent = intent;
		mActivity = activity;
		mResLoder = ResourceLoader.getInstance(activity);
		mIsLandscape = intent.getBooleanExtra("screen_orientation",true);

		// 初始化界面
		CurrentUser.resetUserPhoneRetry();
		// Order matters: initPhoneView creates mContentView, which showEmptyLoading adds to, and
		// the fetch callbacks started next use tvLoading and mScrollView from these two calls.
		initPhoneView();
		showEmptyLoading();
		doGetUserMobile();
	}
	
	/**
	 * Only reached through this(activity), so every field stays unset until the public constructor
	 * has assigned them.
	 */
	private BindPhoneContentView(Context context) {
		super(context);
	}

	/**
	 * 生成绑定手机的View
	 */
	private void createBindPhoneView() {
		// Clears whatever body was shown before, so rebuilding replaces the content instead of
		// stacking a second copy.
		mBodyLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if( !mIsLandscape ){
			params.topMargin = DeviceUtils.dpToPx(mActivity, 15);
			params.bottomMargin = DeviceUtils.dpToPx(mActivity, 10);
		}
		LinearLayout linearLayout = new LinearLayout(mActivity);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mBodyLayout.addView(linearLayout);
		
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 90), DeviceUtils.dpToPx(mActivity, 75));
		if( !mIsLandscape ){
			imageParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 5);
		}
		ImageView img = new ImageView(mActivity);
		img.setLayoutParams(imageParams);
		img.setScaleType(ScaleType.FIT_XY);
		img.setImageDrawable(mResLoder.loadDrawable(1073741851));
		linearLayout.addView(img);
		
		// BindPhoneManager supplies the phone-entry form; its listener below only reacts to a
		// non-null result map.
		BindPhoneManager mgr = new BindPhoneManager(mActivity, mIntent);
		View view = mgr.createView(3);
		mgr.addListener(new BindResultListener() {
			
			@Override
			public void onResult(Map<String, String> data) {
				if(data != null){
					JSONObject resultJson = JsonUtil2.parseJsonObject(data.get("result"));
					SdkLogger.logDebug(TAG, "onSmsBindPhoneNumberResult --> result = ", resultJson.toString());

					// A missing errno reads as -1, so only an explicit 0 in the "result" JSON
					// rebuilds the body through refreshBodyView, which then shows the number if
					// CurrentUser now has one.
					if ((resultJson.optInt("errno", -1) == 0)){
						refreshBodyView();
					}
				}
			}
		});
		mBodyLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 生成已绑定手机的View（显示手机号）
	 */
	private void createUnbindPhoneView() {
		// Shows the stored phone number with a tip line beneath it, inside a padded background box
		// under a heading text.
		mBodyLayout.removeAllViews();
		TextView headInfo = new TextView(mActivity);
		headInfo.setTextSize(1, DeviceUtils.spToPx(mActivity, 14.7f));
		headInfo.setTextColor(0xff4c4c4c);
		headInfo.setText(StringResources.getString(StringResources.StringKey.bind_phone_tips));
		mBodyLayout.addView(headInfo);
		
		// Vertical padding of the box and its top margin: 15dp in portrait, 10dp in landscape.
		int paddingTB = DeviceUtils.dpToPx(mActivity, 15);
		if( mIsLandscape ){
			paddingTB = DeviceUtils.dpToPx(mActivity, 10);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = paddingTB;
		RelativeLayout relativeLayout = new RelativeLayout(mActivity);
		relativeLayout.setLayoutParams(layoutParams);
		relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
		mResLoder.setViewBackground(relativeLayout, -1073741557);
		relativeLayout.setPadding(DeviceUtils.dpToPx(mActivity, 7), paddingTB, DeviceUtils.dpToPx(mActivity, 7), paddingTB);
		mBodyLayout.addView(relativeLayout);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.topMargin = DeviceUtils.dpToPx(mActivity, 7);
		LinearLayout linearLayout = new LinearLayout(mActivity);
		linearLayout.setLayoutParams(params);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		relativeLayout.addView(linearLayout);
		
		ImageView img = new ImageView(mActivity);
		img.setLayoutParams(new FrameLayout.LayoutParams(
				DeviceUtils.dpToPx(mActivity, 50), DeviceUtils.dpToPx(mActivity, 50)));
		mResLoder.setViewBackground(img, 1073741856);
		linearLayout.addView(img);
		
		LinearLayout linearLayout2 = new LinearLayout(mActivity);
		linearLayout2.setLayoutParams(params);
		linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout2.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(linearLayout2);
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params2.bottomMargin = DeviceUtils.dpToPx(mActivity, 8);
		params2.leftMargin = DeviceUtils.dpToPx(mActivity, 10);
		phoneNum = new TextView(mActivity);
		phoneNum.setLayoutParams(params2);
		String userPhone = CurrentUser.getUserPhone();
		// An empty stored number leaves the text view blank instead of showing an empty string.
		if (!TextUtils.isEmpty(userPhone)) {
			phoneNum.setText(userPhone);
		}
		phoneNum.setTextColor(0xff4c4c4c);
		phoneNum.setTextSize(1, DeviceUtils.spToPx(mActivity, 14));
		linearLayout2.addView(phoneNum);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params3.leftMargin = DeviceUtils.dpToPx(mActivity, 10);
		TextView tip = new TextView(mActivity);
		tip.setLayoutParams(params3);
		tip.setText(StringResources.getString(StringResources.StringKey.bind_phone_comment1));
		tip.setTextColor(0xff4c4c4c);
		tip.setTextSize(1, DeviceUtils.spToPx(mActivity, 13.3f));
		linearLayout2.addView(tip);
		
		// If CurrentUser has no phone, the whole body is hidden even though it was just built.
		if(!CurrentUser.hasUserPhone()){
			mBodyLayout.setVisibility(GONE);
		}
		invalidate();
		
	}
	
	/**
	 * Must run only once, after showEmptyLoading: it removes the loading container and adds the
	 * scroll view under the name header; a second call would add mScrollView to mContentView
	 * again.
	 */
	private void hideEmptyLoading() {
		mContentView.removeView(mCenterLoading);
		mContentView.addView(mScrollView);
	}

	/**
	 * 获取用户绑定的手机信息
	 */
	private void doGetUserMobile() {
		// Looks up the phone for the current qid; success resets the retry state before rebuilding
		// the body, failure leaves the loading text on screen in its retry form.
		CurrentUser.fetchUserPhone(mActivity, CurrentUser.getQid(), new CurrentUser.PhoneCallback() {
			
			@Override
			public void onSuccess(String val) {
				// The scroll view is attached before refreshBodyView fills mBodyLayout, so the new
				// body is visible at once.
				hideEmptyLoading();
				CurrentUser.resetUserPhoneRetry();
				refreshBodyView();
				
			}
			
			@Override
			public void onFailure() {
				showReloading();
			}
		});
	}

	/**
	 * 初始化View
	 */
	private void initPhoneView() {
		// Builds the view tree in order: mContentView holds the name header, then either the
		// loading container or the scroll view that wraps mBodyLayout.
		mContentView = new LinearLayout(mActivity);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		addView(mContentView);

		int padding = 0;
		int topPadding = 0;

		// Landscape uses 15dp top and 80dp side padding; portrait uses 20dp for both. The side
		// value also indents the name header on its left.
		if( mIsLandscape ){
			topPadding = DeviceUtils.dpToPx(mActivity, 15);
			padding = DeviceUtils.dpToPx(mActivity, 80);
		}else{
			topPadding = DeviceUtils.dpToPx(mActivity, 20);
			padding = DeviceUtils.dpToPx(mActivity, 20);
		}
	
		mNameView = new AccountNameView(mActivity);
		mNameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, 40)));
		mNameView.setPadding(padding, 0, 0, 0);
		mContentView.addView(mNameView);


		mScrollView = new ScrollView(mActivity);
		mScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mBodyLayout = new LinearLayout(mActivity);
		mBodyLayout.setPadding(padding, topPadding, padding, 0);
		mBodyLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mBodyLayout.setOrientation(LinearLayout.VERTICAL);
		mScrollView.addView(mBodyLayout);

	}
	
	public void onResume() {
	}

	/**
     * 主视图
     */
	private void refreshBodyView() {
		// With a known phone the number is shown; otherwise the receiver is registered first so a
		// bind result broadcast can be handled once the external flow is started.
		if (CurrentUser.hasUserPhone()){
			createUnbindPhoneView();
		}else{
			registResultReceiver("mg_is_caller");
			String[] cookies = CurrentUser.getCookieArray();

			String debugWeb = null;
			String releaseWeb = null;
			// Each cookie entry is used only when it is longer than two characters, and its first
			// two characters are dropped; for "ab1234" the code keeps "1234".
			if( !TextUtils.isEmpty(cookies[0]) && cookies[0].length() > 2){
				debugWeb = cookies[0].substring(2);
			}

			if( !TextUtils.isEmpty(cookies[1]) && cookies[1].length() > 2){
				releaseWeb = cookies[1].substring(2);
			}
			// QcoinUtil is called only when both values are present; otherwise the receiver stays
			// registered and nothing is launched. The "mg_is_caller" tag passed here is the same
			// suffix used for the receiver's action.
			if(!TextUtils.isEmpty(debugWeb) && !TextUtils.isEmpty(releaseWeb)){
				QcoinUtil.bindPhoneNunmber(mActivity, CurrentUser.getQid(), debugWeb, releaseWeb, "mg_is_caller",
						"为了保障支付安全，请绑定手机号，出现支付风险时，用于接收验证短信",
						"绑定手机号需要短信确认，验证码已下发至",
						null);
			}
		}
	}
	
	private void showEmptyLoading() {
		// Resets the retry flag so a new loading screen never starts in the clickable retry state.
		isReloading = false;
		mCenterLoading = new LinearLayout(mActivity);
		mCenterLoading.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mCenterLoading.setGravity(Gravity.CENTER);
		int height = DeviceUtils.dpToPx(mActivity, 35);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.CENTER;
		tvLoading = new TextView(mActivity);
		tvLoading.setLayoutParams(params);
		tvLoading.setGravity(Gravity.CENTER);
		tvLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
		float accountSecondTextSize = DeviceUtils.spToPx(mActivity, 14);
		tvLoading.setTextSize(1, accountSecondTextSize);
		tvLoading.setTextColor(0xff4b4b47);
		// Only a failed fetch makes a tap count: the flag is cleared first, so repeated taps start
		// at most one new fetch until the next failure.
		tvLoading.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if (BindPhoneContentView.this.isReloading) {
                    BindPhoneContentView.this.isReloading = false;
                    tvLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
                    doGetUserMobile();
                }
            }
		});
		mCenterLoading.addView(tvLoading);
		mContentView.addView(mCenterLoading);
		
	}
	
	/**
	 * Keeps the loading container in place and turns its text into a retry prompt that the click
	 * handler acts on.
	 */
	private void showReloading() {
		this.isReloading = true;
		tvLoading.setText("获取信息失败，请点击刷新");
	}
	
	/**
	 * Handles the bind result broadcast; cases that break and any unlisted bind_state, including
	 * the default 0 when the extra is missing, end in unregistering and finishing the activity.
	 */
	private class BindResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String pcCode = bundle.getString("pc_error_code");
			bundle.getString("uc_error_code");
			bundle.getString("error_msg");
			// The "1008" error only adds a re-login toast; handling still continues with
			// bind_state below.
			if ("1008".equals(pcCode)) {
				ToastHelper.showShortToast(context, "用户身份异常, 请重新登录");
			}
			int bindState = bundle.getInt("bind_state");
			switch (bindState) {
			case 1800:
				ToastHelper.showShortToast(mActivity, "绑定手机号已存在");
				break;
			// 1500 returns early, so the receiver stays registered and the activity stays open
			// after the cancel toast.
			case 1500:
				ToastHelper.showShortToast(mActivity, "绑定手机号取消");
				return;
			case 1600:
				ToastHelper.showShortToast(mActivity, "绑定手机号失败");
				break;
			// 1700 unregisters, opens the "phone" menu through PayHelper, then finishes; it
			// returns so the shared unregister-and-finish below does not run twice.
			case 1700:
				ToastHelper.showShortToast(mActivity, "绑定手机号成功");
				unregistResultReceiver();
				PayHelper.openCheckedMenu(mActivity, mIntent, "phone");
				mActivity.finish();
				return;
			}
			unregistResultReceiver();
			mActivity.finish();
		}
	}
	
	/**
	 * The action is the package name followed by broadname, e.g. "com.example.app" +
	 * "mg_is_caller" gives "com.example.appmg_is_caller".
	 */
	private void registResultReceiver(String broadname) {
		if(mReceiver != null){
			return;
		}
		try {
			IntentFilter filter = new IntentFilter(mActivity.getPackageName() + broadname);
			mReceiver = new BindResultReceiver();
			// Android 13 (TIRAMISU) and later take an export flag; RECEIVER_NOT_EXPORTED limits
			// delivery to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mActivity.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mActivity.registerReceiver(mReceiver, filter);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Clearing the field after a failed registration lets a later refreshBodyView try
			// again.
			mReceiver = null;
		}
	}
	
	private void unregistResultReceiver() {
		if(mReceiver != null){
			try {
				mActivity.unregisterReceiver(mReceiver);
				// The field is cleared only when unregistering succeeds; after an exception it
				// stays set, so registResultReceiver will not register again.
				mReceiver = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
