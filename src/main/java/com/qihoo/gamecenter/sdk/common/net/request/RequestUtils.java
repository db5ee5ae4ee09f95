/*
 * Builds signed and encrypted request URLs, and reverses the DES and Base64 encoding of replies.
 * Each buildUrl overload calls buildParams or buildParamMap. These put the key, after
 * RsaUtil.rsaEncrypt, into the query as rkey, sign the query plus any POST values with buildSign,
 * then DES-encrypt sign and the extra sign values through encryptParams and encryptDES and Base64
 * them into signid. decryptBase64 undoes this with decryptDES and the same key. The List overloads
 * keep caller order and repeated names, while the HashMap overloads keep neither. Only static
 * constants are held, so calls share no state.
 */
package com.qihoo.gamecenter.sdk.common.net.request;

import android.text.TextUtils;

import android.util.Base64;
import com.qihoo.http.request.crypto.RsaUtil;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class RequestUtils {
    /**
     * Log tag passed to SdkLogger when encryptDES fails.
     */
    public static final String TAG = "Utils";

    /**
     * Upper-case digits, so toHex writes A to F rather than a to f.
     */
    private static final char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static final String ENCODING_UTF8 = "UTF-8";

    /**
     * CBC needs an 8-byte IV. PKCS5 padding always adds 1 to 8 bytes, so 13 bytes encrypt to 16
     * and 16 bytes encrypt to 24.
     */
    private static final String CIPHER_TRANSFORMATION = "DES/CBC/PKCS5Padding";

    /**
     * 将字节数组转成十六进制字符串
     *
     * @param data 字节数组
     * @return 十六进制字符串
     */
    public static String toHex(byte[] data) {
        // Two hex digits per byte, so 16 bytes give 32 characters.
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // Masking before shifting removes Java's sign extension. Byte 0xAB is -85: (-85 &
            // 0xF0) >>> 4 is 10, giving 'A', and -85 & 0x0F is 11, giving 'B'.
            sb.append(HEX_CHARS[(data[i] & 0xF0) >>> 4]);
            sb.append(HEX_CHARS[(data[i] & 0x0F)]);
        }
        return sb.toString();
    }

    /**
     * 产生一个随机十六进制串
     *
     * @return 随机串
     */
    public static String randomHex() {
        try {
            // SecureRandom.getInstance throws NoSuchAlgorithmException when no SHA1PRNG provider
            // exists, which leads to the fallback below.
            SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
            byte bytes[] = new byte[16];
            random.nextBytes(bytes);
            return toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal millisecond count, digits rather than random bytes.
            return Long.toString(System.currentTimeMillis());
        }
    }

    /**
     * 获取uuid
     *
     * @return uuid
     */
    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 获取短id
     *
     * @return 短id, 长度为8
     */
    public static String randomShortId() {
        // Keeps the first 8 of randomHex's 32 hex digits, or the leading 8 digits of the
        // millisecond count when the fallback was used.
        return randomHex().substring(0, 8);
    }

    /**
     * 计算签名
     *
     * @param paramsList 参数列表
     * @return 签名
     */
    public static String buildSign(List<Param> paramsList) {
        // Each Param becomes name+value, and the strings are sorted, joined with no separator and
        // hashed. For example, (b,2) and (a,1) give "b2" and "a1", sorted to "a1b2". A null list
        // signs the empty string.
        List<String> paramStrings = new ArrayList<String>();
        if (paramsList == null)
            paramsList = new ArrayList<Param>();
        for (Param p : paramsList) {
            paramStrings.add(p.toString());
        }
        // String order compares UTF-16 code units, so upper-case names sort before lower-case ones
        // ('Z' is 90, 'a' is 97).
        Collections.sort(paramStrings);
        StringBuilder sb = new StringBuilder();
        for (String s : paramStrings) {
            sb.append(s);
        }
        return Md5Util.md5String(sb.toString());
    }

    /**
     * 用DES算法加密数据
     *
     * @param source 待加密数据
     * @param key    密钥
     * @return 加密后的字节
     */
    public static byte[] encryptDES(byte[] source, byte[] key) {
        try {
            byte[] encode = null;
            // Null or empty input skips the cipher and returns null, not an empty array.
            if (source != null && source.length > 0) {
                // The key serves as both DES key and IV, so it must be exactly 8 bytes. Any other
                // length makes init throw, and the method then logs and returns null.
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                encode = cipher.doFinal(source);
            }
            return encode;
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "encryptDES error: ", e);
        }
        return null;
    }

    /**
     * 将参数拼成 name=value&... 后用key做DES加密
     *
     * @param params 参数列表
     * @param key    密钥
     * @return 加密后的字节
     */
    public static byte[] encryptParams(List<Param> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.size(); i++) {
            Param p = params.get(i);
            // Values go in raw, not URL-encoded, and pairs keep list order: [(sign,x),(a,1)]
            // becomes "sign=x&a=1".
            sb.append(p.getName() + "=" + p.getValue());
            if (i != params.size() - 1) {
                sb.append("&");
            }
        }
        // getBytes with no charset uses the platform default for both the text and the key.
        return encryptDES(sb.toString().getBytes(), key.getBytes());
    }


    /**
     * 从参数列表构造一个请求体
     */
    public static List<Param> buildParams(final String urlBase, List<Param> getParams, List<Param> postParams, List<Param> signParams, String key) {
        if (getParams == null) {
            getParams = new ArrayList<Param>();
        }

        List<Param> params = new ArrayList<Param>();

        // The plain key is sent as rkey after RsaUtil.rsaEncrypt and also encrypts signid below.
        // rkey is appended to the caller's own getParams list whenever one is passed.
        String rkey = RsaUtil.rsaEncrypt(key);
        // rkey=+base64EncodedKeyString
        getParams.add(new Param("rkey", rkey));

        // rkey is already in getParams at this point, so the signature covers it.
        String sign = null;
        // POST values only feed the signature and never appear in the URL or in signid. The copy
        // leaves both input lists unchanged and keeps duplicate names.
        if (postParams != null && !postParams.isEmpty()) {
            //带了POST参数
            List<Param> paramCopy = new ArrayList<Param>();
            paramCopy.addAll(getParams);
            paramCopy.addAll(postParams);
            sign = buildSign(paramCopy);
        } else {
            sign = buildSign(getParams);
        }
        List<Param> postDatas = new ArrayList<Param>();
        //sign=
        postDatas.add(new Param("sign", sign));
        // sign is always first, followed by signParams in their order, so encryptParams always has
        // text to encrypt.
        if (signParams != null && !signParams.isEmpty()) {
            postDatas.addAll(signParams);
        }

        byte[] postByteData = encryptParams(postDatas, key);
        // Base64.DEFAULT wraps lines with newline characters. They stay in signid, and buildUrl
        // percent-encodes them.
        String base64Post = new String(Base64.encode(postByteData, Base64.DEFAULT));
        //&signid=
        StringBuilder url = new StringBuilder();
        // No separator is inserted after urlBase, so it must already end with whatever precedes
        // the first pair, such as '?'.
        url.append(urlBase);
        int getSize = getParams.size();
        for (int i = 0; i < getSize; i++) {
            // A null or empty value becomes "name=". Other values are percent-encoded by
            // URLEncoder, which writes spaces as '+'. rkey was appended last, so it is the final
            // pair.
            if (TextUtils.isEmpty(getParams.get(i).getValue())) {
                url.append(getParams.get(i).getName() + "=");
            } else {
                url.append(getParams.get(i).getName() + "=" + URLEncoder.encode(getParams.get(i).getValue()));
            }
            if (i != getSize - 1) {
                url.append("&");
            }
        }
        // The result always holds exactly two entries, url then signid, and buildUrl relies on
        // that order.
        Param getParam = new Param("url", url.toString());
        params.add(getParam);
        Param postParam = new Param("signid", base64Post);
        params.add(postParam);

        return params;
    }

    /**
     * Mutable name/value pair used by the List-based builders, where list order is kept and names
     * may repeat.
     */
    public static class Param {
        private String name;
        private String value;

        public Param(String name, String value) {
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
            // Sign form is the name followed directly by the value, or the name alone when the
            // value is null or empty: ("uid","42") gives "uid42".
            return TextUtils.isEmpty(value) ? name : name + value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
    /**
     * 用DES算法解密数据
     *
     * @param source 待解密数据
     * @param key    密钥
     * @return 解密后的字节
     */
    public static byte[] decryptDES(byte[] source, byte[] key) {
        try {
            byte[] encode = null;
            // Mirrors encryptDES with the same 8-byte key-and-IV rule. Any failure, such as a
            // wrong key or bad padding, returns null with nothing logged.
            if (source != null && source.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec skeySpec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                encode = cipher.doFinal(source);
            }
            return encode;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 从参数列表拼出带signid的完整请求地址
     */
    public static String buildUrl(final String urlBase, List<Param> getParams, List<Param> postParams, List<Param> signParams, String key) {
        StringBuilder request = new StringBuilder();
        List<Param> params = buildParams(urlBase, getParams, postParams, signParams, key);
        // buildParams always returns the two entries, so the result is the url, then "&signid=",
        // then the encoded Base64 text.
        if (params != null && params.size() == 2) {
            request.append(params.get(0).getValue());
            request.append("&");
            if (TextUtils.isEmpty(params.get(1).getValue())) {
                request.append(params.get(1).getName() + "=");
            } else {
                request.append(params.get(1).getName() + "=" + URLEncoder.encode(params.get(1).getValue()));
            }
        }
        return request.toString();
    }

    /**
     * 用DES算法解密Base64编码的字符串，失败时尝试按JSON原样返回
     *
     * @param base64Data Base64编码的字符串
     * @param key        密钥
     * @return 解密后的字符串
     */
    public static String decryptBase64(String base64Data, String key) {
        try {
            // Text that is not valid Base64 lands in the catch. So does a decryption that returns
            // null, because new String then throws a NullPointerException.
            byte[] keyEntity = Base64.decode(base64Data, Base64.DEFAULT);
            //解码keyEntity
            return new String(decryptDES(keyEntity, key.getBytes()), ENCODING_UTF8);
        } catch (Exception e) {
            try {
                // Fallback for an unencrypted body: valid JSON comes back re-serialized without
                // its whitespace, and anything else falls through to be returned unchanged.
                return new JSONObject(base64Data).toString();
            } catch (Exception ex) {
            }
        }
        return base64Data;
    }

    /**
     * 计算签名
     * 计算规则如下：
     * 1)对所有键非空的参数拼成 key+value（value为null时按空串处理），排序后直接拼接，不需要连接符。
     * 2)对 1 得到的字符串进行md5。
     *
     * @param paramsMap 参数列表
     * @return 签名
     */
    public static String buildSign(HashMap<String, String> paramsMap) {
        List<String> paramStrings = new ArrayList<String>();
        if (paramsMap == null) {
            paramsMap = new HashMap<String, String>();
        }
        // Map iteration order does not affect the result, because the strings are sorted before
        // hashing.
        Iterator iter = paramsMap.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                value = "";
            }
            // Entries with a null or empty key are left out, and a null value counts as empty, so
            // {"a":null} signs "a".
            if (!TextUtils.isEmpty(key)) {
                paramStrings.add(key + value);
            }
        }
        Collections.sort(paramStrings);
        StringBuilder sb = new StringBuilder();
        for (String s : paramStrings) {
            sb.append(s);
        }
        return Md5Util.md5String(sb.toString());
    }


    /**
     * 从参数列表构造一个请求体
     */
    public static HashMap<String, String> buildParamMap(final String urlBase, HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap, HashMap<String, String> signParamsMap, String key) {
        // Same flow as buildParams on HashMaps. rkey is put into the caller's map and replaces any
        // rkey already there.
        if (getParamsMap == null) {
            getParamsMap = new HashMap<String, String>();
        }

        HashMap<String, String> params = new HashMap<String, String>();

        String rkey = RsaUtil.rsaEncrypt(key);
        // rkey=+base64EncodedKeyString
        getParamsMap.put("rkey", rkey);

        String sign;
        // When a name is in both maps, putAll leaves the POST value in the signed copy.
        if (postParamsMap != null && !postParamsMap.isEmpty()) {
            //带了POST参数
            HashMap<String, String> paramCopy = new HashMap<String, String>();
            paramCopy.putAll(getParamsMap);
            paramCopy.putAll(postParamsMap);
            sign = buildSign(paramCopy);
        } else {
            sign = buildSign(getParamsMap);
        }

        HashMap<String, String> postDataMap = new HashMap<String, String>();
        //sign=
        postDataMap.put("sign", sign);
        if (signParamsMap != null && !signParamsMap.isEmpty()) {
            // putAll runs after sign is stored, so a "sign" key in signParamsMap replaces the
            // computed signature in the payload.
            postDataMap.putAll(signParamsMap);
        }
        // Uses the HashMap overload of encryptParams, whose pair order follows HashMap iteration.
        byte[] postByteData = encryptParams(postDataMap, key);
        String base64Post = new String(Base64.encode(postByteData, Base64.DEFAULT));
        //&signid=
        StringBuilder url = new StringBuilder();
        url.append(urlBase);
        // Query pair order follows HashMap iteration and is unspecified. The signature does not
        // depend on it, since buildSign sorts.
        if (getParamsMap.size() > 0) {
            Iterator iter = getParamsMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String qkey = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (!TextUtils.isEmpty(qkey)) {
                    if (TextUtils.isEmpty(value)) {
                        url.append(qkey + "=");
                    } else {
                        url.append(qkey + "=" + URLEncoder.encode(value));
                    }
                }
                if (iter.hasNext()) {
                    url.append("&");
                }
            }
        }
        // Keyed by name, so buildUrl reads "url" and "signid" directly rather than by position.
        params.put("url", url.toString());
        params.put("signid", base64Post);
        return params;
    }

    /**
     * 从参数表拼出带signid的完整请求地址
     */
    public static String buildUrl(final String urlBase, HashMap<String, String> getParamsMap, HashMap<String, String> postParamsMap, HashMap<String, String> signParamsMap, String key) {
        StringBuilder request = new StringBuilder();
        HashMap<String, String> params = buildParamMap(urlBase, getParamsMap, postParamsMap, signParamsMap, key);
        // buildParamMap always puts both keys, so the size is 2 and the result is the URL, then
        // "&signid=", then the encoded payload.
        if (params != null && params.size() == 2) {
            request.append(params.get("url")).append("&");
            if (TextUtils.isEmpty(params.get("signid"))) {
                request.append("signid=");
            } else {
                request.append("signid=" + URLEncoder.encode(params.get("signid")));
            }
        }
        return request.toString();
    }
    /**
     * 将参数拼成 key=value&... 后用key做DES加密
     *
     * @param params 参数列表
     * @param key    密钥
     * @return 加密后的字节
     */
    public static byte[] encryptParams(HashMap<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // A null or empty map gives an empty string, which encryptDES turns into null instead of
        // encrypting.
        if (params != null && params.size() > 0) {
            Iterator iter = params.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                String qkey = (String) entry.getKey();
                String value = (String) entry.getValue();
                if (value == null) {
                    value = "";
                }
                // A null value is written as empty, as in "k=", and entries with an empty key are
                // dropped.
                if (!TextUtils.isEmpty(qkey)) {
                    sb.append(qkey + "=" + value);
                }
                if (iter.hasNext()) {
                    sb.append("&");
                }
            }
        }
        return encryptDES(sb.toString().getBytes(), key.getBytes());
    }

}
