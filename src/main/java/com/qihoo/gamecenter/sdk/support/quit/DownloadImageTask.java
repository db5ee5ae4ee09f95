/*
 * Downloads one URL to a local file path on a background thread. The first two execute arguments
 * are the URL and the save path. Whatever string comes back, an error message or the downloader's
 * result, is only logged.
 */
package com.qihoo.gamecenter.sdk.support.quit;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public final class DownloadImageTask extends AsyncTask<String, Void, String> {

	public DownloadImageTask(Context context) {
	}

	@Override
	protected String doInBackground(String... params) {

		String url = DeviceUtils.getParam(0, params);
		String savePath = DeviceUtils.getParam(1, params);

		// If either argument is missing or empty, nothing is downloaded. This message takes the
		// place of a result and is logged like any other.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			return "Url or savePath is null";
		}

		return OkHttpExecuter.downloadToPath(url, savePath);
	}

	@Override
	protected void onPostExecute(String savePath) {
        SdkLogger.logDebug("GCDownLoadImageTask", savePath);
	}
}
