/*
 * Takes every byte still available in the stream as opaque data. It keeps the bytes in the private
 * data array and puts a hex dump of them as the content field.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;

/**
 * 此记录类型以NULL为助记符，
 * 其编号为10。 NULL资源记录是能被用来保存任意二进制数据达64K字节的记录。
 * NULL资源记录都是不具备任何实际意义的记录，因此其主要实地也就是为实验以及其他不需要进一步分析的专门用途服务的。
 */
@SuppressWarnings("unused")
public class NullRecord extends DnsRecordData {
    private static final String TAG = "DNS10NullData";

    private byte[] data;

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            // The array size comes from available(), so the stream passed in must end where this
            // record's data ends. With nothing left, an empty array is dumped.
            data = new byte[in.available()];
            in.read(data);
            putField(true, "content", DnsUtils.hexDump(data));
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
