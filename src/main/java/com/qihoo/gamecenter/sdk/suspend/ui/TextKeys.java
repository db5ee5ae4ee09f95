/*
 * Declares fourteen public string constants, keyA through keyN, all set to the same literal. As
 * compile-time constants they are copied into calling classes, so changing them requires
 * rebuilding those callers.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

public class TextKeys {
    public static final String keyA = "";
    public static final String keyB = "";
    public static final String keyC = "";
    public static final String keyD = "";
    public static final String keyE = "";
    public static final String keyF = "";
    public static final String keyG = "";
    public static final String keyH = "";
    public static final String keyI = "";
    public static final String keyJ = "";
    public static final String keyK = "";
    public static final String keyL = "";
    public static final String keyM = "";
    public static final String keyN = "";
}
