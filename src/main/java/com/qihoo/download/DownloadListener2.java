/*
 * Callbacks that DownloadNotifier invokes on the main thread for progress and completion.
 */
package com.qihoo.download;

import com.qihoo.update.download.DownloadTask;

public interface DownloadListener2 {

    void onProgressChanged(DownloadTask task);

    void onDownloadFinished(DownloadTask task, boolean status);

}
