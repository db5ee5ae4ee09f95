/*
 * Wraps the WeChat open SDK for WeChat login, keeping one process-wide WXLoginer in the static
 * currentLogin. Callers get it through getOrCreateLogin, which creates and registers the API only
 * when none exists and then replaces the callback. sendWXAuth sends the auth request once init
 * succeeds and the client is installed. The reply comes back when the entry activity passes its
 * intent to handleWXIntent, which routes it to onReq or onResp and then to the callback. A
 * separate static check, cached for the process, verifies that the host app declares a usable
 * WXEntryActivity.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登陆
 * WXLoginer
 */
public class WXLoginer implements IWXAPIEventHandler {
    /** WXLoginer
     */
    private static final String TAG = "WXLoginer";

    /**
     * Shared instance used by every static accessor; it is replaced by createWXLogin and set to
     * null by clearCurrentLogin.
     */
    private static WXLoginer currentLogin;

    private IWXAPI wxApi;
    private Context context;
    /**
     * True only after registerApp succeeded. It lets initWXApi run its work once and lets
     * releaseWXApi skip unregistering an API that was never registered.
     */
    private boolean initialized;
    /**
     * Cached result of checkWXEntryActivity. It is only meaningful once wxCallbackActivityChecked
     * is true, and neither is ever reset.
     */
    private static boolean wxCallbackActivityOk;
    private static boolean wxCallbackActivityChecked;

    private String wxAppKey;
    Callback2 callback = null;

    /**
     * Does not touch the SDK. initWXApi must run before wxApi is usable.
     */
    private WXLoginer(Context context, String wxAppkey) {
        this.context = context;
        this.wxAppKey = wxAppkey;
        this.initialized = false;
    }

    /**
     * Unregisters any previous instance before replacing it, so at most one registered API exists.
     * The new instance is returned even when initWXApi fails, for example with an empty app key,
     * and later calls retry init.
     */
    private static WXLoginer createWXLogin(Context context, String wxAppkey) {
        SdkLogger.logDebug(TAG, "WXLoginer createWXLogin() before currentSharer="
                + currentLogin);
        if (currentLogin != null) {
            currentLogin.releaseWXApi();
        }
        SdkLogger.logDebug(TAG, "WXLoginer createWXLogin() after currentSharer="
                + currentLogin);

        SdkLogger.logDebug(TAG, "WXLoginer createWXLogin() wxAppkey=" + wxAppkey);
        currentLogin = new WXLoginer(context, wxAppkey);
        SdkLogger.logDebug(TAG, "WXLoginer createWXLogin() after new currentSharer="
                + currentLogin);
        WXLoginer login = currentLogin;
        login.initWXApi();
        return login;
    }

    /**
     * The first call runs the full check with the given context; every later call returns that
     * cached answer, whatever context it is passed.
     */
    public static boolean isWXCallbackActivityOK(Context context) {
        SdkLogger.logDebug(TAG, "WXLoginer isWXCallbackActivityOK() isWeixinCallbackActivityChecked="
                + wxCallbackActivityChecked);
        if (wxCallbackActivityChecked) {
            SdkLogger.logDebug(TAG, "WXLoginer isWXCallbackActivityOK() true isWeixinCallbackActivityOK="
                    + wxCallbackActivityOk);
            return wxCallbackActivityOk;
        }
        wxCallbackActivityOk = checkWXEntryActivity(context);
        wxCallbackActivityChecked = true;
        return wxCallbackActivityOk;
    }

    /**
     * After this call getCurrentLogin returns null until getOrCreateLogin or createWXLogin runs
     * again.
     */
    public static void clearCurrentLogin() {
        if (currentLogin != null) {
            currentLogin.releaseWXApi();
            currentLogin = null;
        }
    }

    public static WXLoginer getCurrentLogin() {
        SdkLogger.logDebug(TAG, "WXLoginer getCurrentLogin() currentSharer=" + currentLogin);
        return currentLogin;
    }

