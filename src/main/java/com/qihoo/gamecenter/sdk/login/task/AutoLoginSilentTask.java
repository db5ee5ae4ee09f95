/*
 * Logs in without UI and answers the dispatcher callback with a JSON string. handle stores the
 * intent, callback and start time, builds a fresh LoginLogic and resets cookie state, then calls
 * onResult unless a bound account finds no network; onResult posts tryAutoLogin. tryAutoLogin
 * checks canAutoLogin and starts LoginLogic.login, whose reply runs through onLoginFinished and
 * checkLoginResult. Success sends the server reply; failure reopens the SDK activity or sends a
 * fixed reply. The private methods read fields set in handle, so handle must run first.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentHandler;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginCallback;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.auth.request.StringArrayCallback;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Silent login handler. handle() prepares state and starts the attempt through onResult (with no
 * remote user list), and the JSON reply reaches the dispatcher callback on the handler's
 * thread.
 */
public class AutoLoginSilentTask implements IntentHandler, StringArrayCallback {

    private static final String TAG = "Plugin.AutoLoginSilentTask";
    private Context context;

    /**
     * Used by deliverCachedResult: OFFLINE_RESPONSE (errno 1) when CookieUtils.isAutoLogin() is
     * true, FAILED_RESPONSE (errno -1) otherwise; both have an empty access_token.
     */
    private static final String OFFLINE_RESPONSE = "{\"data\":{\"mode\":\"offline\", \"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":1}";
    private static final String FAILED_RESPONSE = "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
    private Intent loginIntent;
    private IDispatcherCallback callback;
    LoginLogic loginController;

    /**
     * Bound to the Looper of the thread that constructs this task, which must have one;
     * tryAutoLogin and callback.onFinished run on that thread.
     */
    Handler handler = new Handler();
    private long startTime = 0L;


    public AutoLoginSilentTask(Context context) {
        this.context = context;
    }

    /**
     * jo may be null. With show_dlg_on_failed_autologin set, a clone goes to the SDK activity with
     * function_code 257 and try_auto_login false, leaving loginIntent unchanged, and no JSON is
     * sent from here.
     */
    private void onAutoLoginFailed(JSONObject jo) {
        SdkLogger.logDebug(TAG, "onSilentAutoLoginFailed Entry! jo = ", jo);
        if (loginIntent.getBooleanExtra("show_dlg_on_failed_autologin",
                false)) {

            Intent intent = (Intent) loginIntent.clone();
            intent.putExtra("function_code", 257);
            intent.putExtra("try_auto_login", false);
            LoginModuleUtils.invokeSdkActivity(context, intent, callback);

        } else {
            deliverCachedResult(jo);
        }
    }

    private void onAutoLoginSucceeded(JSONObject jo) {
        SdkLogger.logDebug(TAG, "onSilentAutoLoginSuccess Entry! jo = ", jo);
        deliverResult(jo.toString());
    }

    private void tryAutoLogin() {
        if (canAutoLogin()) {
            startSilentLogin();
        } else {
            onAutoLoginFailed(null);
        }
    }

    private void startSilentLogin() {
        LoginCallback loginCallback = new LoginCallback() {

            @Override
            public void onResult(JSONObject jsonObj) {
                onLoginFinished(jsonObj);
            }
        };
        LoginInfo2 loginInfo = loginController.buildLoginRequest(true, true, null, null);
        loginController.login(loginCallback, loginInfo);
    }

    /**
     * The caller's intent is changed in place (response_type token) before LoginLogic is built
     * from it, so the controller and any later clone carry that extra; support_offline is stored
     * after CookieUtils.clearAll has run.
     */
    @Override
    public void handle(Context callerContext, Intent intent, IDispatcherCallback callback) {
        SdkLogger.logDebug(TAG, "run Entry!");

        CookieUtils.setOfflineEnabled(true);
        intent.putExtra("response_type", "token");
        startTime = System.currentTimeMillis();
        this.loginIntent = intent;
        this.callback = callback;

        loginController = new LoginLogic(context, loginIntent);
        loginController.setGuideNeeded(loginIntent.getBooleanExtra(
                "screen_orientation",
                true));
        loginController.setNeedSync(false);
        loginController.resetLoginState();
        CookieUtils.clearAll();
        CookieUtils.setAutoLogin(intent.getBooleanExtra("support_offline", false));

        boolean isBindedAccount = CookieUtils.isAccountBound();
        // With a bound account and no network, the failure path runs at once. In every other case
        // the attempt starts through onResult; no remote account list is fetched, so it gets none.
        if (isBindedAccount) {
            CookieUtils.setOfflineFlag(true);
            boolean isNetworkReachable = LoginModuleUtils.isNetworkReachable(context);
            if (!isNetworkReachable) {
                SdkLogger.logDebug(TAG, "net work is not OK!");
                onAutoLoginFailed(null);
                return;
            }

        }
        onResult(null);
    }

    /**
     * The reply depends only on CookieUtils.isAutoLogin(), which handle sets from the
     * support_offline extra.
     */
    private void deliverCachedResult(JSONObject joData) {
        String result = CookieUtils.isAutoLogin() ? OFFLINE_RESPONSE : FAILED_RESPONSE;
        deliverResult(result);
        SdkLogger.logDebug(TAG, "total cost = " + (System.currentTimeMillis() - startTime));
    }

    /**
     * The offline flag is cleared only on success; resetLoginState runs after deliverResult has
     * posted the reply, before the callback itself runs.
     */
    private void onLoginFinished(JSONObject data) {
        SdkLogger.logDebug(TAG, "onLoginFinished Entry!");
        SdkLogger.logDebug(TAG, "return data = " + (data != null ? data.toString() : "null"));
        if (checkLoginResult(data)) {
            CookieUtils.setOfflineFlag(false);
            onAutoLoginSucceeded(data);
        } else {
            onAutoLoginFailed(data);
        }
        loginController.resetLoginState();
    }

    /**
     * handle passes null, so the account list is built from a null user list; the post defers
     * tryAutoLogin to the handler queue instead of running it inside this call.
     */
    @Override
    public void onResult(String[] userList) {
        LinkedList<String> remoteUsers = loginController.parseRemoteUsers(userList);
        loginController.createAccountList(remoteUsers);

        handler.post(new Runnable() {
            @Override
            public void run() {
                tryAutoLogin();
            }
        });
    }

    /**
     * With no callback nothing is delivered or logged.
     */
    private void deliverResult(final String result) {
        if (callback != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onFinished(result);
                    SdkLogger.logDebug(TAG, "total cost = " +
                            (System.currentTimeMillis() - startTime));
                }
            });
        }
    }

    /**
     * The stored setting is checked first (true when absent), then the phone-bind check, then
     * canAutoLoginBySdkSelf(true) runs before getLoginType is read; a type of 0 gives false.
     */
    private boolean canAutoLogin() {
        if (!PluginPrefs.getPluginBoolean(context, "gamecenter_sdk_plugin_key_setting_autologin", true)) {
            return false;
        }
        if (loginController.needsPhoneBind()) {
            return false;
        }
        loginController.canAutoLoginBySdkSelf(true);
        return loginController.getLoginType() != 0;
    }

    /**
     * Only errno 0 is success, and a missing errno reads as -1. isSucc is set after onLoginSuccess
     * returns, so an exception there is logged and gives false.
     */
    private boolean checkLoginResult(JSONObject data) {
        boolean isSucc = false;
        SdkLogger.logDebug(TAG, "return data = " + (data != null ? data.toString() : "null"));
        if (data != null) {
            try {
                int errno = data.optInt("errno", -1);
                data.optString("errmsg", null);
                if (errno == 0) {
                    String username = loginController.getCurrentAccount();
                    loginController.onLoginSuccess(data, username, "auto", false);
                    isSucc = true;
                }

            } catch (Exception e) {
                SdkLogger.logError(TAG, "doOnWeiboLoginFine Exception!", e);
            }
        }
        return isSucc;
    }
}
