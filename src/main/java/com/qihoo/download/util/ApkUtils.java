/*
 * Reads package data through PackageManager: the install path and installed state of packages on
 * the device, the package name inside an APK archive on disk, and a check of an archive's first
 * signing certificate against an expected MD5. Methods without a Context parameter use the shared
 * context from AppContext.
 */
package com.qihoo.download.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

import java.io.File;

public class ApkUtils {

    static String TAG = "ApkUtils";

    public static String getCurrentApkPath() {

        // Returns the installed APK path of the running app itself, by way of getApkPath.
        return getApkPath(AppContext.getAppContext().getPackageName());
    }

    // check whether package is installed.
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Flags 0 requests only basic PackageInfo; getPackageInfo turns NameNotFoundException into
        // null, so false means the package was not found.
        final int flags = 0;
        PackageInfo packageInfo = getPackageInfo(context, packageName,
                flags);
        boolean installed = (packageInfo != null);
        return installed;
    }

    public static String getApkPath(String pkgName) {
        // In sandbox mode an empty name makes this assertion throw; otherwise the next check
        // returns null.
        SafeCheck.assertTrue(!TextUtils.isEmpty(pkgName));

        if (TextUtils.isEmpty(pkgName))
            return null;

        PackageInfo pi = null;

        try {
            PackageManager pm = AppContext.getAppContext().getPackageManager();
            pi = pm.getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // sourceDir is the path of the installed base APK; a missing package or absent fields give
        // null.
        if (pi != null && null != pi.applicationInfo
                && null != pi.applicationInfo.sourceDir) {
            return pi.applicationInfo.sourceDir;
        }

        return null;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        if (pm != null) {
            try {
                pi = pm.getPackageInfo(packageName, flags);
                return pi;
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        // Reached when the PackageManager is null or the package is not installed; the exception
        // is dropped without logging.
        return null;
    }

    public static String getArchivePackageName(Context context, String apkPath) {

        File apkFile = new File(apkPath);
        if (!apkFile.exists())
            return null;

        final PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it; null means the file could not be read as a
        // package.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            return appInfo.packageName;
        } else {
            return null;
        }
    }

    public static boolean verifySign(String apk, String md5Sign) {
        if (TextUtils.isEmpty(apk) || TextUtils.isEmpty(md5Sign))
            return false;
        try {
            PackageManager pm = AppContext.getAppContext().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0)
                return false;
            // Only the first certificate is compared: the MD5 that Md5Util computes from its
            // encoded bytes must equal md5Sign ignoring case, so upper- and lower-case hex both
            // match. Any exception gives false.
            return Md5Util.md5OfBytes(info.signatures[0].toByteArray()).equalsIgnoreCase(md5Sign);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
