/*
 * Runs a promotional popup for each session. init fetches the popup settings asynchronously, and
 * onBulletinInfoFetched parses them. It then either opens the activity URL at once or waits for
 * afterLogin to report the login result. All state lives on one shared instance, so init must run
 * before afterLogin and the callbacks, and reset clears the per-session flags between runs. A
 * delayed timer marks the run as timed out and drops the held Context if no reply arrives, after
 * which the show paths return early. Daily show counts persist in plugin preferences keyed by
 * bulletin id.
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

import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Every field belongs to the single instance, so a second init overwrites the state of a run that
 * is still in progress.
 */
public class CompetitionBulletinManager {

    private static final String LOG_TAG = "CompetitionBulletinInitializer";

    /**
     * The caller's Context from init, used to launch UI and read orientation. finishTask sets it
     * to null, which makes the later show paths return early.
     */
    private Context activity;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CompetitionBulletinManager INSTANCE = new CompetitionBulletinManager();

    public static final String FROM_FUCHUANG = "fuchuang";

    /**
     * Activity URL taken from the server's h5_url. afterLogin empties it when the signed-in
     * account changes, which forces a new fetch.
     */
    String directUrl;
    /**
     * Frame assets for the 2073 intent. reset sets them to null, and openUrl reads them back
     * through the getters of this same instance.
     */
    private String framePic = null;
    private String clsNormal = null;
    private String clsPress = null;

    /**
     * fetchBulletinInfo reloads both timeouts from the same preference key. A server timeout of 15
     * seconds therefore makes both 15000 ms from the next fetch on.
     */
    private int fetchTimeout = 30 * 1000;
    private int waitTimeout = 30 * 1000;
    private static final int DEFAULT_TIMEOUT = 30 * 1000;

    public static CompetitionBulletinManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reports whether the host app's own UI is in front. It returns false while init has not yet
     * set the application context.
     */
    private boolean isOnTop() {
        boolean onTop = false;
        if (null != context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);

            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(1);
            ActivityManager.RunningTaskInfo current = taskList.get(0);
            ComponentName topActivity = current.topActivity;

            String packageName = topActivity.getPackageName();
            String className = topActivity.getClassName();

            // True only when the front activity belongs to the host package and is not the SDK's
            // ContainerActivity, so an SDK screen in front counts as not on top.
            if (context.getPackageName().equals(packageName) && !"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className)) {
                onTop = true;
            } else {
                onTop = false;
            }
        }

        SdkLogger.logDebug(LOG_TAG, "is on top  = ", onTop);

