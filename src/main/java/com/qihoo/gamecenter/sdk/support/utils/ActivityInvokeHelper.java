/*
 * Launches other installed apps for the SDK: an app store's detail page for a given package, a
 * game-union detail page, or a URL in a browser. Each launch first works out which target package
 * is usable, either by its installed version code or by whether it is installed. If none is
 * usable, the launch returns quietly or reports false. getAvailableAppStorePkgName and
 * getAvailableGameUnionPkgName are the two resolvers shared by the start methods and the
 * availability checks. Every launch adds FLAG_ACTIVITY_NEW_TASK, so a non-Activity context can be
 * passed.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;

import java.util.ArrayList;
import java.util.List;

/**
 * activity 直接调用工具
 */
public class ActivityInvokeHelper {
    /**
     * These extra keys hold the same strings as the keys in StartAppStoreUtils, so the receiving
     * app store sees one key set whichever class launched it.
     */
    public static final String START_ACTIVITY_INDEX = "start_activity_index";
    public static final String AUTO_DOWNLOAD = "auto_download";
    public static final int ACTIVITY_INDEX_DEFAULT = 30;
    public static final String FROM_OUT_SIDE_START_TYPE = "from_out_side_start_type";
    public static final String FROM_OUT_SIDE = "from_out_side";
    //默认的浏览器
    private static final String[] BROWSER_PACKAGES = new String[]{
            "com.qihoo.browser",
            "com.UCMobile",
            "com.android.chrome",
            "com.android.browser"
    };
    //最低可用版本
    public static final int MIN_APPSTORE_VERSION = 199801;
    /**
     * Lowest game-union version code accepted by getAvailableGameUnionPkgName. The vendor package
     * on the CoolCloudManager path skips this check and only has to be installed.
     */
    private static final int MIN_GAMEUNION_VERSION = 20411;

    private static final String TAG = "ActivityInvokeHelper";

    /**
     * Every shown caller of startAppStoreToAppInfo passes this value as FROM_OUT_SIDE_START_TYPE,
     * and StartAppStoreUtils uses it too.
     */
    public static final int START_TYPE_GAME_PAGE = 107;

