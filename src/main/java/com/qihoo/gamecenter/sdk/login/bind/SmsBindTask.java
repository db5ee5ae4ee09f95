/*
 * Binds a phone number by upstream SMS: sends a text carrying a random code to a gateway number,
 * then polls a check URL built from that code until the server gives a final errno or time runs
 * out. start runs this on a background thread. It posts the result map, whose one "result" key
 * holds a JSON string, to the listener through a Handler. The Handler is created with the object,
 * so delivery happens on the thread that constructed the task, and that thread needs a Looper.
 */
package com.qihoo.gamecenter.sdk.login.bind;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBindTask {

	public static final String SMS_GATEWAY_NUMBER = "10600000000"; // 短信网关，可发短信
	private static final String TAG = "UpLineSmsBindPhoneNumber";
	private static final int SUCCESS_ERRNO = 1020302;
	Handler handler = new Handler();
	BindResultListener listener;
	Context context;
	Intent intent;

	/**
	 * Returns false instead of throwing when sending fails, so runBind can report
	 * ERRNO_SMS_FAILED.
	 */
	private boolean sendSms(String text) {
		try {
			SmsManager.getDefault().sendTextMessage(SMS_GATEWAY_NUMBER, null, text,
					null, null);
			SdkLogger.logDebug(TAG, "SMS: " + text);
			return true;
		} catch (Exception e) {
			SdkLogger.logError(TAG, "sendsms error!", e);
			return false;
		}
	}

	/**
	 * Saves the arguments for runBind and returns at once; the outcome arrives later through the
	 * listener.
	 */
	public void start(Context context, Intent intent, BindResultListener listener) {
		this.context = context;
		this.intent = intent;
		this.listener = listener;
		// 发起绑定逻辑
		new Thread() {
			@Override
			public void run() {
				final Map<String, String> result = runBind();
				SdkLogger.logDebug(TAG, "result: ", result.toString());
				// A zero delay just hands the result over to the Handler's thread.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// The listener field is read at delivery time, not when start was called.
						BindResultListener listener = SmsBindTask.this.listener;
						if (listener != null) {
							listener.onResult(result);
						}
					}
				}, 0);
			}
		}.start();
	}

	private Map<String, String> runBind() {
		Map<String, String> result = new HashMap<String, String>();
		// The same random digits go into the SMS and into the status query, so both refer to one
		// code.
		String strRandCode = BindUtils.getSdkVersion(context);

		// 发送绑定短信
		String msgBody = buildSmsText(strRandCode);
		boolean isSent = sendSms(msgBody);

		// 根据发送结果，进行处理
		if (!isSent) {
			result.put("result", buildResult(strRandCode, BindUtils.ERRNO_SMS_FAILED));
			return result;
		}

		// 轮询查询url，直到服务器返回的errno不再是SUCCESS_ERRNO
		String url = BindUtils.buildCheckSmsUrl(context, strRandCode);
		SdkLogger.logDebug(TAG, "check url: " + url);
		long start = System.currentTimeMillis();
		long end = start;
		// With a 30 s window and 5 s pauses, queries start at about 0, 5, 10, 15, 20 and 25 s, so
		// at most six run before the timeout result; slow requests mean fewer.
		while (end - start < BindUtils.QUERY_TIMEOUT_MS) {
			String server_ret = ServerAgentWrap.fetchWithDesKey(context, url, null);
			SdkLogger.logDebug(TAG, "server_ret: " + server_ret);
			boolean goOn = handleServerReply(strRandCode, server_ret, result);

			// true means handleServerReply has already stored a final result.
			if (goOn) {
				return result;
			}

			// An interrupt only cuts this pause short; polling goes on until the deadline.
			try {
				Thread.sleep(BindUtils.QUERY_INTERVAL_MS);
			} catch (InterruptedException e) {
				SdkLogger.logError(TAG, "send sms query error!", e);
			}

			end = System.currentTimeMillis();
		}

		// 查询超时
		result.put("result", buildResult(strRandCode, BindUtils.ERRNO_TIMEOUT));
		return result;
	}

	private String buildSmsText(String strRandCode) {
		// The text has the form BDSJ##<code>##<from param>.
		String msgBody = String.format("%s##%s##%s", "BDSJ", strRandCode,
				PassportUrlBuilder.getFromParam(DeviceUtils.getFromCode(context)));
		try {
			// Re-decodes the UTF-8 bytes as GB2312; if a charset is unsupported, the unconverted
			// text is sent.
			msgBody = new String(msgBody.getBytes("UTF-8"), "GB2312");
			SdkLogger.logDebug(TAG, "转码 -> UTF-8 -> GB2312");
		} catch (UnsupportedEncodingException e) {
			SdkLogger.logError(TAG, "get format sms text error!", e);
		}

		SdkLogger.logDebug(TAG, "upline sms bind = " + msgBody);
		return msgBody;
	}

	private String buildResult(String randCode, int errno) {
		try {
			JSONObject json = new JSONObject();
			// Only RESULT_SUCCESS gives isBindSuccess "yes"; mobile is always empty, and null is
			// returned if building the JSON fails.
			if (errno == BindUtils.RESULT_SUCCESS) {
				json.put("isBindSuccess", "yes");
			} else {
				json.put("isBindSuccess", "no");
			}
			json.put("mobile", "");
			json.put("randcode", randCode);
			json.put("errno", errno);
			return json.toString();
		} catch (final JSONException e) {
			SdkLogger.logError(TAG, "get sms bind res error!", e);
		}

		return null;
	}

	private boolean handleServerReply(String strRandCode,
			String server_ret, Map<String, String> result) {
		// An empty reply ends polling with the timeout code instead of retrying.
		if (TextUtils.isEmpty(server_ret)) {
			result.put("result", buildResult(strRandCode, BindUtils.ERRNO_TIMEOUT));
			return true;
		}

		try {
			JSONObject json = new JSONObject(server_ret);
			int errno = json.optInt("errno", -1);
			// SUCCESS_ERRNO is treated as not yet final, so polling continues; any other errno,
			// including -1 when the field is missing, becomes the final result.
			if (errno == SUCCESS_ERRNO) {
				return false;
			}

			result.put("result", buildResult(strRandCode, errno));
			return true;
		} catch (final JSONException e) {
			SdkLogger.logError(TAG, "parse sever ret error!", e);
		}
		// An unparseable reply is logged and polling continues.
		return false;
	}
}
