/*
 * Fetches the plugin configuration from the server and downloads single plugin packages into local
 * storage. getPluginConfigInfomation reports the installed plugins, keeping the highest version
 * per id, and parses the reply into a PluggingConfig whose entries can then be passed to
 * downLoadPluginItemApk. A download is first written to a temporary .zip.tmp file and retried
 * through a second HTTP client if the first attempt fails. It is then checked against the expected
 * MD5, and only after that renamed into the plugin save directory by modifyDownloadApkPath.
 * Progress is recorded in the item's upgradeStatus field, and each stage is reported as a stat
 * event that shares one parameter map.
 */
package com.qihoo.sdkplugging.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.download.util.FileUtil;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.config.HttpResponse2;
import com.qihoo.gamecenter.sdk.common.net.request.ServerResponse;
import com.qihoo.http.client2.FileDownloader;
import com.qihoo.http.client2.DownloadCallback;
import com.qihoo.sdkplugging.biz.pluginconf.PluggingConfig;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 网络请求类
 */
public class PluginNetWork {
    /**
     * Chosen once, when the class is initialised: the sandbox toggle at that moment picks the test
     * or production host, and later changes to the toggle do not affect it.
     */
    private static String UPDATE_PLUGIN_URL_620= (QhSdkToggle.getInstance().isSandBox()?"http://open.test.game-sdk.example":"https://open.game-sdk.example")+"/base/init?";

    private static String TAG = "DownLoadPlugin";

    /**
     * Prefix shared by the stage events below, so PLUGIN_DOWNLOAD_START is this prefix followed by
     * download_start.
     */
    private static final String STAT_PLUGIN = "360sdk_new_plugin_";
    private static final String PLUGIN_DOWNLOAD_START = STAT_PLUGIN + "download_start";
    private static final String PLUGIN_DOWNLOAD_SUCCESS = STAT_PLUGIN + "download_success";
    private static final String PLUGIN_DOWNLOAD_FAIL = STAT_PLUGIN + "download_fail";
    private static final String PLUGIN_UPDATE_SUCCESS = STAT_PLUGIN + "update_success";
    private static final String PLUGIN_UPDATE_FAIL = STAT_PLUGIN + "update_fail";
    private static final String PLUGIN_DOWNLOAD_FAIL_OKHTTP = "656_download_plugin_fail";

    public static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_MANY_TIMES = "774_download_plugin_fail_many_times";


    private static final String PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_BASEHTTP = "774_download_main_plugin_fail_basehttp";
    private static final String PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_OKHTTP = "774_download_main_plugin_fail_okhttp";
    private static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_BASEHTTP = "774_download_plugin_fail_basehttp";
    private static final String PLUGIN_DOWNLOAD_PLUGIN_FAIL_OKHTTP = "774_download_plugin_fail_okhttp";
    private static final String PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_BASEHTTP = "774_download_plugin_success_basehttp";
    private static final String PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_OKHTTP = "774_download_plugin_success_okhttp";



