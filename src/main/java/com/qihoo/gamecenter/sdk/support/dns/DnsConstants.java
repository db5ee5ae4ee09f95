/*
 * Maps DNS numeric codes to names: DnsType ties each record type code to the class that holds its
 * parsed data and to a printable label, and DnsClass ties each class code to a label. Both enums
 * look codes up by a linear scan over their constants and return null for unknown codes.
 * describeValue turns such codes into an "Unknown (n)" text, so printing does not fail on
 * unexpected input.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.AddressRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.CNameRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.HInfoRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MInfoRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MbRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MdRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MfRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MgRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MrRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.MxRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.NsRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.NullRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.PtrRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.SoaRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.TxtRecord;
import com.qihoo.gamecenter.sdk.support.network.tools.packet.dns.records.WksRecord;

public class DnsConstants {

    /**
     * Each constant name carries its numeric code, and lookups compare against the code passed to
     * the constructor, not the ordinal.
     */
    public enum DnsType {


        em1Address(1, AddressRecord.class, "A"),

        em2NS(2, NsRecord.class, "NS"),

        em3MD(3, MdRecord.class, "MD"),

        em4MF(4, MfRecord.class, "MF"),

        em5CName(5, CNameRecord.class, "CNAME"),

        em6SOA(6, SoaRecord.class, "SOA"),

        em7MB(7, MbRecord.class, "MB"),

        em8MG(8, MgRecord.class, "MG"),

        em9MR(9, MrRecord.class, "MR"),

        em10Null(10, NullRecord.class, "NULL"),

        em11WKS(11, WksRecord.class, "WKS"),

        em12PTR(12, PtrRecord.class, "PTR"),

        em13HInfo(13, HInfoRecord.class, "HINFO"),

        em14MInfo(14, MInfoRecord.class, "MINFO"),

        em15MX(15, MxRecord.class, "MX"),

        em16Txt(16, TxtRecord.class, "TXT"),


        /**
         * The four query-only codes have no record data class, so getDataClass returns null for
         * them and any caller building data from it has to handle that.
         */
        em252(252, null, "request for a transfer of an entire zone"),

        em253(253, null, "request for mailbox-related records (MB, MG or MR)"),

        em254(254, null, "request for mail agent RRs (Obsolete - see MX)"),

        em255(255, null, "request for all records");
        private int value;
        private String desc;
        /**
         * Data class used for records of this type; null for codes 252 to 255.
         */
        private Class<? extends DnsRecordData> clz;

        private DnsType(int v, Class<? extends DnsRecordData> clz, String desc) {
            this.value = v;
            this.desc = desc;
            this.clz = clz;
        }

        /**
         * Compares v with each constant's code in declaration order; for example 12 returns
         * em12PTR, while 28, having no constant, returns null.
         */
        public static DnsType fromValue(int v) {
            for (DnsType t : DnsType.values()) {
                if (t.getValue() == v) {
                    return t;
                }
            }
            return null;
        }

        /**
         * For example 15 gives "MX" and 99 gives "Unknown (99)".
         */
        public static String describeValue(int v) {
            DnsType t = fromValue(v);
            if (null != t) {
                return t.getDescription();
            } else {
                return "Unknown (" + v + ")";
            }
        }

        public Class<? extends DnsRecordData> getDataClass() {
            return clz;
        }

        public String getDescription() {
            return this.desc;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Class codes 1 to 4, plus 255, which stands for any class in a query.
     */
    public enum DnsClass {

        emIn(1, "IN"),
        emCS(2, "CS"),
        emCH(3, "CH"),
        emHS(4, "HS"),
        emAny(255, "any class (*)");

        private int value;
        private String desc;

        DnsClass(int value, String desc) {
            this.value = value;
            this.desc = desc;
        }

        /**
         * Same scan as DnsType.fromValue; for example 5 returns null.
         */
        public static DnsClass fromValue(int v) {
            for (DnsClass t : DnsClass.values()) {
                if (t.getValue() == v) {
                    return t;
                }
            }
            return null;
        }

        /**
         * 1 gives "IN"; an unmatched code such as 7 gives "Unknown (7)".
         */
        public static String describeValue(int v) {
            DnsClass t = fromValue(v);
            if (null != t) {
                return t.getDescription();
            } else {
                return "Unknown (" + v + ")";
            }
        }

        public String getDescription() {
            return desc;
        }

        public int getValue() {
            return value;
        }
    }
}
