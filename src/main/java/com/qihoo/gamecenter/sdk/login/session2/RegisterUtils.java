/*
 * Provides static helpers for the account registration flow. They check names, emails and
 * passwords locally, build signed request URLs for name, SMS-code and password-change requests,
 * send the name registration request, and report statistics events. Each URL builder hashes
 * passwords with LoginModuleUtils.md5, then URL-encodes and lowercases the hash. It puts the
 * result into a parameter map alongside device identifiers and passes that map, with the device
 * from-code, to PassportUrlBuilder.buildSignedQuery. registerByName chains getRegisterUrl,
 * ServerAgentWrap.fetch and JSON parsing into a ResponseHolder. getErrorMessage turns server errno
 * values into localized text for callers and for reportRegisterResult. Every field is a static
 * final constant, so no call depends on state left by an earlier call.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Every member is static and every field is final, so nothing here needs an instance and no method
 * reads state written by another method.
 */
public class RegisterUtils {

    /**
     * One or more ASCII letters, digits or underscores; the trailing plus makes an empty string
     * fail a full match.
     */
    private static final String ALNUM_UNDERSCORE_PATTERN = "[a-z0-9A-Z_]+";

    /**
     * Matches a run of chars from U+4E00 to U+9FA5; containsChineseByRegex uses it with find(), so
     * one such char anywhere in the input is enough.
     */
    private static final String CHINESE_PATTERN = "[\\u4e00-\\u9fa5]+";

    private static final String EMAIL_PATTERN = "^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$";

    /**
     * The errno constants mirror numeric codes from the registration server; this one and the
     * three below are not mapped in getErrorMessage, so they fall through to the caller's default
     * message.
     */
    public static final int ERRNO_1250 = 1250;

    public static final int ERRNO_9997 = 9997;

    public static final int ERRNO_9998 = 9998;

    public static final int ERRNO_9999 = 9999;

    /**
     * getErrorMessage maps 1030 to the reg_account_vacant string, not to a key named after
     * "empty".
     */
    public static final int ERRNO_ACCOUNT_EMPTY = 1030;

    public static final int ERRNO_ACCOUNT_INVALID = 1035;

    public static final int ERRNO_ACCOUNT_LENGTH = 1034;

    public static final int ERRNO_ACCOUNT_TYPE = 1033;

    public static final int ERRNO_ACCOUNT_USED = 1037;

    public static final int ERRNO_ENCRYPTION_INVALID = 1251;

    /**
     * Mapped to reg_mail_format in getErrorMessage.
     */
    public static final int ERRNO_MAIL_FORMAT = 232;

    public static final int ERRNO_MID_INVALID = 1252;

    /**
     * The name-related codes 213, 215, 225 and 231 each map to their own reg_name_* string in
     * getErrorMessage.
     */
    public static final int ERRNO_NAME_INVALID = 225;

    public static final int ERRNO_NAME_TOO_LONG = 231;

    public static final int ERRNO_NAME_USED = 213;

    public static final int ERRNO_NAME_VACANT = 215;

    /**
     * Zero is the only errno that registerByName and reportRegisterResult treat as success; any
     * other value triggers the API error stat or the failed-registration event.
     */
    public static final int ERRNO_OK = 0;

    public static final int ERRNO_PWD_INVALID = 1060;

    public static final int ERRNO_REQ_SOURCE = 1070;

    public static final int ERRNO_VERIFY_ERROR = 5011;

    /**
     * 5010 and 5011 map to reg_verify_need and reg_verify_error in getErrorMessage.
     */
    public static final int ERRNO_VERIFY_NEEDED = 5010;

    /**
     * Holds the same text that the methods below pass as a literal tag to SdkLogger.
     */
    private static final String LOG_TAG = "RegisterUtils";

    /**
     * The URL ends with an open rand_code parameter, so the caller must append the value,
     * URL-encoded if it can hold reserved characters.
     */
    public static final String MOBILE_REGISTER_CHECK_URL = "https://openapi.xc.example/internal/check_is_mobile_register_succ.json?rand_code=";

    /**
     * The three durations are in milliseconds: 30000 ms is 30 s, 5000 ms is 5 s, 2000 ms is 2 s.
     */
    public static final long DURATION_30_SECONDS_MS = 30000L;

    public static final long DURATION_5_SECONDS_MS = 5000L;

    public static final long DURATION_2_SECONDS_MS = 2000L;

    public static final String SERVICE_PHONE_NUMBER = "10690000000";

    /**
     * reportSmzClose sends this event for code 0, and reportSmzCode sends the commit event for
     * code 21 and the invoke event for code 2.
     */
    private static final String SMZ_LOGIN_CLOSE_EVENT  = "360sdk_smz_login_close";
    private static final String SMZ_LOGIN_COMMIT_EVENT  = "360sdk_smzlogin_commit_sucess";
    private static final String SMZ_LOGIN_INVOKE_EVENT  = "360sdk_smz_login_invoke";
    public static final int SMZ_FIRST_LOGIN_AUTH  		 = 1; //首次登录认证
    public static final int SMZ_EVERY_LOGIN_AUTH  		 = 2; //每次登录认证
    public static final int SMZ_NO_SKIP_AUTH  			 = 3; //不可跳过登录认证
    public static final int SMZ_NO_AUTH                  = 0; //不认证

    public static final int SMZ_TYPE_4                  = 4;
    public static final int SMZ_TYPE_5                  = 5;
    public static final int SMZ_TYPE_6                  = 6;
    public static final int SMZ_TYPE_7                  = 7;
    public static final int SMZ_TYPE_8                  = 8;
    public static final int SMZ_TYPE_9                  = 9;
    public static final int SMZ_TYPE_10                 = 10;
    public static final int SMZ_TYPE_11                 = 11;
    public static final int SMZ_TYPE_12                 = 12;
    public static final int SMZ_TYPE_13                 = 13;
    public static final int SMZ_TYPE_14                 = 14;
    public static final int SMZ_TYPE_99                 = 99;

    /**
     * reportSmzCode sends the pay invoke event for code 3 and the pay commit event for code 31;
     * reportSmzClose sends the pay close event for code 1.
     */
    private static final  String SMZ_PAY_INVOKE_EVENT  = "360sdk_smz_pay_invoke";
    private static final  String SMZ_PAY_CLOSE_EVENT  = "360sdk_smz_pay_close";
    private static final  String SMZ_PAY_COMMIT_EVENT  = "360sdk_smzpay_commit_sucess";

    public static final String SMZ_PAYPLUGIN_INVOKE_EVENT  = "360sdk_smz_payplugin_invoke";
    public static final String SMZ_PAYPLUGIN_CLOSE_EVENT  = "360sdk_smz_payplugin_close";
    public static final String SMZ_PAYPLUGIN_COMMIT_EVENT  = "360sdk_smzpayplugin_commit_sucess";


    /**
     * Used as a key prefix; the style key below is the compile-time constant "smrzCode_style".
     */
    public static final String SMRZ_CODE_PREFIX = "smrzCode_";
    public static final String SMRZ_CODE_STYLE_KEY = SMRZ_CODE_PREFIX + "style";
    
