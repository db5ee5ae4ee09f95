/*
 * Constant values for an HTTP endpoint: protocol, host, interface path and the UTF-8 charset name.
 */
package com.qihoo.gamecenter.sdk.login.config;

public class ApiConfig {
	public static final String PROTOCOL = "http";
	public static final String HOST = "api.service.example";
	public static final String PATH_INTF = "/intf.php";
	public static final String CHARSET = "UTF-8";
}
