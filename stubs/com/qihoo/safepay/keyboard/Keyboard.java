// Stand-in for the safe-pay keyboard SDK's keyboard model (com.qihoo.safepay.keyboard.Keyboard), which no
// registry serves. Keys "1".."9", "" , "0", "DEL" in the KeyboardInfo's grid.
package com.qihoo.safepay.keyboard;

import android.content.Context;

import com.qihoo.safepay.keyboard.bean.KeyboardInfo;

public class Keyboard {
    static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};
    final Context mContext;
    final KeyboardInfo mInfo;

    public Keyboard(Context context, KeyboardInfo info) {
        mContext = context;
        mInfo = info;
    }

    public int getHeight() {
        return mInfo.rows * mInfo.keyHeight;
    }
}