    /**
     * Complete HTML page built by concatenating paragraph fragments at compile time, with its text
     * stored as Java unicode escapes. Its inline styles set a 9pt font and a grey colour, and its
     * anchors point to external pages. Editing a fragment means keeping the tags balanced across
     * the concatenation boundaries, because each fragment opens and closes its own paragraph.
     */
    public static final String USER_AGREEMENT_HTML = "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"XC\u7528\u6237\u670d\u52a1\u534f\u8bae.files/filelist.xml\"></head><body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u8bf7\u52a1\u5fc5\u8ba4\u771f\u9605\u8bfb\u548c\u7406\u89e3\u672c\u300a\u7528\u6237\u670d\u52a1\u534f\u8bae\u300b\uff08\u4ee5\u4e0b\u7b80\u79f0\u300a\u534f\u8bae\u300b\uff09\u4e2d\u89c4\u5b9a\u7684\u6240\u6709\u6743\u5229\u548c\u9650\u5236\u3002\u9664\u975e\u60a8\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u6761\u6b3e\uff0c\u5426\u5219\u60a8\u65e0\u6743\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u534f\u8bae\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u3002\u60a8\u4e00\u65e6\u6ce8\u518c\u3001\u767b\u5f55\u3001\u4f7f\u7528\u6216\u4ee5\u4efb\u4f55\u65b9\u5f0f\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u6240\u6d89\u53ca\u7684\u76f8\u5173\u670d\u52a1\u7684\u884c\u4e3a\u5c06\u89c6\u4e3a\u5bf9\u672c\u300a\u534f\u8bae\u300b\u7684\u63a5\u53d7\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u672c\u300a\u534f\u8bae\u300b\u5404\u9879\u6761\u6b3e\u7684\u7ea6\u675f\u3002\u5982\u679c\u60a8\u4e0d\u540c\u610f\u672c\u300a\u534f\u8bae\u300b\u4e2d\u7684\u6761\u6b3e\uff0c\u8bf7\u4e0d\u8981\u6ce8\u518c\u3001\u767b\u5f55\u6216\u4f7f\u7528\u672c\u300a\u534f\u8bae\u300b\u76f8\u5173\u670d\u52a1\u3002\u672c\u300a\u534f\u8bae\u300b\u662f\u7528\u6237\u4e0e\u661f\u8fb0XC\u8f6f\u4ef6\u96c6\u56e2\uff08\u4e0b\u79f0\u201c\u661f\u8fb0<span lang=EN-US>XC</span>\u201d\uff09\u4e4b\u95f4\u7684\u6cd5\u5f8b\u534f\u8bae\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u5185\u5bb9</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u661f\u8fb0</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>XC</span><spanstyle='font-size:9.0pt;color:#666666'>\u4e3a<span lang=EN-US>XC</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08\u7f51\u5740\uff1a</span><spanlang=EN-US><a href=\"http://www.xc.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.xc.example</span></a></span><span style='font-size:9.0pt;color:#666666'>\uff0c\u4ee5\u4e0b\u7b80\u79f0\u201c<span lang=EN-US>XC</span>\u201d\uff09\u7684\u6240\u6709\u8005\u53ca\u7ecf\u8425\u8005\uff0c\u5b8c\u5168\u6309\u7167\u5176\u53d1\u5e03\u7684\u670d\u52a1\u6761\u6b3e\u548c\u64cd\u4f5c\u89c4\u5219\u63d0\u4f9b\u57fa\u4e8e\u4e92\u8054\u7f51\u4ee5\u53ca\u79fb\u52a8\u4e92\u8054\u7f51\u7684\u76f8\u5173\u670d\u52a1\uff08\u4ee5\u4e0b\u7b80\u79f0\u201c\u7f51\u7edc\u670d\u52a1\u201d\uff09<spanlang=EN-US>XC</span>\u7f51\u7edc\u670d\u52a1\u7684\u5177\u4f53\u5185\u5bb9\u7531<span lang=EN-US>XC</span>\u6839\u636e\u5b9e\u9645\u60c5\u51b5\u63d0\u4f9b\uff0c\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u6211\u7684<spanlang=EN-US>XC</span>\u7b49\u3002<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>\u60a8\u4e00\u65e6\u6ce8\u518c\u6210\u529f\u6210\u4e3a\u7528\u6237\uff0c\u60a8\u5c06\u5f97\u5230\u4e00\u4e2a\u5bc6\u7801\u548c\u8d26\u53f7\uff0c\u60a8\u9700\u8981\u5bf9\u81ea\u5df1\u5728\u5e10\u6237\u4e2d\u7684\u6240\u6709\u6d3b\u52a8\u548c\u4e8b\u4ef6\u8d1f\u5168\u8d23\u3002\u5982\u679c\u7531\u4e8e\u60a8\u7684\u8fc7\u5931\u5bfc\u81f4\u60a8\u7684\u8d26\u53f7\u548c\u5bc6\u7801\u8131\u79bb\u60a8\u7684\u63a7\u5236\uff0c\u5219\u7531\u6b64\u5bfc\u81f4\u7684\u9488\u5bf9\u60a8\u3001<spanlang=EN-US>XC</span>\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u9020\u6210\u7684\u635f\u5bb3\uff0c\u60a8\u5c06\u627f\u62c5\u5168\u90e8\u8d23\u4efb\u3002<span lang=EN-US><br>1.3</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\uff0c\u661f\u8fb0<span lang=EN-US>XC</span>\u4ec5\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u9664\u6b64\u4e4b\u5916\u4e0e\u76f8\u5173\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u8bbe\u5907\uff08\u5982\u4e2a\u4eba\u7535\u8111\u3001\u624b\u673a\u3001\u53ca\u5176\u5b83\u4e0e\u63a5\u5165\u4e92\u8054\u7f51\u6216\u79fb\u52a8\u4e92\u8054\u7f51\u6709\u5173\u7684\u88c5\u7f6e\uff09\u53ca\u6240\u9700\u7684\u8d39\u7528\uff08\u5982\u4e3a\u63a5\u5165\u4e92\u8054\u7f51\u800c\u652f\u4ed8\u7684\u7535\u8bdd\u8d39\u53ca\u4e0a\u7f51\u8d39\u3001\u4e3a\u4f7f\u7528\u79fb\u52a8\u7f51\u800c\u652f\u4ed8\u7684\u624b\u673a\u8d39\uff09\u5747\u5e94\u7531\u7528\u6237\u81ea\u884c\u8d1f\u62c5\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u7528\u6237\u4f7f\u7528\u89c4\u5219</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>\u7528\u6237\u5728\u7533\u8bf7<span class=GramE>\u4f7f\u7528\u661f\u8fb0</span><spanlang=EN-US>XC</span>\u7f51\u7edc\u670d\u52a1\u65f6\uff0c\u5fc5\u987b<span class=GramE>\u5411\u661f\u8fb0</span><span lang=EN-US>XC</span>\u63d0\u4f9b\u51c6\u786e\u7684\u4e2a\u4eba\u8d44\u6599\uff0c\u5982\u4e2a\u4eba\u8d44\u6599\u6709\u4efb\u4f55\u53d8\u52a8\uff0c\u5fc5\u987b\u53ca\u65f6\u66f4\u65b0\u3002\u56e0\u7528\u6237\u63d0\u4f9b\u4e2a\u4eba\u8d44\u6599\u4e0d\u51c6\u786e\u3001\u4e0d\u771f\u5b9e\u800c\u5f15\u53d1\u7684\u4e00\u5207\u540e\u679c\u7531\u7528\u6237\u627f\u62c5\u3002<spanlang=EN-US><br>2.2</span>\u7528\u6237\u4e0d\u5e94\u5c06\u5176<span class=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u8f6c\u8ba9\u3001\u51fa\u501f\u6216\u4ee5\u4efb\u4f55\u8131\u79bb\u7528\u6237\u63a7\u5236\u7684\u5f62\u5f0f\u4ea4\u7531\u4ed6\u4eba\u4f7f\u7528\u3002\u5982\u7528\u6237\u53d1\u73b0\u5176<spanclass=GramE>\u8d26\u53f7</span>\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c\u5e94\u7acb\u5373<span class=GramE>\u901a\u77e5\u661f\u8fb0</span><span lang=EN-US>XC</span>\u3002\u56e0\u9ed1\u5ba2\u884c\u4e3a\u6216\u7528\u6237\u7684\u4fdd\u7ba1\u758f\u5ffd\u5bfc\u81f4<spanclass=GramE>\u8d26\u53f7</span>\u3001\u5bc6\u7801\u906d\u4ed6\u4eba\u975e\u6cd5\u4f7f\u7528\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<spanlang=EN-US><br>2.3</span>\u7528\u6237\u5e94\u5f53\u4e3a\u81ea\u8eab\u6ce8\u518c<span class=GramE>\u5e10\u6237</span>\u4e0b\u7684\u4e00\u5207\u884c\u4e3a\u8d1f\u8d23\uff0c\u56e0\u7528\u6237\u884c\u4e3a\u800c\u5bfc\u81f4\u7684\u7528\u6237\u81ea\u8eab\u6216\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4efb\u4f55\u635f\u5931\u6216\u635f\u5bb3\uff0c<spanclass=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4e0d\u627f\u62c5\u8d23\u4efb\u3002<span lang=EN-US><br>2.4</span>\u7528\u6237\u7406\u89e3\u5e76\u63a5\u53d7\u6211<span class=GramE>\u559c\u6b22\u7f51</span>\u63d0\u4f9b\u7684\u670d\u52a1\u4e2d\u53ef\u80fd\u5305\u62ec\u5e7f\u544a\uff0c\u7528\u6237\u540c\u610f\u5728\u4f7f\u7528\u8fc7\u7a0b\u4e2d<spanclass=GramE>\u663e\u793a\u661f\u8fb0</span><span lang=EN-US>XC</span>\u548c\u7b2c\u4e09<span class=GramE>\u65b9\u4f9b\u5e94</span>\u5546\u3001\u5408\u4f5c\u4f19\u4f34\u63d0\u4f9b\u7684\u5e7f\u544a\u3002<spanlang=EN-US><br>2.5</span>\u7528\u6237\u5728<span class=GramE>\u4f7f\u7528\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7f51\u7edc\u670d\u52a1\u8fc7\u7a0b\u4e2d\uff0c\u5fc5\u987b\u9075\u5faa\u4ee5\u4e0b\u539f\u5219\uff1a<spanlang=EN-US><br>2.5.1</span>\u9075\u5b88\u4e2d\u56fd\u6709\u5173\u7684\u6cd5\u5f8b\u548c\u6cd5\u89c4\uff1b<span lang=EN-US><br>2.5.2</span>\u9075\u5b88\u6240\u6709\u4e0e\u7f51\u7edc\u670d\u52a1\u6709\u5173\u7684\u7f51\u7edc\u534f\u8bae\u3001\u89c4\u5b9a\u548c\u7a0b\u5e8f\uff1b<span lang=EN-US><br>2.5.3</span>\u4e0d\u5f97\u4e3a\u4efb\u4f55\u975e\u6cd5\u76ee\u7684\u800c\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\uff1b<span lang=EN-US><br>2.5.4</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55\u53ef\u80fd\u5bf9\u4e92\u8054\u7f51\u6216\u79fb\u52a8<spanclass=GramE>\u7f51\u6b63\u5e38</span>\u8fd0\u8f6c\u9020\u6210\u4e0d\u5229\u5f71\u54cd\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.5</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u8fb0</span><span lang=EN-US>XC</span>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e0a\u4f20\u3001\u5c55\u793a\u6216\u4f20\u64ad\u4efb\u4f55\u865a\u5047\u7684\u3001\u9a9a\u6270\u6027\u7684\u3001\u4e2d\u4f24\u4ed6\u4eba\u7684\u3001\u8fb1\u9a82\u6027\u7684\u3001\u6050\u5413\u6027\u7684\u3001\u5eb8\u4fd7\u6deb\u79fd\u7684\u6216\u5176\u5b83\u4efb\u4f55\u975e\u6cd5\u7684\u4fe1\u606f\u8d44\u6599\uff1b<spanlang=EN-US><br>2.5.6</span>\u4e0d\u5f97<span class=GramE>\u4fb5\u72af\u661f\u8fb0</span><span lang=EN-US>XC</span>\u548c\u5176\u5b83\u4efb\u4f55\u7b2c\u4e09\u65b9\u7684\u4e13\u5229\u6743\u3001\u8457\u4f5c\u6743\u3001\u5546\u6807\u6743\u3001\u540d\u8a89\u6743\u6216\u5176\u5b83\u4efb\u4f55\u5408\u6cd5\u6743\u76ca\uff1b<spanlang=EN-US><br>2.5.7</span>\u4e0d\u5f97<span class=GramE>\u5229\u7528\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7f51\u7edc\u670d\u52a1\u7cfb\u7edf\u8fdb\u884c\u4efb\u4f55<spanclass=GramE>\u4e0d\u5229\u4e8e\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7684\u884c\u4e3a\uff1b<span lang=EN-US><br>2.5.8</span>\u5982\u53d1\u73b0\u4efb\u4f55\u975e\u6cd5\u4f7f\u7528\u7528\u6237<span class=GramE>\u8d26\u53f7</span>\u6216<span class=GramE>\u8d26\u53f7</span>\u51fa\u73b0\u5b89\u5168\u6f0f\u6d1e\u7684\u60c5\u51b5\uff0c\u5e94\u7acb\u5373<spanclass=GramE>\u901a\u544a\u661f\u8fb0</span><span lang=EN-US>XC</span>\u3002<span lang=EN-US><br>2.6</span>\u5982\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u8fdd\u53cd\u4efb\u4f55\u4e0a\u8ff0\u89c4\u5b9a\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6216\u5176\u6388\u6743\u7684\u4eba\u6709\u6743\u8981\u6c42\u7528\u6237\u6539\u6b63\u6216\u76f4\u63a5\u91c7\u53d6\u4e00\u5207\u5fc5\u8981\u7684\u63aa\u65bd\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u66f4\u6539\u6216\u5220\u9664\u7528\u6237\u6536\u85cf\u7684\u5185\u5bb9\u7b49\u3001\u6682\u505c\u6216\u7ec8\u6b62\u7528\u6237\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u7684\u6743\u5229\uff09\u4ee5\u51cf\u8f7b\u7528\u6237\u4e0d\u5f53\u884c\u4e3a\u9020\u6210\u7684\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u670d\u52a1\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>\u9274\u4e8e\u7f51\u7edc\u670d\u52a1\u7684\u7279\u6b8a\u6027\uff0c\u7528\u6237<spanclass=GramE>\u540c\u610f\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6709\u6743\u6839\u636e\u4e1a\u52a1\u53d1\u5c55\u60c5\u51b5\u968f\u65f6\u53d8\u66f4\u3001\u4e2d\u65ad\u6216\u7ec8\u6b62\u90e8\u5206\u6216\u5168\u90e8\u7684\u7f51\u7edc\u670d\u52a1\u800c\u65e0\u9700\u901a\u77e5\u7528\u6237\uff0c\u4e5f\u65e0\u9700\u5bf9\u4efb\u4f55\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1b<spanlang=EN-US><br>3.2</span>\u7528\u6237\u7406\u89e3\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u9700\u8981\u5b9a\u671f\u6216\u4e0d\u5b9a\u671f\u5730\u5bf9\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u7684\u5e73\u53f0\uff08\u5982\u4e92\u8054\u7f51\u7f51\u7ad9\u3001\u79fb\u52a8\u7f51\u7edc\u7b49\uff09\u6216\u76f8\u5173\u7684\u8bbe\u5907\u8fdb\u884c\u68c0\u4fee\u6216\u8005\u7ef4\u62a4\uff0c\u5982\u56e0\u6b64\u7c7b\u60c5\u51b5\u800c\u9020\u6210\u7f51\u7edc\u670d\u52a1\u5728\u5408\u7406\u65f6\u95f4\u5185\u7684\u4e2d\u65ad\uff0c<spanclass=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u65e0\u9700\u4e3a\u6b64\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c<span class=GramE>\u4f46\u661f\u8fb0</span><spanlang=EN-US>XC</span>\u5e94\u5c3d\u53ef\u80fd\u4e8b\u5148\u8fdb\u884c\u901a\u544a\u3002<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>\u5982\u53d1\u751f\u4e0b\u5217\u4efb\u4f55\u4e00\u79cd\u60c5\u5f62\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6709\u6743\u968f\u65f6\u4e2d\u65ad\u6216\u7ec8\u6b62\u5411\u7528\u6237\u63d0\u4f9b\u672c\u300a\u534f\u8bae\u300b\u9879\u4e0b\u7684\u7f51\u7edc\u670d\u52a1\uff08\u5305\u62ec\u6536\u8d39\u7f51\u7edc\u670d\u52a1\uff09\u800c\u65e0\u9700\u5bf9\u7528\u6237\u6216\u4efb\u4f55\u7b2c\u4e09\u65b9\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff1a<spanlang=EN-US><br>3.3.1</span>\u7528\u6237\u63d0\u4f9b\u7684\u4e2a\u4eba\u8d44\u6599\u4e0d\u771f\u5b9e\uff1b<span lang=EN-US><br>3.3.2</span>\u7528\u6237\u8fdd\u53cd\u672c\u300a\u534f\u8bae\u300b\u4e2d\u89c4\u5b9a\u7684\u4f7f\u7528\u89c4\u5219\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u77e5\u8bc6\u4ea7\u6743</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 XC</span><span style='font-size:9.0pt;color:#666666'>\u63d0\u4f9b\u7684\u7f51\u7edc\u670d\u52a1\u4e2d\u5305\u542b\u7684\u4efb\u4f55\u6587\u672c\u3001\u56fe\u7247\u3001\u56fe\u5f62\u3001\u97f3\u9891\u548c<spanlang=EN-US>/</span>\u6216\u89c6\u9891\u8d44\u6599\u5747\u53d7\u7248\u6743\u3001\u5546\u6807\u548c<span lang=EN-US>/</span>\u6216\u5176\u5b83\u8d22\u4ea7\u6240\u6709\u6743\u6cd5\u5f8b\u7684\u4fdd\u62a4\uff0c\u672a\u7ecf\u76f8\u5173\u6743\u5229\u4eba\u540c\u610f\uff0c\u4e0a\u8ff0\u8d44\u6599\u5747\u4e0d\u5f97\u7528\u4e8e\u4efb\u4f55\u5546\u4e1a\u76ee\u7684\u3002<spanlang=EN-US><br>4.2 XC</span>\u4e3a\u63d0\u4f9b\u7f51\u7edc\u670d\u52a1\u800c\u4f7f\u7528\u7684\u4efb\u4f55\u8f6f\u4ef6\uff08\u5305\u62ec\u4f46\u4e0d\u9650\u4e8e\u8f6f\u4ef6\u4e2d\u6240\u542b\u7684\u4efb\u4f55<span class=GramE>\u56fe\u8c61</span>\u3001\u7167\u7247\u3001\u52a8\u753b\u3001\u5f55\u50cf\u3001\u5f55\u97f3\u3001\u97f3\u4e50\u3001\u6587\u5b57\u548c\u9644\u52a0\u7a0b\u5e8f\u3001\u968f\u9644\u7684\u5e2e\u52a9\u6750\u6599\uff09\u7684\u4e00\u5207\u6743\u5229\u5747\u5c5e\u4e8e\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\uff0c\u672a\u7ecf\u8be5\u8f6f\u4ef6\u7684\u8457\u4f5c\u6743\u4eba\u8bb8\u53ef\uff0c\u7528\u6237\u4e0d\u5f97\u5bf9\u8be5\u8f6f\u4ef6\u8fdb\u884c\u53cd\u5411\u5de5\u7a0b\uff08<spanlang=EN-US>reverse engineer</span>\uff09\u3001\u53cd\u5411\u7f16\u8bd1\uff08<span lang=EN-US>decompile</span>\uff09\u6216\u53cd\u6c47\u7f16\uff08<spanlang=EN-US>disassemble</span>\uff09\u3002<span lang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u9690\u79c1\u4fdd\u62a4</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>\u4fdd\u62a4\u7528\u6237\u9690\u79c1<span class=GramE>\u662f\u661f\u8fb0</span><spanlang=EN-US>XC</span>\u7684\u4e00\u9879\u57fa\u672c\u653f\u7b56\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4fdd\u8bc1\u4e0d\u5bf9\u5916\u516c\u5f00\u6216\u5411\u7b2c\u4e09\u65b9\u63d0\u4f9b\u5355\u4e2a\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u53ca\u7528\u6237\u5728\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u65f6\u5b58\u50a8<spanclass=GramE>\u5728\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7684\u975e\u516c\u5f00\u5185\u5bb9\uff0c\u4f46\u4e0b\u5217\u60c5\u51b5\u9664\u5916\uff1a<spanlang=EN-US><br>5.1.1</span>\u4e8b\u5148\u83b7\u5f97\u7528\u6237\u7684\u660e\u786e\u6388\u6743\uff1b<span lang=EN-US><br>5.1.2</span>\u6839\u636e\u6709\u5173\u7684\u6cd5\u5f8b\u6cd5\u89c4\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.3</span>\u6309\u7167\u76f8\u5173\u653f\u5e9c\u4e3b\u7ba1\u90e8\u95e8\u7684\u8981\u6c42\uff1b<span lang=EN-US><br>5.1.4</span>\u4e3a\u7ef4\u62a4\u793e\u4f1a\u516c\u4f17\u7684\u5229\u76ca\uff1b<span lang=EN-US><br>5.1.5</span>\u4e3a<span class=GramE>\u7ef4\u62a4\u661f\u8fb0</span><span lang=EN-US>XC</span>\u7684\u5408\u6cd5\u6743\u76ca\u3002<spanlang=EN-US><br>5.2</span><span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u53ef\u80fd\u4f1a\u4e0e\u7b2c\u4e09\u65b9\u5408\u4f5c\u5411\u7528\u6237\u63d0\u4f9b\u76f8\u5173\u7684\u7f51\u7edc\u670d\u52a1\uff0c\u5728\u6b64\u60c5\u51b5\u4e0b\uff0c\u5982\u8be5\u7b2c\u4e09\u65b9\u540c\u610f\u627f\u62c5<spanclass=GramE>\u4e0e\u661f\u8fb0</span><span lang=EN-US>XC</span>\u540c\u7b49\u7684\u4fdd\u62a4\u7528\u6237\u9690\u79c1\u7684\u8d23\u4efb\uff0c<spanclass=GramE>\u5219\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6709\u6743\u5c06\u7528\u6237\u7684\u6ce8\u518c\u8d44\u6599\u7b49\u63d0\u4f9b\u7ed9\u8be5\u7b2c\u4e09\u65b9\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>\u5728\u4e0d\u900f\u9732\u5355\u4e2a\u7528\u6237\u9690\u79c1\u8d44\u6599\u7684\u524d\u63d0\u4e0b\uff0c<span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6709\u6743\u5bf9\u6574\u4e2a\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5206\u6790\u5e76\u5bf9\u7528\u6237\u6570\u636e\u5e93\u8fdb\u884c\u5546\u4e1a\u4e0a\u7684\u5229\u7528\u3002<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u5236\u5b9a\u4e86\u4ee5\u4e0b\u56db\u9879\u9690\u79c1\u6743\u4fdd\u62a4\u539f\u5219\uff0c\u6307\u5bfc\u6211\u4eec\u5982\u4f55\u6765\u5904\u7406\u4ea7\u54c1\u4e2d\u6d89\u53ca\u5230\u7528\u6237\u9690\u79c1\u6743\u548c\u7528\u6237\u4fe1\u606f\u7b49\u65b9\u9762\u7684\u95ee\u9898\uff1a<spanlang=EN-US><br></span>\uff08<span lang=EN-US>1</span>\uff09 \u5229\u7528\u6211\u4eec\u6536\u96c6\u7684\u4fe1\u606f\u4e3a\u7528\u6237\u63d0\u4f9b\u6709\u4ef7\u503c\u7684\u4ea7\u54c1\u548c\u670d\u52a1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>2</span>\uff09 \u5f00\u53d1\u7b26\u5408\u9690\u79c1\u6743\u6807\u51c6\u548c\u9690\u79c1\u6743\u60ef\u4f8b\u7684\u4ea7\u54c1\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>3</span>\uff09 \u5c06\u4e2a\u4eba\u4fe1\u606f\u7684\u6536\u96c6\u900f\u660e\u5316\uff0c\u5e76\u7531\u6743\u5a01\u7b2c\u4e09\u65b9\u76d1\u7763\u3002<span lang=EN-US><br></span>\uff08<span lang=EN-US>4</span>\uff09 \u5c3d\u6700\u5927\u7684\u52aa\u529b\u4fdd\u62a4\u6211\u4eec\u638c\u63e1\u7684\u4fe1\u606f\u3002<span lang=EN-US><br></span>\u60a8\u53ef<span class=GramE>\u901a\u8fc7\u661f\u8fb0</span><span lang=EN-US>XC</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u67e5\u770b\u6211\u4eec\u6709\u5173\u9690\u79c1\u4fdd\u62a4\u7684\u8be6\u7ec6\u5185\u5bb9\uff0c\u7f51\u5740\u4e3a\uff1a</span><spanlang=EN-US><a href=\"http://www.xc.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.xc.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u514d\u8d23\u58f0\u660e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>\u661f\u8fb0</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>XC</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>\u4e0d</span></span><span style='font-size:9.0pt;color:#666666'>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e00\u5b9a\u80fd\u6ee1\u8db3\u7528\u6237\u7684\u8981\u6c42\uff0c\u4e5f<span class=GramE>\u4e0d</span>\u62c5\u4fdd\u7f51\u7edc\u670d\u52a1\u4e0d\u4f1a\u4e2d\u65ad\uff0c\u5bf9\u7f51\u7edc\u670d\u52a1\u7684\u53ca\u65f6\u6027\u3001\u5b89\u5168\u6027\u3001\u51c6\u786e\u6027\u4e5f\u90fd\u4e0d\u4f5c\u62c5\u4fdd\u3002<spanlang=EN-US><br>6.2</span><span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4e0d\u4fdd\u8bc1\u4e3a\u5411\u7528\u6237\u63d0\u4f9b\u4fbf\u5229\u800c\u8bbe\u7f6e\u7684\u5916\u90e8\u94fe\u63a5\u7684\u51c6\u786e\u6027\u548c\u5b8c\u6574\u6027\uff0c\u540c\u65f6\uff0c\u5bf9\u4e8e\u8be5\u7b49\u5916\u90e8\u94fe\u63a5\u6307\u5411\u7684<spanclass=GramE>\u4e0d\u7531\u661f\u8fb0</span><span lang=EN-US>XC</span>\u5b9e\u9645\u63a7\u5236\u7684\u4efb\u4f55\u7f51\u9875\u4e0a\u7684\u5185\u5bb9\uff0c<spanclass=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\u3002<span lang=EN-US><br>6.3</span>\u5bf9\u4e8e\u56e0\u7535\u4fe1\u7cfb\u7edf\u6216\u4e92\u8054\u7f51\u7f51\u7edc\u6545\u969c\u3001\u8ba1\u7b97\u673a\u6545\u969c\u6216\u75c5\u6bd2\u3001\u4fe1\u606f\u635f\u574f\u6216\u4e22\u5931\u3001\u8ba1\u7b97\u673a\u7cfb\u7edf\u95ee\u9898\u6216\u5176\u5b83\u4efb\u4f55\u4e0d\u53ef\u6297\u529b\u539f\u56e0\u800c\u4ea7\u751f\u635f\u5931\uff0c<spanclass=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u4e0d\u627f\u62c5\u4efb\u4f55\u8d23\u4efb\uff0c\u4f46\u5c06\u5c3d\u529b\u51cf\u5c11\u56e0\u6b64\u800c\u7ed9\u7528\u6237\u9020\u6210\u7684\u635f\u5931\u548c\u5f71\u54cd\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u6cd5\u5f8b\u53ca\u4e89\u8bae\u89e3\u51b3</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>\u672c\u534f\u8bae\u9002\u7528\u4e2d\u534e\u4eba\u6c11\u5171\u548c\u56fd\u6cd5\u5f8b\u3002<spanlang=EN-US><br>7.2</span>\u56e0\u672c\u534f\u8bae\u5f15\u8d77\u7684\u6216\u4e0e\u672c\u534f\u8bae\u6709\u5173\u7684\u4efb\u4f55\u4e89\u8bae\uff0c\u5404\u65b9\u5e94\u53cb\u597d\u534f\u5546\u89e3\u51b3\uff1b\u534f\u5546\u4e0d\u6210\u7684\uff0c\u4efb\u4f55\u4e00\u65b9\u5747\u53ef\u5c06\u6709\u5173\u4e89\u8bae\u63d0\u4ea4\u81f3\u5317\u4eac\u4ef2\u88c1\u59d4\u5458\u4f1a\u5e76\u6309\u7167\u5176\u5c4a\u65f6\u6709\u6548\u7684\u4ef2\u88c1\u89c4\u5219\u4ef2\u88c1\uff1b\u4ef2\u88c1\u88c1\u51b3\u662f\u7ec8\u5c40\u7684\uff0c\u5bf9\u5404\u65b9\u5747\u6709\u7ea6\u675f\u529b\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
        + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u5176\u5b83\u6761\u6b3e</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>\u5982\u679c\u672c\u534f\u8bae\u4e2d\u7684\u4efb\u4f55\u6761\u6b3e\u65e0\u8bba\u56e0\u4f55\u79cd\u539f\u56e0\u5b8c\u5168\u6216\u90e8\u5206\u65e0\u6548\u6216\u4e0d\u5177\u6709\u6267\u884c\u529b\uff0c\u6216\u8fdd\u53cd\u4efb\u4f55\u9002\u7528\u7684\u6cd5\u5f8b\uff0c\u5219\u8be5\u6761\u6b3e\u88ab\u89c6\u4e3a\u5220\u9664\uff0c\u4f46\u672c\u534f\u8bae\u7684\u5176\u4f59\u6761\u6b3e\u4ecd\u5e94\u6709<spanclass=GramE>\u6548</span>\u5e76\u4e14\u6709\u7ea6\u675f\u529b\u3002<span lang=EN-US><br>8.2</span><span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u6709\u6743\u968f\u65f6\u6839\u636e\u6709\u5173\u6cd5\u5f8b\u3001\u6cd5\u89c4\u7684\u53d8\u5316\u4ee5\u53ca\u516c\u53f8\u7ecf\u8425\u72b6\u51b5\u548c\u7ecf\u8425\u7b56\u7565\u7684\u8c03\u6574\u7b49\u4fee\u6539\u672c\u534f\u8bae\uff0c\u800c\u65e0\u9700\u53e6\u884c\u5355\u72ec\u901a\u77e5\u7528\u6237\u3002\u4fee\u6539\u540e\u7684\u534f\u8bae\u4f1a\u5728<spanlang=EN-US>XC</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\uff08</span><span lang=EN-US><a href=\"http://www.xc.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.xc.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>\uff09\u4e0a\u516c\u5e03\u3002\u7528\u6237\u53ef\u968f\u65f6\u901a\u8fc7<span lang=EN-US>XC</span>\u5b89\u5168\u4e2d\u5fc3\u7f51\u7ad9\u6d4f\u89c8\u6700\u65b0\u670d\u52a1\u534f\u8bae\u6761\u6b3e\u3002\u5f53\u53d1\u751f\u6709\u5173\u4e89\u8bae\u65f6\uff0c\u4ee5\u6700\u65b0\u7684\u534f\u8bae\u6587\u672c\u4e3a\u51c6\u3002\u5982\u679c\u4e0d<spanclass=GramE>\u540c\u610f\u661f\u8fb0<span lang=EN-US>XC</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\uff0c\u7528\u6237\u6709\u6743\u505c\u6b62\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\u3002\u5982\u679c\u7528\u6237\u7ee7\u7eed\u4f7f\u7528\u7f51\u7edc\u670d\u52a1\uff0c\u5219\u89c6\u4e3a\u7528\u6237<spanclass=GramE>\u63a5\u53d7\u661f\u8fb0<span lang=EN-US>XC</span>\u5bf9</span>\u672c\u534f\u8bae\u76f8\u5173\u6761\u6b3e\u6240\u505a\u7684\u4fee\u6539\u3002<spanlang=EN-US><br>8.3</span><span class=GramE>\u661f\u8fb0</span><span lang=EN-US>XC</span>\u5728\u6cd5\u5f8b\u5141\u8bb8\u6700\u5927\u8303\u56f4\u5bf9\u672c\u534f\u8bae\u62e5\u6709\u89e3\u91ca\u6743\u4e0e\u4fee\u6539\u6743\u3002<spanlang=EN-US><o:p></o:p></span></span></p>"
        + "<p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>";
    
