/*
 * Gathers a snapshot of the device's network state and publishes it as indented text: the address
 * of every network interface, the active connection type, the Wi-Fi MAC, type-specific details
 * such as the mobile subtype or the Wi-Fi DHCP lease, an external IP and the traffic counters. The
 * steps run in that order inside one try block, so an exception at any step ends the report there,
 * publishes an error line and leaves success false. With no active network the report stops after
 * the interface list, also with success false.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.httpscert.HttpsCerUpdateTask;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * @Description: 用于获取连网信息的诊断任务
 * <p/>
 * Task to fetch network interface information.
 */
public class NetInfoTask extends DiagnosticTask {
    private static final String TAG = "GetNetInfoTask";

    public NetInfoTask() {

    }

    /**
     * Delegates to HttpsCerUpdateTask with this task's context; execute shows an empty or null
     * answer as a failure text.
     */
    private String fetchExternalIp(){
        return HttpsCerUpdateTask.getUpdatedServerIp(getContext());
    }

    @Override
    protected Result execute() {

        SdkLogger.logDebug(TAG, "doExec entry!");
        Result result = new Result();

        try {
            publish(DEST_BOTH, "", "网络接口列表:\n");

            // Get Network Interfaces.
            boolean interfacesFound = false;
            Enumeration<NetworkInterface> ifaceList = NetworkInterface.getNetworkInterfaces();
            // Both enumerations are null-checked because getNetworkInterfaces can return null when
            // the device has no interfaces.
            while (ifaceList != null && ifaceList.hasMoreElements()) {
                NetworkInterface iface = ifaceList.nextElement();
                Enumeration<InetAddress> ifaceAddrList = iface.getInetAddresses();
                while (ifaceAddrList != null && ifaceAddrList.hasMoreElements()) {
                    // The flag is set per address, not per interface, so interfaces without any
                    // address do not count as found.
                    interfacesFound = true;
                    InetAddress ifaceAddr = ifaceAddrList.nextElement();
                    String msg = iface.getDisplayName() + " : " + ifaceAddr.getHostAddress();
                    publish(DEST_BOTH, "", NdtUtils.indent(msg, 1), "\n");
                }
            }
            if (!interfacesFound) {
                publish(DEST_BOTH, "", NdtUtils.indent("无\n", 1));
            }

            // Get Network connection type info.
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network means no connection; the method returns early with success
            // still false, after the interface list has already been published.
            if (netInfo == null) {
                publish(DEST_BOTH, "", "没有可用的网络连接！\n");
                return result;
            }
            int networkType = netInfo.getType();
            String networkTypeName = netInfo.getTypeName();
            publish(DEST_BOTH, "", "网络连接类型: ", networkTypeName, " (", networkType, ")\n");

            // Handle the WiFi information.
            WifiManager wifiManager = (WifiManager) getContext().
                    getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi MAC line is printed for any connection type whenever the Wi-Fi service and
            // its connection info are available.
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    publish(DEST_BOTH, "", "物理地址: ",
                            wifiInfo.getMacAddress(), "\n");
                }
            }

            // Handle the connection type specific information.
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                publish(DEST_BOTH, "", "Mobile type: ", netInfo.getSubtypeName(), "\n");
            } else if (ConnectivityManager.TYPE_WIFI == networkType) {
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                // DhcpInfo keeps each address as an int; formatIpv4 turns it into dotted form.
                publish(DEST_BOTH, "", "IP: ", formatIpv4(dhcpInfo.ipAddress), "\n");
                publish(DEST_BOTH, "", "Mask: ", formatIpv4(dhcpInfo.netmask), "\n");
                publish(DEST_BOTH, "", "Gateway: ", formatIpv4(dhcpInfo.gateway), "\n");
                publish(DEST_BOTH, "", "DHCP: ", formatIpv4(dhcpInfo.serverAddress), "\n");
                publish(DEST_BOTH, "", "DNS1: ", formatIpv4(dhcpInfo.dns1), "\n");
                publish(DEST_BOTH, "", "DNS2: ", formatIpv4(dhcpInfo.dns2), "\n");
                // leaseDuration is a count of seconds, hence the "s" suffix.
                publish(DEST_BOTH, "", "Lease: ", dhcpInfo.leaseDuration, "s\n");
            } else {
                publish(DEST_BOTH, "", "未知的网络类型: ", networkType, "\n");
            }

            // Get External IP
            String ip = fetchExternalIp();
            if (TextUtils.isEmpty(ip)) {
                ip = "获取失败";
            }
            publish(DEST_BOTH, "", "外网IP: ", ip, "\n");

            // Dump network statistics.
            publish(DEST_BOTH, "", "流量统计信息：\n");
            StringBuilder builder = new StringBuilder();
            // The integer formatter uses the default locale, so counters get grouping separators,
            // for example 1234567 as 1,234,567 under an English locale.
            NumberFormat formatter = NumberFormat.getIntegerInstance();

            long val;

            val = TrafficStats.getMobileTxBytes();
            // Each counter is listed only if the platform supports it; TrafficStats.UNSUPPORTED is
            // -1.
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("MobileTxBytes: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getMobileTxPackets();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("MobileTxPackets: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getMobileRxBytes();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("MobileRxBytes: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getMobileRxPackets();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("MobileRxPackets: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getTotalTxBytes();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("TotalTxBytes: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getTotalTxPackets();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("TotalTxPackets: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getTotalRxBytes();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("TotalRxBytes: ").append(formatter.format(val)).append("\n");
            }

            val = TrafficStats.getTotalRxPackets();
            if (val != TrafficStats.UNSUPPORTED) {
                builder.append("TotalRxPackets: ").append(formatter.format(val)).append("\n");
            }

            // If no counter is supported the builder is empty and indent returns "", so the header
            // is followed by nothing.
            publish(DEST_BOTH, "", NdtUtils.indent(builder.toString(), 1));

            publish(DEST_BOTH, "", "\n");

            // success is set only when every step above ran without throwing.
            result.success = true;

        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "exec error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "exec error: ", e, "\n");
        }

        return result;
    }

    private String formatIpv4(int ip) {
        StringBuilder builder = new StringBuilder();
        return builder
                .append(ip & 0xFF).append('.')
                .append((ip >> 8) & 0xFF).append('.')
                .append((ip >> 16) & 0xFF).append('.')
                .append((ip >> 24) & 0xFF).toString();
    }
}
