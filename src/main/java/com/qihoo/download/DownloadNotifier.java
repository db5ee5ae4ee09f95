/*
 * Connects download jobs to the observers of DownloadManager2. checkDownloadedFile decides from
 * the file on disk whether a download is already done or where to resume, and both event callbacks
 * move from the worker thread to the main looper before notifying each registered
 * DownloadListener2.
 */
package com.qihoo.download;

import android.os.Handler;
import android.os.Looper;

import com.qihoo.update.download.DownloadTask;
import com.qihoo.download.util.FileUtil;
import com.qihoo.download.util.ThreadUtils;
import com.qihoo.download.config2.BaseTask;
import com.qihoo.download.config2.DownloadCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class DownloadNotifier implements DownloadCallback {


    private String TAG = "CommonDownloadDelegate";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final long mainThreadId = ThreadUtils.getMainThreadId();

    @Override
    public boolean checkDownloadedFile(BaseTask info) {
        // With totalSize 1000: a 400-byte file sets downloadedSize to 400 and returns false so the
        // download resumes; a 1000-byte file that passes DownloadChecker sets 1000 and returns
        // true; a 1000-byte file that fails the check, or a 1200-byte file, is deleted and
        // restarts from 0.
        long len = FileUtil.getFileLength(info.savePath);
        if (len > 0) {
            if (len == info.totalSize) {
                if (DownloadChecker.getInstance().isDownloadComplete(info)) {
                    info.downloadedSize = info.totalSize;
                    return true;
                }
                FileUtil.deleteFile(info.savePath);
                info.downloadedSize = 0;
            } else if (len > info.totalSize) {
                FileUtil.deleteFile(info.savePath);
                info.downloadedSize = 0;
            } else {
                info.downloadedSize = len;
            }
        } else {
            info.downloadedSize = 0;
        }
        return false;
    }

    @Override
    public int onFinishDownload(final BaseTask task, final boolean status) {
        // Events are posted only when raised off the main thread; a call made on the main thread
        // notifies no observer.
        if (Thread.currentThread().getId() != mainThreadId) {
            SdkLogger.logDebug(TAG, "onFinishDownload " + FileUtil.getFileLength(task.savePath));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (status) {
                        // Set before observers run so they see 200 on success; a failed download
                        // keeps its existing code.
                        task.statusCode = 200;
                    }
                    for (DownloadListener2 downloadListener : DownloadManager2.getInstance().observers) {
                        if (downloadListener != null) {
                            // The cast requires every task passed in to be a DownloadTask.
                            downloadListener.onDownloadFinished((DownloadTask) task, status);
                        }
                    }
                }
            });
        }
        return 0;
    }

    @Override
    public int onProgressChanged(final BaseTask task) {
        SdkLogger.logDebug(TAG, "CommonDownloadDelegate onProgressChanged " + task.statusCode + " " + task.downloadedSize
                + " " + task.totalSize + " " + task.url);
        if (Thread.currentThread().getId() != mainThreadId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadListener2 downloadListener : DownloadManager2.getInstance().observers) {
                        if (downloadListener != null) {
                            downloadListener.onProgressChanged((DownloadTask) task);
                        }
                    }
                }
            });
        }
        return 0;
    }

}
