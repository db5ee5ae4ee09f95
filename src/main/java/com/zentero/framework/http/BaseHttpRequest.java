package com.zentero.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Result is what execute returns, for example a RequestHandle for the async client.
 */
public abstract class BaseHttpRequest<Result> {

    /**
     * Log tag
     */
    private static final String LOG_TAG = "BaseHttpRequest";

    public enum HttpMethod {
        POST,
        GET
    }

    /**
     * Context the requests are bound to
     */
    Context context;

    /**
     * Timeout of single request connection;
     */
    private int connectTimeout = 30000;

    /**
     * Timeout of the whole request;
     */
    private int requestTimeout = -1;

    /**
     * Retry count when request failed
     */
    private int retryCount = DEFAULT_RETRY_COUNT;

    /**
     * Retry interval when request failed
     */
    private int retryDelay = DEFAULT_RETRY_DELAY;

    /**
     * Https retry flag passed to each {@link HttpRequestTask}
     */
    private boolean httpsRetry = false;

    /**
     * The "Content-Type" header in http request header
     */
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * The "Charset" header in http request header
     */
    private static final String HEADER_CHARSET = "Charset";

    /**
     * The "Range" header in http request header
     */
    private static final String HEADER_RANGE = "Range";

    /**
     * Zero means a failed request is not retried unless setRetryCount is called.
     */
    private static final int DEFAULT_RETRY_COUNT = 0;

    private static final int DEFAULT_RETRY_DELAY = 1000;

    /**
     * Start of http request header . Set in {@code HEADER_RANGE}
     */
    private int rangeStart = 0;

    /**
     * End of http request header . Set in {@code HEADER_RANGE}
     */
    private int rangeEnd = -1;

    /**
     * Default Construction method.
     *
     * @param context
     */
    public BaseHttpRequest(Context context) {
        this(context, DEFAULT_RETRY_COUNT);
    }

    /**
     * Construction method.
     *
     * @param context
     * @param retryCount
     */
    public BaseHttpRequest(Context context, int retryCount) {
        this.context = context;
        setRetryCount(retryCount);
    }

    /**
     * Send a get request with the given url but no parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result get(String requestUrl, BaseResponseHandler<?> responseHandle) {
        return get(requestUrl, null, null, responseHandle);
    }

    /**
     * Send a get request with the given url and give parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param params
     *            request params
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result get(String requestUrl, RequestParams params, BaseResponseHandler<?> responseHandle) {
        return get(requestUrl, null, params, responseHandle);
    }

    /**
     * Send a get request with the given url and give headers.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param headers
     *            request headers
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result get(String requestUrl, Map<String, String> headers, BaseResponseHandler<?> responseHandle) {
        return get(requestUrl, headers, null, responseHandle);
    }

    /**
     * Send a post request with the given url but no parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result post(String requestUrl, BaseResponseHandler<?> responseHandle) {
        return post(requestUrl, null, null, responseHandle);
    }

    /**
     * Send a post request with the given url and give parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param params
     *            request params
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result post(String requestUrl, RequestParams params, BaseResponseHandler<?> responseHandle) {
        return post(requestUrl, null, params, responseHandle);
    }

    /**
     * Send a post request with the given url and give headers.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param headers
     *            request headers
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public final Result post(String requestUrl, Map<String, String> headers, BaseResponseHandler<?> responseHandle) {
        return post(requestUrl, headers, null, responseHandle);
    }

    /**
     * Set timeout of single request connection.
     * This connection timeout will be passed to each {@link HttpRequestTask}.
     * 
     * @param connectTimeout
     *            connection timeout in milliseconds
     */
    public final void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Set timeout of the whole request.
     * 
     * @param timeout
     *            request timeout in milliseconds
     */
    public final void setRequestTimeout(int timeout) {
        this.requestTimeout = timeout;
    }

    /**
     * Set retry count when request failed
     * 
     * @param count Retry count when request failed.
     */
    public final void setRetryCount(int count) {
        retryCount = count;
    }

