/*
 * Builds the header row for the 360-coin balance: a checkbox labelled to use 360 coins, a balance
 * label, a spinning loading indicator placed over the same spot, and a refresh button. Only the
 * public constructor is usable, and it sets the Activity, Intent and resource loader before
 * building the layout. Queries start either from show, which runs an automatic query at most once,
 * or from the refresh button, which runs a manual one. Each query cancels the previous task, shows
 * the spinner only when the stored pay type is "360bi", and reports its start and result to the
 * BalanceQueryListener. mAmount stays at the AMOUNT_UNKNOW sentinel until a real balance arrives,
 * and is then kept in hundredths.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask;

public class PayHeaderBalanceView extends LinearLayout implements PayViewInitializer {

	/**
	 * Sentinel meaning no balance is known yet; isRealAmount compares mAmount against it.
	 */
	public static final long AMOUNT_UNKNOW = -999999999L;

	private static final String TAG = "RefreshBalance";
	private String mMo9PhoneNum;
	private String mMo9InputPhoneNum;

	public interface BalanceQueryListener{
		public void onQueryResult(String bankCode, long amount, boolean isFirst, String... args);
		public void onQueryStart();
	}

	private Intent mIntent;
	private Activity mContainer;

	private PayHeaderCheckBox mCheckbox;
	private Button mRefreshBtn;
	private TextView mBalance;

	/**
	 * After a successful query this holds the balance times 100, while setAmount stores whatever
	 * it is given without scaling.
	 */
	private long mAmount = AMOUNT_UNKNOW;
	/**
	 * Set to true by the first show call, so the automatic query in show can only run during that
	 * first call.
	 */
	private boolean mLoaded = false;
	/**
	 * Pay type set by setPayType. Only "360bi", compared without case, shows the spinner and gets
	 * the failure text on the balance label.
	 */
	private String mBankCode;

	private BalanceQueryListener mOnQuery;

	private ImageView mLoading;// 余额查询时的加载动画
	private FrameLayout mFrLoading;

	private ResourceLoader mResLoader;

	/**
	 * The latest query task; it is cancelled before a new query starts and in hide.
	 */
	private AsyncTask mLoadTask;

	/**
	 * Two color lists, for the enabled and the disabled state: the checkbox label turns lighter
	 * when disabled, while the balance text stays the same gray in both states.
	 */
	private final ColorStateList mColorStateList;
	private final ColorStateList mColorStateListEx;

	/**
	 * Only builds the color lists. The view fields stay null until the public constructor runs
	 * initLayout.
	 */
	private PayHeaderBalanceView(final Context context) {
		super(context);
		mColorStateList = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } },

		new int[] { 0xFF333333, 0xFF666666 });// 使用360币
		mColorStateListEx = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } },

		new int[] { 0xFF666666, 0xFF666666 });// 余额
	}

	/**
	 * @param isFixed 为 true 时不添加分割线
	 */
	private void initLayout(boolean isFixed) {
		// The checkbox is pinned to the left. The spinner frame and the balance label both sit
		// RIGHT_OF the checkbox, so they overlap, and the refresh button sits RIGHT_OF the
		// balance. The ids come from enum ordinals and serve as the anchors for these rules.
		RelativeLayout header_qihooqi = new RelativeLayout(mContainer);
		final RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		header_qihooqi.setLayoutParams(llp);
		addView(header_qihooqi);

		// 使用360币
		RelativeLayout.LayoutParams use_qihooqi_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		use_qihooqi_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		use_qihooqi_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mCheckbox = new PayHeaderCheckBox(getContext());
		mCheckbox.setLayoutParams(use_qihooqi_params);
		mCheckbox.setText("使用360币：");
		mCheckbox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, 16));
		mCheckbox.setTextColor(mColorStateList);
		mCheckbox.setId(PayDelegate.QIB_LABEL_ID.ordinal());
		header_qihooqi.addView(mCheckbox);

		// 加载动画

		FrameLayout fr = new FrameLayout(mContainer);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 25),
				DeviceUtils.dpToPx(mContainer, 25));
		params.rightMargin = DeviceUtils.dpToPx(mContainer, 8);
		params.addRule(RelativeLayout.RIGHT_OF,
				PayDelegate.QIB_LABEL_ID.ordinal());
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		fr.setLayoutParams(params);
		// Hidden until showLoading makes it visible.
		fr.setVisibility(View.GONE);
		header_qihooqi.addView(fr);

		ImageView loadingBg = new ImageView(mContainer);
		FrameLayout.LayoutParams lpp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadingBg.setLayoutParams(lpp);
		loadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setImageResource(loadingBg, 1073742094);
		fr.addView(loadingBg);

		FrameLayout.LayoutParams frp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLoading = new ImageView(mContainer);
		mLoading.setLayoutParams(frp);
		fr.addView(mLoading);
		mFrLoading = fr;

		// 余额
		RelativeLayout.LayoutParams balance_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		balance_params.setMargins(0, 0, DeviceUtils.dpToPx(mContainer, 5), 0);
		balance_params.addRule(RelativeLayout.RIGHT_OF,
				PayDelegate.QIB_LABEL_ID.ordinal());
		balance_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		mBalance = new TextView(mContainer);
		mBalance.setLayoutParams(balance_params);
		mBalance.setId(PayDelegate.QIB_BALANCE_ID.ordinal());
		mBalance.setText("0元");
		mBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, 16));
		mBalance.setTextColor(mColorStateListEx);
		header_qihooqi.addView(mBalance);

		// 刷新按钮
		RelativeLayout.LayoutParams refresh_btn_params = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainer, 43),
				DeviceUtils.dpToPx(mContainer, 28));
		refresh_btn_params.addRule(RelativeLayout.RIGHT_OF,
				PayDelegate.QIB_BALANCE_ID.ordinal());
		refresh_btn_params.setMargins(DeviceUtils.dpToPx(mContainer, 10), 0, 0,
				0);
		refresh_btn_params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mRefreshBtn = new Button(mContainer);
		mRefreshBtn.setLayoutParams(refresh_btn_params);
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A manual query (isAuto false), so a success toast is shown.
				refreshBalance(false);
			}
		});

		mResLoader.setViewBackgroundStates(mRefreshBtn,
				1073741900,
				1073741901,
				1073741901);
		header_qihooqi.addView(mRefreshBtn);

		// 固定金额的余额部分没有该分割线
		if (!isFixed) {
			LinearLayout.LayoutParams line1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					DeviceUtils.dpToPx(mContainer, 1));
			line1.topMargin = DeviceUtils.dpToPx(mContainer, 10);
			final View childLine01 = new View(mContainer);
			childLine01.setLayoutParams(line1);
			mResLoader.setViewBackground(childLine01,
					1073742062);
			addView(childLine01);
		}

	}

	/**
	 * Spins the indicator through 360 degrees every 1000 ms about its centre, with no end. The
	 * balance becomes INVISIBLE rather than GONE, so the refresh button, anchored right of it,
	 * keeps its place. The button is disabled until hideLoading runs so that queries cannot be
	 * stacked.
	 */
	private void showLoading() {
		mResLoader.setViewBackground(mLoading,
				1073742092);

		RotateAnimation rotate = new RotateAnimation(0, 360,

		Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		rotate.setRepeatCount(Animation.INFINITE);

		rotate.setDuration(1000);

		rotate.setInterpolator(new LinearInterpolator());

		mLoading.setAnimation(rotate);
		mBalance.setVisibility(View.INVISIBLE);
		mRefreshBtn.setVisibility(View.VISIBLE);
		mRefreshBtn.setEnabled(false);

		mFrLoading.setVisibility(View.VISIBLE);
	}

	public void enabledAll(boolean enabled) {
		if (mCheckbox != null) {
			mCheckbox.setEnabled(enabled);
		}
		if (mRefreshBtn != null) {
			mRefreshBtn.setEnabled(enabled);
		}
		if (mBalance != null) {
			mBalance.setEnabled(enabled);
		}
	}

	public void enabledBalance(boolean enabled) {
		if (mBalance != null) {
			mBalance.setEnabled(enabled);
		}
	}

	public void enabledCheckbox(boolean enabled) {
		if (mCheckbox != null) {
			mCheckbox.setEnabled(enabled);
		}
	}

	public void enabledRefreshBtn(boolean enabled) {
		if (mRefreshBtn != null) {
			mRefreshBtn.setEnabled(enabled);
		}
	}

	public long getAmount() {
		return mAmount;
	}

	/**
	 * 获取输入的提供商手机号
	 */
	public String getMo9InputPhoneNum() {
		return mMo9InputPhoneNum;
	}

	/**
	 * 获取mo9的手机号码
	 */
	public String getMo9PhoneNum() {
		return mMo9PhoneNum;
	}

	/**
	 * Cancels any query in flight before hiding the whole view and resetting the spinner state.
	 */
	public void hide() {
		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}

		setVisibility(View.GONE);
		hideLoading();
	}

	/**
	 * Reverses showLoading. It has no null checks, so it needs initLayout to have run.
	 */
	public void hideLoading() {
		mFrLoading.setVisibility(View.GONE);
		mBalance.setVisibility(View.VISIBLE);
		mRefreshBtn.setEnabled(true);
		mLoading.clearAnimation();
	}

	/**
	 * Does nothing here, because the constructor already builds the layout.
	 */
	@Override
	@Deprecated
	public void initialize(int action) {
	}

	public boolean isChecked() {
		if (mCheckbox == null) {
			return false;
		}
		return mCheckbox.isChecked();
	}

	public boolean isLoadedBalance() {
		return mLoaded;
	}
	
	public boolean isLoadingShow() {
		return mFrLoading != null && mFrLoading.getVisibility() == View.VISIBLE;
	}

	public boolean isRealAmount() {
		return mAmount != AMOUNT_UNKNOW;
	}

	/**
	 * @param isAuto
	 *            是否为自动查询
	 */
	@Deprecated
	public void refreshBalance(final boolean isAuto) {
		refreshQihooBiBalance(isAuto);
	}

	/**
	 * The response callback maps the outcome to a success flag and a toast. A non-zero errNo gives
	 * the network toast, a null result or an error code gives the failure toast, and a success
	 * stores the balance. The label and spinner are then updated only for the 360bi pay type, and
	 * the listener is always notified.
	 */
	public void refreshQihooBiBalance(final boolean isAuto) {

		if (mLoadTask != null) {
			mLoadTask.cancel(true);
		}

		if (!TextUtils.isEmpty(mBankCode) && "360bi".equalsIgnoreCase(mBankCode)) {
			showLoading();
		}

		if (mOnQuery != null) {
			mOnQuery.onQueryStart();
		}

		mLoadTask = new BalanceTask(mContainer,
				new HttpAsyncTask.ResultCallback<BalanceTask.BalanceResult>() {

					@Override
					public void onResponse(int errNo, String errMsg,
							BalanceTask.BalanceResult httpResp) {

						boolean isSuc = true;

						if (errNo != 0) {
							ToastHelper.showToast(
									mContainer,
									StringResources
											.getString(StringResources.StringKey.network_not_connected),
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
							isSuc = false;
						} else if (httpResp == null) {
							SdkLogger.logDebug(TAG, "360币余额查询失败, HttpResp is null");
							ToastHelper
									.showShortToast(
											mContainer,
											StringResources
													.getString(StringResources.StringKey.qib_query_fail));
							isSuc = false;
						} else if (httpResp.isSuccess()) {
							// A balance of 25 is shown as "25元", and mAmount then becomes 2500.
							// The sentinel is left unscaled, so isRealAmount stays false for it.
							mAmount = httpResp.getBalance();
							SdkLogger.logDebug(TAG, "Amount:" + mAmount);
							if (isRealAmount()) {
								setBalance("" + mAmount);
								mAmount *= 100;
							}
							if (!isAuto) {
								ToastHelper
										.showShortToast(
												mContainer,
												StringResources
														.getString(StringResources.StringKey.qib_query_success));
							}
						} else {
							SdkLogger.logDebug(TAG, "360币余额查询失败, ErrCode: "
									+ httpResp.getErrorCode());
							ToastHelper
									.showShortToast(
											mContainer,
											StringResources
													.getString(StringResources.StringKey.qib_query_fail));
							isSuc = false;
						}

						if ("360bi".equalsIgnoreCase(mBankCode)) {
							if (!isSuc) {
								mBalance.setText("余额查询失败");
							}
							hideLoading();
							mRefreshBtn.setVisibility(View.VISIBLE);
						}

						if (null != mOnQuery) {
							// Always reports "360bi" as the bank code. After a failure, mAmount
							// still holds its previous value: the sentinel or an earlier balance.
							mOnQuery.onQueryResult("360bi",
									mAmount, isAuto);
						}

					}
				});
		// Runs on the shared DeviceUtils thread pool and passes the user id and access token from
		// the Intent extras. mIntent is only set by the public constructor.
		mLoadTask.executeOnExecutor(DeviceUtils.threadPool,
				mIntent.getStringExtra("qihoo_user_id"),
				mIntent.getStringExtra("access_token"));

	}

	public void setAmount(final long amount) {
		this.mAmount = amount;
	}

	/**
	 * @param balance
	 *            显示时后接“元”
	 */
	public void setBalance(final String balance) {
		mBalance.setText(balance+"元");
	}

	public void setBalanceLable(final CharSequence balanceLabel) {
	}

	/**
	 * 设置checkbox监听
	 */
	public void setCheckclickListener(View.OnClickListener listener) {
		// A null listener is ignored, so this call cannot clear a listener that is already set.
		if (mCheckbox != null && listener != null) {
			mCheckbox.setOnCheckListener(listener);
		}
	}

	public void setChecked(boolean checked) {
		if (mCheckbox != null) {
			mCheckbox.setChecked(checked);
		}
	}

	/**
	 * 设置用户输入的手机号
	 * 
	 * @param inputPhoneNum
	 */
	public void setMo9InputPhoneNum(final String inputPhoneNum) {
		this.mMo9InputPhoneNum = inputPhoneNum;
	}

	public void setOnQueryListener(final BalanceQueryListener listener) {
		this.mOnQuery = listener;// 余额查询监听器
	}

	public void setPayType(final String payType) {
		this.mBankCode = payType;// 标记此余额所属的支付方式
	}

	public void setRefreshButtonEnabled(final boolean enabled) {
		this.mRefreshBtn.setEnabled(enabled);// 设置更新按钮
	}

	/**
	 * 显示当前余额
	 * 
	 * @param currentPayCode
	 *            当前支付类型
	 * @param firstQuery
	 *            是否自动查询余额
	 */
	public void show(String currentPayCode,final boolean firstQuery) {
		// The pay type is stored before the query, because showLoading and the callback read it.
		setPayType(currentPayCode);// 设置支付类型
		setVisibility(View.VISIBLE);// 布局可见

		// 360币才需要查询余额
		if (!mLoaded&& "360bi".equalsIgnoreCase(currentPayCode)&& firstQuery) {
			refreshBalance(true);
		}

		mLoaded = true;// 余额已加载(已经赋值)
	}
	
	/**
	 * Hides everything except the checkbox and stops the spinner; the pay-code argument is not
	 * read.
	 */
	public void showLabelOnly(String currentPayCode) {
		mFrLoading.setVisibility(View.GONE);
		mLoading.clearAnimation();
		mBalance.setVisibility(View.GONE);
		mRefreshBtn.setVisibility(View.GONE);
	}

	public PayHeaderBalanceView(Activity ctx, Intent intent,boolean isFixed) {
		// this(ctx) must come first to build the color lists. The fields are set before initLayout
		// because it reads mContainer and mResLoader.
		this(ctx);
		mIntent = intent;
		mContainer = ctx;
		mResLoader = ResourceLoader.getInstance(ctx);
		initLayout(isFixed);
	}
}
