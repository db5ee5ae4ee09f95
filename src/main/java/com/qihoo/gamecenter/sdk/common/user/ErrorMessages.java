package com.qihoo.gamecenter.sdk.common.user;

import java.util.HashMap;

/**
 * Texts for the results of an HTTP request (OkHttpExecuter).
 */
public final class ErrorMessages {

	public enum ErrorCode {
		http_req_success,
		http_req_fail,
		http_time_out,
		http_time_out_response,
		http_io_exception,
		http_server_error,
		http_no_network,
		http_illegal_args,
		http_ssl_peer,
		http_ssl_exception,
	}

	private final static HashMap<ErrorCode, String> messages = new HashMap<ErrorCode, String>();
	static {
		messages.put(ErrorCode.http_req_success, "请求成功");
		messages.put(ErrorCode.http_req_fail, "网络请求失败，请稍后重试");
		messages.put(ErrorCode.http_time_out, "网络连接超时，请稍后重试");
		messages.put(ErrorCode.http_time_out_response, "服务器响应超时，请稍后重试");
		messages.put(ErrorCode.http_io_exception, "网络读写异常，请稍后重试");
		messages.put(ErrorCode.http_server_error, "服务器异常，请稍后重试");
		messages.put(ErrorCode.http_no_network, "无法连接到网络，请检查您的手机网络设置！");
		messages.put(ErrorCode.http_illegal_args, "请求参数错误");
		messages.put(ErrorCode.http_ssl_peer, "证书校验失败");
		messages.put(ErrorCode.http_ssl_exception, "安全连接失败");
	}

	public static String getMessage(ErrorCode id) {
		return messages.get(id);
	}
}
