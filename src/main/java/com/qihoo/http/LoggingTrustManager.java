/*
 * An X509TrustManager that logs each client and server certificate check and hands the actual
 * decision to the platform's default X509 trust manager, which is looked up once when the instance
 * is created.
 */
package com.qihoo.http;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class LoggingTrustManager implements X509TrustManager {
    /**
     * Starts true and is never changed here, so every check is logged.
     */
    private boolean logEnabled = true;
    /**
     * Resolved per instance at construction; null when the factory cannot be created or offers no
     * X509TrustManager.
     */
    private final X509TrustManager systemTrustManager = findSystemTrustManager();

    // Looks up the platform's default X509 trust manager; null if none is available
    private static X509TrustManager findSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    /**
     * With no system trust manager, every check fails with CertificateException, so a chain is
     * never accepted without validation.
     */
    private X509TrustManager requireSystemTrustManager() throws CertificateException {
        if (systemTrustManager == null) {
            throw new CertificateException("No system trust manager available");
        }
        return systemTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (logEnabled) {
            SdkLogger.logInfo("trust_cert", "11 checkClientTrusted");
        }
        requireSystemTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (logEnabled) {
            SdkLogger.logInfo("trust_cert", "22 checkServerTrusted");
        }
        requireSystemTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports no accepted issuers instead of the system manager's list.
        return new X509Certificate[0];
    }
}
