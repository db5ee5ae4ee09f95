/*
 * Stores the MD5 of a "QT" login account in a JSON file under .360gamecentersdk on external
 * storage. It falls back to the PluginPrefs key "qt_login_account" when storage is unmounted or
 * the write fails. getQtAccount reads the sdcard first, then the preference, and keeps the result
 * in a static cache that saveQtAccount and clearQtAccount reset. isQtAccountMatch hashes its
 * candidate and compares it with that stored value. The remaining methods return folder paths or
 * delete the config2 file.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.nio.CharBuffer;

import org.json.JSONObject;

public class SDCardCfgMgr {

    private static final String TAG = "SDCardCfgMgr";

    public static final String CACHE_DIR_NAME = ".360gamecentersdk";
    public static final String ENCRYPTED_CONSTANT = "!o0\"1&_M";
    private static final String CONFIG_FILE = "config";
    private static final String ACCOUNT_KEY = "p";
    private static final String INFO_FILE = "config2";
    public static final String SECONDARY_FILE_NAME = "config3";
    /**
     * Cached account read from sdcard or preference
     */
    private static String cachedAccount = null;

    public static void clearQtAccount(Context context) {
	SdkLogger.logDebug(TAG, "clear QT entry");
	try {
	    // Clear from sdcard first
	    if (Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED)) {
		String qianternalFolder = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ CACHE_DIR_NAME;
		String qpath = qianternalFolder + "/" + CONFIG_FILE;
		File f = new File(qpath);
		if (f.exists()) {
		    f.delete();
		}
	    }
	} catch (Exception e) {
	    SdkLogger.logError(TAG, "", e);
	}
	// Clear from preference
	PluginPrefs.savePluginString(context, "qt_login_account", "");
	cachedAccount = null;
    }

    public static void saveQtAccount(Context context, String strAccount) {
	SdkLogger.logDebug(TAG, "saveQTLoginAccount Entry account : "
		+ strAccount);
	if (!TextUtils.isEmpty(strAccount)) {
	    // Null or empty accounts are not hashed and are stored exactly as given.
	    strAccount = Md5Util.md5String(strAccount);
	    SdkLogger.logDebug(TAG, "encode: " + strAccount);
	}

	boolean save = false;
	try {

	    if (Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED)) {
		String extenalFolder = Environment.getExternalStorageDirectory()
			+ "/" + CACHE_DIR_NAME;
		File oldf = new File(extenalFolder);
		// if exist file
		if (!oldf.exists() || oldf.isFile()) {
		    // create folder
		    oldf.mkdirs();
		}
		String qpath = extenalFolder + "/" + CONFIG_FILE;
		File qf = new File(qpath);

		// Deleting and recreating the file means the write starts from empty. The file holds a
		// single JSON object whose "p" key is the hash, and getQtAccount accepts only files of at
		// most 50 bytes.
		if (qf.exists()) {
		    qf.delete();
		}
		qf.createNewFile();
		if (qf.exists()) {
		    JSONObject obj = new JSONObject();
		    obj.put(ACCOUNT_KEY, strAccount);
		    FileOutputStream fos = new FileOutputStream(qf, false);
		    try {
			fos.write(obj.toString().getBytes());
		    } finally {
			fos.close();
		    }
		    save = true;
		    SdkLogger
			    .logDebug(TAG, "save qt account in sdcard ok!");
		}
	    }

	} catch (Exception e) {
	    SdkLogger.logError(TAG, "", e);
	}
	// The preference is written only when the sdcard write did not complete. It may therefore hold
	// an older account, but getQtAccount prefers a non-empty sdcard value.
	if (!save) {
	    SdkLogger.logDebug(TAG,
		    "save qt account in sdcard failed, save at preference!");
	    // if sdcard save error, save in the preference
	    PluginPrefs.savePluginString(context, "qt_login_account", strAccount);
	}
	// The cache is dropped so the next getQtAccount reads the value just saved.
	cachedAccount = null;
    }

    /**
     * Returns the path without checking or creating it; returns null when storage is not mounted
     * or the state check throws.
     */
    public static String getUserCacheFolder(Context context) {
	SdkLogger.logDebug(TAG, "getUserCacheFolder Entry!");
	try {
	    if (Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED)) {// find sdcard
		String qianternalFolder = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ CACHE_DIR_NAME;
		return qianternalFolder;
	    }
	} catch (Exception e) {
	    SdkLogger.logError(TAG, "getUserCacheFolder exception", e);
	}
	return null;
    }

    public static String getQtAccount(Context context) {
	SdkLogger.logDebug(TAG, "get QT account entry");
	if (!TextUtils.isEmpty(cachedAccount)) {
	    SdkLogger.logDebug(TAG, "get qt account from cache: "
		    + cachedAccount);
	    return cachedAccount;
	}

	FileReader fReader = null;
	String account = null;
	try {
	    if (Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED)) {
		String qianternalFolder = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ CACHE_DIR_NAME;
		String qpath = qianternalFolder + "/" + CONFIG_FILE;
		File qf = new File(qpath);
		if (qf.exists()) {
		    long length = qf.length();
		    SdkLogger.logDebug(TAG, "file len: " + Long.toString(length));
		    // Files longer than 50 bytes are ignored and the method falls back to the preference.
		    // The CharBuffer is sized from the byte length and filled by one read, which matches
		    // the character count for single-byte content.
		    if (length <= 50) {
			fReader = new FileReader(qf);
			CharBuffer cb = CharBuffer.allocate((int) qf.length());
			fReader.read(cb);
			String strBuffer = new String(cb.array());
			JSONObject obj = new JSONObject(strBuffer);
			account = obj.optString(ACCOUNT_KEY, "");
			SdkLogger.logDebug(TAG, "read qt account: " + account);
		    } else {
			SdkLogger.logDebug(TAG, "file too long!");
		    }
		} else {
		    SdkLogger.logDebug(TAG, "qt account not exist in sdcard");
		}
	    }
	} catch (Exception e) {
	    SdkLogger.logError(TAG, "", e);
	} finally {
	    if (fReader != null) {
		try {
		    fReader.close();
		} catch (Exception e) {
		}
	    }
	}
	// Any empty sdcard result (missing file, oversized file, parse error or an empty "p") falls
	// back to the preference. Whatever comes out, including null, is then cached.
	if (TextUtils.isEmpty(account)) {
	    // read from preference
	    account = PluginPrefs.getPluginString(context, "qt_login_account");
	    SdkLogger.logDebug(TAG, "get from sdcard read preference: "
		    + account);
	}
	cachedAccount = account;
	return account;
    }

    // 是否和过去上次登录的帐号相匹配
    public static boolean isQtAccountMatch(Context context, String strAccount) {
	// False for empty input or when nothing is stored; otherwise the input's MD5 is compared with
	// the stored value ignoring case, so the same hash in a different letter case still matches.
	if (TextUtils.isEmpty(strAccount)) {
	    return false;
	}
	String encodeAccount = Md5Util.md5String(strAccount);
	String oldAccount = getQtAccount(context);
	if (TextUtils.isEmpty(oldAccount)) {
	    return false;
	}
	return encodeAccount.equalsIgnoreCase(oldAccount);
    }

    /**
     * Deletes only the config2 file on the sdcard; the preference and cachedAccount are left
     * untouched.
     */
    public static void clearInfoFile() {
	SdkLogger.logDebug(TAG, "clear infos");
	try {
	    // Clear from sdcard
	    if (Environment.getExternalStorageState().equals(
		    Environment.MEDIA_MOUNTED)) {
		String qianternalFolder = Environment
			.getExternalStorageDirectory()
			+ "/"
			+ CACHE_DIR_NAME;
		String qpath = qianternalFolder + "/" + INFO_FILE;
		File f = new File(qpath);
		if (f.exists()) {
		    f.delete();
		}
	    }
	} catch (Exception e) {
	    SdkLogger.logError(TAG, "clear info exception", e);
	}
    }


    /**
     * Appends the app's package name as a subfolder of the cache folder; the folder is not created
     * here, and null is returned when storage is not mounted.
     */
    public static String getUserPackageFolder(Context context){
    	SdkLogger.logDebug(TAG, "getUserCacheFolder Entry!");
    	try {
    	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {//find sdcard
    	    	String qianternalFolder = Environment.getExternalStorageDirectory()+"/"+CACHE_DIR_NAME+File.separator+context.getPackageName();  
    	    	return qianternalFolder;
    	    }
    	} catch (Exception e) {
    		SdkLogger.logError(TAG, "getUserCacheFolder exception", e);
    	}
    	return null;
    }

}
