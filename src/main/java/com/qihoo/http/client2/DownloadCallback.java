package com.qihoo.http.client2;

/**
 * Download events, all called on the thread that runs FileDownloader.download.
 */
public interface DownloadCallback
{
    void onDownloadBegin();
    void onDownloadProgress(int percent);
    void onDownloadError(int code, String message); 
    void onDownloadSuccess();
}
