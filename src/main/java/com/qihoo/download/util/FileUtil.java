/*
 * Static helpers for the download code that check storage space, derive names from paths, create,
 * copy and delete files and directories, and read or write whole files as bytes or text. IO errors
 * are not thrown: they print a stack trace and the call returns null, false or 0. Deletion
 * recurses: deletePath picks deleteFile or deleteDirectory, and deleteDirectory calls itself for
 * each subdirectory. Writing goes through writeText, which calls ensureFileExists, which relies on
 * ensureParentDirExists. canWriteToDir combines a trial write with hasEnoughSpace.
 */
package com.qihoo.download.util;

import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;

public class FileUtil
{

    private static final String TAG = "FileUtil";

    /**
     * * 判断存储剩余空间是否比传入大小更大.
     *
     * @param rootDir
     * @param sizeBytes
     * @return
     */
    public static boolean hasEnoughSpace(File rootDir, long sizeBytes) {
        long availeSize = getAvailableSize(rootDir);
        // The comparison is strict, so a request equal to the free bytes returns false; since
        // getAvailableSize gives 0 for a null directory, any non-negative request then fails.
        if (availeSize > sizeBytes) {
            return true;
        }
        return false;
    }

    /**
     * 替换文件的扩展名. 把文件扩展名（如.tmp那一段）替换为传入的扩展名，没有扩展名时返回空串
     *
     * @param fileName 是一个文件路径（也可以是文件名，不用作IO操作）
     * @param expject  新的扩展名 如.mem
     * @return
     */
    public static String replaceExtension(String fileName, String expject) {
        int lastDot = fileName.lastIndexOf(".");
        // A dot at index 0, as in ".tmp", counts as no extension and gives an empty string, as
        // does a name with no dot; e.g. "a/b.tmp" with ".mem" gives "a/b.mem", and a dot in a
        // directory name also counts, so "x.d/f" gives "x.mem".
        if (lastDot > 0) {
            return fileName.substring(0, lastDot) + expject;
        }
        return "";
    }

    /**
     * 获得文件存储目录的存储空间可用大小. 传入参数为NULL或目录不存在返回0.
     *
     * @param dir
     * @return
     */
    public static long getAvailableSize(File dir) {
        if (dir == null) {
            return 0;
        }
        // Climbs to the nearest existing ancestor, so space can be queried for a download path
        // that has not been created yet.
        File file = findExistingDirectory(dir);
        if (file.exists()) {
            StatFs sf = new StatFs(file.getPath());
            // Four blocks are held back from the free count, and the 4L operand makes the product
            // long so int block counts times block size cannot overflow; e.g. 1000 free blocks of
            // 4096 bytes give 996 * 4096 = 4079616 bytes.
            long availableCount = sf.getAvailableBlocks() - 4L;
            return sf.getBlockSize() * availableCount;
        }
        return 0;
    }

    /**
     * 查找已存在最近的目录
     *
     * @param dir
     * @return
     */
    public static File findExistingDirectory(File dir) {
        if (dir != null) {
            // Walks up through getParentFile until an existing directory is found; the result is
            // null when the input is null or no ancestor qualifies.
            do {
                if (dir.isDirectory() && dir.exists()) {
                    return dir;
                }
                dir = dir.getParentFile();
            } while (dir != null);
        }
        return dir;
    }