    /**
     * 下载插件列表中的一个文件
     */
    public static boolean downLoadPluginItemApk(final Context context, final PluggingConfig.DownLoadPluginItem downloadInfo, final DownloadCallback downloadCallback) {
        // These guards reject the request before any file or stat work. The item needs a non-empty
        // URL and MD5, a plugin id from 1 to 31 inclusive, a positive version and the upgrade flag
        // set; any failure returns false with no callback fired and upgradeStatus left untouched.
        if (context == null
                || downloadInfo == null) {
            return false;
        }
        if (downloadInfo.downloadUrl == null
                || downloadInfo.downloadUrl.length() <= 0) {
            return false;
        }
        if (downloadInfo.md5 == null
                || downloadInfo.md5.length() <= 0) {
            return false;
        }
        if (1 > downloadInfo.pluginId
                || 31 < downloadInfo.pluginId) {
            return false;
        }
        if (0 >= downloadInfo.pluginVersion) {
            return false;
        }
        if (!downloadInfo.isUpgrade) {
            return false;
        }
        String errInfo = "";
        HashMap<String, String> pluginMap = new HashMap<String, String>();
        try {
            // Marks the item as in progress; later steps set it to 2 after a successful move, 3
            // when the move fails, or 4 on an MD5 mismatch or an exception.
            downloadInfo.upgradeStatus = 1;
            pluginMap.clear();
            // The same map goes with every stat event for this download. Failure handlers add
            // errMsg or baseHttpErrMsg keys to it, so later events also carry the earlier error
            // text.
            pluginMap.put("pluginid", String.valueOf(downloadInfo.pluginId));
            pluginMap.put("pluginversion", String.valueOf(downloadInfo.pluginVersion));
            pluginMap.put("url", downloadInfo.downloadUrl);
            pluginMap.put("md5", downloadInfo.md5);
            pluginMap.put("close", downloadInfo.isClose ? "1" : "0");
            pluginMap.put("preload", !downloadInfo.isPreLoad ? "0" : "1");
            ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_START, pluginMap);
            // The temporary name is built from id and version, so plugin 5 version 120 ends in
            // _5_120.zip.tmp. Any file left from an earlier attempt is deleted so the download
            // starts from an empty file.
            String srcPath = PluggingUtils.getPluginApkDownloadPath(context)
                    + "360SDK_" + downloadInfo.pluginId
                    + "_" + downloadInfo.pluginVersion
                    + ".zip.tmp";
            SdkLogger.logDebug(TAG, "downLoadPluginItemApk = " + srcPath);
            File srcF = new File(srcPath);
            if (srcF.exists()) {
                srcF.delete();
            }

            // Callback for the first download attempt. It forwards progress to the caller but
            // records success or failure only as stats, because the caller's success and error
            // callbacks must wait for the MD5 check and the file move. nDownProgress keeps the
            // last reported percent, so a failure stat shows how far the download got, e.g.
            // DownProgress=[42].
            DownloadCallback dc = new DownloadCallback() {
                int nDownProgress = 0;
                @Override
                public void onDownloadBegin() {
                    nDownProgress = 0;
                }

                @Override
                public void onDownloadProgress(int progress) {
                    nDownProgress = progress;
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadProgress(progress);
                    }
                }

                @Override
                public void onDownloadSuccess() {
                    nDownProgress = 100;
                    ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_BASEHTTP, pluginMap);
                }

