package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.PayCoupon;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayComponentCallback;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.PayCode;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeQcoinOrderTask;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements PayComponentCallback, View.OnClickListener, PayAmountListener {

	private ImageView actPicture;
	private Drawable actAddrawable;

	protected String TAG = "APayContainer";

	protected Activity mContainerAct;

	protected int mOrientation;

	protected Intent mIntent;
	protected PayType2 mCurrentPayType;

	protected ViewPagerTabView mVerticalViewPager;

	private LinearLayout mTypeTipsBox;
	private LinearLayout mValolatileBox;
	private RechargeQcoinOrderTask mCreateOrder;

	protected String mCouponId;
	protected String mCouponAmount;
	protected String payToken;

	private LinearLayout mContainerView;
	private PayHeaderBalanceView mHeaderBalanceView;
	protected CustButton mPayBtn;

	private boolean isGetOrder;
	private PayCardInfoInputor mGameCardEditor;
	private PayCardInfoInputor mMobileCardEditor;
	private PayAmountSelectorGrid mMobileCardValueGrid = null;

	protected HashMap<String, Integer> mPayTypeIndexMap;
	PayCardDetailInputor mPayCardDetailEditor;
	private PaySMSVerifyBox mSmsVerifyBox;
	private OrderRequestTask mBindedCreditCard;
	private boolean mIsBindCreditCard = false;
	private String mCachePayOrderId;
	private boolean isAliPayDaiKouChoosed;

	public class QihooBiChargeTipImageView extends ImageView {

		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Height is forced to width * 78 / 481 in EXACTLY mode, so the picture keeps that
			// aspect ratio whatever drawable it shows. For example, 962 px wide gives 156 px high.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, MeasureSpec.EXACTLY));

		}
	}

	public interface CouponsQueryListener {
		void onQueried(List<PayCoupon> coupons);
	}

	private View buildVerticalLayout(final PayType2 t) {
		LinearLayout ll = new LinearLayout(mContainerAct);
		ll.setOrientation(VERTICAL);
		ll.setLayoutParams(generateLLParams(-1));

		// Weight 1 makes the scroll view take all the height left in ll.
		LayoutParams params = generateLLParams(-1);
		params.weight = 1;
		ScrollView sv = new PayScrollView(mContainerAct);
		sv.setBackgroundColor(0xfff4f4f4);
		sv.setLayoutParams(params);
		ll.addView(sv);

		FrameLayout fl = new FrameLayout(mContainerAct);
		fl.setBackgroundColor(0xffdddddd);

		// The 1 px bottom padding lets the grey frame background show as a divider line under the
		// white content column.
		fl.setPadding(0, 0, 0, 1);
		sv.addView(fl, new ViewGroup.LayoutParams(-1, -1));
		final int padding = DeviceUtils.dipToPx(mContainerAct, 10.0F);
		LinearLayout ll0 = new LinearLayout(mContainerAct);
		ll0.setBackgroundColor(Color.WHITE);
		ll0.setOrientation(VERTICAL);
		ll0.setPadding(padding, padding, 0, 0);
		fl.addView(ll0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final String bankCode = t.getBankCode();
		// The flag passed to buildPayTypeTips is false only for Alipay.
		mTypeTipsBox = buildPayTypeTips(ll0, padding, !"zfb".equalsIgnoreCase(bankCode));
		mValolatileBox = new LinearLayout(mContainerAct);
		mValolatileBox.setOrientation(LinearLayout.VERTICAL);
		ll0.addView(mValolatileBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			initalizeCreditRelated();
			refreshCreditCardInfo();
			addChangePayTypeView();
			addCreditCardRelatedViews(mValolatileBox);

		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			// Alipay needs no extra input views
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			addMobileCardViews(mValolatileBox, t);
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			addGameCardViews(mValolatileBox);
		}

		LinearLayout warringTipsBox = buildWarningTips(mValolatileBox, padding);

		if ("zfb".equalsIgnoreCase(bankCode)) {
			setPayTypeTipsForAlipay(mTypeTipsBox);
		}
		if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			setPayTypeTips(mTypeTipsBox, t.getDescription());
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringKey.pay_mobile_card_tips));
			setWarningMsg(warringTipsBox, t.getDescription());
		}

		final String file = mIntent.getStringExtra("ad_pic");
		final String adUrl = mIntent.getStringExtra("ad_url");

		LinearLayout.LayoutParams layoutParams;
		if (mOrientation == 65281) {

			layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			actPicture = new QihooBiChargeTipImageView(mContainerAct);
			actPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {

			int width = DeviceUtils.dipToPx(mContainerAct, 350.0F);
			// This uses the same ratio as QihooBiChargeTipImageView, applied to a fixed width. At
			// density 2.0, 350 dip is 700 px, and 700 * 78 / 481 gives 113 px because integer
			// division truncates.
			int height = width * 78 / 481;
			layoutParams = new LinearLayout.LayoutParams(width, height);
			actPicture = new ImageView(mContainerAct);
		}
		layoutParams.topMargin = padding;
		layoutParams.leftMargin = padding;
		layoutParams.rightMargin = padding;
		layoutParams.bottomMargin = padding;
		// The picture starts hidden. Only getImage's onPostExecute makes it visible, and only when
		// the current pay type is "360bi". When the file is already cached, the drawable is set
		// below but visibility is left as GONE here.
		actPicture.setVisibility(View.GONE);

		actPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(adUrl)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					showActDetail(adUrl);
				}
			}
		});

		if (!TextUtils.isEmpty(file)) {
			// The cache file is named by the MD5 of the URL, so one URL always maps to one file
			// and is downloaded only while that file is absent.
			String path = mContainerAct.getCacheDir() + "/" + Md5Util.md5String(file);
			File yuanFile = new File(path);
			if (!yuanFile.exists()) {
				getImage(file, path);
			} else {
				SdkLogger.logDebug(TAG, "act_pic is exists");
				actAddrawable = Drawable.createFromPath(path);
				actPicture.setImageDrawable(actAddrawable);
			}

		}

		mValolatileBox.addView(actPicture, layoutParams);

		return ll;
	}

	private final LinearLayout buildWarningTips(ViewGroup parent, int padding) {
		LayoutParams params = generateLLParams(-1);
		params.topMargin = padding;
		params.bottomMargin = padding;
		LinearLayout warningTipsBox = new LinearLayout(mContainerAct);
		warningTipsBox.setLayoutParams(params);
		warningTipsBox.setVisibility(View.GONE);
		warningTipsBox.setOrientation(VERTICAL);
		warningTipsBox.setGravity(Gravity.RIGHT);
		parent.addView(warningTipsBox);
		params = generateLLParams(-1);

		TextView msgTips = new TextView(mContainerAct);
		msgTips.setLayoutParams(params);
		msgTips.setTextColor(0xff666666);
		msgTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 15));
		msgTips.setVisibility(View.GONE);
		msgTips.setLineSpacing(DeviceUtils.dipToPx(mContainerAct, 4), 1f);
		warningTipsBox.addView(msgTips);

		params = generateLLParams();
		params.topMargin = DeviceUtils.dipToPx(mContainerAct, 4);
		final TextView violateTips = new TextView(mContainerAct);
		violateTips.getPaint().setUnderlineText(true);
		violateTips.setLayoutParams(params);

		// Blue when enabled and not pressed, grey while pressed. A disabled view matches neither
		// entry, so it falls back to the list's default color.
		final ColorStateList csl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed } }, new int[] { 0xff0066cc, 0xff666666 });
		violateTips.setTextColor(csl);
		violateTips.setGravity(Gravity.RIGHT);
		violateTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayExplainPopup();
			}
		});
		violateTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 15));
		warningTipsBox.addView(violateTips);

		return warningTipsBox;
	}

	/**
	 * The CVV2 is blanked so a value typed for one pay type does not carry over to the next, and
	 * the pay button is re-enabled.
	 */
	private final void clearValolatileBox() {
		if (mContainerView != null) {
			mContainerView.removeView(mHeaderBalanceView);
		}
		if (mValolatileBox != null) {
			mValolatileBox.removeAllViews();
		}
		mPayBtn.setEnabled(true);
		if (mPayCardDetailEditor != null) {
			mPayCardDetailEditor.setValue(PayCardDetailInputor.ID_CVV2, "");
		}
	}

	/**
	 * Only one order request runs at a time. The listener clears mCreateOrder on both success and
	 * failure, so a later call can start again. Until the task reports back, further calls return
	 * without doing anything.
	 */
	private void createQCoinOrder(final String... others) {
		if (mCreateOrder != null) {
			return;
		}
		mCreateOrder = new RechargeQcoinOrderTask(mContainerAct, mIntent);
		mCreateOrder.setResultListener(new ViewActionListener() {

			@Override
			public void doAction(int action, View view, Object... params) {
				// Every action other than 65313 is treated as failure. On success the order id is
				// stored as "app_order_id" before goPayDelegate runs, so the delegate sees it in
				// mIntent.
				if (action == 65313) {
					isGetOrder = true;
					final String order_id = (String) params[0];
					mIntent.putExtra("app_order_id", order_id);
					goPayDelegate(others);

					PayConfig.setHasMobilePwd(1);
					PrefsHelper.putInt(mContainerAct, "pay_pwd_switch", 1);
				} else {
					isGetOrder = false;
					handlePayResponse(PayCode.FAILURE, null, "获取订单失败");
				}
				// This is cleared only after goPayDelegate returns, so a nested call to
				// createQCoinOrder from within it still hits the guard and returns.
				mCreateOrder = null;
			}
		});
		mCreateOrder.createOrder();
	}

	private void doQueryCouponsAndQihooCoinsPreStartPay(Activity activity, Intent intent, CouponsQueryListener listener) {
		PayUtilsHelper.queryCouponsAndQihooCoins(activity, intent, listener);
	}

	private void getImage(String url, final String savePath) {
		if (!TextUtils.isEmpty(url)) {
			SdkLogger.logDebug(TAG, "ad picture Path: ", savePath);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					// The arguments arrive in the order url, then savePath, as passed to
					// executeOnExecutor.
					String imageUrl = DeviceUtils.getArg(0, params);
					String path = DeviceUtils.getArg(1, params);
					if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(path)) {
						return OkHttpExecuter.download(imageUrl, path);
					}
					// onPostExecute does not read this result. It always loads whatever is at
					// savePath.
					return "Url or savePath is null";
				}

				@Override
				protected void onPostExecute(String result) {
					SdkLogger.logDebug(TAG, "下载图片完成");
					actAddrawable = Drawable.createFromPath(savePath);
					actPicture.setImageDrawable(actAddrawable);
					// The pay type is read when the download finishes, not when it started, so
					// visibility follows whatever type is selected at that moment.
					if ("360bi".equalsIgnoreCase(mCurrentPayType.getBankCode())) {
						actPicture.setVisibility(View.VISIBLE);
					}
				}
			}.executeOnExecutor(DeviceUtils.THREAD_POOL, new String[] { url, savePath });
		}
	}

	private Intent getPayIntent(Intent mIntent) {
		// The passed intent is changed in place and returned. Nothing changes unless daikou was
		// chosen. "is_sign_pay" is "1" only when the "sign_url" extra is non-empty.
		if (isAliPayDaiKouChoosed) {
			setSigning(true);
			mIntent.putExtra("daikou_is_choosed", isAliPayDaiKouChoosed);
			if (TextUtils.isEmpty(mIntent.getStringExtra("sign_url"))) {
				mIntent.putExtra("is_sign_pay", "0");
			} else {
				mIntent.putExtra("is_sign_pay", "1");
			}
		}
		return mIntent;
	}

	/**
	 * This returns null for zfb, MOBILE_WEIXIN and 360bi, which pass their data through mIntent
	 * extras instead. BANK_QUICKPAY gets a 4- or 17-slot array and the card types get 3 slots.
	 * Unfilled slots stay null.
	 */
	private final String[] getPayParams(final String... others) {
		String[] params = null;
		setCurrentPayType();
		final String bankCode = getBankCode();

		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			// The confirm step fills only slots 0 to 2, leaving slot 3 null. It reuses
			// mCachePayOrderId from the earlier step.
			if ("do_pay_confirm".equalsIgnoreCase(DeviceUtils.getArg(0, others))) {
				params = new String[4];
				params[0] = mCachePayOrderId;
				if (mSmsVerifyBox != null) {
					params[1] = mSmsVerifyBox.getVerify();
				}
				params[2] = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_FAKE_PWD);
			} else {
				params = new String[17];
				// A bound card fills slots 0, 1, 4, 9 and 10; otherwise the editor fills the
				// array. Slots 5 and 12 are written after this branch, so they override anything
				// putPayValues put there.
				if (isBindCard()) {
					params[0] = mBindedCreditCard.getCardNumber();
					params[1] = mBindedCreditCard.getBankCode();
					params[4] = mBindedCreditCard.getMobile();
					params[9] = mBindedCreditCard.getCardType();
					params[10] = mBindedCreditCard.getBindToken();
					mIsBindCreditCard = true;
				} else {
					mPayCardDetailEditor.putPayValues(params);
					mIsBindCreditCard = false;
				}
				// The coupon is attached only when the amount reaches the coupon limit. Every pay
				// type repeats this same check.
				if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
					params[13] = mCouponId;
					params[14] = mCouponAmount;
				}
				if (getIsUseQcoin() && get360GoldsCheck()) {
					mIntent.putExtra("use_qihoobi", get360GoldsCheck());
					params[15] = String.valueOf(get360GoldsCheckAmount());
					params[16] = payToken;
				}
				params[5] = String.valueOf(getAmount());
				params[12] = mPayCardDetailEditor.getIsBindBankCard();
			}

			// The confirm path never sets mIsBindCreditCard, so it reports the same bound or new
			// card event as the step before it.
			if (mIsBindCreditCard) {
				QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
				StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_click");
			} else {
				//event新卡支付点击
				QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
				StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_click");
			}

		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			//event支付宝点击
			QHStatDo.event("360sdk_alipay_pay_click", null);
			StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_click");

			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));

			if (!isAliPayDaiKouChoosed) {
				mIntent.putExtra("bank_code", "MOBILE_ZFB");
			} else {
				mIntent.putExtra("bank_code", "ZFB_DAIKOU");
			}

			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
			if (getIsUseQcoin() && get360GoldsCheck()) {
				mIntent.putExtra("use_qihoobi", get360GoldsCheck());
				mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
				mIntent.putExtra("pay_token", payToken);
			}
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			//event微信点击
			QHStatDo.event("360sdk_weixin_pay_click", null);
			StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_click");
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("bank_code", "MOBILE_WEIXIN");
			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
			if (getIsUseQcoin() && get360GoldsCheck()) {
				mIntent.putExtra("use_qihoobi", get360GoldsCheck());
				mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
				mIntent.putExtra("pay_token", payToken);
			}
		} else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			// The selected grid label is used if present, otherwise the pay type's default amount
			// as a string. Only MOBILE_CARD uses it; JCARD leaves params[2] null.
			String value = mMobileCardValueGrid != null && !TextUtils.isEmpty(mMobileCardValueGrid.getSelectedLebelValue()) ? mMobileCardValueGrid.getSelectedLebelValue() : "" + mCurrentPayType.getDefaultAmount();

			StatReporter.reportEvent(mContainerAct, "360sdk_pay_mobilecard_click");
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("bank_code", bankCode);
			params = new String[3];
			if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
				// Spaces are removed from the card number and password before they are sent.
				params[0] = mMobileCardEditor.getValue(PayCardInfoInputor.ID_CARD).replace(" ", "");
				params[1] = mMobileCardEditor.getValue(PayCardInfoInputor.ID_PWD).replace(" ", "");
				params[2] = value;
			} else {
				params[0] = mGameCardEditor.getValue(PayCardInfoInputor.ID_CARD).replace(" ", "");
				params[1] = mGameCardEditor.getValue(PayCardInfoInputor.ID_PWD).replace(" ", "");

			}
		} else if ("360bi".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_360bi_pay_click", null);
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
			mIntent.putExtra("pay_token", payToken);
			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
		}
		if (QhSdkToggle.getInstance().isLog() && params != null) {
			// card numbers, passwords and verify codes are masked
			for (int i = 0; i < params.length; i++) {
				// Only whether each slot is null is logged, never its content.
				SdkLogger.logDebug(TAG, "params[",i,"]= ",params[i] == null ? "null" : "***");
			}
		}
		// The amount is saved for every pay type, including those that return null.
		StatParams.saveAmount(mContainerAct.getApplicationContext(), Long.valueOf(getAmount()));
		return params;
	}

	private LinearLayout getPayTypeContentLayout(String mode) {
		// The frame's first child is the white content column.
		return (LinearLayout) getPayTypeFrameLayout(mode).getChildAt(0);
	}

	private FrameLayout getPayTypeFrameLayout(final String bankCode) {
		// This walks the layout built in buildVerticalLayout: page content LinearLayout, then its
		// first child ScrollView, then the FrameLayout. A bankCode missing from mPayTypeIndexMap
		// unboxes null and throws NullPointerException.
		final FrameLayout fl = (FrameLayout) ((ScrollView) ((LinearLayout) mVerticalViewPager.getContent(mPayTypeIndexMap.get(bankCode)).contentView).getChildAt(0)).getChildAt(0);
		return fl;
	}

}
