/*
 * Process-wide static session strings, all starting empty; OrderModel2 writes hasMobilePwd.
 */
package com.zentero.qcoinpay.session;

public class SessionStore {

    public static String sessionToken = "";
    public static String userId = "";
    public static String loginName = "";

    public static String hasMobilePwd = "";
}
