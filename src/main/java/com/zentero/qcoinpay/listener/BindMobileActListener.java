package com.zentero.qcoinpay.listener;

/**
 * What the SMS-code page of the bind flow asks of its Act.
 */
public interface BindMobileActListener {

    void clickRequestSMSCode(String mobile);

    void clickVerifySMSCode(String code);

    void goBack();

    void handleExit();
}
