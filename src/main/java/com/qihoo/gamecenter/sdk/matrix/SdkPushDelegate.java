/*
 * Implements the push SDK's PushDelegate by forwarding each request to helpers on the host side.
 * Reads such as network type, current activity and cookie come straight from SocialUtils,
 * ApkPluggingManager and CurrentUser. Events, logins and payments are packed into arguments and
 * passed to sendCommandToHostHandler, with 31 as both target and sender for the fixed commands.
 * The push status, mode and enabled queries return constants rather than real state.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PushHelper.PushDelegate;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.common.PluggingUtils;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推送相关接口的处理托管类型（用于推送SDK）
 */

public class SdkPushDelegate implements PushDelegate {

    private static SdkPushDelegate instance = null;

    private SdkPushDelegate() {
    }

    /**
     * Lazy creation without a lock; the first caller builds the instance and logs it once.
     */
    public static SdkPushDelegate getInstance() {
        if (instance == null) {
            instance = new SdkPushDelegate();
            SdkLogger.logDebug("SdkPushDelegate", "SdkPushDelegate  newed .");
        }
        return instance;
    }

    @Override
    public int getNetType() {
        return SocialUtils.getCurrentNetworkType(DebugHelper.getContext());
    }

    @Override
    public Activity getMainActivity2() {
        return ApkPluggingManager.getInstance().getWorkActivity();
    }

    @Override
    public String getCookie() {
        return CurrentUser.getCookie();
    }

    @Override
    public void onEvent(Context context, String eventId, HashMap<String, String> params) {
        ApkPluggingManager.getInstance().eventToHostQHStat(context, eventId, params);
    }



    @Override
    public void onPushEvent(Context context, String function, long resId, HashMap<String, String> hashMap) {
        // Calls with a null context or an empty function name are dropped without notice.
        if (context != null && !TextUtils.isEmpty(function)) {
            // The receiver gets context, function, resId (boxed as a Long), and the map only when
            // it is non-null, so the list has either three or four elements.
            ArrayList<Object> list = new ArrayList<Object>();
            list.add(context);
            list.add(function);
            list.add(resId);
            if (hashMap != null)
                list.add(hashMap);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31,
                    20036, list);
        }
    }

    @Override
    public void onAccountLogin(String account) {
        SdkLogger.logDebug("qdas_ad", "QHStat_onAccountLogin start :" + account);
        // The account goes over as a bare String, while onPay sends an ArrayList with the same
        // command 20101, so the argument type is what differs between the two.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31,
                20101, account);
    }

    @Override
    public void onPay(String prName, double price, Map<String, Object> param) {
        SdkLogger.logDebug("qdas_ad", "QHStat_onPay start 11:" + prName);
        try {
            if (TextUtils.isEmpty(prName)) {
                return;
            }
            // The raw Map type lets an empty HashMap<String, String> stand in for a null param, so
            // the receiver always sees a map as the third element.
            Map hm = param;
            if (hm == null) {
                hm = new HashMap<String, String>();
            }
            // The element order is prName, price (boxed as a Double), then the map.
            ArrayList<Object> args = new ArrayList<Object>();
            args.add(prName);
            args.add(price);
            args.add(hm);
            ApkPluggingManager.getInstance().sendCommandToHostHandler(31, 31,
                    20101, args);
        } catch (Exception e) {
            SdkLogger.logDebug("qdas_ad", "QHStat_onPay 111e:" + e.toString());
        }

    }

    @Override
    public void returnCpCallback(Object callback, String strJson) {
        // The callback must be an IDispatcherCallback; a wrong type throws ClassCastException,
        // which the catch below only logs.
        if (callback == null) {
            return;
        }
        try {
            ((IDispatcherCallback) callback).onFinished(strJson);
        } catch (Exception e) {
            SdkLogger.logDebug("haimayun", "母体中调用Cp的回调发生异常：" + e.toString());
        }

    }

    public static final String TCP_STATUS_ACTION = "360sdk_plugin_push_tcp_status";
    public static final String TCP_STATUS_PKNAME_KEY = "360sdk_plugin_push_tcp_status_pkname_key";
    public static final String TCP_STATUS_STR_KEY = "360sdk_plugin_push_tcp_status_str_key";

    //检查推送模块需要的model是否在异常机型列表中
    @Override
    public boolean checkPushModel(String model, Context context) {
        SdkLogger.logDebug("SdkPushDelegate", "do check error ,use default.");
        // The result comes entirely from PluggingUtils, and the log line is printed on every call
        // whatever that result is.
        return PluggingUtils.isPushUnusualModel(model, context);
    }

    //向指定插件发送指令
    @Override
    public void sendCommand2(Integer dstPluginId, Integer cmdType, Object arg) {
        // Lets the push SDK choose the target plugin and command, while the sender id stays fixed
        // at 31.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(dstPluginId, 31, cmdType, arg);
    }

    @Override
    public int getPushStatus() {
        return -1;
    }

    @Override
    public boolean isPushEnabled() {

        return true;
    }

    @Override
    public int getPushMode() {
        return -1;
    }


}
