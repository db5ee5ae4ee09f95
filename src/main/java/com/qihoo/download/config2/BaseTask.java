package com.qihoo.download.config2;

/**
 * What a download job needs and reports: source URL, target file, the expected MD5/signature of a
 * finished file, sizes as they grow, the last HTTP status and the reason of a failure.
 */
public class BaseTask {

    public String url;

    public String name;

    public String path;

    public String savePath;

    public String md5;

    public String signature;

    public String errorReason;

    public long length;

    public long totalSize;

    public long downloadedSize;

    public int statusCode;
}
