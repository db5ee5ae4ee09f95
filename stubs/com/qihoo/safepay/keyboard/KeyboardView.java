// Stand-in for the safe-pay keyboard SDK's view (com.qihoo.safepay.keyboard.KeyboardView), which no
// registry serves (the real one encrypts inside a native library). It shows the Keyboard's digit pad
// and collects six typed digits; at six it checks them: all equal -> onError(200), ascending run ->
// onError(300), descending run -> onError(400) (and clears), otherwise onCompleted(). getSec() gives
// the collected digits (the stand-in has no cipher).
package com.qihoo.safepay.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class KeyboardView extends LinearLayout {
    public static final int PWD_LENGTH = 6;

    public interface OnKeyboardLegalActionListener {
        void onChanged(int length);

        void onCompleted();

        void onError(int error);
    }

    private final StringBuilder mDigits = new StringBuilder();
    private Keyboard mKeyboard;
    private OnKeyboardLegalActionListener mListener;

    public KeyboardView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setKeyboard(Keyboard keyboard) {
        mKeyboard = keyboard;
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < Keyboard.KEYS.length; i++) {
            if (i % keyboard.mInfo.columns == 0) {
                row = new LinearLayout(getContext());
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, keyboard.mInfo.keyHeight));
            }
            final String key = Keyboard.KEYS[i];
            Button b = new Button(getContext());
            b.setText(key);
            b.setTag(key);
            b.setEnabled(key.length() > 0);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(b, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public void setOnKeyboardLegalActionListener(OnKeyboardLegalActionListener listener) {
        mListener = listener;
    }

    public String getSec() {
        return mDigits.length() == PWD_LENGTH ? mDigits.toString() : "";
    }

    public void reset() {
        mDigits.setLength(0);
        if (mListener != null) {
            mListener.onChanged(0);
        }
    }

    private void press(String key) {
        if ("DEL".equals(key)) {
            if (mDigits.length() > 0) {
                mDigits.setLength(mDigits.length() - 1);
            }
        } else if (mDigits.length() < PWD_LENGTH) {
            mDigits.append(key);
        } else {
            return;
        }
        if (mListener == null) {
            return;
        }
        mListener.onChanged(mDigits.length());
        if (mDigits.length() == PWD_LENGTH) {
            int err = check(mDigits);
            if (err != 0) {
                mDigits.setLength(0);
                mListener.onError(err);
            } else {
                mListener.onCompleted();
            }
        }
    }

    private static int check(CharSequence d) {
        boolean same = true, up = true, down = true;
        for (int i = 1; i < d.length(); i++) {
            int diff = d.charAt(i) - d.charAt(i - 1);
            same &= diff == 0;
            up &= diff == 1;
            down &= diff == -1;
        }
        return same ? 200 : up ? 300 : down ? 400 : 0;
    }
}
