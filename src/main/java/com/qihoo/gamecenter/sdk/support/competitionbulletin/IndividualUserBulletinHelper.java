/*
 * Keeps one bulletin per user in a shared-preferences file, fetches a fresh one from the server,
 * and decides how often it may be shown. updateIndividualUserBulletinInfo runs on an AsyncTask. It
 * clears the stored bulletin for the current qid and fetches the activity JSON. For "match"
 * bulletins it also downloads the picture and copies it. It then builds an
 * IndividualUserBulletinInfo, saves it, and shows it if asked. shouldShowBulletin reads and
 * rewrites three per-qid counters in the same file (show count, window start, bulletin id), so
 * every call that returns true also uses up one show.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtil;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import java.io.File;

import org.json.JSONObject;

/**
 * Stores, refreshes and counts the display of per-user bulletins.
 */
public class IndividualUserBulletinHelper {

    private static final String LOG_TAG = "IndividualUserBulletinInfoHelper";

    /**
     * One preferences file for every user. The bulletin JSON is keyed by the qid itself and each
     * counter by a prefix plus the qid, so for qid "123" the show count lives under
     * "bulletin_show_times_123".
     */
    private static final String PREFS_NAME = "qh_individual_user_bulletin_infos";

    private static final String SHOW_TIMES_KEY_PREFIX = "bulletin_show_times_";

    /**
     * Start of the current 24-hour window in milliseconds; it reads back as 0 when nothing has
     * been counted yet.
     */
    private static final String SHOW_COUNT_TS_KEY_PREFIX = "bulletin_show_count_ts_";

    /**
     * Id of the bulletin the current count belongs to; a different id makes shouldShowBulletin
     * restart the count.
     */
    private static final String USING_ID_KEY_PREFIX = "bulletin_show_using_id_";

