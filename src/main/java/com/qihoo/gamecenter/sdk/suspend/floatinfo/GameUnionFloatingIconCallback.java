/*
 * Handles the floating icon's menu: onAction sends display statistics for the menu list held by
 * FloatWindowManager, and onMenuItemClick handles one clicked FloatMenuItem. A click stores the
 * item in currentItem, checks the network, reports click statistics and then picks a path by the
 * item's key: live room, wallet, bulletin board, a login-gated launch or a plain launch.
 * currentItem is shared state read by launchMenuItem, openWukong and the login callbacks, so those
 * read whichever item was clicked last. Launches build a JSON "params" string and start an
 * explicit component with FLAG_ACTIVITY_NEW_TASK.
 */
package com.qihoo.gamecenter.sdk.suspend.floatinfo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuCallback;
import com.qihoo.gamecenter.sdk.suspend.model.entity.FloatMenuItem;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GameUnionFloatingIconCallback处理点击悬浮logo的菜单子项数据，跳转到不同的地方(内部处理带跳转的悬浮Icon)
 *
 */
public class GameUnionFloatingIconCallback implements MenuCallback {
    private static final String TAG = "GameUnionFloatingIconCallbackImpl";
    private final Context context;
    public static final String MENU_CODE = "menu_code";
    /**
     * Intent extra key under which launchActivityWithParams passes the menu item's package name.
     */
    public static final String PKG_NAME = "pkg_name";
    /**
     * Intent extra key carrying the app version taken from LocalService.
     */
    public static final String PKG_QT = "pkg_qt";

    /**
     * 悬浮图标动作回调，按动作上报菜单项统计
     */
    @Override
    public void onAction(int action) {
        // Action 1 reports the head of the list. With 7 items deta is 2, so len is 4 and items 0
        // to 3 are reported; with 5 items deta is 0 and all 5 are reported.
        if (1 == action) {
            List<FloatMenuItem> list = FloatWindowManager.getInstance().getSettingList();
            SdkLogger.logDebug(TAG, "mList is null : ", null == list);
            if (null == list || list.size() <= 0) return;
            int deta = list.size() - 5;
            int len = deta > 0 ? 4 : list.size();
            for (int i = 0; i < len; i++) {
                FloatMenuItem item = list.get(i);
                StatEvents.reportEvent("360FloatSdk_show_after_click_" + item.getKey(), item.getPkgName(), context);
            }
        } else if (4 == action) {
            // Action 4 reports the tail, starting at index 4. With 7 items it reports indices 4, 5
            // and 6; with 5 or fewer it returns at the deta check. Across actions 1 and 4, a long
            // list gets every item reported exactly once.
            List<FloatMenuItem> list = FloatWindowManager.getInstance().getSettingList();
            if (null == list || list.size() <= 0) return;
            int deta = list.size() - 5;
            int from = deta > 0 ? 4 : 0;
            int len = deta > 0 ? list.size() : list.size();
            if(deta <= 0) return;
            for (int i = from; i < len; i++) {
                FloatMenuItem item = list.get(i);
                StatEvents.reportEvent("360FloatSdk_show_after_click_" + item.getKey(), item.getPkgName(), context);
            }
        } else if (5 == action) {

            FloatInfoRequest.FloatInfos infos = FloatWindowManager.getInstance().getFloatInfos();
            // Falls back to an empty string when no float infos are loaded, so the map never gets
            // a null icon URL from this side.
            String iconUrl = infos != null ? infos.iconUrl : "";

            HashMap<String, String> statMap = new HashMap<String, String>();
            statMap.put("iconurl", iconUrl);
            // The same map is reported under two event names.
            StatReporter.reportEvent(context, "360sdk_support_base_floaticon_menu_show", statMap);
            StatReporter.reportEvent(context, EventNames.FLOATICON_MENU_SHOW, statMap);

            HashMap<String, String> clickMap = new HashMap<String, String>();
            clickMap.put("from", "base_icon");
            StatReporter.reportEvent(context, "360sdk_support_floaticon_click_total", clickMap);

            //点击logo显示Item埋点
            List<FloatMenuItem> list = FloatWindowManager.getInstance().getSettingList();
            // An empty list returns only after the icon-level events above have already been sent.
            if (null == list || list.size() <= 0) return;
            int num = list.size();
            SdkLogger.logDebug(TAG, "mList size : " + num);
            for (int i = 0; i < num; i++) {
                FloatMenuItem item = list.get(i);
                // Empty-string defaults keep the map values non-null when an item is null.
                String iconUrlItem = "";
                String url = "";
                if (item != null) {
                    iconUrlItem = item.getIconUrl();
                    url = item.getTarget();
                }

                HashMap<String, String> statMapItem = new HashMap<String, String>();
                statMapItem.put("iconurl", iconUrlItem);
                statMapItem.put("url", url);
                // Each item yields a per-key event and a total event, so n items produce 2n
                // events.
                StatReporter.reportEvent(context, "360sdk_support_base_floaticon_show_menu_item_" + item.getKey(), statMapItem);
                StatReporter.reportEvent(context, "360sdk_support_base_floaticon_show_menu_item_total", statMapItem);
            }
        }
    }

