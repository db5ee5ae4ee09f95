/*
 * Dims the whole screen behind a centered progress view and blocks touches while a manual login
 * runs. show sets the message and reveals the overlay; hide removes it and hides the progress
 * view. mIsShow records which of these two was called last, while restoreShow only makes the
 * overlay visible again and leaves that flag unchanged.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

//手动登录进度遮罩
public class ManualLoginProgress extends RelativeLayout implements DialogView {

	/**
	 * Set only by show and hide, so after restoreShow, isShow still reports the state left by the
	 * last show or hide call.
	 */
	private boolean mIsShow;
	private ProgressView mProgressView;


	public ManualLoginProgress(Context context, String inSDKVer) {
		super(context);
		
		LayoutParams thisl=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.setLayoutParams(thisl);//设置布局参数
		this.setBackgroundColor(Color.argb(80, 40,40,40));
		this.setGravity(Gravity.CENTER);
		// Being clickable makes the overlay consume touches on its dimmed area instead of letting
		// them reach the views underneath.
		this.setClickable(true);
		
		mProgressView=new ProgressView(context);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 320.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		mProgressView.setLayoutParams(lp);
		this.addView(mProgressView);
		
		mIsShow=false;
	}

	@Override
	public void hide() {
		this.setVisibility(View.GONE);
		mProgressView.hide();
		mIsShow=false;
	}

	public boolean isShow() {
		return mIsShow;
	}

	@Override
	public void restoreShow() {
		this.setVisibility(View.VISIBLE);
	}

	public void show(String msg) {
		mProgressView.show();
		mProgressView.setViewTips(msg);
		this.setVisibility(View.VISIBLE);
		mIsShow=true;
	}
}