    /**
     * Idempotent: after one success it returns true at once. It returns false and stays
     * uninitialised when the key is empty, the factory returns null or registration fails, so each
     * later caller tries again.
     */
    private boolean initWXApi() {
        SdkLogger.logDebug(TAG, "WXLoginer init() mIsInited:" + initialized);
        if (initialized)
            return true;
        SdkLogger.logDebug(TAG, "WXLoginer init() mWXAppKey:" + wxAppKey);
        if (TextUtils.isEmpty(wxAppKey)) {
            return false;
        }
        SdkLogger.logDebug(TAG, "WXLoginer init() start createWXAPI");
        wxApi = WXAPIFactory.createWXAPI(context, wxAppKey);
        SdkLogger.logDebug(TAG, "WXLoginer init() end createWXAPI=" + wxApi);
        if (wxApi == null) {
            return false;
        }
        SdkLogger.logDebug(TAG, "WXLoginer init() start registerApp:" + wxApi.registerApp(wxAppKey));
        if (!wxApi.registerApp(wxAppKey))
            return false;
        initialized = true;
        return true;
    }

    private void releaseWXApi() {
        if (initialized == false)
            return;
        if (wxApi != null) {
            wxApi.unregisterApp();
            wxApi = null;
        }
        initialized = false;
    }

    /**
     * Returns true only when the client's reported API level is at least the fixed minimum
     * 0x25010500; false also covers failed init.
     */
    public boolean isWXAppSupportAPI() {
        if (!initWXApi())
            return false;
        int isSupportCode = wxApi.getWXAppSupportAPI();
        if (isSupportCode >= 0x25010500)
            return true;
        return false;
    }

    public boolean isWXAppInstalled() {
        if (!initWXApi())
            return false;
        return wxApi.isWXAppInstalled();
    }

