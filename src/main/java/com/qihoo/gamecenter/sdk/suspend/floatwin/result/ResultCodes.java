/*
 * Integer result codes: 0 is success, 0x2710 (10000) is failure, 10001 is canceled and 10002 is
 * error.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin.result;

public class ResultCodes {

	public static final int RESULT_OK = 0x00;
	public static final int RESULT_FAILED = 0x2710;
	public static final int RESULT_CANCELED = 10001;
	public static final int RESULT_ERROR = 10002;
}
