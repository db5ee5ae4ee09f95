/*
 * Builds local download paths under the app cache directory's 360Download folder, creating the
 * folder on demand. resolveFilePath names the file after the task's downloadId plus the URL's
 * extension and falls back to numbered variants when the first choice is not writable.
 */
package com.qihoo.download;

import android.text.TextUtils;

import com.qihoo.update.download.DownloadTask;
import com.qihoo.download.util.AppContext;
import com.qihoo.download.util.FileUtil;
import com.qihoo.download.util.UrlUtils;

import java.io.File;

public class DownloadPaths {

    private static final String PATH_TAG = "DownloadPath";
    static DownloadPaths INSTANCE = new DownloadPaths();

    public static DownloadPaths getInstance(){
        return INSTANCE;
    }

    private String getCacheDirectory(DownloadTask info) {
        return AppContext.getAppContext().getCacheDir().getAbsolutePath();
    }

    private String getSubDirectory(DownloadTask info) {
        return "360Download";
    }

    public static void ensureDirectory(String root, String dirName) {
        if (root == null || dirName == null) {
            return;
        }
        // Creates missing directories and sets permissions to 755 only when first created; an
        // existing directory is left as is.
        String destPath = root + "/" + dirName;
        File destDir = new File(destPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
            FileUtil.chmod(destDir, "755");
        }
    }

    private String getFileExtension(DownloadTask task) {
        String extension = UrlUtils.getFileExtension(task.url);
        if (TextUtils.isEmpty(extension)) {
            // When UrlUtils yields an empty extension, id abc becomes cache
            // dir/360Download/abc.apk.
            extension = ".apk";
        }
        return extension;
    }

    public String resolveFilePath(DownloadTask task, boolean useSdcard, boolean forceIntern) {
        String dirPath = resolveDownloadDirectory();
        String fileName = getDownloadId(task);
        String fileExtension = getFileExtension(task);
        String path = dirPath + "/" + fileName + fileExtension;

        // canWriteToDir is given the expected totalSize; if it refuses, abc_0.apk through
        // abc_9.apk are tried in order and the first that is writable or absent wins, otherwise
        // null is returned.
        if (FileUtil.canWriteToDir(new File(path).getParent(), task.totalSize)) {
            return path;
        }
        // fall back to a numbered name that is writable or does not exist yet
        for (int i = 0; i < 10; i++) {
            String numberedPath = dirPath + "/" + fileName + "_" + i + fileExtension;
            File file = new File(numberedPath);
            if (file.canWrite() || !file.exists()) {
                return numberedPath;
            }
        }
        return null;
    }


    private String getDownloadId(DownloadTask task) {
        return task.downloadId;
    }

    public String resolveDownloadDirectory(){
        String baseDirectory = getCacheDirectory(null);
        String subDirectory = getSubDirectory(null);
        ensureDirectory(baseDirectory, subDirectory);
        String dirPath = baseDirectory + "/" + subDirectory;
        return dirPath;
    }

}
