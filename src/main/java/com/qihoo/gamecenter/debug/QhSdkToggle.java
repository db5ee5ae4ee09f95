package com.qihoo.gamecenter.debug;

import android.util.Log;

/**
 * Run-time switches. Logging and debug follow the debug flag the game passes to
 * Matrix.setActivity; the build type comes from SdkTypeFlags. There is no sandbox in this build.
 */
public class QhSdkToggle {
	private static final String TAG = "QhSdkToggle";
	private static final QhSdkToggle INSTANCE = new QhSdkToggle();

	private volatile boolean debug;

	public static QhSdkToggle getInstance() {
		return INSTANCE;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public Boolean isDebug() {
		return Boolean.valueOf(debug);
	}

	public boolean isLog() {
		return debug;
	}

	public boolean isSandBox() {
		return false;
	}

	public boolean isDudai() {
		return SdkTypeFlags.isDudai();
	}

	/**
	 * Whether the host runs as the single-player build; tag names the asking call site in the log.
	 */
	public boolean isDanjiInHost(String tag) {
		boolean danji = SdkTypeFlags.isDanjiSdk();
		if (debug) {
			Log.d(TAG, "isDanjiInHost(" + tag + ") = " + danji);
		}
		return danji;
	}

	public boolean isDanjiInPlugin(String tag) {
		boolean danji = SdkTypeFlags.isDanjiSdk();
		if (debug) {
			Log.d(TAG, "isDanjiInPlugin(" + tag + ") = " + danji);
		}
		return danji;
	}
}
