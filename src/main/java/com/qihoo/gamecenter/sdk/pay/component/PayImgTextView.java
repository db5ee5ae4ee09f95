/*
 * Builds a horizontal row with an optional icon, a main label and a hidden secondary number text
 * grouped in an inner layout, followed by a hidden check mark at the row's right end. initialize
 * creates every child view. Each setter except setIsShowLastNum checks for a null child and does
 * nothing until initialize has run. The orientation passed to initialize is kept, and
 * setImageDrawable later uses it to decide whether to leave a gap to the right of the icon.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * @class  PayImgTextView
 * @brief  用作在列表中展示一个带图标的文字标签
 */
public class PayImgTextView extends LinearLayout implements PayViewInitializer {
    
    private ImageView mImg;
    private TextView mText;
    private TextView mLastNum;
    private ImageView mCheckImg;
    /**
     * Inner group holding icon, label and number; it gets weight 1 so the check mark keeps its own
     * space at the end of the row.
     */
    private LinearLayout cardLayout;
    
    /**
     * Value given to initialize; 65282 makes setImageDrawable add a right margin to the icon.
     */
    private int mOrientation;
    protected ResourceLoader mResLoader;

    public PayImgTextView(Context context) {
        super(context);
        
        mResLoader = ResourceLoader.getInstance(context);
        
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }
    
    /**
     * Returns the label's Paint, for example to measure text, or null before initialize.
     */
    public Paint getPaint() {
        if (mText != null) {
            return mText.getPaint();
        }   else {
            return null;
        }
    }

    @Override
    public void initialize(int orientation) {
        // Clears previous children, so calling initialize again rebuilds the row instead of
        // appending a second set.
        removeAllViews();
        
        mOrientation = orientation;

        cardLayout = new LinearLayout(getContext());
        // An absolute value of 65281 stacks icon, label and number vertically; any other value
        // lines them up horizontally.
        cardLayout.setOrientation(Math.abs(orientation) == 65281 ?
                LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        cardLayoutParams.weight = 1;
        cardLayout.setLayoutParams(cardLayoutParams);
        cardLayout.setGravity(Gravity.CENTER_VERTICAL);
        
        /**图标*/
        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mImg = new ImageView(getContext());
        mImg.setLayoutParams(imgLayoutParams);
        
        /**文字*/
        LinearLayout.LayoutParams txtLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mText = new TextView(getContext());
        mText.setGravity(Gravity.CENTER_VERTICAL);
        mText.setLayoutParams(txtLayoutParams);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 14.7f));
        
