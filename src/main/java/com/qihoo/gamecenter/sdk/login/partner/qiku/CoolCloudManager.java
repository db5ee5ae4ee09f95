package com.qihoo.gamecenter.sdk.login.partner.qiku;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import org.json.JSONArray;

/**
 * Partner (phone maker) cloud-account login. It is active only when the init config's channel
 * list (saved by AccountUtils as "channels" in file "coolcloud_config") names this game's
 * channel. No partner account system is present in this build, so an active partner login
 * answers the login as failed instead of handing it over.
 */
public class CoolCloudManager {

    private static final String TAG = "CoolCloudManager";

    public static final int STATE_DISABLED = 0;
    public static final int STATE_ENABLED = 1;

    /** The login code the partner login answers; a login with this code stays on the SDK screen. */
    private static final int LOGIN_FUNCTION_CODE = 257;

    private static final CoolCloudManager INSTANCE = new CoolCloudManager();

    private int state = STATE_DISABLED;

    private CoolCloudManager() {
    }

    public static CoolCloudManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the channel list saved from the init config and compares it with the game's channel.
     */
    public void init(Activity activity) {
        state = STATE_DISABLED;
        try {
            String channel = DeviceUtils.getChannel(activity);
            String saved = PrefsHelper.getStringFromFile(activity, "channels", "[]", "coolcloud_config");
            JSONArray channels = new JSONArray(TextUtils.isEmpty(saved) ? "[]" : saved);
            for (int i = 0; i < channels.length(); i++) {
                if (!TextUtils.isEmpty(channel) && channel.equals(channels.optString(i))) {
                    state = STATE_ENABLED;
                    break;
                }
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, "init error", e);
        }
        SdkLogger.logDebug(TAG, "state: ", state);
    }

    public int getState() {
        return state;
    }

    public boolean isEnabled() {
        return state == STATE_ENABLED;
    }

    public boolean isAvailable() {
        return isEnabled();
    }

    public boolean isCoolCloud() {
        return isEnabled();
    }

    public boolean isCoolCloudLoginEnabled() {
        return isEnabled();
    }

    public boolean isTokenCheckNeeded() {
        return isEnabled();
    }

    public int getLoginFunctionCode() {
        return LOGIN_FUNCTION_CODE;
    }

    /**
     * From the login dialog's partner button: there is no partner system to hand over to.
     */
    public void startLogin(Activity activity) {
        SdkLogger.logDebug(TAG, "partner login unavailable");
    }

    public void launchCoolCloudLogin(Context context) {
        SdkLogger.logDebug(TAG, "partner login unavailable");
    }

    /**
     * The login screen hands its login here when the partner login is active; with no partner
     * system the login ends as failed.
     */
    public void startCoolCloudLogin(ActivityContainer container, Intent intent) {
        if (container instanceof ActivityCallback) {
            ((ActivityCallback) container).execCallback("{\"errno\":-2,\"errmsg\":\"partner login unavailable\"}");
        }
        if (container instanceof Activity) {
            ((Activity) container).finish();
        }
    }

    /**
     * A partner token cannot be checked without the partner system.
     */
    public void checkToken(Activity activity, TokenCheckCallback callback) {
        if (callback != null) {
            callback.onTokenError(-2, "partner login unavailable");
        }
    }
}
