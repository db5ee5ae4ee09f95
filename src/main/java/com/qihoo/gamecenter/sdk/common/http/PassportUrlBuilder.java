/*
 * Builds signed, encrypted request URLs for a passport API and decrypts its replies.
 * buildSignedQueryFull sorts the caller's parameters together with added from, v, res_mode and
 * format entries. It MD5-signs the unencoded key=value run plus a secret key, encrypts the
 * URL-encoded query, and appends it to a base URL followed by a plain from parameter.
 * verifyAndDecryptResponse reverses this: it decrypts the query segment of the request URL and, if
 * that segment carried res_mode=1, decrypts the reply with the same key. useAltUrl must have the
 * same value when a URL is built and when it is checked.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通行证接口工具类
 */
public class PassportUrlBuilder {

    private static final String TAG = "QucIntfUtil";

    private static final String HTTPS_API_URL = "https://login.passport.example/api.php?parad=";
    private static final String HTTPS_API_URL_ALT = "https://login.passport.example/api.php?parad=";

    private static final String HTTP_API_URL = "http://login.passport.example/api.php?parad=";
    private static final String HTTP_API_URL_ALT = "http://login.passport.example/api.php?parad=";

    private static final String FROM_PARAM_SEPARATOR = "&from=";

    // 参数加密及返回信息解密key (DES: 8 bytes, also the IV; made by this project, the stand-in server shares it)
    private static final String SIGN_KEY_A = "gcPassA8";
    // 签名key
    private static final String SIGN_KEY_B = "SIGN_KEY_B_PLACEHOLDER";
    // from参数前缀
    private static final String OPEN_PREFIX = "mpc_open_ms_";

    // 参数加密及返回信息解密key (DES: 8 bytes, also the IV; made by this project, the stand-in server shares it)
    private static final String SIGN_KEY_C = "gcPassC8";
    // 签名key
    private static final String SIGN_KEY_D = "SIGN_KEY_D_PLACEHOLDER";
    // from参数前缀
    private static final String YXHEZI_PREFIX = "mpc_yxhezi_and_";

    /**
     * Both tests read the same literal "SOCIAL_PAY", which contains "SOCIAL", so this is false.
     * The helpers below therefore pick SIGN_KEY_D, SIGN_KEY_C and the yxhezi prefix.
     */
    private static final boolean IS_SOCIAL_PAY = "SOCIAL_PAY".toUpperCase().contains("PAY")
            && !"SOCIAL_PAY".toUpperCase().contains("SOCIAL");
    /**
     * Chosen once when the class loads; later changes to the toggle are not seen.
     */
    private static final String HTTPS_API_URL_RUNTIME = (QhSdkToggle.getInstance().isDudai() ? HTTPS_API_URL_ALT : HTTPS_API_URL);
    private static final String HTTP_API_URL_RUNTIME = (QhSdkToggle.getInstance().isDudai() ? HTTP_API_URL_ALT : HTTP_API_URL);
    /**
     * Written by setResMode. When true, building and checking use the HTTP base URL; when false,
     * the HTTPS one.
     */
    private static boolean useAltUrl = false;

    /**
     * 组装参数成为签名的请求字串
     *
     * @param params key/value参数
     * @param appId  应用的appid，作为from参数，若传0，则使用默认
     * @return 通行证请求url
     */
    public static String buildSignedQuery(Map<String, String> params, int appId) {
        // Always requests json format with res_mode=1.
        return buildSignedQueryFormatted(params, appId, "json", true);
    }

    public static String buildSignedQueryWithResMode2(Map<String, String> params, int appId, boolean isEncrypt) {
        // isEncrypt goes straight through as useResMode, so res_mode=1 is added only when it is
        // true.
        return buildSignedQueryFull(params, appId, "json", isEncrypt);
    }
    private static String getSignKey() {
        // The key sets are paired: A with B, and C with D, all selected by the same flag as the
        // from prefix.
        String signKey = (IS_SOCIAL_PAY ? SIGN_KEY_B : SIGN_KEY_D);
        return signKey;
    }

