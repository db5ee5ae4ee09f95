package com.qihoo.gamecenter.sdk.support;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * Opens the loan page a "http://__loan" bulletin url asks for. The tree names no page or plugin
 * command for it, so the request is only logged.
 */
public class LoginLayer {
    private static final String TAG = "LoginLayer";
    private static LoginLayer instance;

    public static synchronized LoginLayer getInstance() {
        if (instance == null) {
            instance = new LoginLayer();
        }
        return instance;
    }

    public void openLoan(Context context, String deviceSn, String qid) {
        SdkLogger.logDebug(TAG, "openLoan: no loan page in this SDK");
    }
}
