package com.qihoo.gamecenter.sdk.suspend.personalinfo.entity;

import org.json.JSONObject;

/**
 * The signed-in user as the personal centre shows it: account, avatar, nickname, the VIP page url
 * and the member / paid-member badges with their pages.
 */
public class UserInfo {
	private String accountId;
	private String headUrl;
	private String nickname;
	private String url;
	private String memberIconUrl;
	private String memberUrl;
	private String paidMemberIconUrl;
	private String paidMemberUrl;

	public static UserInfo parse(JSONObject json) {
		if (json == null) {
			return null;
		}
		UserInfo info = new UserInfo();
		info.accountId = json.optString("account_id");
		info.headUrl = json.optString("head_url");
		info.nickname = json.optString("nickname");
		info.url = json.optString("url");
		info.memberIconUrl = json.optString("member_icon");
		info.memberUrl = json.optString("member_url");
		info.paidMemberIconUrl = json.optString("paid_member_icon");
		info.paidMemberUrl = json.optString("paid_member_url");
		return info;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getUrl() {
		return url;
	}

	public String getMemberIconUrl() {
		return memberIconUrl;
	}

	public String getMemberUrl() {
		return memberUrl;
	}

	public String getPaidMemberIconUrl() {
		return paidMemberIconUrl;
	}

	public String getPaidMemberUrl() {
		return paidMemberUrl;
	}
}
