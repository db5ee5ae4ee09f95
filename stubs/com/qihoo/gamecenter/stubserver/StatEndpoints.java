/*
 * Stand-in collector for the statistics SDK stand-in (com.qihoo.stat.QHStatDo), which POSTs each
 * event as one JSON object to the URL in the system property "qhstat.server". StubServer.start()
 * points that property at "/stat/qhstat/event" here; the events are kept in arrival order.
 */
package com.qihoo.gamecenter.stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class StatEndpoints {
    static final String PATH = "/qhstat/event";
    private static final List<JSONObject> received = new ArrayList<JSONObject>();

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
    }

    /** Events the collector has taken so far (copies), oldest first. */
    public static List<JSONObject> received() {
        synchronized (received) {
            return new ArrayList<JSONObject>(received);
        }
    }
}
