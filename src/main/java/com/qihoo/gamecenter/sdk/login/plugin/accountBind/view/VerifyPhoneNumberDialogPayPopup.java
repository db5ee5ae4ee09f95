/*
 * Payment-flow popup asking the user to bind a phone number, built on the popup verification
 * dialog. It replaces the message block with a CustomTextView, so the message is drawn
 * line-wrapped inside a grey rounded box with an arrow, and it sets the side padding to zero. The
 * message is the intent's "bind_message" extra, or the stock verification message when that extra
 * is null or empty.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * 支付绑定手机号弹框
 */

public class VerifyPhoneNumberDialogPayPopup extends VerifyPhoneNumberDialogPopup {


    /**
     * Builds through the parent constructor; the overrides below change the message block and the
     * padding it uses.
     */
    public VerifyPhoneNumberDialogPayPopup(Activity context, String SDKVer, Intent data, BindPhoneStateListener ui) {
        super(context, SDKVer, data, ui);
    }

    @Override
    protected LinearLayout createMessageLayout(Context context) {
        LinearLayout titleContainer = new LinearLayout(mContainer);
        mTips = new CustomTextView(context);
        // Passing null still turns on CustomTextView's box and arrow, since its override only sets
        // that flag.
        mTips.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 18);
        layoutParams.leftMargin = getPadding();
        layoutParams.rightMargin = getPadding();
        // Keeps the message under the title and gives it the message id, so views anchored to that
        // id follow it.
        layoutParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
        titleContainer.setLayoutParams(layoutParams);
        titleContainer.setId(BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        titleContainer.addView(mTips, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mTips.setGravity(Gravity.CENTER_VERTICAL);
        final String bindMssage = mIntent.getStringExtra("bind_message");

        // CustomTextView paints with its own 15dp black paint, so this size and the color below do
        // not change the drawn text.
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        if (TextUtils.isEmpty(bindMssage)) {
            mTips.setText(StringResources.getString(StringResources.StringKey.verify_phone_number_message));
        } else {
            mTips.setText(bindMssage);
        }
        mTips.setTextColor(Color.BLACK);

        return titleContainer;
    }

    @Override
    protected int getPadding() {
        // Zero, so the message's side margins above are 0 and it spans the container's width.
        return 0;
    }
}
