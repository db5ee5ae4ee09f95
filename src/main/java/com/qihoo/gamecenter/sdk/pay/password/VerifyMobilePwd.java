/*
 * Verifies a mobile pay password asynchronously and reports every answer through a PayCallback.
 * verifyPayPassword reads the password and qid from the intent and the cookies from CurrentUser.
 * It calls onPayStart, then hands qcoinHandler to QcoinUtil.verifyQCoinMobilePwdAsync.
 * qcoinHandler maps server result codes to PayCode values, and even success arrives through
 * onPayFailure with the token as its message. payListener is a field the handler reads, so a
 * second call before the first answer redirects that answer to the newer listener.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCallback;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobilePwd {

    private final static String TAG = "VerifyMobilePwd";

    private Intent intent;
    private Context context;
    private String payPwd;
    private PayCallback payListener;
    private String qCookie;
    private String tCookie;
   public static final String PAY_PWD_KEY = "pay_pwd";

    public VerifyMobilePwd(Context context) {
        this.context = context;
    }

    /**
     * A null intent, an empty password or an empty qid returns after only a log line, so the
     * callback receives neither onPayStart nor any result.
     */
    public void verifyPayPassword(Intent intent, PayCallback payListener) {
        this.intent = intent;
        this.payListener = payListener;

        if (intent == null) {
            SdkLogger.logWarn(TAG, "Intent is null!");
            return;
        }

        payPwd = intent.getStringExtra(PAY_PWD_KEY);
        if (TextUtils.isEmpty(payPwd)) {
            SdkLogger.logWarn(TAG, "payPwd is null!");
            return;
        }

        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid)) {
            SdkLogger.logWarn(TAG, "Qid is null!");
            return;
        }

        // The cookie array must be non-null with at least two entries. The first two characters of
        // each non-empty cookie are dropped, as in SetPayPassword.
        String[] qtCookies = CurrentUser.getCookieArray();
        if (!TextUtils.isEmpty(qtCookies[0])) {
            qCookie = qtCookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtCookies[1])) {
            tCookie = qtCookies[1].substring(2);
        }
        // onPayStart always comes before the request is sent, so every callback after it belongs
        // to this request.
        payListener.onPayStart();

        QcoinUtil.verifyQCoinMobilePwdAsync(context, qcoinHandler, payPwd, qid, qCookie, tCookie);
    }

    private QcoinBaseResponseHandler qcoinHandler = new QcoinBaseResponseHandler() {
        @Override
        public void onFailed(String result_code, String err_show_type, String result_msg) {
            // Codes "1008", "2537", "2545" and "2544" get their own PayCode. "1011" and "2506"
            // produce no callback at all, and any other code becomes LOCERROR.
            if ("1008".equals(result_code)) { // 登录失效
                payListener.onPayFailure(PayCode.QT_INVALID, null, result_msg);
            } else if (("2537".equals(result_code))) { // 未设置支付密码
                payListener.onPayFailure(PayCode.NO_MOBILE_PAY_PWD, null, result_msg);
            } else if (("2545".equals(result_code))) { // 支付密码错误
                payListener.onPayFailure(PayCode.MOBILE_PAY_PWD_ERROR, null, result_msg);
            } else if (("2544".equals(result_code))) { // 支付密码被锁定
                payListener.onPayFailure(PayCode.MOBILE_PAY_PWD_ERROR_LOCK, null, result_msg);
            } else if ("1011".equals(result_code) || "2506".equals(result_code)) {
                // 不处理
            } else {
                payListener.onPayFailure(PayCode.LOCERROR, null, result_msg);
            }
        }

        @Override
        public void onNetWorkError(int errorCode, String errorMsg) {
            ToastHelper.showShortToast(context, "网络环境不通");
            payListener.onPayFailure(PayCode.LOCERROR, null, errorMsg);
        }

        @Override
        public void onSuccessed(JSONObject record) {
            try {
                final String token = record.getString("token");
                SdkLogger.logDebug(TAG, "token:"+token);
                payListener.onPayFailure(PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
