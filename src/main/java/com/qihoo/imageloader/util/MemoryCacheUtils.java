/*
 * Builds memory cache keys from an image URI and target size, and finds, reads or removes all
 * entries of a URI by matching key prefixes.
 */
package com.qihoo.imageloader.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class MemoryCacheUtils {

    private static final String KEY_SEPARATOR = "_";
    private static final String SIZE_DELIMITER = "x";

    private MemoryCacheUtils() {
    }

    public static String generateKey(String imageUri, ImageSize targetSize) {
        // URI img at 100x50 becomes img_100x50.
        return new StringBuilder(imageUri).append(KEY_SEPARATOR).append(targetSize.getWidth()).append(SIZE_DELIMITER).append(targetSize.getHeight()).toString();
    }

    public static List<Bitmap> getBitmapsByPrefix(String imageUriPrefix, MemoryCache cache) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        for (String key : cache.keys()) {
            // Plain prefix matching, so img also matches keys of img2.
            if (key.startsWith(imageUriPrefix)) {
                bitmaps.add(cache.get(key));
            }
        }
        return bitmaps;
    }

    public static void removeByPrefix(String imageUriPrefix, MemoryCache cache) {
        List<String> toRemove = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(imageUriPrefix)) {
                toRemove.add(key);
            }
        }
        // Keys are gathered first and removed afterwards, so the cache is not changed while its
        // keys are being walked.
        for (String keyToRemove : toRemove) {
            cache.remove(keyToRemove);
        }
    }

    public static Comparator<String> keyComparator() {
        return new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Compares only the part before the last _, so keys of one URI at different sizes
                // compare equal; a key with no _ makes substring throw.
                String uri1 = o1.substring(0, o1.lastIndexOf(KEY_SEPARATOR));
                String uri2 = o2.substring(0, o2.lastIndexOf(KEY_SEPARATOR));
                return uri1.compareTo(uri2);
            }
        };
    }

    public static List<String> findKeysByPrefix(String imageUriPrefix, MemoryCache cache) {
        List<String> toRemove = new ArrayList<String>();
        for (String key : cache.keys()) {
            if (key.startsWith(imageUriPrefix)) {
                toRemove.add(key);
            }
        }
        return toRemove;
    }
}