    /**
     * Last clicked menu item. It is set on each accepted click and read later, possibly from an
     * asynchronous login callback.
     */
    private FloatMenuItem currentItem;

    public GameUnionFloatingIconCallback(Context context) {
        super();
        this.context = context;
    }

    /**
     * 子菜单点击回调，根据不同类型打开不同的activity
     */
    @Override
    public void onMenuItemClick(final MenuCallback.MenuData menuData) {
        // A null context or null menu data is ignored without logging.
        if (context == null || menuData == null)
            return;
        if (menuData.extra == null || !(menuData.extra instanceof FloatMenuItem)) {
            FloatLog.log(TAG, "menuData.objParam   is null or not the instance of CurrgameConfigEntity!!");
            return;
        }
        // Assigned before the key checks, so even a float_setting click replaces the previous
        // item.
        currentItem = (FloatMenuItem) menuData.extra;
        boolean isNetworkReachable = LoginModuleUtils.isNetworkReachable(context);
        // float_setting clicks stop here: no statistics and no launch.
        if (!"float_setting".equals(currentItem.getKey())) {

            //断网只能看的的有闹钟
            if (!(isNetworkReachable || "alarm_clock".endsWith(currentItem.getKey()))) {
                ToastHelper.showToastWithGravity(context, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }

            String iconUrl = "";
            String url = "";
            if (currentItem != null) {
                iconUrl = currentItem.getIconUrl();
                url = currentItem.getTarget();
            }

            HashMap<String, String> statMap = new HashMap<String, String>();
            statMap.put("iconurl", iconUrl);
            statMap.put("url", url);
            // Per-key click event first, then a total event whose "from" is the key.
            StatReporter.reportEvent(context, "360sdk_support_base_floaticon_click_menu_item_" + currentItem.getKey(), statMap);

            HashMap<String, String> clickMap = new HashMap<String, String>();
            clickMap.put("from", currentItem.getKey());
            clickMap.put("iconurl", iconUrl);
            StatReporter.reportEvent(context, "360sdk_support_base_floaticon_click_menu_item_total", clickMap);

            // Clears the personal-shown flag for the item's package; a RemoteException is printed
            // and the click still continues to dispatch.
            if ("float_personal".equals(currentItem.getKey())) {
                try {
                    FloatPrefs.savePersonalShown(context, currentItem.getPkgName(), false);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // float_live and float_activity are matched case-insensitively, the other keys
            // exactly; any key not matched falls through to launchMenuItem.
            if (("float_live").compareToIgnoreCase(currentItem.getKey()) == 0) {
                openWukong();// 直播
            } else if ("float_wallet".equals(currentItem.getKey())) {
                loginAndOpenWallet();// 钱包
            } else if ("float_board".equals(currentItem.getKey())) {
                // The board entry only initializes the bulletin manager with source "fuchuang";
                // this class starts no activity for it.
                CompetitionBulletinManager.getInstance().init(context, "fuchuang");
            } else if (("float_activity").compareToIgnoreCase(currentItem.getKey()) == 0) {
                loginAndShowMenu();
                // The login-entrance event is reported right away, even when the user is already
                // logged in and no login screen appears.
                HashMap<String, String> loginStatMap = new HashMap<String, String>();
                loginStatMap.put("ent_source", "浮窗调用登录-活动");
                StatReporter.reportEvent(context, "360sdk_login_entrance", loginStatMap);
            } else {
                launchMenuItem();
            }
            // Sent for every dispatched branch, after the branch has run.
            StatEvents.reportEvent("360FloatSdk_click_" + currentItem.getKey(), currentItem.getPkgName(), context);
        }
    }

    /**
     * 必须登陆之后才能使用
     */
    void loginAndShowMenu() {
        // Launches at once if logged in. Otherwise it opens the SDK login screen and, when that
        // finishes, checks login again and launches only on success, so a cancelled login launches
        // nothing.
        if (isLoggedIn()) {
            launchMenuItem();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 257);
            // True only for landscape; portrait and undefined orientations give false.
            intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("is_in_sdk_call", true);
            LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    try {
                        // Reads currentItem when the callback fires, so a click made while login
                        // was open changes which item launches. Throwables are caught so a failed
                        // launch does not propagate into the login module.
                        if (GameUnionFloatingIconCallback.this.isLoggedIn())
                            GameUnionFloatingIconCallback.this.launchMenuItem();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 必须登陆之后才能使用
     */
    void loginAndOpenWallet() {
        // Same login gate as loginAndShowMenu, ending in openWallet instead of launchMenuItem.
        if (isLoggedIn()) {
            openWallet();
        } else {
            Intent intent = new Intent();
            intent.putExtra("function_code", 257);
            intent.putExtra("screen_orientation", context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            intent.putExtra("is_in_sdk_call", true);
            LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {

                @Override
                public void onFinished(String data) {
                    try {
                        if (GameUnionFloatingIconCallback.this.isLoggedIn())
                            GameUnionFloatingIconCallback.this.openWallet();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    protected boolean isLoggedIn() {
        String token = CookieUtils.getCookie();
        String qid = CookieUtils.getUserName();
        String nickname = CookieUtils.getNickname();
        // All three cookie values must be non-empty; a token without a user name or nickname
        // counts as logged out.
        return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(nickname);
    }

    /**
     * 上报主页展示统计
     */
    protected void openHomepage() {
        // Only reports a homepage-show event with the saved menu URL; it starts no activity.
        if (context == null) return;

        String url = FloatPrefs.getMenuOpenUrl(context);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "GameUnionFloatingIconCallbackImpl");
        map.put("url", url);
        StatReporter.reportEvent(context, "360sdk_wukong_homepage_show", map);

    }

    protected void openWallet() {

        if (context == null) {
            FloatLog.log(TAG, "ivalided context. ");
            return;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "GameUnionFloatingIconCallbackImpl");
        map.put("wallet", "wallet");
        // Uses the same event name as openHomepage and openWukong; the reports differ only by the
        // extra key (url, wallet or roomid).
        StatReporter.reportEvent(context, "360sdk_wukong_homepage_show", map);

        JSONObject params = null;
        try {
            try {
                // Builds nested JSON: the outer object holds screen_orientation and "params", the
                // inner object holds function_code 1030 with empty url, app_name and sms.
                final JSONObject mobParam = new JSONObject();
                mobParam.put("function_code", 1030);
                mobParam.put("url", "");
                mobParam.put("app_name", "");
                mobParam.put("sms", "");

                params = new JSONObject();
                params.put("screen_orientation", (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
                params.put("params", mobParam);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            FloatLog.log(TAG, "JSON:[" + params.toString() + "]");

            final String paramJson = params.toString();
            final String packageName = context.getPackageName();
            // The target is this fixed container activity inside the host app's own package, not a
            // package taken from the menu item.
            final String activityName = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
            FloatLog.log(TAG, " paramJson:[" + paramJson + "]");
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", paramJson);
            intent.setComponent(new ComponentName(packageName, activityName));
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void openWukong() {
        if (context == null) return;

        // The item's target is used as the room id. After reporting, it clears the live-shown flag
        // for the package and marks today as reminded; this method starts no activity.
        final String roomid = currentItem.getTarget();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("from", "GameUnionFloatingIconCallbackImpl");
        map.put("roomid", roomid);
        StatReporter.reportEvent(context, "360sdk_wukong_homepage_show", map);
        FloatLog.log(TAG, "[openWukong] roomId=" + roomid);

        FloatPrefs.saveLiveShown(context, currentItem.getPkgName(), false);
        FloatPrefs.saveRemindedToday(context, true);
    }

    /**
     * 组装params参数并跳转到菜单项配置的Activity
     */
    void launchMenuItem() {
        // A landscape screen with extra JSON {"a":1} gives
        // {"screen_orientation":true,"params":{"a":1}}, and an empty extra gives "params":"". If
        // the extra is not valid JSON, the exception is caught after screen_orientation was put,
        // so only that key is sent.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("screen_orientation", (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            JSONObject paramObj = null;
            String param = currentItem.getExtraJson();
            if(!TextUtils.isEmpty(param)){
                paramObj = new JSONObject(param);
            }
            params.put("params", paramObj != null ? paramObj : "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        FloatLog.log(TAG, "JSON:[" + params.toString() + "]");

        try {
            // The item's package name serves both as the PKG_NAME extra and as the component's
            // package.
            launchActivityWithParams(currentItem.getPkgName(), currentItem.getPkgName(), currentItem.getActivityName(), params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches with no extras; NEW_TASK is needed for the same reason as in openWallet.
     */
    public void launchActivity(String packgename, String activityName) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(new ComponentName(packgename, activityName));
        context.startActivity(intent);
    }

    /**
     * 跳转到对应的Activity，同时携带传递的参数
     */
    public void launchActivityWithParams(String packgename, String actionPkgname, String activityName, String paramJson) {
        // If any of the three names is empty, nothing is launched and nothing is logged.
        if (!TextUtils.isEmpty(packgename) && !TextUtils.isEmpty(actionPkgname) && !TextUtils.isEmpty(activityName)) {
            FloatLog.log(TAG, "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("params", paramJson);
            intent.putExtra(PKG_NAME, packgename);
            // PKG_QT carries the app version reported by LocalService for this context.
            intent.putExtra(PKG_QT, LocalService.getInstance(context).getAppVersion());
            intent.setComponent(new ComponentName(actionPkgname, activityName));
            context.startActivity(intent);
        }
    }

}
