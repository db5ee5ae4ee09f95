/*
 * Parses SOA record data in wire order: two domain names for the primary server and the
 * responsible mailbox, then five 32-bit integers for serial, refresh, retry, expire and minimum.
 * Each value lands in a public field and is also put as a text field named after its RDATA part.
 * Only MNAME is put with true; the other six are put with false. The record is marked parsed only
 * after all seven reads and puts succeed.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

/**
 * <p/>
 * SOA记录的RDATA部分的式样如下：
 * <p/>
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * /     MNAME             /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * /     RNAME             /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * +- SERIAL               +
 * |                       |
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * +- REFRESH              +
 * |                       |
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * +- RETRY                +
 * |                       |
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * +- EXPIRE               +
 * |                       |
 * +--+--+--+--+--+--+--+--+
 * |                       |
 * +- MINIMUM              +
 * |                       |
 * +--+--+--+--+--+--+--+--+
 * <p/>
 * <p/>
 * Primary domain name name服务器的域名.
 * email地址域名缩写，（域名中的一个点表示法代替@）值描述管区的责任
 * <p/>
 * 各32位整数
 * SERIAL  主区域文件的版本号
 * REFRESH 服务器上辅助主服务器应该检查主服务器的区域时间间隔，格式也是以秒为单位
 * RETRY   时间间隔应重试如果不能联系主服务器扩张检索
 * EXPIRE  当辅助服务器失去与主服务器的连接时，表明每个区域被视为可能不准确的时间间隔
 * MINIMUM 粗略近似否定答案可能缓存的存活时间
 */
@SuppressWarnings("unused")
public class SoaRecord extends DnsRecordData {
    private static final String TAG = "DNS6SOAData";

    public String primaryServer;
    public String responsibleMailbox;
    public int serial;
    public int refresh;
    public int retry;
    public int expire;
    public int minimum;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            // The two names must be read before the integers, since the integers start right after
            // the second name ends.
            primaryServer = DnsUtils.readName(in, buf);
            responsibleMailbox = DnsUtils.readName(in, buf);
            // readInt is signed, so a 32-bit value of 4294967295 is stored and shown as -1, while
            // values up to 2147483647 come through unchanged.
            serial = in.readInt();
            refresh = in.readInt();
            retry = in.readInt();
            expire = in.readInt();
            minimum = in.readInt();

            putField(true, "MNAME", primaryServer);
            putField(false, "RNAME", responsibleMailbox);
            putField(false, "SERIAL", serial + "");
            putField(false, "REFRESH", refresh + "");
            putField(false, "RETRY", retry + "");
            putField(false, "EXPIRE", expire + "");
            putField(false, "MINIMUM", minimum + "");
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
