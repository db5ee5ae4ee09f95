package com.zentero.qcoinpay.controller;

import android.view.ViewGroup;

/**
 * What a mobile-password page asks of its Act. gotoConfirmMobilePwd serves the entry pages,
 * clickSetMobilePwd the confirmation page; an Act implements the step it owns.
 */
public interface PageController {

    void goBack();

    void handleExit();

    /** The page's root, where the keyboard is added. */
    ViewGroup getRootViewGroup();

    /** The first entry of the password is complete. */
    default void gotoConfirmMobilePwd(String pwd) {
    }

    /** The confirmation entry is complete; oldPwdMd5 is empty unless an old password was typed. */
    default void clickSetMobilePwd(String rePwd, String oldPwdMd5) {
    }
}
