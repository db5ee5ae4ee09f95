/*
 * Reads a single domain name from the record data into the private mailbox field and puts it as
 * MADNAME, the same field name the MD and MF parsers use.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

/**
 * MB资源记录，即 MAILBOX主机域名 。是实验性的。
 * 该记录在RDATA段中是把某个域名作为邮箱部分，如果域名（或者子域名）指定一个邮件箱，也应该有与该 域名相对应的主机地址（A）资源记录。
 * RDATA部分一般格式如下：
 * <p/>
 * <p/>
 * +--+--+--+--+--+--+--+--+
 * |      MADNAME          |
 * /                       /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * <p/>
 * MADNAME作为著名的带有邮箱名字的域名
 */
@SuppressWarnings("unused")
public class MbRecord extends DnsRecordData {
    private static final String TAG = "DNS7MBData";

    /**
     * This field is private and the class has no accessor for it, so the value is reachable only
     * through the MADNAME field.
     */
    private String mailbox;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            mailbox = DnsUtils.readName(in, buf);
            putField(true, "MADNAME", mailbox);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
