/*
 * Loads safekeyboard.so from the app files directory once, guarded by a static flag, and load must
 * run before either native method.
 */
package com.calmeto.safekeyboard;

import android.content.Context;

public class NativeJni {
	private static boolean sLoaded = false;
	public static void load(Context context){
		if (!sLoaded){
			String path2 = context.getFilesDir().getAbsolutePath() + "/safekeyboard.so";
			System.load(path2);
			sLoaded = true;
		}
	}

	public static native int[] getRandomKey();

	public static native String encrypt(String plainText);
}
