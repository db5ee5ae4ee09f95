/*
 * Static helpers for request signing and encryption, password validation, SMS code extraction,
 * native library installation, and small UI tasks such as dp scaling, hiding the keyboard and
 * delayed scrolling. md5SignParams sorts and joins parameters, then hashes them through HexMd5.
 * buildEncryptedParams moves sensitive and device keys out of the caller's map and encrypts them.
 * loadLib copies a per-ABI .so file from assets into the app's files directory, compares hashes to
 * refresh stale copies, and falls back to trying every packaged architecture. The two sequence
 * counters are the only mutable static state.
 */
package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.framework.util.BytesEncoder;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p/>
 * 框架运行需要的一些通用方法类。
 */
public class PayUtils {

    private static final String LOG_TAG = "PPUtils";

    /**
     * Post-increment: the first call returns 1 and the next returns 2. The counter is a static
     * int, so past Integer.MAX_VALUE it wraps to a negative value.
     */
    public static int nextSequenceOne() {
        return sequenceOne++;
    }

    public static int nextSequenceTwo() {
        return sequenceTwo++;
    }

    private static int sequenceOne = 1;

    private static int sequenceTwo = 1;

    /**
     * Returns true when no character is a letter or digit, so whitespace and punctuation count as
     * symbols; an empty sequence returns true.
     */
    public static boolean isSymbolsOnly(CharSequence str) {
        final int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i))
                    || Character.isLetter(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * dip转换px，按屏幕短边相对360dp的比例缩放
     */
    public static int dipToPx(Context context, float dip) {
        DisplayMetrics dms = context.getResources().getDisplayMetrics();
        int screenWidth = dms.widthPixels;
        int screenHeight = dms.heightPixels;
        int base = 360;
        int width = screenWidth > screenHeight ? screenHeight : screenWidth;
        // ratio is the screen's shorter side in dp over the 360 dp baseline. A 1440x2560 screen at
        // density 3 gives 480/360 ≈ 1.33, so 10 dip becomes 3*10*1.33+0.5, truncated to 40 px.
        float ratio = width / dms.density / base;
        final float densityFactor = context.getResources().getDisplayMetrics().density;
        return (int) (densityFactor * dip * ratio + 0.5f);
    }

    /**
     * Empty input returns true, as with isDigitsOnly and isSymbolsOnly; validatePayPwd uses these
     * three to reject passwords drawn from a single category.
     */
    public static boolean isLettersOnly(CharSequence str) {
        final int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isLetter(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orientation comes from display rotation alone: 0 and 180 degrees count as portrait, 90 and
     * 270 as landscape, and any other value falls back to portrait.
     */
    public static int getScreenOrientation(Context context) {
        int result;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int rotation = display.getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: // 竖屏状态
                result = Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: // 横屏状态
                result = Configuration.ORIENTATION_LANDSCAPE;
                break;
            default:
                result = Configuration.ORIENTATION_PORTRAIT;
                break;
        }
        return result;
    }

    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int resId = 0, statusBarHeight = 0;
        try {
            // Reads the platform's internal status_bar_height dimension id through reflection; a
            // failure at any step leaves the result at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            resId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 比较文件是否与asset中的文件相同
     */
    private static boolean isSameFileAsAsset(Context context, String assetsfile, String localfile) {
        InputStream assetstream = null;
        String assetsmd5 = "";
        try {
            assetstream = context.getAssets().open(assetsfile);
            // Md5Utils.streamMd5 hashes the whole stream; if opening or hashing fails, this hash
            // stays an empty string.
            assetsmd5 = Md5Utils.streamMd5(assetstream);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "Exception",e);
        } finally {
            try {
                assetstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        InputStream localstream = null;
        String localmd5 = "";
        try {
            localstream = context.openFileInput(localfile);
            localmd5 = Md5Utils.streamMd5(localstream);
        } catch (Exception e) {
            Logger.log(LOG_TAG, "Exception", e);
        } finally {
            try {
                localstream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.log(LOG_TAG, "ifSameFile assetsmd5 : " + assetsmd5);
        Logger.log(LOG_TAG, "ifSameFile localmd5 : " + localmd5);
        // Equal hashes let loadLib keep the local copy as it is; otherwise loadLib deletes the
        // copy and copies the asset again.
        return assetsmd5.equals(localmd5);
    }

    private static String getAbiLibPath(String soname) {
        String fullname = "lib" + soname + ".so";
       String abi = Build.CPU_ABI;
        // Builds the asset path for the device's primary ABI: soname "pay" on arm64-v8a gives
        // "so/arm64-v8a/libpay.so". An empty ABI string falls back to armeabi.
        return TextUtils.isEmpty(abi) ? "so/armeabi/" + fullname : "so/" + abi + "/" + fullname;
    }

    private static boolean hasLocalLib(Context context,String libname) {
        // The local copy is stored under the bare libname in the files directory, not under the
        // lib...so asset name.
        return new File(context.getFilesDir().getPath() + "/" + libname).exists();
    }
    /**
     * Fallback for when the ABI-specific library fails to load. It tries each packaged
     * architecture directory in the listed order, skips the path loadLib already tried, and stops
     * at the first library that System.load accepts.
     */
    private static void extractAndLoadLib(final Context context, final String soname, final String loadedAssetsName) {
        final String fullname = "lib" + soname + ".so";
        final String[] libArchs = new String[] {
                "so/armeabi/",
                "so/armeabi-v7a/",
                "so/arm64-v8a/",
                "so/mips/",
                "so/mips64/",
                "so/x86/",
                "so/x86_64/",
        };
        for (String arch: libArchs) {
            final String assetsName = arch + fullname;
            if (TextUtils.equals(loadedAssetsName, assetsName)) {
                continue;   //之前已经尝试过了。
            }
            try {
                String localName = context.getFilesDir().getPath() + "/" + soname;
                File localFile = new File(localName);
                // The old copy is removed first, so a missing asset for this architecture leaves
                // no file, and the load below fails instead of reusing the previous binary.
                if (localFile.exists()) {
                    localFile.delete();
                }
                PayUtils.copyAssetToFile(context,assetsName,soname);
                System.load(localName);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Copies the ABI asset when no local file exists, replaces the local file when its MD5 differs
     * from the asset, otherwise keeps it, and then loads the library from the files directory.
     */
    public static void loadLib(Context context,String libname) {
        String ABILibPath = getAbiLibPath(libname);
        if (!hasLocalLib(context,libname)) {
            Logger.log(LOG_TAG,"loadLib !ifHasSoLib");
            copyAssetToFile(context,ABILibPath,libname);
        } else if (!isSameFileAsAsset(context,ABILibPath, libname)) {
                Logger.log(LOG_TAG,"loadLib !ifSameFile");
                File localFile = new File(context.getFilesDir().getPath() + "/" + libname);
                localFile.delete();
                copyAssetToFile(context,ABILibPath, libname);
        } else {
            Logger.log(LOG_TAG,"loadLib no copy");
        }
        Logger.log(LOG_TAG,"loadLib try real load.");

        try {
            System.load(context.getFilesDir().getPath() + "/" + libname);
        } catch(Throwable t) {
            t.printStackTrace();
            // ABILibPath is passed so that the fallback skips the architecture that just failed.
            extractAndLoadLib(context,libname,ABILibPath);
        }
    }

    public static class SmsFilter {
        public static final String SMS_TAG = "SMSFilter";

        /**
         * 从短信内容中解析出指定长度的验证码，长度不大于0时按6位处理
         */
        public static String extractVerificationCode(Context context, String phoneMsg, int mMessageLength) {
            // A length of zero or less falls back to six digits.
            if (mMessageLength<=0){
                mMessageLength=6;
            }
            try {
                // Branches are tried in order, and the first one whose tag strings all occur wins;
                // the digit search then starts at that tag's first occurrence, so digits before it
                // are ignored.
                if (phoneMsg.contains(StringResources.getString(StringKey.message_tag_1))
                        && phoneMsg.contains(StringResources.getString(StringKey.message_tag_2))) {
                    return findDigitSequence(phoneMsg.substring(phoneMsg.indexOf(StringResources.getString(StringKey.message_tag_1)), phoneMsg.length()), mMessageLength);
                } else if (phoneMsg.contains(StringResources.getString(StringKey.message_tag_3))
                        && phoneMsg.contains(StringResources.getString(StringKey.message_tag_5))) {
                    return findDigitSequence(phoneMsg.substring(phoneMsg.indexOf(StringResources.getString(StringKey.message_tag_3)), phoneMsg.length()), mMessageLength);
                } else if (phoneMsg.contains(StringResources.getString(StringKey.message_tag_1))
                        && phoneMsg.contains(StringResources.getString(StringKey.message_tag_4))) {
                    return findDigitSequence(phoneMsg.substring(phoneMsg.indexOf(StringResources.getString(StringKey.message_tag_1)), phoneMsg.length()), mMessageLength);
                } else if (phoneMsg.contains(StringResources.getString(StringKey.message_tag_6))) {
                    return findDigitSequence(phoneMsg.substring(phoneMsg.indexOf(StringResources.getString(StringKey.message_tag_3)), phoneMsg.length()), mMessageLength);
                } else if (phoneMsg.contains(StringResources.getString(StringKey.message_tag_7))) {
                    return findDigitSequence(phoneMsg.substring(phoneMsg.indexOf(StringResources.getString(StringKey.message_tag_7)), phoneMsg.length()), mMessageLength);
                } else {
                    Logger.log(SMS_TAG, "not our message.");
                }
            } catch (Exception e) {
                // A null message or any lookup failure is logged and ends in null, the same result
                // as a message with none of the known tags.
                Logger.log(SMS_TAG, "Exception",e);
            }
            return null;
        }
    }

    /**
     * 根据定长的正则表达式，寻找第一个长度为fixed的数字串。
     */
    public static String findDigitSequence(String str, int fixed) {
        if (str != null && fixed > 0) {
            // A string shorter than fixed cannot contain a match, so it returns null before any
            // pattern is compiled; a null string or a fixed value of zero or less also gives null.
            if (str.length() < fixed) {
                return null;
            }
            Logger.log(LOG_TAG, "getFixedNumber, str is : "
                    + str);
            // The pattern matches exactly fixed digits anywhere, including inside a longer run:
            // "code 12345678" with fixed 6 returns "123456".
            Pattern pattern = Pattern.compile("\\d{" + fixed + "}");
            Matcher matcher = pattern.matcher(str);
            if (matcher.find()) {
                int pos = matcher.start();
                // Because the match length is always fixed, this substring equals matcher.group().
                return str.substring(pos, pos + matcher.group().length());
            }
        }
        return null;
    }

    /**
     * 需要从请求参数中移出并加密的参数
     */
    private static String[] resetParamKeys = {
            "reset_question", "reset_answer", "reset_smscode",
            "reset_paypass", "reset_paypass_md5"};

    /**
     * Device and environment keys. Together with resetParamKeys, the order of these arrays fixes
     * the order of pairs in the encrypted string.
     */
    private static String[] deviceParamKeys = {"imei", "imsi", "client_ip",
            "mac", "version", "isapk", "os_version", "phone_type",
            "lineNum", "location", "citycode"};


    /**
     * 将敏感参数与设备参数从请求参数中取出，拼成字符串后用AES加密。
     */
    public static String buildEncryptedParams(Context context,HashMap<String, String> params, String seckey) throws Exception {
        StringBuilder secritem;
        try {
            // 收集风控信息
            RiskInfoCollector infocollector = new RiskInfoCollector(context.getApplicationContext());
            // RiskInfoCollector adds its entries to params first, so any of its keys that appear
            // in deviceParamKeys are then moved into the encrypted string.
            infocollector.fillRiskParams(params);

            // 组合敏感信息字符串
            secritem = new StringBuilder();
            for (int i = 0; i < resetParamKeys.length; i++) {
                if (params.containsKey(resetParamKeys[i])) {
                    secritem.append(resetParamKeys[i] + "="
                            + params.get(resetParamKeys[i]) + "&");
                    // Each matched pair is removed from the caller's map, so afterwards params
                    // holds only keys that appear in neither array.
                    params.remove(resetParamKeys[i]);
                }
            }
            for (int i = 0; i < deviceParamKeys.length; i++) {
                if (params.containsKey(deviceParamKeys[i])) {
                    secritem.append(deviceParamKeys[i] + "="
                            + params.get(deviceParamKeys[i])
                            + "&");
                    params.remove(deviceParamKeys[i]);
                }
            }
            // Drops the final '&': {reset_paypass=x, imei=y} yields "reset_paypass=x&imei=y". With
            // no matching keys the string stays empty and is still encrypted.
            if (secritem.length() > 0) {
                secritem.deleteCharAt(secritem.length() - 1);
            }

            Logger.log(LOG_TAG, "getSecureString length : " + secritem.length());
            // 加密
            String getSecureString = secritem.toString();
            // seckey needs at least 16 characters: the first 16 and the remainder become
            // AesCipher's first two arguments. A shorter key throws
            // StringIndexOutOfBoundsException, which reaches the catch below.
            AesCipher aeschipher = new AesCipher(seckey.substring(0, 16), seckey.substring(16, seckey.length()),
                    "AES/CBC/PKCS5Padding", 128);
            byte[] encryptResult = aeschipher.encrypt(getSecureString);
            String encryptstring = BytesEncoder.encode(encryptResult);
            return encryptstring;
        } catch (Exception e) {
            // On any failure, isapk is set to Y if absent before the exception is rethrown, so the
            // caller's map still holds an isapk value even though encryption did not finish.
            if (!params.containsKey("isapk")) {
                params.put("isapk", "Y");
            }
            throw e;
        }
    }

    public static boolean isDigitsOnly(CharSequence str) {
        final int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String validatePayPwd(String editstr, String aftersurestr, String acountusername,
                                        String origin) {

        String tipstr = "";
        // Rules run in order and the first failure's message is returned; an empty string means
        // the password is valid. The length must be 6 to 18 characters inclusive.
        if (editstr.length() < 6 || editstr.length() > 18) {
            tipstr = StringResources.getString(StringKey.error_set_pwd_length);
            return tipstr;
        }
        // Rejects passwords drawn from one category only: "123456" and "abcdef" fail, while
        // "abc123" passes.
        if (isDigitsOnly(editstr) || isLettersOnly(editstr) || isSymbolsOnly(editstr)) {
            tipstr = StringResources.getString(StringKey.error_set_pwd_two_format);
            return tipstr;
        }
        if (!TextUtils.isEmpty(acountusername) && editstr.equals(acountusername)) {
            tipstr = StringResources.getString(StringKey.error_set_pwd_same_username);
            return tipstr;
        }
        if (!TextUtils.isEmpty(origin) && editstr.equals(origin)) {
            tipstr = StringResources.getString(StringKey.error_set_pwd_samepwd);
            return tipstr;
        }
        // The confirmation match is checked last, so an entry that is mismatched and also breaks
        // an earlier rule reports the earlier rule.
        if (!editstr.equals(aftersurestr)) {
            tipstr = StringResources.getString(StringKey.error_set_pwd_pwddif);
            // 两次输入的密码不同。
            return tipstr;
        }

        return tipstr;
    }


    /**
     * 将错误信息放入对应的intent。
     *
     * @return final intent
     */
    public static Intent attachErrorExtras(Intent intent, ErrorModel model) {
        Logger.log(LOG_TAG, "combineErrorIntent model " + model.detail);
        Logger.log(LOG_TAG, "combineErrorIntent model " + model.code);
        Logger.log(LOG_TAG, "combineErrorIntent model " + model.message);
        com.zentero.qcoinpay.main.BlankAct.ErrorSource source = model.errorType;
        // PC errors store code under pc_error_code and UC errors store message under
        // uc_error_code; other sources add neither key, and the same intent instance is returned.
        if (source == com.zentero.qcoinpay.main.BlankAct.ErrorSource.PC) {
            intent.putExtra("pc_error_code", model.code);
        } else if (source == com.zentero.qcoinpay.main.BlankAct.ErrorSource.UC) {
            intent.putExtra("uc_error_code", model.message);
        }
        if (!TextUtils.isEmpty(model.detail)) {
            intent.putExtra("error_msg", model.detail);
        }
        return intent;
    }


    /**
     * 发送以包名为前缀的广播。
     */
    public static void sendActionBroadcast(Context context, Intent intent,
                                           String action) {
        // The action is appended with no separator, so it needs its own leading dot: package a.b
        // with ".done" gives "a.b.done".
        String finalAction = context.getPackageName() + action;
        intent.setAction(finalAction);
        context.sendBroadcast(intent);
    }

    /**
     * 竖屏/横屏的修正
     */
    public static Configuration fixOrientation(Context mContext, Configuration config) {
        int currentOrientation = config.orientation;
        // Only undefined or square orientations are replaced with the rotation-derived value; the
        // given config is changed in place and returned.
        if (currentOrientation != Configuration.ORIENTATION_LANDSCAPE
                && currentOrientation != Configuration.ORIENTATION_PORTRAIT) {
            //不知道当前是竖屏还是横屏的时候使用。
            config.orientation = PayUtils.getScreenOrientation(mContext);
        }
        return config;
    }

    public static Configuration getCorrectedConfiguration(Context context) {
        // Passes the resources' Configuration object to fixOrientation, so any correction is
        // applied to that same object.
        return fixOrientation(context, context.getResources().getConfiguration());
    }


    public static void smoothScrollAfterDelay(final Activity act, final CustomScrollView scroll,
                                              final int to_y, final int during) {
        scroll.setEnabled(true);
        scroll.setVerticalScrollBarEnabled(false);
        // The delay runs on a new background thread: ScrollDelayTask waits 100 ms and then posts
        // the scroll to the UI thread, so this method returns at once.
        Thread scrollThread = new Thread(new ScrollDelayTask(act, scroll, to_y, during));
        scrollThread.start();
    }

    /**
     * The bitmap takes the drawable's intrinsic size; a drawable that reports -1 for no intrinsic
     * size makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // 不透明的drawable使用RGB_565
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // setBounds is needed because a drawable paints only inside its bounds; without it the
        // canvas would stay blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void hideSoftInput(Activity mactivity) {

        try {
            InputMethodManager imm = (InputMethodManager) mactivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentfocusview = mactivity.getCurrentFocus();
            // Without a focused view or a window token there is no window to hide the keyboard
            // from, so nothing happens.
            if (currentfocusview != null && imm != null) {
                IBinder bindertoken = currentfocusview.getWindowToken();
                if (bindertoken != null) {
                    imm.hideSoftInputFromWindow(bindertoken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            Logger.log(LOG_TAG, "Exception",e);
        }
    }

    /**
     * Entries are sorted by key with String.compareTo, which is case-sensitive, so "B" precedes
     * "a". They are joined as key=value pairs with '&', and the secret is appended directly: {b=2,
     * a=1} with key "K" hashes "a=1&b=2K".
     */
    public static String md5SignParams(HashMap<String, String> paymap, String secritkey) {
        List<Entry<String, String>> paray = new ArrayList<Map.Entry<String, String>>(paymap.entrySet());

        Collections.sort(paray, new Comparator<Entry<String, String>>() {
            @Override
            public int compare(Entry<String, String> arg0,
                               Entry<String, String> arg1) {
                // A null key throws NullPointerException here, while null values appear in the
                // string as the text null.
                return arg0.getKey().toString().compareTo(arg1.getKey());
            }

        });

        StringBuilder signbuilder = new StringBuilder();
        for (Entry<String, String> signitem : paray) {
            signbuilder.append(signitem.getKey()).append("=").append(signitem.getValue()).append("&");
        }
        // An empty map produces no '&', so only the secret is hashed.
        if (signbuilder.toString().endsWith("&")) {
            signbuilder.deleteCharAt(signbuilder.length() - 1);
        }
        signbuilder.append(secritkey);
        // HexMd5 hashes each character's low byte, so characters above 0xFF are not hashed as
        // UTF-8.
        String md5sign = HexMd5.md5Hex(signbuilder.toString());
        Logger.log(LOG_TAG, "MD5Sign=" + md5sign);
        return md5sign;
    }

    /**
     * 从asset中copy文件到目标文件
     */
    public static void copyAssetToFile(Context context, String fromfile, String tofile) {
        Logger.log(LOG_TAG, "enter copyAssetstoFile.");
        InputStream lowerstream = null;
        FileOutputStream write2sdfileos = null;
        try {
            lowerstream = context.getAssets().open(fromfile);
            // MODE_PRIVATE truncates any existing file, so the copy replaces its previous
            // contents.
            write2sdfileos = context.openFileOutput(tofile, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int readlen;
            // 每次缓存1024 读取字节
            while ((readlen = lowerstream.read(buffer)) != -1) {
                write2sdfileos.write(buffer, 0, readlen);
            }
        } catch (Exception e) {
            // Failures are only logged, so a missing asset shows up to callers only when a later
            // System.load fails.
            Logger.log(LOG_TAG, "Exception",e);
        } finally {
            try {
                lowerstream.close();
                write2sdfileos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
