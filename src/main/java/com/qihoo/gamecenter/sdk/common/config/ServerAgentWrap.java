/*
 * Wraps HttpAgentImpl and OkHttpExecuter calls so that each result passes through checkResult,
 * which normalises the server's JSON envelope of error_code, error_msg and content. Calls that
 * pass true get only the content part back; the others get the whole envelope. When content is
 * empty and error_code is non-zero, checkResult adds a content object with a negative errno. Error
 * code 5 also schedules a delayed toast when the context is an Activity. Upload responses are
 * verified and decrypted before this check.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.UserFacade;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.HashMap;

import org.json.JSONObject;

import okhttp3.Response;

public class ServerAgentWrap {

    private static final String TAG = "Login.OkHttpServerAgentImplWrap.java";
    
    public static String fetch(final Context context, final String urlString) {
    	// Uses a null des key.
    	return fetchWithDesKey(context, urlString, null);
    }
    
    /**
     * \u83b7\u53d6\u5185\u5bb9
     */
    public static String fetchWithDesKey(final Context context, final String urlString, final String desKey) {
        HttpAgent agentImpl = HttpAgentImpl.getInstance(context);
        String result = agentImpl.getWithDesKey(urlString, desKey);
        return checkResult(context, urlString, result, true);
    }
    
    /**
     * \u83b7\u53d6\u5185\u5bb9\u53caresponse code
     * @param context
     * @param urlString
     * @param desKey
     * @param output
     */
    public static void fetchWithOutput(final Context context, final String urlString, final String desKey, String[] output) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// Sends UserFacade's cookies, unlike fetchWithDesKey, which gets ApkPluginUser's cookies
    	// through HttpAgentImpl; the callback captures the status code.
    	executer.setCookies(UserFacade.getCookieArray());
    	ResponseCallback respCallback = new ResponseCallback();
    	String result = executer.get(urlString, respCallback, desKey);
    	// Read from the callback after the call; it stays 200 if the handler was never invoked.
    	String responseCode = String.valueOf(respCallback.statusCode);
    	
    	result = checkResult(context, urlString, result, true);
    	// output must have at least two slots or nothing is written. output[0] gets the unwrapped
    	// content, and output[1] gets the code as text, such as "404".
    	if (output != null && output.length >= 2) {
    		output[0] = result;
    		output[1] = responseCode;
    	}
    }

    public static String fetchParams(final Context context, final HashMap<String, String> params, final String urlString, final String desKey) {
        HttpAgent agentImpl = HttpAgentImpl.getInstance(context);
        String result = agentImpl.postWithDesKey(params, urlString, desKey);
        return checkResult(context, urlString, result, true);
    }
  
    public static String fetchParamsNoKey(final Context context, final HashMap<String, String> params, final String urlString) {
    	return fetchParams(context, params, urlString, null);
    }
    
    /**
     * \u83b7\u53d6\u767b\u5f55\u4fe1\u606f
     */
    public static String fetchWithMode(final Context context, final String urlString, final int mode, final boolean trustAllCer) {
        HttpAgent agentImpl = HttpAgentImpl.getInstance(context);
        String result = agentImpl.getLoginInfo(urlString, mode, trustAllCer);
        // Returns the full envelope. getLoginInfo's JSON, such as {"code":..,"state":..}, has no
        // error_code, so checkResult's getInt throws and the string comes back unchanged.
        return checkResult(context, urlString, result, false);
    }

    public static String uploadFile(final Context context, final String url, final String fileName, final String fileKey, final String desKey) {
    	String resultTemp = HttpAgentImpl.getInstance(context).uploadFile(url, fileName, fileKey);
    	// A null or empty upload result skips decryption; checkResult then returns a null result
    	// unchanged.
    	if (!TextUtils.isEmpty(resultTemp)) {
    		resultTemp = PassportUrlBuilder.verifyAndDecryptResponse(url, resultTemp);
    	}
    	return checkResult(context, url, resultTemp, false);
    }

    public static String uploadFileWithKey(final Context context, final String url, final String filePath, final String fileKey) {
    	return uploadFile(context, url, filePath, fileKey, null);
    }

    /**
     * \u83b7\u53d6\u56fe\u7247\u8d44\u6e90
     *
     * @param context
     * @param url
     * @return
     */
    public static String fetchWithTrust(final Context context, final String url, final boolean trustAllCer) {
        String result = HttpAgentImpl.getInstance(context).getWithTrust(url, trustAllCer);
        return checkResult(context, url, result, false);
    }

    private static String checkResult(final Context context, final String url, final String res, final boolean removeLocalWrap) {
        SdkLogger.logDebug(TAG, "checkRes Entry! url = ", url, " res = ", res);
        // For {"error_code":3,"error_msg":"bad"}, true returns {"errno":-3,"errmsg":"bad"}, while
        // false returns the envelope with that object added under "content".
        String resultString = res;
        String result = resultString;
        try {
            JSONObject jSObj = new JSONObject(resultString);
            // getInt throws when error_code is missing or not numeric, and the outer catch then
            // returns the input unchanged; this also covers null and non-JSON input.
            int error_code = jSObj.getInt("error_code");
            String error_msg = jSObj.optString("error_msg", "");
            String content = jSObj.optString("content", "");
            // An existing content string is passed through untouched, even when error_code is
            // non-zero.
            if (TextUtils.isEmpty(content)) {
                // The toast runs through ToastRunnable on the UI thread, which delays it a further
                // 500 ms.
                if (error_code == 5) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new ToastRunnable(context,
                                error_msg));
                    }
                }
                if (0 != error_code) { // \u6dfb\u52a0\u672c\u5730\u54cd\u5e94\u7f16\u7801\u548c\u54cd\u5e94\u7ed3\u6784
                    try {
                        // Codes 2 to 6 map to their negatives; any other non-zero code maps to -1.
                        int errno = -1;
                        if (2 == error_code) {
                            errno = -2;
                        } else if (3 == error_code) {
                            errno = -3;
                        } else if (4 == error_code) {
                            errno = -4;
                        } else if (6 == error_code) {
                            errno = -6;
                        } else if (5 == error_code) {
                            errno = -5;
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("errno", errno);
                        jsonObject.put("errmsg", error_msg);
                        content = jsonObject.toString();
                        jSObj.put("content", jsonObject);
                        resultString = jSObj.toString();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // With removeLocalWrap set, an envelope with error_code 0 and no content returns "".
            result = removeLocalWrap ? content : resultString;
        } catch (Throwable e) {
            result = resultString;
        }
        SdkLogger.logDebug(TAG, "final res = ", result);
        return result;
    }
    
    /**
     * Records the response's status code and leaves body parsing to DefaultResponseHandler;
     * statusCode starts at 200, which is what is read if the handler is never called.
     */
    static public class ResponseCallback implements OkHttpExecuter.ResponseHandler {
    	
    	private OkHttpExecuter.DefaultResponseHandler handler = new OkHttpExecuter.DefaultResponseHandler();
		private int statusCode = 200;
		@Override
		public String parseResponse(Response response, int statusCode) {
			this.statusCode = statusCode;
			return handler.parseResponse(response, statusCode);
		}
	}
}
