/*
 * Stand-in endpoints for the SDK's start-up requests: certificate update, misc (host) config, init
 * data, float config, user config and quit config. Each answers from data.json and from the request,
 * in the format the SDK's parser for it reads (HttpsCerUpdateTask, AccountUtils, PluggingConfig,
 * FloatInfoRequest, UserConfigTask, QuitInfoTask).
 */
package com.qihoo.gamecenter.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartupEndpoints {
    private StartupEndpoints() {
    }

    static void register(final StubServer s) {
        final StubData d = s.data();

        // GAMEBOX_API_URL/system/updatecertificate? : certificates newer than the client's version
        s.register("/system/updatecertificate", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject cert = d.content("certificate");
                String version = cert.optString("version");
                JSONObject result = new JSONObject().put("version", version);
                if (!version.equals(req.param("version"))) {
                    result.put("certificate", cert.optJSONObject("certificate"));
                }
                return req.reply(new JSONObject().put("errno", 0).put("ip", req.remoteIp)
                        .put("data", new JSONObject().put("result", result)));
            }
        });

        // misc_config.json : host/IP table, partner channels, no-password-pay list
        s.register("/mobile/misc_config.json", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject misc = d.content("misc_config");
                if (req.param("app_key").isEmpty()) {
                    return new JSONObject().put("error_code", 1).put("error_msg", "app_key missing").toString();
                }
                return new JSONObject().put("error_code", 0)
                        .put("dns", misc.has("dns") ? misc.get("dns") : new JSONObject())
                        .put("channel", misc.optJSONArray("channel"))
                        .put("no_pwd_pay", misc.optJSONArray("no_pwd_pay")).toString();
            }
        });

        // /base/init? : plugin init data; every plugin the client named is current here
        s.register("/base/init", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject init = new JSONObject(d.content("init").toString());
                JSONArray plugins = new JSONArray();
                for (String item : req.param("plugin").split(",")) {
                    String[] idVer = item.split("\\|");
                    if (idVer.length == 2) {
                        plugins.put(new JSONObject().put("module_id", Integer.parseInt(idVer[0].trim()))
                                .put("version", Integer.parseInt(idVer[1].trim())).put("is_upgrade", false)
                                .put("plugin_status", true).put("plugin_url", "").put("plugin_md5", ""));
                    }
                }
                init.put("plugin", plugins);
                return new JSONObject().put("errno", 0).put("errmsg", "").put("data", init).toString();
            }
        });

        // GAMEBOX_API_URL/popup/floatconf? : float ball icon and menu gates
        s.register("/popup/floatconf", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject fl = d.content("float");
                StubData.Account user = d.accountOfToken(req.params.get("access_token"));
                JSONObject icon = new JSONObject().put("show_float", fl.optInt("show_float", 1))
                        .put("icon_url", fl.optString("icon_url"));
                JSONObject data = new JSONObject().put("icon", icon)
                        // a red tip only for a signed-in user with unread messages
                        .put("redtip", user == null ? 0 : d.content("messages").optJSONArray(user.qid) == null ? 0 : 1)
                        .put("gate", fl.optJSONArray("gate") == null ? new JSONArray() : fl.optJSONArray("gate"));
                return req.reply(new JSONObject().put("errno", 0).put("errmsg", "").put("data", data));
            }
        });

        // user_config_v3 : module switches and the user's pay-password state
        s.register("/mobile/user_config_v3", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                if (req.param("user_id").isEmpty()) {
                    return new JSONObject().put("error_code", 4010201).put("error_msg", "no user").toString();
                }
                JSONObject uc = d.content("user_config");
                JSONObject sw = new JSONObject(uc.optJSONObject("switch") == null ? "{}" : uc.optJSONObject("switch").toString());
                String qid = req.param("user_id");
                sw.put("mobilepwd", new JSONObject().put("is_on", uc.optInt("mobilepwd_on")).put("limit_switch", uc.optInt("limit_switch"))
                        .put("hasmobilepwd", d.mobilePwd(qid) != null ? 1 : 0).put("hasqcoinpwd", d.qcoinPay(qid)));
                return new JSONObject().put("error_code", 0)
                        .put("credit_verify_amount", uc.optInt("credit_verify_amount", 20000))
                        .put("module_config", new JSONObject().put("switch", sw)).toString();
            }
        });

        // /9/popup/onexit? : quit dialog items, customer-service link
        s.register("/popup/onexit", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                JSONObject quit = d.content("quit");
                JSONArray list = new JSONArray();
                JSONArray items = quit.optJSONArray("onexitList");
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject it = new JSONObject(items.getJSONObject(i).toString());
                    if (!it.has("notice")) {
                        it.put("notice", new JSONArray());
                    }
                    list.put(it);
                }
                return req.reply(new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("time", System.currentTimeMillis() / 1000)
                        .put("data", new JSONObject().put("kefu", quit.optString("kefu")).put("onexitList", list)));
            }
        });
    }
}
