package com.zentero.qcoinpay.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs SecureHttpRequest's parameter string and seals its device block. The keys are this
 * project's own (the code shipped none); a server checking these must use the same ones.
 */
public class SignUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /** Key appended to the sorted parameter string before hashing. */
    public static String signKey = "zentero-qcoinpay-sign-key";
    /** 8-byte DES key of the device block. */
    public static String desKey = "zntrqcpy";

    /** MD5 hex of params + signKey. */
    public static String getSign(String params) {
        return HexMd5.md5Hex(params + signKey);
    }

    /** DES/ECB/PKCS5 of the text with desKey, Base64 without line breaks. */
    public static String getDesSign(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(desKey.getBytes(UTF8), "DES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }
}
