/*
 * Holds shared integer constants as public static fields with no methods, so callers read them by
 * class name. The final fields are compile-time constants, so Java copies their values into each
 * class that uses them, and changing one here needs those classes rebuilt.
 */
package com.qihoo.gamecenter.sdk.suspend.ui;

public class Dimens {
    /**
     * Values in this first group fall strictly from 28 at sizeA down to 1 at sizeS.
     */
    public static final int sizeA = 28;
    public static final int sizeB = 25;
    public static final int sizeC = 23;
    public static final int sizeD = 22;
    public static final int sizeE = 21;
    public static final int sizeF = 20;
    public static final int sizeG = 16;
    public static final int sizeH = 15;
    public static final int sizeI = 13;
    public static final int sizeJ = 12;
    public static final int sizeK = 11;
    public static final int sizeL = 10;
    public static final int sizeM = 8;
    public static final int sizeN = 6;
    public static final int sizeO = 5;
    public static final int sizeP = 4;
    public static final int sizeQ = 3;
    public static final int sizeR = 2;
    public static final int sizeS = 1;

    /**
     * Unlike every other field here, valueA and valueB are not final. Both start at 0, and any
     * code can overwrite them at run time. All callers in the process share the one value.
     */
    public static int valueA = 0;
    public static int valueB = 0;

    /**
     * This second group is not ordered by value, and some values repeat: sizeSb equals sizeA at
     * 28, and sizeSj and sizeSx are both 34.
     */
    public static final int sizeSa = 29;
    public static final int sizeSb = 28;
    public static final int sizeSc = 24;
    public static final int sizeSd = 16;
    public static final int sizeSe = 18;
    public static final int sizeSf = 14;
    public static final int sizeSg = 12;
    public static final int sizeSh = 15;
    public static final int sizeSi = 70;
    public static final int sizeSj = 34;
    public static final int sizeSk = 35;
    public static final int sizeSl = 19;
    public static final int sizeSm = 22;
    public static final int sizeSn = 100;
    public static final int sizeSo = 80;
    public static final int sizeSp = 75;
    public static final int sizeSq = 65;
    public static final int sizeSr = 42;
    public static final int sizeSs = 52;
    public static final int sizeSt = 50;
    public static final int sizeSu = 48;
    public static final int sizeSv = 45;
    public static final int sizeSw = 36;
    public static final int sizeSx = 34;
}
