/*
 * Initializes MessageSDK with the app package name and the configured BID. This happens only when
 * EmulatorUtils.isHaimaCloudPlay returns true and the BID is non-empty.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cloudplay.messagesdk.MessageSDK;

public class MessageSdkInitializer {
    public static void initMessageSdk(Context context) {
        if (!EmulatorUtils.isHaimaCloudPlay("", true)) {
            return;
        }
        String pkgName = DeviceUtils.getPackageName(context);
        String bid = HmyUtils.getHmyBid(context);
        if (TextUtils.isEmpty(bid)) {
            DebugLog.log("BID不能为空，请检查配置信息是否错误");
            return;
        }
        try {
            DebugLog.log("MessageSDK.init(pkgname,bid):pkg=" + pkgName + ",bid=" + bid);
            // Debug output is turned on unconditionally; any exception is printed and swallowed.
            MessageSDK.init(pkgName, bid).setDebug(true);
            DebugLog.log("MessageSDK.init(pkgname,bid) end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