    /**
     * Send a get request with the given url and give headers and parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param headers
     *            request headers
     * @param params
     *            request params
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public Result get(String requestUrl, Map<String, String> headers, RequestParams params,
            BaseResponseHandler<?> responseHandle) {

        // The URL is checked before the handler, so an empty URL returns the empty result even
        // when the handler is null.
        if (TextUtils.isEmpty(requestUrl)) {
            Logger.log(LOG_TAG, "http get request url cannot be empty");
            return createEmptyResult();
        }

        if (responseHandle == null) {
            throw new UnsupportedOperationException("IResponseHandle cannot be null");
        }

        // Trimmed before escaping, so leading or trailing spaces never become %20.
        requestUrl = requestUrl.trim();

        // A missing map is replaced so prepareHeaders always receives a non-null map. A caller's
        // map is passed on as is, so it can be changed by prepareHeaders.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        prepareHeaders(headers);

        if (params == null) {
            params = new RequestParams();
        }

        // Runs before buildUrl, so params added by a subclass end up in the query string.
        prepareParams(params);

        try {
            HttpGet httpGet = new HttpGet(buildUrl(requestUrl, params));
            httpGet.setHeader(HEADER_CONTENT_TYPE, "application/x-www-form-urlencoded");
            httpGet.setHeader(HEADER_CHARSET, params.getCharset());
            // Always sent. For example, the default start 0 and end -1 give "bytes=0-", and
            // setRange(100, 199) gives "bytes=100-199". Any end of 0 or below leaves the range
            // open.
            String range = "bytes=" + rangeStart + "-";
            if (rangeEnd > 0) {
                range += rangeEnd;
            }
            httpGet.setHeader(HEADER_RANGE, range);
            Logger.log(LOG_TAG, "request url: " + requestUrl);
            if (headers.size() > 0) {
                Logger.log(LOG_TAG, "request headers: " + headers.toString());
            }
            Logger.log(LOG_TAG, "request params: " + params.toString());
            Logger.log(LOG_TAG, "request method: GET");

            // Caller headers are copied onto the request here, except Content-Type and Charset, so
            // the values set above are kept.
            HttpRequestTask task = createTask(httpGet, headers, responseHandle);
            // Exceptions from execute, such as the main-thread check of the async client, are
            // caught below and turned into the empty result.
            return execute(task, responseHandle);
        } catch (Exception e) {
            Logger.log(LOG_TAG, e);
            return createEmptyResult();
        }
    }

    /**
     * Send a post request with the given url and give headers and parameters.<br>
     * The response handling callback will be carried through the given @{code responseHandle}.
     * 
     * @param requestUrl
     *            http url
     * @param headers
     *            request headers
     * @param params
     *            request params
     * @param responseHandle
     *            request listener
     * @return {@link Result}
     */
    public Result post(String requestUrl, Map<String, String> headers, RequestParams params,
            BaseResponseHandler<?> responseHandle) {

        if (TextUtils.isEmpty(requestUrl)) {
            Logger.log(LOG_TAG, "http post request url cannot be empty");
            return createEmptyResult();
        }

        if (responseHandle == null) {
            throw new UnsupportedOperationException("IResponseHandle cannot be null");
        }

        requestUrl = requestUrl.trim();

        if (headers == null) {
            headers = new HashMap<String, String>();
        }

        prepareHeaders(headers);

        if (params == null) {
            params = new RequestParams();
        }

        prepareParams(params);

        try {
            // Params travel in the entity body here; the URL is not passed through buildUrl.
            HttpPost httpPost = new HttpPost(requestUrl);

            HttpEntity entity = params.buildEntity(responseHandle);

            // Taken from the entity, so a multipart body carries its own boundary in Content-Type.
            httpPost.setHeader(entity.getContentType());
            httpPost.setHeader(HEADER_CHARSET, params.getCharset());
            httpPost.setEntity(entity);
            String range = "bytes=" + rangeStart + "-";
            if (rangeEnd > 0) {
                range += rangeEnd;
            }
            httpPost.setHeader(HEADER_RANGE, range);
            Logger.log(LOG_TAG, "request url: " + requestUrl);
            if (headers.size() > 0) {
                Logger.log(LOG_TAG, "request headers: " + headers.toString());
            }
            Logger.log(LOG_TAG, "request params: " + params.toString());
            Logger.log(LOG_TAG, "request method: POST");

            HttpRequestTask task = createTask(httpPost, headers, responseHandle);
            return execute(task, responseHandle);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "write params an error occurred", e);
            return createEmptyResult();
        }
    }

    /**
     * Set the https retry flag passed to each request task. Default is false.
     *
     * @param httpsRetry the https retry flag
     */
    public void setHttpsRetry(boolean httpsRetry) {
        this.httpsRetry = httpsRetry;
    }

    /**
     * Set rang of http request header
     * 
     * @param rangeStart
     *            start
     * @param rangeEnd
     *            end
     */
    public final void setRange(int rangeStart, int rangeEnd) {
        // A negative start is clamped to 0. The end is not checked, and any end of 0 or below
        // means open-ended.
        this.rangeStart = Math.max(rangeStart, 0);
        this.rangeEnd = rangeEnd;
    }

    /**
     * Set start of http request header. Be careful.
     * 
     * @param rangeStart
     *            start
     */

    public final void setRangeStart(int rangeStart) {
        // Resets the end to -1, so the range becomes "bytes=<start>-".
        setRange(rangeStart, -1);
    }

    /**
     * Prepare params before make the real request.<br>
     * Sub class override this methods to add/remove some necessary key/value in params.
     * 
     * @param params
     *            the http request params
     */
    protected void prepareParams(RequestParams params) {

    }

    /**
     * Prepare headers before make the real request.<br>
     * Sub class override this methods to add/remove some necessary key/value in headers.
     * 
     * @param headers
     *            the http request headers
     */
    protected void prepareHeaders(Map<String, String> headers) {

    }

    /**
     * Abstract method to convert exceptional circumstance to third party defined {@link Result}
     * 
     * @return defined {@link Result}
     */
    abstract Result createEmptyResult();

    /**
     * Make a request for the given {@code HttpRequestTask}.<br>
     * In sub classes, the executions are like asynchronic or synchronic execute.
     * 
     * @param requestTask
     * @param responseHandle
     * @return defined {@link Result}
     */
    abstract Result execute(HttpRequestTask requestTask, BaseResponseHandler<?> responseHandle);

    /**
     * Append param to Url. Examples:
     * <ul>
     * <li>If we want to append param to: <b>http://www.example.com</b>, it will become: <b>http://www.example.com?param=test</b></li>
     * <li>If we want to append param to: <b>http://www.example.com?</b>, it will become: <b>http://www.example.com?param=test</b></li>
     * <li>If we want to append param to: <b>http://www.example.com?test=test1</b>, it will become: <b>http://www.example.com?test=test1&param=test</b></li>
     * </ul>
     * 
     * @param url
     *            The url where we want to append param
     * @param params
     *            The RequestParams which will be transformed into an encoded String
     * 
     * @return The new URL after we append params, or the url with escaped spaces if params are null or empty.
     */
    private String buildUrl(String url, final RequestParams params) {
        // Only spaces are escaped, for example "a b" becomes "a%20b". Other characters are left as
        // they are.
        url = url.replace(" ", "%20");
        if (params != null) {
            String paramString = params.toEncodedString().trim();
            if (!TextUtils.isEmpty(paramString)) {
                String symbol = "?";
                if (!url.endsWith(symbol) && !url.endsWith("&")) {
                    url += url.contains(symbol) ? "&" : symbol;
                }
                url += paramString;
            }
        }
        return url;
    }

    /**
     * Create a {@link HttpRequestTask} with its http headers. Set the headers to {@code httpRequest}. {@link HttpRequestTask}<br>
     * The "Content-Type" and "Charset" entries of {@code headers} are skipped.
     * 
     * @param requestBase
     *            requestBase
     * @param headers
     *            headers
     * @param responseHandle
     *            responseHandle
     * @return the HttpRequestTask instance.
     */
    private HttpRequestTask createTask(HttpRequestBase requestBase, Map<String, String> headers, ResponseCallback responseHandle) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // These two are skipped so the values get/post set from params are not replaced by
                // caller headers.
                if (!TextUtils.equals(entry.getKey(), HEADER_CONTENT_TYPE) && !TextUtils.equals(entry.getKey(), HEADER_CHARSET)) {
                    requestBase.setHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // The task gets the application context rather than the caller's context. A null context
        // throws here, and get/post catch it.
        return new HttpRequestTask(context.getApplicationContext(), requestBase, responseHandle, connectTimeout, retryCount, retryDelay, httpsRetry,
                requestTimeout);
    }

    /**
     * Base class of the request builders.
     * 
     * @param <ChildBuilder>
     *            The Sub classes of {@link RequestBuilder}
     */
    static abstract class RequestBuilder<ChildBuilder> {
        Context context;

        /**
         * Construction method.
         * 
         * @param context
         */
        public RequestBuilder(Context context) {
            this.context = context;
        }
    }
}
