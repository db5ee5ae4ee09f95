/*
 * Shared layout constants and the initialize(int) hook. WRAP_CONTENT and MATCH_PARENT equal
 * Android's layout-param values, and PayImgTextView reads the orientation codes.
 */
package com.qihoo.gamecenter.sdk.login.plugin.component;

public abstract interface PayLayoutInitializer
{
  public static final int WRAP_CONTENT = -2;
  public static final int MATCH_PARENT = -1;
  public static final float DEFAULT_TEXT_SIZE = 13.3F;
  public static final int VERTICAL_LAYOUT = 65281;
  public static final int HORIZONTAL_REVERSED_LAYOUT = 65282;
  public static final int HORIZONTAL_LAYOUT = 0;

  public abstract void initialize(int orientation);
}
