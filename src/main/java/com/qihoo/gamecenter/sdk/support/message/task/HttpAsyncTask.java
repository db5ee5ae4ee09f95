/*
 * Runs one HTTP request on a background thread and hands a parsed result to a callback on the main
 * thread. The isPost flag chooses between a subclass's buildUrl and its getPostUrl plus
 * getPostParams. The request is sent with the cookie field. onPostExecute expects a JSON envelope
 * with error_code, error_msg and an optional content object, and toasts non-zero codes. It passes
 * content through parseResponse to the callback, which fires at most once and never after
 * cancellation.
 */
package com.qihoo.gamecenter.sdk.support.message.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpAsyncTask<HttpResp> extends AsyncTask<String, Void, String> {

	private static final String TAG = "HttpAsyncTask";

	/**
	 * Held weakly so a pending task does not keep the context alive; once it is collected,
	 * getContext returns null and no request is sent.
	 */
	private WeakReference<Context> contextRef;
	private HttpCallback<HttpResp> listener;
	private OkHttpExecuter httpClient;
	private boolean isPost;
	/**
	 * Sent with both GET and POST requests.
	 */
	protected String cookie = null;

	/**
	 * @param context 上下文。
	 * @param listener 异步HTTP的任务处理的回调。
	 * @param isPost 执行是否是POST模式
	 */
	public HttpAsyncTask(Context context, HttpCallback<HttpResp> listener, boolean isPost) {
		this.contextRef = new WeakReference<Context>(context);
		this.listener = listener;
		this.isPost = isPost;
		this.httpClient = new OkHttpExecuter(context);
	}

	private Context getContext() {
		Context ret = null;
		if(null != contextRef) {
			ret = contextRef.get();
		}
		
		return ret;
	}

	/**
	 * Clearing the listener turns notifyListener into a no-op, so a cancelled task cannot call
	 * back.
	 */
	@Override
	protected void onCancelled() {
		SdkLogger.logDebug(TAG, "onCancelled=");
		
		//取消后不再回调
		listener = null;
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... params) {
		String url;
		
		Context ctx = getContext();
		
		if (ctx != null) {
			if(isPost) {
				SdkLogger.logError(TAG, "doInBackground......");

				url = getPostUrl();
				// getPostParams runs twice, once for the null check and once for sending, so it
				// must build the same map both times.
				if (!TextUtils.isEmpty(url) && getPostParams(ctx, params) != null) {
					return httpClient.post3(url, getPostParams(ctx, params),cookie);
				}
				
			} else {
				url = buildUrl(ctx, params);
				
				if (!TextUtils.isEmpty(url)) {
					return httpClient.syncGet(url, cookie);					
				}	
			}
		}
		
		// A lost context, an empty URL or null POST params all end here with an envelope whose
		// error_code is -1, so the callback still learns of the failure.
		try {
			return new JSONObject().put("error_code", -1).put("error_msg", "Context or URL or Post Params ERROR").toString();
		} catch (JSONException e) {
			SdkLogger.logError(TAG, e.toString());
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		SdkLogger.logDebug(TAG, "onPostExecute=", result);

		//已取消则不回调
		if(!isCancelled()) {
			try {
				JSONObject json = new JSONObject(result);
				// getInt throws when error_code is missing or not numeric, which reaches the catch
				// and reports -1.
				int errorCode = json.getInt("error_code");
				String errorMsg = json.optString("error_msg");
				showError(getContext(), errorCode, errorMsg);
				JSONObject content = json.optJSONObject("content");
				// Without a content object the callback gets the envelope's code and message with
				// a null result.
				if(content != null) {
					notifyListener(errorCode,
							errorMsg,
							parseResponse(content));
				} else {
					notifyListener(errorCode, errorMsg, null);
				}
			} catch (JSONException e) {
				SdkLogger.logError(TAG, e.toString());
				notifyListener(-1, "JSON PARSE ERROR!!!", null);
			}
		}
	}
	
	private void notifyListener(int localErrCode, String localErrMsg, HttpResp httpResp) {
		if(null != listener) {
			listener.onResult(localErrCode, localErrMsg, httpResp);
			//只回调一次
			listener = null;
		}
	}
	
	/**
	 * A toast needs a context, a non-zero code and a non-empty message; code 0, or an empty
	 * error_msg, shows nothing.
	 */
	private void showError(Context context, int errCode, String errMsg) {
		if(context != null &&
				errCode != 0 && !TextUtils.isEmpty(errMsg)) {
			SocialUtils.showErrorToastByCode(context, errCode, errMsg, false);
		}
	}
	
	protected abstract HttpResp parseResponse(JSONObject remoteContent);

	/**
	 * 构造GET请求的URL
	 * @param context
	 * @param params
	 * @return 请求URL，为null时不发送请求
	 */
	protected abstract String buildUrl(Context context, String... params);
	
	protected abstract String getPostUrl();
	protected abstract Map<String, String> getPostParams(Context context, String... params);

	protected boolean isCacheEnabled() {
		return false;
	}

	/**
	 * Gives null instead of throwing for a negative or too-large index, e.g. index 2 with two
	 * params; subclasses treat that null as a missing argument.
	 */
	protected String getParam(int index, String... params) {
		String ret = null;
		if(params != null && params.length > index && index >= 0) {
			ret = params[index];
		}
		
		return ret;
	}

	public interface HttpCallback<HttpResp> {
		/**
		 * 请求任务结果回调
		 * @param localErrCode 请求任务本地错误码
		 * @param localErrMsg 请求任务本地错误信息
		 * @param httpResp 请求任务 http请求返回内容
		 */
		public void onResult(int localErrCode, String localErrMsg, HttpResp httpResp);
	}

}
