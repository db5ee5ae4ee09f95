package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.task2.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps the most recent order id in orderId, so each startDaikouOrder call overwrites
 * what an earlier reply stored.
 */
public class PayDismissListener {
    private OrderComparator.PayCallback payListener;
    private APayContainer payContainer;

    private boolean isRecharge;
    private String orderUrl;
    private Intent payIntent;
    private Activity activity;
    /**
     * Set from the reply's order_id whenever a reply body arrives, even a failed one; the default
     * failure case uses it to choose between FAILURE and ORDER_FAILURE.
     */
    private String orderId;

    private static final String ALIPAY_TAG = "ALiPayQuick";
    /**
     * Server error_code values the callback switches on: 400 and 4009909 map to ORDER_FAILURE, the
     * two 40102xx codes to TOKEN_INVALID and the four 40099xx codes to QT_INVALID.
     */
    private static final int ERROR_BAD_REQUEST = 400;
    private static final int CODE_ORDER_FAIL_A = 4009909;
    private static final int CODE_TOKEN_INVALID_A = 4010201;
    private static final int CODE_TOKEN_INVALID_B = 4010202;
    private static final int CODE_QT_INVALID_A = 4009911;
    private static final int CODE_QT_INVALID_B = 4009912;
    private static final int CODE_QT_INVALID_C = 4009913;
    private static final int CODE_QT_INVALID_D = 4009914;

    /**
     * payContainer may be null, since launchAlipaySign checks it before use; orderUrl goes both to
     * the task constructor and to startTask.
     */
    public PayDismissListener(APayContainer payContainer, Activity activity, Intent payIntent, OrderComparator.PayCallback payListener, boolean isRecharge, String orderUrl) {
        this.payIntent = payIntent;
        this.activity = activity;
        this.payListener = payListener;
        this.isRecharge = isRecharge;
        this.orderUrl = orderUrl;
        this.payContainer = payContainer;
    }

