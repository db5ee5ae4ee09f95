package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.PrivacyUrlConstants;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkGlobals;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwin.SuspendConstants;

import org.json.JSONObject;

import java.io.File;
import java.net.InetAddress;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK公共工具：屏幕尺寸换算、应用与设备信息、参数签名、线程池等
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /** 应用在AndroidManifest中配置的渠道号meta-data */
    private static final String META_CHANNEL = "QHOPENSDK_CHANNEL";

    /** 屏幕短边的设计基准(dp) */
    private static final int BASE_SCREEN_DP = 360;

    /** 无需登录即可调用的功能码：登录、切换账号、注册、注销、QQ登录、退出、转发微信登录回调 */
    private static final int[] LOGIN_EXEMPT_CODES = {257, 258, 259, 265, 271, 2050, 2070};

    /** SDK内部异步任务使用的线程池 */
    public static final ExecutorService threadPool = Executors.newCachedThreadPool();

    private static Handler mainHandler;

    // ---------------------------------------------------------------- 尺寸

    /**
     * 屏幕短边相对360dp的缩放比例
     */
    private static float getScreenRatio(Context context) {
        DisplayMetrics dms = context.getResources().getDisplayMetrics();
        int width = Math.min(dms.widthPixels, dms.heightPixels);
        return width / dms.density / BASE_SCREEN_DP;
    }

    /**
     * dip转换px，按屏幕短边相对360dp的比例缩放
     */
    public static int dpToPx(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (density * dip * getScreenRatio(context) + 0.5f);
    }

    /**
     * 字号按屏幕短边相对360dp的比例缩放，结果与传入值同单位(供setTextSize使用)
     */
    public static float spToPx(Context context, float size) {
        return size * getScreenRatio(context);
    }

    // ---------------------------------------------------------------- 应用信息

    private static Object getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "meta-data ", key, " ", e);
            return null;
        }
    }

    private static String getMetaString(Context context, String key) {
        Object value = getMetaData(context, key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * 应用的appkey(meta-data QHOPENSDK_APPKEY)
     */
    public static String getAppKey(Context context) {
        return getMetaString(context, SuspendConstants.ExtraKeys.appKey);
    }

    /**
     * 应用的appid(meta-data QHOPENSDK_APPID)
     */
    public static String getAppId(Context context) {
        return getMetaString(context, SuspendConstants.ExtraKeys.appId);
    }

    /**
     * 通行证from参数使用的数字appid，未配置或非数字时为0(使用默认from)
     */
    public static int getFromCode(Context context) {
        try {
            return Integer.parseInt(getAppId(context).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 渠道号(meta-data QHOPENSDK_CHANNEL)
     */
    public static String getChannel(Context context) {
        return getMetaString(context, META_CHANNEL);
    }

    /**
     * 插件查询的渠道信息，取当前游戏Activity的渠道
     */
    public static String getChannelMsg() {
        Context context = SdkGlobals.activityContext;
        return context == null ? "" : getChannel(context);
    }

    /**
     * 百度账号uin：宿主中没有百度账号体系，始终为空串
     */
    public static String getBaiduUin() {
        return "";
    }

    /**
     * 插件调试标记：宿主不提供调试标记，始终为null
     */
    public static String getDebugTag(Context context) {
        return null;
    }

    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            return String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * SDK版本号(数字)
     */
    public static int getSdkVersion() {
        return SDKVersion.SDK_NEW_VERSION_CODE;
    }

    /**
     * SDK版本名，请求参数v
     */
    public static String getVersion() {
        return SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /**
     * UserAgent中的SDK标识
     */
    public static String getUserAgentPrefix() {
        return "Qhopensdk-" + SDKVersion.SDK_NEW_VERSION_NAME;
    }

    /**
     * UserAgent中的应用与设备信息
     */
    public static String getUserAgentInfo(Context context) {
        return context.getPackageName() + ";" + getAppKey(context) + ";Android " + Build.VERSION.RELEASE
                + ";" + Build.MODEL;
    }

    private static Signature[] getSignatures(Context context, String pkgName) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        return info.signatures;
    }

    /**
     * 本应用签名证书的MD5
     */
    public static String getSignatureHash(Context context) {
        try {
            Signature[] signatures = getSignatures(context, context.getPackageName());
            if (signatures != null && signatures.length > 0) {
                return Md5Util.md5OfBytes(signatures[0].toByteArray());
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return "";
    }

    /**
     * 检查已安装的pkgName的签名证书MD5是否与sig相同(忽略大小写)
     */
    public static boolean checkSignature(Context context, String pkgName, String sig) {
        if (context == null || TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(sig)) {
            return false;
        }
        try {
            Signature[] signatures = getSignatures(context, pkgName);
            if (signatures == null) {
                return false;
            }
            for (Signature signature : signatures) {
                if (sig.equalsIgnoreCase(Md5Util.md5OfBytes(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String pkgName) {
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (Exception e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- 设备信息

    /**
     * 设备标识(ANDROID_ID)，读取后保存在SensitiveInfoStore
     */
    public static String getDeviceId(Context context) {
        String androidId = SensitiveInfoStore.getAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                SensitiveInfoStore.setAndroidId(context, androidId);
            }
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * 设备mid：设备标识的MD5，也用作支付参数签名的密钥
     */
    public static String getDeviceIdMid(Context context) {
        return Md5Util.md5String(getDeviceId(context));
    }

    /**
     * 设备m1：IMEI的MD5
     */
    public static String getM1(Context context) {
        return Md5Util.md5String(SensitiveInfoStore.getImei(context));
    }

    /**
     * 设备m2：IMEI与设备标识拼接后的MD5
     */
    public static String getM2(Context context) {
        return Md5Util.md5String(SensitiveInfoStore.getImei(context) + getDeviceId(context));
    }

    /**
     * 本机号码，无权限或无SIM卡时为空串
     */
    public static String getCurrentPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备信息json：品牌、型号、系统版本
     */
    public static String getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", "android");
            info.put("os_version", Build.VERSION.RELEASE);
            info.put("sdk_int", Build.VERSION.SDK_INT);
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
        }
        return info.toString();
    }

    public static void printDeviceInfo(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        SdkLogger.logDebug(TAG, "device: ", getDeviceInfo(activity), " screen=", dm.widthPixels, "x",
                dm.heightPixels, " density=", dm.density);
    }

    /**
     * 是否海外设备：SIM卡国家码存在且不是cn
     */
    public static boolean isOverseas() {
        Context context = SdkGlobals.activityContext;
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return !TextUtils.isEmpty(iso) && !"cn".equalsIgnoreCase(iso);
    }

    /**
     * 解析域名得到ip，失败时为null
     */
    public static String resolveHostIp(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            return null;
        }
    }

    // ---------------------------------------------------------------- 签名

    /**
     * 参数签名(SocialUtils.buildSignedParams)：按key排序，非空值依次以#连接，末尾拼上secret，取MD5作为sign写回params；
     * 返回key=urlencode(value)&...&sign=xxx 形式的请求串(空值不参与)
     */
    public static String signParams(Map<String, String> params, String secret) {
        if (params instanceof TreeMap || params == null) {
            return SocialUtils.buildSignedParams((TreeMap<String, String>) params, secret);
        }
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String query = SocialUtils.buildSignedParams(sorted, secret);
        params.put("sign", sorted.get("sign"));
        return query;
    }

    // ---------------------------------------------------------------- 参数

    /**
     * 取可变参数中的第index个，越界或为null时返回null
     */
    public static String getParam(int index, String... params) {
        if (params != null && params.length > index && index >= 0) {
            return params[index];
        }
        return null;
    }

    /**
     * 取可变参数中的第index个并转换为clazz类型，越界、为null或类型不符时返回null
     */
    public static <T> T getArg(int index, Object[] args, Class<T> clazz) {
        if (args != null && args.length > index && index >= 0 && clazz.isInstance(args[index])) {
            return clazz.cast(args[index]);
        }
        return null;
    }

    /**
     * 金额等数字串转long，空串或非数字为0
     */
    public static long parseAmount(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 服务端返回的数字字段，为空时按"0"
     */
    public static String fileExists(String value) {
        return TextUtils.isEmpty(value) ? "0" : value;
    }

    // ---------------------------------------------------------------- 策略

    /**
     * Android 13及以上注册广播需指定导出标志(调用方已判断SDK_INT>=33)
     */
    public static boolean isAndroid13OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    /**
     * 功能码是否无需登录即可调用
     */
    public static boolean isLoginExempt(int functionCode) {
        for (int code : LOGIN_EXEMPT_CODES) {
            if (code == functionCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * 支付Intent能否在该Activity中执行：Intent存在且Activity未结束
     */
    public static boolean checkIntentForActivity(Intent intent, Activity activity) {
        return intent != null && activity != null && !activity.isFinishing();
    }

    /**
     * 订单来源是否有效(非空且不是"null")
     */
    public static boolean isValidSource(String source) {
        return !TextUtils.isEmpty(source) && !"null".equals(source);
    }

    /**
     * 通知等浮层能否展示：游戏Activity仍在前台运行
     */
    public static boolean isDisplayAllowed(Context context) {
        Activity activity = SdkGlobals.currentActivity;
        return context != null && activity != null && !activity.isFinishing();
    }

    /**
     * 统计事件是否上报
     */
    public static boolean getScreenDpSize(Context context) {
        return context != null;
    }

    // ---------------------------------------------------------------- UI

    public static Handler getMainHandler() {
        synchronized (DeviceUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    /**
     * 从Context(含ContextWrapper)中取出Activity，没有时为null
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * 设置横屏或竖屏
     */
    public static void setLandscapeOrientation(boolean landscape, Activity activity) {
        if (activity == null) {
            return;
        }
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    /**
     * 按名称查找资源id：isDrawable为true时查drawable，否则查id
     */
    public static int getResourceId(String name, Context context, boolean isDrawable) {
        return context.getResources().getIdentifier(name, isDrawable ? "drawable" : "id", context.getPackageName());
    }

    // ---------------------------------------------------------------- 其它

    public static String getUserAgreementUrl() {
        return QhSdkToggle.getInstance().isDudai() ? PrivacyUrlConstants.URL_DUDAI_PROD_USE_AGREEMENT
                : PrivacyUrlConstants.URL_PROD_USE_AGREEMENT;
    }

    public static String getPrivacyPolicyUrl() {
        return PrivacyUrlConstants.URL_PERSONAL;
    }

    public static String getScheme(String url) {
        return TextUtils.isEmpty(url) ? null : Uri.parse(url).getScheme();
    }

    /**
     * 日志中只显示前3个字符
     */
    public static String maskForLog(String value) {
        if (value == null || value.length() <= 3) {
            return value;
        }
        return value.substring(0, 3) + "***";
    }

    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * 校验文件MD5(忽略大小写)
     */
    public static boolean checkFileMd5(Context context, String path, String md5) {
        String fileMd5 = Md5Util.md5OfFile(new File(path));
        return fileMd5 != null && fileMd5.equalsIgnoreCase(md5);
    }
}