    /**
     * Second static HTML page in the same markup style as the agreement page: bold headings sit
     * between paragraphs, and the final fragment closes the div, body and html tags that the first
     * fragment opens.
     */
    public static final String USER_EXPERIENCE_PLAN_HTML = "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"XC\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212.files/filelist.xml\"></head><body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'> <div class=WordSection1 style='layout-grid:15.6pt'>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u6b22\u8fce\u60a8\u52a0\u5165\u201cXC\u767b\u5f55\u652f\u4ed8SDK\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u201d\uff0c\u4e3a\u4e86\u6539\u5584\u4ea7\u54c1\u7684\u7528\u6237\u4f53\u9a8c\uff0cXC\u4f1a\u6839\u636e\u9700\u8981\u5bf9\u4ea7\u54c1\u7684\u5404\u529f\u80fd\u4f7f\u7528\u60c5\u51b5\u8fdb\u884c\u7edf\u8ba1\uff0c\u6211\u4eec\u53ef\u4ee5\u901a\u8fc7\u5206\u6790\u7edf\u8ba1\u6570\u636e\u6301\u7eed\u4e0d\u65ad\u5730\u63d0\u5347\u4ea7\u54c1\u64cd\u4f5c\u4f53\u9a8c\u3001 \u8fd0\u884c\u6027\u80fd\uff0c\u6539\u5584\u529f\u80fd\u8bbe\u8ba1\u7b49\u3002\u5728\u7edf\u8ba1\u65f6\uff0c\u6211\u4eec\u53ea \u5bf9XC\u4ea7\u54c1\u76f8\u5173\u7684\u5185\u5bb9\u8fdb\u884c\u7edf\u8ba1\uff0c\u7edd\u4e0d\u6d89\u53ca\u7528\u6237\u7684\u4e2a\u4eba\u9690\u79c1\u6570\u636e\u3002</span></p>"
        + "<strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u4ea7\u54c1\u4f7f\u7528\u6548\u679c\u7edf\u8ba1</span></strong>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u4e3a\u6700\u5927\u5316\u5730\u6ee1\u8db3\u5927\u591a\u6570\u7528\u6237\u7684\u4e3b\u8981\u9700\u6c42\uff0c\u6211\u4eec\u4f1a\u6301\u7eed\u6539\u5584\u4ea7\u54c1\u529f\u80fd\uff0c\u56e0\u6b64\u6211\u4eec\u9700\u8981\u4e86\u89e3\u4ea7\u54c1\u5728\u4e0d\u540c\u7c7b\u578b\u624b\u673a\u3001\u4e0d\u540c\u7cfb\u7edf\u7248\u672c\u3001\u4e0d\u540c\u7f51\u7edc\u73af\u5883\u4e0b\u7684\u4f7f\u7528\u6548\u679c\u548c\u4ea7\u54c1\u6bcf\u4e2a\u529f\u80fd\u7684\u4f7f\u7528\u91cf\uff0c\u4ee5\u4fbf\u6211\u4eec\u80fd \u591f\u5bf9\u4ea7\u54c1\u8d28\u91cf\u3001\u4ea7\u54c1\u529f\u80fd\u91cd\u8981\u6027\u7b49\u65b9\u9762\u505a\u51fa\u6b63\u786e\u5224\u65ad\uff0c\u8fdb\u800c\u6307\u5bfc\u6211\u4eec\u8c03\u6574\u4ea7\u54c1\u7814\u53d1\u7684\u4f18\u5148\u7ea7\u3002\u5728 \u6b64\u8fc7\u7a0b\u4e2d\uff0c\u9700\u8981\u7528\u6237\u63d0\u4f9b\u624b\u673a\u7684\u56fd\u9645\u79fb\u52a8\u8bbe\u5907\u8eab\u4efd\u7801\uff08IMEI\uff09\u3001\u624b\u673a\u578b\u53f7\u3001\u624b\u673a\u7cfb\u7edf\u7248\u672c\u53f7\u3001\u7cfb \u7edf\u7f16\u53f7\u3001\u7cfb\u7edfID\u53f7\u3001\u5c4f\u5e55\u5206\u8fa8\u7387\u3001\u4e0a\u7f51\u7c7b\u578b\u4ee5\u53ca\u4ea7\u54c1\u5404\u529f\u80fd\u7684\u4f7f\u7528\u6b21\u6570\uff0c\u5176\u5185\u5bb9\u5e76\u4e0d\u4f1a\u6d89\u53ca\u7528\u6237\u4e2a\u4eba\u9690\u79c1\u6570\u636e\u3002 \u4f8b\u5982\u901a\u8fc7\u7edf\u8ba1\uff0c\u53d1\u73b0\u5728\u67d0\u4e00\u7c7b\u578b\u624b\u673a\u4e2d\u7528\u6237\u4f7f \u7528A\u529f\u80fd\u7684\u6b21\u6570\u4e8e\u5c11\u4e8e\u5176\u5b83\u7c7b\u578b\u624b\u673a\uff0c\u90a3\u4e48\u6211\u4eec\u4f1a\u9488\u5bf9\u8fd9\u4e00\u60c5\u51b5\u8fdb\u884c\u5206\u6790\uff0c\u5feb\u901f\u6539\u8fdbA\u529f\u80fd\u4e0e\u624b\u673a\u7c7b\u578b\u7684\u9002\u914d\uff0c\u8ba9\u7528\u6237\u6709\u66f4\u597d\u7684\u4f7f\u7528\u4f53\u9a8c\u3002</span></p>"
        + "<strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u8303\u56f4</span></strong>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u6211\u4eec\u5e0c\u671b\u901a\u8fc7\u5bf9\u8fd9\u4e9b\u4fe1\u606f\u5206\u6790\uff0c\u5c3d\u6700\u5927\u7684\u52aa\u529b\u63d0 \u5347XC\u767b\u5f55\u652f\u4ed8SDK\u7684\u6613\u7528\u6027\u3001\u7a33\u5b9a\u6027\u3001\u5b9e\u7528\u6027\u3002 \u5177\u4f53\u5305\u62ec\uff1a</span></p>"
        + "<p style='line-height:18.0pt'><span lang=EN-US style='font-size:9.0pt;color:#666666'>1) \u63d0\u4f9b\u7ed9\u7528\u6237\u5feb\u901f\uff0c\u7a33\u5b9a\u7684\u767b\u5f55\u3001\u652f\u4ed8\u670d\u52a1\uff1b</span></p>"
        + "<p style='line-height:18.0pt'><span lang=EN-US style='font-size:9.0pt;color:#666666'>2) \u4fdd\u8bc1\u7528\u6237\u6210\u529f\u7684\u5b89\u88c5\u3001\u66f4\u65b0\u3001\u4f7f\u7528\u767b\u5f55\u652f\u4ed8SDK\uff1b</span></p>"
        + "<p style='line-height:18.0pt'><span lang=EN-US style='font-size:9.0pt;color:#666666'>3) \u63d0\u5347XC\u767b\u5f55\u652f\u4ed8SDK\u7684\u6613\u7528\u6027\uff0c\u4f7f\u7528\u6237\u64cd\u4f5c\u66f4\u7b80\u4fbf\u6d41\u7545\uff1b</span></p>"
        + "<p style='line-height:18.0pt'><span lang=EN-US style='font-size:9.0pt;color:#666666'>4) \u63d0\u4f9bXC\u767b\u5f55\u652f\u4ed8SDK\u5728\u4e0d\u540c\u624b\u673a\u73af\u5883\u4e2d\u7684\u7a33\u5b9a\u6027\u3001\u517c\u5bb9\u6027\u3001\u7f8e\u89c2\u5ea6\u548c\u529f\u80fd\u4f53\u9a8c\u7b49\u3002</span></p>"
        + "<strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u53c2\u52a0\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u4e0d\u4f1a\u4fb5\u72af\u60a8\u7684\u9690\u79c1</span></strong>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>XC\u516c\u53f8\u4e25\u683c\u9075\u5b88\u9075\u7167\u56fd\u5bb6\u6709\u5173\u7684\u6cd5\u5f8b\u6cd5\u89c4\uff0c\u672c\u8ba1\u5212\u5bf9\u76f8\u5173\u6570\u636e\u4fe1\u606f\u7684\u6536\u96c6\u662f\u5b8c\u5168\u533f\u540d\u7684\uff0c\u540c\u65f6\u6211\u4eec\u4e0d\u4f1a\u5c06\u6536\u96c6\u7684\u4fe1\u606f\u4e0e\u5176\u5b83\u4efb\u4f55\u4e2a\u4eba\u4fe1\u606f\u8fdb\u884c\u5339\u914d\u5b58\u50a8\u3002\u6211\u4eec\u4ec5\u4e3a\u4e86\u63d0\u9ad8\u8f6f\u4ef6\u5bf9\u7528\u6237\u7684\u670d\u52a1\u8d28\u91cf\u548c\u6548\u7387\u800c\u6536\u96c6\u76f8\u5173\u4fe1\u606f\uff0c\u5e76\u5c06\u8fd9\u4e9b\u4fe1\u606f\u7528\u4e8e\u52aa\u529b\u6539\u5584\u8f6f\u4ef6\u4f53\u9a8c\uff0c\u7edd\u4e0d\u4f1a\u636e\u6b64\u5411\u60a8\u63a8\u9001\u4efb\u4f55\u4e0e\u8f6f\u4ef6\u548c\u670d\u52a1\u65e0\u5173\u7684\u4fe1\u606f\u3002\u6211\u4eec\u5c06\u5bf9\u8fd9\u4e9b\u4fe1\u606f\u4e25\u683c\u4fdd\u5bc6\uff0c\u4e0d\u4f1a\u63d0\u4f9b\u7ed9\u4efb\u4f55\u7b2c\u4e09\u65b9\u516c\u53f8\u3002</span></p>"
        + "<strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u786e\u8ba4\u52a0\u5165\u201cXC\u767b\u5f55\u652f\u4ed8SDK\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u201d</span></strong>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u53ef\u4ee5\u5728\u6ce8\u518c\u534f\u8bae\u754c\u9762\u901a\u8fc7\u52fe\u9009\u201c\u52a0\u5165\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u201d\u9009\u9879\u8c03\u6574\u4e3a\u201c\u5f00\u542f\u201d\uff0c\u8868\u793a\u60a8\u9009\u62e9\u53c2\u4e0e\u4e86XC\u767b\u5f55\u652f\u4ed8SDK\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u3002</span></p>"
        + "<strong><spanstyle='font-size:9.0pt;font-family:\u5b8b\u4f53;mso-bidi-font-family:\u5b8b\u4f53;color:#666666'>\u9000\u51fa\u8ba1\u5212</span></strong>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u6839\u636e\u60a8\u7684\u610f\u613f\uff0c\u81ea\u7531\u8bbe\u5b9a\u662f\u5426\u52a0\u5165\u201cXC\u767b\u5f55\u652f\u4ed8SDK\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u201d\uff0c\u53ef\u4ee5\u5728\u6ce8\u518c\u534f\u8bae\u754c\u9762\u901a\u8fc7\u53d6\u6d88\u52fe\u9009\u201c\u52a0\u5165\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u201d\u9879\u7684\u9009\u62e9\u8c03\u6574\u4e3a\u201c\u5173\u95ed\u201d\u5373\u53ef\u9000\u51fa\u8ba1\u5212\u3002</span></p>"
        + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>\u6839\u636e\u4ea7\u54c1\u7684\u53d1\u5c55\uff0cXC\u516c\u53f8\u53ef\u80fd\u4f1a\u5bf9XC\u767b\u5f55\u652f\u4ed8SDK\u7528\u6237\u4f53\u9a8c\u6539\u8fdb\u8ba1\u5212\u8fdb\u884c\u4fee\u6539\uff0c\u6211\u4eec\u4f1a\u901a\u8fc7\u516c\u544a\u7684\u65b9\u5f0f\u544a\u77e5\uff0c\u4ee5\u4fbf\u53ca\u65f6\u901a\u77e5\u5230\u7528\u6237\u3002\u5982\u679c\u60a8\u9009\u62e9\u7ee7\u7eed\u4f7f\u7528\u6211\u4eec\u7684\u670d\u52a1\uff0c\u5373\u8868\u793a\u60a8\u540c\u610f\u63a5\u53d7\u8fd9\u4e9b\u4fee\u6539\u3002</span></p></div></body></html>";

