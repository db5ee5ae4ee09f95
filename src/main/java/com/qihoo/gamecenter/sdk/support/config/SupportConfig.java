/*
 * Keeps the SDK's support and quit-window configuration in static fields and in preferences stored
 * through PrefsHelper. fetchQuitConfig and fetchAdsConfig each clear adsSuccess, start an
 * asynchronous HTTP task, and fill the static quit-window fields from its callback, so the getters
 * return old or default values until a response arrives. prefetchMessage stores per-user switches
 * and intervals, which the shouldShow and interval getters later read with defaults.
 * markQuitAdsShown and fetchQuitConfig share the stored activity id and weight to step through
 * quit items across launches.
 */
package com.qihoo.gamecenter.sdk.support.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtils;
import com.qihoo.gamecenter.sdk.login.session2.SDCardCfgMgr;
import com.qihoo.gamecenter.sdk.support.quit.DownloadImageTask;
import com.qihoo.gamecenter.sdk.support.quit.QuitAdsTask;
import com.qihoo.gamecenter.sdk.support.quit.QuitInfoTask;
import com.qihoo.gamecenter.sdk.support.quit.UserConfigTask;
import com.qihoo.gamecenter.sdk.support.utils.SdkPrefKeys;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupportConfig {
    private static final String TAG = "SupportConfig";
    private static final String DEFAULT_BBS_URL = "http://forum.service.example/forum-1163-1.html";
    public static final String DEFAULT_KEFU_URL = "https://help.service.example/?src=sdk";
    /**
     * Starts as "default" and is replaced by the type of whichever fetch succeeds last: the item
     * type in fetchQuitConfig, or the window type in fetchAdsConfig.
     */
    private static String adType = "default";
    private static String adUrl;

    /**
     * Empty until a fetch method computes the local image path. newsDir is set to the same path
     * plus "_news".
     */
    private static String quitViewDir = "";
    private static String quitPicUrl = "";
    private static String newsDir = "";

    /**
     * Notices of the chosen quit item. Stays null until fetchQuitConfig succeeds.
     */
    private static String[] adImages;

    private static String quitLink;

    /**
     * The item after the one being shown, taken in list order and wrapping to the start.
     * markQuitAdsShown saves it so that the next fetch picks it.
     */
    private static QuitInfoTask.QuitItem currentQuitInfo;

    private static QuitAdsTask.NewsItem[] newsItems;

    private static String quitExtra;

    private static String quitBtnJumpUrl;
    private static String quitBtnText;
    private static String activityH5Url;


    /**
     * Both fetch methods set this to false before sending, so it reads false while a request is in
     * flight and stays false after a failed one.
     */
    private static boolean adsSuccess;
    private static String quitMessage;


    public static QuitAdsTask.NewsItem[] getNewsItems() {
        return newsItems;
    }

    public static String getNewsDir() {
        return newsDir;
    }

    /**
     * Does nothing until fetchQuitConfig has succeeded at least once. Saving currentQuitInfo here
     * is what moves the rotation forward on the next fetch.
     */
    public static void markQuitAdsShown(Context context) {
        if (currentQuitInfo != null) {
            PrefsHelper.putString(context,
                    "quit_show_activity_id", currentQuitInfo.getId());
            PrefsHelper.putInt(context,
                    "quit_show_current_weight", currentQuitInfo.getWeight());
        }
    }

    public static String getQuitImgPath() {
        return quitViewDir;
    }

    public static String getQuitImgUrl() {
        return quitPicUrl;
    }

    public static String getActivityH5Url() {
        return activityH5Url;
    }

    public static String getQuitBtnJumpUrl() {
        return quitBtnJumpUrl;
    }

    public static String getQuitBtnText() {
        return quitBtnText;
    }

    public static String getQuitExtra() {
        return quitExtra;
    }

    public static boolean isGetAdsSuccess() {
        return adsSuccess;
    }

    public static String getQuitMessage() {
        return quitMessage;
    }

    public static String getQuitUrl() {
        return quitLink;
    }

    public static String getQuitContentType() {
        return adType;
    }

    public static String getQuitImgJumpUrl() {
        return adUrl;
    }

    public static void setActivityH5Url(String sActivityH5Url) {
        activityH5Url = sActivityH5Url;
    }

    /**
     * Returns true until prefetchMessage has stored a value from the server. The other shouldShow
     * methods behave the same way.
     */
    public static boolean shouldShowService(Context context) {
        return PrefsHelper.getBooleanWithDefault(context,
                "has_show_service", true);
    }

    public static void setGetAdsSuccess(boolean isSuc) {
        adsSuccess = isSuc;
    }

    /**
     * Returns null when no whitelist is stored. Otherwise it returns a map from scheme to package
     * name built from a stored JSON array of objects.
     */
    public static HashMap<String, String> getDeeplinkWhitelist(Context context) {
        String sDeeplinkWhitelistJson = PrefsHelper.getStringWithDefault(context,
                "deeplink_white_list", "");
        if (TextUtils.isEmpty(sDeeplinkWhitelistJson)) {
            return null;
        }

        HashMap<String, String> mDeeplinkWhiteLists = new HashMap<String, String>();
        SdkLogger.logDebug(TAG, "getDeeplinkWhitelist:", sDeeplinkWhitelistJson);
        try {
            // If parsing fails, the catch below keeps the entries already added, so a partly
            // parsed map is returned rather than null.
            JSONArray sDeeplinkWhiteListJsonArray = new JSONArray(sDeeplinkWhitelistJson);
            int count = sDeeplinkWhiteListJsonArray.length();
            String scheme = "";
            String pkgName = "";
            for (int i = 0; i < count; i++) {
                JSONObject sDeeplinkItem = sDeeplinkWhiteListJsonArray.getJSONObject(i);
                if (sDeeplinkItem.has("scheme")) {
                    scheme = sDeeplinkItem.optString("scheme");
                }
                if (sDeeplinkItem.has("package")) {
                    pkgName = sDeeplinkItem.optString("package");
                }
                SdkLogger.logDebug(TAG, "scheme: ", DeviceUtils.maskForLog(scheme), ",pkgName:",
                        DeviceUtils.maskForLog(pkgName));
                // Entries with an empty scheme or package are skipped. A repeated scheme
                // overwrites the earlier package.
                if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(pkgName)) {
                    mDeeplinkWhiteLists.put(scheme, pkgName);
                }
            }
        } catch (JSONException e) {
            SdkLogger.logError(TAG, e);
        }
        return mDeeplinkWhiteLists;
    }

    public static String getKefuUrl(Context context) {
        return PrefsHelper.getStringWithDefault(context,
                "kefu_url", DEFAULT_KEFU_URL);
    }

    /**
     * A stored value of 0 is treated as unset and replaced by the default.
     */
    public static int getMessageMaxInterval(Context context) {
        int maxInterval = PrefsHelper.getInt(context,
                "message_max_interval");
        /*
         *  默认值(15分钟) 15*60*1000 = 900000 毫秒
         */
        if (maxInterval == 0) {
            maxInterval = 900000;
        }
        return maxInterval;
    }

    public static int getMessageMinInterval(Context context) {
        int minInterval = PrefsHelper.getInt(context,
                "message_min_interval");
        /*
         * 默认值(10分钟) 10*60*1000 = 600000 毫秒
         */
        if (minInterval == 0) {
            minInterval = 600000;
        }
        return minInterval;
    }

    public static boolean shouldShowBbs(Context context) {
        return PrefsHelper.getBooleanWithDefault(context,
                "has_show_bbs", true);
    }

    public static boolean shouldShowMemoryClear(Context context) {
        return PrefsHelper.getBooleanWithDefault(context,
                "has_show_memory_clear", true);
    }

    public static boolean shouldShowMessage(Context context) {
        return PrefsHelper.getBooleanWithDefault(context,
                "has_show_message", true);
    }

    public static String getBbsUrl(Context context) {
        return PrefsHelper.getStringWithDefault(context, SdkPrefKeys.BBS_URL, DEFAULT_BBS_URL);
    }

    public static String[] getAdImages() {
        return adImages;
    }

    /**
     * Fetches the user's config for qid asynchronously. On success it passes the content to the
     * callback first and then writes every switch and interval to preferences.
     */
    public static void prefetchMessage(final Context context, final String qid,
                                       final boolean isLandscape, final IDispatcherCallback dispatcherCallback) {
        SdkLogger.logDebug(TAG, "doPrefetch, qid=" + qid);
        // An empty qid returns at once, and dispatcherCallback is never called.
        if (TextUtils.isEmpty(qid)) {
            return;
        }
        UserConfigTask pUserCfgTask = new UserConfigTask(context,
                new ResultCallback<UserConfigTask.ConfigResult>() {
                    @Override
                    public void onResponse(int localErrCode, String localErrMsg,
                                           UserConfigTask.ConfigResult httpResp) {
                        if (localErrCode == 0 && httpResp != null) {
                            if (dispatcherCallback != null) {
                                dispatcherCallback.onFinished(httpResp.getContent());
                            }
                            //存储配置信息
                            PrefsHelper.putBoolean(context,
                                    "has_show_message",
                                    httpResp.isShowMessage());
                            PrefsHelper.putInt(context,
                                    "message_min_interval",
                                    httpResp.getMessageMinInterval());
                            PrefsHelper.putInt(context,
                                    "message_max_interval",
                                    httpResp.getMessageMaxInterval());
                            PrefsHelper.putBoolean(context,
                                    "has_show_memory_clear",
                                    httpResp.isShowMemoryClear());
                            PrefsHelper.putBoolean(context,
                                    "has_show_service",
                                    httpResp.isShowPayService());
                            PrefsHelper.putBoolean(context,
                                    "has_show_bbs",
                                    httpResp.isShowBBS());
                            PrefsHelper.putBoolean(context,
                                    "pay_pwd_limit_switch",
                                    httpResp.isHasPayLimit());
                            PrefsHelper.putInt(context,
                                    "pay_pwd_switch",
                                    httpResp.getHasSetPayPassword());
                            PrefsHelper.putInt(context,
                                    "qcoin_pwd_switch",
                                    httpResp.getHasSetQCoinPwd());
                            PrefsHelper.putLong(context,
                                    "pay_pwd_limit",
                                    httpResp.getLimitAmount());

                        } else {
                            // On a non-zero error code or a null response, the callback gets null
                            // and the stored preferences are left unchanged.
                            if (dispatcherCallback != null) {
                                dispatcherCallback.onFinished(null);
                            }
                        }
                    }
                });
        pUserCfgTask.execute(qid);
    }


    //NOTE
    // 1. 存储空间足够时存放在sdcard，否则放到本地包名路径下
    // 2. 联网获取退出窗口参数，如果返回的东西有有效的 那么调用下载图片进行缓存。
    public static void fetchQuitConfig(final Context context) {
        // When this toggle is on, no request is made and all static quit fields keep their earlier
        // values.
        if(QhSdkToggle.getInstance().isDudai()){
            return;
        }

        // The same path SupportUtils.isQuitImageExist and deleteQuitImage look at.
        String localPath = SupportUtils.getQuitImagePath(context);
        quitViewDir = localPath + "";
        newsDir = localPath + "_news";
        // Reset before the asynchronous request so that callers see false until this response
        // succeeds.
        adsSuccess = false;

        QuitInfoTask qQuitInfoTask = new QuitInfoTask(context,
                new ResultCallback<QuitInfoTask.QuitInfoResult>() {
                    @Override
                    public void onResponse(int localErrCode, String localErrMsg,
                                           QuitInfoTask.QuitInfoResult httpResp) {
                        // A response needs errno 0 and at least one item. Otherwise the else
                        // branch keeps only the kefu message.
                        if (httpResp != null && httpResp.getErrno() == 0
                                && httpResp.getItems().size() > 0) {
                            adsSuccess = true;
                            List<QuitInfoTask.QuitItem> quitItems = httpResp.getItems();

                            int quitItemCount = quitItems.size();
                            String currentID = PrefsHelper.getString(context, "quit_show_activity_id");
                            int currentWeight = PrefsHelper.getInt(context, "quit_show_current_weight");
                            SdkLogger.logDebug(TAG, "本地current currentID："+(TextUtils.isEmpty(currentID)?"null":currentID));
                            SdkLogger.logDebug(TAG, "本地current currentWeight："+currentWeight);

                            QuitInfoTask.QuitItem showQuitItem = null;
                            if (TextUtils.isEmpty(currentID)) {
                                // 第一次，拿返回的第一个item
                                showQuitItem = quitItems.get(0);
                            } else {
                                // An item matches only if both its id and its weight equal the
                                // stored values. The loop does not break, so the last match wins.
                                // If an item was replaced or its weight changed, nothing matches
                                // and the check below falls back to the first item.
                                for (QuitInfoTask.QuitItem quitInfo : quitItems) {
                                    SdkLogger.logDebug(TAG, "quitInfo.getWeight:"
                                            + quitInfo.getWeight()
                                    );
                                    // 判断这个cacheItem缓存的是否已经被更换了
                                    if (currentID.equals(quitInfo.getId()) && currentWeight == quitInfo.getWeight()) {
                                        showQuitItem = quitInfo;
                                    }
                                }
                            }
                            if (showQuitItem == null) {
                                showQuitItem = quitItems.get(0);
                            }
                            // 这里存了当前正在展示的item，现在更换为展示下一个Item
                            if (quitItemCount == 1) {
                                currentQuitInfo = showQuitItem;
                            } else {
                                // Example: with items A, B, C and B stored, B is shown and
                                // currentQuitInfo becomes C. If markQuitAdsShown then runs, the
                                // next fetch shows C and currentQuitInfo wraps to A.
                                int currentIndex = quitItems.indexOf(showQuitItem);
                                // 说明到最后一个了，循环调用,取第一个
                                if (currentIndex == quitItemCount - 1) {
                                    currentQuitInfo = quitItems.get(0);
                                } else {
                                    currentQuitInfo = quitItems.get(currentIndex + 1);
                                }
                            }
                            //将新的currentID 和weight 缓存
                            PrefsHelper.putString(context, "quit_show_activity_id", showQuitItem.getId());
                            PrefsHelper.putInt(context, "quit_show_current_weight", showQuitItem.getWeight());


                            adType = showQuitItem.getType();
                            adUrl = showQuitItem.getUrl();
                            quitLink = showQuitItem.getUrl();
                            adImages = showQuitItem.getNotices();

                            quitBtnText = showQuitItem.getBtnText();
                            // The button link falls back to the item URL when the item has no
                            // button URL of its own.
                            quitBtnJumpUrl = TextUtils.isEmpty(showQuitItem.getBtnUrl()) ? showQuitItem.getUrl() : showQuitItem.getBtnUrl();

                            quitExtra = showQuitItem.getRoomId();
                            // quitPicUrl changes only when the item has a picture. Otherwise the
                            // earlier URL stays.
                            if (!TextUtils.isEmpty(showQuitItem.getPic())) {
                                downloadPicture(showQuitItem.getPic(), quitViewDir);
                                quitPicUrl = showQuitItem.getPic();
                            }

                            quitMessage = httpResp.getKefu();

                        } else {
                            adsSuccess = false;
                            if (httpResp != null) {
                                // The kefu message is kept even when there are no usable items, as
                                // long as some response came back.
                                quitMessage = httpResp.getKefu();
                            }
                        }
                        SdkLogger.logDebug(TAG, "sGetAdsSuccess :" + adsSuccess + " [doGetGCQuit  callback]");
                    }

                    // Starts a download that caches the image at picPath. Empty URLs are ignored.
                    public void downloadPicture(String pictureUrl, String picPath) {
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            SdkLogger.logDebug(TAG,
                                    "quit window picture Path: ", picPath);
                            DownloadImageTask downImage = new DownloadImageTask(context);
                            downImage.execute(pictureUrl, picPath);
                        }
                    }
                });
        qQuitInfoTask.execute("");

    }


    public static void fetchAdsConfig(final Context context, String qid,
                               final boolean isLandscape) {
        // Uses the per-user package folder when available storage is above 1048576. Otherwise it
        // uses the app cache directory. Both paths end in the MD5 of the package name.
        String localPath = (StorageUtils.getAvailableStorageSize() > 1048576L)
                ? SDCardCfgMgr.getUserPackageFolder(context) + File.separator
                + Md5Util.md5String(context.getPackageName())
                : context.getCacheDir() + File.separator
                + Md5Util.md5String(context.getPackageName());
        quitViewDir = localPath + "";
        newsDir = localPath + "_news";
        adsSuccess = false;
        QuitAdsTask qQuitAdsTask = new QuitAdsTask(context,
                new ResultCallback<QuitAdsTask.AdsResponse>() {

                    @Override
                    public void onResponse(int localErrCode, String localErrMsg,
                                           QuitAdsTask.AdsResponse httpResp) {
                        // Fields are filled only for window type "" (a picture) or "news". Any
                        // other type still sets adsSuccess and adType but leaves the remaining
                        // fields as they were.
                        if (httpResp != null && httpResp.isSuccess()) {
                            adsSuccess = true;
                            adType = httpResp.getWindowType();
                            if ("".equals(adType)) {
                                downloadPicture(httpResp.getWindowPic(), quitViewDir);
                                quitLink = httpResp.getBbsUrl();
                                adUrl = httpResp.getPicDirect();
                            } else if ("news".equals(adType)) {
                                downloadPicture(httpResp.getWindowPic(), newsDir);
                                quitLink = httpResp.getBbsUrl();
                                newsItems = httpResp.getNews();
                            }

                        } else {
                            adsSuccess = false;
                        }

                        SdkLogger.logDebug(TAG, "sGetAdsSuccess :" + adsSuccess + " [doGetGCAds  callback]");
                    }

                    public void downloadPicture(String pictureUrl, String picPath) {
                        if (!TextUtils.isEmpty(pictureUrl)) {
                            SdkLogger.logDebug(TAG,
                                    "quit window picture Path: ", picPath);
                            DownloadImageTask downImage = new DownloadImageTask(context);
                            downImage.execute(pictureUrl, picPath);
                        }
                    }
                });
        // Sends the orientation to the server as the string "true" or "false".
        String zoneWh = "" + isLandscape;
        qQuitAdsTask.execute(qid, zoneWh);
    }
}
