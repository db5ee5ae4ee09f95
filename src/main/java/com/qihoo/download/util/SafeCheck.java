/*
 * Debug assertions that act only when QhSdkToggle reports sandbox mode: a failed check logs a
 * stack trace under "gamecenter error" and throws a RuntimeException carrying the given info.
 * Outside sandbox mode every check returns silently, so callers must still handle the failing case
 * themselves.
 */
package com.qihoo.download.util;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class SafeCheck {

    public static void assertTrue(boolean bval) {
        if (bval) {
            return;
        }

        //加保护，在debug情况下才做断言
        if (QhSdkToggle.getInstance().isSandBox()) {
            // This exception is never thrown; it only supplies a stack trace for the log entry.
            Exception e = new RuntimeException();
            SdkLogger.logDebug("gamecenter error", "safeCheck ", e);
            throw new RuntimeException("com.qihoo.gamecenter assert ");
        }
    }

    public static void assertTrueWithMessage(boolean bval, String info) {
        if (bval) {
            return;
        }

        //加保护，在debug情况下才做断言
        if (QhSdkToggle.getInstance().isSandBox()) {
            Exception e = new RuntimeException();
            SdkLogger.logDebug("gamecenter error", "safeCheck ", e);
            throw new RuntimeException("com.qihoo.gamecenter assert  " + info);
        }
    }

    /**
     * Compares the current id from ThreadUtils with threadId; assertOnUiThread passes the main
     * thread id.
     */
    public static void assertOnThread(long threadId, String info){
        if (QhSdkToggle.getInstance().isSandBox()) {

            if (ThreadUtils.getCurrentThreadId()!=threadId) {
                Exception e = new RuntimeException();
                SdkLogger.logDebug("gamecenter error", "safeCheckThread ", e);
                throw new RuntimeException("com.qihoo.gamecenter assert " + info);
            }
        }
    }

    public static void assertOnUiThread(String info) {
        assertOnThread(ThreadUtils.getMainThreadId(), info);
    }

    /**
     * Fails when called on the main thread, the reverse of assertOnUiThread.
     */
    public static void assertNotOnUiThread(String info) {
        if (QhSdkToggle.getInstance().isSandBox()) {
            if (ThreadUtils.getCurrentThreadId() == ThreadUtils.getMainThreadId()) {
                Exception e = new RuntimeException();
                SdkLogger.logDebug("gamecenter error", "safeCheckNotUIThread ", e);
                throw new RuntimeException("com.qihoo.gamecenter assert  " + info);
            }
        }
    }
}
