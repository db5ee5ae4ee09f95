package com.zentero.qcoinpay.common;

import android.content.Context;

import com.zentero.qcoinpay.utils.PayUtils;

/**
 * Loads the safe keyboard's native library shipped in the assets (so/<abi>/).
 */
public class LoadLib {

    public static final String KEYBOARD_LIB = "safepaykeyboard";

    public static void loadlib(Context context) {
        PayUtils.loadLib(context, KEYBOARD_LIB);
    }
}
