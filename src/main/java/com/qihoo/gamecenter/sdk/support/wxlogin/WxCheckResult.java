/*
 * Outcome of checkWxEntry; failed and message keep their defaults unless the entry check fails.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

public class WxCheckResult {
    public boolean failed = false;
    public String message = "";
}
