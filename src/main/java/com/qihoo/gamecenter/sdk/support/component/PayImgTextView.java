/*
 * A LinearLayout holding one image and one text view, both created by initialize(orientation),
 * which also sets the axis and the order of the two children. Until initialize runs the child
 * views are null, so every setter on them does nothing and getPaint returns null. The text view
 * takes the remaining space through weight 1. setImageDrawable replaces the image's layout params
 * each time it runs, discarding any margin set earlier.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class PayImgTextView extends LinearLayout implements DialogHost {
	protected ResourceLoader mResLoader;
	private TextView mText;
	private ImageView mImg;
	/**
	 * Kept so setImageDrawable adds the trailing margin only for ORIENTATION_HORIZONTAL_END.
	 */
	private int mOrientation;

	public PayImgTextView(Context context) {
		super(context);
		this.mResLoader = ResourceLoader.getInstance(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	public Paint getPaint() {
		if (this.mText != null) {
			return this.mText.getPaint();
		}

		return null;
	}

	@Override
	public void initialize(int orientation) {
		// Removes earlier children so that calling initialize again rebuilds the pair instead of
		// adding a second one.
		removeAllViews();
		this.mOrientation = orientation;
		// Only the absolute value picks the axis: 65281 or -65281 give VERTICAL, any other value
		// gives HORIZONTAL.
		setOrientation(Math.abs(orientation) == ORIENTATION_VERTICAL ? LinearLayout.VERTICAL
				: LinearLayout.HORIZONTAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.mImg = new ImageView(getContext());
		this.mImg.setLayoutParams(params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0F;
		this.mText = new TextView(getContext());
		this.mText.setGravity(Gravity.CENTER_VERTICAL);
		this.mText.setLayoutParams(params);

		// The sign picks the order: zero or positive puts the image first, negative puts the text
		// first; the DialogHost constants are all non-negative, so only negated codes reverse the
		// order.
		if (orientation >= 0) {
			addView(mImg);
			addView(mText);
		}else {
			addView(mText);
			addView(mImg);
		}
	}

	public void setEllipsize(TextUtils.TruncateAt at) {
		if (this.mText != null)
			this.mText.setEllipsize(at);
	}

	public void setImageDrawable(Drawable drawable) {
		setImageDrawable(drawable, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sets only the right margin, which a later setImageDrawable overwrites with new params.
	 */
	public void setImageMargin(int margin, int... params) {
		if (this.mImg != null) {
			LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) this.mImg
					.getLayoutParams();

			lParams.rightMargin = margin;

			updateViewLayout(this.mImg, lParams);
		}
	}

	/**
	 * A null drawable hides the image rather than clearing it, and a non-null one makes it visible
	 * again. The fresh params drop any margin from setImageMargin; for ORIENTATION_HORIZONTAL_END
	 * a 5 dp right margin is added to space the image from the text.
	 */
	public void setImageDrawable(Drawable drawable, int width, int heigth) {
		if ((this.mImg != null) && (drawable != null)) {
			this.mImg.setVisibility(View.VISIBLE);
			this.mImg.setImageDrawable(drawable);
			
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width, heigth);

			if(this.mOrientation == DialogHost.ORIENTATION_HORIZONTAL_END) {
				lParams.rightMargin = DeviceUtils.dpToPx(this.getContext(), 5.0F);
			}
			
			updateViewLayout(this.mImg, lParams);
		} else if (this.mImg != null)
			this.mImg.setVisibility(View.GONE);
	}

	/**
	 * The id is resolved through ResourceLoader; if that yields null, the image is hidden.
	 */
	public void setImageRes(int drawableId) {
		setImageDrawable(this.mResLoader.loadDrawable(drawableId));
	}

	public void setImgScaleType(ImageView.ScaleType scaleType) {
		if (this.mImg != null)
			this.mImg.setScaleType(scaleType);
	}

	public void setSingleLine() {
		if (this.mText != null)
			this.mText.setSingleLine();
	}

	public void setSingleLine(boolean on) {
		if (this.mText != null)
			this.mText.setSingleLine(on);
	}

	public void setText(CharSequence text) {
		if (this.mText != null)
			this.mText.setText(text);
	}

	public void setTextColor(int color) {
		if (this.mText != null)
			this.mText.setTextColor(color);
	}

	public void setTextColor(ColorStateList colors) {
		if (this.mText != null)
			this.mText.setTextColor(colors);
	}

	public void setTextSize(float size) {
		if (this.mText != null)
			this.mText.setTextSize(size);
	}

	public void setTextSize(int unit, float size) {
		if (this.mText != null)
			this.mText.setTextSize(unit, size);
	}
}
