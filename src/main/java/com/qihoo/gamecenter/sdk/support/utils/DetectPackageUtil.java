/*
 * Checks a list of package names for installation and reports the result as one statistics event.
 * The event's parameters map each name to "Exist" or "NoExist".
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;

/**
 * Utility for detect packages list
 */
public class DetectPackageUtil {
    private static final String TAG = "DetectPackageUtil";

    /**
     * Check which packages of the list are installed & report the result
     */
    public void reportInstalledPackages(String[] packageNamesArr, Context context) {
        // Null or empty input returns before any event is built, so no empty report is sent.
        if (packageNamesArr == null || context == null || packageNamesArr.length == 0) {
            return;
        }
        SdkLogger.logDebug(TAG, "packageNamesArr.len :" + packageNamesArr.length);
        StatReporter.reportEvent(context, "360sdk_detect_app", buildInstalledPackageMap(context, packageNamesArr));

    }

    /**
     * Null arguments return null rather than an empty map. An empty array gives an empty map, and
     * duplicate names collapse into one key.
     */
    public static HashMap<String, String> buildInstalledPackageMap(Context context, String[] mEventString) {
        if (context == null || mEventString == null) {
            return null;
        }
        HashMap<String, String> mEventParams = new HashMap<String, String>();

        for (String p : mEventString) {
            if (isPackageInstalled(context, p)) {
                mEventParams.put(p, "Exist");
            } else {
                mEventParams.put(p, "NoExist");
            }
        }
        return mEventParams;
    }

    private static boolean isPackageInstalled(Context context, String pkgName) {
        boolean pkgInstalled = DeviceUtils.isAppInstalled(context, pkgName);
        return pkgInstalled;
    }
}
