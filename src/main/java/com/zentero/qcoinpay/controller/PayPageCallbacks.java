package com.zentero.qcoinpay.controller;

import android.view.View;
import android.view.ViewGroup;

/**
 * What the pay pages ask of PayAct.
 */
public interface PayPageCallbacks {

    /** The page's root, where the keyboard is added. */
    ViewGroup getRootViewGroup();

    /** Pay with mode (e.g. "MOBILE_QCOIN"); pwd is the mobile password when isMobilePay, else the pay password. */
    void clickBuy(View payButton, String mode, String num, String pwd, String amount, boolean isMobilePay);

    void clickRequestSMSCode(String mode, String mobile);

    /** Reset the pay password with an SMS code. */
    void clickResetPwd(String pwd, String smsCode);

    /** Reset the pay password with the answer to the security question. */
    void clickResetPwd(String pwd, String questionType, String answer);

    /** Set (isUpdate false) or reset the mobile pay password for the account (qid, Q and T cookie). */
    void clickSetMobilePwd(String qid, String qCookie, String tCookie, boolean isUpdate);

    /** Set the pay password: account password, new pay password, security question and answer. */
    void clickSetPwd(String pwd, String payPwd, String question, String answer);

    /** A sub page (its class name in from) closed with result (200 closes it). */
    void goBack(String from, int result);

    void showExitPop();

    /** Open the set-pay-password page. */
    void showNewWindow(String mode, String phone, View button);

    /** Open the reset-pay-password page. */
    void showNewWindow(String mode, String phone, String bindPhone, String securityType, String securityDesc, View button);
}
