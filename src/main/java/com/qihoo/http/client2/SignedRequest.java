/*
 * Adds an encrypted, signed query string on top of CommonRequest and decrypts replies. When
 * encryption is on, buildUrl reuses or creates an eight-character DES key and sends it
 * RSA-encrypted as rkey. It then digests the sorted parameters, DES-encrypts that digest as signid
 * and appends everything to the URL. The same key is stored in data.desKey, so onResponse2 can
 * DES-decrypt a body that CommonRequest could not read as JSON. getDesKey is the single source of
 * the key for both steps.
 */
package com.qihoo.http.client2;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Response;

import com.qihoo.http.request.crypto.DesUtil;
import com.qihoo.http.request.crypto.DigestUtil;
import com.qihoo.http.request.crypto.RsaUtil;
import com.qihoo.http.request.model.HttpData;

public class SignedRequest extends CommonRequest {

    /**
     * Defaults to true; when false, buildUrl hands off straight to the parent.
     */
    private boolean useEncrypt = true;
    /**
     * Created lazily by getDesKey and kept for the life of the instance.
     */
    protected String desKey = null;

    @Override
    protected String buildUrl(Context context, String url, HashMap<String, String> params, HttpData data) {
        if (!getUseEncrypt()) {
            return super.buildUrl(context, url, params, data);
        }
        // Any failure below returns null instead of a URL: no context or url, an empty RSA result,
        // an empty signature, or an empty DES result.
        if (context != null && !TextUtils.isEmpty(url)) {
            if (params == null) {
                params = new HashMap<String, String>();
            }
            // 加密des key
            String tmpKey = getDesKey();
            // Saved on data so onResponse2 decrypts with the key the server received.
            data.desKey = tmpKey;
            String rkey = RsaUtil.rsaEncrypt(tmpKey);
            if (TextUtils.isEmpty(rkey)) {
                return null;
            }
            // rkey is added before signing, so it is part of the signed string.
            params.put("rkey", rkey);

            // 请求参数签名
            String signSourceStr = buildParamsSign(params);
            if (TextUtils.isEmpty(signSourceStr)) {
                return null;
            }

            // des加密signid
            String signEncryptStr = desSign(signSourceStr, tmpKey);
            if (TextUtils.isEmpty(signEncryptStr)) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(url);
            // Entries go straight after url with no separator, each followed by '&'. With params
            // {a=1} the result is url + "a=1&rkey=…&signid=…", in HashMap order. Entries with an
            // empty key or value are skipped here as in buildParamsSign, so the URL and the
            // signature cover the same pairs.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry == null) {
                    continue;
                }
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    sb.append(URLEncoder.encode(key) + "=" + URLEncoder.encode(value) + "&");
                }
            }
            sb.append("signid=" + URLEncoder.encode(signEncryptStr));
            return sb.toString();
        }
        return null;
    }

    public void setUseEncrypt(boolean useEncrypt) {
        this.useEncrypt = useEncrypt;
    }

    /**
     * Returns the cached key if one is set, otherwise draws a new one. A key that is empty or not
     * eight characters is stored as empty, so the next call draws again.
     */
    public String getDesKey() {
        if (!TextUtils.isEmpty(desKey)) {
            return desKey;
        }
        desKey = DesUtil.randomDesKey();
        if (TextUtils.isEmpty(desKey) || desKey.length() != 8) {
            desKey = "";
        }
        return desKey;
    }

    public boolean getUseEncrypt() {
        return useEncrypt;
    }

    /**
     * 根据请求参数生成签名
     */
    private String buildParamsSign(HashMap<String, String> params) {
        // Joins each key directly to its value, sorts those strings and digests their
        // concatenation. For example, {b=2, a=1} gives "a1" and "b2", joined as "a1b2" before the
        // digest. Returns null for a null or empty map.
        if (params == null || params.size() <= 0) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                list.add(key + value);
            }
        }
        // Sorting makes the signature independent of HashMap iteration order.
        Collections.sort(list);
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str);
        }
        return DigestUtil.digest(sb.toString());
    }

    /**
     * Wraps the digest as "sign=<digest>" and returns it DES-encrypted and Base64-encoded, or null
     * if either input is empty.
     */
    private String desSign(String paramsSign, String desKey) {
        if (TextUtils.isEmpty(paramsSign) || TextUtils.isEmpty(desKey)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("sign=").append(paramsSign);
        return DesUtil.desEncrypt(sb.toString(), desKey);
    }

    @Override
    protected FormBody buildFormBody(HashMap<String, String> params, HttpData data) {
        return super.buildFormBody(params, data);
    }

    @Override
    protected void onResponse2(Context context, Response response, HttpData data) {
        super.onResponse2(context, response, data);
        // Runs only when buildUrl recorded a key and the parent left a nonzero errorCode, such as
        // the -1 from a body that was not JSON.
        if (data != null && !TextUtils.isEmpty(data.result) && !TextUtils.isEmpty(data.desKey) && data.exception == null && data.errorCode != 0) {
            String ret = DesUtil.desDecrypt(data.result, data.desKey);
            if (TextUtils.isEmpty(ret)) {
                data.errorCode = -1;
                return;
            }
            try {
                data = parseResponse(ret, data);
                // result keeps the raw body unless the decrypted JSON has errno 0.
                if (data.errorCode == 0) {
                    data.result = ret;
                }
            } catch (Exception e) {
                data.errorCode = -1;
            }
        }
    }
}
