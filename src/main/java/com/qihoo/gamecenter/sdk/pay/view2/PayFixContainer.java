/*
 * Payment container whose header shows the order amount, the 360 coin balance and coupon state,
 * and refreshes that header whenever the coin box, coupon or pay type changes. buildHeader creates
 * the header and stores it in mFixHeader, and every later refresh goes through updateFixHeader.
 * The getters return false or 0 until buildHeader has run. setOnBtnClickListener must be called
 * only after buildHeader.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.PayFixHeader;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PayFixContainer extends APayContainer{
	private static final String TAG = "PayFixContainer";
	/**
	 * Null until buildHeader runs; every method except setOnBtnClickListener checks it before use.
	 */
	private PayFixHeader mFixHeader;
	public PayFixContainer(Activity act, Intent intent, Handler handler,
			ArrayList<PayType> payTypeList, PayTypeView payTypeView) {
		super(act, intent, handler, payTypeList, payTypeView);
	}
	@Override
	protected View buildHeader(int padding) {
		LinearLayout.LayoutParams headerParams = generateLLParams(LinearLayout.LayoutParams.MATCH_PARENT);
		headerParams.bottomMargin = padding;
		mFixHeader = new PayFixHeader(mContainerAct, mIntent, mContainerAct);
		mFixHeader.initialize(mOrientation);
		mFixHeader.setLayoutParams(headerParams);
		// On a coin toggle, the coupon info is rechecked first so the header refresh that follows
		// shows the new coupon state.
		mFixHeader.setOnGoldsChangedListener(new PayFixHeader.GoldsChangedListener() {
			@Override
			public void onGoldsChanged() {
				checkCouponInfo();
				if (mFixHeader != null) {
					SdkLogger.logDebug(TAG, "PayFixHeader.OnGoldsChangedListener changed");
 					updateFixHeader(false);
				}
			}
		});
		// A balance is shown only when a "360bi" pay type is present; otherwise a zero balance is
		// passed.
		if (is360GoldsOpen()) {
			long goldQihu = getQihooBiAmount();
			mFixHeader.set360Golds(goldQihu);
		} else {
			//不显示按钮
			mFixHeader.set360Golds(0L);
		}
		// The coin box starts unchecked; this first refresh is the only call to updateFixHeader
		// that passes true, and every later one passes false.
		mFixHeader.set360GoldsCheck(false);
		updateFixHeader(true);
		mFixHeader.setOnCurrentPayAmountChangeListsener(this);
		return mFixHeader;
	}
	
	@Override
	protected boolean get360GoldsCheck() {
		if (mFixHeader == null) {
			return false;
		}
		
		return mFixHeader.get360GoldsCheck();
	}
	
	@Override
	protected long get360GoldsCheckAmount() {
		if (mFixHeader == null) {
			return 0;
		}
		
		return mFixHeader.get360GoldsCheckAmount();
	}
	
	/**
	 * 获取360币勾选充值
	 */
	@Override
	protected boolean get360GoldsCheckForLogic() {
		if (mFixHeader == null) {
			return false;
		}
		String bankCode = getBankCode();
		// Card methods are excluded, so a checked box with bank code "jcard" or "MOBILE_CARD"
		// still yields false.
		boolean itemIsNotCard = !("MOBILE_CARD".equalsIgnoreCase(bankCode) || "JCARD".equalsIgnoreCase(bankCode));
		if (mFixHeader.get360GoldsCheck() && itemIsNotCard) {
			return true;
		}
		
		return false;
	}
	
	protected boolean is360GoldsOpen() {
		// Pay types are reloaded on each call; a null list, null entries or no "360bi" code (case
		// ignored) give false.
		List<PayType2> payTypes = PayTypeUtils.loadPayTypes(mContainerAct, mIntent);
		if (payTypes == null) {
			return false;
		}
		Iterator<PayType2> iterator = payTypes.iterator();
		while (iterator.hasNext()) {
			PayType2 payType = iterator.next();
			if (payType != null && "360bi".equalsIgnoreCase(payType.getBankCode())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onCouponChanged(String no) {
		SdkLogger.logDebug(TAG, "onCouponChanged");
		updateFixHeader(false);
	}
	
	@Override
	public void payTypeChange() {
		SdkLogger.logDebug(TAG, "payTypeChange");
		updateFixHeader(false);
	}
	
	@Override
	public void setOnBtnClickListener(ViewActionListener clickLis) {
		super.setOnBtnClickListener(clickLis);
		// mFixHeader is not null-checked here, so calling this before buildHeader throws.
		mFixHeader.bindPaysBtnListener(clickLis);
	}
	
	@Override
	public void setOnClickVouchersListener(View.OnClickListener listener) {
		// A null listener is ignored rather than clearing the existing one.
		if (mFixHeader != null && listener != null) {
			mFixHeader.setOnClickVouchersListener(listener);
		}
	}
	protected void updateFixHeader(boolean isget360Golds){
		if (mFixHeader != null) {
			getBankCode();
			long couponAmount = 0;
			// An empty coupon string counts as 0; otherwise the amount is parsed by
			// DeviceUtils.parseAmount.
			if (!TextUtils.isEmpty(mCouponAmount)) {
				couponAmount = DeviceUtils.parseAmount(mCouponAmount);
			}
			SdkLogger.logDebug(TAG, "updateFixHeader[amount=" + getAmount()
					+ ",recharge=" + getIsRecharge() + ",coupon_status=" + coupon_status
					+ ", CouponAmount=" + couponAmount + ", isHide360Golds=" + isget360Golds);
			// The second argument is the inverse of the recharge flag.
			mFixHeader.showPayInfo(getAmount(), !getIsRecharge(), getIsUseCoupon(), getIsUseQcoin(), 
					coupon_status, couponAmount, isget360Golds,getIsFromCouponMarket());
		}
	
	}
	@Override
	public double getCurrentPayAmount() {
		if (mFixHeader == null) {
			return 0;
		}
		// The amount is read back from the header, so it reflects coins and coupon as last shown.
		return mFixHeader.getmPayAmount();
	}
}
