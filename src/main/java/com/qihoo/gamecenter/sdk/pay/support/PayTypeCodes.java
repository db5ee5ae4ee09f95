/*
 * Maps the bank codes zfb, JCARD, MOBILE_CARD and 360bi to statistics codes through three lookup
 * tables, each case-insensitive and returning null for any other code. It also builds small JSON
 * strings carrying a ui value. markStartTime stores a timestamp in static state that
 * encodeUiWithElapsed later subtracts from the current time.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付方式与统计代码的对照表
 */
public class PayTypeCodes {

    /**
     * This stays zero until markStartTime runs, in which case the elapsed value equals the full
     * epoch time in milliseconds.
     */
    private static long lastStartTime;

    public static String getPayTypeCode(String nCode) {
        if ("zfb".equalsIgnoreCase(nCode)) {
            return "20";
        }
        if ("JCARD".equalsIgnoreCase(nCode)) {
            return "24";
        }
        if ("MOBILE_CARD".equalsIgnoreCase(nCode)) {
            return "23";
        }
        if ("360bi".equalsIgnoreCase(nCode)) {
            return "25";
        }
        return null;
    }


    public final static String STEP_1 = "1";
    public final static String STEP_2 = "2";
    public final static String STEP_3 = "3";
    public final static String STEP_4 = "4";

    public static String encodeUiWithElapsed(String s) {
        Map<String, Object> map = new HashMap<>();
        map.put("ui", s);
        // If markStartTime ran 1500 ms earlier, t is 1500.
        map.put("t", System.currentTimeMillis() - lastStartTime);
        return JsonUtil2.mapToJsonString(map);
    }

    public static String encodeUiParam(String s) {
        Map<String, Object> map = new HashMap<>();
        map.put("ui", s);
        return JsonUtil2.mapToJsonString(map);
    }

    public static void markStartTime() {
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * This is the same lookup with a different numbering, e.g. zfb gives "30" instead of "20".
     */
    public static String getPayTypeCodeAlt(String nCode) {
        if ("zfb".equalsIgnoreCase(nCode)) {
            return "30";
        }
        if ("JCARD".equalsIgnoreCase(nCode)) {
            return "34";
        }
        if ("MOBILE_CARD".equalsIgnoreCase(nCode)) {
            return "33";
        }
        if ("360bi".equalsIgnoreCase(nCode)) {
            return "35";
        }
        return null;
    }

    public static String getPayTypeCodeWithQuickpay(String nCode) {
        if ("zfb".equalsIgnoreCase(nCode)) {
            return "10";
        }
        if ("JCARD".equalsIgnoreCase(nCode)) {
            return "14";
        }
        if ("MOBILE_CARD".equalsIgnoreCase(nCode)) {
            return "13";
        }
        if ("BANK_QUICKPAY".equalsIgnoreCase(nCode)) {
            // BANK_QUICKPAY is known only to this table; it gives "17" when no bound cards are
            // cached and "11" otherwise.
            if (AliPayQuickOrderTask.getBindCards().isEmpty()) {
                return "17";
            } else {
                return "11";
            }
        }
        if ("360bi".equalsIgnoreCase(nCode)) {
            return "15";
        }
        return null;
    }


}
