/*
 * Header names and encoding tokens for multipart parts; US_ASCII encodes the fixed separators and
 * is the entity's default charset.
 */
package com.qihoo.http.multipart;

import java.nio.charset.Charset;

 public final class MIME
{
   public static final String CONTENT_TYPE = "Content-Type";
   public static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
   public static final String CONTENT_DISPOSITION = "Content-Disposition";
   public static final String ENCODING_8BIT = "8bit";
   public static final String ENCODING_BINARY = "binary";
  public static final Charset US_ASCII = Charset.forName("US-ASCII");
}
