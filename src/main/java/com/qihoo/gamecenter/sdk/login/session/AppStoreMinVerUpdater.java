/*
 * Keeps a stored minimum version number fresh. checkAndUpdate, reached through the single instance
 * from getInstance, skips work in four cases: a fetch is already running, there is no context, an
 * available non-Wi-Fi network is active, or the last saved fetch is under 60 days old. Otherwise a
 * background thread downloads a JSON document, stores its "minver" integer and the fetch time in
 * PluginPrefs, and clears the shared updating flag. isUpdateDue reads back the timestamp the
 * thread writes, so a failed fetch leaves the old timestamp and the next call tries again.
 */
package com.qihoo.gamecenter.sdk.login.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import org.json.JSONObject;

public class AppStoreMinVerUpdater {
	
	private static final String LOG_TAG = "AppStoreMinVerUpdater";
	
	private static AppStoreMinVerUpdater instance = null;
	
	private Context context;
	
	private static final String VERSION_URL = "http://cdn.gamecenter.example/html/gamecenter/zssdkver.json";
	
	/**
	 * Volatile so that the unsynchronized early check in checkAndUpdate sees the worker thread's
	 * reset without taking the lock.
	 */
	private volatile boolean updating;
	
	private AppStoreMinVerUpdater(Context context) {
        this.context = context;
        this.updating = false;
    }
	
	/**
	 * A missing or unparseable timestamp counts as 0, so the check is due. With a value saved 61
	 * days ago, (now - ts) / 1000 is about 5,270,400 seconds, which passes the 5,184,000-second
	 * (60-day) limit.
	 */
	private boolean isUpdateDue() {
	    long now = System.currentTimeMillis();
	    String storedTs = PluginPrefs.getDefaultString(this.context, "appstore_service_min_ver_ts");
	    long lTsDue = 0L;
	    if (!storedTs.equals("")) {
	        try {
	            lTsDue = Long.parseLong(storedTs);
	        } catch (Exception e) {
	        	// ignore
	        }
	    }
	    return (now - lTsDue) / 1000L >= 5184000L; // 60 * 24 * 60 * 60;
	}
	
	/**
	 * Keeps the first Context passed in; later calls return the same instance and ignore their
	 * argument.
	 */
	public static AppStoreMinVerUpdater getInstance(Context context)
	{
	    if (instance == null) {
	    	instance = new AppStoreMinVerUpdater(context);
	    }
	    return instance;
	}
	
	public void checkAndUpdate()
	{
	    if (this.updating) {
	        return;
	    }
	    if (this.context == null) {
	        return;
	    }
	    
	    ConnectivityManager connectivityManager 
	    	= (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	    // Proceeds when there is no active network, when it reports unavailable, or when it is
	    // Wi-Fi; any other available connection stops here.
	    if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
	        return;
	    }
	    
	    if (!isUpdateDue()) {
	        return;
	    }
	    
	    // Re-checks the flag under the lock so that two callers that both passed the first check
	    // cannot start two threads.
	    synchronized (this) {
	        if (this.updating) {
	            return;
	        }
	        this.updating = true;
	    }
	    
	    new Thread(new Runnable()
	    {
	    	@Override
	        public void run()
	        {
	            AppStoreMinVerUpdater.this.updating = true;
	    
	            long now = System.currentTimeMillis();
	            String responseStr = ServerAgentWrap.fetchWithDesKey(AppStoreMinVerUpdater.this.context,
	            		VERSION_URL + "?time=" + Long.toString(now), null);
	            if (responseStr != null) {
	            	JSONObject json;
					try {
						json = new JSONObject(responseStr);
						int minVer = json.getInt("minver");
		                PluginPrefs.saveDefaultInt(AppStoreMinVerUpdater.this.context, "appstore_service_min_ver", minVer);
		                long updatedTs = System.currentTimeMillis();
		                PluginPrefs.saveDefaultString(AppStoreMinVerUpdater.this.context, "appstore_service_min_ver_ts", 
		                		Long.toString(updatedTs));
					} catch (Exception e) {
						SdkLogger.logError(LOG_TAG, "run error!", e);
					}
	            }
	            
	            // Cleared whether the fetch succeeded or not, so a later due call can start again.
	            AppStoreMinVerUpdater.this.updating = false;
	        }
	    }).start();
	}
}
