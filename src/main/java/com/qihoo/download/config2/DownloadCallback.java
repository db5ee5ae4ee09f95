package com.qihoo.download.config2;

/**
 * Callbacks of a DownloadJob, from its worker thread.
 */
public interface DownloadCallback {

    /**
     * Called once the total size is known. Returns true when the file at savePath is already
     * complete (nothing is downloaded); otherwise sets downloadedSize as the resume point.
     */
    boolean checkDownloadedFile(BaseTask task);

    int onProgressChanged(BaseTask task);

    int onFinishDownload(BaseTask task, boolean success);
}
