/*
 * Requests that an SMS verification code be sent, then hands the server's reply text back on the
 * caller's thread. fetchSmsCode builds the query via LoginUrlBuilder.buildSendSmsCodeUrl and
 * fetches it with ServerAgentWrap on a new thread. The text is read through
 * LoginModuleUtils.checkUserCenterResult and posted back through the Handler made in the
 * constructor. Result and listener live in fields, so overlapping calls share them.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.ResponseHolder;

public class SmsCodeFetcher {

    private static final String TAG = "SmsCodeFetcher";

    /**
     * Written on the worker thread and read inside the posted Runnable; a later call may overwrite
     * it before an earlier delivery runs.
     */
    private String smsResult;

    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * this object; that thread must have a Looper or construction throws.
     */
    private Handler handler;

    private String sdkVer;

    private Context context;

    private StringCallback listener;

    public SmsCodeFetcher(Context ctx, String insdkVer) {
        this.sdkVer = insdkVer;
        this.context = ctx;
        handler = new Handler();
    }

    /**
     * 获取短信验证码
     */
    public void fetchSmsCode(final int smsScene, final String phone,
                             final SmsCondition condition, StringCallback listener) {
        // Replaces any earlier listener, so a result still pending from a previous call is
        // delivered to this one.
        this.listener = listener;
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A null context or a null query (from a null phone) ends the thread without
                // calling the listener, so the caller gets no result at all.
                if (context == null) {
                    return;
                }
                String loginUrl = LoginUrlBuilder.buildSendSmsCodeUrl(context, phone,
                        condition.getCode(), sdkVer, smsScene);

                if (null == loginUrl) {
                    return;
                }

                String retContent = ServerAgentWrap.fetchWithDesKey(context, loginUrl, null);

                ResponseHolder holder = LoginModuleUtils.checkUserCenterResult(TAG,
                        context, retContent, loginUrl);
                smsResult = holder.getText();
                // Posting with zero delay moves the callback onto the handler's thread, so
                // listener code may update the UI.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (SmsCodeFetcher.this.listener != null) {
                            SmsCodeFetcher.this.listener.onResult(smsResult);
                        }
                    }
                }, 0);

            }
        };

        thread.start();
    }

    /**
     * condition = 1,手机号已注册发送短信验证码 condition = 2,手机号未注册发送验证码
     * condition =
     * 0,不管注册与否过来拿验证码都要给用户发送一条短信(反正信息都是手机的获取即可)
     */
    public enum SmsCondition {
        AccountExist("1"), AccountNotExist("2"), AlwaysSend("0");
        private String code;

        public String getCode() {
            return code;
        }

        SmsCondition(String code) {
            this.code = code;
        }
    }
}
