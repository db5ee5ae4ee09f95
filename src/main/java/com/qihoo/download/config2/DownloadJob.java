package com.qihoo.download.config2;

import android.content.Context;
import android.util.Log;

import com.qihoo.update.download.DownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads task.url to task.savePath on an executor thread. Once the size is known it asks the
 * callback whether the file is already complete; otherwise it resumes from downloadedSize (or
 * starts over when the server ignores the range), reports every chunk and ends with
 * onFinishDownload. A task whose state turns 2 (paused) stops quietly; 3 (cancelled) or an
 * interrupt stops with a failed finish.
 */
public class DownloadJob implements Runnable {
    private static final String TAG = "DownloadJob";
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private final DownloadTask task;
    private final DownloadCallback callback;

    public DownloadJob(Context context, DownloadTask task, DownloadCallback callback) {
        this.context = context;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = open(0);
            task.statusCode = conn.getResponseCode();
            if (task.statusCode != HttpURLConnection.HTTP_OK) {
                fail("http " + task.statusCode);
                return;
            }
            task.totalSize = conn.getContentLengthLong();
            if (callback != null && callback.checkDownloadedFile(task)) {
                callback.onFinishDownload(task, true);
                return;
            }
            if (task.downloadedSize > 0) {
                conn.disconnect();
                conn = open(task.downloadedSize);
                task.statusCode = conn.getResponseCode();
                if (task.statusCode != HttpURLConnection.HTTP_PARTIAL) {
                    task.downloadedSize = 0;
                }
            }
            if (save(conn)) {
                callback(true);
            }
        } catch (IOException e) {
            Log.w(TAG, "download " + task.url + " failed", e);
            fail(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private HttpURLConnection open(long from) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        if (from > 0) {
            conn.setRequestProperty("Range", "bytes=" + from + "-");
        }
        return conn;
    }

    /** Returns false when the job stopped early (paused, cancelled or interrupted). */
    private boolean save(HttpURLConnection conn) throws IOException {
        File file = new File(task.savePath);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = conn.getInputStream();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            out.setLength(task.downloadedSize);
            out.seek(task.downloadedSize);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                if (task.state == 2) {
                    return false;
                }
                if (task.state == 3 || Thread.currentThread().isInterrupted()) {
                    fail("cancelled");
                    return false;
                }
                out.write(buf, 0, n);
                task.downloadedSize += n;
                if (callback != null) {
                    callback.onProgressChanged(task);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (task.totalSize > 0 && task.downloadedSize != task.totalSize) {
            fail("incomplete " + task.downloadedSize + "/" + task.totalSize);
            return false;
        }
        return true;
    }

    private void fail(String reason) {
        task.errorReason = reason;
        callback(false);
    }

    private void callback(boolean ok) {
        if (callback != null) {
            callback.onFinishDownload(task, ok);
        }
    }
}
