/*
 * A translucent dark overlay with a centered box holding a spinning icon and a tip text. The
 * private LoadingHolder builds the box once and the constructor centers it. The tip is kept in
 * mTip and applied only in onAttachedToWindow, which also restarts the rotation, while
 * onDetachedFromWindow stops it. A setContent call therefore shows on the next attach, not while
 * the layout is already on screen.
 */
package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * 加载提示框
 */
public class ProgressLayout extends RelativeLayout {

    /**
     * Starts as the loading string from string resources; setContent overwrites it.
     */
    private String mTip;
    private LoadingHolder mHolder;

    public ProgressLayout(Context context) {
        super(context);
        mTip = StringResources.getString(StringResources.StringKey.process_loading);
        // Half-transparent black behind the box, dimming whatever lies under the overlay.
        setBackgroundColor(0x88000000);
        mHolder = new LoadingHolder();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mHolder.getView(context), params);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHolder != null) {
            mHolder.setTip(mTip);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mHolder != null) {
            mHolder.stopRotation();
        }
        // The rotation is stopped before the superclass detach runs.
        super.onDetachedFromWindow();
    }

    public void setContent(String loadingInfo) {
        mTip = loadingInfo;
    }

    /**
     * Owns the box views; getView builds them once and reuses them on later calls.
     */
    private class LoadingHolder {

        private ImageView loadingIcon;
        private TextView tipText;
        private ResourceLoader resourceLoader;
        private LinearLayout container;

        private void buildView(Context context) {
            container = new LinearLayout(context);
            resourceLoader = ResourceLoader.getInstance(context);

            container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));

            container.setGravity(Gravity.CENTER);
            container.setMinimumWidth(PayUtils.dipToPx(context, 300));
            container.setMinimumHeight(PayUtils.dipToPx(context, 90));
            int bgid = 0xc0000115;
            resourceLoader.setViewBackground(container, bgid);

            // A FrameLayout stacks the static icon under the rotating one, both 25dp square, so
            // they overlap exactly.
            FrameLayout iconContainer = new FrameLayout(context);

            // 背景图标
            ImageView secondIcon = new ImageView(context);
            resourceLoader.setViewBackground((View) secondIcon, 0x4000010e);

            FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(PayUtils.dipToPx(context, 25),
                    PayUtils.dipToPx(context, 25));
            iconContainer.addView(secondIcon, secondParams);

            // 旋转图标
            loadingIcon = new ImageView(context);

            // The rotating icon has no image until startRotation sets its background, so before
            // the first attach only the static icon shows.
            secondParams = new FrameLayout.LayoutParams(PayUtils.dipToPx(context, 25), PayUtils.dipToPx(context, 25));
            iconContainer.addView(loadingIcon, secondParams);

            // add container
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(PayUtils.dipToPx(context, 25),
                    PayUtils.dipToPx(context, 25));
            // The 8dp right margin separates the icon pair from the tip text.
            llp.rightMargin = PayUtils.dipToPx(context, 8);
            iconContainer.setLayoutParams(llp);
            container.addView(iconContainer);

            tipText = new TextView(context);
            tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT));
            tipText.setTextColor(Color.BLACK);
            // The 13.3dp size is passed through ToastUtil2.scaleFontSize before use.
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, ToastUtil2.scaleFontSize(context, 13.3f));

            container.addView(tipText);
        }

        public View getView(Context context) {
            // The first call builds the box. Later calls detach it from any earlier parent, since
            // a view that already has a parent cannot be added to another.
            if (container == null) {
                buildView(context);
            } else {
                ViewParent parent = container.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(container);
                }
            }
            return container;
        }

        private void startRotation(ImageView image) {
            resourceLoader.setViewBackground((View) image, 0x4000010c);
            // Pivot at the view's center (0.5 of its own size), one full 0-to-360 turn per 1000
            // ms, repeat count -1 for endless repetition, linear interpolation so the speed stays
            // constant.
            RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setRepeatCount(-1);
            animation.setDuration(1000);
            animation.setInterpolator(new LinearInterpolator());
            image.setAnimation(animation);
        }

        public void setTip(CharSequence tip) {
            if (tipText != null) {
                tipText.setText(tip);
            }
            if (loadingIcon != null) {
                // Any running animation is cleared first, so each call starts a fresh rotation.
                loadingIcon.clearAnimation();
                startRotation(loadingIcon);
            }
        }

        public void stopRotation() {
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
            }
        }
    }
}
