package com.qihoo.gamecenter.sdk.support.forum;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

/**
 * Shares the forum page being shown (the BBS title bar's share button).
 */
public class ShareHelper {
	private static final String TAG = "ShareHelper";

	public static void share(String url, Context context) {
		SupportUtils.shareWebPage(context, url, "", "", "", "", "", new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				SdkLogger.logDebug(TAG, "share result: " + data);
			}
		});
	}
}
