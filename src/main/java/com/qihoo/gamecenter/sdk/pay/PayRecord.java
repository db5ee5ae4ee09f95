/*
 * Requests a server-side order id for a payment. fetchOrderId builds a signed query from the
 * intent's extras through buildOrderParams. It then runs an HTTP GET on a shared thread pool and
 * hands the raw response text to the callback on the UI thread.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.HttpAgentImpl;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.TreeMap;

public class PayRecord {
    /**
     * Returns at once; the callback fires later, after the request completes.
     */
    public static void fetchOrderId(Intent intent, final Context context, final IDispatcherCallback dispatcherCallback) {
            final String url = "https://pay.games.example/mobile/test_srv_order.json?" + buildOrderParams(intent, context);
            SdkLogger.logVerbose("get order id url:" + url);
            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... args) {
                    // Runs off the main thread. args[0] is the url passed to executeOnExecutor
                    // below.
                    return HttpAgentImpl.getInstance(context).get(args[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    if (dispatcherCallback != null)
                    dispatcherCallback.onFinished(s);
                }
            }.executeOnExecutor(DeviceUtils.threadPool, new String[]{url});
    }

    public static String buildOrderParams(Intent intent, Context context) {
        // TreeMap keeps its keys sorted, so signParams always sees them in the same alphabetical
        // order, whatever order the puts use.
        TreeMap<String, String> params = new TreeMap<>();

        // An extra missing from the intent comes back as null and is still stored under its key.
        // Several extra names differ from the parameter names; for example, app_user_id becomes
        // app_uid and app_ext_1 becomes app_ext1.
        params.put("amount", intent.getStringExtra("amount"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        params.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        params.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        params.put("qone_ext3", intent.getStringExtra("qone_ext3"));
        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));

        // The signed result of signParams is what fetchOrderId appends to its url.
        return DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
    }
}
