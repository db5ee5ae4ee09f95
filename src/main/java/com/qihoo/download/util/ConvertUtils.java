/*
 * Converts between numbers and strings, returning 0 for empty or unparsable input instead of
 * throwing, except that the SafeCheck assertions throw when sandbox mode is on.
 */
package com.qihoo.download.util;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;

public class ConvertUtils {

    public static String longToString(Long l){
        // A null Long throws NullPointerException when it is unboxed.
        return Long.toString(l.longValue());
    }

    public static long parseLong(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
                SafeCheck.assertTrueWithMessage(false, e.toString());
                e.printStackTrace();
            }
        }

        // Reached for empty input and after a failed parse; the result is then 0.
        SafeCheck.assertTrue(false);
        return (long) 0;
    }

    public static String intToString(int i){
       return Integer.toString(i);
    }

    public static int parseInt(String s) {
        return parseIntWithRadix(s, 10);
    }

    public static int parseIntWithRadix(String s, int radix) {

        int i = 0;
        // Example: parseIntWithRadix("ff", 16) returns 255, while "12x" with radix 10 fails to
        // parse and returns 0 outside sandbox mode.
        if (!TextUtils.isEmpty(s)) {
            try {
                i = Integer.parseInt(s, radix);
            } catch (NumberFormatException e) {
                SafeCheck.assertTrueWithMessage(false, e.toString());
                e.printStackTrace();
                if (QhSdkToggle.getInstance().isSandBox()) {
                    throw e;
                }
            }
        }
        return i;
    }
}
