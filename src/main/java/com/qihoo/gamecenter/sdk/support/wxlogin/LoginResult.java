/*
 * Carries the outcome of one Weixin login attempt: a code, a message, toast text and the raw SDK
 * response.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class LoginResult {
    public static final int CODE_DEFAULT = 0;
    public static final int CODE_SUCCESS = 1;
    public static final int CODE_ERROR = -1;
    public static final int CODE_CANCEL = 2;

    public int code = CODE_DEFAULT;
    public String message;
    public String toastText;
    public BaseResp baseResp;

    /**
     * Factory that copies all four values. resp is null for failures found before any Weixin
     * reply.
     */
    public static LoginResult create(BaseResp resp, int resCode, String resMessage, String toastTxt) {
        LoginResult org = new LoginResult();
        org.baseResp = resp;
        org.code = resCode;
        org.message = resMessage;
        org.toastText = toastTxt;
        return org;
    }
}
