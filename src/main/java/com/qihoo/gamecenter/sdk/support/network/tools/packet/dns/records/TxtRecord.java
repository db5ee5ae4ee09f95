/*
 * Reads character strings until the stream is empty and collects them in texts. It then puts them
 * joined as one TXT-DATA field, each string wrapped in quotes and followed by a space.
 */
package com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.dns.DnsRecordData;
import com.qihoo.gamecenter.sdk.support.dns.DnsUtils;

import java.io.DataInputStream;
import java.util.ArrayList;

/**
 * <p/>
 * TXT记录用于保存于域名或者其子域中的文本信息，例如可以用这些信息来表示该域所关联的其它非DNS元数据，
 * 例如SPF声明。下面是TXT记录中RDATA部分的语法格式：
 * <p/>
 * +--+--+--+--+--+--+--+--+
 * |          TXT-DATA     |
 * /                       /
 * /                       /
 * +--+--+--+--+--+--+--+--+
 * <p/>
 * TXT记录中的RDATA部分由一个或者多个的字符串组成。
 * 一个单独的字符串长度被限制为最多255个字节。而为了增加长度或者表示二进制数据，可以使用多个字符串。
 */
@SuppressWarnings("unused")
public class TxtRecord extends DnsRecordData {
    private static final String TAG = "DNS16TxtData";

    public ArrayList<String> texts = new ArrayList<>();

    @Override
    protected void parseData(DataInputStream in, byte[] buf) {
        try {
            // available() bounds this loop, so the stream passed in must hold only this record's
            // data. An empty stream gives no strings and an empty field.
            while (in.available() > 0) {
                texts.add(DnsUtils.readCharString(in, buf));
            }

            StringBuilder sb = new StringBuilder();
            for (String txt : texts) {
                // For the strings a and b c, the result is "a" "b c" with a trailing space.
                sb.append("\"").append(txt).append("\" ");
            }

            putField(true, "TXT-DATA", sb.toString());
            setParsed(true);
        } catch (Throwable tr) {
            tr.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", tr);
        }
    }
}
