/*
 * Builds a GameApp for one installed package from the PackageManager. It fills in the package
 * name, label, APK size, version and source directory, plus the SDK app key and app id from the
 * application's meta-data. A failed lookup or a system app still returns a GameApp, holding only
 * default values, rather than null.
 */
package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地APP管理类
 */
public class LocalAppManager {

    public static final String TAG = "LocalAppManager";

    public static void init(final String pkgname, final Context context) {
    }

    /**
     * Returns a list holding the PackageInfo for packagename, or an empty list when the lookup
     * throws, for example because the package is not installed; the Throwable is printed, not
     * rethrown.
     */
    private static List<PackageInfo> getPackageInfos(Context context,
                                                     String packagename) {
        List<PackageInfo> packages = new ArrayList<PackageInfo>();
        PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            packages.add(packageManager.getPackageInfo(packagename, 128));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return packages;
    }

    /**
     * Never returns null. Fields are filled only when the package exists and its FLAG_SYSTEM bit
     * is clear; otherwise every field keeps its default, so a null getPackageName marks that case.
     */
    public static GameApp getLocalApp(Context context, String packagename) {
        List<PackageInfo> packages = getPackageInfos(context, packagename);
        GameApp loacalApp = new GameApp();
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo info = packages.get(i);
            String packageName = info.packageName;
            if (packageName.equals(packagename)) {
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String versionName = info.versionName;
                    int versionCode = info.versionCode;
                    String appName = info.applicationInfo
                            .loadLabel(context.getPackageManager())
                            .toString();
                    loacalApp.setPackageName(packageName);
                    loacalApp.setAppName(appName);
                    String path = info.applicationInfo.publicSourceDir;
                    File file = new File(path);
                    // File.length of the public APK path, which is 0 if the file cannot be read.
                    loacalApp.setAppSize(file.length());
                    loacalApp.setVersionCode(info
                            .versionCode);
                    loacalApp.setVersionName(info.versionName);
                    loacalApp.setSourceDir(info.applicationInfo.sourceDir);

                    // 读取 appkey 和 appid
                    Bundle metaData=info.applicationInfo.metaData;

                    // The key is stored only when present and non-empty. getInt below yields 0 for
                    // a missing or non-integer entry, so only a positive id is stored, as its
                    // decimal string.
                    if (metaData!=null&& !TextUtils.isEmpty(metaData.getString("QHOPENSDK_APPKEY"))) {
                        loacalApp.setSdkAppKey(metaData.getString("QHOPENSDK_APPKEY"));
                    }
                    if (metaData!=null && metaData.getInt("QHOPENSDK_APPID") > 0) {
                        loacalApp.setSdkAppId(metaData.getInt("QHOPENSDK_APPID")+"");
                    }
                    FloatLog.log(TAG, "metaData == null  is "+(metaData == null)+"----------packagename:"+packageName+"------appKey----"+loacalApp.getSdkAppKey()+
                            "------appId----"+loacalApp.getSdkAppId()+"------------versionCode---"+versionCode);
                }

            }

        }
        return loacalApp;
    }
}
