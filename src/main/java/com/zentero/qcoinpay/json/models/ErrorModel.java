/*
 * A mutable holder for an error's source, code, message and detail text.
 */
package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

public class ErrorModel {

    public BlankAct.ErrorSource errorType;


    public String code;

    public String message;

    public String detail;

}
