package com.qihoo.http.client2;

import com.qihoo.gamecenter.sdk.common.DebugHelper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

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
	        .cache(new Cache(new File(cacheDir), 100 * 1024 * 1024));
    		client = builder.build();
    		
    	}
    	return client;
    }
}
