/*
 * Download state built on BaseTask: a Future for the running job, state and error codes, and a
 * pending set of url, name and length that reset() copies into the BaseTask fields.
 */
package com.qihoo.update.download;

import android.text.TextUtils;

import com.qihoo.download.config2.BaseTask;

import java.util.concurrent.Future;

public class DownloadTask extends BaseTask {

    //待恢复的下载信息，reset()时写回BaseTask的字段
    public String pendingUrl;
    public String pendingName;
    public String pendingMd5;
    public long pendingLength;
    public long pendingSize;
    public String nextPath;

    public String downloadId;
    public Future<?> future;
    //1 running, 2 paused, 3 cancelled
    public int state;
    public int errorCode;
    public boolean resumable = true;

    public String fileName;

    public boolean hasPendingFile() {
        // True for any non-empty nextPath.
        return !TextUtils.isEmpty(nextPath);
    }

    public void reset(){
        // Only url, length and name are copied over; path is cleared, and pendingMd5, pendingSize
        // and nextPath are dropped without being copied.
        url = pendingUrl;
        length = pendingLength;
        name = pendingName;
        path = null;
        nextPath = null;
        pendingMd5 = null;
        pendingSize = 0;
        pendingUrl = null;
        pendingName = null;
        pendingLength = 0;
    }
}
