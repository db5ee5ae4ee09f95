package com.qihoo.http.client2;

import com.qihoo.gamecenter.sdk.common.DebugHelper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpClientHolder {
   
	public static String cacheDir;
	// 网络超时时间
	public static final int TIMEOUT_SECONDS = 30;
	protected OkHttpClient.Builder builder = null;
	protected OkHttpClient client = null;
	
	   
    private static String getFilesDirPath() {
		String path = "";
        path = DebugHelper.getContext().getFilesDir().getAbsolutePath() + File.separator;
		return path;
	}
    
    /**
     * Must run before the first getClient call, because the cache directory is read from cacheDir
     * when the client is built.
     */
    public static void initCacheDir() {
    	cacheDir = getFilesDirPath() + "httpCache" + File.separator;
    	
    	File f = new File(cacheDir);
    	if (!f.exists()) {
    		f.mkdirs();
    	}
    }
    
    /**
     * Builds the client first, so the returned builder is never null.
     */
    public OkHttpClient.Builder getClientBuilder() {
    	getClient();
    	return builder;
    }
    
    public OkHttpClient getClient() {
    	if (client == null || builder == null) {
    		// Both fields are rebuilt together. The cache is capped at 100 * 1024 * 1024 =
    		// 104,857,600 bytes.
    		builder = new OkHttpClient.Builder()
	        .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
	        .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
	        .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
	        .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024))
	        .addInterceptor(new ServerRedirect());
    		client = builder.build();
    		
    	}
    	return client;
    }

    /**
     * With the system property "sdk.server" set to host:port (the stand-in server), sends every
     * request there as http://host:port/original-host/path?query.
     */
    public static class ServerRedirect implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.url().toString();
            String target = rewrite(url);
            if (!target.equals(url)) {
                request = request.newBuilder().url(target).build();
            }
            return chain.proceed(request);
        }

        /** The one host rewrite of every HTTP layer: the URL itself when "sdk.server" is not set. */
        public static String rewrite(String url) {
            String server = System.getProperty("sdk.server");
            if (server == null || url == null || url.startsWith("http://" + server + "/")) {
                return url;
            }
            return url.replaceFirst("^https?://", "http://" + server + "/");
        }

        /** The host a check of the named host reaches: the host of "sdk.server" when it is set. */
        public static String host(String host) {
            String server = System.getProperty("sdk.server");
            return server == null ? host : server.replaceFirst(":\\d+$", "");
        }
    }
}
