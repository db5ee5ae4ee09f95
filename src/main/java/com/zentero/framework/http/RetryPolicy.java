/*
 * Tells HttpRequestTask, for each exception, whether to retry and which numeric error code to
 * report. Exceptions are matched with instanceof against a retryable set and a fatal set. The code
 * comes from the nearest class in the exception's superclass chain that has an entry in
 * ERROR_CODES. Each instance keeps one retry counter, which reset clears at the start of a request
 * and each approved retry increases.
 */
package com.zentero.framework.http;

import android.os.SystemClock;

import com.zentero.framework.Logger;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.NoHttpResponseException;

public class RetryPolicy
{
   private static final String TAG = "RequestExceptionManager";

   private int maxRetries;
   private int retrySleepTime;
   /**
    * Retries approved since the last reset.
    */
   private int retryCount;

   /**
    * Matched with isInstance, so subclasses count too.
    */
   private static HashSet<Class<? extends Exception>> RETRYABLE_EXCEPTIONS = new HashSet<Class<? extends Exception>>();

   private static HashSet<Class<? extends Exception>> FATAL_EXCEPTIONS = new HashSet<Class<? extends Exception>>();

   /**
    * Looked up by exact class while walking up the superclass chain: ConnectException, a
    * SocketException subclass, gives 2, and Exception gives the fallback 5.
    */
   private static HashMap<Class<? extends Exception>, Integer> ERROR_CODES = new HashMap<Class<? extends Exception>, Integer>();

   static
   {
      // retry exception
      RETRYABLE_EXCEPTIONS.add(NoHttpResponseException.class);
      RETRYABLE_EXCEPTIONS.add(UnknownHostException.class);
      RETRYABLE_EXCEPTIONS.add(SocketTimeoutException.class);
      // socket异常
      RETRYABLE_EXCEPTIONS.add(SocketException.class);

      // fatal exceptions
      FATAL_EXCEPTIONS.add(InterruptedException.class);
      // SSL相关
      FATAL_EXCEPTIONS.add(SSLHandshakeException.class);
      FATAL_EXCEPTIONS.add(SSLKeyException.class);
      FATAL_EXCEPTIONS.add(SSLPeerUnverifiedException.class);
      FATAL_EXCEPTIONS.add(SSLProtocolException.class);
      FATAL_EXCEPTIONS.add(SSLException.class);// ssl 父类
      // 空指针异常
      FATAL_EXCEPTIONS.add(NullPointerException.class);
      // error code
      ERROR_CODES.put(SSLException.class, 6);
      // 超时
      ERROR_CODES.put(SocketTimeoutException.class, 3);
      ERROR_CODES.put(SocketException.class, 2);
      ERROR_CODES.put(NoHttpResponseException.class, 8);
      ERROR_CODES.put(SSLHandshakeException.class, 6);
      ERROR_CODES.put(SSLKeyException.class, 6);
      ERROR_CODES.put(SSLPeerUnverifiedException.class, 6);
      ERROR_CODES.put(SSLProtocolException.class, 6);
      ERROR_CODES.put(SSLException.class, 6);
      ERROR_CODES.put(InterruptedException.class, HttpRequestTask.CANCEL_CODE);
      ERROR_CODES.put(IOException.class, 2);
      ERROR_CODES.put(NullPointerException.class, 4);
      // 其他
      ERROR_CODES.put(Exception.class, 5);

   }

   RetryPolicy(int maxRetries, int retrySleepTime)
   {
      this.maxRetries = maxRetries;
      this.retrySleepTime = retrySleepTime;
   }

   static class RetryDecision
   {
      int errorCode;
      boolean shouldRetry;
      int retryAttempt;
   }

   RetryDecision decide(Exception ex)
   {
      RetryDecision retryDecision = new RetryDecision();

      // Once maxRetries retries have been approved, no exception is retried, so maxRetries 0 never
      // retries.
      if (retryCount >= maxRetries)
      {
         retryDecision.shouldRetry = false;
      }
      else if (matches(RETRYABLE_EXCEPTIONS, ex))
      {
         retryDecision.shouldRetry = true;
      }
      else if (matches(FATAL_EXCEPTIONS, ex))
      {
         retryDecision.shouldRetry = false;
      }
      else
      {
         retryDecision.shouldRetry = false;
      }

      if (retryDecision.shouldRetry)
      {
         Logger.log(TAG, ex);
         // Sleeps on the calling thread so the delay comes before the next attempt; retryAttempt
         // counts from 1.
         SystemClock.sleep(retrySleepTime);
         retryDecision.retryAttempt = ++retryCount;
      }
      else
      {
         Logger.log(TAG, "httprequest exception stop retry " + ex.getClass().getSimpleName(), ex);
      }

      Integer errorCode = null;
      for (Class<?> cls = ex.getClass(); errorCode == null && cls != null; cls = cls.getSuperclass())
      {
         errorCode = ERROR_CODES.get(cls);
      }

      // 5 is the default when no class in the chain has a code.
      retryDecision.errorCode = errorCode == null ? 5 : errorCode;

      return retryDecision;
   }

   void reset()
   {
      this.retryCount = 0;
   }

   private boolean matches(HashSet<Class<? extends Exception>> exceptionList, Throwable e)
   {
      for (Class<? extends Exception> cls : exceptionList)
      {
         if (cls.isInstance(e))
         {
            return true;
         }
      }

      return false;
   }
}
