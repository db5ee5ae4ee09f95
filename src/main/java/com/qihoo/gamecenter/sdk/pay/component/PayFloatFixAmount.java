/*
 * Shows a payable amount as large orange HTML text, with an optional struck-through original price
 * beside it. initialize must run first, because it creates the two text views that setAmount
 * writes into. setCouponAmount only stores the coupon strings, which setAmount reads later, so it
 * has to be called before setAmount for a discount to apply. Amounts arrive in hundredths of a
 * yuan and are divided by 100 for display.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

public class PayFloatFixAmount extends LinearLayout implements PayViewInitializer {

	private PayCServiceIndicator mCService;
	private TextView mAmount;
	private ViewActionListener mPaysBtnListener;
	private TextView mDeleteMoney;
	private String couponAmount,couponLimit;
	/**
	 * Template for the payable amount: %1$s takes the number, and Html.fromHtml renders it bold,
	 * orange and enlarged, padded with non-breaking spaces.
	 */
	private final String AMOUNT_TEXT = "<big>&nbsp;&nbsp;<b><font color='#ff6600'><big>%1$s</big></font></b>&nbsp;元&nbsp;</big>";
	
	public PayFloatFixAmount(Context context) {
		super(context);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}

	public void bindPaysActionListener(final ViewActionListener listener) {
		this.mPaysBtnListener = listener;
	}

	@Override
	public void initialize(int action) {
		// Clears the views of any earlier call, so that repeated initialize calls do not stack
		// duplicate amount rows.
		this.removeAllViews();

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mAmount = new TextView(getContext());
		mAmount.setGravity(Gravity.BOTTOM);
		mAmount.setText(Html.fromHtml(String.format(AMOUNT_TEXT, 200.0)));
		mAmount.setTextColor(0xFF666666);
		mDeleteMoney = new TextView(getContext());
		mDeleteMoney.setGravity(Gravity.BOTTOM);
		mDeleteMoney.setPadding(DeviceUtils.dpToPx(getContext(), 2), 0, 0,DeviceUtils.dpToPx(getContext(), 2));
		mDeleteMoney.setText("200元");
		mDeleteMoney.setTextColor(0xFF666666);
		mDeleteMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(getContext(), 13.3f));
		// ORs the strike-through flag into the current paint flags so the flags already set are
		// kept.
		mDeleteMoney.setPaintFlags(mDeleteMoney.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		addView(mAmount);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		param.gravity = Gravity.BOTTOM;
		addView(mDeleteMoney, param);

	}

	/**
	 * Forwards to mCService only when it is set; otherwise the call does nothing.
	 */
	public void refreshCSMessage(final Activity host, final Intent data) {
		if (null != mCService) {
			mCService.refreshCServiceMsg(host, data);
		}
	}

	/**
	 * When orderAmount is true and amount is a whole number of yuan, the coupon may apply and the
	 * original price is struck through. In every other case the plain amount is shown and the
	 * struck price is hidden.
	 */
	public void setAmount(long amount,boolean orderAmount) {
		if(orderAmount){
			if(amount%100==0){
				mAmount.setText(Html.fromHtml(String.format(AMOUNT_TEXT,String.valueOf(amount/100))));
				long isAmount=0;
				long couponLimitLong=0;
				// An empty limit means no threshold; otherwise Long.parseLong throws on
				// non-numeric text. The limit is compared directly with amount, so it must be in
				// the same hundredths unit.
				if(TextUtils.isEmpty(couponLimit)){
					couponLimitLong = 0;
				}else{
					couponLimitLong = Long.parseLong(couponLimit);
				}
				// 有优惠券且满足使用门槛时，划线显示原价
				if(TextUtils.isEmpty(couponAmount)==false && orderAmount==true && amount >= couponLimitLong)
				{
					mDeleteMoney.setVisibility(View.VISIBLE);
					mDeleteMoney.setText(String.valueOf(amount/100)+"元");
					if(DeviceUtils.parseAmount(couponAmount)<amount){
						isAmount = amount - DeviceUtils.parseAmount(couponAmount);
					}
				}else{
					mDeleteMoney.setVisibility(View.GONE);
					isAmount=amount;
				}
				// Whole yuan show without decimals; 5000 with a 1050 coupon shows 39.50. isAmount stays 0 when the
				// coupon is not below amount, so 0 is shown.
				mAmount.setText(Html.fromHtml(String.format(AMOUNT_TEXT,isAmount%100==0 ? String.valueOf(isAmount/100) : java.math.BigDecimal.valueOf(isAmount, 2).toPlainString())));
			}else{
				// Non-whole amounts are shown through double division, for example 1950 becomes
				// 19.5.
				double dAmount = (double) Math.round(amount) / 100;
				mAmount.setText(Html.fromHtml(String.format(AMOUNT_TEXT,String.valueOf(dAmount))));
				mDeleteMoney.setVisibility(View.GONE);
			}
		}else{
			double dAmount = (double) Math.round(amount) / 100;
			mAmount.setText(Html.fromHtml(String.format(AMOUNT_TEXT,String.valueOf(dAmount))));
			mDeleteMoney.setVisibility(View.GONE);
		}
		SdkLogger.logDebug("PayFloatFixAmount", "mAmount:"+mAmount.getText());
	}
	
	/**
	 * Stores the coupon value and threshold for the next setAmount call; it does not refresh the
	 * text that is already shown.
	 */
	public void setCouponAmount(final String couponAmount,final String couponLimit) {
		this.couponAmount=couponAmount;
		this.couponLimit=couponLimit;
	}
}
