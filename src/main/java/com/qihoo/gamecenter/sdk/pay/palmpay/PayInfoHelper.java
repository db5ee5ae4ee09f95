package com.qihoo.gamecenter.sdk.pay.palmpay;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the encrypted "quick_info" (device and order details) and "risk_control" (device
 * identifiers) values that the pay requests send, in the same form as the config request of
 * support.quit.UserConfigTask.
 */
public class PayInfoHelper {
	private static final String TAG = "PayInfoHelper";

	private static final String[] ORDER_KEYS = {"qcoin_amount", "qcoin_pwd_token", "exg_code", "exg_amount",
			"coupon_num", "bank_name", "bank_country", "bank_code", "bank_card_num", "bank_card_uname", "verify_code"};

	/** quick_info with the device fields only. */
	public static String buildQuickInfo(Context context) {
		return encrypt(deviceInfo(context));
	}

	/**
	 * quick_info with the order fields of a bank-card pay: coin amount and password token,
	 * exchange code and amount, coupon, bank name/country/code, card number and holder, SMS code.
	 * Empty values are left out.
	 */
	public static String buildQuickInfo(Context context, String... orderValues) {
		JSONObject info = deviceInfo(context);
		for (int i = 0; i < ORDER_KEYS.length && orderValues != null && i < orderValues.length; i++) {
			put(info, ORDER_KEYS[i], orderValues[i]);
		}
		return encrypt(info);
	}

	/** quick_info for one card: its bind id, number and sub bank code (empty ones left out). */
	public static String getQuickInfo(Context context, String bindId, String cardNo, String subBankCode) {
		JSONObject info = deviceInfo(context);
		put(info, "bind_id", bindId);
		put(info, "card_no", cardNo);
		put(info, "sub_bank_code", subBankCode);
		return encrypt(info);
	}

	/** risk_control: imsi, mac and phone number of the device, where known. */
	public static String buildRiskControl(Context context) {
		JSONObject info = new JSONObject();
		put(info, "imsi", SensitiveInfoStore.getSubscriberId(context));
		put(info, "mac", SensitiveInfoStore.getMacAddress(context));
		put(info, "mobile_num", DeviceUtils.getCurrentPhoneNumber(context));
		return encrypt(info);
	}

	private static JSONObject deviceInfo(Context context) {
		JSONObject info = new JSONObject();
		String did = DeviceUtils.getDeviceId(context);
		put(info, "did", TextUtils.isEmpty(did) ? null : Md5Util.md5String(did));
		put(info, "m2", DeviceUtils.getM2(context));
		return info;
	}

	private static void put(JSONObject info, String key, String value) {
		if (!TextUtils.isEmpty(value)) {
			try {
				info.put(key, value);
			} catch (JSONException e) {
				SdkLogger.logWarn(TAG, e.toString());
			}
		}
	}

	private static String encrypt(JSONObject info) {
		return CryptoManager.getInstance().encrypt(info.toString());
	}
}
