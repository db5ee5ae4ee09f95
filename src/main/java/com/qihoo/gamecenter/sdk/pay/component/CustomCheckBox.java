/*
 * Makes a TextView act as a check box by swapping its left compound drawable between a checked and
 * an unchecked image, keeping the state in mIsChecked. setChecked updates the state and image.
 * With its second argument true, setChecked also installs a listener that toggles on click.
 * setOnClickListener instead wraps the caller's listener so the toggle runs first and the caller
 * sees the new state. The two install paths replace each other, so whichever runs last decides
 * what a click does.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;

public class CustomCheckBox extends TextView {

    private static final int CHECKED_DRAWABLE = 1073741907;
    private static final int UNCHECKED_DRAWABLE =
            1073741908;

    private ResourceLoader mResLoader;
    private boolean mIsChecked = false;

    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes false so a toggle does not reinstall this listener.
            setChecked(!mIsChecked, false);
        }
    };

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mResLoader = ResourceLoader.getInstance(context);
        setClickable(true);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    /**
     * Wraps the given listener so that the checked state toggles before it runs.
     */
    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickListener.onClick(v);
                if (l != null) {
                    l.onClick(v);
                }
            }
        });
    }

    /**
     * Sets the checked state of the view.
     *
     * @param isChecked            the new checked state
     * @param isSetOnClickListener if true, installs the toggling click listener.
     */
    public void setChecked(boolean isChecked, boolean isSetOnClickListener) {
        // No image shows until this is first called, because the constructor sets none.
        mIsChecked = isChecked;
        if (mIsChecked) {
            mResLoader.setCompoundDrawables(this, CHECKED_DRAWABLE, 0, 0, 0);
        } else {
            mResLoader.setCompoundDrawables(this, UNCHECKED_DRAWABLE, 0, 0, 0);
        }
        if (isSetOnClickListener) {
            super.setOnClickListener(mClickListener);
        }
    }
}
