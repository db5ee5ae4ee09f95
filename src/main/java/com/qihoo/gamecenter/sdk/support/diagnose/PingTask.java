/*
 * Runs the system ping against one host with two echo requests and publishes its output indented
 * by one level. The host is echoed first, then checked for being non-empty, limited to host-name
 * characters and reachable through a network; a failed check returns a message with success false.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;

/**
 * @Description: ping
 */
public class PingTask extends DiagnosticTask {

    private static final String TAG="PingTask";
    private String host;

    public PingTask(String host) {
        this.host = host;
    }

    @Override
    protected Result execute() {
        SdkLogger.logDebug(TAG, "doExec entry!");
        publish(DEST_BOTH, "", "ping ", host, ":\n");

        Result result = new Result();

        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host\n";
            return result;
        }

        if (!isHostName(host)) {
            result.message = "无效的host\n";
            return result;
        }

        if (!hasNetwork()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        String cmd = "ping -c 2 " + host;
        String cmdOutput = runCommand(cmd) + "\n";
        publish(DEST_BOTH, "", NdtUtils.indent(cmdOutput, 1));
        // success means only that the command ran; ping's own result is not inspected.
        result.success = true;

        return result;
    }

    // Host names and IPv4/IPv6 literals only: letters, digits, '.', '-', ':', '_'.
    private static boolean isHostName(String host) {
        // Refusing a leading '-' keeps the host from being read as a ping option.
        if (host.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            char c = host.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != ':' && c != '_') {
                return false;
            }
        }
        return true;
    }
}
