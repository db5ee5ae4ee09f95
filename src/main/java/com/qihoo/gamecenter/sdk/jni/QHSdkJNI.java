package com.qihoo.gamecenter.sdk.jni;

/**
 * Process-wide store for the encrypted cookie string (CurrentUser). The tree ships no native
 * library for it, so the value is kept in this class for the life of the process.
 */
public class QHSdkJNI {
	private static String data;

	/**
	 * Starts the store empty; initInApplication calls it once per process.
	 */
	public static void initJni() {
		data = null;
	}

	public static String getData_So() {
		return data;
	}

	public static void setData_So(String value) {
		data = value;
	}
}
