/*
 * Stand-in endpoints for the SDK's sign-in and real-name requests: the passport API
 * (login.passport.example/api.php?parad=..., methods UserIntf.login, CommonAccount.register,
 * checkAccountExist, getUserInfo, getSecurityInfo, sendSmsCode, the password and phone-bind
 * methods), the random name for a quick register (user/genname), the anti-addiction query
 * (user/check_authentication.json) and the real-name submit (internal/authentication_v2.json).
 * Accounts, tokens and SMS codes live in StubData; passwords are compared as the SDK sends them
 * (md5 of what the user typed); a password login also sets the Q and T cookies the SDK keeps as
 * its login state, and getUserInfo without an account answers the T cookie's owner with a new token
 * (the SDK's auto login). Real-name state is kept here per qid.
 */
package com.qihoo.gamecenter.stubserver;

import com.qihoo.gamecenter.sdk.common.http.PassportUrlBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class LoginEndpoints {
    private static final Map<String, String> REAL_NAMES = new ConcurrentHashMap<String, String>();
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private LoginEndpoints() {
    }

    /** The qid's verified name, or null (what a test reads after a real-name submit). */
    public static String realNameOf(String qid) {
        return REAL_NAMES.get(qid);
    }

    static void register(final StubServer s) {
        final StubData d = s.data();

        // Passport API: params DES-sealed in "parad", answer DES-sealed (res_mode=1).
        s.register("/api.php", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                String key = PassportUrlBuilder.getDecryptKey();
                Map<String, String> p = new HashMap<String, String>();
                StubServer.parseQuery(StubServer.desDecrypt(req.param("parad"), key), p);
                JSONObject answer = passport(d, p, req);
                return "1".equals(p.get("res_mode")) ? StubServer.desEncrypt(answer.toString(), key) : answer.toString();
            }
        });

        // 2052: real-name state of each qid the token's owner asks for
        s.register("/user/check_authentication.json", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                StubData.Account a = d.accountOfToken(req.param("access_token"));
                if (a == null) {
                    return new JSONObject().put("errno", 4010207).put("errmsg", "access_token invalid").toString();
                }
                JSONArray ret = new JSONArray();
                for (String qid : req.param("qids").split(",")) {
                    boolean verified = REAL_NAMES.containsKey(qid);
                    ret.put(new JSONObject().put("qid", qid).put("status", verified ? 1 : 0));
                }
                return new JSONObject().put("ret", ret).toString();
            }
        });

        // 260: real-name submit; the id number must be a valid resident id of an adult or minor
        s.register("/internal/authentication_v2.json", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                StubData.Account a = d.accountOfToken(req.param("access_token"));
                if (a == null) {
                    return new JSONObject().put("errno", 4010207).put("errmsg", "登录已过期，请重新登录").toString();
                }
                String name = req.param("realname");
                String id = req.param("idcard");
                if (name.isEmpty() || !validId(id)) {
                    return new JSONObject().put("errno", 4010301).put("errmsg", "身份信息不正确").toString();
                }
                REAL_NAMES.put(a.qid, name);
                return new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("data", new JSONObject().put("qid", a.qid).put("status", 1)).toString();
            }
        });

        // GAMEBOX_API_URL/user/genname? : a name no account has yet, for the random-account register
        s.register("/user/genname", new StubServer.Handler() {
            @Override
            public String handle(StubServer.Request req) throws Exception {
                String name;
                do {
                    name = "gc" + (10000000 + ThreadLocalRandom.current().nextInt(90000000));
                } while (d.find(name) != null);
                return req.reply(new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("data", new JSONObject().put("name", name)));
            }
        });
    }

    private static JSONObject passport(StubData d, Map<String, String> p, StubServer.Request req) throws Exception {
        String method = p.get("method");
        if ("UserIntf.login".equals(method)) {
            StubData.Account a = d.find(p.get("username"));
            if (a == null) {
                return error(5007, "帐号不存在");
            }
            String token = d.login(p.get("username"), p.get("password"));
            if (token == null) {
                return error(5009, "密码错误");
            }
            // the sign-in cookies: Q names the account, T is a token issued to it (checkable by accountOfToken)
            req.cookies.add("Q=" + a.qid + "; path=/");
            req.cookies.add("T=" + d.issueToken(a) + "; path=/");
            return new JSONObject().put("errno", 0).put("errmsg", "").put("user", user(a, token));
        }
        if ("CommonAccount.register".equals(method)) {
            String account = p.get("account");
            boolean phone = "2".equals(p.get("type"));
            if (phone && !d.checkSmsCode(account, p.get("smscode"))) {
                return error(1351, "验证码错误");
            }
            StubData.Account a = phone ? d.register(null, account, p.get("password")) : d.register(account, null, p.get("password"));
            if (a == null) {
                return error(1037, "帐号已被注册");
            }
            JSONObject data = new JSONObject().put("qid", a.qid).put("username", account)
                    .put("loginemail", "").put("password", p.containsKey("password") ? p.get("password") : "");
            String token = d.issueToken(a);
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).put("user", user(a, token));
        }
        if ("CommonAccount.checkAccountExist".equals(method)) {
            return d.find(p.get("account")) == null ? error(0, "") : error(1037, "帐号已被注册");
        }
        if ("CommonAccount.getUserInfo".equals(method)) {
            // by the account named, or (auto login with the kept cookies) by the account the T cookie was issued to
            boolean byCookie = !p.containsKey("account");
            StubData.Account a = byCookie ? d.accountOfToken(cookie(req, "T")) : d.find(p.get("account"));
            if (a == null) {
                return byCookie ? error(4010207, "登录已过期，请重新登录") : error(5007, "帐号不存在");
            }
            JSONObject info = byCookie ? user(a, d.issueToken(a)) : new JSONObject().put("qid", a.qid)
                    .put("username", a.name == null ? a.phone : a.name);
            info.put("secmobile", new JSONObject().put("number", a.phone == null ? "" : a.phone));
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", info);
        }
        if ("CommonAccount.sendSmsCode".equals(method)) {
            d.sendSmsCode(p.get("account"));
            return new JSONObject().put("errno", 0).put("errmsg", "").put("data", new JSONObject().put("vt", "1"));
        }
        JSONObject answer = accountMethods(d, p, req);
        return answer != null ? answer : error(5099, "unknown method " + method);
    }

    /**
     * Password and phone methods: findAccountPwd (new password by an SMS code sent to the phone),
     * mobileResetPassByToken (by a token issued to the phone's account), modifyAccountPwd (by the
     * old password), accountBind (phone by SMS code, for the signed-in account) and checkSmsOpRes
     * (phone by the text "op##randCode##from" the phone sent up to the gateway), and getSecurityInfo
     * (the signed-in account's bound phone, or none). Null for others.
     */
    private static JSONObject accountMethods(StubData d, Map<String, String> p, StubServer.Request req) throws Exception {
        String method = p.get("method");
        StubData.Account a = d.find(p.get("account"));
        if ("CommonAccount.findAccountPwd".equals(method) || "CommonAccount.mobileResetPassByToken".equals(method)
                || "CommonAccount.modifyAccountPwd".equals(method)) {
            if (a == null) {
                return error(1036, "帐号不存在");
            }
            if ("CommonAccount.findAccountPwd".equals(method) && !d.checkSmsCode(p.get("account"), p.get("smscode"))) {
                return error(1351, "验证码错误");
            }
            if ("CommonAccount.mobileResetPassByToken".equals(method) && d.accountOfToken(p.get("token")) != a) {
                return error(1352, "令牌无效");
            }
            if ("CommonAccount.modifyAccountPwd".equals(method) && !a.checkPassword(p.get("oldpwd"))) {
                return error(5009, "密码错误");
            }
            d.setPassword(a, p.containsKey("newpwd") ? p.get("newpwd") : p.get("password"));
            return error(0, "");
        }
        if ("CommonAccount.accountBind".equals(method) || "CommonAccount.checkSmsOpRes".equals(method)) {
            StubData.Account user = d.accountOfToken(cookie(req, "T"));
            String phone = "CommonAccount.accountBind".equals(method) ? p.get("account")
                    : d.senderOfSms(p.get("op") + "##" + p.get("randCode") + "##" + p.get("from"));
            if (user == null) {
                return error(1001, "请先登录");
            }
            if (phone == null) {
                return error(1020302, "等待上行短信");
            }
            if ("CommonAccount.accountBind".equals(method) && !d.checkSmsCode(phone, p.get("smscode"))) {
                return error(1351, "验证码错误");
            }
            if (!d.bindPhone(user, phone)) {
                return error(1108, "该手机号已绑定其他帐号");
            }
            return error(0, "").put("mobile", phone);
        }
        if ("CommonAccount.getSecurityInfo".equals(method)) {
            StubData.Account user = d.accountOfToken(cookie(req, "T"));
            return user == null ? error(1001, "请先登录")
                    : error(0, "").put("secmobile", user.phone == null ? "" : user.phone).put("secemail", "");
        }
        return null;
    }

    private static JSONObject user(StubData.Account a, String token) throws Exception {
        String name = a.name == null ? a.phone : a.name;
        JSONObject oauth = new JSONObject().put("access_token", token).put("expires_in", "36000");
        return new JSONObject().put("qid", a.qid).put("username", name).put("nickname", name)
                .put("qoauth_token", oauth.toString());
    }

    /** A cookie the SDK sent with the request ("Cookie: Q=...; T=..."), or null. */
    private static String cookie(StubServer.Request req, String name) {
        String header = req.headers.get("cookie");
        for (String c : header == null ? new String[0] : header.split(";")) {
            if (c.trim().startsWith(name + "=")) {
                return c.trim().substring(name.length() + 1);
            }
        }
        return null;
    }

    private static JSONObject error(int errno, String errmsg) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", errmsg);
    }

    private static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }
}
