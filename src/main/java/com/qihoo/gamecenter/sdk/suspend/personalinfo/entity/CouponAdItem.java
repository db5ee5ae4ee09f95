package com.qihoo.gamecenter.sdk.suspend.personalinfo.entity;

import org.json.JSONObject;

/**
 * One slot of the personal-centre grid. type names what it opens ("friend", "float_shop", "bbs",
 * "float_msg", "service" ...); url, app_name and sms go to the page it starts.
 */
public class CouponAdItem {
	private String type;
	private String title;
	private String iconUrl;
	private String url;
	private String appName;
	private String sms;
	private String packageName;
	private String activityName;

	public static CouponAdItem parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		CouponAdItem item = new CouponAdItem();
		item.type = json.optString("type");
		item.title = json.optString("title");
		item.iconUrl = json.optString("icon");
		item.url = json.optString("url");
		item.appName = json.optString("app_name");
		item.sms = json.optString("sms");
		item.packageName = json.optString("package_name");
		item.activityName = json.optString("activity_name");
		return item;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public String getAppName() {
		return appName;
	}

	public String getSms() {
		return sms;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getActivityName() {
		return activityName;
	}
}
