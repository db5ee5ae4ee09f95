/*
 * Downloads an image to a local cache file and returns the saved path in a JSON object under
 * "path". Concurrent requests for one URL are merged: registerCallback records each callback in
 * CALLBACK_MAP under LOCK, and only the first registration starts a download thread.
 * notifyCallbacks then hands the single result to every waiting callback and deletes the entry. A
 * later request for that URL therefore starts over, and finds the cached file if it is already
 * there. downloadImageSync can also be called directly from a worker thread.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.login.session2.SDCardCfgMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ImageDownloadHelper {
    private static final String TAG = "ImageDownloadHelper";
    /**
     * Both registration and notification take this lock. A callback registered before delivery
     * therefore joins the pending list, and one registered after starts a new request.
     */
    private static final Object LOCK = new Object();
    /**
     * Holds pending callbacks keyed by URL. An entry exists only between the first registration
     * for a URL and the delivery of its result.
     */
    private static HashMap<String, ArrayList<ImageDownloadCallback>> CALLBACK_MAP =
            new HashMap<String, ArrayList<ImageDownloadCallback>>();

    private static void notifyCallbacks(String url, JSONObject jo) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        synchronized (LOCK) {
            if (!CALLBACK_MAP.containsKey(url)) {
                return;
            }
            ArrayList<ImageDownloadCallback> callbacks = CALLBACK_MAP.get(url);
            if (callbacks != null && callbacks.size() > 0) {
                for (ImageDownloadCallback cb : callbacks) {
                    cb.onResult(jo);
                }
            }
            // The entry is removed after delivery. The callbacks have already run on the handler
            // thread while LOCK was held.
            CALLBACK_MAP.remove(url);
        }
    }

    /**
     * @param url      url
     * @param callback callback
     * @return 是否是第一次注册
     */
    private static boolean registerCallback(String url, ImageDownloadCallback callback) {
        // With an empty URL this returns false, so downloadImage returns at once and the callback
        // is never called.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        synchronized (LOCK) {
            ArrayList<ImageDownloadCallback> callbacks = null;
            if (CALLBACK_MAP.containsKey(url)) {
                callbacks = CALLBACK_MAP.get(url);
            }
            boolean firstRegister = false;
            if (callbacks == null) {
                firstRegister = true;
                callbacks = new ArrayList<ImageDownloadCallback>();
                CALLBACK_MAP.put(url, callbacks);
            }
            callbacks.add(callback);
            // The first call for a URL returns true and triggers a download. Later calls before
            // delivery return false and only wait.
            return firstRegister;
        }
    }

    public static String getImagePathFromResult(JSONObject jo) {
        if (jo == null) {
            return null;
        }
        try {
            // A missing "path" key gives an empty string. Null comes only from null input.
            return jo.optString("path", "");
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "getDownloadImagePath parse jo error!", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 异步下载图片，同一url只在第一次注册时下载，结果在调用线程回调
     */
    public static void downloadImage(final Context context, final boolean dot9, final String url,
                                     final ImageDownloadCallback callback) {
        if (!registerCallback(url, callback)) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so downloadImage must be called on a
        // thread that has one, and results are delivered back on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject result = downloadImageSync(context, url, dot9);
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyCallbacks(url, result);
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * @param url imgurl
     * @return 包含图片路径的json
     */
    public static JSONObject downloadImageSync(Context context, String url, boolean dot9) {
        SdkLogger.logDebug(TAG, "downloadImageSync entry! url = ", url);
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // Free-space threshold of 1 * 1024 * 1024 = 1048576, used to choose the cache folder.
        int len = 1 * 1024 * 1024;

        // The name is the MD5 of the URL, so one URL always maps to one file. With dot9 the
        // ".9.png" suffix follows Android's nine-patch naming.
        String fileName = Md5Util.md5String(url) + (dot9 ? ".9.png" : ".png");
        String saveFolder;

        // Above the threshold, images go under the user package folder. Otherwise they go under
        // the app's private cache directory.
        if (StorageUtils.getAvailableStorageSize() > len) {
            saveFolder = SDCardCfgMgr.getUserPackageFolder(context) + File.separator + "imgcache" + File.separator;
        } else {
            saveFolder = context.getCacheDir() + File.separator + "imgcache" + File.separator;
        }
        File f = new File(saveFolder);
        f.mkdirs();

        String savePath = saveFolder + fileName;
        SdkLogger.logDebug(TAG, "downloadImageSync savepath = ", savePath);
        File ff = new File(savePath);
        // An existing file skips the network entirely, so each URL is fetched at most once per
        // location.
        if (!ff.exists()) {
            SdkLogger.logDebug(TAG, "begin download image");
            OkHttpExecuter.downloadToPath(url, savePath);
        } else {
            SdkLogger.logDebug(TAG, "local already exist the image");
        }
        JSONObject res = new JSONObject();
        try {
            res.put("path", savePath);
            return res;
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "downloadImageSync gen res error!", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Receives the JSON result, which is null if the result object could not be built. Read the
     * path with getImagePathFromResult.
     */
    public interface ImageDownloadCallback {
        void onResult(JSONObject jo);
    }
}
