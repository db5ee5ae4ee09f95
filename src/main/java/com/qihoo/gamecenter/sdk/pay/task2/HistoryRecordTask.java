/*
 * Fetches one page of the user's payment history on a background thread and hands the raw response
 * string to a listener. buildParams derives the page number from how many records are already
 * held. It signs the query with the Intent's user, token, order type and filter, encrypts it into
 * k and d, and posts them. onPostExecute passes the result to the listener set by setListener, if
 * any.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * 获取历史记录任务 
 */
public class HistoryRecordTask extends HybridCipher {
    private static final String TAG = "HistoryRecordTask";
    /**
     * Number of records already loaded; it decides which page is requested.
     */
    private int count;
    private final int PAGE_SIZE = 15;
    private OnResultListener listener;

    public HistoryRecordTask(Context mContext, int count,Intent intent) {
        super(mContext,intent);
        this.count = count;
    }
    
    private String buildParams(String... params) {
        String queryUrl = "https://game-service.example/page/history_list_v2";
         // Page is count/15 rounded up, plus one more when count is non-zero. Examples: count 0
         // gives page 1, count 15 gives 1 then 2, count 30 gives 2 then 3.
         int page = (count != 0 && count % PAGE_SIZE == 0) ? count / PAGE_SIZE
                 : 1 + count / PAGE_SIZE;
         if (count == 0) {
             page = 1;
         } else {
             page += 1;
         }

         TreeMap<String, String> signParams = new TreeMap<String, String>();
         signParams.put("page", page + "");
         signParams.put("page_size", PAGE_SIZE + "");

         signParams.put("app_key", DeviceUtils.getAppKey(context));
         signParams.put("user_id", intent.getStringExtra("qihoo_user_id"));
         signParams.put("access_token", intent.getStringExtra("access_token"));
         signParams.put("order_type", intent.getStringExtra("order_type"));
         // The filter value all means no type parameter is sent.
         String type = intent.getStringExtra("Type");
         if (!type.equals("all")) {
        	 signParams.put("type", type);
         }
         // Adds the current time in milliseconds to the signed parameters.
         signParams.put("t", String.valueOf(System.currentTimeMillis()));

         SdkLogger.logDebug(TAG, "count = ", count);
         SdkLogger.logDebug(TAG, "page = ", page);
         
         String signedQuery = DeviceUtils.signParams(signParams, DeviceUtils.getDeviceIdMid(context));
         SdkLogger.logDebug(TAG, queryUrl, "?", signedQuery);
         // sessionKey holds the random key used to encrypt d; its encrypted form is sent as k.
         String data = Crypto.encryptToBase64(signedQuery, sessionKey= SocialUtils.generateShortRandomId());
         String cookie = CryptoManager.getInstance().encrypt(sessionKey);
         HashMap<String, String> vp = new HashMap<String, String>();
         vp.put("k", cookie);
         vp.put("d", data);
      
         return httpHelper.post(queryUrl, vp);

     }
    
    /**
     * 设置结果监听 
     */
    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    //耗时操作，在线程中执行
    protected String doInBackground(String... params) {
        // Runs off the main thread; the params are passed on but buildParams does not read them.
        return(buildParams(params));
    }

    @Override
    //显示耗时操作结果
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Without a listener the result is dropped.
        if(listener != null){
            listener.onResult(result);
        }
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    public interface OnResultListener {
        public void onResult(String result);
    }

}
