/*
 * Splits the 16-bit flags word of a DNS header into one int per field and packs them back. parse
 * and toShort use the same bit positions, so a parsed word round-trips. summarize gives a short
 * text that depends on whether the word is a query or a response, and dump lists every field with
 * its name.
 */
package com.qihoo.gamecenter.sdk.support.dns;

public class DnsFlags {

    /**
     * Indexed by rcode; codes 5 and above fall back to "UNKnown".
     */
    private static final String[] RCODE_NAMES = new String[]{"No error", "Format error",
            "Server failure", "Name Error", "Not Implemented",};
    /**
     * Indexed by opcode; only 0 to 2 have names.
     */
    private static final String[] OPCODE_NAMES = new String[]{"QUERY", "IQUERY", "STATUS",};
    public int rcode;
    public int reserved;
    public int recursionAvailable;
    public int recursionDesired;
    public int truncated;
    public int authoritative;
    public int opcode;
    public int qr;

    public DnsFlags() {
    }

    public static DnsFlags fromShort(short value) {
        DnsFlags result = new DnsFlags();
        result.parse(value);
        return result;
    }

    /**
     * Layout from the top bit down: qr (bit 15), opcode (bits 11–14), aa, tc, rd, ra, z (bits 4–6)
     * and rcode (bits 0–3); for example 0x8180 gives qr=1, rd=1, ra=1 and all others 0.
     */
    public void parse(short sh) {
        // The mask also keeps bits 12 to 14, but the shift by 15 drops them, so qr is 1 exactly
        // when the top bit is set, even though the short is then negative.
        this.qr = (0xF000 & sh) >> 15;
        this.opcode = (0x7800 & sh) >> 11;
        this.authoritative = (0x0400 & sh) >> 10;
        this.truncated = (0x0200 & sh) >> 9;
        this.recursionDesired = (0x0100 & sh) >> 8;
        this.recursionAvailable = (0x0080 & sh) >> 7;

        this.reserved = (0x70 & sh) >> 4;
        this.rcode = 0xF & sh;
    }

    public String summarize() {
        StringBuilder sb = new StringBuilder();
        // For a response, shows aa and ra on one line and the rcode name on the next; for a query,
        // shows only rd.
        if (qr == 1) {

            sb.append(authoritativeName(this.authoritative)).append("|");
            sb.append(recursionAvailableName(this.recursionAvailable)).append("\n");
            sb.append(rcodeName(this.rcode)).append("\n");
        } else {
            sb.append(recursionDesiredName(this.recursionDesired)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Assumes each field fits its width: 0 or 1 for single bits, 0 to 15 for opcode and rcode, and
     * 0 to 7 for z. A larger value would spill into neighbouring bits. A fresh query with only
     * rd=1 packs to 0x0100.
     */
    public short toShort() {
        int flag = (this.qr << 15) | (this.opcode << 11) | (this.authoritative << 10)
                | (this.truncated << 9) | (this.recursionDesired << 8) | (this.recursionAvailable << 7)
                | (this.reserved << 4) | this.rcode;

        // The cast keeps the low 16 bits, so a set qr bit yields a negative short.
        return (short) flag;
    }

    private String rcodeName(int code) {
        return (code >= 0 && code < RCODE_NAMES.length) ? RCODE_NAMES[code] : "UNKnown";
    }

    private String opcodeName(int opCode) {
        return (opCode >= 0 && opCode < OPCODE_NAMES.length) ? OPCODE_NAMES[opCode] : "Unknow op (" + opCode + ")";
    }

    private String truncatedName(int truncatedFlag) {
        return 1 == truncatedFlag ? "Truncated" : "NotTruncated";
    }

    private String recursionDesiredName(int val) {
        return 1 == val ? "RecursionDesired" : "RecursionNotDesired";
    }

    private String recursionAvailableName(int val) {
        return 1 == val ? "RecursionAvailable" : "RecursionNotAvailable";
    }

    private String authoritativeName(int val) {
        return 1 == val ? "Authoritative" : "Inauthoritative";
    }

    public static DnsFlags create() {
        return new DnsFlags();
    }

    public String dump() {
        StringBuilder builder = new StringBuilder();
        builder.append("qr=").append(qr).append(" opcode=");
        builder.append(opcode).append(" ").append(opcodeName(opcode)).append("\n");

        builder.append("aa=").append(authoritative).append(" ").append(authoritativeName(authoritative)).append("\n");
        builder.append("tc=").append(truncated).append(" ").append(truncatedName(truncated)).append("\n");

        builder.append("rd=").append(recursionDesired).append(" ");
        builder.append(recursionDesiredName(recursionDesired)).append("\n");
        builder.append("ra=").append(recursionAvailable).append(" ");
        builder.append(recursionAvailableName(recursionAvailable)).append("\n");

        builder.append("z=").append(reserved).append("\n");
        builder.append("rcode=").append(rcode).append(" ").append(rcodeName(rcode)).append("\n");
        return builder.toString();
    }
}