                @Override
                public void onDownloadError(int nErrCode, String errMsg) {
                    pluginMap.put("baseHttpErrMsg", "DownProgress=[" + nDownProgress + "], errMsg=[" + errMsg + "]");
                    if (downloadInfo.pluginId == 1) {
                        ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_BASEHTTP, pluginMap);
                    }
                    ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_PLUGIN_FAIL_BASEHTTP, pluginMap);
                }
            };
            // The caller's begin notification is sent here rather than from the internal callback,
            // so it fires once even when the fallback download also runs.
            if(downloadCallback != null) {
                downloadCallback.onDownloadBegin();
            }
            boolean downloadRltValue = FileDownloader.download(downloadInfo.downloadUrl, srcPath, dc);
            if (!downloadRltValue) {
                // When the first attempt fails, the partial file is deleted and the same URL is
                // fetched again to the same path through OkHttpExecuter. The fallback counts as a
                // success only when it returns a non-empty path to an existing file longer than
                // zero bytes; the caller then sees progress 100.
                ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_FAIL_OKHTTP, pluginMap);

                SdkLogger.logDebug("654okhttp", "下载插件 ERROR：【"+downloadInfo.downloadUrl+"】会使用老的下载方式再次下载");
                File file = new File(srcPath);
                if (file.exists()) {
                    file.delete();
                }
                String downloadRealPath = OkHttpExecuter.downloadToPath(downloadInfo.downloadUrl,srcPath);
                if( !TextUtils.isEmpty(downloadRealPath) && FileUtil.fileExists(downloadRealPath) && FileUtil.getFileLength(downloadRealPath)>0){
                    SdkLogger.logDebug("774-okhttp", "下载插件 SUCCESS：【"+downloadInfo.downloadUrl+"】使用老的下载方式再次下载成功");
                    ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_PLUGIN_SUCCESS_OKHTTP, pluginMap);
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadProgress(100);
                    }
                }else{
                    SdkLogger.logDebug("774-okhttp", "下载插件 ERROR：【"+downloadInfo.downloadUrl+"】使用老的下载方式再次下载还是失败");
                    // Plugin id 1 gets an extra stat on top of the general failure stat, as in the
                    // first attempt's error handler.
                    if (downloadInfo.pluginId == 1) {
                        ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_MAIN_PLUGIN_FAIL_OKHTTP, pluginMap);
                    }
                    ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_PLUGIN_FAIL_OKHTTP, pluginMap);
                }
            }else {
                SdkLogger.logDebug("654okhttp", "下载插件 SUCCESS：【"+downloadInfo.downloadUrl+"】【"+srcPath+"】");
            }
            // The MD5 check runs on the temporary path, whichever attempt wrote it. The comparison
            // ignores case, so an uppercase expected hash matches a lowercase computed one.
            String srcfilemd5 = Md5Util.md5OfFile(new File(srcPath));
            SdkLogger.logDebug(TAG, "downLoadPluginItemApk downfilemd5 = " + srcfilemd5);
            if (downloadInfo.md5.equalsIgnoreCase(srcfilemd5)) {
                ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_SUCCESS, pluginMap);
                // Only a file that passed the MD5 check is moved into the save directory. The
                // caller hears success only if the move also succeeds, and otherwise gets error
                // -903.
                boolean retValue = modifyDownloadApkPath(context, downloadInfo, srcPath, pluginMap);
                if(retValue) {
                    if (downloadCallback != null) {
                        downloadCallback.onDownloadSuccess();
                    }
                } else if (downloadCallback != null) {
                    downloadCallback.onDownloadError(-903, "插件文件移动失败");
                }
                return retValue;
            } else {
                // The error text lists both hashes, writing "null" for an empty value, and is
                // passed to the caller with code -902.
                errInfo = "md5不匹配";
                errInfo += ".downloadInfo.md5:"
                        + (TextUtils.isEmpty(downloadInfo.md5) ? "null"
                        : downloadInfo.md5) + ",downfilemd5:"
                        + (TextUtils.isEmpty(srcfilemd5) ? "null"
                        : srcfilemd5);
                pluginMap.put("errMsg", errInfo);
                ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_DOWNLOAD_FAIL, pluginMap);
                downloadInfo.upgradeStatus = 4;
                if (downloadCallback != null) {
                    downloadCallback.onDownloadError(-902, errInfo);
                }
                return false;
            }
        } catch (Exception e) {
            // Any exception from file, stat or download work ends here with status 4 and error
            // -903, then falls through to return false.
            errInfo = e.toString();
            SdkLogger.logError(TAG, errInfo);
            downloadInfo.upgradeStatus = 4;
            if (downloadCallback != null) {
                downloadCallback.onDownloadError(-903, errInfo);
            }
        }
        return false;
    }

    /**
     * 下载插件列表中的一个文件成功后修改下载文件名称
     */
    private static boolean modifyDownloadApkPath(final Context context, final PluggingConfig.DownLoadPluginItem downloadInfo, String srcPath, HashMap<String, String> pluginMap) {
        // A null item returns false without touching any status; every later failure sets
        // upgradeStatus to 3.
        if (downloadInfo == null) {
            return false;
        }
        if (context == null) {
            downloadInfo.upgradeStatus = 3;
            return false;
        }
        if (downloadInfo.downloadUrl == null
                || downloadInfo.downloadUrl.length() <= 0) {
            downloadInfo.upgradeStatus = 3;
            return false;
        }
        if (downloadInfo.md5 == null
                || downloadInfo.md5.length() <= 0) {
            downloadInfo.upgradeStatus = 3;
            return false;
        }
        try {
            File srcF = new File(srcPath);
            if (!srcF.exists()) {
                downloadInfo.upgradeStatus = 3;
                return false;
            }
            // The final name drops the .tmp suffix and sits in the save directory, e.g.
            // _5_120.zip. An existing file there is deleted first so the rename replaces an older
            // copy of the same version.
            String desPath = PluggingUtils.getPluginApkSavePath(context)
                    + "360SDK_" + downloadInfo.pluginId
                    + "_" + downloadInfo.pluginVersion
                    + ".zip";
            File desF = new File(desPath);
            if (desF.exists()) {
                desF.delete();
            }
            // A successful rename reports update_success and sets status 2, while a failed one
            // adds both paths to errMsg. Exceptions are swallowed and, like a failed rename, end
            // at status 3 and false.
            boolean retValue = srcF.renameTo(desF);
            SdkLogger.logDebug(TAG, "srcF.renameTo = " + retValue);
            if (retValue) {
                ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_UPDATE_SUCCESS, pluginMap);
                downloadInfo.upgradeStatus = 2;
                return true;
            } else {
                pluginMap.put("errMsg", "客户端拷贝重命名失败，"
                        + "srcPath:" + srcPath + ",desPath:" + desPath);
                ApkPluggingManager.getInstance().eventToHostQHStat(context, PLUGIN_UPDATE_FAIL, pluginMap);
            }
        } catch (Exception e) {
        }
        downloadInfo.upgradeStatus = 3;
        return false;
    }

    /**
     * 获取插件配置接口
     */
    public static PluggingConfig getPluginConfigInfomation(final Context context, ArrayList<ApkPluggingNameItem> pluginInfoList) {
        // Returns null without any request when there is no context or no network. The reason is
        // recorded through setInitErrorInfo, as on every failure path of this method.
        if (context == null || !PluggingUtils.isNetAvailable(context)) {
            ApkPluggingManager.setInitErrorInfo("网络不通");
            return null;
        }
        String errInfo = "";
        try {
            ArrayList<ApkPluggingNameItem> pluginList = null;
            // Builds a copied list with one entry per plugin id, keeping the highest version and
            // its path; because copies are made, the caller's items are never changed. For
            // example, input (2,10), (2,12), (3,5) yields (2,12) and (3,5).
            if (pluginInfoList != null && pluginInfoList.size() > 0) {
                for (int i = 0; i < pluginInfoList.size(); i++) {
                    ApkPluggingNameItem info = pluginInfoList.get(i);
                    if (pluginList == null) {
                        pluginList = new ArrayList<ApkPluggingNameItem>();
                    }
                    ApkPluggingNameItem add = new ApkPluggingNameItem();
                    add.mPluginId = info.mPluginId;
                    add.mPluginVersion = info.mPluginVersion;
                    add.mApkPath = info.mApkPath;
                    // 同一插件只保留最高版本
                    boolean isExist = false;
                    for (int j = 0 ; j < pluginList.size(); j++) {
                        ApkPluggingNameItem temp = pluginList.get(j);
                        if(temp != null) {
                            if (temp.mPluginId==add.mPluginId) {
                                if(temp.mPluginVersion < add.mPluginVersion) {
                                    temp.mPluginId = add.mPluginId;
                                    temp.mPluginVersion = add.mPluginVersion;
                                    temp.mApkPath = add.mApkPath;
                                }
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if(!isExist) {
                        pluginList.add(add);
                    }
                }
            }

            HashMap<String, String> reqMap = new HashMap<String, String>();
            reqMap.put("appkey", DeviceUtils.getAppKey(context));// appkey
            reqMap.put("appid", "" + DeviceUtils.getAppId(context));// appid
            if (pluginList != null && pluginList.size() > 0) {
                // Sends the list as id|version pairs joined by commas, e.g. 2|12,3|5. When no
                // plugins are installed, the fixed pair 1|100 is sent instead.
                String plugins = "";
                for (int i = 0; i < pluginList.size(); i++) {
                    ApkPluggingNameItem info = pluginList.get(i);
                    if(info != null) {
                        if(plugins.length() > 0) {
                            plugins += ",";
                        }
                        plugins += info.mPluginId+"|"+info.mPluginVersion;
                    }
                }
                reqMap.put("plugin", plugins);// 插件id|当前version 已下载的插件列表
            } else {
                reqMap.put("plugin", "1|100");
            }

            // requestSync returns the ServerResponse directly; a null result is reported as a
            // failure to connect to the server.
            HttpResponse2 response = new HttpResponse2(context, null);
            response.setSecretable(false);
            ServerResponse result = response
                    .requestSync(UPDATE_PLUGIN_URL_620, reqMap, null);
            // Only errorCode 0 counts as success. Its data string is parsed, and a null parse
            // result is reported together with the raw data.
            if (result != null
                    && result.errorCode == 0) {
                PluggingConfig retValue = PluggingConfig.getPluginConfigFromString_From620(result.data, 3);
                if (retValue == null) {
                    errInfo = "解析网络数据错误：" + result.data;
                    ApkPluggingManager.setInitErrorInfo(errInfo);
                    return null;
                }
                // Raw response data is saved locally, and the config's push list stored in
                // preferences, only after parsing succeeded, so an unparsable reply never
                // overwrites stored data.
                PluggingUtils.savePluginNetDataToLocal(context, result.data);
                PluginLibraryPrefUtils.setPushModelsList2Prefs(context, retValue.mPushUnusualModelList);
                return retValue;
            } else {
                if (result != null) {
                    errInfo = "网络请求错误：" + result.errorCode
                            + ",UPDATE_PLUGIN_URL:" + UPDATE_PLUGIN_URL_620
                            + ",result:"
                            + (TextUtils.isEmpty(result.rawResponse) ? "empty"
                            : result.rawResponse);
                } else {
                    errInfo = "连接服务器失败";
                }
                ApkPluggingManager.setInitErrorInfo(errInfo);
                return null;
            }
        } catch (Exception ex) {
            // Exceptions from list building, the request or parsing all end here as null, with
            // their text recorded.
            errInfo = "网络加载或JSON解析异常：" + ex.toString();
            ApkPluggingManager.setInitErrorInfo(errInfo);
            return null;
        }
    }
}
