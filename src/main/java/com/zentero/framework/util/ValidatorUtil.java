package com.zentero.framework.util;

import android.text.TextUtils;

/**
 * Input checks.
 */
public class ValidatorUtil {

    /** An 11-digit mobile number starting with 1. */
    public static boolean isMobile(String number) {
        return !TextUtils.isEmpty(number) && number.matches("1\\d{10}");
    }
}
