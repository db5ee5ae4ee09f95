/*
 * Sends a named SDK event, such as init, login start or a heartbeat, to the server through
 * DebugHelper. The event name is added to the parameter map, and all parameters are logged when
 * logging is enabled.
 */
package com.qihoo.sdkplugging.common;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;
import java.util.Map;

public class UsePluginWebSocket {

    public static final String TAG = "UsePluginWebSocket";


    public static final String SDK_REPORT_INIT = "init";
    public static final String SDK_REPORT_LOGIN_START = "login_start";
    public static final String SDK_REPORT_LOGIN_END = "login_end";
    public static final String SDK_REPORT_PAY_START = "pay_start";
    public static final String SDK_REPORT_PAY_SUBMIT = "pay_submit";
    public static final String SDK_REPORT_PAY_SUCCESS = "pay_success";
    public static final String SDK_HEARTBEAT = "sdk_heartbeat";


    /**
     * 上报服务器打点
     * @param reportKey 事件名称，SDK_REPORT_ 常量值
     * @param data 自定义上报参数
     */
    public static void report(String reportKey, HashMap<String, String> data){

        // An empty or null key sends nothing. A null map is replaced by an empty one so the event
        // still carries reportKey.
        if(TextUtils.isEmpty(reportKey)){
            return;
        }
        if(data == null){
            data =  new HashMap<>();
        }

        // The key is written into the caller's own map, so any existing reportKey entry is
        // overwritten and the map keeps this key after the call.
        data.put("reportKey",reportKey);
        if (QhSdkToggle.getInstance().isLog()) {
            StringBuilder showData = new StringBuilder("上报服务器打点参数：");
            for (Map.Entry<String, String> entry : data.entrySet()) {
                showData.append(entry.getKey() + ":" + entry.getValue() + "  ");
            }
            SdkLogger.logDebug(TAG, showData.toString());
        }
        DebugHelper.sendMessage(1,50034,data);
    }
}
