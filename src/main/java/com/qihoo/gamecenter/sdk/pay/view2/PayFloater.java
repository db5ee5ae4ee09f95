/*
 * Runs a floating payment dialog inside a host activity. The views send user actions to doAction,
 * payWithCard places the payment through OrderComparator, and each pay code it returns goes
 * through handlePayResult. handlePayResult then asks for a password or SMS code, queries the order
 * status, shows a failure dialog, or reports the result and finishes the activity. Recharge flows
 * first create an order in requestOrder and then pay with the id it returns. Prompts are posted to
 * a main-looper handler and kept in pendingTask so a local error can bring them back, and
 * onActivityResult feeds results from launched screens into the same handler.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCallback;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdHelper;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask.PayStatusResult;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeQcoinOrderTask;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Serves as the orientation initializer and as the action listener that both the content view and
 * the quick-pay view call back into, so their buttons all end up in doAction.
 */
public class PayFloater implements PayViewInitializer, ViewActionListener {
    /**
     * Outer listener told of action 65286 along with the pay view's amount; when null, that notice
     * is skipped.
     */
    protected ViewActionListener listener;
    private int payCode;
    /**
     * Starts null, so a payment made before any 65315 action passes null to getParams.
     */
    private String payMessage;
    private Activity activity;
    /**
     * Created lazily by getPayView and reused; action 65286 sets it back to null, so the next
     * getPayView call builds a fresh view.
     */
    PayFloatContent payView;
    /**
     * Built on the first failure result and reused for later ones.
     */
    private PayFloatView quickPayView;//快速支付视图
    private int dialogWidth;
    private int orientation;
    /**
     * Set once a recharge order has been created, so a second confirm in the same flow pays
     * directly instead of ordering again; cleared on every error or end result.
     */
    private boolean rechargeInProgress = false;
    /**
     * Last prompt posted to the handler; a LOCERROR result runs it again to bring that prompt
     * back, and finished or failed flows set it to null.
     */
    Runnable pendingTask;

    private ArrayList<PayType> payTypes;
    private long payAmount;
    private PayType2 payType;
    /**
     * Starts at -1 through setPayType until a result arrives; handlePayResult maps pay codes into
     * it, and PayHelper.getPayResultMessage turns it into the message sent to the activity.
     */
    private int resultCode;
    private Intent intent;
    private PaySuccessLayoutView successLayout;
    /**
     * Non-null while an order request is outstanding; requestOrder returns early then, so repeated
     * confirms do not create a second order.
     */
    private RechargeQcoinOrderTask orderTask;
    /**
     * Status from the last payment or status query; null means no status result, which sends 360bi
     * payments down the query or wait path in handlePayResult.
     */
    private PayStatusResult payResult;
    /**
     * Bound to the activity's main looper, so posted prompts run on the main thread in a later
     * pass of its message loop.
     */
    Handler handler;
    /**
     * Order id of a 360bi payment that came back ONGOING without a status result; a later
     * successful request code 2 result queries it.
     */
    private String pendingOrderId;
    private boolean custom360biOnly;

    /**
     * setPayType also resets resultCode to -1, so a callback sent before any result reports that
     * code.
     */
    public PayFloater(Activity activity, Intent intent, PayType2 payType, boolean custom360biOnly) {
        setContext(activity, intent);
        setPayType(payType);
        handler = new Handler(activity.getMainLooper());
        this.custom360biOnly = custom360biOnly;
    }

