/*
 * Reads two character strings in wire order, the first into cpu and the second into os. It then
 * puts both as the CPU and OS fields and marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

@SuppressWarnings("unused")
public class HInfoRecord extends DnsRecordData {
    private static final String TAG = "DNS13HInfoData";

    public String cpu;
    public String os;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            cpu = DnsUtils.readCharString(in, buf);
            os = DnsUtils.readCharString(in, buf);

            putField(true, "CPU", cpu);
            putField(true, "OS", os);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
