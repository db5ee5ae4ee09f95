/*
 * Handles a logout intent by clearing cookies, turning off offline cookie use and dropping the
 * stored current user on the shared thread pool. It then moves to the main thread to report
 * success and tell plugins that login status is now false. The callback runs asynchronously, after
 * handle has returned.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentHandler;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

public class LogOutTask implements IntentHandler {
    private static final String TAG = "Plugin.LogOutTask";
    private static final String LOGOUT_OK_JSON = "{\"errno\":0, \"errmsg\":\"logout ok\"}";
    private static final String LOGOUT_FAILED_JSON = "{\"errno\":1, \"errmsg\":\"logout failed\"}";
    /**
     * Set at construction; the background work uses this context, not the one passed to handle.
     */
    private final Context context;

    public LogOutTask(Context context) {
        this.context = context;
    }

    @Override
    public void handle(Context context, Intent intent, final IDispatcherCallback callback) {
        SdkLogger.logDebug(TAG, "begin LogOutTask... ");
        DeviceUtils.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                CookieUtils.clearAll();
                CookieUtils.setOfflineEnabled(false);
                PluginPrefs.clearCurrentUser(LogOutTask.this.context);
                CurrentUser.setPhoneBindRequired(false);
                // Reporting is posted to the main handler, so the callback and the plugin
                // notification run on the main thread after every clearing step has finished.
                DeviceUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SdkLogger.logDebug(TAG, "LogoutTask result is " + LOGOUT_OK_JSON);
                        // The callback always receives the success JSON; a null callback is
                        // skipped, but plugins are still notified.
                        if (callback != null) {
                            callback.onFinished(LOGOUT_OK_JSON);
                        }
                        boolean isSucc=false;
                        SdkLogger.logDebug("logout_from_apk", "LogouTask start:isSucc" + isSucc);
                        ApkPluggingManager.getInstance().notifyAllWorkPluginLoginStatusChange(isSucc);
                        
                    }
                });
                
            }
        });
    }
}
