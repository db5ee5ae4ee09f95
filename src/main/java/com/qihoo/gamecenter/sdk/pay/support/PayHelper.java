/*
 * Static helpers for the payment flow. They build the signed order-creation URL, launch the SDK's
 * pay, customer-service and menu screens, and provide small utilities for host lookup, stream
 * reading, result messages, tip text and package and extra checks. generatePayUrl picks an
 * endpoint from the recharge flag, the order_source extra and the offline-mode check, and appends
 * qdas_m2 and oaid. It then appends the output of buildSignedParams, which chooses one of two
 * builders by a toggle. Both builders copy Intent extras into a sorted TreeMap and hand it with
 * the device id to DeviceUtils.signParams. The three launch helpers each clone the caller's
 * Intent, add function_code and is_in_sdk_call extras, and start it.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.palmpay.PayInfoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 支付的工具方法辅助类
 */
public class PayHelper {

    private static final String TAG = "QiHooPayHelper";
    public static final String COUPON_ID_KEY = "coupon_id";
    public static final String COUPON_AMOUNT_KEY = "coupon_amount";
    public static final String COUPON_LIMIT_KEY = "coupon_limit";
    public static final String PAY_AMOUNT_KEY = "pay_amount";

	public final static String PAY_TYPE_FLAG_KEY = "pay_type_flag";

    /**支付渠道*/
    public static ArrayList<PayType> payList;

