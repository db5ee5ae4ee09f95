package com.qihoo.sdk.ureport.utils;

import android.util.Base64;

import com.qihoo.http.request.crypto.RsaUtil;

/**
 * RSA-encrypts the report's DES key with the SDK's public key (the one RsaUtil holds).
 */
public class RSAUtil {

    /** Returns null when the key cannot be encrypted. */
    public static byte[] encrypt(byte[] data) {
        String enc = RsaUtil.rsaEncrypt(new String(data));
        return enc == null ? null : Base64.decode(enc, Base64.DEFAULT);
    }
}
