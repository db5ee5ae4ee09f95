package com.qihoo.gamecenter.sdk.login.session2;

import android.app.Activity;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CountDownLatch;
import java.util.LinkedList;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginCallback;
import android.os.Looper;
import android.os.Handler;
import java.net.InetAddress;
import com.qihoo.http.request.crypto.RsaUtil;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import android.widget.TextView;
import android.text.style.StyleSpan;
import android.text.method.LinkMovementMethod;
import android.graphics.Typeface;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.social.stats.SocialStatUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Miscellaneous utility methods of the login and social modules.
 */
public class LoginModuleUtils {

	public static final int CODE_SUCCESS2 = 0;
	public static final int CODE_NOT_LOGIN = 4001;
	public static final String MSG_NOT_LOGIN = "sdk user is not login";
	public static final int CODE_WEIBO_TOKEN_EXPIRE2 = 4002;
	public static final String MSG_WEIBO_TOKEN_EXPIRE2 = "weibo token expire";
	public static final String MSG_WEIBO_TOKEN_REFRESH_FAILED= "weibo token refresh failed!";
	public static final int CODE_LOGIN_TOKEN_FAILED2 = 4003;
	public static final String MSG_LOGIN_TOKEN_FAILED2 = "login get token failed!";
	public static final int CODE_LOGIN_QT_FAILED = 4005;
	public static final String MSG_LOGIN_QT_FAILED = "login get qt failed!";
	
	private static final String DEFAULT_RANDOM_CODE = "ptq64a";
	private static final String RANDOM_CODE_CHARS = "abcdefghijkmnpqrstuvwxyz23456789";
	public static final String CONTAINER_ACTIVITY = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

	private static final String WANYOU_PACKAGE = "com.qihoo.wanyou";
	private static final String LOG_TAG2 = "Utils";

	public static final String KEY_AVATAR = "avatar";
	public static final String KEY_QID = "qid";

	// mobile network subtypes (TelephonyManager values)
	private static final int NETWORK_TYPE_EVDO_B = 12;
	private static final int NETWORK_TYPE_LTE = 13;
	private static final int NETWORK_TYPE_EHRPD = 14;
	private static final int NETWORK_TYPE_HSPAP = 15;

	// values returned by getCurrentNetworkType
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_WAP_3G = 2;
	public static final int NET_TYPE_NET_3G = 3;
	public static final int NET_TYPE_WAP_2G = 4;
	public static final int NET_TYPE_NET_2G = 5;

	private static final String KEY_LAST_PAY_RECORD_TIME = "last_biggest_payrecord_item_time";
	private static final String DES_TRANSFORMATION2 = "DES/CBC/PKCS5Padding";

	public static final String DEFAULT_NICKNAME = "\u65e0\u540d\u5927\u4fa0";
	public static final String MSG_PARAMS_INVALID = "sdk params invalid";
	public static final String MSG_PARAMS_TOO_SMALL = "params count data is too small";
	public static final String MSG_NETWORK_INVALID = "network invalid";
	public static final String MSG_INVITE_FRIEND_FAILED = "invite friend failed";
	public static final String MSG_HTTP_REQUEST_EXCEPTION = "http request exception";
	public static final String MSG_NO_DATA_FOUND = "no data found";
	public static final String MSG_OFFLINE_NOT_SUPPORTED = "not support in offline mode";
	public static final String MSG_OK = "ok";
	public static final int CODE_BAD_REQUEST = 400;

	private static final String[] WEAK_PASSWORDS2 = {"asdasd", "asdfgh", "asdfghjkl", "Iloveyou", "qwerty", "Password", "Passwd",
			"Woaini", "Wodemima", "Woaiwojia", "zxcvbn", "tamade", "nimade", "123abc", "0123456", "0123456789",
			"100200", "102030", "121212", "111222", "115415", "123000", "123123", "123789", "12301230", "123321",
			"123456", "1234560", "123465", "1234567", "12345678", "123456789", "1234567890", "123123123", "1314520",
			"1314521", "147258369", "147852369", "159357", "168168", "201314", "211314", "321321", "456456", "4655321",
			"521521", "5201314", "520520", "741852", "741852963", "7758258", "7758521", "654321", "852963", "987654",
			"963852741", "000000", "111111", "11111111", "112233", "666666", "888888", "abcdef", "abcabc", "abc123",
			"a1b2c3", "aaa111", "123qwe", "qweasd", "admin", "password", "p@ssword", "passwd", "iloveyou", "1qaz2wsx",
			"qwertyuiop", "qq123456", "1q2w3e4r", "123456abc", "abc123456", "qazwsxedc", "1q2w3e4r5t"};
	public static final String[] PHONE_SYMBOLS = {"-", " ", "~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")", "+", "="};

	/**
	 * sort the params and build a param string and signedvalue map 
	 * @param params
	 * @param secretKey
	 * @return
	 */
	public static String buildSignedParams(TreeMap<String, String> params, String secretKey) {
		StringBuffer sb = null;
		String paramSignMapStr = "";
		if (params != null) {
			Iterator<String> iter = params.keySet().iterator();
			sb = new StringBuffer();
			// build a signed value buffer
			String key = null;
			String key_value = null;
			while (iter.hasNext()) {
				key = (String) iter.next();
				key_value = (String) params.get(key);
				SdkLogger.logDebug(LOG_TAG2, key + "=" + key_value);
				if (!TextUtils.isEmpty(key_value)) {
					sb.append(key_value).append("#");
					try {
						paramSignMapStr += key + "=" + URLEncoder.encode(key_value, "UTF-8") + "&";
					} catch (UnsupportedEncodingException e) {
						SdkLogger.logError(LOG_TAG2, "", e);
					}
				}
			}
			sb.append(secretKey);
			
			try {
				final String sign = URLEncoder.encode(md5(sb.toString()), "UTF-8").toLowerCase(Locale.getDefault());
				params.put("sign", sign);
				paramSignMapStr += "sign="+sign;
			} catch (UnsupportedEncodingException e) {
				SdkLogger.logError(LOG_TAG2, "", e);
			}
		}
		return paramSignMapStr;
	}

