package com.qihoo.gamecenter.sdk.suspend.check;

/**
 * One red-dot broadcast: its action and the package it is for. Both stay null until set.
 */
public class RedpointBean {
	private String action;
	private String pkgName;

	public String getAction() {
		return action;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}
}
