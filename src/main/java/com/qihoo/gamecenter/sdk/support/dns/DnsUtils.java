/*
 * Helpers for DNS wire encoding: writing and reading domain names as length-prefixed labels,
 * reading one length-prefixed character string, and formatting bytes as hex for logs. readName
 * follows compression pointers by jumping into the full message array.
 */
package com.qihoo.gamecenter.sdk.support.dns;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class DnsUtils {

    private static final String TAG = "DNSUtils";

    /**
     * Splits on literal dots and writes each label as a length byte then its bytes in the platform
     * charset, ending with a zero byte; e.g. ab.cd becomes 02 61 62 02 63 64 00. A trailing dot
     * adds nothing because split drops trailing empty strings.
     */
    public static void writeName(String domain, DataOutputStream dataOutputStream) throws Throwable {
        String[] labels = domain.split("\\" + ".");
        for (String label : labels) {
            byte[] labelBytes = label.getBytes();
            dataOutputStream.writeByte(labelBytes.length);
            dataOutputStream.write(labelBytes);
        }

        dataOutputStream.writeByte(0);
    }

    /**
     * Pointer offsets count from the start of data. After a jump, reading goes on in a new stream,
     * while the caller's stream stays just past the two pointer bytes, where the next field
     * begins. The final dot is dropped, and a root name gives an empty string.
     */
    public static String readName(DataInputStream stream, byte[] data) throws Throwable {
        StringBuilder builder = new StringBuilder();
        Set<Integer> visitedPointers = new HashSet<Integer>();
        DataInputStream current = stream;
        while (current.available() > 0) {
            int labelLen = current.readByte() & 0xFF;// length is unsigned
            if (labelLen == 0)// end label
            {
                break;
            }
            // Message compression
            if ((labelLen & 0xC0) == 0xC0)// pointer
            {
                // 0xC0       = 1100 0000
                // 0x3F       = 0011 1111
                // 0xC000     = 1100 0000 0000 0000
                // 0x3FFF     = 0011 1111 1111 1111

                // pointer is the 14-bit offset of the label, the top 2 bits are used by the flag
                int pointer = labelLen & 0x3F;// 0x3F, only use the low 6 bits of the first byte
                // E.g. bytes 0xC0 0x0C give (0x00 << 8) | 0x0C = 12.
                pointer = pointer << 8;
                int secondByte = current.readByte() & 0xff;// low 8 bits of the offset
                pointer |= secondByte;
                // Each offset may be followed once per name, so a pointer chain that loops back
                // ends in an IOException instead of running forever.
                if (!visitedPointers.add(pointer)) {
                    throw new IOException("compression pointer loop at offset " + pointer);
                }
                int len = data.length - pointer;// read from the pointer to the end of the message

                SdkLogger.logDebug(TAG, "read compressed labels: ", pointer, " ", len);

                current = new DataInputStream(new ByteArrayInputStream(data, pointer, len));
                continue;
            }
            else {
                String label = "";
                if (labelLen > 0x40) {
                    SdkLogger.logDebug(TAG, "readDomainName invalid labelen: ", labelLen);
                }
                else {
                    byte[] labelData = new byte[labelLen];
                    current.read(labelData);
                    label = new String(labelData);
                }
                if (!TextUtils.isEmpty(label)) {
                    builder.append(label).append(".");
                }
            }

        }

        String name = builder.toString();
        if (name.isEmpty()) {
            return name;
        }
        return name.substring(0, name.length() - 1);
    }

    /**
     * One length byte (0 to 255) followed by that many bytes, decoded with the platform charset.
     */
    public static String readCharString(DataInputStream stream, byte[] data) throws Throwable {
        int strLen = stream.readByte() & 0xff;
        byte[] charString = new byte[strLen];
        stream.read(charString);
        return new String(charString);
    }

    /**
     * Each byte is masked to unsigned and printed as two hex digits plus a space, so -1 prints as
     * 0xff; null or empty input gives an empty string.
     */
    public static String hexDump(byte[] data) {
        StringBuilder builder = new StringBuilder();
        if (data != null && data.length > 0) {
            for (int b : data) {
                builder.append(String.format("0x%02x ", b & 0xff));
            }
        }

        return builder.toString();
    }
}
