package com.qihoo.gamecenter.sdk.qrpay;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * Spinner shown while the QR pay screen waits for the order or the pay result; it uses the same
 * drawables and turn as the pay loading dialog.
 */
public class PluginLoadingView extends FrameLayout {
    private final ResourceLoader mResLoader;
    private final ImageView mSpinner;

    public PluginLoadingView(Context context) {
        super(context);
        mResLoader = ResourceLoader.getInstance(context);
        int size = DeviceUtils.dpToPx(context, 25.0f);
        ImageView bg = new ImageView(context);
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        mResLoader.setImageResource(bg, 1073742094);
        addView(bg, new FrameLayout.LayoutParams(size, size));
        mSpinner = new ImageView(context);
        addView(mSpinner, new FrameLayout.LayoutParams(size, size));
    }

    /** Shows the view and turns the spinner once per second until stopLoading. */
    public void startLoading() {
        setVisibility(VISIBLE);
        mResLoader.setViewBackground(mSpinner, 1073742092);
        RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setDuration(1000L);
        rotate.setInterpolator(new LinearInterpolator());
        mSpinner.startAnimation(rotate);
    }

    /** Stops the spinner and hides the view. */
    public void stopLoading() {
        mSpinner.clearAnimation();
        setVisibility(GONE);
    }
}
