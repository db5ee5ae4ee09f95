/*
 * Reads a JSON info file named after the game package from a fixed external-storage directory,
 * decodes its fields into LoginInfo2, and builds DES-encrypted, Base64-encoded payloads for
 * heartbeat and pay messages. getBid is the only parser, and the field accessors (getHmyBid,
 * getHmyChannelId, getHmyFrom, getChannelId, getCid, getExtJsonPath, getCidFilePath) reread and
 * reparse the file on every call, returning "" when it does not parse. Info versions 1.1.0 and
 * 1.2.0 store token, channel id, secret key and bid as Base64 DES ciphertext under DES_KEY, while
 * an empty or 1.0.0 version keeps them plain. Outgoing payloads are encrypted with the file's
 * secret key, or with DEFAULT_KEY when that key is empty. The message URL appends the bid, the cid
 * from a separate cid file and an MD5 of the IMEI to a base URL read from an ext.json file.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class HmyUtils {
    /**
     * Fallback key for outgoing payloads when the info file gives no secret key; encryptDes2 uses
     * the key bytes both as the DES key and as the CBC IV, so a key must be exactly 8 bytes long.
     */
    public static final String DEFAULT_KEY = "KEY_PH02";
    /**
     * Used only by decryptFieldValue to decode the encrypted fields of version 1.1.0 and 1.2.0
     * info files; it is never used for outgoing payloads.
     */
    public static final String DES_KEY = "KEY_PH01";

    /**
     * Tag passed to SdkLogger when building or encrypting a payload fails.
     */
    private static String logTag = HmyUtils.class.getSimpleName();
    /**
     * Info-file version whose token, channel id, secret key and bid are stored unencrypted; getBid
     * treats an empty version the same way.
     */
    public static final String VERSION_1_0_0 = "1.0.0";
    /**
     * Versions 1.1.0 and 1.2.0 both mean the four sensitive fields are Base64 DES ciphertext;
     * getBid compares against literal strings with the same text.
     */
    public static final String VERSION_1_1_0 = "1.1.0";
    public static final String VERSION_1_2_0 = "1.2.0";

    //获取支付标识
    public static int getPayActionFlag(Context mContext, boolean isHmyCps, String channelId) {
        if (EmulatorUtils.isHaimaCloudPlay(channelId, isHmyCps)) {
            String payAction = getCidFilePath(mContext);
            getExtJsonPath(mContext);
            if ("1".equals(payAction)) {
                return 1;
            } else {
                return 0;
            }
        }
        return -1;
    }


    /**
     * 获取海马玩用户id
     */
    public static String getHmyBid(Context context) {
        DebugLog.log("start getHmyBid...");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        if (TextUtils.isEmpty(loginInfo.version) || "1.0.0".equalsIgnoreCase(loginInfo.version)) {
            loginInfo.bid = "0F78552441C";
        }
        DebugLog.log("start getHmyBid bid end =" + loginInfo.bid);
		return loginInfo.bid;
    }


    /**
     * 获取海马玩渠道
     */
    public static String getHmyChannelId(Context context) {
        DebugLog.log("getHmyChannelValue start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        DebugLog.log("getHmyChannelValue channelid=" + loginInfo.channelId);
		return loginInfo.channelId;
    }

    /**
     * 取hmy cid 文件的path
     * 输入上下文 返回String
     */
    private static String getCidFilePath2(Context context) {
        String packageName;
        //pkg 为游戏包名
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            packageName = "";
        }
        String hmyUidPath = "/sdcard/hmcp-apkinfos/" + packageName + "-cid";

        return hmyUidPath;
    }

    /**
     * 从sdcard上获取cid值
     * @param context
     * @return cid
     */
    public static String getHmyCid(Context context) {
        DebugLog.log("===========getHmyCidValue start========="+context);
        String cid = "";
        try {
            String cidJsonPath = getCidFilePath2(context);
            DebugLog.log("===========getHmyCidValue cidFilePath========="+cidJsonPath);
            String cidStr = FileUtil.readTextFile(new File(cidJsonPath));
            DebugLog.log("===========getHmyCidValue cidFilePath cidStr========="+cidStr);
            String[] tempArray = cidStr.split(",");
			if (tempArray != null && tempArray.length > 0) {
				cid = tempArray[0].trim();
			} else {
				cid = "";
			}
        } catch (Exception e) {
            cid = "";
        }
        cid = cid.trim();
        DebugLog.log("===========getHmyCidValue cidFilePath cid value ========="+cid);
        return cid.trim();
    }
    /**
     * 获取ext.json文件的path
     */
    private static String getExtJsonPath2(Context context) {
        String bid = getHmyBid(context);
        DebugLog.log("start getHmyExtjsonPath bid="+bid);
        String path = "/sdcard/hmcp-apkinfos/"+bid+"/"+getHmyCid(context)+"-ext.json";
        return path;
    }
    /**
     * 获取海马玩渠道
     */
    public static String getHmyFrom(Context context) {
        DebugLog.log("getHmyFrom start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        DebugLog.log("getHmyFrom from=" + loginInfo.from);
		return loginInfo.from;
    }

    /**
     * Path "<dir>/<package>.info", shared by getBaseUrl, which reads it, and getInfoFilePath,
     * which rewrites it; a failed getPackageName yields "<dir>/.info".
     */
    private static String getInfoFilePath2(Context context) {
        String packageName;
        //pkg 为游戏包名
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            packageName = "";
        }
        String hmyInfoPath = "/sdcard/hmcp-apkinfos/" + packageName + ".info";
        DebugLog.log("pkg getHmyInfoPath hmyInfoPath ="+hmyInfoPath);
        return hmyInfoPath;
    }
    /**
     * Returns the whole info file text, trimmed, for getBid to parse as JSON; any read exception
     * gives "".
     */
    private static String getBaseUrl(Context context) {
        String info = "";
        try {
            String jsonInfoPath = getInfoFilePath2(context);
            DebugLog.log("getHmyInfoValue cidFilePath="+jsonInfoPath);
            String jsonStr = FileUtil.readTextFile(new File(jsonInfoPath)).trim();

            info = jsonStr;
            DebugLog.log("getHmyInfoValue 11info 是否为空？"+TextUtils.isEmpty(info));
        } catch (Exception e) {
            info = "";
        }
        return info;
    }
    /**
     * Returns null for a null context, an empty file, invalid JSON or an unrecognized version.
     * Decryption failures do not reach the catch, because decryptFieldValue turns them into ""
     * fields.
     */
    public static LoginInfo2 getBid(Context context) {
        DebugLog.log("getHmyLoginInfo start ctx="+context);
        if (context == null) {
            return null;
        }
        String loginInfo = getBaseUrl(context);
        DebugLog.log("getHmyLoginInfo info 是否为空？"+TextUtils.isEmpty(loginInfo));
        if (TextUtils.isEmpty(loginInfo)) {
            return null;
        }
        try {
            LoginInfo2 info = new LoginInfo2();
            JSONObject jsonObject = new JSONObject(loginInfo);
            info.version = JsonUtils.optString(jsonObject, "version");
            info.token = JsonUtils.optString(jsonObject, "token");
            info.channelId = JsonUtils.optString(jsonObject, "channelid");
            info.secretKey = JsonUtils.optString(jsonObject, "secretkey");
            info.from = JsonUtils.optString(jsonObject, "from");
            info.payAction = JsonUtils.optString(jsonObject, "payaction");
            info.bid = JsonUtils.optString(jsonObject, "bid");
            // The version is compared case-insensitively; a missing version is handled like 1.0.0
            // and leaves every field as read.
            if (TextUtils.isEmpty(info.version) || "1.0.0".equalsIgnoreCase(info.version)) {
                //token secretkey不解密
            } else if ("1.1.0".equalsIgnoreCase(info.version) || "1.2.0".equalsIgnoreCase(info.version)) {
                // Only token, channelId, secretKey and bid are decrypted; version, from and
                // payAction stay as plain text.
                DebugLog.log("start szhmy version decry123...");
                info.token = decryptFieldValue(info.token);
                DebugLog.log("info decry token 是否为空？" + TextUtils.isEmpty(info.token));
                info.channelId = decryptFieldValue(info.channelId);
                DebugLog.log("info decry channelid=" + info.channelId);
                info.secretKey = decryptFieldValue(info.secretKey);
                DebugLog.log("info decry secretkey 是否为空？" + TextUtils.isEmpty(info.secretKey));
                info.bid = decryptFieldValue(info.bid);
                DebugLog.log("info decry bid=" + info.bid);
            } else {
                return null;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * 获取海马玩token
     * @param context
     * @return
     */
    public static String getChannelId(Context context) {
        DebugLog.log("getHmyLoginToken start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        DebugLog.log("getHmyLoginToken tk 是否为空？" + TextUtils.isEmpty(loginInfo.token));

		return loginInfo.token;
    }

    /**
     * 取hmy info 的payaction
     * 输入上下文 返回String
     */
    private static String getCidFilePath(Context context) {
        DebugLog.log("getHmyPayAction start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}

        DebugLog.log("getHmyPayAction payaction=" + loginInfo.payAction);

		return loginInfo.payAction;
    }

    /**
     * 获取海马玩key
     * @param context
     * @return
     */
    public static String getCid(Context context) {
        DebugLog.log("getHmySecretKey start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        DebugLog.log("getHmySecretKey secretkey 是否为空？" + TextUtils.isEmpty(loginInfo.secretKey));

		return loginInfo.secretKey;
    }

    /**
     * 取hmy info 的version
     * 输入上下文 返回String
     */
    public static String getExtJsonPath(Context context) {
        DebugLog.log("getHmyVersion start");
        LoginInfo2 loginInfo = getBid(context);
		if (loginInfo == null) {
			return "";
		}
        DebugLog.log("getHmyVersion end =" + loginInfo.version);

		return loginInfo.version;
    }

    /**
     * 构建支付心跳加密的字符串
     * @return
     */
    public static String getFrom(Context context) {
        if (EmulatorUtils.isEmulator()) {
            return "";
        }
        DebugLog.log("上传支付心跳的 数据 postToHmyPayMsg start");
        String value = readInfo(context);
        DebugLog.log("上传信息加密前："+value);
        DebugLog.log("上传信息加密前length："+value.length());
        //从hmy sdcard的info文件里取secretKey的值作为秘钥，当不存在时，用默认提供的秘钥加密
        String cid = getCid(context);
        cid = TextUtils.isEmpty(cid)?DEFAULT_KEY:cid;
        DebugLog.log("上传信息加密的key是否为空？"+TextUtils.isEmpty(cid));
        // decryptBase64String encrypts and Base64-encodes here; its result is never null, so the
        // length call below cannot fail.
        value = decryptBase64String(value, cid);
        DebugLog.log("上传信息加密后end："+value);
        DebugLog.log("上传信息加密后length："+value.length());
        return value;
    }

    /**
     * Rewrites the info file with "token" set to "" and the other fields kept; it does nothing
     * when the file is empty and swallows every exception. Afterwards getChannelId returns "",
     * since an empty field decrypts to "".
     */
    public static void getInfoFilePath(Context context) {
        try {
            String loginInfo = getBaseUrl(context);
            if (TextUtils.isEmpty(loginInfo)) {
				return;
			}
            JSONObject jsonObject = new JSONObject(loginInfo);
            jsonObject.put("token", "");
            DebugLog.log("info parent length="+jsonObject.toString().length());
            String hmyInfoPath = getInfoFilePath2(context);
            FileUtil.writeTextFile(new File(hmyInfoPath), jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Builds {"phone_assistant":{"pay":1},"gameinfo":{...},"otherinfo":{...}}; if any getter
     * throws, the error is logged and the JSON built up to that point is returned.
     */
    private static String readInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject paramJson = new JSONObject();
            paramJson.putOpt("pay", 1);
            jsonObject.put("phone_assistant", paramJson);

            JSONObject gameInfoParam = new JSONObject();
            // The millisecond timestamp makes each payload different even when the device and game
            // data are the same.
            gameInfoParam.putOpt("g_timestamps", System.currentTimeMillis());
            gameInfoParam.putOpt("g_pkgname", DeviceUtils.getPackageName(context));
            gameInfoParam.putOpt("g_appname", DeviceUtils.getAppName(context));
            gameInfoParam.putOpt("g_gamever", SocialUtils.getAppVersionName(context));
            gameInfoParam.putOpt("g_appkey", DeviceUtils.getAppKey(context));
            gameInfoParam.putOpt("g_sdkver", DeviceUtils.getSdkVersion());
            jsonObject.put("gameinfo", gameInfoParam);

            JSONObject otherInfoParam = new JSONObject();
            otherInfoParam.putOpt("o_m2", DeviceUtils.getM2(context));
            otherInfoParam.putOpt("o_nettype", String.valueOf(SocialUtils.getCurrentNetworkType(context)));
            jsonObject.put("otherinfo", otherInfoParam);
        } catch (Throwable e) {
            SdkLogger.logError(logTag, e);
        }
        return jsonObject.toString();
    }

    /**
     * DES加密
     *
     * @return byte[] 加密后的数据内容
     */
    public static byte[] encryptDes2(byte[] encryptData, byte[] encryptKey) {
        try {
            if (null != encryptData && encryptData.length > 0) {
                IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
                SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
                Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
                return cipher.doFinal(encryptData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
    /**
     * Same structure as readInfo but without the phone_assistant block; used by encryptHeartbeat
     * for timed heartbeats.
     */
    private static String buildHeartbeatJson2(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject gameInfoParam = new JSONObject();
            gameInfoParam.putOpt("g_timestamps", System.currentTimeMillis());
            gameInfoParam.putOpt("g_pkgname", DeviceUtils.getPackageName(activity));
            gameInfoParam.putOpt("g_appname", DeviceUtils.getAppName(activity));
            gameInfoParam.putOpt("g_gamever", SocialUtils.getAppVersionName(activity));
            gameInfoParam.putOpt("g_appkey", DeviceUtils.getAppKey(activity));
            gameInfoParam.putOpt("g_sdkver", DeviceUtils.getSdkVersion());
            jsonObject.put("gameinfo", gameInfoParam);

            JSONObject otherInfoParam = new JSONObject();
            otherInfoParam.putOpt("o_m2", DeviceUtils.getM2(activity));
            otherInfoParam.putOpt("o_nettype", String.valueOf(SocialUtils.getCurrentNetworkType(activity)));
            jsonObject.put("otherinfo", otherInfoParam);
        } catch (Throwable e) {
            SdkLogger.logError(logTag, e);
        }
        return jsonObject.toString();
    }
    /**
     * Reads baseUrl from ext.json and appends "/messageService/send/<bid>/<cid>/<md5 of IMEI>";
     * File.separator is "/" on Android. It returns "" when the file or baseUrl is empty. If an
     * exception occurs after baseUrl was read, the bare baseUrl is returned without the suffix.
     */
    public static String getHmyBaseUrl(Context context) {
        DebugLog.log("===========getHmyBaseUrl start========="+context);
        String baseUrl = "";
        try {
            String baseUrlFilePath = getExtJsonPath2(context);
            DebugLog.log("===========getHmyBaseUrl baseUrlFilePath========="+baseUrlFilePath);
            String jsonContent = FileUtil.readTextFile(new File(baseUrlFilePath));
            DebugLog.log("===========getHmyBaseUrl baseUrlFilePath jsonContent========="+jsonContent);
            if (TextUtils.isEmpty(jsonContent)) {
                return baseUrl;
            }
            JSONObject jsonObject = new JSONObject(jsonContent);
            baseUrl = JsonUtils.optString(jsonObject, "baseUrl");
            DebugLog.log("===jsonContent 解析 baseUrl="+baseUrl);
            if (TextUtils.isEmpty(baseUrl)) {
                return "";
            }
            String imei_md5 = Md5Util.md5String(SensitiveInfoStore.getImei(context));
            String bid = getHmyBid(context);
            DebugLog.log("getHmyBaseUrl bid="+bid);
            baseUrl = baseUrl+"/messageService/send/"+bid+ File.separator+getHmyCid(context) + File.separator +imei_md5;
            DebugLog.log("getHmyBaseUrl final url temp = " + baseUrl);
        } catch (Exception e) {
        }

        return baseUrl.trim();
    }

    /**
     * DES-encrypts the default-charset bytes of the input and Base64-encodes them with flags 0
     * (Base64.DEFAULT), which breaks lines every 76 characters and adds a trailing newline.
     * Returns "" for empty input or key, or when encryption fails.
     */
    public static String decryptBase64String(String encryptString, String encryptKey) {

        if (TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(encryptKey)) {
            return "";
        }
        String decryptData = "";
        try {
            byte[] data = encryptString.getBytes();
            byte[] key = encryptKey.getBytes();
            byte[] encrypted = encryptDes2(data, key);
            encrypted = Base64.encode(encrypted, 0);
            decryptData = new String(encrypted);
        } catch (Throwable e) {
            SdkLogger.logError(logTag, "", e);
        }
        return decryptData;
    }
    /**
     * Reverses decryptBase64String: Base64-decodes, then DES-decrypts. A wrong key or a bad
     * padding makes decryptDes return null, and the resulting exception is caught, so the method
     * returns "".
     */
    public static String decryptBase64String2(String encryptString, String encryptKey) {

        if (TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(encryptKey)) {
            return "";
        }
        String decryptData = "";
        try {
            byte[] data = encryptString.getBytes();
            byte[] key = encryptKey.getBytes();
            data = Base64.decode(data, 0);
            byte[] decrypted = decryptDes(data, key);
            decryptData = new String(decrypted);
        } catch (Throwable e) {
        }
        return decryptData;
    }

    /**
     * 构建定时加密的字符串
     * @param activity
     * @return
     */
    public static String encryptHeartbeat(Activity activity) {
        if (EmulatorUtils.isEmulator()) {
            return "";
        }
        DebugLog.log(" 定时心跳 postToHmyMsg ");
        String testData = buildHeartbeatJson2(activity);
        DebugLog.log("上传心跳信息加密前："+testData);
        //加密
        String key = getCid(activity);//从hmy sdcard的info文件里取secretKey的值作为秘钥，当不存在时，用默认提供的秘钥加密
        key = TextUtils.isEmpty(key)?DEFAULT_KEY:key;
        testData = decryptBase64String(testData, key);
        DebugLog.log("上传信息加密后："+testData);
        return testData;

    }
    /**
     * DES解密
     * @param encryptData
     * @param encryptKey
     * @return
     */
    public static byte[] decryptDes(byte[] encryptData, byte[] encryptKey){
        try {
            if(null != encryptData && encryptData.length > 0){
            	IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
            	SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
            	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            	cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);             
            	return cipher.doFinal(encryptData);
            }
        }catch (Throwable e) { }
        
        return null;
    }
    /**
     * Encrypts JSON text supplied by the caller with the secret key or DEFAULT_KEY; unlike getFrom
     * it has no emulator check. Empty input returns "".
     */
    public static String encryptJson2(Context context, String encryptJson) {

        DebugLog.log("加密前=" + encryptJson);
        if (TextUtils.isEmpty(encryptJson)) {
            return "";
        }
        //加密
        String key = getCid(context);//从hmy sdcard的info文件里取secretKey的值作为秘钥，当不存在时，用默认提供的秘钥加密
        key = TextUtils.isEmpty(key) ? DEFAULT_KEY : key;

        String finalValue = decryptBase64String(encryptJson, key);
        DebugLog.log("加密后=" + finalValue);
        return finalValue;
    }


    /**
     * 解密单个字段
     * @param encryptStr 加密的字符串
     * @return 解密后的字符串
     */
    private static String decryptFieldValue(String encryptStr) {
        if (TextUtils.isEmpty(encryptStr)) {
            return "";
        }

        String result = "";
        try {
            result = decryptBase64String2(encryptStr, DES_KEY);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Base64 & DES
     * @param encryptData
     * @param encryptKey
     * @return
     */
    public static byte[] decryptBase64Des(byte[] encryptData, byte[] encryptKey){
        try {
            if(null != encryptData && encryptData.length > 0){
            	// base64 解码
            	byte[] data = Base64.decode(encryptData, 0);
            	IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
            	SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
            	Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            	cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);                          
            	return cipher.doFinal(data);
            }
        }catch (Throwable e) {
        }
        
        return null;
    }
    
    /**
     * Base64 & DES
     * @param encryptString
     * @param encryptKey
     * @return
     */
    public static String decryptString(String encryptString, String encryptKey){
    	
    	if(TextUtils.isEmpty(encryptString) || TextUtils.isEmpty(encryptKey)){
    		return "";
    	}
    	
    	String decryptData = "";
    	try {
    		byte[] data = encryptString.getBytes();
    		byte[] key = encryptKey.getBytes();    		
    		byte[] decrypted = decryptDes(Base64.decode(data, 0), key);
    		decryptData = new String(decrypted);
		} catch (Throwable e) {}
    	
    	return decryptData;
    }

    /**
     * getBid creates a new holder on every call, so changing its fields never affects later calls.
     * For 1.1.0/1.2.0 files, token, channelId, secretKey and bid hold decrypted text.
     */
    public static class LoginInfo2 {
        public String token = null;
        public String version = null;
        public String channelId = null;
        public String secretKey = null;
        public String from = null;
        public String payAction = null;
        public String bid = null;
    }
}
