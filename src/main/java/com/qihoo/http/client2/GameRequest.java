/*
 * Sends a POST request that is signed over the post text rather than over the query string. The
 * constructor turns off SignedRequest's URL encryption, so buildUrl falls back to the plain one
 * and data.desKey stays unset. execute runs sign, which stores a DES-derived signature and the
 * encrypted key in signMap, and then passes signMap to doRequest. onResponse2 decrypts the reply
 * with the same cached key from getDesKey.
 */
package com.qihoo.http.client2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.http.request.crypto.DesUtil;
import com.qihoo.http.request.model.HttpCallback;
import com.qihoo.http.request.model.HttpData;

import java.util.HashMap;

import okhttp3.Response;

public class GameRequest extends SignedRequest {

    /**
     * Filled by sign and passed to doRequest; it keeps its last value between calls on the same
     * instance.
     */
    private HashMap<String, String> signMap = null;

    public GameRequest() {
        this.setUseEncrypt(false);

        this.setUsePost();
    }

    /**
     * @param signParam 生成签名的消息串，以便对请求签名
     * @return true:签名成功 false:签名失败
     */
    private boolean sign(StringBuilder signParam) {
        // A null or empty signParam returns false and leaves signMap as it was.
        if (signParam == null || signParam.length() <= 0) {
            return false;
        }

        // Both values come from getDesKey, which caches one key per instance, so onResponse2
        // decrypts the reply with this same key.
        final String sign = Crypto.encryptToBase64(signParam.toString(), getDesKey());
        final String cppUid = CryptoManager.getInstance().encrypt(getDesKey());
        signMap = new HashMap<String, String>();
        signMap.put("", cppUid);
        signMap.put("", sign);

        return true;
    }

    /**
     * @param context      Activity
     * @param url          http请求地址
     * @param params       get请求参数
     * @param post         post请求参数
     * @param httpCallback 回调
     * @return true:发起访问成功 false:发起访问失败
     */
    public boolean execute(final Activity context, final String url, final HashMap<String, String> params, final StringBuilder post,
                           final HttpCallback httpCallback) {
        // A finishing Activity stops the request before any signing.
        if (context == null || context.isFinishing()) {
            return false;
        }

        // The post text itself is not sent; doRequest receives only the map built by sign.
        sign(post);
        return doRequest(context, url, params, signMap, httpCallback);
    }


    /**
     * @param context      Activity
     * @param url          http请求地址
     * @param params       get请求参数
     * @param post         post请求参数
     * @param httpCallback 回调
     * @return true:发起访问成功 false:发起访问失败
     */
    public boolean execute(final Activity context, final String url, final HashMap<String, String> params, final String post,
                           final HttpCallback httpCallback) {
        if (context == null || context.isFinishing()) {
            return false;
        }
        // Unlike the StringBuilder overload, an empty post skips sign entirely.
        if (!TextUtils.isEmpty(post)) {
            StringBuilder sb = new StringBuilder(post);
            sign(sb);
        }
        return doRequest(context, url, params, signMap, httpCallback);
    }

    @Override
    protected void onResponse2(Context context, Response response, HttpData data) {
        super.onResponse2(context, response, data);
        // SignedRequest's decrypt step needs data.desKey, which stays unset here because
        // encryption is off, so this step repeats it with getDesKey. A nonzero errorCode includes
        // the -1 set when the encrypted body could not be parsed as JSON.
        if (data != null && !TextUtils.isEmpty(data.result) && !TextUtils.isEmpty(getDesKey()) && data.exception == null && data.errorCode != 0) {
            String ret = DesUtil.desDecrypt(data.result, getDesKey());
            if (TextUtils.isEmpty(ret)) {
                data.errorCode = -1;
                return;
            }
            try {
                data = parseResponse(ret, data);
                // result is replaced by the plaintext only when the decrypted JSON reports errno
                // 0.
                if (data.errorCode == 0) {
                    data.result = ret;
                }
            } catch (Exception e) {
                data.errorCode = -1;
            }
        }
    }
}
