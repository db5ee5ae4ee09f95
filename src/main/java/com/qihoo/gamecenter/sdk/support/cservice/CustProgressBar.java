/*
 * Draws a small spinner. show applies the bar image and starts an endless rotation, and hide stops
 * it and hides the whole view.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * A 20dp spinner centred (Gravity.CENTER) in this frame: a fixed image with a rotating bar stacked
 * over it.
 */
public class CustProgressBar extends FrameLayout {
    private Context mContext;
    private ImageView mBar;

    public CustProgressBar(Context context, String text) {
        super(context);
        this.mContext = context;
        FrameLayout progress = new FrameLayout(context);
        LayoutParams slp = new LayoutParams(DeviceUtils.dpToPx(context, 20.0f), DeviceUtils.dpToPx(context, 20.0f));
        slp.gravity = Gravity.CENTER;
        progress.setLayoutParams(slp);
        ImageView cimage = new ImageView(context);
        cimage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        cimage.setScaleType(ImageView.ScaleType.FIT_XY);
        // The fixed image is the bottom layer, and the bar added after it is drawn on top.
        ResourceLoader.getInstance(context).setImageResource(cimage, 1073742094);
        progress.addView(cimage);
        this.mBar = new ImageView(context);
        this.mBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progress.addView(this.mBar);
        addView(progress);
    }

    /**
     * Spins the bar a full turn per second about its own centre. The linear interpolator keeps the
     * speed even, and the rotation repeats forever until hide clears it. The bar image is applied
     * here, so it is absent until the first show.
     */
    private void animatedRotate() {
        ResourceLoader.getInstance(this.mContext).setViewBackground(this.mBar, 1073742092);
        RotateAnimation ra = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setRepeatCount(Animation.INFINITE);
        ra.setDuration(1000);
        ra.setInterpolator(new LinearInterpolator());
        this.mBar.setAnimation(ra);
    }

    /**
     * Clearing the animation stops the endless rotation, which would otherwise keep running while
     * the view is hidden.
     */
    public void hide() {
        this.mBar.setVisibility(View.GONE);
        this.mBar.clearAnimation();
        setVisibility(View.GONE);
    }

    /**
     * Each call re-applies the bar image and sets a fresh rotation before making the bar and this
     * view visible.
     */
    public void show() {
        animatedRotate();
        this.mBar.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }
}
