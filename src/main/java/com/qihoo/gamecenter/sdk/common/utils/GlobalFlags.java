package com.qihoo.gamecenter.sdk.common.utils;

/**
 * 进程内共享的状态标记
 */
public class GlobalFlags {

    /** 合作方云账号(CoolCloudManager)的状态，初始化时记录 */
    public static int coolCloudState;
}
