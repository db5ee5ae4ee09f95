/*
 * Holds the signed-in user's profile in static fields shared across the process, while cookies
 * live only in native storage as an encrypted, Base64-encoded string keyed by cryptKey. Every
 * cookie write goes through storeCookiesSo and every read through loadCookiesSo, so initCryptKey
 * must run before either; data written under one key cannot be read back with another.
 * fetchUserPhone and fetchUserInfo send a request with a cancelable callback, update profile
 * fields on success, and otherwise recurse until two attempts are used up. toJsonString and
 * refreshFromJson move a subset of this state to and from JSON.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.crypto.PhoneRequest;
import com.qihoo.gamecenter.sdk.common.crypto.UserInfoRequest;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Crypto;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.jni.QHSdkJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUser {
    private static final String TAG = "CurrentUser";
    private static final String COOKIE_SEPARATOR = ";";

    public static final String EXTRA_CURRENT_USER_DATA = "extra_current_user_data";

    public interface UserInfoCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure();
    }

    public interface PhoneCallback {
        void onSuccess(String phone);

        void onFailure();
    }

    private static String loginAccount;
    /**
     * setUserPhone compares this with 2, the phone type value in AccountUtils. resetAll sets -1,
     * and a field never assigned starts at 0.
     */
    private static int loginAccountType;

    /**
     * Key used for every cookie encryption and decryption. initCryptKey replaces it with a value
     * derived from the device.
     */
    private static String cryptKey = "CHANGEME";

    private static String qid;
    private static String userName;
    private static String userMail;
    private static boolean phoneChecked;
    private static String userPhone;
    private static String nickname;
    private static boolean phoneBindRequired;
    private static boolean supportEnabled;
    private static boolean offline;

    /**
     * These two reset to "" rather than null, unlike the other string fields.
     */
    private static String secMobile = "";
    private static String accessToken = "";
    private static String head;
    private static String nick;
    private static boolean verified;

    /**
     * Attempt counters are bounded by the MAX_ constants. The listener fields hold the in-flight
     * callback so that a new fetch can cancel the previous one.
     */
    private static int userPhoneRetry;
    private static final int MAX_PHONE_RETRY = 2;
    private static CancelableCallback userPhoneListener;
    private static int userInfoRetry;
    private static final int MAX_INFO_RETRY = 2;
    private static CancelableCallback userInfoListener;


    public static boolean isSupportEnabled() {
        return supportEnabled;
    }

    /**
     * The cookie is decrypted from native storage, so the JSON carries it in plain text.
     * accessToken, secMobile, head, nick and the support, offline and bind flags are not included.
     */
    public static String toJsonString() {
        JSONObject o = new JSONObject();

        try {
            // On JSONException the error is logged and the partially filled object is still
            // returned.
            o.put("cookie", getCookie());
            o.put("loginAccount", getLoginAccount());
            o.put("loginType", getLoginAccountType());
            o.put("qid", getQid());
            o.put("username", getUserName());
            o.put("usermail", getUserMail());
            o.put("userphone", getUserPhone());
            o.put("nickname", getNickname());
            o.put("isPhoneChecked", isPhoneChecked());
        } catch (JSONException e) {
            SdkLogger.logError(TAG, e.toString());
        }

        return o.toString();
    }

    public static String getCookie() {
        // Returns null when the native read or the decryption fails.
        String cookies = loadCookiesSo();
        SdkLogger.logDebug(TAG, "getCookie");
        return cookies;
    }

    /**
     * Keeps only the Q and T pairs and returns false if the string contains no ";".
     */
    public static boolean saveCookie(String cookieString) {
        return saveCookieWithSeparator(cookieString, COOKIE_SEPARATOR);
    }


    /**
     * Stores the raw string as given, without the Q/T filtering that saveCookie applies.
     */
    public static void setCookie(String cookieString) {
        storeCookiesSo(cookieString);
    }

    public static String getLoginAccount() {
        return loginAccount;
    }

    public static void setLoginAccount(String loginAccount) {
        CurrentUser.loginAccount = loginAccount;
    }

    /**
     * The qid, mail, name and nickname setters store null for empty input, so their getters never
     * return "". setHead and setNick store whatever they receive.
     */
    public static void setNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            CurrentUser.nickname = null;
        } else {
            CurrentUser.nickname = nickname;
        }
    }

    public static void setQid(String qid) {
        if (TextUtils.isEmpty(qid)) {
            CurrentUser.qid = null;
        } else {
            CurrentUser.qid = qid;
        }
    }

    public static String getQid() {
        return qid;
    }

    public static String getHead() {
        return head;
    }

    public static void setUserMail(String userMail) {
        if (TextUtils.isEmpty(userMail)) {
            CurrentUser.userMail = null;
        } else {
            CurrentUser.userMail = userMail;
        }
    }

    public static void setUserName(String userName) {
        SdkLogger.logDebug(TAG, "setUserName(String userName) --> userName = ",userName);
        if (TextUtils.isEmpty(userName)) {
            CurrentUser.userName = null;
        } else {
            CurrentUser.userName = userName;
        }
    }

    public static String getUserMail() {
        return userMail;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserPhone() {
        return userPhone;
    }

    /**
     * Upper-casing makes the prefix test case-insensitive. A null or empty userName is never a
     * real account.
     */
    public static boolean isRealAccount() {
        return !TextUtils.isEmpty(userName) && !userName.toUpperCase().startsWith("360U");
    }

    public static boolean hasUserPhone() {
        return !TextUtils.isEmpty(userPhone);
    }

    public static boolean isPhoneChecked() {
        return phoneChecked;
    }

    public static boolean isPhoneBindRequired() {
        return phoneBindRequired;
    }

    /**
     * Only checks that the substrings "Q=" and "T=" occur somewhere; the values themselves are not
     * checked.
     */
    public static boolean hasValidCookie() {
        String cookies = loadCookiesSo();
        return !TextUtils.isEmpty(cookies) && cookies.contains("Q=") && cookies.contains("T=");
    }

    public static void resetUserInfoRetry() {
        userInfoRetry = 0;
    }

    public static void resetUserPhoneRetry() {
        userPhoneRetry = 0;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getSecMobile() {
        return secMobile;
    }

    public static boolean isOffline() {
        return offline;
    }

    /**
     * Native cookies, supportEnabled, offline, phoneBindRequired and both retry counters survive
     * this call; clearCookie empties the cookies separately.
     */
    public static void resetAll() {
        loginAccount = null;
        loginAccountType = -1;
        qid = null;
        userName = null;
        userMail = null;
        phoneChecked = false;
        userPhone = null;
        nickname = null;
        secMobile = "";
        accessToken = "";
        head = null;
        nick = null;
        verified = false;
    }

    /**
     * For example, "Q=a;T=b;" loses its trailing ";" and splits into ["Q=a", "T=b"]. Empty or null
     * input returns null. The loop below only logs.
     */
    public static String[] parseRemoteCookies(String remoteCookies) {
        String[] splitCookies = null;
        if (!TextUtils.isEmpty(remoteCookies)) {
            if (remoteCookies.endsWith((COOKIE_SEPARATOR))) {
                remoteCookies = remoteCookies.substring(0, remoteCookies.length() - 1);
            }
            splitCookies = remoteCookies.split(COOKIE_SEPARATOR);
        }
        if (splitCookies != null) {
            int count = splitCookies.length;
            for (int i = 0; i < count; i++) {
                SdkLogger.logDebug(TAG, "getCookieArray remoteCookie");
            }
        }
        return splitCookies;
    }

    /**
     * Same splitting as parseRemoteCookies, applied to the decrypted native cookie; returns null
     * when it is empty or cannot be loaded.
     */
    public static String[] getCookieArray() {
        String localCookies = loadCookiesSo();
        String[] splitCookies = null;
        if (!TextUtils.isEmpty(localCookies)) {
            if (localCookies.endsWith((COOKIE_SEPARATOR))) {
                localCookies = localCookies.substring(0, localCookies.length() - 1);
            }
            splitCookies = localCookies.split(COOKIE_SEPARATOR);
        }
        if (splitCookies != null) {
            int count = splitCookies.length;
            for (int i = 0; i < count; i++) {
                SdkLogger.logDebug(TAG, "getCookieArray");
            }
        }
        return splitCookies;
    }

    // Cookies are kept encrypted in native storage.
    protected static String loadCookiesSo() {
        String cookies = null;
        try {
            SdkLogger.logDebug(TAG, "[getCookies_So]");
            cookies = Crypto.decryptBase64Des(QHSdkJNI.getData_So(), cryptKey);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "getCookies_So error:" + e.toString());
        }
        return cookies;
    }

    protected static void storeCookiesSo(String cookiesStr) {
        try {
            SdkLogger.logDebug(TAG, "[setCookies_So]");
            // Exceptions from encryption or the native call are logged and not rethrown, so
            // callers get no signal that the write failed.
            String encrytptCookiesStr = Crypto.encryptToBase64(cookiesStr, cryptKey);
            QHSdkJNI.setData_So(encrytptCookiesStr);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "setCookies_So error:" + e.toString());
        }
    }


    public static int getLoginAccountType() {
        return loginAccountType;
    }

    public static void setHead(String head) {
        CurrentUser.head = head;
    }

    public static void setNick(String nick) {
        CurrentUser.nick = nick;
    }

    /**
     * "+86" is stripped, and phoneChecked becomes true only for a non-empty phone. When the login
     * type is 2, loginAccount mirrors the phone, including becoming null.
     */
    public static void setUserPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            userPhone = null;
        } else {
            if (phone.startsWith("+86")) {
                phone = phone.substring("+86".length());
            }
            userPhone = phone;
            phoneChecked = true;
        }
        if (getLoginAccountType() == 2) {
            loginAccount = userPhone;
        }
    }

    public static void setAccessToken(String accessToken) {
        CurrentUser.accessToken = accessToken;
    }

    public static void setSecMobile(String secMobile) {
        CurrentUser.secMobile = secMobile;
    }

    /**
     * Order matters here. The type is set before the phone so the phone can overwrite loginAccount
     * when the type is 2. setPhoneChecked runs last and overrides the true that setUserPhone sets.
     * Missing keys give "" or 0: the setters turn "" into null, while saveCookie("") returns false
     * and leaves the stored cookies unchanged.
     */
    public static void refreshFromJson(String jsonString) {
        SdkLogger.logDebug(TAG, "refreshWidthJsonString");
        JSONObject object = JsonUtil2.parseJsonObject(jsonString);
        if (object != null) {
            saveCookie(object.optString("cookie"));
            setLoginAccount(object.optString("loginAccount"));
            setLoginAccountType(object.optInt("loginType"));
            setQid(object.optString("qid"));
            setUserName(object.optString("username"));
            setUserMail(object.optString("usermail"));
            setUserPhone(object.optString("userphone"));
            setNickname(object.optString("nickname"));
            setPhoneChecked(object.optBoolean("isPhoneChecked"));
        }
    }

    public static boolean isVerified() {
        return verified;
    }

    public static String getNickname() {
        return nickname;
    }

    public static String getNick() {
        return nick;
    }

    /**
     * Picks the first non-empty value in this order: login account, mail, an unprefixed userName,
     * phone, prefixed userName, then a fixed placeholder. For example, name "abc" is shown before
     * a phone, but a prefixed name is shown only when there is no phone.
     */
    public static String getDisplayAccount() {
        if (!TextUtils.isEmpty(loginAccount)) {
            return loginAccount;
        } else if (!TextUtils.isEmpty(userMail)) {
            return userMail;
        } else if (!TextUtils.isEmpty(userName) && !userName.startsWith("360U")) {
            return userName;
        } else if (!TextUtils.isEmpty(userPhone)) {
            return userPhone;
        } else if (!TextUtils.isEmpty(userName)) {
            return userName;
        } else {
            return "无";
        }
    }

    /**
     * Overwrites the stored cookies with an encrypted empty string rather than removing the native
     * entry.
     */
    public static void clearCookie() {
        SdkLogger.logDebug(TAG, "clearCookie");
        storeCookiesSo("");
    }

    public static void setLoginAccountType(int loginAccountType) {
        CurrentUser.loginAccountType = loginAccountType;
    }

    public static void setPhoneChecked(boolean phoneChecked) {
        CurrentUser.phoneChecked = phoneChecked;
    }

    public static void setSupportEnabled(boolean supportEnabled) {
        CurrentUser.supportEnabled = supportEnabled;
    }

    /**
     * Each cycle gets at most two attempts. The counter resets only when attempts run out; after a
     * success it stays at 1 or 2. A second cycle therefore gets one attempt, or none, unless
     * resetUserPhoneRetry is called first.
     */
    public static void fetchUserPhone(final Context context, final String msgToken, final PhoneCallback callback) {
        if (userPhoneRetry < MAX_PHONE_RETRY) {
            SdkLogger.logDebug(TAG, "doGetUserPhone mGetUserPhoneRetry=", userPhoneRetry);
            userPhoneRetry++;

            // Cancelling the old callback makes its late response return early through the
            // isCancelled check.
            if (userPhoneListener != null) {
                userPhoneListener.cancel();
            }

            userPhoneListener = new CancelableCallback() {
                @Override
                public void onResponse(int error, String msg, JSONObject json) {
                    if (isCancelled()) {
                        return;
                    }

                    if (json != null) {
                        SdkLogger.logDebug(TAG, "mOnGetUserSecInfo=", json.toString());
                        if (error == 0) {
                            try {
                                // Both the transport error and the JSON errno must be 0; anything
                                // else falls through to the retry path.
                                if (json.optInt("errno") == 0) {
                                    String secmobile = json.optString("secmobile");
                                    String secemail = json.optString("secemail");
                                    // An empty secmobile clears the phone but still marks it
                                    // checked, recording that the account has no phone.
                                    if (TextUtils.isEmpty(secmobile)) {
                                        setUserPhone(null);
                                        setPhoneChecked(true);
                                    } else {
                                        setUserPhone(secmobile);
                                        setPhoneChecked(true);
                                    }
                                    if (!TextUtils.isEmpty(secemail)) {
                                        setUserMail(secemail);
                                    }
                                    if(callback != null){
                                        // onSuccess receives the msgToken that was passed in, not
                                        // the phone; the phone is read back through getUserPhone.
                                        callback.onSuccess(msgToken);
                                    }
                                    userPhoneListener = null;
                                    return;
                                }
                            } catch (Exception e) {
                                SdkLogger.logError(TAG, e.toString());
                            }
                        }
                    }
                    // Failure clears the phone and recurses. Once the counter reaches 2, the
                    // recursive call takes the else branch and reports onFailure.
                    setUserPhone(null);
                    fetchUserPhone(context, msgToken, callback);
                }
            };

            PhoneRequest pr = new PhoneRequest(context);
            pr.send(userPhoneListener, msgToken);

        } else {
        	userPhoneRetry = 0;
            if(callback != null){
                callback.onFailure();
            }
            userPhoneListener = null;
        }
    }

    public static void setPhoneBindRequired(boolean required) {
        phoneBindRequired = required;
    }

    public static void setOffline(boolean offline) {
        CurrentUser.offline = offline;
    }

    /**
     * Same retry shape as fetchUserPhone: two attempts per cycle, and the counter is left
     * unchanged on success until resetUserInfoRetry is called.
     */
    public static void fetchUserInfo(final Context context, final UserInfoCallback callback) {
        if (userInfoRetry < MAX_INFO_RETRY) {
            SdkLogger.logDebug(TAG, "doGetUserInfo mGetUserPhoneRetry=", userInfoRetry);
            userInfoRetry++;

            if (userInfoListener != null) {
                userInfoListener.cancel();
            }

            userInfoListener = new CancelableCallback() {
                @Override
                public void onResponse(int error, String msg, JSONObject json) {
                    if (isCancelled()) {
                        return;
                    }
                    if (json != null) {
                        SdkLogger.logDebug(TAG, "mOnGetUserInfo=", json.toString());
                        if (error == 0) {
                            try {
                                if (json.optInt("errno") == 0) {
                                    // getJSONObject throws when "data" is missing. The catch below
                                    // logs it, and the request is then retried.
                                    JSONObject data = json.getJSONObject("data");
                                    if (data != null) {
                                        String username = data.optString("username");
                                        // Only non-empty fields overwrite the stored values, so
                                        // fields absent from the response keep their previous
                                        // values.
                                        if (!TextUtils.isEmpty(username)) {
                                            setUserName(username);
                                        }
                                        String loginemail = data.optString("loginemail");
                                        if (!TextUtils.isEmpty(loginemail)) {
                                            setUserMail(loginemail);
                                        }
                                        String nickname = data.optString("nickname");
                                        if (!TextUtils.isEmpty(nickname)) {
                                            setNickname(nickname);
                                        }
                                    }
                                    if(callback != null) {
                                        callback.onSuccess(json);
                                    }
                                    userInfoListener = null;
                                    return;
                                }
                            } catch (Exception e) {
                                SdkLogger.logError(TAG, e.toString());
                            }
                        }
                    }
                    fetchUserInfo(context, callback);
                }
            };
            new UserInfoRequest(context).send(userInfoListener);

        } else {
        	userInfoRetry = 0;
            if(callback != null){
                callback.onFailure();
            }
            userInfoListener = null;
        }
    }

    /**
     * For example, "Q=a; T=b" with ";" splits into ["Q=a", " T=b"] and goes to saveCookies.
     * Returns false when the separator does not occur.
     */
    public static boolean saveCookieWithSeparator(String cookieString, String separator) {
        SdkLogger.logDebug(TAG, "saveCookie(String cookie, String separator) -->",
                " separator=", separator);

        if (!TextUtils.isEmpty(cookieString)) {
            if (cookieString.indexOf(separator) != -1) {
                String[] cookies = cookieString.split(separator);
                return saveCookies(cookies);
            }
        }
        return false;
    }

    /**
     * From each entry it takes the first "Q=" and the first "T=" text, up to and including the
     * next ";", or appends ";" when there is none. For example, ["Q=a", " T=b"] becomes
     * "Q=a;T=b;". If nothing is collected, it returns false and storage is untouched.
     */
    public static boolean saveCookies(String[] cookies) {
        if (cookies != null && cookies.length > 0) {
            StringBuilder cookieBuffer = new StringBuilder();
            for (String s : cookies) {
                if(TextUtils.isEmpty(s)) {
                    continue;
                }
                int indexQ = s.indexOf("Q=");
                if (indexQ >= 0) {
                    // indexOf returns -1 when no ";" follows, so adding 1 gives 0, and the posQ >
                    // 0 test tells whether a terminator was found.
                    int posQ = s.indexOf(";", indexQ) + 1;
                    String subQ;
                    if (posQ > 0) {
                        subQ = s.substring(indexQ, posQ);
                    } else {
                        subQ = s.substring(indexQ) + ";";
                    }
                    cookieBuffer.append(subQ);
                }
                int indexT = s.indexOf("T=");
                if (indexT >= 0) {
                    int posT = s.indexOf(";", indexT) + 1;
                    String subT;
                    if (posT > 0) {
                        subT = s.substring(indexT, posT);
                    } else {
                        subT = s.substring(indexT) + ";";
                    }
                    cookieBuffer.append(subT);
                }
            }
            String cookieStr = cookieBuffer.toString();
            SdkLogger.logDebug(TAG, "saveCookie(String[] cookies)");

            if (!TextUtils.isEmpty(cookieStr)) {
                storeCookiesSo(cookieStr);
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts only "Q" or "T", in any case, and returns the text between "Q=" or "T=" and the next
     * ";". For example, with "Q=a;T=b;", "t" gives "b". A last pair without a ";" gives null;
     * saveCookies always ends pairs with ";", but setCookie stores raw input.
     */
    public static String getCookieValue(String qt) {
        String cookie = null;
        if ("Q".equalsIgnoreCase(qt) || "T".equalsIgnoreCase(qt)) {
            String cookieStr = getCookie();
            if (!TextUtils.isEmpty(cookieStr)) {
                String cookieQT = qt.toUpperCase().concat("=");
                int index = cookieStr.indexOf(cookieQT);
                if (index >= 0) {
                    int indexEnd = cookieStr.indexOf(";", index);
                    if (indexEnd != -1) {
                        cookie = cookieStr.substring(index + cookieQT.length(), indexEnd);
                    }
                }
            }

        }
        SdkLogger.logDebug(TAG, "getCookie finalCookie");
        return cookie;
    }

    /**
     * Needs a device id of at least six characters. The key becomes "v7" plus its first six
     * characters, eight characters in all; otherwise the previous key is kept.
     */
    public static void initCryptKey(Context mContext) {
        if (mContext == null) {
            return;
        }
        String ek = DeviceUtils.getDeviceIdMid(mContext);
        if (TextUtils.isEmpty(ek) || ek.length() < 6) {
            return;
        }

        String key = "v7" + ek.substring(0, 6);
        SdkLogger.logDebug(TAG, "[init] cryptKey updated");
        cryptKey = key;
    }
}
