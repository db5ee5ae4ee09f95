/*
 * Encrypts a short string, such as SignedRequest's DES key, with a fixed embedded RSA public key
 * using PKCS1 padding, and returns Base64 text. parsePublicKey decodes the Base64 X.509 key, and
 * rsaEncrypt rebuilds a PublicKey from its encoding before encrypting. Any failure gives null.
 */
package com.qihoo.http.request.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

	// Made by this project; the stand-in server (stubs/) holds the private half.
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJ+qdp0rg8Qw+DAUueVHkc32gu3t0Dq3qDsWgYmY1k7T6djiMsa1eCY3Pv0tO8mTA3SzhUSSFQL8b17/rFkmH/wi2OxKNdhAY17P7Q0gKveq1DWzOtcBKdA4M+8KcX+/loMpk54IkOO3D89bnnBT1m+G1dVu83Vka7Gzs/UYlldQIDAQAB";

	public static String rsaEncrypt(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		try {
			RSAPublicKey rsaPublicKey = parsePublicKey(PUBLIC_KEY);
			// If parsePublicKey returned null, this call throws, and the catch makes the method
			// return null.
			X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(rsaPublicKey.getEncoded());
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			// appoint public key
			PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
			// start to encrypt
			Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			byte[] enBytes = cipher.doFinal(key.getBytes());
			if (enBytes != null && enBytes.length > 0) {
				// DEFAULT flags end the text with a newline; SignedRequest URL-encodes it as rkey.
				return new String(Base64.encode(enBytes, Base64.DEFAULT));
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns null when the Base64 text is empty or decodes to nothing; invalid key data throws,
	 * and rsaEncrypt catches it.
	 */
	private static RSAPublicKey parsePublicKey(String publicKeyBase64) throws Exception {
		if(TextUtils.isEmpty(publicKeyBase64)){
			return null;
		}
		byte[] binaryKey = Base64.decode(publicKeyBase64, Base64.DEFAULT);
		if(binaryKey != null && binaryKey.length > 0){
			X509EncodedKeySpec spec = new X509EncodedKeySpec(binaryKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return (RSAPublicKey) keyFactory.generatePublic(spec);
		}
		return null;
	}
}
