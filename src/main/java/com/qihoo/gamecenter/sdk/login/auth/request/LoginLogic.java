/*
 * Drives a single sign-in attempt: builds a LoginInfo2 request from the account, password, token
 * and login-type fields, sends it through AccountAgent, and routes the JSON reply through
 * onLoginReturn and onLoginResult to the caller's LoginCallback. A static currentListener is
 * shared by all instances, so a newer attempt makes older replies be dropped. When the last
 * account that succeeded is requested again, the saved session cookie is restored and the last
 * request is replayed instead of a full login. On success, cookies, token database rows, saved
 * users and prefs are updated, and an SDK activity or a profile-guide task may run before the
 * caller is told. The loginSync blocker, set by startLoginBusy and released by resetLoginState,
 * can hold back result delivery on a worker thread.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.AccountUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ThreadBlocker;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session.UserManager;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.SDCardCfgMgr;
import com.qihoo.gamecenter.sdk.login.session2.PluginLoginStats;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.task.ModifyInfoGuideTask;
import com.qihoo.gamecenter.sdk.login.tokendb.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginViewManager;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginLogic {

    private static final String TAG = "Plugin.LoginLogic";
    private static final String  SSL_LOGIN_SHOW_EVENT = "pluginmain_ssl_login_show";
    private static final String METHOD_KEY = "method";
    /**
     * Built by createAccountList; create() always fills it, and canAutoLoginBySdkSelf and
     * saveUserNameAndPwd use it without a null check.
     */
    private UserManager accountList = null;
    /**
     * Performs the network calls; its getLoginSuccess and getAuthorized flags decide the token and
     * failed-account bookkeeping in onLoginResult.
     */
    private AccountAgent loginHelper = null;
    private Context context;
    private Intent intent;
    private int loginType = 0;//0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4:使用token登录; 5:短信登录
    /**
     * Optional token and new password copied into each request by buildLoginRequest; cleared by
     * resetLoginState.
     */
    LoginParams loginParams = null;
    /**
     * Set by login and read by onLoginSuccess and onLoginResult to work out the elapsed time in
     * milliseconds.
     */
    private long loginStartTime;

    private boolean isAutoLogin = false;// 默认手动登录

    private boolean isManualLogin = false;

    private String currentAccount = null;

    /**
     * Copied into LoginInfo2.setPassword by buildLoginRequest.
     */
    private String password = null;
    /**
     * Cached login ticket from UserTokenDbHelper; buildLoginRequest sends it only when non-empty,
     * and it goes with login type 4.
     */
    private String qt = null;
    private String qtCode = null;

    private boolean isGuideNeeded = false;
    private boolean isNeedSync = true;
    private LoginStateCallback loginCallback = null;
    /**
     * startLoginBusy blocks it and resetLoginState releases it; onLoginReturn waits on it before
     * it delivers a result when isFinished() reports true.
     */
    ThreadBlocker loginSync = new ThreadBlocker();

    /**
     * Static, so it is shared by every LoginLogic; replacing it marks the previous listener done,
     * which makes isCurrentListener reject late replies meant for it.
     */
    private static LoginCallback currentListener = null;
    /**
     * Cleared when a login reply is handled in onLoginReturn and set again by resetLoginState;
     * access goes through synchronized methods.
     */
    private boolean isLoginEnabled = true;
    /**
     * The guide listener of the latest startGuideLogin; createLoginCallback and resetLoginState
     * cancel it, so an older guide task can see isCanceled().
     */
    private ModifyInfoGuideTask.ModifyInfoListener pendingLogin = null;
    /**
     * Starts true and is cleared when the result is handed over: in onLoginReturn's direct branch,
     * in onLoginResult when no guide runs, or in the guide's canProceed.
     */
    private boolean isLoginInProgress = true;
    private boolean isLoginReturned = false;
    /**
     * Process-wide switch; when true, login does not retry on errno -3 and passes that reply
     * straight on.
     */
    private static boolean trustAllCertificates;

    /**
     * Accounts whose login failed while AccountAgent reported itself authorized; onLoginSuccess
     * removes the account again.
     */
    private HashSet<String> failedAccounts = new HashSet<>();
    /**
     * Set with sessionId when requestUserInfo succeeds; if it equals currentAccount, login and
     * reLogin replay the last request through cancelLogin.
     */
    private String lastSuccessAccount = null;

    /**
     * Cookie captured on the last successful requestUserInfo, put back by cancelLogin before the
     * replay.
     */
    private String sessionId = null;
    /**
     * When a successful login is for this account, onLoginResult launches the SDK activity with
     * function code 269 before the caller is told, then clears this field.
     */
    private String autoLoginAccount = null;


    public LoginLogic(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        loginHelper = new AccountAgent(this.context, this.intent);
    }


    public static void setTrustAllCertificates(boolean isTrustAllCer) {
        LoginLogic.trustAllCertificates = isTrustAllCer;
    }

    public static boolean isTrustAllCertificates() {
        return LoginLogic.trustAllCertificates;
    }

    public void setAutoLogin(boolean isAutoLogin) {
        this.isAutoLogin = isAutoLogin;
    }

    public void setManualLogin(boolean isManualLogin) {
        this.isManualLogin = isManualLogin;
    }

    public String getQtCode() {
        return qtCode;
    }

    public UserManager getAccountList() {
        return accountList;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public boolean isAccountReady() {
        // Returns AccountAgent.getNetError() directly.
        return loginHelper.getNetError();
    }

    public boolean isManualLogin() {
        return isManualLogin;
    }

    /**
     * @return 0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4:使用token登录; 5:短信登录
     */
    public int getLoginType() {
        return loginType;
    }

    public String getQt() {
        return qt;
    }

    public String getAutoLoginAccount() {
        return autoLoginAccount;
    }

    public LoginParams getLoginParams() {
        return loginParams;
    }

    public boolean isNeedSync() {
        return isNeedSync;
    }

    public boolean isGuideNeeded() {
        return isGuideNeeded;
    }

    public boolean needsPhoneBind() {
        // An account list that has not been built counts as no binding needed.
        if (null == this.accountList)
            return false;
        // True only when saved local users exist but the prefs hold no current user, e.g. two
        // saved users and an empty current user gives true.
        return (this.accountList.getLocalUserInfos() != null && this.accountList.getLocalUserInfos().size() > 0)
                && TextUtils.isEmpty(PluginPrefs.getCurrentUser(this.context));
    }

    public boolean isLoginReturned() {
        return this.isLoginReturned;
    }


    public synchronized boolean isLoginBusy() {
        // Reports the blocker's isFinished() state under this instance's lock.
        return loginSync.isFinished();
    }

    public synchronized void endLoginBusy() {
        loginSync.isBlocked();
    }


    public void resetLoginState() {
        SdkLogger.logDebug(TAG, "resetLoginState Entry!");
        // Passing null marks the previous shared listener done, so any reply still on the way for
        // it is dropped.
        setCurrentListener(null);
        this.loginType = 0;//0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4:使用token登录; 5:短信登录
        this.loginParams = null;

        this.isAutoLogin = false;// 默认手动登录
        this.isManualLogin = false;

        this.currentAccount = null;

        this.password = null;
        this.qt = null;
        this.qtCode = null;

        setLoginEnabled(true);
        // Goes back to the starting value of true, as the field itself starts.
        setLoginInProgress(true);
        // Cancels any outstanding guide listener so a guide task from an earlier attempt cannot
        // deliver a result afterwards.
        cancelPendingLogin();
        isLoginReturned = false;
        // Lets a thread parked in onLoginReturn on loginSync.await() move on.
        loginSync.release();

        // isGuideNeeded, isNeedSync, autoLoginAccount, failedAccounts, lastSuccessAccount and
        // sessionId are not reset here, so they carry over to the next attempt.
        loginHelper.resetState();
    }


    public synchronized void startLoginBusy() {
        loginSync.block();
    }

    public void refreshSessionToken(final LoginCallback callback) {
        // Builds an auto-login, remember-password request from whatever account, password, qt and
        // type fields are set now.
        final LoginInfo2 loginInfo = buildLoginRequest(true, true, null, null);
        setCurrentListener(callback);
        LoginCallback cb = new LoginCallback() {
            // Guards against the agent calling back more than once; only the first reply is
            // handled.
            private boolean done = false;

            @Override
            public void onResult(JSONObject re) {
                if (done) return;
                done = true;
                try {
                    // A reply without errno counts as -1, a failure, and goes to the callback
                    // unchanged.
                    int err = re.optInt("errno", -1);
                    String errmsg = re.optString("errmsg", "");
                    if (err == 0) {
                        final JSONObject data = re.optJSONObject("data");
                        if (data != null && data.has("qid")) {
                            CookieUtils.saveQid(LoginLogic.this.context, data.getString("qid"));
                        }
                        // qoauth_token holds a JSON object encoded as a string, so it is parsed a
                        // second time below.
                        String tokenStr = JsonUtils.optString(data, "qoauth_token");
                        if (!TextUtils.isEmpty(tokenStr)) {
                            try {
                                JSONObject token = new JSONObject(tokenStr);
                                String serverCode = token.optString("server_code", "");
                                // Only a token that holds access_token is turned into a login
                                // result: {errno:0, data:<token>, server_code:<server_code or
                                // "">}, which then takes the normal onLoginReturn path with its
                                // checks and saving steps.
                                if (token.has("access_token")) {
                                    JSONObject tokenData = new JSONObject();
                                    tokenData.put("errno", 0);
                                    tokenData.put("data", token);
                                    tokenData.put("server_code", serverCode);
                                    onLoginReturn(loginInfo.getUsername(), tokenData, callback);
                                    return;
                                }
                            } catch (Exception e) {
                                SdkLogger.logError(TAG, "handle s Token Result error!", e);
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Reached on any failure, missing data, token without access_token, or parse
                // error; the caller gets the raw reply and onLoginReturn is skipped.
                callback.onResult(re);
            }
        };
        loginHelper.doLogin(cb, loginInfo, false, false);
    }

    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
    }

    public String getCurrentAccount() {
        return currentAccount;
    }

    public void setQtCode(String code) {
        this.qtCode = code;
    }

    public String getPassword() {
        return password;
    }

    public void setAutoLoginAccount(String account) {
        autoLoginAccount = account;
    }

    public void setGuideNeeded(boolean isGuideNeeded) {
        this.isGuideNeeded = isGuideNeeded;
    }

    /**
     * Synchronized on the class because the field is static; setting the same listener again
     * changes nothing and does not mark it done.
     */
    public static synchronized void setCurrentListener(LoginCallback currentListener) {
        if (LoginLogic.currentListener != currentListener) {
            if (LoginLogic.currentListener != null)
                LoginLogic.currentListener.markDone();
            LoginLogic.currentListener = currentListener;
        }
    }

    public void setPassword(String mdpwd) {
        this.password = mdpwd;
    }

    public LoginCallback getCurrentListener() {
        return currentListener;
    }

    public void setQt(String qt) {
        this.qt = qt;
    }

    public void setNeedSync(boolean isNeedSync) {
        this.isNeedSync = isNeedSync;
    }


    /**
     * Only errno -3 asks for a retry; a null reply or one without errno gives false.
     */
    private boolean isLoginRetryNeeded(JSONObject re) {
        if (re != null) {
            try {
                int res = re.getInt("errno");
                if (res == -3) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    private synchronized void setLoginInProgress(boolean isLoginInProgress) {
        this.isLoginInProgress = isLoginInProgress;
    }

    /**
     * A null intent becomes an empty Intent, so the getBooleanExtra and getIntExtra calls
     * elsewhere have a non-null intent to read; the account list starts with no remote users.
     */
    public static LoginLogic create(Context context, Intent intent) {
        if (null == intent) {
            intent = new Intent();
        }
        LoginLogic login = new LoginLogic(context, intent);
        login.createAccountList((LinkedList<String>) null);
        return login;
    }

    /**
     * Removes qid from data.user_login_res.data and token_info, qid and accessToken from its
     * accessinfo object; if any level is missing, the getJSONObject call throws and the error is
     * only logged, so the keys before that point stay removed.
     */
    private void trimSocialLoginResult(JSONObject joLoginResult) {
        if (joLoginResult == null) return;
        try {
            JSONObject jsonData = joLoginResult.getJSONObject("data");
            JSONObject jsonUserLoginData = jsonData.getJSONObject("user_login_res");
            JSONObject jd = jsonUserLoginData.getJSONObject("data");
            LoginModuleUtils.removeJsonKey(jd, "qid");
            JSONObject accessInfo = jd.getJSONObject("accessinfo");
            LoginModuleUtils.removeJsonKey(accessInfo, "token_info");
            LoginModuleUtils.removeJsonKey(accessInfo, "qid");
            LoginModuleUtils.removeJsonKey(accessInfo, "accessToken");
        } catch (Exception e) {
            SdkLogger.logError(TAG, "trimLoginResult4Social error!", e);
        }
    }


    /**
     * Second try after errno -3; unlike login, its callback never retries again, it always goes to
     * onLoginReturn.
     */
    private void reLogin(final LoginCallback listener, final LoginInfo2 loginInfo) {
        LoginCallback cb = new LoginCallback() {
            private boolean done = false;

            @Override
            public void onResult(JSONObject re) {
                SdkLogger.logDebug(TAG, "reLogin returned, returned before:", done);
                if (done) return;
                done = true;
                onLoginReturn(loginInfo.getUsername(), re, listener);
            }
        };
        // Same shortcut as in login: the last account that succeeded replays the saved session
        // rather than logging in again.
        if (lastSuccessAccount != null && lastSuccessAccount.equals(currentAccount)) {
            cancelLogin(cb);
        } else {
            loginHelper.doLogin(cb, loginInfo, true, false);
        }
    }


    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }


    public void setLoginParams(LoginParams param) {
        loginParams = param;
    }


    /**
     * Replaces the previous list; remoteUsers may be null, as create() passes.
     */
    public UserManager createAccountList(LinkedList<String> remoteUsers) {
        accountList = new UserManager(context, remoteUsers);
        return accountList;
    }

    public void setLoginCallback(LoginStateCallback cb) {
        this.loginCallback = cb;
    }

    public void requestUserInfo(final LoginResultCallback callback) {
        // Same request shape as refreshSessionToken, built from the current fields.
        final LoginInfo2 loginInfo = buildLoginRequest(true, true, null, null);
        LoginCallback cb = new LoginCallback() {
            @Override
            public void onResult(JSONObject re) {
                LoginResult res = new LoginResult();
                try {
                    int err = re.optInt("errno", -1);
                    String errmsg = re.optString("errmsg", "");
                    res.setErrMessage(errmsg);
                    res.setErrno(err);
                    // The result counts as a success only when errno is exactly 0; a missing errno
                    // becomes -1.
                    res.setSuccess(0 == err);
                    if (err == 0) {
                        // Saves the session cookie and marks this account, so later login calls
                        // for the same account go through cancelLogin.
                        sessionId = CookieUtils.getCookie();
                        lastSuccessAccount = currentAccount;
                        JSONObject data = re.optJSONObject("data");
                        if (data != null && data.has("qid")) {
                            CookieUtils.saveQid(LoginLogic.this.context, data.getString("qid"));
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Runs even when reading the reply throws, so the caller always gets a result,
                // falling back to default values.
                callback.onLoginResult(res);
            }
        };
        loginHelper.doLogin(cb, loginInfo, false, false);
    }


    public interface LoginResultCallback {
        void onLoginResult(LoginResult res);
    }


    public interface LoginStateCallback {
        void hideCurrentDialog();
    }


    /**
     * Values that cannot change, supplied with a token-based login; buildLoginRequest copies token
     * to setStrToken and newPassword to setRawPassword.
     */
    public static class LoginParams {
        private String account;
        private String newPassword;
        private String token;

        public LoginParams(String account, String token, String newPassword) {
            super();
            this.account = account;
            this.token = token;
            this.newPassword = newPassword;
        }

        public String getAccount() {
            return account;
        }

        public String getNewPassword() {
            return newPassword;
        }

        public String getToken() {
            return token;
        }
    }

    private void cancelPendingLogin() {
        if (null != pendingLogin) {
            pendingLogin.cancel();
        }
    }


    public synchronized boolean isLoginEnabled() {
        return isLoginEnabled;
    }

    /**
     * Records the user as current and sets the bind-executed pref flag, which needsPhoneBind and
     * later bind steps read.
     */
    private void markBindExecuted(String currentUser) {
        PluginPrefs.saveCurrentUser(context, currentUser);
        PluginPrefs.savePluginBoolean(context, "gamecenter_sdk_plugin_key_excute_bind", true);
    }


    /**
     * Needs a non-empty access_token, serialized result, account and cookie; if any is empty,
     * nothing is stored and the cookie token is left unchanged.
     */
    private void saveTokenAccount(JSONObject joData, String account) {
        SdkLogger.logDebug(TAG, "saveTokenAccountAndQT Entry! account: " + account);
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
        if (dbHelper == null) return;
        String cookie = CookieUtils.getCookie();
        String token = null;
        String joStr = null;
        try {
            JSONObject data = joData.getJSONObject("data");
            token = data.getString("access_token");
            // Writes the cookie nickname into data.qid of the caller's object before serializing,
            // so the stored JSON has it; trimLoginResult removes it again afterwards.
            data.put("qid", CookieUtils.getNickname());
            joStr = joData.toString();
        } catch (Exception e) {
            SdkLogger.logError(TAG, "saveTokenAccountAndQT Exception!", e);
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(joStr) || TextUtils.isEmpty(account) || TextUtils.isEmpty(cookie))
            return;
        dbHelper.addUserInfo(account, token, cookie, joStr);
        CookieUtils.setToken(token);
    }


    private void onLoginReturn(final String account, final JSONObject res, final LoginCallback listener) {
        SdkLogger.logDebug(TAG, "onLoginReturn res = ", res);
        // Bound to the calling thread's Looper, so the deferred branch finishes on the thread that
        // received the reply.
        final Handler handler = new Handler();
        if (loginSync.isFinished()) {
            // wait for loginSync on a worker thread, then finish on the handler's thread
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loginSync.await();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // This branch does not clear isLoginInProgress here; onLoginResult or
                            // the guide listener does that later.
                            setLoginEnabled(false);
                            onLoginResult(account, res, listener);
                        }
                    });
                }
            }).start();
        } else {
            setLoginEnabled(false);
            setLoginInProgress(false);
            onLoginResult(account, res, listener);
        }

    }


    public void cancelLogin(final LoginCallback listener) {
        // Puts back the cookie saved by requestUserInfo, then lets AccountAgent replay its last
        // request with that session.
        CookieUtils.setCookie(sessionId);
        loginHelper.retryLastRequest(listener);
        // Clearing the marker means the next login for this account does a full doLogin and clears
        // cookies again.
        lastSuccessAccount = null;
    }


    public void login(final LoginCallback callback, final LoginInfo2 loginInfo) {
        // Each login, and its -3 retry, goes to the https address.
        PassportUrlBuilder.setResMode(false);
        if (null != intent) {
            // The intent is never null after create(), but a direct constructor call may pass
            // null, hence the check.
            CookieUtils.setDebugMode(intent.getBooleanExtra("social_share_debug", false));
        }
        StatReporter.reportEvent(context, "360sdk_login_start");
        // Cookies are wiped unless the same account last succeeded, since that case reuses the
        // saved session cookie.
        if (lastSuccessAccount == null || !lastSuccessAccount.equals(currentAccount)) {
            CookieUtils.clearAll();
        }
        loginStartTime = System.currentTimeMillis();
        // Becoming the current listener invalidates any older attempt still waiting for its reply.
        setCurrentListener(callback);
        SdkLogger.logDebug(TAG, "login method = ", loginInfo.getType());
        SdkLogger.logDebug(TAG, "login account = ", loginInfo.getUsername());
        if (loginInfo.getType() == 4) {
            SdkLogger.logDebug(TAG, "login qt = ", "***");
        }
        LoginCallback cb = new LoginCallback() {
            private boolean done = false;

            @Override
            public void onResult(JSONObject re) {
                SdkLogger.logDebug(TAG, "login returned, returned before:", done);
                if (done) return;
                done = true;
                // With trustAllCertificates set, a -3 reply is treated as final and goes to the
                // caller as a failure.
                if (isLoginRetryNeeded(re) && !trustAllCertificates) {
                    PassportUrlBuilder.setResMode(false);
                    HashMap<String, String> map = new HashMap<>();
                    // Reports the login type as the method, e.g. "4" for a token login; the null
                    // check turns a missing request into an empty string.
                    map.put(METHOD_KEY, null != loginInfo ? loginInfo.getType() + "" : "");
                    DebugHelper.reportEvent(context,SSL_LOGIN_SHOW_EVENT,map);
                    reLogin(callback, loginInfo);
                } else {
                    onLoginReturn(loginInfo.getUsername(), re, callback);
                }
            }
        };
        if (lastSuccessAccount != null && lastSuccessAccount.equals(currentAccount)) {
            cancelLogin(cb);
        } else {
            loginHelper.doLogin(cb, loginInfo, true, false);
        }
    }

    private synchronized void setLoginEnabled(boolean enabled) {
        this.isLoginEnabled = enabled;
    }

    /**
     * Besides reporting, sets isLoginReturned, so isLoginReturned turns true after the first
     * handled reply whether it succeeded or failed.
     */
    private void statOnLoginReturn(String account, JSONObject re) {
        int err = -1;
        String errmsg = "";
        try {
            err = re.optInt("errno", -1);
            errmsg = re.optString("errmsg", "");
            errmsg = LoginUrlBuilder.getLoginErrorMessage(err, errmsg);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "statOnLoginReturn Error!", e);
        }
        Context ctx = context;
        HashMap<String, String> param = new HashMap<>();
        // Reported as auto login whenever isManualLogin is false.
        param.put("login_is_auto", "" + (isManualLogin ? "false" : "true"));//手动登陆;
        int accountType = AccountUtils.getAccountType(account);
        // Account type 1 maps to mail, 2 to phone, and any other value to user_name.
        param.put("login_account_type", (1 == accountType ? "mail" : (2 == accountType ? "phone" : "user_name")));
        if (err != 0) {
            param.put("login_error_msg", errmsg);
            param.put("login_error_no", "" + err);
        }
        isLoginReturned = true;
        int type = getLoginType();
        param.put("login_from_type", "" + type);//0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4:使用token登录; 5:短信登录
        param.put("trustAllCer", isTrustAllCertificates() ? "true" : "false");
        param.put("lastqid", CookieUtils.getQid(context));
        StatReporter.reportEvent(ctx, (err == 0) ? "360sdk_login_success" : "360sdk_login_failed", param);
        SdkLogger.logDebug("devlog", ((err == 0) ? "====我是成功结果====type:" : "失败了别找我好么,type=")
                + type);
        SdkLogger.logDebug("devlog", "0:未知; 1:助手服务登录; 2:用户密码登录; 3:临时Token登录; 4使用token登录; 5:使用短信校验码登录");
        if (err == 0) {
            StatReporter.reportEvent(context, EventNames.LOGIN_SUCC, param);
            // First-login and first-open events fire only when the stored counters are exactly 1.
            if (1 == GameCountUtils.getLoginCount(context)) {
                StatReporter.reportEvent(context, EventNames.LOGIN_SUCC_FIRST_LOGIN, param);
            }
            if (1 == GameCountUtils.getOpenCount(context)) {
                StatReporter.reportEvent(context, EventNames.LOGIN_SUCC_FIRST_OPEN, param);
            }
        }

    }


    public synchronized boolean isLoginInProgress() {
        return isLoginInProgress;
    }

    /**
     * Only auto logins with a non-empty cookie record the account on the SD-card config; only the
     * account name goes to saveQtAccount, not the cookie value.
     */
    private void saveQtForUser(String currentUser) {
        if (isAutoLogin) {
            if (loginParams != null) {
                SdkLogger.logDebug(TAG, "Token param have data");
            }
            String qt = CookieUtils.getCookie();
            if (!TextUtils.isEmpty(qt)) {
                SdkLogger.logDebug(TAG, "save qt: ***");
                SDCardCfgMgr.saveQtAccount(context, currentUser);
            }
        }
    }


    /**
     * Removes the top-level user object and data.qid from the result in place, so the caller never
     * sees them; errors are ignored.
     */
    private void trimLoginResult(JSONObject joData) {
        SdkLogger.logDebug(TAG, "trimLoginResult");
        if (joData == null) return;
        try {
            if (joData.has("user")) {
                joData.remove("user");
            }
            JSONObject jsonData = joData.optJSONObject("data");
            if (jsonData != null) {
                if (jsonData.has("qid"))
                    jsonData.remove("qid");
            }
        } catch (Exception e) {
        }
    }


    public void showAccountView(final String account, String sdkVer) {
        showLoginPanel(account, StringResources
                .getString(StringResources.StringKey.user360), sdkVer);
    }


    /**
     * Skips empty names and walks the array from the end. The account matching the SD-card quick
     * account is moved to the tail: for ["a","b","c"] with "b" matching, the result is [c, a, b].
     * If several match, the last one checked, the earliest in the array, wins.
     */
    public LinkedList<String> parseRemoteUsers(String[] remoteUsers) {
        LinkedList<String> remoteUserNames = new LinkedList<String>();
        String quickAcc = null;
        // A null array gives an empty list, not null.
        if (remoteUsers == null) {
            return remoteUserNames;
        }
        SdkLogger.logDebug(TAG, "remote users: ");
        for (String user : remoteUsers) {
            SdkLogger.logDebug(TAG, user);
        }
        SdkLogger.logDebug(TAG, "remote users end");
        if (remoteUsers.length > 0) {
            for (int i = remoteUsers.length - 1; i >= 0; i--) {
                if (!TextUtils.isEmpty(remoteUsers[i])) {
                    if (SDCardCfgMgr.isQtAccountMatch(context, remoteUsers[i])) {
                        quickAcc = remoteUsers[i];
                    } else {
                        remoteUserNames.add(remoteUsers[i]);
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(quickAcc)) {
            remoteUserNames.add(quickAcc);
            SdkLogger.logDebug(TAG, "add phone account " + quickAcc);
        }
        return remoteUserNames;
    }

    /**
     * 0 means no guide: hide_guide set gives 0, and no guide_flg extra gives 2. Otherwise flag 2
     * in the extra is cleared by LoginModuleUtils.clearFlag when binding was refused or this user
     * is already bound.
     */
    private int getGuideFlag(boolean isHideGuide) {
        if (isHideGuide) {
            return 0;
        }
        if (!intent.hasExtra("guide_flg")) {
            return 2;
        }
        int actualFlag = intent.getIntExtra("guide_flg", 0);
        if (LoginModuleUtils.hasFlag(actualFlag, 2)) {
            boolean isBindRefused = BindUtils.isRefuseBind(context);
            boolean isUserBind = BindUtils.getFlag(context, CookieUtils.getNickname());
            if (isBindRefused || isUserBind) {
                actualFlag = LoginModuleUtils.clearFlag(actualFlag, 2);
            }
        }
        return actualFlag;
    }


    /**
     * The steps run in order: cookie, saved user, bind marker, quick-account record, token row,
     * then trimming. trimLoginResult must run last, because saveTokenAccount stores the result
     * with data.qid before it is removed from the caller's copy.
     */
    public void onLoginSuccess(JSONObject re, String account, String password, boolean isPwdChanged) {
        SdkLogger.logDebug(TAG, "[onLoginSuccess] userName=" + account + ", pwd=***" +
                ", isPwdChanged=" + isPwdChanged);
        SdkLogger.logVerbose("jw", "type:" + getLoginType());
        // The phone-bind requirement is on unless the intent says this is an SDK call.
        CurrentUser.setPhoneBindRequired(!intent.getBooleanExtra("is_in_sdk_call", false));
        SdkLogger.logDebug(TAG, "onLoginSuccess Entry!");
        if (failedAccounts.contains(account)) {
            failedAccounts.remove(account);
        }
        saveCookie(re, account);
        saveUserNameAndPwd(account, password, isManualLogin, isPwdChanged);
        markBindExecuted(account);
        saveQtForUser(account);
        saveTokenAccount(re, account);
        trimLoginResult(re);
        SdkLogger.logDebug(TAG, "[LoginCookieUtils info]" + " username=" + CookieUtils.getMail()
                + ", nick=" + CookieUtils.getAccount() + ", qid=" + CookieUtils.getNickname()
                + ", usermail=" + CookieUtils.getUserId() + ", token=***");
        PluginPrefs.setLastLogin360Account(context, true);
        long cost = System.currentTimeMillis() - loginStartTime;
        SdkLogger.logDebug(TAG, "login cost = " + cost);
    }

    /**
     * False when there is no current listener, it is already done, or a newer attempt replaced it;
     * callers then drop the reply.
     */
    private boolean isCurrentListener(LoginCallback listener) {
        if (null == LoginLogic.currentListener || LoginLogic.currentListener.isDone()) {
            SdkLogger.logDebug(TAG, "current login listener is invalid");
            return false;
        } else if (LoginLogic.currentListener != listener) {
            SdkLogger.logDebug(TAG, "current login is a new one");
            return false;
        }
        return true;
    }

    private void saveCookie(JSONObject re, String account) {
        if (re == null) return;
        try {
            CookieUtils.setAccount(account);
            CookieUtils.setLoginType(AccountUtils.getAccountType(account));
            JSONObject jsonObject = re.getJSONObject("data");
            // A missing access_token stores an empty token; a missing data object throws and is
            // logged after account and type were already set.
            String token = jsonObject.optString("access_token", "");
            CookieUtils.setToken(token);
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "save cookie data error! ", t);
        }
    }


    /**
     * sc and verify are used only together: a non-empty sc sets both captcha fields, while an
     * empty one leaves both unset even if verify is given.
     */
    public LoginInfo2 buildLoginRequest(boolean isautoLogin, boolean ishasMemory, String sc, String verify) {
        LoginInfo2 loginInfo = new LoginInfo2();
        loginInfo.setAutoLogin(isautoLogin);
        if (!TextUtils.isEmpty(sc)) {
            loginInfo.setSystemCaptcha(sc);
            loginInfo.setCaptcha(verify);
        }
        loginInfo.setPassword(password);
        loginInfo.setRememberPwd(ishasMemory);
        loginInfo.setUsername(currentAccount);

        loginInfo.setType(loginType);
        if (null != loginParams) {
            loginInfo.setStrToken(loginParams.getToken());
            loginInfo.setRawPassword(loginParams.getNewPassword());
        }

        if (!TextUtils.isEmpty(qt)) {
            loginInfo.setQt(qt);
        }

        if (!TextUtils.isEmpty(qtCode)) {
            loginInfo.setCode(qtCode);
        }

        return loginInfo;
    }


    /**
     * accountList must have been built first. With bSetAccount false this only reports and changes
     * nothing. A 32-character stored password means login type 2; any other password needs a
     * cached ticket in the token database, which gives type 4; without one the result is false. An
     * existing non-zero login type is kept.
     */
    public boolean canAutoLoginBySdkSelf(boolean bSetAccount) {
        SdkLogger.logDebug(TAG, "canAutoLoginBySdkSelf Entry! ", bSetAccount);
        boolean canAutoLogin = false;
        UserManager.UserInfo currUserInfo = accountList.getLastUserInfo();
        SdkLogger.logDebug(TAG, "canAutoLoginBySdkSelf currUserInfo = " + currUserInfo);
        if (currUserInfo != null) {
            String account = currUserInfo.getUserName();
            SdkLogger.logDebug(TAG, "canAutoLoginBySdkSelf currUserInfo name= " + account);
            if (!TextUtils.isEmpty(account)) {
                canAutoLogin = true;
                String pwd = currUserInfo.getPassword();
                SdkLogger.logDebug(TAG, "canAutoLoginBySdkSelf currUserInfo pwd= ***");
                if (!TextUtils.isEmpty(pwd) && pwd.length() == 32) {
                    SdkLogger.logDebug(TAG, "detect can auto login by username and pwd!");
                    if (getLoginType() == 0 && bSetAccount) {
                        setLoginType(2);
                    }
                } else {
                    UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
                    String qt = dbHelper.getQtByAccount(account);
                    if (!TextUtils.isEmpty(qt)) {
                        if (bSetAccount) {
                            setQt(qt);
                            if (getLoginType() == 0) {
                                setLoginType(4);
                            }
                        }
                        SdkLogger.logDebug(TAG, "detect can auto login by cached qt!");
                    } else {
                        canAutoLogin = false;
                    }
                }
                if (canAutoLogin && bSetAccount) {
                    setCurrentAccount(account);
                    setManualLogin(false);
                }
            }
        }

        return canAutoLogin;
    }


    public void loginWithCallback(final com.qihoo.gamecenter.sdk.login.auth.request.LoginResultCallback callback,
                                  final String username) {
        // Hands the callback and username to AccountAgent.removeUserAsync; no login request is
        // built here.
        loginHelper.removeUserAsync(callback, username);
    }


    private void saveUserNameAndPwd(String userName, String pwd,
                                    boolean isHandledLogin, boolean isThisPwdEncrypt) {
        SdkLogger.logDebug(TAG, "saveUserNameAndPwd Entry!");
        SdkLogger.logDebug(TAG, "userName = " + userName);
        SdkLogger.logDebug(TAG, "pwd = ***");
        SdkLogger.logDebug(TAG, "isManualLogin = " + isHandledLogin);
        SdkLogger.logDebug(TAG, "isPwdChanged = " + isThisPwdEncrypt);
        SdkLogger.logDebug(TAG, "logintype = " + loginType);
        // The existing entry's isPasswordEncrypted flag is checked along with login type 2 to pick
        // a branch.
        UserManager.UserInfo user = accountList.getUserInfo(userName);
        // The local password shadows the parameter; the value passed in as pwd is only logged,
        // never saved.
        String password = "auto";
        if (2 == loginType || (user != null && user.isPasswordEncrypted())) {
            SdkLogger.logDebug(TAG, "convertedPwd = " + password);
            accountList.saveUser(userName, password);
        } else {
            accountList.saveUser(userName, password);
        }
    }

    private void showLoginPanel(String account, String title, String sdkVer) {
        if (account != null) {
            LoginViewManager manager = LoginViewManager.getInstance(context, sdkVer);
            manager.showAccountEntry(account, title);
        }
    }

    /**
     * Adds the cookie as qt, the nickname as qid and the current account into data; a missing data
     * object is logged and the result is left unchanged.
     */
    private void addQt(JSONObject joData) {
        SdkLogger.logDebug(TAG, "addQT Entry!");
        if (joData == null) return;
        try {
            JSONObject jsonObj = joData.getJSONObject("data");
            jsonObj.put("qt", CookieUtils.getCookie());
            jsonObj.put("qid", CookieUtils.getNickname());
            jsonObj.put("account", getCurrentAccount());
        } catch (Exception e) {
            SdkLogger.logError(TAG, "add qt id error!", e);
        }
    }


    public void onLoginResult(final String account, final JSONObject res, final LoginCallback listener) {
        // Replies for a replaced or finished listener are dropped before any state changes, so no
        // cookies, prefs or stats are touched.
        if (!isCurrentListener(listener)) {
            return;
        }
        // Stored even on failure, so needsPhoneBind sees a current user after any handled reply.
        PluginPrefs.saveCurrentUser(context, account);
        int errno = res.optInt("errno", -1);
        if (errno == 0) {
            saveCookie(res, account);
        }
        boolean isHideGuide = intent.getBooleanExtra("hide_guide", false);
        int guideFlag = getGuideFlag(isHideGuide);
        boolean showGuide = false;
        if (errno != 0) {
            // On failure, a clean AccountAgent login state blanks the cached ticket, so
            // tryAutoLogin and canAutoLoginBySdkSelf stop using it for this account.
            if (loginHelper.getLoginSuccess()) {
                UserTokenDbHelper.getInstance(context).updateQtByAccount(account, "");
            }
            if (loginHelper.getAuthorized()) {
                if (!failedAccounts.contains(account)) {
                    failedAccounts.add(account);
                }
            }
        }
        if (errno == 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("from", "host");
            params.put("re_status", "success");
            UsePluginWebSocket.report("login_end", params);
            // The auto-login account case takes priority over the guide; showGuide is set here
            // only to skip the default delivery below, and the activity callback delivers the
            // result instead.
            if (!TextUtils.isEmpty(autoLoginAccount) && autoLoginAccount.equals(account)) {
                Intent intent = new Intent();
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("function_code", 269);
                // Copies the caller's screen orientation, defaulting to true, into the new intent;
                // this.intent is needed because the local variable hides the field.
                boolean si = this.intent.getBooleanExtra("screen_orientation", true);
                intent.putExtra("screen_orientation", si);
                intent.putExtra("login_name", account);
                LoginModuleUtils.invokeSdkActivity(context, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String s) {
                        showWelcome(account, res);
                        listener.onResult(res);
                    }
                });
                autoLoginAccount = null;
                showGuide = true;
            } else if (!isHideGuide && guideFlag != 0) {
                showGuide = true;
                startGuideLogin(account, listener, res, guideFlag);
            }
        }
        if (!showGuide) {
            setLoginInProgress(false);
            if (errno != 0) {
                // A failed login wipes cookies, so a later login for the same account starts
                // clean.
                CookieUtils.clearAll();
            }
            showWelcome(account, res);
            listener.onResult(res);
        }
        // Stats and login time are recorded for every current reply, including ones still waiting
        // on the activity or guide.
        statOnLoginReturn(account, res);
        long cost = System.currentTimeMillis() - loginStartTime;
        PluginLoginStats.saveLoginTimeCost(context, cost);
    }


    /**
     * resetLoginState zeroes loginType first, so this returns true only when the token database
     * holds a non-empty ticket for the account, which also sets type 4 and the current account.
     */
    public boolean tryAutoLogin(String account) {
        if (TextUtils.isEmpty(account))
            return false;
        resetLoginState();
        UserTokenDbHelper dbHelper = UserTokenDbHelper.getInstance(context);
        String qt = dbHelper.getQtByAccount(account);
        if (!TextUtils.isEmpty(qt)) {
            setQt(qt);
            if (getLoginType() == 0) {
                setLoginType(4);
            }
        }
        if (getLoginType() != 0) {
            setCurrentAccount(account);
            return true;
        }
        return false;
    }

    private void startGuideLogin(String account, LoginCallback listener, JSONObject re, int guideFlag) {
        // Reads isGuideNeeded and isNeedSync at this moment; setting them later does not affect a
        // task already running.
        ModifyInfoGuideTask task = new ModifyInfoGuideTask(context, isGuideNeeded(), isNeedSync(), guideFlag);
        task.fetchAccountInfo(account, createLoginCallback(listener, re, account));
    }

    /**
     * Only one guide listener is live at a time: the previous one is cancelled first. Its done
     * flag makes the welcome view appear once, whichever of canProceed or onResult runs first.
     */
    private ModifyInfoGuideTask.ModifyInfoListener createLoginCallback(final LoginCallback listener, final JSONObject re, final String account) {
        if (pendingLogin != null) {
            pendingLogin.cancel();
            pendingLogin = null;
        }
        pendingLogin = new ModifyInfoGuideTask.ModifyInfoListener() {
            boolean done = false;
            private boolean canceled = false;

            @Override
            public boolean canProceed() {
                // A superseded attempt returns false and leaves the in-progress flag and dialog
                // alone.
                if (!isCurrentListener(listener)) {
                    return false;
                }
                setLoginInProgress(false);
                if (!done) {
                    showWelcome(account, re);
                    done = true;
                }
                // The dialog is hidden only if setLoginCallback supplied a handler.
                if (loginCallback != null) {
                    loginCallback.hideCurrentDialog();
                }
                return true;
            }

            @Override
            public void cancel() {
                canceled = true;
            }

            @Override
            public boolean isCanceled() {
                return canceled;
            }

            // Passes on the original login result re, not guideResult from the guide task.
            @Override
            public void onResult(JSONObject guideResult) {
                if (!isCurrentListener(listener)) {
                    return;
                }
                if (!done) {
                    showWelcome(account, re);
                    done = true;
                }
                listener.onResult(re);
            }
        };
        return pendingLogin;
    }

    /**
     * Shown only for errno 0, and only for a manual login or when autologin_noui is set;
     * hide_wellcom turns it off in both cases.
     */
    private void showWelcome(String account, JSONObject loginres) {
        if (loginres == null)
            return;
        try {
            int errno = loginres.optInt("errno", -1);
            if (errno != 0) {
                SdkLogger.logDebug(TAG, "login error return!");
                return;
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, "check show wellcome error!", e);
            return;
        }

        if ((isManualLogin || intent.getBooleanExtra("autologin_noui", false)))
        {
            if (!intent.getBooleanExtra("hide_wellcom", false))
            {
                SdkLogger.logDebug(TAG, "show Wellcome UI!");
                // The SDK version passed on is null here.
                showAccountView(account,null);
            }
        }
    }
}
