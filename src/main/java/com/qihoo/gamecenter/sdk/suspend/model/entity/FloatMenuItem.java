package com.qihoo.gamecenter.sdk.suspend.model.entity;

/**
 * One float-menu entry, built by FloatInitConf (from the server gates or the local defaults) and
 * carried in MenuData.extra. key is the menu key (float_personal, float_setting ...), pkgName the
 * game's package, extraJson the launch params, target the page url; count holds the fallback
 * drawable id, position the text colour (-1: default) and iconType the icon kind (-1: none).
 */
public class FloatMenuItem {
	private String key;
	private String title;
	private String subTitle;
	private int count;
	private int floatId;
	private String activityName;
	private String pkgName;
	private String packName;
	private String extraJson;
	private String target;
	private String iconUrl;
	private int position = -1;
	private int iconType = -1;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getFloatId() {
		return floatId;
	}

	public void setFloatId(int floatId) {
		this.floatId = floatId;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getExtraJson() {
		return extraJson;
	}

	public void setExtraJson(String extraJson) {
		this.extraJson = extraJson;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getPosition() {
		return position;
	}

	public int getIconType() {
		return iconType;
	}
}
