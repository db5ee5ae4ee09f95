/*
 * Builds content URIs for files through the FileProvider whose authority is the app package name
 * plus ".QGameFileProvider", and attaches them to intents with read and, optionally, write grants.
 * getUriForFile goes through getUriApi24 to getUriWithAuthority, and each layer turns an exception
 * into null, so callers test for null rather than catch. grantUriPermissions grants access
 * directly to each package whose activity resolves the intent.
 */
package com.qihoo.download.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;
import java.util.List;

public class FileProviderUtils {
    private static final String TAG = "FileProvider7";

    /**
     * Logs the file and the result around the lookup; a null result means the URI could not be
     * built.
     */
    public static Uri getUriForFile(Context context, File file){
        SdkLogger.logDebug(TAG,"getUriForFile start file:"+file);

       Uri fileUri = FileProviderUtils.getUriApi24(context, file);

       SdkLogger.logDebug(TAG,"getUriForFile fileUri2:"+fileUri);
        return fileUri;
    }

    private static Uri getUriApi24(Context context, File file) {

        SdkLogger.logDebug(TAG,"getUriForFile24 start file:"+file);
        try{
            return getUriWithAuthority(context,file);
        }catch (Exception e){
            SdkLogger.logDebug(TAG,"getUriForFile24 e:"+e.toString());
            return null;
        }
    }

    public static Uri getUriWithAuthority(Context context, File file) {

        try {
            String provideAuthority = DeviceUtils.getPackageName(context) + ".QGameFileProvider";
            // FileProvider throws IllegalArgumentException when the file lies outside the paths
            // configured for the provider; the catch below turns that into null.
            return FileProvider.getUriForFile(context, provideAuthority, file);

        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }


    public static boolean setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        SdkLogger.logDebug(TAG,"setIntentDataAndType start");

        try {
                Uri uri = getUriForFile(context, file);
                // Returning false here leaves the intent's data and flags unchanged.
                if (uri == null) {
                    SdkLogger.logDebug(TAG,"setIntentDataAndType uri is null");
                    return false;
                }
                intent.setDataAndType(uri, type);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (writeAble) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                SdkLogger.logDebug(TAG,"setIntentDataAndType >=24");
                return true;
        } catch (Exception e) {
            SdkLogger.logDebug(TAG,"setIntentDataAndType e:"+e.toString());
            return false;
        }
    }


    /**
     * No null check here: a failed lookup sets null data, and the permission flags are still
     * added.
     */
    public static void setIntentData(Context context, Intent intent, File file, boolean writeAble){
        intent.setData(getUriForFile(context, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }


     /**
     * 为所有能处理该intent的Activity授予访问uri的权限
     */
     public static void grantUriPermissions(Context mContext,Intent intent, Uri uri, boolean writeAble){

            // The same mode is used both as intent flags and for each explicit grant below.
            int mode = Intent.FLAG_GRANT_READ_URI_PERMISSION;
            if (writeAble) {
                mode = mode | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
            }
            intent.addFlags(mode);

             final List<ResolveInfo> resInfoList =
                     mContext.getPackageManager().queryIntentActivities(intent,
                             PackageManager.MATCH_DEFAULT_ONLY);

             // An empty list grants nothing; a package with several matching activities is granted
             // once for each match.
             for (ResolveInfo resolveInfo : resInfoList) {
                 String packageName = resolveInfo.activityInfo.packageName;
                 mContext.grantUriPermission(packageName, uri, mode);
             }
    }
}
