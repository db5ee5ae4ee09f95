/*
 * Looks up and deletes image files in a DiskCache by URI, treating an entry whose file no longer
 * exists on disk as absent.
 */
package com.qihoo.imageloader.util;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class DiskCacheUtils {

    private DiskCacheUtils() {
    }

    public static File getCachedFile(String imageUri, DiskCache diskCache) {
        File file = diskCache.get(imageUri);
        return file == null || !file.exists() ? null : file;
    }

    public static boolean removeCachedFile(String imageUri, DiskCache diskCache) {
        File file = diskCache.get(imageUri);
        // True only when the file existed and was actually deleted.
        return file != null && file.exists() && file.delete();
    }
}
