package com.qihoo.gamecenter.sdk.common;

/**
 * Fixed results returned to the game's IDispatcherCallback.
 */
public class ErrorResults {
	/**
	 * execute/invokeActivity called before Matrix.setActivity.
	 */
	public static final String NOT_INIT = "{\"error_code\":-1, \"error_msg\":\"SDK未初始化, 请先调用Matrix.setActivity\"}";
}
