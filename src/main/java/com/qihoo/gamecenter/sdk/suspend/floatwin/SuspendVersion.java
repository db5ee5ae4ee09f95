/*
 * Defines the float SDK version number and a tag built from it, "float_sdk_210".
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin;

public class SuspendVersion {

	public final static int FLOAT_SDK_VERSION = 210;
	
	public final static String FLOAT_SDK_TAG = "float_sdk_" + FLOAT_SDK_VERSION;
}
