/*
 * Trims runs of any characters from a given set off either end of a string, and compares suffixes
 * without regard to case.
 */
package com.qihoo.download.util;

import android.text.TextUtils;

public class StringTrimUtils {
    
    /**
     * Null or empty arguments give false; both sides are lowercased with the default locale.
     */
    public static boolean endsWithIgnoreCase(String source, String suffix) {
        if (TextUtils.isEmpty(source) || TextUtils.isEmpty(suffix)) {
            return false;
        }
        return source.toLowerCase().endsWith(suffix.toLowerCase());
    }
    
    /**
     * trim is a set, not a substring: trimChars("-+ab+-", "+-") gives "ab", and a value made only
     * of trim characters gives "".
     */
    public static String trimChars(String val, String trim) {
        return trimTrailingChars(trimLeadingChars(val, trim), trim);
    }

    public static String trimLeadingChars(String val, String trim) {
        // A null or empty val or trim returns val unchanged, null included.
        if(TextUtils.isEmpty(val) || TextUtils.isEmpty(trim)) {
            return val;
        } else {
            for(int x = 0; x < val.length(); x++) {
                if(trim.indexOf(val.charAt(x)) == -1) {
                    return val.substring(x, val.length());
                }
            }
        }
        return "";
    }

    public static String trimTrailingChars(String val, String trim) {
        if(TextUtils.isEmpty(val) || TextUtils.isEmpty(trim)) {
            return val;
        } else {
            for(int x = val.length() - 1; x >= 0; x--) {
                if(trim.indexOf(val.charAt(x)) == -1) {
                    return val.substring(0, x + 1);
                }
            }
        }
        return "";
    }
}
