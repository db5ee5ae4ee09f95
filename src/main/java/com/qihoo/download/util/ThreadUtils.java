/*
 * Reads and sets the current thread's id and name, and reads the main looper thread's id.
 */
package com.qihoo.download.util;

import android.os.Looper;

public class ThreadUtils {
    public static long getCurrentThreadId() {
        return Thread.currentThread().getId();
    }

    public static String getCurrentThreadName() {
        String name = Thread.currentThread().getName();
        // A null name is replaced with "", so callers can use the result without a null check.
        if (name == null) {
            name = "";
        }
        return name;
    }

    public static long getMainThreadId() {
        return Looper.getMainLooper().getThread().getId();
    }

    public static void setCurrentThreadName(String name) {
        Thread.currentThread().setName(name);
    }
}
