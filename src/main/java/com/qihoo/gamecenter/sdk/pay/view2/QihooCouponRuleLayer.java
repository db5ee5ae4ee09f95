/*
 * Hosts a coupon-rule screen inside an SDK container activity. run stores the container activity
 * and its intent, sets orientation from the current configuration, and installs a
 * CouponRuleControl whose lifecycle hooks share this object's fields. onCreateControl builds a
 * QihooCouponRuleWindow from the stored intent and makes it the content view, and the first
 * window-focus change calls init on it once. run must therefore come before the container creates
 * the screen.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class QihooCouponRuleLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "QihooCouponRuleLayer";
    private Activity activity;
    private Intent intent;
    private QihooCouponRuleWindow window;
    /**
     * Set after the first focus change, so later focus changes, such as returning from a dialog,
     * do not run window.init again.
     */
    private boolean initialized = false;

    class CouponRuleControl extends BaseActivityControl {
        public CouponRuleControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onBackPressedControl(){
            // Back finishes the activity only after onCreateControl has built the window; before
            // that the press is ignored, and the base handler is not called in either case.
            if (QihooCouponRuleLayer.this.window != null)
                QihooCouponRuleLayer.this.activity.finish();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            QihooCouponRuleLayer.this.activity.getWindow().setBackgroundDrawable(null);
            QihooCouponRuleLayer.this.window = new QihooCouponRuleWindow(
                    QihooCouponRuleLayer.this.activity,
                    QihooCouponRuleLayer.this.intent);
            QihooCouponRuleLayer.this.activity.setContentView(QihooCouponRuleLayer.this.window);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (QihooCouponRuleLayer.this.initialized) {
                return;
            }
            QihooCouponRuleLayer.this.window.init();
            QihooCouponRuleLayer.this.initialized = true;
        }
    }

    @Override
    public void run(ActivityContainer activityContainer, Intent intent) {
        this.activity = ((Activity) activityContainer);
        this.intent = intent;
        // The flag is true only for ORIENTATION_LANDSCAPE; portrait and undefined both give false.
        SupportUtils.setOrientation(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, this.activity);
        try {
            ((ActivityCallback) this.activity).setActivityControl(new CouponRuleControl(activityContainer));
        } catch (Throwable e) {
            // A container that is not an ActivityCallback, or a failing setActivityControl, is
            // only logged, and the screen is then left without this control.
            SdkLogger.logError(TAG, "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
