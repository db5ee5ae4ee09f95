package com.qihoo.http.client2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.http.request.model.HttpCallback;
import com.qihoo.http.request.model.HttpData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest2 {

	/**
	 * One holder, and so one client, is shared by every HttpRequest2 instance.
	 */
	protected static final OkHttpClientHolder clientHolder = new OkHttpClientHolder();
    
	protected HashMap<String, String> headers = null;
    /**
     * Once setSynchronous has run, it stays false for every later request on this instance.
     */
    protected boolean async = true; // 异步或者同步请求
      // 用于同步请求情况下，存放请求参数和状态
    private HttpData httpData = null;
	protected boolean needPName = true;
	private boolean usePost = false; // 是否使用multipart表单提交POST参数
    
	public boolean executeSync(
			String httpUrl, 
			HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap,
			final HttpCallback callback) {
		// This changes the instance itself, so any later execute call on it is also synchronous.
		setSynchronous();
		Context context = DebugHelper.getContext();
		return doRequest(context, httpUrl, getParamsMap, postParamsMap, callback);
	}

	public void setSynchronous() {
		this.async = false;
	}
	
	// 设置为使用multipart表单提交POST参数
	public void setUsePost(){
		this.usePost = true;
	}
	
	public boolean execute(
    		Activity activity, String httpUrl,
    		HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap,
    		final HttpCallback callback) {
    	// A null or finishing activity returns false without calling the callback.
    	if (null != activity && !activity.isFinishing()) {
    		Context context = activity;
            return doRequest(context, httpUrl, getParamsMap, postParamsMap, callback);
        }
		return false;
    }
    
	protected MultipartBody buildMultipartBody(final HashMap<String, String> params, HttpData httpData) {
		if (params == null || params.size() <= 0 || httpData == null) {
			return null;
		}
		
    	MultipartBody.Builder mpBuilder = new MultipartBody.Builder()
	        .setType(MultipartBody.FORM);
		
		for (Map.Entry<String, String> entrys : params.entrySet()) {
			if (entrys == null) continue;
	    	
	    	final String key = entrys.getKey();
	    	final String value = entrys.getValue();
			// Entries with an empty key or value are dropped silently.
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			
			mpBuilder.addFormDataPart(key, value);
		}
	    
        return mpBuilder.build();
    }

    public boolean execute(String httpUrl, 
    		HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap,
    		final HttpCallback callback) {
        Context context = DebugHelper.getContext();
    	return doRequest(context, httpUrl, getParamsMap, postParamsMap, callback);
    }

    public void addHeader(String key, String value) {
    	if (headers == null) {
    		headers = new HashMap<String, String>();
    	}
    	headers.put(key, value);
    }
    
    /**
     * Adds User-Agent (the channel) only when the caller has not set one. The map returned is
     * stored back in the field, so it carries over to later requests.
     */
    private HashMap<String, String> addDefaultHeaders(HashMap<String, String> headers) {
    	if (headers == null) {
    		headers = new HashMap<String, String>();
    	}
    	
		String channel = DeviceUtils.getChannel(DebugHelper.getContext());
        if (!headers.containsKey("User-Agent")) {
            headers.put("User-Agent", channel);
        }
    	return headers;
    }
    
	public HttpData getHttpData() {
		return httpData;
	}
	
	public void setNeedPName(boolean needPName) {
		this.needPName = needPName;
	}

	/**
	 * Returns false only when the request could not be built. After that it returns true, even if
	 * the synchronous call failed, and the outcome arrives through the callback.
	 */
	protected boolean doRequest(
			final Context context,
			String httpUrl, 
            HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap,
            final HttpCallback callback) {
		
		if (context == null || TextUtils.isEmpty(httpUrl) || clientHolder.getClient() == null) {
			return false;
		}
		
		// Replaced on every call, so getHttpData reflects only the latest request.
		httpData = new HttpData();

		// 追加Url参数
		HashMap<String, String>  filterGetParams = this.filterParams(context, getParamsMap);
		
		httpData.url = buildUrl(context, httpUrl, filterGetParams, httpData);
		
		SdkLogger.logDebug("httpUrl", "httpUrl = " + httpData.url);
		
		if (TextUtils.isEmpty(httpData.url)) {
			return false;
		}
		
		Request.Builder builder = new Request.Builder().url(httpData.url);
		
		// A non-empty post map makes the request a POST, either as a multipart or a URL-encoded
		// form depending on usePost. Otherwise it is a GET.
		if (postParamsMap != null && postParamsMap.size() > 0) {
			if (this.usePost) {
				builder.method("POST", buildMultipartBody(postParamsMap, httpData));
			} else {
				builder.method("POST", buildFormBody(postParamsMap, httpData));
			}
		} else {
			builder.method("GET", null);
		}
		
		// 追加header
		headers = addDefaultHeaders(headers);
        if (headers != null && headers.size() > 0) {
        	// Headers.of replaces every header on the builder with this map.
        	builder.headers(Headers.of(headers));
        }
        
		Call call = clientHolder.getClient().newCall(builder.build());
		// Async results arrive on an OkHttp worker thread unless the context is an Activity.
		if (async) {
			 // 采用异步的调用方式
			call.enqueue(new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						dispatchError(context, httpData, callback, e);
					}
	
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						dispatchResponse(context, httpData, callback, response);
					}
			});
			return true;
		} else {	// 同步请求
			boolean responded = false;
			try {
				Response response = call.execute();
				// Set before dispatching, so an IOException thrown while handling the response is
				// not reported a second time as a request error.
				responded = true;
				if (response == null) {
					// A null exception here means no error report is sent and httpData.exception
					// stays null.
					dispatchError(context, httpData, callback, null);
				} else {
					dispatchResponse(context, httpData, callback, response);
				}
			} catch (IOException e) {
				// 仅在请求本身失败时回调错误
				if (!responded) {
					dispatchError(context, httpData, callback, e);
				}
			}
		}
		
		return true;
	}


	private void dispatchResponse(final Context context, final HttpData httpData, final HttpCallback callback, Response response) throws IOException {
		// With no callback, onResponse2 is skipped too.
		if (callback != null) {
			// Runs on the thread delivering the response, before the result is posted to the UI
			// thread.
			onResponse2(context, response, httpData);
			if (context instanceof Activity) {
				final Activity activity = (Activity) context;
				// Results for a finishing activity are dropped without notice.
				if (activity.isFinishing()) {
					return;
				}
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						callback.onResult(httpData);
					}
				});
			} else {
				callback.onResult(httpData);
			}
		}
	}
	
	private void dispatchError(final Context context, final HttpData httpData, final HttpCallback callback, IOException ex) {
		if (httpData != null && context != null) {
			httpData.exception = ex;
			// Reports only when there is a message and getOaidOrLdId returns true. A failure to
			// report is swallowed, so the callback still runs.
			if (ex != null && !TextUtils.isEmpty(ex.getMessage()) && (NetworkUtils.isNetworkAvailable(context))) {
				try {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("errurl", httpData.url);
					hashMap.put("errmsg", ex.getMessage());
					DebugHelper.reportEvent(context, EventNames.HTTP_ERROR, hashMap);
					SdkLogger.logDebug("654okhttp", "OKhttp 错误上报【" + httpData.url + "】ERROR【" + ex.getMessage() + "】");
				} catch (Exception e) {
				}

			}

			if (callback != null) {
				if (context instanceof Activity) {
					final Activity activity = (Activity) context;
					if (activity.isFinishing()) {
						return;
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							callback.onResult(httpData);
						}
					});
				} else {
					callback.onResult(httpData);
				}
			}
		}
	}

    /**
     * Pairs are appended directly after httpUrl, so the URL must already end with its separator,
     * e.g. "?". Example: {a=1, b=2} appends "a=1&b=2".
     */
    protected String buildUrl(Context context, String httpUrl, HashMap<String, String> params, HttpData httpData) {
    	
    	if (context == null || TextUtils.isEmpty(httpUrl) || params == null || params.size() <= 0) {
    		return httpUrl;
    	}
		StringBuilder sb = new StringBuilder();
		sb.append(httpUrl);
		// Counts every entry, skipped ones included, and is used to decide when to add "&".
		int count = 0;
		for (Map.Entry<String, String> entrys : params.entrySet()) {
			count++;
			if (entrys == null) continue;
	    	
	    	final String key = entrys.getKey();
	    	final String value = entrys.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			
			sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value));
            if (count < params.size()) {
            	sb.append("&");
            }
		}
		return sb.toString();
	}

    protected FormBody buildFormBody(final HashMap<String, String> params, HttpData httpData) {
    	if (params == null || params.size() <= 0 || httpData == null) {
    		return null;
    	}
    	
    	FormBody.Builder formBuilder = new FormBody.Builder();
    	
		for (Map.Entry<String, String> entrys : params.entrySet()) {
			if (entrys == null) {
				continue;
			}
	    	
	    	final String key = entrys.getKey();
	    	final String value = entrys.getValue();
			if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
				continue;
			}
			
			formBuilder.add(key, value);
		}
		
	    return formBuilder.build();
    }
	

    /**
     * Hook for subclasses to alter the query parameters. By default they are passed through
     * unchanged.
     */
    protected HashMap<String, String> filterParams(Context context, HashMap<String, String> params) {
        return params;
    }
	
	/**
	 * Hook for subclasses to read the response into httpData before the callback runs.
	 */
	protected void onResponse2(Context context, Response response, HttpData httpData) {
		
	}
}
