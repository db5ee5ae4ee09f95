package com.qihoo.gamecenter.sdk.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5工具类，结果为小写十六进制串
 */
public class Md5Util {

    private static final String TAG = "Md5Util";

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 字符串(UTF-8)的MD5；null按空串计算
     */
    public static String md5String(String input) {
        try {
            return md5OfBytes((input == null ? "" : input).getBytes("UTF-8"));
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return "";
        }
    }

    /**
     * 字节数组的MD5
     */
    public static String md5OfBytes(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            return toHex(md.digest());
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return "";
        }
    }

    /**
     * 文件内容的MD5；文件不存在或读取失败时返回null
     */
    public static String md5OfFile(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }
}
