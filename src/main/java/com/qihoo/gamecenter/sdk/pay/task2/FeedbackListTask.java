/*
 * Fetches the signed-in user's feedback list with a blocking GET. doInBackground puts three values
 * into a sorted map: the app key, a millisecond timestamp and, when one exists, the user's qid. It
 * appends the output of DeviceUtils.signParams to the list endpoint, attaches the current user's
 * cookies and returns the raw response text.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.TreeMap;

public class FeedbackListTask extends HybridCipher {
    private static final String myListUrl = "https://games.example/feedback/my_list.json?";
    private OkHttpExecuter requester;

    public FeedbackListTask(Context context, Intent intent) {
        super(context, intent);
        this.requester = new OkHttpExecuter(context);
    }

    @Override
    protected String doInBackground(String... params) {
        TreeMap map = new TreeMap();
        map.put("app_key", DeviceUtils.getAppKey(context));
        map.put("t", String.valueOf(System.currentTimeMillis()));
        String qid = CurrentUser.getQid();
        // A null or empty qid leaves user_id out of the map rather than sending it blank.
        if (qid != null && qid.length() > 0) {
            map.put("user_id", qid);
        }

        String url = "https://games.example/feedback/my_list.json?" + DeviceUtils.signParams(map, DeviceUtils.getDeviceIdMid(context));
        this.requester.setCookies(CurrentUser.getCookieArray());
        return this.requester.syncGetWithoutKey(url);
    }
}