        mLastNum = new TextView(getContext());
        mLastNum.setLayoutParams(txtLayoutParams);
        // Stays hidden until setIsShowLastNum(true).
        mLastNum.setVisibility(View.GONE);
        mLastNum.setSingleLine();
        mLastNum.setGravity(Gravity.CENTER_VERTICAL);
        mLastNum.setTextColor(0xFF666666);
        mLastNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 14.7f));
        
        mCheckImg = new ImageView(getContext());
        mCheckImg.setLayoutParams(new LinearLayout.LayoutParams(
               DeviceUtils.dpToPx(getContext(), 15),
               DeviceUtils.dpToPx(getContext(), 15)));
        mCheckImg.setImageDrawable(mResLoader.loadDrawable(1073741906));
        // Hidden until setCheckImgVisible is called with View.VISIBLE.
        mCheckImg.setVisibility(View.GONE);
        
        cardLayout.addView(mImg);
        cardLayout.addView(mText);
        cardLayout.addView(mLastNum);
        addView(cardLayout);
        addView(mCheckImg);
    }
    
    /**
     * 设置选择框图标是否可见
     */
    public void setCheckImgVisible(int visible){
        // Expects a View visibility constant such as VISIBLE, INVISIBLE or GONE; it is ignored
        // before initialize.
        if(mCheckImg!=null){
            mCheckImg.setVisibility(visible);
        }
    }

    /**
     * {@link TextView#setEllipsize(TextUtils.TruncateAt)}
     */
    public void setEllipsize(TextUtils.TruncateAt where) {
        if (mText != null) {
           mText.setEllipsize(where);
        }
    }
    
    /**
     * {@link #setImageDrawable(Drawable, int, int)} </br>
     * params: dwidth = ViewGroup.LayoutParams.WRAP_CONTENT, dheight = ViewGroup.LayoutParams.WRAP_CONTENT
     */
    public void setImageDrawable(Drawable drawable) {
        setImageDrawable(drawable, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setImageDrawable(Drawable drawable, int dwidth, int dheigth) {
        // A null drawable hides the icon with GONE instead of clearing it, so the icon takes no
        // space in the row.
        if (mImg != null && drawable != null) {
            mImg.setVisibility(VISIBLE);
            mImg.setImageDrawable(drawable);
            // Fresh params replace any margin set earlier through setImageMargin.
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                    dwidth, dheigth);
            if (mOrientation == 65282) {
                imageParams.rightMargin = DeviceUtils.dpToPx(getContext(), 5);
            }
            mImg.setLayoutParams(imageParams);
            // The inner group switches from the WRAP_CONTENT width given in initialize to
            // MATCH_PARENT with weight 1, so it fills the row up to the check mark.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            updateViewLayout(cardLayout,params);
        }   else if (mImg != null) {
            mImg.setVisibility(GONE);
        }
    }
    
    public void setImageMargin(int rightMargin, int... topbottom) {
        if (mImg != null) {
            // The cast holds because initialize and setImageDrawable both give the icon
            // LinearLayout params; only the right margin is changed and the other values are kept.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mImg.getLayoutParams();
            layoutParams.rightMargin = rightMargin;
            mImg.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            updateViewLayout(cardLayout,params);
        }
    }
    
    public void setImageRes(int imgRes) {
        // The id is resolved by the shared ResourceLoader; setImageDrawable hides the icon if the
        // result is null.
        setImageDrawable(mResLoader.loadDrawable(imgRes));
    }
    
    public void setImgScaleType(ImageView.ScaleType scale) {
        if (mImg != null) {
            mImg.setScaleType(scale);
        }
    }
    
    public void setIsShowLastNum(boolean isshow){
        // This method can only show the number; passing false leaves the current visibility
        // unchanged. There is no null check here, so initialize must have run first.
        if(isshow){
            mLastNum.setVisibility(VISIBLE);
        }
    }
    public void setLastNumText(CharSequence text){
        if(mLastNum!=null){
            mLastNum.setText(text);
        }
    }
    
    public void setSingleLine() {
        if (mText != null) {
            mText.setSingleLine();
        }
    }
    
    public void setSingleLine(boolean singleLine) {
        if (mText != null) {
            mText.setSingleLine(singleLine);
        }
    }

    public void setText(CharSequence text) {
        if (mText != null) {
            mText.setText(text);
        }
    }
    
    /**
     * {@link TextView#setTextColor(int)}
     */
    public void setTextColor(int color) {
        if (mText != null) {
            mText.setTextColor(color);
        }
    }

    /**
     * {@link TextView#setTextColor(ColorStateList)}
     */
    public void setTextColor(ColorStateList colors) {
        if (mText != null) {
            mText.setTextColor(colors);
        }
    }
    
    /**
     * {@link TextView#setTextSize(float)}
     */
    public void setTextSize(float size) {
        if (mText != null) {
            // Changes only the main label, unlike the two-argument form, which also resizes the
            // number text.
            mText.setTextSize(size);
        }
    }
    
    /**
     * {@link TextView#setTextSize(int, float)}
     */
    public void setTextSize(int unit, float size) {
        if (mText != null) {
            mText.setTextSize(unit, size);
        }
        // The number text follows the label's size, so both are drawn at the same size.
        if (mLastNum != null) {
            mLastNum.setTextSize(unit, size);
        }
    }
}
