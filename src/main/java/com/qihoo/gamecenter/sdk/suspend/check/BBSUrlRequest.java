/*
 * Looks up the forum address for this app from the game server and hands the parsed result back on
 * the thread that asked for it. fetchBbsUrl starts a worker thread that calls the blocking
 * fetchBbsUrlFromServer, runs the raw text through BbsInfo.parse, and posts the result to a
 * Handler made on the calling thread. Each request uses its own random DES key both to fetch and
 * to decrypt the reply.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BBSUrlRequest {
    private static final String TAG = "BBSUrlRequest";

    /**
     * Returns false only for a null context; true means the request was started, not that it
     * worked. The callback still runs with a null info when the fetch or parse fails. The Handler
     * is built on the calling thread, so that thread needs a Looper, and the callback runs there.
     */
    public static boolean fetchBbsUrl(final Context context, final Callback2 callback) {
        if (context == null) {
            return false;
        }
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final BbsInfo info = BbsInfo.parse(fetchBbsUrlFromServer(context));
                handler.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onResult(info);
                        }
                    }
                });
            }
        });
        thread.start();
        return true;
    }

    public interface Callback2 {
        void onResult(BbsInfo info);
    }

    public static class BbsInfo {
        public String bbsUrl;
        /**
         * Stays -1 when the reply has no errno field.
         */
        public int errno = -1;

        /**
         * Returns null for empty text, malformed JSON or an errno of 0 with no "data" object;
         * getJSONObject throws in that case, and the catch handles it. For example,
         * {"errno":0,"data":{"bbs":"u"}} gives errno 0 and bbsUrl "u". {"errno":7} gives errno 7
         * and a null bbsUrl.
         */
        public static BbsInfo parse(String data) {
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            try {
                JSONObject json = new JSONObject(data);
                BbsInfo bbsInfo = new BbsInfo();
                bbsInfo.errno = json.optInt("errno", -1);
                if (bbsInfo.errno == 0) {
                    JSONObject resultJson = json.getJSONObject("data");
                    if (resultJson == null) {
                        return null;
                    }
                    bbsInfo.bbsUrl = resultJson.optString("bbs", "");
                }
                return bbsInfo;
            } catch (Throwable e) {
                SdkLogger.logError(TAG, "parse error", e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * Does blocking network work, so it must run off the main thread, as fetchBbsUrl does. Returns
     * null for a null context or when the fetch returns null. Otherwise it returns the reply
     * decrypted with the same key that was sent.
     */
    public static String fetchBbsUrlFromServer(Context context) {
        if (context == null) {
            return null;
        }
        String url = LoginConfig.GAMEBOX_API_URL + "/popup/bbs?";
        List<NameValuePair> baseParamList = new ArrayList<NameValuePair>();
        String appid = DeviceUtils.getAppId(context);
        String nonce = LoginModuleUtils.generateUuid();
        baseParamList.add(new NameValuePair("appid", appid));
        baseParamList.add(new NameValuePair("nonce", nonce));
        // The second list is passed both as the signed parameters and as the request parameters.
        // appid and nonce go only in the base list.
        List<NameValuePair> baseParamList2 = new ArrayList<NameValuePair>();
        String token = CookieUtils.getUserName();
        baseParamList2.add(new NameValuePair("access_token", token));
        String sdkver = LoginModuleUtils.getSdkBuildNumber();
        baseParamList2.add(new NameValuePair("sdkver", sdkver));
        // A fresh key for each call. It must reach both fetchWithDesKey and decryptBase64Data, or
        // the reply cannot be decoded.
        String desKey = LoginModuleUtils.generateShortRandomId();
        List<NameValuePair> signParams = baseParamList2;
        List<NameValuePair> paramList = baseParamList2;

        url = LoginModuleUtils.buildFullUrl(url, baseParamList, signParams, paramList, desKey);
        SdkLogger.logDebug(TAG, "getBBSUrlInfoFromServer url = ", url);
        String data = ServerAgentWrap.fetchWithDesKey(context, url, desKey);
        if (data != null) {
            data = LoginModuleUtils.decryptBase64Data(data, desKey);
            SdkLogger.logDebug(TAG, "getBBSUrlInfoFromServer ret = ", data);
        }
        return data;
    }
}
