/*
 * Decides whether to show a promotional bulletin when the SDK starts and after login. It fetches
 * the bulletin's description from a server, then either opens an SDK picture page (match type) or
 * passes a title and description to PlanningManager (normal type). initialize stores the host
 * Activity and starts a fetch; onLoginFinished records the login result and, unless blocked,
 * clears per-fetch state and fetches again. For match type, each showing is counted against a
 * daily limit kept in PluginPrefs and given back when the showing fails. A delayed timer marks a
 * fetch as timed out when no picture is ready in time, and the fetch callbacks then stop.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;

import org.json.JSONObject;

import java.util.List;

public class CompetitionBulletinInitializer {
    private static final String NORMAL_TYPE = "normal";
    private static final String MATCH_TYPE = "match";
    private static final String LOG_TAG = "OldCompetitionBulletinInitializer";

    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    /**
     * Created eagerly, so initialize, onLoginFinished and the async callbacks all read and write
     * the same fields.
     */
    private static CompetitionBulletinInitializer INSTANCE = new CompetitionBulletinInitializer();

    private String bulletinId = null;

    private String bulletinName = null;

    private String bulletinUrl = null;

    /**
     * Application context, taken from the Activity in initialize and used for prefs, network
     * checks and task fetches.
     */
    private Context context;

    /**
     * Host Activity needed to launch the bulletin page; finishTask sets it to null, and the
     * picture path then gives its counted showing back instead of showing.
     */
    private Activity activity;

    private int fetchTimeout = DEFAULT_TIMEOUT;

    private int waitTimeout = DEFAULT_TIMEOUT;

    /**
     * Set by the fetch timer when no picture is ready in time; cleared by reset, so a new fetch
     * starts with it false.
     */
    private boolean fetchTimedOut = false;
    /**
     * Start time of the current fetch, used both to size the remaining login wait and to tell the
     * current fetch timer from older ones; reset sets it to -1.
     */
    private long requestStartTime = -1;
    private String bulletinType;
    private String directUrl;
    private boolean showShare;
    private boolean showButton;
    private int showTimesPerDay;
    private boolean needLogin;

    /**
     * True once a picture path is known, or at once for normal type; the fetch timer only times
     * out while this is false.
     */
    private boolean picReady = false;

    /**
     * Set by onLoginFinished whatever the result; once true, a downloaded picture is shown without
     * waiting.
     */
    private boolean loginFinished = false;

    private String picPath = null;

    /**
     * Server activity id; a change of id restarts the daily count in shouldShowBulletin.
     */
    private int activityId = 0;

    private boolean loginOk = false;

    private boolean bulletinShown = false;

    private String title;
    private String description;

    /**
     * Reads the frontmost running task and checks that its top activity belongs to this app's
     * package and is not the SDK's ContainerActivity class; without a context the result is false.
     */
    private boolean isOnTop() {
        boolean isOnTop = false;
        if (null != context) {
            ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = tasksInfo.get(0);
            ComponentName topActivity = runningTaskInfo.topActivity;
            String packName = topActivity.getPackageName();
            String className = topActivity.getClassName();
            isOnTop = context.getPackageName().equals(packName) && !"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className);
        }
        SdkLogger.logDebug(LOG_TAG, "is on top  = ", isOnTop);
        return isOnTop;
    }

    /**
     * Uses up one showing from a per-day allowance stored in prefs and returns whether showing is
     * allowed. Example with showtimes 3 for the same activity id: the first call saves count 1 and
     * the current time, the next two calls save 2 and 3, and the fourth finds 3 is not below 3 and
     * returns false. Once more than 86,400,000 ms have passed since the saved time, the count
     * restarts at 1. A first call is allowed even when showtimes is 0.
     */
    private boolean shouldShowBulletin() {
        int times = PluginPrefs.getPluginInt(context, "competition_bulletin_show_times", 0);
        long ts = PluginPrefs.getPluginLong(context, "competition_bulletin_begin_count_ts");
        int lastActivity = PluginPrefs.getPluginInt(context, "competition_bulletin_using_id", 0);
        boolean isSameActivity = lastActivity == activityId ? true : false;
        SdkLogger.logDebug(LOG_TAG, "shouldShowBulletin entry! times = ", times, " ts = ", ts, " max = " ,showTimesPerDay , "  lastBulletinId:" ,lastActivity,"  currId:",activityId," isSame:",isSameActivity);
        if (!isSameActivity || times == 0 || ts <=0) { // 第一次，或者换活动了！
            SdkLogger.logDebug(LOG_TAG, "can show bulletin, first time");
            PluginPrefs.savePluginLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
            PluginPrefs.savePluginInt(context, "competition_bulletin_show_times", 1);
            PluginPrefs.savePluginInt(context, "competition_bulletin_using_id", activityId);
            return true;
        }

        long delta = System.currentTimeMillis() - ts;
        SdkLogger.logDebug(LOG_TAG, "delta = ", delta);
        if (delta > 24 * 60 * 60 * 1000) {  // 大于一天，重新计数!
            SdkLogger.logDebug(LOG_TAG, "can show, out of timeline, recount!");
            PluginPrefs.savePluginLong(context, "competition_bulletin_begin_count_ts", System.currentTimeMillis());
            PluginPrefs.savePluginInt(context, "competition_bulletin_show_times", 1);
            PluginPrefs.savePluginInt(context, "competition_bulletin_using_id", activityId);
            return true;
        }

        // Only this branch increments the stored count in place; the two branches above start a
        // new window at count 1.
        if (times < showTimesPerDay) {
            SdkLogger.logDebug(LOG_TAG, "can show, not yet touch the max num.");
            PluginPrefs.savePluginInt(context, "competition_bulletin_show_times", ++times);
            return true;
        }
        SdkLogger.logDebug(LOG_TAG, "can not show!");
        return false;
    }

    /**
     * Builds a JSON of the form data.has_hd plus data.hd with title, description, direct URL,
     * daily limit and activity id, adds the host orientation, and hands it to PlanningManager for
     * the current user's qid. Any error is logged and nothing is shown.
     */
    private void showOrgHd() {
        try {
            JSONObject joPlanning = new JSONObject();
            JSONObject data = new JSONObject();
            joPlanning.put("data", data);
            data.put("has_hd", true);
            JSONObject hd = new JSONObject();
            data.put("hd", hd);
            hd.put("title", title);
            hd.put("description", description);
            hd.put("direct_url", directUrl);
            hd.put("display_perday", showTimesPerDay);
            hd.put("activityid", activityId);
            boolean isLandscape = false;
            try {
                if (activity != null) {
                    isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                }
            } catch (Exception e) {
                // fall back to portrait
            }
            joPlanning.put("isLandscape", isLandscape);
            SdkLogger.logWarn(LOG_TAG,"isLandscape:",isLandscape,",mActivity==null :",(activity==null));
            PlanningManager.getInstance(activity).showPlanning(CurrentUser.getQid(), joPlanning,activity);
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(LOG_TAG, "show org hd error", e.getLocalizedMessage());
        }
    }

    /**
     * Gives back one showing taken by shouldShowBulletin when the bulletin does not appear. The
     * stored count never goes below zero: 1 becomes 0, but at 0 nothing is saved.
     */
    private void decrementShowTimes() {
        int times = PluginPrefs.getPluginInt(context, "competition_bulletin_show_times", 0);
        int newTimes = times - 1;
        if (newTimes >= 0){
            PluginPrefs.savePluginInt(context, "competition_bulletin_show_times", newTimes);
            SdkLogger.logDebug(LOG_TAG, " upShowTimes().   newTimes:", newTimes);
        }

    }


    public static CompetitionBulletinInitializer getInstance() {
        return INSTANCE;
    }

    public String getBulletinName() {
        return bulletinName;
    }

    public String getBulletinUrl() {
        return bulletinUrl;
    }

    public String getBulletinId() { return bulletinId; }

    /**
     * Clears the per-fetch state so a new fetch starts clean. With new_rst true it also forgets
     * the login result and drops the Activity, which initialize needs before it stores the new
     * one. Type, daily limit, needLogin and activity id stay from the last parse.
     */
    public void reset(boolean new_rst) {
        SdkLogger.logDebug(LOG_TAG, "reset entry!");
        directUrl = null;
        bulletinId = null;
        bulletinName = null;
        bulletinUrl = null;
        picPath = null;
        fetchTimedOut = false;
        requestStartTime = -1;
        picReady = false;
        if(new_rst) {
            loginFinished = false;
            loginOk = false;
            finishTask();
        }
        bulletinShown = false;
        // The login wait in onBulletinPicDownloaded reads this flag to tell whether the login
        // callback has already run, so it is cleared for every new fetch.
        CookieUtils.setOfflineEnabled(false);
    }

    /**
     * The Activity must be non-null here; without a network the Activity is kept but no fetch
     * starts.
     */
    public void initialize(Activity activity) {
        reset(true);
        SdkLogger.logDebug(LOG_TAG, "init before Entry!");
        this.activity = activity;
        this.context = activity.getApplicationContext();
        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            SdkLogger.logDebug(LOG_TAG, "net work not ok, return!");
            return;
        }
        requestStartTime = System.currentTimeMillis();
        fetchBulletinInfo();
    }

    /**
     * Stores the login result before any early return, so a fetch already running sees it when it
     * parses or when its picture arrives.
     */
    public void onLoginFinished(boolean ok) {
        SdkLogger.logDebug(LOG_TAG, "init after Entry! ok = ", ok,"  activityIsNull:" + (activity));
        loginOk = ok;
        loginFinished = true;

        // After finishTask the Activity is null, so once a match-type bulletin has ended, login no
        // longer starts a new fetch; bulletinType comes from the last parse.
        if((activity == null) && MATCH_TYPE.equalsIgnoreCase(bulletinType)){
            SdkLogger.logDebug(LOG_TAG, "activity null, return!");
            return;
        }
        // needLogin is whatever the last parse set; before any parse it is false, so a failed
        // login still refetches.
        if (needLogin && !ok) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(context)) {
            SdkLogger.logDebug(LOG_TAG, "net work not ok, return!");
            return;
        }
        // Passing false keeps the login flags just set and clears fetchTimedOut, so the callbacks
        // of the new fetch are not cut off.
        reset(false);
        requestStartTime = System.currentTimeMillis();
        fetchBulletinInfo();
    }

    /**
     * Handles the background picture for a match-type bulletin. Every path that does not show the
     * picture gives back the showing counted in shouldShowBulletin.
     */
    private void onBulletinPicDownloaded(JSONObject jo){
        SdkLogger.logDebug(LOG_TAG, "onBulletinPicDownloaded Entry!, jo = ", jo);
        if (fetchTimedOut) {
            SdkLogger.logDebug(LOG_TAG, "onBulletinPicDownloaded fetch info timeout return");
            decrementShowTimes();
            return;
        }
        picPath = BulletinTasks.jsonToString(jo);
        SdkLogger.logDebug(LOG_TAG, "bulletin pic path = ", picPath);
        if (TextUtils.isEmpty(picPath)) {
            SdkLogger.logDebug(LOG_TAG, "bulletin pic path empty! return");
            decrementShowTimes();
            return;
        }
        picReady = true;
        if (activity == null) {
            SdkLogger.logDebug(LOG_TAG, "activity null, return!");
            decrementShowTimes();
            return;
        }

        if (loginFinished) { //充分不必要条件，已经登录了，图片地址回来了，show就是了
            SdkLogger.logDebug(LOG_TAG, "login if fine, show the bulletin");
            startShowBulletin(picPath, directUrl);
            return;
        }

        if (!needLogin) {
            if (!CookieUtils.isOfflineEnabled()) { //登陆成功的回调还没到呢，先 show 为敬
                // Waits out the rest of the shared timeout counted from the fetch start. Example:
                // timeout 30000 ms and 12000 ms already spent gives 18000 ms; a negative rest is
                // clamped to 0.
                long waitTime = waitTimeout - (System.currentTimeMillis() - requestStartTime);
                if (waitTime < 0) {
                    waitTime = 0;
                }
                SdkLogger.logDebug(LOG_TAG, "wait login call to = ", waitTime);
                // The Handler is bound to the looper of the thread delivering this callback;
                // picPath and directUrl are read when the delay ends, not now.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkLogger.logDebug(LOG_TAG, "wait login call timeout!");
                        if (!CookieUtils.isOfflineEnabled()) { //登陆态还没有重置，说明登陆回调还没有到,只要超时了，就show
                            SdkLogger.logDebug(LOG_TAG, "login did not run show bulletin");
                            startShowBulletin(picPath, directUrl);
                        } else{ // 登陆成功的回调先到, 超时的回调后到，show+1,抵消掉就好
                            decrementShowTimes();
                        }
                    }
                }, waitTime);
                return;
            }
            SdkLogger.logDebug(LOG_TAG, "login called, just wait login fine!");
            decrementShowTimes();
            return;
        }

        // Bulletins that need login are shown only once loginFinished is true, which happens on a
        // later fetch started by onLoginFinished.
        SdkLogger.logDebug(LOG_TAG, "bulletin need show after login, return");
        decrementShowTimes();
    }

    private void fetchBulletinInfo() {
        // Both timeouts read the same pref, so they are always equal. The pref is written from the
        // server's timeout field during parsing, so a new value applies from the next fetch on.
        fetchTimeout = PluginPrefs.getPluginInt(context, "competition_bulletin_timeout", DEFAULT_TIMEOUT);
        waitTimeout = PluginPrefs.getPluginInt(context, "competition_bulletin_timeout", DEFAULT_TIMEOUT);
        SdkLogger.logDebug(LOG_TAG, "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);
        BulletinTasks.loadPopupAsync(context, new BulletinTasks.BulletinCallback() {
            @Override
            public void onResult(JSONObject jo) {
                onBulletinInfoFetched(jo);
            }
        });
        // If the picture is not ready when this fires, fetchTimedOut makes every later callback
        // stop, and finishTask drops the Activity. The normal type sets picReady at once, so this
        // timer never cuts it off. A timer left from an earlier fetch does nothing.
        final long startTime = requestStartTime;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (startTime != requestStartTime) {
                    return;
                }
                if (!CompetitionBulletinInitializer.this.picReady) {
                    SdkLogger.logDebug(LOG_TAG, "timeout,mFetchInfoTimeout=",fetchTimeout);
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }

    /**
     * Opens the SDK bulletin page with the picture, URL, share and button options and the host
     * orientation. If login has already succeeded the Activity is dropped afterwards, so this flow
     * cannot show a second time.
     */
    private void startShowBulletin(String pic, String url) {
        SdkLogger.logDebug(LOG_TAG, "startShowBulletin entry! pic = ", pic, " url = ", url);
        if (activity == null) {
            SdkLogger.logDebug(LOG_TAG, "activity null, return");
            decrementShowTimes();
            return;
        }
        if (fetchTimedOut) {
            SdkLogger.logDebug(LOG_TAG, "startShowBulletin fetch info timeout return");
            decrementShowTimes();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("function_code", 2072);
        intent.putExtra("pic_path", pic);
        intent.putExtra("have_detail_button", showButton);
        intent.putExtra("url", url);
        intent.putExtra("activityid", activityId);
        // The share bar is hidden whenever showshare was not 1.
        intent.putExtra("hide_bottom_bar", !showShare);
        intent.putExtra("is_in_sdk_call", true);
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        intent.putExtra("screen_orientation", isLandscape);
        LoginModuleUtils.invokeSdkActivity(activity, intent, null);
        if(loginOk){
            finishTask();
        }
    }

    /**
     * Ends the current flow only by forgetting the Activity; prefs and the other fields are left
     * as they are.
     */
    private void finishTask() {
        SdkLogger.logDebug(LOG_TAG, "finishTask Entry!");
        activity = null;
    }

    /**
     * Parses the server reply and chooses the flow by its type field. Missing data, activity or
     * type fields throw and reach the catch at the end.
     */
    private void onBulletinInfoFetched(JSONObject joInfo) {
        SdkLogger.logDebug(LOG_TAG, "onBulletinInfoFetched entry! info = ", joInfo);

        if (fetchTimedOut) {
            SdkLogger.logDebug(LOG_TAG, "onBulletinInfoFetched fetch info timeout return");
            return;
        }
        if (joInfo == null) {
            return;
        }
        // Only true after shouldShowBulletin has used up a showing, so a parse error before that
        // point gives nothing back.
        boolean countTaken = false;
        try {
            // A missing errno reads as -1 and is treated as failure.
            int errno = joInfo.optInt("errno", -1);
            if (errno != 0) {
                finishTask();
                return;
            }
            JSONObject data = joInfo.getJSONObject("data");
            JSONObject activity = data.getJSONObject("activity");

            int timeout = activity.optInt("timeout", -1);
            if (timeout > 0) {
                // The server gives seconds; 10 is stored as 10000 ms.
                PluginPrefs.savePluginInt(context, "competition_bulletin_timeout", timeout * 1000);
            }

            boolean isQids = activity.optBoolean("qids", false);
            if (isQids) {
                finishTask();
                return;
            }

            directUrl = activity.optString("direct_url", "");
            activityId = activity.optInt("id", 0);
            // A direct URL that is present but not accepted by UrlChecker ends the flow before any
            // showing is counted.
            if (UrlChecker.hasUrl(directUrl) && !UrlChecker.isAllowed(directUrl)) {
                finishTask();
                return;
            }

            showTimesPerDay = activity.optInt("showtimes", 0);
            needLogin = activity.optInt("needlogin", 0) == 1;
            bulletinType = activity.getString("type");
            showShare = activity.optInt("showshare", 0) == 1;
            showButton = activity.optInt("showbutton", 1) == 1;

            if (MATCH_TYPE.equalsIgnoreCase(bulletinType)) {
                // A match bulletin that does not require login is skipped when login has already
                // succeeded.
                if (!needLogin && loginOk) {
                    finishTask();
                    SdkLogger.logDebug(LOG_TAG, "mBulletinShowNeedLogin",needLogin,"mIsLoginOK",loginOk,"  login state is not match,so do not show!!!! ");
                    return;
                }
                if (!shouldShowBulletin()) {
                    finishTask();
                    return;
                }
                countTaken = true;
                // getString and getJSONObject throw when the field is missing. The catch below
                // then logs the error, gives back the slot and ends parsing.
                String background = activity.getString("background");
                // required field; throws when missing
                activity.getJSONObject("ext");

                if (TextUtils.isEmpty(background)) {
                    SdkLogger.logDebug(LOG_TAG, "important msg  is null, [background] in interface should not null." );
                    decrementShowTimes();
                    if(loginOk) {
                        finishTask();
                    }
                    return;
                }

                // The second argument is false here; the picture callback decides whether to show,
                // wait for login or give the showing back.
                BulletinTasks.fetchWithUrl(context, false, background, new BulletinTasks.BulletinCallback() {
                    @Override
                    public void onResult(JSONObject jo) {
                        onBulletinPicDownloaded(jo);
                    }
                });
            }else if (NORMAL_TYPE.equalsIgnoreCase(bulletinType)) {
                picReady = true;
                title = activity.getString("title");
                description = activity.getString("description");
                //必须登陆的通告
                needLogin = true;
                if(TextUtils.isEmpty(title) || TextUtils.isEmpty(description)){
                    finishTask();
                    return;
                }
                // login ok and not show,show it
                if (loginOk) {
                    if (!bulletinShown) {
                        showOrgHd();
                    }
                    // When login has not yet succeeded the Activity is kept, so a later
                    // onLoginFinished(true) refetches and reaches this branch with loginOk set.
                    finishTask();
                }
            }

        } catch (Throwable e) {
            // Only the message is logged; the flow is not ended here, so the Activity stays set.
            SdkLogger.logError(LOG_TAG, "parse bulletin info error", e.getLocalizedMessage());
            if (countTaken) {
                decrementShowTimes();
            }
        }
    }
}
