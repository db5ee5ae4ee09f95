package com.qihoo.gamecenter.sdk.login.core.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ authorization for the login (function 271, asked for by the plugin's command 20076): the
 * screen runs the QQ SDK's login and keeps the openid and access token it answers, which
 * PluggingHostProxy hands back into the login (sf_login_type "qq"). The screen answers
 * {"errno":1} when QQ authorized, {"errno":-1,...} otherwise.
 */
public class QQLoginHelper {

    private static final String TAG = "QQLoginHelper";

    private static QQLoginHelper instance;
    private static String openId;
    private static String accessToken;

    private final Tencent tencent;

    private QQLoginHelper(Context context) {
        // The game's app id registered with QQ is the SDK app id (manifest meta-data).
        tencent = Tencent.createInstance(DeviceUtils.getAppId(context), context.getApplicationContext(),
                context.getPackageName() + ".QGameFileProvider");
    }

    /**
     * Null when the QQ SDK cannot be set up for this context.
     */
    public static synchronized QQLoginHelper getInstance(Activity activity) {
        if (instance == null && activity != null) {
            try {
                instance = new QQLoginHelper(activity);
            } catch (Exception e) {
                SdkLogger.logError(TAG, "create QQ instance error", e);
            }
        }
        return instance;
    }

    public boolean isQQInstalled(Activity activity) {
        return tencent.isQQInstalled(activity);
    }

    public static String getOpenId() {
        return openId;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * The 271 screen.
     */
    public static class QQLoginLayer implements LoginDasReporter.IntentRunner {

        @Override
        public void run(ActivityContainer container, Intent intent) {
            final Activity activity = (Activity) container;
            final QQLoginHelper helper = getInstance(activity);
            if (helper == null) {
                finish(activity, "{\"errno\":-1,\"errmsg\":\"QQ unavailable\"}");
                return;
            }
            final IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
                    String id = json == null ? null : json.optString("openid", null);
                    String token = json == null ? null : json.optString("access_token", null);
                    if (id != null && token != null) {
                        openId = id;
                        accessToken = token;
                        finish(activity, "{\"errno\":1}");
                    } else {
                        finish(activity, "{\"errno\":-1,\"errmsg\":\"no openid\"}");
                    }
                }

                @Override
                public void onError(UiError error) {
                    finish(activity, "{\"errno\":-1,\"errmsg\":\"" + (error == null ? "" : error.errorCode) + "\"}");
                }

                @Override
                public void onCancel() {
                    finish(activity, "{\"errno\":-1,\"errmsg\":\"cancel\"}");
                }

                @Override
                public void onWarning(int code) {
                }
            };
            ((ActivityCallback) activity).setActivityControl(new BaseActivityControl(container) {
                @Override
                public void onCreateControl(Bundle savedInstanceState) {
                    super.onCreateControl(savedInstanceState);
                    helper.tencent.login(activity, "all", listener);
                }

                @Override
                public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                    super.onActivityResultControl(requestCode, resultCode, data);
                    Tencent.onActivityResultData(requestCode, resultCode, data, listener);
                }
            });
        }

        private static void finish(Activity activity, String result) {
            ((ActivityCallback) activity).execCallback(result);
            activity.finish();
        }
    }
}
