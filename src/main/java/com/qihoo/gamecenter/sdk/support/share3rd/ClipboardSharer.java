/*
 * Puts text on the system clipboard and returns false, without throwing, when the service lookup
 * or the copy fails.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class ClipboardSharer {

	private static final String TAG = "ClipBoardSharer";

	public static boolean copyToClipboard(Context cxt, String txt) {
		boolean ret = true;
		try {
			// Any failure, a null context included, is logged and turns the result to false.
			ClipboardManager cm = (ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(txt);			
		} catch (Throwable t) {
			SdkLogger.logError(TAG, "send to clipboard error!", t);
			t.printStackTrace();
			ret = false;
		}		
		return ret;
	}
}
