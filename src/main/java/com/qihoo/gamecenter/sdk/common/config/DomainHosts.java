/*
 * Stores one domain's IPs in a single list, with a start and a count for each carrier marking
 * where that carrier's addresses lie. loadFromJson appends the carrier groups in a fixed order and
 * records their ranges. pickIpForSp draws from one range, while pickRandomIp and containsIp use
 * the whole list.
 */
package com.qihoo.gamecenter.sdk.common.config;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hosts of one domain.
 */
public class DomainHosts {
    public static final String TAG = "DomainHosts";

    /**
     * In loadFromJson, "2" fills CHINA_UNICOM, "3" fills CHINA_TELECOM, "1" fills CHINA_MOBILE and
     * "4" fills OTHER.
     */
    public static final String JSON_KEY_2 = "2";
    public static final String JSON_KEY_3 = "3";
    public static final String JSON_KEY_1 = "1";
    public static final String JSON_KEY_4 = "4";

    /**
     * SP_COUNT is not a carrier; its ordinal, 4, sets how many slots exist.
     */
    public enum Carrier {
        CHINA_UNICOM,
        CHINA_TELECOM,
        CHINA_MOBILE,
        OTHER,
        SP_COUNT,
    }

    private class SpSlot {
        /**
         * Start and count of -1 mean not loaded, which pickIpForSp treats as having no IPs.
         */
        public int start = -1;
        public int count = -1;
    }

    private String domain;
    private ArrayList<String> ips = new ArrayList<>();
    private ArrayList<SpSlot> spSlots = new ArrayList<>();

    {
        // Creates one slot per carrier before SP_COUNT, indexed by ordinal.
        for (int i = 0; i < Carrier.SP_COUNT.ordinal(); i++) {
            spSlots.add(new SpSlot());
        }
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Randomly select an ip of the host.
     *
     * @return host ip, or null if not available
     */
    public String pickRandomIp(Random random) {
        SdkLogger.logDebug(TAG, "get a random ip for domain ", domain);
        if (ips.size() <= 0) {
            SdkLogger.logDebug(TAG, "no ip in ", domain);
            return null;
        }
        // Picks uniformly over the IPs of every carrier.
        int i = random.nextInt(ips.size());
        String targetIp = ips.get(i);
        SdkLogger.logDebug(TAG, "get ip ", targetIp, " for domain ", domain);
        return targetIp;
    }

    public ArrayList<String> getIps() {
        // Returns the live list, not a copy.
        return ips;
    }

    /**
     * Randomly select an ip of the host of the specified sp.
     *
     * @return host ip, or null if not available
     */
    public String pickIpForSp(Carrier sp, Random random) {
        SdkLogger.logDebug(TAG, "get a random ip for domain ", domain, " sp ", sp.ordinal());
        SpSlot slot = spSlots.get(sp.ordinal());
        if (slot == null || slot.start < 0 || slot.count <= 0) {
            SdkLogger.logDebug(TAG, "no ip for domain ", domain, " and sp ", sp.ordinal());
            return null;
        }
        // A range running past the end of the list returns null instead of indexing out of bounds.
        if (slot.start >= ips.size() || slot.start + slot.count - 1 >= ips.size()) {
            SdkLogger.logError(TAG, "sp idx out of range for domain ", domain, " sp ", sp.ordinal(),
                    " s ", slot.start, " c ", slot.count, " list size ", ips.size());
            return null;
        }
        // For example, with start 2 and count 1, this always picks ips[2].
        int i = slot.start + random.nextInt(slot.count);
        String ip = ips.get(i);
        SdkLogger.logDebug(TAG, "get ip ", ip, " for domain ", domain, " and sp ", sp.ordinal());
        return ip;
    }

    /**
     * Test whether the specified ip belongs to the domain.
     */
    public boolean containsIp(String ip) {
        return ips.contains(ip);
    }

    public void loadFromJson(JSONObject joHosts) {
        try {
            JSONArray jaUnicom = joHosts.optJSONArray(JSON_KEY_2);
            JSONArray jaTelecom = joHosts.optJSONArray(JSON_KEY_3);
            JSONArray jaCmcc = joHosts.optJSONArray(JSON_KEY_1);
            JSONArray jaOthers = joHosts.optJSONArray(JSON_KEY_4);
            SpSlot unicomSlot = spSlots.get(Carrier.CHINA_UNICOM.ordinal());
            SpSlot telecomSlot = spSlots.get(Carrier.CHINA_TELECOM.ordinal());
            SpSlot cmccSlot = spSlots.get(Carrier.CHINA_MOBILE.ordinal());
            SpSlot othersSlot = spSlots.get(Carrier.OTHER.ordinal());
            // For example, {"1":["a"],"2":["b","c"]} gives ips [b,c,a] with ranges unicom 0/2,
            // telecom 2/0, cmcc 2/1 and others 3/0. The instance must be fresh, since ips only
            // grows.
            addIpsFrom(jaUnicom, ips);
            unicomSlot.start = 0;
            unicomSlot.count = ips.size();
            telecomSlot.start = ips.size();
            addIpsFrom(jaTelecom, ips);
            telecomSlot.count = ips.size() - telecomSlot.start;
            cmccSlot.start = ips.size();
            addIpsFrom(jaCmcc, ips);
            cmccSlot.count = ips.size() - cmccSlot.start;
            othersSlot.start = ips.size();
            addIpsFrom(jaOthers, ips);
            othersSlot.count = ips.size() - othersSlot.start;
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "fromJSON error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    private void addIpsFrom(JSONArray ja, List<String> lst) {
        // A null array or list adds nothing; a bad entry partway through keeps the entries already
        // added.
        if (ja == null || lst == null) {
            return;
        }
        try {
            int len = ja.length();
            if (len <= 0) {
                return;
            }
            for (int i = 0; i < len; i++) {
                lst.add(ja.getString(i));
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
