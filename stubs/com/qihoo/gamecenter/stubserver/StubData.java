/*
 * Stand-in for the state behind the SDK's sign-in and billing services: accounts (from data.json
 * and registered through the stand-in), SMS codes it sent, tokens it issued, orders and each
 * account's coin balance and pay-password state. Orders
 * stay unpaid; only a test's own call to markPaid changes that. Content endpoints read the rest of
 * data.json through content(name).
 */
package com.qihoo.gamecenter.stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubData {
    /** Optional setting: another data file than stubs/com/qihoo/gamecenter/stubserver/data.json. */
    public static final String DATA_PROPERTY = "sdk.server.data";

    public static class Account {
        public final String qid;
        public final String name;
        public volatile String phone;
        private volatile String passwordHash;

        Account(String qid, String name, String phone, String password) {
            this.qid = qid;
            this.name = name;
            this.phone = phone;
            this.passwordHash = hash(password);
        }

        public boolean checkPassword(String password) {
            return passwordHash.equals(hash(password));
        }
    }

    public static class Order {
        public final String orderId;
        public final String qid;
        public final long amount;
        public final String product;
        public final String appOrderId;
        volatile boolean paid;

        Order(String orderId, String qid, long amount, String product, String appOrderId) {
            this.orderId = orderId;
            this.qid = qid;
            this.amount = amount;
            this.product = product;
            this.appOrderId = appOrderId;
        }

        public boolean isPaid() {
            return paid;
        }
    }

    private final JSONObject content;
    private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> upSms = new ConcurrentHashMap<String, String>();
    private final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
    private final Map<String, Long> coinBalances = new ConcurrentHashMap<String, Long>();
    private final Map<String, String> mobilePwds = new ConcurrentHashMap<String, String>();
    private final AtomicLong nextId = new AtomicLong(100000001L);
    private final SecureRandom random = new SecureRandom();

    StubData(JSONObject content) {
        this.content = content;
        JSONArray list = content.optJSONArray("accounts");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject a = list.optJSONObject(i);
            register(a.optString("name"), a.optString("phone"), a.optString("password"));
        }
    }

    static StubData load() {
        String path = System.getProperty(DATA_PROPERTY, "stubs/com/qihoo/gamecenter/stubserver/data.json");
        try {
            return new StubData(new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return new StubData(new JSONObject());
        }
    }

    /** A section of the data file; an empty object when the file has none. */
    public JSONObject content(String name) {
        JSONObject o = content.optJSONObject(name);
        return o == null ? new JSONObject() : o;
    }

    // ---- sign-in

    /** Registers a name (or phone) with a password; null when the name or phone is taken. */
    public synchronized Account register(String name, String phone, String password) {
        if ((name != null && !name.isEmpty() && accounts.containsKey(name))
                || (phone != null && !phone.isEmpty() && accounts.containsKey(phone))) {
            return null;
        }
        Account a = new Account(String.valueOf(nextId.getAndIncrement()), name, phone, password);
        if (name != null && !name.isEmpty()) {
            accounts.put(name, a);
        }
        if (phone != null && !phone.isEmpty()) {
            accounts.put(phone, a);
        }
        return a;
    }

    public Account find(String nameOrPhone) {
        return nameOrPhone == null ? null : accounts.get(nameOrPhone);
    }

    /** Password sign-in: a new token, or null. */
    public String login(String nameOrPhone, String password) {
        Account a = find(nameOrPhone);
        return a != null && a.checkPassword(password) ? issueToken(a) : null;
    }

    /** "Sends" an SMS code to a phone; the code is kept until used. */
    public String sendSmsCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** The code last sent to a phone (what the phone's owner would read). */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks and uses up a code sent to the phone. */
    public boolean checkSmsCode(String phone, String code) {
        return code != null && smsCodes.remove(phone, code);
    }

    /** A new password for the account (as the SDK sends it). */
    public void setPassword(Account a, String password) {
        a.passwordHash = hash(password);
    }

    /** Binds a phone to an account; false when another account has it. */
    public synchronized boolean bindPhone(Account a, String phone) {
        Account owner = find(phone);
        if (owner != null && owner != a) {
            return false;
        }
        a.phone = phone;
        accounts.put(phone, a);
        return true;
    }

    /** An SMS the phone sent up to the SMS gateway (what the phone network would deliver). */
    public void receiveSms(String fromPhone, String text) {
        upSms.put(text, fromPhone);
    }

    /** The phone that sent this text to the gateway, or null. */
    public String senderOfSms(String text) {
        return upSms.get(text);
    }

    public String issueToken(Account a) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(a.qid).append('.');
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), a.qid);
        return sb.toString();
    }

    /** The account a token was issued to, or null. */
    public Account accountOfToken(String token) {
        return accountOfQid(token == null ? null : tokens.get(token));
    }

    /** The account with this qid, or null. */
    public Account accountOfQid(String qid) {
        for (Account a : accounts.values()) {
            if (a.qid.equals(qid)) {
                return a;
            }
        }
        return null;
    }

    // ---- billing

    public Order createOrder(String qid, long amount, String product, String appOrderId) {
        Order o = new Order(String.valueOf(System.currentTimeMillis()) + nextId.getAndIncrement(), qid, amount, product, appOrderId);
        orders.put(o.orderId, o);
        return o;
    }

    public Order order(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    /** The order placed for the game's order id, or null. */
    public Order orderFor(String appOrderId) {
        for (Order o : orders.values()) {
            if (o.appOrderId != null && o.appOrderId.equals(appOrderId)) {
                return o;
            }
        }
        return null;
    }

    /** For tests only: marks an order paid, as a real payment would. */
    public boolean markPaid(String orderId) {
        Order o = order(orderId);
        if (o != null) {
            o.paid = true;
        }
        return o != null;
    }

    // ---- coin balance

    /** The account's coin balance in fen: as last set, else data.json's coin_balances (qid -> fen), else 0. */
    public long coinBalance(String qid) {
        Long b = coinBalances.get(qid);
        return b != null ? b : content("coin_balances").optLong(String.valueOf(qid), 0);
    }

    public void setCoinBalance(String qid, long fen) {
        coinBalances.put(qid, fen);
    }

    // ---- pay passwords: data.json's pay_passwords (qid -> {"mobile": the mobile pay password,
    // "qcoin": 1 when coin pay is on with no password}); a mobile password set later replaces the data's

    /** qid's mobile pay password, or null when it has none. */
    public String mobilePwd(String qid) {
        String set = mobilePwds.get(String.valueOf(qid));
        return set != null ? set : payPasswords(qid).optString("mobile", null);
    }

    public void setMobilePwd(String qid, String pwd) {
        mobilePwds.put(qid, pwd);
    }

    /** 1 when qid may pay with its coin balance with no password (the SDK's qcoin_pwd_switch), else 0. */
    public int qcoinPay(String qid) {
        return payPasswords(qid).optInt("qcoin");
    }

    private JSONObject payPasswords(String qid) {
        JSONObject p = content("pay_passwords").optJSONObject(String.valueOf(qid));
        return p == null ? new JSONObject() : p;
    }

    static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
