/*
 * Toasts a success message after a payment and, when the order qualifies, requests an ad and
 * displays it. showAfterPay decides eligibility and the amount. requestAndShowAd runs an
 * AdInfoTask with that amount. Its listener parses the response, builds an AdItem and opens a
 * PaySuccAdDialog on SdkGlobals.activityContext.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.SdkGlobals;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;

import org.json.JSONObject;

public class PaySuccAdHelper {
    public static void showAfterPay(final PayStatusTask.PayStatusResult result, Context mContext, Intent mIntent) {
        ToastHelper.showShortToast(mContext, "支付成功");
        // With a null result only the toast appears.
        if (result != null) {
            int all = result.getAmount();
            int coupAmount = result.getCouponAmount();
            // 是否是话费
            boolean isRecharge = mIntent.getBooleanExtra("isRecharge", false);
            SdkLogger.logVerbose("PayAdLog", "ad amount:" + all + ",couponA:" + coupAmount);
            // 非话费且未全部用代金券支付时才获取广告
            if (all != coupAmount && !isRecharge && PayUtilsHelper.isPayAdEnabled(mIntent)) {
                if (coupAmount > 0) {
                    requestAndShowAd(mContext, mIntent, all - coupAmount);
                } else {
                    requestAndShowAd(mContext, mIntent, result.getAmount());
                }
            } else {
                SdkLogger.logVerbose("PayAdLog", "dot show pay ad");
            }

        }
    }

    private static void requestAndShowAd(final Context mContext, Intent mIntent, int amount) {
        SdkLogger.logVerbose("PayAdLog", "show pay ad:" + amount);
        AdInfoTask adTask = new AdInfoTask(mContext, mIntent);
        adTask.setListener(new AdInfoTask.AdInfoListener() {
            @Override
            public void onAdInfoReceived(String info) {
                try {
                    SdkLogger.logVerbose("PayAdLog", "pay succ ad result:" + info);
                    // Expected shape: {"content":{"errno":"0","data":{...}}}; a null response,
                    // malformed text or any missing key throws and lands in the catch below, so no
                    // ad appears.
                    JSONObject jobj = new JSONObject(info);
                    JSONObject content = jobj.getJSONObject("content");
                    String errno = content.getString("errno");
                    // 成功
                    if ("0".equals(errno)) {
                        JSONObject data = content.getJSONObject("data");
                        AdItem item = AdItem.fromJson(data);
                        SdkLogger.logVerbose("PayAdLog", "data:" + item);

                        if (item != null && SdkGlobals.activityContext != null) {
                            // The dialog uses the global activity context, not mContext, and it
                            // will show only if that context is a live Activity.
                            PaySuccAdDialog adDialog = new PaySuccAdDialog(SdkGlobals.activityContext);
                            // Back and outside taps are ignored, so only the close button or a
                            // network-backed ad click dismisses it.
                            adDialog.setCancelable(false);
                            adDialog.setCanceledOnTouchOutside(false);
                            adDialog.showAd(item);
                        }
                    }
                } catch (Exception e) {
                    SdkLogger.logVerbose("PayAdLog", "json err:" + Log.getStackTraceString(e));
                }

            }
        });
        // The amount travels as a string and becomes params[0], which is sent as the rmb query
        // value.
        adTask.executeOnExecutor(DeviceUtils.threadPool, "" + amount);
    }
}
