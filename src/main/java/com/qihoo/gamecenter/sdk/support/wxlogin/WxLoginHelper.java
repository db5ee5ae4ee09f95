/*
 * Drives a Weixin login through WXLoginer and reports outcomes as LoginResult objects to a
 * caller-supplied callback. startLogin calls initWeixinLogin, which registers a response listener
 * through WXLoginer.getOrCreateLogin. loginWithCallback then stores the callback, checks the
 * callback activity and the network, and asks the current loginer to send the auth request.
 * Failures found at once and later onWXResp replies both go through notifyLoginResult. It posts to
 * the handler, delivers the result and clears the stored callback.
 */
package com.qihoo.gamecenter.sdk.support.wxlogin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WxLoginHelper {
    private static final String TAG = "WXLoginHelper";
    /**
     * Holds at most one pending callback. notifyLoginResult clears it after delivery, so a later
     * result finds null and is dropped.
     */
    private LoginCallback loginCallback;
    /**
     * new Handler() binds to the Looper of the thread that creates the helper, so results run on
     * that thread; creating the helper on a thread without a Looper throws.
     */
    private Handler handler = new Handler();

    public interface LoginCallback {
        void onResult(LoginResult result);
    }

    private void initWeixinLogin(final Context context) {
        SdkLogger.logDebug(TAG, "WXLoginHelper initWeixinLoginer()");
        String weixinAppKey = SupportUtils.getWeixinAppId(context);
        SdkLogger.logDebug(TAG, "WXLoginHelper initWeixinLoginer() weixinAppKey=" + weixinAppKey);
        // With no Weixin app id, nothing is registered and the method just returns.
        if(TextUtils.isEmpty(weixinAppKey))
            return;
        WXLoginer.getOrCreateLogin(context, weixinAppKey, new WXLoginer.Callback2() {
            @Override
            public void onWXReq(BaseReq req) {
                SdkLogger.logDebug(TAG, "WXLoginHelper IWXLoginCallback onWXLoginReq()=======");
            }

            @Override
            public void onWXResp(BaseResp resp) {
                LoginResult org;
                // resCode stays -1 for a null response, a cancel and any other error; only ERR_OK
                // reports CODE_SUCCESS.
                int resCode = -1;
                String resMessage = "";
                String toastTxt;
                SdkLogger.logDebug(TAG, "WXLoginHelper IWXLoginCallback onWXLoginResp resp=" + resp);
                if (resp == null) {
                    toastTxt = Messages.msgAuthFailed;
                    WxLoginHelper.this.notifyLoginResult(LoginResult.create(null, resCode, resMessage, toastTxt));
                } else {
                    SdkLogger.logDebug(TAG, "WXLoginHelper IWXLoginCallback resp code=" + resp.errCode);
                    int errorCode = resp.errCode;
                    if(errorCode == BaseResp.ErrCode.ERR_OK) {
                        toastTxt = Messages.msgAuthOk;
                        WxLoginHelper.this.notifyLoginResult(LoginResult.create(resp, LoginResult.CODE_SUCCESS, resMessage, toastTxt));
                    } else {
                        // Errors other than a cancel append the numeric errCode to msgAuthFailed.
                        // A user cancel gets empty toast text, still with code -1 rather than
                        // CODE_CANCEL.
                        if (BaseResp.ErrCode.ERR_USER_CANCEL != errorCode) {
                            toastTxt = Messages.msgAuthFailed + "\uff0c\u9519\u8bef\u7801\uff1a" + resp.errCode;
                        } else {
                            toastTxt = resMessage;
                        }
                        org = LoginResult.create(resp, resCode, resMessage, toastTxt);
                        WxLoginHelper.this.notifyLoginResult(org);
                    }
                }
            }
        });
    }

    public void startLogin(final Context context) {
        initWeixinLogin(context);
    }

    /**
     * Returns true when no loginer exists yet; otherwise the answer comes from
     * canLoginWeixinShowingError on the current loginer.
     */
    public boolean isWxSupported() {
        if(WXLoginer.getCurrentLogin() != null) {
            return WXLoginer.getCurrentLogin().canLoginWeixinShowingError();
        }
        return true;
    }

    /**
     * Always returns true; the outcome arrives through the callback. A new callback replaces any
     * earlier pending one. When sendWXAuth succeeds, the result comes later through onWXResp.
     * When there is no current loginer, nothing is posted.
     */
    public boolean loginWithCallback(final Context context, LoginCallback callback) {
        SdkLogger.logDebug(TAG, "WXLoginHelper doWxAuth() initbefore mLoginCallback=" + this.loginCallback);
        this.loginCallback = callback;
        SdkLogger.logDebug(TAG, "WXLoginHelper doWxAuth() after mLoginCallback=" + this.loginCallback);
        SdkLogger.logDebug(TAG, "WXLoginHelper doWxAuth() !WXLoginer.isWXCallbackActivityOK(context)=" + !WXLoginer.isWXCallbackActivityOK(context));
        // A failed activity check is posted as CODE_ERROR, with msgEntryMissing as the toast text.
        if(!WXLoginer.isWXCallbackActivityOK(context)) {
            SdkLogger.logDebug(TAG, "WXLoginHelper doWxAuth() weixin access error");
            this.notifyLoginResult(LoginResult.create(null, LoginResult.CODE_ERROR, "weixin access error", Messages.msgEntryMissing));
        } else {
            this.runIfNetworkAvailable(context, new Runnable() {
                @Override
                public void run() {
                    String toastTxt;
                    WXLoginer WXLogin = WXLoginer.getCurrentLogin();
                    if(WXLogin != null && !WXLogin.sendWXAuth()) {
                        // The toast separates a missing Weixin app (msgNotInstalled) from a failed
                        // call (msgCallFailed). The same text is also used as the message.
                        if(!WXLogin.isWXAppInstalled()) {
                            toastTxt = Messages.msgNotInstalled;
                        } else {
                            toastTxt = Messages.msgCallFailed;
                        }
                        WxLoginHelper.this.notifyLoginResult(LoginResult.create(null, LoginResult.CODE_ERROR, toastTxt, toastTxt));
                    }
                }
            });
        }

        return true;
    }

    public WxCheckResult checkWxEntry(Context context) {
        WxCheckResult res = new WxCheckResult();
        String wxId = SupportUtils.getWeixinAppId(context);
        // The entry check runs only when an app id is configured; without one, the result reports
        // no failure.
        if (!TextUtils.isEmpty(wxId)) {
            boolean result = WeixinSharer.isWxEntryExported(context);
            if (!result) {
                res.failed = true;
                res.message = Messages.msgEntryMissing;
                return res;
            }
        }
        return res;
    }

    /**
     * Logs at once, while the callback runs later on the handler's thread, so this can be called
     * from the Weixin response path or from loginWithCallback alike.
     */
    private void notifyLoginResult(final LoginResult result) {
        SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult() ");
        SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult() loginResCode" + result.code);
        SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult() loginResMessage" + result.message);
        SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult() loginToastTxt" + result.toastText);
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult()  mLoginCallback=" + WxLoginHelper.this.loginCallback);
                SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult()  WXhelper=" + WxLoginHelper.this);
                // The callback is read when the post runs, not when it is queued, so a callback
                // set in between still receives this result. It is cleared even when null, so each
                // delivery uses it up.
                if (WxLoginHelper.this.loginCallback != null) {
                    WxLoginHelper.this.loginCallback.onResult(result);
                }
                WxLoginHelper.this.loginCallback = null;
            }
        });
    }

    /**
     * A null runnable does nothing. When checkNetworkWithToast passes, the runnable runs
     * synchronously on the caller's thread; otherwise a CODE_ERROR result with empty toast text is
     * posted instead.
     */
    private void runIfNetworkAvailable(final Context context, Runnable r) {
        SdkLogger.logDebug(TAG, "WXLoginHelper notifyWXLoginResult()  Runnable r=" + r);
        if(r == null) {
            return;
        } else {
            if(SupportUtils.checkNetworkWithToast(context, Messages.msgNoNetwork)) {
                r.run();
                return;
            } else {
                SdkLogger.logDebug(TAG, "net work unavailable return");
                SdkLogger.logDebug(TAG, "WXLoginHelper runWXLoginTaskRunnable() net work unavailable return");
                notifyLoginResult(LoginResult.create(null, LoginResult.CODE_ERROR, "\u7f51\u7edc\u4e0d\u901a", ""));
                return;
            }
        }
    }

    /**
     * Shared text constants used as the message and toastText values of the results built above.
     */
    private static class Messages {
        private static final String msgAuthFailed = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u5931\u8d25";
        public static final String msgNotInstalled = "\u672a\u68c0\u6d4b\u5230\u5fae\u4fe1\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u540e\u91cd\u8bd5~";
        private static final String msgNoNetwork = "\u65e0\u6cd5\u8fde\u63a5\u5230\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u624b\u673a\u7f51\u7edc\u8bbe\u7f6e\uff01";
        public static final String msgCallFailed = "\u5fae\u4fe1\u63a5\u53e3\u8c03\u7528\u5931\u8d25";
        private static final String msgAuthOk = "\u5fae\u4fe1\u767b\u5f55\u6388\u6743\u6210\u529f";
        private static final String msgEntryMissing = "\u63a5\u5165\u9519\u8bef\uff0c\u672a\u627e\u5230WXEntryActivity";
    }
}
