/*
 * Mutable pair of a readiness flag and a message, defaulting to not ready and an empty message.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharelogin;

public class ShareState {
    public boolean ready = false;
    public String message = "";
}
