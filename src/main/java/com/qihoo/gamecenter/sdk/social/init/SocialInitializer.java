/*
 * Finishes a login by parsing the login result JSON, starting follow-up modules on success and
 * telling other components the outcome. initFromLoginResult is the entry point. An errno of 0
 * triggers initOtherModule, which hands the intent to the pay prefetch through PayBridge or to a
 * PrefetchTask, depending on LoginConfig.PAY_ENABLED. On failure, the competition bulletin and
 * horse-lamp modules are told that login did not succeed, unless a working main plugin of version
 * 900 or above is present. The method then sends an action_login_finish broadcast, starts a
 * background thread and returns the result string.
 */
package com.qihoo.gamecenter.sdk.social.init;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.HorseLampInitializer;
import com.qihoo.gamecenter.sdk.support.launcher.PrefetchTask;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class SocialInitializer {
    private static final String TAG = "SocialInitializer";

    /**
     * Returns the input unchanged when it cannot be parsed or errno is not 0. On success it
     * returns the parsed object re-serialized, so whitespace and key order may differ from the
     * input. A missing errno counts as -1, which is failure.
     */
    public static String initFromLoginResult(Context context, String res, Intent intent) {
        SdkLogger.logDebug("SocialInitializer", "initFromLoginResult Entry!");

        JSONObject jo;
        boolean isSucc = false;
        try {
            jo = new JSONObject(res);
            int errno = jo.optInt("errno", -1);
            if (errno == 0) {
                isSucc = true;
                initOtherModule(context, intent, jo);
                res = jo.toString();
            } else {
                isSucc = false;
            }
        } catch (Exception e) {
            // A parse or module-init exception leaves isSucc false, so the failure notifications
            // and the false broadcast below still run.
            SdkLogger.logError("SocialInitializer", "initFromLoginResult error!", e);
        }

        // Example: a failed login with a working plugin at version 905 skips these three calls.
        // The same failure at version 850, or with no working plugin, runs them.
        if (!isSucc && (!ApkPluggingManager.apkPluginIsWork() || ApkPluggingManager.getInstance().getMainPluginV() < 900)) {
            CompetitionBulletinManager.getInstance().afterLogin(false, "未登录");
            CompetitionBulletinInitializer.getInstance().onLoginFinished(false);
            HorseLampInitializer.getInstance().onInitAfterLogin(false);
        }

        // Receivers learn which host app finished login from the packagename extra and the outcome
        // from login_success.
        Intent i = new Intent("action_login_finish");
        i.putExtra("packagename", context.getPackageName());
        SdkLogger.logDebug("logout_from_apk","SocialInitializer:isSucc" + isSucc);
        i.putExtra("login_success", isSucc);
        context.sendBroadcast(i);
        SdkLogger.logDebug("SocialInitializer", "login finish broadcast sended! ", isSucc);

        startIdleThread(context);
        return res;

    }

    /**
     * 保存用户信息 根据Login返回结果结果
     * 
     * @param context
     * @param joData
     */
    private static void saveUserInfo(final Context context, final JSONObject joData) {
        if (joData == null) {
            return;
        }

        try {
            String nickname = joData.optString("nick", "");
            JSONObject joAccessInfo = joData.optJSONObject("accessinfo");
            String userName = null;
            if (null != joAccessInfo) {
                JSONObject joUserMe = joAccessInfo.optJSONObject("user_me");
                if (joUserMe != null) {
                    userName = joUserMe.optString("name", "");
                }
            }

            // The nickname defaults to "" when absent, while userName stays null unless
            // accessinfo.user_me exists.
            CookieUtils.setNickname(nickname);
            CookieUtils.setUserName(userName);
            // getString throws when phone is missing, which skips setPhone and the key removal.
            // The nickname and user name are already stored by then, and the exception is
            // swallowed.
            String phone = joData.getString("phone");
            CookieUtils.setPhone(phone);
            LoginModuleUtils.removeJsonKey(joData, "phone");
        } catch (Exception e) {
        }

    }

    /**
     * 裁剪用户登录返回结果，过滤敏感信息
     * 
     * @param joResult
     */
    private static void trimLoginResult(final JSONObject joResult) {
        if (joResult == null) {
            return;
        }

        try {
            // getJSONObject throws if data, accessinfo or user_me is missing. Keys removed before
            // that point stay removed, so trimming can be partial.
            JSONObject joData = joResult.getJSONObject("data");
            LoginModuleUtils.removeJsonKey(joData, "weiboexpire");
            LoginModuleUtils.removeJsonKey(joData, "weibotoken");
            LoginModuleUtils.removeJsonKey(joData, "weiboexpire");
            LoginModuleUtils.removeJsonKey(joData, "qid");

            JSONObject joAI = joData.getJSONObject("accessinfo");
            JSONObject joUserMe = joAI.getJSONObject("user_me");
            LoginModuleUtils.removeJsonKey(joUserMe, "id");
            LoginModuleUtils.removeJsonKey(joAI, "token_info");
        } catch (Throwable e) {
            SdkLogger.logError("SocialInitializer", "trim login res erro!", e);
            e.printStackTrace();
        }
    }

    private static void startIdleThread(final Context context) {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
            }
        };
        t.start();
    }

    /**
     * 初始化其他模块
     */
    private static void initOtherModule(Context context, Intent intent, JSONObject jo) {
        SdkLogger.logDebug("start_pay_test","otherModuleInit start:intent=" + intent);
        // Only one of the two prefetch paths runs, chosen by the pay flag, and both get a null
        // third argument.
        if (LoginConfig.PAY_ENABLED){
            PayBridge.dispatchPay(context, intent);
        } else {
            PrefetchTask task = new PrefetchTask();
            task.handle(context, intent, null);
        }



    }

    public interface LoginListener {
        public void onLoginResult(String result);
    }

    public static void registerLoginListener(Context context, LoginListener listener) {
    }
}
