package com.qihoo.sdk.ureport.utils;

import java.security.MessageDigest;

public class Md5Util {

    /** Lower-case hex MD5 of the UTF-8 bytes; "" if it cannot be computed. */
    public static String md5LowerCase(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return UReportUtils.toHexString(d).toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }
}
