package com.qihoo.gamecenter.sdk.common.crypto;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.http.ApiMethods;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.login.task.NetworkTask;

import java.util.HashMap;

/**
 * Asks the passport server for the logged-in user's name, login mail and nickname, with the
 * user's cookies.
 */
public class UserInfoRequest extends NetworkTask {

	public UserInfoRequest(Context context) {
		super(context, null);
	}

	public void send(CancelableCallback callback) {
		startTask(callback);
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("method", ApiMethods.GET_USER_INFO);
		fields.put("fields", "username,loginemail,nickname");
		String url = PassportUrlBuilder.buildSignedQuery(fields, DeviceUtils.getFromCode(context));
		OkHttpExecuter requester = new OkHttpExecuter(context);
		requester.setCookies(CurrentUser.getCookieArray());
		return requester.syncGetWithoutKey(url);
	}
}
