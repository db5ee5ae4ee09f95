/*
 * Parses a raw server reply into an error code, a message and a data string during construction,
 * using ResultCode for failures found locally. rawResponse starts as the input text and is
 * replaced by the re-serialized JSON object that the fields were read from. All fields stay public
 * and writable.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponse {
	public String rawResponse;
	public String extra = null;
	public int errorCode;
	public String errorMessage;
	public String data;

	public ServerResponse(String result) {
		this.rawResponse = result;
		parseResult(result);
	}

	/**
	 * Three layouts are read: a "content" object, whose own fields are used; a "content" key
	 * holding a non-object, read from the top level; and no "content" key, also read from the top
	 * level. In every layout errno beats error_code, errmsg beats error_msg beats error, and data
	 * beats content.
	 */
	private void parseResult(String result) {
		// A null reply leaves errorMessage and data null.
		if (result == null) {
			errorCode = ResultCode.ERROR_NULL_RESPONSE;
			return;
		}
		try {
			JSONObject responseJsonObject = new JSONObject(result);
			if (responseJsonObject.has("content")) {
				JSONObject contentObj = responseJsonObject.optJSONObject("content");

				if (contentObj != null) {
					rawResponse = contentObj.toString();
					if (contentObj.has("errno")) {
						errorCode = contentObj.optInt("errno");
					} else if (contentObj.has("error_code")) {
						errorCode = contentObj.optInt("error_code");
					}

					if (contentObj.has("errmsg")) {
						errorMessage = contentObj.optString("errmsg");
					} else if (contentObj.has("error_msg")) {
						errorMessage = contentObj.optString("error_msg");
					} else if (contentObj.has("error")) {
						errorMessage = contentObj.optString("error");
					}

					if (contentObj.has("data")) {
						data = contentObj.optString("data");
					} else if (contentObj.has("content")) {
						data = contentObj.optString("content");
					}

				} else {
					rawResponse = responseJsonObject.toString();
					if (responseJsonObject.has("errno")) {
						// Only this branch passes a fallback to optInt, so an errno that is not a
						// number gives ERROR_EMPTY_CONTENT here instead of 0.
						errorCode = responseJsonObject.optInt("errno", ResultCode.ERROR_EMPTY_CONTENT);
					} else if (responseJsonObject.has("error_code")) {
						errorCode = responseJsonObject.optInt("error_code", ResultCode.ERROR_EMPTY_CONTENT);
					}

					if (responseJsonObject.has("errmsg")) {
						errorMessage = responseJsonObject.optString("errmsg");
					} else if (responseJsonObject.has("error_msg")) {
						errorMessage = responseJsonObject.optString("error_msg");
					} else if (responseJsonObject.has("error")) {
						errorMessage = responseJsonObject.optString("error");
					}

					if (responseJsonObject.has("data")) {
						data = responseJsonObject.optString("data");
					} else if (responseJsonObject.has("content")) {
						data = responseJsonObject.optString("content");
					}
				}
			} else {
				rawResponse = responseJsonObject.toString();
				if (responseJsonObject.has("errno")) {
					errorCode = responseJsonObject.optInt("errno");
				} else if (responseJsonObject.has("error_code")) {
					errorCode = responseJsonObject.optInt("error_code");
				}

				if (responseJsonObject.has("errmsg")) {
					errorMessage = responseJsonObject.optString("errmsg");
				} else if (responseJsonObject.has("error_msg")) {
					errorMessage = responseJsonObject.optString("error_msg");
				} else if (responseJsonObject.has("error")) {
					errorMessage = responseJsonObject.optString("error");
				}

				if (responseJsonObject.has("data")) {
					data = responseJsonObject.optString("data");
				} else if (responseJsonObject.has("content")) {
					data = responseJsonObject.optString("content");
				}
			}

			// Success with no payload counts as an error: {"errno":0,"data":""} ends with
			// errorCode 10001. A reply with no code field starts at 0 and is checked the same way.
			if (errorCode == ResultCode.NO_ERROR && TextUtils.isEmpty(data)) {
				errorCode = ResultCode.ERROR_EMPTY_CONTENT;
			}

		} catch (JSONException e) {
			// Only the JSONObject constructor throws here, since the opt methods do not. errorCode
			// becomes 10002, the other parsed fields stay null, and rawResponse keeps the original
			// text.
			errorCode = ResultCode.ERROR_PARSE;
		}
	}
}
