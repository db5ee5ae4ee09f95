/*
 * Asks the server to unbind a stored card as a background POST. The caller passes a user id,
 * access token, bind id and sub bank code. The last two go into quick_info, and the sorted map is
 * signed with the device id and sent encrypted as k and d. parseResponse returns a result only
 * when the reply has an error_code, and the result holds that code, error_msg and bind_id.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class UnbindCreditCardTask extends HttpAsyncTask<UnbindCreditCardTask.UnbindCreditCardResult> {
    private static final String TAG = "MMUnbindCreditCardTask";
    private static final String URL = "https://api.example/bankpay/unbind_card.json";

    public UnbindCreditCardTask(Context context, ResultCallback<UnbindCreditCardTask.UnbindCreditCardResult> listener) {
        super(context, listener, true);
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... params) {
        String userId = getParam(0, params);
        if (TextUtils.isEmpty(userId)) {
            SdkLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: userId is null!");
            return null;
        }

        String accessToken = getParam(1, params);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: access token is null!");
            return null;
        }

        String bindId = getParam(2, params);
        if (TextUtils.isEmpty(bindId)) {
            SdkLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: pin bindId is null!");
            return null;
        }

        String subBankCode = getParam(3, params);
        if (TextUtils.isEmpty(subBankCode)) {
            SdkLogger.logWarn("MMUnbindCreditCardTask", "UnbindCreditCard: pin subBankCode is null!");
            return null;
        }
        TreeMap<String, String> p = new TreeMap<>();
        p.put("user_id", userId);
        p.put("app_key", DeviceUtils.getAppKey(context));
        p.put("access_token", accessToken);

        // The bind id and sub bank code reach the server only inside quick_info. The card number
        // slot is null here.
        String quickInfo = PayInfoHelper.getQuickInfo(context, bindId, null, subBankCode);
        SdkLogger.logDebug("MMUnbindCreditCardTask", "quickInfo=", quickInfo);
        // An empty quick_info is left out, and the signature then covers only access_token,
        // app_key and user_id.
        if (!TextUtils.isEmpty(quickInfo)) {
            p.put("quick_info", quickInfo);
        }
        String signedQuery = DeviceUtils.signParams(p, DeviceUtils.getDeviceIdMid(context));
        // isCacheEnabled is true here, so the plain map is always swapped for k and d.
        if (isCacheEnabled()) {
            // Signed params are encrypted with a random key; the key is sent encrypted as "k"
            cookie = SocialUtils.generateShortRandomId();
            String d = Crypto.encryptToBase64(signedQuery, cookie);
            String k = CryptoManager.getInstance().encrypt(cookie);
            p = new TreeMap<>();
            p.put("k", k);
            p.put("d", d);
            SdkLogger.logDebug("MMUnbindCreditCardTask", new Object[]{buildPostUrl(), "?k=", k, "&d=", d});
        }
        return p;
    }

    @Override
    protected UnbindCreditCardTask.UnbindCreditCardResult parseResponse(JSONObject jobj) {
        if (jobj != null) {
            int errorCode = jobj.optInt("error_code", -1);
            String errorMsg = jobj.optString("error_msg", "");
            String bindId = jobj.optString("bind_id");
            if (errorCode != -1) {
                UnbindCreditCardTask.UnbindCreditCardResult result = new UnbindCreditCardTask.UnbindCreditCardResult();
                result.setErrorCode(errorCode);
                result.setErrorMsg(errorMsg);
                result.setBindId(bindId);
                return result;
            }
        }
        return null;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return URL;
    }

    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * errorCode defaults to 0 here, so a result built without setErrorCode reports success.
     * parseResponse always sets the code.
     */
    public static class UnbindCreditCardResult {
        private int errorCode;
        private String bindId;
        private String errorMsg;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorMsg() {
            return this.errorMsg;
        }

        public boolean isSuccess() {
            return this.errorCode == 0;
        }

        public String getBindId() {
            return this.bindId;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setBindId(String bindId) {
            this.bindId = bindId;
        }
    }
}