    /**
     * Builds the quick-pay view once, with the bank code "BANK_QUICKPAY", no title or password
     * area, cancelable but not on an outside touch, and this object as its action target; later
     * calls only show it again at wrap-content size.
     */
    private final void showQuickPayDialog() {
        if (quickPayView == null) {
            quickPayView = new PayFloatView(activity, intent, "BANK_QUICKPAY");
            quickPayView.initialize(orientation);
            quickPayView.setTitleEnable(false);
            quickPayView.setPwdEnable(false);
            quickPayView.setCancelable(true);
            quickPayView.setCancelOnTouchOutside(false);
            quickPayView.setPayAction(this);
        }
        quickPayView.showDialog(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void doAction(int actionId, View view, Object... extras) {
        switch (actionId) {
            // Confirm: extras index 1 holds the bank code used to pick the pay type, while
            // payWithCard reads its bank code from index 0 of the same extras.
            case 65291:
                if (view != null)
                    hideKeyboard(view);
                String bankCode = DeviceUtils.getArg(1, extras, String.class);
                selectPayType(bankCode);
                payView.dismissWithCallback(false);
                // Outside a recharge, or once the recharge order exists, this pays right away; the
                // first confirm of a recharge creates the order first.
                if (intent.getBooleanExtra("isRecharge", false) && !rechargeInProgress)
                    requestOrder(extras);
                else
                    payWithCard(extras);
                break;
            // Closes both views, hands the outer listener the amount, then drops payView so that
            // getPayView builds a new one.
            case 65286:
                if (payView != null)
                    payView.dismissWithCallback(false);
                if (quickPayView != null)
                    quickPayView.dismissWithCallback(false);
                // The amount is read here, before payView is set to null below.
                if (listener != null && payView != null)
                    listener.doAction(65286, null, payView.getPayAmount());
                if (payView != null) {
                    payView = null;
                }
                break;
            case 65315:
                // The password check's result code and pay token are kept in payCode and payMessage.
                // payMessage goes into payView.getParams when paying.
                int couponId = DeviceUtils.getArg(0, extras, Integer.class);
                String couponValue = DeviceUtils.getArg(1, extras, String.class);
                payCode = couponId;
                payMessage = couponValue;
                payView.handlePayResult(couponId, couponValue);
                break;
            // Close: a true first extra shows the quit dialog and stops there; otherwise the order
            // builder is cleared, resultCode is reported through notifyCallback, and the activity
            // finishes.
            case 65285:
                if (payView != null) {
                    payView.dismissWithCallback(false);
                }
                if (quickPayView != null) {
                    quickPayView.dismissWithCallback(false);
                }
                CurrentUser.hasUserPhone();
                Boolean isConfirmedClose = DeviceUtils.getArg(0, extras, Boolean.class);
                if (isConfirmedClose != null && isConfirmedClose) {
                    payView.showQuitDialog(false, null);
                    break;
                }
                if (PayOrder.Builder.getInstance() != null) {
                    PayOrder.Builder.clearInstance();
                }
                notifyCallback();
                activity.finish();
                break;
            case 65294:
                Boolean isConfirmedPay = DeviceUtils.getArg(0, extras, Boolean.class);
                // A true first extra opens customer service with scene "2"; false or missing gives
                // "0".
                int scene = isConfirmedPay != null && isConfirmedPay ? 2 : 0;
                PayHelper.openCustomerService(activity, intent, String.valueOf(scene));
                break;
        }
    }

    @Override
    public void initialize(int orientation) {
        // getPayView and showQuickPayDialog pass this value to the views they build, so it must be
        // set before they first run.
        this.orientation = orientation;
    }

    /**
     * Pays with the current payType, using the pay view's parameters for the bank code at extras
     * index 0 together with payMessage. The callback shows a loading dialog when paying starts and
     * dismisses it before each outcome goes to handlePayResult.
     */
    private void payWithCard(Object... extras) {
        String bankCodeString = DeviceUtils.getArg(0, extras, String.class);
        // The view's amount divided by 100.
        payAmount = payView.getAmount() / 100;
        OrderComparator.INSTANCE.delegatePay(null, activity, intent, payType, payView.getParams(bankCodeString, payMessage),
                new PayCallback() {
                    @Override
                    public void onPayStart() {
                        LoadingDialogManager.INSTANCE.show(activity, StringResources.getString(StringKey.pay_on_going));
                    }

                    @Override
                    public void onPayFailure(final PayCode paycode, final String orderId, final String msg) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        // Failures carry a fixed label as the reason text that handlePayResult
                        // adds to its 360bi failure reports.
                        handlePayResult(paycode, orderId, msg, "信用卡弹层付款");
                    }

                    @Override
                    public void onPayResult(final PayCode paycode, final String orderId, final String msg, PayStatusResult result) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        payResult = result;
                        PayResultInfo payResultInfo = new PayResultInfo();
                        // result is null when the status query failed.
                        payResultInfo.setErrorMsg(payResult == null ? "" : "" + payResult.getErrorCode());
                        handlePayResult(paycode, orderId, msg, payResultInfo.toString());
                    }
                }, bankCodeString);
    }

