// Stand-in for the PP password keyboard SDK (cn.pp.pwdkeyboard.PPKeyboard), which no registry serves
// (its real one encrypts inside a native library). A dialog with a digit pad collects up to six typed
// digits; on dismiss the listener gets them Base64-encoded (the stand-in has no cipher), their count,
// and state 1 when "OK" was pressed, else 0.
package cn.pp.pwdkeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.pp.custom.PwdKeyboardException;

public class PPKeyboard {
    private static final int MAX = 6;
    private final Activity mActivity;
    private final StringBuilder mDigits = new StringBuilder();
    private IPwdKeyboard mListener;
    private Dialog mDialog;
    private int mState;

    public PPKeyboard(Activity activity) {
        mActivity = activity;
    }

    public void setOnPwdKeyboardListener(IPwdKeyboard listener) {
        mListener = listener;
    }

    public void pwdKeyboardShow() throws PwdKeyboardException {
        if (mActivity == null || mActivity.isFinishing()) {
            throw new PwdKeyboardException("no activity to show the keyboard in");
        }
        mDigits.setLength(0);
        mState = 0;
        mDialog = new Dialog(mActivity);
        mDialog.setContentView(buildPad());
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (mListener != null) {
                    String enc = Base64.encodeToString(mDigits.toString().getBytes(), Base64.NO_WRAP);
                    mListener.onDismiss(enc, mDigits.length(), mState);
                }
            }
        });
        mDialog.show();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void pwdKeyboardDismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private View buildPad() {
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "DEL", "0", "OK"};
        LinearLayout pad = new LinearLayout(mActivity);
        pad.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(mActivity);
                pad.addView(row);
            }
            final String key = keys[i];
            Button b = new Button(mActivity);
            b.setText(key);
            b.setTag(key);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return pad;
    }

    private void press(String key) {
        int before = mDigits.length();
        if ("OK".equals(key)) {
            mState = 1;
            pwdKeyboardDismiss();
            return;
        } else if ("DEL".equals(key)) {
            if (before > 0) {
                mDigits.setLength(before - 1);
            }
        } else if (before < MAX) {
            mDigits.append(key);
        }
        if (mListener != null && before != mDigits.length()) {
            mListener.onPwdChange(before, mDigits.length());
        }
    }
}
