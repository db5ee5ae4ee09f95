package com.qihoo.gamecenter.sdk.suspend.model.benefit;

import org.json.JSONObject;

/**
 * One benefit (a gift, a coupon ...) of the personal centre and the coupon page. type is the
 * position id the "360FloatSdk_fuli_*" events name; state "1" means usable.
 */
public class Benefit {
	private String id;
	private String type;
	private String title;
	private String description;
	private String iconUrl;
	private String url;
	private boolean updated;
	private String state;

	public static Benefit parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		Benefit benefit = new Benefit();
		benefit.id = json.optString("id");
		benefit.type = json.optString("type");
		benefit.title = json.optString("title");
		benefit.description = json.optString("desc");
		benefit.iconUrl = json.optString("logo");
		benefit.url = json.optString("url");
		benefit.updated = json.optInt("updated", 0) == 1;
		benefit.state = json.optString("state");
		return benefit;
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getUrl() {
		return url;
	}

	public boolean isUpdated() {
		return updated;
	}

	public String getState() {
		return state;
	}
}
