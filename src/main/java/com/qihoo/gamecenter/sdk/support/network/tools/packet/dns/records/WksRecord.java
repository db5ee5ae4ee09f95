/*
 * Parses WKS record data: four bytes become a dotted IPv4 address, one byte becomes the protocol
 * number, and all remaining bytes become the bitmap, which is put as a hex dump.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class WksRecord extends DnsRecordData {
    private static final String TAG = "DNS11WKSData";

    public String address;
    public int protocol;
    public byte[] bitmap;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            int[] ips = new int[4];
            for (int i = 0; i < 4; i++) {
                ips[i] = in.readByte() & 0XFF;
            }
            address = ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
            // The 0xFF mask keeps the protocol in 0..255, so byte 0x06 gives 6 and byte 0xFF gives
            // 255.
            protocol = in.readByte() & 0xFF;
            // The bitmap takes whatever available() reports after the first five bytes.
            bitmap = new byte[in.available()];
            in.read(bitmap);

            putField(true, "ADDRESS", address);
            putField(true, "PROTOCOL", protocol + "");
            putField(false, "BITMAP", DnsUtils.hexDump(bitmap));
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
