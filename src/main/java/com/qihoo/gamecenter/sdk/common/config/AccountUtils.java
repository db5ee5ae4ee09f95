/*
 * Fetches the remote host configuration with a signed POST and turns the reply into a UserFacade.
 * parseResponse rebuilds the "dns" object so that each domain carries all four carrier lists under
 * the DomainHosts JSON keys. It returns that object as the config string, which DomainHostManager
 * encrypts and stores. While parsing, it also writes the "channel" and "no_pwd_pay" arrays to
 * preferences.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 域名解析更新工具类
 * */
public class AccountUtils extends HttpAsyncTask<UserFacade> {
	private Context context;
	private static final String TAG = "DomainHostConfigUpdateTask";
	private static final String CONFIG_URL = "https://delta.example/mobile/misc_config.json";

	public AccountUtils(Context context, ResultCallback<UserFacade> respListener) {
		super(context, respListener, true);
		this.context = context.getApplicationContext();
	}

	@Override
	protected Map<String, String> buildPostParams(final Context context,
			String... params) {
		// TreeMap keeps the parameters sorted by key when DeviceUtils.signParams receives them
		// together with the device id.
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("app_key", DeviceUtils.getAppKey(context));
		DeviceUtils.signParams(param, DeviceUtils.getDeviceIdMid(context));
		return param;
	}

	@Override
	protected String buildPostUrl() {
		return CONFIG_URL;
	}

	@Override
	protected String buildGetUrl(Context context, String... params) {
		return null;
	}

	/**
	 * 把服务器返回的数据封装到UserFacade对象
	 * */
	@Override
	protected UserFacade parseResponse(JSONObject result) {
		SdkLogger.logDebug(TAG, "server res: ", result);
		UserFacade resp = new UserFacade();
		// A null reply leaves the error code at -1, so isSuccess is false and no config is saved.
		if (result == null) {
			return resp;
		}
		try {
			int errorCode = result.optInt("error_code", -1);
			resp.setErrorCode(errorCode);
			// A missing error_code reads as -1, and any non-zero code returns before the dns or
			// preference data is touched.
			if (errorCode != 0) {
				return resp;
			}
			// If "dns" is missing, this throws into the outer catch. The error code stays 0 but
			// the config stays null, so updateFromServer keeps the stored config.
			JSONObject jsonDns = result.getJSONObject("dns");
			JSONObject jsonCache = new JSONObject();
			Iterator<?> iterator = jsonDns.keys();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				JSONObject jsonHost = jsonDns.getJSONObject(key);
				JSONObject jsonCachedHost = new JSONObject();
				JSONArray jsonCmcc = jsonHost.optJSONArray(DomainHosts.JSON_KEY_1);
				JSONArray jsonUni = jsonHost.optJSONArray(DomainHosts.JSON_KEY_2);
				JSONArray jsonTel = jsonHost.optJSONArray(DomainHosts.JSON_KEY_3);
				JSONArray jsonOthers = jsonHost.optJSONArray(DomainHosts.JSON_KEY_4);

				// A missing list is stored as the text "[]", not as an array, so
				// DomainHosts.loadFromJson later finds no array under that key and adds no IPs for
				// it.
				jsonCachedHost.put(DomainHosts.JSON_KEY_1,
						jsonCmcc == null ? "[]" : jsonCmcc);
				jsonCachedHost.put(DomainHosts.JSON_KEY_2,
						jsonUni == null ? "[]" : jsonUni);
				jsonCachedHost.put(DomainHosts.JSON_KEY_3,
						jsonTel == null ? "[]" : jsonTel);
				jsonCachedHost.put(DomainHosts.JSON_KEY_4,
						jsonOthers == null ? "[]" : jsonOthers);
				jsonCache.put(key, jsonCachedHost);
			}
			resp.setConfig(jsonCache.toString());
			// 保存渠道配置到本地
			JSONArray jsonChannel = result.optJSONArray("channel");
			// The channel list is written only when it has at least one entry; otherwise the
			// earlier value is left as is.
			if (jsonChannel != null && jsonChannel.length() > 0) {
				PrefsHelper.putStringToFile(context, "channels",
						jsonChannel.toString(), "coolcloud_config");
			}
			// 保存免密支付配置
			JSONArray jsonNopwd = result.optJSONArray("no_pwd_pay");
			// A missing array and a failed file write both end with "[]" saved through putString.
			if (jsonNopwd == null) {
				// 没有返回jsonArray时保存"[]"
				PrefsHelper.putString(context, "no_pwd_pay_array", "[]");
			} else {
				try {
					PrefsHelper.putStringToFile(context, "no_pwd_pay_array",
							jsonNopwd.toString(), "Pay_config");
				} catch (Exception e) {
					e.printStackTrace();
					// 保存失败时写入"[]"
					PrefsHelper.putString(context, "no_pwd_pay_array", "[]");
				}
			}

		} catch (Throwable th) {
			SdkLogger.logError(TAG, th);
		}
		return resp;
	}
}
