// Stand-in for the safe-pay keyboard SDK's token view (com.qihoo.safepay.keyboard.TokenKeyboardView),
// which no registry serves. getToken sends what was typed (getSec), the scene and the signed-in user
// to the keyboard's token service, reached as the SDK's other hosts through the "sdk.server" setting
// (the stand-in server's /keyboard/token), and hands its answer {"result_code","result_msg",
// "err_show_type","record":{"token"}} to the response handler (onSuccess(headers, json)) on the main
// thread; with no server or no answer the handler gets onFailed(-1).
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class TokenKeyboardView extends KeyboardView {
    private static final String TOKEN_PATH = "/keyboard.safepay.example/keyboard/token";

    public TokenKeyboardView(Context context) {
        super(context);
    }

    public void getToken(Context context, final Object handler, final String scene, final String qid, final String q,
            final String t) {
        final String pwd = getSec();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = request(scene, qid, q, t, pwd);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(handler, answer);
                    }
                });
            }
        }, "token-keyboard").start();
    }

    private static JSONObject request(String scene, String qid, String q, String t, String pwd) {
        String server = System.getProperty("sdk.server");
        if (server == null) {
            Log.i("TokenKeyboardView", "no token service for scene " + scene);
            return null;
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = ("scene=" + enc(scene) + "&qid=" + enc(qid) + "&q=" + enc(q) + "&t=" + enc(t) + "&pwd=" + enc(pwd))
                    .getBytes(StandardCharsets.UTF_8);
            conn = (HttpURLConnection) new URL("http://" + server + TOKEN_PATH).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                bos.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(new String(bos.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w("TokenKeyboardView", "token request failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void deliver(Object handler, JSONObject answer) {
        try {
            if (answer != null) {
                Method m = handler.getClass().getMethod("onSuccess", org.apache.http.Header[].class, Object.class);
                m.invoke(handler, new org.apache.http.Header[0], answer);
            } else {
                handler.getClass().getMethod("onFailed", int.class).invoke(handler, -1);
            }
        } catch (Exception e) {
            Log.w("TokenKeyboardView", "handler takes no answer: " + e);
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
