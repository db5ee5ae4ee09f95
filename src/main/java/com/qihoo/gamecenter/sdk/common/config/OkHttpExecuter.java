/*
 * Sends synchronous GET and form POST requests and multipart uploads through shared OkHttp
 * clients, and wraps each outcome in a JSON string built by JsonUtil2 that holds an error code, a
 * message and the body. doSyncRequest runs a small state loop. It first makes a normal request. If
 * the reply does not carry error_code 0 with non-empty content and DomainHostManager reports the
 * URL as hijacked, it repeats the request against a looked-up IP: for plain HTTP it swaps the host
 * in the URL, and for HTTPS it builds a one-off client that connects by IP. handleResponse maps
 * HTTP status codes and exceptions to error codes, runs the response handler, then decrypts or
 * verifies the body, and keeps the response cookies that addDefaultHeaders later sends back.
 * Static download methods save files under an MD5-named path in the app's download directory:
 * asynchronously with progress posted to the main handler, or synchronously through a temporary
 * file that is renamed on success.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.account.UserFacade;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.user.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.http.LoggingTrustManager;
import com.qihoo.http.client2.FileDownloader;
import com.qihoo.http.client2.OkHttpClientHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Each instance keeps its own cookies and Context, while all instances share the static clients,
 * cache directory and download directory.
 */
public class OkHttpExecuter {
    /**
     * Filled from the last successful response in handleResponse or through setCookies, and read
     * by buildCookieHeader for the Cookie header of later requests.
     */
    private String[] cookies;
    private Context context;
    /**
     * Set again each time createSslSocketFactory runs. It is always set before it is passed to
     * sslSocketFactory, because Java evaluates arguments left to right, so
     * createSslSocketFactory() runs before this field is read in the same call.
     */
    private LoggingTrustManager trustManager;

    /**
     * Built once in the static initializer and used by default for GETs, POSTs, uploads and
     * downloads; the other clients here reuse its cache, and buildIpClient also reuses its
     * connection pool.
     */
    private static final OkHttpClient HTTP_CLIENT;
    /**
     * Built lazily by getSslClient the first time a request asks for isTrustAllCer; being static,
     * it keeps the trust manager of whichever instance built it first.
     */
    private static OkHttpClient SSL_CLIENT = null;

    /**
     * Request kinds passed to doSyncRequest and handleResponse; for POST, handleResponse also
     * replaces the stored cookies with the raw Set-Cookie values.
     */
    private static final int GET_TYPE = 2;
    private static final int POST_TYPE = 1;
    /**
     * Unreachable from outside, so callers must supply the Context that DomainHostManager and
     * NetworkUtils need.
     */
    private OkHttpExecuter() {
    }
    private static final String LOG_TAG = "OkHttpExecuter";
    private static final int RETRY_STATE_FIRST = 1;
    private static final int RETRY_STATE_SECOND = 2;
    private static final int RETRY_STATE_THIRD = 3;
    private static final int FAILED_STATE = 4;

    /**
     * Applied to connect, write and read on every client built in this class, so a single stalled
     * phase fails after 15 seconds.
     */
    private static final int TIMEOUT_SECONDS = 15;
    // 缓存文件夹
    private static final String CACHE_DIR;
    /**
     * Default download destination; files are named by the MD5 of the URL plus the URL's
     * extension, as getDownloadPath shows.
     */
    private static final String DOWNLOAD_DIR;
    /**
     * Used together with the boundary below to build the Content-Type header that uploadFile adds.
     */
    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    private static final String MULTIPART_BOUNDARY = "7cd4a6d158c";

    /**
     * Every file that uploadFile sends is labelled with this type, whatever its real extension.
     */
    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");

    static {
        // Runs when the class is first loaded and calls DebugHelper.getContext() through
        // getFilesDirPath, so that context must already be available before any use of this class;
        // both paths end with a separator.
        CACHE_DIR = getFilesDirPath() + "httpCache" + File.separator;
        DOWNLOAD_DIR = getFilesDirPath() + "download" + File.separator;
        // 初始化
        File cacheDir = new File(CACHE_DIR);
        // The directories are created up front so the Cache and the download writers find them in
        // place.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        File downloadDir = new File(DOWNLOAD_DIR);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // Application interceptors run in the order they are added, so ServerRedirect wraps
        // RetryInterceptor and every retry happens beneath it, inside one pass through
        // ServerRedirect.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置连接超时
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置写超时
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置读超时
                .addInterceptor(new OkHttpClientHolder.ServerRedirect())
                .addInterceptor(new RetryInterceptor(2)) //设置重试拦截器
                .cache(new Cache(new File(CACHE_DIR), 104857600)); //设置最大缓存为100M
        HTTP_CLIENT = builder.build();
    }

