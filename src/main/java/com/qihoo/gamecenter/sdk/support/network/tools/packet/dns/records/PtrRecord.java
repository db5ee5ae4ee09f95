/*
 * Reads one domain name into domainName and puts it as the PTRDNAME field before marking the
 * record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class PtrRecord extends DnsRecordData {
    private static final String TAG = "DNS12PTRData";

    public String domainName;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            domainName = DnsUtils.readName(in, buf);
            putField(true, "PTRDNAME", domainName);
            setParsed(true);
        } catch (Throwable tr) {
            // Any failure is caught, printed and logged, and setParsed(true) is skipped.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
