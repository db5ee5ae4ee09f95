package com.qihoo.gamecenter.sdk.login.session2;

import java.util.Calendar;

/**
 * Checks a resident identity card number: 18 characters (17 digits and a check character,
 * digit or X, by ISO 7064 MOD 11-2) with a real birth date not in the future, or the older
 * 15-digit form (birth date yyMMdd of the 1900s).
 */
public class IdCardValidator {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CHARS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValidIdCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.length() == 15) {
            return isDigits(id, 15) && isValidDate(1900 + toInt(id, 6, 8), toInt(id, 8, 10), toInt(id, 10, 12));
        }
        if (id.length() != 18 || !isDigits(id, 17)) {
            return false;
        }
        if (!isValidDate(toInt(id, 6, 10), toInt(id, 10, 12), toInt(id, 12, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS[sum % 11];
    }

    private static boolean isDigits(String s, int count) {
        for (int i = 0; i < count; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private static int toInt(String s, int from, int to) {
        return Integer.parseInt(s.substring(from, to));
    }

    private static boolean isValidDate(int year, int month, int day) {
        if (year < 1900 || month < 1 || month > 12 || day < 1) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, 1);
        if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return false;
        }
        cal.set(Calendar.DAY_OF_MONTH, day);
        return !cal.after(Calendar.getInstance());
    }
}
