/*
 * Holds one shared integer constant, DEFAULT_FLAG, whose value is 1.
 */
package com.zentero.qcoinpay;

public class CommonConstants
{
  public static final int DEFAULT_FLAG = 1;
}
