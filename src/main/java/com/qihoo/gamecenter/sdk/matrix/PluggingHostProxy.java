/*
 * Receives numbered commands from APK plugins through doPluggingCommand and carries them out in
 * the host, using the Activity given at construction as the Context for everything. Query commands
 * return account data, cookies, URLs and config values. Store commands save values the plugin
 * passes in. Action commands open ContainerActivity screens, start WeChat, QQ, Alipay or Heepay
 * flows, or run the post-login real-name check. Results go back to the caller in one of three
 * ways: as the return value, as a command sent through ApkPluggingManager, or to the game's
 * MatrixCallBack from CPCallBackMgr. The real-name check runs through startRealNameTest,
 * doSdkRealNameRegister, sendLoginAfterRealNameMsg, toCpLoginAfterRealNameMsgFromHost and
 * doLoginAfterCallback in that order. The WeChat and QQ paths end by relaunching the login intent
 * that PluginDispatcher holds as pending.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.alipay.sdk.app.PayTask;
import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.debug.QhSdkToggle2;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisCallback;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisDispatcher;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.RealNameQueryUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNameStore;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.core.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.core.qq.QQLoginHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinManager;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.settings.SettingsManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.gamecenter.sdk.support.wxlogin.LoginResult;
import com.qihoo.gamecenter.sdk.support.wxlogin.WxLoginHelper;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.stat.QHStatDo;
import com.qihoo360.mobilesafe.clearsdkwrapper.ProcessClearWrapper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PluggingCommandCallback so the plugin manager can route commands into
 * doPluggingCommand; each instance is bound to one Activity for the whole of its life.
 */
public class PluggingHostProxy implements PluggingCommandCallback {

    private static final String TAG = "PluggingHostProxy";
    /**
     * Host Activity from the constructor, used for every intent, toast and preference call in the
     * class; some paths return early when it is null, others use it directly.
     */
    private Activity mActivity = null;

    /**
     * Created on first use by getWxLoginHelper, which also calls startLogin on it that first time;
     * later WeChat authorizations reuse the same instance.
     */
    private WxLoginHelper helper;



    /**
     * Receives the WeChat result of an authorization started by command 20070 and resumes the
     * pending SDK login. A null result reports the text to the plugin and retries as failed. Code
     * 1 with a SendAuth.Resp stores the code and retries with it, returning before any toast. Any
     * other code retries as failed and then shows a toast. Code 1 without a SendAuth.Resp skips
     * the retry and only shows the toast.
     */
    private WxLoginHelper.LoginCallback wxLoginCallback = new WxLoginHelper.LoginCallback() {
        @Override
        public void onResult(LoginResult result) {
            if (result == null) {
                SdkLogger.logDebug(TAG, "WXLoginResult null !!! result="+result);
                sendWXauthResult("WXLoginResult null !!!");
                doRetryWXLogin(false, null);
                return;
            }
            try {
                // Reporting the response code to the plugin is wrapped so that an exception there
                // cannot stop the login retry that follows.
                wxauthQdas(result.baseResp);
            } catch (Exception e) {
             }
            SdkLogger.logDebug(TAG, "PluggingHostProxy 回调 resultcode="+result.code);
            if (1 == result.code) {
                if (result.baseResp != null && result.baseResp instanceof SendAuth.Resp) {
                    String code = ((SendAuth.Resp) result.baseResp).code;
                    SdkLogger.logDebug(TAG, "命令后获取到的  onResp() code="+code);
                    // The code is saved through LoginPrefs before doRetryWXLogin puts it into the
                    // login intent as weixin_code.
                    LoginPrefs.setWxCode(mActivity,code);
                    doRetryWXLogin(true, code);
                    return;
                }
            }else{
                doRetryWXLogin(false, null);
            }
            // When a message is present, the result code is appended in parentheses; for example,
            // message "denied" with code -4 gives "denied(-4)". A string built as "" plus a number
            // is never empty, so the parentheses are always added.
            if (!TextUtils.isEmpty(result.message)) {
                ToastHelper.showShortToast(mActivity, result.message
                         + (!TextUtils.isEmpty(""
                        + result.code) ? ("(" + result.code + ")") : ""));
            }else {
                ToastHelper.showShortToast(mActivity, "");
            }
        }
    };

