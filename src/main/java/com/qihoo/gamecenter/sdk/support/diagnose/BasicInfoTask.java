/*
 * Collects a device snapshot for diagnostics: execute publishes one labelled line per item, in a
 * fixed order, covering the clock, uptime, SDK version, Build fields, CPU, a hashed device id and
 * memory. The three private helpers read /proc files or ActivityManager. Each helper catches its
 * own errors and returns a placeholder text instead, so one unreadable source shows that
 * placeholder rather than ending the whole report.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicInfoTask extends DiagnosticTask {
    private static final String TAG = "GetBasicInfoTask";
    public BasicInfoTask() {
    }
    /**
     * Reports the memory the system currently has available, from
     * ActivityManager.MemoryInfo.availMem, formatted as a human-readable size. Any failure, such
     * as a missing system service, is logged and the fixed failure string is returned.
     */
    private String getAvailMemory() {
        try {
            ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return Formatter.formatFileSize(getContext(), mi.availMem);
        } catch (Throwable e) {
            SdkLogger.logError(TAG,"getAvailMemory error: ", e);
            return "获取失败";
        }
    }

    //CPU信息
    private String getCpuInfo() {
        // Only the first line of /proc/cpuinfo is read. It is split at the first colon followed by
        // whitespace, with a limit of 2 so that later colons stay in the value; for example, a
        // line "Processor : ARMv7 rev 1" gives "ARMv7 rev 1".
        FileReader fr = null;
        BufferedReader br = null;
        String result = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            // An empty file makes readLine return null, so the split throws. The catch below
            // absorbs this, result stays null and the fallback text is returned; a line with no
            // colon-plus-whitespace gives one element and ends the same way.
            String[] cpuArr = br.readLine().split(":\\s+", 2);
            if (cpuArr != null && cpuArr.length > 1) {
                result = cpuArr[1];
            }
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "getCPUInfo error: ", e);
        } finally {
            // Both the buffered reader and the FileReader it wraps are closed quietly, so a close
            // failure never replaces the returned value.
            if (br != null) {
                IoUtil.closeQuietly(br);
            }
            if (fr != null) {
                IoUtil.closeQuietly(fr);
            }
        }
        return result == null ? "获取失败" : result;
    }

    /**
     * Reads only the first line of /proc/meminfo, expected as a label, a number in kB and a unit.
     * For example, "MemTotal: 2048000 kB" gives fields[1] = 2048000; times 1024 that is 2097152000
     * bytes, which Formatter turns into a size string.
     */
    private String getTotalMemory() {
        BufferedReader br = null;
        FileReader fr = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 8192);
            String[] fields = br.readLine().split("\\s+");
            long mem = 0;
            // With fewer than two fields, mem stays 0 and a zero size is formatted. A non-numeric
            // field throws instead and falls through to the failure text.
            if (fields != null && fields.length > 1) {
                mem = Long.valueOf(fields[1]).longValue() * 1024;
            }
            return Formatter.formatFileSize(getContext(), mem);

        } catch (Throwable e) {
            SdkLogger.logError(TAG,"getTotalMemory error: ", e);
        } finally {
            if (br != null) {
                IoUtil.closeQuietly(br);
            }
            if (fr != null) {
                IoUtil.closeQuietly(fr);
            }
        }
        return "获取失败";
    }

    @Override
    protected Result execute() {
        SdkLogger.logDebug(TAG,"doExec entry!");
        final Result result = new Result();
        try {
            // Local date and time in the default locale's medium style.
            String sysTime = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM).format(new Date(System.currentTimeMillis()));
            publish(DEST_BOTH, "", "当前系统时间：", sysTime, "\n");
            // Milliseconds since boot, as returned by elapsedRealtime, which includes time spent
            // in deep sleep.
            publish(DEST_BOTH, "", "运行时长：", SystemClock.elapsedRealtime(), " ms\n");
            publish(DEST_BOTH, "", "SDK版本: ", SDKVersion.SDK_NEW_VERSION_NAME, "(", SDKVersion.SDK_NEW_VERSION_CODE, ")\n");
            publish(DEST_BOTH, "", "品牌: ", Build.BRAND, "\n"); //not CARRIER
            publish(DEST_BOTH, "", "型号: ", Build.MODEL, "\n");
            publish(DEST_BOTH, "", "制造商: ", Build.MANUFACTURER, "\n");
            publish(DEST_BOTH, "", "设备参数: ", Build.DEVICE, "\n");
            publish(DEST_BOTH, "", "CPU: ", getCpuInfo(), "\n");
            publish(DEST_BOTH, "", "CPU ABI: ", Build.CPU_ABI, "\n");
            publish(DEST_BOTH, "", "CPU ABI2: ", Build.CPU_ABI2, "\n");
            publish(DEST_BOTH, "", "主板: ", Build.BOARD, "\n");
            publish(DEST_BOTH, "", "显示屏: ", Build.DISPLAY, "\n");
            publish(DEST_BOTH, "", "Android SDK版本: ", Build.VERSION.SDK, "\n");
            publish(DEST_BOTH, "", "系统版本: ", Build.VERSION.RELEASE, "\n");
            // Publishes the MD5 digest of the device id, not the raw id, next to the value from
            // getDeviceIdMid.
            publish(DEST_BOTH, "", "MID: ", Md5Util.md5String(DeviceUtils.getDeviceId(getContext())), " | ", DeviceUtils.getDeviceIdMid(getContext()), "\n");

            publish(DEST_BOTH, "", "总内存: ", getTotalMemory(), "\n");
            publish(DEST_BOTH, "", "可用内存: ", getAvailMemory(), "\n");

            // Reached even when a helper fell back to its failure text, because the helpers catch
            // internally. Only a throw from a call made directly in this block leaves success
            // unset.
            result.success = true;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "exec error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "exec error: ", e, "\n");
        }
        return result;
    }

}
