/*
 * Stand-in for the SDK's support and float-window content servers (forum, customer-service FAQ
 * and feedback, system messages, personal centre, share switches, notices, start-up popups and
 * horse lamps, partner-plugin parameters, the game's update check). Answers are built from what
 * the SDK sent, from data.json's "popups", "union_plugins" and "updates" and from the feedback
 * and messages kept here per user.
 */
package com.qihoo.gamecenter.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportEndpoints {
    /** Path of the update check that StubServer names in "updatesdk.server". */
    static final String UPDATE_PATH = "/app/update";

    /** Feedback threads per user id, newest last. */
    private static final Map<String, List<JSONObject>> threads = new ConcurrentHashMap<String, List<JSONObject>>();
    /** System messages per user id. */
    private static final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<String, List<JSONObject>>();

    public static void register(final StubServer s) {
        s.register("/popup/bbs", req -> req.reply(new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("bbs", s.baseUrl() + "/forum.example/forum-1.html"))));
        s.register("/mobile/forum.json", req -> inner(new JSONObject()
                .put("forum_url", s.baseUrl() + "/forum.example/forum-" + req.param("app_key") + ".html")
                .put("target_url", "")).toString());
        s.register("/user/getsharewayswitch", req -> req.reply(new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("shareWays", new JSONObject()
                        .put("weixin_timeline", 1).put("weixin_friends", 1).put("sina_weibo", 0)
                        .put("sms", 0).put("copy", 1)))));
        s.register("/user/profileex", req -> req.reply(profile(s, req)));
        s.register("/popup/popwin", req -> {
            JSONObject popups = s.data().content("popups");
            JSONObject data = new JSONObject().put("h5_url", popups.optString("h5_url"));
            JSONObject popwin = forApp(popups.optJSONObject("popwin"), req);
            if (popwin != null) {
                data.put("popwin", popwin);
            }
            return req.reply(new JSONObject().put("errno", 0).put("data", data));
        });
        s.register("/popup/activity", req -> {
            JSONObject popups = s.data().content("popups");
            JSONObject data = new JSONObject();
            JSONObject activity = forApp(popups.optJSONObject("activity"), req);
            if (activity != null) {
                data.put("activity", activity);
            }
            JSONArray lamps = new JSONArray();
            JSONArray all = popups.optJSONArray("lamp");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject lamp = forApp(all.optJSONObject(i), req);
                if (lamp != null) {
                    lamps.put(lamp);
                }
            }
            return req.reply(new JSONObject().put("errno", 0).put("data", data.put("lamp", lamps)));
        });
        s.register("/tui/diaoyongqi", req -> {
            // the partner plugins that serve the target page's host, each told which game calls it
            String host = java.net.URI.create(req.param("furl")).getHost();
            JSONArray list = new JSONArray();
            JSONArray plugins = s.data().content("union_plugins").optJSONArray("plugins");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                JSONObject p = plugins.getJSONObject(i);
                if (p.optString("host").equals(host)) {
                    list.put(new JSONObject(p.toString()).put("pname", req.param("pname")));
                }
            }
            return new JSONObject().put("errno", 0).put("data", new JSONObject().put("list", list)).toString();
        });
        s.register(UPDATE_PATH, req -> {
            JSONObject latest = s.data().content("updates").optJSONObject(req.param("pkg"));
            boolean newer = latest != null && latest.optInt("version_code") > Integer.parseInt(req.param("vc"));
            return (newer ? new JSONObject(latest.toString()) : new JSONObject()).put("update", newer).toString();
        });
        s.register("/mobile/get_app_notice.json", req -> inner(new JSONObject().put("error_code", 0)
                .put("notice", new JSONObject().put("title", "公告").put("content", "app " + req.param("app_key"))))
                .toString());

        s.register("/feedback/faq.json", req -> inner(new JSONObject().put("error_code", 0)
                .put("faqs", new JSONArray().put(new JSONObject().put("id", "1")
                        .put("title", "如何联系客服？").put("content", "在客服页提交问题即可。")))).toString());
        s.register("/feedback/add.json", SupportEndpoints::addFeedback);
        s.register("/feedback/my_list.json", req -> {
            JSONArray list = new JSONArray();
            // Only the first page (id 0) has threads; paging further gives none.
            if ("0".equals(req.param("id"))) {
                List<JSONObject> mine = threads.get(req.param("user_id"));
                for (int i = mine == null ? -1 : mine.size() - 1; i >= 0; i--) {
                    list.put(mine.get(i));
                }
            }
            return inner(new JSONObject().put("threads", list)).toString();
        });
        s.register("/feedback/detail.json", req -> {
            JSONArray posts = new JSONArray();
            for (List<JSONObject> mine : threads.values()) {
                for (JSONObject t : mine) {
                    if (req.param("id").equals(String.valueOf(t.getInt("id")))) {
                        posts.put(new JSONObject().put("id", t.getInt("id")).put("time", t.getString("time"))
                                .put("content", t.getString("content")).put("type", 1).put("atta_url", ""));
                    }
                }
            }
            return inner(new JSONObject().put("posts", posts).put("last_id", 0).put("more", 0)).toString();
        });

        s.register("/msg/get_latest.json", req -> inner(messageList(req.param("user_id"), true)
                .put("new_cnts", new JSONObject().put("customer_service", 0))).toString());
        s.register("/msg/get_list.json", req -> inner(messageList(req.param("user_id"), false)).toString());
        s.register("/msg/mark.json", req -> {
            List<JSONObject> mine = userMessages(req.param("user_id"));
            for (String id : req.param("msg_ids").split(",")) {
                for (JSONObject m : mine) {
                    if (m.getString("id").equals(id)) {
                        m.put("status", 3);
                    }
                }
            }
            return new JSONObject().put("error_code", 0).toString();
        });
    }

    /**
     * The body with an error_code. The SDK reads these through OkHttpExecuter, which wraps a body
     * as {"error_code","error_msg","content":body} itself.
     */
    private static JSONObject inner(JSONObject content) throws Exception {
        if (!content.has("error_code")) {
            content.put("error_code", 0);
        }
        return content;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String addFeedback(StubServer.Request req) throws Exception {
        String content = req.param("content");
        if (content.trim().isEmpty()) {
            return new JSONObject().put("error_code", 1).put("error", "内容不能为空").toString();
        }
        List<JSONObject> mine = threads.computeIfAbsent(req.param("user_id"), k -> new ArrayList<JSONObject>());
        synchronized (threads) {
            int id = 1;
            for (List<JSONObject> l : threads.values()) {
                id += l.size();
            }
            // status 2: waiting for a reply
            mine.add(new JSONObject().put("id", id).put("time", now()).put("content", content)
                    .put("phone", req.param("phone")).put("status", 2));
        }
        return inner(new JSONObject().put("is_ok", "1")).toString();
    }

    /** Two notices per user, unread (status 2) until marked. */
    private static List<JSONObject> userMessages(String userId) {
        return messages.computeIfAbsent(userId, k -> {
            List<JSONObject> l = new ArrayList<JSONObject>();
            try {
                for (int i = 1; i <= 2; i++) {
                    l.add(new JSONObject().put("id", userId + "-" + i).put("title", "系统消息" + i)
                            .put("content", "消息内容" + i).put("time", now()).put("status", 2)
                            .put("type", "notice").put("url", ""));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return l;
        });
    }

    private static JSONObject messageList(String userId, boolean unreadOnly) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject m : userMessages(userId)) {
            if (!unreadOnly || m.getInt("status") != 3) {
                list.put(m);
            }
        }
        return new JSONObject().put("error_code", 0).put("more", 0).put("msgs", list);
    }

    private static final String CONTAINER = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";

    /** A popup entry of the data as sent to the asking game: null when it names another app id. */
    private static JSONObject forApp(JSONObject entry, StubServer.Request req) throws Exception {
        if (entry == null || (entry.has("appid") && !entry.getString("appid").equals(req.param("appid")))) {
            return null;
        }
        return new JSONObject(entry.toString());
    }

    private static JSONObject profile(StubServer s, StubServer.Request req) throws Exception {
        StubData.Account user = s.data().accountOfToken(req.params.get("access_token"));
        JSONObject data = new JSONObject().put("user_id", user == null ? "" : user.qid);
        // user_info only for a signed-in user: the personal centre shows the login prompt without it
        if (user != null) {
            data.put("user_info", new JSONObject().put("account_id", user.qid).put("nickname", user.name)
                    .put("head_url", "").put("url", s.baseUrl() + "/vip.example/me"));
        }
        String[] types = {"wallet", "gift", "service", "friend", "float_shop", "bbs"};
        JSONArray items = new JSONArray();
        for (String type : types) {
            JSONObject item = new JSONObject().put("type", type).put("url", s.baseUrl() + "/page.example/" + type);
            if ("service".equals(type)) {
                // customer service opens in the asking game's own SDK screen
                item.put("package_name", req.param("pkg")).put("activity_name", CONTAINER).put("app_name", req.param("pkg"));
            }
            items.put(item);
        }
        data.put("items", items);
        data.put("benefits", new JSONArray().put(new JSONObject().put("id", "b1").put("type", "float_gift")
                .put("title", "新手礼包").put("desc", "登录即领").put("url", s.baseUrl() + "/page.example/gift")
                .put("state", "1")));
        return new JSONObject().put("errno", 0).put("data", data);
    }
}
