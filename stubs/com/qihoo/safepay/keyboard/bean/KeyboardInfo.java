// Stand-in for the safe-pay keyboard SDK's layout description (com.qihoo.safepay.keyboard.bean.KeyboardInfo),
// which no registry serves: a 4 x 3 digit pad whose key height follows the screen density and orientation.
package com.qihoo.safepay.keyboard.bean;

import android.content.Context;
import android.content.res.Configuration;

public class KeyboardInfo {
    public final int rows = 4;
    public final int columns = 3;
    public final int keyHeight;

    private KeyboardInfo(int keyHeight) {
        this.keyHeight = keyHeight;
    }

    public static KeyboardInfo newStandardInstance(Context context, int orientation) {
        float density = context.getResources().getDisplayMetrics().density;
        int dp = orientation == Configuration.ORIENTATION_LANDSCAPE ? 40 : 54;
        return new KeyboardInfo((int) (dp * density + 0.5f));
    }
}
