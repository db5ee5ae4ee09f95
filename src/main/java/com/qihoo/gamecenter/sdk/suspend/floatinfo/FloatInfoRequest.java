/*
 * Fetches the floating-window configuration from the server on a background thread, parses it and
 * hands it back on the caller's thread. requestFloatInfos starts a thread that calls
 * fetchFloatInfosFromServer. That method builds a URL with plain and encrypted parameters, fetches
 * it and decrypts the reply with the same per-request key. FloatInfos.parse then turns the JSON
 * text into a FloatInfos holding FloatItem entries, keeping only items whose key passes
 * isValidFloatKey. The result, possibly null, is posted back through a Handler to the
 * FloatInfoCallback.
 */
package com.qihoo.gamecenter.sdk.suspend.floatinfo;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils.NameValuePair;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求浮窗配置：展示哪些气泡图标，以及每个图标对应的业务URL
 */
public class FloatInfoRequest {

    private static final String TAG = "FloatInfoRequest";

    // 校验浮窗配置的关键词
    public static boolean isValidFloatKey(String key) {
        // Matching ignores case, so "FLOAT_LIVE" passes; null and empty keys are rejected, and
        // only the six keys checked below are accepted.
        if (TextUtils.isEmpty(key))
            return false;
        if (key.compareToIgnoreCase("float_speedup") == 0) // 加速
            return true;
        if (key.compareToIgnoreCase("float_personal") == 0) 	// 福利
            return true;
        if (key.compareToIgnoreCase("float_live") == 0) 	// 直播
            return true;
        if (key.compareToIgnoreCase("float_activity") == 0) // 活动
            return true;
        if (key.compareToIgnoreCase("float_wallet") == 0) 	// 钱包
            return true;
        if (key.compareToIgnoreCase("float_board") == 0)
            return true;
        return false;
    }

    /**
     * 单个气泡配置项
     */
    public static class FloatItem {

        public String typeCn;
        public String iconUrl;
        public String key;
        public String target;

        /**
         * Builds an item from one gate object; every missing field becomes an empty string rather
         * than null, so later checks rely on isEmpty, and a null input or any exception yields
         * null.
         */
        public static FloatItem parse(JSONObject json) {
            if (json == null)
                return null;
            try {
                FloatItem item = new FloatItem();
                item.typeCn = json.optString("type_cn", "");
                item.key = json.optString("type", "");
                item.iconUrl = json.optString("icon_url", "");
                item.target = json.optString("target", "");

                SdkLogger.logDebug(TAG, new StringBuilder()
                        .append("mTypeCN=").append(item.typeCn).append(", mKey=").append(item.key)
                        .append(", mIconUrl=").append(item.iconUrl).append(", mTarget=").append(item.target).toString());
                return item;
            }catch (Throwable e) {
                SdkLogger.logError(TAG, "parse error ", e.getLocalizedMessage());
                return null;
            }
        }

        /**
         * Maps the key by case-insensitive comparison: float_speedup gives 2068, float_live 2069
         * and float_activity 2049, while an empty key, float_personal and any unlisted key such as
         * float_wallet or float_board all give 2081.
         */
        public int getFunctionCode() {
            int functionCode = 2081;
            if (TextUtils.isEmpty(key))
                functionCode = 2081;
            else if (key.compareToIgnoreCase("float_speedup") == 0)
                functionCode = 2068;
            else if (key.compareToIgnoreCase("float_personal") == 0)
                functionCode = 2081;
            else if (key.compareToIgnoreCase("float_live") == 0)
                functionCode = 2069;
            else if (key.compareToIgnoreCase("float_activity") == 0)
                functionCode = 2049;
            return functionCode;
        }

        /**
         * An item counts as valid once it has any non-empty key; whether the key is a known one is
         * checked separately by isValidFloatKey.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(key);
        }

        /**
         * Maps the key to a float id the same way; an empty key, float_activity, float_board and
         * unknown keys all give 67109230, so several entries can share one id.
         */
        public int getFloatId() {
            int floatId = 67109230;
            if (TextUtils.isEmpty(key)) {
                return 67109230;
            } else if (key.compareToIgnoreCase("float_speedup") == 0) {
                return 67109239;
            } else if (key.compareToIgnoreCase("float_personal") == 0) {
                return 67109234;
            } else if (key.compareToIgnoreCase("float_live") == 0) {
                return 67109235;
            } else if (key.compareToIgnoreCase("float_activity") == 0) {
                return 67109230;
            } else if (key.compareToIgnoreCase("float_wallet") == 0) {
                return 67109240;
            } else if (key.compareToIgnoreCase("float_board") == 0) {
                return 67109230;
            }
            return floatId;
        }

    }

    /**
     * 浮窗配置信息
     */
    public static class FloatInfos {
        public String iconUrl;
        /**
         * Stays -1 when the reply has no errno; only 0 makes parse read the data block.
         */
        public int errno 	= -1;
        /**
         * These default to 1 so a reply with a non-zero errno still leaves the window shown; a
         * successful reply that omits redtip or show_float sets them to -1 instead.
         */
        public int redTip 	= 1;
        public int showFloat = 1;  			// 本次是否显示悬浮窗
        /**
         * Never null after construction; holds only items whose key passed isValidFloatKey.
         */
        public List<FloatItem> gates = new ArrayList<FloatItem>();

