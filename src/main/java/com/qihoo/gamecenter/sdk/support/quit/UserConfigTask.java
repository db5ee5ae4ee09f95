/*
 * Fetches per-user module configuration by POST and turns the JSON reply into a ConfigResult of
 * display switches, message intervals and payment-limit flags. buildPostParams delegates to
 * buildSignedParams. That method gathers the user id, session cookies, device attributes and two
 * encrypted blobs from buildQuickInfo and buildRiskControl, then signs them with a device-derived
 * key. Because isCacheEnabled returns true here, it then swaps the whole map for an encrypted k/d
 * pair. parseResponse reads the reply and falls back to built-in defaults wherever error_code is
 * not 0 or a section is missing.
 */
package com.qihoo.gamecenter.sdk.support.quit;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SensitiveInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigTask extends HttpAsyncTask<UserConfigTask.ConfigResult> {
    private static final String TAG = "MGUserConfigTask";
    private static final String CONFIG_URL = "https://config.example/mobile/user_config_v3";

    /**
     * Plain holder filled by parseResponse. Its field defaults equal the fallbacks parseResponse
     * uses, so an unfilled instance reads as every switch shown and no pay limit.
     */
    public static class ConfigResult {
        /**
         * Stays -1 until set; parseResponse copies error_code here and uses -1 when that key is
         * absent.
         */
        private int errorCode = -1;
        /**
         * Raw text of the whole reply, kept even when error_code is non-zero.
         */
        private String content = "";
        private boolean showMessage = true;
        /**
         * Intervals are in milliseconds: 600000 and 900000 are 600 s and 900 s, the same scale
         * parseResponse produces from the reply's seconds.
         */
        private int messageMinInterval = 600000;
        private int messageMaxInterval = 900000;
        private boolean showMemoryClear = true;
        private boolean showPayService = true;
        private boolean showBBS = true;
        private String bbsUrl = "";
        private boolean hasPayLimit = false;
        /**
         * Copied from credit_verify_amount; 20000 is also the fallback when that key is missing.
         */
        private int limitAmount = 20000;
        /**
         * Int flags copied unchanged from hasmobilepwd and hasqcoinpwd, 0 when absent.
         */
        private int hasSetPayPassword = 0;
        private int hasSetQCoinPwd = 0;

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public void setShowMemoryClear(boolean showMemoryClear) {
            this.showMemoryClear = showMemoryClear;
        }

        public void setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
        }

        public String getContent() {
            return this.content;
        }

        public int getMessageMaxInterval() {
            return this.messageMaxInterval;
        }

        public int getMessageMinInterval() {
            return this.messageMinInterval;
        }

        public int getLimitAmount() {
            return this.limitAmount;
        }

        public boolean isHasPayLimit() {
            return this.hasPayLimit;
        }

        public boolean isShowBBS() {
            return this.showBBS;
        }

        public boolean isShowMemoryClear() {
            return this.showMemoryClear;
        }

        public boolean isShowMessage() {
            return this.showMessage;
        }

        public boolean isShowPayService() {
            return this.showPayService;
        }

        public void setBbsUrl(String bbsUrl) {
            this.bbsUrl = bbsUrl;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getHasSetPayPassword() {
            return this.hasSetPayPassword;
        }

        public void setMessageMaxInterval(int messageMaxInterval) {
            this.messageMaxInterval = messageMaxInterval;
        }

        public void setMessageMinInterval(int messageMinInterval) {
            this.messageMinInterval = messageMinInterval;
        }

        public void setLimitAmount(int limitAmount) {
            this.limitAmount = limitAmount;
        }

        public String getBbsUrl() {
            return this.bbsUrl;
        }

        public void setShowBBS(boolean showBBS) {
            this.showBBS = showBBS;
        }

        public void setHasSetQCoinPwd(int hasSetQCoinPwd) {
            this.hasSetQCoinPwd = hasSetQCoinPwd;
        }

        public int getHasSetQCoinPwd() {
            return this.hasSetQCoinPwd;
        }

        public void setShowPayService(boolean showPayService) {
            this.showPayService = showPayService;
        }

        public void setHasPayLimit(boolean hasPayLimit) {
            this.hasPayLimit = hasPayLimit;
        }

        public void setHasSetPayPassword(int hasSetPayPassword) {
            this.hasSetPayPassword = hasSetPayPassword;
        }
    }

    public UserConfigTask(Context context, HttpAsyncTask.ResultCallback<ConfigResult> listener) {
        super(context, listener, true);
    }

    /**
     * buildSignedParams also reads this flag: with true, the outgoing parameters become only the
     * encrypted k and d pair.
     */
    @Override
    protected boolean isCacheEnabled() {
        return true;
    }

    /**
     * Returns null when the user id is empty or there is no cookie array, otherwise a map. A
     * TreeMap keeps the keys in sorted order while they are collected and signed.
     */
    private Map<String, String> buildSignedParams(Context context, String... args) {
        Map<String, String> params = new TreeMap<>();
        String userId = getParam(0, args);
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        // Entries 0 and 1 are read, so the array needs at least two elements. Each non-empty
        // cookie is sent without its first two characters, so a 5-character value keeps its last
        // 3; a 1-character value would make substring throw.
        String[] cookies = CurrentUser.getCookieArray();
        if (cookies == null) {
            return null;
        }
        if (!TextUtils.isEmpty(cookies[0])) {
            params.put("qcookie", cookies[0].substring(2));
        }
        if (!TextUtils.isEmpty(cookies[1])) {
            params.put("tcookie", cookies[1].substring(2));
        }
        params.put("user_id", userId);
        params.put("app_key", DeviceUtils.getAppKey(context));
        // Millisecond timestamp taken when the map is built.
        params.put("t", String.valueOf(System.currentTimeMillis()));
        String g_info = buildQuickInfo(context);
        SdkLogger.logDebug(TAG, "quickInfo=", g_info);
        // quick_info and risk_control are added only when encryption returned non-empty text.
        if (!TextUtils.isEmpty(g_info)) {
            params.put("quick_info", g_info);
        }
        String risk = buildRiskControl(context);
        SdkLogger.logDebug(TAG, "riskControl=", risk);
        if (!TextUtils.isEmpty(risk)) {
            params.put("risk_control", risk);
        }

        // Any exception here is swallowed. Keys put before the failing call stay in the map, the
        // rest are left out, and the request still goes ahead.
        try {
            String _qDas_m2 = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "78qdasM2=", _qDas_m2);
            String _oaid = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "78oadi=", _oaid);
            // qdas_m2 and oaid are sent as empty strings rather than omitted when unavailable.
            if (TextUtils.isEmpty(_qDas_m2)) {
                _qDas_m2 = "";
            }
            params.put("qdas_m2", _qDas_m2);
            if(TextUtils.isEmpty(_oaid)) {
            _oaid = "";
        }
            params.put("oaid", _oaid);
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String os_version = Build.VERSION.RELEASE;
            params.put("brand", brand);
            params.put("model", model);
            params.put("os_version", os_version);
            String m2 = DeviceUtils.getM2(context);
            params.put("m2", m2);
            SdkLogger.logDebug("qh_oaid", "m2:" + DeviceUtils.getM2(context));
            SdkLogger.logDebug("qh_oaid", "brand:" + brand);
            SdkLogger.logDebug("qh_oaid", "model:" + model);
            SdkLogger.logDebug("qh_oaid", "os_version:" + os_version);
        } catch (Exception e_) {
            // ignored
        }

        // The device mid value is the key given to signParams. Its string result, not the map, is
        // what gets encrypted below.
        String pwd = DeviceUtils.getDeviceIdMid(context);
        String sign = DeviceUtils.signParams(params, pwd);
        if (isCacheEnabled()) {
            // the signed query is sent encrypted, together with its encrypted key
            String key = SocialUtils.generateShortRandomId();
            // A fresh short random key encrypts the signature to Base64 text, and CryptoManager
            // encrypts that key, so k carries the encrypted key and d the data it opens.
            String data = Crypto.encryptToBase64(sign, key);
            String cookie = CryptoManager.getInstance().encrypt(key);
            // The map is rebuilt, so only k and d leave this method; the fields collected above
            // are not returned separately.
            params = new TreeMap<String, String>();
            params.put("k", cookie);
            params.put("d", data);
            SdkLogger.logDebug(TAG, buildPostUrl(), "?k=", cookie, "&d=", data);
        }
        return params;
    }

    /**
     * May return null, when buildSignedParams finds no user id or no cookie array.
     */
    @Override
    protected Map<String, String> buildPostParams(Context context, String... args) {
        return buildSignedParams(context, args);
    }

    /**
     * Puts the MD5 of the device id as did and the m2 value into a JSON object, skipping empty
     * ones, and returns it encrypted. With both empty, the encrypted text is that of "{}".
     */
    private static String buildQuickInfo(Context context) {
        JSONObject g_info = new JSONObject();
        String did = DeviceUtils.getDeviceId(context);
        did = Md5Util.md5String(did);
        SdkLogger.logDebug(TAG, "did=", did);
        String m2 = DeviceUtils.getM2(context);
        SdkLogger.logDebug(TAG, "m2=", m2);
        try {
            if (!TextUtils.isEmpty(did)) {
                g_info.put("did", did);
            }
            if (!TextUtils.isEmpty(m2)) {
                g_info.put("m2", m2);
            }
        } catch (JSONException e) {
            SdkLogger.logWarn(TAG, e.toString());
        }
        String tmp = g_info.toString();
        SdkLogger.logDebug(TAG, "quickInfo=", tmp);
        return CryptoManager.getInstance().encrypt(tmp);
    }

    protected String getRequestBody(Context context, String... args) {
        return null;
    }

    /** A POST task: no GET url. */
    @Override
    protected String buildGetUrl(Context context, String... args) {
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return CONFIG_URL;
    }

    @Override
    protected ConfigResult parseResponse(JSONObject response) {
        // A null reply yields null rather than a ConfigResult.
        if (response == null)
            return null;
        // A missing error_code reads as -1, so such a reply counts as failure and keeps every
        // default below.
        int errCode = response.optInt("error_code", -1);
        int creditAmount = 20000;
        boolean detectIp = true;
        boolean showMemoryClear = true;
        boolean showPayService = true;
        boolean showBBS = true;
        String bbsUrl = "";
        int messageMinInterval = 600000;
        int messageMaxInterval = 900000;
        int hasSetPayPassword = 0;
        boolean hasPayLimit = false;
        int hasSetQCoinPwd = 0;
        // The do/while(true) body runs once. Each break skips the remaining parsing and leaves the
        // defaults above in place for anything not reached.
        do {
            if (errCode != 0) {
                break;
            }
            // Read before module_config is checked, so it applies whenever error_code is 0, even
            // if the switch sections are missing.
            creditAmount = response.optInt("credit_verify_amount", 20000);
            SdkLogger.logDebug(TAG, "credit_verify_amount:" + creditAmount);
            JSONObject configObj = response.optJSONObject("module_config");
            if (configObj == null)
                break;
            JSONObject switchObj = configObj.optJSONObject("switch");
            if (switchObj == null)
                break;
            JSONObject messageObj = switchObj.optJSONObject("message");
            if (messageObj != null) {
                // Inside a present message object, a missing key reads as 0: is_on absent turns
                // messages off, and the intervals become 0 ms rather than the defaults. Seconds
                // become milliseconds, e.g. min_interval 300 gives 300000; values above 2147483
                // overflow int.
                detectIp = messageObj.optInt("is_on") == 1;
                messageMinInterval = messageObj.optInt("min_interval") * 1000;
                messageMaxInterval = messageObj.optInt("max_interval") * 1000;
            }

            JSONObject memoryCleaningObj = switchObj.optJSONObject("memory_clear");
            // A switch counts as on only when is_on equals 1. Any other value, or a missing key,
            // turns it off.
            if (memoryCleaningObj != null)
                showMemoryClear = memoryCleaningObj.optInt("is_on") == 1;

            JSONObject serviceObj = switchObj.optJSONObject("customer_service");
            if (serviceObj != null)
                showPayService = serviceObj.optInt("is_on") == 1;
            JSONObject bbsObj = switchObj.optJSONObject("forum");
            if (bbsObj != null) {
                showBBS = bbsObj.optInt("is_on") == 1;
                bbsUrl = bbsObj.optString("url");
                // optString gives an empty string for a missing url, and an enabled forum with no
                // url is switched off. When the forum object itself is absent, showBBS stays true
                // with an empty bbsUrl.
                if (showBBS && TextUtils.isEmpty(bbsUrl))
                    showBBS = false;
            }

            JSONObject payLimitObj = switchObj.optJSONObject("mobilepwd");
            if (payLimitObj != null) {
                // hasPayLimit is set only when limit_switch equals 1; the two password flags are
                // copied as raw ints.
                hasPayLimit = payLimitObj.optInt("limit_switch") == 1;
                hasSetPayPassword = payLimitObj.optInt("hasmobilepwd");
                hasSetQCoinPwd = payLimitObj.optInt("hasqcoinpwd");
            }
            break;
        } while (true);

        SdkLogger.logDebug(TAG, "showMessage=", detectIp);
        SdkLogger.logDebug(TAG, "showMemoryClear=", showMemoryClear);
        SdkLogger.logDebug(TAG, "showPayService=", showPayService);
        SdkLogger.logDebug(TAG, "showBBS=", showBBS);
        SdkLogger.logDebug(TAG, "bbsUrl=", bbsUrl);
        SdkLogger.logDebug(TAG, "messageMinInterval=", messageMinInterval);
        SdkLogger.logDebug(TAG, "messageMaxInterval=", messageMaxInterval);

        // Every parsed or default value is copied in, and content holds the full reply text
        // whatever error_code is.
        ConfigResult res = new ConfigResult();
        res.setErrorCode(errCode);
        res.setContent(response.toString());
        res.setShowMessage(detectIp);
        res.setMessageMinInterval(messageMinInterval);
        res.setMessageMaxInterval(messageMaxInterval);
        res.setShowMemoryClear(showMemoryClear);
        res.setShowPayService(showPayService);
        res.setShowBBS(showBBS);
        res.setBbsUrl(bbsUrl);
        res.setHasSetPayPassword(hasSetPayPassword);
        res.setHasPayLimit(hasPayLimit);
        res.setLimitAmount(creditAmount);
        res.setHasSetQCoinPwd(hasSetQCoinPwd);
        return res;
    }

    /**
     * Static, so it can be called without a task instance. Collects subscriber id, MAC and phone
     * number, keeping only non-empty ones. Returns the encrypted JSON text, which is the
     * encryption of "{}" when none are available.
     */
    public static String buildRiskControl(Context context) {
        JSONObject g_info = new JSONObject();
        String imsi = SensitiveInfoStore.getSubscriberId(context);
        String mac = SensitiveInfoStore.getMacAddress(context);
        String mobileNum = DeviceUtils.getCurrentPhoneNumber(context);
        try {
            if (!TextUtils.isEmpty(imsi)) {
                g_info.put("imsi", imsi);
            }
            if (!TextUtils.isEmpty(mac)) {
                g_info.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                g_info.put("mobile_num", mobileNum);
            }
        } catch (JSONException e) {
            SdkLogger.logError(TAG, e.toString());
        }
        String tmp = g_info.toString();
        return CryptoManager.getInstance().encrypt(tmp);
    }
}
