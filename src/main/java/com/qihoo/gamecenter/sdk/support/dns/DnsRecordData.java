/*
 * Base for the decoded RDATA of one resource record: decode picks a subclass from the record type,
 * creates it by reflection and lets its parseData fill two key/value maps through putField.
 * getDetails and getSummary then render those maps as text, one key per line.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DnsRecordData {

    private static final String TAG = "DNSRRData";

    private HashMap<String, String> allFields = new HashMap<String, String>();

    private HashMap<String, String> summaryFields = new HashMap<String, String>();

    private boolean parsed = false;

    /**
     * Returns null when the type has no data class or when lookup or instantiation throws, e.g.
     * for an unknown type code. The subclass needs a public no-argument constructor. If parse
     * throws after creation, the partly filled instance is still returned.
     */
    public static DnsRecordData decode(int type, byte[] rawData, int offset, int length) {
        DnsRecordData data = null;
        try {
            Class<?> clazz = DnsConstants.DnsType.fromValue(type).getDataClass();
            if (clazz != null) {
                data = (DnsRecordData) clazz.newInstance();
                data.parse(rawData, offset, length);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            SdkLogger.logError(TAG, "decode error: ", throwable);
        }

        return data;
    }

    public final String getSummary() {
        return mapToString(summaryFields);
    }

    public final boolean isParsed() {
        return parsed;
    }

    public final String getDetails() {
        return mapToString(allFields);
    }

    /**
     * The stream covers rawData[offset, offset+length), and the full array is passed too so
     * subclasses can resolve compressed names against the whole message.
     */
    public final void parse(byte[] rawData, int offset, int length) {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(rawData, offset, length);
        DataInputStream stream = new DataInputStream(inputStream);
        parseData(stream, rawData);
    }

    protected abstract void parseData(DataInputStream dataInput, byte[] rawData);

    protected final void setParsed(boolean parsed) {
        this.parsed = parsed;
    }

    /**
     * Details keep only non-empty keys; summary fields go into the summary map with no key check.
     * A repeated key replaces the earlier value.
     */
    protected final void putField(boolean isSummary, String k, String v) {
        if (!TextUtils.isEmpty(k)) {
            allFields.put(k, v);
        }
        if (isSummary)
            summaryFields.put(k, v);
    }

    /**
     * Lines come out in HashMap order, not insertion order; a null or empty value prints just the
     * key, and an empty map yields an empty string.
     */
    private String mapToString(Map<String, String> map) {
        String string = "";
        if (!map.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = map.get(key);
                builder.append(key);
                if (!TextUtils.isEmpty(value)) {
                    builder.append(": ").append(value);
                }
                builder.append("\n");
            }

            string = builder.toString();
        }

        return string;
    }
}
