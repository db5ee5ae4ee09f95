/*
 * Routes one payment request to a channel flow chosen by the pay type's bank code, compared
 * without regard to case, and reports its progress and outcome through a PayCallback. The single
 * INSTANCE keeps the context, intent, pay type, listener and container from the latest delegatePay
 * call in fields. The private flows and their task callbacks read those fields later, so a new
 * call replaces them for any flow still waiting on a response. The card, bank-card order and bank
 * confirm flows share syncLocked: trySyncLock claims it before a task starts, and each task
 * callback releases it with unlockSync before it reads the response. After a successful order or
 * confirmation, those flows query the payment status and turn its status code into a PayCode for
 * onPayResult.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayPayer;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPay;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task2.CardPayTask;
import com.qihoo.gamecenter.sdk.pay.task2.CardPayTask.CardPayResult;
import com.qihoo.gamecenter.sdk.pay.task2.ConfirmPayTask;
import com.qihoo.gamecenter.sdk.pay.task2.ConfirmPayTask.ConfirmPayResult;
import com.qihoo.gamecenter.sdk.pay.task2.CreditCardPayTask;
import com.qihoo.gamecenter.sdk.pay.task2.CreditCardPayTask.CreditCardPayResult;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask.PayStatusResult;
import com.qihoo.gamecenter.sdk.pay.util.PayDismissListener;
import com.qihoo.gamecenter.sdk.pay.util.QcoinPayOrder;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

public enum OrderComparator {
    INSTANCE;

    /**
     * Card-order error codes that turn a rejected card order into PayCode.ORDER_FAILURE. For
     * example, 400 gives ORDER_FAILURE, while any other code, such as 500, stays FAILURE.
     */
    private static final int ORDER_ERROR_CODE = 400;
    private static final int LEGACY_ORDER_ERROR_CODE = 4009909;

    /**
     * When DO_PAY_CONFIRM is the first extra argument of delegatePay, BANK_QUICKPAY runs the bank
     * confirm step. Any other value, or no extra argument at all, places a new bank-card order
     * instead.
     */
    public static final String DO_PAY_ORDER = "do_pay_order";
    public static final String DO_PAY_CONFIRM = "do_pay_confirm";
    // 防止重复提单
    public boolean syncLocked = false;
    /**
     * These fields are overwritten on every delegatePay call and read again inside the
     * asynchronous task callbacks, not copied per request.
     */
    private Intent payIntent;
    private Context mContext;
    private PayType2 mPayType;
    private PayCallback payListener;
    private APayContainer payContainer;

    public void delegatePay(APayContainer aPayContainer,
                            Context context,
                            Intent intent,
                            PayType2 payType,
                            String[] orderParams,
                            PayCallback listener,
                            String... isCardPayword) {
        // The fields are assigned before the listener check, so even a call that throws below has
        // already replaced the shared state.
        this.payIntent = intent;
        this.mContext = context;
        this.mPayType = payType;
        this.payListener = listener;
        this.payContainer = aPayContainer;

        String bankCode = mPayType.getBankCode();
        SdkLogger.logDebug("PayDelegate", "delegatePay");

        // 回调接口不能为空
        if (payListener == null) {
            // A null listener stops the call here, before onPayStart and before any order task
            // starts.
            throw new IllegalArgumentException("@PayDelegate: pay listener can't be null!");
        }
        // 回调支付开始
        payListener.onPayStart();

        // A bank code that matches none of the branches below gets onPayStart and then nothing
        // else from this method.
        SdkLogger.logDebug("PayDelegate", "mPayType.getPayType():" + bankCode);

        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            // The first varargs value, fetched through DeviceUtils.getParam, chooses between
            // confirming an existing bank order and placing a new one.
            String payfun = DeviceUtils.getParam(0, isCardPayword);
            if (DO_PAY_CONFIRM.equalsIgnoreCase(payfun)) {
                payBank(orderParams);
            } else {
                boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
                payBankCard(orderParams, isRecharge);
            }
        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            // The daikou_is_choosed extra defaults to false, which selects the ordinary app
            // payment. True hands the flow to PayDismissListener instead.
            boolean daikou_choose = payIntent.getBooleanExtra("daikou_is_choosed", false);

            // 如果不是代扣打开
            if (!daikou_choose) {
                // The bank_code extra depends on PayUtilsHelper.isOfflineModeBlocked. It is
                // written into the same intent that the pay flow receives next, so it has to be
                // set before that flow starts.
                if (PayUtilsHelper.isOfflineModeBlocked(payIntent)) {
                    payIntent.putExtra("bank_code", "ZFB_M2ID");
                } else {
                    payIntent.putExtra("bank_code", "MOBILE_ZFB");
                }

                boolean isRechargeSdk = payIntent.getBooleanExtra("isRecharge", false);

                this.startZfbPay(isRechargeSdk);
            } else {
                boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);

                this.startZfbSdkPay(isRecharge);
            }
        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            // The WeChat branch picks its bank_code the same way, and also sets it before the
            // intent is handed to the pay flow.
            if (PayUtilsHelper.isOfflineModeBlocked(payIntent)) {
                payIntent.putExtra("bank_code", "WX_M2ID");
            } else {
                payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
            }

            boolean isRechargeWX = payIntent.getBooleanExtra("isRecharge", false);

            this.startWeixinPay(isRechargeWX);

        } else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            // 充值卡支付
            startCardPay(orderParams);
        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            // 360币
            startSdkPay();
        }
    }

    /**
     * 启动支付宝支付
     */
    private void startZfbPay(boolean isRechargeSdk) {
        // mContext must be an Activity for the cast in this flow and the other app flows; any
        // other Context throws ClassCastException.
        AlipayPayer alipayPayer = new AlipayPayer();

        alipayPayer.requestOrder((Activity) mContext,
                PayHelper.generatePayUrl(mContext, payIntent, isRechargeSdk), payListener);
    }

    /**
     * 支付宝代扣的支付流程
     */
    private void startZfbSdkPay(boolean isRechargeZfb) {
        // This flow is given the base pay URL from PayHelper.getPayBaseUrl rather than a generated
        // pay URL, along with the container and the listener.
        new PayDismissListener(payContainer, (Activity) mContext, payIntent, payListener, isRechargeZfb, PayHelper.getPayBaseUrl(mContext, payIntent, isRechargeZfb)).startDaikouOrder();
    }

    private void startWeixinPay(boolean isRechargeWX) {
        WeixinPay weixinPay = new WeixinPay();

        weixinPay.startPay((Activity) mContext,
                PayHelper.generatePayUrl(mContext, payIntent, isRechargeWX), payListener);
    }

    /**
     * 启动360币支付
     */
    private void startSdkPay() {
        // The 360bi flow is handed the intent and the listener as they are; this class makes no
        // further callback for it.
        new QcoinPayOrder((Activity) mContext, payIntent, payListener).startCoinOrder();
    }

    /**
     * 充值卡支付
     *
     * @param cardPy
     */
    private void startCardPay(String[] cardPy) {
        // While another flow holds the lock, the method returns without any listener callback, so
        // a repeated tap is silently dropped.
        if (trySyncLock()) {
            return;
        }

        ThrottledClickListener.report(mContext, true, "order_card_start", false, false, null);

        // The task runs on DeviceUtils.threadPool with cardPy as its parameters. Its callback is
        // the only place the lock is released for this flow.
        new CardPayTask(mContext, new ResultCallback<CardPayResult>() {
            @Override
            public void onResponse(int errCode, String errMsg, final CardPayResult cardResult) {
                // Releasing the lock first means every branch below, including the early returns,
                // frees it for the next order.
                unlockSync();
                // A transport error is reported as LOCERROR with an empty order id and the task's
                // own message.
                if (errCode != 0) {
                    payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
                    ThrottledClickListener.report(mContext, true, "order_card_end_fail", true, false, errMsg);
                } else {
                    if (cardResult == null) {
                        payListener.onPayFailure(PayCode.FAILURE,
                                "", "支付失败，请重试...");
                        ThrottledClickListener.report(mContext, true, "order_card_end_fail", true, false, "服务器没有数据返回");
                        return;
                    }
                    if (cardResult.isSuccess()) {
                        ThrottledClickListener.report(mContext, true, "order_card_end_succ", true, true, null);
                        ThrottledClickListener.report(mContext, true, "pay_card_start", false, false, null);
                        // The status check gets the current user's qid, the new order id and the
                        // intent's access token. Status 1 maps to FAILURE, 0 to SUCCESS, and any
                        // other value, such as 2, to ONGOING.
                        AliPayQuickOrderTask.queryCardsWithRetry(mContext, CurrentUser.getQid(), cardResult.getOrderId(),
                                payIntent.getStringExtra("access_token"), new AliPayQuickOrderTask.BindStatusCallback() {

                                    @Override
                                    public void onResult(int status, String errMsg, PayStatusResult statusResult) {
                                        PayCode payCode;
                                        if (status == 1) {
                                            payCode = PayCode.FAILURE;
                                            ThrottledClickListener.report(mContext, true, "pay_card_end_fail", true, false, errMsg);
                                        } else if (status == 0) {
                                            payCode = PayCode.SUCCESS;
                                            ThrottledClickListener.report(mContext, true, "pay_card_end_succ", true, true, null);
                                        } else {
                                            payCode = PayCode.ONGOING;
                                            ThrottledClickListener.report(mContext, true, "pay_card_end_fail", true, true, null);
                                        }
                                        payListener.onPayResult(payCode, cardResult.getOrderId(), errMsg, statusResult);
                                    }
                                });

                        // The order-commit statistics event is chosen by card type. JCARD logs one
                        // event; any other code, here MOBILE_CARD, logs a different event and also
                        // a StatReporter event.
                        if ("JCARD".equalsIgnoreCase(mPayType.getBankCode())) {
                            QHStatDo.event("360sdk_jcard_order_commit", null);
                        } else {
                            QHStatDo.event("360sdk_mobile_card_order_commit", null);
                            StatReporter.reportEvent(mContext, "360sdk_pay_mobilecard_pay_order_commit");
                        }
                    } else {
                        PayCode payCode = PayCode.FAILURE;
                        String failMsg = "支付失败，请重试...";
                        int errorCode = cardResult.getErrorCode();
                        // Only the two known order error codes change the code reported to the
                        // listener; every other rejection stays FAILURE.
                        if (errorCode == ORDER_ERROR_CODE || errorCode == LEGACY_ORDER_ERROR_CODE) {
                            payCode = PayCode.ORDER_FAILURE;
                        }

                        // An empty full message falls back to the generic retry text, although the
                        // statistics report still receives the original empty value.
                        String payErrMsg = cardResult.getFullMessage();
                        payListener.onPayFailure(payCode,
                                "", TextUtils.isEmpty(payErrMsg) ? failMsg : payErrMsg);
                        ThrottledClickListener.report(mContext, true, "order_card_end_fail", true, false, payErrMsg);
                    }
                }
            }
        }, payIntent).executeOnExecutor(DeviceUtils.threadPool, cardPy);
    }

    /**
     * Clears the duplicate-order flag so the next order can be placed. Each task callback in this
     * class calls it first.
     */
    public void unlockSync() {
        this.syncLocked = false;
    }

    /**
     * 启动普通网银支付
     *
     * @param params
     */
    private void payBankCard(String[] params, boolean isRecharge) {

        // Same guard as the card flow: a second order while one is pending only logs and returns,
        // with no callback to the listener.
        if (trySyncLock()) {
            SdkLogger.logDebug("PayDelegate", "doBankCardOrderPay_syncLock");
            return;
        }
        SdkLogger.logDebug("PayDelegate", "doBankCardOrderPay下单");
        ThrottledClickListener.report(mContext, true, "order_bank_start", false, false, null);
        // Unlike the confirm task, this order task is given the recharge flag read from the
        // intent.
        new CreditCardPayTask(mContext, isRecharge, new ResultCallback<CreditCardPayResult>() {

            @Override
            public void onResponse(int errCode, String errMsg, final CreditCardPayResult result) {
                unlockSync();
                // 如果网络错误，弹出一个错误提示
                if (errCode != 0) {
                    // A network error shows a short toast at the bottom of the screen, then
                    // reports LOCERROR.
                    ToastHelper.showToast(mContext,
                            StringResources.getString(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT,
                            Gravity.BOTTOM);
                    payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
                    ThrottledClickListener.report(mContext, true, "order_bank_end_fail", true, false, errMsg);
                    return;
                }
                if (result == null) {
                    ThrottledClickListener.report(mContext, true, "order_bank_end_fail", true, false, "服务器无数据返回");
                    payListener.onPayFailure(PayCode.FAILURE,
                            "", "支付失败，请重试...");
                    return;
                }
                if (result.isSuccess()) {
                    PayCode payCode = PayCode.FAILURE;
                    boolean needPwd = result.isNeedCardPwd();
                    boolean needSms = result.isNeedSendSms();
                    // An accepted order that still needs confirmation is reported through
                    // onPayFailure, and its code says what the user must supply. Password and SMS
                    // give PWD_AND_SMS_NEEDED, password only gives PAY_PWD_NEEDED, SMS only gives
                    // VERIFY_NEEDED, and neither gives CONFIRM_NEEDED.
                    if (result.isNeedConfirmPay()) {
                        boolean hasSend = result.isSmsSent();
                        if (needPwd) {
                            if (needSms) {
                                payCode = PayCode.PWD_AND_SMS_NEEDED;
                            } else {
                                payCode = PayCode.PAY_PWD_NEEDED;
                            }
                        } else {
                            if (needSms) {
                                payCode = PayCode.VERIFY_NEEDED;
                            } else {
                                payCode = PayCode.CONFIRM_NEEDED;
                            }
                        }
                        // 获得短信的长度
                        int smsLength = result.getSmsCodeLength();
                        String channel_type = result.getChannelType();

                        // The map is stored on the enum constant itself, replacing any map an
                        // earlier order put there. All values are strings; for example, an SMS
                        // already sent and an interval of 60 become "true" and "60".
                        payCode.payExtras = new HashMap<String, String>();
                        payCode.payExtras.put("has_send_sms", String.valueOf(hasSend));
                        payCode.payExtras.put("smscodelen", String.valueOf(smsLength));
                        payCode.payExtras.put("channel_type", channel_type);
                        payCode.payExtras.put("interval", String.valueOf(result.getInterval()));

                        // The order id and the server message travel with the confirmation code,
                        // while the statistics event records this case as an order success.
                        payListener.onPayFailure(payCode, result.getOrderId(), result.getErrorMsg());
                        ThrottledClickListener.report(mContext, true, "order_bank_end_succ", true, true, null);
                    } else {
                        ThrottledClickListener.report(mContext, true, "pay_bank_start", false, false, null);
                        // No confirmation is needed, so the status is checked right away. Status 0
                        // and any status other than 1 both save the pay-success status for this
                        // bank code.
                        AliPayQuickOrderTask.queryCardsWithRetry(mContext, CurrentUser.getQid(), result.getOrderId(),
                                payIntent.getStringExtra("access_token"), new AliPayQuickOrderTask.BindStatusCallback() {

                                    @Override
                                    public void onResult(int status, String errMsg, PayStatusResult statusResult) {
                                        PayCode payCode;
                                        if (status == 1) {
                                            payCode = PayCode.FAILURE;
                                            ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, errMsg);
                                        } else if (status == 0) {
                                            payCode = PayCode.SUCCESS;
                                            //网银支付成功时，保存支付状态
                                            PayPreferences.savePaySuccessStatus(mContext, mPayType.getBankCode());
                                            ThrottledClickListener.report(mContext, true, "pay_bank_end_succ", true, true, null);
                                        } else {
                                            payCode = PayCode.ONGOING;
                                            PayPreferences.savePaySuccessStatus(mContext, mPayType.getBankCode());
                                            ThrottledClickListener.report(mContext, true, "pay_bank_end_succ", true, true, null);
                                        }
                                        payListener.onPayResult(payCode, result.getOrderId(), errMsg, statusResult);
                                    }
                                });
                    }
                } else {
                    // A rejected bank-card order passes the server's order id and error message on
                    // with FAILURE.
                    ThrottledClickListener.report(mContext, true, "order_bank_end_fail", true, false, "未知错误");
                    payListener.onPayFailure(PayCode.FAILURE, result.getOrderId(), result.getErrorMsg());
                }

            }
        }, payIntent).executeOnExecutor(DeviceUtils.threadPool, params);

    }

    /**
     * Returns true when a flow already holds the lock, and the caller must then stop. Otherwise it
     * claims the lock and returns false, and the caller proceeds and must later call unlockSync.
     */
    public boolean trySyncLock() {
        if (this.syncLocked) {
            SdkLogger.logDebug("PayDelegate", "syncLock:true");
            return true;
        } else {
            SdkLogger.logDebug("PayDelegate", "syncLock:false");
            this.syncLocked = true;
            return false;
        }
    }

    /**
     * 支付
     *
     * @param params
     */
    private void payBank(String[] params) {
        // The confirm step uses the same lock, so it cannot overlap a pending card or bank-card
        // order.
        if (trySyncLock()) {
            return;
        }
        ThrottledClickListener.report(mContext, true, "pay_bank_start", false, false, null);
        // The confirm task gets the intent directly and no recharge flag.
        new ConfirmPayTask(mContext, payIntent, new ResultCallback<ConfirmPayResult>() {
            @Override
            public void onResponse(int errCode, String errMsg, final ConfirmPayResult confirmResult) {
                unlockSync();
                //网络错误
                if (errCode != 0) {
                    ToastHelper.showToast(mContext,
                            StringResources.getString(StringResources.StringKey.network_not_connected),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                    payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
                    ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, errMsg);
                    return;
                }
                if (confirmResult == null) {
                    payListener.onPayFailure(PayCode.FAILURE,
                            "", "支付失败，请重试...");
                    ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, "支付失败");
                    return;
                }
                // A successful confirmation goes on to the same status check and status-to-PayCode
                // mapping as a bank-card order that needed no confirmation.
                if (confirmResult.isSuccess()) {
                    AliPayQuickOrderTask.queryCardsWithRetry(mContext, CurrentUser.getQid(), confirmResult.getOrderId(),
                            payIntent.getStringExtra("access_token"), new AliPayQuickOrderTask.BindStatusCallback() {

                                @Override
                                public void onResult(int status, String errMsg, PayStatusResult statusResult) {
                                    PayCode payCode;
                                    if (status == 1) {
                                        payCode = PayCode.FAILURE;
                                        ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, errMsg);
                                    } else if (status == 0) {
                                        payCode = PayCode.SUCCESS;
                                        // 保存支付成功的状态
                                        PayPreferences.savePaySuccessStatus(mContext, mPayType.getBankCode());
                                        ThrottledClickListener.report(mContext, true, "pay_bank_end_succ", true, true, null);
                                    } else {
                                        payCode = PayCode.ONGOING;
                                        // 保存支付成功的状态
                                        PayPreferences.savePaySuccessStatus(mContext, mPayType.getBankCode());
                                        ThrottledClickListener.report(mContext, true, "pay_bank_end_succ", true, true, null);
                                    }
                                    payListener.onPayResult(payCode, confirmResult.getOrderId(), errMsg, statusResult);
                                }
                            });
                }
                //验证码错误
                else if (confirmResult.isRetryCode()) {
                    // A wrong verification code is reported as VERIFY_INCORRECT, kept apart from
                    // other failures, with the order id included.
                    payListener.onPayFailure(PayCode.VERIFY_INCORRECT,
                            confirmResult.getOrderId(), confirmResult.getErrorMsg());
                    ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, "验证码错误");
                } else {
                    payListener.onPayFailure(PayCode.FAILURE,
                            confirmResult.getOrderId(), confirmResult.getErrorMsg());
                    ThrottledClickListener.report(mContext, true, "pay_bank_end_fail", true, false, "未知错误");
                }
            }
        }).executeOnExecutor(DeviceUtils.threadPool, params);
    }

    /**
     * Every method has an empty default body, so subclasses override only what they need. Within
     * this class, the flows call onPayStart, onPayFailure and the four-argument onPayResult
     * directly.
     */
    public static abstract class PayCallback {
        public void onPayStart() {
        }

        public void onPayFailure(PayCode payCode, String orderId, String errMsg) {
        }

        public void onPayResult(PayCode payCode, String orderId, String errMsg, PayStatusResult statusResult) {
        }

        /** For payers that have no status result (Alipay app pay). */
        public void onPayResult(PayCode payCode, String orderId, String errMsg) {
            // Passes a null status result, so a subclass that overrides only the four-argument
            // form also receives these calls.
            onPayResult(payCode, orderId, errMsg, null);
        }

        public void onOrderResult(String orderId, boolean hideProgress, String msg) {
        }

        public void onProgressChanged(boolean hideProgress, String msg) {
        }

        public void onFinish() {
        }
    }

    public enum PayCode {
        SUCCESS, FAILURE, ORDER_FAILURE, ONGOING, VERIFY_NEEDED, VERIFY_DEATH, VERIFY_INCORRECT, VERIFY_NO_RETRY, LOCERROR, NOT_CREDIT_CARD, PAY_PWD_NEEDED, PWD_AND_SMS_NEEDED, CONFIRM_NEEDED, SMS_VERIFY_SENDED, TOKEN_INVALID, QT_INVALID,
        VERIFY_MOBILE_PAY_PWD_SUCCESS, MOBILE_PAY_PWD_USER_INVALID, NO_MOBILE_PAY_PWD, MOBILE_PAY_PWD_ERROR,
        MOBILE_PAY_PWD_ERROR_LOCK;

        /**
         * Holds one map per constant, shared by every user of that constant. It stays null until a
         * flow assigns one; in this class, only the bank-card confirmation path does.
         */
        public Map<String, String> payExtras;

    }
}
