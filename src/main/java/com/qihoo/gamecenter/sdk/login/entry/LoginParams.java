package com.qihoo.gamecenter.sdk.login.entry;

/**
 * Options of a login call (257/258), turned into intent extras by
 * LoginUrlBuilder.buildLoginIntent.
 */
public class LoginParams {
    public boolean screenOrientation;
    public boolean loginBgTransparent;
    public boolean loginShowCloseIcon;
    public boolean supportOffline;
    public boolean showAutologinSwitch;
    public boolean autologinNoui;
    public boolean showDlgOnFailedAutologin;
    public boolean hideGuide;
    public int guideFlg;
    public boolean hideWellcom;
}
