/*
 * Builds a vertical button panel for a login input dialog: one full-width login button on top and
 * a row of two equal-width buttons below it. The constructor must run initUI before
 * initButtonLogic, because initButtonLogic sets the text, tags and content descriptions on the
 * buttons that initUI creates. Each button's tag holds a ButtonType. One shared click listener
 * passes a click on to the caller's OnButtonClickListener, so the caller tells the buttons apart
 * by tag. showNoSimCardButtons can later switch the second button back to a registration action.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class LoginInputDialogButtonsView extends LinearLayout {
	
	private static final String TAG = "LoginInputDialogButtonsView";
	
	/**
	 * Receives the clicked view itself; implementations read v.getTag() to get its ButtonType.
	 */
	public interface OnButtonClickListener {
		public void onButtonClick(View v);
	}
	
	/**
	 * Tag values placed on the buttons: the first button is always emLoginBtn, while the second
	 * and third get values chosen by mIsQiku and the SIM state.
	 */
	public enum ButtonType {
		emLoginBtn, // 登录
		emQikuOneKeyBtn, // 奇酷：手机号一键登录
		emQikuRapidRegisterBtn, // 奇酷：快速注册
		emQikuSwitchBtn, // 奇酷：奇酷登录
		emNormalAccountPasswordRegisterBtn, // 普通：用户名密码注册
		emNormalRapidRegisterBtn // 普通：快速注册
	}
	
	private Context mContext;
	private OnButtonClickListener mCallback;
	
	/**
	 * Fixed in the constructor; decides which pair of actions the bottom row offers, both at setup
	 * and in showNoSimCardButtons.
	 */
	private boolean mIsQiku = false;
	
    private CustButton mButton1, mButton2, mButton3;


	
	public LoginInputDialogButtonsView(Context context, boolean isQiku, OnButtonClickListener callback) {
		super(context);
		mIsQiku = isQiku;
		mCallback = callback;
		// Order matters: initButtonLogic dereferences mButton1 to mButton3, which stay null until
		// initUI creates them.
		initUI(context);
		initButtonLogic(context);
	}

	
    private void initButtonLogic(Context context) {
	   	mButton1.setTag(ButtonType.emLoginBtn);
    	mButton1.setText("立即登录");
    	mButton1.setContentDescription("360login_accAndpwd_login");
    	
		// For example, with mIsQiku true and no ready SIM, button 2 becomes quick registration;
		// with a ready SIM it becomes one-key phone login and a show event is reported. Either
		// way, button 3 becomes the switch button.
		if (mIsQiku) {
			if (!LoginModuleUtils.isSimReady(context)) {
				// 快速注册
				mButton2.setTag(ButtonType.emQikuRapidRegisterBtn);
				mButton2.setText("快速注册");
				mButton2.setContentDescription("360login_accAndpwd_regquick");
			}else {
				// 手机号一键登录
				mButton2.setTag(ButtonType.emQikuOneKeyBtn);
				mButton2.setText("手机号一键登录");
				mButton2.setContentDescription("360login_accAndpwd_onekey");
				StatReporter.reportEvent(context, "360sdk_login_account_login_show_phone");
			}
			// 奇酷登录
			mButton3.setTag(ButtonType.emQikuSwitchBtn);
			mButton3.setText("奇酷登录");
			if (context != null){
				StatReporter.reportEvent(context, "360sdk_login_show_qiku_button");
			}
		} else {
			// 用户名密码注册
			mButton2.setTag(ButtonType.emNormalAccountPasswordRegisterBtn);
			mButton2.setText("用户名密码注册");
			mButton2.setContentDescription("360login_accAndpwd_regaccpwd");
			
			// 快速注册
			mButton3.setTag(ButtonType.emNormalRapidRegisterBtn);
			mButton3.setText("快速注册");
			mButton3.setContentDescription("360login_accAndpwd_regquick");
		}
    }

    
    /**
     * Shared by all three buttons; it drops the click when no callback was given or when the
     * view's tag is not a ButtonType.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mCallback == null) return;
			if(v.getTag() instanceof ButtonType){
				mCallback.onButtonClick(v);
			}
		}
	};
	
	
	private void initUI(Context context) {
		mContext = context;
		// The single 47dp height used by all three buttons, converted to pixels for this screen.
		int height = DeviceUtils.dpToPx(context, 47.0F);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setOrientation(LinearLayout.VERTICAL);
		
		// 立即登录按钮
		LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		mButton1 = new CustButton(context);
		mButton1.setLayoutParams(param1);
		mButton1.enableSetOnClickListener();
		mButton1.confirmEnableSet();
		mButton1.setOnClickListener(mOnClick);
		mButton1.setTextColor(Color.WHITE);
		mButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,LoginConfig.TEXT_SIZE_14_7); // 字体大小	
		ResourceLoader.getInstance(context).setViewBackgroundStates(mButton1,-1073741644,
				-1073741643,-1073741643);
		addView(mButton1);
		
		// Row holding buttons 2 and 3 beneath the login button, offset 10dp below it; it uses
		// LinearLayout's default horizontal orientation.
		LinearLayout manualBtns = new LinearLayout(context);
		LayoutParams manualBtnsLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		manualBtnsLp.topMargin = DeviceUtils.dpToPx(context, 10);
		manualBtns.setLayoutParams(manualBtnsLp);
		
		// 手机号一键登录/注册按钮
		LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		// Weight 1 on both buttons splits the row width evenly; this 4dp right margin plus the 4dp
		// left margin on button 3 leave an 8dp gap between them.
		param2.weight = 1;
		param2.rightMargin = DeviceUtils.dpToPx(context, 4);
		mButton2 = new CustButton(context);
		mButton2.setLayoutParams(param2);
		mButton2.enableSetOnClickListener();
		mButton2.confirmEnableSet();
		mButton2.setOnClickListener(mOnClick);
		mButton2.setTextColor(Color.WHITE);
		mButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,LoginConfig.TEXT_SIZE_14_7); // 字体大小
		ResourceLoader.getInstance(context).setViewBackgroundStates(mButton2,-1073741694,
				-1073741693,-1073741693);
		manualBtns.addView(mButton2);
		
		LayoutParams param3 = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		param3.weight = 1;
		param3.leftMargin = DeviceUtils.dpToPx(context, 4);
		mButton3 = new CustButton(context);
		mButton3.setLayoutParams(param3);
		mButton3.enableSetOnClickListener();
		mButton3.confirmEnableSet();
		mButton3.setOnClickListener(mOnClick);
		mButton3.setTextColor(Color.WHITE);
		mButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP,LoginConfig.TEXT_SIZE_14_7); // 字体大小
		ResourceLoader.getInstance(context).setViewBackgroundStates(mButton3,-1073741723,
				-1073741712,-1073741712);
		manualBtns.addView(mButton3);
		addView(manualBtns);
	}


	/**
	 * Resets only button 2, to a registration action that needs no SIM; the login button and
	 * button 3 keep their earlier setup. In mIsQiku mode this matches the no-SIM branch of
	 * initButtonLogic; otherwise it repeats the normal setup.
	 */
	public void showNoSimCardButtons() {
		if (mIsQiku) {
			mButton2.setText("快速注册");
			mButton2.setTag(ButtonType.emQikuRapidRegisterBtn);
			mButton2.setContentDescription("360login_accAndpwd_regquick");
		} else {
			// 用户名密码注册
			mButton2.setTag(ButtonType.emNormalAccountPasswordRegisterBtn);
			mButton2.setText("用户名密码注册");
			mButton2.setContentDescription("360login_accAndpwd_regaccpwd");
		}
	}

}
