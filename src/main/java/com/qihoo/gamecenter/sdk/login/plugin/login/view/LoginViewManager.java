package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session.LoginConfigHelper;

/**
 * Welcome banner shown at the top of the game after a login: "<title> <account>, welcome back"
 * (the text after the title comes from LoginConfigHelper's login-success tips).
 */
public class LoginViewManager {

    private final Context context;
    private LoginViewManager(Context context) {
        this.context = context;
    }

    /** sdkVer (the caller's in-SDK version) does not change the banner. */
    public static LoginViewManager getInstance(Context context, String sdkVer) {
        return new LoginViewManager(context);
    }

    public void showAccountEntry(String account, String title) {
        String tips = LoginConfigHelper.buildLoginSuccessTips(context, account);
        ToastHelper.showShortTopToast(context, title == null ? tips : title + " " + tips);
    }
}
