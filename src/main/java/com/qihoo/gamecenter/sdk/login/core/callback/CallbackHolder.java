package com.qihoo.gamecenter.sdk.login.core.callback;

/**
 * Result the login screen hands to the game when the user closes it without logging in
 * (back key, close icon): errno -1 is what the game reads as "cancelled".
 */
public class CallbackHolder {

    public static final String CANCEL_RESULT = "{\"errno\":-1,\"errmsg\":\"cancel\"}";
}
