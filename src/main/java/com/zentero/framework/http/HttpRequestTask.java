/*
 * Runs one Apache HttpClient request on the calling thread, reports its progress through a
 * ResponseCallback and returns a RequestResult. performRequest builds a new PpHttpClient for each
 * attempt and adds the gzip interceptors. It keeps retrying while RetryPolicy approves, and it can
 * switch a failing HTTPS URI to HTTP. Two timers race the request: one fires after the connect
 * timeout unless a response has arrived, the other after the overall request timeout, and both set
 * the canceled flag. Pausing and cancelling share one lock, and most callbacks wait in
 * waitWhilePaused first, so they are skipped once the task is canceled.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.qihoo.http.client2.OkHttpClientHolder;
import com.zentero.framework.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.protocol.HttpContext;

class HttpRequestTask implements Runnable
{
   private static final String TAG = "PPHttpRequest";
   private Context context;
   private HttpRequestBase request;
   private ResponseCallback handler;
   /**
    * Volatile because timer threads and cancel() write it from other threads while the worker
    * thread reads it.
    */
   private volatile boolean canceled;
   private boolean paused;
   /**
    * Monitor that guards paused and carries the wait/notify between setPaused, cancel, the connect
    * timer and waitWhilePaused.
    */
   private Object lock = new Object();
   /**
    * Set at the start of performRequest so that cancel() and the request timer can interrupt the
    * thread doing the I/O; it is null before then.
    */
   private Thread workerThread;
   /**
    * Set only when the loop ends without cancellation; isDone then makes the timers and cancel()
    * do nothing.
    */
   private boolean finished;
   private RetryPolicy retryPolicy;
   private int connectTimeout;
   private boolean httpsRetry;
   /**
    * Result code for a request that was cancelled or timed out; RetryPolicy also maps
    * InterruptedException to it.
    */
   public static final int CANCEL_CODE = -1;
   private Timer timeoutTimer;
   private Timer requestTimer;
   /**
    * Overall deadline in milliseconds; only values above zero arm requestTimer.
    */
   private int requestTimeout;

   HttpRequestTask(Context context, HttpRequestBase request, ResponseCallback handler, int connectTimeout,
         int maxRetries, int retrySleepTimeMillis, boolean httpsRetry, int requestTimeout)
   {
      this.context = context.getApplicationContext();
      this.request = request;
      // "sdk.server" (host:port of the stand-in server) takes every request as http://host:port/original-host/path
      request.setURI(URI.create(OkHttpClientHolder.ServerRedirect.rewrite(request.getURI().toString())));
      this.handler = handler;
      this.connectTimeout = connectTimeout;
      // One policy per task; its attempt counter is reset at each performRequest.
      this.retryPolicy = new RetryPolicy(maxRetries, retrySleepTimeMillis);
      this.httpsRetry = httpsRetry;
      this.requestTimeout = requestTimeout;
   }

   /**
    * Blocks while paused and not cancelled, and returns true when the caller may go on. An
    * interrupt is caught and the flags are checked again, so only unpausing or cancel() ends the
    * wait.
    */
   private boolean waitWhilePaused()
   {
      synchronized (lock)
      {
         while (this.paused && !canceled)
         {
            try
            {
               lock.wait();
            }
            catch (InterruptedException e)
            {

            }
         }
      }
      return !canceled;
   }

   boolean isDone()
   {
      return finished || canceled;
   }

   /**
    * Adds gzip only when the caller has not set Accept-Encoding itself, so an explicit value wins.
    */
   private class AcceptEncodingInterceptor implements HttpRequestInterceptor
   {
      public final static String ACCEPT_ENCODING = "Accept-Encoding";
      public final static String GZIP_VALUE = "gzip";

      public void process(HttpRequest request, HttpContext context)
      {

         if (!request.containsHeader(ACCEPT_ENCODING))
         {
            request.addHeader(ACCEPT_ENCODING, GZIP_VALUE);
         }
      }
   }

   /**
    * Swaps in a decompressing entity when any Content-Encoding element is gzip (case-insensitive),
    * so "gzip, deflate" matches on its first element; responses without an entity pass through
    * unchanged.
    */
   private class GzipResponseInterceptor implements HttpResponseInterceptor
   {
      private final static String GZIP = "gzip";

      public void process(HttpResponse response, HttpContext context)
      {
         final HttpEntity entity = response.getEntity();
         if (entity == null)
         {
            return;
         }

         final Header encoding = entity.getContentEncoding();
         if (encoding != null)
         {
            HeaderElement[] codecs = encoding.getElements();
            for (HeaderElement codec : codecs)
            {
               if (codec.getName().equalsIgnoreCase(GZIP))
               {
                  response.setEntity(new GzipEntity(entity));
                  return;
               }
            }
         }
      }

      private class GzipEntity extends HttpEntityWrapper
      {
         public GzipEntity(HttpEntity wrapped)
         {
            super(wrapped);
         }

         @Override
         public InputStream getContent() throws IOException
         {
            // Wraps the wrapped entity's stream again on each call.
            return new GZIPInputStream(wrappedEntity.getContent());
         }

         @Override
         public long getContentLength()
         {
            // -1 means unknown length: the header length counts compressed bytes, not the inflated
            // ones.
            return -1;
         }
      }
   }

   /**
    * Returns resultCode 1 with the processed body on success, 8 for a status other than 200/206 or
    * a null body, 7 when there is no network or no response, 5 on OutOfMemoryError, a RetryPolicy
    * code for other exceptions, and CANCEL_CODE when cancelled at any pause point.
    */
   RequestResult performRequest()
   {
      RequestResult result = new RequestResult();
      int resultCode = 0;
      Object processedData = null;
      // Recorded before the first pause check so a cancel during that wait can interrupt this
      // thread.
      workerThread = Thread.currentThread();
      if (!waitWhilePaused())
      {
         result.resultCode = CANCEL_CODE;
         return result;
      }
      handler.sendStartMessage();
      Logger.log(TAG, "request is started");
      retryPolicy.reset();
      // Scheduled once for all attempts and stopped on the first response. When it fires it
      // reports code 3, marks the task cancelled and wakes a paused worker, but it does not
      // interrupt an execute call already in flight.
      timeoutTimer = new Timer();
      timeoutTimer.schedule(new TimerTask()
      {

         @Override
         public void run()
         {
            if (!isDone())
            {
               handler.sendFailedMessage(3);
               canceled = true;
               synchronized (lock)
               {
                  lock.notifyAll();
               }
            }

         }
      }, this.connectTimeout);
      // Unlike the connect timer, this one interrupts the worker, so blocking I/O can end early.
      if (requestTimeout >= -1 && requestTimeout > 0)
      {
         requestTimer = new Timer();
         requestTimer.schedule(new TimerTask()
         {

            @Override
            public void run()
            {
               if (!isDone())
               {
                  handler.sendFailedMessage(3);
                  canceled = true;
                  if (workerThread != null)
                  {
                     workerThread.interrupt();
                  }
               }
            }
         }, requestTimeout);
      }

      // Leaves through break on success, or when retry becomes false.
      for (boolean retry = true; retry;)
      {
         // 1 is the code that remains when the attempt succeeds.
         resultCode = 1;
         PpHttpClient client = null;
         HttpResponse response;

         try
         {
            // A new client per attempt means a URI switched to HTTP gets the HTTP scheme setup;
            // the finally block shuts it down.
            client = new PpHttpClient(context, request.getURI().toString(), connectTimeout);
            client.addRequestInterceptor(new AcceptEncodingInterceptor());
            client.addResponseInterceptor(new GzipResponseInterceptor());

            // check network then http execute
            if (NetworkUtil.isNetworkAvailable(context) && (response = client.execute(request)) != null)
            {
               // Only the connect timer stops here; the overall request timer keeps running while
               // the body is processed.
               timeoutTimer.cancel();
               if (!waitWhilePaused())
               {
                  result.resultCode = CANCEL_CODE;
                  return result;
               }
               int statusCode = response.getStatusLine().getStatusCode();
               Logger.log(TAG, "uri: " + request.getURI().toString() + " -- request status code " + statusCode);
               // 206 Partial Content is accepted like 200.
               if (statusCode == 200 || statusCode == 206)
               {
                  final Header[] headers = response.getAllHeaders();
                  HttpEntity entity = response.getEntity();
                  if (entity != null)
                  {
                     result.headers = headers;
                     // processResponse turns the entity into the body; a null result ends the
                     // request with code 8 and no retry.
                     processedData = handler.processResponse(headers, entity);
                  }
                  else
                  {
                     processedData = null;
                  }
                  if (processedData != null)
                  {
                     handler.sendSuccessMessage(headers, processedData);
                     // The finally block still runs before the loop exits, and because
                     // processedData is non-null it stops both timers.
                     break;
                  }
                  else
                  {
                     resultCode = 8;
                     retry = false;
                  }
               }
               else
               {
                  resultCode = 8;
                  retry = false;
               }
            }
            else
            {
               // No network, or a null response from execute, ends the request with 7 and no
               // retry.
               resultCode = 7;
               retry = false;
            }

         }
         catch (Exception ex)
         {
            Logger.log(TAG, "uri: " + request.getURI().toString());
            Logger.log(TAG, ex);
            // decide may sleep the retry delay on this thread before it returns.
            RetryPolicy.RetryDecision retryDecision = retryPolicy.decide(ex);
            resultCode = retryDecision.errorCode;
            retry = retryDecision.shouldRetry;
            // https 失败的情况下，自动降级到http去请求
            if (!retry && httpsRetry
                  && PpHttpClient.protocolOf(request.getURI().toString()) == PpHttpClient.Protocol.HTTPS
                  && resultCode == 6)
            {
               String uri = "http" + request.getURI().toString().substring(5);
               request.setURI(URI.create(uri));
               retry = true;
            }
            // The retry callback is sent only if the task was not cancelled while it was paused.
            if (retry && waitWhilePaused())
            {
               handler.sendRetryMessage(retryDecision.retryAttempt, ex);
            }
         }
         catch (OutOfMemoryError error)
         {
            // OutOfMemoryError is not an Exception, so it needs its own catch; it always ends the
            // loop.
            resultCode = 5;
            retry = false;
         }
         finally
         {
            if (client != null)
            {
               // Runs after every attempt, successful or not, and shuts down that attempt's
               // connection manager.
               client.releaseConnections();
            }
            // Timers stop once the loop is about to end or the task is cancelled, so they cannot
            // fire late.
            if (!retry || processedData != null || canceled)
            {
               timeoutTimer.cancel();
               if (requestTimer != null)
                  requestTimer.cancel();
            }
            if (retry && processedData != null)
            {
               break;
            }
            // Reports failure once, when the loop gives up. After a timeout the task is already
            // cancelled, so no second failure follows the timer's code 3.
            if (!retry && waitWhilePaused())
            {
               handler.sendFailedMessage(resultCode);
            }
         }
      } // end for
      // A cancel that arrives after the loop still yields CANCEL_CODE and suppresses the finish
      // callback.
      if (!waitWhilePaused())
      {
         result.resultCode = CANCEL_CODE;
         return result;
      }
      finished = true;
      handler.sendFinishMessage();
      Logger.log(TAG, "request is finished");
      result.resultCode = resultCode;
      result.body = processedData;
      return result;
   }

   /**
    * Runnable entry point; it discards the result and logs any escaping exception instead of
    * letting it end the thread.
    */
   public void run()
   {
      try
      {
         performRequest();
      }
      catch (Exception e)
      {
         Logger.log(TAG, "unknow exception", e);
      }
   }

   boolean isCanceled()
   {
      return canceled;
   }

   /**
    * A repeat call, or a call after completion, returns early. Otherwise it sends the cancel
    * callback, interrupts the worker if one is running and wakes a paused wait.
    */
   void cancel()
   {
      if (isCanceled() || isDone())
      {
         return;
      }

      Logger.log(TAG, "request is canceled");
      canceled = true;
      handler.sendCancelMessage();
      if (workerThread != null)
      {
         workerThread.interrupt();
      }
      synchronized (lock)
      {
         lock.notifyAll();
      }
   }

   /**
    * Only unpausing notifies; pausing takes effect at the worker's next waitWhilePaused, not in
    * the middle of a transfer.
    */
   void setPaused(boolean paused)
   {
      synchronized (lock)
      {
         this.paused = paused;
         if (!this.paused)
         {
            lock.notifyAll();
         }
      }
   }

   /**
    * headers is set whenever a 200/206 response has an entity; body holds processed data only on
    * success.
    */
   static class RequestResult
   {
      int resultCode;
      Header[] headers;
      Object body;
   }
}
