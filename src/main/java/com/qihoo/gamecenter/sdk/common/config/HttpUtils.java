/*
 * Sends the SDK's HTTP requests in three ways. The startAsync methods hand the URL, listener,
 * cookie and secret flag to an HttpRequestTask and run it on DeviceUtils.threadPool, with the
 * parameter maps as the task arguments. httpGet and httpPost block the calling thread: they add a
 * nonce and a client type, build the request through RequestUtils with a fresh random key, send it
 * through the shared static httpClient, and wrap the decrypted reply in a ServerResponse whose
 * extra holds the URL used. postText sends plain text through its own OkHttp client, which it
 * builds on first use.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.request.BaseRequest;
import com.qihoo.gamecenter.sdk.common.net.request.RequestUtils;
import com.qihoo.gamecenter.sdk.common.net.request.ServerResponse;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.http.client2.OkHttpClientHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

	private static final String TAG = "HttpUtils";
	/**
	 * Shared by every call. The constructor sets it, or httpGet and httpPost create it when it is
	 * still null; once it is set, any context passed later is not used for it.
	 */
	private static HttpAgent httpClient;
	private static HttpUtils instance;

	private HttpUtils(Context context){
		if(context != null){
			httpClient = HttpAgentImpl.getInstance(context);
		}
	}

	public static HttpRequestTask startAsyncRequest(final Context context,final String httpUrl,final Map<String, String> parasMap,
			final BaseRequest listener,final String cookie,final boolean isSeckret) {
		HttpRequestTask task = new HttpRequestTask(context,httpUrl,listener,cookie,isSeckret);
		// The single map becomes the task's only argument.
		task.executeOnExecutor(DeviceUtils.threadPool, parasMap);
		return task;
	}

	public static HttpRequestTask startAsyncRequest2(final Context context,final String httpUrl,
			final Map<String, String> parasMap,final BaseRequest listener,final String cookie,final boolean isSeckret) {
		// Behaves the same as startAsyncRequest.
		HttpRequestTask task = new HttpRequestTask(context,httpUrl,listener,cookie,isSeckret);
		task.executeOnExecutor(DeviceUtils.threadPool, parasMap);
		return task;
	}

	public static HttpRequestTask startAsyncPost(final Context context,final String httpUrl,
			final Map<String, String> getParasMap,final Map<String, String> postParasMap,
			final BaseRequest listener,final String cookie,final boolean isSeckret) {
		HttpRequestTask task = new HttpRequestTask(context,httpUrl,listener,cookie,isSeckret);
		// The query map and the form map go to the task as two arguments, in that order.
		task.executeOnExecutor(DeviceUtils.threadPool, getParasMap,postParasMap);
		return task;
	}

	public static HttpUtils getInstance(Context context){
		// Before the first call with a non-null context, a null context returns null; after that
		// call, the existing instance is returned whatever context is passed.
		if(null == instance && null != context){
			instance = new HttpUtils(context);
		}
		return instance;
	}

	public static ServerResponse httpGet(Context context,String httpUrl,Map<String,String> parasMap,String cookie,boolean isSecret){
		if(httpUrl == null){
			return null;
		}
		// Copying keeps addCommonParams from writing into the caller's map. Because the common
		// params are added after the copy, they replace any nonce or clienttype the caller
		// supplied.
		HashMap<String, String> params = new HashMap<String, String>();
		if (parasMap != null) {
			params.putAll(parasMap);
		}
		addCommonParams(params);
		// A new key for each call, used both to build the URL and to decrypt the reply.
		String desKey = SocialUtils.generateShortRandomId();
		String queryUrl = RequestUtils.buildUrl(httpUrl, params, null, null, desKey);
		if (httpClient == null) {
			httpClient = HttpAgentImpl.getInstance(context);
		}
		String result = httpClient.getWithCookieString(queryUrl, isSecret ? desKey : "", cookie);
		// Only secret requests are decrypted; otherwise the body is returned as received.
		if(isSecret && !TextUtils.isEmpty(desKey)) {
			result = RequestUtils.decryptBase64(result, desKey);
        }
		SdkLogger.logDebug(TAG,"Http get result = "+result);
		// A null URL or a null body gives null instead of a ServerResponse.
		if(result == null){
			return null;
		}
		ServerResponse response = new ServerResponse(result);
		response.extra = queryUrl;
		return response;
	}

	public static ServerResponse httpPost(Context context,String httpUrl,Map<String,String> getParasMap,Map<String,String> postParasMap,String cookie){
		if(httpUrl == null){
			return null;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Here the common params go in first, so caller GET params named nonce or clienttype
		// override them, the opposite of httpGet.
		addCommonParams(params);
		if (getParasMap != null) {
			params.putAll(getParasMap);
		}
		HashMap<String, String> postParams = new HashMap<String, String>();
		if (postParasMap != null) {
			postParams.putAll(postParasMap);
		}
		String desKey = SocialUtils.generateShortRandomId();
		String signidValue = null;
		HashMap<String, String> buildParamMap = RequestUtils.buildParamMap(httpUrl, params, postParams, null, desKey);
		// With exactly two entries, the entry that iterates first replaces httpUrl and the last
		// one becomes signidValue. Any other size keeps the original URL and sends a null signid.
		if (buildParamMap != null && buildParamMap.size() == 2) {
			// 2个参数的话，第一个是queryUrl，第二个是signid
			Iterator<Map.Entry<String, String>> iterator = buildParamMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				String key = entry.getKey();
				String value = entry.getValue();
				if (iterator.hasNext()) {
					httpUrl = value;
				} else {									//signid
					signidValue = value;
				}
			}
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		// The form body is signid plus the caller's POST params; a caller key named signid
		// replaces this value because putAll runs afterwards.
		requestParams.put("signid", signidValue);
		if (postParasMap != null) {
			requestParams.putAll(postParasMap);
		}
		if (httpClient == null) {
			httpClient = HttpAgentImpl.getInstance(context);
		}
		String result = httpClient.postWithDesKeyAndCookie(requestParams, httpUrl, desKey, cookie);
		// Unlike httpGet, the reply is always decrypted with desKey.
		result = RequestUtils.decryptBase64(result, desKey);
		SdkLogger.logDebug(TAG,"Http post result = "+result);
		if(result == null){
			return null;
		}
		ServerResponse response = new ServerResponse(result);
		response.extra = httpUrl;
		return response;
	}

	public static void addCommonParams(HashMap<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// 随机字符串nonce
		params.put("nonce", RequestUtils.randomUuid());
		params.put("clienttype", "SDK");
	}

	/**
	 * Status code and body of a plain-text POST.
	 */
	public static class HttpResult {
		/**
		 * HTTP status such as 200 or 500. Non-2xx statuses still come back in a result, not as
		 * null.
		 */
		public int code;
		public String body;
	}

	/**
	 * Built with the ServerRedirect interceptor on the first postText call and reused afterwards.
	 */
	private static OkHttpClient textClient;

	/**
	 * POSTs body as text/plain and waits for the answer, so it must run off the main thread.
	 * Returns null when the request fails.
	 */
	public static HttpResult postText(String url, String body) {
		try {
			if (textClient == null) {
				textClient = new OkHttpClient.Builder().addInterceptor(new OkHttpClientHolder.ServerRedirect()).build();
			}
			Request request = new Request.Builder().url(url)
					.post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body == null ? "" : body))
					.build();
			Response response = textClient.newCall(request).execute();
			try {
				HttpResult result = new HttpResult();
				result.code = response.code();
				// Reads the whole body into memory; the field is null only when OkHttp reports no
				// body.
				result.body = response.body() != null ? response.body().string() : null;
				return result;
			} finally {
				// Closing releases the connection even if reading the body throws.
				response.close();
			}
		} catch (Exception e) {
			// Any failure, such as a malformed URL or an I/O error, is logged and mapped to null.
			SdkLogger.logError(TAG, "postText " + url + ": " + e);
			return null;
		}
	}
}
