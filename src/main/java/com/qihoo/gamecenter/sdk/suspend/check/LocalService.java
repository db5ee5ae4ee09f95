/*
 * Turns incoming broadcasts into floating-window red-dot state and analytics events.
 * attachActivity registers the stat receiver, the red-dot receiver and a single lifecycle
 * listener, then sets up HttpUtils and FloatWindowManager; the listener's onDestroy calls
 * resetState, which hides the UI and runs destroy. Red-dot broadcasts go through
 * handleRedpointBean, which first updates the in-memory flags map and then writes the matching
 * FloatPrefs entries. The is...Enabled getters read that map back, keyed by the current user id,
 * and the static state field goes back to -2 on every reset.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LifeCycleListenerManager2;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpUtils;
import com.qihoo.gamecenter.sdk.suspend.floatinfo.MessageReceiverRegistry;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding the floating-window state and in-memory red-dot flags. Receivers and the
 * lifecycle listener are registered on attach and dropped again in destroy.
 */
public class LocalService {
    private static final String logTag = "QLocalService";
    private static LocalService instance;
    /**
     * Application context, used for every receiver registration and FloatPrefs write so none of
     * them is tied to the activity passed to attachActivity.
     */
    private final Context appContext;
    public Context context;
    private LifeCycleListenerManager2.LifeCycleListener updateListener;
    /**
     * Public and static; within this class it only starts at -2 and is set back to -2 by
     * resetState.
     */
    public static int state = -2;
    int counter = 0;

    /**
     * Private so that instances come only from getInstance.
     */
    private LocalService(Context context) {
        this.appContext = context.getApplicationContext();
        this.context = context;
    }

    /**
     * Red-dot flags keyed by a category prefix plus the current uid, e.g. "gift" with uid 42 gives
     * "gift42"; only "float_guides" has no uid. Written by updateRedpointState, read by the
     * is...Enabled getters.
     */
    private final Map<String, Boolean> flags = new HashMap<String, Boolean>();

