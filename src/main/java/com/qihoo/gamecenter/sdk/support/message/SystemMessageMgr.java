/*
 * Schedules periodic polling for system messages and shows queued messages as popups, one at a
 * time, while the host app's own activity is in front. A background thread checks the top task
 * every second and broadcasts an on-top or background action. A receiver listening for those
 * actions starts querying or resumes popups when the app is on top, and cancels pending work and
 * hides the popup when it goes to the background. All scheduling runs through one Handler keyed by
 * what 1 (query) and 2 (popup), and each send replaces any pending message of the same kind. Read
 * ids go to the server, and those whose report fails are kept in per-user preferences and retried
 * after later queries.
 */
package com.qihoo.gamecenter.sdk.support.message;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager2;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.message.callback.MsgCallback;
import com.qihoo.gamecenter.sdk.support.message.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.message.task.OkHttpSysMsgTask;
import com.qihoo.gamecenter.sdk.support.message.task.RecentSysMsgTask;
import com.qihoo.gamecenter.sdk.support.message.task.SetSysMsgReadedTask;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.MessageWindowManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class SystemMessageMgr {
    public static final String READED_MSG_ID_KEY = "readed_message_id";
    private static final String TAG = "SystemMessageMgr";
    /**
     * Static, so the flag outlives the instance. It becomes true once a query result reports
     * customer service, and setCustomerService can also change it.
     */
    private static boolean hasCustomerService = false;
    /**
     * Lazily opened by getPrefs with the first context passed in, then reused for every later read
     * and write.
     */
    private static SharedPreferences prefs = null;
    private static SystemMessageMgr instance = null;
    private static final String PREFS_NAME = "qihoo_sdk_sysmsg_pre";
    /**
     * The handler and the schedulers use the literals 1 and 2, which match these two values.
     */
    private static final int MSG_QUERY_SYSMSG = 1;
    private static final int MSG_POPUP_WINDOW = 2;
    private static final int POPUP_DELAY_MS = 3000;
    private static final int MAX_RETRY_COUNT = 3;
    private static final int MAX_MSG_COUNT = 15;
    private List<SystemMessage> msgList = new ArrayList<>();
    private boolean hasNew = false;
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * creates the singleton. Both kinds of work use the stored application context rather than
     * msg.obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (1 == what) {
                SystemMessageMgr.this.queryMessages(SystemMessageMgr.this.context);
            } else if (2 == what) {
                SystemMessageMgr.this.popupMessage(SystemMessageMgr.this.context);
            }
        }
    };
    private MessageWindowManager popupMgr = new MessageWindowManager();
    /**
     * Chains popups. Each dismissal schedules the next popupMessage 3000 ms later, and that call
     * either shows the next queued message or falls back to scheduling a query.
     */
    private MessageWindowManager.PopupCallback popupCallback = new MessageWindowManager.PopupCallback() {
        @Override
        public void onPopupDismissed(SystemMessage sysmsg) {
            Message msg = new Message();
            msg.what = 2;
            SystemMessageMgr.this.sendDelayed(msg, 3000L);
        }
    };
    /**
     * -1 means no query result has arrived yet. Both startQuerySysMsg and popupMessage read it to
     * work out how long remains of the current interval.
     */
    private long lastQueryTime = -1;
    private Context context = null;
    /**
     * Lazily loaded cache of read ids for the current user. getReadedIds hands out this same
     * mutable set, so the cache and remove helpers change it in place before saving.
     */
    private Set<String> readedIds = null;
    private Random random = null;
    private BroadcastReceiver topReceiver = null;
    /**
     * Set through setListShowing. While true, startQuerySysMsg and the on-top receiver skip
     * scheduling.
     */
    private boolean listShowing = false;
    /**
     * True from the moment startQuerySysMsg schedules a query until stopQuery runs. The on-top
     * receiver fires every second, and this flag keeps it from restarting the schedule each time.
     */
    private boolean querying = false;
    /**
     * Non-null only while a request is in flight. The callback resets it to null, and
     * queryMessages reschedules itself instead of starting a second request while it is set.
     */
    private RecentSysMsgTask queryTask = null;
    private OkHttpSysMsgTask recentTask = null;
    private LifeCycleListenerManager2.LifeCycleListener destroyListener = null;
    private TopActivityPoller queryThread = null;

    /**
     * Polls the top activity once a second and broadcasts whether the app is in front or in the background.
     */
    private class TopActivityPoller extends Thread {
        /**
         * Volatile so that a flag set from another thread through stopPolling is seen by the loop
         * without extra locking.
         */
        private volatile boolean running;

        private TopActivityPoller() {
            this.running = false;
        }

        /**
         * Returns at once. The loop notices the flag only after its current one-second sleep, so
         * the thread can outlive this call by up to a second.
         */
        public void stopPolling() {
            this.running = true;
        }

        @Override
        public void run() {
            // Runs until stopPolling sets the flag. The loop also returns early if the manager's
            // context is null.
            while (!this.running) {
                try {
                    if (SystemMessageMgr.this.context == null) {
                        return;
                    }
                    if (SystemMessageMgr.this.isAppOnTop()) {
                        Intent intent = new Intent("action_app_on_top");
                        SystemMessageMgr.this.context.sendBroadcast(intent);
                    } else {
                        Intent intent = new Intent("action_app_on_background");
                        SystemMessageMgr.this.context.sendBroadcast(intent);
                    }
                } catch (Throwable e) {
                    // Any failure in one check is logged and the loop keeps polling on the next
                    // tick.
                    SdkLogger.logError(SystemMessageMgr.TAG, e.getLocalizedMessage());
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e2) {
                    SdkLogger.logError(SystemMessageMgr.TAG, e2.toString());
                }
            }
        }
    }

    /**
     * Stores the application context, so keeping the singleton does not keep a passed-in activity
     * alive. Registering the popup callback here is what lets dismissals chain to the next popup.
     */
    private SystemMessageMgr(Context context) {
        this.context = context.getApplicationContext();
        this.popupMgr.setPopupCallback(this.popupCallback);
    }

    /**
     * A Thread can be started only once. stopQueryThread drops the reference for that reason, and
     * a later call here builds a fresh poller instead of restarting the old one.
     */
    private void startQueryThread() {
        if (this.queryThread == null) {
            this.queryThread = new TopActivityPoller();
        }
        if (!this.queryThread.isAlive()) {
            this.queryThread.start();
        }
    }

    private void stopQueryThread() {
        if (this.queryThread != null) {
            try {
                this.queryThread.stopPolling();
                this.queryThread = null;
            } catch (Exception e) {
                SdkLogger.logError(TAG, e.toString());
            }
        }
    }

    /**
     * The receiver and poller are set up first, even when no query will be scheduled, so that
     * later on-top broadcasts can still trigger one.
     */
    public void startQuerySysMsg() {
        long delay;
        SdkLogger.logDebug(TAG, "startQuerySysMsg Entry!");
        regiterTaskOnTopReceiver();
        startQueryThread();
        if (this.listShowing) {
            SdkLogger.logDebug(TAG, "startQuerySysMsg list showing return!");
        } else if (this.querying) {
            SdkLogger.logDebug(TAG, "startQuerySysMsg already started return!");
        } else if (!SupportConfig.shouldShowMessage(this.context)) {
        } else {
            // Waits out whatever is left of a freshly drawn interval. For example, if the last
            // result came 10 s ago and the interval drawn is 40 s, the query runs after 30 s; with
            // no earlier result it runs at once.
            if (this.lastQueryTime != -1) {
                long pass = System.currentTimeMillis() - this.lastQueryTime;
                long interval = nextQueryInterval();
                if (pass < interval) {
                    delay = interval - pass;
                } else {
                    delay = 0;
                }
            } else {
                delay = 0;
            }
            SdkLogger.logDebug(TAG, "call stop query in startQuerySysMsg() line184.");
            // stopQuery removes any pending query or popup and clears querying, so the flag has to
            // be set again after the new query is posted.
            stopQuery(false);
            Message message = new Message();
            message.what = 1;
            sendDelayed(message, delay);
            this.querying = true;
        }
    }

    public void stopQueryAndClear() {
        stopQuery(true);
    }

    /**
     * Failures from unregistering, such as a receiver that was never registered, are caught and
     * printed. The reference is cleared only on success, so a later register call is skipped while
     * it is still set.
     */
    public void unregisterTopReceiver() {
        try {
            if (this.topReceiver != null) {
                this.context.unregisterReceiver(this.topReceiver);
                this.topReceiver = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized SystemMessageMgr getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageMgr(context);
        }
        return instance;
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Reads only the first task returned by getRunningTasks(1) and compares its top activity's
     * package with this app's package.
     */
    private boolean isAppOnTop() {
        boolean onTop = false;
        if (this.context != null) {
            ActivityManager am = (ActivityManager) this.context.getSystemService("activity");
            if (am != null) {
                List<ActivityManager.RunningTaskInfo> taskArray = am.getRunningTasks(1);
                if (taskArray != null && taskArray.size() > 0) {
                    ActivityManager.RunningTaskInfo task = taskArray.get(0);
                    if (task != null) {
                        ComponentName cn = task.topActivity;
                        String packageName = cn.getPackageName();
                        String activityClsName = cn.getClassName();
                        // SDK container, payment and account activities do not count as the app being on top
                        if (this.context.getPackageName().equals(packageName)
                                && !"com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(activityClsName)
                                && !activityClsName.contains("com.zentero.qcoinpay.")
                                && !activityClsName.contains("com.coolcloud.uac.android")) {
                            onTop = true;
                        }
                    }
                }
            }
        }
        return onTop;
    }

    /**
     * Parses the comma-joined preference into a set, skipping empty pieces. For example, "7,9,"
     * gives {"7","9"}, and a missing key reads as "" and gives an empty set.
     */
    private Set<String> getReadedIds() {
        SdkLogger.logDebug(TAG, "loadCachedReadedMsgId Entry!");
        Set<String> ids = this.readedIds;
        if (ids != null) {
            return ids;
        }
        Set<String> ids2 = new HashSet<>();
        // The key carries the current user's qid, so each account keeps its own cache.
        String myids = getPref("readed_message_id_" + CurrentUser.getQid());
        SdkLogger.logDebug(TAG, "loadCachedReadedMsgId load from file ids = ", myids);
        if (!TextUtils.isEmpty(myids)) {
            String[] tmps = myids.split(",");
            if (tmps != null && tmps.length > 0) {
                for (String tmp : tmps) {
                    if (!TextUtils.isEmpty(tmp)) {
                        ids2.add(tmp);
                    }
                }
            }
        }
        this.readedIds = ids2;
        return ids2;
    }

    /**
     * Showing the list stops both timers and empties the popup queue. Hiding it restarts querying
     * through startQuerySysMsg, which again applies the remaining-interval delay.
     */
    public void setListShowing(boolean show) {
        this.listShowing = show;
        if (this.listShowing) {
            stopQueryAndClear();
        } else {
            startQuerySysMsg();
        }
    }

    public boolean hasCustomerService() {
        return hasCustomerService;
    }

    /**
     * Safe to call repeatedly, since the receiver and destroy listener are each created and
     * registered only while their field is null.
     */
    public void regiterTaskOnTopReceiver() {
        SdkLogger.logDebug(TAG, "regiterTaskOnTopReceiver entry!");
        if (this.topReceiver == null) {
            this.topReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if ("action_app_on_top".equals(action)) {
                            // On top with nothing in progress, a non-empty queue is shown at once
                            // instead of asking the server again.
                            if (!SystemMessageMgr.this.querying && !SystemMessageMgr.this.listShowing) {
                                if (!SystemMessageMgr.this.msgList.isEmpty()) {
                                    Message message = new Message();
                                    message.what = 2;
                                    SystemMessageMgr.this.sendDelayed(message, 0L);
                                    return;
                                }
                                SystemMessageMgr.this.startQuerySysMsg();
                            }
                        } else if ("action_app_on_background".equals(action)) {
                            SdkLogger.logDebug(SystemMessageMgr.TAG, "call doStopQuery(false)  in line 656.");
                            // Passing false keeps queued messages, so they can be shown once the
                            // app returns to the front.
                            SystemMessageMgr.this.stopQuery(false);
                            SystemMessageMgr.this.popupMgr.hide();
                        }
                    }
                }
            };
            try {
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_app_on_top");
                filter.addAction("action_app_on_background");
                // 4 is Context.RECEIVER_NOT_EXPORTED. From API 33 on, devices that need it must state
                // the export flag explicitly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    this.context.registerReceiver(this.topReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    this.context.registerReceiver(this.topReceiver, filter);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // The onDestroy handler nulls both this field and topReceiver, so the next call after
            // an SDK destroy registers both again.
            if (this.destroyListener == null) {
                this.destroyListener = new LifeCycleListenerManager2.LifeCycleListener() {
                    @Override
                    public void onDestroy() {
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "=== SDK destory ===");
                        SystemMessageMgr.this.destroyListener = null;
                        SettingsManager.getInstance(SystemMessageMgr.this.context).syncLoginStatusToFloatWindow(false);
                        // Stops the poller first so it sends no further on-top broadcasts. Then
                        // pending work and the queue are dropped, and the receiver is unregistered
                        // last.
                        SystemMessageMgr.this.stopQueryThread();
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "call doStopQuery(false)  in line 698.");
                        SystemMessageMgr.this.stopQuery(true);
                        CurrentUser.setPhoneBindRequired(false);
                        SystemMessageMgr.this.unregisterTopReceiver();
                    }
                };
                LifeCycleListenerManager2.getInstance().addListener(this.destroyListener);
            }
        }
    }

    private void handleMsgList(List<SystemMessage> msglist) {
    }

    /**
     * Opening the expanded view counts as seeing the news, so hasNewMessage reports false
     * afterwards.
     */
    public void showExpandMessage(Context context, String msgid) {
        this.popupMgr.openExpandMessage(context, msgid);
        this.hasNew = false;
    }

    /**
     * Builds the generator once, seeded from the clock, this object's identity hash and part of
     * the device id's MD5. The factor is the last six characters parsed as a decimal int. If any
     * of those characters is not a digit, parseInt throws and the factor stays 0.
     */
    private void prepareRandom() {
        if (this.random != null) {
            return;
        }
        int factor = 0;
        try {
            String did = DeviceUtils.getDeviceId(this.context);
            String didmd5 = Md5Util.md5String(did);
            int len = Math.min(didmd5.length(), 6);
            factor = Integer.parseInt(didmd5.substring(didmd5.length() - len, didmd5.length()));
        } catch (Exception e) {
        }
        this.random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + factor);
    }

    public void setCustomerService(boolean flag) {
        hasCustomerService = flag;
    }

    /**
     * Joins the non-empty ids with a trailing comma. For example, {"7","9"} becomes "7,9," or
     * "9,7,", since HashSet order is unspecified. Nothing is sent when no id survives the filter.
     */
    public void markMsgsReaded(Set<String> setMsgIds) {
        if (this.context != null && setMsgIds != null && !setMsgIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String id : setMsgIds) {
                if (!TextUtils.isEmpty(id)) {
                    sb.append(id);
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                String ids = sb.toString();
                markMsgOnServer(this.context, ids);
            }
        }
    }

    /**
     * Checks only the local cache. Only cacheReadedIds adds to that cache, after a failed server
     * report, and a later successful report removes the ids again.
     */
    public boolean isMsgReaded(String msgid) {
        Set<String> ids = getReadedIds();
        return ids.contains(msgid);
    }

    public boolean hasNewMessage() {
        return this.hasNew;
    }

    /**
     * Removes each listed id that is present and rewrites the preference only when at least one
     * was removed.
     */
    private void removeReadedIds(String ids) {
        SdkLogger.logDebug(TAG, "removeReadedMsgId entry! ids = ", ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] tmpids = ids.split(",");
            if (tmpids != null && tmpids.length > 0) {
                Set<String> cachesids = getReadedIds();
                boolean needsave = false;
                for (String temp : tmpids) {
                    if (cachesids.contains(temp)) {
                        cachesids.remove(temp);
                        needsave = true;
                    }
                }
                if (needsave) {
                    saveReadedIds(cachesids);
                }
            }
        }
    }

    /**
     * Same flow as queryMessages, but it uses OkHttpSysMsgTask through fetch and guards with
     * recentTask instead of queryTask.
     */
    private void queryRecentMsg(final Context context) {
        // With no network or a request already running, this does not call out. It reposts itself
        // after a new random interval.
        if (!NetworkUtils.isNetworkAvailable(context) || this.recentTask != null) {
            SdkLogger.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");
            Message message = new Message();
            message.what = 1;
            long interval = nextQueryInterval();
            SdkLogger.logDebug(TAG, "new query sysmsg interval = ", interval);
            sendDelayed(message, interval);
            return;
        }
        OkHttpSysMsgTask task = new OkHttpSysMsgTask(context, new MsgCallback<OkHttpSysMsgTask.RecentMsgResult>() {
            @Override
            public void onResult(int code, String localErrMsg, OkHttpSysMsgTask.RecentMsgResult result) {
                SdkLogger.logDebug(SystemMessageMgr.TAG, "query recent msg resutl entry!");
                // Stamped even when result is null, so a failed request still pushes back the next
                // query computed from lastQueryTime.
                SystemMessageMgr.this.lastQueryTime = System.currentTimeMillis();
                if (result != null) {
                    List<SystemMessage> datas = result.getMsgs();
                    if (datas != null && datas.size() > 0) {
                        SystemMessageMgr.this.hasNew = true;
                        SystemMessageMgr.this.handleMsgList(datas);
                        Message message = new Message();
                        message.what = 2;
                        SystemMessageMgr.this.sendDelayed(message, 0L);
                        Intent intent = new Intent("action_receive_new_system_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new system message, send broadcast");
                    }
                    if (result.isCustomerService()) {
                        Intent intent = new Intent("action_receive_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SystemMessageMgr.hasCustomerService = true;
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new customer service, send broadcast");
                    }
                    String welfare = result.getWelfare();
                    // Broadcasts only when the server version is non-empty and differs, ignoring
                    // case, from the one last stored. For example, a stored "v1" and a server "V1"
                    // send nothing. The benefit key is shared by all users, while the wallet and
                    // gift keys carry the qid.
                    if (!TextUtils.isEmpty(welfare) && !PrefsHelper.getStringWithDefault(context, "last_benefit_ver", "").equalsIgnoreCase(welfare)) {
                        Intent intent = new Intent("action_receive_new_benefit_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new benefit message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new benefit version: ", welfare);
                    // A null version is stored as "", so the next non-empty version will differ
                    // and trigger a broadcast.
                    PrefsHelper.putString(context, "last_benefit_ver", welfare == null ? "" : welfare);
                    String wallet = result.getWallet();
                    if (!TextUtils.isEmpty(wallet) && !PrefsHelper.getStringWithDefault(context, "last_wallet_ver" + CurrentUser.getQid(), "").equalsIgnoreCase(wallet)) {
                        Intent intent = new Intent("action_receive_new_paysale_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new wallet message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new wallet version: ", wallet);
                    PrefsHelper.putString(context, "last_wallet_ver" + CurrentUser.getQid(), wallet == null ? "" : wallet);
                    String gift = result.getGift();
                    if (!TextUtils.isEmpty(gift) && !PrefsHelper.getStringWithDefault(context, "last_gift_ver" + CurrentUser.getQid(), "").equalsIgnoreCase(gift)) {
                        Intent intent = new Intent("action_receive_new_mygift_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new gift message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new gift version: ", gift);
                    PrefsHelper.putString(context, "last_gift_ver" + CurrentUser.getQid(), gift != null ? gift : "");
                }
                // Only when the popup queue is empty does this schedule the next query. Otherwise
                // the popup chain schedules it once the queue runs out.
                if (SystemMessageMgr.this.msgList.isEmpty()) {
                    SystemMessageMgr.this.hasNew = false;
                    Message message = new Message();
                    message.what = 1;
                    long interval = SystemMessageMgr.this.nextQueryInterval();
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "new query sysmsg interval = ", interval);
                    SystemMessageMgr.this.sendDelayed(message, interval);
                }
                SdkLogger.logDebug(SystemMessageMgr.TAG, "check readed msg id cache!");
                Set<String> ids = SystemMessageMgr.this.getReadedIds();
                if (ids != null && !ids.isEmpty()) {
                    // Retries reporting the ids whose earlier report failed. Success in
                    // markMsgOnServer removes them from the cache.
                    SystemMessageMgr.this.markMsgsReaded(ids);
                }
                // Reset last, so a new request cannot start while this callback is still updating
                // state.
                SystemMessageMgr.this.recentTask = null;
            }
        });
        this.recentTask = task;
        task.fetch(CurrentUser.getQid());
    }

    /**
     * Shows the head of the queue if there is one. Otherwise it schedules the next query for what
     * remains of a fresh interval.
     */
    private void popupMessage(Context context) {
        SdkLogger.logDebug(TAG, "doPopupMessageWindow Entry!");
        SystemMessage sysmsg = pollPopupMsg();
        if (sysmsg != null) {
            this.popupMgr.show(context, sysmsg);
            return;
        }
        Message message = new Message();
        message.what = 1;
        message.obj = context;
        // If no result has come yet, lastQueryTime is -1 and pass is the whole current time, so
        // the query is sent at once. For example, with pass 25 s and interval 40 s the query waits
        // 15 s.
        long pass = System.currentTimeMillis() - this.lastQueryTime;
        long interval = nextQueryInterval();
        SdkLogger.logDebug(TAG, "pop msg wnd cost = ", pass, " config interval = ", interval);
        if (pass >= interval) {
            sendDelayed(message, 0L);
            return;
        }
        long delay = interval - pass;
        SdkLogger.logDebug(TAG, "next query sysmsg interval = ", delay);
        sendDelayed(message, delay);
    }

    private void clearMsgList() {
        this.msgList.clear();
    }

    /**
     * Main query path driven by handler message 1. The callback below sets lastQueryTime, queues
     * an immediate popup and broadcasts on new messages, announces changed benefit, wallet and
     * gift versions, and then reschedules.
     */
    private void queryMessages(final Context context) {
        // With no network or a request already in flight, this skips the call and reposts itself
        // after a newly drawn interval, so polling continues without overlapping requests.
        if (!NetworkUtils.isNetworkAvailable(context) || this.queryTask != null) {
            SdkLogger.logDebug(TAG, "doQuerySystemMessage net work not available or already send a query");
            Message message = new Message();
            message.what = 1;
            long interval = nextQueryInterval();
            SdkLogger.logDebug(TAG, "new query sysmsg interval = ", interval);
            sendDelayed(message, interval);
            return;
        }
        HttpAsyncTask.HttpCallback<RecentSysMsgTask.RecentSysMsgResult> callBack = new HttpAsyncTask.HttpCallback<RecentSysMsgTask.RecentSysMsgResult>() {
            @Override
            public void onResult(int code, String localErrMsg, RecentSysMsgTask.RecentSysMsgResult t) {
                SdkLogger.logDebug(SystemMessageMgr.TAG, "query recent msg resutl entry!");
                SystemMessageMgr.this.lastQueryTime = System.currentTimeMillis();
                if (t != null) {
                    List<SystemMessage> datas = t.getMsgs();
                    if (datas != null && datas.size() > 0) {
                        SystemMessageMgr.this.hasNew = true;
                        SystemMessageMgr.this.handleMsgList(datas);
                        Message message = new Message();
                        message.what = 2;
                        // Posted with zero delay, replacing any pending popup, so new messages
                        // show as soon as the handler runs.
                        SystemMessageMgr.this.sendDelayed(message, 0L);
                        Intent intent = new Intent("action_receive_new_system_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new system message, send broadcast");
                    }
                    if (t.isCustomerService()) {
                        Intent intent = new Intent("action_receive_new_service_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        // The static flag is only ever set to true here. A result without customer
                        // service leaves it unchanged.
                        SystemMessageMgr.hasCustomerService = true;
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new customer service, send broadcast");
                    }
                    String welfare = t.getWelfare();
                    if (!TextUtils.isEmpty(welfare) && !PrefsHelper.getStringWithDefault(context, "last_benefit_ver", "").equalsIgnoreCase(welfare)) {
                        Intent intent = new Intent("action_receive_new_benefit_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new benefit message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new benefit version: ", welfare);
                    // The latest server version is stored whether or not it differed, so each
                    // change broadcasts only once.
                    PrefsHelper.putString(context, "last_benefit_ver", welfare == null ? "" : welfare);
                    String wallet = t.getWallet();
                    if (!TextUtils.isEmpty(wallet) && !PrefsHelper.getStringWithDefault(context, "last_wallet_ver" + CurrentUser.getQid(), "").equalsIgnoreCase(wallet)) {
                        Intent intent = new Intent("action_receive_new_paysale_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new wallet message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new wallet version: ", wallet);
                    PrefsHelper.putString(context, "last_wallet_ver" + CurrentUser.getQid(), wallet == null ? "" : wallet);
                    String gift = t.getGift();
                    if (!TextUtils.isEmpty(gift) && !PrefsHelper.getStringWithDefault(context, "last_gift_ver" + CurrentUser.getQid(), "").equalsIgnoreCase(gift)) {
                        Intent intent = new Intent("action_receive_new_mygift_message");
                        intent.putExtra("packagename", context.getPackageName());
                        context.sendBroadcast(intent);
                        SdkLogger.logDebug(SystemMessageMgr.TAG, "new gift message, send broadcast");
                    }
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "save new gift version: ", gift);
                    PrefsHelper.putString(context, "last_gift_ver" + CurrentUser.getQid(), gift != null ? gift : "");
                }
                if (SystemMessageMgr.this.msgList.isEmpty()) {
                    SystemMessageMgr.this.hasNew = false;
                    Message message = new Message();
                    message.what = 1;
                    long interval = SystemMessageMgr.this.nextQueryInterval();
                    SdkLogger.logDebug(SystemMessageMgr.TAG, "new query sysmsg interval = ", interval);
                    SystemMessageMgr.this.sendDelayed(message, interval);
                }
                SdkLogger.logDebug(SystemMessageMgr.TAG, "check readed msg id cache!");
                Set<String> ids = SystemMessageMgr.this.getReadedIds();
                if (ids != null && !ids.isEmpty()) {
                    SystemMessageMgr.this.markMsgsReaded(ids);
                }
                // Cleared at the end of the callback, so the guard in queryMessages lets the next
                // scheduled query through.
                SystemMessageMgr.this.queryTask = null;
            }
        };
        RecentSysMsgTask recentSysMsgTask = new RecentSysMsgTask(context, callBack);
        this.queryTask = recentSysMsgTask;
        recentSysMsgTask.execute(CurrentUser.getQid());
    }

    /**
     * Reports the ids as read to the server; on failure they are kept in the local cache, on success removed from it.
     */
    private void markMsgOnServer(Context context, final String ids) {
        SetSysMsgReadedTask msgReadedTask = new SetSysMsgReadedTask(context, new HttpAsyncTask.HttpCallback<SetSysMsgReadedTask.ReadedResult>() {
            @Override
            public void onResult(int code, String message, SetSysMsgReadedTask.ReadedResult t) {
                boolean ret = false;
                // Success needs a non-null result whose error code is 0. A null result, for
                // example from a failed request, counts as failure.
                if (t != null && t.getErrorCode() == 0) {
                    ret = true;
                }
                if (!ret) {
                    SystemMessageMgr.this.cacheReadedIds(ids);
                } else {
                    SystemMessageMgr.this.removeReadedIds(ids);
                }
            }
        });
        msgReadedTask.execute(CurrentUser.getQid(), ids);
    }

    /**
     * Adds the non-empty ids not yet cached and saves only when something was added. For example,
     * caching "3,4" into {"4"} adds "3" and writes once.
     */
    private void cacheReadedIds(String ids) {
        SdkLogger.logDebug(TAG, "cacheReadedMsgId Entry! ids = ", ids);
        if (!TextUtils.isEmpty(ids)) {
            String[] tmpids = ids.split(",");
            if (tmpids != null && tmpids.length > 0) {
                Set<String> cachesids = getReadedIds();
                boolean needsave = false;
                for (String temp : tmpids) {
                    if (!TextUtils.isEmpty(temp) && !cachesids.contains(temp)) {
                        cachesids.add(temp);
                        needsave = true;
                    }
                }
                if (needsave) {
                    saveReadedIds(cachesids);
                }
            }
        }
    }

    /**
     * Serialises with a trailing comma after each id, matching the split in getReadedIds. It then
     * replaces the in-memory cache and the per-user preference together.
     */
    private void saveReadedIds(Set<String> ids) {
        if (ids == null) {
            ids = new HashSet<>();
        }
        StringBuilder sb = new StringBuilder();
        for (String s : ids) {
            sb.append(s).append(",");
        }
        this.readedIds = ids;
        putPref("readed_message_id_" + CurrentUser.getQid(), sb.toString());
    }

    private void putPref(String key, String val) {
        SharedPreferences pre = getPrefs(this.context);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, val);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    /**
     * Removing any pending message with the same what first means each call replaces, rather than
     * adds to, the pending query or popup. For example, two quick popup requests leave only the
     * later one queued.
     */
    private void sendDelayed(Message msg, long delayMs) {
        this.handler.removeMessages(msg.what);
        this.handler.sendMessageDelayed(msg, delayMs);
    }

    /**
     * Random interval between the two configured query intervals.
     */
    private long nextQueryInterval() {
        long maxInterval = SupportConfig.getMessageMaxInterval(this.context);
        long minInterval = SupportConfig.getMessageMinInterval(this.context);
        prepareRandom();
        // Math.abs and Math.min make the order of the two bounds irrelevant, and the floor of 1
        // keeps the modulo from dividing by zero. For example, bounds 30000 and 60000 give 30000
        // plus a value in 0 to 29999. Equal bounds always return that bound.
        long diff = Math.max(1L, Math.abs(maxInterval - minInterval));
        long rndm = Math.abs(this.random.nextLong()) % diff;
        long base = Math.min(maxInterval, minInterval);
        long interval = base + rndm;
        return interval;
    }

    /**
     * Cancels both pending query and popup messages. With clear set, the queued messages are
     * dropped too. Resetting querying lets startQuerySysMsg schedule again.
     */
    private void stopQuery(boolean clear) {
        SdkLogger.logDebug(TAG, "doStopQuery Entry! clear = ", clear);
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        if (clear) {
            clearMsgList();
        }
        this.querying = false;
    }

    /**
     * Removes and returns the head, so messages pop in the order they were queued. An empty queue
     * gives null.
     */
    private SystemMessage pollPopupMsg() {
        if (this.msgList.isEmpty()) {
            return null;
        }
        SystemMessage m = this.msgList.get(0);
        this.msgList.remove(0);
        return m;
    }

    /**
     * A key with no stored value reads as "", which getReadedIds treats as no cached ids.
     */
    private String getPref(String key) {
        SharedPreferences prefs = getPrefs(this.context);
        return prefs.getString(key, "");
    }
}
