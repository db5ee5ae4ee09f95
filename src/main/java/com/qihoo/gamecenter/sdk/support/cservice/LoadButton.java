/*
 * A small load control that stacks a gray text button and a spinning CustProgressBar, both
 * centered, in this FrameLayout and swaps between them. With autoLoad false, tapping the button
 * hides it, shows the progress bar and reports "load_btn_to_load"; tapping the progress bar
 * reverses this and reports "load_btn_to_stop" through OnLoadButtonListener. With autoLoad true,
 * only the progress bar is built, mButton stays null and no tap handlers exist.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class LoadButton extends FrameLayout {

    private boolean mAutoLoad;
    private TextView mButton;
    private CustProgressBar mProgressBar;
    private Context mContext;
    private OnLoadButtonListener mListener;

    public interface OnLoadButtonListener {
        void onStateChange(View v, String state);
    }

    /**
     * mButton is null-checked because autoLoad mode never creates it.
     */
    public void gone() {
        if (mButton != null)
            mButton.setVisibility(View.GONE);
        mProgressBar.hide();
    }

    public void reset() {
        // Does nothing in autoLoad mode. bringChildToFront moves the button to the end of the
        // FrameLayout's drawing order, above the progress bar.
        if (!mAutoLoad) {
            this.bringChildToFront(mButton);
            mProgressBar.hide();
            mButton.setVisibility(View.VISIBLE);
        }
    }

    public void setBtnLabel(String label) {
        if (mButton != null)
            mButton.setText(label);
    }

    public void setOnBtnClickListener(OnLoadButtonListener listener) {
        this.mListener = listener;
    }

    /**
     * Returns true only when the progress bar was GONE and is now shown. In manual mode it starts
     * INVISIBLE, so this returns false until it becomes GONE.
     */
    public boolean show() {
        int visibility = mProgressBar.getVisibility();
        if (visibility == View.GONE) {
            mProgressBar.show();
            return true;
        } else {
            return false;
        }
    }

    private void buildChildren() {
        if (!mAutoLoad) {
            FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    DeviceUtils.dpToPx(mContext, 30)
            );
            btnParams.gravity = Gravity.CENTER;
            mButton = new TextView(mContext);
            mButton.setGravity(Gravity.CENTER);
            mButton.setTextColor(Color.BLACK);
            mButton.setLayoutParams(btnParams);
            mButton.setBackgroundColor(Color.LTGRAY);
            mButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Raises the progress bar above the now-invisible button so that its own click
                    // handler receives the tap that stops loading.
                    bringChildToFront(mProgressBar);
                    view.setVisibility(View.INVISIBLE);
                    mProgressBar.show();
                    if (mListener != null) {
                        mListener.onStateChange(view, "load_btn_to_load");
                    }
                }
            });
            this.addView(mButton);
        }

        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        progressParams.width = progressParams.height = DeviceUtils.dpToPx(mContext, 25f);
        progressParams.gravity = Gravity.CENTER;
        mProgressBar = new CustProgressBar(mContext, "qihoo_loadingmotion.png");
        mProgressBar.setLayoutParams(progressParams);
        if (!mAutoLoad) {
            mProgressBar.setVisibility(View.INVISIBLE);
            mProgressBar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    bringChildToFront(mButton);
                    mProgressBar.hide();
                    mButton.setVisibility(View.VISIBLE);
                    if (mListener != null) {
                        mListener.onStateChange(view, "load_btn_to_stop");
                    }
                }
            });
        }
        this.addView(mProgressBar);
    }

    public LoadButton(Context context) {
        this(context, false);
    }

    public LoadButton(Context context, boolean autoLoad) {
        super(context);
        this.mContext = context;
        this.mAutoLoad = autoLoad;
        // Disables only this FrameLayout; the children built next handle their own clicks.
        setEnabled(false);
        buildChildren();
    }

}
