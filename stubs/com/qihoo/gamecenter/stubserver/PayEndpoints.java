/*
 * Stand-in for the SDK's billing and wallet servers (pay types, 360-coin balance, coupons, pay
 * password state, bound bank cards, Alipay withholding sign state, order creation, order status, pay
 * history, pay guides, the after-pay ad). Orders
 * are created in StubData and stay unpaid; the status answer says so ("still paying", 11) unless a
 * test marked the order paid through StubData.markPaid.
 */
package com.qihoo.gamecenter.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayEndpoints {

    public static void register(final StubServer s) {
        final StubData d = s.data();

        // pay types of the cashier (GetPayTypeTask)
        s.register("/page/mobile_config_v3.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("last_modified", 0)
                .put("recharge", new JSONObject().put("options", new JSONArray().put("10").put("50").put("100")))
                .put("records", new JSONArray()
                        .put(payType("zfb", "Alipay", "去支付宝付款"))
                        .put(payType("MOBILE_WEIXIN", "WeChat", "去微信付款"))
                        .put(payType("BANK_QUICKPAY", "Bank card", "立即支付"))
                        .put(payType("MOBILE_CARD", "Recharge card", "立即付款"))
                        .put(payType("360bi", "Coin balance", "立即支付")))));

        // coin balance (BalanceTask): the account's balance in StubData, in whole yuan
        s.register("/internal/pay_user_balance_v2.json", req -> envelope(req, new JSONObject()
                .put("error_code", 0).put("timestamp", System.currentTimeMillis() / 1000)
                .put("balance", d.coinBalance(req.param("user_id")) / 100)));

        // coupons (QueryCouponTask, QueryCouponTotalTask): the stand-in gives out none
        s.register("/coupon/query.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("time", String.valueOf(System.currentTimeMillis() / 1000)).put("coupons", new JSONArray())));
        s.register("/coupon/query_total.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("valid_coupons", "0")
                .put("total_coupon", new JSONObject().put("1", "0").put("2", "0").put("3", "0"))));
        // coupon exchange (CouponExchangeTask): no code is valid here
        s.register("/coupon/exchange", req -> envelope(req, new JSONObject().put("errno", 1)
                .put("errmsg", "invalid code " + req.param("code")).put("time", "")));

        // pay password state (QueryMobilePwdTask): the account's in StubData
        s.register("/mobile/query_mobilepwd.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("has_mobilepwd", d.mobilePwd(req.param("user_id")) != null ? 1 : 0)
                .put("has_qcoinpwd", d.qcoinPay(req.param("user_id")))));

        // recharge activities (RechargeActConfigTask): none running
        s.register("/act/get_config.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("data", new JSONObject())));

        // bound bank cards (BindCardsTask) and card limits (QueryRiskLimitTask): no card is bound
        s.register("/bankpay/get_bind_cards.json", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("cards", new JSONArray())));

        // order creation: the same answer for the cashier's order URL (Alipay/WeChat through
        // RecordQueryTask) and the card/coin order tasks. The order is created unpaid.
        StubServer.Handler order = req -> {
            long amount = parseLong(req.param("amount"));
            String qid = req.param("user_id");
            if (qid.isEmpty() || amount <= 0) {
                return envelope(req, new JSONObject().put("error_code", 1).put("error", "bad order"));
            }
            StubData.Order o = d.createOrder(qid, amount, req.param("product_name"), req.param("app_order_id"));
            String bank = req.param("bank_code");
            JSONObject c = new JSONObject().put("order_id", o.orderId);
            String payUrl = s.baseUrl() + "/pay.example/qrpay?order_id=" + o.orderId;
            if ("zfb".equalsIgnoreCase(bank) || "MOBILE_ZFB".equalsIgnoreCase(bank) || "ZFB_M2ID".equalsIgnoreCase(bank)) {
                c.put("code", "success").put("paydata", "order_id=" + o.orderId + "&total_fee=" + amount);
            } else if ("WEIXIN_QRCODE".equalsIgnoreCase(bank)) {
                // QRPayView encodes paydata, the order's pay page, as the code the player scans
                c.put("code", "success").put("paydata", payUrl);
            } else if ("YY_ALIPAYQRCODE".equalsIgnoreCase(bank)) {
                // the Alipay tab reads the same link as "result"
                c.put("code", "success").put("paydata", payUrl).put("error_code", 0).put("result", payUrl);
            } else if ("MOBILE_QCOIN".equalsIgnoreCase(bank)) {
                // a coin order goes to the coin pay page (token, seckey) when the SDK sends it there
                // (has_qcoinpwd) for an account with coin pay on; otherwise it stays unpaid and is
                // refused, as the SDK takes an order id with no record as paid
                if ("1".equals(req.param("has_qcoinpwd")) && d.qcoinPay(qid) == 1) {
                    QcoinEndpoints.QcoinOrder q = QcoinEndpoints.forOrder(o);
                    c.put("error_code", 0).put("record", new JSONObject().put("token", q.token).put("seckey", q.secKey));
                } else {
                    c = new JSONObject().put("error_code", 1).put("error", "请先设置支付密码");
                }
            } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bank)) {
                c.put("code", "S").put("paydata", new JSONObject().put("appid", "wx-stand-in")
                        .put("partnerid", "stand-in").put("prepayid", o.orderId).put("package", "Sign=WXPay")
                        .put("noncestr", o.orderId).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("sign", "").toString());
            } else {
                c.put("error_code", 0).put("status", 0).put("need_confirm_pay", 0).put("need_send_sms", 0)
                        .put("need_card_pwd", 0);
            }
            return envelope(req, c);
        };
        s.register("/internal/mobile_pay.json", order);
        s.register("/recharge/create_order.json", order);
        s.register("/simple/free_way_pay.json", order);

        // order status (PayStatusTask): 11 "still paying" until a test marked the order paid
        StubServer.Handler status = req -> {
            StubData.Order o = d.order(req.param("order_id"));
            if (o == null) {
                return envelope(req, new JSONObject().put("error_code", 0).put("status_code", 1)
                        .put("status_text", "no such order"));
            }
            return envelope(req, new JSONObject().put("error_code", 0)
                    .put("status_code", o.isPaid() ? 0 : 11)
                    .put("status_text", o.isPaid() ? "paid" : "unpaid")
                    .put("amount", o.amount).put("coupon_amount", 0));
        };
        s.register("/simple/mobile_pay_status.json", status);
        s.register("/internal/mobile_pay_status.json", status);

        // pay history (HistoryRecordTask): no finished payments
        s.register("/page/history_list_v2", req -> envelope(req, new JSONObject().put("error_code", 0)
                .put("total", 0).put("records", new JSONArray())));

        // Alipay withholding sign state (ZfbdkStatusTask): signed when data.json's zfb_signs maps the
        // user to an Alipay account, else the answer carries a sign link and no account
        s.register("/zfbpay/query_sign_status.json", req -> {
            String qid = req.param("user_id");
            String account = d.content("zfb_signs").optString(qid);
            return envelope(req, new JSONObject().put("error_code", 0).put("sign_data", new JSONObject()
                    .put("account_id", account).put("token", "")
                    .put("sign_url", account.isEmpty() ? s.baseUrl() + "/zfbpay/sign?user_id=" + qid : "")));
        });

        // after-pay ad (AdInfoTask, "rmb" in fen): the first of data.json's pay_ad.ads whose min_rmb
        // the amount reaches, else errno 1
        s.register("/popup/pay", req -> {
            JSONArray ads = d.content("pay_ad").optJSONArray("ads");
            long rmb = parseLong(req.param("rmb"));
            for (int i = 0; ads != null && i < ads.length(); i++) {
                if (rmb >= ads.getJSONObject(i).optLong("min_rmb")) {
                    return new JSONObject().put("errno", "0").put("data", ads.getJSONObject(i)).toString();
                }
            }
            return new JSONObject().put("errno", "1").put("errmsg", "no ad for " + rmb).toString();
        });

        // pay guide text per channel (PayGuideTask)
        s.register("/page/mobile_pay_guide.json", req -> envelope(req, new JSONObject().put("guide", "")));
    }

    private static JSONObject payType(String bankCode, String name, String action) throws Exception {
        return new JSONObject().put("bank_code", bankCode).put("name", name).put("money_type", 0)
                .put("min_money", 1).put("max_money", 5000000).put("tip", "").put("action_text", action)
                .put("tpl", "").put("more_tip", 0).put("rate", "1").put("default_money", 0)
                .put("coupon_switch", 1).put("qcoin_switch", 1).put("options", new JSONArray())
                .put("banks", new JSONArray());
    }

    /**
     * The answer body, DES-encrypted with the request's key when the SDK sent one. The SDK's HTTP
     * layer (OkHttpExecuter, HttpAgentImpl) wraps it as {"error_code","error_msg","content":body}
     * itself, so the body is the "content" its callers read.
     */
    private static String envelope(StubServer.Request req, JSONObject content) throws Exception {
        String text = content.toString();
        return req.desKey != null ? StubServer.desEncrypt(text, req.desKey) : text;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
