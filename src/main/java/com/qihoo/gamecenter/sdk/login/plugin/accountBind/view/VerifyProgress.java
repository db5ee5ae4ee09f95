/*
 * A full-screen, semi-transparent overlay that centers a ProgressView and takes touches so views
 * beneath it do not get them. show and showSuccess make it visible with a tip text: show puts the
 * ProgressView in its running state, and showSuccess puts it in its finished state. hide collapses
 * the overlay. mIsShow records which of these was called last, so isShow answers without checking
 * the view's visibility.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class VerifyProgress extends RelativeLayout {

    private ProgressView mProgressView;

    /**
     * Set only by show, showSuccess and hide; setVisibility called directly elsewhere does not
     * update it.
     */
    private boolean mIsShow;

    public VerifyProgress(Context context, String uiVer) {
        super(context);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The alpha of 80 out of 255 makes the dark gray scrim about 31% opaque.
        setBackgroundColor(Color.argb(80, 40, 40, 40));
        setGravity(Gravity.CENTER);
        // Being clickable makes the overlay consume touches, so controls under it cannot be
        // pressed while it is shown.
        setClickable(true);
        mProgressView = new ProgressView(context);
        // The ProgressView is 320dp wide and wraps its height, centered by the gravity set above.
        mProgressView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context,
                320.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mProgressView);
        mIsShow = false;
    }

    public void hide() {
        setVisibility(View.GONE);
        // The overlay is hidden before the inner ProgressView is told to hide.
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

    public void showSuccess(String tips) {
        // Same steps as show, except the ProgressView is switched to its finished state rather
        // than started.
        mProgressView.showFinish();
        mProgressView.setViewTips(tips);
        setVisibility(View.VISIBLE);
        mIsShow = true;
    }
}
