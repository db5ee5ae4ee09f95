/*
 * Hosts the set-payment-password screen in an SDK container activity. run keeps the activity and
 * intent, applies the current orientation and installs a SetPayPwdControl. Its onCreateControl
 * builds a QihooSetPayPwdWindow from that intent as the content view, and the first focus change
 * calls init on it. On back, the control returns the stored pay_pwd_switch value to the caller
 * before the base back handling runs.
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
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class QihooSetPayPwdLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "QihooSetPayPwdLayer";
    /**
     * Public request code for starting this screen for a result; nothing in this class reads it.
     */
    public static final int REQUEST_SET_PAY_PWD = 1009;
    private Activity activity;
    private Intent intent;
    private QihooSetPayPwdWindow window;
    /**
     * Guards window.init so that it runs once, on the first focus change after onCreateControl has
     * set window.
     */
    private boolean initialized = false;

    @Override
    public void run(ActivityContainer activityContainer, Intent intent) {
        this.activity = ((Activity) activityContainer);
        this.intent = intent;
        // True only when the configuration reports ORIENTATION_LANDSCAPE; it is computed from the
        // activity before any control exists.
        SupportUtils.setOrientation(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, this.activity);
        try {
            ((ActivityCallback) this.activity).setActivityControl(new SetPayPwdControl(activityContainer));
        } catch (Throwable e) {
            // Failures such as a container that is not an ActivityCallback are logged and
            // swallowed rather than passed to the caller of run.
            SdkLogger.logError(TAG, "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    class SetPayPwdControl extends BaseActivityControl {
        public SetPayPwdControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            QihooSetPayPwdLayer.this.activity.getWindow().setBackgroundDrawable(null);
            QihooSetPayPwdLayer.this.window = new QihooSetPayPwdWindow(QihooSetPayPwdLayer.this.activity, QihooSetPayPwdLayer.this.intent);
            QihooSetPayPwdLayer.this.activity.setContentView(QihooSetPayPwdLayer.this.window);
        }

        @Override
        public void onBackPressedControl() {
            // The result reports the "pay_pwd_switch" preference as read when the screen is left,
            // before the activity finishes. Code 0 is RESULT_CANCELED, so callers must read the
            // extra rather than the code.
            Intent it = new Intent();
            int payPwdSwitch = PrefsHelper.getInt(QihooSetPayPwdLayer.this.activity, "pay_pwd_switch");
            it.putExtra("pay_pwd_switch",payPwdSwitch);
            QihooSetPayPwdLayer.this.activity.setResult(0,it);
            super.onBackPressedControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (QihooSetPayPwdLayer.this.initialized) {
            	return;
            }
            // Runs on the first focus change whether hasFocus is true or false.
            QihooSetPayPwdLayer.this.window.init();
            QihooSetPayPwdLayer.this.initialized = true;
        }

    }
}
