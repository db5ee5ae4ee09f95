/*
 * Runs one HTTP GET on a background thread through HttpAgentImpl. It then passes the raw response
 * string and the stored context to the callback's onTerminated on the main thread.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;

/**
 * 后台请求指定地址，并将返回结果交给回调.
 *
 */
public class RecordQueryTask extends AsyncTask<String, Void, String> {
	private Context context;
    private CancelableCallback callback;

	public RecordQueryTask(Context context, CancelableCallback listener) {
		super();
		this.context = context;
		this.callback=listener;
	}

    @Override
    protected String doInBackground(String... params) {
        // Only the first execute argument is used as the URL; any others are ignored.
        return HttpAgentImpl.getInstance(context).get(params[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        callback.onTerminated(result,context);
    }
}
