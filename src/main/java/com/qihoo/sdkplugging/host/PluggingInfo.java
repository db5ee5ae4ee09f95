package com.qihoo.sdkplugging.host;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.util.ArrayList;

/**
 * The plugins the manager knows: every local APK, those shipped in assets, those chosen to run,
 * and the result of the last initialisation (-1 while none has finished, 0 on success).
 */
public class PluggingInfo {

    public ArrayList<ApkPluggingNameItem> mAllLocalPluginList = new ArrayList<ApkPluggingNameItem>();

    public ArrayList<ApkPluggingNameItem> mAssetPluginList = new ArrayList<ApkPluggingNameItem>();

    public ArrayList<ApkPluggingNameItem> mWorkPluginList = new ArrayList<ApkPluggingNameItem>();

    public int mPluginInitErrCode = -1;

    public void clearPluginList() {
        mAllLocalPluginList.clear();
        mAssetPluginList.clear();
        mWorkPluginList.clear();
        mPluginInitErrCode = -1;
    }
}
