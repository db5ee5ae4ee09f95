/*
 * Builds request strings for passport account calls and maps login results to display text. These
 * calls are password login, token login, SMS-code registration, password reset, sending SMS codes,
 * account info and auto-login. Each map-based builder fills a HashMap with a "method" name and
 * "des"="0", usually adds the app key and device data, then signs it by passing the map and
 * DeviceUtils.getFromCode to PassportUrlBuilder.buildSignedQuery. buildLoginUrl picks one of the
 * login builders from LoginInfo2.getType(). The find-password and OAuth builders instead
 * concatenate plain URLs, and buildLoginIntent packs UI options into an Intent. Every method is
 * static and shares only the constants, so calls need no order.
 */
package com.qihoo.gamecenter.sdk.login.auth.request;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session.GoLogin;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.entry.LoginParams;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginUrlBuilder {

    /**
     * Base of the find-password page used by buildFindPwdUrl; the query is appended with a leading
     * "?", so this value must hold no query string of its own.
     */
    private static final String FIND_PWD_URL = "http://i.passport.example/findpwdwap";
    /**
     * Log tag shared by every debug line in this class.
     */
    private static final String TAG = "LoginUtils";

    /**
     * Returns null when loginInfo is null or its password is empty, so callers must check the
     * result before sending it. Otherwise the username, password, app key, keep-alive flag,
     * optional captcha pair, device ids and collected device info all go into one map for signing.
     */
    public static String buildPasswordLoginUrl(Context context, LoginInfo2 loginInfo,
            String insdkVersion) {
        if (null == loginInfo) {
            return null;
        }

        String strPassword = loginInfo.getPassword();
        if (TextUtils.isEmpty(strPassword)) {
            return null;
        }

        String strUserName = loginInfo.getUsername();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "UserIntf.login");
        params.put("username", strUserName);
        params.put("password", strPassword);
        params.put("des", "0");
        params.put("ckey", DeviceUtils.getAppKey(context));
        params.put("is_keep_alive", "1");
        SdkLogger.logDebug("is_keep_alive",
                "==母体登录参数添加is_keep_alive（账号密码登录、自动登录）==");

        String systemCp = loginInfo.getSystemCaptcha();
        String userCp = loginInfo.getCaptcha();

        // Captcha fields are sent only as a pair: if either the system or the user captcha is
        // empty, neither sc nor uc is added.
        if (!(TextUtils.isEmpty(systemCp) || TextUtils.isEmpty(userCp))) {
            params.put("sc", systemCp);
            params.put("uc", userCp);
        }

        String deviceId = DeviceUtils.getDeviceIdMid(context);
        params.put("mid", deviceId);
        params.put("m2", DeviceUtils.getM2(context));

        // 以下数据上报
        Map<String, String> deviceParams = GoLogin.collectDeviceInfo(context);
        // putAll runs after the explicit keys, so any key from collectDeviceInfo with the same
        // name (such as mid) replaces the value set above.
        params.putAll(deviceParams);

        // The from-code flag and the finished map are handed to the signing step together; the
        // same two calls end every map-based builder in this class.
        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);
        return builderQuery;
    }

    /**
     * Reads the SDK version carried in the intent and delegates, so it returns null in exactly the
     * cases buildPasswordLoginUrl does.
     */
    public static String buildPasswordLoginUrlFromIntent(Context context, LoginInfo2 loginInfo,
            Intent intent) {
        String insdkVersion = InsdkVersion.getInsdkVersion(intent);
        return buildPasswordLoginUrl(context, loginInfo, insdkVersion);
    }

    /**
     * Token login returns null for a null loginInfo or an empty token. The username field is sent
     * as "account". Unlike password login, it adds no keep-alive flag, captcha or device ids, only
     * the app key and collected device info.
     */
    public static String buildTokenLoginUrl(Context context, LoginInfo2 loginInfo,
            Intent intent) {
        String insdkVersion = InsdkVersion.getInsdkVersion(intent);
        if (loginInfo == null) {
            return null;
        }
        String strToken = loginInfo.getStrToken();
        if (TextUtils.isEmpty(strToken)) {
            return null;
        }

        String strPassportId = loginInfo.getUsername();

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.mobileLoginByToken");
        params.put("account", strPassportId);
        params.put("token", strToken);
        params.put("des", "0");
        params.put("ckey", DeviceUtils.getAppKey(context));

        Map<String, String> deviceParams = GoLogin.collectDeviceInfo(context);
        params.putAll(deviceParams);

        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);

        return builderQuery;
    }

    /**
     * Chooses the builder from loginInfo.getType(): 2 gives password login, 3 gives token login,
     * and 5 gives SMS-code registration with the username as the phone number. Any other type
     * leaves the URL null, which is only logged, so the caller receives null. loginInfo must be
     * non-null, since getType is called before any check.
     */
    public static String buildLoginUrl(Context context, LoginInfo2 loginInfo, Intent intent) {
        String loginUrl = null;

        int loginMethod = loginInfo.getType();
        SdkLogger.logDebug(TAG, "loigin method" + loginMethod);
        switch (loginMethod) {
            case 2:
                loginUrl = buildPasswordLoginUrlFromIntent(context, loginInfo, intent);
                break;
            case 3:
                loginUrl = buildTokenLoginUrl(context, loginInfo, intent);
                break;
            case 5:
                String phoneNum = loginInfo.getUsername(); // username存手机号
                String code = loginInfo.getCode();
                loginUrl = buildRegisterWithSmsCodeUrl(context, phoneNum, code);
                break;
        }

        if (TextUtils.isEmpty(loginUrl)) {
            SdkLogger.logDebug(TAG, "login url is empty!");
        } else {
            // Only the method number is logged on success; the built query itself is not written
            // to the log.
            SdkLogger.logDebug(TAG, "login url built, method: ", loginMethod);
        }
        return loginUrl;

    }

    /**
     * 重设密码的第二步，设置新密码
     */
    public static String buildSetNewPwdUrl(Context context, String strPhone, String strSmsCode,
            String strNewPwd, String insdkVersion) {

        // Second step of a password reset: the phone, SMS code and new password go to
        // findAccountPwd with type 2. No app key or device info is added, and the arguments are
        // put into the map unchecked.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.findAccountPwd");
        params.put("account", strPhone);
        params.put("type", "2"); // 找回密码时，2证据通过短信,短信发到手机上
        params.put("smscode", strSmsCode);
        params.put("newpwd", strNewPwd);
        params.put("des", "0");

        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);

        return builderQuery;
    }

    /**
     * Appends src with the app signature and, when loginName is non-empty, the account through
     * Uri.encode; for example loginName "a b" adds "&account=a%20b". The signature is appended as
     * returned, without encoding.
     */
    public static String buildFindPwdUrl(Context context, String loginName) {
        StringBuilder sb = new StringBuilder(FIND_PWD_URL);
        sb.append("?src=").append(PassportUrlBuilder.getAppSignature(context));
        if (!TextUtils.isEmpty(loginName)) {
            sb.append("&account=").append(Uri.encode(loginName));
        }

        String url = sb.toString();
        SdkLogger.logDebug(TAG, "find pwd url: ", url);
        return url;
    }

    /**
     * Builds an OAuth2 authorize URL asking for a token with redirect "oob" from the app key,
     * channel and a device id. The login type comes from the static LoginInfo2.getLoginTypeCode
     * rather than from the loginInfo argument.
     */
    public static String buildOauthAuthorizeUrl(Context context, LoginInfo2 loginInfo,
            Intent intent) {
        String client_id = DeviceUtils.getAppKey(context);
        String deviceChannel = DeviceUtils.getChannel(context);
        String deviceId = Md5Util.md5String(DeviceUtils.getDeviceId(context));

        StringBuilder sb = new StringBuilder(
                "https://openapi.passport.example/oauth2/authorize.json" + "?client_id=" + client_id);
        sb.append("&response_type=token" + "&redirect_uri=oob"
                + "&state=test_state111" + "&scope=basic");
        sb.append("&version=" + "Qhopensdk-".concat(LoginModuleUtils.getSdkVersion()));
        // deviceId is already the MD5 of the raw device id, so mid carries that id hashed twice.
        sb.append("&mid=" + Md5Util.md5String(deviceId));
        sb.append("&DChannel=" + deviceChannel);
        sb.append("&display=mobile.cli_v1");
        // Values are joined by plain concatenation, so a login type or channel containing "&" or
        // "=" would change the query's shape.
        String loginType = LoginInfo2.getLoginTypeCode();
        sb.append("&oauth2_login_type=" + loginType);

        String authUrl = sb.toString();
        SdkLogger.logDebug(TAG, "auth url: ", authUrl);
        return authUrl;

    }

    /**
     * 发送短信验证码
     */
    public static String buildSendSmsCodeUrl(Context context, String strPhone, String condition,
            String insdkVersion, int smsScene) {

        // Only a null phone yields null; an empty phone string still produces a signed query.
        // smsScene is sent as its decimal text, so scene 3 becomes "3".
        if (null == strPhone) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.sendSmsCode");
        params.put("account", strPhone);
        params.put("condition", condition);
        params.put("des", "0");
        params.put("sms_scene", "" + smsScene);

        // This debug line prints the whole map, phone number included, before signing.
        SdkLogger.logDebug(TAG, "getSendSmsCodeUrl params = " + params);

        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);

        SdkLogger.logDebug(TAG, "getSendSmsCodeUrl url = ", builderQuery);
        return builderQuery;
    }

    /**
     * 使用token重置密码
     */
    public static String buildResetPwdByTokenUrl(Context context, String strAccount,
            String strToken, String strNewPwd, String insdkVersion) {

        // Sends the new password under "password" together with the account and token. Nothing is
        // checked, so empty arguments go into the map unchanged, and no app key or device info is
        // added.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.mobileResetPassByToken");
        params.put("account", strAccount);
        params.put("token", strToken);
        params.put("password", strNewPwd);
        params.put("des", "0");

        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);

        return builderQuery;
    }

    /**
     * 查询帐号信息 (CommonAccount.getUserInfo): the answer's data carries the account's secure
     * mobile ("secmobile"). A non-empty queryType is sent as "type".
     */
    public static String buildAccountInfoUrl(Context context, String account, String queryType,
            String insdkVersion) {
        // Unlike buildAutoLoginUrl, which uses the same method name, this call names an account
        // and a field list but adds no app key or device info.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.getUserInfo");
        params.put("account", account);
        if (!TextUtils.isEmpty(queryType)) {
            params.put("type", queryType);
        }
        params.put("fields", "qid,username,nickname,loginemail,secmobile");
        params.put("des", "0");

        int flag = DeviceUtils.getFromCode(context);
        return PassportUrlBuilder.buildSignedQuery(params, flag);
    }

    /**
     * 自动登录
     */
    public static String buildAutoLoginUrl(Context context, String insdkVersion) {

        // Auto-login uses getUserInfo with no account parameter: the app key and collected device
        // info are the only extra values, so no user is named by any parameter built here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "CommonAccount.getUserInfo");
        params.put("des", "0");
        params.put("ckey", DeviceUtils.getAppKey(context));

        // 以下数据上报
        Map<String, String> deviceParams = GoLogin.collectDeviceInfo(context);
        params.putAll(deviceParams);

        SdkLogger.logDebug(TAG, "getAutoLoginByQTUrl params = " + params);

        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);

        SdkLogger.logDebug(TAG, "getAutoLoginByQTUrl url = " + builderQuery);
        return builderQuery;
    }

    /**
     * 短信验证码注册
     */
    public static String buildRegisterWithSmsCodeUrl(Context context, String phoneNum, String code) {
        // Reached from buildLoginUrl for type 5 with the username as phoneNum. Neither the phone
        // nor the code is checked before being put into the map.
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", phoneNum);
        params.put("type", "2");
        params.put("is_rand_pass", "1");
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", DeviceUtils.getDeviceIdMid(context));
        params.put("smscode", code);
        params.put("login_exist_acc", "1");
        params.put("method", "CommonAccount.register");
        params.put("is_keep_alive", "1");
        SdkLogger.logDebug("is_keep_alive",
                "==母体注册参数添加is_keep_alive（短信验证码登录）==");
        params.put("ckey", DeviceUtils.getAppKey(context));
        params.put("mid", DeviceUtils.getDeviceIdMid(context));
        params.put("m2", DeviceUtils.getM2(context));

        // 以下数据上报
        Map<String, String> deviceParams = GoLogin.collectDeviceInfo(context);
        // putAll runs last, so a key from collectDeviceInfo with the same name as a fixed flag
        // above overrides that flag.
        params.putAll(deviceParams);

        // Only the key set is logged, so the phone number and SMS code values stay out of this
        // line.
        SdkLogger.logDebug(TAG, "getRegisterWithSmsCodeUrl params = " + params.keySet());
        int flag = DeviceUtils.getFromCode(context);
        String builderQuery = PassportUrlBuilder.buildSignedQuery(params, flag);
        SdkLogger.logDebug(TAG, "getRegisterWithSmsCodeUrl url built");
        return builderQuery;
    }

    /**
     * Copies LoginParams screen, auto-login and guide options into extras of a new Intent that
     * names no component or action. bswitch selects function_code 258 instead of 257. param must
     * be non-null, since its fields are read directly.
     */
    public static Intent buildLoginIntent(LoginParams param, boolean bswitch) {
        Intent intent = new Intent();

        // 功能编码
        intent.putExtra("function_code", bswitch ? 258 : 257);

        // 关于屏幕控制以及背景主题
        intent.putExtra("screen_orientation", param.screenOrientation);
        intent.putExtra("login_bg_transparent", param.loginBgTransparent);
        intent.putExtra("login_show_close_icon", param.loginShowCloseIcon);
        intent.putExtra("support_offline", param.supportOffline);

        // 以下是自动登录相关的控制
        intent.putExtra("show_autologin_switch", param.showAutologinSwitch);
        intent.putExtra("autologin_noui", param.autologinNoui);
        intent.putExtra("show_dlg_on_failed_autologin", param.showDlgOnFailedAutologin);

        // 欢迎页
        intent.putExtra("hide_guide", param.hideGuide); // 是否屏蔽欢迎页
        intent.putExtra("guide_flg", param.guideFlg); // 是否是定制化
        intent.putExtra("hide_wellcom", param.hideWellcom);
        return intent;
    }

    /**
     * Maps server error codes to localized strings. Two branches prefer the server text: code
     * 1020400 and any unlisted code return strerrmsg when it is non-empty. For example, (1020400,
     * "") gives serverret_autch_wronge_toomuch_times, (123, "busy") gives "busy", and (123, null)
     * gives the name-or-password message. Codes 5012, 5099, 99101, 99102 and -1 all give
     * pay_login_fail.
     */
    public static String getLoginErrorMessage(int errorcode, String strerrmsg) {
        SdkLogger.logDebug(TAG, "getLoginErrMsg Entry err = ", errorcode, " org msg = ", strerrmsg);
        if (errorcode == 5006) {
            // 用户名不能为空
            return StringResources
                    .getString(StringResources.StringKey.pay_login_name_can_not_be_empty);
        } else if (errorcode == 5007) {
            // 帐号不存在，请重试
            return StringResources.getString(StringResources.StringKey.pay_login_name_isnotexist_error);
        } else if (errorcode == 5008) {
            return StringResources.getString(StringResources.StringKey.pay_login_account_invalid);
        } else if (errorcode == 5009) {
            // 密码错误
            return StringResources.getString(StringResources.StringKey.pay_login_pwd_error);
        } else if (errorcode == 5010) {
            return StringResources.getString(StringResources.StringKey.pay_security_code_hint_tip);
        } else if (errorcode == 5011) {
            // 验证码错误
            return StringResources.getString(StringResources.StringKey.pay_security_code_error);
        } else if (errorcode == 5012) {
            return StringResources.getString(StringResources.StringKey.pay_login_fail);
        } else if (errorcode == 5025) {
            return StringResources.getString(StringResources.StringKey.pay_login_too_times);
        } else if (errorcode == 5099) {
            return StringResources.getString(StringResources.StringKey.pay_login_fail);
        } else if (errorcode == 99101) {
            return StringResources.getString(StringResources.StringKey.pay_login_fail);
        } else if (errorcode == 99102) {
            return StringResources.getString(StringResources.StringKey.pay_login_fail);
        } else if (errorcode == 4010206) {
            return StringResources
                    .getString(StringResources.StringKey.pay_login_name_or_pwd_error);
        } else if (errorcode == 4010207) {

            return StringResources.getString(StringResources.StringKey.pay_login_expiry);
        } else if (errorcode == 1020400) {
            if (!TextUtils.isEmpty(strerrmsg)) {
                return strerrmsg;
            } else {
                return StringResources
                        .getString(StringResources.StringKey.serverret_autch_wronge_toomuch_times);
            }
        } else if (errorcode == -1) {
            return StringResources.getString(StringResources.StringKey.pay_login_fail);
        } else if (errorcode == 221) {
            return StringResources.getString(StringResources.StringKey.serverret_account_disabled);
        } else if (errorcode == 222) {
            return StringResources.getString(StringResources.StringKey.serverret_account_invalid);
        } else if (errorcode == 1030) {
            return StringResources.getString(StringResources.StringKey.serverret_phonenum_empty);
        } else if (errorcode == 1034) {
            return StringResources.getString(StringResources.StringKey.serverret_phone_length);
        } else if (errorcode == 105000 || errorcode == 105001) {
            return StringResources.getString(StringResources.StringKey.serverret_login_failed);
        } else {
            if (!TextUtils.isEmpty(strerrmsg)) {
                return strerrmsg;
            } else {
                // 用户名或密码错误
                return StringResources
                        .getString(StringResources.StringKey.pay_login_name_or_pwd_error);
            }
        }
    }

    /**
     * Returns null when the nickname is acceptable, otherwise the message for the first failed
     * check. The checks run in this order: empty, shorter than 2, all digits, the fixed prefix,
     * longer than 14. A valid name is therefore 2 to 14 chars long. "12" fails as all digits, and
     * a 20-digit name also reports all digits, not too long.
     */
    public static String validateNickname(String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            return StringResources.getString(StringResources.StringKey.modify_nick_empty);
        }
        if (nickname.length() < 2) {
            return StringResources.getString(StringResources.StringKey.modify_nick_too_short);
        }
        if (TextUtils.isDigitsOnly(nickname)) {
            return StringResources.getString(StringResources.StringKey.modify_nick_allnumber);
        }
        // The prefix test upper-cases in the default locale, so "360u..." is rejected as well as
        // "360U...".
        if (nickname.toUpperCase(Locale.getDefault()).startsWith("360U")) {
            return StringResources.getString(StringResources.StringKey.modify_nick_360U_start);
        }
        if (nickname.length() > 14) {
            return StringResources.getString(StringResources.StringKey.modify_nick_too_long);
        }
        return null;
    }
}
