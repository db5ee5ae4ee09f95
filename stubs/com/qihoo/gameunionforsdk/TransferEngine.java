// Stand-in for the game-union plugin SDK's transfer engine (com.qihoo.gameunionforsdk.TransferEngine),
// which no registry serves. intStance keeps the user parameters (@gp, @qid, @q, @t); dotransferForSdk
// posts them with "data" to the URL through the host's IHostApi on a background thread.
package com.qihoo.gameunionforsdk;

import android.content.Context;

import com.qihoo.gameunionforsdk.hostapi.HostApiProxy;
import com.qihoo.gameunionforsdk.hostapi.IHostApi;

import java.util.HashMap;

public class TransferEngine {
    private static final HashMap<String, String> sParams = new HashMap<String, String>();

    public static void intStance(HashMap<String, String> params) {
        synchronized (sParams) {
            sParams.clear();
            if (params != null) {
                sParams.putAll(params);
            }
        }
    }

    public static void dotransferForSdk(final Context context, final String url, String data) {
        final IHostApi api = HostApiProxy.getInstance().getHostApi();
        if (api == null || url == null) {
            return;
        }
        final HashMap<String, String> params;
        synchronized (sParams) {
            params = new HashMap<String, String>(sParams);
        }
        if (data != null) {
            params.put("data", data);
        }
        new Thread() {
            @Override
            public void run() {
                String res = api.httpPost(context, url, params);
                api.logD("TransferEngine", "transfer ", url, " -> ", res);
            }
        }.start();
    }
}
