package com.qihoo.gamecenter.sdk.support.initdata;

import android.app.Activity;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.utils.SdkPrefKeys;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the init data the plugin hands over at start-up: the whole JSON, and the values other
 * parts read from prefs: the customer-service url (SupportConfig.getKefuUrl), the deeplink
 * white list [{scheme,package}] (SupportConfig.getDeeplinkWhitelist), the cookie domain white
 * list [host] (BBSView, CServiceMainLayout) and the forum url (SupportConfig.getBbsUrl). The
 * values are read from the top level or from a "data" object; a key that is absent keeps the
 * value saved before.
 */
public class InitDataHandler {
    private static final String TAG = "InitDataHandler";
    private static final String QT_WHITE_LIST = "qtWhiteList";

    public static void handleInitJson(Activity activity, String json) {
        if (activity == null || TextUtils.isEmpty(json)) {
            return;
        }
        PrefsHelper.putString(activity, SdkPrefKeys.GAME_BASE_INIT_DATA_JSON, json);
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            if (data == null) {
                data = root;
            }
            saveString(activity, data, SdkPrefKeys.KEFU_URL);
            saveString(activity, data, SdkPrefKeys.BBS_URL);
            saveArray(activity, data, SdkPrefKeys.DEEPLINK_WHITE_LIST);
            saveArray(activity, data, QT_WHITE_LIST);
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "init json parse error", e.getLocalizedMessage());
        }
    }

    private static void saveString(Activity activity, JSONObject data, String key) {
        String value = data.optString(key, "");
        if (!TextUtils.isEmpty(value)) {
            PrefsHelper.putString(activity, key, value);
        }
    }

    private static void saveArray(Activity activity, JSONObject data, String key) {
        JSONArray value = data.optJSONArray(key);
        if (value != null) {
            PrefsHelper.putString(activity, key, value.toString());
        }
    }
}
