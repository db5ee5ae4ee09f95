/*
 * Single-method callback reporting success or failure with a message.
 */
package com.qihoo.gamecenter.sdk.common.account;

public interface ResultCallback {
    void onResult(boolean isSuccess, String msg);
}
