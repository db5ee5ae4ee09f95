/*
 * Builds a vertical payment-result panel: a centred message text with a full-width button below
 * it. initialize must run first, because it clears the layout and creates both views that
 * setContent and setBackToGame later change. A button click is passed to the listener set by
 * bindPaysBtnListener, along with the parent view group; the action code is one value by default
 * and another after setBackToGame. setContent either shows a black message with no button, or a
 * grey message with the button and, when a help URL exists, a tappable link that opens it.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

public class PayResponseContent extends LinearLayout implements PayViewInitializer {
    private ResourceLoader mResLoader;
    private TextView mMessage;
    private Button mOtherPay;

    /**
     * May stay null; each click handler checks it, so clicks before binding do nothing.
     */
    protected ViewActionListener mPaysBtnListener;
    public PayResponseContent(Context context) {
        super(context);
        mResLoader = ResourceLoader.getInstance(context);
        setOrientation(VERTICAL);
    }

    public void bindPaysBtnListener(ViewActionListener listener) {
        mPaysBtnListener = listener;
    }

    @Override
    public void initialize(int screenOrientation) {
        // Clearing first means calling this again rebuilds both views instead of stacking
        // duplicates; any text or listener set by setBackToGame is lost.
        removeAllViews();

        int margin12 = DeviceUtils.dpToPx(getContext(), 12.0F);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mMessage = new TextView(getContext());
        mMessage.setLayoutParams(lp);
        mMessage.setGravity(Gravity.CENTER);
        mMessage.setTextColor(0xff666666);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3F));
        addView(mMessage);

        lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(getContext(), 40.0F)
        );
        // Twice the 12 dp margin, so the button sits 24 dp below the message.
        lp.topMargin = 2 * margin12;
        mOtherPay = new Button(getContext());
        mOtherPay.setLayoutParams(lp);
        // Both the enabled and disabled states map to white, so the text stays white even when the
        // button is disabled.
        ColorStateList colorStateList=new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled},
                },
                new int[]{
                        Color.WHITE,
                        Color.WHITE
                }
        );
        mOtherPay.setTextColor(colorStateList);
        mOtherPay.setText("其它支付方式");
        mResLoader.setViewBackgroundStates(mOtherPay,
                -1073741610,
                -1073741608, 0);
        mOtherPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 14.0F));
        mOtherPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaysBtnListener != null) {
                    // switch to the other payment methods
                    mPaysBtnListener.doAction(65286, (ViewGroup) getParent());
                }
            }
        });
        addView(mOtherPay);
    }

    /**
     * Needs initialize to have run, since mOtherPay is created there. Replacing the click listener
     * switches the action code sent to mPaysBtnListener from 65286 to 65285.
     */
    public void setBackToGame(String text) {
        mOtherPay.setText(text);
        mOtherPay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPaysBtnListener != null) {
                    // return to the game
                    mPaysBtnListener.doAction(65285, (ViewGroup) getParent());
                }
            }
        });
    }

    /**
     * Call only after initialize, since both views are created there. A type other than 0 or 1
     * changes nothing. With help text present, the help text is joined with "。", e.g. "A" and
     * help "B" give "A。B".
     */
    public void setContent(int type, String second, final PayStatusTask.PayStatusResult result) {
        if (result != null && !TextUtils.isEmpty(result.getHelpText())) {
            second = second + "。" + result.getHelpText();
        }

        switch (type) {
            case 0: {
                // Type 0 shows only the message: the text turns black and the button is removed
                // from the layout with GONE.
                mMessage.setTextColor(0xFF000000);
                String model = Build.MODEL;
                // Models whose name contains both "MI" and "2A" get the raw string without HTML
                // parsing, so any markup appears as literal text.
                if (model.contains("MI") && model.contains("2A")) {
                    mMessage.setText(second);
                } else {
                    mMessage.setText(Html.fromHtml(second));
                }
                mResLoader.setViewBackground(mMessage, 0);
                mOtherPay.setVisibility(GONE);
                break;
            }
            case 1: {
                // Type 1 restores the grey colour set in initialize, undoing an earlier type 0
                // call.
                mMessage.setTextColor(0xff666666);
                mMessage.setText(Html.fromHtml(second));

                if (result != null && !TextUtils.isEmpty(result.getHelpUrl())) {
                    // Replaces the text set just above: %1$s is the message, shown bold grey, and
                    // %2$s is a blue link label, e.g. "A" becomes bold "A" followed by " 如何解决 >".
                    mMessage.setText(Html.fromHtml(String.format("<b><font color='#666666'>%1$s</font></b><font color='#3a6ed9'>%2$s</font>", second, " 如何解决 >")));
                    mMessage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty Intent is passed; the help URL and the "helptext" string go
                            // to the launcher as separate arguments.
                            Intent i = new Intent();
                            ActivityLauncher.launch(getContext(), i, result.getHelpUrl(), "helptext");
                        }
                    });
                }
                mOtherPay.setVisibility(VISIBLE);
                break;
            }
        }
    }
}
