/*
 * Sets up a host Activity for Weibo binding. run stores the container and intent, sets the
 * orientation, requests the window features, and installs BindActivityControl. That control
 * supplies the lifecycle behaviour: it builds WeiBoBindView on create, reports "null" and finishes
 * on back, and clears the view's history and cookies on destroy.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibolayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;

public class BindSinaWeiboLayer implements LoginDasReporter.IntentRunner {

    private static final String TAG = "BindSinaWeiboLayer";

    private Activity activity;

    private Intent intent;

    private WeiBoBindView bindView;

    @Override
    public void run(final ActivityContainer container, final Intent extra) {
        activity = (Activity) container;
        intent = extra;
        // getExtras must not be null here. A missing screen_orientation flag defaults to true.
        LoginModuleUtils.setLandscapeOrientation(extra.getExtras().getBoolean("screen_orientation", true),activity);
        // Window features have to be requested before any content is set, and the content is set
        // later in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.requestWindowFeature(Window.FEATURE_PROGRESS);
        // If the Activity is not an ActivityCallback, the cast fails, the error is logged, and no
        // control is installed.
        try {
            ((ActivityCallback) activity).setActivityControl(new BindActivityControl(container));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "", e);
        }

    }

    private class BindActivityControl extends BaseActivityControl {

        public BindActivityControl(final ActivityContainer mActivityContainer) {
            super(mActivityContainer);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
        }

        @Override
        public void onBackPressedControl() {
            super.onBackPressedControl();
            ((ActivityCallback) activity).execCallback("null");
            activity.finish();
        }

        @Override
        public void onCreateControl(final Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // WeiBoBindView reads the intent stored by run, so run must come before creation.
            bindView = new WeiBoBindView(activity, intent);
            activity.setContentView(bindView);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // Relies on onCreateControl having created bindView.
            bindView.onFinish();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

    }


}
