/*
 * Submits a payment confirmation as an HTTP POST and turns the JSON reply into a ConfirmPayResult.
 * buildPostParams reads the user id, access token and pay password from the Intent given to the
 * constructor. It takes the order id, SMS code and card password from the call's params. It signs
 * all of these, then encrypts the signed string under a fresh random key and sends only that
 * ciphertext and the encrypted key. parseResponse copies the error code, message and order id out
 * of the reply, and callers then ask the result whether it succeeded or may be retried.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ConfirmPayTask extends HttpAsyncTask<ConfirmPayTask.ConfirmPayResult>
{
    private static final String TAG = "MMBankCardConfirmPayTask";
    private static final String CONFIRM_URL = "https://game-service.example/bankpay/confirmpay.json";

    /**
     * Source of the user id, access token and pay password; when it is null, buildPostParams
     * returns null instead of building a request.
     */
    private Intent intent;

    public ConfirmPayTask(Context mContext, Intent intent,
            ResultCallback<ConfirmPayResult> tCallback)
    {
        super(mContext, tCallback, true);
        this.intent = intent;
    }

    @Override
    protected String buildGetUrl(Context context, String... params)
    {
        // Returns null because this task only posts: the request goes to buildPostUrl with
        // buildPostParams as the body.
        return null;
    }

    @Override
    protected String buildPostUrl()
    {
        return CONFIRM_URL;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params)
    {
        if (intent == null)
        {
            SdkLogger.logWarn(TAG, "Intent is null!");
            return null;
        }

        // Three positional params are required: order id, SMS code and card password. Fewer makes
        // the call throw rather than return null, unlike the Intent checks above.
        if (params == null || params.length < 3)
        {
            throw new IllegalArgumentException(
                    "@ConfirmPayTask: params is null or length illegal!");
        }

        String qid = intent.getStringExtra("qihoo_user_id");
        if (TextUtils.isEmpty(qid))
        {
            SdkLogger.logWarn(TAG, "Qid is null!");
            return null;
        }

        String accessToken = intent.getStringExtra("access_token");
        if (TextUtils.isEmpty(accessToken))
        {
            SdkLogger.logWarn(TAG, "Access token is null!");
            return null;
        }

        // An empty order id is only logged; the request is still built with it.
        String orderId = getParam(0, params);
        if (TextUtils.isEmpty(orderId)) {
        	SdkLogger.logWarn(TAG, "Order Id is null!");
        }
        
		String validateCode = getParam(1, params);

		String cardPassword = getParam(2, params);
		
		String confirmPwd = intent.getStringExtra("pay_pwd");
		SdkLogger.logWarn(TAG, "confirm pwd set:" + !TextUtils.isEmpty(confirmPwd));
		
		String[] qtCookies = CurrentUser.getCookieArray();
		// Each cookie drops its first two characters before being sent; an empty cookie is sent as
		// an empty string.
		String qCookie = TextUtils.isEmpty(qtCookies[0]) ? "" : qtCookies[0]
				.substring(2);
		String tCookie = TextUtils.isEmpty(qtCookies[1]) ? "" : qtCookies[1]
				.substring(2);

        // TreeMap keeps keys sorted, so the string handed to signParams lists the parameters in
        // key order.
        TreeMap<String, String> valuePairs = new TreeMap<String, String>();
        valuePairs.put("user_id", qid);
        valuePairs.put("access_token", accessToken);
        valuePairs.put("order_id", orderId);
        valuePairs.put("app_key", DeviceUtils.getAppKey(context));

		valuePairs.put("yaphonepwd", confirmPwd);
		valuePairs.put("qcookie", qCookie);
		valuePairs.put("tcookie", tCookie);
		
		// SMS code and card password are optional: each key is added only when its value is
		// non-empty.
		if (!TextUtils.isEmpty(validateCode)) {
			valuePairs.put("smscode", validateCode);
		}

		if (!TextUtils.isEmpty(cardPassword)) {
			valuePairs.put("cardpwd", cardPassword);
		}

        String signedQuery = DeviceUtils.signParams(valuePairs, DeviceUtils.getDeviceIdMid(context));
        // The signed query is encrypted with a new short random id kept in cookie; that id is
        // itself encrypted below as k, so the server receives only k and d.
        String data = Crypto.encryptToBase64(signedQuery, cookie = SocialUtils.generateShortRandomId());
        String k = CryptoManager.getInstance().encrypt(cookie);

        TreeMap<String, String> encryptedPairs = new TreeMap<String, String>();
        encryptedPairs.put("k", k);
        encryptedPairs.put("d", data);
        SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", k, "&d=", data);
        return encryptedPairs;
    }

    @Override
    protected ConfirmPayResult parseResponse(JSONObject remoteContent)
    {
        if (remoteContent != null)
        {
            ConfirmPayResult result = new ConfirmPayResult();
            // A reply without error_code yields -1, which isSuccess treats as failure; missing
            // text fields become empty strings through optString.
            result.errorCode = remoteContent.optInt("error_code", -1);
            result.errorMsg = remoteContent.optString("error");
            result.orderId = remoteContent.optString("order_id");
            return result;
        }

        // A null reply gives a null result, so callbacks must handle null.
        return null;
    }

    public static class ConfirmPayResult
    {
        public boolean isSuccess()
        {
            return errorCode == SUCCESS_CODE;
        }

        /**
         * True for either of the two server codes below; any other code returns false.
         */
        public boolean isRetryCode () {
            return errorCode == CODE_RETRYABLE_1 
                    || errorCode == CODE_RETRYABLE_2;
        }
        
        public String getErrorMsg()
        {
            return errorMsg;
        }

        public int getErrorCode()
        {
            return errorCode;
        }

        public String getOrderId()
        {
            return orderId;
        }

        /** 成功码 */
        public static final int SUCCESS_CODE = 0;
        public static final int CODE_RETRYABLE_1 = 600116;
        public static final int CODE_RETRYABLE_2 = 600122;
        
        /**
         * Starts at -1 so a result not filled from a reply never reports success.
         */
        private int errorCode = -1;
        private String errorMsg;

        /** 充值流水号 */
        private String orderId;
    }
}
