/*
 * Declares only a private log tag and no behavior.
 */
package com.qihoo.gamecenter.sdk.suspend.floatinfo;

public class FloatOps {
    private static final String TAG = "FloatOps";
}
