package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaManAct;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.utils.AppInfo;

/**
 * Entry points of the module for the host SDK. Each starts a new flow in QcoinActivity for the
 * signed-in account (qid with its Q and T cookies); results come back as the broadcast
 * "<package><caller>".
 */
public class QcoinUtil {

    public static void setResFullPath(String path) {
        AppInfo.resFullPath = path;
    }

    /** Test service (true) or the live one. */
    public static void setDebugUrl(boolean debug) {
        ApiUrls.setHost(debug ? ApiUrls.DEBUG_HOST : ApiUrls.RELEASE_HOST);
    }

    /** Bind a mobile to the account. */
    public static void bindPhoneNunmber(Activity activity, String qid, String qCookie, String tCookie,
            String caller, String bindLabel, String bindSmsLabel, String loadingHint) {
        Intent intent = newFlow(activity, BlankAct.class, qid, qCookie, tCookie);
        intent.putExtra("if_set_password", false);
        intent.putExtra("blank_caller", caller);
        intent.putExtra("bind_mobile_label", bindLabel);
        intent.putExtra("bind_mobile_sms_label", bindSmsLabel);
        intent.putExtra("loading_hint", loadingHint);
        activity.startActivity(intent);
    }

    /** Create a Q-coin order (the mobile pay password is set first when missing). */
    public static void createOrderProcess(Activity activity, String payAmount, String orderAmount,
            String rebateAmount, String actId, String qid, String qCookie, String tCookie, String caller,
            String loadingHint) {
        Intent intent = newFlow(activity, BlankAct.class, qid, qCookie, tCookie);
        intent.putExtra("if_c_order", "Y");
        intent.putExtra("create_pay_amount", payAmount);
        intent.putExtra("create_order_amount", orderAmount);
        intent.putExtra("create_rebate_amount", rebateAmount);
        intent.putExtra("act_id", actId);
        intent.putExtra("blank_caller", caller);
        intent.putExtra("loading_hint", loadingHint);
        activity.startActivity(intent);
    }

    /** Check the current mobile pay password, then set a new one. */
    public static void gotoMobilePwdConfirm(Activity activity, String qid, String qCookie, String tCookie,
            String caller) {
        Intent intent = newFlow(activity, MimaConfirmAct.class, qid, qCookie, tCookie);
        intent.putExtra("qid", qid);
        intent.putExtra("qcookie", qCookie);
        intent.putExtra("tcookie", tCookie);
        activity.startActivity(intent);
    }

    /** Manage the mobile pay password; hasMobilePwd tells whether one is set. */
    public static void gotoMobilePwdManage(Activity activity, String qid, String qCookie, String tCookie,
            boolean hasMobilePwd, String caller) {
        SessionStore.hasMobilePwd = hasMobilePwd ? "Y" : "N";
        Intent intent = newFlow(activity, MimaManAct.class, qid, qCookie, tCookie);
        intent.putExtra("man_caller", caller);
        activity.startActivity(intent);
    }

    /** Set (ifReset false) or reset the mobile pay password. */
    public static void setMobilePwd(Activity activity, String qid, String qCookie, String tCookie,
            boolean ifReset, String caller, String loadingHint) {
        Intent intent = newFlow(activity, BlankAct.class, qid, qCookie, tCookie);
        intent.putExtra("if_reset", ifReset ? "Y" : "N");
        intent.putExtra("if_set_password", true);
        intent.putExtra("blank_caller", caller);
        intent.putExtra("loading_hint", loadingHint);
        activity.startActivity(intent);
    }

    /** Check a mobile pay password against the service; the handler gets the answer. */
    public static void verifyQCoinMobilePwdAsync(Context context, QcoinBaseResponseHandler handler, String payPwd,
            String qid, String qCookie, String tCookie) {
        setSession(qid, qCookie, tCookie);
        RequestParams params = new RequestParams();
        params.put("type", "verifyyaphonepwd");
        params.put("phonepwd", payPwd);
        new SecureHttpRequest(context).post(ApiUrls.VERIFY_MOBILE_PWD, params, handler);
    }

    private static Intent newFlow(Activity activity, Class<? extends ActView> page, String qid, String qCookie,
            String tCookie) {
        setSession(qid, qCookie, tCookie);
        Intent intent = RootActivity.createIntent(activity, page);
        intent.putExtra(RootActivity.EXTRA_START_TAG, RootActivity.newTag());
        return intent;
    }

    private static void setSession(String qid, String qCookie, String tCookie) {
        SessionStore.sessionToken = qid;
        SessionStore.loginName = qCookie;
        SessionStore.userId = tCookie;
    }
}
