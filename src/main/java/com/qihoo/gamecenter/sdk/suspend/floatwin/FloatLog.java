/*
 * Static helpers that pass floating-window log messages to SdkLogger. Plain info goes to the debug
 * channel; errors, exceptions and throwables go to the error channel, and only their localized
 * message is logged.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class FloatLog {

	public static void log(final String TAG, final String info) {
		SdkLogger.logDebug(TAG, info);
	}
	public static void logError(final String TAG, final Error err) {
		SdkLogger.logError(TAG, err.getLocalizedMessage());
	}
	public static void logException(final String TAG, final Exception ex) {
		SdkLogger.logError(TAG, ex.getLocalizedMessage());
	}
	public static void logThrowable(final String TAG, final Throwable err) {
		SdkLogger.logError(TAG, err.getLocalizedMessage());
	}
}
