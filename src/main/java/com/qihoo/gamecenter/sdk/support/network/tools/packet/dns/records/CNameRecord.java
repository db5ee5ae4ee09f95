/*
 * Reads one domain name from the record data through DnsUtils.readName, passing both the stream
 * and the buffer. The name is kept in canonicalName and put as the CNAME field.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

public class CNameRecord extends DnsRecordData {
    private static final String TAG = "DNS5CNameData";

    public String canonicalName;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            canonicalName = DnsUtils.readName(in, buf);
            putField(true, "CNAME", canonicalName);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