        return onTop;
    }

    /**
     * Decides whether this run may show the bulletin and records the show in preferences as a side
     * effect. Each call that returns true increments or restarts the stored count, so calling it
     * twice counts two shows.
     */
    private boolean shouldShowBulletin() {
        int showTimes = PluginPrefs.getPluginInt(context, "new_competition_bulletin_show_times", 0);
        long beginCountTs = PluginPrefs.getPluginLong(context, "new_competition_bulletin_begin_count_ts");
        int lastBulletinId = PluginPrefs.getPluginInt(context, "new_competition_bulletin_using_id", 0);
        // Counts are tracked per bulletin id. A different id from the server falls to the else
        // branch and starts a fresh count.
        boolean isSame = (lastBulletinId == bulletinId) ? true : false;

        SdkLogger.logDebug(LOG_TAG, "shouldShowBulletin entry! times = ", showTimes,
                " ts = ", beginCountTs, " max = ", maxShowTimes,
                "  lastBulletinId:",lastBulletinId,"  currId:",bulletinId," isSame:",isSame);

        // The count only continues when the id matches, a count exists and a start time was
        // stored. Missing preferences fall through to the first-show branch.
        if (isSame && 0 != showTimes && 0 < beginCountTs) {
            long delta = System.currentTimeMillis() - beginCountTs;

            SdkLogger.logDebug(LOG_TAG, "delta = ", delta);
            // 86400000 ms is 24 hours measured from the first counted show, not a calendar day.
            // Past it, the window restarts with this show counted as 1.
            if (delta > 86400000) {
                SdkLogger.logDebug(LOG_TAG, "can show, out of timeline, recount!");
                PluginPrefs.savePluginLong(context, "new_competition_bulletin_begin_count_ts", System.currentTimeMillis());
                PluginPrefs.savePluginInt(context, "new_competition_bulletin_show_times", 1);
                PluginPrefs.savePluginInt(context, "new_competition_bulletin_using_id",bulletinId);
                return true;
            } else {
                // With maxShowTimes 2, the first call stores 1, the second call sees 1 < 2 and
                // stores 2, and the third call sees 2 < 2 and returns false.
                if (showTimes < maxShowTimes) {
                    SdkLogger.logDebug(LOG_TAG, "can show, not yet touch the max num.");
                    PluginPrefs.savePluginInt(context, "new_competition_bulletin_show_times", showTimes + 1);
                    return true;
                } else {
                    SdkLogger.logDebug(LOG_TAG, "can not show!");
                    return false;
                }
            }
        } else {
            // Also reached when maxShowTimes is 0. A new bulletin therefore always gets its first
            // show, while the next call within the day sees 1 < 0 and refuses.
            SdkLogger.logDebug(LOG_TAG, "can show bulletin, first time");
            PluginPrefs.savePluginLong(context, "new_competition_bulletin_begin_count_ts", System.currentTimeMillis());
            PluginPrefs.savePluginInt(context, "new_competition_bulletin_show_times", 1);
            PluginPrefs.savePluginInt(context, "new_competition_bulletin_using_id",bulletinId);
            return true;
        }
    }

    /**
     * Wraps the fetched fields as {"data":{"has_hd":true,"hd":{...}},"isLandscape":...} and hands
     * them to PlanningManager along with the current user's qid.
     */
    private void showOrgBulletin() {
        try {
            JSONObject joData = new JSONObject();

            JSONObject data = new JSONObject();
            joData.put("data", data);

            data.put("has_hd", true);

            JSONObject hd = new JSONObject();
            data.put("hd", hd);

            hd.put("title", title);
            hd.put("description", description);
            hd.put("direct_url", directUrl);
            hd.put("display_perday", maxShowTimes);
            hd.put("activityid", bulletinId);


            // Any failure while reading the configuration falls back to portrait, and a null
            // Context also counts as portrait.
            boolean isLandscape = false;
            try{
                if ((activity != null) && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    isLandscape = true;
                }
            }catch (Exception e){
                isLandscape = false;
            }

            joData.put("isLandscape",isLandscape);
            SdkLogger.logWarn(LOG_TAG, "isLandscape:" + isLandscape);
            PlanningManager.getInstance(context).showPlanning(CurrentUser.getQid(), joData, activity);
        } catch (Throwable e) {
            e.printStackTrace();

            SdkLogger.logError(LOG_TAG, "show org hd error", e.getLocalizedMessage());
        }
    }

    public String getClsPress() {
        return clsPress;
    }

    public String getFramePic() {
        return framePic;
    }


    private int maxShowTimes;
    private boolean showAfterLogin;
    private String type;
    private String title;
    private String description;

    /**
     * Clears the per-run flags and the held Context. bulletinId, maxShowTimes, showAfterLogin,
     * type, lastUserId, fromFuchuang, from and context keep their values across a reset.
     */
    public void reset() {
        SdkLogger.logDebug(LOG_TAG, "reset entry!");

        activity = null;
        directUrl = null;
        framePic = null;
        clsNormal = null;
        clsPress = null;
        picPath = null;

        fetchTimedOut = false;
        startTime = -1;
        fetchOk = false;
        loginDone = false;
        loginOk = false;
        shown = false;

        // onBulletinPicDownloaded reads this flag to tell whether a login has started, so leaving
        // it set would make a new run wait for a login that never comes.
        CookieUtils.setOfflineEnabled(false);
    }

    private String picPath = null;

    /**
     * Picture-ready callback. When login has finished, it shows the native bulletin at once.
     * Otherwise, unless the popup is deferred to login, it waits up to the rest of waitTimeout for
     * a login to begin.
     */
    private void onBulletinPicDownloaded(JSONObject jo) {
        SdkLogger.logDebug(LOG_TAG, "onBulletinPicDownloaded Entry!, jo = ", jo);

        if (fetchTimedOut) {
            SdkLogger.logDebug(LOG_TAG, "onBulletinPicDownloaded fetch info timeout return");
            return;
        }
        picPath = BulletinTasks.jsonToString(jo);
        SdkLogger.logDebug(LOG_TAG, "bulletin pic path = ", picPath);

        if (TextUtils.isEmpty(picPath)) {
            SdkLogger.logDebug(LOG_TAG, "bulletin pic path empty! return");
            return;
        }

        // Setting fetchOk here stops the fetch timer from marking the run as timed out.
        fetchOk = true;

        if (null == activity) {
            SdkLogger.logDebug(LOG_TAG, "activity null, return!");
            return;
        }

        if (loginDone) {
            SdkLogger.logDebug(LOG_TAG, "login if fine, show the bulletin");

            startShowBulletin(picPath, directUrl);
        } else {
            // Deferred bulletins are shown by afterLogin instead, so nothing is scheduled here.
            if (showAfterLogin) {
                SdkLogger.logDebug(LOG_TAG, "bulletin need show after login, return");
                return;
            }

            if (!CookieUtils.isOfflineEnabled()) {
                // Only the remainder of the wait window is used. With waitTimeout 30000 and 12000
                // ms elapsed since init, the delay is 18000. A window already past gives 0 and
                // runs on the next loop turn.
                long left = (waitTimeout - (System.currentTimeMillis() - startTime));
                if (left < 0) {
                    left = 0;
                }
                SdkLogger.logDebug(LOG_TAG, "wait login call to = ", left );

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SdkLogger.logDebug(LOG_TAG, "wait login call timeout!");

                        // Checked again when the timer fires: if a login has enabled offline mode
                        // meanwhile, display is left to afterLogin.
                        if (!CookieUtils.isOfflineEnabled()) {
                            SdkLogger.logDebug(LOG_TAG, "login did not run show bulletin");

                            startShowBulletin(picPath, directUrl);
                        }
                    }
                }, left);
            } else {
                SdkLogger.logDebug(LOG_TAG, "login called, just wait login fine!");
            }
        }
    }

    public String getClsNormal() {
        return clsNormal;
    }

    /**
     * Entry point for a run. It stores the caller's Context, records startTime for the wait window
     * and starts the fetch. With no network it returns before from and startTime are updated.
     */
    public void init(Context activity, String from) {
        SdkLogger.logDebug(LOG_TAG, "init before Entry!");

        this.activity = activity;
        // The application context is kept separately for preferences and network checks, because
        // finishTask clears the caller's Context.
        this.context = activity.getApplicationContext();

        if (!NetworkUtils.isNetworkAvailable(activity.getApplicationContext())) {
            SdkLogger.logDebug(LOG_TAG, "net work not ok, return!");
            return;
        }

        // fromFuchuang lets a fetched bulletin open immediately even when the server asks to wait
        // for login. onBulletinInfoFetched clears it after opening.
        if (CompetitionBulletinManager.FROM_FUCHUANG.equals(from)) {
            this.fromFuchuang = true;
        }
        this.from = from;
        this.startTime = System.currentTimeMillis();

        fetchBulletinInfo();
    }

    private boolean loginOk = false;

    /**
     * Login result callback. It shows a bulletin that was already fetched and deferred, or
     * otherwise starts a fresh fetch so a popup can still appear after login.
     */
    public void afterLogin(boolean ok, String from) {
        SdkLogger.logDebug(LOG_TAG, "init after Entry! ok = ", ok);

        loginOk = ok;
        loginDone = true;

        // When the Context is gone and the type is match, nothing can be opened, so the call ends
        // after recording the login state.
        if (null == activity && "match".equalsIgnoreCase(this.type)) {
            SdkLogger.logDebug(LOG_TAG, "activity null, return!");

            return;
        }

        if (showAfterLogin && !ok) {    // 需要在登录后弹出,但尚未登录
            SdkLogger.logDebug(LOG_TAG, " do not login success! ok = ", ok);
            return;
        } else {
            if (lastUserId == null) {
                lastUserId = "";
            }
            
            // 检测账号是否切换
            if (CurrentUser.hasValidCookie() && CurrentUser.getQid() != null && !CurrentUser.getQid().equals(lastUserId)) {
                // An account switch empties the URL, so the branch below asks the server again for
                // the new user instead of opening the old user's activity.
                directUrl = "";
                lastUserId = CurrentUser.getQid();
            }
            
            this.from = from;

            // Only a run that already fetched successfully and was deferred shows here. Every
            // other case refetches with a reset start time.
            if (fetchOk && showAfterLogin) { // 需要在登录后弹出,且已经请求成功,则显示。否则都将实时请求新的活动
                SdkLogger.logDebug(LOG_TAG, " mIsFetchInfoFine && mBulletinShowNeedLogin ");
                if (TextUtils.isEmpty(directUrl)) { // 当没有优惠活动时,则需向服务器发送请求去获取，以便有可能会弹出优惠活动
                    // Treating the refetch as coming from the floating window makes
                    // onBulletinInfoFetched open the result directly instead of deferring it
                    // again.
                    this.fromFuchuang = true;
                    SdkLogger.logDebug(LOG_TAG, " go 2 ask server. ");
                    fetchBulletinInfo();
                } else {
                    if ("match".equalsIgnoreCase(type)) {
                        SdkLogger.logDebug(LOG_TAG, " go 2 open . actUrlString", directUrl);
                        openUrl(directUrl);
                    } else {
                        // The shown flag keeps a repeated afterLogin from displaying the planning
                        // bulletin twice. reset clears it.
                        if(!shown){
                            showOrgBulletin();
                        }
                        finishTask();
                        shown = true;
                    }
                }
            } else {
                SdkLogger.logDebug(LOG_TAG, " do not get popwindow success,so ask again.");
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    SdkLogger.logDebug(LOG_TAG, "net work not ok, return!");
                    return;
                }
                // The wait window restarts from this login, not from init.
                startTime = System.currentTimeMillis();
                fetchBulletinInfo();
            }
        }
    }

    private long startTime = -1;
    private boolean fetchOk = false;
    private boolean loginDone = false;
    private boolean shown = false;
    private Context context;
    private String from = null;
    private boolean fromFuchuang = false;
    private boolean fetchTimedOut = false;
    private int bulletinId = 0;
    private String lastUserId = "";

    /**
     * Ends the run for display purposes: with the Context gone, startShowBulletin and
     * onBulletinPicDownloaded return early.
     */
    private void finishTask() {
        SdkLogger.logDebug(LOG_TAG, "finishTask Entry!");

        activity = null;
    }

    /**
     * Starts the asynchronous request and a parallel timer. Whichever finishes first decides the
     * run, because each path checks the flag the other sets.
     */
    private void fetchBulletinInfo() {
        fetchTimeout = PluginPrefs.getPluginInt(context, "new_competition_bulletin_timeout", DEFAULT_TIMEOUT);
        waitTimeout = PluginPrefs.getPluginInt(context, "new_competition_bulletin_timeout", DEFAULT_TIMEOUT);
        SdkLogger.logDebug(LOG_TAG, "begin fetch, fetch timeout = ", fetchTimeout, " wait timeout = ", waitTimeout);

        PopwinTasks.fetchAsync(context, new PopwinTasks.PopwinCallback() {
            @Override
            public void onResult(JSONObject jo) {
                onBulletinInfoFetched(jo);
            }
        });
        // The timer is never cancelled. If no reply has set fetchOk by then, later replies are
        // ignored and the Context is dropped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fetchOk) {
                    fetchTimedOut = true;
                    finishTask();
                }
            }
        }, fetchTimeout);
    }

    /**
     * Launches the native bulletin screen with the downloaded picture, then ends the run so it
     * cannot be launched again.
     */
    private void startShowBulletin(final String picPath, final String detailUrl) {
        SdkLogger.logDebug(LOG_TAG, "startShowBulletin entry! pic = ", picPath, " url = ", detailUrl);


        if (null == activity) {
            SdkLogger.logDebug(LOG_TAG, "activity null, return");
            return;
        }

        // show the native bulletin now
        if(fetchTimedOut){
            SdkLogger.logDebug(LOG_TAG, "startShowBulletin fetch info timeout return");
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("function_code", 2072);
        intent.putExtra("pic_path", picPath);
        intent.putExtra("url", detailUrl);
        intent.putExtra("activityid", bulletinId);
        intent.putExtra("is_in_sdk_call", true);
        // The screen orientation is passed as a boolean that is true only for landscape.
        intent.putExtra("screen_orientation",activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        LoginModuleUtils.invokeSdkActivity(activity, intent, null);

        finishTask();
    }

    /**
     * Opens a fetched URL in one of three ways: game union URLs go to the game union helper, other
     * non-empty URLs go to the frame bulletin after a network check, and an empty URL only shows a
     * toast when the run came from the floating window.
     */
    private void openUrl(String actUrlString) {
        SdkLogger.logDebug(LOG_TAG,"url：" + actUrlString);
        if (GameUnionUrlHelper.isGameUnionUrl(actUrlString)) { // 当优惠活动是游戏联盟的,则打开游戏联盟
            GameUnionUrlHelper.openGameUnion(activity, actUrlString);
        } else if (!TextUtils.isEmpty(actUrlString)) {// 有可用的优惠活动，则直接打开
            // With no network, a toast is shown and nothing opens.
            if (!SupportUtils.checkNetworkWithToast(activity, "无法连接到网络，请检查您的手机网络设置！")) {
                return;
            }
            showFrameBulletin(CompetitionBulletinManager.getInstance().getFramePic(), CompetitionBulletinManager.getInstance().getClsNormal(), CompetitionBulletinManager.getInstance().getClsPress(), actUrlString);
        } else {// 无可用的优惠活动
            if (CompetitionBulletinManager.FROM_FUCHUANG.equals(from)) { // 当从福闯浮窗打开时提示
                ToastHelper.showShortToast(activity, "暂无活动");
            }
        }
    }


    /**
     * Gives the game union helper the first chance to handle the URL. If it declines, the SDK
     * frame page is launched with the frame assets and the run's from value.
     */
    private void showFrameBulletin(String framePic, String clsNormal, String clsPress, String url) {
        if (GameUnionHelper.handleGameUnionUrl(activity, url)) { // 如果是游戏联盟类,则打开游戏联盟类
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("url", url);
            map.put("from", "CompetitionBulletinLayer");
            // The stat event records which URL the game union handled and that it came from this
            // layer.
            StatReporter.reportEvent(activity, "360sdk_support_gameunion_plugin_call", map);

            IndividualBulletinManager.getInstance().onBulletinClose();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2073);

            intent.putExtra("screen_orientation", (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));

            intent.putExtra("frame_pic", framePic);
            intent.putExtra("cls_normal", clsNormal);
            intent.putExtra("cls_press", clsPress);
            intent.putExtra("url", url);
            intent.putExtra("from", from);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("hide_bottom_bar", true);
            LoginModuleUtils.invokeSdkActivity(activity, intent, null);
        }
    }

    /**
     * Parses the popup settings and applies the checks in order: errno, qids, the skip rule, the
     * floating-window empty URL, the daily count, and finally deferral to login. It then opens the
     * URL.
     */
    private void onBulletinInfoFetched(JSONObject joInfo) {
        SdkLogger.logDebug(LOG_TAG, "onBulletinInfoFetched entry! info = ", joInfo);

        if (fetchTimedOut) {
            SdkLogger.logDebug(LOG_TAG, "onBulletinInfoFetched fetch info timeout return");
            return;
        }

        if (null == joInfo) {
            return;
        }

        // fetchOk is set before any check, so even an error reply stops the timeout timer.
        fetchOk = true;

        try {
            int errNo = joInfo.optInt("errno", -1);
            if (0 != errNo) {
                finishTask();
                return;
            }

            JSONObject data = joInfo.getJSONObject("data");
            directUrl = data.optString("h5_url", "");

            // The URL is published to SupportConfig before any check, so other code sees it even
            // when no popup is shown.
            SupportConfig.setActivityH5Url(directUrl);

            JSONObject popwin = data.getJSONObject("popwin");

            // parse timeout
            int timeout = popwin.optInt("timeout", -1);
            // The server gives the timeout in seconds: 20 is saved as 20000 ms and applies from
            // the next fetch. A missing value or a value of zero or less keeps the stored one.
            if (timeout > 0) {
                timeout *= 1000;
                PluginPrefs.savePluginInt(context, "new_competition_bulletin_timeout", timeout);
            }

            // When the server sets qids to true, the run ends without showing anything.
            if (popwin.optBoolean("qids", false)) {  // control by server
                finishTask();
                return;
            }

            bulletinId = popwin.optInt("id", 0);

            // Game union URLs bypass the skip rule and always go on to be opened.
            if (GameUnionUrlHelper.shouldSkipUrl(directUrl) && !GameUnionUrlHelper.isGameUnionUrl(directUrl)) { // 当不是游戏联盟时才进行下面判断。否则是游戏联盟的直接进行打开
                finishTask();
                return;
            }


            maxShowTimes = popwin.optInt("showtimes", 0);

            // A when_pop value of 1 defers the display until afterLogin reports a successful
            // login.
            if (1 == popwin.optInt("when_pop", 0)) {
                showAfterLogin = true;
            } else {
                showAfterLogin = false;
            }

            // Every parsed reply sets the type to match, so afterLogin uses openUrl for it.
            type = "match";

            // An empty URL requested from the floating window only produces a toast, and the daily
            // count is left untouched.
            if (CompetitionBulletinManager.FROM_FUCHUANG.equals(from) && TextUtils.isEmpty(directUrl)) {
                ToastHelper.showShortToast(activity, "暂无活动");
                return;
            }

            // The show is counted here even when showAfterLogin defers the display to afterLogin.
            // With the limit used up, afterLogin asks the server again instead of opening it.
            if(!shouldShowBulletin()){
                showAfterLogin = false;
                return;
            }

            // Deferral only applies to runs not started from the floating window.
            if (showAfterLogin && !fromFuchuang) {
                SdkLogger.logDebug(LOG_TAG, "activity show after logined.");
                return;
            }

            openUrl(directUrl);
            // Reset after opening so that a later fetch does not skip deferral.
            fromFuchuang = false;
        } catch (Throwable t) {
            // Any missing field, such as a reply without data or popwin, ends here. fetchOk stays
            // true and nothing is shown.
            SdkLogger.logError(LOG_TAG, "parse bulletin info error", t.getLocalizedMessage());
        }
    }
}
