/*
 * Queries a sign status for the current user by encrypted HTTP POST and records the answer in
 * shared preferences. buildParams takes the user id from the call params and the access token from
 * CookieUtils. It signs them with the app key and a return URL built from the package name,
 * encrypts them into k and d, and adds m2 outside the encrypted part. On a successful reply,
 * parseResponse reads the signing data. It stores "true" or "false", depending on whether an
 * account id came back, under a key made from KEY_PREFIX and the nickname.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ZfbdkStatusTask extends HttpAsyncTask<ZfbdkStatusTask.SignStatusResult> {
    
    private static final String TAG = "GetZfbdkStatusTask"; 
    
    private static final String QUERY_URL = "https://game-service.example/zfbpay/query_sign_status.json";
    
    public ZfbdkStatusTask(Context context, ResultCallback<SignStatusResult> tCallback) {
        super(context, tCallback, true);
        // Kept as a field for parseResponse, which writes preferences but receives no context.
        appContext = context;
    }

    /**
     * Preference file holding the stored status; its entries are keyed by KEY_PREFIX plus the
     * nickname.
     */
    public static final String SP_NAME = "com.qihoo.sdk.setdefault";
    public static final String KEY_PREFIX = "zfbdk";
    
    private Context appContext;

    @Override
    protected String buildGetUrl(Context context, String ... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return QUERY_URL;
    }
    
    @Override
    protected boolean isCacheEnabled() {
        return true;
    }
    
    @Override
    protected Map<String, String> buildPostParams(Context context, String ... params) {
        return buildParams(context, params);
    }

    /**
     * Only the user id comes from params; an empty one returns null and no body is built.
     */
    private Map<String, String> buildParams(Context context, String ... params) {
        // validate
        String qihooId = getParam(0, params);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logWarn(TAG, "GetZfbdkStatusTask: qihooId is null!");
            return null;
        }
  
        // Called before the getUserName read below; its return value is ignored.
        CookieUtils.getCookie();
     
        // build params
        TreeMap<String, String> valuePairs = new TreeMap<String, String>();
        valuePairs.put("user_id", qihooId);
        valuePairs.put("app_key", DeviceUtils.getAppKey(context));
        // The access token value is whatever CookieUtils.getUserName returns, not a call param.
        valuePairs.put("access_token", CookieUtils.getUserName());
        valuePairs.put("return_url", "exampleonlinepay://" + context.getPackageName());
        String queryUrl = DeviceUtils.signParams(valuePairs, DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(TAG, "params=", queryUrl);

        Map<String, String> ret = valuePairs;
        // Always true here, so the plain pairs are replaced by k (the encrypted random id) and d
        // (the signed query encrypted with that id).
        if (isCacheEnabled()) {
            String data = Crypto.encryptToBase64(queryUrl, cookie = SocialUtils.generateShortRandomId());
            String k = CryptoManager.getInstance().encrypt(cookie);
            valuePairs = new TreeMap<String, String>();
            valuePairs.put("k", k);
            valuePairs.put("d", data);
            ret = valuePairs;
            SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", k, "&d=", data);
        }

        // m2 is added after signing and encryption, so it travels outside the signed string,
        // beside k and d.
        ret.put("m2", DeviceUtils.getM2(context));
        return ret;
    }
    
    public static final void putSharedPreference (Context context, String prefsName, String key, String value) {
        // Empty values and a null context are ignored; commit writes synchronously and its boolean
        // result is not checked.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (context == null) {
            return;
        }
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
    
    @Override
    protected SignStatusResult parseResponse(JSONObject remoteContent) {
        if (remoteContent != null) {
            SdkLogger.logDebug(TAG, "getHttpResp remoteContent=" + remoteContent.toString());
            SignStatusResult result = new SignStatusResult();
            // A missing error_code gives -1, which is not success.
            result.errorCode = remoteContent.optInt("error_code", -1);
            result.errorMsg = remoteContent.optString("error");
            // A failed reply returns null, so callers get no error code or message for it.
            if (result.isSuccess()) {
                JSONObject data = remoteContent.optJSONObject("sign_data");
                // Without sign_data the result is still returned, but the URL, token and account
                // id stay null and no preference is written.
                if (data != null) {
                    SdkLogger.logDebug(TAG, "getHttpResp data=" + data.toString());
                    result.signUrl = data.optString("sign_url");
                    result.token = data.optString("token");
                    result.accountId = data.optString("account_id");
                    // An empty account id stores "false", otherwise "true"; for nickname N the key
                    // is zfbdkN.
                    if (TextUtils.isEmpty(result.accountId)) {
                        // 尚未签约，accountid为空；
                        putSharedPreference(appContext, SP_NAME, KEY_PREFIX + CookieUtils.getNickname(), "false");
                    } else {
                        // 已经签约，accountid非空
                        putSharedPreference(appContext, SP_NAME, KEY_PREFIX + CookieUtils.getNickname(), "true");
                    }
                }
                return result;
            }
        }
        return null;
    }
        

    public static class SignStatusResult
    {
        public boolean isSuccess() {
            return errorCode == SUCCESS_CODE;
        }
        
        public int getErrorCode() {
            return errorCode;
        }
        
        public String getErrorMsg() {
            return errorMsg;
        }
        
        public String getSignUrl() {
            return signUrl;
        }
        
        public String getToken() {
            return token;
        }
        
        public String getAccountId() {
            return accountId;
        }
        
        
        /**
         * The error_code value that counts as success.
         */
        public static final int SUCCESS_CODE = 0;
        
        /**
         * The -1 default keeps an unfilled result from counting as success.
         */
        private int errorCode = -1;
        private String errorMsg;
        
        private String signUrl;
        private String token;
        private String accountId;
    }
}
