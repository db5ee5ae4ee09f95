/*
 * Sends a signed passport request that changes the current user's name, run as a NetworkTask in
 * the background with the stored cookies attached. Call setUserName before executing; the raw
 * response string becomes the task result.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;

import java.util.HashMap;

public class ModifyUserNameTask extends NetworkTask {
    private String userName;
    private OkHttpExecuter requester;

    public ModifyUserNameTask(Context context, Intent intent) {
        super(context, intent);
        requester = new OkHttpExecuter(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // The signed query is built from the username and the method name plus the device's
        // from-code; a null userName is still put into the map.
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("username", userName);
        fields.put("method", "UserIntf.modifyUserName");
        String suffix = PassportUrlBuilder.buildSignedQuery(fields, DeviceUtils.getFromCode(context));
        requester.setCookies(CookieUtils.getCookies());
        return requester.syncGetWithoutKey(suffix);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public OkHttpExecuter getRequester() {
        return requester;
    }
}
