package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

/**
 * Version of the pay module: the SDK's version.
 */
public class PayVersion {
	public static final String VERSION_NAME = SDKVersion.SDK_NEW_VERSION_NAME;
	public static final int VERSION_CODE = SDKVersion.SDK_NEW_VERSION_CODE;
}
