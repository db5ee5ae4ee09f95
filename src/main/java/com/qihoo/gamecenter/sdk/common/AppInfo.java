package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;

/**
 * 应用信息，取自DeviceUtils
 */
public class AppInfo {

    /** 应用的appkey */
    public static String getSdkId(Context context) {
        return DeviceUtils.getAppKey(context);
    }

    /** 渠道号，作为channel参数上报 */
    public static String getAppId(Context context) {
        return DeviceUtils.getChannel(context);
    }

    /** 设备标识 */
    public static String getAppDeviceId(Context context) {
        return DeviceUtils.getDeviceId(context);
    }

    /** 当前网络类型 */
    public static int getAppChannel(Context context) {
        return SocialUtils.getCurrentNetworkType(context);
    }

    /** 联运id，即应用的appid */
    public static String readChannelFromApk(Context context) {
        return DeviceUtils.getAppId(context);
    }
}
