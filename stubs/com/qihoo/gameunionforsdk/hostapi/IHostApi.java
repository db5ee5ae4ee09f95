// Stand-in for the game-union plugin SDK's host interface (com.qihoo.gameunionforsdk.hostapi.IHostApi),
// which no registry serves: what the host gives the plugin (log, web view, HTTP).
package com.qihoo.gameunionforsdk.hostapi;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.util.Map;

public interface IHostApi {
    void logD(String tag, Object... msgs);

    IGameUnionPluginWebView createGameUnionPluginWebView(Activity activity, WebView webView);

    String httpGet(Context context, String baseUrl, Map<String, String> params);

    String httpPost(Context context, String urlPath, Map<String, String> params);
}
