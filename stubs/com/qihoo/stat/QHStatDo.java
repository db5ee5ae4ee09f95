// Stand-in for the outside statistics SDK's event entry point (com.qihoo.stat.QHStatDo), which no
// registry serves. It keeps each event (id, params, time) in memory and, when the system property
// "qhstat.server" names a collector URL (a stand-in server on this machine), POSTs it there as JSON
// on a background thread. Events are dropped after OnExit().
package com.qihoo.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class QHStatDo {
    private static final String TAG = "QHStatDo";
    private static final List<JSONObject> sEvents = new ArrayList<JSONObject>();
    private static final ExecutorService sSender = Executors.newSingleThreadExecutor();
    private static String sQid;
    private static String sAppKey;
    private static boolean sExited;

    public static void event(String id, HashMap<String, String> params) {
        event(null, id, params);
    }

    public static void event(Context context, String id, HashMap<String, String> params) {
        final JSONObject ev = new JSONObject();
        try {
            ev.put("id", id);
            ev.put("time", System.currentTimeMillis());
            ev.put("params", new JSONObject(params == null ? new HashMap<String, String>() : params));
            if (sQid != null) {
                ev.put("qid", sQid);
                ev.put("appkey", sAppKey);
            }
        } catch (Exception e) {
            Log.w(TAG, "event " + id, e);
            return;
        }
        synchronized (sEvents) {
            if (sExited) {
                return;
            }
            sEvents.add(ev);
        }
        final String server = System.getProperty("qhstat.server");
        if (server != null && server.length() > 0) {
            sSender.execute(new Runnable() {
                @Override
                public void run() {
                    post(server, ev);
                }
            });
        }
    }

    public static void set360Qid(String qid, String appKey) {
        sQid = qid;
        sAppKey = appKey;
    }

    public static void OnExit() {
        synchronized (sEvents) {
            sExited = true;
            sEvents.clear();
        }
    }

    /** Events recorded since start (copies), oldest first. */
    public static List<JSONObject> recorded() {
        synchronized (sEvents) {
            return new ArrayList<JSONObject>(sEvents);
        }
    }

    private static void post(String server, JSONObject ev) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(server).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(ev.toString().getBytes("UTF-8"));
            out.close();
            Log.d(TAG, "sent " + ev.optString("id") + " -> " + conn.getResponseCode());
        } catch (Exception e) {
            Log.w(TAG, "send failed: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
