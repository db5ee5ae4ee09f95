package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * query section format
 * <p/>
 * 4.1.2. Question section format
 * <p/>
 * The question section is used to carry the "question" in most queries,
 * i.e., the parameters that define what is being asked. The section
 * contains QDCOUNT (usually 1) entries, each of the following format:
 * <p/>
 * 1  1  1  1  1  1
 * 0  1  2  3  4  5  6  7  8  9  0  1  2  3  4  5
 * +--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
 * |                                               |
 * /                     QNAME                     /
 * /                                               /
 * +--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
 * |                     QTYPE                     |
 * +--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
 * |                     QCLASS                    |
 * +--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+--+
 * <p/>
 * where:
 * <p/>
 * QNAME           a domain name represented as a sequence of labels, where
 * each label consists of a length octet followed by that
 * number of octets.  The domain name terminates with the
 * zero length octet for the null label of the root.  Note
 * that this field may be an odd number of octets; no
 * padding is used.
 * <p/>
 * QTYPE           a two octet code which specifies the type of the query.
 * The values for this field include all codes valid for a
 * TYPE field, together with some more general codes which
 * can match more than one type of RR.
 * <p/>
 * QCLASS          a two octet code that specifies the class of the query.
 * For example, the QCLASS field is IN for the Internet.
 */
public class DnsQuestion {

    private static final String TAG = "DNSQuerySection";

    /**
     * True after init, or after parseFrom has read all three fields. Stays false if reading threw
     * partway.
     */
    public boolean initialized = false;

    /**
     * a domain name represented as a sequence of labels
     */
    public String name;

    /**
     * specifies the type of the query
     */
    public int type;

    /**
     * specifies the class of the query
     */
    public int qclass;

    public DnsQuestion() {

    }

    /**
     * Never returns null. The stream must be positioned at QNAME, and on success it is left just
     * after QCLASS.
     */
    public static DnsQuestion read(DataInputStream stream, byte[] data) {
        DnsQuestion question = new DnsQuestion();
        question.parseFrom(stream, data);
        return question;
    }

    public static DnsQuestion create(String domain, DnsConstants.DnsType type, DnsConstants.DnsClass dnsClass) {
        DnsQuestion section = new DnsQuestion();
        section.init(domain, type, dnsClass);
        return section;
    }

    public void init(String domain, DnsConstants.DnsType a_type, DnsConstants.DnsClass dnsClass) {
        initialized = true;
        this.name = domain;
        this.type = a_type.getValue();
        qclass = dnsClass.getValue();
    }

    /**
     * Errors are logged and swallowed. Fields read before the failure keep their values.
     */
    public void parseFrom(DataInputStream stream, byte[] data) {
        try {
            name = DnsUtils.readName(stream, data);
            // Masking keeps the 16-bit code unsigned: bytes FF FF, read as -1, become 65535.
            type = stream.readShort() & 0xFFFF;
            qclass = stream.readShort() & 0xFFFF;
            initialized = true;
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", e);

        }
    }

    public void writeTo(DataOutputStream dataOutputStream) throws Throwable {
        DnsUtils.writeName(name, dataOutputStream);
        // writeShort emits only the low 16 bits of each code.
        dataOutputStream.writeShort(type);
        dataOutputStream.writeShort(qclass);
    }

    /**
     * One line with name, type and class separated by '|' and ending in a newline.
     */
    public String describeShort() {
        StringBuilder builder = new StringBuilder();
        builder.append(name).append("|");
        builder.append(DnsConstants.DnsType.describeValue(type)).append("|");
        builder.append(DnsConstants.DnsClass.describeValue(qclass)).append("\n");
        return builder.toString();
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("QNAME: ").append(name).append("\n");
        builder.append("QTYPE: ").append(type).append(" ").append(DnsConstants.DnsType.describeValue(type)).append("\n");
        builder.append("QCLASS: ").append(qclass).append(" ").append(DnsConstants.DnsClass.describeValue(qclass)).append("\n");
        return builder.toString();
    }
}
