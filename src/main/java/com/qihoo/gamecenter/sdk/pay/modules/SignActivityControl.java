/*
 * Drives an Alipay signing flow inside a container activity and reports the outcome to the current
 * plugin. onCreateControl calls startSign, which checks that Alipay is installed and then queries
 * ZfbdkStatusTask with the current user's qid: a returned sign URL launches Alipay, while an empty
 * URL or an error ends the flow at once. When the activity resumes after Alipay, onResumeControl
 * queries the status again and treats an empty URL as success. The shared flags waitingResult and
 * signing make that second query run once, and only after Alipay was launched.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask.SignStatusResult;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝签约
 */
public class SignActivityControl extends BaseActivityControl {

    /**
     * Set by the first status callback and cleared by the next onResumeControl, so the re-check
     * runs at most once per query.
     */
    private boolean waitingResult = false;
    /**
     * True from the install check until the first query fails or finds nothing to sign, or until
     * the resume re-check starts; it stays true past the first callback only when Alipay is
     * launched.
     */
    private boolean signing;
    private Activity activity;

    public SignActivityControl(ActivityContainer container, Intent intent) {
        super(container);
        this.activity = (Activity) container;
    }

    private void startSign() {
        LoadingDialogManager lm = LoadingDialogManager.INSTANCE;
        lm.show(this.activity, "正在跳转去支付宝签约...");

        // Without Alipay the flow ends with code -2, which sendResult turns into err_code -1 and
        // an install prompt.
        boolean installed = PayUtilsHelper.isAlipayInstalled(this.activity);
        if (installed) {
            setSigning(true);
        } else {
            lm.dismiss();
            this.sendResult(-2); // 未安装支付宝，失败
            return;
        }

        // 请求后台查询
        new ZfbdkStatusTask(this.activity, new ResultCallback<SignStatusResult>() {
            @Override
            public void onResponse(int errorCode, String errorMsg, SignStatusResult httpResp) {
                // Set on every response, but onResumeControl acts only while signing is still
                // true, which holds only after the launch below.
                waitingResult = true;
                SdkLogger.logVerbose("jw", "httpResp:" + httpResp);
                if (httpResp != null && httpResp.getErrorCode() == 0) {
                    String url = httpResp.getSignUrl();
                    if (!TextUtils.isEmpty(url)) {
                        String schemeUrl = null;
                        try {
                            schemeUrl = "alipays://platformapi/startapp?appId=20000067&url="
                                    + URLEncoder.encode(url, "GBK");
                        } catch (UnsupportedEncodingException e) {
                            // On encoding failure, signing is cleared and the method returns
                            // without calling sendResult.
                            setSigning(false);
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setData(Uri.parse(schemeUrl));
                        activity.startActivity(intent);
                    } else {
                        // With an empty URL the user is already signed, so success is reported
                        // without launching Alipay.
                        setSigning(false);
                        sendResult(0);
                    }
                } else {
                    setSigning(false);
                    sendResult(-1);
                }
            }
        }).executeOnExecutor(DeviceUtils.threadPool, new String[] { CurrentUser.getQid() });
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);
        startSign();
    }

    @Override
    public void onNewIntentControl(Intent intent) {
        super.onNewIntentControl(intent);
        if (intent == null)
            return;
        int action_code = intent.getIntExtra("action_code", -1);
        if (action_code == 4010201 || action_code == 4009911) {
            LoadingDialogManager.INSTANCE.dismiss();
            if (PayDialog.getCurrentDialog() != null) {
                PayDialog.getCurrentDialog().dismiss();
            }
            PayUtilsHelper.showQuitOrReloginDialog(this.activity, false, action_code, true);
        }
    }

    @Override
    public void onResumeControl() {
        super.onResumeControl();
        if (waitingResult) {
            waitingResult = false;
            // Signing is cleared before the query so later resumes do not start another one.
            boolean signing = this.getSigning();
            if (signing) {
                this.setSigning(!signing);
                LoadingDialogManager dialogManager = LoadingDialogManager.INSTANCE;
                if(dialogManager.isShowing()){
                    dialogManager.dismiss();
                }
                dialogManager.show(this.activity, "正在查询签约状态...");

                ZfbdkStatusTask zfbTask = new ZfbdkStatusTask(this.activity,
                        new ResultCallback<SignStatusResult>() {
                            @Override
                            public void onResponse(int errorCode, String errorMsg, SignStatusResult httpResp) {
                                LoadingDialogManager.INSTANCE.dismiss();
                                SdkLogger.logVerbose("jw", "httpResp:" + httpResp);
                                if(httpResp != null)
                                SdkLogger.logVerbose("jw", "errcode:" + httpResp.getErrorCode());
                                if (httpResp != null && httpResp.getErrorCode() == 0) {
                                    String url = httpResp.getSignUrl();
                                    // At this point an empty URL means the user is now signed (0),
                                    // while a URL still present means signing did not complete
                                    // (-1).
                                    if (TextUtils.isEmpty(url)) {
                                        sendResult(0);// 签约成功
                                    } else {
                                        sendResult(-1);// 签约失败
                                    }
                                } else {
                                    sendResult(-1);
                                }
                                activity.finish();
                            }
                        });
                zfbTask.executeOnExecutor(DeviceUtils.threadPool, new String[] { CurrentUser.getQid() });
            }
        }
    }

    public boolean getSigning() {
        return this.signing;
    }

    public void setSigning(boolean signing) {
        this.signing = signing;
    }

    /**
     * Maps the internal code to JSON for the plugin: 0 gives err_code 0, -2 gives err_code -1 with
     * the install-Alipay message, and any other code, such as -1, gives err_code -1 with the
     * failure message. It then closes the loading dialog, hands the JSON to the current plugin as
     * command 21 and finishes the activity.
     */
    private void sendResult(int code) {
        JSONObject result = new JSONObject();
        try {
            if (code == 0) {
                result.put("err_code", 0);
                result.put("err_msg", "签约成功");
            } else if (code == -2) {
                result.put("err_code", -1);
                result.put("err_msg", "您需要安装支付宝才能开通");
            } else {
                result.put("err_code", -1);
                result.put("err_msg", "签约失败");
            }
        } catch (Exception e) {

        }
        SdkLogger.logVerbose("jw", "sign json:" + result.toString());
        LoadingDialogManager lm = LoadingDialogManager.INSTANCE;
        if (lm.isShowing())
            lm.dismiss();
        // 主框架响应结果
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(21, result.toString());
        this.activity.finish();
    }

}
