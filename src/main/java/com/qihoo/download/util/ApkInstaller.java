/*
 * Hands a local APK file to the system package installer. installApk checks that the file exists,
 * then builds a VIEW intent whose data is a FileProvider content URI with the package-archive MIME
 * type, and starts it. The URI authority is the app package name plus FILE_PROVIDER_SUFFIX, so a
 * provider with that authority must be declared for the lookup to succeed.
 */
package com.qihoo.download.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    public static final String FILE_PROVIDER_SUFFIX = ".QGameFileProvider";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    //调用系统APK应用安装器
    public static void installApk(Context context, String apkFilePath) {

        File apkFile = new File(apkFilePath);

        // A missing file shows a short toast and stops before any URI is built.
        if (!apkFile.exists()) {
            Toast.makeText(context, "安装失败，找不到apk文件", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent installIntent = null;
        String fileName = apkFile.getName();

        // The check ignores case and looks only at how the name ends; any other name leaves the
        // intent null, so the method returns without feedback.
        if (fileName.toLowerCase().endsWith("apk")) {
            installIntent = buildInstallIntent(context, apkFilePath, APK_MIME_TYPE);
        }

        if (installIntent == null) {
            return;
        }

        context.startActivity(installIntent);
    }

    private static Intent buildInstallIntent(final Context context, String path, String type) {

        Intent intent = new Intent();
        // NEW_TASK lets the activity start from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        File file = new File(path);

        Uri mUri =getFileUri(context, intent, file);
        intent.setDataAndType(mUri, type);

        return intent;
    }

    private static Uri getFileUri(Context context, Intent intent, File file) {

        String authority = context.getPackageName() + FILE_PROVIDER_SUFFIX;

        Uri uri =  FileProvider.getUriForFile(context, authority, file);

        // Without this read grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return uri;
    }
}
