package com.qihoo.gamecenter.sdk.login.plugin.register.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * Small confirm dialog of the login and register screens: optional title, a message and up to
 * two buttons (negative left, positive right). Either button runs its listener, then closes.
 */
public class CustomDialog extends Dialog {

    public interface OnButtonClickListener {
        void onClick(View v);
    }

    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    /**
     * insdkVer (the caller's in-SDK version) does not change the dialog.
     */
    public CustomDialog(Activity activity, String insdkVer) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DeviceUtils.dpToPx(activity, 6));
        root.setBackgroundDrawable(bg);
        int pad = DeviceUtils.dpToPx(activity, 16);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(activity);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams blp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        blp.topMargin = pad;
        root.addView(buttons, blp);
        negativeButton = new Button(activity);
        positiveButton = new Button(activity);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        buttons.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
    }

    public void setNegativeButton(String text, OnButtonClickListener listener) {
        bind(negativeButton, text, listener);
    }

    public void setPositiveButton(String text, OnButtonClickListener listener) {
        bind(positiveButton, text, listener);
    }

    private void bind(Button button, String text, final OnButtonClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dismiss();
            }
        });
    }
}
