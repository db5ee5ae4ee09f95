package com.zentero.qcoinpay.utils;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a text key and text IV (UTF-8 bytes); the key is cut to bits/8 bytes.
 */
public class AesCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final String transformation;

    public AesCipher(String key, String iv, String transformation, int bits) {
        this.key = new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), bits / 8), "AES");
        this.iv = new IvParameterSpec(iv.getBytes(UTF8));
        this.transformation = transformation;
    }

    public byte[] encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return cipher.doFinal(plain.getBytes(UTF8));
    }
}
