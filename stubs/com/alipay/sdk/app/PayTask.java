// Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app.PayTask), which no registry serves.
// There is no Alipay app or server behind it: every order answers unpaid, with the SDK's
// "user cancelled" status 6001.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        Map<String, String> r = payV2(orderInfo, showLoading);
        return "resultStatus={" + r.get("resultStatus") + "};memo={" + r.get("memo") + "};result={" + r.get("result") + "}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> r = new HashMap<String, String>();
        r.put("resultStatus", "6001");
        r.put("memo", orderInfo == null || orderInfo.length() == 0 ? "empty order" : "cancelled");
        r.put("result", "");
        return r;
    }
}
