package com.qihoo.gamecenter.sdk.support.jump;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;

import java.util.HashMap;

/**
 * What a tap on the quit picture opens when the quit item has no url, by the item's content
 * type: "bbs" the forum page, "share" the share panel, "wukong" the live room (getQuitExtra holds
 * the room id; like the float menu's live item it is only reported). Other types open nothing.
 * done runs afterwards (it closes the quit panel).
 */
public class QuitJumpHelper {
    private static final String TAG = "QuitJumpHelper";

    public static void jump(Activity activity, Runnable done) {
        String type = SupportConfig.getQuitContentType();
        SdkLogger.logDebug(TAG, "jump type = " + type);
        if (activity != null) {
            if ("bbs".equals(type)) {
                ActivityLauncher.launch(activity, new Intent(), SupportConfig.getBbsUrl(activity), "quit");
            } else if ("share".equals(type)) {
                SupportUtils.shareWithDetails(activity, "", "", "", "", "", 2 + "", "", new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                    }
                });
            } else if ("wukong".equals(type)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("from", "QuitView");
                map.put("roomid", SupportConfig.getQuitExtra());
                StatReporter.reportEvent(activity, "360sdk_wukong_homepage_show", map);
            }
        }
        if (done != null) {
            done.run();
        }
    }
}
