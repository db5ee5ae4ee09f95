/*
 * Places a payment order with a server, then runs the returned pay data through the PayTask
 * library and turns each outcome into a PayCode for the caller. requestOrder stores the activity
 * and PayCallback, fetches orderUrl through RecordQueryTask, and in its callback does one of three
 * things: reports an order failure, reports success outright, or hands the paydata string to
 * payWithAlipay. payWithAlipay runs the blocking PayTask.pay on a new thread and posts the raw
 * result string to the handler. The handler parses that string and notifies the listener. The
 * activity, listener, orderId and payInProgress fields carry state between these steps, so
 * requestOrder must run before payWithAlipay.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 支付宝手机支付接口.
 *
 */
public class AlipayPayer {

    private static final String LOG_TAG = "QiHooPayAlipay";

    /**
     * The order callback's switch maps these order-service error codes to PayCode values: the
     * bad-request and rejected codes give ORDER_FAILURE, the TOKEN_INVALID pair gives
     * TOKEN_INVALID, and the four LOGIN_EXPIRED codes give QT_INVALID.
     */
    private static final int ERROR_CODE_BAD_REQUEST = 400;

    private static final int ERROR_CODE_ORDER_REJECTED = 4009909;

    private static final int ERROR_CODE_TOKEN_INVALID_1 = 4010201;
    private static final int ERROR_CODE_TOKEN_INVALID_2 = 4010202;
    private static final int ERROR_CODE_LOGIN_EXPIRED_A = 4009911;
    private static final int ERROR_CODE_LOGIN_EXPIRED_B = 4009912;
    private static final int ERROR_CODE_LOGIN_EXPIRED_C = 4009913;
    private static final int ERROR_CODE_LOGIN_EXPIRED_D = 4009914;

    /**
     * Built only when the sandbox toggle is on at construction time; otherwise it stays null.
     */
    private BroadcastReceiver sandboxReceiver;
    
    /**
     * Set to true by payWithAlipay and cleared when the handler takes an MSG_PAY_RESULT, so at
     * most one payment thread is started until a result arrives.
     */
    boolean payInProgress = false;
    
    private Activity activity;
    
	/**
	 * Taken from the order response's order_id. It is returned to the listener on status 9000 or
	 * 8000 and is put in the stat reason when pay returns nothing.
	 */
	String orderId = null;
	
	/**
	 * The last paydata string accepted from an order response and passed to payWithAlipay.
	 */
	String payData;
	
    /**
     * Maps result status strings to display text. The handler reads only the 9000 and 8000 entries
     * when it notifies the listener.
     */
    private static final Map<String, String> RESULT_MESSAGES;
    
    static {
        RESULT_MESSAGES = new HashMap<String, String>();
        RESULT_MESSAGES.put("9000", "支付成功");
        RESULT_MESSAGES.put("8000", "支付结果确认中");
        RESULT_MESSAGES.put("4000", "系统异常");
        RESULT_MESSAGES.put("4001", "数据格式不正确");
        RESULT_MESSAGES.put("6001", "用户中途取消支付操作");
    }

    /**
     * Replaced on every requestOrder call, so results of a payment that is already running go to
     * the most recent caller.
     */
    private OrderComparator.PayCallback listener;

    /**
     * The broadcast action the sandbox receiver waits for; the result string arrives in the
     * ret_alipay extra.
     */
    private static final String SANDBOX_ALIPAY_ACTION = "com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY";

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object, and handleMessage runs on that thread.
     */
    private final Handler handler;
    
