/*
 * Runs a caller-supplied request and, if the JSON reply carries errno 4001, logs in again with the
 * stored token and runs the same callback a second time, returning that newer reply.
 * requestWithRelogin handles raw string replies and parses them here. requestParsedWithRelogin
 * checks the json field of a ResponseHolder the callback has already parsed. Both rely on
 * isLoginError, and each calls its callback at most twice.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharelogin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.ResponseHolder;

import org.json.JSONObject;

/**
 * 请求返回登录失效时，重新登录后再请求一次
 *
 */
public class LoginRetryHelper {
    //未登录或失效
    private static final int LOGIN_ERRNO = 4001;
    private static final String TAG = "RequestWithLoginLogic";

    public interface ResultCallback {
        public ResponseHolder fetchResult();
    }

    public interface StringCallback {
        public String fetch();
    }


    public static String requestWithRelogin(final Context mContainer, final StringCallback callBack) {
        SdkLogger.logDebug(TAG, "request Entry!");
        if (null == callBack) {
            return null;
        }

        // First attempt. A null or empty reply is returned as-is, with no retry.
        String res = callBack.fetch();

        /*登录信息过期，重试一遍*/
        if (!TextUtils.isEmpty(res)) {
            try {
                // A reply that is not valid JSON throws here, the exception is swallowed, and the
                // first reply is returned unchanged.
                JSONObject jo = new JSONObject(res);
                if (isLoginError(jo)) {
                    SdkLogger.logDebug(TAG, "login error");
                    // If the relogin fails, the caller gets the first reply, which still holds the
                    // 4001 error.
                    if (LoginModuleUtils.reloginWithStoredToken(mContainer)) {
                        SdkLogger.logDebug(TAG, "relogin success");
                        res = callBack.fetch();
                    }
                }
            } catch (Exception e) {
            }
        }

        return res;
    }

    public static ResponseHolder requestParsedWithRelogin(final Context mContainer, final ResultCallback callBack) {
        SdkLogger.logDebug(TAG, "requestParsedResult entry!");
        if (null == callBack) {
            return null;
        }
        ResponseHolder resParse = callBack.fetchResult();
        // A null holder, or a holder with no parsed json, is returned without any check or retry.
        if (null != resParse && resParse.json != null) {
            if (isLoginError(resParse.json)) {
                SdkLogger.logDebug(TAG, "login error");
                if (LoginModuleUtils.reloginWithStoredToken(mContainer)) {
                    SdkLogger.logDebug(TAG, "relogin success");
                    resParse = callBack.fetchResult();
                }
            }

        }
        return resParse;
    }

    private static boolean isLoginError(final JSONObject jo) {
        try {
            // A missing errno yields -1, so only an explicit 4001 counts as a login error.
            final int errno = jo.optInt("errno", -1);
            if (LOGIN_ERRNO == errno) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
