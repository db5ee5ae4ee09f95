/*
 * Shared constants for the pay package: service endpoints, channel names, map and JSON key names,
 * pay type codes, merchant settings and result codes. None of them hold state. Callers build
 * requests from these values or compare results against them.
 */
package com.qihoo.gamecenter.sdk.pay;

public class PayConstants {
    /**
     * MODE_NORMAL is 1, and the other modes take 2 through 4.
     */
    public static final int MODE_FOURTH = 4;
    public static final int MODE_NORMAL = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;

    /**
     * Most endpoints end in "?" or in a parameter name followed by "=", so callers can append
     * query text directly. HISTORY_LIST_URL ends in neither.
     */
    public static final String HISTORY_LIST_URL = "https://games.example/page/history_list_v2";
    public static final String MOBILE_CONFIG_JSON_URL = "https://pay.games.example/page/mobile_config_v3.json?";
    public static final String FREE_WAY_PAY_URL = "https://games.example/simple/free_way_pay.json?";
    public static final String MOBILE_CONFIG_V3_URL = "https://games.example/page/mobile_config_v3.json?";
    public static final String MOBILE_PAY_URL = "https://games.example/internal/mobile_pay.json?";
    public static final String MOBILE_PAY_GUIDE_URL = "https://games.example/page/mobile_pay_guide.json?bank_code=";
    public static final String CREATE_ORDER_URL = "https://games.example/recharge/create_order.json?";
    public static final String PAY_USER_BALANCE_URL = "https://games.example/internal/pay_user_balance_v2.json?";
    public static final String ZHIFU_CHANNEL = "zhifu";
    public static final String RECHARGE_CHANNEL = "CHONGZHI";
    /**
     * Key names as plain strings. Code that writes or reads a map or JSON object with them depends
     * on these exact spellings.
     */
    public static final String STATUS_KEY = "status";
    public static final String REPEAT_KEY = "repeat";
    public static final String PAY_AMOUNT_KEY = "pay_amount";
    public static final String PAY_URL_KEY = "pay_url";
    public static final String PAY_TYPE_KEY = "pay_type";
    public static final String REMOTE_COOKIE_KEY = "remote_cookie";
    public static final String PAY_TOKEN_KEY = "pay_token";
    public static final String USE_QIHOOBI_KEY = "use_qihoobi";
    /**
     * QIHOOBI_TYPE and QIHOOBI_PAY_TYPE hold the same text, so both match the same pay type
     * string.
     */
    public static final String QIHOOBI_TYPE = "360bi";
    public static final String CARD_TYPE = "card";
    public static final String WAP_ZFB_TYPE = "wap_zfb";
    public static final String JCARD_TYPE = "jcard";
    public static final String QIHOOBI_PAY_TYPE = "360bi";
    public static final String ZFB_DAIKOU_TYPE = "ZFB_DAIKOU";
    /**
     * These merchant settings are compile-time String constants. Java inlines such values into the
     * classes that use them, so those classes need recompiling after a change here.
     */
    public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB";
    public static final String MERCHANT_APP_ID = "YOUR_MERCHANT_APP_ID";
    public static final String MOBILE_ZFB_TYPE = "MOBILE_ZFB";
    public static final String MOBILE_WEIXIN_TYPE = "MOBILE_WEIXIN";
    public static final String MOBILE_QCOIN_TYPE = "MOBILE_QCOIN";
    public static final String ZFB_M2ID_TYPE = "ZFB_M2ID";
    public static final String WX_M2ID_TYPE = "WX_M2ID";


    /**
     * 0 means success and 1 pending, the negative values mean cancel and generic error, and the
     * seven-digit codes cover parameter, signature and network errors.
     */
    public static class ResultCode {
        public static final int SUCCESS_CODE = 0;
        public static final int PENDING_CODE = 1;
        public static final int CANCEL_CODE = -1;
        public static final int ERROR_CODE = -2;
        public static final int ERROR_PARAM_CODE = 4010201;
        public static final int ERROR_SIGN_CODE = 4010202;
        public static final int ERROR_NETWORK_CODE = 4009911;
    }

}