    //请勿使用弱口令！常见的弱口令：如连续数字，连续字母，qwertyuiop等。
    private static final String WEAK_PASSWORDS = "asdasd,asdfgh,asdfghjkl,Iloveyou,qwerty,Password,Passwd,"
        + "Woaini,Wodemima,Woaiwojia,zxcvbn,tamade,nimade,123abc,0123456, 0123456789,"
        + "100200,102030,121212,111222,115415,123000,123123,123789,12301230,123321,123456,1234560,123465,1234567,12345678,123456789,1234567890,123123123,"
        + "1314520,1314521,147258369,147852369,159357,168168,201314,211314,321321,456456,4655321,"
        + "521521,5201314,520520,741852,741852963,7758258,7758521,"
        + "654321,852963,987654,963852741,000000,11111111111111,"
        + "112233,666666,888888,abcdef,abcabc,abc123,a1b2c3,aaa111,123qwe,qweasd,"
        + "admin,password,p@ssword,passwd,iloveyou,"
        + "1qaz2wsx,qwertyuiop,qq123456,1q2w3e4r,123456abc,abc123456,qazwsxedc,1q2w3e4r5t";

    /**
     * Computes a request signature: the params string and the secret key are concatenated in that
     * order, hashed with LoginModuleUtils.md5, URL-encoded and lowercased. For example, params
     * "a=1&b=2" with key "k" hashes the text "a=1&b=2k". An empty or null params string skips
     * hashing and yields an empty signature. An encoding failure is logged and also yields an
     * empty signature, so callers cannot tell it from empty input.
     */
    public static String getSign(String params, String secretKey) {
        String sign = "";
        if (!TextUtils.isEmpty(params)) {
            try {
                // Lowercasing after encoding also lowercases any percent-escape hex digits, so the
                // result differs from URLEncoder's uppercase escapes.
                sign = URLEncoder.encode(LoginModuleUtils.md5(params + secretKey), "UTF-8").toLowerCase();
            }
            catch (UnsupportedEncodingException e) {
                SdkLogger.logError("RegisterUtils", "", e);
            }
        }
        return sign;
    }

