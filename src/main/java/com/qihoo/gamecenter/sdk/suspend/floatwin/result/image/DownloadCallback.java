package com.qihoo.gamecenter.sdk.suspend.floatwin.result.image;

/**
 * DownloadImageTask ignores the boolean that onResult returns.
 */
public interface DownloadCallback {

    /**
     * @param path   下载后的本地路径, 下载失败时为空字符串
     * @param url    string url
     * @param retry  重试次数
     */
    boolean onResult(String path, String url, int retry);
}
