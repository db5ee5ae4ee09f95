package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;

/**
 * 支付绑定手机号的短信验证码弹框: the SMS-code step of the pay popup (dialogType 2), with the
 * message as the grey bubble of VerifyPhoneNumberDialogPayPopup.
 */
public class VerifySMSCodeDialogPopup extends VerifySMSCodeDialog {

    public VerifySMSCodeDialogPopup(Activity context, String SDKVer, Intent data, BindPhoneStateListener ui) {
        super(context, SDKVer, data, ui);
    }

    @Override
    protected TextView createMessageLayout(Context c) {
        mMessageView = new CustomTextView(c);
        // On CustomTextView, setBackgroundDrawable(null) turns on the grey rounded bubble.
        mMessageView.setBackgroundDrawable(null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = DeviceUtils.dpToPx(c, 18.0F);
        lp.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        mMessageView.setLayoutParams(lp);
        mMessageView.setId(BindViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        mMessageView.setGravity(Gravity.CENTER_VERTICAL);
        String str = mIntent.getStringExtra("check_message");
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        if (TextUtils.isEmpty(str)) {
            mMessageView.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_message));
        } else {
            mMessageView.setText(str);
        }
        mMessageView.setTextColor(Color.BLACK);
        return mMessageView;
    }
}
