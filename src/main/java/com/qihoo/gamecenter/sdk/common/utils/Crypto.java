/*
 * Chains DES encryption, Base64 and UTF-8 URL encoding so a plaintext string becomes a URL-ready
 * token and back. encryptUrlParams runs encryptBytes, base64Encode and urlEncode, and
 * urlDecryptDes runs urlDecode, base64Decode and decryptBytes. Each step catches its own
 * exceptions, logs them through SdkLogger and returns null. Each next step treats null as nothing
 * to do, so any failure surfaces as a null result. Only the two cipher factories throw.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Crypto {
	private static final String CHARSET_UTF8 = "UTF-8";
	private static final String TAG = "EncryptUtil";

	/**
	 * 编码base64
	 */
	public static String base64Encode(byte[] bytes) {
		String ret = null;
		if (bytes != null) {
			try {
				// NO_WRAP keeps the output on one line with no inserted line breaks.
				ret = Base64.encodeToString(bytes, Base64.NO_WRAP);
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return ret;
	}

	/**
	 * Base64解码.
	 */
	public static byte[] base64Decode(String base64String) {
		byte[] retBytes = null;
		if (base64String != null && base64String.length() > 0) {
			try {
				retBytes = Base64.decode(base64String, Base64.NO_WRAP);
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return retBytes;
	}

	/**
	 * 按utf8进行URL编码
	 */
	public static String urlEncode(String source) {
		String ret = null;
		if (source != null && source.length() > 0) {
			try {
				// Null or empty input yields null; otherwise the Base64 characters '+', '/' and
				// '=' become %2B, %2F and %3D.
				ret = URLEncoder.encode(source, CHARSET_UTF8);
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return ret;
	}

	/**
	 * 按utf8进行URL解码
	 */
	public static String urlDecode(String source) {
		String ret = null;
		if (source != null && source.length() > 0) {
			try {
				// '+' decodes to a space, so the input must be the form urlEncode produced, not
				// raw Base64.
				ret = URLDecoder.decode(source, CHARSET_UTF8);
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return ret;
	}

	/**
	 * 创建加密用的DES Cipher，密钥字节同时用作IV.
	 */
	public static Cipher createEncryptCipher(String apikey)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		// DESKeySpec takes the first 8 key bytes and rejects fewer. The same bytes also become the
		// CBC IV, which must be 8 bytes, so the key should encode to exactly 8 UTF-8 bytes.
		DESKeySpec spec = new DESKeySpec(apikey.getBytes(CHARSET_UTF8));
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
		SecretKey key = kf.generateSecret(spec);

		// PKCS5 padding always adds 1 to 8 bytes: 5 plaintext bytes give 8 cipher bytes, and 8
		// give 16.
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(apikey.getBytes(CHARSET_UTF8)));
		return cipher;

	}

	/**
	 * 创建解密用的DES Cipher，密钥字节同时用作IV.
	 */
	public static Cipher createDecryptCipher(String apikey)
			throws InvalidKeyException, UnsupportedEncodingException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			NoSuchPaddingException, InvalidAlgorithmParameterException {
		DESKeySpec spec = new DESKeySpec(apikey.getBytes(CHARSET_UTF8));
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
		SecretKey key = kf.generateSecret(spec);

		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(apikey.getBytes(CHARSET_UTF8)));
		return cipher;

	}

	/**
	 * 加密字节数组.
	 */
	public static byte[] encryptBytes(String plainText, String key) {
		byte[] retBytes = null;
		// Empty plaintext returns null instead of an encrypted empty block.
		if (plainText != null && plainText.length() > 0) {
			try {
				Cipher encryptCipher = createEncryptCipher(key);
				retBytes = encryptCipher.doFinal(plainText.getBytes(CHARSET_UTF8));
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return retBytes;
	}

	/**
	 * 解密字节数组.
	 */
	public static String decryptBytes(byte[] desByteArray, String key) {
		String retEncryptText = null;
		if (desByteArray != null) {
			try {
				Cipher encryptCipher = createDecryptCipher(key);
				// A wrong key or damaged data normally fails the padding check and ends as null
				// through the catch.
				byte[] plainByteArray = encryptCipher.doFinal(desByteArray);
				retEncryptText = new String(plainByteArray, CHARSET_UTF8);
			} catch (Exception e) {
				SdkLogger.logError(TAG, e.toString());
			}
		}
		return retEncryptText;
	}

	/**
	 * 先加密 再base64.
	 */
	public static String encryptToBase64(String plainText, String key) {
		byte[] desByteArray = encryptBytes(plainText, key);
		return base64Encode(desByteArray);
	}

	/**
	 * 先base64 再解密.
	 */
	public static String decryptBase64Des(String base64DesString, String key) {
		byte[] src = base64Decode(base64DesString);
		return decryptBytes(src, key);
	}

	/**
	 * 先加密 base64 再encode.
	 */
	public static String encryptUrlParams(String urlCompliantString, String key) {
		// For example, 8 bytes of text encrypt to 16 bytes, which encode to 24 Base64 characters
		// ending in "==", and each '=' then becomes %3D.
		String base64Str = encryptToBase64(urlCompliantString, key);
		return urlEncode(base64Str);
	}

	/**
	 * 先url解码 再Base64解码再解密.
	 */
	public static String urlDecryptDes(String encryptUrlString, String key) {
		String base64DesString = urlDecode(encryptUrlString);
		return decryptBase64Des(base64DesString, key);
	}
}
