package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.LoginLayer;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;

public class BulletinHelper {

    private static final String TAG = "BulletinHelper";

    private static final String PREFIX = "http://__";
    private static final String PREFIX_LAMP = "http://__lamp";
    private static final String PREFIX_LOAN = "http://__loan";
    private static final String PREFIX_5KONG = "http://__5kong";
    private static final String PREFIX_5KONG_END = "http://__5kong__";

    public static final String stripPrefix(String token) {
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        token = token.replace(PREFIX_5KONG_END, "");
        return token.trim();
    }

    public static final boolean isSpecialUrl(String url) {
        return isLampUrl(url) || isLoanUrl(url);
    }

    /**
     * Exact, case-sensitive match; a null URL or one with trailing text returns false.
     */
    public static final boolean isLampUrl(String url) {
        if (PREFIX_LAMP.equals(url)) {
            return true;
        }
        return false;
    }

    public static final boolean isLoanUrl(String url) {
        if (PREFIX_LOAN.equals(url)) {
            return true;
        }
        return false;
    }

    public static final boolean hasPrefix(String token) {
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        if (token.startsWith(PREFIX)) {
            return true;
        }
        return false;
    }

    public static final boolean openSpecialUrl(Context context, String url) {
        SdkLogger.logDebug(TAG, "openSpecialUrl: ", url);

        // With no network a toast is shown and nothing else happens.
        if (!SupportUtils.checkNetworkWithToast(context, "无法连接到网络，请检查您的手机网络设置！")) {
            return false;
        }

        HashMap<String, String> dasParams = new HashMap<>();
        dasParams.put("from", "BulletinHelper");
        // A null URL is reported as an empty string.
        dasParams.put("url", TextUtils.isEmpty(url) ? "" : url);

        if (isLoanUrl(url)) {
            StatReporter.reportEvent(context, "360sdk_wukong_homepage_show", dasParams);
            try {
                // The string concatenation turns a null device id into "null" rather than passing
                // null.
                LoginLayer.getInstance().openLoan(context, "" + DeviceUtils.getDeviceId(context), CurrentUser.getQid());
            } catch (Exception e) {
                SdkLogger.logError(TAG, "openLoan  exception. ", e);
            } catch (Throwable e) {
                SdkLogger.logError(TAG, "openLoan  exception. ", e);
            }
        }

        // Every path returns false, including after the loan page has been opened; a lamp URL gets
        // no action beyond the network check.
        return false;
    }

}
