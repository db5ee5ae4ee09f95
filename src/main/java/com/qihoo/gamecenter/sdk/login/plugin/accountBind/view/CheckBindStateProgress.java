/*
 * Full-screen overlay that dims what lies beneath it and centers a 320dp-wide progress view with a
 * tip message. show(tips) starts the progress view, sets its text and makes the overlay visible,
 * hide() makes it GONE and stops the progress view, and isShow() reports the flag these two calls
 * keep.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class CheckBindStateProgress extends RelativeLayout {
    private ProgressView mProgressView;
    /**
     * Tracks only show/hide calls; the constructor sets it false without changing the overlay's
     * visibility.
     */
    private boolean mIsShow;

    public CheckBindStateProgress(Context context, String SDKVer) {
        super(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
        this.setGravity(Gravity.CENTER);
        // Being clickable, the overlay consumes touches, so views beneath it get no taps while it
        // is visible.
        this.setClickable(true);

        mProgressView = new ProgressView(context);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 320), ViewGroup.LayoutParams.WRAP_CONTENT);
        mProgressView.setLayoutParams(progressParams);
        addView(mProgressView);
        mIsShow = false;
    }

    public void hide() {
        setVisibility(View.GONE);
        mProgressView.hide();
        mIsShow = false;
    }

    public boolean isShow() {
        return mIsShow;
    }

    public void show(String tips) {
        mProgressView.show();
        mProgressView.setViewTips(tips);
        setVisibility(View.VISIBLE);
        mIsShow = true;
    }
}
