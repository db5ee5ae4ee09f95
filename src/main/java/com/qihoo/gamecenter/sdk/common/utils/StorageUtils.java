/*
 * Reports free space on the primary external storage and whether that storage is mounted
 * read-write.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

public final class StorageUtils {
    public static long getAvailableStorageSize() {
        String path = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Both factors are long, so the product does not overflow int; for example, 1000
            // blocks of 4096 bytes give 4096000.
            return blocks * blockSize;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return 0;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
