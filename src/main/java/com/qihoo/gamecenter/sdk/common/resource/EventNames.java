package com.qihoo.gamecenter.sdk.common.resource;

/**
 * Ids of the statistics events the SDK raises itself.
 */
public class EventNames {
	public static final String INIT = "360sdk_init";
	/** Followed by the SDK version code. */
	public static final String INIT_VERSION_PREFIX = "360sdk_init_v";
	public static final String INIT_PLUGIN_OK = "360sdk_init_plugin_ok";
	public static final String INIT_PLUGIN_FAIL = "360sdk_init_plugin_fail";
	public static final String PLUGGING_UNSUPPORTED = "360sdk_plugging_unsupported";
	public static final String PLUGIN_CONF_LOADED = "360sdk_plugin_conf_loaded";
	public static final String PLUGIN_CONF_NULL = "360sdk_plugin_conf_null";
	public static final String NO_ASSET_MAIN_PLUGIN = "360sdk_no_asset_main_plugin";
	public static final String MAIN_PLUGIN_CLOSED = "360sdk_main_plugin_closed";
	public static final String LOCAL_CONF_LOADED = "360sdk_local_conf_loaded";
	public static final String LOCAL_CONF_UNAVAILABLE = "360sdk_local_conf_unavailable";
	public static final String LOGIN_WITH_PLUGIN = "360sdk_login_with_plugin";
	public static final String PAY_WITH_PLUGIN = "360sdk_pay_with_plugin";
	public static final String HAIMA_CLOUD_PLAY = "360sdk_haima_cloud_play";
	public static final String HTTP_ERROR = "360sdk_http_error";
	public static final String FIRST_OPEN = "360sdk_first_open";
	public static final String FIRST_LOGIN = "360sdk_first_login";
	public static final String FIRST_PAY_SUCCESS = "360sdk_first_pay_success";
	public static final String FIRST_OPEN_PAY_SUCCESS = "360sdk_first_open_pay_success";
	public static final String OPEN_COUNT_FIRST = "360sdk_open_count_first";
	public static final String PAY_COUNT_FIRST = "360sdk_pay_count_first";
	public static final String PAY_LAUNCH = "360sdk_pay_launch";
	public static final String PAY_SUCCESS = "360sdk_pay_success";
	public static final String PAY_FAILED = "360sdk_pay_failed";
	public static final String LOGIN_LAYER_RUN = "360sdk_login_layer_run";
	public static final String FLOAT_ICON_SHOW = "360sdk_float_icon_show";
	public static final String FLOAT_ICON_CLICK_EVENT = "360sdk_float_icon_click";
	public static final String FLOATICON_MENU_SHOW = "360sdk_floaticon_menu_show";
	/** Login succeeded. */
	public static final String LOGIN_SUCC = "360sdk_login_succ";
	/** First login of this install. */
	public static final String LOGIN_SUCC_FIRST_LOGIN = "360sdk_login_succ_first_login";
	/** Login in the first session after install. */
	public static final String LOGIN_SUCC_FIRST_OPEN = "360sdk_login_succ_first_open";
}
