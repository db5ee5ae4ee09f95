package com.qihoo.sdk.ureport.utils;

import android.util.Log;

/**
 * Debug log of the user-report module.
 */
public class QLOG {

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