    /**
     * 取得文件最后修改时间.
     *
     * @param filePath 文件物理路径名
     * @return
     */
    public static long getLastModified(String filePath) {
        // Empty paths, missing paths and directories all return 0.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            return file.lastModified();
        }
        return 0;
    }

    public static String readTextFile(File sPath) {
        // A null encoding selects the single-argument InputStreamReader, so the platform default
        // charset is used.
        return readTextFileWithEncoding(sPath, null);
    }

    /**
     * 获取不含扩展名的文件名.
     *
     * @param sPath
     * @return
     */
    public static String getBaseFileName(String sPath) {
        int lastDot = sPath.lastIndexOf(".");
        String fullPath = sPath;
        // Directories are stripped only when a dot follows index 0: "/sdcard/a/game.apk" gives
        // "game", "/sdcard/a/game" is returned whole, and "/game.apk" keeps its slash as "/game"
        // because a slash at index 0 does not pass the check.
        if (lastDot > 0) {
            fullPath = fullPath.substring(0, lastDot);
            String thirdSlash = "/";
            int lastSlash = fullPath.lastIndexOf(thirdSlash);
            if (lastSlash > 0) {
                fullPath = fullPath.substring(lastSlash + 1);
            }
        }
        return fullPath;
    }

    /**
     * 创建文件夹（目录）
     *
     * @param sPath
     * @return true 成功 false 失败
     */
    public static boolean createDirectory(String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            return false;
        }
        File file = new File(sPath);
        // mkdirs also creates any missing parents; a path that already exists returns true even if
        // it is a plain file.
        if (file.exists() == false) {
            return file.mkdirs();
        }
        return true;
    }

    /**
     * 文件或文件夹是否存在
     *
     * @param sPath
     * @return true 存在 false 不存在
     */
    public static boolean fileExists(String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            return false;
        }
        File file = new File(sPath);
        return file.exists();
    }

    /**
     * 删除指定的文件目录
     *
     * @param sPath 文件目录
     * @return 成功true; 失败false
     */
    public static boolean deleteDirectory(String sPath) {
        // ret starts true, so an empty directory skips the loop and goes straight to deleting
        // itself.
        boolean ret = true;
        String fileSeparator = File.separator;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(fileSeparator)) {
            sPath = sPath + fileSeparator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        File[] files = dirFile.listFiles();
        // listFiles gives null when the directory cannot be listed, which is treated as failure.
        if (files == null) {
            return false;
        }
        // 删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                ret = deleteFile(files[i].getAbsolutePath());
                // Stops at the first child that cannot be removed, leaving the remaining children
                // and this directory in place.
                if (ret == false) break;
            } else // 删除子目录
            {
                // Anything that is not a regular file recurses, so each subtree is emptied depth
                // first before its own directory is deleted.
                ret = deleteDirectory(files[i].getAbsolutePath());
                if (ret == false) break;
            }
        }
        if (ret == false) return false;
        // 删除当前目录
        return dirFile.delete();
    }

    /**
     * 获取文件名
     *
     * @param sPath
     * @return
     */
    public static String getFileName(String sPath) {
        // Returns the last path segment with its extension; no IO is done.
        File file = new File(sPath);
        return file.getName();
    }

    /**
     * 删除文件
     *
     * @param sPath
     * @return true 成功 false 失败
     */
    public static boolean deleteFile(String sPath) {
        if (TextUtils.isEmpty(sPath)) {
            return false;
        }
        boolean flag = false; //失败
        if (sPath == null || sPath.length() == 0) {
            return flag;
        }
        File file = new File(sPath);
        // Only regular files are removed; a directory path returns false, so deletePath is the
        // entry point for directories.
        if (file.isFile() && file.exists()) {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 文件长度
     *
     * @param sPath
     * @return
     */
    public static long getFileLength(String sPath) {
        if (sPath == null) {
            return 0;
        }
        File file = new File(sPath);
        // File.length gives 0 for a missing file, so a null path and a missing path both give 0.
        return file.length();
    }

    /**
     * 删除文件或文件夹 针对文件夹递归删除
     *
     * @param sPath
     * @return
     */
    public static boolean deletePath(String sPath) {
        File f = new File(sPath);
        // A missing path returns false rather than counting as already deleted.
        if (!f.exists()) {
            return false;
        }
        if (f.isFile()) {
            return deleteFile(sPath);
        } else {
            return deleteDirectory(sPath);
        }
    }

    /**
     * Chunk size for the buffered read, write and copy loops; readBytesRange reads one byte at a
     * time instead.
     */
    private static final int BUFFER_SIZE = 8192;

    public static byte[] readBytes(File file) {
        byte[] buffer = null;
        // Returns null for a missing file or when opening or reading fails; otherwise the whole
        // file lands in one array, so memory use grows with file size.
        if (file.exists()) {
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            ByteArrayOutputStream baos = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
                baos = new ByteArrayOutputStream();
                bos = new BufferedOutputStream(baos, BUFFER_SIZE);
                int bytesRead = 0;
                byte[] buf = new byte[BUFFER_SIZE];
                while ((bytesRead = bis.read(buf, 0, BUFFER_SIZE)) != -1) {
                    bos.write(buf, 0, bytesRead);
                }
                // Flushing pushes the last partial chunk from the buffered stream into baos before
                // toByteArray; without it the tail of the file would be missing.
                bos.flush();
                buffer = baos.toByteArray();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bos != null) bos.close();
                    if (baos != null) baos.close();
                    if (bis != null) bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    public static boolean ensureParentDirExists(File file) {
        // Returns true when the file or its parent already exists; directories are created only
        // when both are missing, and the result is the mkdirs result.
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (!parent.exists()) {
                return parent.mkdirs();
            }
        }
        return true;
    }

    public static boolean writeTextFile(File file, String content) {
        // Passes append as false, so any existing content is replaced.
        return writeText(file, content, false);
    }

    public static String readTextFileWithEncoding(File file, String encoding) {
        String result = null;
        if (file.exists()) {
            StringWriter sw = new StringWriter();
            BufferedReader br = null;
            BufferedWriter bw = null;
            InputStreamReader reader = null;
            try {
                // An unknown charset name raises UnsupportedEncodingException, an IOException, so
                // the method then returns null.
                if (encoding == null) {
                    reader = new InputStreamReader(new FileInputStream(file));
                } else {
                    reader = new InputStreamReader(new FileInputStream(file), encoding);
                }
                br = new BufferedReader(reader);
                bw = new BufferedWriter(sw);
                int readLength = 0;
                char[] buffer = new char[BUFFER_SIZE];
                while ((readLength = br.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    bw.write(buffer, 0, readLength);
                }
                // The flush must come before toString, or chars still held in the BufferedWriter
                // would be left out.
                bw.flush();
                result = sw.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bw != null) bw.close();
                    if (br != null) br.close();
                    if (reader != null) reader.close();
                    if (sw != null) sw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 向文件中写入内容
     *
     * @param seekText 内容
     * @param append   如果为 true，则将新内容追加到文件末尾，而不是删除内容并替换文件中的第一个现有字符
     * @return 是否成功
     */
    public static boolean writeText(File file, String seekText, boolean append) {
        boolean result = false;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            if (!file.exists()) {
                // The return value is ignored here; the exists check that follows decides whether
                // writing can go ahead.
                ensureFileExists(file);
            }
            // 文件无法创建时，只有内容为空才算写入成功
            if (!file.exists()) return seekText.length() == 0;
            // Copying through a StringReader in counted chunks lets the total written be compared
            // with the input length afterwards.
            bufferedReader = new BufferedReader(new StringReader(seekText));
            // FileWriter uses the default charset, and with append false it truncates the file
            // before writing.
            bufferedWriter = new BufferedWriter(new FileWriter(file, append));
            int rec = 0;
            int writeLength = 0;
            char[] buffer = new char[BUFFER_SIZE];
            while ((rec = bufferedReader.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bufferedWriter.write(buffer, 0, rec);
                writeLength += rec;
            }
            bufferedWriter.flush();
            // Success requires every char of the input to have been written and flushed without an
            // exception.
            if (seekText.length() == writeLength) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedWriter != null) {
                    bufferedWriter.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean ensureFileExists(File file) {
        // True only when the parent directory is available and the file either already existed or
        // was just created by createNewFile.
        boolean parentExists = ensureParentDirExists(file);
        boolean fileCreated = true;
        if (parentExists && !file.exists()) {
            try {
                fileCreated = file.createNewFile();
            } catch (IOException e) {
                fileCreated = false;
                e.printStackTrace();
            }
        }
        return parentExists && fileCreated;
    }

    public static boolean chmod(File file, String permission) {
        boolean success = false;
        try {
            // Runs the chmod command through Runtime.exec and returns true once the process is
            // launched; its exit status is not awaited, so true does not prove the mode changed.
            // Example: permission "755" runs "chmod 755 /abs/path".
            if (file != null && file.exists()) {
                StringBuilder cmd = new StringBuilder();
                cmd.append("chmod").append(" ").append(permission).append(" ").append(file.getAbsolutePath());
                Runtime.getRuntime().exec(cmd.toString());
                success = true;
            }
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * 释放Closeable资源
     *
     * @param closeable Closeable实现类, 如IO操作的文件流
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            // Null is ignored and a failed close only prints a stack trace, so it can be called
            // from finally blocks without its own try.
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 以字节为单位读取文件, 常用于读二进制文件, 如图片、声音、影像等文件。
     *
     * @param file  文件
     * @param begin 开始读取位置
     * @param end   最多读取的字节数
     */
    public static byte[] readBytesRange(File file, long begin, long end) {
        byte[] buffer = null;
        if (file.exists()) {
            // end is a byte count, not an offset; a negative start, a count of zero or less, or a
            // start at or past the file length returns null.
            if (begin < 0 || end <= 0 || begin >= file.length()) { // 判断区间合理性
                return buffer;
            }
            RandomAccessFile rAccessFile = null;
            ByteArrayOutputStream byteOut = null;
            try {
                rAccessFile = new RandomAccessFile(file, "r");
                rAccessFile.seek(begin); // 将读写游标移动到begin位置
                long bytesRead = 0;
                byteOut = new ByteArrayOutputStream();
                int oneByte = 0;
                // End of file also stops the loop: begin 10 and end 5 on a 12-byte file read bytes
                // 10 and 11, so two bytes come back.
                while ((oneByte = rAccessFile.read()) != -1 && bytesRead < end) { // 读取区间内的字节
                    byteOut.write(oneByte);
                    bytesRead += 1;
                }
                byteOut.flush();
                buffer = byteOut.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (rAccessFile != null) rAccessFile.close();
                    if (byteOut != null) byteOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return buffer;
    }

    /**
     * md5校验文件
     *
     * @param desPath
     * @param targetMD5
     * @return
     */
    public static boolean checkMd5(String desPath, String targetMD5) {
        String realMD5 = Md5Util.md5OfFile(new File(desPath));
        // Compares case-insensitively so upper- or lower-case hex digests both match; an empty
        // expected or computed digest always fails.
        if (TextUtils.isEmpty(targetMD5) || TextUtils.isEmpty(realMD5) || targetMD5.compareToIgnoreCase(realMD5) != 0)
            return false;
        return true;
    }

    /**
     * 拷贝文件
     *
     * @param source
     * @param dest
     */
    public static boolean copyFile(File source, File dest) {
        boolean result = false;
        String destDir = "";
        try {
            // If the canonical path cannot be resolved, destDir stays "", no directory is created,
            // and the copy to a dest that does not exist yet returns false.
            destDir = dest.getCanonicalPath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // flag stays true for an existing dest, which is then overwritten; otherwise it becomes
        // the result of creating the parent directory.
        boolean flag = dest.exists();
        if (!dest.exists()) {
            if (destDir.lastIndexOf(File.separator) >= 0) {
                // Cuts at the last separator of the canonical path, e.g. "/sdcard/dl/a.apk"
                // creates "/sdcard/dl".
                flag = createDirectory(destDir.substring(0, destDir.lastIndexOf(File.separator)));
            }
        }
        if (!flag) {
            return false;
        }
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(source), BUFFER_SIZE);
            bos = new BufferedOutputStream(new FileOutputStream(dest), BUFFER_SIZE);
            int rec = 0;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((rec = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bos.write(buffer, 0, rec);
            }
            bos.flush();
            // Success is judged only by equal lengths after the flush; the contents are not
            // compared.
            if (source.length() == dest.length()) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bos != null) bos.close();
                if (bis != null) bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean canWriteToDir(String targetDir, long size) {
        File dir = new File(targetDir);
        if (!dir.exists() || !dir.canWrite()) {
            return false;
        }
        // Writes a small probe file in the directory, then reports whether free space is larger
        // than size; the probe is closed and deleted in finally whatever the outcome.
        File temp = new File(dir, "temp.tmp~");
        FileWriter fw = null;
        try {
            fw = new FileWriter(temp);
            fw.write("abc");
            // The return value is computed before finally runs, so closing and deleting the probe
            // happen after the space check.
            return FileUtil.hasEnoughSpace(dir, size);
        } catch (IOException e) {
            return false;
        } finally {
            // 确保文件句柄的销毁
            if (fw != null) {
                try {
                    fw.close();
                } catch (Throwable throwable) {
                    // Close errors are printed only when the sandbox toggle is on; otherwise they
                    // are dropped.
                    if (QhSdkToggle.getInstance().isSandBox()) {
                        throwable.printStackTrace();
                    }
                }
            }
            if (temp != null) {
                // 删除临时文件, 最多尝试4次, 每次失败后休眠100ms
                int times = 0;
                try {
                    while (temp.exists()) {
                        times++;
                        if (times >= 5) {
                            break;
                        }
                        // A failed delete still ends the loop if the file is gone anyway, so a
                        // probe removed by another party does not trigger a sleep.
                        if (temp.delete() || !temp.exists()) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Throwable throwable) {
                            if (QhSdkToggle.getInstance().isSandBox()) {
                                throwable.printStackTrace();
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    if (QhSdkToggle.getInstance().isSandBox()) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }
}
