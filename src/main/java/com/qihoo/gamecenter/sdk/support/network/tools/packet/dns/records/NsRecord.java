/*
 * Reads one domain name from the record data into nsName, puts it as the NSDNAME field, and then
 * marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class NsRecord extends DnsRecordData {
    private static final String TAG = "DNS2NSData";

    public String nsName;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            nsName = DnsUtils.readName(in, buf);
            putField(true, "NSDNAME", nsName);
            setParsed(true);
        } catch (Throwable tr) {
            // A failed read is only printed and logged, leaving the record unmarked.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
