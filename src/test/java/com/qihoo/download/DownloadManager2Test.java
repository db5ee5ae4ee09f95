package com.qihoo.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.update.download.DownloadTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void apkDownloadsAndCountsAsComplete() throws Exception {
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
            File dst = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.apk");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            DownloadTask task = DownloadManager2.getInstance().download(url, dst.getPath(), new DownloadNotifier());
            task.future.get();
            assertArrayEquals(apk, Files.readAllBytes(dst.toPath()));

            task.md5 = Md5Util.md5OfBytes(apk);
            assertTrue(new DownloadNotifier().checkDownloadedFile(task));
        } finally {
            server.stop(0);
        }
    }
}
