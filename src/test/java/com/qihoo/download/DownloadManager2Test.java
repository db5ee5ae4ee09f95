package com.qihoo.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void jsDownloadEndsInInstallIntent() throws Exception {
        final byte[] apk = "not really an apk, but bytes to download".getBytes("UTF-8");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            // A page's JS download with the right MD5 ends in the system installer's intent.
            Application app = RuntimeEnvironment.getApplication();
            // The page's web view is on screen, as in the SDK's web pages, so what it posts runs.
            WebView web = new WebView(app);
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(web);
            SDKJsHandler js = new SDKJsHandler(web, (SDKJsHandler.JsProxy) Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[]{SDKJsHandler.JsProxy.class}, (p, m, a) -> null));
            js.newDownload(url, "com.game.example", Md5Util.md5OfBytes(apk), "game");
            Intent install = null;
            for (int i = 0; i < 100 && install == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                install = shadowOf(app).getNextStartedActivity();
                Thread.sleep(50);
            }
            assertNotNull("no install intent", install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(app.getPackageName() + ".QGameFileProvider", install.getData().getAuthority());
        } finally {
            server.stop(0);
        }
    }
}
