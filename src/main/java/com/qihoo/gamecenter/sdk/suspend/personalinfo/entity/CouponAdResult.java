package com.qihoo.gamecenter.sdk.suspend.personalinfo.entity;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.suspend.model.benefit.Benefit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The personal-centre reply: {"errno":0,"data":{"user_id","user_info":{..},"items":[..],
 * "benefits":[..],"skin":{"landscape","portrait"}}}. code is errno (-1 when absent).
 */
public class CouponAdResult {
	private static final String TAG = "CouponAdResult";

	private int code = -1;
	private String userId;
	private UserInfo userInfo;
	private ArrayList<CouponAdItem> items = new ArrayList<CouponAdItem>();
	private ArrayList<Benefit> benefits = new ArrayList<Benefit>();
	private String landscapeUrl;
	private String portraitUrl;

	/** Returns null for empty input or unparsable JSON. */
	public static CouponAdResult parse(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			CouponAdResult result = new CouponAdResult();
			result.code = json.optInt("errno", -1);
			JSONObject content = json.optJSONObject("data");
			if (result.code != 0 || content == null) {
				return result;
			}
			result.userId = content.optString("user_id");
			result.userInfo = UserInfo.parse(content.optJSONObject("user_info"));
			JSONArray itemArray = content.optJSONArray("items");
			for (int i = 0; itemArray != null && i < itemArray.length(); i++) {
				result.items.add(CouponAdItem.parse(itemArray.optJSONObject(i)));
			}
			JSONArray benefitArray = content.optJSONArray("benefits");
			for (int i = 0; benefitArray != null && i < benefitArray.length(); i++) {
				Benefit benefit = Benefit.parse(benefitArray.optJSONObject(i));
				if (benefit != null) {
					result.benefits.add(benefit);
				}
			}
			JSONObject skin = content.optJSONObject("skin");
			if (skin != null) {
				result.landscapeUrl = skin.optString("landscape");
				result.portraitUrl = skin.optString("portrait");
			}
			return result;
		} catch (Throwable e) {
			SdkLogger.logError(TAG, "parse error", e.getLocalizedMessage());
			return null;
		}
	}

	/** Grid label for a slot the server sends without a title. */
	public static String getDefaultLabel(String type) {
		if ("wallet".equalsIgnoreCase(type)) {
			return "钱包";
		} else if ("gift".equalsIgnoreCase(type)) {
			return "我的礼包";
		} else if ("service".equalsIgnoreCase(type)) {
			return "贴心客服";
		} else if ("friend".equalsIgnoreCase(type)) {
			return "活动专区";
		} else if ("float_shop".equalsIgnoreCase(type)) {
			return "金币商城";
		} else if ("bbs".equalsIgnoreCase(type)) {
			return "游戏论坛";
		}
		return "";
	}

	/** Drawable id of a slot's default icon (the ones PersonalHeadLayout's boxes use). */
	public static int getDefaultColor(String type) {
		if ("wallet".equalsIgnoreCase(type)) {
			return 67109246;
		} else if ("gift".equalsIgnoreCase(type)) {
			return 67109222;
		} else if ("service".equalsIgnoreCase(type)) {
			return 67109260;
		} else if ("friend".equalsIgnoreCase(type)) {
			return 67109193;
		} else if ("float_shop".equalsIgnoreCase(type)) {
			return 67109224;
		} else if ("bbs".equalsIgnoreCase(type)) {
			return 67109195;
		}
		return 67109206;
	}

	public int getCode() {
		return code;
	}

	public String getUserId() {
		return userId;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public ArrayList<CouponAdItem> getItems() {
		return items;
	}

	public ArrayList<Benefit> getBenefits() {
		return benefits;
	}

	public String getLandscapeUrl() {
		return landscapeUrl;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}
}
