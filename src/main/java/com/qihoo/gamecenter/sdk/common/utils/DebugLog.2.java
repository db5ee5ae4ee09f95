package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 可动态打开的调试日志
 */
public class DebugLog {
    public static AtomicBoolean enabled = new AtomicBoolean(false);

    private static boolean isDebugEnabled() {
        return EmulatorUtils.isHaimaCloudPlay("", false);
    }

    public static void setEnabled(boolean isOpen) {
        enabled.set(isOpen);
    }

    public static void log(String msg) {
        if (enabled.get() || isDebugEnabled()) {
            enabled.set(true);
            Log.d("hmyTest", "" + msg);
        } else {
            enabled.set(false);
        }
    }

}