    /**
     * Builds the map of error fields for a report: err_type becomes its decimal text through
     * string concatenation, and the SMS code and reason are stored as given, so either may be null
     * in the map.
     */
    public static HashMap<String, String> buildErrParams(int err_type, String err_smscode, String errmsg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("err_type", "" + err_type);
        params.put("err_smscode", err_smscode);
        params.put("err_reason", errmsg);
        return params;
    }

    /**
     * Compiles the pattern on every call and uses find(), so one matching char anywhere returns
     * true. The range differs from isChineseChar's bounds, so the two checks can disagree; a char
     * at U+A000, for example, counts there but not here.
     */
    public static boolean containsChineseByRegex(String str) {
        return Pattern.compile(CHINESE_PATTERN).matcher(str).find();
    }

    /**
     * Returns false for null or whitespace-only input. Trimming is used only for that emptiness
     * test; the scan then walks every UTF-16 unit of the untrimmed string and stops at the first
     * one isChineseChar accepts.
     */
    public static boolean containsChineseChar(String str) {
        if ((str == null) || ("".equals(str.trim()))) return false;
        for (int i = 0; i < str.length(); i++)
            if (isChineseChar(str.charAt(i))) return true;
        return false;
    }

    /**
     * Deletes everything from the first char at or above 128 to the end, changing the passed
     * Editable in place, and returns that same Editable. For "abc中d" the first such char is at
     * index 2, leaving "abc". If no char qualifies, nothing is changed and null is returned rather
     * than the input, so callers must not use the return value as the current text.
     */
    public static Editable truncateAtNonAscii(Editable editable)
    {
        int i = findFirstNonAsciiIndex(editable);
        if (i != -1) return editable.delete(i, editable.length());
        return null;
    }

