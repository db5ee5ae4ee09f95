/*
 * Classifies and validates account identifiers with stateless static helpers. getAccountType tries
 * the email regex first, then the phone parser, and falls back to the "other" code when neither
 * matches or either throws. parsePhoneNumber trims the input and strips the +86 prefix to get an
 * 11-digit mobile number, and isPhoneNumber only checks that this result is non-empty. The other
 * checks are whole-string regex matches or character scans.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountUtils {
    private static final String TAG = "AccountUtils";
    /**
     * The three type codes are distinct bits (1, 2, 4), but getAccountType returns exactly one of
     * them, never a combination.
     */
    public static final int ACCOUNT_TYPE_EMAIL = 1;
    public static final int ACCOUNT_TYPE_PHONE = 2;
    public static final int ACCOUNT_TYPE_OTHER = 4;

    private static final String PHONE_PREFIX = "+86";
    private static final int PHONE_LENGTH = 11;
    private static final String NAME_PATTERN = "^[0-9a-zA-Z\\u4e00-\\u9fa5_.]+$";

    private static final String ALPHANUMERIC_PATTERN = "[a-z0-9A-Z]+";
    private static final String ALPHANUMERIC_DOT_PATTERN = "[a-z0-9A-Z_.]+";
    private static final String EMAIL_PATTERN = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$";

    /**
     * Email is tested before phone. A null or empty account fails both checks and yields
     * ACCOUNT_TYPE_OTHER, and so does any exception thrown during matching.
     */
    public static int getAccountType(String account) {
        try {
            if (isEmail(account))
                return ACCOUNT_TYPE_EMAIL;
            if (isPhoneNumber(account))
                return ACCOUNT_TYPE_PHONE;
        } catch (Exception e) {
            // nothing
        }
        return ACCOUNT_TYPE_OTHER;
    }

    /**
     * Returns the bare 11-digit number or null. For example, " +8613912345678 " is trimmed, loses
     * "+86", and becomes "13912345678": length 11, first char '1', all digits, so it is returned.
     * "23912345678" fails the leading-'1' test and gives null.
     */
    public static String parsePhoneNumber(String phoneNumber) {
        String outputNumber = null;
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.trim();
            if (phoneNumber.startsWith(PHONE_PREFIX)) {
                phoneNumber = phoneNumber.substring(PHONE_PREFIX.length());
            }
            if (phoneNumber.length() == PHONE_LENGTH && phoneNumber.charAt(0) == '1') {
                if (isAllDigits(phoneNumber)) {
                    outputNumber = phoneNumber;
                }
            }
        }
        return outputNumber;
    }

    /**
     * Returns true as soon as any of the eight listed characters appears. The input must be
     * non-null because it is converted to a char array directly.
     */
    public static boolean containsSpecialChar(String input) {
        char[] chars = input.toCharArray();
        for (char c : chars) {
            switch (c) {
                case '=':
                case '%':
                case '<':
                case '>':
                case '\'':
                case '"':
                case '&':
                case '^':
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Null or empty input gives false. Character.isDigit also accepts non-ASCII Unicode digits,
     * not only '0' to '9'.
     */
    public static boolean isAllDigits(String s) {
        if (!TextUtils.isEmpty(s)) {
            for (int i = s.length() - 1; i >= 0; i--) {
                if (!Character.isDigit(s.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        return Pattern.matches(EMAIL_PATTERN, email);
    }

    public static boolean isPhoneNumber(String phoneNumber) {
        return !TextUtils.isEmpty(parsePhoneNumber(phoneNumber));
    }

    /**
     * Unlike isEmail, these three regex checks pass id straight to Pattern.matches with no empty
     * check. Every pattern needs at least one character, so "" fails.
     */
    public static boolean isAlphanumericDot(String id) {
        return Pattern.matches(ALPHANUMERIC_DOT_PATTERN, id);
    }

    /**
     * Allows digits, ASCII letters, underscore, dot and the CJK ideograph range U+4E00 to U+9FA5.
     */
    public static boolean isValidName(String id) {
        return Pattern.matches(NAME_PATTERN, id);
    }

    public static boolean isAlphanumeric(String id) {
        return Pattern.matches(ALPHANUMERIC_PATTERN, id);
    }

}
