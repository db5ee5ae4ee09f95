/*
 * Keeps per-account lamp data in one prefs file, keyed by the account qid taken from
 * CookieUtils.getNickname. updateIndividualUserHorselampInfo runs a background task that first
 * deletes the stored lamp for the qid and then needs a login cookie. It fetches from
 * BulletinTasks.fetchActivity and keeps the first entry flagged "qids". It stores that entry as a
 * serialized string under the qid and, when autoShow is set and the quota allows, passes it to
 * IndividualHorselampManager. shouldShowHorselamp applies the same rolling 24-hour quota as the
 * shared lamp path, but with counters kept per qid.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储管理个人账户涉及的数据
 * 包括 跑马灯的
 * ID : 用于校验当前账号下，能否展示某个跑马灯
 * 显示次数上线：每天用户可以看到跑马灯的所有次数、
 * 开始计数时间：开始每天计数的时间
 * 跑马灯背景图资源的离线地址
 */
public class IndividualUserHorseLampHelper {
    
    private static final String LOG_TAG = "IndividualUserHorseLampInfoHelper";
    /**
     * The serialized lamp is stored under the bare qid; the id, count and window-start values use
     * the prefixes below plus the qid in the same file.
     */
    private static final String PREF_NAME = "qh_individual_user_lamp_infos";
    private static final String USING_ID_KEY_PREFIX = "horselamp_using_id_";
    private static final String SHOW_TIMES_KEY_PREFIX = "horselamp_show_times_";
    private static final String SHOW_COUNT_TS_KEY_PREFIX = "horselamp_show_count_ts_";
    
    /**
     * 保存跑马灯信息到配置文件中去
     * @param info: 跑灯信息
     */
    private static void saveUserHorselampInfo(Context ctx, IndividualUserHorseLampInfo info) {
        SdkLogger.logDebug(LOG_TAG, "saveUserHorselampInfo: ", info);
        // Nothing is written for a null info, an empty qid or an empty serialization, so an older
        // entry under that qid stays.
        if(info == null) {
            return ;
        }
        
        String qid = info.getQid();
        if(TextUtils.isEmpty(qid)) {
            SdkLogger.logDebug(LOG_TAG, "saveUserHorselampInfo info qid is empty return!");
            return ;
        }
        
        String str = info.saveToString();
        if(TextUtils.isEmpty(str)) {
            SdkLogger.logDebug(LOG_TAG, "saveUserHorselampInfo info saved string is empty return!");
            return ;
        }
        
        PrefsHelper.putStringToFile(ctx, qid, str, PREF_NAME);
    }
    
    private static void saveShowCountTs(Context ctx, String qid, long ts) {
        PrefsHelper.putLongToFile(ctx, SHOW_COUNT_TS_KEY_PREFIX + qid, ts, PREF_NAME);
    }
    
    
    /**
     * 获取跑马灯开始计数的时间 
     */
    private static long getShowCountTs(Context ctx, String qid) {
        // Returns 0 when absent, which shouldShowHorselamp treats as the start of a new window.
        return PrefsHelper.getLongFromFile(ctx, SHOW_COUNT_TS_KEY_PREFIX + qid, 0L, PREF_NAME);
    }
    
    /**
     * The count is stored as a long, unlike the int lamp id.
     */
    private static void saveShowTimes(Context ctx, String qid, long showTime) {
      PrefsHelper.putLongToFile(ctx, SHOW_TIMES_KEY_PREFIX + qid, showTime, PREF_NAME);
    }
    
    private static long getShowTimes(Context ctx, String qid) {
        return PrefsHelper.getLongFromFile(ctx, SHOW_TIMES_KEY_PREFIX + qid, 0L, PREF_NAME);
    }
    
    
    /**
     * 保存当前正在使用的跑马灯id
     * @param qid
     * @param id
     */
    public static void saveUsingLampId(Context ctx, String qid, int id) {
        PrefsHelper.putIntToFile(ctx, USING_ID_KEY_PREFIX + qid, id, PREF_NAME);
    }

    /**
     * 获取正在使用的跑马灯id
     * @param qid
     * @return id
     */
    public static int getUsingLampId(Context ctx, String qid) {
        return PrefsHelper.getIntFromFile(ctx, USING_ID_KEY_PREFIX + qid, 0, PREF_NAME);
    }
    
