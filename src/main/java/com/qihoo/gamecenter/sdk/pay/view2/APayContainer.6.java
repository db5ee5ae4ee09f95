package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.order.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.PayCode;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;
import java.util.ArrayList;

/**
*
* 支付的抽象类，用于控制界面和逻辑
*/
public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener{
    
	protected String TAG = "APayContainer";
	
	public static String COUPON_HAS = "coupon_has";
	public static String COUPON_HAS_SELECT = "coupon_has_select";
	public static String COUPON_NO = "coupon_no";
	/**
	 * Static, so the last coupon state set by any container is seen by all of them.
	 * checkCouponInfo rewrites it on every call.
	 */
	protected static String coupon_status;
	
	// 优惠券相关字段
	protected String mCouponId;
	protected String mCouponAmount;
	protected String mCouponLimit;
	
	protected int mOrientation;
	protected Activity mContainerAct;
	protected Intent mIntent;
	// 当前选择的支付方式
	protected PayType2 mCurrentPayType;
	// 支付按钮
	protected CustButton mPayBtn;
	// 有优惠券时用户的可用劵ArrayList
	protected ArrayList<PayType> mCouponInfoList;
	// 资源Object
	protected ResourceLoader mResLoader;
	
	private ChangePayTypeView mChangePayTypeView;
	
	// 顶部余额view
	private PayHeaderBalanceView mHeaderBalanceView;
	private PayCardInfoInputor mMobileCardEditor;
	private PayCardInfoInputor mGameCardEditor;
	PayCardDetailInputor mPayCardDetailEditor;
	
	private TextView tvCardAmountTextView = null;
	private LinearLayout mCardAmountLayout = null;
	
	private ArrayList<OrderRequestTask> mPopupCreditLister;
	private OrderRequestTask mBindedCreditCard;
	
	private LinearLayout mValolatileBox;
	private LinearLayout mTypeTipsBox;
	
	//用户私有的360币余额
	private long userQihooBiAmount;
	
	private int mPayResultCode;
	// 是否正在签约
	private boolean isSigning;
	
	// 下面成员用于支付宝代扣支付
	private String mOrderId;
	private String mSignUrl;
	private double mPayAmount;
	private boolean isZhiFuBaoDaiKouPayNotify;
	
	/**
	 * 增加面值布局
	 * @param container
	 * @param mobileCard
	 */
	protected void addMobileCardAmountSelector(ViewGroup container, LinearLayout.LayoutParams LParams, final PayType2 mobileCard
			) {
		
		// The row is built only once. Later calls reuse it, so its click listener keeps the
		// mobileCard from the first call and the amount text is not refreshed here.
		if(null==mCardAmountLayout) {
			// 创建手机卡面值对象
			mCardAmountLayout = new LinearLayout(mContainerAct);
			mCardAmountLayout.setLayoutParams(LParams);
			//灰色分割线
			mCardAmountLayout.setBackgroundColor(Color.LTGRAY);
			mCardAmountLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (mOrientation == 65282) {
				mCardAmountLayout.setPadding(1, 1, 1, 0);
			} else {
				mCardAmountLayout.setPadding(0, 0, 0, 1);
			}
			
			//生成layout内容
			LinearLayout contactLayout = new LinearLayout(mContainerAct);
			contactLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			contactLayout.setOrientation(LinearLayout.HORIZONTAL);
			mResLoader.setSelectorBackground(contactLayout,
					Color.WHITE, Color.LTGRAY, Color.LTGRAY);
			contactLayout.setGravity(Gravity.CENTER_VERTICAL);
			mCardAmountLayout.addView(contactLayout);
			
			contactLayout.setOnClickListener(new View.OnClickListener() { 
				
				@Override 
				public void onClick(View v) { 
					showMobileCardAmountSelector(mobileCard);
				} 
			});
			
			//名称 
			LinearLayout.LayoutParams textParameter = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// SPACE is only used for the left margin in this orientation. Other orientations get
			// no left margin on the label.
			float SPACE;
			if (mOrientation == 65282) {
				SPACE = 15.0F;
				textParameter.leftMargin = DeviceUtils.dipToPx(mContainerAct, SPACE);
			}
			
			float RIGHT_SPACE = 18.0F;
			textParameter.rightMargin = DeviceUtils.dipToPx(mContainerAct, RIGHT_SPACE);
			TextView label = new TextView(mContainerAct);
			label.setTextColor(Color.BLACK);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DeviceUtils.spToPx(mContainerAct, 16.0F));
			label.setText("面值");
			label.setLayoutParams(textParameter);
			contactLayout.addView(label);
			
			//面值金额
			textParameter = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParameter.weight = 1;
			tvCardAmountTextView = new TextView(mContainerAct);
			tvCardAmountTextView.setTextColor(0xff666666);
			tvCardAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DeviceUtils.spToPx(mContainerAct, 16.0F));
			// The amount is divided by 100 before it is shown in 元.
			tvCardAmountTextView.setText((mobileCard.getMoneyType() / 100) + "元");
			tvCardAmountTextView.setLayoutParams(textParameter);
			contactLayout.addView(tvCardAmountTextView);
			
			// 选择图标
			ImageView ivSelecImageView = new ImageView(mContainerAct);
			textParameter = new LinearLayout.LayoutParams(
                    DeviceUtils.dipToPx(mContainerAct, 9.0F), DeviceUtils.dipToPx(mContainerAct, 15.0F));

			SPACE = 15.0F;
			textParameter.leftMargin = DeviceUtils.dipToPx(mContainerAct, SPACE);
			textParameter.rightMargin = DeviceUtils.dipToPx(mContainerAct, SPACE);
			ivSelecImageView.setLayoutParams(textParameter);
			ivSelecImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mResLoader.setSelectorDrawable(ivSelecImageView,
					1073742126, 1073742127, 1073742127);
			contactLayout.addView(ivSelecImageView);
		} else {
			// A view can have only one parent, so it is detached before being added again. Adding
			// a view that is still attached throws.
			container.removeView(mCardAmountLayout);
		}
		container.addView(mCardAmountLayout);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down inside the container hides bubble tips before children get the event. The
		// method is final so subclasses cannot skip this.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideBubbleTips();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void currentPayAmountChanged(double payAmount) {
		// Assumes mCurrentPayType is already set. Amount changes only matter for "zfb"; other pay
		// types ignore them.
		if (!mCurrentPayType.getBankCode().equalsIgnoreCase("zfb")) {
			return;
		}
		mPayAmount = payAmount;
		SdkLogger.logDebug(TAG,"->currentPayAmountChanged:payAmount=" + payAmount);
        setAliPayAndDaiKouStatusListener();
        refreshAliPayAndDaiKouStatus(mCurrentPayType);
	}

	/**
	 * 支付宝代扣签约第一次查询，在检查订单接口前
	 */
	public void checkAliSignStatusPreCheckOrder() {
		if (mCurrentPayType == null) {
			return;
		}
		if (!"zfb".equalsIgnoreCase(mCurrentPayType.getBankCode())) {
			return;
		}
		// The sign status is queried only when this flag is set for the "zfb" type.
		if (!isZhiFuBaoDaiKouPayNotify) {
			return;
		}

		LoadingDialogManager.INSTANCE.show(mContainerAct, "正在查询签约状态...");
		ZfbdkStatusTask zfbdkStatusTask = new ZfbdkStatusTask(mContainerAct, new ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
			@Override
			public void onResponse(int localErrCode, String localErrMsg, ZfbdkStatusTask.SignStatusResult httpResp) {
				// Every response, including null, dismisses the dialog and re-enables the pay
				// button.
				LoadingDialogManager.INSTANCE.dismiss();
				mPayBtn.setEnabled(true);
				if(httpResp == null) {
					return;
				}
				if(httpResp.getErrorCode() == 0) {
					// A sign URL with no account id means signing is not done. The URL is kept and
					// the order is reported as failed.
					if(!TextUtils.isEmpty(httpResp.getSignUrl()) && TextUtils.isEmpty(httpResp.getAccountId())) {
						mSignUrl = httpResp.getSignUrl();
						handlePayResponse(PayCode.FAILURE, mOrderId, "");
						StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_failed", StatReporter.buildSingleParam("PayFailedReason", "签约失败"));
					}else if(TextUtils.isEmpty(httpResp.getSignUrl()) && !TextUtils.isEmpty(httpResp.getAccountId())){
						PrefsHelper.putBoolean(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), true);
						PrefsHelper.putBoolean(mContainerAct, "UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), false);
						setPayTypeTipsForAlipay(mTypeTipsBox);
						queryOrderStatus(mOrderId);
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_first_success");
					}
				}else { 
					//查询失败，查询订单状态
					StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_failed", StatReporter.buildSingleParam("PayFailedReason", "签约查询网络异常"));
					// A failed status query still falls through to the order status query.
					queryOrderStatus(mOrderId);
				}
			}
		});
		zfbdkStatusTask.executeOnExecutor(DeviceUtils.threadPool, new String[]{CurrentUser.getQid()});
	}

	/**
	 * 检查优惠券信息
	 */
	protected final void checkCouponInfo() {
		// Recharge and coupon-market orders never show coupons.
		if (getIsRecharge() || getIsFromCouponMarket()) {
			onCouponChanged(coupon_status = COUPON_NO);
			return;
		}
		long payFeeAmount = getAmount();
		// True means the coupon cannot apply, either because there is no amount or because the pay
		// amount is below the limit. Example: amount 1000 with limit 1500 gives true, so the
		// coupon counts as 0.
		boolean isReachLimit = TextUtils.isEmpty(mCouponAmount)
				|| (payFeeAmount - getCouponLimit()) < 0;
		long couponUsedAmount = isReachLimit || !getIsUseCoupon() ? 0
				: DeviceUtils.parseAmount(mCouponAmount);
		// 如果当前支付渠道允许使用360币
		long qihooBiUsedAmount = ((get360GoldsCheck() && getIsUseQcoin() ? get360GoldsCheckAmount() : 0));
		if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
			// In this orientation the boxes are looked up again. Child 0 is the tips box and child
			// 1 is the volatile box, so the child order must not change.
			if (mOrientation == 65281) {
				mValolatileBox = getPayTypeContentLayout("BANK_QUICKPAY");
				mTypeTipsBox = (LinearLayout) mValolatileBox.getChildAt(0);
				mValolatileBox = (LinearLayout) mValolatileBox.getChildAt(1);
			}
			// Card inputs are shown only when coins plus coupon do not cover the amount, or the
			// amount is invalid. Example: amount 1000, coins 300, coupon 200 gives 1000 > 500, so
			// the inputs are shown.
			if (payFeeAmount > (qihooBiUsedAmount + couponUsedAmount ) || PayUtilsHelper.isInvalidAmount(payFeeAmount)) {
				if (mValolatileBox != null) {
					mValolatileBox.setVisibility(View.VISIBLE);
				}
				showTypeTipsBoxBottomLine(true);

				// mTypeTipsBox must be non-null here.
				mTypeTipsBox.setVisibility(View.VISIBLE);
				
				if (mBindedCreditCard != null && TextUtils.isEmpty(mBindedCreditCard.getCardDetail())) {
					setPayTypeTips(mTypeTipsBox, "填写银行卡详细信息");
					mPayBtn.setText("下一步");
				} else if (mBindedCreditCard == null) {
					setPayTypeTips(mTypeTipsBox, "支持工、招、建、中、农等主流银行卡");
					mPayBtn.setText("下一步");
				} else {
					setPayTypeTips(mTypeTipsBox, "使用已关联的银行卡进行支付");
					mPayBtn.setText(mCurrentPayType.getActionText());
					int corIndex = 0;
					if (mPopupCreditLister != null) {
						corIndex = mPopupCreditLister.indexOf(mBindedCreditCard);
					}
					// indexOf returns -1 when the bound card is not in the list, and the selection
					// falls back to the first entry.
					mChangePayTypeView.setOnSelected(corIndex == -1 ? 0 : corIndex);
				}
			} else {
				setPayTypeTips(mTypeTipsBox, "余额充足，可用余额支付");
				if (null != mValolatileBox) {
					mValolatileBox.setVisibility(View.GONE);
					hideCardNumEditKeyboard();
				}
				
				showTypeTipsBoxBottomLine(false);
				
				mPayBtn.setText("立即支付");
			}
		} else if ("zfb".equalsIgnoreCase(getBankCode()) || "MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())) {
			if (payFeeAmount > (qihooBiUsedAmount + couponUsedAmount ) || PayUtilsHelper.isInvalidAmount(payFeeAmount)) {
				setPayTypeTips(mTypeTipsBox, mCurrentPayType.getTip());
				mPayBtn.setText(mCurrentPayType.getActionText());
			} else {
				setPayTypeTips(mTypeTipsBox, "余额充足，可用余额支付");
				mPayBtn.setText("立即支付");
			}
		}
		// COUPON_HAS_SELECT is used only when a coupon is actually deducted.
		if (mCouponInfoList != null && mCouponInfoList.size() > 0) {
			if (couponUsedAmount > 0) {
				coupon_status = COUPON_HAS_SELECT;
			} else {
				coupon_status = COUPON_HAS;
			}
			onCouponChanged(coupon_status);
		} else {
			coupon_status = COUPON_NO;
			onCouponChanged(coupon_status);
		}
	}

	/**
	 * 执行支付检查
	 * 
	 * @return 检查是否通过
	 */
	protected boolean doPayCheck() {
		Pair<View, String> pair = null;
		String bankcode = getBankCode();
		
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankcode)) {
			long payFeeAmount = getAmount();
			// Long.parseLong throws if the coupon amount is not a plain integer.
			long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
					|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
			// 如果当前支付渠道允许使用360币
			long qihooBiUsedAmount = ((get360GoldsCheck() ? get360GoldsCheckAmount() : 0));
			long tempAmout = payFeeAmount - couponUsedAmount - qihooBiUsedAmount;
			// && binds tighter than ||. If a remainder is left, it must not exceed the pay limit.
			// If coins and coupon cover everything, the whole amount is compared instead. Example:
			// amount 10000, coins 2000, limit 5000 gives a remainder of 8000, which is rejected.
			if (tempAmout > 0 && tempAmout > mCurrentPayType.getPayLimit()
					|| tempAmout <= 0 && mCurrentPayType.getPayLimit() < payFeeAmount) {
				ToastHelper.showShortToast(mContainerAct, "支付金额过大，请更改金额或使用其它支付");
				return false;
			}
			if (mPayCardDetailEditor.needCheck()) {
				pair = mPayCardDetailEditor.check();
				// No field error and action code 0 start an asynchronous card-number check. This
				// call returns false and does not pay.
				if (pair == null && mPayCardDetailEditor.getActionCode() == 0) {
					mPayCardDetailEditor.doCheckCardNumber(mPayCardDetailEditor.getNewCard(), getQid(), getAccessToken());
					return false;
				}
			}
		}else if ("MOBILE_CARD".equalsIgnoreCase(bankcode)) {
			pair = mMobileCardEditor.check();
		} else if ("JCARD".equalsIgnoreCase(bankcode)) {
			pair = mGameCardEditor.check();
		}
		
		// The first invalid field gets focus and the tip is shown next to it.
		if (pair != null) {
			pair.first.requestFocus();
			showBubbleTips(pair.second, pair.first);
			return false;
		}
		// 360币余额不足时的处理
		if (null != mHeaderBalanceView) {
			long bival = mHeaderBalanceView.getAmount();
			long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
					|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
			// For 360bi with a real balance that cannot cover the amount, the order is built and
			// the intent is relaunched. This activity then finishes, and false stops the current
			// flow. Example: a user balance of 5 becomes 500, so a coupon of 100 covers amounts up
			// to 600.
			if (mHeaderBalanceView.isRealAmount() 
					&& bival < getAmount() && "360bi".equalsIgnoreCase(bankcode)
					&& getAmount() > (getUserQihooBiAmount() * 100 + couponUsedAmount)) {
				SdkLogger.logDebug(TAG, "360bi支付金额:" + getAmount());
				mIntent.putExtra("amount", String.valueOf(getAmount()));
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);//优惠券金额
				
				new PayOrderBuilder(mIntent).build();
				SdkLogger.logDebug(TAG,
						"PayOrderTemporary.commit.apporder_id:"
								+ mIntent.getStringExtra("app_order_id"));
				
				mIntent.putExtra("is_in_sdk_call", true);
				mIntent.putExtra("function_code", 1029);
				
				mContainerAct.startActivity(mIntent);
				mContainerAct.finish();
				
				return false;
			}
		}
		
		long payFeeAmount = getAmount();
		
		long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
				|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
		// 如果当前支付渠道允许使用360币
		long qihooBiUsedAmount = ((get360GoldsCheck() ? get360GoldsCheckAmount() : 0));
		// This limit check runs for every bank code, so BANK_QUICKPAY is checked twice.
		long tempAmount = payFeeAmount - couponUsedAmount - qihooBiUsedAmount;
		if (tempAmount > 0 && tempAmount > mCurrentPayType.getPayLimit()
				|| tempAmount <= 0 && mCurrentPayType.getPayLimit() < payFeeAmount) {
			ToastHelper.showShortToast(mContainerAct, "支付金额过大，请更改金额或使用其它支付");
			return false;
		}
		return true;
	}

	protected final String getBankCode() {
		// Returns an empty string when no pay type is selected, so callers can compare without a
		// null check.
		return mCurrentPayType == null ? "" : mCurrentPayType.getBankCode();
	}
	
	protected long getAmount() {
		return DeviceUtils.parseAmount(mIntent.getStringExtra("amount"));
	}
	
	protected String getCouponId() {
		return mCouponId;
	}
	
	protected String getCouponAmount() {
		return mCouponAmount;
	}
	
	protected final String getProductName() {
		return mIntent.getStringExtra("product_name");
	}

	protected final String getAccessToken() {
		return mIntent.getStringExtra("access_token");
	}
	
	protected final String getQid() {
		return mIntent.getStringExtra("qihoo_user_id");
	}

	protected final String getAppUserName() {
		return mIntent.getStringExtra("app_user_name");
	}
	
	protected final boolean getIsUseQcoin() {
		if (mCurrentPayType != null) {
			return mCurrentPayType.getUseQihooBi() == 1;
		}
		return false;
	}
	
	protected final boolean getIsUseCoupon() {
		if (mCurrentPayType != null) {
			return mCurrentPayType.getUseCoupon() == 1;
		}
		return false;
	}
	
	protected final float getDefaultRate() {
		String rate = mIntent.getStringExtra("rate");
		if (rate != null && rate.trim().length() > 0) {
			// Float.valueOf throws on a non-numeric value. When the extra is missing or blank, the
			// pay type's rate is used, and that requires mCurrentPayType to be set.
			return Float.valueOf(rate.trim());
		}
		return mCurrentPayType.getRate();
	}
	
	protected long getCouponLimit() {
		// A blank limit means no limit (0). Long.parseLong throws if the value is not an integer.
		return TextUtils.isEmpty(mCouponLimit) ? 0 : Long.parseLong(mCouponLimit);
	}
	
	protected boolean getIsRecharge() {
		return mIntent.getBooleanExtra("isRecharge", false);
	}
	
	protected boolean getIsFromCouponMarket() {
		return "1".equals(mIntent.getStringExtra("order_source"));
	}
	
	protected final boolean getIsLandScape() {
		// Defaults to true when the extra is absent.
		return mIntent.getBooleanExtra("screen_orientation", true);
	}

	/**
	 * 获取页面布局参数LinearLayout.LayoutParams
	 */
	protected final LinearLayout.LayoutParams generateLLParams(int... params){
		// No arguments gives wrap_content in both directions, and one argument sets only the
		// width. Arguments after the second are ignored.
		if (params == null || params.length <= 0) {
			return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (params.length == 1) {
			return new LinearLayout.LayoutParams(
                    params[0], LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return new LinearLayout.LayoutParams(params[0], params[1]);
	}

	public long getQihooBiAmount() {
		return DeviceUtils.parseAmount(mIntent.getStringExtra("qihoo_amount"));
	}

	public int getResult(){
		return mPayResultCode;
	}

	/**
	 * 获取用户私有的360币余额
	 * @return
	 */
	protected long getUserQihooBiAmount() {
		return userQihooBiAmount;
	}

	/**
	 * 是否正在签约
	 * @return
	 */
	public boolean getSigning(){
		return isSigning;
	}
}
