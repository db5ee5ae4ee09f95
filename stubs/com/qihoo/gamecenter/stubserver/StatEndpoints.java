/*
 * Stand-in collector for the statistics SDK stand-in (com.qihoo.stat.QHStatDo), which POSTs each
 * event as one JSON object to the URL in the system property "qhstat.server". StubServer.start()
 * points that property at "/stat/qhstat/event" here; the events are kept in arrival order.
 * It also stands in for the user-report service (com.qihoo.sdk.ureport): "/7/message/netcfg" names
 * the upload hosts of the asked host, and "/7/role/rolerecord" keeps the role record sent as
 * "role" (Base64 of deflated JSON) when the request's sign matches its parameters.
 */
package com.qihoo.gamecenter.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

public final class StatEndpoints {
    static final String PATH = "/qhstat/event";
    private static final List<JSONObject> received = new ArrayList<JSONObject>();
    private static final List<JSONObject> roles = new ArrayList<JSONObject>();

    private StatEndpoints() {
    }

    static void register(final StubServer s) {
        s.register(PATH, new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject event = new JSONObject(req.body);
                if (event.optString("id").isEmpty()) {
                    return new JSONObject().put("errno", 1).put("errmsg", "event id missing").toString();
                }
                synchronized (received) {
                    received.add(event);
                }
                return new JSONObject().put("errno", 0).toString();
            }
        });
        s.register("/7/message/netcfg", req -> req.reply(signed(req) ? new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("hosts", new JSONObject().put(req.host, new JSONArray().put(req.host))))
                : new JSONObject().put("errno", 1).put("errmsg", "sign mismatch")));
        s.register("/7/role/rolerecord", req -> {
            if (!signed(req)) {
                return req.reply(new JSONObject().put("errno", 1).put("errmsg", "sign mismatch"));
            }
            Inflater inflater = new Inflater();
            inflater.setInput(Base64.getMimeDecoder().decode(req.param("role")));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && inflater.needsInput()) {
                    break;
                }
                out.write(buf, 0, n);
            }
            inflater.end();
            synchronized (roles) {
                roles.add(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
            }
            return req.reply(new JSONObject().put("errno", 0));
        });
    }

    /** The user-report sign: MD5 of the sorted name+value pairs of the parameters it sealed the sign beside. */
    private static boolean signed(StubServer.Request req) throws Exception {
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!e.getKey().equals("sign") && !e.getKey().equals("signid")) {
                pairs.add(e.getKey() + e.getValue());
            }
        }
        Collections.sort(pairs);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(String.join("", pairs).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return req.desKey != null && hex.toString().equals(req.param("sign"));
    }

    /** Role records the user-report stand-in has taken (copies), oldest first. */
    public static List<JSONObject> roleRecords() {
        synchronized (roles) {
            return new ArrayList<JSONObject>(roles);
        }
    }

    /** Events the collector has taken so far (copies), oldest first. */
    public static List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<JSONObject>(received);
        }
    }
}
