/*
 * Shows a dialog after a random-account login and can hand off to an external phone-binding flow.
 * run applies the requested orientation, removes the title bar and installs
 * RandomAccountLoginControl, which builds the dialog in onCreateControl and fills it with
 * login_name. Cancelling finishes at once. Choosing to bind checks the network, reads two cookies,
 * registers a broadcast receiver and starts the bind call; the receiver finishes the flow when the
 * broadcast arrives. Every exit goes through finishWithResult, which unregisters any pending
 * receiver, reports "finished" to the activity callback and closes the activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountLoginFinishDialog;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.zentero.qcoinpay.QcoinUtil;

public class RandomAccountLoginLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "";
    private Activity activity;
    private Intent intent;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        this.activity = (Activity) container;
        this.intent = intent;
        // getExtras() must not be null here; a missing screen_orientation key defaults to
        // landscape.
        boolean landscape = intent.getExtras().getBoolean("screen_orientation", true);
        LoginModuleUtils.setLandscapeOrientation(landscape, activity);
        // Must run before onCreateControl sets the content view, because Android rejects window
        // features requested after content is added.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 用try来保证，正常的代码不要放在try里面，这样不容易查看堆栈
        try {
            ((ActivityCallback) activity).setActivityControl(new RandomAccountLoginControl(container));
        } catch (Throwable throwable) {
            SdkLogger.logError(TAG, "set control in run error!", throwable);
            throwable.printStackTrace();
        }
    }

    private class RandomAccountLoginControl extends BaseActivityControl {

        RandomAccountLoginFinishDialog dialog;
        /**
         * Non-null only while a bind broadcast is awaited; finishWithResult uses it to unregister
         * the receiver when the flow ends some other way.
         */
        private BroadcastReceiver bindReceiver;

        public RandomAccountLoginControl(ActivityContainer container) {
            super(container);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            RelativeLayout rl = new RelativeLayout(activity);
            rl.setLayoutParams(new FrameLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            rl.setGravity(Gravity.CENTER);

            dialog = new RandomAccountLoginFinishDialog(activity,
                    new RandomAccountLoginFinishDialog.Callback2() {
                        @Override
                        public void onCancel() {
                            finishWithResult();
                        }

                        @Override
                        public void onBindPhone() {
                            // Binding goes ahead only when showToastIfOffline returns true;
                            // otherwise the dialog stays up so the user can retry or cancel.
                            if (!LoginModuleUtils.showToastIfOffline(activity,
                                    StringResources.getString(StringResources.StringKey.network_not_connected), null)) {
                                return;
                            }

                            dialog.hide();
                            // If binding cannot start, the flow ends here with the same "finished"
                            // result as a cancel.
                            if (!bindPhoneNumber()) {
                                finishWithResult();
                            }
                        }
                    });
            rl.addView(dialog);
            activity.setContentView(rl);

            dialog.updateAccount(intent.getStringExtra("login_name"));
        }

        private boolean bindPhoneNumber() {
            // Needs at least two entries: the first gives qid and the second gives q.
            String[] cookies = CookieUtils.getCookies();

            if (cookies == null || cookies.length < 2) {
                return false;
            }

            // Each value drops its first two characters and must leave at least one. For example,
            // "xyabc" gives "abc", while "xy" or an empty entry gives null and ends at the toast
            // below.
            String qid = !TextUtils.isEmpty(cookies[0]) && cookies[0].length() > 2 ? cookies[0].substring(2) : null;
            String q = !TextUtils.isEmpty(cookies[1]) && cookies[1].length() > 2 ? cookies[1].substring(2) : null;


            if (TextUtils.isEmpty(qid) || TextUtils.isEmpty(q)) {

                //Toast提示“登录状态丢失”
                ToastHelper.showShortToast(activity, "登录状态丢失");
                return false;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // The receiver removes itself and clears bindReceiver first, so the
                        // finishWithResult call does not try to unregister it a second time.
                        context.unregisterReceiver(this);
                        bindReceiver = null;
                        finishWithResult();
                    } catch (Throwable t) {
                        SdkLogger.logDebug(TAG, "unregister bind receiver error: ", t);
                        t.printStackTrace();
                    }

                }
            };

            // The receiver is registered before the bind call is made, so a broadcast sent as the
            // external flow returns is not missed.
            try {
                // The action is the package name followed directly by "mg_is_caller", e.g.
                // "com.example.gamemg_is_caller"; the same suffix is passed to the bind call
                // below.
                IntentFilter it = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    // Not exported: only this app's own broadcast reaches it.
                    activity.registerReceiver(receiver, it, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(receiver, it);
                }
                // Stored only after registration succeeds; if the bind call then throws, the
                // caller's finishWithResult still unregisters it.
                bindReceiver = receiver;
                QcoinUtil.bindPhoneNunmber(activity,
                        CookieUtils.getNickname(),
                        qid,
                        q,
                        "mg_is_caller",
                        "绑定手机号可以找到更多好友，还能用于找回密码哦~",
                        "绑定手机号需要短信确认，验证码已下发至",
                        null);
            } catch (Throwable t) {
                SdkLogger.logDebug(TAG, "call bind phone error: ", t);
                t.printStackTrace();
                return false;
            }
            return true;
        }

        private void finishWithResult() {
            // Unregister failures are only logged, so the callback and finish below still run.
            if (bindReceiver != null) {
                try {
                    activity.unregisterReceiver(bindReceiver);
                } catch (Throwable t) {
                    SdkLogger.logDebug(TAG, "unregister bind receiver error: ", t);
                }
                bindReceiver = null;
            }
            dialog.hide();
            ((ActivityCallback) activity).execCallback("finished");
            activity.finish();
        }

        @Override
        public void onBackPressedControl() {

            // Back is handed to the dialog instead of the default back handling.
            dialog.onBackCancel();
        }
    }


}
