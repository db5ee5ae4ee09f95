/*
 * Reads one domain name from the record data into the private mailGroup field, puts it as the
 * MGMNAME field, and then marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

@SuppressWarnings("unused")
public class MgRecord extends DnsRecordData {
    private static final String TAG = "DNS8MGData";

    private String mailGroup;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            mailGroup = DnsUtils.readName(in, buf);
            putField(true, "MGMNAME", mailGroup);
            setParsed(true);
        } catch (Throwable tr) {
            // Errors are swallowed after logging, so the record stays unmarked.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
