/*
 * Stand-in for the SDK's servers (sign-in, billing, config and content hosts), which cannot be
 * reached here. It runs the JDK's com.sun.net.httpserver on a loopback port and answers from its
 * own data file (data.json beside this file) and from what it was sent.
 *
 * Start: int port = StubServer.start(); it sets the system property "sdk.server" to
 * "127.0.0.1:port" (and "qhstat.server" to StatEndpoints' collector, "updatesdk.server" to the
 * update check in SupportEndpoints). The SDK's HTTP layers (OkHttpExecuter, OkHttpClientHolder, zentero's
 * HttpRequestTask) read that property and send "https://host/path?q" as
 * "http://127.0.0.1:port/host/path?q", so the host arrives as the first path segment.
 *
 * Adding endpoints: write a class in this package with a static register(StubServer s) that calls
 * s.register("/path", handler) once per path (path without host; a leading version segment such
 * as "/10" may be left out, the lookup drops leading segments until a path matches), and add one
 * line calling it in registerAll() below. A handler gets a Request (host, path, params from query
 * and form body, plus those sealed in "signid"/"d" under the DES key sent RSA-encrypted as
 * "rkey"/"k") and returns the body text (cookies it adds to req.cookies go out as Set-Cookie). For an endpoint whose SDK caller decrypts the answer
 * (fetchWithDesKey, SignedRequest), return req.reply(json): it encrypts with that DES key when the
 * SDK sent "rkey". Otherwise return json.toString().
 * Sign-in and billing state live in StubData (accounts, SMS codes, tokens, orders).
 */
