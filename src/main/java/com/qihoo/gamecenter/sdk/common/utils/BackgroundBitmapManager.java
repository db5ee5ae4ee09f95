/*
 * Caches decoded bitmaps in one static map keyed either by a file path (getBitmap, decoded through
 * BitmapDecoder) or by an asset name (getAssetsBitmap, decoded from a caller-supplied stream), so
 * a path and an asset name that are equal share one entry. Each successful fetch either bumps the
 * count of an existing entry or stores a new entry at count 1. recycleBitmap lowers the count and,
 * at zero or below, recycles the bitmap and drops the entry. Decode failures are logged, return
 * null and cache nothing. setCachePath and getCachePath only hold a separate static string that
 * the cache methods do not read.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reference-counted bitmap cache. Each successful get must be paired with one recycleBitmap call
 * on the same key, and the last release recycles the bitmap. The static map has no
 * synchronization, so callers must share one thread.
 */
public class BackgroundBitmapManager {
    private static final String LOG_TAG = "UIBackgroundBitmapManager";
    /**
     * Maps key to its shared bitmap and the number of outstanding fetches; an entry exists only
     * while its count is at least one.
     */
    private static HashMap<String, BitmapEntry2> bitmapCache = new HashMap<>();
    /**
     * Stored and returned by setCachePath and getCachePath only.
     */
    private static String backgroundPath = null;

    /**
     * Holder pairing a bitmap with the number of callers currently holding it.
     */
    private static class BitmapEntry2 {
        public Bitmap bitmap = null;
        public int refCount = 0;

        private BitmapEntry2() {
        }
    }

    public static Bitmap getBitmap(String filepath) {
        Bitmap bitmap = null;
        SdkLogger.logDebug("UIBackgroundBitmapManager", "getBitmap Entry! file = ", filepath);
        if (TextUtils.isEmpty(filepath)) {
            return null;
        }
        // On a hit the count rises even though no decode happens, so each hit needs its own
        // recycleBitmap call.
        if (bitmapCache.containsKey(filepath)) {
            BitmapEntry2 entry = bitmapCache.get(filepath);
            if (entry != null) {
                bitmap = entry.bitmap;
                entry.refCount++;
            }
        }
        if (bitmap != null || TextUtils.isEmpty(filepath)) {
            return bitmap;
        }
        // Reached only on a miss; a null decode result returns without caching, so a later call
        // retries the decode.
        Bitmap decoded = decodeFile(filepath, false);
        if (decoded == null) {
            return decoded;
        }
        BitmapEntry2 entry = new BitmapEntry2();
        entry.bitmap = decoded;
        entry.refCount++;
        bitmapCache.put(filepath, entry);
        return decoded;
    }

    public static void recycleBitmap(String filepath) {
        SdkLogger.logDebug("UIBackgroundBitmapManager", "recycleBitmap file = ", filepath);
        if (!TextUtils.isEmpty(filepath) && bitmapCache.containsKey(filepath)) {
            BitmapEntry2 entry = bitmapCache.get(filepath);
            if (entry != null) {
                // Example: two getBitmap calls leave the count at 2; the first recycle drops it to
                // 1 and keeps the bitmap, the second drops it to 0 and recycles it.
                int refs = entry.refCount - 1;
                entry.refCount = refs;
                if (refs <= 0) {
                    // Skips recycle() when the bitmap is already gone or recycled, and still
                    // removes the entry below.
                    if (!(entry == null || entry.bitmap == null || entry.bitmap.isRecycled())) {
                        entry.bitmap.recycle();
                        entry.bitmap = null;
                    }
                    // Removing the entry makes the next getBitmap decode the file afresh instead
                    // of returning a recycled bitmap.
                    bitmapCache.remove(filepath);
                }
            }
        }
    }

    public static void setCachePath(String path) {
        backgroundPath = path;
    }

    public static String getCachePath() {
        return backgroundPath;
    }

    /**
     * The stream is read only on a cache miss and is never closed here, so the caller keeps
     * ownership of it in both cases.
     */
    public static Bitmap getAssetsBitmap(String fileName, InputStream inputstream) {
        Bitmap bitmap = null;
        SdkLogger.logDebug("UIBackgroundBitmapManager", "getAssetsBitmap entry! name = ", fileName);
        if (TextUtils.isEmpty(fileName) || inputstream == null) {
            return null;
        }
        if (bitmapCache.containsKey(fileName)) {
            BitmapEntry2 entry = bitmapCache.get(fileName);
            if (entry != null) {
                bitmap = entry.bitmap;
                entry.refCount++;
            }
        }
        if (bitmap == null) {
            bitmap = decodeFromStream(inputstream);
            if (bitmap != null) {
                BitmapEntry2 entry = new BitmapEntry2();
                entry.bitmap = bitmap;
                entry.refCount++;
                bitmapCache.put(fileName, entry);
            }
        }
        return bitmap;
    }

    private static Bitmap decodeFromStream(InputStream is) {
        SdkLogger.logDebug("UIBackgroundBitmapManager", "decodeFromStream entry!");
        Bitmap bitmap = null;
        try {
            // Catching Throwable also turns an OutOfMemoryError during decoding into a null
            // result.
            bitmap = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
        } catch (Throwable error) {
            SdkLogger.logError("UIBackgroundBitmapManager", "decode from Stream error!", error);
            error.printStackTrace();
        }
        if (bitmap == null) {
            SdkLogger.logDebug("UIBackgroundBitmapManager", "decode from stream failed");
        }
        return bitmap;
    }

    /**
     * The flag is passed through unchanged to BitmapDecoder.decodeBitmap; getBitmap always passes
     * false.
     */
    private static Bitmap decodeFile(String path, boolean loadBitmapOnly) {
        SdkLogger.logDebug("UIBackgroundBitmapManager", "decodeFromFile Entry! path = ", path);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapDecoder.decodeBitmap(path, loadBitmapOnly);
        } catch (Throwable error) {
            SdkLogger.logError("UIBackgroundBitmapManager", "getBitmap error", error);
        }
        if (bitmap == null) {
            SdkLogger.logDebug("UIBackgroundBitmapManager", "decode failed");
        }
        return bitmap;
    }
}
