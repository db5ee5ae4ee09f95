/*
 * Routes a login request: a new AutoLoginSilentTask handles it when autologin_noui is true and
 * CoolCloud is disabled, and every other case opens the SDK activity with the same intent and
 * callback.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentHandler;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;

public class LoginTask implements IntentHandler {

    private static final String TAG = "Plugin.LoginTask";

    @Override
    public void handle(final Context context, final Intent intent, final IDispatcherCallback callback) {
        SdkLogger.logDebug(TAG, "run Entry!");
        boolean enableCoolCloud = CoolCloudManager.getInstance().isEnabled();
        // A missing extra counts as false, which leads to the activity.
        boolean isAutoLoginNoUI = intent.getBooleanExtra("autologin_noui", false);
        SdkLogger.logDebug(TAG, "autoNoUI: ", isAutoLoginNoUI, " coolcloudenable: " ,enableCoolCloud);
        // An enabled CoolCloud always forces the activity, even when autologin_noui is set.
        if (isAutoLoginNoUI && !enableCoolCloud) {
            new AutoLoginSilentTask(context).handle(context, intent, callback);
        } else {
            LoginModuleUtils.invokeSdkActivity(context, intent, callback);
        }
    }
}
