/*
 * A Runnable that downloads one image URL into ImageFileCache and reports the local path to a
 * DownloadCallback. run gets a temporary path from the cache, downloads into it with
 * OkHttpExecuter and commits the file to get its final path. It then passes that path, the url and
 * a retry count on to the callback, on the same thread. Any failure reports an empty path instead.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin.result.image;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.image.ImageFileCache;

public class DownloadImageTask implements Runnable {

    public final static int DOWNLOAD_OK = 100;
    public final static int DOWNLOAD_FAILED = 101;
    private final String TAG = "DownLoadImageTask";

    private final DownloadCallback callback;
    private final Context context;
    private final String url;
    /**
     * This is always 0 because it is final and set once, so the callback never sees a higher retry
     * count.
     */
    private final int retryCount = 0;

    public DownloadImageTask(Context cont, String key, DownloadCallback cb) {
        context = cont;
        callback = cb;
        url = key;
    }

    /**
     * 执行下载任务, 返回图片的本地路径
     */
    protected String downloadImage() {
        String path = "";
        String result = ImageFileCache.getInstance().getTempPathByUrl(url);
        // With no temporary path there is nothing to download into, so the empty path is returned.
        if (TextUtils.isEmpty(result)) {
            return path;
        }
        try {
            // downloadToPath returns the written path, or null when the download failed.
            String status = OkHttpExecuter.downloadToPath(url, result);
            if (status == null) {
                FloatLog.log(TAG, "下载 图片 失败");
                return path;
            } else {
                result = ImageFileCache.getInstance().commitFileByUrl(url);
                FloatLog.log(TAG, "下载 图片 成功" + result);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return path;
        }
        path = result;
        return path;
    }

    /**
     * 将下载结果回调给调用方
     */
    protected void onImageDownloaded(String result) {
        if (null != callback) {
            callback.onResult(result, url, retryCount);
        }
    }

    @Override
    public void run() {
        String result = downloadImage();
        onImageDownloaded(result);
    }
}
