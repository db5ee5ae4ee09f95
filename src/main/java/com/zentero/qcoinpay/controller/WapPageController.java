package com.zentero.qcoinpay.controller;

/**
 * What the web page asks of its Act.
 */
public interface WapPageController {

    void goBack();
}