    public void startDaikouOrder() {
        // The start report is sent before the task runs, so each attempt is recorded even when the
        // request later fails.
        ThrottledClickListener.report(activity ,true ,"order_daikou_start" ,false ,false ,null) ;
        AliPayQuickOrderTask aliPayQuickOrderTask = new AliPayQuickOrderTask(activity, payIntent, isRecharge, orderUrl);
        aliPayQuickOrderTask.startTask(new CancelableCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, JSONObject content) {
                // The signed flag is keyed per user by appending the qihoo_user_id extra, defaults
                // to false when never stored, and only gates the sign_failed stat events below.
                boolean isSigned = PrefsHelper.getBooleanWithDefault(activity,"IsSignAliPayDaiKou"+payIntent.getStringExtra("qihoo_user_id"),false);
                SdkLogger.logDebug(ALIPAY_TAG, "\nOrder Info: \n", content);
                // Progress is closed before any result, so the caller leaves its loading state on
                // every path, transport errors included.
                payListener.onProgressChanged(true, null);

                // A nonzero errCode is a local failure: the body is not examined and the task's
                // message is passed on as LOCERROR.
                if (errCode != 0) {
                    payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
                    ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false , errMsg);
                    return;
                }

                // Integer.MAX_VALUE marks a missing body, which matches no case and falls to the
                // default failure branch; optInt yields 0 when the key is absent, so a body
                // without error_code takes the success path.
                int error_code = Integer.MAX_VALUE;
                String error = "";
                JSONObject payData = null;
                if (content == null) {
                } else {
                    error_code = content.optInt("error_code");
                    error = content.optString("error");
                    SdkLogger.logDebug(ALIPAY_TAG, "下单请求结果：" + content.toString());
                    orderId = content.optString("order_id");
                }
                // Reached only with non-null content, since error_code can be 0 only after optInt
                // on a body.
                if (error_code == 0) {
                    String pData = content.optString("paydata");
                    // A missing paydata gives "" from optString, and new JSONObject("") throws, so
                    // payData stays null and the check below routes to ORDER_FAILURE.
                    try {
                        payData = new JSONObject(pData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(pData) && !TextUtils.isEmpty(orderId) && payData != null) {
                        SdkLogger.logDebug(ALIPAY_TAG, "下单成功");
                        String signUrl = payData.optString("sign_url");
                        SdkLogger.logDebug(ALIPAY_TAG, "下单成功,sign_url="+signUrl);
                        // An empty sign_url is treated as finished: SUCCESS goes out through
                        // onPayFailure, carrying the order id.
                        if (TextUtils.isEmpty(signUrl)){
                            payListener.onPayFailure(PayCode.SUCCESS, orderId,"");
                            // 针对免签后代扣成功上报事件
                            StatReporter.reportEvent(activity ,"360sdk_pay_alipay_daikou_sign_success") ;
                        }else {
                            // The link is launched before onOrderResult reports the id with true,
                            // so the report happens even when launchAlipaySign returned early for
                            // a missing wallet app.
                            launchAlipaySign(signUrl);
                            payListener.onOrderResult(orderId,true,"");
                        }
                        ThrottledClickListener.report(activity ,true ,"order_daikou_succ" ,true ,true , null);
                    } else {
                        SdkLogger.logDebug(ALIPAY_TAG, "下单失败：errCode=0，但其他数据异常");
                        payListener.onPayFailure(PayCode.ORDER_FAILURE, "", StringResources.getString(StringResources.StringKey.order_num_achieve_fail));
                        if(isSigned)
                        StatReporter.reportEvent(activity ,"360sdk_pay_alipay_daikou_sign_failed" ,StatReporter.buildSingleParam("PayFailedReason" ,"订单相关数据为空"));
                        ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false , "订单相关数据为空");
                    }
                } else {
                    SdkLogger.logDebug(ALIPAY_TAG, "下单失败");
                    if(isSigned)
                    StatReporter.reportEvent(activity ,"360sdk_pay_alipay_daikou_sign_failed" ,StatReporter.buildSingleParam("PayFailedReason" ,error_code+"："+error));
                    // Any code not listed, including the MAX_VALUE of a missing body, lands in
                    // default.
                    switch (error_code) {
                        case ERROR_BAD_REQUEST:
                        // Both codes report ORDER_FAILURE with the server's error text; content is
                        // non-null here because these codes can only come from the body.
                        case CODE_ORDER_FAIL_A: {
                            payListener.onPayFailure(PayCode.ORDER_FAILURE, "", content.optString("error"));
                            ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false ,"登录失效");
                            break;
                        }

                        case CODE_TOKEN_INVALID_A:
                        case CODE_TOKEN_INVALID_B: {
                            payListener.onPayFailure(PayCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false ,"登录失效");
                            break;
                        }

                        case CODE_QT_INVALID_A:
                        case CODE_QT_INVALID_B:
                        case CODE_QT_INVALID_D:
                        case CODE_QT_INVALID_C: {
                            payListener.onPayFailure(PayCode.QT_INVALID, "", "登录已失效,请重新登录");
                            ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false ,"登录失效");
                            break;
                        }
                        default: {
                            // A non-empty orderId selects FAILURE and an empty one ORDER_FAILURE;
                            // both carry the server's error text, which is "" when content was
                            // null.
                            if (!TextUtils.isEmpty(orderId))
                                payListener.onPayFailure(PayCode.FAILURE, "", error);
                            else
                                payListener.onPayFailure(PayCode.ORDER_FAILURE, "", error);
                            ThrottledClickListener.report(activity ,true ,"order_daikou_fail" ,true ,false ,"未知错误");
                            break;
                        }
                    }
                }
            }
        }, orderUrl);
    }


    private void launchAlipaySign(String signUrl) {
        ThrottledClickListener.report(activity ,true ,"pay_daikou_start" ,false ,false ,null) ;
        if (null!=payContainer)
            payContainer.setSigning(true);

        if (activity == null) {
            return;
        }
        // 没有安装支付宝返回
        if (!PayHelper.isPackageInstalled(activity, "com.eg.android.AlipayGphone")) {
            ToastHelper.showToastWithGravity(activity, "您需要先安装支付宝钱包才能授权", Gravity.BOTTOM);
            return;
        }

        LoadingDialogManager.INSTANCE.show(activity, "正在跳转去支付宝签约...");
        try {
            // Encoding the whole sign URL keeps its own query string intact as one parameter
            // value; the charset name is checked at run time, hence the catch below.
            String url = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(signUrl, "GBK");
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            // The intent has only data and no component, so the system resolves it by URI scheme;
            // the loading dialog is not dismissed in this method.
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
    }
}
