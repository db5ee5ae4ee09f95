package com.qihoo.gamecenter.debug;

/**
 * The switches this build was made with. initInApplication copies them into SdkTypeFlags.
 */
public class QhSdkToggle2 {
	private static final boolean DANJI_SDK = false;
	private static final boolean DUDAI = false;

	public boolean isDanjiSdk() {
		return DANJI_SDK;
	}

	public boolean isDudai() {
		return DUDAI;
	}
}
