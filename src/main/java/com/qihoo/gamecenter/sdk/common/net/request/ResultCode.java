/*
 * Int result codes: 0 means success, and the 10000-range codes are set by local response parsing.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

public class ResultCode {
	public static final int NO_ERROR = 0;
	//本地自定义错误码
	public static final int ERROR_NULL_RESPONSE = 10000;
	public static final int ERROR_EMPTY_CONTENT = 10001;
	public static final int ERROR_PARSE = 10002;
}
