/*
 * Collects request parameters in three insertion-ordered maps, for text, streams and files. It
 * turns them into a URL-encoded form entity, a multipart entity or a query string. Within one map
 * a key is unique and a later put replaces the value, but the same key can appear in more than one
 * map. The put methods quietly ignore an empty key or a null value; putFile instead throws when
 * the file is missing.
 */
package com.zentero.framework.http;

import android.text.TextUtils;

import com.zentero.framework.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public final class RequestParams
{
   private static final String TAG = "RequestParams";

   /**
    * The content type defaults to application/octet-stream when empty; fileName may stay null.
    */
   private static class StreamPart
   {
      InputStream stream;
      String fileName;
      String contentType;

      StreamPart(InputStream stream, String fileName, String contentType)
      {
         this.stream = stream;
         this.fileName = fileName;
         if (TextUtils.isEmpty(contentType))
         {
            this.contentType = "application/octet-stream";
         }
         else
         {
            this.contentType = contentType;
         }
      }
   }

   /**
    * Uses the same octet-stream default; the file name is filled in by putFile.
    */
   private static class FilePart
   {
      File file;
      String fileName;
      String contentType;

      FilePart(File file, String fileName, String contentType)
      {
         this.file = file;
         this.fileName = fileName;
         if (TextUtils.isEmpty(contentType))
         {
            this.contentType = "application/octet-stream";
         }
         else
         {
            this.contentType = contentType;
         }
      }
   }

   private LinkedHashMap<String, String> textParams;
   private LinkedHashMap<String, StreamPart> streamParams;
   private LinkedHashMap<String, FilePart> fileParams;
   /**
    * Used for both form-entity and query-string encoding.
    */
   private String charset = HTTP.UTF_8;

   /**
    * Only text parameters, in insertion order; streams and files never appear in form or query
    * output.
    */
   private List<BasicNameValuePair> toNameValuePairs()
   {
      List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();

      for (Map.Entry<String, String> entry : textParams.entrySet())
      {
         params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
      }

      return params;
   }

   private void initMaps()
   {
      textParams = new LinkedHashMap<String, String>();
      streamParams = new LinkedHashMap<String, StreamPart>();
      fileParams = new LinkedHashMap<String, FilePart>();
   }

   /**
    * Writes directly to the map, so unlike put it keeps an empty key or a null value.
    */
   public RequestParams(String k, String v)
   {
      initMaps();
      textParams.put(k, v);
   }

   public RequestParams()
   {
      initMaps();
   }

   /**
    * Copies through put, so null or empty entries are dropped; a null source gives empty
    * parameters.
    */
   public RequestParams(Map<String, String> source)
   {
      initMaps();
      if (source != null)
      {
         for (Map.Entry<String, String> entry : source.entrySet())
         {
            put(entry.getKey(), entry.getValue());
         }
      }
   }

   /**
    * Reads alternating keys and values: ("a","1","b","2") gives a=1 and b=2. An odd count throws
    * before anything is stored.
    */
   public RequestParams(String... keysAndValues)
   {
      initMaps();
      int len = keysAndValues.length;
      if (len % 2 != 0)
      {
         throw new IllegalArgumentException("Supplied arguments must be even");
      }
      for (int i = 0; i < len; i += 2)
      {
         put(keysAndValues[i], keysAndValues[i + 1]);
      }
   }

   /**
    * A repeated key replaces the value but keeps its first position, as LinkedHashMap does.
    */
   public void put(String k, String v)
   {
      if (!TextUtils.isEmpty(k) && v != null)
      {
         textParams.put(k, v);
      }
   }

   /**
    * Returns an {@link HttpEntity} containing the request parameters: a form
    * entity when there are no streams or files, else a multipart entity.
    * @param progressHandler {@link ResponseCallback} required for tracking
    *           upload progress.
    * @return {@link HttpEntity} resulting HttpEntity to be included along
    *         {@link org.apache.http.client.methods.HttpEntityEnclosingRequestBase}
    * @throws java.io.IOException if one of the streams cannot be read
    */
   HttpEntity buildEntity(ResponseCallback progressHandler) throws IOException
   {
      // Any stream or file forces multipart, which then also carries the text parameters.
      if (streamParams.isEmpty() && fileParams.isEmpty())
      {
         return createFormEntity();
      }
      else
      {
         return createMultipartEntity(progressHandler);
      }
   }

   /**
    * Returns an HttpEntity containing all request parameters
    */
   private HttpEntity createFormEntity()
   {
      try
      {
         return new UrlEncodedFormEntity(toNameValuePairs(), this.charset);
      }
      catch (UnsupportedEncodingException e)
      {
         Logger.log(TAG, "createFormEntity failed", e);
      }
      // Returned only when the charset is not supported; the cause is logged.
      return null;
   }

   /**
    * Returns a multipart HttpEntity containing the text parameters, streams
    * and files.
    * @param progressHandler
    *           {@link ResponseCallback} required for tracking upload
    *           progress.
    * @return {@link HttpEntity} resulting HttpEntity to be included along
    *         {@link org.apache.http.client.methods.HttpEntityEnclosingRequestBase}
    * @throws java.io.IOException if one of the streams cannot be read
    */
   private HttpEntity createMultipartEntity(ResponseCallback progressHandler) throws IOException
   {
      // Parts are added as text, then streams, then files, each in insertion order; a stream part
      // with a null stream is left out.
      HttpMultipartEntity entity = new HttpMultipartEntity(progressHandler);

      for (Map.Entry<String, String> entry : textParams.entrySet())
      {
         entity.addParam(entry.getKey(), entry.getValue());
      }

      for (Map.Entry<String, StreamPart> entry : streamParams.entrySet())
      {
         StreamPart stream = entry.getValue();
         if (stream.stream != null)
         {
            entity.addStreamParam(entry.getKey(), stream.fileName, stream.stream, stream.contentType);
         }
      }

      for (Map.Entry<String, FilePart> entry : fileParams.entrySet())
      {
         FilePart file = entry.getValue();
         entity.addFileParam(entry.getKey(), file.file, file.fileName, file.contentType);
      }

      return entity;
   }

   public String getCharset()
   {
      return charset;
   }

   public String toEncodedString()
   {
      // URLEncodedUtils writes spaces as '+'. A literal '+' is already %2B at that point, so the
      // replace turns only spaces into %20, as in "a b" to "a%20b".
      return URLEncodedUtils.format(toNameValuePairs(), charset).replace("+", "%20");
   }

   public void putFile(String k, File v) throws FileNotFoundException
   {
      putFile(k, v, null);
   }

   public void putFile(String k, File v, String fileName) throws FileNotFoundException
   {
      putFile(k, v, fileName, null);
   }

   /**
    * The file must exist when it is added. The name defaults to the file's own name, and with an
    * empty key the file is checked but not stored.
    */
   public void putFile(String k, File v, String fileName, String contentType) throws FileNotFoundException
   {
      if (v == null || !v.exists())
      {
         throw new FileNotFoundException();
      }

      if (TextUtils.isEmpty(fileName))
      {
         fileName = v.getName();
      }

      if (!TextUtils.isEmpty(k))
      {
         fileParams.put(k, new FilePart(v, fileName, contentType));
      }
   }

   public void putStream(String k, InputStream v)
   {
      putStream(k, v, null);
   }

   public void putStream(String k, InputStream v, String name)
   {
      putStream(k, v, name, null);
   }

   public void putStream(String k, InputStream v, String name, String contentType)
   {
      if (!TextUtils.isEmpty(k) && v != null)
      {
         streamParams.put(k, new StreamPart(v, name, contentType));
      }
   }

   /**
    * Returns the live map, so changes to it change these parameters.
    */
   public LinkedHashMap<String, String> getTextParams()
   {
      return textParams;
   }

   /**
    * Debug form with unencoded values. Streams show as STREAM or STREAM_NAME_<name>, and files use
    * the file's own name, not a custom fileName.
    */
   @Override
   public String toString()
   {
      // 28 is only the starting capacity.
      StringBuilder result = new StringBuilder(28);
      for (Map.Entry<String, String> entry : textParams.entrySet())
      {
         if (result.length() > 0)
         {
            result.append('&');
         }

         result.append(entry.getKey());
         result.append('=');
         result.append(entry.getValue());
      }

      for (Map.Entry<String, StreamPart> entry : streamParams.entrySet())
      {
         if (result.length() > 0)
         {
            result.append('&');
         }

         result.append(entry.getKey());
         result.append('=');
         result.append("STREAM");
         if (!TextUtils.isEmpty(entry.getValue().fileName))
         {
            result.append("_NAME_" + entry.getValue().fileName);
         }
      }

      for (Map.Entry<String, FilePart> entry : fileParams.entrySet())
      {
         if (result.length() > 0)
         {
            result.append('&');
         }

         result.append(entry.getKey());
         result.append('=');
         result.append("FILE_NAME_" + entry.getValue().file.getName());
      }

      return result.toString();
   }
}
