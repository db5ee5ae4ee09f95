/*
 * Holds one ad parsed from JSON and performs the ad's click action. fromJson copies five string
 * fields. handleClick dispatches on picType: "0" does nothing and "1" launches the webview URL.
 * "2" and "3" open a QQ chat when the QQ package is installed and otherwise fall back to the
 * webview URL. Any other picType is ignored.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

import org.json.JSONObject;

public class AdItem {
    /**
     * The key is appended unencoded at the end, so it must already fit the percent-encoded query
     * that the prefix ends in.
     */
    private static final String QQ_SCHEME_PREFIX = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";
    public String picUrl;
    public String picType;
    public String qq;
    public String webview;
    public String adId;

    /**
     * optString yields "" for missing keys instead of throwing, so absent fields become empty
     * strings; null is returned only when an exception is caught, such as a null json.
     */
    public static AdItem fromJson(JSONObject json) {
        AdItem item = new AdItem();
        try {
            item.adId = json.optString("id");
            item.picUrl = json.optString("pic_url");
            item.picType = json.optString("pic_type");
            item.qq = json.optString("qq");
            item.webview = json.optString("webview");
        } catch (Exception e) {
            SdkLogger.logVerbose("PayAdLog", "json err:" + Log.getStackTraceString(e));
            return null;
        }
        return item;
    }

    /**
     * No action is set, so resolution depends on the data URI alone; startActivity throws if no
     * activity matches, and nothing here catches that.
     */
    public void openQqChat(Context context, String key) {
        Intent intent = new Intent();
        intent.setData(Uri
                .parse(QQ_SCHEME_PREFIX
                        + key));
        context.startActivity(intent);
    }

    public void handleClick(Context mContext) {
        SdkLogger.logVerbose("PayAdLog", "pic_type:" + picType + ",web:" + webview + ",qq:" + qq);
        // picType is compared as a string, so "1" matches but " 1" or a missing type (empty
        // string) falls through with no action.
        if ("0".equals(picType)) {
            // 无动作
        } else if ("1".equals(picType)) { // 打开网页
            if (!TextUtils.isEmpty(webview)) {
                ActivityLauncher.launch(mContext, new Intent(), webview, "payAd");
            }
        } else if ("2".equals(picType)) { // 打开qq聊天，未安装qq则打开网页
            // An empty qq key still opens the chat URI with nothing after the prefix; the webview
            // fallback is used only when the package is absent.
            if (isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                openQqChat(mContext, qq);
            } else {
                if (!TextUtils.isEmpty(webview)) {
                    ActivityLauncher.launch(mContext, new Intent(), webview, "payAd");
                }
            }
        } else if ("3".equals(picType)) { // 打开qq聊天，未安装qq则打开网页
            if (isPackageInstalled(mContext, "com.tencent.mobileqq")) {
                openQqChat(mContext, qq);
            } else {
                if (!TextUtils.isEmpty(webview)) {
                    ActivityLauncher.launch(mContext, new Intent(), webview, "payAd");
                }
            }
        }
    }

    /**
     * getPackageInfo throws when the package is absent; any exception counts as not installed.
     */
    private boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }
}
