package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.diagnose.NdtUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 4.1.3. Resource record format
 * <p/>
 * The answer, authority, and additional sections all share the same
 * format: a variable number of resource records, where the number of
 * records is specified in the corresponding count field in the header.
 * Each resource record has the following format:
 * 1   1   1   1   1   1
 * 0   1   2   3   4   5   6   7   8   9   0   1   2   3   4   5
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 * |                                                               |
 * /                                                               /
 * /                      NAME                     /
 * |                                               |
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 * |                      TYPE                     |
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 * |                     CLASS                     |
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 * |                      TTL                      |
 * |                                               |
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 * |                   RDATA                       |
 * /                                               /
 * /                                               /
 * +---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+---+
 *
 * NAME            a domain name to which this resource record pertains.
 *
 * TYPE            two octets containing one of the RR type codes.  This
 *                 field specifies the meaning of the data in the RDATA
 *                 field.
 *
 * CLASS           two octets which specify the class of the data in the
 *                 RDATA field.
 *
 * TTL             a 32 bit signed integer that specifies the time interval
 *                 (in seconds) that the resource record may be cached
 *                 before it should be discarded.  Zero values are
 *                 interpreted to mean that the RR can only be used for the
 *                 transaction in progress, and should not be cached.
 *
 * RDLENGTH        an unsigned 16 bit integer that specifies the length in
 *                 octets of the RDATA field.
 *
 * RDATA           a variable length string of octets that describes the
 *                 resource.  The format of this information varies
 *                 according to the TYPE and CLASS of the resource record.
 *                 For example, the if the TYPE is A and the CLASS is IN,
 *                 the RDATA field is a 4 octet ARPA Internet address.
 */
public class DnsResourceRecord {

    private static final String TAG = "DNSRRSection";

    public String name;
    public int type;
    public int recordClass;
    public int ttl;
    public int rdLength;
    public DnsRecordData rdata;

    /**
     * True only if every fixed field was read. rdata may still be null.
     */
    public boolean parsed = false;

    public DnsResourceRecord() {

    }

    /**
     * Never returns null. The stream must be at NAME; on success it is left at the start of the
     * next record.
     */
    public static DnsResourceRecord read(DataInputStream stream, byte[] data) {
        DnsResourceRecord section = new DnsResourceRecord();
        section.parseFrom(stream, data);
        return section;
    }

    public void parseFrom(DataInputStream stream, byte[] data) {
        try {
            name = DnsUtils.readName(stream, data);
            type = stream.readShort() & 0xFFFF;// type has unsigned short
            recordClass = stream.readShort() & 0xFFFF;
            // TTL is kept as the signed 32-bit value read.
            ttl = stream.readInt();
            rdLength = stream.readShort() & 0xFFFF;// rdlength is an unsigned short
            // With zero-length RDATA nothing is decoded and rdata stays null.
            if (rdLength > 0) {
                // rdata format depends on RRSection type
                int offset = data.length - stream.available();
                // decode returns null for types without a data class, so rdata can be null even
                // when parsed ends up true.
                rdata = DnsRecordData.decode(type, data, offset, rdLength);
                // decode reads from its own stream, so the shared stream must skip RDATA here.
                // Otherwise the next record would parse RDATA as a name.
                stream.skip(rdLength);
            }

            parsed = true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SdkLogger.logError(TAG, "doInit error: ", throwable);
        }
    }

    public String describeShort() {
        StringBuilder builder = new StringBuilder();
        builder.append("NAME: ").append(name).append("\n");
        builder.append("TYPE: ");
        // fromValue can return null for codes DnsType does not list; these are shown as
        // "(Unknown)".
        DnsConstants.DnsType typeOb = DnsConstants.DnsType.fromValue(type);
        if (typeOb == null) {
            builder.append(type).append(" (Unknown)");
        }
        else {
            builder.append(typeOb.getValue())
                    .append(" ")
                    .append(typeOb.getDescription());
        }

        builder.append("\n");
        builder.append("TTL: ").append(ttl).append("\n");
        // A null rdata prints "null" instead of a summary.
        builder.append("RDATA:\n")
                .append(rdata != null ? NdtUtils.indent(rdata.getSummary(), 1) : "null")
                .append("\n");

        return builder.toString();
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("NAME: ").append(name).append("\n");

        builder.append("TYPE: ");
        DnsConstants.DnsType typeOb = DnsConstants.DnsType.fromValue(type);
        if (typeOb == null) {
            builder.append(type).append(" (Unknown)");
        }
        else {
            builder.append(typeOb.getValue())
                    .append(" ")
                    .append(typeOb.getDescription());
        }

        builder.append("\n");
        builder.append("CLASS: ");
        DnsConstants.DnsClass classOb = DnsConstants.DnsClass.fromValue(recordClass);
        if (classOb == null) {
            builder.append(recordClass).append(" (Unknown)");
        }
        else {
            builder.append(classOb.getValue()).append(" ").append(classOb.getDescription());
        }

        builder.append("\n");
        builder.append("TTL: ").append(ttl).append("\n");
        builder.append("RDLENGTH: ").append(rdLength).append("\n");
        builder.append("RDATA:\n")
                .append(rdata != null ? NdtUtils.indent(rdata.getDetails(), 1) : "null")
                .append("\n");

        return builder.toString();
    }

    public void writeTo(DataOutputStream dataOutputStream) throws Throwable {

    }
}