    /**
     * 获取 url 中主机名对应的 ip 地址，解析失败时返回空串
     */
    public static String resolveHostAddress(String url) {
        // This is a blocking DNS lookup on the host that extractHost returns, so a caller on the
        // UI thread waits for it; an unresolvable host is logged and yields an empty string
        // instead of an exception.
        try {
            InetAddress address = InetAddress.getByName(extractHost(url));
            return address.getHostAddress();
        } catch (UnknownHostException e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return "";
    }

    public static String extractHost(String url) {
        int start = url.indexOf('/') + 2;
        int end = url.indexOf('/', start);
        return end != -1 ? url.substring(start, end) : url.substring(start);
    }

    private static String buildSignedParams(Context context, Intent intent, boolean isRecharge) {
        // The toggle decides which parameter set is signed; the two builders differ only in how
        // the user is identified.
        if (QhSdkToggle.getInstance().isDanjiInHost(TAG)) {
            return buildParamsWithM2(context, intent, isRecharge);
        }
        return buildPlainParams(context, intent, isRecharge);
    }

    private static String buildParamsWithM2(Context context, Intent intent, boolean isRecharge) {
        // A TreeMap keeps keys in ascending order, so signParams always receives the parameters
        // sorted; extras missing from the Intent are stored as null values rather than skipped.
        TreeMap<String, String> params = new TreeMap<String, String>();
        String m2UserId = intent.getStringExtra("qihoo_user_id");
        // Either m2_id from the device or user_id from the Intent is sent, never both: an empty
        // qihoo_user_id switches to the device value.
        if (TextUtils.isEmpty(m2UserId)) {
            params.put("m2_id", DeviceUtils.getM2(context));
        } else {
            params.put("user_id", m2UserId);
        }
        params.put("access_token", intent.getStringExtra("access_token"));
        params.put("amount", intent.getStringExtra("pay_amount"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        //添加qone这几个参数
        params.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        params.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        params.put("qone_ext3", intent.getStringExtra("qone_ext3"));

        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("bank_code", intent.getStringExtra("bank_code"));
        params.put("pay_mode", "21");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        // The order_source parameter comes from the order_source_real extra, while the coupon gate
        // below reads the separate order_source extra.
        params.put("order_source", intent.getStringExtra("order_source_real"));
        params.put("ipay_new_version", "Y");
        String returnUri = intent.getStringExtra("return_uri");
        // return_uri, token_id, order_token, device_info, quick_info and risk_control are added
        // only when non-empty, so they are absent rather than blank in the signed set.
        if (!TextUtils.isEmpty(returnUri)) {
            params.put("return_uri", returnUri);
        }
        params.put("platform_id", "2");
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("src", DeviceUtils.getChannel(context));
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        params.put("crypt_type", "rsa");
        // 是否是奇酷用户
        params.put("is_qiku", CurrentUser.isVerified() ? "1" : "0");
        params.put("channel", AppInfo.getAppId(context));

        String bankCode = intent.getStringExtra("bank_code");
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(token_id)) {
            params.put("token_id", token_id);
        }
        if (!TextUtils.isEmpty(order_token)) {
            params.put("order_token", order_token);
        }


        if (!TextUtils.isEmpty(bankCode)) {
            long amount = DeviceUtils.parseAmount(intent.getStringExtra("pay_amount"));
            // Coupon fields are sent only when a bank code is set, this is not a recharge,
            // order_source is not "1" and PayUtilsHelper accepts the parsed amount.
            if (!isRecharge && !"1".equals(intent.getStringExtra("order_source")) && !PayUtilsHelper.isInvalidAmount(amount)) {
                params.put("coupon_code", intent.getStringExtra("coupon_id"));
                params.put("coupon_amount", intent.getStringExtra(COUPON_AMOUNT_KEY));
                boolean isUseRmb = intent.getBooleanExtra("use_qihoobi", false);
                // The qcoin_amount and yaphonepwd_token fields go out only when the use_qihoobi
                // extra is true; it defaults to false.
                if (isUseRmb) {
                    params.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
                    params.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
                }
            }

        }

        String deviceInfo = DeviceUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }

        String quickinfo = PayInfoHelper.buildQuickInfo(context);
        if (!TextUtils.isEmpty(quickinfo)) {
            params.put("quick_info", quickinfo);
        }
        String riskcontrol = PayInfoHelper.buildRiskControl(context);
        if (!TextUtils.isEmpty(riskcontrol)) {
            params.put("risk_control", riskcontrol);
        }
        // In sandbox mode, st carries JSON with ui "1" and the milliseconds since
        // PayTypeCodes.markStartTime.
        if (QhSdkToggle.getInstance().isSandBox()) {
            params.put("st", PayTypeCodes.encodeUiWithElapsed("1"));
        }

        // The sorted map is signed with the device id mid; the returned string is appended as the
        // URL's query tail.
        return DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
    }

    /**
     * This builder matches buildParamsWithM2 except that user_id is always taken from
     * qihoo_user_id, even when empty, and m2_id is never sent.
     */
    private static String buildPlainParams(Context context, Intent intent, boolean isRecharge) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("access_token", intent.getStringExtra("access_token"));
        params.put("amount", intent.getStringExtra("pay_amount"));
        params.put("app_ext1", intent.getStringExtra("app_ext_1"));
        params.put("app_ext2", intent.getStringExtra("app_ext_2"));
        //添加qone这几个参数
        params.put("qone_ext1", intent.getStringExtra("qone_ext1"));
        params.put("qone_ext2", intent.getStringExtra("qone_ext2"));
        params.put("qone_ext3", intent.getStringExtra("qone_ext3"));

        params.put("app_key", DeviceUtils.getAppKey(context));
        params.put("app_order_id", intent.getStringExtra("app_order_id"));
        params.put("app_uid", intent.getStringExtra("app_user_id"));
        params.put("app_uname", intent.getStringExtra("app_user_name"));
        params.put("bank_code", intent.getStringExtra("bank_code"));
        params.put("pay_mode", "21");
        params.put("notify_uri", intent.getStringExtra("notify_uri"));
        params.put("order_source", intent.getStringExtra("order_source_real"));
        params.put("ipay_new_version", "Y");
        String returnUri = intent.getStringExtra("return_uri");
        if (!TextUtils.isEmpty(returnUri)) {
            params.put("return_uri", returnUri);
        }
        params.put("platform_id", "2");
        params.put("product_id", intent.getStringExtra("product_id"));
        params.put("product_name", intent.getStringExtra("product_name"));
        params.put("sign_type", "md5");
        params.put("user_id", intent.getStringExtra("qihoo_user_id"));
        params.put("src", DeviceUtils.getChannel(context));
        params.put("sign_attr", "1");
        params.put("ret_orderid", "1");
        params.put("crypt_type", "rsa");
        // 是否是奇酷用户
        params.put("is_qiku", CurrentUser.isVerified() ? "1" : "0");
        params.put("channel", AppInfo.getAppId(context));

        String bankCode = intent.getStringExtra("bank_code");
        String token_id = intent.getStringExtra("token_id");
        String order_token = intent.getStringExtra("order_token");
        if (!TextUtils.isEmpty(token_id)) {
            params.put("token_id", token_id);
        }
        if (!TextUtils.isEmpty(order_token)) {
            params.put("order_token", order_token);
        }


        // This is the same coupon gate as in buildParamsWithM2.
        if (!TextUtils.isEmpty(bankCode)) {
            long amount = DeviceUtils.parseAmount(intent.getStringExtra("pay_amount"));
            if (!isRecharge && !"1".equals(intent.getStringExtra("order_source")) && !PayUtilsHelper.isInvalidAmount(amount)) {
                params.put("coupon_code", intent.getStringExtra("coupon_id"));
                params.put("coupon_amount", intent.getStringExtra(COUPON_AMOUNT_KEY));
                boolean isUseRmb = intent.getBooleanExtra("use_qihoobi", false);
                if (isUseRmb) {
                    params.put("qcoin_amount", intent.getStringExtra("qihoo_amount"));
                    params.put("yaphonepwd_token", intent.getStringExtra("pay_token"));
                }
            }

        }
        String deviceInfo = DeviceUtils.getDeviceInfo(context);
        if (!TextUtils.isEmpty(deviceInfo)) {
            params.put("device_info", deviceInfo);
        }
        String quickInfo = PayInfoHelper.buildQuickInfo(context);
        if (!TextUtils.isEmpty(quickInfo)) {
            params.put("quick_info", quickInfo);
        }
        String riskControlInfo = PayInfoHelper.buildRiskControl(context);
        if (!TextUtils.isEmpty(riskControlInfo)) {
            params.put("risk_control", riskControlInfo);
        }
        if (QhSdkToggle.getInstance().isSandBox()) {
            params.put("st", PayTypeCodes.encodeUiWithElapsed("1"));
        }

        return DeviceUtils.signParams(params, DeviceUtils.getDeviceIdMid(context));
    }

