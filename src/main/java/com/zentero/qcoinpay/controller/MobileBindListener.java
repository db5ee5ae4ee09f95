package com.zentero.qcoinpay.controller;

/**
 * What the bind-mobile page asks of its Act.
 */
public interface MobileBindListener {

    /** Next step with the typed mobile number. */
    void checkAccountExist(String mobile);

    void goBack();

    void handleExit();
}
