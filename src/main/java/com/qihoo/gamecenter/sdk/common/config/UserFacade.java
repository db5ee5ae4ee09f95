/*
 * Carries the DNS config string and server error code; isSuccess holds only once the code is set
 * to 0.
 */
package com.qihoo.gamecenter.sdk.common.config;

/**
 * 获取DNS的结构化数据
 */
public class UserFacade {
	private String config;
	/**
	 * Defaults to -1, so an unset code counts as failure.
	 */
	private int errorCode = -1;

	public String getConfig() {
		return config;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setConfig(String config) {
		this.config = config;
	}

}
