/*
 * A LinearLayout holding one image and one text view, whose order and axis are fixed by
 * initialize(int). Until that call neither child exists, so every setter here does nothing and
 * getPaint returns null. The orientation code picks the axis by its absolute value and the order
 * by its sign. setImageDrawable reads the stored code to decide on an extra margin. The text view
 * has weight 1, so it takes whatever space the image leaves.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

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

public class PayImgTextView extends LinearLayout implements PayLayoutInitializer {

    protected ResourceLoader mResLoader;

    private ImageView mImg;
    private int mOrientation;
    private TextView mText;

    public PayImgTextView(Context context) {
        super(context);

        mResLoader = ResourceLoader.getInstance(context);

        setOrientation(HORIZONTAL_LAYOUT);
        setGravity(Gravity.CENTER);
    }

    public Paint getPaint() {
        if (mText != null)
            return mText.getPaint();

        // no text view before initialize()
        return null;
    }

    /**
     * Rebuilds both children on every call, dropping any text, image or settings applied earlier.
     * Example: -65281 has absolute value VERTICAL_LAYOUT, so the layout is vertical, and because
     * it is negative the text goes above the image. 65282 stays horizontal with the image first.
     */
    @Override
    public void initialize(int orientation) {
        removeAllViews();

        mOrientation = orientation;

        setOrientation(Math.abs(orientation) == VERTICAL_LAYOUT ? VERTICAL : HORIZONTAL);

        LayoutParams params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        mImg = new ImageView(getContext());
        mImg.setLayoutParams(params);

        params = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.weight = 1;
        mText = new TextView(getContext());
        mText.setGravity(Gravity.CENTER_VERTICAL);
        mText.setLayoutParams(params);

        if (orientation >= 0) {
            addView(mImg);
            addView(mText);
        } else {
            addView(mText);
            addView(mImg);
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        if (mText != null)
            mText.setEllipsize(where);
    }

    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, WRAP_CONTENT, WRAP_CONTENT);
    }

    /**
     * Each call installs fresh layout params, so a margin set earlier by setImageMargin is lost. A
     * null drawable hides the image with GONE, so the text takes its space instead.
     */
    public void setImageDrawable(Drawable drawable, int width, int heigth) {
        if (mImg != null && drawable != null) {
            mImg.setVisibility(View.VISIBLE);
            mImg.setImageDrawable(drawable);
            LayoutParams params = new LayoutParams(width, heigth);
            if (mOrientation == HORIZONTAL_REVERSED_LAYOUT)
                params.rightMargin = DeviceUtils.dpToPx(getContext(), 5);
            updateViewLayout(mImg, params);
        } else {
            if (mImg != null)
                mImg.setVisibility(View.GONE);
        }
    }

    /**
     * The cast holds because the image always gets LinearLayout params, either from initialize or
     * from setImageDrawable.
     */
    public void setImageMargin(int rightMargin, int... others) {
        if (mImg != null) {
            LayoutParams layoutParams = (LayoutParams) mImg.getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            updateViewLayout(mImg, layoutParams);
        }
    }

    /**
     * A null result from the loader hides the image, as in setImageDrawable.
     */
    public void setImageRes(int resId) {
        setImageDrawable(mResLoader.loadDrawable(resId));
    }

    public void setImgScaleType(ImageView.ScaleType scaleType) {
        if (mImg != null) {
            mImg.setScaleType(scaleType);
        }
    }

    public void setSingleLine() {
        if (mText != null)
            mText.setSingleLine();
    }

    public void setSingleLine(boolean singleLine) {
        if (mText != null)
            mText.setSingleLine(singleLine);
    }

    public void setText(CharSequence c) {
        if (mText != null)
            mText.setText(c);
    }

    public void setTextColor(int color) {
        if (mText != null)
            mText.setTextColor(color);
    }

    public void setTextColor(ColorStateList colors) {
        if (mText != null)
            mText.setTextColor(colors);
    }

    public void setTextSize(float size) {
        if (mText != null)
            mText.setTextSize(size);
    }

    public void setTextSize(int unit, float size) {
        if (mText != null)
            mText.setTextSize(unit, size);
    }
}
