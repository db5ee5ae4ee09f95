/*
 * Produces lowercase hex strings from bytes. md5Hex reduces a string to one low byte per character
 * through toLowByteArray, hashes the result with MD5 and renders the 16-byte digest as 32 hex
 * characters. bytesToHexString zero-pads the hex of any byte array to two characters per byte. All
 * methods are static and hold no state.
 */
package com.zentero.qcoinpay.utils;

import com.zentero.framework.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class HexMd5 {
    public static String md5Hex(String source) {
        try {
            // The hash covers one low byte per character rather than UTF-8, so "ab" hashes bytes
            // 0x61 0x62, and characters above 0xFF lose their high byte.
            byte[] b = toLowByteArray(source);
            final char[] HEX_CHAR_TABLE = {
                    '0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9', 'a', 'b',
                    'c', 'd', 'e', 'f'};
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(b);
            byte[] md5Bytes = md5.digest();

            char[] finalHex = new char[md5Bytes.length * 2];
            int finalHexIndex = 0;
            for (byte md5Byte : md5Bytes) {
                int i = md5Byte;
                // The unsigned shift plus mask picks the high nibble even though the byte was
                // sign-extended: byte 0xFF becomes int -1, which gives 15 here and 15 below, so
                // "ff".
                finalHex[finalHexIndex++] = HEX_CHAR_TABLE[(i >>> 4) & 0xf];
                finalHex[finalHexIndex++] = HEX_CHAR_TABLE[i & 0xf];
            }

            return new String(finalHex);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing MD5 provider, yields null instead of an exception.
            return null;
        }
    }


    /**
     * 取UTF-16LE编码中每个字符的低字节（跳过0xFF、0xFE），最多取字符串长度个字节
     */
    public static byte[] toLowByteArray(String source) throws UnsupportedEncodingException {
        int len = source.length();
        // Little-endian UTF-16 puts each code unit's low byte at even indices, which the loop
        // reads in steps of two.
        byte[] b = source.getBytes("UTF-16LE");
        Logger.log("----","b length = "+b.length);
        byte[] b2 = new byte[len];
        byte bfe = -2;
        byte bff = -1;
        int pos = 0;
        for (int i = 0; i < b.length; i+= 2) {
            if (b[i] != bff && b[i] != bfe) {
                b2[pos] = b[i];
                pos++;
                if (pos == len) {
                    break;
                }
            }
        }
        Logger.log("----","source length = "+ pos);
        return b2;
    }

    /**
     * 将一个byte数组质转化为HexString
     */
    public static String bytesToHexString(byte[] bArray) {
        if (bArray == null) {
            return "";
        } else if (bArray.length == 0) {
            return "";
        }
        byte[] buf = new byte[bArray.length*2];
        for(int j=0; j<buf.length; j++) {
            buf[j] = '0';
        }
        // A leading zero byte makes BigInteger read the array as positive; without it, {0x80}
        // would be negative.
        byte[] temp = new byte[bArray.length + 1];
        temp[0] = 0;
        System.arraycopy(bArray, 0, temp, 1, bArray.length);
        BigInteger bi = new BigInteger(temp);
        byte[] d = bi.toString(16).getBytes();
        // toString(16) drops leading zeros, so the digits are right-aligned over the buffer of
        // '0's: {0x00, 0x0A} gives "a", which is written as "000a".
        System.arraycopy(d,0,buf,buf.length-d.length,d.length);
        String str = new String(buf);

        return str;
    }

}
