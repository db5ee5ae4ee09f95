package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;

/**
 * 登录相关的开关(1为开)与微信授权码，保存在SDK默认SharedPreferences中
 */
public class LoginPrefs {

    private static final String KEY_QQ_OPEN = "login_qq_open";
    private static final String KEY_ONE_KEY_OPEN = "login_one_key_open";
    private static final String KEY_PHONE_PWD_OPEN = "login_phone_pwd_open";
    private static final String KEY_SIM_LOGIN_OPEN = "login_sim_login_open";
    private static final String KEY_SWITCH_OPEN = "login_switch_open";
    private static final String KEY_LOGIN_SWITCH_OPEN = "login_login_switch_open";
    private static final String KEY_FORGET_PWD_OPEN = "login_forget_pwd_open";
    private static final String KEY_DOWN_LOGIN_OPEN = "login_down_login_open";

    public static int getQqOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_QQ_OPEN, defaultValue);
    }

    public static int getOneKeyOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_ONE_KEY_OPEN, defaultValue);
    }

    public static int getPhonePwdOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_PHONE_PWD_OPEN, defaultValue);
    }

    public static int getSimLoginOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_SIM_LOGIN_OPEN, defaultValue);
    }

    public static int getSwitchOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_SWITCH_OPEN, defaultValue);
    }

    public static int getLoginSwitchOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_LOGIN_SWITCH_OPEN, defaultValue);
    }

    public static int getForgetPwdOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_FORGET_PWD_OPEN, defaultValue);
    }

    public static int getDownLoginOpen(Context context, int defaultValue) {
        return PrefsHelper.getIntWithDefault(context, KEY_DOWN_LOGIN_OPEN, defaultValue);
    }

    /**
     * 保存微信授权返回的code
     */
    public static void setWxCode(Activity activity, String code) {
        PrefsHelper.putString(activity, ConfigUtils.WEIXIN_CODE, code);
    }
}
