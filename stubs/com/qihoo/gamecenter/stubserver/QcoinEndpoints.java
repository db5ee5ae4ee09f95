/*
 * Stand-in for the Q-coin pay module's servers (com.zentero.qcoinpay ApiUrls and the framework's
 * UserConnection): order details and balance pay, the mobile pay password and binding a mobile
 * with an SMS code, and the safe-pay keyboard's token service (TokenKeyboardView). Orders are made
 * by the cashier's coin order (forOrder) or a test (newOrder); the balance is the account's one in
 * StubData. A balance payment stays unpaid until the test marks the order paid in StubData, even
 * with the right password and enough balance.
 */
package com.qihoo.gamecenter.stubserver;

import com.zentero.qcoinpay.utils.HexMd5;
import com.zentero.qcoinpay.utils.SignUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class QcoinEndpoints {

    /** A Q-coin order as the pay page sees it. */
    public static final class QcoinOrder {
        public final String token;
        public final String secKey;
        public final StubData.Order order;
        public final String amount;

        QcoinOrder(String token, String secKey, StubData.Order order, String amount) {
            this.token = token;
            this.secKey = secKey;
            this.order = order;
            this.amount = amount;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, QcoinOrder> ORDERS = new ConcurrentHashMap<String, QcoinOrder>();
    /** Bound mobile per qid. */
    private static final Map<String, String> PHONES = new ConcurrentHashMap<String, String>();
    /** Tokens handed out for a checked SMS code, per qid. */
    private static final Map<String, String> SMS_TOKENS = new ConcurrentHashMap<String, String>();
    /** Tokens handed out for a checked mobile pay password (keyboard token, verify): token -> qid. */
    private static final Map<String, String> PWD_TOKENS = new ConcurrentHashMap<String, String>();

    private QcoinEndpoints() {
    }

    /** Makes an order of amount (yuan) for qid. */
    public static QcoinOrder newOrder(String qid, String amount) {
        return forOrder(StubServer.get().data().createOrder(qid, Math.round(Double.parseDouble(amount) * 100), "qcoin", ""));
    }

    /** The pay page's token and seckey for an order in StubData. */
    static QcoinOrder forOrder(StubData.Order order) {
        QcoinOrder q = new QcoinOrder(randomHex(16), randomHex(16), order, yuan(order.amount));
        ORDERS.put(q.token, q);
        return q;
    }

    /** The order of a coin pay page's token, or null. */
    public static StubData.Order order(String token) {
        QcoinOrder q = ORDERS.get(token);
        return q == null ? null : q.order;
    }

    public static void setMobilePwd(String qid, String pwd) {
        StubServer.get().data().setMobilePwd(qid, pwd);
    }

    public static String mobilePwd(String qid) {
        return StubServer.get().data().mobilePwd(qid);
    }

    public static String boundPhone(String qid) {
        return PHONES.get(qid);
    }

    public static void setBoundPhone(String qid, String phone) {
        PHONES.put(qid, phone);
    }

    static void register(final StubServer s) {
        final StubData d = s.data();

        // ---- pay API: {"result_code","result_msg","record"}, signed with the order's seckey
        s.register("/qcoin/order_info", req -> {
            QcoinOrder q = ORDERS.get(req.param("token"));
            String bad = checkOrderSign(req, q);
            if (bad != null) {
                return bad;
            }
            String qid = q.order.qid;
            JSONObject record = new JSONObject()
                    .put("logName", qid)
                    .put("balance", yuan(d.coinBalance(qid)))
                    .put("rec_amount", q.amount)
                    .put("support_bank", "MOBILE_QCOIN")
                    .put("hasmobilepwd", d.mobilePwd(qid) != null ? "Y" : "N")
                    .put("haspaypwd", "N")
                    .put("fsetpwdtype", "mobile")
                    .put("qid", qid)
                    .put("qcookie", "q" + qid)
                    .put("tcookie", "t" + qid)
                    .put("user_bindphone", PHONES.containsKey(qid) ? PHONES.get(qid) : "")
                    .put("ts", String.valueOf(System.currentTimeMillis()));
            record.put("sign", sign(record, q.secKey));
            return result("0000", "", record);
        });
        s.register("/qcoin/pay", req -> {
            QcoinOrder q = ORDERS.get(req.param("token"));
            String bad = checkOrderSign(req, q);
            if (bad != null) {
                return bad;
            }
            String pwd = d.mobilePwd(q.order.qid);
            if (pwd == null || !pwd.equals(req.param("yaphonepwd"))) {
                return result("8805", "支付密码错误", null);
            }
            if (d.coinBalance(q.order.qid) < q.order.amount) {
                return result("8806", "Q币余额不足", null);
            }
            if (!q.order.isPaid()) {
                return result("8807", "支付未完成", null);
            }
            return result("0000", "", new JSONObject().put("mer_trade_code", q.order.orderId));
        });
        s.register("/qcoin/send_sms", req -> {
            QcoinOrder q = ORDERS.get(req.param("token"));
            String bad = checkOrderSign(req, q);
            if (bad != null) {
                return bad;
            }
            d.sendSmsCode(req.param("phone"));
            return new JSONObject(result("0000", "", null)).put("smscodelen", 6).toString();
        });

        // ---- mobile pay password API: the same answer shape, signed with SignUtil's key
        s.register("/mpwd/check_online", req -> secure(req, () -> {
            String phone = PHONES.get(req.param("qid"));
            return new JSONObject().put("case", phone != null ? "mobile" : "none").put("mobile", phone == null ? "" : phone);
        }));
        s.register("/mpwd/check_online_bind", req -> secure(req, () -> new JSONObject()
                .put("has_ucmobile", PHONES.containsKey(req.param("qid")) ? "Y" : "N").put("has_ucemail", "N")));
        s.register("/mpwd/query_pwd", req -> secure(req, () -> new JSONObject()
                .put("yaphonepwd", d.mobilePwd(req.param("qid")) != null ? "Y" : "N")));
        s.register("/mpwd/create_order", req -> secure(req, () -> new JSONObject().put("trade_id",
                d.createOrder(req.param("qid"), Math.round(Double.parseDouble(req.param("pay_amount")) * 100), "qcoin", "")
                        .orderId)));
        s.register("/mpwd/sms_send", req -> secure(req, () -> {
            d.sendSmsCode(req.param("mobile"));
            return new JSONObject().put("captcha_len", 6);
        }));
        s.register("/mpwd/sms_verify", req -> {
            if (!d.checkSmsCode(req.param("mobile"), req.param("captcha_code"))) {
                return result("1101", "验证码错误", null);
            }
            String token = randomHex(8);
            SMS_TOKENS.put(req.param("qid"), token);
            return secure(req, () -> new JSONObject().put("token", token));
        });
        s.register("/mpwd/set", req -> {
            String qid = req.param("qid");
            if (!req.param("phonepwd").equals(req.param("re_phonepwd"))) {
                return result("2546", "两次输入的密码不一致", null);
            }
            if ("Y".equals(req.param("reset_flag")) && !req.param("token").equals(SMS_TOKENS.get(qid))
                    && !qid.equals(PWD_TOKENS.remove(req.param("token")))) {
                return result("1102", "验证已过期，请重新验证", null);
            }
            return secure(req, () -> {
                d.setMobilePwd(qid, req.param("phonepwd"));
                SMS_TOKENS.remove(qid);
                return new JSONObject();
            });
        });
        s.register("/mpwd/verify", req -> {
            String bad = checkMobilePwd(req.param("qid"), req.param("phonepwd"));
            return bad != null ? bad : secure(req, () -> new JSONObject().put("token", pwdToken(req.param("qid"))));
        });
        // the safe-pay keyboard's token service: the typed password of the signed-in qid, checked
        // like /mpwd/verify; the cashier's "mixpay" scene reads the token wrapped as {"balancePay"}
        s.register("/keyboard/token", req -> {
            String qid = req.param("qid");
            if (qid.isEmpty()) {
                return result("1008", "登录已失效，请重新登录", null);
            }
            String bad = checkMobilePwd(qid, req.param("pwd"));
            String token = bad == null ? pwdToken(qid) : null;
            return bad != null ? bad : result("0000", "", new JSONObject().put("token", "mixpay".equals(req.param("scene"))
                    ? new JSONObject().put("balancePay", token).toString() : token));
        });

        // ---- user centre: {"errno","errmsg","data"}
        s.register("/uc/check_mobile", req -> PHONES.containsValue(req.param("mobile"))
                ? uc(1037, "该手机号已绑定其他账号", null) : uc(0, "", null));
        s.register("/uc/send_sms", req -> {
            d.sendSmsCode(req.param("mobile"));
            return uc(0, "", null);
        });
        s.register("/uc/bind_mobile", req -> {
            if (!d.checkSmsCode(req.param("mobile"), req.param("smscode"))) {
                return uc(1101, "验证码错误", null);
            }
            PHONES.put(req.param("qid"), req.param("mobile"));
            // the same user centre as the passport: a sign-in account of that qid has the phone bound too
            StubData.Account a = d.accountOfQid(req.param("qid"));
            if (a != null) {
                d.bindPhone(a, req.param("mobile"));
            }
            return uc(0, "", null);
        });
        s.register("/uc/user_rd", req -> uc(0, "", new JSONObject().put("rd", randomHex(8))));
    }

    /** null when pwd is qid's mobile pay password, else the failure answer. */
    private static String checkMobilePwd(String qid, String pwd) throws Exception {
        String set = mobilePwd(qid);
        if (set == null) {
            return result("2537", "未设置手机支付密码", null);
        }
        return set.equals(pwd) ? null : result("2545", "支付密码错误", null);
    }

    private static String pwdToken(String qid) {
        String token = randomHex(8);
        PWD_TOKENS.put(token, qid);
        return token;
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private interface Record {
        JSONObject get() throws Exception;
    }

    /** Checks the signed-in user and SecureHttpRequest's signature, then answers the record. */
    private static String secure(StubServer.Request req, Record record) throws Exception {
        if (req.param("qid").isEmpty()) {
            return result("1008", "登录已失效，请重新登录", null);
        }
        List<String> keys = new ArrayList<String>(req.params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            String v = req.params.get(k);
            if (!"sign".equals(k) && !k.isEmpty() && v != null && !v.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(k).append('=').append(v);
            }
        }
        if (!SignUtil.getSign(sb.toString()).equals(req.param("sign"))) {
            return result("1009", "签名错误", null);
        }
        return result("0000", "", record.get());
    }

    private static String checkOrderSign(StubServer.Request req, QcoinOrder q) throws Exception {
        if (q == null) {
            return result("4001", "订单不存在", null);
        }
        JSONObject params = new JSONObject();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return sign(params, q.secKey).equals(req.param("sign")) ? null : result("1009", "签名错误", null);
    }

    /** md5hex of the sorted "k=v&k=v" of the fields, followed by key. */
    private static String sign(JSONObject fields, String key) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (java.util.Iterator<String> it = fields.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(k).append('=').append(fields.getString(k));
        }
        return HexMd5.md5Hex(sb.append(key).toString());
    }

    private static String result(String code, String msg, JSONObject record) throws Exception {
        JSONObject json = new JSONObject().put("result_code", code).put("result_msg", msg).put("err_show_type", "");
        if (record != null) {
            json.put("record", record);
        }
        return json.toString();
    }

    private static String uc(int errno, String msg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("errno", errno).put("errmsg", msg);
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
