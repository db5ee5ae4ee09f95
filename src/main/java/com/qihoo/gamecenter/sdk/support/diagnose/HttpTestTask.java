/*
 * Checks that a host answers plain HTTP by opening a socket to port 80, sending a minimal GET for
 * the root path and reading until the server closes the connection. The full response and the time
 * it took are published through the base task's publish method, and any failure is published as an
 * error line instead. Result.success is set only when the whole exchange finishes; an empty host
 * or no network returns early with a message.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * @Description: 用于采集HTTP连接信息的诊断任务
 */
public class HttpTestTask extends DiagnosticTask {
    private static final String TAG = "HttpTestTask";

    // should be ip address or domain name, do not add protocol information.
    private String host;

    public HttpTestTask(String host) {
        this.host = host;
    }

    @Override
    protected Result execute() {
        SdkLogger.logDebug(TAG, "doExec entry!");
        Result result = new Result();

        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host\n";
            return result;
        }

        if (!hasNetwork()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        Socket socket = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            // Connecting happens in the constructor, so a DNS or connect failure throws here and
            // lands in the catch below with success still false.
            socket = new Socket(host, 80);
            // A read timeout of 15000 ms; a read that waits longer throws and is reported as an
            // error.
            socket.setSoTimeout(5000 * 3);

            // Get the output and input stream
            output = socket.getOutputStream();
            input = socket.getInputStream();
            publish(DEST_BOTH, "", "发送HTTP GET请求到: ", host, "\n");

            // Send HTTP GET request
            StringBuilder requestBuilder = new StringBuilder();
            // Connection: close asks the server to close after replying, which is what lets the
            // read loop below reach end of stream and stop.
            requestBuilder
                    .append("GET / HTTP/1.1\r\n")
                    .append("Host: ").append(host).append("\r\n")
                    .append("Connection: close\r\n")
                    .append("\r\n");

            // Start to request and measure time used.
            long timeUsed = System.currentTimeMillis();
            // timeUsed starts just before the write, so the figure covers sending, waiting and
            // reading the whole body.
            output.write(requestBuilder.toString().getBytes());
            output.flush();

            // Receive response
            byte[] buf = new byte[4096];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int n;
            while ( (n = input.read(buf)) > 0) {
                baos.write(buf, 0, n);
            }
            baos.toString();
            String content = new String(baos.toByteArray());

            timeUsed = System.currentTimeMillis() - timeUsed;

            publish(DEST_BOTH, "", "HTTP服务器响应（耗时：", timeUsed, "ms）:\n");
            publish(DEST_BOTH, "", content, "\n");
            result.success = true;

        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logDebug(TAG, "exec error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "exec error: ", e, "\n");
        } finally {
            if (output != null) {
                try { output.close(); } catch (Throwable ignore) {}
            }

            if (input != null) {
                try { input.close(); } catch (Throwable ignore) {}
            }

            if (socket != null) {
                try { socket.close(); } catch (Throwable ignore) {}
            }
        }

        return result;
    }
}
