/*
 * Hashes a string or a file's contents with MessageDigest and returns the hash as lowercase hex,
 * two digits per byte via toHex. The public methods return null instead of throwing, on empty
 * input, a missing file or any failure.
 */
package com.qihoo.http.request.crypto;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

	/**
	 * Maps each signed byte to 0..255, writes two hex digits with a leading '0' below 16, then
	 * appends the separator, including after the last byte. Example: bytes {10, -1} give "0a" and
	 * "ff", so with no separator the result is "0aff".
	 */
	private static String toHex(byte[] buffer, String separator) {
		StringBuilder hexStr = new StringBuilder();
		int digital;
		for (int i = 0; i < buffer.length; i++) {
			digital = buffer[i];
			if (digital < 0) {
				digital += 256;
			}
			if (digital < 16) {
				hexStr.append("0");
			}
			hexStr.append(Integer.toHexString(digital)).append(separator);
		}
		return hexStr.toString();
	}

	public static String digest(String input) {
		if (TextUtils.isEmpty(input)) {
			return null;
		}
		try {
			MessageDigest mGenerator = MessageDigest.getInstance("");
			mGenerator.reset();
			mGenerator.update(input.getBytes());
			return toHex(mGenerator.digest(), "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String digestOfPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		try {
			return digestOfFile(new File(path));
		} catch (Exception e) {
			return null;
		}
	}

	public static String digestOfFile(File file) {
		if (file == null || !file.exists() || !file.isFile()) {
			return null;
		}
		FileInputStream in;
		// Reads the file in 10240-byte chunks, so a large file is never loaded whole.
		byte buffer[] = new byte[10240];
		in = null;
		try {
			MessageDigest mGenerator = MessageDigest.getInstance("");
			mGenerator.reset();
			in = new FileInputStream(file);
			int read;
			while ((read = in.read(buffer, 0, buffer.length)) != -1) {
				mGenerator.update(buffer, 0, read);
			}
			return toHex(mGenerator.digest(), "");
		} catch (Exception e) {
			return null;
		} finally {
			// The stream is closed on every path, and a failing close is ignored, so a result
			// already computed is still returned.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

}
