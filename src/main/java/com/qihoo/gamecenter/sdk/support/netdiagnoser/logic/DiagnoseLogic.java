/*
 * Contract for a network diagnosis that can be started, polled and stopped, exposes its report
 * path and streams progress text through LogicCallback.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnoser.logic;

public interface DiagnoseLogic {

	public boolean isRunning();
	
	public String getReportPath();
	
	public void startDiagnose();
	
	public void stop();

	/**
	 * 网络诊断的回调对象
	 */

	public interface LogicCallback {
		public void onMessage(String message);
		
		public void onFinish();
	}
	
}