    /**
     * 获取跑马灯信息
     * @param qid: qid
     * @return IndividualUserHorseLampInfo
     */
    public static IndividualUserHorseLampInfo getUserHorseLampInfo(Context ctx, String qid) {
        
        SdkLogger.logDebug(LOG_TAG, "getUserHorseLampInfo: ", qid);
        
        // Returns null for an empty qid or when nothing is stored; otherwise it returns a fresh
        // object filled by loadFromString.
        if(TextUtils.isEmpty(qid)) {
            return null;
        }
        
        String str = PrefsHelper.getStringFromFile(ctx, qid, "", PREF_NAME);
        if(TextUtils.isEmpty(str)) {
            return null;
        }
        
        IndividualUserHorseLampInfo info = new IndividualUserHorseLampInfo();
        info.loadFromString(str);
        return info;
    }
    
    /**
     * 删除跑马灯信息
     * @param ctx
     * @param qid
     */
    private static void removeUserHorselampInfo(final Context ctx, final String qid) {
        // The stored entry is parsed only to check that it exists before the key is removed.
        IndividualUserHorseLampInfo old = getUserHorseLampInfo(ctx, qid);
        if(old == null) {
           return ;
        }
        
        PrefsHelper.removeKeyFromFile(ctx, qid, PREF_NAME);
    }
    
    /**
     * 更新跑马灯信息
     */
    public static void updateIndividualUserHorselampInfo(final Activity activity, final boolean autoShow) {
        
        SdkLogger.logDebug(LOG_TAG, "updateIndividualUserHorselampInfo entry!");
        
        // Checked on the calling thread and again in the background, because the activity may
        // finish before the task runs.
        if(activity == null || activity.isFinishing()) {
            SdkLogger.logDebug(LOG_TAG, "updateIndividualUserHorselampInfo  activity param is empty!");
            return ;
        }
        
        // The returned string is not used; all parsing, saving and the show call run in
        // doInBackground on a worker thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                if(activity == null || activity.isFinishing()) {
                    SdkLogger.logDebug(LOG_TAG, "updateIndividualUserHorselampInfo  activity param is empty!");
                    return "";
                }
                
                Context ctx = activity.getApplicationContext();
                String qid = CookieUtils.getNickname();
                if(TextUtils.isEmpty(qid)) {
                    SdkLogger.logDebug(LOG_TAG, "updateIndividualUserHorselampInfo qid is empty return!");
                    return null;
                }
                
                // 不管网络请求信息是否要成功，先删除本地旧的数据
                removeUserHorselampInfo(ctx, qid);
                
                // 获取登录cookie
                String ls = CookieUtils.getCookie();
                // The stored lamp was already removed, so a user with no cookie is left with no
                // lamp data.
                if(TextUtils.isEmpty(ls)) {
                    SdkLogger.logDebug(LOG_TAG, "updateIndividualUserHorselampInfo login cookie empty return!");
                    return null; // 没有登录态的不请求
                }
                
                // 请求数据
                JSONObject joRet = BulletinTasks.fetchActivity(ctx);
                SdkLogger.logDebug(LOG_TAG, "server ret jo: ", joRet);

                // 解析json
                try {
                    // i is reused below as the loop index.
                    int i = joRet.optInt("errno", -1);
                    if(i != 0) {
                        return null;
                    }
                    
                    // 取第一个带 qids 标记的跑马灯
                    JSONArray ja = joRet.getJSONObject("data").getJSONArray("lamp");
                    // With an empty array jo stays empty, has no "qids" flag and the task returns.
                    JSONObject jo = new JSONObject();
                    // The loop stops at the first flagged entry; if none is flagged, jo ends as
                    // the last entry and the check below rejects it.
                    for (i = 0; i < ja.length(); i++) {
                        jo = (JSONObject) ja.get(i);
                        boolean bForUser = jo.optBoolean("qids", false);
                        if (bForUser) {
                            break;
                        }
                    }
                    
                    boolean bForUser = jo.optBoolean("qids", false);
                    if (!bForUser) {
                        return null;
                    }
                    
                    // 解析基本字段
                    String direct_url = jo.optString("direct_url", "");
                    int id = jo.optInt("id", 0);
                    int showTimesPerDay = jo.optInt("showtimes", 0);
                    String type = jo.getString("type");
                    // The value read here is discarded.
                    jo.optInt("showbutton", 1);
                    
                    IndividualUserHorseLampInfo horseLampInfo = null;
                    // The type match is case-sensitive here, while HorseLampInitializer ignores
                    // case.
                    if(LAMP_TYPE.equals(type)) {
                        //跑马灯文字
                        String title    = jo.getString("title");
                        String description   = jo.getString("description");
                        //跑马灯背景图
                        String background   = jo.getString("background");
                        
                        // 没有跑马灯文字
                        if(TextUtils.isEmpty(description)) {
                            // An empty description leaves no stored lamp, since the old entry was
                            // removed earlier.
                            return null;
                        }
                        
                        horseLampInfo = IndividualUserHorseLampInfo.createHorseLampInfo(qid, title, description, direct_url, showTimesPerDay, background, id);
                    }

                    if(horseLampInfo == null) {
                        return null;
                    }
                    
                    // 保存起来
                    saveUserHorselampInfo(ctx, horseLampInfo);
                    
                    // The quota check counts this show before the manager is called from the
                    // worker thread.
                    if(autoShow && activity != null) {
                        // 是可以展示的
                        if(shouldShowHorselamp(ctx, qid, horseLampInfo.getShowTimesPerDay(), horseLampInfo.getLampId())) {
                            
                            // 开始展示跑马灯
                            IndividualHorselampManager.getInstance().showHorselamp(activity, horseLampInfo, false);
                        }
                    }
                    
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLogger.logError(LOG_TAG, "parse server ret error: ", e);
                }

