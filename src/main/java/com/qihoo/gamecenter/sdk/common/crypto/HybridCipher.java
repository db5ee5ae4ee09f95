package com.qihoo.gamecenter.sdk.common.crypto;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.login.task.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the pay and support requests that send their data DES-encrypted with a fresh session
 * key (whose RSA-encrypted form goes along). When isEncrypted() is true the answer's body comes
 * back encrypted with the same key, and it is decrypted here before the Termination gets it.
 */
public class HybridCipher extends NetworkTask {
	/**
	 * DES key of this request; set by the subclass when it builds the request.
	 */
	protected String sessionKey;
	protected OkHttpExecuter httpHelper;

	public HybridCipher(Context context, Intent intent) {
		super(context, intent);
		httpHelper = new OkHttpExecuter(context);
	}

	/**
	 * Whether a caller may drop the request once started (cancel): a cancelled request never
	 * reports. A request that is not cancellable still reports its end to the Termination, with
	 * a null result.
	 */
	protected boolean isCancellable() {
		return false;
	}

	protected boolean isEncrypted() {
		return false;
	}

	@Override
	protected void onCancelled(String result) {
		if (!isCancellable() && termination != null) {
			termination.onTerminated(null, context);
		}
	}

	@Override
	protected void onPostExecute(String result) {
		if (isEncrypted() && result != null && sessionKey != null) {
			// httpHelper hands back {"error_code","error_msg","content":body}: only the body is encrypted
			try {
				JSONObject answer = new JSONObject(result);
				result = JsonUtil2.buildJsonString(answer.optInt("error_code", -1), answer.optString("error_msg"),
						Crypto.decryptBase64Des(answer.optString("content"), sessionKey));
			} catch (JSONException e) {
				result = Crypto.decryptBase64Des(result, sessionKey);
			}
		}
		super.onPostExecute(result);
	}
}
