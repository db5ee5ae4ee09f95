/*
 * Converts dp to pixels using the screen density, and caches the DisplayMetrics read from the
 * shared AppContext on first use.
 */
package com.qihoo.download.util;

import android.util.DisplayMetrics;

public class DisplayUtils {

    public static DisplayMetrics displayMetrics;

    /**
     * dp和pixel转换
     *
     * @param dpValue dp
     * @return pixel
     */
    public static int dipToPx(float dpValue) {
        final float scale = getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * scale + 0.5f);
    }


    public static DisplayMetrics getDisplayMetrics() {
        if (displayMetrics == null) {
            displayMetrics = AppContext.getAppContext().getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }
}
