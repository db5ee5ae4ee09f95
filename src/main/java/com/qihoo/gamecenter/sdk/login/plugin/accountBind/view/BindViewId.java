package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

/**
 * View ids of the bind-phone dialogs (X.ordinal()).
 * Constant ordinals are the view ids; NONE takes ordinal 0, which RelativeLayout rules read as
 * "no anchor", so no view gets that id.
 */
public enum BindViewId {
	NONE,
	MAIN_LAYOUT_ID,
	VERIFY_PHONE_NUMBER_ACTION_ID,
	VERIFY_PHONE_NUMBER_INPUT_ID,
	VERIFY_PHONE_NUMBER_MESSAGE_ID,
	VERIFY_PHONE_NUMBER_TITLE_ID,
	VERIFY_PHONE_SMS_TIP_ID,
	VERIFY_SMS_CODE_ACTION_ID,
	VERIFY_SMS_CODE_INPUT_ID,
	VERIFY_SMS_CODE_MESSAGE_ID,
	VERIFY_SMS_CODE_REFRESH_ID,
	VERIFY_SMS_CODE_TITLE_ID,
}
