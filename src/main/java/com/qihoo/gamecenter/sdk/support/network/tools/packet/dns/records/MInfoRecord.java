/*
 * Reads two domain names back to back from the record data, RMAILBX first and then EMAILBX. It
 * stores them in responsibleMailbox and errorMailbox, puts them under the same field names, and
 * then marks the record parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

/**
 * 这个记录是对MB记录的扩展。
 * <p/>
 * 它提供了一个信息，来描述邮箱或者邮箱列表的责任。RDATA段的格式显示如下：
 * <p/>
 * +--+--+--+--+--+--+--+--+
 * |      RMAILBX          |
 * /                       /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * |      EMAILBX          |
 * /                       /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * <p/>
 * RMAILBX由邮箱名字的域名、责任邮箱描述。
 * 这个域名指定的邮箱是该邮件列表本身。
 * <p/>
 * EMAILBX由邮箱名字的域名、邮件列表的错误邮箱描述。当一个邮箱被用来传送邮件列表时，任何的投递消息应该被送到这个邮箱的错误邮件列表。
 */
@SuppressWarnings("unused")
public class MInfoRecord extends DnsRecordData {
    private static final String TAG = "DNS14MInfoData";

    public String responsibleMailbox;
    public String errorMailbox;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            // Order matters here: the first name on the wire is the responsible mailbox, and the
            // second read starts where the first one ended.
            responsibleMailbox = DnsUtils.readName(in, buf);
            errorMailbox = DnsUtils.readName(in, buf);

            putField(true, "RMAILBX", responsibleMailbox);
            putField(true, "EMAILBX", errorMailbox);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
