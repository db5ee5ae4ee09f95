/*
 * DES helpers for request signing and response decryption: a random eight-character key, and CBC
 * encryption and decryption with PKCS5 padding, using Base64 for the encrypted text. The key's
 * bytes serve as both the DES key and the IV, so the key must be eight bytes. Both cipher methods
 * return null on empty input or any failure.
 */
package com.qihoo.http.request.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesUtil {

	/**
	 * 生成随机DES密钥
	 */
	public static String randomDesKey(){
		// Takes the first eight hex characters of a random UUID, the part before its first hyphen,
		// for example "123e4567".
		return UUID.randomUUID().toString().substring(0,8);
	}

	public static String desEncrypt(String encryptString, String desKey) {
		if(TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(desKey)){
			return null;
		}
		// getBytes uses the platform default charset, and desDecrypt turns the bytes back into
		// text with the same default.
		byte[] rawData = encryptString.getBytes();
		byte[] keyData = desKey.getBytes();
		if (rawData != null && rawData.length > 0 && 
				keyData != null && keyData.length > 0) {
			try {
				IvParameterSpec iv = new IvParameterSpec(keyData);
				SecretKeySpec key = new SecretKeySpec(keyData, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, iv);
				byte[] endata = cipher.doFinal(rawData);
				if (endata != null && endata.length > 0) {
				    // Base64.DEFAULT wraps long output and ends it with a newline.
				    return new String(Base64.encode(endata, Base64.DEFAULT));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return null;
	}

	public static String desDecrypt(String decryptString, String desKey) {
        if (TextUtils.isEmpty(decryptString) || TextUtils.isEmpty(desKey)) {
            return null;
        }
        try {
            // Expects Base64 text as produced by desEncrypt; bad Base64, a wrong key or bad
            // padding all land in the catch and give null.
            byte[] encryptData = Base64.decode(decryptString, Base64.DEFAULT);
            if (encryptData != null && encryptData.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(desKey.getBytes());
                SecretKeySpec key = new SecretKeySpec(desKey.getBytes(), "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                byte[] decryptData = cipher.doFinal(encryptData);
                if (decryptData != null && decryptData.length > 0) {
                    return new String(decryptData);
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
