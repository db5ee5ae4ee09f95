/*
 * Reads one domain name into the private mailForwarder field and puts it under MADNAME, the same
 * key used by the MB and MD parsers.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

@SuppressWarnings("unused")
public class MfRecord extends DnsRecordData {
    private static final String TAG = "DNS4MFData";

    private String mailForwarder;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            mailForwarder = DnsUtils.readName(in, buf);
            putField(true, "MADNAME", mailForwarder);
            setParsed(true);
        } catch (Throwable tr) {
            // A failed read skips both putField and setParsed; the error is only printed and
            // logged.
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