    /**
     * 组装参数成为签名的请求字串
     *
     * @param params key/value参数
     * @param appId  应用的appid，作为from参数，若传0，则使用默认
     * @return 通行证请求url
     */
    public static String buildSignedQueryWithResMode(Map<String, String> params, int appId, boolean isEncrypt) {
        return buildSignedQueryFormatted(params, appId, "json", isEncrypt);
    }

    /**
     * Returns null when params is null or empty, or when appId is negative and params is
     * non-empty.
     */
    private static String buildSignedQueryFull(Map<String, String> params, int appId, String format, boolean useResMode) {
        String rawParams = null;
        if (params != null && params.size() > 0) {
            if (appId < 0) {
                return null;
            }
            // Natural string order, so keys iterate alphabetically; that order fixes both the
            // signature input and the query.
            TreeMap<String, String> allParams = new TreeMap<String, String>(new Comparator<String>() {
                @Override
                public int compare(String s, String t1) {
                    return s.compareTo(t1);
                }
            });

            allParams.putAll(params);
            String fromParam = getFromParam(appId);
            // The added entries overwrite any caller keys named from, v, res_mode or format.
            allParams.put("from", fromParam); // a&b&c...
            String sdkVersion = DeviceUtils.getVersion();
            allParams.put("v", sdkVersion);
            if (useResMode) {
                allParams.put("res_mode", "1");
            }
            if (!TextUtils.isEmpty(format)) {
                allParams.put("format", format);
            }
            StringBuilder unsignedSB = new StringBuilder();
            StringBuilder rawSB = new StringBuilder();
            Iterator<String> i = allParams.keySet().iterator();
            try {
                // Example for {a:"x y"} with appId 7: the signature input starts "a=x
                // yformat=jsonfrom=<prefix>7res_mode=1v=…", with no separators and raw values. The
                // query starts "a=x+y&format=json&from=<prefix>7&res_mode=1&v=…&".
                while (i.hasNext()) {
                    String name = i.next();
                    String value = allParams.get(name);
                    // Null and empty values are both signed and sent as an empty string.
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    String field = new StringBuilder(name).append('=')
                            .toString();
                    unsignedSB.append(new StringBuilder(field).append(value));
                    rawSB.append(new StringBuilder(field).append(encodedValue))
                            .append('&');
                }
            } catch (UnsupportedEncodingException e) {
                SdkLogger.logError(TAG, e.toString());
                return null;
            }
            // The secret key follows the last value, and MD5 is taken over the whole run.
            unsignedSB.append(getSignKey());
            String sig = Md5Util.md5String(unsignedSB.toString());
            // The loop leaves a trailing '&', so the query ends in "&sig=<md5>".
            rawSB.append("sig").append('=').append(sig); // 安全校验串
            SdkLogger.logDebug("TRACE_ACCOUNT", "RawParams=", rawSB.toString());

            // Null if encryption yields an empty string.
            rawParams = buildPassportUrl(rawSB.toString(), fromParam);
        }
        return rawParams;
    }
    /**
     * 组装参数成为签名的请求字串
     *
     * @param params key/value参数
     * @param appId  应用的appid，作为from参数，若传0，则使用默认
     * @return 通行证请求url
     */
    public static String buildSignedQueryFormatted(Map<String, String> params, int appId, String format, boolean useResMode) {

        return buildSignedQueryFull(params, appId, format, true);
    }

    /**
     * 指定res_mode=1后，使用该字段验证和解析返回结果
     *
     * @param url      请求的url，用来判断是否需要res_mode=1的响应
     * @param httpResp 网络请求返回的结果
     */
    public static String verifyAndDecryptResponse(String url, String httpResp) {
        SdkLogger.logDebug(TAG, "url=", url);
        // A reply is decrypted only if the request URL is recognised as a res_mode=1 request;
        // otherwise it passes through unchanged.
        if (isResModeUrl(url)) {
            return (decryptResponse(httpResp));
        }
        return (httpResp);
    }

