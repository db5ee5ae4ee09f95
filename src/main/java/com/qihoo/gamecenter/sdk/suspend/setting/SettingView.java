/*
 * Builds the settings screen in code: a dimmed full-screen layer holding an inset card with a
 * title, separators, three on/off rows and a close button at the top-right corner. init() builds
 * the views and then calls loadData, which is empty here and left for subclasses. Each row pairs a
 * label with a SettingCheckbox. Its click listener writes the new state to FloatPrefs at once and
 * reports a stat event when the option is turned off. Every builder returns null when no Activity
 * was supplied, as with the Context-only constructor.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;

public class SettingView extends FrameLayout {

	private Activity mActivity = null;
	/**
	 * Set in createMainView before the card and close button are built. Both read it, so building
	 * them earlier would give a zero-size close button and zero card margins.
	 */
	private int mCloseImageSize = 0;
	private boolean mLandScape=false;
	
	private SettingCheckbox mCheckboxLogin = null;
	private SettingCheckbox mCheckboxShowHongbao = null;
	private SettingCheckbox mCheckboxJiasu = null;

	/**
	 * An image-based toggle: the background drawable shows the current state, and a click flips
	 * the state before the caller's listener is told.
	 */
	protected class SettingCheckbox extends ImageView {
		private boolean mCheck = false;
		private View.OnClickListener mOnClickListener = null;

		public SettingCheckbox(Context context, View.OnClickListener listener) {
			super(context);
			mOnClickListener = listener;
			setClick();
		}

		public boolean getCheck() {
			return mCheck;
		}

		/**
		 * Does not call the listener, so setting the initial state from saved prefs neither saves
		 * again nor reports an event.
		 */
		public void setCheck(boolean check) {
			mCheck = check;
			updateCheckStatus();
		}

		protected void setClick() {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The state is flipped and redrawn before the listener runs, so the listener's
					// getCheck() already returns the new value.
					mCheck = !mCheck;
					updateCheckStatus();
					if (mOnClickListener != null) {
						mOnClickListener.onClick(v);
					}
				}
			});
		}

		protected void updateCheckStatus() {
			// Without an activity the state still changes, but the image is not updated.
			if (mActivity == null) {
				return;
			}
			int resID = mCheck ? 67109263 : 67109262;
			ResourceLoader.getInstance(mActivity).setViewBackground(this, resID);
		}
	}

	/**
	 * Leaves mActivity null and skips init(), so this view stays empty.
	 */
	public SettingView(Context context) {
		super(context);
	}

	public SettingView(Activity activity,boolean landScape) {
		super(activity);
		mActivity = activity;
		mLandScape=landScape;
		init();
	}



	private FrameLayout.LayoutParams getContentParams() {
		FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		contentParams.leftMargin = DeviceUtils.dpToPx(mActivity, 5);
		contentParams.rightMargin = DeviceUtils.dpToPx(mActivity, 5);
		contentParams.topMargin = DeviceUtils.dpToPx(mActivity, 45);
		contentParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 45);
		// The portrait margins are 5dp at the sides and 45dp at top and bottom. Landscape replaces
		// them with 60dp and 15dp, giving a narrower, taller-filling card on a wide screen.
		if(mLandScape){
			contentParams.leftMargin = DeviceUtils.dpToPx(mActivity, 60);
			contentParams.rightMargin = DeviceUtils.dpToPx(mActivity, 60);
			contentParams.topMargin = DeviceUtils.dpToPx(mActivity, 15);
			contentParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 15);
		}
		return contentParams;
	}

	private View createCloseView() {
		if (mActivity == null) {
			return null;
		}
		ImageView closeView = new ImageView(mActivity);
		closeView.setLayoutParams(new FrameLayout.LayoutParams(
				mCloseImageSize, mCloseImageSize, Gravity.RIGHT | Gravity.TOP));
		DrawableManager.getInstance(mActivity).setDrawableBackground(closeView,
				4194750, 
				4194751,
				4194750);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity == null) {
					return;
				}
				// Closing finishes the hosting activity instead of just removing this view.
				mActivity.finish();
			}
		});
		return closeView;
	}

	protected View createChildView() {
		if (mActivity == null) {
			return null;
		}
		LinearLayout contentView = new LinearLayout(mActivity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// For example, 28dp at a density of 2 gives a 56px close image, so the card is inset 14px
		// on every side.
		int margin = mCloseImageSize / 4;
		params.setMargins(margin, margin, margin, margin);
		contentView.setLayoutParams(params);
		ResourceLoader.getInstance(mActivity).setViewBackground(contentView, 201326976);
		contentView.addView(createTitleView());
		// The title is followed by a 2px line, a 10dp light gray band and another 2px line, which
		// together separate it from the option rows.
		contentView.addView(createHLineView(2, 0xFFDDDDDD));
		contentView.addView(createHLineView(DeviceUtils.dpToPx(mActivity, 10), 0xFFF4F4F4));
		contentView.addView(createHLineView(2, 0xFFDDDDDD));
		contentView.addView(createContentView());
		contentView.addView(createHLineView(2, 0xFFDDDDDD));
		contentView.addView(createWeightView());
		return contentView;
	}

	protected View createHLineView(int height, int color) {
		if (mActivity == null) {
			return null;
		}
		View hLineView = new View(mActivity);
		hLineView.setLayoutParams(
			new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height));
		hLineView.setBackgroundColor(color);
		return hLineView;
	}



	/**
	 * The views must exist before loadData runs, so that an overriding loadData can update the
	 * checkboxes.
	 */
	protected void init() {
		initViews();
		loadData();
	}

	protected void initViews() {
		// Translucent black, with alpha 0x40 out of 0xFF, dims whatever lies behind the settings
		// card.
		setBackgroundColor(0x40000000);
		View main = createMainView();
		if (main != null) {
			addView(main);
		}
	}

	protected View createContentView() {
		if (mActivity == null) {
			return null;
		}
		LinearLayout contentView = new LinearLayout(mActivity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setBackgroundColor(0xFFFFFFFF);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView.setPadding(DeviceUtils.dpToPx(mActivity, 15), 0, 0, 0);
		
		OnClickListener loginListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity == null) {
					return ;
				}
				// The new state is saved on every toggle, but a stat event is sent only when the
				// option is switched off. The other two rows follow the same pattern.
				FloatPrefs.saveAutoLogin(mActivity, mCheckboxLogin.getCheck());
				if(!mCheckboxLogin.getCheck()){
					StatEvents.reportEvent("360FloatSdk_setting_close_login", mActivity.getPackageName(), mActivity.getApplicationContext());
				}
			}
		};
		mCheckboxLogin = new SettingCheckbox(mActivity, loginListener);
		// The initial state comes from the saved preference, so the screen opens showing what is
		// stored.
		mCheckboxLogin.setCheck(FloatPrefs.getAutoLogin(mActivity));
		contentView.addView(createContentItemView("自动登录游戏", mCheckboxLogin));
		contentView.addView(createHLineView(2, 0xFFDDDDDD));
		
		OnClickListener hongbaoListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity == null) {
					return ;
				}
				FloatPrefs.saveShowHongbao(mActivity, mCheckboxShowHongbao.getCheck());
				if(!mCheckboxShowHongbao.getCheck()){
					StatEvents.reportEvent("360FloatSdk_setting_close_hongbao", mActivity.getPackageName(), mActivity.getApplicationContext());
				}
			}
		};
		mCheckboxShowHongbao = new SettingCheckbox(mActivity, hongbaoListener);
		mCheckboxShowHongbao.setCheck(FloatPrefs.isShowHongbao(mActivity));
		contentView.addView(createContentItemView("红包提醒", mCheckboxShowHongbao));
		contentView.addView(createHLineView(2, 0xFFDDDDDD));
		
		OnClickListener jiasuListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mActivity == null) {
					return ;
				}
				FloatPrefs.saveAutoJiasu(mActivity, mCheckboxJiasu.getCheck());
				if(!mCheckboxJiasu.getCheck()){
					StatEvents.reportEvent("360FloatSdk_setting_close_speedup", mActivity.getPackageName(), mActivity.getApplicationContext());
				}
			}
		};
		mCheckboxJiasu = new SettingCheckbox(mActivity, jiasuListener);
		mCheckboxJiasu.setCheck(FloatPrefs.getAutoJiasu(mActivity));
		contentView.addView(createContentItemView("自动加速", mCheckboxJiasu));
		return contentView;
	}

	protected View createContentItemView(String title, SettingCheckbox checkbox) {
		if (mActivity == null || checkbox == null) {
			return null;
		}
		LinearLayout contentItemView = new LinearLayout(mActivity);
		contentItemView.setOrientation(LinearLayout.HORIZONTAL);
		contentItemView.setGravity(Gravity.CENTER_VERTICAL);
		contentItemView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentItemView.setPadding(0, 0, DeviceUtils.dpToPx(mActivity, 15), 0);

		// A width of 0 with weight 1 makes the label take all leftover width, which pushes the
		// checkbox to the right edge of the row.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1.0f;
		TextView titleView = new TextView(mActivity);
		titleView.setLayoutParams(titleParams);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 16));
		titleView.setText(title);

		contentItemView.addView(titleView);

		LinearLayout.LayoutParams checkboxParams = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(mActivity, 70), DeviceUtils.dpToPx(mActivity, 25));
		checkboxParams.topMargin = DeviceUtils.dpToPx(mActivity, 10);
		checkboxParams.bottomMargin = DeviceUtils.dpToPx(mActivity, 10);
		checkbox.setLayoutParams(checkboxParams);
		contentItemView.addView(checkbox);
		return contentItemView;
	}

	protected View createMainView() {
		if (mActivity == null) {
			return null;
		}
		mCloseImageSize = DeviceUtils.dpToPx(mActivity, 28);
		FrameLayout mainView = new FrameLayout(mActivity);
		mainView.setLayoutParams(getContentParams());
		// The card is added before the close image, so the FrameLayout draws the close image on
		// top of it.
		mainView.addView(createChildView());
		mainView.addView(createCloseView());
		return mainView;
	}

	protected void loadData() {
	}

	protected View createTitleView() {
		if (mActivity == null) {
			return null;
		}
		int height = DeviceUtils.dpToPx(mActivity, 55);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.CENTER;
		TextView titleView = new TextView(mActivity);
		titleView.setGravity(Gravity.CENTER);
		titleView.setLayoutParams(params);
		titleView.setTextColor(0xFF333333);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mActivity, 18));
		titleView.setText("设置");
		return titleView;
	}

	protected View createWeightView() {
		if (mActivity == null) {
			return null;
		}
		View weightView = new View(mActivity);
		// A height of 0 with weight 1 absorbs the card's remaining vertical space, filling it to
		// the bottom with the same gray as the band under the title.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params.weight = 1.0f;
		weightView.setLayoutParams(params);
		weightView.setBackgroundColor(0xFFF4F4F4);
		return weightView;
	}
}
