/*
 * Sends formatted messages and throwables to Android's log under the tag ImageLoader, with a
 * process-wide switch that suppresses all output.
 */
package com.qihoo.imageloader.util;

import android.text.TextUtils;
import android.util.Log;

public final class Logger {

    private static final String MESSAGE_FORMAT = "%1$s\n%2$s";

    /**
     * volatile so a toggle on one thread is seen by logging calls on other threads.
     */
    private static volatile boolean loggingDisabled;

    private Logger() {
    }

    public static void disableLogging() {
        Logger.loggingDisabled = true;
    }

    public static void enableLogging() {
        Logger.loggingDisabled = false;
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void error(Throwable ex) {
        log(Log.ERROR, ex, null);
    }

    public static void error(Throwable ex, String message, Object... args) {
        log(Log.ERROR, ex, message, args);
    }

    private static void log(int priority, Throwable ex, String message, Object... args) {
        if (loggingDisabled) return;

        // Formatting runs only when arguments are passed, so a message containing % with no
        // arguments prints literally.
        if (args.length > 0) message = String.format(message, args);

        String log;
        if (ex == null) {
            log = message;
        } else {
            // With a throwable the output is the message, or the throwable's own message when none
            // is given, then a newline and the stack trace.
            String logMessage = message == null ? ex.getMessage() : message;
            String logBody = Log.getStackTraceString(ex);
            log = String.format(MESSAGE_FORMAT, logMessage, logBody);
        }
        // Null or empty results are not printed.
        if (!TextUtils.isEmpty(log)) Log.println(priority, "ImageLoader", log);
    }

}
