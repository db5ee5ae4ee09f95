package com.ws.gc.sdk.one.b;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET request in the background: an HTTP 200 body goes to TaskCallback.onSuccess, anything
 * else (other status, network error) to onError. A cancelled request reports nothing.
 */
public class JsonCallback extends AsyncTask<String, Void, String> {
	private final Context context;
	private TaskCallback callback;

	public JsonCallback(Context context) {
		this.context = context;
	}

	public void request(TaskCallback callback, String url) {
		this.callback = callback;
		execute(url);
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (callback == null) {
			return;
		}
		if (result != null) {
			callback.onSuccess(result);
		} else {
			callback.onError();
		}
	}
}
