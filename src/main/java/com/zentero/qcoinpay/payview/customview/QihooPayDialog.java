package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Message dialog of the module, drawn with QihooPayDialogLayout: a message and one or two
 * buttons. Build it with DialogBuilder.
 */
public class QihooPayDialog extends Dialog {

    public QihooPayDialog(Context context) {
        super(context);
    }

    public static class DialogBuilder {
        private final Activity activity;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public QihooPayDialog create() {
            final QihooPayDialog dialog = new QihooPayDialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            QihooPayDialogLayout layout = new QihooPayDialogLayout(activity);
            layout.init();
            layout.titleLayout.setVisibility(View.GONE);
            layout.contentLayout.setBackgroundDrawable(layout.getContentLayoutDrawable(false));
            layout.messageTV.setText(message);
            layout.positiveButton.setText(positiveText);
            layout.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            if (negativeText == null) {
                layout.negativeButton.setVisibility(View.GONE);
                layout.space.setVisibility(View.GONE);
                layout.positiveButton.setBackgroundDrawable(layout.getSingleButtonDrawable());
            } else {
                layout.negativeButton.setText(negativeText);
                layout.negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }
            int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8f);
            dialog.setContentView(layout, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }
    }
}
