/*
 * Classifies the runtime environment from system properties, marker files and the device model.
 * detectEmulatorType reads six properties, each in its own try block so a failed read leaves only
 * that value null, then tests them in a fixed order where the first match wins. isEmulator2 and
 * isEmulator each cache their answer in a separate static int so the probe runs once per process.
 * getCloudJsonPath2 builds the apkinfos.json path beside the app's external files directory, and
 * getCloudJsonPath reports whether that file exists. isHaimaCloudPlay checks a marker file, then
 * falls back to a model-name prefix.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

import com.qihoo.gamecenter.sdk.common.SystemPropertyUtil;

public class EmulatorUtils {

    /**
     * Cache for isEmulator2: 0 means not yet probed, 1 means not an emulator, 2 means emulator.
     */
    private static int cachedEmulatorState = 0;
    /**
     * Cache for isEmulator: 0 means not yet probed, 1 means the marker file was found, -1 means it
     * was not or the probe failed.
     */
    private static int cachedAvatarState = 0;

    // Identifies the emulator type from system properties and marker files.
    private static String detectEmulatorType() {
        String clientType = null;
        String model = null;
        String gps = null;
        String sensors = null;
        String brand = null;
        String device = null;
        try {
            clientType = SystemPropertyUtil.getSystemProperty("ro.boot.hardware");
        } catch (Exception e) {
            Log.d("758_emulator", "clientType:" + e.toString());
        }
        try {
            model = SystemPropertyUtil.getSystemProperty("ro.product.model");
        } catch (Exception e2) {
            String str = "758_emulator";
            Log.d(str, "model:" + e2.toString());
        }
        try {
            gps = SystemPropertyUtil.getSystemProperty("ro.hardware.gps");
        } catch (Exception e3) {
            Log.d("758_emulator", "gps:" + e3.toString());
        }
        try {
            sensors = SystemPropertyUtil.getSystemProperty("ro.hardware.sensors");
        } catch (Exception e4) {
            Log.d("758_emulator", "sensors:" + e4.toString());
        }
        try {
            brand = SystemPropertyUtil.getSystemProperty("ro.product.brand");
        } catch (Exception e5) {
            Log.d("758_emulator", "brand:" + e5.toString());
        }
        try {
            device = SystemPropertyUtil.getSystemProperty("ro.product.device");
        } catch (Exception e6) {
            Log.d("758_emulator", "device:" + e6.toString());
        }
        Log.d("758_emulator", "clientType:" + clientType);
        Log.d("758_emulator", "model:" + model);
        Log.d("758_emulator", "gps:" + gps);
        Log.d("758_emulator", "sensors:" + sensors);
        Log.d("758_emulator", "brand:" + brand);
        Log.d("758_emulator", "device:" + device);
        Log.d("758_emulator", "Build.BRAND:" + Build.BRAND);
        // Order matters: a device matching several rules gets the label of the earliest rule
        // checked.
        if ("ludashi".equalsIgnoreCase(clientType)) {
            return "ludashi_emulator";
        }
        if ("Mumu".equalsIgnoreCase(model)) {
            return "Mumu_emulator";
        }
        // Both the GPS and the sensors property must equal "ld"; one alone falls through to the
        // next rule.
        if ("ld".equalsIgnoreCase(gps) && "ld".equalsIgnoreCase(sensors)) {
            return "leidian_emulator";
        }
        if ("shamu".equalsIgnoreCase(brand) || "shamu".equalsIgnoreCase(device)) {
            return "nox_emulator";
        }
        if (Build.BRAND.equalsIgnoreCase("tencent")) {
            return "tencent_emulator";
        }
        File file = new File("/system/lib/arm");
        // The /system/lib/arm directory counts as an emulator sign unless Build.BRAND is asus or
        // lenovo, which are exempted here.
        if (file.exists() && !Build.BRAND.equalsIgnoreCase("asus") && !Build.BRAND.equalsIgnoreCase("lenovo")) {
            return "unknown_emulator";
        }
        File file2 = new File("/system/hmcp-info");
        // Without the hmcp-info file every earlier rule has failed, so the device is reported as a
        // phone.
        if (!file2.exists()) {
            return "phone";
        }
        String hmcpInfo = "";
        try (FileInputStream fileInputStream = new FileInputStream(file2)) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            // Uses the platform default charset, and the comparison below needs the whole content
            // to equal "cloud" ignoring case, so a file holding "cloud" plus a trailing newline
            // yields "phone".
            hmcpInfo = byteArrayOutputStream.toString();
            if ("cloud".equalsIgnoreCase(hmcpInfo)) {
                return "hmcloud_emulator";
            }
            return "phone";
        } catch (Exception e) {
        }
        // Reached when reading hmcp-info throws; the error is not logged and the result is
        // "phone".
        return "phone";
    }

    public static boolean isEmulator2() {
        if (cachedEmulatorState == 2) {
            return true;
        }
        if (cachedEmulatorState == 1) {
            return false;
        }
        String type = detectEmulatorType();
        // Only these two labels count; Mumu, leidian, nox, tencent and hmcloud results are cached
        // as "not an emulator".
        if ("unknown_emulator".equalsIgnoreCase(type) || "ludashi_emulator".equalsIgnoreCase(type)) {
            cachedEmulatorState = 2;
            return true;
        }
        cachedEmulatorState = 1;
        return false;
    }

    public static boolean isEmulator() {
        if (cachedAvatarState != 0) {
            if (cachedAvatarState > 0) {
                SdkLogger.logDebug("avatar", "存储的阿凡达模拟器运行环境为： true");
                return true;
            }
            SdkLogger.logDebug("avatar", "存储的阿凡达模拟器运行环境为： false");
            return false;
        }
        boolean ret = false;
        // Set to -1 before probing so that a failed or negative probe is cached and never retried.
        cachedAvatarState = -1;
        try {
            ret = FileUtil.fileExists("system/avatar-info");
            if (ret) {
                cachedAvatarState = 1;
                SdkLogger.logDebug("avatar", "成功发现 阿凡达模拟器运行环境（" + ret + "）：" + "system/avatar-info");
            } else {
                SdkLogger.logDebug("avatar", "无阿凡达环境识别文件（" + ret + "）：" + "system/avatar-info");
            }
        } catch (Exception e) {
            SdkLogger.logDebug("avatar", "检测阿凡达模拟器运行环境异常（" + ret + "）：" + "system/avatar-info");
            cachedAvatarState = -1;
        }
        return ret;
    }


    /**
     * Returns false when the path cannot be built or any exception occurs; true only if the file
     * exists.
     */
    public static boolean getCloudJsonPath(Context context) {
        try {
            String HYInfoPath = getCloudJsonPath2(context);
            if (TextUtils.isEmpty(HYInfoPath)) {
                return false;
            }
            return FileUtil.fileExists(HYInfoPath);
        } catch (Exception e) {
            return false;
        }
    }


    public static String getCloudJsonPath2(Context context) {
        Log.d("hyunTest", "getCloudJsonPath start");
        String pkg = "";
        try {
            // getExternalFilesDir can return null, and the resulting exception is caught so pkg
            // stays empty and the method returns null.
            pkg = context.getExternalFilesDir("").getParentFile().getAbsolutePath();
        } catch (Exception e) {
            Log.d("hyunTest", "getCloudJsonPath e:" + e.toString());
        }
        if (TextUtils.isEmpty(pkg)) {
            Log.d("hyunTest", "getCloudJsonPath null");
            return null;
        }
        // The file sits in the parent of the external files directory, next to it rather than
        // inside it.
        String HYInfoPath = pkg + File.separator + "apkinfos.json";
        Log.d("hyunTest", "pkg getHYInfoPath HYInfoPath =" + HYInfoPath);
        return HYInfoPath;
    }


    /**
     * An empty path selects the default hmcp-info marker; isHost only changes the log label.
     */
    public static boolean isHaimaCloudPlay(String path, boolean isHost) {
        if (TextUtils.isEmpty(path)) {
            path = "system/hmcp-info";
        }
        boolean result = FileUtil.fileExists(path);
        SdkLogger.logDebug("haimayun", (isHost ? "母体" : "插件") + "检测运行文件(" + path + ")是否存在：" + result);
        if (result) {
            return true;
        }
        String deviceName = Build.MODEL;
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        // Fallback when the marker file is missing: a model name starting with "haima_cloudplay"
        // also counts.
        return deviceName.startsWith("haima_cloudplay");
    }
}
