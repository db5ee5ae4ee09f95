package com.qihoo.gamecenter.sdk.login.session2;

import android.util.Base64;

public class PluginCipher
{
  private static final String EMPTY_KEY = "";
  private static KeyedCipher cipher;

  public static byte[] transformBytes(byte[] paramArrayOfByte)
  {
    if (cipher == null)
    {
      try
      {
        byte[] arrayOfByte1 = Base64.decode("".getBytes("UTF-8"), 0);
        cipher = new KeyedCipher(arrayOfByte1);
      }
      catch (Throwable localThrowable1)
      {
        localThrowable1.printStackTrace();
      }
    }
    try
    {
      byte[] arrayOfByte2 = cipher.transform(paramArrayOfByte);
      return arrayOfByte2;
    }
    catch (Throwable localThrowable2)
    {
      localThrowable2.printStackTrace();
      return null;
    }
  }
}
