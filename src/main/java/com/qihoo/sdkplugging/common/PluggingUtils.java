/*
 * Static helpers for the plugin loader. They build and create app-private directories for
 * downloaded and saved plugin APKs, and they store the plugin configuration text from the network
 * in a private file and read it back. They also decide whether the device model is on a list of
 * models excluded from push plugins, and make small environment checks. Model matching falls back
 * to PluginLibraryPrefUtils, which supplies the stored or default list when the network
 * configuration carries none. Failures are swallowed: path getters return "", and readers return
 * null or false.
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtil;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;

import java.io.File;
import java.util.ArrayList;

public class PluggingUtils {
    private static final String TAG = "PluggingUtils";

    private static final String PLUGIN_APK_PATH = "qihoo_plugin_apk";
    private static final String DOWN_PLUGIN_APK_PATH = "qihoo_plugin_apk_down";
    private static final String DOWN_PLUGIN_OTHER = "qihoo_plugin_other";

    /**
     * Returns the directory with a trailing separator, for example
     * <filesDir>/qihoo_plugin_apk_down/, so callers can append a file name directly. It creates
     * the directory when missing, ignoring the mkdirs result, and returns "" for a null context or
     * any exception.
     */
    public static String getPluginApkDownloadPath(Context context){
        if (null == context){
            return "";
        }
        try {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + DOWN_PLUGIN_APK_PATH + File.separator;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return path;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * Same pattern as the download path, but for the directory that holds saved plugin APKs under
     * <filesDir>/qihoo_plugin_apk/.
     */
    public static String getPluginApkSavePath(Context context){
        if (null == context){
            return "";
        }
        try {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + PLUGIN_APK_PATH + File.separator;
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            return path;
        }catch (Exception e){
            return "";
        }
    }

    /**
     * A null or empty path, or any exception from File.exists, gives false.
     */
    public static boolean isFileExists(String path) {
        if (path != null && path.length() > 0) {
            try{
                File file = new File(path);
                if (file.exists()) {
                    return true;
                }
                return false;
            }catch (Exception e){
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isNetAvailable(Context context){
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isSupportCPU_ABI(){
        return false;
    }

    public static boolean isSupportPlugging(){
        return true;
    }

    /**
     * A non-empty network list wins; otherwise the persisted list is used, and that list holds two
     * built-in entries when nothing is stored. Matching is by case-sensitive prefix: with the
     * entry "OPPO R9", the model "OPPO R9s" matches but "oppo r9" does not.
     */
    public static boolean isPushUnusualModel(String model, Context context, PluggingConfig mPluginNetConf) {
        if (TextUtils.isEmpty(model)) {
            SdkLogger.logDebug(TAG, "params is null or empty.so return false.");
            return false;
        }

        ArrayList<String> modelsList = null;

        if (mPluginNetConf != null && mPluginNetConf.mPushUnusualModelList != null
                && mPluginNetConf.mPushUnusualModelList.size() != 0) {
            modelsList = mPluginNetConf.mPushUnusualModelList;
            SdkLogger.logDebug(TAG, "mPushUnusualModelList.size():", modelsList.size());
        } else {
            modelsList = PluginLibraryPrefUtils.getPushUnusuaList(context);
        }
        if (modelsList == null) {
            SdkLogger.logDebug(TAG, "modelsList is null or empty.so return false.");
            return false;
        }

        int count = modelsList.size();
        for (int i = 0; i < count; i++) {
            String result = modelsList.get(i);

            SdkLogger.logDebug(TAG, "modelsList.get(i):", modelsList.get(i));

            // Empty entries must be skipped because every string startsWith "", so one empty entry
            // would match any model; a stored value such as "A##B" produces such an entry.
            if (TextUtils.isEmpty(result)) {
                continue;
            }
            if (model.startsWith(result)) {
                return true;
            }
        }

        return false;

    }

    /**
     * Uses the same prefix matching as the three-argument overload, but always reads the persisted
     * or default list and ignores any network configuration.
     */
    public static boolean isPushUnusualModel(String model, Context context) {
        if (TextUtils.isEmpty(model)) {
            SdkLogger.logDebug(TAG, "params is null or empty.so return false.");
            return false;
        }
        ArrayList<String> modelsList = PluginLibraryPrefUtils.getPushUnusuaList(context);
        if (modelsList == null) {
            SdkLogger.logDebug(TAG, "modelsList is null or empty.so return false.");
            return false;
        }
        SdkLogger.logDebug(TAG, "mPushUnusualModelList.size():", modelsList == null ? "null" : modelsList.size());
        int count = modelsList.size();
        for (int i = 0; i < count; i++) {
            String result = modelsList.get(i);
            SdkLogger.logDebug(TAG, "modelsList.get(i):", modelsList.get(i));
            if (TextUtils.isEmpty(result)) {
                continue;
            }
            if (model.startsWith(result)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes result to <filesDir>/qihoo_plugin_other/ under PLUGIN_CONFIG_FILE, replacing the
     * previous content. A null context or empty text leaves the existing file as it is, and errors
     * are only logged.
     */
    public static void savePluginNetDataToLocal(Context context,String result){
        if (null == context || TextUtils.isEmpty(result)){
            return;
        }
        try {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + DOWN_PLUGIN_OTHER+ File.separator + PLUGIN_CONFIG_FILE;
            File file = new File(path);
            file.mkdirs();
            file.delete();
            FileUtil.writeTextFile(file,result);
        } catch (Exception e){
            SdkLogger.logError(TAG, e.toString());
        }
    }

    /**
     * Builds the same path as savePluginNetDataToLocal, so it returns the text last saved there.
     * It returns null when the context is null, the file is missing or reading throws.
     */
    public static String getPluginNetDataToLocal(Context context){
        if (null == context){
            return null;
        }
        try {
            String path = context.getFilesDir().getAbsolutePath() + File.separator + DOWN_PLUGIN_OTHER+ File.separator + PLUGIN_CONFIG_FILE;
            File file = new File(path);
            if(!file.exists()){
                return null;
            }
            return FileUtil.readTextFile(file);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return null;
    }

    /**
     * Reads the current configuration, so the result reflects the orientation at call time;
     * portrait or undefined orientation gives false.
     */
    public static boolean isScreenLandscape(Context mContext) {
        if (mContext == null) {
            return false;
        }
        Configuration configuration = mContext.getResources().getConfiguration();
        if (configuration == null) {
            return false;
        }

        return configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    // 配置参数
    private final static String PLUGIN_CONFIG_FILE = "pnd620.data";
}
