/*
 * Runs a request synchronously: execute calls HttpRequestTask.performRequest on the caller's
 * thread and wraps its RequestResult in a typed SyncResult.
 */
package com.zentero.framework.http;

import android.content.Context;

import com.zentero.framework.Logger;

import org.apache.http.Header;

public class SyncHttpRequest<T> extends BaseHttpRequest<SyncHttpRequest.SyncResult<T>>
{
   private static final String TAG = "SyncHttpRequst";

   public static class SyncResult<T>
   {
      private int statusCode;
      private Header[] headers;
      private T body;

      /**
       * statusCode copies resultCode: 1 on success, CANCEL_CODE when cancelled, otherwise an error
       * code. A null result gives 5, and a failed body cast gives 9 with a null body.
       */
      @SuppressWarnings("unchecked")
      SyncResult(HttpRequestTask.RequestResult result)
      {
         if (result == null)
         {
            this.statusCode = 5;
         }
         else
         {
            try
            {
               this.statusCode = result.resultCode;
               this.headers = result.headers;
               this.body = (T) result.body;
            }
            catch (ClassCastException e)
            {
               Logger.log(TAG, "SyncHttpRequest classcastfailed", e);
               this.statusCode = 9;
               this.body = null;
            }
         }
      }

      public int getStatusCode()
      {
         return statusCode;
      }

      public T getBody()
      {
         return body;
      }
   }

   public SyncHttpRequest(Context context)
   {
      super(context);
   }

   public static final class SyncRequestBuilder<T> extends RequestBuilder<SyncRequestBuilder<T>>
   {
      public SyncRequestBuilder(Context context)
      {
         this(context, new SyncHttpRequest<T>(context));
      }

      public SyncRequestBuilder(Context context, SyncHttpRequest<T> performer)
      {
         super(context);
      }
   }

   @Override
   SyncResult<T> execute(HttpRequestTask r, BaseResponseHandler<?> responsHandler)
   {
      Logger.log(TAG, "making sync request");
      HttpRequestTask.RequestResult result = r.performRequest();
      return new SyncResult<T>(result);
   }

   @Override
   SyncResult<T> createEmptyResult()
   {
      return new SyncResult<T>(null);
   }
}
