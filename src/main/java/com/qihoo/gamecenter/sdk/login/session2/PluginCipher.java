/*
 * Lazily creates one shared KeyedCipher on the first call and runs each byte array through its
 * transform. Any failure, including a cipher that could not be built, is printed and yields null.
 */
package com.qihoo.gamecenter.sdk.login.session2;

import android.util.Base64;

public class PluginCipher
{
  private static final String EMPTY_KEY = "";
  private static KeyedCipher cipher;

  public static byte[] transformBytes(byte[] data)
  {
    if (cipher == null)
    {
      try
      {
        byte[] key = Base64.decode("".getBytes("UTF-8"), 0);
        cipher = new KeyedCipher(key);
      }
      catch (Throwable e)
      {
        e.printStackTrace();
      }
    }
    try
    {
      return cipher.transform(data);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      return null;
    }
  }
}
