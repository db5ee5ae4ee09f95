package com.zentero.qcoinpay.controller;

/**
 * What the result page asks of its Act.
 */
public interface ResultPageController {

    void goBack();

    void handleExit();
}