    public void onPause() {
        // Hides the keyboard while the activity is paused; it does nothing before getPayView has
        // built the view.
        if (payView != null) {
            payView.hideKeyboard();
        }
    }

    public void onStop() {
        // Refreshes the amounts shown; it does nothing when no pay view exists.
        if (payView != null) {
            payView.refreshAmounts();
        }
    }

    /**
     * The host activity must implement ActivityCallback, or this cast throws; the message comes
     * from resultCode, which is -1 if no result has arrived.
     */
    public void notifyCallback() {
        ActivityCallback callback = (ActivityCallback) activity;
        callback.execCallback(PayHelper.getPayResultMessage(resultCode));
    }

    /**
     * On the first call this builds the content view with the pay types, the 360bi-only flag and
     * the stored orientation, and makes it non-cancelable and already confirmed. It returns the
     * view from detachInputView rather than payView itself.
     */
    public final View getPayView() {
        if (payView == null) {
            payView = new PayFloatContent(activity, intent, payType);
            payView.setCouponItems(payTypes);
            payView.setOnlyQcoin(custom360biOnly);
            payView.initialize(orientation);
            payView.refreshPayView();
            payView.setCancelable(false);
            payView.setConfirmed(true);
            payView.setCancelOnTouchOutside(false);
            payView.setPayAction(this);
        }
        return payView.detachInputView();
    }

    /**
     * Resetting resultCode here means a new pay type starts with no result recorded.
     */
    public void setPayType(PayType2 payType) {
        resultCode = -1;
        this.payType = payType;
    }

    public void dismiss() {
        // An open success layout takes priority: it is closed and the quit dialog is not shown.
        if (successLayout != null) {
            successLayout.closeView(null);
            return;
        }
        if (payView != null) {
            payView.showQuitDialog(false, null);
        }
    }

    private void setContext(Activity activity, Intent intent) {
        this.intent = intent;
        this.activity = activity;
        // 320 dp converted to pixels for this activity's screen density.
        dialogWidth = DeviceUtils.dpToPx(activity, 320.0F);
    }

    public void setPayTypes(ArrayList<PayType> payTypes) {
        this.payTypes = payTypes;
        // Pay types may arrive after the view is built, so they are also pushed into an existing
        // view.
        if (payView != null) {
            payView.setCouponItems(payTypes);
        }
    }

    /**
     * Compares bank codes without regard to case; when several types match, the last one wins, and
     * with no match payType stays as it was.
     */
    private void selectPayType(String bankCode) {
        for (PayType2 bankCardPayType : PayTypeUtils.loadPayTypes(activity, intent)) {
            if (bankCode.equalsIgnoreCase(bankCardPayType.getBankCode())) {
                this.payType = bankCardPayType;
            }
        }
    }

    /**
     * The order builder is cleared and the result reported before the after-pay ad is shown and
     * the activity is finished.
     */
    private final void finishPay(PayStatusResult payStatusResult, boolean main, String orderId) {
        // Reports the result message for resultCode, which handlePayResult has just set (0 for
        // SUCCESS, -2 for ONGOING). It clears the order builder before the activity finishes.
        PayOrder.Builder.clearInstance();
        ActivityCallback callback = (ActivityCallback) activity;
        callback.execCallback(PayHelper.getPayResultMessage(resultCode));
        PaySuccAdHelper.showAfterPay(payStatusResult, activity, intent);
        activity.finish();
    }

