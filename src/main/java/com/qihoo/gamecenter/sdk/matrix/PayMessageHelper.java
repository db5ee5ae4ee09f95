/*
 * Routes in-app payment requests through a cloud messaging channel instead of a local payment
 * screen. isHaimaPayIntent decides whether an intent qualifies, and handlePayIntent then either
 * builds a signed, encrypted order and sends it through MessageSDK, or uploads a heartbeat and
 * reports a hand-off, depending on a version string from HmyUtils. Replies arrive at the handler
 * installed once in getMessageSdk, which reads the latest context and callback from static fields
 * shared with sendPayOrderMessage. A finish message that carries an order id triggers a server
 * status query, whose outcome shows a toast or a failure dialog and reports a JSON error_code to
 * the callback.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.cloudplay.messagesdk.MessageHandler;
import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.SendListener;
import com.cloudplay.messagesdk.entity.MessageInfo;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DebugLog;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.HeartbeatTimer;
import com.qihoo.gamecenter.sdk.common.utils.HmyUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeCodes;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海马云对接传输消息通道
 */
public class PayMessageHelper {

    /**
     * Created lazily by the first getMessageSdk call and reused after that; the message handler is
     * attached only at that creation.
     */
    private static MessageSDK messageSdk;
    /**
     * Value of the payload's messageType that marks a message as part of this payment flow;
     * messages with any other type are ignored.
     */
    private static final String MESSAGE_TYPE_SZ_PAY = "type_hmy_sz_pay";
    /**
     * Held weakly so the static field does not keep a context alive; replaced on every
     * getMessageSdk call, so incoming messages use the most recent caller's context, or skip UI
     * work if it has been collected.
     */
    private static WeakReference<Context> sContextRef;
    /**
     * Callback from the most recent getMessageSdk call; the handler reads it when each message
     * arrives.
     */
    private static IDispatcherCallback sCallback;

    /**
     * 查询支付结果
     */
    private static void queryPayResult(final Context context, final String orderId,
                                       final IDispatcherCallback callback) {

        // Shown before the asynchronous query starts and dismissed first thing in onResult,
        // whatever the outcome.
        LoadingDialogManager.INSTANCE.show(context, "正在查询支付结果...");
        AliPayQuickOrderTask.queryCardsWithRetry(context,
                ApkPluginUser.getQid(), orderId, ApkPluginUser.getAccessToken(), new AliPayQuickOrderTask.BindStatusCallback() {

            @Override
            public void onResult(int resultCode, String resultMsg,
                                 PayStatusTask.PayStatusResult result) {
                DebugLog.log("支付查询结果返回resultCode = " + resultCode);
                LoadingDialogManager.INSTANCE.dismiss();
                // Result codes map as 0 to success, 1 to failure and 2 to ongoing; any other code
                // stays LOCERROR and takes the failure branch, so resultCode 3 shows a dialog with
                // resultMsg and reports error_code 998.
                OrderComparator.PayCode code = OrderComparator.PayCode.LOCERROR;
                if (resultCode == 1) {
                    code = OrderComparator.PayCode.FAILURE;
                } else if (resultCode == 0) {
                    code = OrderComparator.PayCode.SUCCESS;
                } else if (resultCode == 2) {
                    code = OrderComparator.PayCode.ONGOING;
                }

                if (code == OrderComparator.PayCode.SUCCESS) {
                    DebugLog.log("支付查询结果 = 成功");
                    ToastHelper.showShortToast(context, "支付成功");
                    // 给海马云返回支付成功
                    if (callback != null) {
                        callback.onFinished("{\"error_code\":996, \"error_msg\":\"支付成功\"}");
                    }
                } else if (code == OrderComparator.PayCode.ONGOING) {
                    DebugLog.log("支付查询结果 = 订单正在处理中");
                    // When a status result or an order id is present the fixed processing text is
                    // shown, with any help text appended by showPayFailDialog; resultMsg is used
                    // only when both are absent.
                    if (result != null) {
                        showPayFailDialog(context, "订单正在处理中，请稍后查看", result, -2);
                    } else if (!TextUtils.isEmpty(orderId)) {
                        showPayFailDialog(context, "订单正在处理中，请稍后查看", result, -2);
                    } else {
                        showPayFailDialog(context, resultMsg, result, -2);
                    }

                    // 给海马云返回订单处理中
                    if (callback != null) {
                        callback.onFinished("{\"error_code\":997, \"error_msg\":\"订单处理中\"}");
                    }
                } else {
                    DebugLog.log("支付查询结果 = 失败");
                    showPayFailDialog(context, resultMsg, result, 1);
                    // 给海马云返回支付异常
                    if (callback != null) {
                        callback.onFinished("{\"error_code\":998, \"error_msg\":\"支付异常\"}");
                    }
                }
            }
        });
    }

