/*
 * Sends one login report request at a time and hands the response, or null on error, to a
 * ResultCallback.
 */
package com.ws.gc.sdk.one.b;

import android.content.Context;

public class ReportLoginTask {
	private static final String TAG = "QihooReportLoginTask";

	private JsonCallback task = null;

	public static ReportLoginTask create() {
		return new ReportLoginTask();
	}

	/**
	 * 上报登录事件
	 */
	public void reportLogin(Context context, String url, final ResultCallback callback) {
		// While a request is in flight, later calls return without calling back.
		if (task != null) {
			return;
		}

		task = new JsonCallback(context);
		task.request(new TaskCallback() {
			@Override
			public void onSuccess(String content) {
				callback.onResult(content);
				// Clearing task allows the next report.
				task = null;
			}

			@Override
			public void onError() {
				callback.onResult(null);
				task = null;
			}
		}, url);
	}

	/**
	 * 取消上报事件
	 */
	public boolean cancel() {
		if (task != null) {
			return task.cancel(true);
		}
		return false;
	}
}
