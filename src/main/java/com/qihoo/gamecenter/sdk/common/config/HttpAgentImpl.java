/*
 * Sends HTTP requests through a new OkHttpExecuter on each call, and each method picks its own
 * cookie source: ApkPluginUser's stored cookies, UserFacade's cookies for uploads, or cookies the
 * caller gives as an array or as one semicolon-joined string. The short overloads delegate to
 * fuller ones, passing a null des key or null cookies. getLoginInfo and getWithTrust use their own
 * response handlers. getLoginInfo turns 302 redirects into JSON built from query parameters and
 * saves cookies on a 200. getWithTrust packs an "sc" header and the Base64 body into JSON.
 * getInstance hands out one shared instance.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.account.UserFacade;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

public class HttpAgentImpl implements HttpAgent {

    /**
     * Only MODE_AUTH_CODE and MODE_IMPLICIT change getLoginInfo's handling, and only for 302
     * responses; MODE_PLAIN and MODE_SIMPLE read the body like any other response.
     */
    public static final int MODE_PLAIN = 0;
    public static final int MODE_SIMPLE = 1;
    public static final int MODE_AUTH_CODE = 2;
    public static final int MODE_IMPLICIT = 3;

    private static String TAG = "HttpImageAgentImpl";

    /**
     * Created lazily and holds the Context from the first getInstance call.
     */
    private static HttpAgent instance;

    private Context context;

    private HttpAgentImpl(final Context context) {
        this.context = context;
    }

    private final static String COOKIE_SEPARATOR = ";";
    
    /**
     * parse cookie, 取得cookie数组
     */
    public static String[] parseCookies(String cookie) {
    	// Logs the raw string, then defers to splitCookies, so null or empty input yields null.
    	SdkLogger.logDebug(TAG, "parseLoginCookie2Array cookie=" + cookie);
    	return splitCookies(cookie);
    }
    
    @Override
    public String getWithCookieString(String urlString, String desKey, String lastCookieStr) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// A null or empty cookie string sets no cookies at all; getWithDesKey, by contrast, uses
    	// ApkPluginUser's stored cookies.
    	if (!TextUtils.isEmpty(lastCookieStr)) {
    		executer.setCookies(parseCookies(lastCookieStr));
    	}
    	return executer.syncGet(urlString, desKey);
    }

    /**
     * synchronized so that concurrent first calls create only one instance; a Context passed on
     * any later call is ignored.
     */
    public static synchronized HttpAgent getInstance(final Context context) {
        if (instance == null) {
            instance = new HttpAgentImpl(context);
        }
        return instance;
    }
    
    public static String[] splitCookies(String cookie) {
    	String[] cookieArray = null;
		// Null or empty input returns null, not an empty array. Spaces after a separator are kept,
		// so "a=1; b=2;" yields ["a=1", " b=2"].
		if (!TextUtils.isEmpty(cookie)) {
			if (cookie.endsWith(";")) {
				cookie = cookie.substring(0, cookie.length() - 1);
			}
			cookieArray = cookie.split(";");
		}
		
		// Each cookie is logged only when the debug toggle reports logging on.
		if (cookieArray != null && QhSdkToggle.getInstance().isLog()) {
			int length = cookieArray.length;
            for (int i=0; i<length; i++) {
                String coo = cookieArray[i];
                SdkLogger.logDebug(TAG, "getCookieArray remoteCookie=", coo);
            }
		}
		
		return cookieArray;
    }
    
    @Override
	public String getLoginInfo(final String urlString, final int mode, final boolean trustAllCer) {
    	SdkLogger.logDebug(TAG, "doGetLoginInfo ", urlString);
    	SdkLogger.logDebug(TAG, "trustAllCer ", trustAllCer);
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// Sends ApkPluginUser's cookies; on a 200 the handler below saves the response's
    	// Set-Cookie values back there, so later calls reuse them.
    	executer.setCookies(ApkPluginUser.getCookieArray());
    	return executer.get(urlString, new OkHttpExecuter.ResponseHandler() {
			
			@Override
			public String parseResponse(Response response, int stCode) {
				String rststring = null;
				InputStream is = null;
				try {
					SdkLogger.logDebug(TAG, "stCode=" , stCode , "&mode=" , mode);
					// With no response there is nothing to parse, so the result is null.
					if (response == null) {
						return rststring;
					}
					if (stCode == HttpURLConnection.HTTP_MOVED_TEMP) {
						if (mode == MODE_AUTH_CODE && stCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							String location = response.header("Location");
							// Matching stops at the first character outside the class, so
							// "code=ab-12" captures only "ab".
							Pattern pattern_code = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
							Matcher matcher_code = pattern_code.matcher(location);
							Pattern pattern_state = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
							Matcher matcher_state = pattern_state.matcher(location);
							
							String code = "";
							String state = "";
							while (matcher_code.find()) {
								code = matcher_code.group(1);
							}
							while (matcher_state.find()) {
								state = matcher_state.group(1);
							}
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("code", code);
								jsonObject.put("state", state);
								return jsonObject.toString();
							} catch (Exception e) {
								SdkLogger.logError(TAG, e.toString());
								return null;
							}
						} else if (mode == MODE_IMPLICIT && stCode == HttpURLConnection.HTTP_MOVED_TEMP) {
							JSONObject jsonObject = new JSONObject();
							String location = response.header("Location");
							Pattern pattern_at = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
							Matcher matcher_at = pattern_at.matcher(location);
							Pattern pattern_state = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
							Matcher matcher_state = pattern_state.matcher(location);
							Pattern pattern_expire = Pattern.compile("[?&]expires_in=([0-9]*)");
							Matcher matcher_expire = pattern_expire.matcher(location);
							Pattern pattern_rt = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
							Matcher matcher_rt = pattern_rt.matcher(location);
							String at = "";
							String state = "";
							String expire = "";
							String rt = "";
							while (matcher_at.find()) {
								at = matcher_at.group(1);
							}
							while (matcher_state.find()) {
								state = matcher_state.group(1);
							}
							while (matcher_expire.find()) {
								expire = matcher_expire.group(1);
							}
							while (matcher_rt.find()) {
								rt = matcher_rt.group(1);
							}
							jsonObject.put("access_token", at);
							jsonObject.put("state", state);
							jsonObject.put("expires_in", expire);
							jsonObject.put("scope", "");
							jsonObject.put("refresh_token", rt);
							return jsonObject.toString();
						} else {
							is = HttpErrorMessages.getResponseStream(response);
						}
					} else {
						is = HttpErrorMessages.getResponseStream(response);
					}
					// Every other response, whatever its status, has its body read fully as UTF-8
					// text; getResponseStream has already unwrapped gzip.
					rststring = HttpErrorMessages.readAsString(is);
					// Only a 200 replaces the stored plugin cookies; errors and redirects leave
					// them as they were.
					if (stCode == HttpURLConnection.HTTP_OK) {
	                    SdkLogger.logDebug(TAG, "\u7f13\u5b58cookie \u5224\u65ad\u662f\u63d2\u4ef6\u8fd8\u662f\u6bcd\u4f53\u6765\u6e90=");
	                    ApkPluginUser.saveCookies(HttpErrorMessages.getCookies(response));
	                }
				} catch (Exception e) {
					// Returns whatever was read before the failure: null if reading failed, or the
					// body if only saving cookies failed.
					SdkLogger.logError(TAG, e.toString());
				} finally {
					// Closed here because readAsString leaves the stream open.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							SdkLogger.logError(TAG, e.toString());
						}
					}
				}
				return rststring;
			}
		}, null, false);
    }
    
    /**
     * \u8fdb\u884c\u8ba2\u6838\uff0c\u5e76\u89e3\u6790\u8fd4\u56de\u683c\u5f0f
     * 
     * @param response
     * @return
     */
	private String parseResponse(String response, boolean showTost) {
        // Returns the envelope's "content" object as text. It returns null for empty or malformed
        // JSON, for a missing "content", or for a "content" that is not an object. error_msg is
        // shown as a toast when showTost is set or error_code is 5, though showToast still skips
        // code 0 and empty messages; e.g. {"error_code":5,"error_msg":"x"} shows a toast and
        // returns null.
        String content = null;
		if (!TextUtils.isEmpty(response)) {
			JSONObject obj = null;
			try {
				obj = new JSONObject(response);
			} catch (JSONException e) {
				SdkLogger.logError(TAG, e.toString());
			}
			if (obj != null) {
	            int errorCode = obj.optInt("error_code", 0);
	            if (showTost || errorCode == 5) {
	            	String errorMsg = obj.optString("error_msg");
					showToast(context, errorCode, errorMsg);
	            }
	            JSONObject jsonContent = obj.optJSONObject("content");
	            
	            if (jsonContent != null) {
	            	content = jsonContent.toString();
	            }
			}
		}
		return content;
    }
    
    /**
     * \u4e0a\u4f20\u5934\u50cf\u63a5\u53e3
     * 
     * @param url
     * @param filePath
     *            \u6587\u4ef6\u8def\u5f84
     * @return
     */
    @Override
    public String uploadHeadShot(final String url, final String filePath) {
        // The same as uploadFile with the form key "head_shot".
        return uploadFile(url, filePath, "head_shot");
    }

    /**
     * \u83b7\u53d6\u6570\u636e
     * 
     * @param urlString
     * @return
     */
    @Override
    @SuppressWarnings("resource")
    public String getWithTrust(final String urlString, final boolean trustAllCer) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// Sends ApkPluginUser's cookies; unlike getLoginInfo, it does not save the response's
    	// cookies.
    	executer.setCookies(ApkPluginUser.getCookieArray());
    	return executer.get(urlString, new OkHttpExecuter.ResponseHandler() {
			
			@Override
			public String parseResponse(Response response, int stCode) {
				String result = null;
				InputStream is = null;
				try {
					if (response == null) {
						return result;
					}
					// Any status other than 200 returns null without reading the body.
					if (stCode == HttpURLConnection.HTTP_OK) {
						String sc = response.header("sc");
						SdkLogger.logDebug("fw_cookie", "" + sc);
						// Without an "sc" header the body is ignored and null is returned.
						if (sc == null) {
							return result;
						}

						// Decoded twice, so a double-encoded value such as "a%2520b" becomes
						// "a%20b" and then "a b".
						String decodedSc = URLDecoder.decode(URLDecoder.decode(sc, "UTF-8"), "UTF-8");
						SdkLogger.logDebug(TAG, "decodedSc=", decodedSc);

						is = HttpErrorMessages.getResponseStream(response);
						byte[] bts = HttpErrorMessages.readAllBytes(is);
						// The raw body bytes are Base64-encoded so that binary image data fits in
						// a JSON string.
						String bitmapString = Base64.encodeToString(bts, 23);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("sc", decodedSc);
						jsonObject.put("bitmap", bitmapString);
						result = jsonObject.toString();
					}
				} catch (Exception e) {
					// Any failure, including a malformed percent escape in sc, yields null.
					SdkLogger.logError(TAG, e.toString());
					result = null;
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							SdkLogger.logError(TAG, e.toString());
						}
					}
				}
				return result;
			}
		}, null, false);
    }
    
    @Override
    public String get(final String urlString) {
		// Uses a null des key and ApkPluginUser's stored cookies.
		return getWithDesKey(urlString, null);
    }
    
	@Override
    public String getWithCookieArray(String urlString, final String[] lastCookieStrings) {
        // Uses the caller's cookies instead of the stored ones, with a null des key.
        return getWithDesKeyAndCookieArray(urlString, null, lastCookieStrings);
    } 
    
    @Override
    public String getWithDesKeyAndCookieArray(String urlString, final String desKey, final String[] lastCookieStrings) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// Cookies are taken exactly as given, with no fallback to stored cookies.
    	executer.setCookies(lastCookieStrings);
    	return executer.syncGet(urlString, desKey);
    }
    
    @Override
    public String post(final HashMap<String, String> params, final String urlString) {
    	// Uses a null des key and ApkPluginUser's cookies, through postWithDesKey.
    	return postWithDesKey(params, urlString, null);
    }
    
    @Override
    public String postWithCookieArray(final HashMap<String, String> params, final String urlString, final String[] lastCookieStrings) {
    	return postWithDesKeyAndCookieArray(params, urlString, null, lastCookieStrings);
    }
    
    @Override
    public String postWithDesKeyAndCookieArray(final HashMap<String, String> params, final String urlString, final String desKey, final String[] lastCookieStrings) {

        OkHttpExecuter executer = new OkHttpExecuter(context);
        executer.setCookies(lastCookieStrings);
        // A null params map becomes an empty map, so post3 always receives a map.
        if (params == null) {
            return executer.post3(urlString, new HashMap<String, String>(), desKey);
        } else {
            return executer.post3(urlString, params, desKey);
        }
    }
    
	private void showToast(final Context context, final int code, final String errorMsg) {
		// Shows nothing for code 0, an empty message or a non-Activity context; runOnUiThread
		// makes the toast run on the UI thread whichever thread calls this.
		if (code != 0 && !TextUtils.isEmpty(errorMsg) && context != null && (context instanceof Activity)) {
			((Activity)context).runOnUiThread(new Runnable() {
				public void run() {
					SocialUtils.showErrorToastByCode(context, code, errorMsg, true);
				}
			});
		}
	}

    @Override
    public String getWithDesKey(final String urlString, final String desKey) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	// Sends ApkPluginUser's stored cookies with every GET made through this path.
    	executer.setCookies(ApkPluginUser.getCookieArray());
    	return executer.syncGet(urlString, desKey);
    }

    @Override
    public String postWithDesKey(final HashMap<String, String> params, final String urlString, final String desKey) {
    	OkHttpExecuter executer = new OkHttpExecuter(context);
    	executer.setCookies(ApkPluginUser.getCookieArray());
    	if (params == null) {
    		return executer.post3(urlString, new HashMap<String, String>(), desKey);
    	} else {
    		return executer.post3(urlString, params, desKey);
    	}
    }
    
	@Override
	public String postWithDesKeyAndCookie(HashMap<String, String> params, String urlString, String desKey, String lastCookieString) {
		OkHttpExecuter executer = new OkHttpExecuter(context);
		// An empty cookie string means no cookies at all; there is no fallback to stored cookies.
		if (!TextUtils.isEmpty(lastCookieString)) {
			executer.setCookies(parseCookies(lastCookieString));
		}
		if (params == null) {
			return executer.post3(urlString, new HashMap<String, String>(), desKey);
		} else {
			return executer.post3(urlString, params, desKey);
		}
	}

    @Override
    public String uploadFile(final String url, final String filePath, final String fileKey) {
        // filePath must be non-null, because new File(null) throws NullPointerException; a
        // relative path resolves against the process's working directory.
        String filePathAbsolute = new File(filePath).getAbsolutePath();
        OkHttpExecuter executer = new OkHttpExecuter(context);
        // Uploads send UserFacade's cookies rather than ApkPluginUser's.
        executer.setCookies(UserFacade.getCookieArray());
        return executer.uploadFile(url, null, filePathAbsolute, fileKey);
    }

}