	private static int getLegacyNetworkType(String pExtraInfo) {
		int retType = NET_TYPE_NET_3G;
		if (pExtraInfo != null) {
			pExtraInfo = pExtraInfo.toLowerCase();
			if (pExtraInfo != null && pExtraInfo.contains("wap")) {
				retType = NET_TYPE_WAP_3G;
			} else {
				retType = NET_TYPE_NET_3G;
			}
		}
		return retType;
	}

	private static File createFileForEntry(String pPath, String pEntryString) {
		String[] substr = pEntryString.split("/");

		File ret = new File(pPath + pEntryString);
		if (substr.length <= 1 && !isWithinDir(new File(pPath), ret)) {
			return null;
		}
		if (substr.length > 1) {
			// rebuild the path from the base dir, creating the parent folders
			ret = new File(pPath);
			for (int i = 0; i < substr.length - 1; i++) {
				String substring = substr[i];
				ret = new File(ret, substring);
			}

			SdkLogger.logDebug("upZipFile", "1ret = " + ret);

			if (!isWithinDir(new File(pPath), new File(ret, substr[substr.length - 1]))) {
				return null;
			}

			if (!ret.exists()) {
				ret.mkdirs();
			}

			String substring = substr[substr.length - 1];
			ret = new File(ret, substring);
			SdkLogger.logDebug("upZipFile", "2ret = " + ret);
		}
		return ret;
	}

