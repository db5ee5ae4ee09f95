/*
 * Implements the runner that a container activity calls to become the settings screen. run()
 * stores the activity and intent, removes the title bar, and reads the orientation flag from the
 * intent. It then installs a SettingControl. That control's onCreateControl later sets a
 * SettingView as the content, so run() must happen before that lifecycle callback.
 */
package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class SettingLayer implements LoginDasReporter.IntentRunner{

    private final static String logTag = "SettingLayer";
    private Activity activity;
    private Intent intent;
    private boolean landScape=false;
    @Override
    public void run(ActivityContainer context, Intent intent) {
        activity = (Activity) context;
        this.intent = intent;
        // Window features must be requested before any content view is set, and that only happens
        // later in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        if (intent != null) {
            // A missing extra, or a null intent, leaves landScape false, so the screen is laid out
            // as portrait.
            landScape = intent.getBooleanExtra("screen_orientation", false);
           }
        SupportUtils.setOrientation(landScape, activity);
        // The container must also be an ActivityCallback. If the cast or the setup throws, the
        // error is logged and the activity runs without this control.
        try {
            ((ActivityCallback) activity).setActivityControl(new SettingControl(context));

        } catch (Throwable ex) {
            SdkLogger.logError(logTag, "error on set control", ex
                    .getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * A non-static inner class that reads the outer activity, intent and landScape. These fields
     * are set by run(), so the control only works after run() has stored them.
     */
    private class SettingControl extends BaseActivityControl {

        public SettingControl(ActivityContainer activity) {
            super(activity);
        }

        @Override
        public void onBackPressedControl() {
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            SdkLogger.logDebug(logTag, "onCreateControl Entry!");
            super.onCreateControl(savedInstanceState);
            // Unless the intent carries this extra, the window background is cleared, and only
            // this view's own drawing remains.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            SettingView container = new SettingView(activity,landScape);

            activity.setContentView(container);

        }

        @Override
        public void onDestroyControl() {
            SdkLogger.logDebug(logTag, "onDestroyControl Entry!");
            super.onDestroyControl();
        }
    }
}
