package com.qihoo.gamecenter.debug;

/**
 * Build type chosen at initInApplication: single-player ("danji") and dudai builds. QhSdkToggle
 * reads these, so all callers see the same answer.
 */
public class SdkTypeFlags {
	private static volatile boolean danjiSdk;
	private static volatile boolean dudai;

	public static void setDanjiSdk(boolean isDanjiSdk) {
		danjiSdk = isDanjiSdk;
	}

	public static void setDudai(boolean isDudai) {
		dudai = isDudai;
	}

	static boolean isDanjiSdk() {
		return danjiSdk;
	}

	static boolean isDudai() {
		return dudai;
	}
}