    /**
     * Returns whether the SDK accepted the request, not whether the user authorised. The actual
     * result arrives later through onResp. Any throwable from building or sending the request
     * becomes false.
     */
    public boolean sendWXAuth() {
        SdkLogger.logDebug(TAG, "WXLoginer sendWXAuth() start!!");
        if (!canLoginWeixin()) {
            return false;
        }
        try {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo";
            boolean send = wxApi.sendReq(req);
            SdkLogger.logDebug(TAG, "send reg res : ", send);
            SdkLogger.logDebug(TAG, "WXLoginer sendWXAuth() send reg res:"+ send);
            return send;
        } catch (Throwable th) {
            SdkLogger.logError(TAG, "send web page error!" + th.getLocalizedMessage(), th);
            SdkLogger.logDebug(TAG, "WXLoginer sendWXAuth() send web page error!"
                    + th.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        SdkLogger.logDebug(TAG, "WXLoginer onReq()===");
        if (callback != null) {
            callback.onWXReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        SdkLogger.logDebug(TAG, "WXLoginer onResp()==" + baseResp.errCode);
        // The cast assumes every response passed here is a SendAuth.Resp; any other response type
        // would throw at this line. errCode 0 only adds a debug log, and every code is forwarded
        // to the callback.
        switch (((SendAuth.Resp) baseResp).errCode) {
            case 0:
                SdkLogger.logDebug(TAG, "WXLoginer onResp() wxcode="+ ((SendAuth.Resp) baseResp).code);
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onWXResp(baseResp);
        }
    }

    /**
     * Same checks and order as canLoginWeixin, but each failure also shows a short toast. Init is
     * checked first, so an installed client is never queried without a registered API.
     */
    public boolean canLoginWeixinShowingError() {
        SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() can login wx entry!");

        SdkLogger.logDebug(TAG, "can login wx entry!");
        if (!initWXApi()) {
            SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() init failed!");

            SdkLogger.logDebug(TAG, "init failed!");
            ToastHelper.showShortToast(context, "微信初始化失败，请联系开发人员确认应用配置是否正确");
            return false;
        } else if (!wxApi.isWXAppInstalled()) {
            SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() wei xin not installed!");

            SdkLogger.logDebug(TAG, "wei xin not installed!");
            ToastHelper.showShortToast(context, "微信未安装.请安装后重试");
            return false;
        }
        SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() can login weixin true");

        SdkLogger.logDebug(TAG, "can login weixin true");
        return true;
    }

    public interface Callback2 {
        void onWXReq(BaseReq baseReq);
        void onWXResp(BaseResp baseResp);
    }

    /**
     * Creates an instance only when none exists. When one exists, the wxAppkey argument is ignored
     * and only the callback is replaced, so the last caller's callback receives all later
     * responses.
     */
    public static WXLoginer getOrCreateLogin(Context context, String wxAppkey,
                                             Callback2 callback) {
        SdkLogger.logDebug(TAG, "WXLoginer getLoginAutoCreate() start currentSharer="
                + currentLogin);
        if (currentLogin == null) {
            WXLoginer.createWXLogin(context, wxAppkey);
        }
        currentLogin.setCallback(callback);
        SdkLogger.logDebug(TAG, "WXLoginer getLoginAutoCreate() end currentSharer="
                + currentLogin);
        return currentLogin;
    }

    /**
     * Passes only when every step holds. The class <package>.wxapi.WXEntryActivity must load and
     * extend Activity, resolve through an explicit intent, and be declared exported in the
     * manifest. For package com.example.game the name is com.example.game.wxapi.WXEntryActivity.
     * Any throwable counts as a failure.
     */
    private static boolean checkWXEntryActivity(Context context) {
        String className = context.getPackageName() + ".wxapi.WXEntryActivity";
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        try {
            Class<?> entryClass = Class.forName(className);
            boolean isActivity = Activity.class.isAssignableFrom(entryClass);
            if (isActivity) {
            } else {
                SdkLogger.logDebug(TAG,
                        "can not find WXEntryActivity class or it is not a activity");
                return false;
            }
            // A null component means no activity in the manifest matches the explicit intent, even
            // though the class exists in code.
            ComponentName component = intent.resolveActivity(context.getPackageManager());
            if (component == null) {
                SdkLogger.logDebug(TAG, "can not resolve WXEntryActivty!");
                return false;
            }
        } catch (Throwable th) {
            SdkLogger.logError(TAG, "check WXEntryActivty class error! ", th);
            th.printStackTrace();
            return false;
        }
        try {
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(
                    intent.getComponent(), 1);
            if (activityInfo == null) {
                SdkLogger.logDebug(TAG, "can not find WXEntryActivity in manifest!");
                return false;
            }
            if (activityInfo.exported == false) {
                SdkLogger.logDebug(TAG, "WXEntryActivity is not exported!");
                return false;
            }
        } catch (Throwable th) {
            SdkLogger.logError(TAG, "check WXEntryActivity in manifest error!", th);
            th.printStackTrace();
            return false;
        }
        SdkLogger.logDebug(TAG, "WXEntryActivity ok!");
        return true;
    }

    private void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    public boolean canLoginWeixin() {
        SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() can login wx entry!");

        SdkLogger.logDebug(TAG, "can login wx entry!");
        if (!initWXApi()) {
            SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() init failed!");

            SdkLogger.logDebug(TAG, "init failed!");
            return false;
        } else if (!wxApi.isWXAppInstalled()) {
            SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() wei xin not installed!");

            SdkLogger.logDebug(TAG, "wei xin not installed!");
            return false;
        }
        SdkLogger.logDebug(TAG, "WXLoginer canLoginWeixin() can login weixin true");

        SdkLogger.logDebug(TAG, "can login weixin true");
        return true;
    }
    
    /**
     * Requires wxApi to be non-null, so it may only be called after a successful initWXApi and
     * before clearCurrentLogin or a replacing createWXLogin releases it. The parsed request or
     * response comes back synchronously through onReq or onResp on this instance.
     */
    public void handleWXIntent(Intent intent) {
        wxApi.handleIntent(intent, this);
    }
}
