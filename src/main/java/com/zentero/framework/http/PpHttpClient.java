/*
 * Extends Apache's DefaultHttpClient and sets it up for one request. It uses the device proxy from
 * NetworkUtil, applies one timeout to both connecting and reading, fixes HTTP/1.1 with a UTF-8
 * content charset, and can set a user agent. When the URL starts with https it registers an HTTPS
 * scheme on port 443. The owner must call releaseConnections afterwards; a client that is
 * garbage-collected without that call logs, from finalize, the stack trace of where it was built.
 */
package com.zentero.framework.http;

import android.content.Context;
import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.security.KeyStore;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class PpHttpClient extends DefaultHttpClient
{
   public final static int DEFAULT_TIMEOUT = 30000;

   private String proxyHost;
   private String proxyPort;
   private static final String TAG = "PPHttpClient";
   /**
    * Created in the constructor so its stack trace shows where the client was built;
    * releaseConnections clears it.
    */
   private RuntimeException closeLeakTrace = new IllegalStateException("QihooHttpClient created and never closed");

   /**
    * Derives the protocol from the URL and sets no user agent.
    */
   public PpHttpClient(Context context, String url, int timeout)
   {
      this(context, protocolOf(url), null, timeout);
   }

   public enum Protocol
   {
      HTTP, HTTPS;
   }

   /** Register for 443 scheme. */
   private void registerHttpsScheme()
   {
      try
      {
         KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
         ks.load(null, null);
         SchemeRegistry s = getConnectionManager().getSchemeRegistry();
         // Registers the platform's default SSL socket factory for the "https" scheme on port 443.
         s.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
      }
      catch (Exception e)
      {
         Logger.log(TAG, "Exception", e);
      }
   }

   private void configureHttp()
   {  
   }

   /**
    * Shuts down the connection manager only on the first call, because clearing the trace makes
    * later calls do nothing.
    */
   public void releaseConnections()
   {
      if (closeLeakTrace != null)
      {
         getConnectionManager().shutdown();
         closeLeakTrace = null;
      }
   }

   /** Get custom HttpParams. */
   @Override
   protected HttpParams createHttpParams()
   {
      HttpParams p = super.createHttpParams();
      
      // With Expect: 100-continue off, request bodies are sent without waiting for an interim
      // response.
      HttpProtocolParams.setUseExpectContinue(p, false);
      return p;
   }

   @Override
   protected void finalize() throws Throwable
   {
      super.finalize();
      // A leak is logged only when releaseConnections never ran.
      if (closeLeakTrace != null)
      {
         Logger.log(TAG, "Leak found", closeLeakTrace);
      }
   }

   public PpHttpClient(Context context, Protocol protocol, String userAgentHeader, int timeout)
   {
      HttpParams params = getParams();

      NetworkUtil networkUtil = new NetworkUtil(context);
      proxyHost = networkUtil.getProxyHost();
      proxyPort = networkUtil.getProxyPort();

      if (!TextUtils.isEmpty(proxyHost))
      {
         // The port is parsed only when a host is present; a non-numeric port throws
         // NumberFormatException out of the constructor.
         HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));

         params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
      }

      // The same value in milliseconds limits both the connect and each socket read, so 30000
      // gives 30 s for each.
      params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
      params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
      params.setParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024);

      // Redirect chains that come back to a URI already visited are rejected.
      params.setBooleanParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, false);

      // HTTP version
      HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
      HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

      // User agent.
      if (!TextUtils.isEmpty(userAgentHeader))
      {
         HttpProtocolParams.setUserAgent(params, userAgentHeader);
      }
      if (protocol == Protocol.HTTP)
      {
         configureHttp();
      }
      else if (protocol == Protocol.HTTPS)
      {
         registerHttpsScheme();
      }
   }

   public static Protocol protocolOf(String uri)
   {
      Protocol protocol = Protocol.HTTP;

      String uriPrefix = uri.toLowerCase(Locale.US);

      if (uriPrefix.startsWith("https"))
      {
         protocol = Protocol.HTTPS;
      }

      return protocol;
   }
}
