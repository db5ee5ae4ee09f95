/*
 * Decides whether a real-name verification screen must be shown on login or before payment, and
 * launches it. The decision uses the smrzCode from ApkPluggingManager and a per-user "shown" flag
 * in RealNameStore. The screen is launched through LoginModuleUtils.invokeSdkActivity with an
 * Intent carrying function code 260. refreshRealNameStatus builds a function-code-2052 query
 * through queryAntiAddiction and PluginDispatcher, then writes the returned status into
 * RealNameStore for the current qid. The two dispatch methods hand 260 and 2052 requests to the
 * APK plugin as commands 50035 and 50036, but only after a fixed chain of guards passes. All state
 * lives outside this class: RealNameStore flags keyed by qid, and the logged-in user held by
 * CookieUtils and ApkPluginUser.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.account.ApkPluginUser;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNameStore;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.core.PluginDispatcher;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealNameRegisterUtils {

    private static final String TAG = "RealNameRegisterUtils";
    /**
     * True only when isRealNameRequired holds and RealNameStore reports the Fcm key blocked for
     * this qid. For example, smrzCode 2 with a blocked key gives true, while smrzCode 0 gives
     * false whatever the key says.
     */
    public static boolean isNeedFcm(Context context, String qid){
        boolean isNeedFcmTrue = false;
        if (isRealNameRequired(context, qid)) {
            if (RealNameStore.isFcmKeyBlocked(context, qid)) {
                isNeedFcmTrue = true;
                SdkLogger.logDebug("fw_smtest", "isNeedFcmTrue true.....");
            }
        }
        return isNeedFcmTrue;

    }

    /**
     * 检查是否需要进行实名认证
     * @return true 需要 否则不需要
     */
    private static boolean isRealNameRequired(Context context,String qid){
        // Starts false, so every early return (null context, missing login info) answers "not
        // required".
        boolean isNeedFcmCheck = false;

        if (context == null) {
            return isNeedFcmCheck;
        }

        // 从登录信息中获取cookie，然后判断cookie是否存在。如果不存在就不弹实名制界面
        boolean hasCookie = RealNameRegisterUtils.hasRequiredUserInfo();

        // Unlike checkRealNameOnLogin and checkRealNameBeforePay, this path requires cookie, user
        // name and nickname to be present before smrzCode is even read.
        if (!hasCookie) {
            return isNeedFcmCheck;
        }

        // Mapping: 0 gives false; 1 gives true only while isPayRealNameShow is false for this qid;
        // 2 and 3 give true. Any other value, e.g. -1 or 4, falls through every branch and leaves
        // false.
        int smrzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if (0 == smrzCode) {
            // smrzCode==0代表渠道在后台配置为不进行实名验证的情况
            isNeedFcmCheck = false;
        } else if (1 == smrzCode) {
            // smrzCode == 1代表渠道在后台配置为首次登录进行实名验证,只进行一次验证的情况
            if (!RealNameStore.isPayRealNameShow(context, qid)) {
                isNeedFcmCheck = true;
            }
        } else if (2 == smrzCode ||
                3 == smrzCode) {
            // smrzCode == 2代表渠道在后台配置为每次登录都进行实名验证,只进行验证的情况
            // smrzCode == 3代表渠道在后台配置为每次登录都进行实名验证,并且没有关闭按钮,必须完成实名验证
            isNeedFcmCheck = true;
        }

        return isNeedFcmCheck;

    }

    /**
     * 检查登录是否需要进行实名认证
     * @param resultCallback 回调
     * @return true 需要检查 false 不需要检查
     */
    public static boolean checkRealNameOnLogin(Activity activity, IDispatcherCallback resultCallback) {

        // Returns true exactly when a verification screen was launched; the outcome then arrives
        // later through resultCallback. When false is returned the callback is never invoked, so
        // the caller must continue the login itself.
        boolean isNeedFcmCheck = false;

        int smrzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if (0 == smrzCode) {
            // smrzCode==0代表渠道在后台配置为不进行实名验证的情况
            isNeedFcmCheck = false;
        } else if (1 == smrzCode) {
            // smrzCode == 1代表渠道在后台配置为首次登录进行实名验证,只进行一次验证的情况
            if (!RealNameStore.isPayRealNameShow(activity, CookieUtils.getNickname())) {
                isNeedFcmCheck = true;
                launchFirstLoginVerify(CookieUtils.getNickname(), activity, smrzCode, resultCallback);
            }
        } else if (2 == smrzCode ||
                3 == smrzCode) {
            // smrzCode == 2代表渠道在后台配置为每次登录都进行实名验证,只进行验证的情况
            // smrzCode == 3代表渠道在后台配置为每次登录都进行实名验证,并且没有关闭按钮,必须完成实名验证
            SdkLogger.logDebug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
            isNeedFcmCheck = true;
            // Codes 2 and 3 launch on every call with no flag check; the code itself travels in
            // the Intent, so the screen can tell 2 from 3.
            launchFirstLoginVerify(CookieUtils.getNickname(), activity, smrzCode, resultCallback);
        }

        return isNeedFcmCheck;
    }

    /**
     * True only if cookie, user name and nickname are all non-empty; null counts as empty under
     * TextUtils.isEmpty.
     */
    protected static boolean hasRequiredUserInfo() {
        String cookie = CookieUtils.getCookie();
        String aid = CookieUtils.getUserName();
        String nickName = CookieUtils.getNickname();

        return !TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(aid) && !TextUtils.isEmpty(nickName);
    }

    /**
     * Reports a stat event carrying smrzCode, then opens the screen built with style 2. On finish
     * it marks the screen shown for qid, reports the close event and only then forwards the data.
     * Because of this order, a callback that checks isPayRealNameShow already sees true.
     */
    protected static void launchEveryLoginVerify(final String qid, final Activity activity, int smrzCode,
                                                 final IDispatcherCallback resultCallback) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("smzcode", smrzCode+"");
        // The explanation string is sent with the stat event as a legend for the smzcode values 0
        // to 3.
        params.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
        StatReporter.reportEvent(activity, "360sdk_smz_payplugin_invoke", params);

        Intent intent = RealNameRegisterUtils.buildEveryLoginIntent(activity,qid,smrzCode);
        LoginModuleUtils.invokeSdkActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                // Setting this flag is what stops smrzCode 1 from prompting the same qid again;
                // codes 2 and 3 ignore it.
                RealNameStore.setPayRealNameShow(activity, true, qid);
                StatReporter.reportEvent(activity, "360sdk_smz_payplugin_close");
                if (resultCallback != null) {
                    resultCallback.onFinished(data);
                }
            }
        });
    }

    /**
     * Same flow as launchEveryLoginVerify, except that stats go through RegisterUtils and the
     * Intent is built with style 1.
     */
    protected static void launchFirstLoginVerify(final String qid, final Activity activity, int smrzCode,
                                                  final IDispatcherCallback resultCallback) {
        RegisterUtils.reportSmzCode(activity, 3, smrzCode + "");
        Intent intent = RealNameRegisterUtils.buildFirstLoginIntent(activity, qid, smrzCode);
        LoginModuleUtils.invokeSdkActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                RealNameStore.setPayRealNameShow(activity, true, qid);
                RegisterUtils.reportSmzClose(activity, 1);
                if (resultCallback != null) {
                    resultCallback.onFinished(data);
                }
            }
        });
    }

    /**
     * Packs the screen extras into an Intent that names no target class. The orientation flag is
     * true only in landscape, the background picture is an empty string, and smrzCode_style 2 is
     * the only field that differs from buildFirstLoginIntent.
     */
    private static Intent buildEveryLoginIntent(Context context, String qid, int smrzCode) {
        Bundle args = new Bundle();
        args.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        args.putString("qihoo_user_id", qid);
        String ui_pic = "";
        args.putString("ui_background_pictrue", ui_pic);
        args.putInt("function_code", 260);
        args.putInt("smrzCode_", smrzCode);
        args.putInt("smrzCode_style", 2);

        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "pay_before");
        intent.putExtras(args);
        return intent;
    }

    /**
     * Identical to buildEveryLoginIntent apart from smrzCode_style 1; both mark real_name_from as
     * "pay_before".
     */
    private static Intent buildFirstLoginIntent(Context context, String qid, int smrzCode) {
        Bundle args = new Bundle();
        args.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        args.putString("qihoo_user_id", qid);
        String ui_pic = "";
        args.putString("ui_background_pictrue", ui_pic);
        args.putInt("function_code", 260);
        args.putInt("smrzCode_", smrzCode);
        args.putInt("smrzCode_style", 1);

        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "pay_before");
        intent.putExtras(args);
        return intent;
    }

    /**
     * Opens the screen with "login_after" as its origin. It sets no RealNameStore flag and reports
     * no stats; it only passes the result on to resultCallback.
     */
    public static void launchLoginAfterVerify(final Activity activity, final IDispatcherCallback resultCallback) {

        Intent intent = RealNameRegisterUtils.buildLoginAfterIntent(activity);
        LoginModuleUtils.invokeSdkActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(final String data) {
                if (resultCallback!= null) {
                    resultCallback.onFinished(data);
                }
            }
        });
    }

    /**
     * The qid comes from ApkPluginUser instead of a parameter. No smrzCode extras are added, so
     * dispatchRealNameCommand would read its defaults of -1 for both.
     */
    private static Intent buildLoginAfterIntent(Context context) {
        Bundle args = new Bundle();
        args.putBoolean("screen_orientation", context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE);
        String qid = ApkPluginUser.getQid();
        args.putString("qihoo_user_id", qid);
        String ui_pic = "";
        args.putString("ui_background_pictrue", ui_pic);
        args.putInt("function_code", 260);

        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", "login_after");
        intent.putExtras(args);
        return intent;
    }

    /**
     * 从服务器获取实名制信息更新到本地 status
     */
    public static void refreshRealNameStatus(final Context context) {

        // A null context ends silently, and no status is stored.
        if (context == null) {
            return;
        }

        SdkLogger.logDebug("main_query_antandition", "母包实名制内的 resetFcmTask start");
        // The qid is captured before the asynchronous query starts, and that captured value is the
        // key the status is stored under.
        final String qid = ApkPluginUser.getQid();
        RealNameRegisterUtils.queryAntiAddiction(context,"pay_before",
                ApkPluginUser.getAccessToken(),
                qid, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        SdkLogger.logDebug("main_query_antandition", "母包实名制内的 resetFcmTask end :data" + data);
                        JSONObject obj = null;
                        try {
                            // Expects error_code 0 with content.ret as a non-empty array whose
                            // first element holds status. A missing key, non-JSON data or null
                            // data throws inside the try; the exception is printed and nothing is
                            // stored.
                            obj = new JSONObject(data);
                            int errorCode = obj.optInt("error_code");
                            if (errorCode == 0) {
                                JSONObject content = obj.getJSONObject("content");
                                if (content!= null) {
                                    JSONArray array = content.getJSONArray("ret");
                                    if ( array!= null && array.length()>0) {
                                        JSONObject ret = array.getJSONObject(0);
                                        // optInt yields 0 when status is absent, and 0 is then
                                        // stored as the status.
                                        int status = ret.optInt("status");
                                        SdkLogger.logDebug("fw_smtest", "保存当前实名信息到本地22222：" + data);
                                        // The qid is the one read when the query started, not
                                        // when the reply arrives.
                                        RealNameStore.setFcmKey(context, status,
                                                qid);
                                        SdkLogger.logDebug("main_query_antandition", "母包实名制内的 resetFcmTask end 本地存储更新" + status);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 检查支付是否需要进行实名验证
     * @param activity 当前上下文
     * @param resultCallback 回调
     * @return isNeedFcmCheck true 需要检查 false 不需要检查
     */
    public static boolean checkRealNameBeforePay(Activity activity, IDispatcherCallback resultCallback){
        // Uses the same smrzCode mapping and return contract as checkRealNameOnLogin, but every
        // launch goes through launchEveryLoginVerify (style 2), including code 1.
        boolean isNeedFcmCheck = false;

        int smrzCode = ApkPluggingManager.getInstance().getPaySMZcode();
        if (0 == smrzCode) {
            // smrzCode==0代表渠道在后台配置为不进行实名验证的情况
            isNeedFcmCheck = false;
        } else if (1 == smrzCode) {
            // smrzCode == 1代表渠道在后台配置为首次登录进行实名验证,只进行一次验证的情况
            if (!RealNameStore.isPayRealNameShow(activity, CookieUtils.getNickname())) {
                isNeedFcmCheck = true;
                launchEveryLoginVerify(CookieUtils.getNickname(), activity, smrzCode, resultCallback);
            }
        } else if (2 == smrzCode ||
                3 == smrzCode) {
            // smrzCode == 2代表渠道在后台配置为每次登录都进行实名验证,只进行验证的情况
            // smrzCode == 3代表渠道在后台配置为每次登录都进行实名验证,并且没有关闭按钮,必须完成实名验证
            SdkLogger.logDebug("RealNameRegisterUtils", "每次登录认证和不可直接跳过");
            isNeedFcmCheck = true;
            launchEveryLoginVerify(CookieUtils.getNickname(), activity, smrzCode, resultCallback);
        }

        return isNeedFcmCheck;
    }

    /**
     * 将防沉迷查询转发至插件
     */
    public static boolean dispatchAntiAddictionQuery(final Context context,
                                               final int functionCode,
                                               final Intent intent,
                                               final IDispatcherCallback resultCallback) {
        SdkLogger.logDebug("start_realname_test", "==========母包中====pluginQueryAntAddictionOk()=============");
        // Guards run in this order: non-null arguments, function code 2052, plugin working, main
        // plugin version at least 2184, cloud switch on, non-empty cookie, network up. The first
        // guard that fails returns false without touching resultCallback, so the caller keeps
        // responsibility for the request.
        if (context == null || intent == null) {
            SdkLogger.logDebug("start_realname_test", "context == null || intent == null" +
                    " ，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }

        // fromMethod is read only for logging and plays no part in the decision.
        final String fromMethod = intent.getStringExtra("real_name_from");
        SdkLogger.logDebug("start_realname_test", "functionCode:" + functionCode
                + ",from:" + fromMethod);
        if (2052 != functionCode) {
            SdkLogger.logDebug("start_realname_test", "不是防沉迷的code，所以不用继续");
            return false;
        }

        if (!ApkPluggingManager.apkPluginIsWork()) {
            SdkLogger.logDebug("main_query_antandition", "插件不可用，因此实名制插件不可用，防沉迷插件内也不可用");
            return false;
        }

        if (ApkPluggingManager.getInstance().getMainPluginV() < 2184) {
            SdkLogger.logDebug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }

        if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
            SdkLogger.logDebug("main_query_antandition", "插件云控不可用，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }

        if (TextUtils.isEmpty(ApkPluginUser.getCookie())) {
            SdkLogger.logDebug("main_query_antandition", "没有登录，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            SdkLogger.logDebug("main_query_antandition", "网络不通，因此实名制插件不可用，防沉迷插件内也不可用！");
            return false;
        }

        // On success the command is sent with the callback at index 0 and the intent at index 1,
        // plugin type 1 and module type 31. True means only that the request was handed off; the
        // result comes through resultCallback.
        final int commandCode = 50036;
        ArrayList<Object> extDataList = new ArrayList<Object>();
        extDataList.add(resultCallback);
        extDataList.add(intent);
        final int pluginType = 1;
        final int moudleType = 31;
        ApkPluggingManager.getInstance().doPluggingCommand(pluginType, moudleType, commandCode, extDataList);
        return true;
    }

    /**
     * 将实名制请求转发至插件
     */
    public static boolean dispatchRealNameCommand(final Context context,
                                               final int functionCode,
                                               final Intent intent,
                                               final IDispatcherCallback resultCallback) {

        SdkLogger.logDebug("start_realname_test", "==========母包中====pluginRealnameOk()=============");
        if (context == null || intent == null) {
            SdkLogger.logDebug("start_realname_test", "context == null || intent == null" +
                    " ，因此实名制插件不可用！");
            return false;
        }

        // Style and code default to -1 when absent, for example with Intents from
        // buildLoginAfterIntent. They are logged only and do not affect the outcome.
        int smrzcodestyle = intent.getIntExtra("smrzCode_style", -1);
        int smzCode = intent.getIntExtra("smrzCode_", -1);
        final String fromMethod = intent.getStringExtra("real_name_from");
        SdkLogger.logDebug("start_realname_test", "functionCode:" + functionCode
                        +",style:" + smrzcodestyle + ",smzcode:" + smzCode
                + ",from:" + fromMethod);
        // Only function code 260 passes; a 2052 query is rejected here and belongs to
        // dispatchAntiAddictionQuery.
        if (260 != functionCode) {
            SdkLogger.logDebug("start_realname_test", "不是实名制的code，所以不用继续");
            return false;
        }

        if (!ApkPluggingManager.apkPluginIsWork()) {
            SdkLogger.logDebug("main_query_antandition", "插件不可用，因此实名制插件不可用");
            return false;
        }

        // Same version threshold, cloud switch, login and network guards as the anti-addiction
        // path, in the same order.
        if (ApkPluggingManager.getInstance().getMainPluginV() < 2184) {
            SdkLogger.logDebug("main_query_antandition", "插件版本号不可用，因此实名制插件不可用！");
            return false;
        }

        if (!ApkPluggingManager.getInstance().isDoRealNameWithPlugin()) {
            SdkLogger.logDebug("main_query_antandition", "插件云控不可用，因此实名制插件不可用！");
            return false;
        }

        if (TextUtils.isEmpty(ApkPluginUser.getCookie())) {
            SdkLogger.logDebug("main_query_antandition", "没有登录，因此实名制插件不可用！");
            return false;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            SdkLogger.logDebug("main_query_antandition", "网络不通，因此实名制插件不可用！");
            return false;
        }

        // Command 50035 uses the same list layout and plugin/module numbers as command 50036 in
        // dispatchAntiAddictionQuery.
        final int commandCode = 50035;
        ArrayList<Object> extDataList = new ArrayList<Object>();
        extDataList.add(resultCallback);
        extDataList.add(intent);

        final int pluginType = 1;
        final int moudleType = 31;
        ApkPluggingManager.getInstance().doPluggingCommand(pluginType, moudleType, commandCode, extDataList);
        return true;
    }
    /**
     * 查询实名制状态
     */
    public static void queryAntiAddiction(Context context,
                                           String from,
                                           String token,
                                           String qid,
                                           final IDispatcherCallback resultCallback) {
        SdkLogger.logDebug("main_query_antandition", "executeQueryAntAddition start: from" + from );
        // Builds a function-code-2052 request carrying the access token and qid, aimed explicitly
        // at ContainerActivity in the host package.
        Bundle args = new Bundle();
        args.putString("access_token", token);
        args.putString("qihoo_user_id", qid);
        args.putInt("function_code", 2052);

        Intent intent = new Intent();
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("real_name_from", from);
        intent.putExtras(args);
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        // Starting an Activity from a non-Activity Context needs FLAG_ACTIVITY_NEW_TASK; an
        // Activity context keeps the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Reads back the 2052 just placed in the extras, so the dispatcher gets the same code the
        // Intent carries.
        int functioncCode = intent.getIntExtra("function_code", 0);
        // SDK new version code
        intent.putExtra("insdk_version", String.valueOf(
                SDKVersion.SDK_NEW_VERSION_CODE));
        // A new PluginDispatcher is made for each call, and resultCallback is passed to it
        // unchanged.
        PluginDispatcher dispatcher = new PluginDispatcher();
        dispatcher.dispatch(context, functioncCode, intent, resultCallback);

    }
}