                return null;
            }
        }.execute();
    }
    
    
    private static final String LAMP_TYPE = "lamp";
    
    /**
     * Builds a path "qh_<qid>_lamp_<millis>" in the app files directory that does not exist yet,
     * making up to 10 attempts; it returns null if every attempt exists or an exception occurs.
     */
    private static String createFilePathForQid(Context ctx, String qid) {
        
        SdkLogger.logDebug(LOG_TAG, "createFilePathForQid : ", qid);
        
        String filePath = null;
        
        try {
            final int MAX_TRY = 10;
            String dirPath = ctx.getFilesDir().getAbsolutePath();
            File file = new File(dirPath);
            if(!file.exists()) {
                // The files directory is created when missing so that the exists checks refer to a
                // real folder.
                file.mkdirs();
            }
            
            SdkLogger.logDebug(LOG_TAG, "createFilePathForQid dir: ", dirPath);
            
            for (int i = 0; i < MAX_TRY; i++) {
                String tmp =dirPath + File.separator + "qh_" + qid + "_lamp_" + System.currentTimeMillis();
                if(!new File(tmp).exists()) {
                    filePath = tmp;
                    break;
                }
            }
        } catch (Throwable e) {
            filePath = null;
            e.printStackTrace();
            SdkLogger.logError(LOG_TAG, "createFilePathForQid error: ", e);
        }
        
        SdkLogger.logDebug(LOG_TAG, "createFilePathForQid ret: ", filePath);
        
        return filePath;
    }
    
    /**
     * 用于控制，不可以超过一天显示的次数
     * @param showTimesPerDay
     * @return
     */
    public static boolean shouldShowHorselamp(Context ctx, String qid, long showTimesPerDay, int CurrlampId) {
        SdkLogger.logDebug(LOG_TAG, "shouldShowHorselamp, qid: ", qid, " showTimesPerDay: ", showTimesPerDay);
        long showTime = getShowTimes(ctx, qid);
        long beginTs = getShowCountTs(ctx, qid);
        int lastLampId = getUsingLampId(ctx, qid);
        boolean isSame = (lastLampId == CurrlampId);
        
        SdkLogger.logDebug(LOG_TAG, "showTime: ", showTime, " being ts: ", beginTs, " CurrlampId:", CurrlampId, " lastLampId:",
                           lastLampId, " isSame:" + isSame);
        
        // A changed lamp id, a zero count or a missing start time starts a new window counting
        // this show as 1.
        if (!isSame || 0 == showTime || beginTs <= 0) {
            SdkLogger.logDebug(LOG_TAG, "can show bulletin, first time");
            // 重新计数
            saveShowCountTs(ctx, qid, System.currentTimeMillis());
            saveShowTimes(ctx, qid, 1);
            saveUsingLampId(ctx, qid, CurrlampId);
            return true;
        } else {
            // 是否已经经过一天的时间
            long now = System.currentTimeMillis();
            long delta = now - beginTs;
            SdkLogger.logDebug(LOG_TAG, "delta = ", delta);
            
            // After 24 hours from the window start, the count restarts at 1 and the current id is
            // saved.
            if (delta > TimeUnit.DAYS.toMillis(1)) {
                SdkLogger.logDebug(LOG_TAG, "can show, out of timeline, recount!");
                
                saveShowCountTs(ctx, qid, System.currentTimeMillis());
                saveShowTimes(ctx, qid, 1);
                saveUsingLampId(ctx, qid, CurrlampId);
                return true;
            } else {
                
                if (showTime < showTimesPerDay) {
                    SdkLogger.logDebug(LOG_TAG, "can show, not touch the max num yet.");
                    saveShowTimes(ctx, qid, showTime + 1);
                    return true;
                } else {
                    SdkLogger.logDebug(LOG_TAG, "can not show!");
                    return false;
                }
            }
        }
    }
    
}
