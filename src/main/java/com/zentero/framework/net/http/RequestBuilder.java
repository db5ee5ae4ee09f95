package com.zentero.framework.net.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.http.client2.OkHttpClientHolder;
import com.zentero.framework.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds one JSON request. The form parameters go in the query (GET) or the body (POST); the
 * answer is parsed as a JSON object and handed to the callback with a status:
 * 1 done, 2 I/O failure, 3 timeout, 4 body is not a JSON object, 5 any other failure.
 */
public class RequestBuilder {

    private static final String TAG = "RequestBuilder";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static final int STATUS_OK = 1;
    public static final int STATUS_IO = 2;
    public static final int STATUS_TIMEOUT = 3;
    public static final int STATUS_DATA = 4;
    public static final int STATUS_EXCEPTION = 5;

    public enum HttpMethod {
        GET, POST
    }

    public interface ResultCallback {
        void onResult(int status, JSONObject json);
    }

    /**
     * @param callbackOnMain deliver the result on the main thread (else on the worker thread)
     */
    public RequestTask send(Context context, HttpMethod method, String url, Map<String, String> params,
            Map<String, String> headers, ResultCallback callback, boolean callbackOnMain,
            int connectTimeout, int readTimeout) {
        return new RequestTask(method, url, params, headers, callback, callbackOnMain, connectTimeout,
                readTimeout);
    }

    public static class RequestTask implements Runnable {
        private final HttpMethod method;
        private final String url;
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final ResultCallback callback;
        private final Handler handler;
        private final int connectTimeout;
        private final int readTimeout;

        RequestTask(HttpMethod method, String url, Map<String, String> params, Map<String, String> headers,
                ResultCallback callback, boolean callbackOnMain, int connectTimeout, int readTimeout) {
            this.method = method;
            this.url = url;
            this.params = params;
            this.headers = headers;
            this.callback = callback;
            this.handler = callbackOnMain ? new Handler(Looper.getMainLooper()) : null;
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }

        public RequestTask execute() {
            EXECUTOR.execute(this);
            return this;
        }

        @Override
        public void run() {
            int status;
            JSONObject json = null;
            try {
                json = new JSONObject(request());
                status = STATUS_OK;
            } catch (SocketTimeoutException e) {
                Logger.log(TAG, "timeout: " + url, e);
                status = STATUS_TIMEOUT;
            } catch (IOException e) {
                Logger.log(TAG, "io: " + url, e);
                status = STATUS_IO;
            } catch (JSONException e) {
                Logger.log(TAG, "not json: " + url, e);
                status = STATUS_DATA;
            } catch (Exception e) {
                Logger.log(TAG, "failed: " + url, e);
                status = STATUS_EXCEPTION;
            }
            deliver(status, json);
        }

        private void deliver(final int status, final JSONObject json) {
            if (callback == null) {
                return;
            }
            if (handler == null) {
                callback.onResult(status, json);
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(status, json);
                }
            });
        }

        private String request() throws IOException {
            String form = encode(params);
            String target = url;
            if (method == HttpMethod.GET && form.length() > 0) {
                target = url + (url.contains("?") ? "&" : "?") + form;
            }
            // "sdk.server" (host:port of the stand-in server) takes every request as
            // http://host:port/original-host/path
            target = OkHttpClientHolder.ServerRedirect.rewrite(target);
            Logger.log(TAG, "request " + method + " " + url);
            HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
            try {
                conn.setConnectTimeout(connectTimeout);
                conn.setReadTimeout(readTimeout);
                conn.setRequestMethod(method.name());
                if (headers != null) {
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                }
                if (method == HttpMethod.POST) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("http status " + code);
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
                return body.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        }

        private static String encode(Map<String, String> params) throws IOException {
            StringBuilder sb = new StringBuilder();
            if (params == null) {
                return "";
            }
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            return sb.toString();
        }
    }
}
