package com.qihoo.sdkplugging.host.pluggingitem;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;

import java.lang.reflect.Method;

/**
 * A loaded plugin APK. The APK's entry class is named by the meta-data "plugging_entry" of its
 * manifest (default: its package name + ".PluggingEntry"); it is loaded through the base class's
 * DexClassLoader, with the host's class loader as parent, and built with its no-argument
 * constructor. The host calls, by reflection, the entry's
 * {@code boolean init(Context, Handler, PluggingCommandCallback)},
 * {@code Object doPluggingCommand(Integer dst, Integer src, Integer cmd, Object param)},
 * {@code Object createActivityProxy()}, {@code Object createServiceProxy()} and {@code void uninit()}.
 */
public class ApkPluggingItem extends ApkPluggingBaseItem {
    private static final String TAG = "ApkPluggingItem";
    public static final String META_ENTRY = "plugging_entry";

    private Context mContext;
    private Handler mHostHandler;
    private PluggingCommandCallback mHostCallback;
    private Object mEntry;
    private boolean mLoadOk;

    public ApkPluggingItem() {
    }

    /**
     * Loads the entry class from mApkPath. Returns 0 on success, -1 for missing arguments, -2 when
     * the APK cannot be read, -3 when no loader can be made, -4 when the entry cannot be built.
     */
    public int initApkPluggingItem(Context context, String libraryPath, Handler hostHandler, ApkPluggingManager host) {
        if (context == null || host == null || mApkPath == null || mApkPath.length() == 0) {
            return -1;
        }
        mContext = context;
        mHostHandler = hostHandler;
        mHostCallback = host;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(mApkPath, PackageManager.GET_META_DATA);
        if (info == null) {
            SdkLogger.logError(TAG, "cannot read plugin apk " + mApkPath);
            return -2;
        }
        String entryName = info.packageName + ".PluggingEntry";
        Bundle meta = info.applicationInfo == null ? null : info.applicationInfo.metaData;
        if (meta != null && meta.getString(META_ENTRY) != null) {
            entryName = meta.getString(META_ENTRY);
        }
        ClassLoader loader = createDexClassLoader(context.getDir("plugging_dex", Context.MODE_PRIVATE).getAbsolutePath(),
                libraryPath, context.getClassLoader());
        if (loader == null) {
            return -3;
        }
        try {
            mEntry = loader.loadClass(entryName).newInstance();
            return 0;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "cannot build plugin entry " + entryName + ": " + e);
            mEntry = null;
            return -4;
        }
    }

    /** Runs the entry's init on the calling (main) thread; true when it accepted the host. */
    public boolean doInitApkPluggingInApk() {
        Object ret = invoke(mEntry, "init", new Class<?>[] {Context.class, Handler.class, PluggingCommandCallback.class},
                mContext, mHostHandler, mHostCallback);
        mLoadOk = Boolean.TRUE.equals(ret);
        return mLoadOk;
    }

    public Object doPluggingCommandInItem(Integer dstId, Integer srcId, Integer cmd, Object param) {
        return invoke(mEntry, "doPluggingCommand", new Class<?>[] {Integer.class, Integer.class, Integer.class, Object.class},
                dstId, srcId, cmd, param);
    }

    public ApkPluggingActivityProxy createActivityProxy() {
        Object target = invoke(mEntry, "createActivityProxy", new Class<?>[0]);
        return target == null ? null : new ApkPluggingActivityProxy(target);
    }

    public ApkPluggingServiceProxy createServiceProxy() {
        Object target = invoke(mEntry, "createServiceProxy", new Class<?>[0]);
        return target == null ? null : new ApkPluggingServiceProxy(target);
    }

    public boolean isLoadOk() {
        return mLoadOk && mEntry != null;
    }

    public void uninit() {
        invoke(mEntry, "uninit", new Class<?>[0]);
        clearObj();
    }

    public void clearObj() {
        mEntry = null;
        mLoadOk = false;
    }

    /**
     * Calls a public method of a plugin object; null when the object or method is missing or the
     * call throws.
     */
    public static Object invoke(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method m = target.getClass().getMethod(name, types);
            return m.invoke(target, args);
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "plugin call " + name + " failed: " + e);
            return null;
        }
    }
}
