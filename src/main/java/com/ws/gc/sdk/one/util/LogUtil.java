/*
 * Forwards to android.util.Log behind one static switch that applies to all callers. Each varargs
 * list is joined into a single message; a Throwable becomes its stack trace text and a null
 * becomes "null".
 */
package com.ws.gc.sdk.one.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LogUtil {
    /**
     * Static, so calling setEnabled(false) silences every tag at once.
     */
    private static boolean enabled = true;

    private LogUtil() {

    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }


    public static void error(String tag, Object... args) {
        if (enabled)
            Log.e(tag, buildMessage(args));
    }

    public static void info(String tag, Object... args) {
        if (enabled)
            Log.i(tag, buildMessage(args));
    }

    public static void verbose(String tag, Object... args) {
        if (enabled)
            Log.v(tag, buildMessage(args));
    }

    public static void warn(String tag, Object... args) {
        if (enabled)
            Log.w(tag, buildMessage(args));
    }

    public static void debug(String tag, Object... arg) {
        if (enabled)
            Log.d(tag, buildMessage(arg));
    }

    /**
     * Appends the arguments with no separators; for example, ("id=", 5) produces "id=5".
     */
    private static String buildMessage(Object[] args) {
        StringBuilder msg = new StringBuilder();
        for (Object arg : args) {
            // If stackTraceOf yields null, the null check below writes "null" in its place.
            Object realArg = arg instanceof Throwable ? stackTraceOf((Throwable) arg) : arg;
            if (realArg == null) {
                msg.append("null");
            } else
                msg.append(realArg.toString());
        }
        return msg.toString();
    }

    /**
     * 读取异常栈
     *
     * @param throwable 异常对象
     * @return 异常堆栈字符串
     */
    private static String stackTraceOf(Throwable throwable) {
        // Returns null for a null throwable, or if printing the stack trace fails.
        String result = null;
        if (throwable != null) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintStream ps = new PrintStream(baos);
                // Prints into an in-memory buffer so the trace becomes a string instead of going
                // to stderr.
                throwable.printStackTrace(ps);
                result = baos.toString();
            } catch (Throwable ignore) {
            }
        }
        return result;
    }
}
