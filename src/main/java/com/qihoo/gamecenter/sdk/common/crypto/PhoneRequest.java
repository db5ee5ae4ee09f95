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
 * Asks the passport server for the logged-in user's secure phone and mail (secmobile, secemail),
 * with the user's cookies.
 */
public class PhoneRequest extends NetworkTask {

	public PhoneRequest(Context context) {
		super(context, null);
	}

	/**
	 * msgToken is the token of the SMS check the lookup belongs to.
	 */
	public void send(CancelableCallback callback, String msgToken) {
		startTask(callback, msgToken);
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("method", ApiMethods.GET_SECURITY_INFO);
		fields.put("fields", "secmobile,secemail");
		fields.put("vt", params.length > 0 ? params[0] : "");
		String url = PassportUrlBuilder.buildSignedQuery(fields, DeviceUtils.getFromCode(context));
		OkHttpExecuter requester = new OkHttpExecuter(context);
		requester.setCookies(CurrentUser.getCookieArray());
		return requester.syncGetWithoutKey(url);
	}
}
