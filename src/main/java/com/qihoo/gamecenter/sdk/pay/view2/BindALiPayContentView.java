/*
 * Shows the Alipay account the current user has signed and lets them cancel the signing. The
 * public constructor builds a name header and a body, shows a loading text and starts
 * ZfbdkStatusTask. On success the callback swaps the loading panel for the body; otherwise the
 * text becomes a tap-to-retry prompt. refreshBodyView then draws either the masked account row or
 * an empty placeholder. Tapping the row opens a PayDialog whose confirm button runs
 * AlipayUnbindTask and, on success, writes two preference flags and redraws the empty state.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountNameView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task2.AlipayUnbindTask;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;

/**
 * All state lives in fields that the public constructor fills, and every method relies on
 * mActivity, mResLoder and the views it builds.
 */
public class BindALiPayContentView extends FrameLayout {

	private LinearLayout mContentView;
	private AccountNameView mNameView;
	private LinearLayout mBodyLayout;
	private ScrollView mScrollView;
	private TextView phoneNum;
	private static final String TAG = "BindPhoneContentView";
	private boolean mIsLandscape;
	private String mAccount;
	private LinearLayout mCenterLoading;
	private TextView tvLoading;
	/**
	 * Set only by showReloading after a failed status request. The loading text's click listener
	 * retries only while it is set and clears it before retrying, so repeated taps start one
	 * request, not several.
	 */
	private boolean isReloading = false;
	/**
	 * Holds the running unbind request, or null once its callback has finished; a new confirm
	 * cancels any earlier one first.
	 */
	private AlipayUnbindTask mUnbindZfbdkTask;
	private Intent mIntent;
	private Activity mActivity;
	private ResourceLoader mResLoder;

	/**
	 * Private, so the view can only be built through the public constructor, which also assigns
	 * the activity, intent and resource loader.
	 */
	private BindALiPayContentView(Context context) {
		super(context);
	}

