package com.qihoo.gamecenter.sdk.common.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SDK文件工具：copyFile、deleteFile、fileExists、readTextFile、writeTextFile 沿用下载模块的 FileUtil
 */
public class FileUtil extends com.qihoo.download.util.FileUtil {

    /**
     * 打开文件输出流，父目录不存在时先创建；目标是目录或不可写时抛出IOException
     */
    public static FileOutputStream openOutputStream(File file) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File '" + file + "' exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File '" + file + "' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("File '" + file + "' could not be created");
            }
        }
        return new FileOutputStream(file);
    }

    /**
     * 移动文件：先尝试重命名，失败时拷贝后删除源文件；源文件不存在或移动失败时抛出IOException
     */
    public static void moveFile(File src, File dest) throws IOException {
        if (!src.exists()) {
            throw new FileNotFoundException("Source '" + src + "' does not exist");
        }
        if (dest.exists() && !dest.delete()) {
            throw new IOException("Destination '" + dest + "' could not be replaced");
        }
        if (!src.renameTo(dest)) {
            if (!copyFile(src, dest)) {
                throw new IOException("Failed to move '" + src + "' to '" + dest + "'");
            }
            src.delete();
        }
    }
}
