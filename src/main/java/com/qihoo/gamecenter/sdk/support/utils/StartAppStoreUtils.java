/*
 * Starts a caller-named app-store package at its launch activity. The intent carries the caller's
 * package name, the game-page start type and a caller-chosen start index. buildAppStoreIntent sets
 * the shared extras, and startAppStore adds the index and launches.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class StartAppStoreUtils {

    public static final String START_ACTIVITY_INDEX_KEY = "start_activity_index";
    /**
     * Index published for callers of startAppStore. It is not applied automatically, and
     * ActivityInvokeHelper puts its own ACTIVITY_INDEX_DEFAULT under the same key.
     */
    public static final int APP_STORE_START_INDEX = 21;
    public static final String FROM_OUT_SIDE_KEY = "from_out_side";
    public static final String FROM_OUT_SIDE_START_TYPE_KEY = "from_out_side_start_type";
    private static final String TAG = "StartAppStoreUtils";

    private static Intent buildAppStoreIntent(Context context, String appStorePkgName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(appStorePkgName);
        intent.putExtra(FROM_OUT_SIDE_START_TYPE_KEY, ActivityInvokeHelper.START_TYPE_GAME_PAGE);
        intent.putExtra(FROM_OUT_SIDE_KEY, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * No availability or version check is done here, unlike
     * ActivityInvokeHelper.startAppStoreToAppInfo. The caller chooses the store package.
     */
    public static void startAppStore(Context context, String appStorePkgName, int start_activity_index) {
        Intent intent = buildAppStoreIntent(context, appStorePkgName);
        intent.putExtra(START_ACTIVITY_INDEX_KEY, start_activity_index);
        context.startActivity(intent);
        SdkLogger.logDebug(TAG, "startAppStore: ", appStorePkgName, " extra: ", intent.getExtras());
    }
}