    public AlipayPayer() {

        // In sandbox mode the result string comes from a broadcast instead of PayTask. The
        // receiver forwards it as an MSG_PAY_RESULT message, the same path payWithAlipay uses, and
        // unregisters itself after the first matching broadcast.
        if (QhSdkToggle.getInstance().isSandBox()) {
            sandboxReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (SANDBOX_ALIPAY_ACTION.equals(action)) {
                        Message msg = new Message();
                        msg.what = AlipayMessages.MSG_PAY_RESULT;
                        msg.obj = intent.getStringExtra("ret_alipay");
                        // The handler is read only when a broadcast arrives, by which time the
                        // constructor below has assigned it.
                        AlipayPayer.this.handler.sendMessage(msg);
                        activity.unregisterReceiver(this);
                    }
                }
            };
        }
        
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case AlipayMessages.MSG_PAY_RESULT:
                    	//支付完成的回调通知
                        payInProgress = false;

                        String strRet = (String) msg.obj;
                        
                        // A null or empty result from pay counts as failure. The listener gets an
                        // empty order id and the retry string resource.
                        if(TextUtils.isEmpty(strRet)){
                        	SdkLogger.logDebug(LOG_TAG, "支付宝支付接口通知result:TextUtils.isEmpty(strRet)==true");
                        	
                            /**
                             * 支付宝支付
                             * 360sdk_pay_alipay_fail 支付宝支付失败
                             */
                            StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                                    StatReporter.buildReasonParams("orderId:"+orderId));
                            if (AlipayPayer.this.listener != null) {
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.FAILURE, "", StringResources.getString(StringResources.StringKey.retry_for_recharge_order));
                            }
                            ThrottledClickListener.report(activity,true,"pay_ali_end_fail",true, false,"支付结果未返回");
                            break;
                        }
                        
                        SdkLogger.logDebug(LOG_TAG, "支付宝支付接口通知result:"+strRet);
                        
                        // The status sits between "resultStatus={" and the next "};". For example,
                        // given resultStatus={9000};memo={} the marker is 14 characters long, so
                        // start becomes 14, end becomes 18, and statusCode becomes "9000".
                        String statusCode = "resultStatus={";
                        String startMark = statusCode;
                        int start = strRet.indexOf(startMark);
                        if (start > -1) {
                            start += startMark.length();
                            int end = strRet.indexOf("};", start);
                            statusCode = strRet.substring(start, end);
                            SdkLogger.logDebug(LOG_TAG, "支付宝支付接口通知statusCode:"+statusCode);
                        }
                        
                        String tradeNo = null;
                        // The trade number is cut out between out_trade_no=" and the next quote;
                        // for example out_trade_no="A1" gives A1. It is only logged.
                        startMark = "out_trade_no=\"";
                        start = strRet.indexOf(startMark);
                        if (start > -1) {
                            start += startMark.length();
                            int end = strRet.indexOf("\"", start);
                            tradeNo = strRet.substring(start, end);
                        }
                        SdkLogger.logDebug(LOG_TAG, "tradeNo = ", (TextUtils.isEmpty(tradeNo) ? "" : tradeNo));
                        

                        // Only the exact strings 9000 and 8000 get their own branches. If no
                        // resultStatus marker was found, statusCode still holds the marker text
                        // and ends up in the failure branch.
                        if (statusCode.equals("9000")) {
                        	
                            /**
                             * 支付宝支付
                             * 360sdk_pay_alipay_success 支付宝支付成功
                             */
                            StatReporter.reportEvent(activity, "360sdk_pay_alipay_success");
                        	
                            if (listener != null) {
                                // Success returns the order id from the order response, not the
                                // out_trade_no parsed above.
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.SUCCESS, orderId, RESULT_MESSAGES
                                        .get("9000"));
                            }
                            ThrottledClickListener.report(activity,true,"pay_ali_end_succ",true, true,null);
                        } else if (statusCode.equals("8000")) {
                            if (listener != null) {
                                // 8000 is passed on as ONGOING with the order id, yet the click
                                // report records it under pay_ali_end_fail with that code.
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.ONGOING, orderId, RESULT_MESSAGES
                                        .get("8000"));
                            }
                            ThrottledClickListener.report(activity,true,"pay_ali_end_fail",true, false,"错误码:8000");
                        } else {
                            // The failure reason is the text between "memo={" and the next "};";
                            // for example memo={x}; gives x. Without the marker, the reason stays
                            // the marker text itself.
                            startMark = "memo={";
                            start = strRet.indexOf(startMark);
                            String reason = startMark;
                            if (start > -1) {
                                start += startMark.length();
                                int end = strRet.indexOf("};", start);
                                reason = strRet.substring(start, end);
                                SdkLogger.logDebug(LOG_TAG, "支付宝支付接口通知failReason:"+reason);
                            }
                            /**
                             * 支付宝支付
                             * 360sdk_pay_alipay_fail 支付宝支付失败
                             */
                            StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                                    StatReporter.buildReasonParams(reason));
                            if (AlipayPayer.this.listener != null) {
                                // As with an empty result, failure hands back an empty order id
                                // and the retry string resource rather than the memo text, which
                                // goes only to the reports.
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.FAILURE, "", StringResources.getString(StringResources.StringKey.retry_for_recharge_order));
                            }
                            ThrottledClickListener.report(activity,true,"pay_ali_end_fail",true, false,reason);
                        }
                       
                        break;
                    // Posted by payWithAlipay's thread one second after it starts; this branch
                    // requires listener to have been set by requestOrder.
                    case AlipayMessages.MSG_PAY_STARTED:
                        AlipayPayer.this.listener.onProgressChanged(true, "");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void payWithAlipay(final String payInfo) {
        // Reported before the guard, so every call logs pay_ali_start, even one that is then
        // ignored.
        ThrottledClickListener.report(activity,true,"pay_ali_start",false,false,null);

        // Ignores the call while an earlier payment has not yet delivered MSG_PAY_RESULT to the
        // handler.
        if (this.payInProgress) {
            return;
        }
        
        SdkLogger.logDebug(LOG_TAG, "支付宝支付接口支付接口调用runAliPayTask");
        this.payInProgress = true;

        
        // pay blocks until the payment flow ends, so it runs off the handler's thread and its
        // result is sent back as a message.
        new Thread() {
            public void run() {
                // Because the handler delivers messages in time order, a pay call that returns
                // within one second has its result handled before this progress message.
                handler.sendEmptyMessageDelayed(AlipayMessages.MSG_PAY_STARTED, 1000L);

                PayTask alipay = new PayTask(activity);
				String strRet = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = AlipayMessages.MSG_PAY_RESULT;
                msg.obj = strRet;
                handler.sendMessage(msg);
            }
        }.start();
    }
    
    /**
     * Sets the shared activity and listener that the handler and payWithAlipay read later, then
     * starts the order request on DeviceUtils.threadPool and returns at once.
     */
    public void requestOrder(Activity mContext,String orderUrl,final OrderComparator.PayCallback listener) {
        activity = mContext;
        this.listener = listener;
        SdkLogger.logVerbose("jw", "orderurl host:" + PayHelper.extractHost(orderUrl));
        ThrottledClickListener.report(activity, true, "order_ali_start", false,false, null);
        RecordQueryTask recordQueryTask = new RecordQueryTask(activity, new CancelableCallback() {
            @Override
            public void onResponse(int errcode, String localErrMsg, JSONObject json) {
                SdkLogger.logVerbose("jw", "errcode:" + errcode + ",localErrMsg:" + localErrMsg + ",json:" + json);
                // A nonzero errcode means the request itself failed. localErrMsg goes to the
                // listener as LOCERROR, and the JSON is not examined.
                if (errcode != 0) {
                    AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.LOCERROR, "", localErrMsg);
                    /**
                     * 支付宝支付
                     * 360sdk_pay_alipay_fail 支付宝支付失败
                     */
                    StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                            StatReporter.buildReasonParams(localErrMsg));
                    ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,localErrMsg);
                } else if (json != null) {
                    SdkLogger.logDebug(LOG_TAG, "json:" + json.toString());
                    String response = json.toString();
                    SdkLogger.logVerbose("jw", "get order json:" + response);
                    // The check searches the whole serialized JSON text, not just the key names,
                    // and it wins over the error_code branch. For example,
                    // {"code":"fail","paydata":""} takes this branch and then fails.
                    if(response.indexOf("paydata") >= 0 && response.indexOf("code") >= 0) {  //以code=success为下单成功标志
                    	// optString returns an empty string for a missing key, so a missing
                    	// order_id leaves orderId empty rather than null.
                    	String res1 = json.optString("code");
                    	String res2 = json.optString("paydata"); //paydata的信息需要调用支付方法获取支付状态
                    	orderId = json.optString("order_id");
                    	if("success".equals(res1)&&!TextUtils.isEmpty(res2)) { //下单成功则发起支付
                            SdkLogger.logDebug(LOG_TAG, "下单成功：准备调用支付宝");
                            payData = res2;
                            payWithAlipay(payData);
                            ThrottledClickListener.report(activity,true,"order_ali_end_succ",true, true,null);
                    	} else { //下单失败，返回错误信息
                    		SdkLogger.logDebug(LOG_TAG, "下单失败：orderId="+orderId+"，paydata="+res2);
                            StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                                    StatReporter.buildReasonParams(res2));
                            // With no order id the listener gets ORDER_FAILURE and the
                            // order_num_achieve_fail text; with an order id it gets FAILURE and
                            // the paydata text as the message.
                            AlipayPayer.this.listener.onPayResult(TextUtils.isEmpty(orderId)?OrderComparator.PayCode.ORDER_FAILURE:OrderComparator.PayCode.FAILURE, "", TextUtils.isEmpty(orderId)?StringResources.getString(StringResources.StringKey.order_num_achieve_fail):res2);
                            ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,"订单信息错误");
                    	}
                    } else if(response.indexOf("error_code") >= 0){ //以error_code = 0 表示下单成功
                    	// A missing or non-numeric error_code becomes Integer.MAX_VALUE, which
                    	// falls into the switch's default branch.
                    	int errorcode = json.optInt("error_code",Integer.MAX_VALUE);
                        String errorMsg = json.optString("error");
                        if (0 == errorcode) {
                        	orderId = json.optString("order_id");
                        	// error_code 0 with an order id is reported as SUCCESS directly,
                        	// without starting a payment.
                        	if(!TextUtils.isEmpty(orderId)) { //下单成功，不再调用支付宝，直接返回成功
                                SdkLogger.logDebug(LOG_TAG, "下单成功：不必调用支付宝");
	                            AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.SUCCESS, orderId,"");
	                            ThrottledClickListener.report(activity,true,"order_ali_end_succ",true, true,null);
                        	}else {
                                // orderId is empty here, so both ternaries below always choose
                                // ORDER_FAILURE and the order_num_achieve_fail text.
                                SdkLogger.logDebug(LOG_TAG, "下单失败：errCode=0"+"，orderId="+orderId+"errMsg："+errorMsg);
                                StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                                        StatReporter.buildReasonParams(errorcode+":"+errorMsg));
                                AlipayPayer.this.listener.onPayResult(TextUtils.isEmpty(orderId)?OrderComparator.PayCode.ORDER_FAILURE:OrderComparator.PayCode.FAILURE, "", TextUtils.isEmpty(orderId)?StringResources.getString(StringResources.StringKey.order_num_achieve_fail):errorMsg);
	                            ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,errorMsg);
                        	}
                        } else { //error_code != 0 的情况
                            SdkLogger.logDebug(LOG_TAG, "下单失败");
                            /**
                             * 支付宝支付
                             * 360sdk_pay_alipay_fail 支付宝支付失败
                             */
                            StatReporter.reportEvent(activity, "360sdk_pay_alipay_fail",
                                    StatReporter.buildReasonParams(errorcode+":"+errorMsg));
                            // Each case reports to the listener and the click report; the stat
                            // event above has already recorded the code and message.
                            switch (errorcode) {
                            case ERROR_CODE_BAD_REQUEST:
                            case ERROR_CODE_ORDER_REJECTED:
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.ORDER_FAILURE, "", json.optString("error"));
                                ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,json.optString("error"));
                                break;
                            case ERROR_CODE_TOKEN_INVALID_1:
                            case ERROR_CODE_TOKEN_INVALID_2:
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
								ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,"登录失效");
                                break;
                            case ERROR_CODE_LOGIN_EXPIRED_A:
                            case ERROR_CODE_LOGIN_EXPIRED_B:
                            case ERROR_CODE_LOGIN_EXPIRED_D:
                            case ERROR_CODE_LOGIN_EXPIRED_C:
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.QT_INVALID, "", "登录已失效,请重新登录");
								ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,"登录失效");
                                break;
                            default:
                                AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.ORDER_FAILURE, "", errorMsg);
                               ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,errorMsg);
                            }
                        }
                    } else {
                        // Neither the paydata/code markers nor error_code appear in the response.
                        AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.ORDER_FAILURE,"", "下单失败");
                        ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,"未知错误");
                    }
                } else {
                    // Reached when errcode is 0 but no JSON came back.
                    AlipayPayer.this.listener.onPayResult(OrderComparator.PayCode.ORDER_FAILURE,"", "下单失败");
                    ThrottledClickListener.report(activity,true,"order_ali_end_fail",true, false,"未知错误");
                }

                
            }
        });
        // The URL becomes params[0] of RecordQueryTask, which runs on DeviceUtils.threadPool
        // instead of AsyncTask's default executor.
        recordQueryTask.executeOnExecutor(DeviceUtils.threadPool,orderUrl);
    	
    }
    
    private void launchSandbox(String orderId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SANDBOX_ALIPAY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
            activity.registerReceiver(sandboxReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(sandboxReceiver, filter);
        }

        
        Intent sandboxIntent = new Intent();
        sandboxIntent.setClassName("com.qihoo.gamecenter.sdk.pay.sandbox",
                "com.qihoo.gamecenter.sdk.pay.sandbox.SandBoxActivity");
        Bundle datas = new Bundle();

        datas.putString("pay_channel", "MOBILE_ZFB");
        datas.putString("app_key", DeviceUtils.getAppKey(activity));
        datas.putString("order_id", orderId);
        sandboxIntent.putExtras(datas);

        try {
            activity.startActivity(sandboxIntent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(activity, StringResources.getString(StringResources.StringKey.sandbox_app_absent),
                    Toast.LENGTH_SHORT, Gravity.CENTER);
        }
    }
    
    public boolean isBackKey(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_BACK);
    }
}
