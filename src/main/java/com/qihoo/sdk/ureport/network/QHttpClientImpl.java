package com.qihoo.sdk.ureport.network;

import com.qihoo.http.client2.OkHttpClientHolder;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * QHttpClient over HttpURLConnection, one background thread per request. Any answer, whatever its
 * status, goes to onFinish; an I/O failure goes to onFail (status -1).
 */
public class QHttpClientImpl implements QHttpClient {
    private static final int TIMEOUT_MS = 15000;

    public QHttpClientImpl() {
    }

    @Override
    public void execute(final String id, final String url, final String body, final RequestHandler handler) {
        new Thread("ureport-" + id) {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                QResponse response;
                boolean ok = false;
                try {
                    conn = (HttpURLConnection) new URL(OkHttpClientHolder.ServerRedirect.rewrite(url)).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] b = new byte[4096];
                        int n;
                        while ((n = in.read(b)) != -1) {
                            buf.write(b, 0, n);
                        }
                        in.close();
                    }
                    response = new QResponse(status, buf.toString("UTF-8"), null);
                    ok = true;
                } catch (Exception e) {
                    response = new QResponse(-1, null, e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                if (handler != null) {
                    if (ok) {
                        handler.onFinish(response, id);
                    } else {
                        handler.onFail(response, id);
                    }
                }
            }
        }.start();
    }
}
