/*
 * Hosts the wallet screen in an SDK container activity and handles login-expiry signals that
 * arrive while it is open. run stores the activity and intent, applies the current orientation and
 * installs a WalletControl. Its onCreateControl builds a QihooWalletWindow as the content view,
 * and the first focus change initializes it. Back asks the window for its quit dialog. A new
 * intent carrying either of two action codes opens a non-cancelable dialog, and confirming it
 * sends that code's pay result through the container callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

public class QihooWalletLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "QihooWalletLayer";
    private Activity activity;
    private Intent intent;
    private QihooWalletWindow window;
    /**
     * Set once window.init has run, so repeated focus changes skip it.
     */
    private boolean initialized = false;

    class WalletControl extends BaseActivityControl {
        public WalletControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onBackPressedControl(){
            // Back never reaches the base handler here; with no window yet, the press is ignored.
            if (QihooWalletLayer.this.window != null) {
                QihooWalletLayer.this.window.showQuitDialog();
            }
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            QihooWalletLayer.this.activity.getWindow().setBackgroundDrawable(null);
            QihooWalletLayer.this.window = new QihooWalletWindow(QihooWalletLayer.this.activity, QihooWalletLayer.this.intent);
            QihooWalletLayer.this.activity.setContentView(QihooWalletLayer.this.window);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
        }

        @Override
        public void onNewIntentControl(Intent intent) {
            if(intent==null)
                return;
            // Defaults to -1 when the extra is absent, which matches neither login code, so such
            // intents only reach the base handler.
            final int code = intent.getIntExtra("action_code", -1);
            String msg = intent.getStringExtra("action_title");
            // Result codes that signal an invalid login session
            if (code==4010201||code == 4009911) {
                QihooWalletLayer.this.showLoginExpiredDialog(code,msg);
            }
            // The base handler runs after the dialog is requested, but a null intent returns early
            // and never reaches it.
            super.onNewIntentControl(intent);
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            if (QihooWalletLayer.this.initialized) {
                return;
            }
            QihooWalletLayer.this.window.init();
            QihooWalletLayer.this.initialized = true;
        }
    }

    @Override
    public void run(ActivityContainer activityContainer, Intent intent) {
        this.activity = ((Activity) activityContainer);
        this.intent = intent;
        SupportUtils.setOrientation(this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, this.activity);
        try {
            ((ActivityCallback) this.activity).setActivityControl(new WalletControl(activityContainer));
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "error on set control", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog whose only way out is the right button, because cancel and outside touch are
     * both disabled. Confirming passes PayHelper's result message for code to the container
     * callback and finishes the activity.
     */
    private final void showLoginExpiredDialog(final int code,String msg) {
        PayDialog dialog = new PayDialog(activity);
        dialog.initialize(0);
        dialog.setRightButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityCallback) activity).execCallback(PayHelper.getPayResultMessage(code));
                activity.finish();
            }
        }, -1073741610, -1073741608);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.applyMinSize(false);
        // The message width is 310 dp converted to pixels for this device, and the height wraps
        // the text.
        dialog.setMessageWithGravity("登录已失效,请重新登录", Gravity.CENTER, new FrameLayout.LayoutParams(DeviceUtils.dpToPx(activity, 310.0f), FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setBackgroundRes(-1073741636);
        dialog.show();
        // If the dialog could not be shown, the same result is delivered at once and the activity
        // is finished unless it is already finishing, so the caller still gets an answer.
        if (dialog.isShowFailed()) {
            ((ActivityCallback) activity).execCallback(PayHelper.getPayResultMessage(code));
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            DispatcherPay.getAppContext();
        }
    }
}
