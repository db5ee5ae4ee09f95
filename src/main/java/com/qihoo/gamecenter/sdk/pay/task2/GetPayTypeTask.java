/*
 * Fetches the pay-type configuration with a signed GET. The query carries the app key, a
 * millisecond timestamp, the user id and, when a cached copy exists, its last_modified value. The
 * raw response string is returned for the caller to parse, and setUseHttps picks the host before
 * the task runs.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;

import java.util.TreeMap;

/**
 * Desc: 获取支付方式列表
 */
public class GetPayTypeTask extends HybridCipher {
    private static final String TAG = "GetPayTypeTask";


    /**
     * Read only when doInBackground builds the URL, so setUseHttps must be called before the task
     * runs.
     */
    private boolean useHttps = true;
    private OkHttpExecuter http;
    public GetPayTypeTask(Context ctx, Intent intent) {
        super(ctx, intent);
        http = new OkHttpExecuter(ctx);
    }

    @Override
    public String doInBackground(String... params) {
        TreeMap<String, String> con = new TreeMap<String, String>();
        con.put("app_key", DeviceUtils.getAppKey(context));
        // t is in milliseconds, unlike the whole-second ts used by CouponExchangeTask.
        con.put("t", String.valueOf(System.currentTimeMillis()));
        con.put("user_id", intent.getStringExtra("qihoo_user_id"));
        // In sandbox mode params[0] is required; running with no arguments there throws
        // ArrayIndexOutOfBoundsException.
        if (QhSdkToggle.getInstance().isSandBox()){
            con.put("st", params[0]);
        }

        //有缓存时才带上 last_modified
        if (PayPreferences.getLastModified(context) != 0) {
            con.put("last_modified", String.valueOf(PayPreferences.getLastModified(context)));
        }

        String url = useHttps ? "https://mpay.mgame.360.cn/page/mobile_config_v3.json?" : "https://mgame.360.cn/page/mobile_config_v3.json?";
        String signincon = url
                + DeviceUtils.signParams(con,
                DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(TAG, "url = " + signincon);

        return http.syncGetWithoutKey(signincon);
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

}
