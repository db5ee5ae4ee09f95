/*
 * Loads the popup window configuration from the game box /popup/popwin endpoint, either
 * synchronously with fetchPopwin or on a background thread with fetchAsync. fetchAsync posts the
 * parsed JSON, or null, back through a Handler. The request carries appid and nonce headers plus
 * match=1 and the SDK version, and is built with a per-request random key that also decrypts the
 * reply. Image download and path lookup are passed through to ImageDownloadHelper.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils.NameValuePair;
import com.qihoo.gamecenter.sdk.support.utils.ImageDownloadHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 弹窗相关的异步任务
 */
public class PopwinTasks {

    private static final String TAG = "BulletinTasks";

    public static String jsonToString(JSONObject result){
        return ImageDownloadHelper.getImagePathFromResult(result);
    }

    /**
     * A null callback is ignored; the download still happens.
     */
    public static void fetchWithUrl(final Context context, final boolean dot9, final String url, final PopwinCallback callback){
        ImageDownloadHelper.downloadImage(context, dot9, url, new ImageDownloadHelper.ImageDownloadCallback() {
            @Override
            public void onResult(JSONObject resultJo) {
                if (callback != null) {
                    callback.onResult(resultJo);
                }
            }
        });
    }

    /**
     * 异步获取弹窗配置，结果回调到创建Handler的线程
     */
    public static void fetchAsync(final Context context, final PopwinCallback callback) {
        // Binds to the caller's Looper, so fetchAsync must run on a Looper thread such as the main
        // thread, and the callback runs there.
        final Handler handler = new Handler();
        Runnable gpuf = new Runnable() {

            @Override
            public void run() {
                // Runs the blocking fetch on the new thread.
                final JSONObject result = fetchPopwin(context);
                if (callback != null) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        };
        new Thread(gpuf).start();
    }


    /**
     * 获取服务器配置<br>
     * 网络io要在单独线程
     *
     * @param context android环境
     */
    public static JSONObject fetchPopwin(Context context) {
        String url = LoginConfig.GAMEBOX_API_URL + "/popup/popwin?";
        List<NameValuePair> headers = new ArrayList<NameValuePair>();
        String appId = DeviceUtils.getAppId(context);
        String nonce = LoginModuleUtils.generateUuid();
        headers.add(new NameValuePair("appid", appId));
        headers.add(new NameValuePair("nonce", nonce));
        List<NameValuePair> qParams = new ArrayList<NameValuePair>();
        qParams.add(new NameValuePair("match", "1"));
        String ver = LoginModuleUtils.getSdkBuildNumber();
        qParams.add(new NameValuePair("sdkver", ver));

        // One key per request, passed both to buildFullUrl and to the fetch and decrypt calls.
        String DesKey = LoginModuleUtils.generateShortRandomId();
        String newUrl = LoginModuleUtils.buildFullUrl(url, headers, qParams, qParams, DesKey);

        SdkLogger.logDebug(TAG, "appid=", appId);
        SdkLogger.logDebug(TAG, "nonce=", nonce);
        SdkLogger.logDebug(TAG, "match=1");
        String ret = ServerAgentWrap.fetchWithDesKey(context, newUrl, DesKey);
        SdkLogger.logDebug(TAG, "server ret = ", ret);
        // A null reply is not decrypted and goes straight to parsing.
        if (ret != null) {
            ret = LoginModuleUtils.decryptBase64Data(ret, DesKey);
            SdkLogger.logDebug(TAG, "decoded server ret = ", ret);
        }
        // If parsing throws, the error is logged and null is returned.
        try {
            return new JSONObject(ret);
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "fetchBulletinInfo parse error", e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Gets the parsed configuration, or null when the reply could not be parsed.
     */
    public interface PopwinCallback {
        public void onResult(JSONObject result);
    }

}
