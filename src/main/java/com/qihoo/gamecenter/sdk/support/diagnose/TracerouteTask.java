/*
 * Traces the route to a host by running one ping per hop, raising the TTL from 1 to 30, and
 * reading each reply for the address that answered and for a packet-loss summary. execute first
 * rejects an empty host or a device with no network. pingTrace then publishes each hop number and
 * address to both the callback and the stream. It stops at the first hop whose ping did not lose
 * every packet, and finally writes the collected raw ping output to the stream only.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;

/**
 * 路由跟踪检测任务。
 * <p/>
 * 注意！ping在不同系统上的参数可能不同。请根据实际情况修改参数。
 */
public class TracerouteTask extends DiagnosticTask {

    private static final String TAG = "TracerouteTask";

    /**
     * Host given to ping; execute refuses to trace when it is null or empty.
     */
    private String targetHost;


    public TracerouteTask(String targetHost) {
        this.targetHost = targetHost;
    }


    /**
     * Scans every line of one ping run, so later matching lines overwrite earlier results; when
     * there is no loss-summary line, reached stays false.
     */
    private HopResult parseResult(String traceData) {
        HopResult result = new HopResult();
        result.rawOutput = traceData;
        if (!TextUtils.isEmpty(traceData)) {

            String[] lines = traceData.split("\n");
            if (lines != null && lines.length > 0) {
                int addrIndex;
                String addr;
                String tmp;
                for (String line : lines) {
                    // Matching is done on a lower-cased copy, but substrings are cut from the
                    // original line with the same indices, so the address keeps its case.
                    tmp = line.toLowerCase();
                    SdkLogger.logDebug(TAG, "tmp: ", tmp);
                    if (tmp.contains("from")) {
                        addrIndex = tmp.indexOf("from" + " ");
                        addrIndex += 5;
                        int nextBlankIndex = tmp.indexOf(" ", addrIndex);
                        if (nextBlankIndex > 0) {

                            StringBuilder addrBuilder = new StringBuilder();
                            addrBuilder.append(line.substring(addrIndex, nextBlankIndex));
                            addrIndex = nextBlankIndex;
                            nextBlankIndex = tmp.indexOf(" ", addrIndex + 1);

                            if (nextBlankIndex > 0) {
                                addr = line.substring(addrIndex + 1, nextBlankIndex);
                            } else {
                                addr = line.substring(addrIndex + 1);
                            }
                            // A following token such as "icmp_seq=1", or any other not opened by a
                            // parenthesis, is dropped, so only a bracketed second form of the
                            // address is kept.
                            if (addr.startsWith("(")) {
                                addrBuilder.append(addr);
                            }
                            result.fromAddress = addrBuilder.toString();

                        } else {
                            // With no space after the address, the rest of the line is taken as
                            // the address.
                            result.fromAddress = line.substring(addrIndex);
                        }

                    }
                    // Any loss figure other than 100% sets reached; for example "1 packets
                    // transmitted, 1 received, 0% packet loss" does.
                    if (tmp.contains("transmitted") && tmp.contains("received") && tmp.contains("loss")) {
                        if (tmp.contains("100%")) {
                            result.reached = false;
                        } else {
                            result.reached = true;
                        }
                    }
                }
            }

        }
        return result;
    }

    private boolean pingTrace(String dest) {
        try {
            publish(DEST_BOTH, "", "Trace to ", targetHost);
            publish(DEST_CALLBACK, "", "（此处可能比较耗时，请耐心等待）");
            publish(DEST_BOTH, "", ":\n");
            String command;
            String output;
            StringBuilder rawData = new StringBuilder();
            for (int i = 1; i <= 30; i++) {

                // Integer division lengthens the timeout per decade of hops: hops 1–9 wait 3
                // seconds, 10–19 wait 4, 20–29 wait 5 and hop 30 waits 6, with 2 more when not on
                // Wi-Fi.
                int wait = 3 + (i / 10);
                if (!hasWifi()) {
                    wait += 2;
                }
                // The TTL is placed in the command directly, and the host is appended as plain text.
                command = "ping -c 1 -w " + wait + " -t " + i + " " + targetHost;
                publish(DEST_BOTH, "", NdtUtils.indent(i + ". ", 1));
                output = runCommand(command);
                // Each hop's raw block is headed with its wait and TTL, for example "w3,t1 :" for
                // the first hop on Wi-Fi.
                rawData.append("w").append(wait).append(",t").append(i).append(" :\n");
                HopResult hr = parseResult(output);
                publish(DEST_BOTH, "", NdtUtils.indent(hr.fromAddress, 1), "\n");
                rawData.append("响应：\n");
                rawData.append(hr.rawOutput).append("\n");
                // Stops at the first hop whose ping got a reply; if none of the 30 does, the loop
                // just ends and the method still returns true.
                if (hr.reached) {

                    publish(DEST_BOTH, "", NdtUtils.indent(targetHost, 2), "\n");
                    break;
                }
            }
            publish(DEST_STREAM, "", "Trace原始数据:\n");
            publish(DEST_STREAM, "", NdtUtils.indent(rawData.toString(), 1));
            return true;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "pingTrace error: ", e);
            publish(DEST_BOTH, ERROR_PREFIX + TAG, "pingTrace error:", e, "\n");
            return false;
        }
    }

    @Override
    protected Result execute() {
        SdkLogger.logDebug(TAG, "doExec entry!");
        Result re = new Result();
        if (TextUtils.isEmpty(targetHost)) {
            re.message = "未指定host\n";
            return re;
        }
        if (!hasNetwork()) {
            re.message = "没有可用的网络链接";
            return re;
        }

        // The result message stays empty on this path; only the two early returns set one.
        re.success = pingTrace(targetHost);
        publish(DEST_BOTH, "", "\n");
        return re;
    }

    /**
     * Per-hop parse result; the defaults mean an empty or unparsable output gives an empty address
     * and not reached.
     */
    private static class HopResult {
        public boolean reached = false;
        public String fromAddress = "";
        public String rawOutput = "";
    }
}
