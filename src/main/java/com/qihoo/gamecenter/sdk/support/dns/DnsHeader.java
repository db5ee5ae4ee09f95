/*
 * Holds the fixed part of a DNS message: the query id, the flags word and the four section counts,
 * read or written as six 16-bit fields in that order. create builds the header for an outgoing
 * query and write serializes it. read parses a header from a stream and marks it valid only when
 * all six fields were read.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.diagnose.NdtUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DnsHeader {
    private static final String TAG = "DNSHeaderSection";
    /**
     * Set by initialize, or by load once every field was read.
     */
    public boolean valid = false;
    public DnsFlags flags;
    public int questionCount;
    public int answerCount;
    public int authorityCount;
    public int additionalCount;
    public int id;

    public DnsHeader() {
    }

    public static DnsHeader read(DataInputStream dataInputStream, byte[] tempBuf) {
        DnsHeader header = new DnsHeader();
        header.load(dataInputStream, tempBuf);
        return header;
    }

    public static DnsHeader create(int queryId, int questionLen) {
        DnsHeader header = new DnsHeader();
        header.initialize(queryId, questionLen);
        return header;
    }

    /**
     * A standard recursive query: every flag is zero except rd, so the flags pack to 0x0100.
     * questionLen becomes the question count, and the answer, authority and additional counts are
     * zero.
     */
    public void initialize(int queryId, int questionLen) {
        this.valid = true;
        this.id = queryId;
        DnsFlags flags = DnsFlags.create();
        this.flags = flags;
        flags.truncated = 0;
        flags.authoritative = 0;
        flags.opcode = 0;
        flags.qr = 0;
        flags.recursionDesired = 1;
        flags.rcode = 0;
        flags.reserved = 0;
        flags.recursionAvailable = 0;

        this.questionCount = questionLen;
        this.answerCount = 0;
        this.authorityCount = 0;
        this.additionalCount = 0;
    }

    /**
     * Fields are read in wire order; a stream that ends early leaves valid false and only the
     * fields read so far filled.
     */
    public void load(DataInputStream dataInputStream, byte[] tempBuf) {
        try {
            // Masking with 0xFFFF turns the signed short into 0 to 65535; for example a raw -1
            // becomes 65535.
            this.id = 0xFFFF & dataInputStream.readShort();
            this.flags = DnsFlags.fromShort(dataInputStream.readShort());
            this.questionCount = 0xFFFF & dataInputStream.readShort();
            this.answerCount = 0xFFFF & dataInputStream.readShort();
            this.authorityCount = 0xFFFF & dataInputStream.readShort();
            this.additionalCount = 0xFFFF & dataInputStream.readShort();
            this.valid = true;
        } catch (Throwable e) {
            // Errors are logged and not rethrown, so callers must check valid.
            e.printStackTrace();
            SdkLogger.logError(TAG, "load error: ", e);
        }
    }

    /**
     * Writes in the same order load reads; writeShort keeps the low 16 bits of each int, and any
     * stream error is thrown to the caller.
     */
    public void write(DataOutputStream dataOutputStream) throws Throwable {
        dataOutputStream.writeShort(this.id);
        dataOutputStream.writeShort(flags.toShort());
        dataOutputStream.writeShort(questionCount);
        dataOutputStream.writeShort(answerCount);
        dataOutputStream.writeShort(authorityCount);
        dataOutputStream.writeShort(additionalCount);
    }

    /**
     * Needs flags to be set, either by initialize or by a load that got past the id.
     */
    public String describeFlags() {
        return "FLAG:" + flags.summarize();
    }

    /**
     * The flags are left out when unset, as after a load that failed before reading them.
     */
    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("HEADER VALID: ").append(this.valid).append("\n");
        builder.append("ID: ").append(this.id).append("\n");
        builder.append("FLAGS: \n");
        if (flags != null) {
            builder.append(NdtUtils.indent(flags.dump(), 1));
        }
        builder.append("QDCOUNT: ").append(this.questionCount).append(" ANCOUNT: ");
        builder.append(this.answerCount).append(" NSCOUNT: ").append(this.authorityCount);
        builder.append(" ARCOUNT: ").append(this.additionalCount).append("\n");

        return builder.toString();
    }
}
