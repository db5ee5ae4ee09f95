package com.qihoo.gamecenter.sdk.login.auth.request;

public class LoginResult {
	private boolean success = false;
	private String errMessage = null;
	private int errno = -1;

	/**
	 * @param errno the errno to set
	 */
	public void setErrno(int errno) {
		this.errno = errno;
	}

	/**
	 * @return the errno
	 */
	public int getErrno() {
		return errno;
	}

	/**
	 * @return whether the request succeeded
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @param isSucess the success to set
	 */
	public void setSuccess(boolean isSucess) {
		this.success = isSucess;
	}

	/**
	 * @return the errMessage
	 */
	public String getErrMessage() {
		return errMessage;
	}

	/**
	 * @param errMessage the errMessage to set
	 */
	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

}
