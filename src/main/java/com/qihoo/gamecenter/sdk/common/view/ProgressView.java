/*
 * Provides a full-screen overlay, hidden at first, that centers a panel with a spinner, a finish
 * icon and a tip line. show and show(String) start the spinner and make the overlay visible;
 * showFinish stops the spinner and swaps in the finish icon; hide stops the spinner and takes the
 * overlay out of layout. The icons and the panel background are loaded through DrawableResLoader,
 * and each resource id is chosen by comparing SDKVersion.SDK_NEW_VERSION_CODE with 792.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.drawable.DrawableResLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class ProgressView extends LinearLayout {

    private ImageView mProgress;
    private ImageView mProgressCenter;
    private ImageView mFinish;
    private View mProLayout;

    private TextView mTipsView;

    /**
     * @param context
     */
    public ProgressView(Context context) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        // Because the overlay is clickable, it takes touches while visible, so views beneath it
        // don't react.
        setClickable(true);

        initUI(context);
    }

    /**
     * The image turns about its center, one full turn every 1000 ms at constant speed, repeating
     * without end. setAnimation only attaches the animation, which starts when the view is next
     * drawn, and show calls this before making the overlay visible.
     */
    private void animatedRotate(ImageView v) {
        mFinish.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        //设置旋转动画背景
        int drawableResId = 1073742054;
        if(SDKVersion.SDK_NEW_VERSION_CODE<792){
            drawableResId = 1073741833;
        }
        v.setBackgroundDrawable(DrawableResLoader.loadDrawable(getContext(), "360sdk_res/res_816.dat", drawableResId));
        RotateAnimation animation = new RotateAnimation(0.0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        v.setAnimation(animation);
    }

    /**
     * 初始化UI
     *
     * @param context
     */
    private void initUI(Context context) {
        LinearLayout w;
        FrameLayout wf;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        w = new LinearLayout(context);
        w.setLayoutParams(params);
        w.setGravity(Gravity.CENTER);
        // The panel keeps a minimum size of 300 × 90 dp even for a short tip.
        w.setMinimumWidth(DeviceUtils.dpToPx(context, 300));
        w.setMinimumHeight(DeviceUtils.dpToPx(context, 90));

        int drawableResId = -1073741548;
        if(SDKVersion.SDK_NEW_VERSION_CODE<792){
            drawableResId = -1073741812;
        }
        w.setBackgroundDrawable(
                DrawableResLoader.loadDrawable(context, "360sdk_res/res_816.dat", drawableResId));
        addView(w);

        LinearLayout.LayoutParams progressParamsMargin = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParamsMargin.rightMargin = DeviceUtils.dpToPx(context, 8);

        wf = new FrameLayout(context);
        wf.setLayoutParams(progressParamsMargin);
        // Both spinner images share one 25 dp FrameLayout slot, so they stack on top of each
        // other; mProgressCenter stays hidden in this class.
        FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(context, 25), DeviceUtils.dpToPx(context, 25));
        mProgress = new ImageView(context);
        mProgress.setLayoutParams(progressParams);
        mProgressCenter = new ImageView(context);
        mProgressCenter.setLayoutParams(progressParams);
        mProgressCenter.setVisibility(View.GONE);
        wf.addView(mProgress);
        wf.addView(mProgressCenter);
        w.addView(wf);

        mFinish = new ImageView(context);
        // mFinish reuses the spinner slot's params, so it gets the same 8 dp right margin; it has
        // no image until showFinish.
        mFinish.setLayoutParams(progressParamsMargin);

        w.addView(mFinish);

        mTipsView = new TextView(context);
        mTipsView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTipsView.setTextColor(Color.BLACK);
        // The size is in dip, so unlike sp it does not follow the user's font scale.
        mTipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        mTipsView.setPadding(0, 0, 0, 0);
        mTipsView.setIncludeFontPadding(false);

        w.addView(mTipsView);


        // Kept so that setProgressBgTransparent can remove the panel background later.
        mProLayout = w;
    }

    /**
     * 设置进度界面背景为透明
     */
    public void setProgressBgTransparent() {
        if (mProLayout == null) {
            return;
        }
        mProLayout.setBackgroundDrawable(null);
    }

    /**
     * 隐藏
     */
    public void hide() {
        // clearAnimation is needed because the animation repeats without end; show attaches a new
        // one each time.
        setVisibility(GONE);
        mProgress.clearAnimation();
    }

    /**
     * 是否显示中
     */
    public boolean isShowing(){
        // Checks only this view's own visibility flag, not whether it is attached or whether its
        // parents are shown.
        return getVisibility() == VISIBLE;
    }

    /**
     * 设置进度条的文字
     * @param tips
     */
    public void setViewTips(String tips) {
        this.mTipsView.setText(tips);
    }

    /**
     * 显示
     */
    public void show() {
        animatedRotate(mProgress);
        setVisibility(VISIBLE);
    }

    /**
     * 显示完成状态
     */
    public void showFinish() {
        // The spinner is stopped and hidden before mFinish is shown; the next show hides mFinish
        // again.
        mProgress.clearAnimation();
        mProgress.setVisibility(GONE);
        mFinish.setVisibility(VISIBLE);
        //设置完成图标背景
        int drawableResId = 1073742133;
        if(SDKVersion.SDK_NEW_VERSION_CODE<792){
            drawableResId = 1073741837;
        }
        mFinish.setBackgroundDrawable(
                DrawableResLoader.loadDrawable(getContext(), "360sdk_res/res_816.dat", drawableResId));
    }

    /**
     * 显示进度条
     * @param tip
     */
    public void show(String tip) {
        // The tip is set before show, so it is in place when the overlay appears.
        setViewTips(tip);
        show();
    }

}
