/*
 * Runs a DNS lookup test for one host. execute checks the input and connectivity, collects DNS
 * server addresses from Wi-Fi DHCP info, then calls queryDnsServer for each server. queryDnsServer
 * builds an address query with a fresh id, sends it over a plain UDP socket through sendReceiveUdp
 * and parses the reply. It publishes summaries to DEST_BOTH, and the full sections plus Base64
 * dumps to DEST_STREAM. Request ids come from a static counter shared by every instance.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;
import com.qihoo.gamecenter.sdk.support.dns.DnsConstants;
import com.qihoo.gamecenter.sdk.support.dns.DnsMessage;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DnsTestTask extends DiagnosticTask {
    private static final String TAG = "DNSTestTask";
    private static final int DNS_PORT = 53; /* standard DNS port */;
    private String host;
    /**
     * Static, so ids keep rising across instances; because incrementAndGet is used, the first id
     * handed out is 2.
     */
    private static AtomicInteger requestIdCounter = new AtomicInteger(1);

    public DnsTestTask(String host) {
        this.host = host;
    }

    private int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    @Override
    protected Result execute() {
        SdkLogger.logDebug(TAG, "doExec entry!");
        // The header is published before validation, so it appears even when the host is empty.
        publish(DEST_BOTH, "", "DNS测试 ", host, ":\n");

        final Result result = new Result();
        // Each early return here leaves success false with an explanatory message set.
        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host";
            return result;
        }
        if (!hasNetwork()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        try {
            ArrayList<String> dnsServers = new ArrayList<String>();
            ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = conn.getActiveNetworkInfo();
            // With no active network, a note is published and the result is returned with neither
            // a message nor success.
            if (null == info) {
                publish(DEST_BOTH, "", "no active connection\n");
                return result;
            }
            switch (info.getType()) {
                // Mobile connections add no servers, as does any type other than Wi-Fi, so the
                // empty-list check below ends the test for them.
                case ConnectivityManager.TYPE_MOBILE: {
                    // DNS servers are only read from DHCP on Wi-Fi
                    break;
                }
                case ConnectivityManager.TYPE_WIFI: {
                    WifiManager wm = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
                    DhcpInfo dhcpInfo = wm.getDhcpInfo();
                    // dns1 is added whenever DHCP info exists. dns2 is added only when it is
                    // non-zero, so a zero second slot is not queried.
                    if (dhcpInfo != null) {
                        dnsServers.add(ipToString(dhcpInfo.dns1));
                        if (dhcpInfo.dns2 != 0) {
                            dnsServers.add(ipToString(dhcpInfo.dns2));
                        }
                    }
                    break;
                }
            }
            if (dnsServers.isEmpty()) {
                publish(DEST_BOTH, "", "未能获取到dns服务器的地址！\n");
                return result;
            }
            // Servers are queried one after another. queryDnsServer catches its own errors, so one
            // failing server does not stop the rest, and success is still set afterwards.
            for (String dnsServer : dnsServers) {
                queryDnsServer(host, dnsServer);
            }
            result.success = true;
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "exec error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "exec error: ", e, "\n");
        }
        return result;
    }

    private void queryDnsServer(String host, String dnsServer) throws Throwable {
        try {
            // Asks for the address record type of host, using the next shared request id.
            DnsMessage query = DnsMessage.createQuery(nextRequestId(), host, DnsConstants.DnsType.em1Address);
            publish(DEST_BOTH, "", "请求DNS服务器 ", dnsServer, ": \n");
            publish(DEST_BOTH, "", NdtUtils.indent(query.describe(), 1));

            byte[] queryBytes = query.toBytes();

            // The measured time covers the whole UDP exchange and the reply parsing, including
            // local socket setup. It can reach the 15 s receive timeout.
            long start = System.currentTimeMillis();
            byte[] responseBytes = sendReceiveUdp(dnsServer, DNS_PORT, queryBytes);
            // When sendReceiveUdp returns null, reading its length throws, and the catch below
            // logs and publishes the error for this server only.
            DnsMessage response = DnsMessage.fromBytes(responseBytes, 0, responseBytes.length);
            long end = System.currentTimeMillis();

            publish(DEST_BOTH, "", "服务器响应（耗时：", end - start, "ms）:\n");
            publish(DEST_BOTH, "", NdtUtils.indent(response.describe(), 1));

            publish(DEST_STREAM, "", "详细信息:\n");
            publish(DEST_STREAM, "", "请求:\n");
            publish(DEST_STREAM, "", NdtUtils.indent(query.describeSections(), 1));
            publish(DEST_STREAM, "", "响应:\n");
            publish(DEST_STREAM, "", NdtUtils.indent(response.describeSections(), 1));
            publish(DEST_STREAM, "", "dump:\n");
            // The raw query and reply bytes are Base64-encoded, so the exact packets can be
            // inspected from the stream output.
            publish(DEST_STREAM, "", "q: ", new String(Base64.encode(queryBytes, Base64.DEFAULT)), "\n");
            publish(DEST_STREAM, "", "r: ", new String(Base64.encode(responseBytes, Base64.DEFAULT)), "\n");
        } catch (Throwable e) {
            SdkLogger.logError(TAG, "testDns error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "testDns error: ", e, "\n");
        }
    }

    /**
     * The lowest byte becomes the first dotted field, so 0x04030201 prints as 1.2.3.4. Masking
     * with 0xFF after each shift removes sign extension, which matters for the top byte.
     */
    private String ipToString(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * Sends one datagram and waits for one reply. It returns the received bytes trimmed to the
     * reply length, or null after publishing any failure.
     */
    private byte[] sendReceiveUdp(String host, int port, byte[] request) {
        int startPort = 2568;
        DatagramSocket datagramSocket = null;
        byte[] rcvBuf = null;
        try {
            InetAddress dnsAddress = InetAddress.getByName(host);
            final DatagramPacket packet = new DatagramPacket(request, request.length, dnsAddress, DNS_PORT);
            int tryPort = startPort;
            // Binds to the first free local port from 2568 through 2599. Each failed attempt is
            // logged and published before the next port is tried, so there are at most 32
            // attempts.
            while (tryPort < 2600) {
                try {
                    datagramSocket = new DatagramSocket(tryPort);
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLogger.logDebug("", "create udp (", tryPort, ") socket error: ", e);
                    publish(DEST_BOTH, "","create udp (", tryPort, ") socket error: ", e.getLocalizedMessage(), "\n");
                    ++tryPort;
                }
            }
            // If every port was busy, the socket stays null and the caller receives null.
            if (datagramSocket == null) {
                publish(DEST_BOTH, "", "创建 udp socket 失败！\n");
                return null;
            }

            // The 15 s limit keeps receive from blocking forever when no reply comes. On timeout,
            // the exception lands in the catch and null is returned.
            datagramSocket.setSoTimeout(15 * 1000);
            datagramSocket.send(packet);
            final byte[] rcvBuf2 = new byte[8129];
            final DatagramPacket p2 = new DatagramPacket(rcvBuf2, rcvBuf2.length);
            datagramSocket.receive(p2);
            int rcvLen = p2.getLength();
            // Copies only the received length, so the caller never sees the unused tail of the
            // larger receive buffer.
            rcvBuf = new byte[rcvLen];
            System.arraycopy(p2.getData(), 0, rcvBuf, 0, rcvLen);

        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "sendReceiveUdp error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "sendReceiveUdp error: ", e, "\n");
        } finally {
            // Closing in finally releases the bound local port whether the exchange succeeded or
            // failed.
            if (datagramSocket != null && !datagramSocket.isClosed()) {
                try {
                    datagramSocket.close();
                } catch (Throwable igonre) {
                    //ignore
                }
            }
        }
        return rcvBuf;
    }

}