	/**
	 * Rebuilds the body for a known account. It clears the body so repeated refreshes don't stack
	 * rows, then adds a tip text and a clickable row. The row has the icon and masked account on
	 * the left and the unbind label and its icon on the right.
	 */
	private void createbindALiPayView() {
		mBodyLayout.removeAllViews();
		TextView tipView = new TextView(mActivity);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.7F));
		tipView.setTextColor(-11776948);
		tipView.setText(StringResources.getString(StringResources.StringKey.bind_alipay_tips));
		this.mBodyLayout.addView(tipView);
		// Row spacing is 15dp in portrait and 10dp in landscape, used both as the row's top margin
		// and as its top and bottom padding.
		int i = DeviceUtils.dpToPx(mActivity, 15.0F);
		if (this.mIsLandscape) {
			i = DeviceUtils.dpToPx(mActivity, 10.0F);
		}
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rowParams.topMargin = i;
		RelativeLayout row = new RelativeLayout(this.mActivity);
		// The whole row is the tap target, so the warning dialog opens wherever the row is tapped;
		// each tap is also reported as a statistics event.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				BindALiPayContentView.this.showUnbindALiPayWarning();


				StatReporter.reportEvent(BindALiPayContentView.this.mActivity, "360sdk_pay_alipay_daikou_unbind_click");
			}
		});
		row.setLayoutParams(rowParams);
		mResLoder.setViewBackground(row, -1073741557);
		row.setPadding(DeviceUtils.dpToPx(mActivity, 7.0F), i, DeviceUtils.dpToPx(mActivity, 7.0F), i);
		this.mBodyLayout.addView(row);

		RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The account block sits vertically centred at
		// the left.
		accountParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		LinearLayout accountLayout = new LinearLayout(mActivity);
		accountLayout.setLayoutParams(accountParams);
		accountLayout.setGravity(Gravity.CENTER_VERTICAL);
		accountLayout.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(accountLayout);

		ImageView accountIcon = new ImageView(mActivity);
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 50.0F), DeviceUtils.dpToPx(mActivity, 50.0F));
		iconParams.rightMargin = DeviceUtils.dpToPx(mActivity, 4.0F);
		accountIcon.setLayoutParams(iconParams);
		mResLoder.setViewBackground(accountIcon, 1073741827);
		accountLayout.addView(accountIcon);


		TextView accountView = new TextView(mActivity);
		accountView.setTextColor(-11776948);
		accountView.setText(this.mAccount);
		accountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
		accountLayout.addView(accountView);

		RelativeLayout.LayoutParams unbindParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The unbind label and its icon sit at the right edge,
		// vertically centred.
		unbindParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		unbindParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		LinearLayout unbindLayout = new LinearLayout(mActivity);
		unbindLayout.setLayoutParams(unbindParams);
		unbindLayout.setGravity(Gravity.CENTER_VERTICAL);
		row.addView(unbindLayout);
		TextView unbindView = new TextView(mActivity);
		unbindView.setText("解约");
		// Gives the account text, not the unbind label, 8dp of right padding.
		accountView.setPadding(0, 0, DeviceUtils.dpToPx(mActivity, 8.0F), 0);
		unbindView.setTextColor(-11776948);
		unbindView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
		unbindLayout.addView(unbindView);
		ImageView unbindIcon = new ImageView(mActivity);
		LinearLayout.LayoutParams unbindIconParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 10.0F), DeviceUtils.dpToPx(mActivity, 10.0F));
		unbindIconParams.leftMargin = DeviceUtils.dpToPx(mActivity, 4.0F);
		unbindIcon.setLayoutParams(unbindIconParams);
		mResLoder.setViewBackground(unbindIcon, 1073742126);
		unbindLayout.addView(unbindIcon);
	}

	/**
	 * Requests the sign status for CurrentUser's qid on the shared thread pool. The callback
	 * either reveals the body with the masked account or leaves the loading panel in its retry
	 * state.
	 */
	private void doGetUserALiPayAccount() {
		new ZfbdkStatusTask(this.mActivity, new ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
			@Override
			public void onResponse(int errCode, String errMsg, ZfbdkStatusTask.SignStatusResult signStatus) {
				// Cleared first so a failed request leaves no account from an earlier response.
				mAccount = "";
				if (signStatus == null)
				{
					showReloading();
					return;
				}
				if (signStatus.getErrorCode() == 0) {
					hideEmptyLoading();
					mAccount = signStatus.getAccountId();
					// mask the beginning of the account before showing it
					if (!TextUtils.isEmpty(mAccount)) {
						StringBuffer masked = new StringBuffer(mAccount);
						// Replaces the first four characters with five asterisks, e.g. "2088abcd"
						// becomes "*****abcd". StringBuffer clamps the end index to the length, so
						// a two-character account becomes just "*****".
						masked.replace(0, 4, "*****");
						mAccount = masked.toString();
					}
					refreshBodyView();
				}else
				{
					showReloading();
				}
			}

		}).executeOnExecutor(DeviceUtils.threadPool, new String[] { CurrentUser.getQid() });
	}

	/**
	 * Removes the loading panel and attaches the body in its place. This runs only on a successful
	 * status response, and a new status request only follows a failure, so the body is added to
	 * mContentView once.
	 */
	private void hideEmptyLoading() {
		this.mContentView.removeView(this.mCenterLoading);
		this.mContentView.addView(this.mBodyLayout);
	}

	/**
	 * Creates the vertical container holding the account name header and prepares mBodyLayout
	 * without attaching it; hideEmptyLoading attaches it later. Must run before showEmptyLoading,
	 * which adds its panel to mContentView.
	 */
	private void initPhoneView() {
		int i;
		int j;
		mContentView= new LinearLayout(mActivity);
		mContentView.setOrientation(LinearLayout.VERTICAL);
		mContentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(mContentView);
		// Landscape uses 80dp horizontal and 15dp top padding; portrait uses 20dp for both. The
		// header gets the same left inset as the body.
		if (mIsLandscape) {
			j = DeviceUtils.dpToPx(mActivity, 15.0F);
			i = DeviceUtils.dpToPx(mActivity, 80.0F);
		} else {
			j = DeviceUtils.dpToPx(mActivity, 20.0F);
			i = j;
		}
		mNameView = new AccountNameView(mActivity);
		mNameView.setLayoutParams(
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, 40.0F)));
		mNameView.setPadding(i, 0, 0, 0);
		mContentView.addView(mNameView);

		mBodyLayout = new LinearLayout(mActivity);
		mBodyLayout.setPadding(i, j, i, 0);
		mBodyLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBodyLayout.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * Picks the body content from mAccount: a non-empty value draws the account row, and an empty
	 * one draws a centred icon with a message that no account is signed. It is called after a
	 * successful status response and after a successful unbind.
	 */
	private void refreshBodyView() {


		if (!TextUtils.isEmpty(mAccount)) {
			createbindALiPayView();
		}else
		{

			mBodyLayout.removeAllViews();
			LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Weight 1 with centre-vertical gravity lets the placeholder fill the body and
			// sit in its middle.
			emptyParams.weight = 1.0F;
			LinearLayout emptyLayout = new LinearLayout(mActivity);
			emptyParams.gravity = Gravity.CENTER_VERTICAL;
			emptyLayout.setGravity(Gravity.CENTER_VERTICAL);
			emptyLayout.setLayoutParams(emptyParams);
			this.mBodyLayout.addView(emptyLayout);



			LinearLayout centerLayout = new LinearLayout(mActivity);
			centerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			centerLayout.setGravity(Gravity.CENTER);
			centerLayout.setOrientation(LinearLayout.VERTICAL);
			emptyLayout.addView(centerLayout);
			ImageView emptyIcon = new ImageView(mActivity);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 90.0F), DeviceUtils.dpToPx(mActivity, 90.0F));
			iconParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 4.0F);
			emptyIcon.setLayoutParams(iconParams);
			mResLoder.setViewBackground(emptyIcon, 1073741828);
			centerLayout.addView(emptyIcon);
			TextView emptyText = new TextView(mActivity);
			emptyText.setGravity(Gravity.CENTER);
			emptyText.setTextColor(-11776948);
			emptyText.setText("暂无签约的支付宝账号");
			emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
			centerLayout.addView(emptyText);
		}

	}

	/**
	 * Builds the loading panel and adds it below the header. Its text doubles as the retry button
	 * once showReloading has set isReloading.
	 */
	private void showEmptyLoading() {
		this.isReloading = false;
		this.mCenterLoading = new LinearLayout(mActivity);
		this.mCenterLoading.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.mCenterLoading.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mActivity, 35.0F));
		loadingParams.gravity = Gravity.CENTER;
		this.tvLoading = new TextView(mActivity);
		this.tvLoading.setLayoutParams(loadingParams);
		this.tvLoading.setGravity(Gravity.CENTER);
		this.tvLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
		this.tvLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 14.0F));
		this.tvLoading.setTextColor(-11842745);
		this.tvLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BindALiPayContentView.this.isReloading) {
					BindALiPayContentView.this.isReloading = false;
					BindALiPayContentView.this.tvLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
					BindALiPayContentView.this.doGetUserALiPayAccount();
				}
			}
		});
		this.mCenterLoading.addView(this.tvLoading);
		this.mContentView.addView(this.mCenterLoading);
	}

	/**
	 * Marks the panel retryable and asks the user to tap to refresh. It uses the tvLoading that
	 * showEmptyLoading created.
	 */
	private void showReloading() {
		isReloading = true;
		this.tvLoading.setText("获取信息失败，请点击刷新");
	}

	/**
	 * Builds the confirmation dialog. The cancel button only reports a statistics event; the
	 * confirm button starts the unbind request.
	 */
	private void showUnbindALiPayWarning() {
		PayDialog dialog = new PayDialog(mActivity);
		dialog.initialize(0);
		final android.widget.FrameLayout.LayoutParams messageParams = new android.widget.FrameLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 310.0F),android.widget.FrameLayout.LayoutParams.WRAP_CONTENT);
		dialog.setMessageWithGravity("您确定要解约您的支付宝账号吗?", Gravity.CENTER, messageParams);
		dialog.setBackgroundRes(-1073741636);
		dialog.applyMinSize(false);
		android.view.View.OnClickListener cancelClickListener = new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {

				StatReporter.reportEvent(BindALiPayContentView.this.mActivity, "360sdk_pay_alipay_daikou_unbind_cancel_click");
			}

		};
		dialog.setLeftButton("取消", cancelClickListener);
		dialog.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels any earlier unbind request still referenced before a new one is started.
				if (mUnbindZfbdkTask != null) {
					mUnbindZfbdkTask.cancel(true);
				}
				// Without a network no request is started: the loading dialog is dismissed and a
				// toast asks the user to try later.
				if (!NetworkUtils.isNetworkAvailable(BindALiPayContentView.this.mActivity)) {
					LoadingDialogManager.INSTANCE.dismiss();
					ToastHelper.showShortToast(BindALiPayContentView.this.mActivity, "网络请求异常，请稍候再试...");
					return;
				}


				StatReporter.reportEvent(BindALiPayContentView.this.mActivity, "360sdk_pay_alipay_daikou_unbind_confirm_click");

				// The loading dialog stays up until the unbind callback dismisses it on every
				// outcome.
				LoadingDialogManager.INSTANCE.show(BindALiPayContentView.this.mActivity, "正在解约您的支付宝...");
				mUnbindZfbdkTask = new AlipayUnbindTask(BindALiPayContentView.this.mActivity, new ResultCallback<AlipayUnbindTask.UnbindResult>() {
					@Override
					public void onResponse(int errCode, String errMsg, AlipayUnbindTask.UnbindResult unbindResult) {
						LoadingDialogManager.INSTANCE.dismiss();
						if (unbindResult == null) {
							ToastHelper.showShortToast(BindALiPayContentView.this.mActivity, "解约失败，请稍后再试...");
						} else if (unbindResult.getErrorCode() == 0) {
							ToastHelper.showShortToast(BindALiPayContentView.this.mActivity, "解约成功");
							// Both flags are keyed by the qihoo_user_id extra of the launching
							// intent: the unbind flag becomes true and the sign flag false.
							PrefsHelper.putBoolean(mActivity,
									"UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), true);
							
							PrefsHelper.putBoolean(mActivity,
									"IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);
							// An empty mAccount makes refreshBodyView draw the empty placeholder
							// instead of the account row.
							mAccount = "";
							refreshBodyView();
						}else
						{
							ToastHelper.showShortToast(mActivity, unbindResult.getErrorMessage());
						}
						// Cleared on every outcome, so a later confirm finds nothing to cancel.
						mUnbindZfbdkTask = null;

					}
				});
				// The task gets mAccount as its only parameter.
				mUnbindZfbdkTask.executeOnExecutor(DeviceUtils.threadPool, new String[] { mAccount });
			}

		});
		dialog.show();

	}

	/**
	 * Order matters. initPhoneView creates mContentView, showEmptyLoading adds the loading panel
	 * to it, and only then does the status request start, because its callback uses tvLoading and
	 * mBodyLayout.
	 */
	public BindALiPayContentView(Activity activity, Intent intent) {
		this(activity);
		this.mIntent = intent;
		this.mActivity = activity;
		mResLoder = ResourceLoader.getInstance(activity);

		// Orientation comes from the screen_orientation extra; if the extra is absent, the layout
		// uses landscape spacing.
		this.mIsLandscape = intent.getBooleanExtra("screen_orientation", true);
		CurrentUser.resetUserPhoneRetry();
		initPhoneView();
		showEmptyLoading();
		doGetUserALiPayAccount();
	}

}
