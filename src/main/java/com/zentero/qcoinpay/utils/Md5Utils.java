package com.zentero.qcoinpay.utils;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a stream's bytes as lower-case hex.
 */
public class Md5Utils {

    public static String streamMd5(InputStream in) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            md5.update(buffer, 0, n);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
