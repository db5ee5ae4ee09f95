/*
 * Queries a user's coupons by POST and turns the JSON reply into a CouponResult. buildPostParams
 * needs five non-empty arguments in order: user id, access token, type, status and start position.
 * It adds the app key and a seconds timestamp and passes the map through signParams. It then swaps
 * the map for an encrypted k/d pair under a fresh random key. parseResponse reads the error code,
 * server time and coupon array, and maps each numeric coupon_status to a state word. It uses
 * isWithinDays with the server time to mark unused coupons ending within two days as soon.
 */
package com.qihoo.gamecenter.sdk.pay.task2;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.passport.CryptoManager;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryCouponTask extends com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask<QueryCouponTask.CouponResult> {

    private static final String logTag = "QueryCouponTask";
    private static final String couponQueryUrl = "https://games.example/coupon/query.json";

    public QueryCouponTask(Context ctx, com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback<CouponResult> cb) {
        super(ctx, cb, true);
    }

    /**
     * Returns null at the first missing or empty argument after logging which one failed, so no
     * partial map is built.
     */
    private Map<String, String> buildParams(Context context, String... args) {
        String qihooId = getParam(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: qihooId is null!");
            return null;
        }
        String qihooToken = getParam(1, args);
        if (TextUtils.isEmpty(qihooToken)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: access token is null!");
            return null;
        }
        String type = getParam(2, args);
        if (TextUtils.isEmpty(type)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: type is null!");
            return null;
        }
        String status = getParam(3, args);
        if (TextUtils.isEmpty(status)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: status is null!");
            return null;
        }
        String startPos = getParam(4, args);
        if (TextUtils.isEmpty(startPos)) {
            SdkLogger.logWarn(logTag, "QueryCouponTask: stops is null!");
            return null;
        }
        // TreeMap keeps the keys sorted by name, so the order handed to signParams does not depend
        // on the order of the put calls.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("user_id", qihooId);
        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("access_token", qihooToken);
        params.put("type", type);
        params.put("status", status);
        params.put("stpos", startPos);
        // Seconds, not milliseconds: integer division drops the remainder, so 5999 ms becomes 5.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // originData is built from the plain map before that map is replaced below, and it is what
        // gets encrypted into d.
        String originData = DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
        SdkLogger.logDebug(logTag, "params=", String.valueOf(params.keySet()));
        // isCacheEnabled always returns true in this class, so this branch always runs. The
        // inherited cookie field gets a new random id on each call. That id is the key for
        // encrypting originData, and CryptoManager encrypts the id itself, which is sent as k.
        if (isCacheEnabled()) {
            cookie = SocialUtils.generateShortRandomId();
            String encryptedData = Crypto.encryptToBase64(originData, cookie);
            String encryptedKey = CryptoManager.getInstance().encrypt(cookie);
            // A new map replaces the old one, so only k and d are posted and the original fields
            // travel only inside d.
            params = new TreeMap<String, String>();
            params.put("k", encryptedKey);
            params.put("d", encryptedData);
            SdkLogger.logDebug(logTag, buildPostUrl(), "?k=", encryptedKey, "&d=", encryptedData);
        }
        return params;
    }

    @Override
    protected Map<String, String> buildPostParams(Context context, String... args) {
        return buildParams(context, args);
    }

    /**
     * 是否是期限内的2天
     *
     * @param time1    当前时间
     * @param invalide 截至日期
     */
    private boolean isWithinDays(String time1, String invalide) {
        // Both strings are parsed as yyyy-MM-dd, and parse reads only the leading date, so
        // trailing text such as a time of day is ignored.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = simpleDateFormat.parse(time1);
            date2 = simpleDateFormat.parse(invalide);
        } catch (ParseException e) {
            // If either string fails to parse, its date stays null and the method falls through to
            // false.
            e.printStackTrace();
        }
        if (date2 != null && date1 != null) {
            long diff = date2.getTime() - date1.getTime();
            // Whole days are counted, truncated by integer division. An end three days after the
            // start gives 3 and false, the same day gives 0 and true, and an end before the start
            // gives a negative count and false.
            long days = diff / (1000 * 60 * 60 * 24);
            if (days > 2) {
                return false;
            }else if(days <= 2 && days >= 0){
                return true;
            }
        }
        return false;
    }

    @Override
    protected CouponResult parseResponse(JSONObject json) {
        // A null reply yields a null result, not a failed CouponResult.
        if (null == json) {
            return null;
        }
        SdkLogger.logDebug(logTag, "getHttpResp remoteContent=" + json.toString());
        final CouponResult result = new CouponResult();
        // A missing error_code defaults to -1, which isSuccess treats as failure.
        result.errorCode = json.optInt("error_code", -1);
        result.error = json.optString("error");
        result.time = json.optString("time");
        // On failure the coupon list stays empty and only the error fields are set.
        if (result.isSuccess()) {
            try {
                // optJSONArray gives null when coupons is absent. The result then comes back as a
                // success holding no coupons.
                JSONArray jsonArray = json.optJSONArray("coupons");
                int count = 0;
                if (jsonArray != null && jsonArray.length() > 0) {
                    count = jsonArray.length();
                    for (int i = 0; i < count; i++) {
                        PayType info = new PayType();
                        // Each field is read with optString, so a missing key gives an empty
                        // string rather than null.
                        info.setCouponSource(((JSONObject) jsonArray.get(i)).optString("coupon_source"));
                        info.setCode(((JSONObject) jsonArray.get(i)).optString("code"));
                        info.setMoney(((JSONObject) jsonArray.get(i)).optString("balance"));
                        info.setMinMoney(((JSONObject) jsonArray.get(i)).optString("coupon_limit"));
                        info.setBeginTime(((JSONObject) jsonArray.get(i)).optString("valid_begin"));
                        info.setInvalidTime(((JSONObject) jsonArray.get(i)).optString("valid_end"));
                        String statetemp = ((JSONObject) jsonArray.get(i)).optString("coupon_status");
                        SdkLogger.logDebug(logTag, "state=" + statetemp);
                        // Status codes 1 to 5 become words, and any other value is stored as it
                        // came. Code 1 with valid_end one day after the server time becomes soon,
                        // and five days after becomes using.
                        if (statetemp.equals("1")) {//未使用
                            if (isWithinDays(result.time, info.getInvalidTime())) {
                                statetemp = "soon";//即将过期
                            } else {
                                statetemp = "using";//未使用
                            }
                        } else if (statetemp.equals("2")) {
                            statetemp = "used";//已使用
                        } else if (statetemp.equals("3")) {
                            statetemp = "invalid";//已过期
                        } else if (statetemp.equals("4")) {
                            statetemp = "future";//未生效
                        } else if (statetemp.equals("5")) {
                            statetemp = "discard";//已作废
                        }
                        info.setState(statetemp);
                        // A coupon without valid_apps, or with an empty array, is still added and
                        // leaves setValidApps uncalled.
                        JSONArray jsonArray1 = ((JSONObject) jsonArray.get(i)).optJSONArray("valid_apps");
                        if (jsonArray1 != null && jsonArray1.length() > 0) {
                            String[] validApp = new String[jsonArray1.length()];
                            for (int j = 0; j < jsonArray1.length(); j++) {
                                validApp[j] = jsonArray1.get(j).toString();
                            }
                            info.setValidApps(validApp);
                        }
                        result.coupons.add(info);
                    }
                }
            } catch (JSONException e) {
                // A JSONException ends the loop. Coupons added before it stay in the list, and the
                // result is still returned with its success code.
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected String buildGetUrl(Context context, String... params) {
        // No GET URL is offered; this task only supplies a POST URL and POST parameters.
        return null;
    }

    @Override
    protected String buildPostUrl() {
        return couponQueryUrl;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Always true, which makes buildParams take its encrypted k/d branch every time.
        return true;
    }

    /**
     * Filled only by parseResponse, which sets the private fields directly. The coupon list starts
     * empty and is never null, and getCoupons hands out that same list.
     */
    public static class CouponResult {
        private int errorCode;
        private String error;
        private String time;

        private ArrayList<PayType> coupons = new ArrayList<PayType>();

        public CouponResult() {
        }

        public String getError() {
            return error;
        }

        public String getTime() {
            return time;
        }

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public ArrayList<PayType> getCoupons() {
            return coupons;
        }
    }
}
