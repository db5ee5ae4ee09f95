/*
 * Schedules a repeating upload of an encrypted heartbeat every three minutes and also offers a
 * one-off pay heartbeat. start posts a self-reposting Runnable on a shared Handler. Each run reads
 * the current activity, skips emulators and an empty base URL, and posts the body from a new
 * background thread. stop removes the pending Runnable and drops both the activity and the
 * Handler, so start must be called again before beats resume.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpUtils;

public class HeartbeatTimer {
    /**
     * 3 × 60 × 1000 = 180000 ms between beats; the first beat also waits this long after start.
     */
    private static long intervalMillis = 3 * 60 * 1000;
    /**
     * Bound to the Looper of the thread that first loads this class.
     */
    private static Handler handler = new Handler();
    private static Activity currentActivity;

    private static Runnable heartbeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the field at run time, so setActivity can switch the activity used by later
            // beats.
            uploadHeartbeat(currentActivity);
            // 继续下一次
            handler.postDelayed(this, intervalMillis);
        }
    };

    public static void start(final Activity activity) {

        if (activity == null) {
            return;
        }
        setActivity(activity);
        if (handler == null) {
            handler = new Handler();
        }
        // Each call posts another self-repeating chain, so calling start twice without stop
        // doubles the beat rate.
        handler.postDelayed(heartbeatRunnable, intervalMillis);
    }

    public static void setActivity(Activity activity) {

        currentActivity = activity;
    }

    private static void uploadHeartbeat(final Activity activity) {

        if (activity == null) {
            return;
        }
        if (EmulatorUtils.isEmulator()) {
            return;
        }
        final String baseUrl = HmyUtils.getHmyBaseUrl((Context) activity);
        DebugLog.log("上传心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }

        try {
            // The HTTP post runs on its own thread so it does not block the Handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String body = HmyUtils.encryptHeartbeat(activity);
                    HttpUtils.HttpResult result = HttpUtils.postText(baseUrl, body);
                    if (result != null) {
                        DebugLog.log("result.statusCode=" + result.code);
                        DebugLog.log("result.strResult=" + result.body);
                    }
                }
            }).start();
        } catch (Exception e) {
        }

    }

    public static void uploadPayHeartbeat(final Context context) {

        if (context == null) {
            return;
        }
        if (EmulatorUtils.isEmulator()) {
            return;
        }
        final String baseUrl = HmyUtils.getHmyBaseUrl(context);
        DebugLog.log("上传支付心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpUtils.HttpResult result = HttpUtils.postText(baseUrl, HmyUtils.getFrom(context));
                    if (result != null) {
                        DebugLog.log("result.statusCode=" + result.code);
                        DebugLog.log("result.strResult=" + result.body);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * 停止登录心跳轮询
     */
    public static void stop() {

        try {
            handler.removeCallbacks(heartbeatRunnable);
            currentActivity = null;
            handler = null;

        } catch (Exception e) {
        }
    }
}