    /**
     * Copies each order field into a bundle under its request key, with function_code 1025 and
     * isRecharge false; getters that return null store null.
     */
    protected Bundle buildParams(PayOrder payOrder) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1025);
        bundle.putBoolean("isRecharge", false);
        bundle.putBoolean("screen_orientation", payOrder.isScreenOrientation());
        bundle.putString("access_token", payOrder.getAccessToken());
        bundle.putString("qihoo_user_id", payOrder.getQihooUserId());
        bundle.putString("amount", payOrder.getAmount());
        bundle.putString("coupon_amount", payOrder.getCouponAmount());
        bundle.putString("coupon_id", payOrder.getCouponId());
        bundle.putString("rate", payOrder.getRate());
        bundle.putString("product_name", payOrder.getProductName());
        bundle.putString("product_id", payOrder.getProductId());
        bundle.putString("notify_uri", payOrder.getNotifyUri());
        bundle.putString("app_name", payOrder.getAppName());
        bundle.putString("app_user_name", payOrder.getAppUserName());
        bundle.putString("app_user_id", payOrder.getAppUserId());
        bundle.putString("app_ext_1", payOrder.getAppExt1());
        bundle.putString("app_ext_2", payOrder.getAppExt2());
        bundle.putString("app_order_id", payOrder.getAppOrderId());
        bundle.putString("qone_ext1", payOrder.getQoneExt1());
        bundle.putString("qone_ext2", payOrder.getQoneExt2());
        bundle.putString("qone_ext3", payOrder.getQoneExt3());
        return bundle;
    }

    public final void hideKeyboard(View token) {
        // Hides the soft keyboard for the window that holds the given view.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(token.getWindowToken(), 0);
    }

    /**
     * First maps the pay code to resultCode, so any later finishPay or notifyCallback reports it;
     * for example, TOKEN_INVALID gives 4010201, and codes not listed, such as FAILURE, give 1.
     * Then it branches on the code to prompt, finish, or show a failure. payfailed is extra reason
     * text used only in the 360bi failure reports.
     */
    private void handlePayResult(final PayCode paycode, final String orderId, final String msg, final String payfailed) {
        SdkLogger.logDebug("@PayFloater", "handlePayResponse --> Result=> ", paycode, " | ", orderId, " | ", msg);
        if (PayCode.SUCCESS == paycode) {
            resultCode = 0;
        } else if (PayCode.ONGOING == paycode) {
            resultCode = -2;
        } else if (PayCode.TOKEN_INVALID == paycode) {
            resultCode = 4010201;
        } else {
            resultCode = 1;
        }
        // LOCERROR is handled here alone: it replays the pending prompt and returns before the
        // branches below.
        if (PayCode.LOCERROR == paycode) {
            // The recharge flag is reset so the next confirm orders again; the last prompt is
            // replayed, or the input area is shown if no prompt was pending.
            rechargeInProgress = false;
            if (pendingTask != null) {
                pendingTask.run();
            } else if (payView != null)
                payView.setInputVisible(true);
            QHStatDo.event("360sdk_payfloater_pay_fail", StatReporter.buildReasonParams(orderId + ":" + msg));
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                StatReporter.reportEvent(activity, "360sdk_pay_float_360bi_pay_fail",
                        StatReporter.buildReasonParams(orderId + ":" + msg));
                // The reason is the message alone when there is no order id, plus "--" and
                // payfailed when that is set; for example, an empty orderId, a msg of "x" and a
                // payfailed of "y" give "x--y".
                StatReporter.reportEvent(activity,"360sdk_360bi_payfailed",StatReporter.buildReasonParams( (TextUtils.isEmpty(orderId) ? msg : orderId + ":" + msg) + (TextUtils.isEmpty(payfailed) ? "" : "--" + payfailed)));
            } else {
                StatReporter.reportEvent(activity, "360sdk_pay_float_bankcard_pay_fail",
                        StatReporter.buildReasonParams(orderId + ":" + msg));
            }
            return;
        }
        // ONGOING without an order id is shown as a failure in the quick-pay dialog, with a
        // default message when msg is empty.
        if (PayCode.ONGOING == paycode
                && TextUtils.isEmpty(orderId)) {
            rechargeInProgress = false;
            String failMsg = TextUtils.isEmpty(msg) ? "支付失败，请重试..." : msg;
            pendingTask = null;
            payView.setOrderId("");
            payView.setInputVisible(false);
            showQuickPayDialog();
            quickPayView.showResult(1, "支付失败", failMsg, null);
            return;
        }
        // Needs both a password and an SMS code. payExtras must hold has_send_sms, smscodelen and
        // interval; the last two go through Integer.valueOf, which throws NumberFormatException
        // when a value is missing or not numeric.
        if (PayCode.PWD_AND_SMS_NEEDED == paycode) {
            payView.setOrderId(orderId);
            final boolean hasSendSms = Boolean.valueOf(paycode.payExtras.get("has_send_sms")).booleanValue();
            final int smsCodeLen = Integer.valueOf(paycode.payExtras.get("smscodelen")).intValue();
            final int interval = Integer.valueOf(paycode.payExtras.get("interval")).intValue();
            payView.showPwdKeyboard(new ViewActionListener() {
                @Override
                public void doAction(int actionId, View view, Object... extras) {
                    Boolean isConfirmedPay = DeviceUtils.getArg(0, extras, Boolean.class);
                    // Choosing to quit opens the quit dialog, whose runnable calls this method
                    // again with the same arguments, so this prompt comes back.
                    if (isConfirmedPay != null && isConfirmedPay) {
                        payView.showQuitDialog(true, new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(paycode, orderId, msg, payfailed);
                            }
                        });
                    } else {
                        // Otherwise the SMS countdown starts for this order, and the SMS prompt is
                        // posted and kept so a LOCERROR can show it again; it asks to send a code
                        // only when has_send_sms is false.
                        VerifyCodeTask.VerifyCodeResult.startInterval(orderId, interval, msg);
                        pendingTask = new Runnable() {
                            @Override
                            public void run() {
                                payView.onSmsVerifyRequired(msg, !hasSendSms, smsCodeLen);
                            }
                        };
                        handler.post(pendingTask);
                    }
                }
            });
        } else if (PayCode.PAY_PWD_NEEDED == paycode) {
            payView.setOrderId(orderId);
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    payView.showPwdKeyboard(new ViewActionListener() {

                        @Override
                        public void doAction(int actionId, View view, Object... extras) {
                            Boolean isConfirmedPay = DeviceUtils.getArg(0, extras, Boolean.class);
                            if (isConfirmedPay != null && isConfirmedPay) {
                                payView.showQuitDialog(true, new Runnable() {
                                    @Override
                                    public void run() {
                                        handlePayResult(paycode, orderId, msg, payfailed);
                                    }
                                });
                            } else {
                                payView.confirmPay();
                            }
                        }
                    });
                }
            };
            handler.post(pendingTask);
        } else if (PayCode.CONFIRM_NEEDED == paycode) {
            payView.setOrderId(orderId);
            payView.confirmPay();
        } else if (PayCode.VERIFY_NEEDED == paycode) {
            payView.setOrderId(orderId);
            final int smsCodeLen = Integer.valueOf(paycode.payExtras.get("smscodelen")).intValue();
            final boolean hasSendSms = Boolean.valueOf(paycode.payExtras.get("has_send_sms")).booleanValue();
            int interval = Integer.valueOf(paycode.payExtras.get("interval")).intValue();
            VerifyCodeTask.VerifyCodeResult.startInterval(orderId, interval, msg);
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    payView.onSmsVerifyRequired(msg, !hasSendSms, smsCodeLen);
                }
            };
            handler.post(pendingTask);
        } else if (PayCode.VERIFY_DEATH == paycode
                || PayCode.VERIFY_INCORRECT == paycode) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    payView.onSmsVerifyRequired(msg, false, -1);
                }
            };
            handler.post(pendingTask);
        } else if (PayCode.SUCCESS == paycode
                || PayCode.ONGOING == paycode) {
            QHStatDo.event("360sdk_payfloater_pay_success",
                    StatParams.buildCommonParams(activity));
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                StatReporter.reportEvent(activity, "360sdk_pay_float_360bi_pay_success");
            } else {
                StatReporter.reportEvent(activity, "360sdk_pay_float_bankcard_pay_success");
            }
            rechargeInProgress = false;
            pendingTask = null;
            payView.setOrderId("");
            // A 360bi payment without a status result is confirmed by querying the order
            if (PayCode.SUCCESS == paycode
                    && "360bi".equalsIgnoreCase(payType.getBankCode()) && payResult == null) {
                queryPayResult(orderId);
                return;
            } else if (PayCode.ONGOING == paycode
                    && "360bi".equalsIgnoreCase(payType.getBankCode()) && payResult == null) {
                // The flow stops here; a later successful request code 2 result in
                // onActivityResult queries this order.
                pendingOrderId = orderId;
                return;
            }
            if (PayCode.SUCCESS == paycode) {
                // The boolean is true only for SUCCESS; ONGOING also finishes, and reports
                // resultCode -2.
                finishPay(payResult, true, orderId);
            } else {
                finishPay(payResult, false, orderId);
            }
            // Runs after finishPay, because activity.finish does not stop this method.
            PayPreferences.savePayMoney(activity, String.valueOf(payView.getAmount()));
        } else if (PayCode.ORDER_FAILURE == paycode) {
            rechargeInProgress = false;
            String failMsg = TextUtils.isEmpty(msg) ? "下单失败，请稍后重试..." : msg;
            ToastHelper.showToastWithGravity(activity, failMsg, Gravity.BOTTOM);
            payView.setInputVisible(true);
            QHStatDo.event("360sdk_payfloater_pay_fail", StatReporter.buildReasonParams(orderId + ":" + failMsg));
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                StatReporter.reportEvent(activity, "360sdk_pay_float_360bi_pay_fail",
                        StatReporter.buildReasonParams(orderId + ":" + failMsg));
                StatReporter.reportEvent(activity,"360sdk_360bi_payfailed",StatReporter.buildReasonParams(
                        (TextUtils.isEmpty(orderId) ? msg : orderId + ":" + msg) + (TextUtils.isEmpty(payfailed) ? "" : "--" + payfailed)));
            } else {
                StatReporter.reportEvent(activity, "360sdk_pay_float_bankcard_pay_fail", StatReporter.buildReasonParams(orderId + ":" + failMsg));
            }
        } else {
            rechargeInProgress = false;
            String failMsg = NetworkUtils.isNetworkAvailable(activity) ? msg : "支付失败，请检查您的网络是否正常";
            pendingTask = null;
            payView.setOrderId("");
            payView.setInputVisible(false);
            showQuickPayDialog();
            // With a network but an empty msg, a default message is used instead.
            if (TextUtils.isEmpty(failMsg)) {
                failMsg = TextUtils.isEmpty(msg) ? "支付失败，请重新下单" : msg;
            }
            quickPayView.showResult(1, "支付失败", failMsg, payResult);
            QHStatDo.event("360sdk_payfloater_pay_fail", StatReporter.buildReasonParams(orderId + ":" + failMsg));
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                StatReporter.reportEvent(activity, "360sdk_pay_float_360bi_pay_fail",
                        StatReporter.buildReasonParams(orderId + ":" + failMsg));
                StatReporter.reportEvent(activity,"360sdk_360bi_payfailed",StatReporter.buildReasonParams((TextUtils.isEmpty(orderId) ? msg : orderId + ":" +
                        msg) + (TextUtils.isEmpty(payfailed) ? "" : "--" + payfailed)));
            } else {
                StatReporter.reportEvent(activity, "360sdk_pay_float_bankcard_pay_fail", StatReporter.buildReasonParams(orderId + ":" + failMsg));
            }
        }
    }

    /**
     * Creates a recharge order when the network is up; with no network it reports LOCERROR, which
     * brings back any pending prompt.
     */
    private void requestOrder(final Object... extras) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            if (orderTask != null) {
                return;
            }
            orderTask = new RechargeQcoinOrderTask(activity, intent);
            orderTask.setResultListener(new ViewActionListener() {

                @Override
                public void doAction(int actionId, View view, Object... params) {
                    // Action 65313 carries the new order id at params index 0; it is written into
                    // the intent as app_order_id, with is_recharge_qcoin, before payWithCard reads
                    // the intent, and then the mobile password flag and its preference are set to
                    // 1.
                    if (actionId == 65313) {
                        rechargeInProgress = true;
                        String realOrderId = (String) params[0];
                        intent.putExtra("app_order_id", realOrderId);
                        intent.putExtra("is_recharge_qcoin", true);
                        payWithCard(extras);
                        PayConfig.setHasMobilePwd(1);
                        PrefsHelper.putInt(activity, "pay_pwd_switch", 1);
                    } else {
                        rechargeInProgress = false;
                        // Any other action is handled as a FAILURE with no order id.
                        handlePayResult(PayCode.FAILURE, null, "获取订单失败", "获取订单失败");
                    }
                    // Cleared on both outcomes, so a later confirm can request an order again.
                    orderTask = null;
                }
            });
            orderTask.createOrder();
        } else {
            ToastHelper.showShortToast(activity, "网络环境不通");
            handlePayResult(PayCode.LOCERROR, "", "网络环境不通", "网络环境不通~");
        }
    }

    /**
     * Shows a loading dialog and fetches the order status with retries, using the current user's
     * id and the intent's access token; the callback dismisses the dialog and sends the mapped
     * code to handlePayResult.
     */
    private void queryPayResult(final String orderId) {
        LoadingDialogManager.INSTANCE.show(activity, "正在支付...");
        AliPayQuickOrderTask.queryCardsWithRetry(activity, CurrentUser.getQid(),
                orderId, intent.getStringExtra("access_token"),
                new AliPayQuickOrderTask.BindStatusCallback() {

                    @Override
                    public void onResult(int status, String msg,
                                         PayStatusResult payStatus) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        // Status mapping: 0 is SUCCESS, 1 is FAILURE, 2 is ONGOING, and any other
                        // value is LOCERROR. payStatus is null when the status query failed.
                        PayCode paycode = PayCode.LOCERROR;
                        if (status == 1) {
                            paycode = PayCode.FAILURE;
                        } else if (status == 0) {
                            paycode = PayCode.SUCCESS;
                        } else if (status == 2) {
                            paycode = PayCode.ONGOING;
                        }
                        // The new status result replaces payResult, so the 360bi success branch in
                        // handlePayResult finishes instead of querying again.
                        payResult = payStatus;
                        PayResultInfo payResultInfo = new PayResultInfo();
                        payResultInfo.setErrorMsg(payResult == null ? ""
                                : "" + payResult.getErrorCode());
                        handlePayResult(paycode, orderId, msg, payResultInfo.toString());
                    }
                });
    }

    /**
     * Turns results from screens this class launched into pay codes; other request codes, and code
     * 108 without a pay view or data, are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1048577) {
            PayCode pc = null;
            String msg = null;
            // Result code 1 means success with an empty message; anything else is a FAILURE
            // carrying the retry message.
            if (resultCode == 1) {
                pc = PayCode.SUCCESS;
                msg = "";
            } else {
                pc = PayCode.FAILURE;
                msg = (canRetryRecharge() ? StringResources.getString(StringKey.retry_for_recharge_order) : StringResources
                        .getString(StringKey.retry_for_recharge));
            }
            LoadingDialogManager.INSTANCE.dismiss();
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.fillFromIntent(data);
            // The order id is empty, and the reason text comes from the result intent's data.
            handlePayResult(pc, "", msg, payResultInfo.toString());
        } else if (requestCode == 2) {
            // A null data reads as 0. pay_state 700 sets the mobile password flag
            // to 1, 800 sets it to 0, and any other value leaves it unchanged.
            int mobile_pwd_switch = data != null ? data.getIntExtra("pay_state", 0) : 0;
            SdkLogger
                    .logDebug("PayFloater", "360bi success pwd_code:" + mobile_pwd_switch);
            if (mobile_pwd_switch == 700) {
                PayConfig.setHasMobilePwd(1);
            } else if (mobile_pwd_switch == 800) {
                PayConfig.setHasMobilePwd(0);
            }
            PayCode pc = null;
            String msg = "";
            // Result code 100 means success; when a 360bi order is waiting, its status is queried
            // instead, and the query dismisses the loading dialog itself.
            if (resultCode == 100) {
                pc = PayCode.SUCCESS;
                QHStatDo.event("360sdk_360bi_pay_success", StatParams
                        .buildCommonParams(activity));
                if (!TextUtils.isEmpty(pendingOrderId)) {
                    queryPayResult(pendingOrderId);
                    return;
                }
            } else {
                pc = PayCode.FAILURE;
                msg = (canRetryRecharge() ? StringResources.getString(StringKey.retry_for_recharge_order) : StringResources
                        .getString(StringKey.retry_for_recharge));
                QHStatDo.event("360sdk_360bi_pay_fail", StatReporter
                        .buildReasonParams(msg));
            }
            LoadingDialogManager.INSTANCE.dismiss();
            PayResultInfo payResultInfo = new PayResultInfo();
            payResultInfo.fillFromIntent(data);
            handlePayResult(pc, "", msg, payResultInfo.toString());
        } else if (requestCode == 108 && payView != null && data != null) {
            payView.setCoupon(data.getStringExtra("coupon_id"), data
                    .getStringExtra("coupon_amount"), data
                    .getStringExtra("coupon_limit"));
            payView.refresh();
        }
    }

    public void setListener(ViewActionListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true, so both failure branches in onActivityResult use the retry_for_recharge_order
     * message.
     */
    protected final boolean canRetryRecharge() {
        return true;
    }

}
