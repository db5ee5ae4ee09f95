package com.zentero.framework.util;

import android.util.Base64;

/**
 * Text form of binary data for request parameters.
 */
public class BytesEncoder {

    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