    /**
     * Receives StatBroadcast.statAction intents that carry a package name and an event name in the
     * extras defined there; a broadcast missing either extra is ignored.
     */
    private final BroadcastReceiver statReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null) return;

            String pkgName = intent.getStringExtra(StatBroadcast.pkgNameParam);
            String eventName = intent.getStringExtra(StatBroadcast.eventParam);

            if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(eventName)) return;

            FloatLog.log(logTag, "pkgname:" + pkgName + " ---- event:" + eventName);

            // Only events naming this app's own package are recorded, so stat broadcasts sent for
            // other apps that use the same action are dropped.
            if (context.getApplicationContext().getPackageName().equals(pkgName)) {
                QHStatDo.event(context.getApplicationContext(), eventName, null);
            }
        }
    };

    /**
     * Registered through MessageReceiverRegistry; the intent action names the red-dot change and
     * the "packagename" extra names the app it applies to.
     */
    private final BroadcastReceiver redpointReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (intent == null || context == null) return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            String pkgname = intent.getStringExtra("packagename");
            FloatLog.log(logTag, "packname:" + pkgname + "  ------action-----  " + action);
            if (pkgname == null || TextUtils.isEmpty(pkgname)) return;

            // Wraps action and package in a RedpointBean so that broadcasts and direct callers of
            // handleRedpointBean follow one path.
            RedpointBean redpointBean = new RedpointBean();
            redpointBean.setAction(action);
            redpointBean.setPkgName(pkgname);
            handleRedpointBean(redpointBean);
        }
    };

    private void registerRedpointReceiver() {
        MessageReceiverRegistry.registerMessageReceiver(appContext, redpointReceiver);
    }

    private void registerListener() {
        // The null check keeps repeated attachActivity calls from adding a second listener.
        if (this.updateListener == null) {

            updateListener = new LifeCycleListenerManager2.LifeCycleListener() {

                @Override
                public void onDestroy() {
                    // Cleared before resetState so that a later attachActivity registers a fresh
                    // listener.
                    LocalService.this.updateListener = null;
                    resetState();
                }
            };

            LifeCycleListenerManager2.getInstance().addListener(updateListener);
        }
    }

    private void unregisterRedpointReceiver() {
        MessageReceiverRegistry.unregisterMessageReceiver(appContext, redpointReceiver);
    }

    /**
     * The flags map and the singleton are left untouched, so red-dot flags carry over into the
     * next attach.
     */
    public void destroy() {
        FloatLog.log(logTag, "destroy().");

        FloatWindowManager.getInstance().release();
        StatBroadcast.unregisterStatReceiver(appContext, statReceiver);
        unregisterRedpointReceiver();
    }

    public String getUid() {
        return CurrentUser.getQid();
    }

    public String getAppVersion() {
        return CurrentUser.getCookie();
    }

    public boolean isFloatMsgEnabled() {
        // A missing key reads as false. The key uses the uid at call time, so after a user change,
        // flags stored under the previous uid are not seen; the same holds for the getters below.
        return flags != null && flags.containsKey("float_msg" + getUid()) ? flags.get("float_msg" + getUid()) : false;
    }

    public boolean isFloatMyGiftMoreEnabled() {
        return flags != null && flags.containsKey("float_mygift_more" + getUid()) ? flags.get("float_mygift_more" + getUid()) : false;
    }

    public boolean isGiftEnabled() {
        return flags != null && flags.containsKey("gift" + getUid()) ? flags.get("gift" + getUid()) : false;
    }

    public boolean isWalletEnabled() {
        return flags != null && flags.containsKey("wallet" + getUid()) ? flags.get("wallet" + getUid()) : false;
    }

    public boolean isServiceEnabled() {
        return flags != null && flags.containsKey("service" + getUid()) ? flags.get("service" + getUid()) : false;
    }

    public boolean isFloatGuidesEnabled() {
        // Not suffixed with the uid, so every user shares this flag.
        return flags != null && flags.containsKey("float_guides") ? flags.get("float_guides") : false;
    }

    /**
     * Synchronized lazy creation: only the context from the first call is used, and contexts
     * passed later are ignored.
     */
    public static synchronized LocalService getInstance(final Context context) {
        if (instance == null) {
            instance = new LocalService(context);
        }
        return instance;
    }

    private static final String miuiVersionKey = "ro.miui.ui.version.name";
    public static String cachedValue;

    /**
     * Looks at the top activity of the most recent task. Returns true only when that activity
     * belongs to mContext's package and its class is one of the listed names, is known to
     * FloatWindowManager, or contains one of the listed prefixes; a null context gives false.
     */
    public boolean isPayActivityOnTop(Context mContext) {
        boolean isPayActivityOnTop = false;
        if (null != mContext) {
            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            ComponentName component = taskList.get(0).topActivity;
            String packageName = component.getPackageName();
            String className = component.getClassName();
            // An activity from another package on top never counts, even if its class name
            // matches.
            if (mContext.getPackageName().equals(packageName)) {
                if ("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className) ||
                        "com.qihoopay.insdk.activity.ContainerActivity".equals(className) ||
                        "com.alipay.sdk.app.H5PayActivity".equals(className) ||
                        "com.zentero.qcoinpay.QcoinActivity".equals(className) ||
                        FloatWindowManager.getInstance().containsActivityName(className) ||
                        className.contains("com.zentero.qcoinpay.") ||
                        className.contains("com.coolcloud.uac.android") ||
                        className.contains("com.iapppay.pay.channel.weixinpay.WeixinWapPayActivity") ||
                        className.contains("com.junnet.heepay.ui.activity.WelcomeActivity") ||
                        className.contains("com.junnet.heepay.ui.activity.WechatPaymentActivity") ||
                        className.contains("com.ipaynow.plugin.activity.PayMethodActivity") ||
                        className.contains("com.ipaynow.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity")) {
                    isPayActivityOnTop = true;
                }
            }
        }
        return isPayActivityOnTop;
    }

    /**
     * The UI is hidden before destroy releases FloatWindowManager and drops the receivers.
     */
    public void resetState() {
        FloatWindowManager.getInstance().hideUi();
        state = -2;
        destroy();
    }

    /**
     * Any Throwable from the registrations or setup is logged and swallowed, so a failure in one
     * step leaves the earlier registrations in place and the caller sees no error.
     */
    public void attachActivity(Activity activity) {
        try {
            FloatLog.log(logTag, " come to  onCreate.");
            StatBroadcast.registerStatReceiver(appContext, statReceiver);
            registerRedpointReceiver();
            registerListener();

            // The result is discarded; the call is made only for its effect, before
            // FloatWindowManager.init.
            HttpUtils.getInstance(appContext);
            FloatWindowManager.getInstance().init(appContext, activity);
        } catch (Throwable thr) {
            FloatLog.logThrowable(logTag, thr);
        }
    }

    /**
     * Rejects a null bean or one with an empty action or package. It then updates the in-memory
     * flags before the persisted ones, so the getters reflect the change even if a FloatPrefs call
     * throws.
     */
    public void handleRedpointBean(final RedpointBean redpointBean){
        if (redpointBean == null || TextUtils.isEmpty(redpointBean.getAction()) || TextUtils.isEmpty(redpointBean.getPkgName())) {
            return;
        }
        updateRedpointState(redpointBean.getPkgName(), redpointBean.getAction());
        try {
            // Each "receive" branch sets its own preference plus the personal entry and the
            // overall red dot under FloatWindowManager's package, then shows the dot for the
            // sending package. "No" branches clear only their own entry, so the personal and
            // overall dots stay set.
            if ("action_receive_new_service_message".equals(redpointBean.getAction())) {
                //收到客服信息，更新小红点
                FloatPrefs.saveServiceShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.savePersonalShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.saveRedpointShown(appContext, FloatWindowManager.getInstance().getPackageName(), true);
                FloatWindowManager.getInstance().showRedPoint(redpointBean.getPkgName());
            } else if ("action_receive_new_system_message".equals(redpointBean.getAction())) {
                //收到系统消息，更新小红点
                FloatPrefs.saveMsgShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.savePersonalShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.saveRedpointShown(appContext, FloatWindowManager.getInstance().getPackageName(), true);
                FloatWindowManager.getInstance().showRedPoint(redpointBean.getPkgName());
            } else if ("action_receive_new_benefit_message".equals(redpointBean.getAction())) {
                //收到收益数据消息，更新小红点
                FloatPrefs.savePersonalShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.saveRedpointShown(appContext, FloatWindowManager.getInstance().getPackageName(), true);
                FloatWindowManager.getInstance().showRedPoint(redpointBean.getPkgName());
            } else if ("action_no_new_service_message".equals(redpointBean.getAction())) {
                //没有未读客服信息
                FloatPrefs.saveServiceShown(appContext, redpointBean.getPkgName(), false);
            } else if ("action_no_new_system_message".equals(redpointBean.getAction())) {
                //没有未读系统消息
                FloatPrefs.saveMsgShown(appContext, redpointBean.getPkgName(), false);
            } else if ("action_receive_new_paysale_message".equals(redpointBean.getAction())) {
                //收到支付与积分消息，更新小红点
                FloatPrefs.savePaysaleShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.savePersonalShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.saveRedpointShown(appContext, FloatWindowManager.getInstance().getPackageName(), true);
                FloatWindowManager.getInstance().showRedPoint(redpointBean.getPkgName());
            } else if ("action_receive_new_mygift_message".equals(redpointBean.getAction())) {
                //收到我的礼包消息，更新小红点
                FloatPrefs.saveMygiftShown(appContext, redpointBean.getPkgName(), true);
                // A new gift message also turns on the "more" entry, which only
                // action_no_new_mygift_message_more clears.
                FloatPrefs.saveMygiftMoreShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.savePersonalShown(appContext, redpointBean.getPkgName(), true);
                FloatPrefs.saveRedpointShown(appContext, FloatWindowManager.getInstance().getPackageName(), true);
                FloatWindowManager.getInstance().showRedPoint(redpointBean.getPkgName());
            } else if ("action_no_new_paysale_message".equals(redpointBean.getAction())) {
                //没有支付与积分
                FloatPrefs.savePaysaleShown(appContext, redpointBean.getPkgName(), false);
            } else if ("action_no_new_mygift_message".equals(redpointBean.getAction())) {
                //没有我的礼包
                FloatPrefs.saveMygiftShown(appContext, redpointBean.getPkgName(), false);
            } else if ("action_no_new_mygift_message_more".equals(redpointBean.getAction())){
                //没有我的礼包更多礼包
                FloatPrefs.saveMygiftMoreShown(appContext,redpointBean.getPkgName(),false);
            }
        } catch (RemoteException e) {
            // A failure skips the rest of the branch, but the flags already updated by
            // updateRedpointState are kept.
            e.printStackTrace();
            FloatLog.logException(logTag, e);
        }
    }

    /**
     * Maps each action to a flags key: service messages to "service", system messages to
     * "float_msg", paysale to "wallet", gift messages to "gift" and "float_mygift_more", strategy
     * to "float_guides". Example: with uid 42, action_receive_new_mygift_message sets "gift42" and
     * "float_mygift_more42" to true. Unknown actions leave the map unchanged.
     */
    private void updateRedpointState(final String pkg, final String action) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(action)) return;
        if ("action_receive_new_service_message".equals(action)) {
            //收到客服信息，更新小红点
            flags.put("service" + getUid(), true);
        } else if ("action_receive_new_system_message".equals(action)) {
            //收到系统消息，更新小红点
            flags.put("float_msg" + getUid(), true);
        } else if ("action_receive_new_strategy_message".equals(action)) {
            //收到新攻略信息，更新小红点
            flags.put("float_guides", true);
        } else if ("action_no_new_service_message".equals(action)) {
            //没有客服消息
            flags.put("service" + getUid(), false);
        } else if ("action_no_new_system_message".equals(action)) {
            //没有系统消息
            flags.put("float_msg" + getUid(), false);
        } else if ("action_receive_new_paysale_message".equals(action)) {
            flags.put("wallet" + getUid(), true);
        } else if ("action_no_new_paysale_message".equals(action)) {
            flags.put("wallet" + getUid(), false);
        } else if ("action_receive_new_mygift_message".equals(action)) {
            //收到我的礼包消息，更新小红点
            flags.put("gift" + getUid(), true);
            flags.put("float_mygift_more" + getUid(), true);
        } else if ("action_no_new_mygift_message".equals(action)) {
            //没有我的礼包消息
            flags.put("gift" + getUid(), false);
        } else if ("action_no_new_mygift_message_more".equals(action)) {
            //没有我的礼包更多礼包消息
            flags.put("float_mygift_more" + getUid(), false);
        }
    }
}
