package com.qihoo.sdkplugging.host.pluggingitem;

/**
 * A plugin APK known by id, version and path, with what the cloud config says of it and, once
 * loaded, its item.
 */
public class ApkPluggingNameItem {

    public int mPluginId;

    public int mPluginVersion;

    /** 0 usable, 1 tried and failed, 2 running, 3 closed by the cloud config. */
    public int mErrPluginStatus;

    /**
     * 0 no check, 1 check before loading, 2 check after loading. Until the cloud config says
     * otherwise a plugin is checked before it loads.
     */
    public int signCheck = 1;

    /** Last result of PluggingSignUtils.checkSign (0 none yet). */
    public int signResult;

    public String mApkPath;

    public ApkPluggingItem mPluginItem;

    public boolean configInNet;

    public boolean isPreLoad;
}
