/*
 * Fetches pay-ad info over HTTP and hands the raw response text to a registered listener. The
 * caller sets the listener, then runs the task with the amount as the first parameter.
 * doInBackground builds the query URL from the app key and that amount and makes a synchronous GET
 * through the inherited httpHelper. onPostExecute forwards the result.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * Description: 获取广告信息netTask
 */
public class AdInfoTask extends HybridCipher {

    private AdInfoListener listener;
    private Context context;
    /**
     * Sandbox mode picks plain http with the ".test" host, otherwise https with the production
     * host; this is decided once per instance, at field initialization.
     */
    private String adInfoUrl = "http" + (QhSdkToggle.getInstance().isSandBox() ? "" : "s") +
            "://api" + (QhSdkToggle.getInstance().isSandBox() ? ".test" : "") +
            ".payad.example/9/popup/pay";

    public AdInfoTask(Context context, Intent intent) {
        super(context, intent);
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        return requestAdInfo(params);
    }

    private String requestAdInfo(String... params) {
        String money = params[0];
        // params[0] must be present; for example, money "30" appends "?appkey=<key>&rmb=30". The
        // field itself is extended, not a local copy.
        adInfoUrl += "?appkey=" + DeviceUtils.getAppKey(context) + "&rmb=" + money;
        SdkLogger.logVerbose("PayAdLog", "get adinfo url:" + adInfoUrl);
        return httpHelper.syncGetWithoutKey(adInfoUrl);
    }

    @Override
    protected boolean isCancellable() {
        return true;
    }

    public void setListener(AdInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Without a listener the result only reaches the superclass handling.
        if(listener != null) {
            listener.onAdInfoReceived(result);
        }
    }

    /**
     * 请求广告信息回调
     */
    public interface AdInfoListener {
        void onAdInfoReceived(String info);
    }
}
