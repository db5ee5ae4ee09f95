/*
 * Drives a pay screen hosted by a QcoinActivity. onCreate reads the token and seckey extras into a
 * CreateOrderModel, builds the PayMainPage, starts a one-shot signal-strength listener and risk
 * collection, and posts a signed order-info request. That request's callback checks an MD5
 * signature before it shows the order in the MOBILE_QCOIN mode. The page then calls back through
 * PayPageCallbacks to pay, to reset or set a pay password, to request SMS codes and to open
 * sub-pages. Each of these builds a request with the same token and secKey and reports the outcome
 * through dialogs, toasts, or by setting the activity result and finishing. Two broadcast
 * receivers are registered and unregistered in pairs: one fills SMS codes into the reset page, and
 * one handles the outcome of setting a mobile pay password.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.framework.Logger;
import com.zentero.framework.net.http.RequestBuilder;
import com.zentero.framework.prefs.PrefsUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.controller.PayPageCallbacks;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.request.QcoinPayRequest;
import com.zentero.qcoinpay.request.ResetPwdByAnswersRequest;
import com.zentero.qcoinpay.request.ResetPwdRequest;
import com.zentero.qcoinpay.request.SendSmsCodeRequest;
import com.zentero.qcoinpay.bindmobile.PassWordPage;
import com.zentero.qcoinpay.bindmobile.PayMainPage;
import com.zentero.qcoinpay.bindmobile.ResetPwdPage;
import com.zentero.qcoinpay.json.models.CreateOrderModel;
import com.zentero.qcoinpay.json.models.OrderModel2;
import com.zentero.qcoinpay.payview.customview.QihooPayDialog;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.utils.AppInfo;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.RiskInfoCollector;
import com.zentero.qcoinpay.utils.ToastUtil2;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 ：Q币支付
 */
public class PayAct implements ActView, PayPageCallbacks {
    private static final String TAG = PayAct.class.getSimpleName();
    /**
     * Latest dialog built by showErrorDialog(String, boolean). dismissDialog closes it, and
     * onKeyDown swallows Back while it is showing.
     */
    private QihooPayDialog errorDialog;
    /**
     * Order parsed by getOrderCallback. setPwdCallback and SetResultReceiver change it and push it
     * back to the qcoin module, and goBack reads userBindPhone from it.
     */
    private OrderModel2 mOrderModel;
    /**
     * Token and secKey taken from the launching intent. Every request here sends both, and
     * vertifyGetOrderSign appends secKey to the string it hashes.
     */
    private CreateOrderModel createOrderInfo;
    /**
     * Confirmation dialog from showExitPop, kept so dismissDialog can close it.
     */
    private QihooPayDialog exitDialog;
    /**
     * Main page built in onCreate. Most methods below use it without a null check, so onCreate
     * must run before them.
     */
    private PayMainPage mPayMainPage;
    /**
     * Built anew on each MOBILE_QCOIN call of the four-argument showNewWindow.
     */
    private PassWordPage passWordPage;
    /**
     * Built once by the six-argument showNewWindow and reused after that. The SMS and reset
     * handlers check it for null before touching it.
     */
    private ResetPwdPage mPassWordResetPayPage;
    /**
     * Created lazily by requestLocation and reused on later calls.
     */
    private RiskInfoCollector mRiu;
    private Intent mIntent;
    /**
     * Set in onCreate. stopListenTelSignal clears it, so the listener is detached only once.
     */
    TelephonyManager telephonyManager;
    SignalStrengthListener phoneStateListener;
    /**
     * Non-null only while registered; registSetMobilePwdResultReceiver and
     * unregistSetMobilePwdResultReceiver keep it that way.
     */
    private SetResultReceiver mReceiver;
    /**
     * Order number from the last successful pay response, passed to showResultPage.
     */
    private String mOderNum;// 订单号
    /**
     * Hosting activity. It supplies the intent, the content view, the system services and receiver
     * registration, and it receives the result.
     */
    private QcoinActivity mContainer;

    /**
     * Keeps only the host. All other setup waits for onCreate.
     */
    public PayAct(QcoinActivity v) {
        mContainer = v;
    }

    /**
     * Pays with the new password right after resetPwdCallback reports a successful reset. Statuses
     * 2, 3, 5 and 4 open the net_io, net_timeout, net_ex and net_nullpointer dialogs, and each of
     * those exits on confirm. Status 1 reads result_code, result_msg and record.mer_trade_code
     * from the response.
     */
    private void PayAfterResetPwd(String paypwd) {
        new QcoinPayRequest(mContainer, new RequestBuilder.ResultCallback() {
            @Override
            public void onResult(int statusCode, JSONObject json) {
                // resetPwdCallback leaves the progress overlay up on success, so the overlay is
                // dismissed here instead.
                mPayMainPage.dismissProgress();
                if (2 == statusCode) {
                    // IO异常
                    showErrorDialog(StringResources.getString(StringResources.StringKey.net_io));
                } else if (3 == statusCode) {
                    // 网络超时
                    showErrorDialog(StringResources.getString(StringResources.StringKey.net_timeout));
                } else if (5 == statusCode) {
                    // 网络异常
                    showErrorDialog(StringResources.getString(StringResources.StringKey.net_ex));
                } else if (4 == statusCode) {
                    // 数据异常
                    showErrorDialog(StringResources.getString(StringResources.StringKey.net_nullpointer));
                } else if (1 == statusCode) {
                    // 成功
                    String msg = null, code = null, orderNum = null;
                    // Default text, replaced below when result_msg is present and not empty.
                    String errorMsg = StringResources.getString(StringResources.StringKey.pay_fail);
                    if (json != null) {
                        Logger.log(TAG, "PayAfterResetPwd json is : " + json.toString());
                        // All three reads share one try block. If record is missing, code and msg
                        // are already set and only orderNum stays null.
                        try {
                            code = json.getString("result_code");
                            msg = json.getString("result_msg");
                            orderNum = json.getJSONObject("record").getString("mer_trade_code");
                        } catch (Exception e) {
                            Logger.log(TAG, "Exception", e);
                        }
                    }
                    if (msg != null && !msg.equals("")) {
                        errorMsg = msg;
                    }
                    if (code != null) {
                        // Result code 0000 stores the order number, and showResultPage then
                        // finishes the host with result 100.
                        if (code.equals("0000")) {
                            mOderNum = orderNum;
                            showResultPage(mOderNum);
                        } else if (code.equals("8805")) {
                            showErrorDialog(errorMsg, false);
                            mPassWordResetPayPage.goBackPage();
                            if (mPayMainPage.mainPageModule.hasMorePayMethods()) {
                                Logger.log("---", "haspaypwd");
                                mPayMainPage.mainPageModule.qcoinModule.showContent(0);
                            } else {
                                Logger.log("---", "nomore");
                                mPayMainPage.mainPageModule.qcoinModule.showContent(4);
                            }
                            return;
                        } else {
                            showErrorDialog(errorMsg);
                        }
                    } else {
                        showErrorDialog(errorMsg);
                    }
                }
                // Reached on every other path, including network failures and the success path, so
                // the reset page's fields are always cleared.
                mPassWordResetPayPage.clearInput();
            }
        }).requestPay(paypwd, createOrderInfo.token, createOrderInfo.secKey).execute();
    }

