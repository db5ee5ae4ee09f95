/*
 * Parses the data of an address record. Four bytes become a dotted IPv4 string, which is stored in
 * address and put as the ADDRESS field, and then the record is marked parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;

import java.io.DataInputStream;

public class AddressRecord extends DnsRecordData {
    private static final String TAG = "DNSAddressData";

    public String address;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            int[] ips = new int[4];
            for (int i = 0; i < 4; i++) {
                // Masking with 0xff turns the signed byte into 0..255, so 0xC0 gives 192 rather
                // than -64.
                ips[i] = in.readByte() & 0xff;
            }
            address = ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
            putField(true, "ADDRESS", address);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
