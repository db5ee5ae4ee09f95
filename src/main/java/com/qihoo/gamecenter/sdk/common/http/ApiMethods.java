/*
 * Names remote account methods as string constants in Service.method form, grouped under the
 * UserIntf, CommonAccount and Cooperate prefixes.
 */
package com.qihoo.gamecenter.sdk.common.http;

//用户认证相关内部接口
public interface ApiMethods {
    /**
     * Interface fields are implicitly public, static and final, so each is a compile-time constant
     * that is inlined where it is used.
     */
    String LOGIN = "UserIntf.login";
    String REGISTER = "CommonAccount.register";
    String CHECK_ACCOUNT_EXIST = "CommonAccount.checkAccountExist";
    String GET_USER_INFO = "CommonAccount.getUserInfo";
    String SEND_SMS_CODE = "CommonAccount.sendSmsCode";
    String ACCOUNT_BIND = "CommonAccount.accountBind";
    String CHECK_SMS_OP_RES = "CommonAccount.checkSmsOpRes";
    String LOGIN_TO_BROWSER = "CommonAccount.loginToBrowser";
    String MOBILE_LOGIN_BY_TOKEN = "CommonAccount.mobileLoginByToken";
    String OAUTH_LOGIN = "CommonAccount.oauthLogin";
    String LOGIN_BY_ONCE_RD = "CommonAccount.loginByOnceRd";
    String MOBILE_RESET_PASS_BY_TOKEN = "CommonAccount.mobileResetPassByToken";
    String FIND_ACCOUNT_PWD = "CommonAccount.findAccountPwd";
    String LOGIN_BY_Q_TOKEN = "Cooperate.loginByQToken";
    String MODIFY_USER_NAME = "UserIntf.modifyUserName";
    String GET_ACCOUNT_INFO = "CommonAccount.getAccountInfo";
    String MODIFY_ACCOUNT_PWD = "CommonAccount.modifyAccountPwd";
    String GET_CAPTCHA = "UserIntf.getCaptcha";
    String GET_SECURITY_INFO = "CommonAccount.getSecurityInfo";
    String LOGIN_TO_SE = "UserIntf.loginToSe";

    /**
     * Shares the UserIntf prefix but is kept apart from the login and account entries.
     */
    String REPORT_LOG = "UserIntf.reportLog";


}