	private static boolean isWithinDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * md5sum
	 * 
	 * @param input
	 * @return md5 formatted string
	 */
	public static String md5(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance( "MD5" );
			md.update(input.getBytes());
			return bytesToHex(md.digest()); // message digest
		} catch (NoSuchAlgorithmException e) {
			SdkLogger.logError(LOG_TAG2, "", e);
			return input;
		}
	}

	/**
	 * 
	 * @param zipFileString
	 *            path of the zip file
	 * @param outPathString
	 *            the file path will be uncompress
	 * @return 0 on success, -1 if unzipping failed, -2 if the zip file does not exist
	 */
	public static int unzipFile(String zipFileString, String outPathString) {
		
		final File outDir = new File(outPathString);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		
		File file = new File(zipFileString);
		if (file.exists()) {
			InputStream is = null;
			OutputStream os = null;
			ZipFile zipFile = null;
			try {
				zipFile = new ZipFile(file);
				Enumeration<?> entries = zipFile.entries();
				ZipEntry zipEntry = null;
				int readedBytes;
				byte[] buf = new byte[1024];
				while (entries.hasMoreElements()) {
					zipEntry = (ZipEntry) entries.nextElement();
					if (zipEntry.isDirectory()) {
						SdkLogger.logDebug("upZipFile", "ze.getName() = " + zipEntry.getName());
						String dirstr = outPathString + zipEntry.getName();
						SdkLogger.logDebug("upZipFile", "str = " + dirstr);
						if (!isWithinDir(outDir, new File(dirstr))) {
							continue;
						}
						new File(dirstr).mkdir();

						continue;
					}

					SdkLogger.logDebug("upZipFile", "ze.getName() = " + zipEntry.getName());
					File entryFile = createFileForEntry(outPathString, zipEntry.getName());
					if (entryFile == null) {
						continue;
					}
					os = new BufferedOutputStream(new FileOutputStream(entryFile));

					is = new BufferedInputStream(zipFile.getInputStream(zipEntry));
					while ((readedBytes = is.read(buf, 0, 1024)) != -1) {
						os.write(buf, 0, readedBytes);
					}

					is.close();
					os.close();
				}

				zipFile.close();

				return 0;
			} catch (Exception e) {
				return -1;
			} finally {
				IoUtil.closeQuietly(is);
				IoUtil.closeQuietly(os);
				IoUtil.closeQuietly(zipFile);
			}
		}
		return -2;
	}

	/**
	 * 判断当前网络是否是WAP网络
	 * 
	 * @param pContext
	 * @return
	 */
	public static boolean isWapNetwork(Context pContext) {
		boolean ret = false;
		int networkTypeInt = getCurrentNetworkType(pContext);
		if (NET_TYPE_WAP_3G == networkTypeInt || NET_TYPE_WAP_2G == networkTypeInt) {
			ret = true;
		}
		
		return ret;
	}
	
	public static boolean isNetworkReachable(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
	
	public static boolean isWeakPassword(String strPwd) {
		for (String strVal : WEAK_PASSWORDS2) {
			if (strVal.equals(strPwd)) {
				return true;
			}
		}
		return false;
	}

	public static String getSdkVersion() {
		return SDKVersion.SDK_NEW_VERSION_NAME;
	}

	public static String formatPhoneTail(String phoneNum) {
		if (phoneNum == null) {
			return null;
		}
		phoneNum = phoneNum.trim();
		if (!isDigitsOnly(phoneNum)) {
			StringBuilder sb = new StringBuilder();
			for (int i = phoneNum.length() - 1; i >= 0; i--) {
				char character = phoneNum.charAt(i);
				if (Character.isDigit(character)) {
					sb.insert(0, character);
				}
			}
			phoneNum = sb.toString();
		}
		if (phoneNum.length() < 11) {
			return null;
		} else {
			return phoneNum.substring(phoneNum.length() - 11);
		}
	}
	
	public static String getTimestamp() {
		Date date = new Date();
		return Long.toString(date.getTime());
	}
	
	/**
	 * hint GC
	 */
	public static void runGc() {
		SdkLogger.logDebug(LOG_TAG2, "GC next.");
		System.gc();
	}
	
	public static long getLastBiggestPayRecordTime(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final long biggestPayRecordTime = sp.getLong(KEY_LAST_PAY_RECORD_TIME, 0);
		return biggestPayRecordTime;
	}

	public static String extractDigits(String src) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0, n = src.length(); i < n; i++) {
			char c = src.charAt(i);
			if (c >= '0' && c <= '9') {
				builder.append(c);
			}
		}
		if (builder.toString().length() <= 0) {
			return "0";
		}
		return builder.toString();
	}

	public static String getAppVersionName(final Context context) {
		String versionName = "";
		try {
			versionName = context
					.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			if (versionName == null || versionName.length() == 0) {
				return "";
			}
		} catch (NameNotFoundException e) {
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		return versionName;
	}
	
	public static boolean isWanyouInstalled(Context context) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(WANYOU_PACKAGE, 0);
		} catch (Exception e) {
			// do nothing
		}
		if (packageInfo == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * 最新的消费记录时间，由saveBiggestPayRecordTime保存
	 */
	public static long biggestPayRecordTime = 0;
	public static void saveBiggestPayRecordTime(Context context) {
		if (biggestPayRecordTime > 0 && biggestPayRecordTime > getLastBiggestPayRecordTime(context)) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			editor.putLong(KEY_LAST_PAY_RECORD_TIME, biggestPayRecordTime);
			editor.commit();
		}
	}

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 判断是否是一个合法的手机号
	 * @param phoneNumber 手机号
	 * @return true表示这是一个合法的手机号，反之，不是一个合法的手机号
	 */
	public static boolean isValidPhoneNumber(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			return false;
		}

		Pattern phonePattern = Pattern.compile("1[2-9][0-9]{9}$");

		if (phonePattern.matcher(phoneNumber).matches()) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断字符串是否是数字字符串
	 * @param str 源字符串
	 * @return true表示该字符串是纯数字字符串，否则不是纯数字字符串
	 */
	public static boolean isDigitsOnly(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 移除手机号字符串中的 -、空格、~、! 等特殊字符
	 * 
	 * @param phoneNumber
	 * @return 移除了特殊字符、最多保留末尾11位的字符串
	 */
	public static String normalizePhoneNumber(String phoneNumber) {
		for (String str : PHONE_SYMBOLS) {
			phoneNumber = phoneNumber.replace(str, "");
		}
		if (phoneNumber.length() > 11) {
			phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
		}
		return phoneNumber;
	}
	
	/**
	 * 获取当前网络信息
	 * 
	 * @param context
	 * @return
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return mConnectivityManager.getActiveNetworkInfo();
	}
	
	/**
	 * 转化json内数组内用户信息的字段名：face→avatar，id→qid
	 * @param strJson
	 * @param strArrName
	 * @return
	 */
	public static String renameUserFieldsInJson(String strJson, String strArrName) {
		try {
			JSONObject joJson = new JSONObject(strJson);
			JSONArray jaArr = joJson.optJSONArray(strArrName);
			renameUserFieldsInArray(jaArr);
			strJson = joJson.toString();
		} catch(Exception e) {}
		return strJson;
	}

	// 检查SIM卡是否READY
	public static boolean isSimReady(Context context) {
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = telManager.getSimState();
		if (TelephonyManager.SIM_STATE_READY == simState) {
			SdkLogger.logDebug(LOG_TAG2, "simState = " + simState);
			return true;
		}
		return false;
	}

	/**
	 * 清除WebView的cookies
	 * @param mCtx
	 */
	public static void clearCookies(Context mCtx) {
		SdkLogger.logDebug(LOG_TAG2, "clearCookie Entry!");
		CookieSyncManager.createInstance(mCtx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	// 获取可用存储空间
	@SuppressWarnings("deprecation")
	public static long getAvailableSize(String path) {
		StatFs statfs = new StatFs(path);
		final long blockSize = statfs.getBlockSize();
		return blockSize * statfs.getAvailableBlocks();
	}

	// 检查该broadcastReceiver是否已在AndroidManifest中声明
	public static boolean hasReceiver(Context context, String action) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS);
			ActivityInfo[] receivers = packageInfo.receivers;
			if (receivers != null) {
				for (int i = 0; i < receivers.length; i++) {
					if (action.equals(receivers[i].name)) {
						return true;
					}
				}
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("Utils", "hasReceiver " + action + " not found");
			return false;
		}
	}

	public static int getByteLength(String s) {
		if (!TextUtils.isEmpty(s)) {
			return s.replaceAll("[^\\x00-\\xff]", "**").length();
		}
		return 0;
	}
	
	public static boolean showToastIfOffline(Context context, final String strMessage, final String inSdkVer) {
		final boolean isNetworkReachable = isNetworkReachable(context);
		if (!isNetworkReachable) {
			try {
				ToastHelper.showToast(context, strMessage, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			} catch(Exception e) {
				SdkLogger.logError(LOG_TAG2, "", e);
			}
		}
		return isNetworkReachable;
	}
	
	public static String getFileExtension(final String filename) {
		if(TextUtils.isEmpty(filename)) {
			return null;
		}
		int dot = filename.lastIndexOf(".") + 1;
		if (dot <= 0 || dot == filename.length()) {
			return null;
		}
		String ext = filename.substring(dot).toLowerCase();
		return ext;
	}

	/**
	 * 获取当前SDK的构建号
	 * 
	 * @return
	 */
	public static String getSdkBuildNumber() {
		return String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE);
	}

	public static void hideSoftKeyboard(Context context) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		Activity act = (Activity) context;
		View currView = act.getCurrentFocus();
		if (currView != null) {
			inputMgr.hideSoftInputFromWindow(currView.getWindowToken(), 0);
		}
	}

	public static byte[] desEncrypt(byte[] src, byte[] key) {
		try {
			if (null != src && src.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION2);
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, zeroIv);
				return cipher.doFinal(src);
			}
		} catch (Exception e) {}

		return null;
	}

	public static byte[] desDecrypt(byte[] src, byte[] key) {
		try {
			if (null != src && src.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(key);
				SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
				Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION2);
				cipher.init(Cipher.DECRYPT_MODE, keySpec, zeroIv);
				return cipher.doFinal(src);
			}
		} catch (Exception e) {}

		return null;
	}

	public static AssetManager getPackageAssets(Context pContext,
			String packageName) throws NameNotFoundException {
		Context otherContext = pContext.createPackageContext(packageName, 0);
		AssetManager assets = otherContext.getAssets();
		return assets;
	}

	/**
	 * 隐藏键盘，flag为HIDE_IMPLICIT_ONLY
	 * 
	 * @param pActivity
	 */
	public static void hideKeyboardWithFlagOne(final Activity pActivity) {
		final InputMethodManager isManager = (InputMethodManager) pActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		final View view = pActivity.getCurrentFocus();

		if (view != null && isManager != null) {
			final IBinder iBinder = view.getWindowToken();
			if (iBinder != null) {
				isManager.hideSoftInputFromWindow(iBinder,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
		return;
	}

	public static int getAppVersionCode(Context context) {
		int versionCode = -1;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			SdkLogger.logError(LOG_TAG2, "", e);
		}

		return versionCode;
	}

	public static boolean showToastIfOfflineAlt(Context context, final String strMessage, final String inSdkVer) {
		final boolean isNetworkReachable = isNetworkReachable(context);
		if (!isNetworkReachable) {
			try {
				ToastHelper.showToast(context, strMessage, Toast.LENGTH_SHORT, Gravity.TOP);
			} catch(Exception e) {
				SdkLogger.logError(LOG_TAG2, "", e);
			}
		}
		return isNetworkReachable;
	}


	public static String getSdkUserAgent() {
		return "Qhopensdk-" + getSdkVersion();
	}

	public static void renameUserFieldsInArrayField(JSONObject jo, String key) {
		try {
			JSONArray list = jo.optJSONArray(key);
			renameUserFieldsInArray(list);
		} catch(Exception e) {}
	}
	
	/** 
	 * 转化json内用户信息的字段名：face→avatar，id→qid
	 * @param user
	 */
	public static void renameUserFields(JSONObject user) {
		if (user == null) return;
		String strAvatar = null;
		String qid = null;
		if (user.has("face")) {
			strAvatar = user.optString("face", "");
			user.remove("face");
		}
		if (user.has("id")) {
			qid = user.optString("id", "");
			user.remove("id");
		}
		if (strAvatar != null) {
			try {
				user.put(KEY_AVATAR, strAvatar);
			} catch(Exception e) {}
		}
		if (qid != null) {
			try {
				user.put(KEY_QID, qid);
			}  catch(Exception e) {}
		}
	}
	
	public static String generateRandomHex() {
		String uuid = null;
		try {
			SecureRandom rand;
			rand = SecureRandom.getInstance("SHA1PRNG");
			byte[] randBytes = new byte[16];
			rand.nextBytes(randBytes);
			uuid = bytesToHex(randBytes);
		} catch (NoSuchAlgorithmException e) {
			uuid = Long.toString(System.currentTimeMillis());
		}
		return uuid;
	}
	
	public static String generateShortRandomId() {
		String uuid = generateRandomHex();
		return uuid.substring(0, 8);
	}
	
	public static String getChannelId(Context context) {
		return DeviceUtils.getChannel(context);
	}

	private static final char[] HEX_DIGITS2 = {'0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

	public static String bytesToHex(byte[] bs) {
		StringBuilder buf = new StringBuilder(bs.length * 2);
		int i;
		for (i = 0; i < bs.length; i++) {
			buf.append(HEX_DIGITS2[(bs[i] & 0x000000f0) >>> 4]);
			buf.append(HEX_DIGITS2[bs[i] & 0x0000000f]);
		}
		return buf.toString();
	}
	
	/**
	 * 解密base64域内des方式加密的数据，可兼容不加密的json
	 * @param strRawData 加密的base64数据
	 * @param k 密钥
	 * @return json字符串
	 */
	public static String decryptBase64Data(String strRawData, String k) {
		try {
			byte[] bin = Base64.decode(strRawData, 0);
			byte[] ret = desDecrypt(bin, k.getBytes());
			strRawData = new String(ret, "UTF-8");
		} catch(Exception e) {
			try {
				JSONObject json = new JSONObject(strRawData);
				strRawData = json.toString();
			} catch(Exception e1) {}
		}
		return strRawData;
	}
	
	/**
	 * 获取当前网络类型
	 * 
	 * @param pContext
	 * @return 当前网络类型
	 */
	public static int getCurrentNetworkType(Context pContext) {
		int retNetworkType = -1;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
			final String extraInfo = mNetworkInfo.getExtraInfo();
			SdkLogger.logDebug(LOG_TAG2, "extraInfo="+extraInfo);
			switch (mNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				retNetworkType = NET_TYPE_WIFI;
				break;
			case ConnectivityManager.TYPE_MOBILE:
				switch (mNetworkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EDGE: {
					retNetworkType = getWapMobileNetworkType(extraInfo);
				}
					break;
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_UMTS:
					retNetworkType = getLegacyNetworkType(extraInfo);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		return retNetworkType;
	}

	/**
	 * 显示错误消息框
	 * 
	 * @param errormsg
	 */
	public static void showErrorDialog(final Context pContext, String errormsg) {

		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setMessage(errormsg);
		builder.setTitle("错误");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 生成6位随机数字字母
	 * 
	 * @return
	 */
	public static String generateRandomAlphaCode() {
		Random rand = new SecureRandom();
		StringBuilder randomCode = new StringBuilder();
		String chars = RANDOM_CODE_CHARS;
		for (int i = 0; i < 6; i++) {
			final char randomChar = chars.charAt(rand.nextInt(chars.length()));
			randomCode.append(randomChar);
		}
		final String result = randomCode.toString();
		return (isWeakPassword(result)) ? DEFAULT_RANDOM_CODE : result;
	}

	public static void hideKeyboardWithFlagTwo(final Activity pActivity) {
		final InputMethodManager isManager = (InputMethodManager) pActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		final View view = pActivity.getCurrentFocus();
		if (view != null && isManager != null) {
			final IBinder iBinder = view.getWindowToken();
			if (iBinder != null) {
				isManager.hideSoftInputFromWindow(iBinder,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return;
	}

	public static String encryptDesString(String input, String key) {
		String strResult = "";
		try {
			byte[] encryptedUserInfo = desEncrypt(input.getBytes(), key.getBytes());
			byte[] encryptedBase64Text = Base64.encode(encryptedUserInfo, 0);
			strResult = new String(encryptedBase64Text);
		} catch (Exception e) {
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		return strResult;
	}

	public static boolean isMdpiScreen(Context context) {

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		SdkLogger.logDebug(LOG_TAG2, "MDpi = " + dm.densityDpi);// mdpi = 160

		return dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM;
	}

	public static int[] getLocationInWindow(View view) {
		int location[] = new int[] { 0, 0 };
		if (view != null) {
			view.getLocationInWindow(location);
		}
		return location;
	}

	private static int getWapMobileNetworkType(String pExtraInfo) {
		int retType = NET_TYPE_NET_2G;
		if (pExtraInfo != null) {
			pExtraInfo = pExtraInfo.toLowerCase();
			if (pExtraInfo != null && pExtraInfo.contains("wap")) {
				retType = NET_TYPE_WAP_2G;
			} else {
				retType = NET_TYPE_NET_2G;
			}
		}
		return retType;
	}

	public static void showSoftInput(Context pContext, View pView) {
		final InputMethodManager isManager = (InputMethodManager) pContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (isManager == null)
			return;
		isManager.showSoftInput(pView, InputMethodManager.SHOW_IMPLICIT);
	}

	public static boolean isIntentResolvable(Context context, Intent intent) {
		return context.getPackageManager()
				.queryIntentActivities(intent, 0).size() > 0;
	}

	public static boolean isActionUriResolvable(Context context, String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		return isIntentResolvable(context, intent);
	}

	public static boolean isIntentTypeResolvable(Context context, String action, String type) {
		Intent intent = new Intent(action);
		intent.setType(type);
		return isIntentResolvable(context, intent);
	}

	public static void showErrorToastByCode(Context pContext, int code,
			final String errormsg, final boolean isTipWapError) {
		switch (code) {
		case 1:
		case 2:
		case 3:
		case 4:
		{
			ToastHelper.showToast(pContext, errormsg, Toast.LENGTH_SHORT,
					Gravity.BOTTOM);
		}
			break;
		case 5:
		{
			if (isTipWapError) {
				ToastHelper.showToast(pContext, errormsg, Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		}
			break;

		}
	}
	
	public static SpannableString buildClickableSpan(
			String strSpecified,
			String strWhole,
			int color,
			ClickableSpan cs
	) {
		if (TextUtils.isEmpty(strSpecified)
				|| TextUtils.isEmpty(strWhole)) {
			return null;
		}
		
		SpannableString ss = new SpannableString(strWhole);
		
	    final int indexOfRegistry = strWhole.indexOf(strSpecified, 0);  
	    if (indexOfRegistry == -1) {
	    		return null;
	    }
        ss.setSpan(cs, indexOfRegistry, indexOfRegistry + strSpecified.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
        ss.setSpan(new ForegroundColorSpan(color), indexOfRegistry,
        		indexOfRegistry + strSpecified.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return ss;
	}
	
	public static String buildSortedSignString(List<NameValuePair> params) {
		final List<String> paramsTemp = new ArrayList<String>();
		
		for (NameValuePair nvp : params) {
			paramsTemp.add(nvp.toString());
		}
		Collections.sort(paramsTemp);
		
		final StringBuilder stringBuilder = new StringBuilder();
		for (String tempElement : paramsTemp) {
			stringBuilder.append(tempElement);
		}
		return Md5Util.md5String(stringBuilder.toString());
	}
	
	public static byte[] encryptParams(List<NameValuePair> params, String secret) {
		final StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			final NameValuePair nvp = params.get(i);
			stringBuilder.append(nvp.getName()+"="+nvp.getValue());
			if (i != params.size() - 1) {
				stringBuilder.append("&");
			}
		}

		return desEncrypt(stringBuilder.toString().getBytes(), secret.getBytes());
	}

	// 对数组内每个用户对象执行renameUserFields
	public static void renameUserFieldsInArray(JSONArray list) {
		if (list == null) return;
		final int nCount = list.length();
		for (int i = 0; i < nCount; i++) {
			renameUserFields(list.optJSONObject(i));
		}
	}

	public static String buildErrorJson(int errno, String errmsg) {
		try {
			JSONObject json = new JSONObject();
			json.put("errno", errno);
			json.put("errmsg", errmsg);
			return json.toString();
		} catch(Exception e) {}
		return null;
	}

	public static void setLandscapeOrientation (boolean requested, Activity currentActivity) {
		DeviceUtils.setLandscapeOrientation(requested, currentActivity);
	}

	public static String decryptDataWithKey(String input, String key) {
		String strResult = "";
		try {
			byte[] encryptedUserInfo =
				desDecrypt(
					Base64.decode(input.getBytes(), 0),
					key.getBytes()
				);
			strResult = new String(encryptedUserInfo);
		} catch (Exception e) {
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		return strResult;
	}

	// 将用户信息接口的返回包装为errno/errmsg/data格式
	public static JSONObject toUserInfoResponse(JSONObject joRes) {
		try {
			final int errno = joRes.optInt("errno", -1);
			final String errmsg = joRes.optString("errmsg", "ok");
			if (errno == 0) {
				final JSONObject jsonObjectUserInfo = joRes.getJSONObject("data");
				final JSONObject jsonObjectAccessInfo = jsonObjectUserInfo.getJSONObject("accessinfo");
				final JSONObject jsonObjectUserMe = jsonObjectAccessInfo.getJSONObject("user_me");
				JSONObject joResReturn = new JSONObject();
				JSONObject data = new JSONObject();
				JSONObject accessinfo = new JSONObject();
				accessinfo.put("user_me", jsonObjectUserMe);
				data.put("nick", jsonObjectUserInfo.optString("nick", ""));
				data.put("qid", jsonObjectUserInfo.optString("qid", ""));
				data.put("no_self_display_nick", jsonObjectUserInfo.optString("no_self_display_nick", ""));
				data.put("inviters", 0);
				data.put("app_inviters", 0);
				data.put("newfriends", new JSONArray("[]"));
				data.put("accessinfo", accessinfo);
				joResReturn.put("errno", 0);
				joResReturn.put("errmsg", errmsg);
				joResReturn.put("data", data);
				return joResReturn;
			}
		} catch (Exception e) {
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		return null;
	}

	/**
	 * 调用sdk activity接口
	 * @param context
	 * @param intent
	 * @param callback
	 */
	public static void invokeSdkActivity(Context context, Intent intent, IDispatcherCallback callback){
		SdkLogger.logDebug(LOG_TAG2, "invokeSdkActivityInterface Entry!");
		try{
			final int fcode = intent.getIntExtra("function_code", 0);
			SdkLogger.logDebug(LOG_TAG2, "invokeSdkActivityInterface fcode = ", fcode);
			intent.putExtra("callback_id", CallbackRegistry.register(callback));
			intent.setClassName(context, CONTAINER_ACTIVITY);
			context.startActivity(intent);
		} catch (Exception e){
			SdkLogger.logError(LOG_TAG2, "", e);
		}
	}


	/**
	 * 检查中间层返回的json包字段，在不同包下的TAG
	 * @param logTag
	 * @param context
	 * @param strServerResult 中间层返回的json包字符串
	 * @param k 解密用密钥
	 * @param url 请求地址，出错时用于统计上报
	 * @return 解析结果，status为返回的errno
	 */
	public static ResponseHolder checkRelationshipResult(String logTag, final Context context, String strServerResult, String k, final String url) {
		final String tag = "Utils_"+logTag;
		SdkLogger.logDebug(tag, "checkRelationshipServerResult res = ", strServerResult);
		final ResponseHolder responseHolder = new ResponseHolder();
		responseHolder.fallbackText = strServerResult;
		try {
			responseHolder.rawText = decryptBase64Data(strServerResult, k);
			SdkLogger.logDebug(tag, "decoded = ", responseHolder.rawText);
			responseHolder.json = new JSONObject(responseHolder.rawText);
			responseHolder.status = responseHolder.json.optInt("errno", -1);
		} catch(Exception e) {
			SdkLogger.logDebug(tag, "checkRelationshipServerResult Exception! ", e.getLocalizedMessage());
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		if (responseHolder.status != 0) {
			SocialStatUtils.sendApiErrorStat(context, String.valueOf(responseHolder.status), url, responseHolder.getText(), false);
		}
		return responseHolder;
	}

	public static ResponseHolder checkUserCenterResult(String logTag, final Context context, String strServerResult, final String url) {
		final String tag = "Utils_"+logTag;
		SdkLogger.logDebug(tag, "checkUserCenterServerResult res = ", strServerResult, " url = ", url);
		final ResponseHolder responseHolder = new ResponseHolder();
		responseHolder.fallbackText = strServerResult;
		responseHolder.rawText = strServerResult;
		try {
			responseHolder.json = new JSONObject(strServerResult);
			responseHolder.status = responseHolder.json.optInt("errno", -1);
			if (responseHolder.status == -1) {
				final JSONObject jsonObject = responseHolder.json.getJSONObject("content");
				responseHolder.status = jsonObject.optInt("errno", -1);
			}
		} catch(Exception e) {
			SdkLogger.logDebug(tag, "checkUserCenterServerResult Exception! ", e.getLocalizedMessage());
			SdkLogger.logError(LOG_TAG2, "", e);
		}
		if (responseHolder.status != 0) {
			SocialStatUtils.sendApiErrorStat(context, String.valueOf(responseHolder.status), url, responseHolder.getText(), false);
		}
		return responseHolder;
	}

	public static int[] getScreenSize(Activity context) {
		final DisplayMetrics metrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		float d = metrics.density;
		w /= d;
		h /= d;
		return new int[] { w, h };
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float ratio = (float) destWidth / (float) width;
		float ratio2 = (float) destHeight / (float) height;
		if (ratio < ratio2) {
			ratio = ratio2;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}

	public static Bitmap decodeBitmapFromFile(File file, int width, int height) {
		if (file.isFile() && file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
			} catch (IOException e) {
				SdkLogger.logError(LOG_TAG2, "", e);
			}
			return decodeBitmapFromStream(in, width, height);
		}
		return null;
	}

	public static Bitmap decodeBitmapFromStream(InputStream is, int width,
			int height) {
		if (is == null) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				SdkLogger.logError(LOG_TAG2, "", e);
			}
		}
		return scaleBitmap(bitmap, width, height);
	}

	public static int[] getViewOffset(View view) {
		int ret[] = new int[] { 0, 0 };
		while (view != null) {
			ret[0] += view.getLeft();
			ret[1] += view.getTop();
			SdkLogger.logDebug(LOG_TAG2, "the v's offset height = " + ret[1]);
			ViewParent viewParent = view.getParent();
			if (viewParent == null || (!(viewParent instanceof View))) {
				break;
			}
			view = (View) viewParent;
		}
		return ret;
	}

	public static boolean hasExternalSpace(long dataSize) {
		String res = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(res)) {
			String exSdPath = Environment.getExternalStorageDirectory().getPath();
			long availableBytes = getAvailableSize(exSdPath);
			if (availableBytes > dataSize) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasInternalSpace(Context context, long dataSize) {
		long availableBytes = 0;
		String path = context.getFilesDir().getPath();
		availableBytes = getAvailableSize(path);
		if (availableBytes > dataSize) {
			return true;
		}
		return false;
	}

	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Calculate an inSampleSize for use in a {@link android.graphics.BitmapFactory.Options} object when decoding
	 * bitmaps using the decode* methods from {@link android.graphics.BitmapFactory}. This implementation uses
	 * the larger of the rounded height and width ratios, so the decoded bitmap fits within the requested size.
	 *
	 * @param options an options object with out* params already populated (run through a decode*
	 * method with inJustDecodeBounds==true
	 * @param reqWidth the requested width of the resulting bitmap
	 * @param reqHeight the requested height of the resulting bitmap
	 * @return the value to be used for inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		SdkLogger.logDebug(LOG_TAG2 ,"ogl Bitmap height = " +  height + ", width = " + width);
		SdkLogger.logDebug(LOG_TAG2 ,"req Bitmap height = " +  reqHeight + ", width = " + reqWidth);


		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the largest ratio as inSampleSize value
			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
		}
		SdkLogger.logDebug(LOG_TAG2 ,"Compresse SampleSize = " + inSampleSize);
		return inSampleSize;
	}

	/**
	 * A request parameter; toString gives "name=value", the form buildSortedSignString sorts.
	 */
	public static class NameValuePair {
		private final String name;
		private final String value;

		public NameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return name + "=" + value;
		}
	}

	/**
	 * base + plain params (URL-encoded) + "sign" (buildSortedSignString of the signed params) +
	 * "d" (Base64 of the crypted params DES-encrypted with desKey) + "rkey" (desKey sealed with
	 * RsaUtil), so the server can open "d" and answer DES-encrypted with the same key
	 * (read back with decryptBase64Data).
	 */
	public static String buildFullUrl(String base, List<NameValuePair> plain, List<NameValuePair> signed,
			List<NameValuePair> crypted, String desKey) {
		StringBuilder sb = new StringBuilder(base);
		char sep = base.indexOf('?') < 0 ? '?' : '&';
		try {
			if (plain != null) {
				for (NameValuePair nvp : plain) {
					sb.append(sep).append(URLEncoder.encode(nvp.getName(), "UTF-8")).append('=')
							.append(URLEncoder.encode(nvp.getValue() == null ? "" : nvp.getValue(), "UTF-8"));
					sep = '&';
				}
			}
			if (signed != null && !signed.isEmpty()) {
				sb.append(sep).append("sign=").append(buildSortedSignString(signed));
				sep = '&';
			}
			if (crypted != null && !crypted.isEmpty() && !TextUtils.isEmpty(desKey)) {
				byte[] enc = encryptParams(crypted, desKey);
				if (enc != null) {
					sb.append(sep).append("d=").append(URLEncoder.encode(Base64.encodeToString(enc, Base64.NO_WRAP), "UTF-8"));
					sep = '&';
				}
			}
			if (!TextUtils.isEmpty(desKey)) {
				sb.append(sep).append("rkey=").append(URLEncoder.encode(RsaUtil.rsaEncrypt(desKey), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			SdkLogger.logError(LOG_TAG2, "buildFullUrl error", e);
		}
		return sb.toString();
	}

	/**
	 * Scales a text size by the screen's width (LoginConfig.WIDTH_BREAKPOINT_*): full size from
	 * 720 pixels up, smaller below.
	 */
	public static float scaleFontSize(Context context, float size) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		float scale;
		if (width >= LoginConfig.WIDTH_BREAKPOINT_720) {
			scale = 1.0F;
		} else if (width >= LoginConfig.WIDTH_BREAKPOINT_600) {
			scale = 0.95F;
		} else if (width >= LoginConfig.WIDTH_BREAKPOINT_480) {
			scale = 0.9F;
		} else if (width >= LoginConfig.WIDTH_BREAKPOINT_320) {
			scale = 0.85F;
		} else {
			scale = 0.8F;
		}
		return size * scale;
	}

	public static void removeJsonKey(JSONObject json, String key) {
		if (json != null && key != null) {
			json.remove(key);
		}
	}

	public static boolean hasFlag(int flags, int flag) {
		return (flags & flag) == flag;
	}

	public static int clearFlag(int flags, int flag) {
		return flags & ~flag;
	}

	/**
	 * Shows text with the clickable span on [start, end); [boldStart, boldEnd) is set bold.
	 */
	public static void setClickableSpanText(TextView view, CharSequence text, ClickableSpan span,
			int start, int end, int boldStart, int boldEnd) {
		SpannableString sp = new SpannableString(text);
		sp.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		view.setText(sp);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * External-storage SDK folder (SDCardCfgMgr.CACHE_DIR_NAME) joined with subPath.
	 */
	public static String getSdkStoragePath(String subPath) {
		return Environment.getExternalStorageDirectory() + "/" + SDCardCfgMgr.CACHE_DIR_NAME + "/" + subPath;
	}

	public static void closeCursorSafely(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception e) {
				SdkLogger.logError(LOG_TAG2, "close cursor error", e);
			}
		}
	}

	public static void closeDatabaseSafely(SQLiteDatabase db) {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				SdkLogger.logError(LOG_TAG2, "close database error", e);
			}
		}
	}

	/**
	 * The IP address the host name resolves to, or null when it does not resolve.
	 */
	public static String resolveServerUrl(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			SdkLogger.logError(LOG_TAG2, "resolve host error", e);
			return null;
		}
	}

	/**
	 * Shows the user agreement page in the SDK web screen (263).
	 */
	public static void openProductLicense(Activity activity, boolean portrait) {
		openHtmlPage(activity, portrait, StringResources.getString(StringResources.StringKey.page_title_contract),
				RegisterUtils.USER_AGREEMENT_HTML);
	}

	/**
	 * Shows the user experience plan page in the SDK web screen (263).
	 */
	public static void openUserExperiencePlan(Activity activity, boolean portrait) {
		openHtmlPage(activity, portrait, StringResources.getString(StringResources.StringKey.reg_user_experience_join),
				RegisterUtils.USER_EXPERIENCE_PLAN_HTML);
	}

	public static void openHtmlPage(Activity activity, boolean portrait, String title, String html) {
		hideKeyboardWithFlagTwo(activity);
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", portrait);
		intent.putExtra("function_code", 263);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(activity.getPackageName(), CONTAINER_ACTIVITY);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", html);
		invokeSdkActivity(activity, intent, null);
	}

	public static void openWebUrl(Context context, String url) {
        try {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "jihuoma");
            intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            // Every caller here passes an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Throwable e) {
        	e.printStackTrace();
			SdkLogger.logDebug(LOG_TAG2, "openWebUrl error: ", e);
        }
    }

	/**
	 * Logs the stored account in again, as the silent login (257 with autologin_noui) does, and
	 * waits up to 30 s for the answer; true when it succeeded. The login runs on the main thread
	 * (its requests post their answers there), so this must be called from a worker thread: on
	 * the main thread it returns false at once.
	 */
	public static boolean reloginWithStoredToken(final Context context) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return false;
		}
		final CountDownLatch done = new CountDownLatch(1);
		final boolean[] succeeded = {false};
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final LoginLogic logic = new LoginLogic(context, new Intent());
				logic.createAccountList(new LinkedList<String>());
				if (!logic.canAutoLoginBySdkSelf(true)) {
					done.countDown();
					return;
				}
				logic.login(new LoginCallback() {
					@Override
					public void onResult(JSONObject json) {
						succeeded[0] = json != null && json.optInt("errno", -1) == 0;
						if (succeeded[0]) {
							logic.onLoginSuccess(json, logic.getCurrentAccount(), "auto", false);
						}
						done.countDown();
					}
				}, logic.buildLoginRequest(true, true, null, null));
			}
		});
		try {
			done.await(30, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			SdkLogger.logError(LOG_TAG2, "relogin interrupted", e);
		}
		return succeeded[0];
	}
}
