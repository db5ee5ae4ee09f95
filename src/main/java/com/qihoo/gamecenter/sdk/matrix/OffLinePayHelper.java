/*
 * Decides whether a pay request must wait for a forced login, and if so runs the login first and
 * resumes the request afterward. interceptPayForLogin filters by function code, then asks
 * isForceLoginRequired; when a login is needed, startLogin opens the SDK login activity. Its
 * callback re-checks isLoggedIn and either forwards the original intent to Matrix.invokeActivity
 * or passes the login result to the caller's callback.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

public class OffLinePayHelper {

    private static final String TAG = "OffLineHelper";

    /**
     * Returns false to let the caller handle the intent as usual; true means the login flow was
     * started and the outcome arrives later through callback.
     */
    public static boolean interceptPayForLogin(final Activity context, final Intent intent, final IDispatcherCallback callback ) {

        final int functionCode = intent.getIntExtra("function_code", -1);

        SdkLogger.logDebug("start_pay_test", "======functionCode:" + functionCode);

        // Only function codes 1025, 1035 and 1036 are considered; any other value, including -1
        // when the extra is absent, passes through untouched.
        if (functionCode != 1025 &&
                functionCode != 1035 &&
                functionCode != 1036) {
            return false;
        }

        SdkLogger.logDebug("start_pay_test", "调起支付");


        boolean needForceLogin = isForceLoginRequired(intent);

        if (!needForceLogin) {
            return false;
        }
        SdkLogger.logDebug("start_pay_test", "满足强制登录条件");
        startLogin(context, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                SdkLogger.logDebug("start_pay_test", "强登录结束");
                // Login state is read again after the login screen closes rather than trusting
                // data, so a cancelled login lands in the else branch.
                if (isLoggedIn()) {
                    Matrix.invokeActivity(context, intent, callback);
                } else {
                    //登录未成功
                    if (callback != null) {
                        callback.onFinished(data);
                    }
                }
            }
        });
        return true;

    }

    /**
     * The first failing check returns false: offline mode must be blocked for this intent, the
     * user must not be logged in, and the plugging manager's guest-pay force-login switch must be
     * on.
     */
    private static boolean isForceLoginRequired(Intent intent) {
        if (!PayUtilsHelper.isOfflineModeBlocked(intent)) {
            return false;
        }

        //为登录状态
        if (isLoggedIn()) {
            return false;
        }

        SdkLogger.logDebug("start_pay_test", "isSupportSwitch 符合以上条件");

        if (!ApkPluggingManager.getInstance().isGuestPayForceLogin()) {
            return false;
        } else {
            SdkLogger.logDebug("start_pay_test", "isSupportSwitch 符合以上条件");
            return true;
        }
    }

    private static void startLogin(final Activity context, final IDispatcherCallback callback) {

        if (context == null) {
            SdkLogger.logDebug(TAG, "startLogin context为null");

            return;
        }
        SdkLogger.logDebug(TAG, "startLogin");

        // Wraps the caller's callback so a null callback is tolerated when login finishes.
        IDispatcherCallback iDispatcherCallback = new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                if (callback != null) {
                    callback.onFinished(data);
                }
            }
        };
        Intent loginIntent = new Intent();

        loginIntent.putExtra("function_code", 257);
        //设置横竖屏
        loginIntent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        //设置启动方式是否是在SDK内
        loginIntent.putExtra("is_in_sdk_call", true);
        //设置支付标记
        loginIntent.putExtra("guest_pay_with_login", true);


        LoginModuleUtils.invokeSdkActivity(context, loginIntent, iDispatcherCallback);
    }

    protected static boolean isLoggedIn() {
        //这里的cookie 已经表示已经为登录状态
        String cookie = CookieUtils.getCookie();
        String accessToken = CookieUtils.getUserName();
        String qid = CookieUtils.getNickname();
        // cookie and access token are only logged as present or absent
        SdkLogger.logDebug(TAG, "cookie:", TextUtils.isEmpty(cookie) ? "null" : "***",
                ",accessToken:", TextUtils.isEmpty(accessToken) ? "null" : "***",
                ",qid:", TextUtils.isEmpty(qid) ? "null" : qid);
        // Logged in only if all three values are non-empty; an empty string counts the same as
        // null.
        if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qid)) {
            return true;
        }
        return false;
    }

}
