package com.qihoo.gamecenter.sdk.login.partner.qiku;

/**
 * Answer of CoolCloudManager.checkToken.
 */
public interface TokenCheckCallback {

    void onTokenChecked(boolean tokenOK);

    void onTokenError(int errno, String errStr);
}
