/*
 * A checkbox made of an image and a text label in a horizontal row, which keeps its own checked
 * and enabled flags. A click anywhere on the row toggles the checked flag, but only while enabled.
 * It then redraws through updateStatus and forwards the click to the listener given to
 * setOnCheckListener. updateStatus picks one of four drawables from the two flags. The box starts
 * checked and enabled, but no image is set until the first setChecked, setEnabled or click.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class PayHeaderCheckBox extends LinearLayout {

	/**
	 * Kept apart from the View's own click listener, which the toggle handler occupies. Callers
	 * must use setOnCheckListener, because calling setOnClickListener would replace the toggle.
	 */
	private OnClickListener mOnClickListener;
	private ImageView mImageView;
	private TextView mTextView;

	private boolean mChecked;
	/**
	 * This override does not call the View's setEnabled, so disabled clicks are dropped by the
	 * handler's check of this flag rather than by the View.
	 */
	private boolean mEnabled;

	private int mUnCheckedDrawable_Enable;
	private int mUnCheckedDrawable_Disable;
	private int mCheckedDrawable_Enable;
	private int mCheckedDrawable_Disable;

	private ResourceLoader mResLoader;

	public PayHeaderCheckBox(Context context) {
		super(context);
		mUnCheckedDrawable_Enable = 1073741912;
		mUnCheckedDrawable_Disable = 1073741911;
		mCheckedDrawable_Enable = 1073741910;
		mCheckedDrawable_Disable = 1073741909;

		mChecked = true;
		mEnabled = true;
		initLayout();
	}

	protected void initLayout() {
		this.setOrientation(LinearLayout.HORIZONTAL);

		Context ctx = getContext();
		// When either guard returns, mImageView and mTextView stay null, which is why every setter
		// checks them.
		if (ctx == null) {
			return;
		}

		this.mResLoader = ResourceLoader.getInstance(ctx);
		if (this.mResLoader == null) {
			return;
		}

		int size = DeviceUtils.dpToPx(ctx, 18);
		LinearLayout.LayoutParams imagePs = new LinearLayout.LayoutParams(size,
				size);
		imagePs.gravity = Gravity.CENTER_VERTICAL;
		imagePs.rightMargin = DeviceUtils.dpToPx(ctx, 5);
		mImageView = new ImageView(ctx);
		mImageView.setLayoutParams(imagePs);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(mImageView);

		LinearLayout.LayoutParams txtPs = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtPs.gravity = Gravity.CENTER_VERTICAL;
		mTextView = new TextView(ctx);
		mTextView.setLayoutParams(txtPs);
		addView(mTextView);

		setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mEnabled) {
					return;
				}
				// Toggles before redrawing, so the forwarded listener already sees the new
				// isChecked value.
				mChecked = !mChecked;
				updateStatus();

				if (mOnClickListener != null) {
					mOnClickListener.onClick(v);
				}
			}
		});

	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		updateStatus();
	}

	@Override
	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		updateStatus();
	}

	public void setOnCheckListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	public void setText(CharSequence text) {
		if (mTextView == null) {
			return;
		}
		mTextView.setText(text);
	}

	public void setTextColor(ColorStateList l) {
		if (mTextView == null) {
			return;
		}
		mTextView.setTextColor(l);
	}

	public void setTextSize(float size) {
		if (mTextView == null) {
			return;
		}
		mTextView.setTextSize(size);
	}

	/**
	 * Chooses the drawable from the two flags, for example checked and disabled gives
	 * mCheckedDrawable_Disable. It then sets the label's enabled state so that a ColorStateList
	 * text color, such as the one PayHeaderBalanceView passes, switches with it.
	 */
	protected void updateStatus() {
		if (mImageView == null || mTextView == null) {
			return;
		}

		int resId = mUnCheckedDrawable_Enable;
		if (mChecked) {
			resId = mEnabled ? mCheckedDrawable_Enable : mCheckedDrawable_Disable;
		} else {
			resId = mEnabled ? mUnCheckedDrawable_Enable : mUnCheckedDrawable_Disable;
		}

		mResLoader.setImageResource(mImageView, resId);
		mTextView.setEnabled(mEnabled);

	}

	public void setTextColor(int color) {
		if (mTextView == null) {
			return;
		}
		mTextView.setTextColor(color);
	}

	public void setTextSize(int unit, final float size) {
		if (mTextView == null) {
			return;
		}
		mTextView.setTextSize(unit, size);
	}
}
