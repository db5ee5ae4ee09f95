// Stand-in for the QQ open SDK's entry point (com.tencent.tauth.Tencent), which no registry serves.
// Shares (ACTION_SEND) and login (the QQ app's authorize action) go to the QQ app when it is installed (results come back
// through onActivityResultData); without QQ the listener gets an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
    public static final int REQUEST_SHARE = 10103;
    public static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final String mAppId;
    private final Context mContext;
    private final String mAuthority;

    private Tencent(String appId, Context context, String authority) {
        mAppId = appId;
        mContext = context;
        mAuthority = authority;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId, context, authority);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qq");
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qzone");
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, params, listener, "qzone_publish");
    }

    /**
     * Asks the QQ app to authorize this app id (scope as given); the answer comes back through
     * onActivityResultData, whose onComplete gets {"openid","access_token","expires_in"}.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return -1;
        }
        Intent intent = new Intent("com.tencent.mobileqq.action.AUTHORIZE").setPackage(QQ_PACKAGE);
        intent.putExtra("appid", mAppId);
        intent.putExtra("scope", scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
            return 0;
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ cannot authorize", e.toString()));
            return -1;
        }
    }

    private void send(Activity activity, Bundle params, IUiListener listener, String target) {
        if (!isQQInstalled(activity)) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain");
        intent.putExtras(params);
        intent.putExtra("appid", mAppId);
        intent.putExtra("share_target", target);
        intent.putExtra("file_provider", mAuthority);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            listener.onError(new UiError(-6, "QQ cannot share", e.toString()));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if ((requestCode != REQUEST_SHARE && requestCode != REQUEST_LOGIN) || listener == null) {
            return false;
        }
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && data != null
                && data.getIntExtra("error_code", 0) == 0) {
            try {
                listener.onComplete(new org.json.JSONObject()
                        .put("openid", data.getStringExtra("openid"))
                        .put("access_token", data.getStringExtra("access_token"))
                        .put("expires_in", data.getStringExtra("expires_in")));
            } catch (org.json.JSONException e) {
                listener.onError(new UiError(-4, "bad answer", e.toString()));
            }
            return true;
        }
        handleResultData(resultCode == Activity.RESULT_OK ? data : null, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("error_code", 0) != 0) {
            listener.onError(new UiError(data.getIntExtra("error_code", 0), data.getStringExtra("error_msg"), null));
        } else {
            listener.onComplete(data.getExtras());
        }
    }
}
