/*
 * Shows the quick-registration form. run applies the orientation from the intent and installs
 * RegisterControl. onCreateControl creates RegisterMainLayout from the activity and intent and
 * then places it inside a scroll view as the content. Back presses go to the form first and reach
 * the default handling only when the form does not consume them. The activity, intent and layout
 * are kept in outer fields that the inner control reads.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class RegisterLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "Register";
    private Activity activity;
    private Intent intent;
    private RegisterMainLayout mainLayout;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        this.activity = (Activity) container;
        this.intent = intent;

        // getExtras() must not be null; landscape is the default when the key is absent.
        boolean landscape = this.intent.getExtras().getBoolean("screen_orientation", true);
        LoginModuleUtils.setLandscapeOrientation(landscape, activity);

        try { // 用try来保证，正常的代码不要放在try里面，这样不容易查看堆栈
            ((ActivityCallback) activity).setActivityControl(new RegisterControl(container));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "set control in run error!", e);
        }
    }

    private class RegisterControl extends BaseActivityControl {
        public RegisterControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Order matters: attachLayout adds mainLayout to the scroll view, so the layout must
            // be created first.
            createMainLayout();

            attachLayout();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onBackPressedControl() {
            // True means the form consumed back and the screen stays as it is.
            if (mainLayout.onBackPressed()) {
                return;
            }
            super.onBackPressedControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }
    }

    private void createMainLayout() {
        mainLayout = new RegisterMainLayout(activity, intent);
    }
                
    private void attachLayout() {
        ScrollView sv = new ScrollView(activity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        sv.addView(mainLayout);
        // The scroll view is set as content 320 dp wide, wrapping its height and centered; these
        // parameters replace the ones set on it above.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(activity, 320), FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        activity.setContentView(sv, params);
    }
}
