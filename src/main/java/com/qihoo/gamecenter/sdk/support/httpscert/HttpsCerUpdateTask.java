/*
 * Fetches updated HTTPS certificates from the game-box API and stores them in CertificateStore.
 * updateCertificates builds the request URL through LoginModuleUtils.buildFullUrl from app id,
 * nonce, device mid, stored certificate version and SDK build number. It fetches with a freshly
 * generated key and, on errno 0, saves the new version and each non-empty certificate entry. It
 * returns the response's ip field whatever the errno. startCertUpdate runs this on a new thread
 * only when the store reports an update is needed, while getUpdatedServerIp runs it
 * unconditionally on the caller's thread.
 */
package com.qihoo.gamecenter.sdk.support.httpscert;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.user.CertificateStore;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils.NameValuePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class HttpsCerUpdateTask {
    private static final String TAG = "HttpsCerUpdateTask";

    /**
     * Only static members are used, so instances cannot be created.
     */
    private HttpsCerUpdateTask() {
    }

    private static String updateCertificates(Context context) {
        SdkLogger.logDebug(TAG, "doUpdateHttpsCer entry!");
        String urlPath = LoginConfig.GAMEBOX_API_URL + "/system/updatecertificate?";
        List<NameValuePair> commonSecretParams = new ArrayList<NameValuePair>();
        String appId = DeviceUtils.getAppId(context);
        // A new nonce is generated on every call, so repeated requests carry different values.
        String uuid = LoginModuleUtils.generateUuid();
        commonSecretParams.add(new NameValuePair("appid", appId));
        commonSecretParams.add(new NameValuePair("nonce", uuid));

        String mid = DeviceUtils.getDeviceIdMid(context);
        String version = CertificateStore.getInstance().getVersion(context);
        List<NameValuePair> commonParams = new ArrayList<NameValuePair>();
        commonParams.add(new NameValuePair("mid", mid));
        commonParams.add(new NameValuePair("version", version));
        String sdkver = LoginModuleUtils.getSdkBuildNumber();
        commonParams.add(new NameValuePair("sdkver", sdkver));
        
        // The same key is passed to buildFullUrl and fetchWithDesKey, so the two calls must stay
        // paired.
        String desKey = LoginModuleUtils.generateShortRandomId();
        String url = LoginModuleUtils.buildFullUrl(urlPath, commonSecretParams, commonParams, commonParams, desKey);
        SdkLogger.logDebug(TAG, "url = ", url);
        SdkLogger.logDebug(TAG, "mid = ", mid);
        SdkLogger.logDebug(TAG, "version = ", version);
        SdkLogger.logDebug(TAG, "appid=", appId);
        SdkLogger.logDebug(TAG, "nonce=", uuid);

        String ret = ServerAgentWrap.fetchWithDesKey(context, url, desKey);
        SdkLogger.logDebug(TAG, "server ret = ", ret);
        String serverIp = null;

        try {
            JSONObject jsonObject = new JSONObject(ret);
            // A missing errno reads as -1, a failure; ip is read before the errno check, so it is
            // returned even on error, as "" when absent.
            int errcode = jsonObject.optInt("errno", -1);
            serverIp = jsonObject.optString("ip", "");
            if (0 == errcode) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                JSONObject resultObject = dataObject.getJSONObject("result");
                
                // save version
                String newVersion = resultObject.optString("version", "");
                // An absent version is stored as an empty string, and the version is saved even
                // when no certificate object follows.
                CertificateStore.getInstance().setVersion(context, newVersion);
                
                JSONObject certificatesObject = resultObject.optJSONObject("certificate");
                if (null != certificatesObject) {
                    Iterator<String> iterator = certificatesObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = certificatesObject.optString(key, "");
                        // Entries with an empty key or value are skipped; the rest are saved one
                        // by one under their key.
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            CertificateStore.getInstance().saveCertificate(context, key, value);
                        }
                    }
                }
            }
        } catch (Throwable e){
            // Parse failures are logged and swallowed; serverIp stays null when the body was not
            // JSON.
            SdkLogger.logError(TAG, "parse certificate result error", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return serverIp;
    }

    public static void startCertUpdate(final Context context) {
        // When no update is needed, neither the request nor the thread is started.
        if(!CertificateStore.getInstance().isUpdateNeeded(context)) {
            SdkLogger.logDebug(TAG, "need not execute update task!");
            return;
        }

        // Runs the request off the calling thread; the returned ip is discarded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateCertificates(context);
            }
        }).start();
    }
    
    /**
     * Performs the request synchronously on the calling thread and ignores isUpdateNeeded, so
     * stored certificates are also refreshed whenever the server answers errno 0.
     */
    public static String getUpdatedServerIp(Context ctx) {
        return updateCertificates(ctx);
    }
}
