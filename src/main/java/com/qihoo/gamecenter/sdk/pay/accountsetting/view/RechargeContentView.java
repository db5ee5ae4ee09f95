/*
 * Fills a layout with one centered text label for the account recharge page. The public
 * constructor stores the activity and intent, then builds the label.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class RechargeContentView extends LinearLayout {

	private Activity mActivity;
	
	private Intent mIntent;
	
	private RechargeContentView(Context context) {
		super(context);
	}
	
	private void initView() {
		this.setGravity(Gravity.CENTER);
		TextView tv = new TextView(mActivity);
		tv.setText("这里是账户充值页面");
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 16.0f));
		this.addView(tv);
	}
	
	/**
	 * mActivity must be set before initView, which creates the TextView with it and sizes the text
	 * through DeviceUtils.
	 */
	public RechargeContentView(Activity activity, Intent intent) {
		this(activity);
		mActivity = activity;
		mIntent = intent;
		initView();
	}
}