        /**
         * Returns null for empty text or on any exception, including errno 0 with no "data"
         * object, since getJSONObject throws then; a non-zero errno returns an instance carrying
         * that errno and the field defaults. Example: {"errno":0,"data":{"icon":{}}} gives redTip
         * -1, showFloat -1 and no gates.
         */
        public static FloatInfos parse(String json) {
            if (TextUtils.isEmpty(json))
                return null;
            try {
                JSONObject root = new JSONObject(json);
                FloatInfos infos = new FloatInfos();
                if ((infos.errno = root.optInt("errno", -1)) == 0) {
                    JSONObject data = root.getJSONObject("data");
                    if (data != null) {
                        infos.redTip = data.optInt("redtip", -1);
                        JSONObject icon = data.optJSONObject("icon");
                        if (icon != null) {
                            infos.showFloat = icon.optInt("show_float", -1);
                            infos.iconUrl = icon.optString("icon_url", "");
                        }
                    }
                    JSONArray gateArray = data.optJSONArray("gate");
                    if (gateArray != null) {
                        int length = gateArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject gateJson = gateArray.getJSONObject(i);
                            if (gateJson != null) {
                                FloatItem item = FloatItem.parse(gateJson);
                                // Items with unknown keys are dropped here, so gates can be
                                // shorter than the server's array.
                                if (item != null && isValidFloatKey(item.key)) {
                                    infos.gates.add(item);
                                }
                            }
                        }
                    }
                }
                return infos;
            } catch (Throwable e) {
                SdkLogger.logError(TAG, "parse error ", e.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * Receives the parsed configuration on the thread that called requestFloatInfos; the argument
     * is null when the fetch or the parse failed.
     */
    public static interface FloatInfoCallback {
        public void onFloatInfos(final FloatInfos data);
    }

    /**
     * 请求气泡功能列表
     * @param context 上下文对象
     * @param callback 回调接口
     * @return true - 成功，false - 参数错误
     */
    public static boolean requestFloatInfos(final Context context, final FloatInfoCallback callback) {
        if (context == null)
            return false;

        // Binds to the looper of the calling thread, so requestFloatInfos must be called from a
        // thread that has one, normally the main thread; otherwise the Handler constructor throws.
        final Handler mainLooperHandler = new Handler();

        // 因为是网络请求，所以需要异步请求
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network access runs here, off the caller's thread.
                final String resultString = fetchFloatInfosFromServer(context);
                final FloatInfos data = FloatInfos.parse(resultString);
                // Posting back keeps the callback on the caller's looper; with a null callback the
                // result is simply discarded.
                mainLooperHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onFloatInfos(data);
                    }
                });
            }
        }).start();

        // Returns before the request finishes; true only means the thread was started.
        return true;
    }

    /**
     * 请求服务器浮窗配置，并解密返回值
     */
    public static String fetchFloatInfosFromServer(Context context) {
        // Returns null for a null context or when the server fetch returns null; otherwise returns
        // the decrypted response text.
        if (context == null)
            return null;
        // 1. 准备URL
        String baseUrl = LoginConfig.GAMEBOX_API_URL + "/popup/floatconf?";

        // 2. 准备非加密请求参数
        List<NameValuePair> urlParamsList = new ArrayList<NameValuePair>();
        String appid = DeviceUtils.getAppId(context);
        String nonce = LoginModuleUtils.generateUuid();
        urlParamsList.add(new NameValuePair("appid", appid));
        urlParamsList.add(new NameValuePair("nonce", nonce));

        String m2 = DeviceUtils.getM2(context);
        urlParamsList.add(new NameValuePair("m2", m2));
        // The SDK level is sent as a decimal string, for example "33".
        String os = Build.VERSION.SDK_INT + "";
        urlParamsList.add(new NameValuePair("os", os));
        String brand = Build.BRAND;
        urlParamsList.add(new NameValuePair("brand", brand));
        String model = Build.MODEL;
        urlParamsList.add(new NameValuePair("model", model));

        // 3. 准备加密请求参数
        List<NameValuePair> cryptedParamsList = new ArrayList<NameValuePair>();
        String token = CookieUtils.getUserName();
        cryptedParamsList.add(new NameValuePair("access_token", token));
        String sdkVer = LoginModuleUtils.getSdkBuildNumber();
        cryptedParamsList.add(new NameValuePair("sdkver", sdkVer));

        // A fresh random key per call; it is passed to URL building and to the fetch and decrypt
        // steps, so the reply is decoded with the same value that built the request.
        String desKey = LoginModuleUtils.generateShortRandomId();

        // 4. 拼接URL
        String url = LoginModuleUtils.buildFullUrl(baseUrl, urlParamsList, cryptedParamsList, cryptedParamsList, desKey);
        SdkLogger.logDebug(TAG,"getFloatInfosFromServer url = ", url);
        SdkLogger.logDebug(TAG,"appid=", appid);
        SdkLogger.logDebug(TAG,"nonce=", nonce);
        SdkLogger.logDebug(TAG,"m2=", m2);
        SdkLogger.logDebug(TAG,"os=" + os + ", brand=" + brand + ", model=" + model);

        String responseString = ServerAgentWrap.fetchWithDesKey(context, url, desKey);
        if (responseString != null) {
            // Decrypts with the same desKey used to build the URL.
            responseString = LoginModuleUtils.decryptBase64Data(responseString, desKey);
            SdkLogger.logDebug(TAG,"getFloatInfosFromServer ret = ", responseString);
        }

        return responseString;
    }

}