    /**
     * Reparses the raw payload to pull out order_id; an empty payload, a missing order_id or
     * malformed JSON ends here without calling the callback.
     */
    private static void queryPayResultByOrder(Context context, String order_json,
                              IDispatcherCallback callback) {
        if (TextUtils.isEmpty(order_json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(order_json);
            String orderId = jsonObject.optString("order_id");
            if (!TextUtils.isEmpty(orderId)) {
                queryPayResult(context, orderId, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every call overwrites the stored context and callback even when the SDK already exists, so
     * the single handler created on the first call reports to whichever caller came last.
     */
    public static MessageSDK getMessageSdk(final Context context,
                                           final IDispatcherCallback callback) {

        sContextRef = new WeakReference<Context>(context);
        sCallback = callback;
        if (messageSdk == null) {
            messageSdk = MessageSDK.getInstance(DeviceUtils.getPackageName(context), HmyUtils.getHmyBid(context));
            //设置监听消息
            messageSdk.setMessageHandler(new MessageHandler() {
                @Override
                public void onReceiveMessage(MessageInfo message) {
                    if (message == null) {
                        return;
                    }
                    DebugLog.log("setGetMsgHandler recevice:" + message.getMid() + ";" + message.getPayload());
                    // Read when the message arrives rather than captured at setup, which is how
                    // later callers receive replies to their own orders.
                    final Context ctx = sContextRef != null ? sContextRef.get() : null;
                    final IDispatcherCallback cb = sCallback;
                    try {
                        String payload = message.getPayload();
                        if (!TextUtils.isEmpty(payload)) {
                            final JSONObject object = new JSONObject(payload);
                            String order_id = object.optString("order_id");
                            String messageType = object.optString("messageType");
                            String scene = object.optString("scene");
                            String status = object.optString("status");
                            String step = object.optString("step");
                            if (MESSAGE_TYPE_SZ_PAY.equals(messageType)) {
                                // Only two pay_finish cases at step "2" are acted on: with an
                                // order_id the payment status is queried, and with no order_id and
                                // status "0" the payment counts as cancelled. For example
                                // {"messageType":"type_hmy_sz_pay","scene":"pay_finish","step":"2","order_id":"A1"}
                                // starts a query, while the same payload without order_id and with
                                // status "0" shows a toast and reports 999.
                                if (!TextUtils.isEmpty(order_id) && "pay_finish".equals(scene) && "2".equals(step)) {
                                    if (ctx != null) {
                                        // The whole payload is passed on, and order_id is parsed
                                        // from it again there.
                                        queryPayResultByOrder(ctx, message.getPayload(), cb);
                                    }
                                } else if (TextUtils.isEmpty(order_id) && "pay_finish".equals(scene) && "0".equals(status) && "2".equals(step)) {
                                    // 支付取消
                                    if (ctx != null) {
                                        ToastHelper.showShortToast(ctx, "支付取消");
                                    }
                                    // The cancel result is still reported when the context has
                                    // been collected and no toast could be shown.
                                    if (cb != null) {
                                        cb.onFinished("{\"error_code\":999, \"error_msg\":\"支付取消\"}");
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // JSON parse errors and any exception from the toast or the query start
                        // are caught here, so a bad message cannot break the handler.
                        e.printStackTrace();
                    }
                }
            });
        }
        return messageSdk;
    }

    // 显示支付结果弹窗
    private static final void showPayFailDialog(final Context mContext, CharSequence text, PayStatusTask.PayStatusResult mPayResult, final int payResultCode) {
        // Help text from the status result is joined after a Chinese full stop, so "X" with help
        // text "Y" becomes "X。Y".
        if (mPayResult != null && !TextUtils.isEmpty(mPayResult.getHelpText())) {
            text = text + "。" + mPayResult.getHelpText();
        }

        final PayDialog dialog = new PayDialog(mContext);

        dialog.initialize(0);
        // The title is the same for the processing case as for real failures.
        dialog.setTitle("支付失败");
        dialog.setRightButton("确定", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, -1073741610, -1073741608);

        // Back-key cancel and outside touches are both disabled, so the confirm button is the only
        // way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackgroundRes(-1073741636);
        View contentView = null;
        // A help URL on the result selects the help text view; otherwise plain centred text is
        // used.
        if (mPayResult == null || TextUtils.isEmpty(mPayResult.getHelpUrl())) {
            contentView = dialog.createTextView(text, Gravity.CENTER);
        } else {
            contentView = dialog.createHelpTextView(text, Gravity.CENTER, mPayResult.getHelpUrl());
        }
        // A 300 dp width is converted to pixels for the device's density, and the height wraps the
        // content.
        float widthDp = 300.0F;
        int widthPx = DeviceUtils.dpToPx(mContext, widthDp);
        dialog.setContentViewSized(contentView, widthPx, LayoutParams.WRAP_CONTENT);

        dialog.show();
    }

    public static void handlePayIntent(final Context context, Intent intent,
                                       final IDispatcherCallback callback) {
        // The literal comes first in equalsIgnoreCase, so a null version simply matches neither
        // branch; "1.2.0" sends the order over the message channel, "1.1.0" uploads a heartbeat
        // and reports error_code 5, and any other value does nothing and never calls the callback.
        if ("1.2.0".equalsIgnoreCase(HmyUtils.getExtJsonPath(context))) {
            sendPayOrderMessage(context, intent, callback);
        } else if ("1.1.0".equalsIgnoreCase(HmyUtils.getExtJsonPath(context))) {
            HeartbeatTimer.uploadPayHeartbeat(context);
            if (callback != null) {
                callback.onFinished("{\"error_code\":5, \"error_msg\":\"已转接处理...\"}");
            }
        }
    }

    /**
     * Returns true only for a non-null intent whose pay action flag from HmyUtils is 1 and whose
     * function_code is 1025, 1035 or 1036; a missing extra defaults to -1 and yields false.
     */
    public static boolean isHaimaPayIntent(final Context context, Intent intent, final IDispatcherCallback callback) {
        boolean go = false;
        if (intent != null) {
            boolean hasHMYPlugin = false;
            int function = intent.getIntExtra("function_code", -1);
            try {
                // A failure in the plugin check leaves hasHMYPlugin false, and the pay action flag
                // is still computed with that value.
                hasHMYPlugin = ApkPluggingManager.getInstance().isPluginCanWork();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int hmPay = HmyUtils.getPayActionFlag(context, hasHMYPlugin, ApkPluggingManager.getInstance().getHaiMaYunFileName());
            DebugLog.log("==============hmPay============：" + hmPay);
            if (hmPay == 1 && (function == 1025 || function == 1036 || function == 1035)) {
                go = true;
                DebugLog.log("start hmy sz pay go go...");
            }
        }
        return go;
    }

    public static void disconnect(final Context context) {
        // Any exception from disConnect is swallowed, and nothing happens if the SDK was never
        // created.
        try {
            if (messageSdk != null) {
                messageSdk.disConnect();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 构造加密的订单数据，并通过海马云消息通道发送
     */
    private static void sendPayOrderMessage(final Context context, Intent order_intent, final IDispatcherCallback callback) {
        // Stays null if building the JSON throws, which skips sending entirely and leaves only the
        // log line.
        String order_json = null;
        try {
            // The outer JSON carries a readable summary (app key, price, product name, user qid
            // and nickname) next to the encrypted fields k and d added at the end.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_key", DeviceUtils.getAppKey(context));
            jsonObject.put("price", order_intent.getStringExtra("amount"));
            JSONObject jsonProductInfo = new JSONObject();
            jsonProductInfo.put("name", order_intent.getStringExtra("product_name"));
            jsonObject.put("product_info", jsonProductInfo);
            JSONObject jsonUserInfo = new JSONObject();
            jsonUserInfo.put("qid", ApkPluginUser.getQid());
            jsonUserInfo.put("nick_name", ApkPluginUser.getNickname());
            jsonObject.put("user_info", jsonUserInfo);
            // A TreeMap hands signParams the parameters in ascending key order whatever order they
            // were put in.
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("app_key", DeviceUtils.getAppKey(context));
            params.put("pay_mode", "21");
            params.put("access_token", ApkPluginUser.getAccessToken());
            params.put("platform_id", "2");
            params.put("sign_type", "md5");
            params.put("ret_orderid", "1");
            // "1" when the current user is verified, otherwise "0".
            params.put("is_qiku", CurrentUser.isVerified() ? "1" : "0");
            params.put("channel", AppInfo.getAppId(context));
            params.put("has_qcoinpwd", "0");

            String device_info = DeviceUtils.getDeviceInfo(context);
            if(!TextUtils.isEmpty(device_info)) {
                params.put("device_info", device_info);
            }
            // The st parameter is added only in sandbox mode.
            if (QhSdkToggle.getInstance().isSandBox()) {
                String sandBoxUI = "1";
                params.put("st", PayTypeCodes.encodeUiWithElapsed(sandBoxUI));
            }

            String tokenId = order_intent.getStringExtra("token_id");
            String orderToken = order_intent.getStringExtra("order_token");
            // token_id and order_token are added only when non-empty; the other intent extras
            // below are put as returned, including null.
            if (!TextUtils.isEmpty(tokenId)) {
                params.put("token_id", tokenId);
            }
            if (!TextUtils.isEmpty(orderToken)) {
                params.put("order_token", orderToken);
            }
            params.put("app_uname", order_intent.getStringExtra("app_user_name"));
            params.put("app_uid", order_intent.getStringExtra("app_user_id"));
            params.put("amount", order_intent.getStringExtra("amount"));
            params.put("product_name", order_intent.getStringExtra("product_name"));
            params.put("product_id", order_intent.getStringExtra("product_id"));
            params.put("notify_uri", order_intent.getStringExtra("notify_uri"));
            params.put("app_order_id", order_intent.getStringExtra("app_order_id"));
            params.put("app_ext1", order_intent.getStringExtra("app_ext_1"));
            params.put("app_ext2", order_intent.getStringExtra("app_ext_2"));
            params.put("qone_ext1", order_intent.getStringExtra("qone_ext1"));
            params.put("qone_ext2", order_intent.getStringExtra("qone_ext2"));
            params.put("qone_ext3", order_intent.getStringExtra("qone_ext3"));
            params.put("return_uri", "qihooonlinepay://" + context.getPackageName());
            params.put("user_id", order_intent.getStringExtra("qihoo_user_id"));
            params.put("order_source", order_intent.getStringExtra("order_source_real"));
            params.put("src", DeviceUtils.getChannel(context));
            params.put("sign_attr", "1");
            params.put("crypt_type", "rsa");
            // Signs the sorted parameters, which include access_token, together with the device's
            // mid identifier.
            String signContent = DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
            // 签名参数含 access_token，不写入日志
            DebugLog.log("支付签名参数已生成");

            // A fresh random key encrypts the signed content into d, and the key is itself
            // encrypted by CryptoManager into k, so the receiver must recover the key from k
            // before it can read d; both are URL-encoded.
            String key = SocialUtils.generateShortRandomId();
            String encryptData = Crypto.encryptToBase64(signContent, key);

            jsonObject.put("k", URLEncoder.encode(CryptoManager.getInstance().encrypt(key)));
            jsonObject.put("d", URLEncoder.encode(encryptData));
            order_json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(order_json)) {

            // The whole order JSON is encrypted again by HmyUtils.encryptJson2; an empty result
            // ends the method silently without calling the callback.
            String sendMsg = HmyUtils.encryptJson2(context, order_json);
            if (!TextUtils.isEmpty(sendMsg)) {
                // Also rebinds the stored context and callback to this call, so the handler's
                // reply to this order reaches this caller.
                MessageSDK messageSdk = getMessageSdk(context, callback);
                messageSdk.sendMessage(sendMsg, new SendListener() {

                    @Override
                    public void sendResult(boolean isSuccess, String mid) {
                        // Only send failures are handled here, with error_code 995; on success the
                        // result arrives later as a message in the handler.
                        if (!isSuccess) {
                            DebugLog.log("海马云传输消息失败");
                            showPayFailDialog(context, "海马云传输消息失败", null, 1);
                            // 给海马云返回支付异常
                            if (callback != null) {
                                callback.onFinished("{\"error_code\":995, \"error_msg\":\"海马云传输消息失败\"}");
                            }
                        }
                    }
                });
            }
        }
        // Logs the outer JSON, with the signed parameters only in their encrypted form, or null
        // when building it failed.
        DebugLog.log("order_json = " + order_json);
    }
}
