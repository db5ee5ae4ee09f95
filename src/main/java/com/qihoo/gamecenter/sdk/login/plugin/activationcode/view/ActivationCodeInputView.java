package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;

/**
 * Beta activation-code form: a code box and a submit button; with a dialog type it also shows a
 * link (how to get a code) that the layer opens.
 */
public class ActivationCodeInputView extends LinearLayout {

    public interface ActivationCodeCallback {
        void onSubmit(String activationCode);

        void onLinkClick();
    }

    private final EditText codeInput;
    private ActivationCodeCallback callback;

    public ActivationCodeInputView(Activity activity, String dlgType) {
        super(activity);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = DeviceUtils.dpToPx(activity, 16);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("请输入激活码");
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        title.setGravity(Gravity.CENTER);
        addView(title);

        codeInput = new EditText(activity);
        codeInput.setSingleLine();
        codeInput.setHint("激活码");
        codeInput.setBackgroundDrawable(DialogDrawables.getInputBackground(activity));
        LayoutParams ilp = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 44));
        ilp.topMargin = pad;
        addView(codeInput, ilp);

        Button submit = new Button(activity);
        submit.setText("激活");
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString().trim();
                if (callback != null && !TextUtils.isEmpty(code)) {
                    callback.onSubmit(code);
                }
            }
        });
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        blp.topMargin = pad;
        addView(submit, blp);

        if (dlgType != null) {
            TextView link = new TextView(activity);
            link.setText("如何获取激活码？");
            link.setTextColor(0xFF65A2D6);
            link.setGravity(Gravity.CENTER);
            link.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLinkClick();
                    }
                }
            });
            addView(link);
        }
    }

    public void setCallback(ActivationCodeCallback callback) {
        this.callback = callback;
    }
}