package com.qihoo.gamecenter.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StubServer {
    /** The setting read by the SDK's HTTP layers. */
    public static final String PROPERTY = "sdk.server";

    /** Private half of the key pair made by this project (public half: RsaUtil.PUBLIC_KEY). */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgEAAoGBAMn6p2nSuDxDD4MBS55UeRzfaC7e3QOreoOxaBiZjWTtPp2OIyxrV4Jjc+/S07yZMDdLOFRJIVAvxvXv+sWSYf/CLY7Eo12EBjXs/tDSAq96rUNbM61wEp0Dgz7wpxf7+WgymTngiQ47cPz1uecFPWb4bV1W7zdWRrsbOz9RiWV1AgMBAAECgYBPTolPxvqqRtafZPHRMHABw0MALGfx2fIYJZ+vERPwziro6HetKFTLEMvkHg8fnbLN804h4jkfaDMiPGFmFG0/sZ0pWkMm3yHzugz2JFaGoe0+kHVRK+Gb000nWzicgy+S8vSVwR9KesivlztmRnfAP0I8YfP6X1544JndA99gYQJBAPC8P0k/auTEG4BhtxBCZlrRF57RNENj46VmyqZ30uPidS1ylwA3euqbIsfd6Oxkertj2StBF5TG3KuCiHSFTW0CQQDWyUswp1YXrKQg+s/T8yvr8OXzjyen9EurHwtSReAH+4KwPJrhdlaj5vMe0U2TUiA/hPp763E1jt5WEUIVK5spAkEAiNvcdr3w/UFoCSKEOmAlZHf+n7F7rtw47S11BBKW+CskRsQgiGUCIiI0McA8zTeKdsIbEnYc+93aUj8RaHzoOQJBAIHrfLnPXnoviZARZokUPGsZal7rJtenI+Y8fwKjFaJ+dkzYO+9JP5sg5cqsXDpSoQMLEuDGR9JXuxFgmxJnMBECQEU05tKtPxE1+R1rFgfPQlNZDa2yx07XKSPqudG4U2z8Tsh/wEXwxUKDJnN7WGBFBLPqImcrJZhK2UX6G+Kkwwo=";

    public interface Handler {
        String handle(Request req) throws Exception;
    }

    private static StubServer instance;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final java.util.Set<String> asked = ConcurrentHashMap.newKeySet();
    private final StubData data;
    private HttpServer http;

    private StubServer(StubData data) {
        this.data = data;
        registerAll();
    }

    /** The one registration point: one line per endpoint class. */
    private void registerAll() {
        StartupEndpoints.register(this);
        SupportEndpoints.register(this);
        PayEndpoints.register(this);
        QcoinEndpoints.register(this);
        LoginEndpoints.register(this);
        StatEndpoints.register(this);
    }

    /** Starts the stand-in once, points the SDK at it and returns its port. */
    public static synchronized int start() throws IOException {
        if (instance == null) {
            StubServer s = new StubServer(StubData.load());
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.http.createContext("/", s.new Dispatcher());
            s.http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.http.start();
            instance = s;
        }
        int port = instance.http.getAddress().getPort();
        System.setProperty(PROPERTY, "127.0.0.1:" + port);
        System.setProperty("qhstat.server", "http://127.0.0.1:" + port + "/stat" + StatEndpoints.PATH);
        System.setProperty("updatesdk.server", "http://127.0.0.1:" + port + "/update.example" + SupportEndpoints.UPDATE_PATH);
        return port;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
            System.clearProperty(PROPERTY);
            System.clearProperty("qhstat.server");
            System.clearProperty("updatesdk.server");
        }
    }

    public static StubServer get() {
        return instance;
    }

    public StubData data() {
        return data;
    }

    /** This server's own base URL, for links it hands out (pictures, pages). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Whether the SDK has asked this server for that host and path (for tests). */
    public boolean asked(String path) {
        return asked.contains(path);
    }

    public void register(String path, Handler handler) {
        handlers.put(path, handler);
    }

    private Handler find(String path) {
        String p = path;
        while (true) {
            Handler h = handlers.get(p);
            if (h != null) {
                return h;
            }
            int next = p.indexOf('/', 1);
            if (next < 0) {
                return null;
            }
            p = p.substring(next);
        }
    }

    private class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int status = 200;
            String body;
            Request req = null;
            try {
                req = new Request(ex);
                asked.add(req.host + req.path);
                Handler h = find(req.path);
                if (h == null) {
                    status = 404;
                    body = "{\"errno\":404,\"errmsg\":\"no stand-in for " + req.path + "\"}";
                } else {
                    body = h.handle(req);
                }
            } catch (Exception e) {
                status = 500;
                body = "{\"errno\":500,\"errmsg\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
            byte[] out = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Cache-Control", "no-store");
            if (req != null && !req.cookies.isEmpty()) {
                ex.getResponseHeaders().put("Set-Cookie", req.cookies);
            }
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        }
    }

    /** One request as the SDK sent it, with its encrypted parts opened. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String remoteIp;
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public final String body;
        /** DES key the SDK sent RSA-encrypted as "rkey" (or "k"); null when none was sent. */
        public final String desKey;
        /** Cookies a handler sets with its answer (sent as Set-Cookie headers). */
        public final java.util.List<String> cookies = new java.util.ArrayList<String>();

        Request(HttpExchange ex) throws Exception {
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            int cut = raw.indexOf('/', 1);
            host = cut < 0 ? raw.substring(1) : raw.substring(1, cut);
            path = cut < 0 ? "/" : raw.substring(cut);
            remoteIp = ex.getRemoteAddress().getAddress().getHostAddress();
            for (Map.Entry<String, java.util.List<String>> e : ex.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            body = readAll(ex.getRequestBody());
            String type = headers.get("content-type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(body, params);
            }
            String rsa = params.containsKey("rkey") ? params.get("rkey") : params.get("k");
            desKey = rsa == null ? null : rsaDecryptOrNull(rsa);
            // The signed query that UserConfigTask-style requests send DES-encrypted as "d", and
            // the sign plus secret params that RequestUtils/SignedRequest send as "signid".
            for (String sealed : new String[] {"d", "signid"}) {
                if (desKey != null && params.containsKey(sealed)) {
                    parseQuery(desDecrypt(params.get(sealed), desKey), params);
                }
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The answer as the SDK reads it: DES+Base64 under the request's key when it sent "rkey". */
        public String reply(JSONObject json) throws Exception {
            String text = json.toString();
            return params.containsKey("rkey") && desKey != null ? desEncrypt(text, desKey) : text;
        }
    }

    static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Opens what RsaUtil.rsaEncrypt sealed with the project's public key. */
    public static String rsaDecrypt(String base64) throws Exception {
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A "k" that is no sealed key (a plain param of that name) gives null. */
    private static String rsaDecryptOrNull(String base64) {
        try {
            return rsaDecrypt(base64);
        } catch (Exception e) {
            return null;
        }
    }

    /** DES/CBC with the key as IV, as the SDK's Crypto and DesUtil use it. */
    public static String desEncrypt(String text, String key) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String desDecrypt(String base64, String key) throws Exception {
        return new String(des(Cipher.DECRYPT_MODE, key).doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static Cipher des(int mode, String key) throws Exception {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "DES"), new IvParameterSpec(k));
        return c;
    }
}
