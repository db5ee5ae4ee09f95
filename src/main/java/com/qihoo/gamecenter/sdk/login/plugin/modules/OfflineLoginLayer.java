/*
 * Answers a login request without any network step. run stores the incoming intent and installs
 * OfflineLoginControl on the hosting activity, and that control's onCreateControl posts
 * finishWithResult to the activity's message queue. finishWithResult reads function_code from the
 * stored intent to choose between an error JSON and the fixed offline response. It marks the
 * session offline only on success, passes the string to the activity callback and finishes the
 * activity. The intent field is shared state: run writes it and the inner class reads it later.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

public class OfflineLoginLayer implements LoginDasReporter.IntentRunner {
    private static final String TAG = "Plugin.OfflineLoginLayer";

    @Override
    public void run(ActivityContainer container, Intent intent) {
        // Kept for finishWithResult, which runs later inside the inner control and reads
        // function_code from it.
        this.intent = intent;
        SdkLogger.logDebug(TAG, "run entry!");

        Activity activity = (Activity) container;

        try { // 用try来保证，正常的代码不要放在try里面，这样不容易查看堆栈
            ((ActivityCallback) activity).setActivityControl(new OfflineLoginControl(container));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "set control in run error!", e);
        }
    }

    private Intent intent = null;

    /**
     * Fixed JSON returned for every offline login whose function code is not 258; its access_token
     * is empty.
     */
    private static final String OFFLINE_LOGIN_RESPONSE = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";

    private class OfflineLoginControl extends BaseActivityControl {
        private static final String TAG = "Plugin.OfflineLoginControl";

        Activity activity;

        public OfflineLoginControl(ActivityContainer container) {
            super(container);

            activity = (Activity) container;
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            SdkLogger.logDebug(TAG, "onCreateControl Entry!");

            super.onCreateControl(savedInstanceState);

            // 延迟到下一次消息循环再返回结果
            final Handler handler = new Handler();
            // Posting, even with zero delay, lets onCreateControl and the rest of activity
            // creation return before the callback runs and finish() is called.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithResult();
                }
            }, 0);
        }

        private void finishWithResult() {
            boolean succ;
            String errStr;
            // 根据功能号，返回不同的结果
            if (OfflineLoginLayer.this.intent != null && 258 ==
                    OfflineLoginLayer.this.intent.getIntExtra("function_code", -1)) {
                errStr = LoginModuleUtils.buildErrorJson(0, "not support in offline mode");
                succ = false;
            } else {
                succ = true;
                errStr = OFFLINE_LOGIN_RESPONSE;
            }

            // The offline flag is set only on success, so a 258 request leaves it unchanged.
            if (succ) {
                CookieUtils.setOfflineFlag(true);
            }
            ((ActivityCallback) activity).execCallback(errStr);
            activity.finish();
        }
    }
}