    /**
     * Returns silently without launching when pkg is empty or no app store reaches
     * MIN_APPSTORE_VERSION. Callers that need to know whether a launch happened should check
     * isAppStoreAvailable first. Exceptions from startActivity propagate to the caller.
     */
    public static void startAppStoreToAppInfo(Context context, String pkg, boolean autoDownload, int type) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        String availablePkgName = getAvailableAppStorePkgName(context);
        if (TextUtils.isEmpty(availablePkgName)) {
            return;
        }
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(availablePkgName);
        launchIntent.putExtra(FROM_OUT_SIDE_START_TYPE, type);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.putExtra(START_ACTIVITY_INDEX, ACTIVITY_INDEX_DEFAULT);
        launchIntent.putExtra(FROM_OUT_SIDE, context.getPackageName());
        launchIntent.putExtra("pkg_name", pkg);
        launchIntent.putExtra(AUTO_DOWNLOAD, autoDownload);
        context.startActivity(launchIntent);
        SdkLogger.logDebug(TAG, "startAppStoreToAppInfo: ", availablePkgName, " extras: ", launchIntent.getExtras());
    }


    /**
     * @return true/false
     * 游戏联盟是否可用
     */
    public static boolean isGameUnionAvailable(Context context) {
        return !TextUtils.isEmpty(getAvailableGameUnionPkgName(context));
    }

    /**
     * 获取可用的应用商店
     *
     * @param context context
     * @return 应用商店
     */
    public static String getAvailableAppStorePkgName(Context context) {
        // Only one candidate package is checked: it is returned when its version code reaches the
        // minimum, otherwise null.
        String availablePkgName = null;
        if (TextUtils.isEmpty(availablePkgName)) {
            String pkg = "com.qihoo.appstore";
            int pkgVersion = SupportUtils.getPackageVersionCode(context, pkg);
            // The comparison is >=, so the threshold itself passes: version code 199800 yields
            // null, while 199801 yields the package.
            if (pkgVersion >= MIN_APPSTORE_VERSION) {
                availablePkgName = pkg;
            }
        }
        SdkLogger.logDebug(TAG, "getAvaliableAppStorePkgNameForGamePage : ", availablePkgName);
        return availablePkgName;
    }

    /**
     * Resolves the game-union package to launch. When CoolCloudManager reports a cool-cloud
     * device, the vendor package wins if it is merely installed. Otherwise, or if that package is
     * absent, the standard package is used only when its version code reaches
     * MIN_GAMEUNION_VERSION. Returns null when neither qualifies.
     */
    private static String getAvailableGameUnionPkgName(Context context) {
        String availablePkgName = null;
        if (CoolCloudManager.getInstance().isCoolCloud()) {
            String cloudPkgName = SupportUtils.getVendorGamecenterPackage();
            if (SupportUtils.isPackageInstalled(context, cloudPkgName)) {
                availablePkgName = cloudPkgName;
            }
        }
        if (TextUtils.isEmpty(availablePkgName)) {
            String pkg = SupportUtils.getGameUnionPackage();
            int pkgVersion = SupportUtils.getPackageVersionCode(context, pkg);
            if (pkgVersion >= MIN_GAMEUNION_VERSION) {
                availablePkgName = pkg;
            }
        }
        SdkLogger.logDebug(TAG, "getAvalibleGameUnionPackageNameForGamePage : ", availablePkgName);
        return availablePkgName;
    }

    /**
     * 用浏览器打开url，优先使用默认的浏览器
     *
     * @param context context
     * @param url     url
     * @return 是否已打开
     */
    public static boolean openBrowser(Context context, String url) {
        SdkLogger.logDebug(TAG, "open browser, url: ", url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Asks for every activity that can view the URI. An empty result means nothing can
            // open it, so false is returned without launching.
            List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(intent, 0);
            if (res == null || res.isEmpty()) {
                return false;
            }
            List<String> list = new ArrayList<String>();
            for (ResolveInfo resolveInfo : res) {
                list.add(resolveInfo.activityInfo.packageName);
            }
            // Preferred browsers are tried in array order, and the first listed package that can
            // handle the URL wins. If none is present, the first resolver the package manager
            // returned is used.
            for (String pkg : BROWSER_PACKAGES) {
                if (list.contains(pkg)) {
                    intent.setPackage(pkg);
                    context.startActivity(intent);
                    return true;
                }
            }
            intent.setPackage(list.get(0));
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "open browser error", e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * Availability is checked here because startAppStoreToAppInfo returns void and silently skips
     * when no store qualifies. True means the launch was issued. A throwable from the launch gives
     * false.
     */
    public static boolean startGamePageFromAppStore(Context context, String pkg) {
        SdkLogger.logDebug(TAG, "startGamePageFromAppStore entry!, pkg: ", pkg);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            if (!isAppStoreAvailable(context)) {
                return false;
            }
            startAppStoreToAppInfo(context, pkg, false, START_TYPE_GAME_PAGE);
            return true;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "start game page in appstore error!", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAppStoreAvailable(Context context) {
        return !TextUtils.isEmpty(getAvailableAppStorePkgName(context));
    }

    /**
     * @param context     context
     * @param pkg         游戏pkg
     * @param autoInstall 是否自动下载
     * @return 是否成功
     */
    public static boolean startGamePageInGameUnion(Context context, String pkg, boolean autoInstall) {
        // False when pkg is empty, when no game union qualifies, or when both candidate activities
        // fail to start.
        SdkLogger.logDebug(TAG, "startGamePageInGameUnion entry!, pkg: ", pkg);
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        String pkgName = getAvailableGameUnionPkgName(context);
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        String[] classList = new String[]{
                ".activity.detailtab.detailmainactivity.GameDetailMianActivity",
                ".activity.detail.GameDetailActivity"
        };
        // Class names are tried in order. The first startActivity that does not throw returns
        // true, and a throw moves on to the next name.
        for (String cls : classList) {
            try {
                // Both the action and the component are derived from the resolved package, so the
                // same intent shape works for the vendor package and the standard one. For
                // example, the component becomes pkgName + ".activity.detail.GameDetailActivity".
                String action = pkgName + ".gamedetailactivity.open";
                Intent intent = new Intent(action);
                ComponentName comp = new ComponentName(pkgName, pkgName + cls);

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.setComponent(comp);
                intent.putExtra("apkid", pkg);
                intent.putExtra("backtomain", 0);
                // run_down is sent as the int 1 or 0, not as a boolean.
                intent.putExtra("run_down", autoInstall ? 1 : 0);

                context.startActivity(intent);
                return true;
            } catch (Throwable e) {
                SdkLogger.logError(TAG, "start game page in game union error!", e.getLocalizedMessage());
            }
        }
        return false;
    }

    public static boolean canOpenUrl(Context context, String url) {
        // Runs the same resolution query as openBrowser but launches nothing. Any exception, such
        // as one from parsing a null URL, yields false.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(intent, 0);
            if (res == null || res.isEmpty()) {
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }
}