    public OkHttpExecuter(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the client exists, and the inner
     * check stops a second thread that was waiting on the lock from building another client. The
     * client copies HTTP_CLIENT's settings and shares its cache, but it adds the custom socket
     * factory and the platform hostname check.
     */
    private OkHttpClient getSslClient() {
        if(SSL_CLIENT == null){
            synchronized (OkHttpExecuter.class) {
                if (SSL_CLIENT == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置连接超时
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置写超时
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置读超时
                            .addInterceptor(new OkHttpClientHolder.ServerRedirect())
                            .addInterceptor(new RetryInterceptor(2)) //设置重试拦截器
                            .cache(HTTP_CLIENT.cache()) //共用最大为100M的缓存
                            .sslSocketFactory(createSslSocketFactory(), trustManager)
                            .hostnameVerifier(new DefaultHostnameVerifier());
                    SSL_CLIENT = builder.build();
                }
            }

        }
        return SSL_CLIENT;
    }

    /**
     * Repeats a request whose response is not successful (status outside 200 to 299) up to
     * maxRetries more times, so the value 2 used here allows at most three calls. An IOException
     * thrown by proceed is not caught and leaves at once, without a retry.
     */
    private static class RetryInterceptor implements Interceptor {

        private int maxRetries;

        public RetryInterceptor(int maxRetry){
            this.maxRetries = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            //当前重试次数
            int retryNum = 0;

            //请求
            Request request = chain.request();
            // The first attempt happens outside the loop, so retryNum counts only the extra
            // attempts.
            Response response = chain.proceed(request);
            //请求未成功时重试，最多重试maxRetries次
            Map<String, String> map = new HashMap<>();
            map.put("url",chain.request().url().toString());

            // Example: the responses 500, 500, 200 end the loop with retryNum 2, and the reported
            // event carries isSuccess true.
            while (!response.isSuccessful() && retryNum < maxRetries) {
                retryNum = retryNum + 1;
                //重试前关闭上一次的响应
                response.close();
                response = chain.proceed(request);
                SdkLogger.logVerbose(LOG_TAG,"重试次数：" + retryNum);
            }
            // An event is reported only when at least one retry took place, so normal successes
            // send nothing.
            if (retryNum > 0) {
                map.put("retryNum", "" + retryNum);
                map.put("isSuccess", "" + response.isSuccessful());
                // 发送日志
                DebugHelper.reportEvent(null, "sdk_690_okhttp_retry", map);
            }
            return response;
        }
    }

    public String[] getCookies() {
        return this.cookies;
    }

    /**
     * Joins the stored cookies, skipping empty entries and the literal "null", and ends each one
     * with ';'. Example: ["a=1", "b=2;", null] gives "a=1;b=2;". When nothing is left it falls
     * back to UserFacade.getCookie().
     */
    private String buildCookieHeader() {
        String cookieHeader = "";

        String[] arr = getCookies();
        if (arr != null && arr.length > 0) {
            for (String cookie : arr) {
                if (!TextUtils.isEmpty(cookie) && !cookie.equalsIgnoreCase("null")) {
                    if (!cookie.endsWith(";")) {
                        cookie += ";";
                    }
                    cookieHeader += cookie;
                }
            }
        }
        if (TextUtils.isEmpty(cookieHeader)) {
            cookieHeader = UserFacade.getCookie();
        }
        return cookieHeader;
    }

    /**
     * download posts every one of these callbacks to the main handler; onProgress fires only when
     * the whole-percent value changes.
     */
    public interface DownloadCallback {

        /**
         * 下载成功的回调
         * @param path 下载成功文件路径
         */
        void onSuccess(String path);

        /**
         * 下载失败的回调
         */
        void onError(IOException e);

        /**
         * 下载文件的进度回调
         * @param call Call
         * @param total 总大小
         * @param current 当前大小
         * @param progress 进度
         */
        void onProgress(Call call,long total,long current,int progress);

    }

    /**
     * handleResponse calls this for failed responses too, passing the status code, and then
     * decrypts or verifies the returned string.
     */
    public interface ResponseHandler {
        public String parseResponse(final Response response, final int responseCode);
    }

    public interface RequestCallback {

        /**
         * 成功的回调
         *
         * @param result 返回结果
         */
        void onSuccess(String result);

        /**
         * 异常的回调
         *
         * @param e Exception
         */
        void onError(Exception e);

    }

    /**
     * default response handler
     * 默认的返回内容处理的类,String类型
     */
    public static final class DefaultResponseHandler implements ResponseHandler {

        /**
         * 默认解析网络请求返回的数据
         *
         * @param response Response
         * @return String 返回的数据
         */
        @Override
        public String parseResponse(final Response response, final int responseCode) {
            // Reads the whole body through HttpErrorMessages and saves cookies only for 2xx
            // responses. Any exception is logged, and the method returns whatever result was set
            // before it, possibly null. The stream is closed in the finally block on every path.
            InputStream inputStream = null;
            String result = null;
            if (response != null) {
                try {
                    inputStream = HttpErrorMessages.getResponseStream(response);
                    result = HttpErrorMessages.readAsString(inputStream);
                    if(response.isSuccessful()){
                        ApkPluginUser.saveCookies(HttpErrorMessages.getCookies(response));
                    }
                } catch (Exception e) {
                    SdkLogger.logError(LOG_TAG,e.toString());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            SdkLogger.logError(LOG_TAG,e.toString());
                        }
                    }
                }
            }
            return result;
        }

    }

    /**
     * 使用平台默认的主机名校验
     */
    private static class DefaultHostnameVerifier implements HostnameVerifier {
        /**
         * Delegates to the platform's default verifier for the hostname that OkHttp passes in.
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * 创建一个 ssl socket 工厂
     * @return SSLSocketFactory
     */
    private SSLSocketFactory createSslSocketFactory() {
        // Each call makes a new trust manager and overwrites the field. If SSLContext setup
        // throws, the error is printed and the method returns null.
        trustManager = new LoggingTrustManager();
        SSLSocketFactory factory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            factory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return factory;
    }

    /**
     * Uses the same formula as download, so callers can find where a URL's file lands. Example: a
     * URL ending in "/b.png?x=1" maps to DOWNLOAD_DIR plus the 32-character MD5 plus ".png".
     */
    public static String getDownloadPath(String url) {
        return DOWNLOAD_DIR + toMd5(url).toLowerCase() + getFileExtension(url);
    }

    /**
     * Needs DebugHelper.getContext() to be non-null; the result ends with a separator so a folder
     * name can be appended directly.
     */
    public static String getFilesDirPath() {
        return DebugHelper.getContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Drops the query string first, then returns everything from the last '.' onward. Example:
     * "/img/a.png?v=2" becomes "/img/a.png" and then ".png". A '?' or '.' at index 0 is not
     * treated as a split point, and no dot gives "".
     */
    private static String getFileExtension(final String url) {
        String filename = url;
        int pos = filename.indexOf("?");
        if (pos > 0 && pos < filename.length()) {
            filename = filename.substring(0, pos);
        }
        pos = filename.lastIndexOf(".");
        if (pos > 0 && pos < filename.length()) {
            return filename.substring(pos);
        }
        return "";
    }

    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    /**
     * The convenience GET overloads all end in doSyncRequest with a null handler or key filled in
     * and certificate trust off, unless the caller passes it.
     */
    public String syncGetWithoutKey(final String url) {
        return syncGet(url, null);
    }

    public String syncGet(final String url, String desKey) {
        return get(url, null, desKey);
    }

    public String get(final String url, ResponseHandler responseHandler, String desKey) {
        return get(url, responseHandler, desKey, false);
    }

    public String get(final String url, ResponseHandler responseHandler, String desKey, boolean isTrustAllCer) {
        return doSyncRequest(GET_TYPE,url, responseHandler,null,null,desKey,isTrustAllCer);
    }

    @Deprecated
    public String getRedirect(final String url, ResponseHandler responseHandler, boolean followRedirects, String desKey, boolean isTrustAllCer) {
        return get(url, responseHandler, desKey, false);
    }

    /**
     * Works only for non-HTTPS URLs and returns null otherwise. String.replace swaps every
     * occurrence of host for the IP, and the original host goes into the Host header so the server
     * still sees the name it expects. The builder's URL is changed in place. If builder.url
     * rejects the new URL, the Throwable is caught and the method returns null.
     */
    private String replaceHostWithIp(Request.Builder builder, final String url, final String host, final String ip) {
        SdkLogger.logWarn(LOG_TAG,"modifyHttpRequestIp");
        //http
        if (!HttpErrorMessages.isHttps(url)) {
            try {
                String newUrl = url.replace(host, ip);
                builder.header("Host", host);
                builder.url(newUrl);
                SdkLogger.logDebug(LOG_TAG,"域名劫持 new url: " , newUrl);
                return newUrl;
            } catch (Throwable e) {
                SdkLogger.logDebug(LOG_TAG,"域名劫持 Throwable: " , e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * A non-static inner class because it reads the enclosing instance's context; it applies the
     * IP swap to each request sent through the IP client.
     */
    private class HostReplaceInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            HttpUrl oldHttpUrl = request.url();

            String oldUrl = oldHttpUrl.toString();  //原域名 URL
            String host = oldHttpUrl.host(); //原域名 HOST

            // Looked up again here for the request's own URL rather than taken from
            // buildIpClient's ip argument.
            String ip = DomainHostManager.getInstance(context).getHostIp(oldUrl);

            SdkLogger.logVerbose(LOG_TAG,"origin url:" + oldUrl + "   origin host:" + host);
            Request.Builder replaceBuilder = request.newBuilder();
            // With no IP the request proceeds unchanged, still rebuilt from its own builder.
            if(ip!=null){
                String newUrl = oldUrl.replaceFirst(host,ip);
                replaceBuilder.url(newUrl);
                //设置新的HOST
                replaceBuilder.header("Host",host);
                SdkLogger.logVerbose(LOG_TAG,"the host has replaced with ip " + ip);
            }else {
                SdkLogger.logVerbose(LOG_TAG,"can't get the ip , can't replace the host");
            }
            request = replaceBuilder.build();
            SdkLogger.logVerbose(LOG_TAG,"newUrl:" + request.url());
            return chain.proceed(request);
        }

    }

    /**
     * 为https请求创建通过IP访问的client
     */
    private OkHttpClient buildIpClient(Request.Builder builder, final String url, final String host, final String ip) {
        // Returns null for non-HTTPS URLs. The client shares HTTP_CLIENT's cache and connection
        // pool but leaves out RetryInterceptor. HostReplaceInterceptor runs before ServerRedirect,
        // so redirect handling sees the IP-based URL.
        SdkLogger.logWarn(LOG_TAG,"modifyHttpsRequestIp");
        //https
        if (HttpErrorMessages.isHttps(url)) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置连接超时
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置写超时
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS) //设置读超时
                    .cache(HTTP_CLIENT.cache()) //共用最大为100M的缓存
                    .connectionPool(HTTP_CLIENT.connectionPool())
                    .sslSocketFactory(createSslSocketFactory(), trustManager)
                    .addInterceptor(new HostReplaceInterceptor())
                    .addInterceptor(new OkHttpClientHolder.ServerRedirect())
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // Checks the certificate against the original host captured from the
                            // URL instead of the hostname argument, because after the swap OkHttp
                            // would pass the IP, which a certificate issued for the domain would
                            // not match.
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
                        }
                    });
            OkHttpClient client = clientBuilder.build();
            return client;
        }
        return null;
    }

    /**
     * Builds a GET that may not be served from or stored in the cache, adds the default headers
     * and picks a client. When httpErrorFlag is set it tries to reach the server by IP. requestUrl
     * changes only on the plain-HTTP path, and it only affects the URL that handleResponse logs,
     * reports and passes to decryption; the URL actually sent is set on the builder.
     */
    private String doGet(String url,ResponseHandler responseHandler, boolean httpErrorFlag, String desKey, boolean isTrustAllCer) {
        String requestUrl = url;
        Request.Builder builder = null;
        //OkHttpClient的创建有比较高的代价，client等于socket连接池，一个项目只有一个就可以了，否则socket连接得不到复用.
        OkHttpClient client = HTTP_CLIENT;

        // noCache makes OkHttp check with the origin server, and noStore keeps the response out of
        // the shared 100M cache.
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();
        cacheBuilder.noStore();
        //强制要求访问源服务器，而不是中间层或缓存
        CacheControl cacheControl = cacheBuilder.build();
        //create builder
        builder = new Request.Builder().cacheControl(cacheControl).url(url).get();

        //add headers
        Map<String,String> headerMap = new HashMap<>();
        // Starting from an empty map, so the request carries only the defaults and any Cookie
        // built from stored cookies.
        headerMap = addDefaultHeaders(headerMap);

        if (headerMap != null && headerMap.size() > 0) {
            try {
                // If Headers.of rejects a name or value, the error is logged and the request goes
                // out without any of these headers.
                builder.headers(Headers.of(headerMap));
            } catch (Exception e) {
                SdkLogger.logDebug(LOG_TAG,"header exe:" + e.toString());
            }
        }
        //信任所有证书时使用设置了SSLSocketFactory的client
        if (isTrustAllCer) {
            // isTrustAllCer picks the lazily built SSL client; the IP branch below may still
            // replace it.
            client = getSslClient();
        }

        if(httpErrorFlag){
            // 针对域名劫持的处理：改用IP请求
            Map<String, String> logMap = new HashMap<>();
            logMap.put("url",url);
            try {
                // An exception from the lookup or parse is caught below and reported, and the
                // request then goes to the original host.
                String ip = DomainHostManager.getInstance(context).getHostIp(url);
                String host = Uri.parse(url).getHost();
                // An empty or null IP leaves both the URL and the client unchanged and reports the
                // no-IP event.
                if(!TextUtils.isEmpty(ip)){
                    //http
                    if (!HttpErrorMessages.isHttps(url)) {
                        String newUrl = replaceHostWithIp(builder, url, host, ip);
                        requestUrl = TextUtils.isEmpty(newUrl) ? requestUrl : newUrl;
                    }else {
                        // For HTTPS the URL is not rewritten here; the temporary client's
                        // interceptor swaps the host for each request and its verifier checks the
                        // original host.
                        OkHttpClient tempClient = buildIpClient(builder, url, host, ip);
                        if(tempClient!=null){
                            client = tempClient;
                        }
                    }
                    // The hijack event is reported whenever an IP was found, even if the swap
                    // itself returned null.
                    logMap.put("ip",ip);
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack", logMap);
                }else {
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack_no_ip", logMap);
                }
            } catch (Exception e) {
                logMap.put("exceptionMsg",""+e.getMessage());
                DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack_ecception", logMap);
                SdkLogger.logDebug(LOG_TAG,"域名劫持 -- e.getMessage() = "+ e.getMessage());
                e.printStackTrace();
            }
        }
        // The builder is built only now, so the Host header and URL set during the IP swap take
        // effect.
        return handleResponse(GET_TYPE, requestUrl, client.newCall(builder.build()), responseHandler, desKey);
    }

    /**
     * The POST overloads funnel into doSyncRequest with empty header maps, null handlers or keys,
     * and certificate trust off unless it is given.
     */
    public String post(String url, Map<String, String> hashMap) {
        return post3(url, hashMap, null);
    }

    public String post3(String url, Map<String, String> hashMap, String desKey) {
        return postWithParams(url, null, hashMap, desKey);
    }

    public String postWithParams(String url, ResponseHandler responseHandler, Map<String, String> hashMap, String desKey) {
        return postWithHeaders(url, responseHandler, new HashMap<String, String>(), hashMap, desKey);
    }

    public String postWithParamsTrust(String url, ResponseHandler responseHandler, Map<String, String> hashMap, String desKey, boolean isTrustAllCer) {
        return postWithHeaders(url, responseHandler, new HashMap<String, String>(), hashMap, desKey, isTrustAllCer);
    }

    public String postWithHeaders(String url, ResponseHandler responseHandler, Map<String, String> headerMap, Map<String, String> hashMap, String desKey) {
        return postWithHeaders(url, responseHandler, headerMap, hashMap, desKey, false);
    }

    public String postWithHeaders(String url, ResponseHandler responseHandler, Map<String, String> headerMap, Map<String, String> hashMap, String desKey, boolean isTrustAllCer) {
        return doSyncRequest(POST_TYPE, url, responseHandler, headerMap, hashMap, desKey, isTrustAllCer);
    }

    /**
     * @param tryHost 是否改用IP重新请求
     */
    private String doPost(String url,ResponseHandler responseHandler,Map<String,String> headerMap, Map<String,String> paramsMap, boolean tryHost, String desKey, boolean isTrustAllCer){

        Request.Builder builder = null;
        //构建builder
        FormBody.Builder formBuilder = new FormBody.Builder();
        if(paramsMap == null )
            paramsMap = new HashMap<>();
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if(!HttpErrorMessages.isEmpty(value)){
                //add params到http Post中
                formBuilder.add(key+"",value+"");
            }
        }
        //创建请求体
        FormBody body = formBuilder.build();

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();
        cacheBuilder.noStore();
        CacheControl cacheControl = cacheBuilder.build();
        builder = new Request.Builder()
                .cacheControl(cacheControl)
                .url(url).post(body);

        // addDefaultHeaders fills in and returns the caller's own map when it is non-null, so a
        // map passed to postWithHeaders comes back holding the default headers. Unlike doGet, an
        // exception from Headers.of is not caught here.
        Map<String,String> _headerMap = addDefaultHeaders(headerMap);

        if (_headerMap != null && _headerMap.size() > 0) {
            Headers headers = Headers.of(_headerMap);
            builder.headers(headers);
        }
        OkHttpClient client = HTTP_CLIENT;
        if(isTrustAllCer){
            //信任所有证书时使用设置了SSLSocketFactory的client
            client = getSslClient();
        }

        // Same IP fallback as doGet; on the plain-HTTP path url is reassigned so handleResponse
        // logs and decrypts with the IP-based URL.
        if(tryHost){
            // 针对域名劫持的处理：改用IP请求
            Map<String, String> logMap = new HashMap<>();
            logMap.put("url",url);
            try {
                String ip = DomainHostManager.getInstance(context).getHostIp(url);
                String host = Uri.parse(url).getHost();
                if(!TextUtils.isEmpty(ip)){
                    //http
                    if (!HttpErrorMessages.isHttps(url)) {
                        String newUrl = replaceHostWithIp(builder, url, host, ip);
                        if(!TextUtils.isEmpty(newUrl)){
                            url = newUrl;
                        }
                    }else {
                        OkHttpClient tempClient = buildIpClient(builder, url, host, ip);
                        if(tempClient!=null){
                            client = tempClient;
                        }
                    }
                    logMap.put("ip",ip);
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack", logMap);
                }else {
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack_no_ip", logMap);
                }
            } catch (Exception e) {
                logMap.put("exceptionMsg",""+e.getMessage());
                DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack_ecception", logMap);
                SdkLogger.logDebug(LOG_TAG,"域名劫持 -- e.getMessage() = "+ e.getMessage());
                e.printStackTrace();
            }
        }

        // The builder is built only after the IP fallback, so any Host header and URL change is
        // included.
        String request = handleResponse(POST_TYPE, url, client.newCall(builder.build()), responseHandler, desKey);
        return request;
    }

    /**
     *
     * @param type 请求类型
     * @param url 请求地址
     * @param responseHandler 返回处理
     * @param headerMap 请求头
     * @param paramsMap 请求参数
     * @param desKey 解密密钥
     * @param isTrustAllCer 是否信任所有证书
     * @return 请求结果
     */
    private String doSyncRequest(final int type, final String url, final ResponseHandler responseHandler, final Map<String ,String> headerMap, final Map<String ,String> paramsMap, final String desKey, final boolean isTrustAllCer) {
        // An empty URL returns a code-1 JSON string at once, without any request or retry.
        if(TextUtils.isEmpty(url)){
            return JsonUtil2.buildJsonString(1,"url cannot be empty","");
        }
        final int firstState = 1;
        final int secondState = 2;
        final int thirdState = 3;
        final int failedState = 4;
        String res = null;
        int state = firstState;
        // Trace: state 1 sends the request. A reply with error_code 0 and non-empty content moves
        // to state 4, and the next pass breaks. Otherwise isHijacked decides between state 2 and
        // state 4. State 2 sends by IP and then goes to state 4, directly or through state 3. So
        // at most two requests are made, and res holds the last reply.
        while (true) {

            if (type == GET_TYPE) {
                SdkLogger.logDebug(LOG_TAG,"syncGet(while true) -- url = " + url + "  state = " + state);
            } else if(type == POST_TYPE) {
                SdkLogger.logDebug(LOG_TAG,"syncPost(while true) -- url = " + url + "  state = " + state);
            }
            if (firstState == state) {
                // 首先走http
                if (type == GET_TYPE) {
                    res = doGet(url,responseHandler,false,desKey,isTrustAllCer);
                } else if(type == POST_TYPE) {
                    res = doPost(url,responseHandler,headerMap,paramsMap,false,desKey,isTrustAllCer);
                }
                // 首次请求成功，不用走后续操作
                try {
                    // Expects the envelope from handleResponse, which JsonUtil2 builds; error_code
                    // there is handleResponse's code, which is 0 only after a 2xx response.
                    JSONObject jsonObject = new JSONObject(res);
                    int error_code = jsonObject.optInt("error_code",-1);
                    String content = jsonObject.optString("content","");
                    if (error_code == 0 && !TextUtils.isEmpty(content)) {
                        state = failedState;
                        // continue skips the hijack check below; the next pass sees state 4 and
                        // leaves the loop.
                        continue;
                    }
                } catch (Exception e) {
                    // 上报
                    Map<String, String> map = new HashMap<>();
                    map.put("url",url);
                    map.put("exceptionMsg",e.getMessage());
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_host_hijack_result_ecception", map);
                    SdkLogger.logDebug(LOG_TAG,"判断是否被域名劫持时 - e.getMessage() = " + e.getMessage());
                    e.printStackTrace();
                }

                try {
                    // Any Throwable from the check ends with the first reply as the result.
                    if (DomainHostManager.getInstance(context).isHijacked(url)) {
                        // 如果请求服务器返回的结果有问题,则再次使用IP去请求(比如其中一个ip劫持)
                        state = secondState;
                    } else {
                        // 否则使用http请求结果
                        state = failedState;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    state = failedState;
                }
            } else if (secondState == state) {
                if (type == GET_TYPE) {
                    res = doGet(url,responseHandler,true,desKey,isTrustAllCer);
                } else if(type == POST_TYPE) {
                    res = doPost(url,responseHandler,headerMap,paramsMap,true,desKey,isTrustAllCer);
                }
                // An empty reply from the IP attempt still ends the loop; it simply passes through
                // state 3 first.
                if (TextUtils.isEmpty(res)) {
                    state = thirdState;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        int error_code = jsonObject.optInt("error_code",-1);
                        String content = jsonObject.optString("content","");
                        if (error_code == 0 && !TextUtils.isEmpty(content)) {
                            state = failedState;
                        } else {
                            state = thirdState;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        state = thirdState;
                    }
                }
            } else if (thirdState == state) {
                // 第三阶段,结束
                state = failedState;
            } else {
                // 终止循环
                break;
            }
        }
        return res;
    }

    /**
     * Runs the call synchronously and always returns a JsonUtil2 string. By status: 4xx gives 2
     * (408 gives 4), 500 and above give 7, other non-2xx codes keep 1, and 2xx gives 0. Exceptions
     * set their own codes in the catch blocks below. A message from the server's "error" field
     * replaces the default message.
     */
    private String handleResponse(final int type, String url, Call call, ResponseHandler responseHandler, String desKey) {
        int errorCode = 1;
        String errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_req_fail);
        String result = "";
        Exception exception = null;

        Map<String, String> map = new HashMap<>();
        map.put("url",url);
        String errorInfo = "";
        try {
            Response response = call.execute();
            int responseCode = response.code();
            // 3xx responses reach the else branch and keep error code 1 with the request-failed
            // message.
            if (responseCode >= 400 && responseCode < 500) {
                errorCode = 2;
                if (responseCode == 408) {
                    errorCode = 4;
                    errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_time_out);
                } else {
                    errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_io_exception);
                }
            } else if (responseCode >= 500) {
                errorCode = 7;
                errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_server_error);
            } else {
                errorCode = 1;
            }

            // A null handler falls back to DefaultResponseHandler, which also saves cookies
            // through ApkPluginUser on success.
            if (responseHandler == null) {
                responseHandler = new DefaultResponseHandler();
            }
            if (response.isSuccessful()) {
                // For POST this array is replaced at once by the raw Set-Cookie values; an empty
                // Set-Cookie list leaves an empty array, so buildCookieHeader falls back to
                // UserFacade.getCookie().
                this.cookies = HttpErrorMessages.getCookies(response);
                errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_req_success);
                errorCode = 0;
                if (type == POST_TYPE) {
                    List<String> cookieList = response.headers("Set-Cookie");
                    String[] cookieArray = new String[cookieList.size()];
                    this.cookies = cookieArray;
                    cookieList.toArray(cookieArray);
                }
            } else {
                // The status event is sent only when NetworkUtils reports a network.
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Map<String, String> m = new HashMap<>();
                    m.put("url",url);
                    m.put("httpCode",""+responseCode);
                    m.put("responseMessage",response.message());
                    // 发送日志
                    DebugHelper.reportEvent(null, "sdk_690_okhttp_httpCode", m);
                }
                // 读取服务端返回的error字段作为错误信息
                try {
                    if (response.body() != null) {
                        // peekBody copies the body without consuming it, so parseResponse can
                        // still read the full stream below.
                        String str = response.peekBody(Long.MAX_VALUE).string();
                        if (!TextUtils.isEmpty(str)) {
                            // The substring test only decides whether to parse; a body that
                            // mentions "error" but is not JSON throws, and that is caught below.
                            if (str.contains("error")) {
                                JSONObject jsonObject = new JSONObject(str);
                                errorInfo = jsonObject.optString("error");
                                SdkLogger.logDebug(LOG_TAG,errorInfo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs for failed responses as well, so result may hold the server's error body.
            result = responseHandler.parseResponse(response, responseCode);
            // With no desKey the passport verifier is tried and the raw text is kept if it returns
            // empty; with a key the body goes through Base64 DES decryption instead.
            if (TextUtils.isEmpty(desKey)) {
                String temp_result = PassportUrlBuilder.verifyAndDecryptResponse(url, result);
                if (!TextUtils.isEmpty(temp_result)) {
                    result = temp_result;
                }
            }else {
                result = decryptResponse(url, desKey, result);
            }
        } catch (IllegalArgumentException e) {
            errorCode = 6;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_illegal_args);
            exception = e;
            e.printStackTrace();
        } catch (SSLPeerUnverifiedException e) {
            errorCode = 9;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_ssl_peer);
            exception = e;
            e.printStackTrace();
        } catch (SSLException e) {
            errorCode = 3;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_ssl_exception);
            exception = e;
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            errorCode = 4;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_time_out);
            exception = e;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            errorCode = 4;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_time_out_response);
            exception = e;
            e.printStackTrace();
        } catch (UnknownHostException e) {
            errorCode = 8;
            errorMessage = ErrorMessages.getMessage(ErrorMessages.ErrorCode.http_no_network);
            exception = e;
            e.printStackTrace();
        } catch (Exception e) {
            exception = e;
            e.printStackTrace();
        }
        // The exception event is sent only when a network is available.
        if (exception != null && NetworkUtils.isNetworkAvailable(context)) {
            map.put("handleResponseException",exception.toString());
            // 发送日志
            DebugHelper.reportEvent(null, "sdk_690_okhttp_handle_response_exception", map);
        }
        if (!TextUtils.isEmpty(errorInfo)) {
            errorMessage = errorInfo;
        }
        if(type == POST_TYPE) {
            SdkLogger.logVerbose(LOG_TAG,url + " - post - httpResult" + result);
        }else {
            SdkLogger.logDebug(LOG_TAG,url + " - get - httpResult" + result);
        }
            String temp = JsonUtil2.buildJsonString(errorCode, errorMessage, result);
            return temp;
    }

    /**
     * 上传文件
     *
     * @param url      请求地址
     * @param params   参数信息
     * @param filePath 文件路径
     * @param fileKey  文件对应的请求参数名
     * @return 字符串格式
     */
    public String uploadFile(String url, HashMap<String, Object> params, String filePath, String fileKey) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        if (params == null) {
            params = new HashMap<String, Object>();
        }
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);
        if (params.size() > 0) {
            for (String key : params.keySet()) {
                // A null value becomes the text "null" through the +"" conversion.
                multipartBuilder.addFormDataPart(key, params.get(key) + "");
            }
        }
        multipartBuilder.addFormDataPart(fileKey, file.getName(), RequestBody.create(PNG_MEDIA_TYPE, file));
        //强制要求访问源服务器，而不是中间层或缓存
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache();
        cacheBuilder.noStore();
        CacheControl cacheControl = cacheBuilder.build();
        MultipartBody multipartBody = multipartBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.cacheControl(cacheControl);
        requestBuilder.post(multipartBody);

        Map<String,String> headMap = new HashMap<>();
        // Same defaults as the other requests, including the stored cookies.
        headMap = addDefaultHeaders(headMap);
        if (headMap != null && headMap.size() > 0) {
            Headers headers = Headers.of(headMap);
            requestBuilder.headers(headers);
        }
        requestBuilder.addHeader("Content-Type", MULTIPART_CONTENT_TYPE + "; boundary=" + MULTIPART_BOUNDARY);
        Request request = requestBuilder.build();
        //build request
        return handleResponse(POST_TYPE, url, HTTP_CLIENT.newCall(request), null, null);
    }

    /**
     * 解密请求回来的数据
     *
     * @param url      URL
     * @param respContent 请求中的数据
     * @return String
     */
    private static String decryptResponse(String url, String desKey, String respContent) {
        // With an empty key the content comes back unchanged; otherwise Crypto.decryptBase64Des
        // decides the result.
        String decrypt_Resp = respContent;
        if (!TextUtils.isEmpty(desKey)) {
            decrypt_Resp = Crypto.decryptBase64Des(respContent, desKey);
        }
        return decrypt_Resp;
    }

    /**
     * Put default headers into a HTTP request.
     */
    private Map<String, String> addDefaultHeaders(Map<String, String> headerMap) {
        // Only fills keys the caller has not set, so caller values win. The map is changed in
        // place and returned. User-Agent is the channel value from DeviceUtils, and Cookie is
        // added only when buildCookieHeader returns something non-empty.
        if (headerMap == null) {
            headerMap = new HashMap<String, String>();
        }
        String client = DeviceUtils.getChannel(DebugHelper.getContext());
        if (!headerMap.containsKey("User-Agent")) {
            headerMap.put("User-Agent", client);
        }
        if (!headerMap.containsKey("Content-Type")) {
            headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        }
        if (!headerMap.containsKey("Accept-Encoding")) {
            headerMap.put("Accept-Encoding", "gzip,deflate");
        }
        String cookie = buildCookieHeader();
        if (!headerMap.containsKey("Cookie") && !TextUtils.isEmpty(cookie)) {
            headerMap.put("Cookie", cookie);
        }
        return headerMap;
    }

    public static class CacheConfig {
        private boolean cache = false;

        public boolean getCache() {
            return cache;
        }

        public void setCache(boolean cache) {
            this.cache = cache;
        }
    }

    /**
     * 异步下载
     *
     * @param url      网络URL
     * @param callback 回调
     */
    public static void download(final String url,final DownloadCallback callback) {
        // Shortcut for saving to the default MD5-named path with the cache check off.
        download(url, null, false, callback);
    }

    /**
     * 异步下载
     *
     * @param url      下载的地址
     * @param isNeedCache 是否启动缓存
     * @param callback    回调
     */
    public static void download(final String url, boolean isNeedCache, final DownloadCallback callback) {
        download(url, null, isNeedCache, callback);
    }

    /**
     * 异步下载
     *
     * @param url      网络URL
     * @param targetPath  目录地址，如果为空，则存放到默认的私有目录
     * @param isNeedCache 是否启动缓存
     * @param callback    回调
     */
    public static void download(final String url, final String targetPath, boolean isNeedCache, final DownloadCallback callback) {
        if (callback == null) {
            throw new NullPointerException("HttpDownloadCallback 不能为空");
        }
        if (TextUtils.isEmpty(url)) {
            callback.onError(new IOException("下载URL不能为空"));
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            //URL有效，不处理
        } else {
            callback.onError(new IOException(url + " 不是有效的URL"));
            return;
        }
        // Example: for ".../a.jpg" this is DOWNLOAD_DIR plus the URL's MD5 plus ".jpg"; it is used
        // whenever targetPath is empty.
        final String destPath = DOWNLOAD_DIR + toMd5(url).toLowerCase() + getFileExtension(url);
        //检查是否有缓存，有缓存直接返回缓存的路径
        if (isNeedCache) {
            File cacheFile = new File(destPath);
            if (cacheFile.exists()) {
                //已经存在了缓存
                callback.onSuccess(destPath);
                return;
            } else {
                if (!TextUtils.isEmpty(targetPath)) {
                    File tempFile = new File(targetPath);
                    if (tempFile.exists()) {
                        callback.onSuccess(targetPath);
                        return;
                    }
                }
            }
        }

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        // With isNeedCache the default cache control lets OkHttp answer from the shared cache.
        if (!isNeedCache) {
            //强制要求访问源服务器，而不是中间层或缓存
            cacheBuilder.noCache();
            cacheBuilder.noStore();
        }
        CacheControl cacheControl = cacheBuilder.build();
        Request request = new Request.Builder()
                .cacheControl(cacheControl)
                .url(url)
                .get()
                .build();
        // enqueue runs the callbacks on OkHttp's threads; each user callback is posted to the main
        // handler so it runs on the UI thread.
        HTTP_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                DeviceUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                // Only status 200 counts; any other code, even another 2xx, closes the response
                // and reports an error.
                if (response.code() != 200) {
                    response.close();
                    DeviceUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(new IOException("下载失败：" + response.toString()));
                        }
                    });
                    return;
                }
                String filePath;
                if (TextUtils.isEmpty(targetPath)) {
                    filePath = destPath;
                } else {
                    filePath = targetPath;
                }
                InputStream is = response.body().byteStream();
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(new File(filePath));
                    // When the length is unknown, contentLength gives -1, current stays 0 and
                    // never differs from progress, so onProgress is never called.
                    long total = response.body().contentLength();

                    byte[] buf = new byte[2048];
                    int len;
                    long sum = 0;
                    int progress = 0;

                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        //防止在UI线程中进行了重复的刷新
                        int current = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // Posting only on a change of whole percent caps progress posts at about
                        // 100 per download.
                        if (progress != current) {
                            progress = current;
                            final long finalSum = sum;
                            final long finalTotal = total;
                            final int finalProgress = progress;
                            DeviceUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(call, finalTotal, finalSum, finalProgress);
                                }
                            });
                        }
                    }
                    fos.flush();
                    is.close();
                    fos.close();
                    final String finalFilePath = filePath;
                    // onSuccess is posted only after both streams are flushed and closed, so the
                    // file is complete when the callback runs.
                    DeviceUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalFilePath);
                        }
                    });
                } catch (final IOException e) {
                    e.printStackTrace();
                    DeviceUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                } finally {
                    // Runs on every path after a 200, so the response is released even when
                    // writing fails.
                    response.close();
                    IoUtil.closeQuietly(fos);
                }
            }

        });
    }

    /**
     * 同步下载
     * @param url        下载的地址
     * @param targetPath 下载后的目标路径，为空时返回null
     * @return 文件路径,如果下载失败,则返回null
     */
    @SuppressWarnings("unused")
    public static String downloadToPath(final String url, final String targetPath) {
        // Shortcut without the cache check; an existing file at targetPath is deleted and
        // downloaded again.
        return downloadToPath(url, targetPath, false);
    }

    /**
     * 同步下载
     * @param url         下载的地址
     * @param targetPath  下载后的目标路径，为空时返回null
     * @param isNeedCache 是否启动缓存,如果true且目标文件已存在则直接返回目标路径,
     *                    注意：有可能运行时意外被删除。故返回值是路径，调用方请自行判断文件是否存在
     * @return 文件路径
     */
    public static String downloadToPath(final String url, final String targetPath, boolean isNeedCache) {
        // Blocking download that returns null on any failure. An empty url or targetPath returns
        // null before any disk or network work.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(targetPath)) {
            return null;
        }
        try {
            // Creates missing parent directories; an exception here is only printed and the method
            // carries on.
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                File directory = targetFile.getParentFile();
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                if (!directory.exists()) {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //生成一个临时文件，下载成功后再修改为真实的文件名，默认文件名为URL的md5，后缀名从URL中截取
        String destPath = DOWNLOAD_DIR + toMd5(url).toLowerCase() + getFileExtension(url);
        String filePath;
        if (TextUtils.isEmpty(targetPath)) {
            filePath = destPath;
        } else {
            filePath = targetPath;
        }
        // The body is written to this temporary file and renamed only after a complete copy, so a
        // partial file never sits at filePath.
        String tempPath = filePath + ".temp";
        //如果临时文件存在，说明上次下载失败了，请删除之
        File tempFile = new File(tempPath);
        // A leftover temporary file is deleted before starting.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        File cacheFile = new File(filePath);
        // With isNeedCache an existing file is returned as is; otherwise it is deleted so the
        // download replaces it.
        if (cacheFile.exists()) {
            if (isNeedCache) {
                //已经存在了缓存
                return filePath;
            } else {
                cacheFile.delete();
            }
        }
        //判断一下远程文件的大小，如果文件大小为0，则下载也是没有意义的
        long contentLength = FileDownloader.fetchContentLength(url);
        if (contentLength <= 0) {
            return null;
        }
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        if (!isNeedCache) {
            cacheBuilder.noCache();
            cacheBuilder.noStore();
        }
        CacheControl cacheControl = cacheBuilder.build();
        Request request = new Request.Builder()
                .cacheControl(cacheControl)
                .url(url)
                .get()
                .build();
        Response response = null;
        FileOutputStream fos = null;
        try {
            // execute blocks the calling thread, so on Android this must not be called from the
            // main thread.
            response = HTTP_CLIENT.newCall(request).execute();
            // A non-2xx response returns null; the finally block still closes it.
            if (!response.isSuccessful()) {
                return null;
            }
            InputStream is = response.body().byteStream();
            fos = new FileOutputStream(new File(tempPath));
            byte[] buf = new byte[2048];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
            //重命名
            File tempFile2 = new File(tempPath);
            if (tempFile2.exists()) {
                File targetFile = new File(filePath);
                // If the rename fails the method returns null and the temporary file stays until
                // the next call deletes it.
                if (tempFile2.renameTo(targetFile)) {
                    return filePath;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed write the partial temporary file is removed, and the method falls
            // through to return null.
            File tempFile2 = new File(tempPath);
            if (tempFile2.exists()) {
                tempFile2.delete();
            }
        } catch (Exception e) {
            File tempFile2 = new File(tempPath);
            if (tempFile2.exists()) {
                tempFile2.delete();
            }
        } finally {
            IoUtil.closeQuietly(response);
            IoUtil.closeQuietly(fos);
        }
        return null;
    }

    /**
     * Gives 32 lowercase hex characters: each byte is made unsigned by adding 256 when negative
     * and padded to two digits. Example: byte -1 becomes 255, giving "ff", and byte 10 gives "0a".
     * The input is encoded with the platform default charset, and a missing MD5 algorithm returns
     * "".
     */
    public static String toMd5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] imgArr = md.digest();
            StringBuffer hex = new StringBuffer("");
            int radix = 16;
            for (int i = 0; i < imgArr.length; i++) {
                int digit = imgArr[i];
                if (digit < 0) {
                    digit += 256;
                }
                if (digit < radix) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(digit));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
