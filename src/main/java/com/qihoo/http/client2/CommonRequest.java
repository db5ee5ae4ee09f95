/*
 * Extends the base request with shared response parsing and a shared set of query parameters.
 * onResponse2 reads the whole body into data.result and passes it to parseResponse. parseResponse
 * copies the JSON errno and errmsg onto data.errorCode and data.errorMsg, and uses -1 when reading
 * or parsing fails. filterParams runs after the parent's filtering and adds device, app, SDK, OS,
 * account and plugin values to the map it returns. Subclasses build on both steps and check
 * errorCode again after calling super.
 */
package com.qihoo.http.client2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.EmulatorUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.http.request.model.HttpData;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonRequest extends HttpRequest2 {

    @Override
    protected void onResponse2(Context context, Response response, HttpData data) {
        // The parent runs first; the checks below only decide whether there is a body to parse.
        super.onResponse2(context, response, data);
        if (response == null || data == null) {
            return;
        }

        try {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }

            // string() reads the whole body at once, so result holds the raw text that subclasses
            // may later decrypt. An I/O or parse failure lands in the catch and sets errorCode to
            // -1.
            data.result = body.string();
            parseResponse(data.result, data);
        } catch (Exception e) {
            data.errorCode = -1;
        }
    }

    /**
     * Returns the same data object it received, or null if given null, and an empty response
     * leaves data untouched. Examples: {"errno":0} gives errorCode 0 and no errorMsg;
     * {"errno":5,"errmsg":"x"} gives 5 and "x"; text that is not JSON gives -1, which the
     * subclasses treat as a cue to try decrypting.
     */
    protected HttpData parseResponse(String response, HttpData data) {
        if (data == null || TextUtils.isEmpty(response)) {
            return data;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            // A missing errno counts as success (0).
            data.errorCode = jsonObject.optInt("errno", 0);
            if (data.errorCode != 0) {
                data.errorMsg = jsonObject.optString("errmsg");
            }
        } catch (Exception e) {
            data.errorCode = -1;
        }
        return data;
    }

    @Override
    public void setNeedPName(boolean needPName) {
        super.setNeedPName(needPName);
    }

    @Override
    protected HashMap<String, String> filterParams(Context context, HashMap<String, String> params) {
        // The parent's entries come first, so any key added below replaces a parent value with the
        // same key. With no context, the parent's map is returned as is, and it may be null.
        params = super.filterParams(context, params);
        if (context == null) {
            return params;
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        String imei = "";
        // Each identifier lookup sits in its own try, so a failure there only leaves those entries
        // out and the rest of the map is still filled.
        try {
            imei = SensitiveInfoStore.getImei(context);
            params.put("", imei);
            params.put("", DeviceUtils.getDeviceId(context));
        } catch (Throwable t) {
        }
        String qdas_m2 = "";
        try {
            qdas_m2 = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "", qdas_m2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "", oaid);
            // Null or empty lookups are stored as empty strings instead of null.
            params.put("", TextUtils.isEmpty(qdas_m2) ? "" : qdas_m2);
            params.put("oaid", TextUtils.isEmpty(oaid) ? "" : oaid);
        } catch (Exception e) {

        }
        params.put("", String.valueOf(EmulatorUtils.isEmulator()));
        params.put("appid", String.valueOf(DeviceUtils.getAppId(context)));
        params.put("appkey", DeviceUtils.getAppKey(context));
        params.put("sdkver", DeviceUtils.getSdkVersion() + "");
        // needPName is set through setNeedPName, which only delegates to the parent.
        if (needPName) {
            params.put("pname", context.getPackageName());
        }
        params.put("", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        // The channel is read with DebugHelper's context, not the context passed in.
        params.put("channel", DeviceUtils.getChannel(DebugHelper.getContext()));
        String qid = ApkPluginUser.getQid();
        if (!TextUtils.isEmpty(qid)) {
            params.put("", ApkPluginUser.getQid());
        }
        //如果来自混插
        if (DebugHelper.getPluginId() != -1 && DebugHelper.getPluginVersion() != -1) {
            try {
                params.put("pluginid", String.valueOf(DebugHelper.getPluginId()));
                params.put("pluginversion", String.valueOf(DebugHelper.getPluginVersion()));
            } catch (Throwable t) {
            }
        }
        return params;
    }

}
