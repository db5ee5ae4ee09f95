/*
 * AsyncTask that sends one GET or POST through HttpUtils and hands the ServerResponse to a
 * BaseRequest callback on the main thread. The number of maps chooses the method: one map is GET
 * query parameters, while two are query parameters plus a POST body. Each map is first passed
 * through the callback's prepare methods. executeWithParams runs tasks on one static pool of four
 * threads shared by all instances.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.request.BaseRequest;
import com.qihoo.gamecenter.sdk.common.net.request.ServerResponse;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpRequestTask extends AsyncTask<Map<String, String>, Void, ServerResponse> {

    private final String url;
    private final BaseRequest callback;
    private final Context context;
    private boolean isSecret;
    private final String cookie;
    /**
     * Created on the first executeWithParams call and never shut down; tasks started with plain
     * execute do not use it.
     */
    private static ExecutorService threadPool;

    public HttpRequestTask(Context context, String url, BaseRequest callback, String cookie,boolean isSecret) {
        this.url = url;
        this.callback = callback;
        this.context = context;
        this.cookie = cookie;
        this.isSecret = isSecret;
    }

    @Override
    protected ServerResponse doInBackground(Map<String, String>... maps) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL yields a null result, which onPostExecute still forwards to the
            // callback.
            return null;
        }
        int length = maps == null ? 0 : maps.length;
        if (length == 1) {
            BaseRequest clazz = callback;
            if (clazz != null) {
                maps[0] = clazz.prepareGetParams(maps[0]);
            }
            return HttpUtils.httpGet(context,url, maps[0],cookie, isSecret);
        } else {
            BaseRequest clazz = callback;
            if (clazz != null) {
                maps[0] = clazz.prepareGetParams(maps[0]);
                maps[1] = clazz.preparePostParams(maps[1]);
            }
            if (maps != null && maps.length >= 2) {
                return HttpUtils.httpPost(context,url, maps[0], maps[1], cookie);
            }
        }
        return null;
    }

    public void executeWithParams(Map<String, String>... params) {
        /*固定 4 个线程的线程池*/
        if (null == threadPool) {
            threadPool = Executors.newFixedThreadPool(4);
        }
        executeOnExecutor(threadPool, params);
    }

    @Override
    protected void onPreExecute() {
        BaseRequest clazz = callback;
        if (clazz != null) {
            // Runs on the main thread before doInBackground; its return value is ignored.
            clazz.getBody();
        }
    }

    @Override
    protected void onPostExecute(ServerResponse result) {
        BaseRequest clazz = callback;
        if (clazz != null) {
            clazz.onResponse(result);
        }
    }
}