    public static void openCustomerService(Activity activity, Intent intent, String tab) {
        int customerTab;
        try {
            // An empty tab gives 0, "2" gives 2, and any unparsable text such as "abc" falls back
            // to 0.
            customerTab = TextUtils.isEmpty(tab) ? 0 : Integer.valueOf(tab);
        } catch (Exception e) {
            customerTab = 0;
        }
        SdkLogger.logDebug(TAG, "startCustomerService --> tab = ", customerTab);
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 2057);
        bundle.putInt("custom_service_default_tab", customerTab);
        bundle.putBoolean("is_in_sdk_call", true);
        // Extras go onto a clone, so the caller's Intent is left unchanged; the result comes back
        // to onActivityResult with request code 107.
        Intent it = (Intent) intent.clone();
        it.putExtras(bundle);
        activity.startActivityForResult(it, 107);
    }


    /**
     * 读取输入流的全部内容并转为字符串，结束后关闭流
     */
    public static String readStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream outStream = null;
        try {
            int len = 0;
            // The stream is copied in chunks of up to 1024 bytes until read returns -1, so the
            // whole content is held in memory.
            byte[] buffer = new byte[1024];
            outStream = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            // The bytes are decoded with the platform default charset.
            return new String(outStream.toByteArray());
        } finally {

            // Both streams are closed even if reading throws; a failure to close is only logged,
            // and any exception from reading still propagates.
            try {
                if (outStream != null)
                    outStream.close();
            } catch (IOException e) {
                SdkLogger.logError(TAG, e.toString());
            }


            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                SdkLogger.logError(TAG, e.toString());
            }

        }
    }

    public static String getPayBaseUrl(Context context, Intent intent, boolean isRecharge) {
        // This picks the same endpoint as generatePayUrl but skips the offline-mode override and
        // all query parameters.
        String url = (isRecharge || "1".equals(intent.getStringExtra("order_source")))
                ? "https://pay.example/recharge/create_order.json?" : "https://pay.example/internal/mobile_pay.json?m2=" + DeviceUtils.getM2(context) + "&";
        return url;
    }

    public static String generatePayUrl(Context context, Intent intent, boolean isRecharge) {
        String surl = "";
        // Recharges and orders whose order_source is "1" use the recharge endpoint; all others use
        // the mobile pay endpoint with m2 in the query.
        if (isRecharge || "1".equals(intent.getStringExtra("order_source"))) {
            surl = "https://pay.example/recharge/create_order.json?";
        } else {
            surl = "https://pay.example/internal/mobile_pay.json?m2=" + DeviceUtils.getM2(context) + "&";
        }
        // The offline-mode check overrides either choice above.
        if (PayUtilsHelper.isOfflineModeBlocked(intent)) {
            surl = "https://pay.example/simple/free_way_pay.json?";
        }
        // 添加 qdas_m2、oaid 参数
        try {
            // Both ids are fetched before either is appended, so an exception from either lookup
            // leaves both parameters out of the URL.
            String qdasM2 = QhOaidUtils.getQdasM2(context);
            SdkLogger.logDebug("qh_oaid", "3qdasM2=", qdasM2);
            String oaid = QhOaidUtils.getOaidFromSdk();
            SdkLogger.logDebug("qh_oaid", "3oaid=", oaid);
            // An empty value still produces the key, e.g. "qdas_m2=&"; each base URL ends in '?'
            // or '&', so these appends stay well-formed.
            surl = surl + "qdas_m2=" + (TextUtils.isEmpty(qdasM2) ? "" : qdasM2) + "&";
            surl = surl + "oaid=" + (TextUtils.isEmpty(oaid) ? "" : oaid) + "&";
        } catch (Exception e) {

        }

        // The signed parameters are appended last, after the trailing '&' left by the oaid step.
        String signedParams = buildSignedParams(context, intent, isRecharge);
        surl = surl + signedParams;

        // The host is logged at error level, so it appears even where debug logs are filtered.
        SdkLogger.logError(TAG, "generatePayUrl host=" + extractHost(surl));
        return surl;
    }

    public static boolean hasPositiveAmount(Intent intent) {
        boolean result = false;
        if (intent == null) {
            return result;
        }
        // This checks the "amount" extra, not "pay_amount", which the URL builders use.
        String amount = intent.getStringExtra("amount");
        SdkLogger.logDebug(TAG, "The amount ----> ", amount);

        // Whitespace is trimmed first: " 5 " is positive, while "0" and "-3" are not.
        if (!TextUtils.isEmpty(amount) && Integer.valueOf(amount.trim()) > 0) {
            result = true;
        }

        return result;
    }

    public static void setPayTips(PayType2 payType, ViewGroup viewGroup) {
        String tips = payType.getTip();
        // The tip view is found by an id equal to the PAY_TIPS_ID enum ordinal, so the layout must
        // assign that same id.
        TextView tv_pay_tips = (TextView) viewGroup.findViewById(PayDelegate.PAY_TIPS_ID.ordinal());
        // A tip supplied by the pay type wins; only when it is empty is a built-in text chosen by
        // case-insensitive bank code.
        if (TextUtils.isEmpty(tips)) {
            String code = payType.getBankCode();
            if ("zfb".equalsIgnoreCase(code)) {
                tips = StringResources.getString(StringResources.StringKey.pay_zfb_tips);
            } else if ("MOBILE_CARD".equalsIgnoreCase(code)) {
                tips = StringResources.getString(StringResources.StringKey.pay_mobile_card_tips);
            } else if ("360bi".equalsIgnoreCase(code)) {
                tips = StringResources.getString(StringResources.StringKey.pay_qihoo_bi_tips);
            } else if ("JCARD".equalsIgnoreCase(code)) {
                tips = StringResources.getString(StringResources.StringKey.pay_jcard_tips);
            }
        }
        // For any other bank code with no tip, the empty or null tip is set, which clears the
        // view.
        tv_pay_tips.setText(tips);
    }

    public static String getPayResultMessage(int code) {
        // Any code not listed below, such as 2, keeps the unknown_error text.
        String message = StringResources.getString(StringResources.StringKey.unknown_error);

        if (code == -2) {
            message = StringResources.getString(StringResources.StringKey.pay_proceeding);
        } else if (code == -1) {
            message = StringResources.getString(StringResources.StringKey.pay_cancel);
        } else if (code == 0) {
            message = StringResources.getString(StringResources.StringKey.pay_succeed);
        } else if (code == 1) {
            message = StringResources.getString(StringResources.StringKey.pay_fail);
        } else if (code == 4010201) {
            message = "token已失效";
        }

        // The result is a JSON object built from the code and message; for -1 it holds the
        // pay_cancel text.
        return JsonUtil2.toJsonObject(code, message, null).toString();
    }

    /**
     * 打开界面并选中指定的菜单
     */
    public static void openCheckedMenu(Activity activity, Intent intent, String menuCode) {
        Bundle bundle = new Bundle();
        // This is launched with startActivity, so unlike the customer-service and pay screens no
        // result is returned.
        bundle.putInt("function_code", 1028);
        bundle.putString("checked_menu", menuCode);
        bundle.putBoolean("is_in_sdk_call", true);
        Intent it = (Intent) intent.clone();
        it.putExtras(bundle);
        activity.startActivity(it);
    }

    public static void startPayActivity(Activity activity, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putInt("function_code", 1032);
        bundle.putBoolean("is_in_sdk_call", true);
        Intent it = (Intent) intent.clone();
        it.putExtras(bundle);
        SdkLogger.logDebug("QiHooPayHelper", "payamount:" + it.getStringExtra("pay_amount"));
        // The pay screen's result arrives with request code 108.
        activity.startActivityForResult(it, 108);
    }

    /**
     * 判断指定包名的应用是否已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean result = false;
        try {
            // PackageManager throws when the package is absent; any throwable is caught, and the
            // method returns false.
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            result = packageInfo != null;
        } catch (Throwable thr) {

        }
        return result;
    }

    /**
     * 判断 Intent 是否包含了特定字段
     */
    public static boolean hasExtraKey(Intent intent, String key) {
        if (intent == null || key == null) {
            return false;
        }
        Bundle extras = intent.getExtras();
        // A key stored with a null value still counts as present, because only the key set is
        // checked.
        boolean result = extras != null && extras.keySet().contains(key);

        if (result) {
            // Both outcomes are logged at error level.
            SdkLogger.logError(TAG, "Intent 中包含字段： " + key);
        } else {
            SdkLogger.logError(TAG, "Intent 中不包含字段： " + key);
        }

        return result;
    }

}
