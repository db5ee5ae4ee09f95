package com.qihoo.gamecenter.sdk.common.view;

/**
 * One linked name in the privacy text: the name shown, its page, and where the link starts.
 */
public class PrivacyName {
	public String name;
	public String url;
	public int spanIndex;
}