    public PluggingHostProxy(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Builds the function-code 2052 intent that doSdkAntiAddictionQuery runs through
     * Matrix.execute. The token goes under access_token and the id under qihoo_user_id. Like the
     * registration intent, it is marked with real_name_from set to login_after.
     */
    private Intent getAntAddictionIntent(String token, String uid) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", token);
        bundle.putString("qihoo_user_id", uid);
        bundle.putInt("function_code", 2052);
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Opens the real-name registration screen for one qid at the given level. The level is
     * reported first, then the screen is launched through Matrix.invokeActivity. On finish, the
     * screen's data goes out as result 50044, the qid is marked as shown, the close is reported
     * and the stored real-name status is refreshed.
     */
    private void doSdkRealNameRegister(final String qid, final Context context, int minimumsmrzCode) {
        RegisterUtils.reportSmzCode(context, 2, minimumsmrzCode+"");
        // 打开实名制
        final Intent intent = getRealNameRegisterIntent(context, qid, minimumsmrzCode);
        Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                // 如果是从sdk内实名
                if ("login_after".equals(RealNameStore.getRealNameFrom(intent))) {
                    SdkLogger.logDebug("", data+"");
                    sendLoginAfterRealNameMsg(50044, data);
                }

                // This flag is what startRealNameTest reads for level 1: once it is set for the
                // qid, later logins send 50042 instead of reopening the screen.
                RealNameStore.setRealNameShow(mActivity,true,qid);
                RegisterUtils.reportSmzClose(context, 0);
                SdkLogger.logDebug(TAG, data+"");

                 SdkLogger.logDebug("fw_smtest", data+"");
                SdkLogger.logDebug("fw_smtest", "开始请求支付的实名制状态："+data);
                RealNameRegisterUtils.refreshRealNameStatus(context);
            }
        });
    }

    /**
     * Shares a web page described by the JSON from command 20075. A null bundle is ignored.
     * optString turns missing keys into empty strings, so a partial bundle is still shared. Any
     * exception from the share call is printed and dropped.
     */
    private void doShare640(JSONObject bundle){
        if (bundle == null){
            return;
        }
        try {
            String shareUrl = bundle.optString("share_url");
            String shareTitle = bundle.optString("share_title");
            String shareDesc = bundle.optString("share_desc");
            String share_type = bundle.optString("share_type");
            String previewImage = bundle.optString("share_icon");
            String bigImageUrl = bundle.optString("big_image_url");
            SupportUtils.shareWebPage(mActivity, //当前activity
                    shareUrl,//分享链接
                    shareTitle,
                    shareDesc,
                    previewImage,//分享缩略图
                    share_type,
                    bigImageUrl,
                    new IDispatcherCallback() {
                        @Override
                        public void onFinished(String res) {
                            SdkLogger.logDebug(TAG, "share res: ", res);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share variant for command 20047. It reads only the URL, title, description and share_id.
     * Both image arguments are null and the type argument is the fixed string "7".
     */
    private void doThirdShare(JSONObject bundle) {
        if (bundle == null){
            return;
        }
        try {
            String share_url = bundle.optString("share_url");
            String share_title = bundle.optString("share_title");
            String share_desc = bundle.optString("share_desc");
            String share_id = bundle.optString("share_id");
            SupportUtils.shareWithDetails(mActivity,
                    share_url,
                    share_title,
                    share_desc,
                    null,
                    null,
                    "7",
                    share_id,
                    new IDispatcherCallback() {
                        @Override
                        public void onFinished(String res) {
                            SdkLogger.logDebug(TAG, "share res: ", res);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs command 20022 by reading the URL from SupportConfig on each call.
     */
    private String getBBSUrl() {
        return SupportConfig.getBbsUrl(mActivity);
    }

    /**
     * Backs command 20023 in the same way as getBBSUrl.
     */
    private String getKefuUrl() {
        return SupportConfig.getKefuUrl(mActivity);
    }

    /**
     * Fallback login intent with only function code 257, used by the WeChat and QQ retries when
     * PluginDispatcher has no pending intent. It has no callback_id extra, so the CallbackRegistry
     * lookup that follows uses 0.
     */
    private Intent getLoginIntent() {
        final Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        return intent;
    }



    /**
     * Builds the function-code 260 intent used by doSdkRealNameRegister. screen_orientation is
     * true only when the passed context is in landscape at the moment the intent is built, and
     * smrzCode_style is fixed at 0.
     */
    private Intent getRealNameRegisterIntent(Context context, String qihooUserId, int minimumsmrzCode) {
        final Bundle bundle = new Bundle();
        final boolean isScreenLand = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        bundle.putBoolean("screen_orientation", isScreenLand);
        bundle.putString("", qihooUserId);
        bundle.putString("ui_background_pictrue", "");
        bundle.putInt("function_code", 260);
        bundle.putInt("", minimumsmrzCode);
        bundle.putInt("smrzCode_style", 0);
        Intent intent = new Intent(mActivity, ContainerActivity.class);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * This getter and the three below back commands 20018, 20019, 20017 and 20003, and each reads
     * CurrentUser at the time of the call.
     */
    private String getUserAccessToken() {
        return CurrentUser.getAccessToken();
    }

    private String getUserAccount() {
        return CurrentUser.getLoginAccount();
    }

    private String getUserQid() {
         return CurrentUser.getQid();
    }

    private String getUserQt() {
        return CurrentUser.getCookie();
    }

    /**
     * Command 20015: initializes CompetitionBulletinManager on the host Activity with the
     * "fuchuang" tag.
     */
    private void openFloatBoardWebview() {
        CompetitionBulletinManager.getInstance().init(mActivity, "fuchuang");
    }

    /**
     * 打开全屏WebView
     */
    private void openFullScreenWebview(String url) {
        // Uses the same function code 2049 as openWebView, but starts the screen directly with
        // startActivity and no callback; a null or empty url is sent as "".
        Intent intent = new Intent();
        if (!(mActivity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("screen_orientation", (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        intent.putExtra("page_url", TextUtils.isEmpty(url) ? "" : url);
        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }

    /**
     * Treats the QQ screen's result as success only when it parses as JSON and errno equals 1. An
     * empty string, bad JSON or any other errno gives false.
     */
    private boolean isQQDataSucc(String resultString) {
        if (TextUtils.isEmpty(resultString)) {
            return false;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resultString);

                int rq = JsonUtils.optInt(jsonObject, "errno");

                if (rq == 1) {
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Reports logged in only when the cookie, user name and nickname held by CookieUtils are all
     * non-empty. Commands 20080 and 20079 set the user name and nickname read here, and command
     * 20004 returns this result to the plugin.
     */
    protected boolean isLogined() {
        String cookie = CookieUtils.getCookie();
        // Despite its name, this local holds CookieUtils.getUserName().
        String accessToken = CookieUtils.getUserName();
        String nikename = CookieUtils.getNickname();
        SdkLogger.logDebug(TAG, "cookie:", TextUtils.isEmpty(cookie) ? "null" : cookie, ","
                + "accessToken:", TextUtils.isEmpty(accessToken) ? "null" : accessToken,
                "", TextUtils.isEmpty(nikename) ? "null" : nikename);
        if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(nikename)){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Command 20007: opens the URL in the function-code 2049 web screen, tagged with page_from set
     * to wukong, through LoginModuleUtils without a callback. A null context or an empty URL does
     * nothing.
     */
    protected void openWebView(Context context, String url) {
        if ((context != null) && (!TextUtils.isEmpty(url))) {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("screen_orientation", (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "wukong");
            LoginModuleUtils.invokeSdkActivity(context, intent, null);
            return;
        }
    }

    /**
     * The first call creates the helper and runs startLogin on it with the host Activity; later
     * calls return the same helper without running startLogin again.
     */
    private WxLoginHelper getWxLoginHelper() {
        if (helper == null) {
            helper = new WxLoginHelper();
            helper.startLogin(mActivity);
        }
        return helper;
    }

    /**
     * Command 20065 sends back a callback and its result as the list [callback, data]. A param
     * that is not an ArrayList of at least two items is ignored. The second item is cast to
     * String, so any other type throws a ClassCastException, which doPluggingCommand catches. Only
     * a first item that is an IDispatcherCallback gets called.
     */
    private void loginEndFromPlugin(Object obj) {
        SdkLogger.logDebug(TAG, obj+"");
        if (obj == null) {
            return;
        }
        ArrayList<Object> list = null;
        if (obj instanceof ArrayList) {
            list = (ArrayList<Object>) obj;
        }
        SdkLogger.logDebug(TAG, list+"");
        if (list == null || list.size() < 2) {
            return;
        }
        Object callback = list.get(0);
        SdkLogger.logDebug(TAG, callback+"");
        String data = (String) list.get(1);
        SdkLogger.logDebug(TAG, data+"");
        if (callback == null) {
            return;
        }
        if (callback instanceof  IDispatcherCallback) {
            ((IDispatcherCallback)callback).onFinished(data);
        }
    }

    /**
     * Command 20084: the same unpacking of [callback, data] as loginEndFromPlugin, differing only
     * in its log tags.
     */
    private void realnameQueryEndFromPlugin(Object obj) {
        SdkLogger.logDebug("start_realname_query", obj+"");
        if (obj == null) {
            return;
        }
        ArrayList<Object> list = null;
        if (obj instanceof ArrayList) {
            list = (ArrayList<Object>) obj;
        }
        SdkLogger.logDebug("start_realname_query", list+"");
        if (list == null || list.size() < 2) {
            return;
        }
        Object callback = list.get(0);
        SdkLogger.logDebug("start_realname_query", callback+"");
        String data = (String) list.get(1);
        SdkLogger.logDebug("main_query_antandition", data+"");
        if (callback == null) {
            SdkLogger.logDebug("main_query_antandition", "");
            return;
        }
        if (callback instanceof  IDispatcherCallback) {
            ((IDispatcherCallback)callback).onFinished(data);
        }
    }

    /**
     * Command 20083: again the same [callback, data] unpacking, with its own log tags.
     */
    private void realnameEndFromPlugin(Object obj) {
        SdkLogger.logDebug("start_realname_test", obj+"");
        if (obj == null) {
            return;
        }
        ArrayList<Object> list = null;
        if (obj instanceof ArrayList) {
            list = (ArrayList<Object>) obj;
        }
        SdkLogger.logDebug("start_realname_test", list+"");
        if (list == null || list.size() < 2) {
            return;
        }
        Object callback = list.get(0);
        SdkLogger.logDebug("start_realname_test", callback+"");
        String data = (String) list.get(1);
        SdkLogger.logDebug("main_query_antandition", data+"");
        if (callback == null) {
            SdkLogger.logDebug("main_query_antandition", "");
            return;
        }
        if (callback instanceof  IDispatcherCallback) {
            ((IDispatcherCallback)callback).onFinished(data);
        }
    }

    /**
     * Last step of the real-name chain, also reached directly by command 20085: passes the data to
     * the game's MatrixCallBack as code 2093. The value "realname_interrupt" is dropped, and
     * nothing happens while mActivity or the callback is null.
     */
    public void doLoginAfterCallback(String data) {
        if ("realname_interrupt".equals(data)) {
            return;
        }
        SdkLogger.logDebug("", mActivity+"");
        if (mActivity == null) {
            return;
        }
        CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
        SdkLogger.logDebug("", callback+"");
        if (callback != null) {
            callback.execute(mActivity, 2093, data);
            return;
        }
    }


    /**
     * Command 20034: here the list order is [extra, callback], the reverse of loginEndFromPlugin.
     * The casts are unchecked, so a param of the wrong shape throws and doPluggingCommand catches
     * it. A null callback is skipped.
     */
    public void returnCpExcuteCallback(Object param) {
        if (param == null) {
            return;
        }
        SdkLogger.logDebug("haimayun", "接收到来自插件的请求，需要调用CP的回调");
        ArrayList list = (ArrayList) param;
        if (list.size() < 2) {
            return;
        }
        String extra = (String) list.get(0);
        IDispatcherCallback cpCallback = (IDispatcherCallback) list.get(1);
        if (cpCallback == null) {
            return;
        }
        cpCallback.onFinished(extra);
    }

    /**
     * Converts the QQ screen's raw result into the success flag that doRetryQQLogin needs.
     */
    private void dealQQResult(String qqResult) {
        doRetryQQLogin(isQQDataSucc(qqResult));
    }

    /**
     * Runs after the QQ install check in command 20076. It opens function code 271 and passes that
     * screen's result to dealQQResult, which relaunches the pending login.
     */
    private void openQQView() {
        SdkLogger.logDebug(TAG, "openQQView()  1");
        if (mActivity == null) {
            return;
        }
        SdkLogger.logDebug(TAG, "openQQView()  2");
        final Intent intent = new Intent();
        intent.putExtra("function_code", 271);
        intent.putExtra("is_in_sdk_call", true);
        Matrix.invokeActivity(mActivity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                SdkLogger.logDebug("fanweiss", data+"");
                dealQQResult(data);
            }
        });
    }

    /**
     * Resumes the SDK login that handed off to WeChat. PluginDispatcher's pending intent and
     * callback are preferred. Without an intent, a fresh 257 intent is used. Without a callback,
     * one is looked up in CallbackRegistry by callback_id, which is 0 when absent. Success adds
     * sf_login_type weixin and the code; failure adds sf_login_failed. The pending intent object
     * itself is changed, so its earlier extras stay alongside the new ones.
     */
    private void doRetryWXLogin(boolean wxresult, String wxcode) {

        IDispatcherCallback callback = PluginDispatcher.pendingCallback;
        Intent intent = PluginDispatcher.pendingIntent;
        if (intent == null) {
            intent = getLoginIntent();
        }
        if (callback == null) {
            callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
        }
        if (wxresult) {
            intent.putExtra("sf_login_type", "weixin");
            intent.putExtra("weixin_code", wxcode);
        } else {
            intent.putExtra("sf_login_failed", true);
        }
        LoginModuleUtils.invokeSdkActivity(mActivity, intent, callback);
    }

    /**
     * Turns the WeChat errCode into the text sent to the plugin: ERR_OK sends "0", ERR_USER_CANCEL
     * sends "1", and every other code sends an empty string.
     */
    private void wxauthQdas(BaseResp reqs) {
        if (reqs == null) {
            return;
        }
        switch (reqs.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                sendWXauthResult("0");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                sendWXauthResult("1");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                sendWXauthResult("");
                break;
            default:
                sendWXauthResult("");
                break;
        }
    }

    /**
     * Every WeChat authorization report goes to the plugin as command 25, using the same 1 and 31
     * arguments as the other host-to-plugin messages in this class.
     */
    private void sendWXauthResult(String wxresult) {
        ApkPluggingManager.getInstance().doPluggingCommand(1, 31, 25, wxresult);
    }

    /**
     * Command 20069. quitCode defaults to 0 when missing. A non-zero value also clears the float
     * window's login state, releases the float window and calls QHStatDo.OnExit. System message
     * polling is stopped in every case, and the callback registered under callback_id, if any,
     * receives quitData last.
     */
    private void doQuitCallback(Intent intent) {
        if (intent == null) {
            SdkLogger.logDebug(TAG, "quit callback intent is empty,so return.");
            return;
        }
        int quitCode = intent.getIntExtra("quitCode", 0);
        String quitData = intent.getStringExtra("quitData");

        IDispatcherCallback callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));

        if (quitCode != 0) {
            SettingsManager.getInstance(mActivity).syncLoginStatusToFloatWindow(false);
            FloatWindowManager.getInstance().release();
            QHStatDo.OnExit();
        }
        SystemMessageMgr.getInstance(mActivity).stopQueryAndClear();
        if (callback != null) {
            callback.onFinished(quitData);
        }
    }

    /**
     * QQ counterpart of doRetryWXLogin, with the same fallback for the intent and the callback. If
     * QQ reports success but the open id or token is empty, neither the qq extras nor
     * sf_login_failed are added, and the login screen is relaunched with the intent unchanged.
     */
    private void doRetryQQLogin(boolean qqresult) {

        IDispatcherCallback callback = PluginDispatcher.pendingCallback;
        Intent intent = PluginDispatcher.pendingIntent;
        if (intent == null) {
            intent = getLoginIntent();
        }
        if (callback == null) {
            callback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
        }
        if (qqresult) {
            String qqOpenId = QQLoginHelper.getOpenId();
            String qqAccessToken = QQLoginHelper.getAccessToken();
            if (!TextUtils.isEmpty(qqOpenId) && !TextUtils.isEmpty(qqAccessToken)) {
                //调用QQ登录是成功的
                intent.putExtra("sf_login_type", "qq");
                intent.putExtra("qq_openid", qqOpenId);
                intent.putExtra("qq_access", qqAccessToken);
            }
        } else {
            intent.putExtra("sf_login_failed", true);
        }
        LoginModuleUtils.invokeSdkActivity(mActivity, intent, callback);
    }

    /**
     * Command 20008: param is the order string for PayTask.payV2. That call returns only when the
     * payment ends, so it runs on a new thread, and its result map is sent to the current plugin
     * as command 13. A null Activity or null param is only logged. The result is logged key by key
     * only while QhSdkToggle's log flag is on.
     */
    private void startAlipay(final Object param) {
        if (null == mActivity || null == param) {
            SdkLogger.logDebug(TAG, "startAlipay mActivity=" + mActivity);
            SdkLogger.logDebug(TAG, "startAlipay paramObj=" + param);
            return;
        }

        final String payInfo = (String) param;

        Thread aliPayThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                if (QhSdkToggle.getInstance().isLog()) {
                    for (String key : result.keySet()) {
                        String value = result.get(key);
                        SdkLogger.logDebug(TAG, "alipay_result--key:" + key + " value:" + value);
                    }
                }
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(13, result);
            }
        };
        aliPayThread.start();
    }

    /**
     * Command 20048: reads four strings and the plugin Activity from a JSONObject, then calls
     * HPlugin.pay with "token,agent,bill,paytype". getString throws at the first missing key and
     * the exception is swallowed, so later fields stay empty. For example, with no agent_billid
     * the param is "t1,a1,,p1" and the activity is null. The key angent_id is read exactly as
     * spelled.
     */
    protected void startHeepay(Object payInfo) {
        JSONObject json = (JSONObject) payInfo;
        String billId = "";
        String payType = "";
        String tokenId = "";
        String agentId = "";
        Activity activity = null;

        try {
            tokenId = json.getString("token_id");
            payType = json.getString("paytype");
            agentId = json.getString("angent_id");
            billId = json.getString("agent_billid");
            activity = (Activity) json.get("plugin_activity");
        } catch (Exception e) {

        }

        SdkLogger.logDebug("", "plugin heepay json:" + json + "," + activity);
        String param = tokenId + "," + agentId + "," + billId + "," + payType;

        SdkLogger.logDebug("", "heepay params:" + param);
        HPlugin.pay(activity, param);
    }

    /**
     * Command 20028: dispatches function code 265, with the SDK version code as insdk_version,
     * through a new PluginDispatcher and no callback; a null context does nothing.
     */
    private void logoutFromCommand(Context context){
        if (context == null){
            return;
        }
        SdkLogger.logDebug("logout_from_apk","母体开始处理退出登录：logoutFromCommand");
        Intent intent = new Intent();
        intent.putExtra("function_code", 265);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        final PluginDispatcher dispatcher = new PluginDispatcher();
        dispatcher.dispatch(context, 265, intent, null);
    }

    /**
     * Single entry point for plugin commands. Query commands return their value, store commands
     * (20061 to 20063, 20066, 20079, 20080) return the param back, and most actions return null.
     * Branches with no return fall through to the final null. An exception in any branch, such as
     * a ClassCastException from a param of the wrong type, is logged and also produces null.
     */
    @Override
    public Object doPluggingCommand(Integer desPlugin, Integer srcPlugin, Integer commandCode, Object param) {
        SdkLogger.logDebug("PluggingHostProxy", "[doPluggingCommand] command=" + commandCode);

        try {
            // Command 20004 returns a Boolean.
            if (commandCode == 20004) {
                SdkLogger.logDebug(TAG, "[doPluggingCommand] 是否是登录状态");
                boolean isLogined = isLogined();
                return isLogined;
            } else if (commandCode == 20005) {
                startLogin(mActivity);
                return null;
            } else if (commandCode == 20007) {
                String str = (String) param;
                openWebView(mActivity, str);
                return null;
            } else if (commandCode == 20048) {
                startHeepay(param);
                return null;
            } else if (commandCode == 20008) {
                startAlipay(param);
                return null;
            } else if (commandCode == 20002) {
                String baiduUin = DeviceUtils.getBaiduUin();
                return baiduUin;
            } else if (commandCode == 20021) {
                String channelMsg = DeviceUtils.getChannelMsg();
                return channelMsg;
            } else if (commandCode == 20016) {
                SdkLogger.logDebug(TAG, "执行游戏加速");
                // Command 20016 needs the param to be an Activity; it is handed to
                // ProcessClearWrapper.
                new ProcessClearWrapper((Activity) param).boot();
                return null;
            } else if (commandCode == 20014) {
                SdkLogger.logDebug(TAG, "");
                openFullScreenWebview((String) param);
                return null;
            } else if (commandCode == 20015) {
                SdkLogger.logDebug(TAG, "");
                openFloatBoardWebview();
                return null;
            } else if (commandCode == 20017) {
                String qid = getUserQid();
                return qid;
            } else if (commandCode == 20088) {
                String qid = QhOaidUtils.sQoaid;
                SdkLogger.logDebug("vivi","getOaid GET :"+qid);
                return qid;
            } else if (commandCode == 20089) {
                String m2 = null;
                // The return inside finally sends back m2 whether or not getM2 threw, giving null
                // in the failure case.
                try {
                    m2 = QHStatAgent.getM2(mActivity);
                    SdkLogger.logDebug("vivi", m2+"");
                } catch (Exception e) {
                }finally {
                    return m2;
                }
            } else if (commandCode == 20003) {
                String qt = getUserQt();
                return qt;
            } else if (commandCode == 20063) {
                SdkLogger.logDebug(TAG, "插件向母体保存qid的obj =" + null);
                 Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                // The qid is saved only when param is a String, but param is returned either way,
                // so the return value does not show whether anything was stored; the nickname,
                // username and token branches below behave the same.
                if (paramObj instanceof String) {
                    String qid = (String)paramObj;
                    SdkLogger.logDebug(TAG, "" + qid);
                    CookieUtils.saveQid(mActivity,qid);

                }
                return param;
            }else if(commandCode == 20079){
                SdkLogger.logDebug(TAG, "插件向母体保存nickname的obj =" + null);
                Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String nickname = (String)paramObj;
                    SdkLogger.logDebug(TAG, "获取插件向母体发命令保存的nickname "+nickname);
                    CookieUtils.setNickname(nickname);
                }
                return param;
            }else if(commandCode == 20080){
                SdkLogger.logDebug(TAG, "插件向母体保存username的obj =" + null);
                Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String username = (String)paramObj;
                    SdkLogger.logDebug(TAG, "获取插件向母体发命令保存的username "+username);
                    CookieUtils.setUserName(username);
                }
                return param;
            }else if(commandCode == 20066){
                SdkLogger.logDebug(TAG, "插件向母体保存token的obj =" + null);
                Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String token = (String)paramObj;
                    SdkLogger.logDebug(TAG, "获取插件向母体发命令保存的token "+token);
                    CookieUtils.setToken(token);
                }
                return param;
            } else if (commandCode == 20064) {
                SdkLogger.logDebug(TAG, "插件向母体发送清除数据的命令");
                try {
                    // Command 20064 clears CurrentUser; a failure is printed and the branch falls
                    // through to return null.
                    CurrentUser.resetAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (commandCode == 20061) {
                SdkLogger.logDebug(TAG, "插件向母体保存cookie的obj =" + null);
                Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String[]:" + (paramObj instanceof String[]));
                // Command 20061 expects a String[] for saveCookies, while 20062 below takes a
                // single String for setCookie.
                if (paramObj instanceof String[]) {
                    String[] cookie = (String[]) paramObj;
                    SdkLogger.logDebug(TAG, "获取插件向母体发命令保存的 cookies " + cookie);
                    CurrentUser.saveCookies(cookie);
                }
                return param;
            } else if (commandCode == 20062) {
                SdkLogger.logDebug(TAG, "插件向母体保存cookie的 obj =" + param);
                Object paramObj = param;
                SdkLogger.logDebug(TAG, "paramObj instanceof String:" + (paramObj instanceof String));
                if (paramObj instanceof String) {
                    String cookie = (String) paramObj;
                    SdkLogger.logDebug(TAG, "获取插件向母体发命令保存的 cookies " + cookie);
                    CurrentUser.setCookie(cookie);
                }
                return param;
            } else if (commandCode == 20019) {
                String account = getUserAccount();
                return account;
            } else if (commandCode == 20018) {
                String accessToken = getUserAccessToken();
                return accessToken;
            } else if (commandCode == 20020) {
                // Command 20020 only logs its param; the account switch itself is left to the
                // game's callback.
                SdkLogger.logDebug(TAG, "执行切换账号:" + (String) param);
                dologinSwitchAccounts();
                return null;
            } else if (commandCode == 20022) {
                String bbsUrl = getBBSUrl();
                return bbsUrl;
            } else if (commandCode == 20023) {
                String kefuUrl = getKefuUrl();
                return kefuUrl;
            } else if (commandCode == 20024) {
                SdkLogger.logDebug(TAG, "修改自动登录配置文件" + (String) param);
                try {
                    // Command 20024 stores param as try_auto_login in the autologin_config file;
                    // command 20025 reads it back, with "1" when nothing was ever written.
                    PrefsHelper.putStringToFile(mActivity, "try_auto_login", (String) param, "autologin_config");
                } catch (Exception e) {
                }
                return null;
            } else if (commandCode == 20025) {
                SdkLogger.logDebug(TAG, "获取自动登录配置文件");
                String autoLogin = PrefsHelper.getStringFromFile(mActivity, "try_auto_login", "1", "autologin_config");
                SdkLogger.logDebug(TAG, "获取自动登录配置文件: " + autoLogin);
                return autoLogin;
            } else if (commandCode == 20026) {
                return CurrentUser.getUserName();
            } else if (commandCode == 20081) {
                return CurrentUser.getNickname();
            } else if (commandCode == 20027) {
                return CurrentUser.getDisplayAccount();
            } else if (commandCode == 20028) {
                logoutFromCommand((Context) param);
            } else if (commandCode == 20029) {
                String toast = (String) param;
                if (toast != null && toast.length() > 0) {
                    // The toast is shown on ApkPluggingManager's work Activity rather than
                    // mActivity; null or empty text shows nothing.
                    ToastHelper.showToastWithGravity(ApkPluggingManager.getInstance().getWorkActivity(), toast, Gravity.BOTTOM);
                }
            } else if (commandCode == 20030) {
                // Commands 20030 and 20031 set the system message list's showing flag to false and
                // true respectively.
                SystemMessageMgr.getInstance(mActivity).setListShowing(false);
            } else if (commandCode == 20031) {
                SystemMessageMgr.getInstance(mActivity).setListShowing(true);
            } else if (commandCode == 20033) {
                Boolean result = findCpCallback(param);
                return result;
            } else if (commandCode == 20034) {
                returnCpExcuteCallback(param);
            } else if (commandCode == 20035) {
                doPayCallback(param);
                return null;
            } else if (commandCode == 20038) {
                SdkLogger.logVerbose("", "unbind bank refresh");
                // Command 20038 resets AliPayQuickOrderTask and marks its cards for refresh.
                AliPayQuickOrderTask.reset();
                AliPayQuickOrderTask.setNeedRefreshCards(true);
                return null;
            } else if (commandCode == 20086) {
                // Command 20086 opens the registration screen at level 3 without first querying
                // the real-name status.
                doSdkRealNameRegister(getUserQid(), mActivity, 3);
                return null;
            } else if (commandCode == 20037) {
                // Command 20037: param is the level. When logged in, a non-zero level starts
                // startRealNameTest, and level 0 refreshes the status and reports 50040. When not
                // logged in, nothing is sent. A non-Integer param reports 50041 with its text. For
                // example, level 2 while logged in runs the query and opens registration if the
                // status is 0.
                if (param instanceof Integer) {
                    Integer num = (Integer) param;
                    int minimumsmrzProgressCode = 0;
                    SdkLogger.logDebug(TAG, "" + getUserAccessToken() + "" + getUserQid());
                    if (isLogined()) {
                        if (num != minimumsmrzProgressCode) {
                            startRealNameTest(getUserAccessToken(), getUserQid(), num);
                        } else {
                            RealNameRegisterUtils.refreshRealNameStatus(mActivity);
                            SdkLogger.logDebug("", "通知插件中登录后给cp的实名回调是no check 状态");
                            sendLoginAfterRealNameMsg(50040, null);
                        }
                    }
                } else {
                    SdkLogger.logDebug(TAG, "打开实名制时传递参数有误==" + (param == null ? null : param.toString()));
                    String data = "" + (param != null ? param.toString() : "");
                    SdkLogger.logDebug("", "");
                    sendLoginAfterRealNameMsg(50041, data);
                }
                return null;
            } else if (commandCode == 20041) {
                SdkLogger.logDebug(TAG, "支付插件命令====开始了");
                // Command 20041: the plugin gets command 22 with null right away when no check is
                // needed or when checkRealNameBeforePay returns false. Otherwise command 22
                // arrives later, carrying the real-name screen's data through the callback.
                if (RealNameRegisterUtils.isNeedFcm(mActivity, getUserQid())) {
                    boolean checkRealNameBeforeShop = RealNameRegisterUtils.checkRealNameBeforePay(mActivity, new IDispatcherCallback() {
                        @Override
                        public void onFinished(String data) {
                            SdkLogger.logDebug("fw_smtest", "");
                            SdkLogger.logDebug(TAG, "关闭支付插件调起的实名制：" + data);
                            ApkPluggingManager.getInstance().doPluggingCommand
                                    (1, 31, 22, data);
                        }
                    });
                    if (!checkRealNameBeforeShop) {
                        SdkLogger.logDebug(TAG, "没有打开 实名制");
                        ApkPluggingManager.getInstance().doPluggingCommand
                                (1, 31, 22, null);
                    }
                } else {
                    SdkLogger.logDebug(TAG, "压根不能调起的实名制");
                    ApkPluggingManager.getInstance().doPluggingCommand
                            (1, 31, 22, null);
                }
                return null;
            } else if (commandCode == 20102) {
                SdkLogger.logDebug("Sim_login", "china mobile start");
                // Command 20102 only shows a toast.
                ToastHelper.showShortToast(mActivity, "不支持移动登录");
                return null;
            } else if (commandCode == 20039) {
                // Command 20039 opens function code 1037 in a new task, using the Activity's
                // current orientation.
                final Bundle bundle = new Bundle();
                bundle.putInt("function_code", 1037);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                final boolean isScreenLand = (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                intent.putExtra("screen_orientation", isScreenLand);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
                return null;
            } else if (commandCode == 20040) {
                // Command 20040 opens function code 2091 in a new task, in portrait, with an empty
                // title and URL-data loading turned off.
                Intent intent = new Intent();
                intent.putExtra("function_code", 2091);
                final String bindingTitle = "";
                intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", bindingTitle);
                intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
                intent.putExtra("screen_orientation", false);
                intent.putExtra("is_in_sdk_call", true);
                intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_in_sdk_call", true);
                mActivity.startActivity(intent);
                return null;
            } else if (commandCode == 20043) {
                // Command 20043 is accepted and does nothing.
                return null;
            } else if (commandCode == 20042) {
                Object componentDispatchId = null;
                // Command 20042 returns GameUnionHelper's result for a String app id, and null for
                // any other param.
                if (param != null && param instanceof String) {
                    String appId = (String) param;
                    componentDispatchId = GameUnionHelper.handleGameUnionUrl(mActivity, appId);
                }
                return componentDispatchId;
            } else if (commandCode == 20047) {
                doThirdShare((JSONObject) param);
                return null;
            } else if (commandCode == 20075) {
                doShare640((JSONObject) param);
                return null;
            } else if (commandCode == 20065) {
                SdkLogger.logDebug(TAG, "");
                loginEndFromPlugin(param);
                return null;
            } else if(commandCode == 20084) {
                SdkLogger.logDebug("main_query_antandition", "");
                realnameQueryEndFromPlugin(param);
                return null;
            } else if(commandCode == 20083) {
                SdkLogger.logDebug("main_query_antandition", "");
                realnameEndFromPlugin(param);
                return null;
            } else if(commandCode == 20085) {
                SdkLogger.logDebug("", "");
                String data = "";
                // Command 20085 turns a non-String param into "" before calling
                // doLoginAfterCallback.
                if (param != null && param instanceof String) {
                    data = (String) param;
                }
                doLoginAfterCallback(data);
                return null;
            } else if (commandCode == 20067) {
                // Command 20067 returns the deeplink whitelist map from SupportConfig.
                HashMap<String, String> data = SupportConfig.getDeeplinkWhitelist(mActivity);
                return data;
            } else if (commandCode == 20068) {
                SdkLogger.logDebug(TAG, "登录插件命令====开始了");
                // Command 20068 ignores the verification screen's data; when the screen finishes,
                // it only refreshes the stored real-name status.
                RealNameRegisterUtils.launchLoginAfterVerify(mActivity, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        // 更新数据
                        RealNameRegisterUtils.refreshRealNameStatus(mActivity);
                    }
                });
                return null;
            } else if (commandCode == 20070) {
                SdkLogger.logDebug(TAG, "PluggingHostProxy 插件里微信发起授权，在母体中进行授权");
                ToastHelper.showShortToast(mActivity, "正在打开微信...");
                // This local shadows the field; getWxLoginHelper returns the field, creating it if
                // needed.
                WxLoginHelper helper = getWxLoginHelper();
                // When WeChat is unsupported, an empty result is reported to the plugin and the
                // pending login is relaunched with sf_login_failed.
                if (!helper.isWxSupported()) {
                    sendWXauthResult("");
                    Log.e("weixin", "判断微信或支付宝是否存在失败。也许你的android targetSdk>=31,所以请检查是否在AndroidManifest.xml中配置了<queries>节点");
                    doRetryWXLogin(false, null);
                } else {
                    helper.loginWithCallback(mActivity, wxLoginCallback);
                }
                return null;
            }else if (commandCode == 20076) {
                SdkLogger.logDebug(TAG, "PluggingHostProxy 插件里QQ发起授权，在母体中进行授权");
                QQLoginHelper qqLogin = QQLoginHelper.getInstance(mActivity);
                // A null helper or QQ not installed shows a toast, retries the login as failed and
                // returns before openQQView.
                if (qqLogin == null || !qqLogin.isQQInstalled(mActivity)) {
                    ToastHelper.showShortToast(mActivity, "检查QQ是否安装");
                    doRetryQQLogin(false);
                    return null;
                }
                ToastHelper.showShortToast(mActivity, "");
                openQQView();
            } else if(commandCode == 20069) {
                // Command 20069 casts param to Intent; a null Intent is handled inside
                // doQuitCallback.
                doQuitCallback((Intent) param);
            }else if (commandCode == 20071) {
                SdkLogger.logDebug(TAG, "open onNetDiagnose!!!!");
                // Command 20071 starts diagnosis for ChannelStore.openapiGroup; completion is only
                // logged.
                DiagnosisDispatcher.getInstance().start(mActivity,
                        ChannelStore.openapiGroup, new DiagnosisCallback() {
                            @Override
                            public void onFinish() {
                                SdkLogger.logDebug(TAG, "onNetDiagnoseFinish!");
                            }
                        });
            } else if (commandCode == 20073) {
                    try {
                        // Command 20073 uses a Boolean param as the phone-bind flag; any other
                        // param, including null, or any exception sets the flag to true.
                        if(param != null && param instanceof  Boolean){
                            Boolean isNecessary = (Boolean) param;
                            CurrentUser.setPhoneBindRequired(isNecessary);
                        }else{
                            CurrentUser.setPhoneBindRequired(true);
                        }
                    } catch (Exception e) {
                        CurrentUser.setPhoneBindRequired(true);
                    }
            } else if (commandCode == 20100) {
                try{
                     // Command 20100 reports a String param through DebugHelper.reportError and
                     // ignores anything else.
                     if(param != null && param instanceof  String){
                        String message = (String) param;
                        DebugHelper.reportError(message);
                    }
                }catch (Exception e){
                }
            } else if (commandCode == 20101) {
                try{
                    // Command 20101 expects [orderId, totalMoney as a Double, optional Map]. A
                    // third item that is not a Map is replaced by an empty map. A null or
                    // non-Double amount throws, and the whole report is skipped without logging.
                    // For example, ["o1", 6.0] calls reportPay("o1", 6.0, {}).
                    ArrayList<Object> objs = (ArrayList<Object>) param;
                    if(objs != null && objs.size() >=2 ){
                        String orderId = (String) objs.get(0);
                        double totalMoney = (Double) objs.get(1);
                        Map<String,Object> productLines = new HashMap<String, Object>();
                        try{
                            if(objs.size() >= 3){
                                productLines = (Map<String, Object>) objs.get(2);
                            }
                        }catch (Exception e){
                            productLines  = new HashMap<String, Object>();
                        }
                        DebugHelper.reportPay(orderId,totalMoney,productLines);
                    }
                }catch (Exception e){
                }
            } else if (commandCode == 20072) {
                // Command 20072 returns the WeChat app id from SupportUtils.
                return SupportUtils.getWeixinAppId(mActivity);
            }else if (commandCode == 20082) {
                // Command 20082 returns isDudai() from a newly created QhSdkToggle2.
                Object dudai = new QhSdkToggle2().isDudai();
                SdkLogger.logDebug("rita_dudai", "host get state！！！");
                SdkLogger.logDebug("rita_dudai", dudai+"");
                return dudai;
            }else if(commandCode == 20087){
                // Command 20087 returns Matrix.isFromMarket().
                return Matrix.isFromMarket();
            }
         } catch (Exception e) {
            // Every branch ends here on an exception, after which the method returns null.
            SdkLogger.logDebug(TAG, "[doPluggingCommand] command=" + commandCode + "，发生异常："+e.toString());
        }
        return null;
    }

    /**
     * Command 20035: param is an Intent that is launched in ContainerActivity. A callback is
     * registered and its id stored as callback_id. When the screen finishes, its data goes to the
     * current plugin as command 23, is saved on the same intent as main_plugin_wallet_pay_result,
     * and that intent is sent to the host handler as 50005.
     */
    public void doPayCallback(Object param) {
        if (param == null) {
            return;
        }
        final Intent intent = (Intent) param;
        intent.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                SdkLogger.logDebug("", "data:" + data);
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(23, data);
                intent.putExtra("main_plugin_wallet_pay_result",data);
                ApkPluggingManager.getInstance().sendCommandToHostHandler(
                        1,
                        31,
                        50005,
                        intent);
            }
        }));
        intent.setClassName(mActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mActivity.startActivity(intent);
    }

    /**
     * Command 20033: param is an Integer callback id, and the result is true only when
     * PluginCallbackRegistry holds a callback for it. A non-Integer param throws a
     * ClassCastException, so doPluggingCommand returns null instead of a Boolean.
     */
    public Boolean findCpCallback(Object param) {
        Boolean result = false;
        if (param == null) {
            return result;
        }
        Integer intentCallBackId = (Integer) param;
        IDispatcherCallback cpCallback = PluginCallbackRegistry.getInstance().getCallback(intentCallBackId);
        if (cpCallback != null) {
            result = true;
        }

        return result;
    }


    /**
     * Routes a real-name result code. When the plugin is working and its main version is at least
     * 2260, the code and data go to the plugin as a command; otherwise the host formats the result
     * itself. For example, plugin version 2250 with 50043 goes to
     * toCpLoginAfterRealNameMsgFromHost.
     */
    private void sendLoginAfterRealNameMsg(final int commandCode, String data) {
        if (ApkPluggingManager.apkPluginIsWork() && ApkPluggingManager.getInstance().getMainPluginV() >= 2260) {
            SdkLogger.logDebug("", "插件可用并且是支持的插件");
            ApkPluggingManager.getInstance().doPluggingCommand(1, 31, commandCode, data);
        } else {
            toCpLoginAfterRealNameMsgFromHost(commandCode, data);
        }
    }

    /**
     * Host-side formatting. 50040 and 50041 blank the data, 50042 to 50044 parse it with
     * RealNameQueryUtils, and any other code keeps the data as given. An empty outcome is replaced
     * by the fixed -3002 JSON error, so 50040 always produces that error. The result reaches the
     * game through doLoginAfterCallback as code 2093.
     */
    public void toCpLoginAfterRealNameMsgFromHost(int commandCode, String data) {
        String result = "{\"error_code\":-3002, \"error_msg\":\"实名查询异常，请手动调用查询接口查询\"}";
        if (commandCode == 50040) {
            data = "";
        } else if (commandCode == 50041) {
            data = "";
        } else if (commandCode == 50044) {
            data = RealNameQueryUtils.parseRealNameResult(data);
        } else if (commandCode == 50042 || commandCode == 50043) {
            data = RealNameQueryUtils.parseRealNameResult(data);
        }
        if (!TextUtils.isEmpty(data)) {
            result = data;
        }
        SdkLogger.logDebug("", "toCpLoginAfterRealNameMsgFromHost："+result);
        SdkLogger.logDebug("", result+"");
        doLoginAfterCallback(result);
    }

    /**
     * Ends command 20020 by asking the game's MatrixCallBack to run code 258 with no data; nothing
     * happens while mActivity or the callback is null.
     */
    public void dologinSwitchAccounts() {
        SdkLogger.logDebug(TAG, "执行切换账号:mActivity=" + mActivity);
        if (mActivity == null) {
            return;
        }
        CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
        SdkLogger.logDebug(TAG, callback + "");
        if (callback != null) {
            callback.execute(mActivity, 258, null);
            return;
        }
    }

    /**
     * Passes code 257 to the game's MatrixCallBack when one is registered, and otherwise opens the
     * SDK login screen through startLogin.
     */
    protected void doLoginAccount() {
        if (mActivity == null) {
            SdkLogger.logDebug(TAG, "doLoginAccount context为null");
            return;
        }
        CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
        if (callback != null) {
            callback.execute(mActivity, 257, null);
            return;
        } else {
            startLogin(mActivity);
        }
    }

    /**
     * Runs the function-code 2052 query through Matrix.execute and hands the raw response text to
     * the given callback.
     */
    protected void doSdkAntiAddictionQuery(String accessToken, String userName, final IDispatcherCallback callback) {
        final Intent intent = getAntAddictionIntent(accessToken, userName);
        Matrix.execute(mActivity, intent, callback);
    }

    /**
     * Queries the real-name status, then decides whether to open registration. The status comes
     * from content.ret[0].status when error_code is 0 and is stored with RealNameStore.setFcmKey.
     * Only status 0 means registration is needed. A missing content or ret throws a JSONException,
     * which is caught and leaves the need unset.
     */
    private void startRealNameTest(String accessToken, final String qid, final int smrzCode) {
        SdkLogger.logDebug(TAG, "开始实名验证======");
        doSdkAntiAddictionQuery(accessToken, qid, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                SdkLogger.logDebug(TAG, data+"");
                // Used only as a mutable holder that the parsing block can set inside this
                // callback.
                final AtomicBoolean needRealName = new AtomicBoolean(false);
                SdkLogger.logDebug(TAG, "是否实名验证isNeedRealName start==："+needRealName.get());
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // 请求成功
                        if (jsonObject.optInt("error_code") == 0) {
                            JSONObject contentObj = jsonObject.getJSONObject("content");
                            if (contentObj != null) {
                                JSONArray jsonArray = contentObj.getJSONArray("ret");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject accountObj = (JSONObject) jsonArray.getJSONObject(0);
                                    int status = accountObj.optInt("status");
                                    SdkLogger.logDebug("fw_smtest", "保存当前实名信息到本地："+data);
                                    RealNameStore.setFcmKey(mActivity,status,qid);

                                    switch (status) {
                                        // 无此用户数据
                                        case 0:
                                            needRealName.set(true);
                                            SdkLogger.logDebug(TAG, "无此用户数据");
                                            break;
                                        case 1:
                                            SdkLogger.logDebug(TAG, "");
                                            break;
                                        case 2:
                                            SdkLogger.logDebug(TAG, "");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SdkLogger.logDebug(TAG, e.toString()+"");
                    }
                }
                SdkLogger.logDebug(TAG, "是否实名验证isNeedRealName：end=="+needRealName.get());
                // 依据状态来
                if (needRealName.get()) {
                    if (smrzCode == 0) {
                        SdkLogger.logDebug(TAG, "");
                    } else if (smrzCode == 1) {
                        SdkLogger.logDebug(TAG, "");
                        if (!RealNameStore.isRealNameShow(mActivity, qid)) {
                            doSdkRealNameRegister(qid, mActivity, smrzCode);
                        } else {
                            SdkLogger.logDebug("", "");
                            sendLoginAfterRealNameMsg(50042, data);
                        }
                    } else if (smrzCode == 2 || smrzCode == 3) {
                        SdkLogger.logDebug(TAG, "每次登录认证和不可直接跳过");
                        doSdkRealNameRegister(qid, mActivity, smrzCode);
                    }
                } else {
                    // Without a need, 50043 is sent with the raw response and the stored status is
                    // refreshed.
                    SdkLogger.logDebug("", "");
                    sendLoginAfterRealNameMsg(50043, data);
                    SdkLogger.logDebug(TAG, "");
                    RealNameRegisterUtils.refreshRealNameStatus(mActivity);
                }
            }
        });
    }




    /**
     * Backs command 20005 and the fallback in doLoginAccount. Opens function code 257 through
     * LoginModuleUtils, using the orientation of the given context. When the screen finishes and
     * isLogined is true, the data goes to the game's MatrixCallBack as code 257.
     */
    protected void startLogin(final Context context) {
        if (context == null) {
            SdkLogger.logDebug(TAG, "startLogin context为null");
            return;
        }
        SdkLogger.logDebug(TAG, "startLogin");
        final IDispatcherCallback callback = new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                if (isLogined()) {
                    SdkLogger.logDebug(TAG, "login ok:" + data);
                    CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
                    SdkLogger.logDebug("login_test", callback + "");
                    if (callback != null) {
                        callback.execute(mActivity, 257, data);
                    }
                } else {
                    SdkLogger.logDebug(TAG, "login failed");
                }
                // Sent after every login attempt, successful or not, so the current plugin
                // receives the cookie as command 8 even when it is empty.
                ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(8, CookieUtils.getCookie());
            }
        };
        final Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        final boolean isScreenLand = (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("screen_orientation", isScreenLand);
        intent.putExtra("is_in_sdk_call", true);
        LoginModuleUtils.invokeSdkActivity(context, intent, callback);
    }
}
