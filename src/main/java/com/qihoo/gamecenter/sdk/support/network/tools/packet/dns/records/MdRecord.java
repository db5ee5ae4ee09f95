/*
 * Reads one domain name from the record data into mailDestination and puts it under MADNAME before
 * marking the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

@SuppressWarnings("unused")
public class MdRecord extends DnsRecordData {
    private static final String TAG = "DNS3MDData";

    public String mailDestination;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            mailDestination = DnsUtils.readName(in, buf);
            putField(true, "MADNAME", mailDestination);
            setParsed(true);
        } catch (Throwable tr) {
            // Any Throwable is caught here, so a truncated name is logged and the caller sees no
            // exception.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
