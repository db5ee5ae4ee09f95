/*
 * Lazily created singleton that keeps an application Context and an active flag. On logout,
 * syncLoginStatusToFloatWindow clears the current user's cookie and state; on login it only logs.
 */
package com.qihoo.gamecenter.sdk.support.settings;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

public class SettingsManager {

    private static final String TAG = "SettingsManager";
    
    private Context context;

    private static SettingsManager instance = null;

    // Cleared when the player quits the game (QuitView).
    private boolean active = true;
    
    private SettingsManager(Context context) {
        this.context = context;
    }
    
    /**
     * Only the first caller's context is stored; later arguments are ignored.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }

    public void syncLoginStatusToFloatWindow(boolean islogin) {
        SdkLogger.logDebug(TAG, "syncLoginStatusToFloatWindow login: " + islogin);
        // A login (true) is just logged; only a logout changes state.
        if (!islogin) {
            // 清除cookie和当前用户
            CurrentUser.clearCookie();
            CurrentUser.resetAll();
        }
    }
    
}