    /**
     * Closes both tracked dialogs and drops the references, so a second call does nothing.
     */
    private void dismissDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    /**
     * Always shows a toast. The reset page's SMS state is reset only while that page is on screen.
     */
    private void handleRequestSMSCodeError() {
        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.request_sms_failed));
        if (mPassWordResetPayPage != null && mPassWordResetPayPage.getContentView().isShown()) {
            mPassWordResetPayPage.resetSmsState();
        }
    }

    /**
     * Starts the countdown with mMessageLength. requestSMSCode sets that value from smscodelen
     * before calling here, and it keeps its earlier value (-1 at first) when the field is absent.
     */
    private void handleRequestSMSCodeSuccess() {
        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.request_sms_success));
        if (mPassWordResetPayPage != null && mPassWordResetPayPage.getContentView().isShown()) {
            mPassWordResetPayPage.markSmsSent();
            mPassWordResetPayPage.startCountdown(mMessageLength);
        }
    }
    /**
     * Fills a code taken from an incoming SMS, but only while the reset page is visible. Otherwise
     * only the toast appears.
     */
    private void handleSMSCodeAutoInput(String smsCode) {
        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.sms_auto_input));
        if (mPassWordResetPayPage != null && mPassWordResetPayPage.getContentView().isShown()) {
            mPassWordResetPayPage.fillSmsCode(smsCode);
        }
    }

    /**
     * Substring test on the support list. For example, "BANK_A,MOBILE_QCOIN" yields true, while
     * null or "" yields false.
     */
    private boolean ifSupportQcoin(String supportBank) {
        if (!TextUtils.isEmpty(supportBank) && supportBank.contains("MOBILE_QCOIN"))
            return true;
        return false;
    }

    /**
     * Registers once. The action is the package name joined directly to "pay_is_caller", with no
     * separator. On API 33 and above, both checks must pass before the not-exported flag is used.
     * If registration throws, mReceiver goes back to null so a later call can try again.
     */
    private void registSetMobilePwdResultReceiver() {
        if (mReceiver == null) {
            try {
                IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "pay_is_caller");
                mReceiver = new SetResultReceiver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    mContainer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContainer.registerReceiver(mReceiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReceiver = null;
            }
        }
    }

    /**
     * Runs from onCreate and again from SignalStrengthListener after the signal value is saved.
     * Each call collects again with the same collector, and any exception is only printed.
     */
    private void requestLocation() {
        try {
            if (mRiu == null) {
                mRiu = new RiskInfoCollector(mContainer);
            }
            mRiu.collect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success exit. pay_state is 700 when SessionStore.hasMobilePwd is "Y" and 800 otherwise, and
     * the result code is 100. Only this host is finished, whereas the cancel paths call
     * RootActivity.finishAll with code 200.
     */
    private void showResultPage(String orderNum) {
        Intent intent = new Intent();
        if ("Y".equals(SessionStore.hasMobilePwd)) {
            intent.putExtra("pay_state", 700);
        } else {
            intent.putExtra("pay_state", 800);
        }
        intent.putExtra("pay_order_id", orderNum);
        mContainer.setResult(100, intent);
        mContainer.finish();
    }

    /**
     * Returns a dBm reading in three stages. First it tries getDbm by reflection and returns any
     * value other than -1. Next, for GSM only, it gathers TD-SCDMA and LTE values. Last, it
     * chooses among the LTE, TD-SCDMA, GSM, CDMA and EVDO values, with -1 standing for a missing
     * value throughout.
     */
    private int signalStrength2Dbm(SignalStrength signalStrength) {
        int dbm = -1;
        boolean isGsm = signalStrength.isGsm();
        // 第一种：如果是2G,3G信号强度，值就已转为dbm
        try {
            // getDeclaredMethod finds only methods declared on the exact runtime class. If the
            // lookup throws, the exception is printed and the code falls through to the later
            // stages.
            Method dbmMethod = signalStrength.getClass().getDeclaredMethod("getDbm");
            if (dbmMethod != null) {
                // Unboxes the reflected Integer. A value of -1 means there is no reading, so the
                // code moves on to the next stage.
                dbm = (Integer) dbmMethod.invoke(signalStrength);
                if (dbm != -1) {
                    return dbm;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 第二部分：如果是4G的信号强度
        Method tdScdmaDbmMethod = null;
        int tdScdmaDbm = -1;
        int lteDbm = -1;
        if (isGsm) {
            try {
                // Stays -1 when the method is absent or throws.
                tdScdmaDbmMethod = signalStrength.getClass().getDeclaredMethod("getTdScdmaDbm");
                if (tdScdmaDbmMethod != null) {
                    tdScdmaDbm = (Integer) tdScdmaDbmMethod.invoke(signalStrength);
                }

            } catch (Exception e) {
                e.getStackTrace();
            }

            Method lteDbmMethod = null;
            try {
                lteDbmMethod = signalStrength.getClass().getDeclaredMethod("getLteDbm");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses getLteDbm when it exists. Otherwise it converts the LTE ASU value from
            // getLteSignalStrength with the same formula as GSM.
            if (lteDbmMethod != null) {
                try {
                    lteDbm = (Integer) lteDbmMethod.invoke(signalStrength);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                Method lteAsuMethod = null;
                try {
                    lteAsuMethod = signalStrength.getClass().getDeclaredMethod("getLteSignalStrength");
                    if (lteAsuMethod != null) {
                        int lteAsu = (Integer) lteAsuMethod.invoke(signalStrength);
                        lteDbm = GsmSignalStrengthToDbm(lteAsu);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // 第三部分：如果是电信的3G信号强度
        int cdmaDbm = signalStrength.getCdmaDbm();

        // GSM ASU converted to dBm. For example, an ASU of 15 gives -113 + 30 = -83.
        int gsmDbm = GsmSignalStrengthToDbm(signalStrength.getGsmSignalStrength());

        int evdoDbm = signalStrength.getEvdoDbm();

        // On GSM, a valid LTE value is anything below -1, and it wins. For example, lteDbm -95
        // returns -95. If LTE is missing (-1, or any value at or above -1), a TD-SCDMA value below
        // -1 replaces the GSM value; otherwise the converted GSM value is returned.
        if (isGsm) {
            // GSM信号格式时，优先取4G信号值，其次TD-SCDMA信号值，最后GSM信号值
            if (lteDbm >= -1) {
                if (tdScdmaDbm < -1) {
                    gsmDbm = tdScdmaDbm; // TD-SCDMA信号值有效时使用它
                }
            } else {
                gsmDbm = lteDbm; // 4G信号值有效则返回4G的信号值
            }
        } else {
            // Here -120 marks a CDMA or EVDO value as absent. With cdma -90 and evdo -80, the
            // result is -90, the smaller of the two. With cdma -120 and evdo -80, it is -80. With
            // evdo -120, cdma is returned as it is.
            if (evdoDbm != -120) {// 如果是电信的信号值，则要判定返回的信号值（cdmaDbm和evdoDbm）
                if (cdmaDbm != -120 && cdmaDbm < evdoDbm) { // 等于-120表示为无信号，判断返回较小值的
                    gsmDbm = cdmaDbm;
                } else {
                    gsmDbm = evdoDbm;
                }
            } else {
                gsmDbm = cdmaDbm;
            }
        }
        return gsmDbm;
    }

    /**
     * ASU 99 and -1 both give -1. Any other ASU maps linearly, so 0 gives -113, 20 gives -73 and
     * 31 gives -51.
     */
    private int GsmSignalStrengthToDbm(int asu) {
        if (asu == 99)
            asu = -1;
        int dbm = -1;
        if (asu != -1) {
            dbm = -113 + 2 * asu;
        }
        return dbm;
    }

    /**
     * Detaches the listener and clears the manager, so later calls do nothing and the signal is
     * sampled only once.
     */
    private void stopListenTelSignal() {
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    /**
     * mReceiver is cleared only when unregistering succeeds. If it throws, the field keeps the
     * receiver.
     */
    private void unregistSetMobilePwdResultReceiver() {
        if (mReceiver != null) {
            try {
                mContainer.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorts the record's entries by key in String order, which is case-sensitive with uppercase
     * letters before lowercase. It joins them as key=value pairs with & and leaves out the sign
     * entry. It appends secKey with no separator, takes the MD5 hex, and compares the result
     * exactly against the sign value.
     */
    private boolean vertifyGetOrderSign(HashMap<String, String> sign) {
        List<Map.Entry<String, String>> infoIds = new ArrayList<Map.Entry<String, String>>(sign.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return (o1.getKey().toString().compareTo(o2.getKey()));
            }
        });
        StringBuilder url = new StringBuilder();
        String signature = "";
        // For example, {amount=1, sign=s, token=t} builds "amount=1&token=t&", which is trimmed
        // below before secKey is appended.
        for (Map.Entry<String, String> s : infoIds) {
            if ("sign".equals(s.getKey())) {
                signature = s.getValue();
                continue;
            }
            url.append(s.getKey()).append("=").append(s.getValue()).append("&");
        }
        // Removes only the single trailing &. If sign was the only key, the string stays empty and
        // just secKey is hashed.
        if (url.toString().endsWith("&")) {
            url.deleteCharAt(url.length() - 1);
        }


        String createSing = HexMd5.md5Hex(url.append(createOrderInfo.secKey).toString());
        Logger.log(TAG, "sign=" + createSing + "order.sign=" + signature);
        return createSing.equals(signature);
    }

    /**
     * Acts only for the MOBILE_QCOIN mode; calls with any other mode do nothing. The overlay is
     * shown before the request runs, so onKeyDown swallows Back until the callback dismisses it.
     */
    @Override
    public void clickBuy(final View tvPay, String mode, String num, String pwd, String amount, boolean isMobilePay) {
        if ("MOBILE_QCOIN".equals(mode)) {
            PayUtils.hideSoftInput(mContainer);
            QcoinPayRequest r = new QcoinPayRequest(mContainer, new RequestBuilder.ResultCallback() {
                @Override
                public void onResult(int statusCode, JSONObject json) {
                    mPayMainPage.dismissProgress();
                    if (2 == statusCode) {
                        // IO异常
                        showErrorDialog(StringResources.getString(StringResources.StringKey.net_io));
                    } else if (3 == statusCode) {
                        // 网络超时
                        showErrorDialog(StringResources.getString(StringResources.StringKey.net_timeout));
                    } else if (5 == statusCode) {
                        // 网络异常
                        showErrorDialog(StringResources.getString(StringResources.StringKey.net_ex));
                    } else if (4 == statusCode) {
                        // 数据异常
                        showErrorDialog(StringResources.getString(StringResources.StringKey.net_nullpointer));
                    } else if (1 == statusCode) {
                        // 成功
                        String msg = null, code = null;
                        String orderNum = null;
                        if (json != null) {
                            Logger.log(TAG, "clickBuy json is : " + json.toString());
                            try {
                                code = json.getString("result_code");
                                msg = json.getString("result_msg");
                                orderNum = json.getJSONObject("record").getString("mer_trade_code");// 获取订单号
                            } catch (Exception e) {
                                Logger.log(TAG, "Exception", e);
                            }
                        }
                        // Unlike PayAfterResetPwd, this replaces msg itself with pay_fail when it
                        // is null or empty, and msg is then the text shown.
                        String errorMsg = StringResources.getString(StringResources.StringKey.pay_fail);
                        if (msg == null || msg.equals("")) {
                            msg = errorMsg;
                        }

                        if (code != null) {
                            if (code.equals("0000")) {
                                // 支付成功
                                mOderNum = orderNum;
                                showResultPage(mOderNum);
                            } else if (code.equals("8805")) {
                                try {
                                    mPayMainPage.mainPageModule.qcoinModule.resetKeyboard(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showErrorDialog(msg, false);
                            } else {
                                showErrorDialog(msg);
                            }
                        } else {
                            showErrorDialog(msg);
                        }

                    }
                }
            });
            mPayMainPage.showProgressOverlay();

            // isMobilePay picks requestMobilePay over requestPay. Both take the same password,
            // token and secKey.
            if (isMobilePay) {
                r.requestMobilePay(pwd, createOrderInfo.token, createOrderInfo.secKey).execute();
            } else {
                r.requestPay(pwd, createOrderInfo.token, createOrderInfo.secKey).execute();
            }
        }
    }

    /**
     * Acts only for the MOBILE_QCOIN_RESET mode. prepareSmsRequest runs before the request is
     * sent, and requestSMSCode handles the reply.
     */
    @Override
    public void clickRequestSMSCode(String mode, String mobile) {
        if ("MOBILE_QCOIN_RESET".equals(mode)) {
            if (mPassWordResetPayPage != null) {
                mPassWordResetPayPage.prepareSmsRequest();
            }
            SendSmsCodeRequest request = new SendSmsCodeRequest(mContainer, requestSMSCode);
            request.requestSmsCode(mobile, SendSmsCodeRequest.SmsSendMode.reset_qcoin_paypwd, createOrderInfo.token, createOrderInfo.secKey).execute();
        }
    }

    /**
     * Resets the password using the SMS code. On success, resetPwdCallback leaves the overlay up
     * and pays straight away with the new password.
     */
    @Override
    public void clickResetPwd(String pwd, String smscode) {
        PayUtils.hideSoftInput(mContainer);
        ResetPwdRequest request = new ResetPwdRequest(mContainer, resetPwdCallback);
        mPayMainPage.showProgressOverlay();
        request.requestResetBySmsCode(smscode, pwd, createOrderInfo.token, createOrderInfo.secKey).execute();
    }

    /**
     * The receiver is registered before the set-password flow starts, so its outcome broadcast has
     * somewhere to arrive.
     */
    @Override
    public void clickSetMobilePwd(String encrypt_name, String encrypt_id, String encrypt_info, boolean isUpdate) {
        registSetMobilePwdResultReceiver();
        QcoinUtil.setMobilePwd(mContainer, encrypt_name, encrypt_id, encrypt_info, isUpdate, "pay_is_caller", "");
    }

    /**
     * Sets the password with a security question and answer, and setPwdCallback handles the reply.
     */
    @Override
    public void clickSetPwd(String pwd, String paypwd, String question, String answer) {
        PayUtils.hideSoftInput(mContainer);
        ResetPwdByAnswersRequest request = new ResetPwdByAnswersRequest(mContainer, setPwdCallback);
        mPayMainPage.showProgressOverlay();
        RequestBuilder.RequestTask task = request.requestResetByAnswers(pwd, paypwd, question, answer, createOrderInfo.token, createOrderInfo.secKey);
        // Assigned before execute, so setPwdCallback can read the chosen question when the
        // response arrives.
        curQuestion = question;
        task.execute();
    }

    /**
     * Question number as a decimal string. setPwdCallback uses it as a 1-based index into
     * SECURITY_QUESTIONS, so "2" reads element 1.
     */
    private String curQuestion = null;

    /**
     * Only logs when the object is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.log(TAG, "finalize");

    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mPayMainPage.getRootFrame();
    }

    /**
     * from must not be null. Result 200 from PassWordPage or ResetPwdPage hides the overlay
     * layout; any other result changes nothing. For ResetPwdPage, the SMS receiver is also
     * unregistered when the order has a bound phone. The six-argument showNewWindow registers it
     * only when a bound phone is passed.
     */
    @Override
    public void goBack(String from, int result) {
        PayUtils.hideSoftInput(mContainer);
        if (from.equals(PassWordPage.class.getName())) {
            if (result == 200) {
                mPayMainPage.hideLayout();
            }
        } else if (from.equals(ResetPwdPage.class.getName())) {
            if (result == 200) {
                mPayMainPage.hideLayout();
                if (!TextUtils.isEmpty(mOrderModel.userBindPhone))
                    myUnRegisterBroadcast();
            }
        }
    }

    /**
     * Inner receiver, so it can use handleSMSCodeAutoInput and mMessageLength. It decodes each PDU
     * in the pdus extra and asks SmsFilter for a code of mMessageLength characters from each
     * message body. Exceptions and OutOfMemoryError are logged and swallowed.
     */
    public class MessageReceivedManager extends BroadcastReceiver {
        private String logTag = "MyReceivedManagerPWP";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Logger.log("TAG", "MessageReceivedManager onReceive");
                // A null action throws inside the try block and is only logged.
                if (intent.getAction().equals(RECEIVE_MESSAGE)) {
                    Bundle bundle = intent.getExtras();
                    Object[] pdus = (Object[]) bundle.get("pdus");

                    if (null != pdus && pdus.length > 0) {
                        Logger.log(logTag, "pdus.length is : " + pdus.length);
                        SmsMessage[] messages = new SmsMessage[pdus.length];
                        for (int i = 0; i < pdus.length; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }
                        // Each message is checked on its own. If more than one yields a code, each
                        // one fills the field in turn and the last one stays.
                        for (SmsMessage message : messages) {
                            String msgBody = message.getMessageBody();
                            Logger.log(logTag, "get message content");
                            String code = PayUtils.SmsFilter.extractVerificationCode(context, msgBody, mMessageLength);
                            if (code != null) {
                                handleSMSCodeAutoInput(code);
                            }
                        }
                    }
                } else {
                    Logger.log(logTag, "not our message.");
                }
            } catch (Exception err) {
                Logger.log(logTag, "Exception", err);
            } catch (OutOfMemoryError mem) {
                Logger.log(logTag, "catch OutOfMemoryError");
            }
        }
    }

    private MessageReceivedManager mMessageReceivedManager;
    /**
     * Action the system uses for incoming SMS, used both for the filter and for the check in
     * onReceive.
     */
    public final static String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Code length taken from smscodelen in the SMS request reply. It is -1 until a reply sets it.
     */
    private int mMessageLength = -1;
    /**
     * Guards against double registration and unregistration. onCreate sets it to false.
     */
    private boolean isSMSReceiverReg = false;

    /**
     * Builds the receiver if needed and registers it only when it is not already registered. On
     * API 33 and above, both version checks must pass before the exported flag is used.
     */
    public void myRegitsterBroadcast() {
        Logger.log(TAG, "enter myRegitsterBroadcast()");
        if (mMessageReceivedManager == null) {
            try {
                mMessageReceivedManager = new MessageReceivedManager();
            } catch (Exception err) {
                Logger.log(TAG, "new MessageReceivedManager failed.");
            }
        }

        if (mMessageReceivedManager != null && !isSMSReceiverReg) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(RECEIVE_MESSAGE), Context.RECEIVER_EXPORTED);
                } else {
                    mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(RECEIVE_MESSAGE));
                }


                // Set only after registerReceiver returns, so a failed attempt leaves the flag
                // false and can be retried.
                isSMSReceiverReg = true;
                Logger.log(TAG, "register MessageReceivedManager success.");
            } catch (Exception err) {
                Logger.log(TAG, "register MessageReceivedManager failed.");
            }
        }
    }

    /**
     * On success, drops the instance and clears the flag, so the next registration builds a fresh
     * receiver.
     */
    public void myUnRegisterBroadcast() {
        Logger.log(TAG, "enter myUnRegisterBroadcast()");
        if (mMessageReceivedManager != null && isSMSReceiverReg) {
            try {
                mContainer.unregisterReceiver(mMessageReceivedManager);
                mMessageReceivedManager = null;
                isSMSReceiverReg = false;
                Logger.log(TAG, "unregister MessageReceivedManager success.");
            } catch (Exception err) {
                Logger.log(TAG, "unregister MessageReceivedManager failed.");
            }
        }
    }

    /**
     * In the MOBILE_QCOIN mode, this hides the qcoin bubble and passes the change to the reset
     * page if one exists. Then the main page always applies the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if ("MOBILE_QCOIN".equals(mPayMainPage.mainPageModule.currentPayMode)) {
            mPayMainPage.mainPageModule.qcoinModule.hideBubble();
            if (mPassWordResetPayPage != null)
                mPassWordResetPayPage.onConfigurationChanged(newConfig);
        }
        mPayMainPage.applyConfiguration(newConfig);
    }

    /**
     * The order of steps matters. The resource folder is set before the page is built, and the
     * page exists before requestOrderInfo shows its overlay. The launching intent must carry
     * extras, because getExtras is used without a check.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        mIntent = mContainer.getIntent();
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle b = mIntent.getExtras();
        String path_res = b.getString("basefolder_load");
        if (!TextUtils.isEmpty(path_res)) {
            // Ensures a trailing separator, so "/data/res" becomes "/data/res/". An empty or
            // missing value leaves AppInfo.resDir unchanged.
            if (!path_res.endsWith(File.separator)) {
                path_res += File.separator;
            }
            AppInfo.resDir = path_res;
        }

        Logger.log(TAG, "onCreate() --> res dir = " + AppInfo.resDir);

        String token = mIntent.getStringExtra("token");
        String secKey = mIntent.getStringExtra("seckey");
        createOrderInfo = new CreateOrderModel(token, secKey);

        mPayMainPage = new PayMainPage(mContainer, createOrderInfo, this);
        mContainer.setContentView(mPayMainPage.getRootFrame());
        requestLocation();
        phoneStateListener = new SignalStrengthListener();
        telephonyManager = (TelephonyManager) mContainer.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stops itself after its first callback; see SignalStrengthListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);
        isSMSReceiverReg = false;
    }

    /**
     * Closes dialogs and releases both receivers. Each release call does nothing if that receiver
     * is not registered.
     */
    @Override
    public void onDestroy() {
        dismissDialog();
        myUnRegisterBroadcast();
        unregistSetMobilePwdResultReceiver();
    }

    /**
     * Clears dialogs and any progress overlay that is still up while the host finishes.
     */
    @Override
    public void onFinish() {
        dismissDialog();
        if (mPayMainPage != null && mPayMainPage.isProgressShowing()) {
            mPayMainPage.dismissProgress();
        }
    }

    @Override
    public void onPause() {
    }

    /**
     * Only Back is handled; any other key returns false. Priority order: Back is swallowed while
     * progress shows; then the pay keyboard is hidden; then the password page; then the reset
     * page; then Back is swallowed while an error dialog shows; then the hidden layout is closed;
     * then a finish with result 100; and otherwise the exit prompt appears.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        Logger.log(TAG, "Key Down!, keyCode = " + keyCode);
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mPayMainPage != null && mPayMainPage.isProgressShowing()) {
                result = true;
            } else {
                if (mPayMainPage != null) {
                    if (null != mPayMainPage.mainPageModule) {
                        if (null != mPayMainPage.mainPageModule.qcoinModule) {
                            if (mPayMainPage.mainPageModule.qcoinModule.isKeyboardShowing()) {
                                mPayMainPage.mainPageModule.qcoinModule.hideKeyboard();
                                return true;
                            }
                        }
                    }
                }

                if (null != passWordPage && null != passWordPage.getContentView() && passWordPage.getContentView().isShown()) {
                    passWordPage.hide();
                    result = true;
                } else if (mPassWordResetPayPage != null && null != mPassWordResetPayPage.getContentView() && mPassWordResetPayPage.getContentView().isShown()) {
                    mPassWordResetPayPage.goBackPage();
                    result = true;
                } else if (errorDialog != null && errorDialog.isShowing()) {
                    result = true;
                } else if (mPayMainPage != null && mPayMainPage.isHiddenLayoutShowing()) {
                    mPayMainPage.closeHiddenLayout();
                    result = true;
                } else if (mPayMainPage != null && mPayMainPage.canGoBack()){
                    Intent intent = new Intent();
                    if ("Y".equals(SessionStore.hasMobilePwd)) {
                        intent.putExtra("pay_state", 700);
                    } else {
                        intent.putExtra("pay_state", 800);
                    }

                    mContainer.setResult(100, intent);
                    RootActivity.finishAll();
                    result = true;
                }else{
                    showExitPop();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Refreshes the qcoin module after a delay of 200, but only when neither progress nor the
     * hidden layout is showing.
     */
    @Override
    public void onResume() {
        if (mPayMainPage != null && mPayMainPage.mainPageModule != null && mPayMainPage.mainPageModule.qcoinModule != null) {
            if (!mPayMainPage.isProgressShowing() && !mPayMainPage.isHiddenLayoutShowing()) {
                mPayMainPage.mainPageModule.qcoinModule.refreshAfterDelay(200);
            }
        } else {
            Logger.log(TAG, "onResume res not ready.");
        }
    }

    /**
     * @功能 : 获取订单信息
     */
    public void requestOrderInfo(Activity activity, CreateOrderModel createInfo, RequestBuilder.ResultCallback callback) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // Milliseconds since the epoch, as text.
        String timeStamp = "" + System.currentTimeMillis();
        params.put("token", createInfo.token);
        params.put("ts", timeStamp);
        try {
            params.put("secure_url_paras", PayUtils.buildEncryptedParams(activity, params, createInfo.secKey));
        } catch (Exception e) {
            Logger.log(TAG, "Exception", e);
        }
        params.put("sign", PayUtils.md5SignParams(params, createInfo.secKey));
        // Shown before sending. getOrderCallback dismisses it whatever the status.
        mPayMainPage.showProgressOverlay();
        new RequestBuilder().send(activity, RequestBuilder.HttpMethod.POST, ApiUrls.orderInfoUrl, params, null, callback, true, SecureHttpRequest.connectTimeout, SecureHttpRequest.readTimeout).execute();
    }

    /**
     * Handles the order-info reply. Network statuses open exiting dialogs. Status 1 with
     * result_code 0000 copies every record field into both the signature map and a new
     * OrderModel2, and the order is shown only when the signature matches and MOBILE_QCOIN is
     * supported.
     */
    private RequestBuilder.ResultCallback getOrderCallback = new RequestBuilder.ResultCallback() {
        @Override
        public void onResult(int statusCode, JSONObject json) {
            if (json != null) {
                Logger.log(TAG, "============================================= callback = " + json.toString());
            }
            mPayMainPage.dismissProgress();
            if (2 == statusCode) {
                // IO异常
                showErrorDialog(StringResources.getString(StringResources.StringKey.net_io));
            } else if (3 == statusCode) {
                // 网络超时
                showErrorDialog(StringResources.getString(StringResources.StringKey.net_timeout));
            } else if (5 == statusCode) {
                // 网络异常
                showErrorDialog(StringResources.getString(StringResources.StringKey.net_ex));
            } else if (4 == statusCode) {
                // 数据异常
                showErrorDialog(StringResources.getString(StringResources.StringKey.net_nullpointer));
            } else if (1 == statusCode) {
                // 成功
                String code = null, msg = null;
                OrderModel2 order = null;
                HashMap<String, String> sign = new HashMap<String, String>();
                if (json != null) {
                    Logger.log(TAG, "getOrderCallback " + json.toString());
                    try {
                        code = json.getString("result_code");
                        msg = json.getString("result_msg");
                    } catch (JSONException e) {
                        Logger.log(TAG, "JSONException", e);
                    }
                    if (code != null && "0000".equals(code)) { // 0000表示状态码是成功的
                        try {
                            OrderModel2 parsed = new OrderModel2();
                            JSONObject content = json.getJSONObject("record");
                            Logger.log("OrderModel", "" + content.toString());
                            // getString coerces non-string values to text, so the signature is
                            // computed over their text form.
                            for (Iterator<?> iterator = content.keys(); iterator.hasNext(); ) {
                                String key = (String) iterator.next();
                                String va = content.getString(key);
                                sign.put(key, va);
                                parsed.putValue(key, va);
                            }
                            // Assigned only after every key has been read. A JSONException partway
                            // through leaves mOrderModel as it was and order null.
                            mOrderModel = parsed;//保存订单数据
                            order = parsed;
                        } catch (JSONException e) {
                            Logger.log(TAG, "JSONException", e);
                        }
                    }
                }
                // A null order covers a missing JSON body, a code other than 0000, and a parse
                // failure; the server's message is shown when it has one. Every failure branch
                // here exits on confirm.
                if (order == null) {// 解析服务器端发送信息出错
                    String errorMsg = StringResources.getString(StringResources.StringKey.pay_fail);
                    if (msg != null && !"".equals(msg))
                        errorMsg = msg;
                    showErrorDialog(errorMsg);
                } else if (!vertifyGetOrderSign(sign)) {
                    // 订单验签失败
                    showErrorDialog(StringResources.getString(StringResources.StringKey.dialog_vertify_failed));
                } else if (ifSupportQcoin(order.supportBank)) {
                    // 验签通过并且支持Q币支付
                    mPayMainPage.showOrder(order);
                    // Selects the MOBILE_QCOIN mode only after showOrder has filled the page.
                    mPayMainPage.mainPageModule.selectPayMode("MOBILE_QCOIN");
                } else {
                    // 订单验签通过，但是不支持Q币支付
                    showErrorDialog(StringResources.getString(StringResources.StringKey.error_nosupport));
                }
            }
        }
    };

    /**
     * Used by both clickResetPwd variants. Network statuses dismiss progress and show a toast
     * rather than a dialog. On 0000, the overlay stays up while PayAfterResetPwd pays with the new
     * password. Every other outcome clears the reset page and reports through
     * showErrorMsgByServer.
     */
    private RequestBuilder.ResultCallback resetPwdCallback = new RequestBuilder.ResultCallback() {
        @Override
        public void onResult(int statusCode, JSONObject json) {
            if (2 == statusCode) {
                // IO异常
                mPayMainPage.dismissProgress();
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_io));
            } else if (3 == statusCode) {
                // 网络超时
                mPayMainPage.dismissProgress();
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_timeout));
            } else if (5 == statusCode) {
                // 网络异常
                mPayMainPage.dismissProgress();
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_ex));
            } else if (4 == statusCode) {
                // 数据异常
                mPayMainPage.dismissProgress();
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_nullpointer));
            } else if (1 == statusCode) {
                // 成功
                String code = null, msg = null;
                String errShowType = null;
                String errorMsg = StringResources.getString(StringResources.StringKey.msg_setpwd_failed);
                if (json != null) {
                    Logger.log(TAG, "setPwdCallback, json is :" + json.toString());
                    try {
                        code = json.getString("result_code");
                        errShowType = json.optString("err_show_type");
                        msg = json.getString("result_msg");
                    } catch (JSONException e) {
                        Logger.log(TAG, "JSONException", e);
                    }

                    if (!TextUtils.isEmpty(msg)) {
                        errorMsg = msg;
                    }
                    if (code != null && "0000".equals(code)) {
                        // 重置成功后直接用新密码支付
                        Logger.log(TAG, "setPwdCallback, start pay.");
                        // Takes the new password from the reset page, which is expected to still
                        // hold what the user typed.
                        PayAfterResetPwd(mPassWordResetPayPage.getPassword());
                    } else if (code != null && "600116".equals(code)) {
                        mPayMainPage.dismissProgress();
                        mPassWordResetPayPage.clearInput();
                        showErrorMsgByServer(errShowType, "1", msg);
                    } else if (code != null && "600124".equals(code)) {
                        mPayMainPage.dismissProgress();
                        mPassWordResetPayPage.clearInput();
                        showErrorMsgByServer(errShowType, "3", msg);
                    } else {
                        mPayMainPage.dismissProgress();
                        mPassWordResetPayPage.clearInput();
                        showErrorMsgByServer(errShowType, "1", errorMsg);
                    }
                } else {
                    mPayMainPage.dismissProgress();
                    mPassWordResetPayPage.clearInput();
                    // With no JSON, errShowType is null, so the default "1" applies and
                    // msg_setpwd_failed appears as a toast.
                    showErrorMsgByServer(errShowType, "1", errorMsg);
                }
            }
        }
    };

    /**
     * Replies to clickSetPwd. Progress is dismissed first on every status, and network failures
     * show only a toast.
     */
    private RequestBuilder.ResultCallback setPwdCallback = new RequestBuilder.ResultCallback() {
        @Override
        public void onResult(int statusCode, JSONObject json) {
            mPayMainPage.dismissProgress();
            if (2 == statusCode) {
                // IO异常
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_io));
            } else if (3 == statusCode) {
                // 网络超时
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_timeout));
            } else if (5 == statusCode) {
                // 网络异常
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_ex));
            } else if (4 == statusCode) {
                // 数据异常
                ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.net_nullpointer));
            } else if (1 == statusCode) {
                // 成功
                String code = null, msg = null;
                if (json == null) {
                    ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.msg_setpwd_failed));
                    return;
                }
                try {
                    code = json.getString("result_code");
                    if ("0000".equals(code)) {
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.msg_setpwd_success));
                        // On 0000, hides the password page and stores the chosen question in the
                        // order model. It then re-renders the qcoin module with content 0 when
                        // more pay methods exist, or 4 when none do.
                        passWordPage.hide();
                        String queType = curQuestion;
                        // curQuestion must be a decimal from 1 up to the array length. For
                        // example, "3" selects SECURITY_QUESTIONS[2].
                        String queDesc = ResetPwdByAnswersRequest.SECURITY_QUESTIONS[Integer.valueOf(queType) - 1];
                        mOrderModel.updateSafeQuestion(queType, queDesc);
                        mPayMainPage.mainPageModule.qcoinModule.setOrderModel(mOrderModel);
                        if (mPayMainPage.mainPageModule.hasMorePayMethods()) {
                            Logger.log("---", "normal");
                            mPayMainPage.mainPageModule.qcoinModule.showContent(0);
                        } else {
                            Logger.log("---", "nomore");
                            mPayMainPage.mainPageModule.qcoinModule.showContent(4);
                        }
                    } else {
                        // Server failure: shown in the way err_show_type asks, defaulting to a
                        // toast ("1") and to msg_setpwd_failed when result_msg is empty.
                        String errShowType = json.optString("err_show_type");
                        msg = json.getString("result_msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = StringResources.getString(StringResources.StringKey.msg_setpwd_failed);
                        }
                        showErrorMsgByServer(errShowType, "1", msg);
                    }
                } catch (JSONException e) {
                    ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.msg_setpwd_failed));
                    Logger.log(TAG, "JSONException", e);
                }
            }
        }
    };

    /**
     * Replies to clickRequestSMSCode. Every network status goes to handleRequestSMSCodeError.
     */
    private RequestBuilder.ResultCallback requestSMSCode = new RequestBuilder.ResultCallback() {
        @Override
        public void onResult(int statusCode, JSONObject json) {
            if (2 == statusCode) {
                // IO异常
                handleRequestSMSCodeError();
            } else if (3 == statusCode) {
                // 网络超时
                handleRequestSMSCodeError();
            } else if (5 == statusCode) {
                // 网络异常
                handleRequestSMSCodeError();
            } else if (4 == statusCode) {
                // 数据异常
                handleRequestSMSCodeError();
            } else if (1 == statusCode) {
                // 成功
                String code = null, msg = null;
                String errShowType = null;
                String errorMsg = StringResources.getString(StringResources.StringKey.request_sms_failed);
                if (json != null) {
                    try {
                        code = json.getString("result_code");
                        errShowType = json.optString("err_show_type");
                        msg = json.getString("result_msg");
                        // Read after result_code and result_msg in the same try block, so an
                        // exception from either of them leaves mMessageLength at its previous
                        // value.
                        mMessageLength = json.getInt("smscodelen");
                        Logger.log(TAG, "requestSMSCode, smscodelen is : " + mMessageLength);
                    } catch (JSONException e) {
                        Logger.log(TAG, "JSONException", e);
                    }
                    Logger.log(TAG, "requestSMSCode json is : " + json.toString());
                    if (msg != null && !msg.equals("")) {
                        errorMsg = msg;
                    }
                    // Only 0000 starts the countdown. Any other code shows the generic toast and
                    // also reports the server's message as err_show_type asks, with a toast by
                    // default.
                    if (code != null && "0000".equals(code)) {
                        Logger.log(TAG, "短信申请成功");
                        handleRequestSMSCodeSuccess();
                    } else {
                        handleRequestSMSCodeError();
                        showErrorMsgByServer(errShowType, "1", errorMsg);
                    }
                } else {
                    handleRequestSMSCodeError();
                }
            }
        }
    };

    /**
     * Shorthand for a dialog that exits the payment when confirmed.
     */
    public void showErrorDialog(String msg) {
        showErrorDialog(msg, true);
    }

    /**
     * An empty or null type falls back to oldType. Type "2" opens a dialog that stays on the page,
     * "3" one that exits, and "1" a toast; any other value shows nothing. For example, type ""
     * with oldType "3" opens the exiting dialog.
     */
    public void showErrorMsgByServer(String type, String oldType, String msg) {
        if (TextUtils.isEmpty(type)) {
            type = oldType;
        }
        if (type.equals("2")) {
            showErrorDialog(msg, false);
        } else if (type.equals("3")) {
            showErrorDialog(msg, true);
        } else if (type.equals("1")) {
            ToastUtil2.showShortToast(mContainer, msg);
        }
    }

    /**
     * Confirming releases both receivers, sets result 200 with pay_state, and finishes every
     * activity. Cancelling only closes the dialog. setCancelable(false) stops Back and outside
     * taps from dismissing it.
     */
    @Override
    public void showExitPop() {
        QihooPayDialog.DialogBuilder b = new QihooPayDialog.DialogBuilder(mContainer);
        b.setMessage(StringResources.getString(StringResources.StringKey.dialog_exit));
        b.setPositiveButton(StringResources.getString(StringResources.StringKey.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myUnRegisterBroadcast();
                unregistSetMobilePwdResultReceiver();
                Intent intent = new Intent();
                if ("Y".equals(SessionStore.hasMobilePwd)) {
                    intent.putExtra("pay_state", 700);
                } else {
                    intent.putExtra("pay_state", 800);
                }
                mContainer.setResult(200, intent);
                RootActivity.finishAll();
            }
        });
        b.setNegativeButton(StringResources.getString(StringResources.StringKey.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog = b.create();
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Acts only for the MOBILE_QCOIN mode. Each call builds a new full-screen PassWordPage, shows
     * it over the main page, and re-enables the button that opened it.
     */
    @Override
    public void showNewWindow(String mode, String phone, View btn) {
        if ("MOBILE_QCOIN".equals(mode)) {
            passWordPage = new PassWordPage(mContainer, phone, this);
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            passWordPage.getContentView().setLayoutParams(lp);
            mPayMainPage.showView(passWordPage.getContentView());
            btn.setEnabled(true);
        }
    }

    /**
     * @param msg 提示信息
     * @param exitOnConfirm 点击确认后是否关闭支付页面
     * @功能:显示信息提示对话框(单按钮)
     */
    public void showErrorDialog(String msg, final boolean exitOnConfirm) {
        QihooPayDialog.DialogBuilder b = new QihooPayDialog.DialogBuilder(mContainer);
        b.setMessage(msg);
        b.setPositiveButton(StringResources.getString(StringResources.StringKey.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The exit path matches the exit prompt: both receivers are released, result 200
                // is set with pay_state, and every activity is finished.
                if (exitOnConfirm) {
                    myUnRegisterBroadcast();
                    unregistSetMobilePwdResultReceiver();
                    Intent intent = new Intent();
                    if ("Y".equals(SessionStore.hasMobilePwd)) {
                        intent.putExtra("pay_state", 700);
                    } else {
                        intent.putExtra("pay_state", 800);
                    }
                    mContainer.setResult(200, intent);
                    RootActivity.finishAll();
                } else {
                    if (mPayMainPage != null) {
                        mPayMainPage.closeHiddenLayout();
                    }
                }
            }
        });
        errorDialog = b.create();
        errorDialog.setCancelable(false);
        errorDialog.show();

    }

    public class ResetPwdCode {
        public static final String bindphone = "1";
        public static final String sms = "2";
        public static final String question = "3";
    }

    /**
     * Resets the password using a security question. It shares resetPwdCallback with the SMS
     * variant, so success here also pays at once with the new password.
     */
    @Override
    public void clickResetPwd(String pwd, String queType, String queAnswer) {
        PayUtils.hideSoftInput(mContainer);
        ResetPwdRequest request = new ResetPwdRequest(mContainer, resetPwdCallback);
        mPayMainPage.showProgressOverlay();
        request.requestResetByQuestion(pwd, queType, queAnswer, createOrderInfo.token, createOrderInfo.secKey).execute();
    }

    /**
     * Acts only for the MOBILE_QCOIN_RESET mode. The reset page is built on the first call only,
     * so later calls reuse it with the phone and question arguments from that first call. When
     * bind_phone is non-empty, the SMS receiver is registered; the isSMSReceiverReg flag prevents
     * registering it twice.
     */
    @Override
    public void showNewWindow(String mode, String phone, String bind_phone, String security_type, String security_desc, View btn) {
        if ("MOBILE_QCOIN_RESET".equals(mode)) {
            if (mPassWordResetPayPage == null) {
                mPassWordResetPayPage = new ResetPwdPage(mContainer, phone, bind_phone, security_type, security_desc, this);
                ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                mPassWordResetPayPage.getContentView().setLayoutParams(lp);
            }
            mPayMainPage.showView(mPassWordResetPayPage.getContentView());
            if (!TextUtils.isEmpty(bind_phone)) {
                Logger.log(TAG, "showNewWindow user_bindphone is not empty.");
                myRegitsterBroadcast();
            }
            btn.setEnabled(true);
        }
    }

    /**
     * Stores one reading as a positive number under pre_cell_rssi. For example, -85 dBm is stored
     * as 85, a -1 or Integer.MAX_VALUE reading as 1, and a null SignalStrength as 0.
     */
    private class SignalStrengthListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int asu = 0;
            if (signalStrength != null) {
                asu = signalStrength2Dbm(signalStrength);
                if (Integer.MAX_VALUE == asu) {
                    asu = -1;
                }
            }
            asu = Math.abs(asu);
            if (mContainer != null) {
                // Stops listening before saving, so later signal changes do not rewrite the value.
                // Then risk collection runs again.
                stopListenTelSignal();
                PrefsUtil.putInt(mContainer, "pre_cell_rssi", asu);
                requestLocation();
            }
        }
    }

    /**
     * Handles the outcome of setting a mobile pay password. Missing extras and a set_state of 0
     * (the value getInt returns when the key is absent) return early and keep the receiver
     * registered. pc_error_code 1008 opens the exiting invalid_user dialog, also without
     * unregistering.
     */
    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getExtras();
            if (b == null) {
                return;
            }
            int setState = b.getInt("set_state");
            String pcErrCode = b.getString("pc_error_code");
            String ucErrCode = b.getString("uc_error_code");
            String errMsg = b.getString("error_msg");
            Logger.log(TAG, "SetResultReceiver setState " + setState);
            Logger.log(TAG, "SetResultReceiver pcErrorCode " + pcErrCode);
            Logger.log(TAG, "SetResultReceiver ucErrorCode " + ucErrCode);
            Logger.log(TAG, "SetResultReceiver errorMsg " + errMsg);

            if (setState == 0) {
                return;
            } else if ("1008".equals(pcErrCode)) {
                showErrorDialog(StringResources.getString(StringResources.StringKey.invalid_user), true);
                return;
            } else {
                // State 300 marks the order as having a mobile password and re-renders the qcoin
                // module with content 1, or 4 when no other pay method exists. States 400, 500 and
                // 600 and any other value only show a toast.
                switch (setState) {
                    case 300:
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.set_mobile_pwd_succ_toast));
                        //设置行动支付密码回来修改订单信息
                        mOrderModel.setHasMobilePwd("Y");//更新行动支付的设置信息
                        mPayMainPage.mainPageModule.qcoinModule.setOrderModel(mOrderModel);
                        if (mPayMainPage.mainPageModule.hasMorePayMethods()) {
                            Logger.log("---", "normal");
                            mPayMainPage.mainPageModule.qcoinModule.showContent(1);
                        } else {
                            Logger.log("---", "nomore");
                            mPayMainPage.mainPageModule.qcoinModule.showContent(4);
                        }
                        break;
                    case 400:
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.reset_mobile_pwd_succ_toast));
                        break;
                    case 500:
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.set_mobile_pwd_fail_toast));
                        break;
                    case 600:
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.reset_mobile_pwd_fail_toast));
                        break;
                    default:
                        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.set_mobile_pwd_unknown_toast));
                        break;
                }
            }
            // Unregisters only after a state has been handled, so one registration covers one
            // completed set-password flow.
            unregistSetMobilePwdResultReceiver();
        }
    }
}
