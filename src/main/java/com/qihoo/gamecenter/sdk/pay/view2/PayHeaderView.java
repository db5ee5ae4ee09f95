package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisCallback;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisDispatcher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;

public class PayHeaderView extends APayWidget {
	private ClickCallback mOnBackClick, mOnMenuClick;
	private RelativeLayout mTitleLeftContainer, mTitleRightContainer;
	private ImageView mTitleLeftImg, mTitleRightImg;
	private TextView mTitleImgTxt , mMarkView;
	private Context mContainerAct;

	public PayHeaderView(Context context, Intent payIntent) {
		super(context);
		mContainerAct = context;
		buildLayout();
	}

	private void buildLayout() {
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainerAct, 45.0F));
		setLayoutParams(lps);
		setBackgroundColor(0xFF383736);
		lps = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainerAct, 42.0F), RelativeLayout.LayoutParams.MATCH_PARENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mTitleLeftContainer = new RelativeLayout(mContainerAct);
		mTitleLeftContainer.setLayoutParams(lps);

		lps = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainerAct, 12.0F), DeviceUtils.dpToPx(mContainerAct, 20.0F));
		lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTitleLeftImg = new ImageView(mContainerAct);
		mTitleLeftImg.setLayoutParams(lps);
		mTitleLeftImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setViewBackgroundStates(mTitleLeftImg, 1073741902, 1073741903, 
				1073741903);
		mTitleLeftContainer.addView(mTitleLeftImg);

		mTitleLeftContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mOnBackClick != null) {
					mOnBackClick.onClick(view);
				}
			}
		});
		addView(mTitleLeftContainer);
		
		lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		
		int squareIconSize = DeviceUtils.dpToPx(mContainerAct, 18.0F);
		mTitleImgTxt = new TextView(mContainerAct);
		mTitleImgTxt.setLayoutParams(lps);
		mTitleImgTxt.setGravity(Gravity.CENTER);
		mTitleImgTxt.setTextColor(0xFFFFFFFF);
		mTitleImgTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, parseSize(20.0F));
		mTitleImgTxt.setTypeface(Typeface.DEFAULT_BOLD);
		addView(mTitleImgTxt);
		
		// tapping the title five times quickly starts the network diagnosis
		mTitleImgTxt.setOnTouchListener(new View.OnTouchListener() {
			private int click_times;
			private long oldTime;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				SdkLogger.logDebug(TAG, "点击事件"+event.getAction());
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					long newTime = System.currentTimeMillis();
					// A press within 300 ms of the last one adds to the count; a slower one
					// restarts it at 1. Five quick presses means four gaps under 300 ms each.
					if(newTime - oldTime < 300){
						this.click_times++;
					}else{
						this.click_times = 1;
					}
					oldTime = newTime;
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_UP:
					// Checked on release, so the run starts when the fifth press lifts.
					if(click_times >= 5){
						SdkLogger.logDebug(TAG, "点击5次icon+mOpenApiServerIp:");
						// mContainerAct must be an Activity here, or the cast throws
						// ClassCastException.
						DiagnosisDispatcher.getInstance().start((Activity)mContainerAct, ChannelStore.payGroup, new DiagnosisCallback() {
							@Override
							public void onFinish() {
								SdkLogger.logDebug(TAG, "onNetDiagnoseFinish!");
							}
						});
						// Both are reset so the next tap starts a new count.
						this.click_times = 0;
						this.oldTime = 0;
					}
				default:
					break;
				}
				return true;
			}
		});
		
		lps = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainerAct, 52.0F), RelativeLayout.LayoutParams.MATCH_PARENT);
		lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		mTitleRightContainer = new RelativeLayout(mContainerAct);
		mTitleRightContainer.setLayoutParams(lps);
		// Hidden until showMenuBtn or setMenuBtn is called.
		mTitleRightContainer.setVisibility(View.GONE);
		mTitleRightContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideMark(false);
				if (mOnMenuClick != null) {
					mOnMenuClick.onClick(view);
				}
			}
		});
		addView(mTitleRightContainer);
		
		lps = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainerAct, 22.0F), DeviceUtils.dpToPx(mContainerAct, 18.0F));
		lps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mTitleRightImg = new ImageView(mContainerAct);
		mTitleRightImg.setLayoutParams(lps);
		mTitleRightImg.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setViewBackgroundStates(mTitleRightImg, 1073741904, 1073741905,
				1073741905);
		mTitleRightContainer.addView(mTitleRightImg);
		
		
		// The unread mark exists only when this check passes. Otherwise mMarkView stays null and
		// showMark does nothing.
		if (SupportConfig.shouldShowService(mContainerAct)) {
			int s = DeviceUtils.dpToPx(mContainerAct, 18.0F);
			lps = new RelativeLayout.LayoutParams(s, s);
			lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			lps.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			lps.topMargin = DeviceUtils.dpToPx(mContainerAct, 2.0F);
			lps.rightMargin = DeviceUtils.dpToPx(mContainerAct, 2.0F);
			mMarkView = new TextView(mContainerAct);
			mMarkView.setGravity(Gravity.CENTER);
			mMarkView.setTextColor(0xFFFFFFFF);
			mMarkView.setLayoutParams(lps);
			mMarkView.setVisibility(View.GONE);
			mMarkView.setText("3");
			mMarkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, parseSize(8.0F));
			mResLoader.setViewBackground(mMarkView, 1157628003);
			mTitleRightContainer.addView(mMarkView);
			// Posted to the view's queue so the check runs after the constructor returns.
			post(new Runnable() {
				public void run() {
					refreshCsNumber();
				}
			});
		}
	}
	

	public void hideBackBtn() {
		mTitleLeftContainer.setVisibility(View.GONE);
	}

	public final void hideMark() {
		hideMark(false);
	}

	public void hideMenuBtn() {
		mTitleRightContainer.setVisibility(View.GONE);
	}

	public void refreshCsNumber() {
		SdkLogger.logDebug(TAG, "ishasNewService:"+SystemMessageMgr.getInstance(mContainerAct).hasCustomerService());
		if (SystemMessageMgr.getInstance(mContainerAct).hasCustomerService()) {
			showMark("new");
		} else {
			showMark("");
		}
	}

	public void setBackBtn(ClickCallback listener, int... iconResId) {
		showBackBtn();
		mOnBackClick = listener;
		// Icons fall back to the first id. With one id it is used for all three states. With two,
		// the second is the pressed state and disabled reuses the first. With none, only the
		// listener and visibility change.
		int s = iconResId.length;
		if (mTitleLeftImg != null && s > 0) {
			int nor = iconResId[0];
			int pre = s >= 2 ? iconResId[1] : nor;
			int dis = s >= 3 ? iconResId[2] : nor;
			mResLoader.setViewBackgroundStates(mTitleLeftImg, nor, pre, dis);
		}
	}

	public void setMenuBtn(ClickCallback listener, int... iconResId) {
		showMenuBtn();
		mOnMenuClick = listener;
		int s = iconResId.length;
		if (mTitleRightImg != null && s > 0) {
			int nor = iconResId[0];
			int pre = s >= 2 ? iconResId[1] : nor;
			int dis = s >= 3 ? iconResId[2] : nor;
			mResLoader.setViewBackgroundStates(mTitleRightImg, nor, pre, dis);
		}
	}

	public void setTitleTxt(String title) {
		mTitleImgTxt.setText(title);
	}

	public void showBackBtn() {
		mTitleLeftContainer.setVisibility(View.VISIBLE);
	}

	public final void showMark(String mark) {
		if (mMarkView != null) {
			// Only empty or non-empty matters. The mark is shown with its text cleared, not with
			// the string passed in.
			if (TextUtils.isEmpty(mark)) {
				hideMark(false);
			} else {
				if (!mMarkView.isShown()) {
					mMarkView.setText("");
					mMarkView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void showMenuBtn() {
		mTitleRightContainer.setVisibility(View.VISIBLE);
	}

	private final void hideMark(boolean immediately) {
		// Hides only a mark that is shown and not asked to go immediately. In every other case the
		// view is removed from the right container.
		if (mMarkView != null && mMarkView.isShown() && !immediately) {
			mMarkView.setVisibility(View.GONE);
		} else {
			mTitleRightContainer.removeView(mMarkView);
		}
	}
	
	public interface ClickCallback {
		public void onClick(View view);
	}

	public void setBackBtnLabel(String labelTxt) {
	}
}
