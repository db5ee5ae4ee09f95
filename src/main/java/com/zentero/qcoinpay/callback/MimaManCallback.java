package com.zentero.qcoinpay.callback;

/**
 * What the mobile-password management page asks of its Act.
 */
public interface MimaManCallback {

    void forgetMobilePwd();

    void gotoSetMobilePwd();

    void modifyMobilePwd();

    void goBack();

    void handleExit();
}