    /**
     * Creates a not yet existing file path in the app files dir for the given qid,
     * or returns null if none could be found.
     */
    private static String createFilePathForQid(Context context, String qid) {
        SdkLogger.logDebug(LOG_TAG, "createFilePathForQid : ", qid);
        String fileName = null;
        try {
            File dir = context.getFilesDir();
            String result = dir.getAbsolutePath();
            // Re-wraps the absolute path and creates the directory if it is missing, so the later
            // copy has a parent to write into.
            dir = new File(result);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            SdkLogger.logDebug(LOG_TAG, "createFilePathForQid dir: ", result);

            // Each attempt names the file "qh_<qid>_<millis>". Attempts within the same
            // millisecond repeat the same name. If all ten find an existing file, fileName stays
            // null.
            for (int index = 0; index < 10; ++index) {
                String tempFileName = result + File.separator + "qh_" + qid + "_"
                        + System.currentTimeMillis();
                File f = new File(tempFileName);
                if (!f.exists()) {
                    fileName = tempFileName;
                    break;
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
            fileName = null;
            SdkLogger.logError(LOG_TAG, "createFilePathForQid error: ", t);
        }

        SdkLogger.logDebug(LOG_TAG, "createFilePathForQid ret: ", fileName);
        return fileName;
    }

    private static long getShowCountTimestamp(Context context, String qid) {
        // Returns 0 for a qid never counted; shouldShowBulletin treats that as the start of a new
        // window.
        return PrefsHelper.getLongFromFile(context, SHOW_COUNT_TS_KEY_PREFIX + qid, 0L, PREFS_NAME);

    }

    private static long getShowTimes(Context context, String qid) {
        return PrefsHelper.getLongFromFile(context, SHOW_TIMES_KEY_PREFIX + qid, 0L, PREFS_NAME);
    }
    
    public static int getUsingBulletinId(Context context, String qid) {
        return PrefsHelper.getIntFromFile(context, USING_ID_KEY_PREFIX + qid, 0, PREFS_NAME);
    }

    /**
     * Get user bulletin info.
     *
     * @param qid Qid
     * @return User bulletin info
     */
    public static IndividualUserBulletinInfo getUserBulletinInfo(Context context, String qid) {
        SdkLogger.logDebug(LOG_TAG, "getUserBulletinInfo: ", qid);
        if (TextUtils.isEmpty(qid)) {
            return null;
        }

        // With the empty default, a missing key and a stored empty string both lead to a null
        // result.
        String bulletinInfos = PrefsHelper.getStringFromFile(context, qid, "", PREFS_NAME);

        if (TextUtils.isEmpty(bulletinInfos)) {
            return null;
        }
        // If loadFromString fails to parse, the item is still returned but may hold neither text
        // nor picture info. Callers check getTextInfo or getPictureInfo.
        IndividualUserBulletinInfo item = new IndividualUserBulletinInfo();
        item.loadFromString(bulletinInfos);
        return item;
    }

    /**
     * 清除qid相关数据.
     * 1. 删除本地存储的图片数据.
     * 2. 清除ShareReferences.
     */
    private static void clearUserBulletinInfo(final Context context, String qid) {
        // The stored record is read first because the picture file path is only known from it.
        final IndividualUserBulletinInfo info = getUserBulletinInfo(context, qid);
        if (null == info) {
            return;
        }

        if (null != info.getPictureInfo()) {
            String bulletinPicPath = info.getPictureInfo().picturePath;
            if (!TextUtils.isEmpty(bulletinPicPath)) {
                FileUtil.deleteFile(bulletinPicPath);
            }
        }

        // Only the bulletin JSON key is removed. The prefixed counters stay, so a refetched
        // bulletin with the same id continues the existing count.
        PrefsHelper.removeKeyFromFile(context, qid, PREFS_NAME);
    }

    /**
     * Save user bulletin info.
     *
     * @param context Context
     * @param info bulletin info to be saved.
     */
    private static void saveUserBulletinInfo(Context context, IndividualUserBulletinInfo info) {
        SdkLogger.logDebug(LOG_TAG, "saveUserBulletinInfo: ", info);
        if (null == info) {
            return;
        }

        String qid = info.getQid();

        if (TextUtils.isEmpty(qid)) {
            SdkLogger.logDebug(LOG_TAG, "saveUserBulletinInfo info qid is empty return!");
            return;
        }

        // saveToString returns null when building the JSON throws, and nothing is written then.
        String bulletinInfos = info.saveToString();
        if (TextUtils.isEmpty(bulletinInfos)) {
            SdkLogger.logDebug(LOG_TAG, "saveUserBulletinInfo info saved string is empty return!");
            return;
        }

        // Overwrites any earlier bulletin stored for this qid.
        PrefsHelper.putStringToFile(context, qid, bulletinInfos, PREFS_NAME);
    }

    /**
     * Update individual user bulletin info.
     *
     * @param showNow whether to show the fetched bulletin right away if allowed
     */
    public static void updateIndividualUserBulletinInfo(final Activity activity,
            final boolean showNow) {
        SdkLogger.logDebug(LOG_TAG, "updateIndividualUserBulletinInfo entry!");
        // Checked here and again in doInBackground because the activity can finish before the task
        // runs.
        if (null == activity || activity.isFinishing()) {
            SdkLogger.logDebug(LOG_TAG,
                    "updateIndividualUserBulletinInfo  param context is empty,so return!");
            return;
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                if (null == activity || activity.isFinishing()) {
                    SdkLogger.logDebug(LOG_TAG,
                            "updateIndividualUserBulletinInfo  param context is empty,so return!");
                    return "";
                }
                final Context appContext = activity.getApplicationContext();

                // The qid used for every storage key here is the value returned by
                // CookieUtils.getNickname().
                final String qid = CookieUtils.getNickname();
                if (TextUtils.isEmpty(qid)) {
                    SdkLogger.logDebug(LOG_TAG,
                            "updateIndividualUserBulletinInfo qid is empty return!");
                    return null;
                }

                // Clearing runs before the login check and the fetch. A logged-out or failed
                // refresh therefore leaves the user with no stored bulletin.
                IndividualUserBulletinHelper.clearUserBulletinInfo(appContext, qid);

                if (TextUtils.isEmpty(CookieUtils.getCookie())) {
                    SdkLogger.logDebug(LOG_TAG,
                            "updateIndividualUserBulletinInfo login cookie empty return!");
                    return null;
                }

                // A null response or a missing "data" or "activity" object throws inside the try
                // below and is only logged.
                final JSONObject jo = BulletinTasks.fetchActivity(appContext);
                SdkLogger.logDebug(LOG_TAG, "server ret jo: ", jo);

                try {
                    int errno = jo.optInt("errno", -1);
                    if (errno != 0) {
                        return null;
                    }

                    final JSONObject activityJson =
                            jo.getJSONObject("data").getJSONObject("activity");

                    // When "qids" is false or absent, nothing is built or saved.
                    boolean needShowQidList = activityJson.optBoolean("qids", false);
                    if (!needShowQidList) {
                        return null;
                    }
                    String directUrl = activityJson.optString("direct_url", "");
                    int showTimes = activityJson.optInt("showtimes", 0);
                    String type = activityJson.getString("type");
                    int bulletinId = activityJson.optInt("id", 0);
                    // A missing "showbutton" defaults to 1, which turns the detail button on.
                    boolean haveDetailButton = activityJson.optInt("showbutton", 1) == 1;

                    IndividualUserBulletinInfo info = null;
                    // "match" builds a picture bulletin and "normal" a text one. Any other type
                    // leaves info null, so nothing is saved.
                    if ("match".equals(type)) {
                        boolean showBottomBar = (activityJson.optInt("showshare", 0) == 1);
                        String imgUrl = activityJson.getString("background");
                        // The target path is picked before the download. Both it and the
                        // downloaded path must be non-empty before copying.
                        String bulletinPicPath = IndividualUserBulletinHelper
                                .createFilePathForQid(appContext, qid);
                        String downloadImagePath = ImageDownloadHelper.getImagePathFromResult(
                                ImageDownloadHelper
                                .downloadImageSync(appContext, imgUrl, false));
                        if (TextUtils.isEmpty(downloadImagePath)) {
                            return null;
                        }

                        if (TextUtils.isEmpty(bulletinPicPath)) {
                            return null;
                        }

                        // Copies the download to the per-qid path. That path is what the bulletin
                        // stores and what clearUserBulletinInfo deletes.
                        FileUtil.copyFile(new File(downloadImagePath), new File(bulletinPicPath));

                        info = IndividualUserBulletinInfo.createPictureBulletinInfo(qid,
                                bulletinPicPath, directUrl, showBottomBar,
                                showTimes, haveDetailButton, bulletinId);
                    } else if ("normal".equals(type)) {
                        String title = activityJson.getString("title");
                        String desc = activityJson.getString("description");
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
                            return null;
                        }
                        info =
                                IndividualUserBulletinInfo.createTextBulletinInfo(qid,
                                        title, desc, directUrl, showTimes, bulletinId);
                    }

                    if (null != info) {
                        IndividualUserBulletinHelper.saveUserBulletinInfo(appContext, info);

                        // shouldShowBulletin is only called when showNow is set, so a refresh
                        // without showing does not use up a show.
                        if (showNow) {
                            if (null != activity && IndividualUserBulletinHelper.shouldShowBulletin(
                                    activity, qid, info.getShowTimesPerDay(), info.getActivityId())) {
                                IndividualBulletinManager.getInstance()
                                    .showBulletin(activity, info, false);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    SdkLogger.logError(LOG_TAG, "parse server ret error: ", t);
                }
                return null;
            }
        }.execute();
    }

    private static void saveShowTimes(Context context, String qid, long show_times) {
        PrefsHelper.putLongToFile(context, SHOW_TIMES_KEY_PREFIX + qid, show_times, PREFS_NAME);
    }

    public static boolean shouldShowBulletin(Context context, String qid, long showTimesPerDay, int CurrbulletinId) {
        SdkLogger.logDebug(LOG_TAG, "shouldShowBulletin, qid: ", qid, " showTimesPerDay: ",
                showTimesPerDay);

        // Each call that returns true rewrites these counters, so calling this only to test also
        // counts as a show.
        final long lastShowCount = IndividualUserBulletinHelper.getShowTimes(context, qid);
        final long showCountTimestamp = IndividualUserBulletinHelper.getShowCountTimestamp(context, qid);
        final int lastBulletinId = IndividualUserBulletinHelper.getUsingBulletinId(context, qid);
        boolean isSameBulletinId = (lastBulletinId == CurrbulletinId);
        SdkLogger.logDebug(LOG_TAG, "showTime: ", lastShowCount, " being ts: ", showCountTimestamp,
                " CurrbulletinId:", CurrbulletinId, " lastBulletinId:", lastBulletinId, " isSame:" + isSameBulletinId);
        // A new window starts when the bulletin id changed, the stored count is 0, or no timestamp
        // is stored. The count starts at 1 and the current id is remembered.
        if (!isSameBulletinId || 0 == lastShowCount || 0 >= showCountTimestamp) {
            SdkLogger.logDebug(LOG_TAG, "can show bulletin, first time");
            IndividualUserBulletinHelper.saveShowCountTimestamp(context, qid,
                    System.currentTimeMillis());
            IndividualUserBulletinHelper.saveShowTimes(context, qid, 1);
            IndividualUserBulletinHelper.saveUsingBulletinId(context, qid, CurrbulletinId);
            return true;
        }

        // The window runs 24 hours from the first counted show, not over a calendar day.
        long interval = System.currentTimeMillis() - showCountTimestamp;
        SdkLogger.logDebug(LOG_TAG, "delta = ", interval);
        // 24*60*60*1000=86400000
        if (interval > 86400000) { // It is out of timeline,so we recount the time.
            SdkLogger.logDebug(LOG_TAG, "can show, out of timeline, recount!");
            IndividualUserBulletinHelper.saveShowCountTimestamp(context, qid,
                    System.currentTimeMillis());
            IndividualUserBulletinHelper.saveShowTimes(context, qid, 1);
            IndividualUserBulletinHelper.saveUsingBulletinId(context, qid, CurrbulletinId);
            return true;
        }

        // Example with showTimesPerDay 3: the first call resets the count to 1, the next two raise
        // it to 2 and 3, and the fourth sees 3 < 3 and returns false. This lasts until 24 hours
        // after the first show. With 0, the first call of each window still returns true.
        if (lastShowCount < showTimesPerDay) {
            SdkLogger.logDebug(LOG_TAG, "can show, not touch the max num yet.");
            IndividualUserBulletinHelper.saveShowTimes(context, qid, lastShowCount + 1);
            return true;
        }

        SdkLogger.logDebug(LOG_TAG, "can not show!");
        return false;
    }

    /**
     * Save show count timestamp.
     */
    private static void saveShowCountTimestamp(Context context, String qid, long timestamp) {
        PrefsHelper.putLongToFile(context, SHOW_COUNT_TS_KEY_PREFIX + qid, timestamp, PREFS_NAME);
    }
    
    private static void saveUsingBulletinId(Context context, String qid, int BulletId) {
        PrefsHelper.putIntToFile(context, USING_ID_KEY_PREFIX + qid, BulletId, PREFS_NAME);
    }
}
