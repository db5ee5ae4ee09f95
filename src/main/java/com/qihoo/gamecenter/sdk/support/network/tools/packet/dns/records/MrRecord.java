/*
 * Reads one domain name into renamedName and puts it as the NEWNAME field before marking the
 * record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

@SuppressWarnings("unused")
public class MrRecord extends DnsRecordData {
    private static final String TAG = "DNS9MRData";

    public String renamedName;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            renamedName = DnsUtils.readName(in, buf);
            putField(true, "NEWNAME", renamedName);
            setParsed(true);
        } catch (Throwable tr) {
            // setParsed(true) is reached only when both the read and putField finish without
            // throwing.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
