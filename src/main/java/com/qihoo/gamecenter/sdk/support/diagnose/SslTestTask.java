/*
 * Probes which SSL/TLS versions a host accepts on port 443 by running one handshake per entry of
 * PROTOCOLS, in list order, each with a fresh context and socket. For a version the server agrees
 * to, every peer certificate's fields are published, and its PEM text goes to the stream only.
 * Errors inside one probe are caught and published there, so the remaining versions are still
 * tried; success reports that the loop finished, not that any version worked.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.utils.IoUtil;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.support.netdiag.task.DiagnosticTask;
import com.qihoo.http.LoggingTrustManager;

import java.net.InetSocketAddress;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * @Description: 检测SSL连接信息的诊断任务
 */
public class SslTestTask extends DiagnosticTask {
    private static final String TAG="SSLTestTask";

    /**
     * Order matters only for output: each version is tested and reported independently in this
     * order.
     */
    private static final String[] PROTOCOLS = {"SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2"};

    // should be ip address or domain name, do not add protocol information.
    private String host;

    /**
     * One trust manager instance is shared by every context this task creates.
     */
    private X509TrustManager trustManager;

    public SslTestTask(String host) {
        this.host = host;
        this.trustManager = new LoggingTrustManager();
    }

    @Override
    protected Result execute() {
        Result result = new Result();

        if (TextUtils.isEmpty(host)) {
            result.message = "未指定host";
            return result;
        }

        if (!hasNetwork()) {
            result.message = "没有可用的网络链接";
            return result;
        }

        try {
            for (String proto : PROTOCOLS) {
                testProtocol(proto, host, 443);
            }
            result.success = true;

        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "exec error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "exec error: ", e, "\n");
        }

        return result;
    }

    private void testProtocol(String proto, String host, int port) {

        publish(DEST_BOTH, "", "SSL测试协议: ", proto, " HOST: ", host, " :\n");

        SSLContext context;
        SSLSocket sslSocket = null;
        try {
            // A version the platform does not offer makes getInstance throw; the catch below
            // publishes it and the loop moves on to the next version.
            context = SSLContext.getInstance(proto);
            context.init(null, new TrustManager[] { trustManager }, null);

            SSLSocketFactory factory = context.getSocketFactory();
            sslSocket = (SSLSocket) factory.createSocket();
            // Enabling only proto forces the handshake to use that version or fail.
            sslSocket.setEnabledProtocols(new String[]{proto});

            // Connect and get Session.
            sslSocket.connect(new InetSocketAddress(host, port), 5000 * 3);
            // getSession runs the handshake; when it fails it returns an invalid session instead
            // of throwing, so the protocol check below is where that case shows up.
            SSLSession session = sslSocket.getSession();
            publish(DEST_BOTH, "", "会话使用协议: " + session.getProtocol(), "\n");

            if (!proto.equalsIgnoreCase(session.getProtocol())) {
                publish(DEST_BOTH, "", "不支持协议 ", proto, "！\n");
            } else {

                // Get peer certificate information.
                Certificate[] certs = session.getPeerCertificates();

                int certNum = 0;
                // certNum numbers the certificates from 1, starting with the peer's own
                // certificate as getPeerCertificates orders them.
                for (Certificate cert : certs) {
                    certNum++;
                    publish(DEST_BOTH, "", "证书", certNum, ":\n    类型: ", cert.getType(), "\n");
                    if (cert instanceof X509Certificate) {
                        X509Certificate x509Cert = (X509Certificate) cert;
                        publish(DEST_BOTH, "", NdtUtils.indent("subject: "+ x509Cert.getSubjectDN() + "\n", 1));
                        publish(DEST_BOTH, "", NdtUtils.indent("Issuer: "+ x509Cert.getIssuerDN() + "\n", 1));
                        publish(DEST_BOTH, "", NdtUtils.indent("SigAlg: "+ x509Cert.getSigAlgName() + "\n", 1));
                        publish(DEST_BOTH, "", NdtUtils.indent("NotBefore: "+ x509Cert.getNotBefore() + "\n", 1));
                        publish(DEST_BOTH, "", NdtUtils.indent("NotAfter: "+ x509Cert.getNotAfter() + "\n", 1));
                        publish(DEST_BOTH, "", NdtUtils.indent("SigAlgOID: "+ x509Cert.getSigAlgOID() + "\n", 1));

                        byte[] encodedCert = x509Cert.getEncoded();

                        if (encodedCert != null && encodedCert.length > 0) {
                            // Convert to Base64.
                            publish(DEST_STREAM, "", "证书内容: \n");
                            publish(DEST_STREAM, "", "-----BEGIN CERTIFICATE-----\n");
                            // Base64.DEFAULT wraps lines and ends with a newline, so the END
                            // marker starts on its own line.
                            publish(DEST_STREAM, "", new String(Base64.encode(encodedCert, Base64.DEFAULT)));
                            publish(DEST_STREAM, "", "-----END CERTIFICATE-----\n");
                        }

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLogger.logError(TAG, "ssl test error: ", e);
            publish(DEST_BOTH, "ERROR_" + TAG, "ssl test error: ", e, "\n");
        } finally {
            // Closing in finally releases the socket after either outcome.
            IoUtil.closeQuietly(sslSocket);
        }
    }
}
