/*
 * Keeps a process-wide table that maps integer function codes to IDispatcherCallback objects,
 * stored in a list that is created on the first successful add. addCallback removes any entry with
 * the same code before appending, so entries added through it stay unique per code. getCallback
 * only reads, removeCallback only deletes, and takeCallback reads and deletes in one step. Every
 * method does nothing, or returns null, while ApkPluggingManager.apkPluginIsWork() is false, so
 * entries stored earlier cannot be reached during that time.
 */
package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

/**
 * 插件回调注册器
 * 根据Function Code和回调对象的映射关系进行注册和查询
 */

public class PluginCallbackRegistry {

    /**
     * One code-to-callback pair; the defaults of -1 and null are always overwritten by addCallback
     * before the entry is stored.
     */
    private class CallbackEntry {//插件Function Code和回调的映射关系
        public int functionCode = -1;
        public IDispatcherCallback callback = null;
    }

    /**
     * Stays null until the first accepted addCallback, which is why every reader checks it first.
     */
    private ArrayList<CallbackEntry> entries = null;

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and exactly
     * once by the JVM's class initialization.
     */
    public static PluginCallbackRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final PluginCallbackRegistry INSTANCE = new PluginCallbackRegistry();
    }


    /**
     * Linear scan that returns the first match, for example after addCallback(5, a) and then
     * addCallback(5, b) it returns b, because the second add removed a's entry.
     */
    public IDispatcherCallback getCallback(int functionCode) {
        if (entries != null && ApkPluggingManager.apkPluginIsWork()) {
            CallbackEntry entry = null;
            int i = 0;
            for (i = 0; i < entries.size(); i++) {//查询Function Code所对应的回调
                entry = entries.get(i);
                if (entry!=null) {
                    int fc = entry.functionCode;
                    if(fc == functionCode) {
                        return entry.callback;
                    }
                }
            }
        }
        return null;
    }

    public void removeCallback(int functionCode) {
        if (entries != null && ApkPluggingManager.apkPluginIsWork()) {
            CallbackEntry entry = null;
            int i = 0;
            for (i = 0; i < entries.size(); i++) {//获取对应Function Code的回调
                entry = entries.get(i);
                if (entry!=null) {
                    int fc = entry.functionCode;
                    if(fc == functionCode) {
                        // Stopping after the removal matters because remove(i) shifts later
                        // elements left, so continuing the loop would skip one.
                        entries.remove(i);
                        break;
                    }
                }
            }
        }
    }

    public void addCallback(int functionCode, IDispatcherCallback callback) {
        // A null callback is ignored completely, so it neither stores anything nor clears an
        // existing entry for the code.
        if (callback != null && ApkPluggingManager.apkPluginIsWork()) {
            if(entries == null) {//如果集合不存在，创建集合
                entries = new ArrayList<CallbackEntry>();
            }
            // Removing first keeps one entry per code and makes the newest callback win.
            removeCallback(functionCode);//先去除相同的Function Code对应的回调
            CallbackEntry entry = new CallbackEntry();//构造新的映射关系
            entry.functionCode = functionCode;
            entry.callback = callback;
            entries.add(entry);//保存映射关系
        }
    }

    /**
     * One-shot retrieval: a second call with the same code returns null unless the code was added
     * again.
     */
    public IDispatcherCallback takeCallback(int functionCode) {//获取回调并从集合移除
        if (entries != null && ApkPluggingManager.apkPluginIsWork()) {
            CallbackEntry entry = null;
            int i = 0;
            for (i = 0; i < entries.size(); i++) {
                entry = entries.get(i);
                if (entry!=null) {
                    int fc = entry.functionCode;
                    if(fc == functionCode) {
                        entries.remove(i);
                        return entry.callback;
                    }
                }
            }
        }
        return null;
    }
}
