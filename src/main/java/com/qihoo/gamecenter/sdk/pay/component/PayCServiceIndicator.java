/*
 * Shows a customer-service icon with a caption, plus a badge that appears when SystemMessageMgr
 * reports a customer-service message. The constructor builds the badge and a column holding the
 * icon and caption. refreshCServiceMsg passes 1 or 0 to showMsgCount, which fades the badge in or
 * out and shifts the icon column right by 16dp while the badge shows. hadNewMessage reports
 * whether the badge is visible, and mTask is cancelled on refresh and on detach.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.task2.FeedbackListTask;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;

/**
 * <p>
 * Page: 客服消息指示器，有客服消息时显示角标
 * </p>
 */
public class PayCServiceIndicator extends APayWidget {

	private View mCServicePhoto;
	private LinearLayout mCServiceLayout;
	private TextView mMsgIndicator;

	private FeedbackListTask mTask;

	public PayCServiceIndicator(Context context) {
		super(context);
		
		setGravity(Gravity.CENTER_VERTICAL);
		mResLoader.setViewBackgroundStates(this, new ColorDrawable(Color.TRANSPARENT), new ColorDrawable(0x7FF0F0F0), new ColorDrawable(Color.TRANSPARENT));
		
		int padding = DeviceUtils.dpToPx(context, 2.0F);
		// The 2dp value is scaled by 3/2 in integer math, so a 3px value becomes 3 * 3 / 2 = 4px;
		// there is no top padding.
		setPadding(padding * 3/2, 0, padding * 3/2, padding * 3/2);
		
		initialize();
	}
	
	private void initialize() {
		// The badge is 20x15dp; showMsgCount always clears its text, so it shows no number.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(getContext(), 20.0F),
				DeviceUtils.dpToPx(getContext(), 15.0F) );
		params.bottomMargin = DeviceUtils.dpToPx(getContext(), 6.0F);
		mMsgIndicator = new TextView(getContext());
		mMsgIndicator.setLayoutParams(params);
		mMsgIndicator.setPadding(0, 0, 0, 2);
		mMsgIndicator.setTextColor(0xffffffff);
		mMsgIndicator.setGravity(Gravity.CENTER);
		// Stays hidden until showMsgCount gets a positive count.
		mMsgIndicator.setVisibility(GONE);
		mMsgIndicator.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext() , 10.0F));
		mResLoader.setViewBackground(mMsgIndicator, 1073742008);
		addView(mMsgIndicator);

		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(getContext(), 21.0F),
				DeviceUtils.dpToPx(getContext(), 21.0F));
		photoParams.topMargin = DeviceUtils.dpToPx(getContext(), 3.0F);

		mCServiceLayout = new LinearLayout(getContext());
		mCServiceLayout.setOrientation(LinearLayout.VERTICAL);
		mCServiceLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		mCServicePhoto = new View(getContext());

		mCServicePhoto.setLayoutParams(photoParams);
		TextView label = new TextView(getContext());
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		label.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils
				.dpToPx(getContext(), 21.0F),  LayoutParams.WRAP_CONTENT));
		label.setText("客服");
		label.setTextColor(0xff999999);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext() , 9.0F));
		mResLoader.setViewBackground(mCServicePhoto, 1073742009);
		mCServiceLayout.addView(mCServicePhoto);
		mCServiceLayout.addView(label);
		addView(mCServiceLayout);
	}

	private void showMsgCount(int count) {
		if (mMsgIndicator == null)
			return;

		// A zero or negative count hides the badge. The fade-out runs only if the badge was
		// visible, but the layout reset runs every time.
		if (count <= 0) {
			if (mMsgIndicator.getVisibility() == VISIBLE) {
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(new AlphaAnimation(1f, 0f));
				animationSet.setDuration(250);
				mMsgIndicator.startAnimation(animationSet);
				mMsgIndicator.setVisibility(View.GONE);
			}
			updateIconLayout(false);
		} else {
			if (mMsgIndicator.getVisibility() != VISIBLE) {
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(new AlphaAnimation(0.5f, 1f));
				// Both scale pivots are 1.0 relative to the badge itself, so it grows from its
				// bottom-right corner while fading from half to full opacity over 250ms.
				animationSet.addAnimation(new ScaleAnimation(0.1f, 1.0f, 0.1f,
						1.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f));
				animationSet.setDuration(250);
				mMsgIndicator.setVisibility(View.VISIBLE);
				mMsgIndicator.startAnimation(animationSet);
			}

			// The text is cleared whatever the count, so the badge shows presence only;
			// refreshCServiceMsg passes only 1 or 0.
			mMsgIndicator.setText("");
			updateIconLayout(true);
		}
	}

	private void updateIconLayout(boolean hasMsg) {
		// Fresh params on each call: 21dp wide with a 1dp top margin, and a 16dp left margin while
		// a message is shown or 0 without one.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(getContext(), 21.0F),
				LayoutParams.WRAP_CONTENT);
			params.topMargin = DeviceUtils.dpToPx(getContext(), 1.0F);
			params.leftMargin = hasMsg ? DeviceUtils
					.dpToPx(getContext(), 16.0F) : 0;

		if (mCServiceLayout != null) {
			updateViewLayout(mCServiceLayout, params);
		}
	}

	public boolean hadNewMessage() {
		return mMsgIndicator != null
				&& mMsgIndicator.getVisibility() == VISIBLE;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTask != null) {
			// Cancels any task still held, with interruption, and drops the reference when the
			// view leaves the window.
			mTask.cancel(true);
			mTask = null;
		}
	}

	public void refreshCServiceMsg(final Activity containerAct,final Intent intent) {
		// 消息列表中有官方消息时显示角标
		if (SystemMessageMgr.getInstance(containerAct).hasCustomerService()) {
			showMsgCount(1);//为1表示list中有官方消息
		} else {
			showMsgCount(0);//没有官方消息
		}
		// Cancels the task but keeps the reference, unlike onDetachedFromWindow, so a later detach
		// calls cancel on it again.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}
}
