/*
 * Holds the package name and time-based id for one show or reload request, carried in Message.obj.
 */
package com.qihoo.gamecenter.sdk.suspend.check;

public class LaunchInfo {
	private String pkgName;
	private String uuid;

	public String getPkgName() {
		return pkgName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setPkgName(String pkgname) {
		this.pkgName = pkgname;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
