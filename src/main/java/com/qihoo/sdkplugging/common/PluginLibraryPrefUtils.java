/*
 * Keeps plugin settings in one private SharedPreferences file: an int download frequency and a
 * list of device models excluded from push plugins. The model list is stored as one '#'-joined
 * string and mirrored into a static in-memory ArrayList. Each call to getPushUnusuaList reloads
 * that list from preferences, and saving writes the string and then reloads it. When the stored
 * string is empty, the list falls back to two built-in model prefixes.
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.ArrayList;
import java.util.Collections;

public class PluginLibraryPrefUtils {

    /**
     * This prefix is shared by the preference file name and by every key.
     */
    public static final String PREF_LOCAL_STRING = "q_p2_plib_"; // 记录文件前缀

    /** 插件包下载sharePreference文件名 **/
    private static final String PLUGIN_LIB_SDK_PUSH_SHARE_PREFERENCE = PREF_LOCAL_STRING + "plugin_lib_sp";

    private static final String PLUGIN_DOWN_FREQUENCY = PREF_LOCAL_STRING + "PluginDownFrequency";
    private static final String PLUGIN_LIB_SDK_PUSH_UNUSUAL_MODELS = PREF_LOCAL_STRING + "push_unusual_models"; // 不适用的机型列表
    /**
     * A single shared list: getPushUnusuaList returns this same object, so a later refresh clears
     * and refills the list that earlier callers already hold.
     */
    private static ArrayList<String> pushUnusuaList = new ArrayList<String>();

    public static void setPluginDownFrequency(Context context, int frequency) {
        if (context == null) {
            return;
        }
        SharedPreferences pref = context.getSharedPreferences(PLUGIN_LIB_SDK_PUSH_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        Editor edit = pref.edit();
        edit.putInt(PLUGIN_DOWN_FREQUENCY, frequency);
        edit.commit();
    }

    /**
     * Returns -1 both for a null context and for a value that was never set, so callers cannot
     * tell these apart.
     */
    public static int getPluginDownFrequency(Context context) {
        if (context == null) {
            return -1;
        }
        SharedPreferences pref = context.getSharedPreferences(PLUGIN_LIB_SDK_PUSH_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        int frequency = pref.getInt(PLUGIN_DOWN_FREQUENCY, -1);
        return frequency;
    }

    /**
     * With a null context the refresh returns early, so the list keeps its previous contents
     * instead of being reloaded.
     */
    public static ArrayList<String> getPushUnusuaList(Context context) {
        if (pushUnusuaList == null) {
            pushUnusuaList = new ArrayList<String>();
        }
        refreshModelsList(context);
        return pushUnusuaList;
    }

    // 获取插件不支持的型号集合
    public static String getPushUnusualModels(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PLUGIN_LIB_SDK_PUSH_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        String result = prefs.getString(PLUGIN_LIB_SDK_PUSH_UNUSUAL_MODELS, "");
        SdkLogger.logDebug("test----------", result);
        return result;
    }

    // 将本地保存的机型列表加载到内存中
    private static void refreshModelsList(Context context) {
        if (context == null) {
            return;
        }
        if (pushUnusuaList == null) {
            pushUnusuaList = new ArrayList<String>();
        }
        // Clearing before the refill stops entries removed from storage from lingering in memory.
        pushUnusuaList.clear();

        String content = getPushUnusualModels(context);
        SdkLogger.logDebug("PluginLibraryPrefUtils", "content:", content == null ? "" : content);
        if (!TextUtils.isEmpty(content)) {
            // TextUtils.split keeps empty pieces, so "A##B" yields "A", "", "B"; the matchers in
            // PluggingUtils skip the empty one.
            String[] modelSplit = TextUtils.split(content, "#");
            Collections.addAll(pushUnusuaList, modelSplit);
        } else {
            // An empty stored string, whether never saved or saved from an empty list, brings back
            // these defaults, so saving an empty list does not clear the exclusions.
            SdkLogger.logDebug("PluginLibraryPrefUtils", " share preference content is empty,so take local default model:OPPO R9,mha-al00");
            pushUnusuaList.add("OPPO R9");
            pushUnusuaList.add("mha-al00");
        }
    }

    // 保存不适用插件的机型集合加入本地
    public static void setPushModelsList2Prefs(Context context, ArrayList<String> arrayList) {
        if (context == null) {
            SdkLogger.logDebug("PluginLibraryPrefUtils", "params context is null.");
            return;
        }

        String content = "";
        if (arrayList != null && arrayList.size() > 0) {
            String[] modelArry = arrayList.toArray(new String[arrayList.size()]);
            if (modelArry != null && modelArry.length > 0) {
                content = TextUtils.join("#", modelArry);
            }
        }
        SdkLogger.logDebug("PluginLibraryPrefUtils", "saved content:", content);
        setPushUnusualModels(context, content);
        refreshModelsList(context);
    }

    public static void setPushUnusualModels(Context context, String models) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PLUGIN_LIB_SDK_PUSH_SHARE_PREFERENCE, Context.MODE_PRIVATE);
        // commit completes the write before returning, so the refresh that setPushModelsList2Prefs
        // runs next reads the new value.
        prefs.edit().putString(PLUGIN_LIB_SDK_PUSH_UNUSUAL_MODELS, models).commit();
    }
}