    /**
     * 根据指定的res_mode=1，解析返回值
     *
     * @param encrytResp
     */
    private static String decryptResponse(String encrytResp) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(encrytResp)) {
            return encrytResp;
        }
        return Crypto.decryptBase64Des(encrytResp, getDecryptKey());
    }

    public static String getAppSignature(Context context) {
        // Decrypts the device signature hash with the same key as replies; an empty hash comes
        // back unchanged.
        String sigHash = DeviceUtils.getSignatureHash(context);
        return decryptResponse(sigHash);
    }

    public static String getFromParam(int appid) {
        // For example, 12 gives prefix+"12", while 0 or a negative value gives prefix+"default".
        if (appid > 0) {
            return getFromPrefix() + appid;
        }
        return getFromPrefix() + "default";

    }

    public static String getDecryptKey() {
        // Used to encrypt the request query, to decrypt the query segment in isResModeUrl, and to
        // decrypt replies.
        String decryptKey = (IS_SOCIAL_PAY ? SIGN_KEY_A : SIGN_KEY_C);
        return decryptKey;
    }

    public static void setResMode(boolean value) {
        // Sets useAltUrl: true makes later builds and checks use the HTTP base URL, false the
        // HTTPS one.
        useAltUrl = value;
    }

    private static boolean isResModeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String PASSPORT_URL = (useAltUrl ? HTTP_API_URL_RUNTIME : HTTPS_API_URL_RUNTIME);
        // Returns false if the URL was built under the other useAltUrl setting.
        if (!url.startsWith(PASSPORT_URL)) {
            return false;
        }
        // The encrypted segment runs from the end of the base URL to the last "&from=", which
        // buildPassportUrl appends after it.
        int paramStartPosition = url.indexOf(PASSPORT_URL) + PASSPORT_URL.length();
        int paramEndPosition = url.lastIndexOf(FROM_PARAM_SEPARATOR);
        if ((paramStartPosition > 0)
                && (paramEndPosition > 0)
                && (paramEndPosition > paramStartPosition)) {
            String params = url.substring(paramStartPosition, paramEndPosition);
            SdkLogger.logDebug(TAG, "params=", params);
            String decryptedParams = Crypto.urlDecryptDes(params, getDecryptKey());
            SdkLogger.logDebug(TAG, "params=", decryptedParams);
            // from and format sort before res_mode, and v after it. A query built with res_mode
            // therefore always holds "&res_mode=1&v=", so both '&' are present.
            if (decryptedParams.contains("&res_mode=1&")) {
                return true;
            }
        }
        return false;
    }

    private static String buildPassportUrl(String rawParams, String fromParam) {
        String qihuLoginUrl = null;
        String encryptedParams = Crypto.encryptUrlParams(rawParams, getDecryptKey());
        if (!TextUtils.isEmpty(encryptedParams)) {
            StringBuilder urlSB = new StringBuilder();
            urlSB.append(useAltUrl ? HTTP_API_URL_RUNTIME : HTTPS_API_URL_RUNTIME);
            urlSB.append(encryptedParams);
            // from is appended in plain text after the encrypted segment; isResModeUrl finds the
            // end of that segment by the last "&from=".
            urlSB.append(FROM_PARAM_SEPARATOR).append(fromParam);
            qihuLoginUrl = urlSB.toString();
            SdkLogger.logDebug(TAG, "passportUrl=", qihuLoginUrl);
        }
        return qihuLoginUrl;
    }

    /**
     * 获取from参数的前缀，与签名key有一对一映射关系
     */
    private static String getFromPrefix() {
        String fromPrefix = (IS_SOCIAL_PAY ? OPEN_PREFIX : YXHEZI_PREFIX);
        return fromPrefix;
    }

}
