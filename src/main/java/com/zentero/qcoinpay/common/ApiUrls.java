package com.zentero.qcoinpay.common;

import com.zentero.framework.login.UserConnection;

/**
 * Addresses of the pay service. All are built on one host; setHost points them (and the
 * user-center service) somewhere else.
 */
public class ApiUrls {

    public static final String RELEASE_HOST = "https://mpay.example";
    public static final String DEBUG_HOST = "https://test.mpay.example";

    /** Pay an order (Q-coin balance with a pay or mobile password). */
    public static String PAY;
    /** Order details for the pay page. */
    public static String orderInfoUrl;
    /** Reset the pay password with an SMS code or a security answer. */
    public static String RESET_PWD;
    /** Set the pay password and its security question. */
    public static String RESET_PWD_BY_ANSWERS;
    /** SMS code for resetting the pay password. */
    public static String SEND_SMS_CODE;
    /** Set the mobile pay password. */
    public static String SET_MOBILE_PWD;
    /** Check the mobile pay password. */
    public static String VERIFY_MOBILE_PWD;
    /** SMS code for the bound mobile, and its check. */
    public static String SMS_REQUEST_URL;
    public static String SMS_VERIFY_URL;
    /** What the signed-in account has bound (before setting a password / before binding). */
    public static String checkOnline;
    public static String checkOnlineBind;
    /** Which passwords the account has. */
    public static String queryPwd;
    /** Create a Q-coin order. */
    public static String createOrder;

    static {
        setHost(RELEASE_HOST);
    }

    /** Builds every address on host. */
    public static void setHost(String host) {
        PAY = host + "/qcoin/pay";
        orderInfoUrl = host + "/qcoin/order_info";
        RESET_PWD = host + "/qcoin/reset_paypwd";
        RESET_PWD_BY_ANSWERS = host + "/qcoin/set_paypwd";
        SEND_SMS_CODE = host + "/qcoin/send_sms";
        SET_MOBILE_PWD = host + "/mpwd/set";
        VERIFY_MOBILE_PWD = host + "/mpwd/verify";
        SMS_REQUEST_URL = host + "/mpwd/sms_send";
        SMS_VERIFY_URL = host + "/mpwd/sms_verify";
        checkOnline = host + "/mpwd/check_online";
        checkOnlineBind = host + "/mpwd/check_online_bind";
        queryPwd = host + "/mpwd/query_pwd";
        createOrder = host + "/mpwd/create_order";
        UserConnection.host = host;
    }
}
