/*
 * Holds the APK MIME type and normalizes MIME strings for comparison by trimming, lower-casing and
 * dropping parameters.
 */
package com.qihoo.download.util;

import java.util.Locale;

public class MimeUtil {
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static String normalizeMimeType(String type) {
        if (type == null) {
            return null;
        }
        // Locale.ROOT keeps lower-casing the same in every device locale; e.g. " Text/HTML;
        // charset=UTF-8" becomes "text/html".
        type = type.trim().toLowerCase(Locale.ROOT);

        final int semicolonIndex = type.indexOf(';');
        if (semicolonIndex != -1) {
            type = type.substring(0, semicolonIndex);
        }
        return type;
    }
}
