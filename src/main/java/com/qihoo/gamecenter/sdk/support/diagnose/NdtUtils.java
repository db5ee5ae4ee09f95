/*
 * Text helper that indents multi-line diagnostic output by a number of four-space units.
 */
package com.qihoo.gamecenter.sdk.support.diagnose;

import android.text.TextUtils;

/**
 * @Description: 网络诊断的一些工具类
 */
public class NdtUtils {

    @SuppressWarnings("unused")
    private static final String TAG="NDTUtils";

    private NdtUtils() {

    }

    private static final String INDENT_UNIT = "    ";

    /**
     * Each "\n" gets the indent after it, and a dangling indent after a final newline is cut;
     * empty or null gives "". At level 1, "a\nb\n" becomes "    a\n    b\n"; level 0 or below adds
     * nothing.
     */
    public static String indent(String src, int level) {

        if (TextUtils.isEmpty(src)) {
            return "";
        }

        // Build indent string.
        String indentStr = indentString(level);

        // Do indent.
        src = src.replace("\n", "\n" + indentStr);
        src = indentStr + (src.endsWith(indentStr) ? src.substring(0, src.length() - indentStr.length()) : src);

        return src;
    }

    private static String indentString(int level) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < level; i++) {
            builder.append(INDENT_UNIT);
        }
        return builder.toString();
    }
}
