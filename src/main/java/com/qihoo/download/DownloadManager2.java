/*
 * Starts, pauses and cancels downloads by submitting DownloadJob tasks to a two-thread executor.
 * startDownload records the task in downloadInfos and reports through DownloadNotifier, which
 * passes events to the registered observers on the main thread; download reports to a
 * caller-supplied callback and does not record the task. Observer changes and task control assert
 * the UI thread, where DownloadNotifier also walks the observer list.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.update.download.DownloadTask;
import com.qihoo.download.util.AppContext;
import com.qihoo.download.util.SafeCheck;
import com.qihoo.download.config2.DownloadCallback;
import com.qihoo.download.config2.DownloadJob;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager2 {

    public static DownloadManager2 INSTANCE = new DownloadManager2();

    DownloadExecutor executor = new DownloadExecutor();

    public List<DownloadListener2> observers = new ArrayList<>();

    private DownloadCallback downloadListener = null;
    //已启动的下载任务，以下载id为键
    public Map<String, DownloadTask> downloadInfos = new HashMap<>();

    public static DownloadManager2 getInstance() {
        return DownloadManager2.INSTANCE;
    }


    public DownloadTask getDownloadInfo(String downloadId) {
        if (!TextUtils.isEmpty(downloadId)) {
            return downloadInfos.get(downloadId);
        }
        return null;
    }

    public void unregisterObserver(DownloadListener2 observer) {
        SafeCheck.assertOnUiThread("");
        observers.remove(observer);
    }

    public void registerObserver(DownloadListener2 observer) {
        SafeCheck.assertOnUiThread("");
        observers.add(observer);
    }


    /**
     * The id is the MD5 of the URL, so the same URL always yields the same id and default file
     * name; an empty dstPath is replaced by a cache path, which can be null when no candidate is
     * writable.
     */
    public DownloadTask download(String downloadUrl, String dstPath, DownloadCallback listener) {
        DownloadTask task = new DownloadTask();
        task.url = downloadUrl;
        task.downloadId = Md5Util.md5String(downloadUrl);
        task.savePath = dstPath;
        if (TextUtils.isEmpty(task.savePath)) {
            task.savePath = DownloadPaths.getInstance().resolveFilePath(task, false, false);
        }
        // A null listener keeps the previously stored callback.
        if (listener != null) {
            this.downloadListener = listener;
        }
        task.future = executor.getExecutor()
                .submit(new DownloadJob(AppContext.getAppContext(), task, listener));

        return task;
    }

    /**
     * The caller must set downloadId first because it is the map key; starting another task with
     * the same id replaces the earlier entry.
     */
    public void startDownload(DownloadTask task) {
        SafeCheck.assertOnUiThread("");
        SafeCheck.assertTrue(!TextUtils.isEmpty(task.url));

        downloadInfos.put(task.downloadId,task);

        task.state = 1;

        if (TextUtils.isEmpty(task.savePath)) {
            task.savePath = DownloadPaths.getInstance().resolveFilePath(task, false, false);
        }
        task.future = executor.getExecutor().submit(new DownloadJob(AppContext.getAppContext(), task, new DownloadNotifier()));

    }

    /**
     * Marks state 2 only for a task that has been submitted; the future itself is not cancelled
     * here.
     */
    public void pauseDownload(DownloadTask task) {
        SafeCheck.assertOnUiThread("");
        if(task != null){
            if(task.future != null){
                task.state = 2;
            }
        }
    }

    public void cancelDownload(DownloadTask task) {
        SafeCheck.assertOnUiThread("");
        if(task != null){
            // Tasks never submitted or already finished keep their current state.
            if(task.future == null || task.future.isDone()){
                return;
            }
            task.state = 3;
            // cancel(true) interrupts the worker thread if the job is running; a job still queued
            // will not run.
            task.future.cancel(true);
        }
    }
}