    /**
     * Draws ten independent digits from 0 to 9 using SecureRandom and returns them as a string, so
     * leading zeros survive: ten digits give 10^10 possible codes. The value is also written to
     * the debug log.
     */
    public static String generateRandomDigits(Context context)
    {
        SecureRandom random = new SecureRandom();
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            digits.append(random.nextInt(10));
        }
        String code = digits.toString();
        SdkLogger.logDebug("RegisterUtils", "rcode=" + code);
        return digits.toString();
    }

    /**
     * Returns the index of the first char whose code is 128 or more, or -1 for null, empty or
     * all-ASCII text. Example: "ab中" returns 2.
     */
    public static int findFirstNonAsciiIndex(Editable text)
    {
        if (!TextUtils.isEmpty(text)) {
            char[] chars = text.toString().toCharArray();
            for (int i = 0; i < chars.length; i++) {
        	// A char is unsigned, so integer division by 128 is zero only for codes 0 to 127; any
        	// nonzero quotient marks a non-ASCII char.
        	if (chars[i] / 128 != 0) return i;
            }
        }
        return -1;
    }

    /**
     * Turns a server errno into a localized message by comparing it against the same numbers as
     * the ERRNO_* constants, one by one. An errno with no branch, such as 0, 1250 or 9999, returns
     * defaultMsg when that is non-empty. Otherwise it returns the generic io_exception string, so
     * the result is never empty as long as StringResources supplies text.
     */
    public static String getErrorMessage(int errno, String defaultMsg)
    {
        if (213 == errno)
            return StringResources.getString(StringResources.StringKey.reg_name_used);
        if (215 == errno)
            return StringResources.getString(StringResources.StringKey.reg_name_vacant);
        if (225 == errno)
            return StringResources.getString(StringResources.StringKey.reg_name_invalid);
        if (231 == errno)
            return StringResources.getString(StringResources.StringKey.reg_name_too_long);
        if (232 == errno)
            return StringResources.getString(StringResources.StringKey.reg_mail_format);
        if (1030 == errno)
            return StringResources.getString(StringResources.StringKey.reg_account_vacant);
        if (1033 == errno)
            return StringResources.getString(StringResources.StringKey.reg_account_type);
        if (1034 == errno)
            return StringResources.getString(StringResources.StringKey.reg_account_length);
        if (1035 == errno)
            return StringResources.getString(StringResources.StringKey.reg_account_invalid);
        if (1037 == errno)
            return StringResources.getString(StringResources.StringKey.reg_account_used);
        if (1060 == errno)
            return StringResources.getString(StringResources.StringKey.reg_pwd_invalid);
        if (1070 == errno)
            return StringResources.getString(StringResources.StringKey.reg_req_source);
        if (1251 == errno)
            return StringResources.getString(StringResources.StringKey.reg_encryption_invalid);
        if (1252 == errno)
            return StringResources.getString(StringResources.StringKey.reg_mid_invalid);
        if (5010 == errno)
            return StringResources.getString(StringResources.StringKey.reg_verify_need);
        if (5011 == errno)
            return StringResources.getString(StringResources.StringKey.reg_verify_error);
        // A server message is used only when no local string exists for the code; mapped codes
        // always override it.
        if (!TextUtils.isEmpty(defaultMsg)) {
            return defaultMsg;
        }
        return StringResources.getString(StringResources.StringKey.io_exception);
    }

    /**
     * Builds the signed URL for the password-change request. Both the old and the new password are
     * hashed, URL-encoded and lowercased in the same way as the registration password, so the
     * server compares hashes, not plain text. If encoding fails, the method returns null before
     * any map is built. Otherwise it returns whatever buildSignedQuery produces from the map and
     * the device from-code.
     */
    public static String getModifyPwdUrl(Context context, String account, String oldPwd, String newPwd, String insdk_v)
    {
        String strUrl = null;
        String pwd_src = "";
        String pwd_new = "";
        try {
            // Both hashes are computed in one try block, so a failure on either one abandons the
            // whole URL.
            pwd_src = pwd_src + URLEncoder.encode(LoginModuleUtils.md5(oldPwd), "UTF-8").toLowerCase();
            pwd_new = pwd_new + URLEncoder.encode(LoginModuleUtils.md5(newPwd), "UTF-8").toLowerCase();
        }
        catch (UnsupportedEncodingException e) {
            SdkLogger.logError("RegisterUtils", "", e);
            return null;
        }

        HashMap params = new HashMap();
        params.put("account", account);
        // Type "2" is the same account type value that the SMS-code registration sends, while name
        // registration sends "1" or "4".
        params.put("type", "2");
        params.put("oldpwd", pwd_src);
        params.put("newpwd", pwd_new);

        // The method name travels as a normal parameter, so it is part of the signed query like
        // the account fields.
        params.put("method", "CommonAccount.modifyAccountPwd");
        SdkLogger.logDebug("RegisterUtils", "getModifyPwdUrl params = " + params);

        // The from-code from DeviceUtils is passed alongside the map to build the signed query
        // string.
        strUrl = PassportUrlBuilder.buildSignedQuery(params, DeviceUtils.getFromCode(context));
        SdkLogger.logDebug("RegisterUtils", "getModifyPwdUrl url = " + strUrl);

        return strUrl;
    }

    /**
     * Fetches the device mid from DeviceUtils and writes it to the Android debug log under
     * "tag_device" before returning it unchanged.
     */
    public static String getDeviceGuid(Context context) {
        String guid = DeviceUtils.getDeviceIdMid(context);
        Log.d("tag_device","mid guid:"+ guid );
        return guid;
    }

    /**
     * Returns the platform's user-visible release string from Build.VERSION.RELEASE; the context
     * argument does not affect the result.
     */
    public static String getOsVersion(Context context)
    {
        return Build.VERSION.RELEASE;
    }
    
    /**
     * Returns false for null or whitespace-only input, and otherwise true only if every UTF-16
     * unit of the untrimmed string passes isChineseChar. A single space between two accepted chars
     * therefore makes the result false.
     */
    public static boolean isAllChinese(String str) {
        if ((str == null) || ("".equals(str.trim()))) return false;
        for (int i = 0; i < str.length(); i++)
            if (!isChineseChar(str.charAt(i))) return false;
        return true;
    }

    /**
     * Full-match test: "a_b1" passes, while "a-b" and the empty string fail. Pattern.matches
     * compiles the regex again on each call.
     */
    public static boolean isAlphanumericUnderscore(String str)
    {
        return Pattern.matches("[a-z0-9A-Z_]+", str);
    }

    /**
     * Full-match test with the same expression as EMAIL_PATTERN. getRegisterUrl uses it to choose
     * the account type.
     */
    public static boolean isEmail(String email)
    {
        return Pattern.matches("^([a-z0-9A-Z_-])+(\\.[a-z0-9A-Z_-]+)*@([a-z0-9A-Z_-])+((\\.\\w{2,3}){1,3})$", email);
    }

    /**
     * Compares the char's UTF-16 code numerically against fixed bounds. Because a Java char never
     * exceeds 65535, only the lower bound can reject a char.
     */
    public static boolean isChineseChar(char c) {
        return (c >= 19968) && (c <= 171941);
    }

    /**
     * Flags a password as weak in two ways: its characters' numeric values form an arithmetic
     * sequence, or it occurs as a substring of the WEAK_PASSWORDS list. The password must hold at
     * least two characters, because the first two are read without a length check.
     * Character.getNumericValue gives 0 to 9 for digits and 10 to 35 for letters of either case,
     * so letter runs are also checked. For example, "abcd" (10, 11, 12, 13) counts as a sequence.
     */
    public static boolean isWeakPassword(String pswd) {
    	char[] arrays = pswd.toCharArray();
        
        int first = Character.getNumericValue(arrays[0]);
    	int second = Character.getNumericValue(arrays[1]);

    	// Characters with no numeric value give -1, so a password starting with a symbol such as
    	// "#" skips the sequence check entirely.
    	boolean isPatternNumber = first >= 0 && second >= 0;
    	int increase = 0;
    	if(isPatternNumber) {
            // squenceDelta is the difference between the first two values, and each later pair
            // must repeat it. For "13579" it is 1 - 3 = -2, and 3-5, 5-7 and 7-9 all give -2, so
            // the password is weak. For "13580" the step 5 - 8 = -3 breaks the run.
            int last = second;
    	    int squenceDelta = first - second;
    	    int len = arrays.length;
    	    // A sequence is weak unless some step breaks the constant difference
    	    increase = 1;
    	    // The loop starts at the pair made of the second and third characters. With exactly
    	    // two characters it never runs, so any two-character password whose characters both
    	    // have numeric values, such as "19", stays flagged.
    	    for(int i=1; i<len-1; ++i){
    	    	int curr = Character.getNumericValue(arrays[i+1]);
    	        if(last-curr != squenceDelta){
    	        	increase = 0;
    	        	break;
    	        }else{
    	        	last = curr;
    	        	increase = 1;    	
    	        }
    	    }
    	}
    	// A matching sequence returns at once; otherwise the list lookup below runs.
    	if(increase != 0) {
    		return true;
    	}
    	
    	// indexOf searches the whole comma-joined string, so any substring of an entry also
    	// matches, including pieces such as "123" or "asd". The search is case-sensitive, so
    	// "PASSWORD" does not match.
    	if (WEAK_PASSWORDS.indexOf(pswd) >= 0) {
            return true;
        }

        return false;
    }

    /**
     * Accepts only ASCII letters and digits: "abc123" passes, while "ab_1" fails on the underscore
     * and "é1" fails on the accented letter. Null or empty input returns false before the scan.
     */
    public static boolean isAlphanumeric(String src) {
        if (TextUtils.isEmpty(src)) {
            return false;
        }
        else {
            int length = src.length();
            char[] chars = src.toCharArray();
            for (int i = 0; i < length; i++) {
                char digit = chars[i];
                // A char is rejected only if it falls outside all three ranges; any one range
                // holding it lets the loop continue.
                if (((digit > '9') || (digit < '0'))
                    && ((digit > 'z') || (digit < 'a'))
                    && ((digit > 'Z') || (digit < 'A'))) return false;
            }

        }
        return true;
    }

    /**
     * Sends the name/email registration request and wraps the result. It returns null when no URL
     * could be built. Otherwise it fetches the URL through ServerAgentWrap and stores the raw
     * reply in both text fields. It then tries to parse the reply as JSON with an errno field. A
     * non-zero status sends an API error stat carrying the URL and the reply text before the
     * holder is returned.
     */
    public static ResponseHolder registerByName(Context context, String name, String pwd, String vcode, String sc)
    {
        SdkLogger.logDebug("RegisterUtils", "doNameRegister : ", "name: ", name, " pwd: ", "***", " verify: ", vcode, " sc: ", sc);

        String strUrl = getRegisterUrl(context, name, pwd, vcode, sc, InsdkVersion.getInsdkVersion(null));
        SdkLogger.logDebug("RegisterUtils", "url: ", strUrl);
        if (TextUtils.isEmpty(strUrl))
            return null;

        ResponseHolder retHolder = new ResponseHolder();
        // The fetch happens on the calling thread, so this method should not be called where
        // blocking network I/O is not allowed.
        String defaultStr = ServerAgentWrap.fetch(context, strUrl);
        
        
        // Both text fields are set before parsing, so callers still get the reply text when it is
        // not valid JSON.
        retHolder.rawText = defaultStr;
        retHolder.fallbackText = defaultStr;
        // When the reply is empty or fails to parse, json and status keep whatever values a new
        // ResponseHolder starts with.
        if (!TextUtils.isEmpty(defaultStr)) {
            try {
                JSONObject json = new JSONObject(defaultStr);
                SdkLogger.logDebug("RegisterUtils", "nameRegister----HttpServerAgent=" + json);
                retHolder.json = json;
                // getInt throws if errno is missing or not a number; the catch below logs that
                // case, and status keeps its initial value while json has already been set.
                retHolder.status = json.getInt("errno");
                SdkLogger.logDebug("RegisterUtils", "qt: ", CookieUtils.getCookie());
            }
            catch (Throwable e) {
                e.printStackTrace();
                SdkLogger.logError("RegisterUtils", "parse server ret error: ", e);
            }
        }
        int errno = retHolder.status;
        // Only a non-zero status is reported, so a parse failure sends a stat only if the holder's
        // initial status is itself non-zero.
        if (errno != 0) {
            PluginLoginStats.sendApiErrorStat(context, String.valueOf(errno), strUrl, retHolder.getText(), false);
        }
        return retHolder;
    }

    /**
     * Builds the signed URL for account registration. The password is hashed, URL-encoded and
     * lowercased, and the method returns null if encoding fails. The account type is "1" for an
     * email-shaped name and "4" otherwise. The verification code goes into uc and sc is passed
     * through as given. The map is then signed together with the device from-code by
     * PassportUrlBuilder.
     */
    public static String getRegisterUrl(Context context, String username, String password, String vcode, String sc, String version)
    {
        String strUrl = null;

        String strPsw = "";
        try {
            strPsw = strPsw + URLEncoder.encode(LoginModuleUtils.md5(password), "UTF-8").toLowerCase();
        }
        catch (UnsupportedEncodingException e) {
            SdkLogger.logError("RegisterUtils", "", e);
            return null;
        }

        HashMap params = new HashMap();
        params.put("account", username);
        if (isEmail(username))
            params.put("type", "1");
        else
            params.put("type", "4");
        params.put("password", strPsw);
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        // This mid entry is overwritten further down by a second put with the same key; HashMap
        // keeps only the last value, so the device-id lookup there decides what is sent.
        params.put("mid", getDeviceGuid(context));
        params.put("sc", sc);
        params.put("uc", vcode);
        params.put("is_keep_alive","1");
        SdkLogger.logDebug("is_keep_alive", "==母体注册参数添加is_keep_alive（注册）==");
        params.put("method", "CommonAccount.register");
        params.put("mid", DeviceUtils.getDeviceIdMid(context));
		params.put("m2",DeviceUtils.getM2(context));
        SdkLogger.logDebug("RegisterUtils", "getRegisterUrl params = " + params);

        // All parameters, including method, mid and m2, must be in the map before this call,
        // because the signature covers only what the map holds at this point.
        strUrl = PassportUrlBuilder.buildSignedQuery(params, DeviceUtils.getFromCode(context));
        SdkLogger.logDebug("RegisterUtils", "getRegisterUrl url = " + strUrl);
        return strUrl;
    }

    /**
     * Builds the signed URL for registering with an account and an SMS code, sending type "2" and
     * login_exist_acc "1". When a password is supplied, it is hashed, URL-encoded and lowercased
     * as in the other builders, and an encoding failure returns null.
     */
    public static String getRegisterWithSmsCodeUrl(Context context, String strAccount, String strPwd, String strSmsCode,
        String strVersion)
    {
        String strUrl = null;

        // An empty password requests a random one from the server (is_rand_pass)
        String pwd_src = "";
        // A null or empty password skips hashing, so pwd_src stays empty and selects the
        // random-password branch below.
        if(!TextUtils.isEmpty(strPwd)) {
            try {
                pwd_src = pwd_src + URLEncoder.encode(LoginModuleUtils.md5(strPwd), "UTF-8").toLowerCase();
            }
            catch (UnsupportedEncodingException e) {
                SdkLogger.logError("RegisterUtils", "", e);
                return null;
            }
        }

        HashMap params = new HashMap();
        params.put("account", strAccount);
        params.put("type", "2");
        // Exactly one of is_rand_pass or password is sent, never both, chosen by whether a hash
        // was produced.
        if(TextUtils.isEmpty(pwd_src)) {
            params.put("is_rand_pass", "1");
        }
        else{
            params.put("password", pwd_src);
        }
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", getDeviceGuid(context));
        params.put("smscode", strSmsCode);
        params.put("login_exist_acc", "1");
        params.put("method", "CommonAccount.register");
        params.put("is_keep_alive","1");
        SdkLogger.logDebug("is_keep_alive", "==母体注册参数添加is_keep_alive（短信验证码注册登录）==");
        
        // As in getRegisterUrl, this second put replaces the mid stored a few lines earlier, so
        // the value from getDeviceIdMid is the one signed.
        params.put("mid", DeviceUtils.getDeviceIdMid(context));
		params.put("m2",DeviceUtils.getM2(context));
        SdkLogger.logDebug("RegisterUtils", "getRegisterWithSmsCodeUrl params = " + params);

        // The signature covers the final map, including the replaced mid and the m2 value added
        // just before this call.
        strUrl = PassportUrlBuilder.buildSignedQuery(params, DeviceUtils.getFromCode(context));
        SdkLogger.logDebug("RegisterUtils", "getRegisterWithSmsCodeUrl url = " + strUrl);
        return strUrl;
    }

    /**
     * URL-encodes the text as UTF-8; if encoding fails, the failure is logged and the input is
     * returned unchanged instead of null.
     */
    public static String urlEncode(String str)
    {
        String strRet = str;
        try {
            strRet = URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            SdkLogger.logError("RegisterUtils", "", e);
        }

        return strRet;
    }

    /**
     * Parses a server reply and reports a registration success or failure event tagged with the
     * registration mode. If parsing fails, errno stays -1 and errmsg stays empty, so unparsable
     * input is always reported as a failure with error number "-1".
     */
    public static void reportRegisterResult(String result, String type, Context context) {
        int errno = -1;
        String errmsg = "";
        try {
            JSONObject jsObject = new JSONObject(result);
            // optInt and optString supply -1 and "" when the fields are missing, so a reply
            // without errno is also reported as a failure.
            errno = jsObject.optInt("errno", -1);
            errmsg = jsObject.optString("errmsg", "");
            // A mapped errno replaces the server's errmsg with the local string. For example,
            // errno 1037 reports the reg_account_used text whatever the server sent.
            errmsg = getErrorMessage(errno, errmsg);

        } catch (Exception e) {
            SdkLogger.logError("RegisterUtils", "statOnRegisterEnd Error!", e);
        }

        HashMap param = new HashMap();
        // Error fields are attached only on failure, so a success event carries only
        // login_reg_mode.
        if (errno != 0) {
            param.put("login_error_no", errno + "");
            param.put("login_error_msg", errmsg);
        }
        param.put("login_reg_mode", type);

        // The same errno == 0 test selects both the event name and whether the error fields above
        // were added, so the two always agree.
        String event = (errno == 0) ? "360sdk_login_reg_success" : "360sdk_login_reg_failed";
        StatReporter.reportEvent(context, event, param);
    }

    /**
     * Maps a verification stage code to a statistics event: 2 is the login invoke, 3 the pay
     * invoke, 21 the login commit and 31 the pay commit. It reports that event with issmrz under
     * the key "smzcode" together with a fixed explanation text. Any other code leaves the event
     * name empty and still calls reportEvent. A null context returns before anything is reported.
     */
    public static void reportSmzCode(Context context, int smrzcode, String issmrz){
        if(context == null){
            return;
        }
        String event = "";
        String code_explain = "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证";
        // The switch reads smrzcode, but the payload below carries issmrz, so the stage and the
        // reported value come from different arguments.
        switch(smrzcode){
        	case 2:
        		event = SMZ_LOGIN_INVOKE_EVENT;
        		break;
        	case 3:
        		event = SMZ_PAY_INVOKE_EVENT;
        		break;
        	case 21:
        		event = SMZ_LOGIN_COMMIT_EVENT;
        		break;
        	case 31:
        		event = SMZ_PAY_COMMIT_EVENT;
        		break;
        }
        
        HashMap<String, String> _params = new HashMap<String, String>();
        // Concatenating with "" turns a null issmrz into the text "null" rather than storing a
        // null value.
        _params.put("smzcode", issmrz + "");
        _params.put("code_explain", code_explain);
        StatReporter.reportEvent(context, event, _params);
    }

    /**
     * Reports a close event: 0 for the login verification and 1 for the pay verification. Other
     * codes leave the event name empty, and reportEvent is called without a parameter map. A null
     * context returns without reporting.
     */
    public static void reportSmzClose(Context context, int smzCode) {
        if(context == null){
            return;
        }
        String event = "";
        switch(smzCode){
            case 0:
                event = SMZ_LOGIN_CLOSE_EVENT;
                break;
            case 1:
                event = SMZ_PAY_CLOSE_EVENT;
                break;
        }
        StatReporter.reportEvent(context, event);
    }
}
