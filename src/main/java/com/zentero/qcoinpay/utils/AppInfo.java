package com.zentero.qcoinpay.utils;

/**
 * Facts about this module sent with every request, and where its resources live.
 */
public class AppInfo {
    /** Channel the requests come from. */
    public static String FROM = "mpc_sdk";
    /** Version of the pay module. */
    public static String VERSION = "1.0.0";
    /** Folder of the page resources, set from the pay intent's "basefolder_load". */
    public static String resDir = "";
    /** Resource pack the host set through QcoinUtil.setResFullPath. */
    public static String resFullPath = "";
}
