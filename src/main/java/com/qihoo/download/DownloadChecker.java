/*
 * Treats a downloaded file as complete when its APK signature matches the task's expected
 * signature, falling back to an MD5 match; passing either check counts as complete.
 */
package com.qihoo.download;

import com.qihoo.download.util.ApkUtils;
import com.qihoo.download.util.FileUtil;
import com.qihoo.download.config2.BaseTask;

public class DownloadChecker {

    static DownloadChecker INSTANCE = new DownloadChecker();

    public static DownloadChecker getInstance(){
        return INSTANCE;
    }
    public static boolean isDownloadComplete(BaseTask mInfo) {
        boolean ret = false;
        if (ApkUtils.verifySign(mInfo.savePath, mInfo.signature)) {
            ret = true;
        } else if (FileUtil.checkMd5(mInfo.savePath, mInfo.md5)) {
            ret = true;
        }
        return ret;
    }
}
