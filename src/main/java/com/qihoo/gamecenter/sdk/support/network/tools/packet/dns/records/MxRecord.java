/*
 * Reads a two-byte preference followed by an exchange host name and stores them in preference and
 * exchange. It puts them as the PREFERENCE and EXCHANGE text fields before marking the record
 * parsed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

/**
 * <p/>
 * MX记录的RDATA部分式样如下：
 * <p/>
 * +--+--+--+--+--+--+--+--+
 * |          PREFERENCE   |
 * +--+--+--+--+--+--+--+--+
 * |          EXCHANGE     |
 * /                       /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * <p/>
 * PREFERENCE是一个16位的数，这个数定义了一个记录列表中与其他所有记录相比的优先级。
 * 这个低值表示首先使用。
 * <p/>
 * EXCHANGE参数是一个主机名（作为参数域名）
 * 这主机是邮件交换器，按优先级PREFERENCE来充当邮件服务器。
 */
@SuppressWarnings("unused")
public class MxRecord extends DnsRecordData {
    private static final String TAG = "DNS15MXData";

    public int preference;
    public String exchange;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            // readUnsignedShort keeps the value in 0..65535, so bytes 0xFF 0xFE give 65534 rather
            // than a negative number. This read must come first because the name follows it on the
            // wire.
            preference = in.readUnsignedShort();
            exchange = DnsUtils.readName(in, buf);

            putField(true, "PREFERENCE", preference + "");
            putField(true, "EXCHANGE", exchange);
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
