/*
 * Gates debug output on one shared static AtomicBoolean that stays on once a cloud-play check
 * passes. log(String) turns the flag on when EmulatorUtils.isHaimaCloudPlay returns true and then
 * writes to Logcat. log(Context, String) checks EmulatorUtils.getCloudJsonPath instead and writes
 * through SdkLogger. setEnabled overrides both.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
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

    public static void log(String msg) {
        if (enabled.get() || isDebugEnabled()) {
            enabled.set(true);
            Log.d("hmyTest", "" + msg);
        } else {
            enabled.set(false);
        }
    }

    /**
     * 调试开关
     */
    public static void setEnabled(boolean isopen) {
        enabled.set(isopen);
    }

    /**
     * 打印日志
     */
    public static void log(Context context, String content) {
        if (!enabled.get()) {
        	if (!EmulatorUtils.getCloudJsonPath(context)) {
				setEnabled(false);
				return;
			}
        	setEnabled(true);
		}
        SdkLogger.logDebug("hyunTest",""+content);
    }
}
