package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;

/**
 * Full-screen dim shade with a centred white box: a message and two buttons (left cancels,
 * right confirms). The shade swallows touches so the dialogs below cannot be used meanwhile.
 */
public class WhiteDialogViewWithShade extends RelativeLayout {

    private final DialogBox dlgView;

    public WhiteDialogViewWithShade(Activity activity) {
        super(activity);
        setBackgroundColor(0x99000000);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        dlgView = new DialogBox(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(activity, 280), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dlgView, lp);
    }

    public DialogBox getDlgView() {
        return dlgView;
    }

    /**
     * The back key goes to the listener, as if the dialog had a back button.
     */
    public void onBackPressed() {
        if (dlgView.listener != null) {
            dlgView.listener.onBackPressed();
        }
    }

    public static class DialogBox extends LinearLayout {

        private final TextView textView;
        private final Button leftButton;
        private final Button rightButton;
        private DialogListener listener;

        public DialogBox(Context context) {
            super(context);
            setOrientation(VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(DeviceUtils.dpToPx(context, 6));
            setBackgroundDrawable(bg);
            int pad = DeviceUtils.dpToPx(context, 16);
            setPadding(pad, pad, pad, pad);

            textView = new TextView(context);
            textView.setTextColor(0xFF333333);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(HORIZONTAL);
            LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            blp.topMargin = pad;
            addView(buttons, blp);

            leftButton = new Button(context);
            rightButton = new Button(context);
            buttons.addView(leftButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(rightButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            rightButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setLeftButtonText(String text) {
            leftButton.setText(text);
        }

        public void setRightButtonText(String text) {
            rightButton.setText(text);
        }

        public void setListener(DialogListener listener) {
            this.listener = listener;
        }
    }
}
