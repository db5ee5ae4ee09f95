/*
 * Requests the forum list for the current app id in the background step and returns the raw
 * response text, unparsed, as the task result; the context it uses is the one held by the
 * superclass, set through the constructor.
 */
package com.qihoo.gamecenter.sdk.support.forum;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.crypto.HybridCipher;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class ForumListTask extends HybridCipher {
	private OkHttpExecuter httpClient;

    public ForumListTask(Context context, Intent intent) {
        super(context, intent);
        httpClient = new OkHttpExecuter(context);
    }

    @Override
    protected String doInBackground(String... params) {
        String forumListUrl = String.format("https://forum.example/mobile/forum.json?app_key=%1$s", DeviceUtils.getAppId(context));
        String response = httpClient.syncGetWithoutKey(forumListUrl);
        return response;
    }
}
