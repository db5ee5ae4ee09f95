// Stand-in for the outside statistics SDK's agent (com.qihoo.sdk.report.QHStatAgent), which no
// registry serves. Events go to the QHStatDo stand-in; getM2 is the device mark, an MD5 of the
// Android id.
package com.qihoo.sdk.report;

import android.content.Context;
import android.provider.Settings;

import com.qihoo.stat.QHStatDo;

import java.security.MessageDigest;
import java.util.HashMap;

public class QHStatAgent {

    public enum DataUploadLevel { L1, L2, L3, L4, L5 }

    public static void onEvent(Context context, String id, HashMap<String, String> params) {
        QHStatDo.event(context, id, params);
    }

    public static String getM2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
