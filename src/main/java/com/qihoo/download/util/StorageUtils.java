/*
 * Answers path questions about app and device storage: where external storage and the app
 * directory are, whether a file lies under one of four allowed roots, and which root a path
 * belongs to. isFileInSandbox resolves both sides to canonical form before handing them to
 * isChildOf for a prefix test.
 */
package com.qihoo.download.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    private static String appRootDir;

    /**
     * Computed once from the cache directory's parent and kept in a static field; later calls
     * return the stored string.
     */
    public static String getAppRootPath() {
        if (TextUtils.isEmpty(appRootDir)) {
            appRootDir = AppContext.getAppContext().getCacheDir().getParentFile().getAbsolutePath();
        }
        return appRootDir;
    }

    public static boolean isFileInSandbox(Context ctx, File file) {
        try {
            // Canonical form resolves ".." and symbolic links, so a path like "<cache>/../../x" is
            // judged by where it really points.
            file = file.getCanonicalFile();
            final File[] whitedir = new File[] {
                    ctx.getFilesDir().getCanonicalFile(),
                    ctx.getCacheDir().getCanonicalFile(),
                    Environment.getDownloadCacheDirectory().getCanonicalFile(),
                    Environment.getExternalStorageDirectory().getCanonicalFile(),
             };
            for(int i = 0; i < whitedir.length; i++) {
                if(isChildOf(whitedir[i], file)) {
                    return true;
                }
            }
        } catch (IOException e) {
            return false;
        }

        return false;
    }

    private static boolean isChildOf(File parent, File child) {
        if(child == null) {
            return false;
        }
        final String p = parent.getAbsolutePath();
        final String c = child.getAbsolutePath();
        if(p.equals(c)) {
            return true;
        }

        // Appending "/" stops a sibling prefix from matching: for parent "/sdcard/a", "/sdcard/ab"
        // fails while "/sdcard/a/b" passes.
        return c.startsWith(!p.endsWith("/") ? p + "/" : p);
    }
    

    /**
     * Checks the download cache directory before external storage and throws
     * IllegalArgumentException when neither is a prefix of path.
     */
    public static File getRootStorageOf(String path) {
        File f = Environment.getDownloadCacheDirectory();
        if (path.startsWith(f.getPath())) {
            return f;
        }
        f = Environment.getExternalStorageDirectory();
        if (path.startsWith(f.getPath())) {
            return f;
        }
        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }
    
    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }
}
