/*
 * Builds a prompt that asks the user to set a mobile payment password: a message line above two
 * buttons, one to set the password and one to go back to the game. The view type picks the button
 * row: full screen stacks the buttons, popup places them side by side. Both buttons forward clicks
 * to the GuideSetPwdListener given to the constructor, and clicks are ignored if it is null. The
 * four-argument constructor does all the setup. The one-argument constructor only creates an empty
 * layout.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class GuideSettingPwdView extends LinearLayout{

	/**
	 * Receives the button clicks, one method per button.
	 */
	public interface GuideSetPwdListener{
		void onSetPayPwdClick();
		void onBackGameClick();
	}

	/**
	 * 1 gives side-by-side buttons and 2 gives stacked buttons. Any other value shows the message
	 * with no buttons.
	 */
	public static final int PAY_PWD_VIEW_TYPE_POPUP_PAY = 1;

	public static final int PAY_PWD_VIEW_TYPE_FULL_SCREEN = 2;
	
	private Activity mActivity;

	private GuideSetPwdListener mGuideSetPwdListener;

	/** Loads drawables by resource id. */
	protected ResourceLoader mResLoader;

	protected TextView mTips;
	private Button mSetPayPwdBtn;
	private Button mBackBtn;
	private Intent mIntent;

	private int mSettingViewType = PAY_PWD_VIEW_TYPE_FULL_SCREEN;

	protected LinearLayout mMainLayout;

	/**
	 * Both button layouts share this listener and backlistener. The null check lets the view be
	 * built without a listener.
	 */
	private View.OnClickListener setlistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mGuideSetPwdListener != null){
				mGuideSetPwdListener.onSetPayPwdClick();
			}
		}
	};
	
	private View.OnClickListener backlistener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mGuideSetPwdListener != null){
				mGuideSetPwdListener.onBackGameClick();
			}
		}
	};

	/**
	 * The context must be an Activity because of the cast below. initLayout runs last because it
	 * needs mResLoader and mSettingViewType already set.
	 */
	public GuideSettingPwdView(Context context, Intent intent, int viewType, GuideSetPwdListener listener) {
		this(context);

		mActivity = (Activity) context;
		mIntent = intent;
		mResLoader = ResourceLoader.getInstance(context);
		mSettingViewType = viewType;
		mGuideSetPwdListener = listener;

		initLayout(context);
	}


	/**
	 * Calls only the superclass, so mResLoader stays null and the build methods cannot run from
	 * this constructor alone.
	 */
	public GuideSettingPwdView(Context context) {
		super(context);
	}

	/**
	 * Stacked layout: the set-password button on top and the back button below, each full width
	 * and 47dp tall. A new params object is made for the second button so its 20dp top margin
	 * applies only to it.
	 */
	private LinearLayout createVerticalBtnLayout(Context context){
		LinearLayout btnLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayout.setLayoutParams(layoutParams);
		btnLayout.setOrientation(LinearLayout.VERTICAL);
		btnLayout.setGravity(Gravity.CENTER);
		LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				DeviceUtils.dpToPx(context, 47));

		mSetPayPwdBtn = new Button(context);
		mSetPayPwdBtn.setTextColor(Color.WHITE);
		mSetPayPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16));
		mSetPayPwdBtn.setText("设置手机支付密码");
		mResLoader.setViewBackgroundStates(mSetPayPwdBtn, -1073741610, 
				-1073741608, 
				-1073741609);
		mSetPayPwdBtn.setOnClickListener(setlistener);
		
		mBackBtn = new Button(context);
		mBackBtn.setTextColor(Color.BLACK);
		mBackBtn.setText("返回游戏");
		mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16));
		mResLoader.setViewBackgroundStates(mBackBtn, -1073741610, 
				-1073741608, 
				-1073741609);
		mBackBtn.setOnClickListener(backlistener);

		btnLayout.addView(mSetPayPwdBtn, btnLayoutParams);
		btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
		btnLayoutParams.topMargin = DeviceUtils.dpToPx(context, 20);
		btnLayout.addView(mBackBtn, btnLayoutParams);

		return btnLayout;
	}

	/**
	 * The message is always added first. The button row depends on mSettingViewType.
	 */
	private void initLayout(Context context){
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);

		mMainLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mMainLayout.setLayoutParams(mainLayoutParams);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		addView(mMainLayout);

		mMainLayout.addView(createMessageLayout(context));
		if(mSettingViewType == PAY_PWD_VIEW_TYPE_FULL_SCREEN){
			mMainLayout.addView(createVerticalBtnLayout(context));
		}else if(mSettingViewType == PAY_PWD_VIEW_TYPE_POPUP_PAY){
			mMainLayout.addView(createHorizontalBtnLayout(context));
		}
		
	}

	/**
	 * Side-by-side layout. Both buttons have equal weight 1, so they split the width evenly. The
	 * back button has margins of 10dp left and 8dp right. The set button has 8dp left and none
	 * right, leaving 16dp between them.
	 */
	protected LinearLayout createHorizontalBtnLayout(Context context){
		LinearLayout btnLayout = new LinearLayout(context);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		btnLayout.setLayoutParams(layoutParams);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnLayout.setGravity(Gravity.CENTER);

		LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
				DeviceUtils.dpToPx(context, 40));
		btnLayoutParams.weight = 1;
		btnLayoutParams.leftMargin = DeviceUtils.dpToPx(context, 10);
		btnLayoutParams.rightMargin = DeviceUtils.dpToPx(context, 8);

		mSetPayPwdBtn = new Button(context);
		mSetPayPwdBtn.setTextColor(Color.WHITE);
		mSetPayPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));
		mSetPayPwdBtn.setText("设置密码");
		mResLoader.setViewBackgroundStates(mSetPayPwdBtn, -1073741610, 
				-1073741608, 
				-1073741609);
		mSetPayPwdBtn.setOnClickListener(setlistener);

		mBackBtn = new Button(context);
		mBackBtn.setTextColor(Color.BLACK);
		mBackBtn.setText("返回游戏");
		mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));
		mResLoader.setViewBackgroundStates(mBackBtn, -1073741610, 
				-1073741608, 
				-1073741609);
		mBackBtn.setOnClickListener(backlistener);

		// Back is added first, so it sits on the left. The set button gets its own params with
		// weight 1 and no right margin.
		btnLayout.addView(mBackBtn, btnLayoutParams);
		btnLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 40), 1);
		btnLayoutParams.leftMargin = DeviceUtils.dpToPx(context, 8);
		btnLayoutParams.rightMargin = 0;
		btnLayout.addView(mSetPayPwdBtn, btnLayoutParams);
		return btnLayout;
	}

	protected LinearLayout createMessageLayout(Context context){
		LinearLayout messageLayout = new LinearLayout(context);
		messageLayout.setGravity(Gravity.CENTER_HORIZONTAL);

		mTips = new TextView(context);

		LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 40dp bottom margin separates the message from the button row below it.
		tipsParams.bottomMargin = DeviceUtils.dpToPx(context, 40);
		messageLayout.setLayoutParams(tipsParams);

		messageLayout.addView(mTips, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTips.setText("为了提升支付安全性，请设置手机支付密码");
		mTips.setTextColor(Color.BLACK);
		mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));

		return messageLayout;
	}
}
