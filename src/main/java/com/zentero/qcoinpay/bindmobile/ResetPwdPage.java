package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.SmsCodeCountdown;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * Reset of the pay password inside the pay page: with an SMS code to the bound mobile when there
 * is one, else with the answer to the security question; then the new password twice.
 */
public class ResetPwdPage {

    private static final String TAG = "ResetPwdPage";
    private final Activity activity;
    private final PayAct controller;
    private final String loginName;
    private final String bindPhone;
    private final String securityType;
    private final String securityDesc;
    private final ScrollView contentView;
    private EditText codeInput;
    private EditText answerInput;
    private EditText pwdInput;
    private EditText confirmInput;
    private SmsCodeCountdown countdown;

    public ResetPwdPage(Activity activity, String loginName, String bindPhone, String securityType,
            String securityDesc, PayAct controller) {
        this.activity = activity;
        this.controller = controller;
        this.loginName = loginName;
        this.bindPhone = bindPhone;
        this.securityType = securityType;
        this.securityDesc = securityDesc;
        contentView = new ScrollView(activity);
        contentView.setBackgroundColor(0xfff5f5f5);
        contentView.setClickable(true);
        buildViews();
    }

    private boolean bySms() {
        return !TextUtils.isEmpty(bindPhone);
    }

    private void buildViews() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = PayUtils.dipToPx(activity, 15f);
        content.setPadding(padding, padding, padding, padding);
        contentView.addView(content);

        TextView title = new TextView(activity);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f);
        title.setText(StringResources.getString(StringKey.reset_paypwd));
        content.addView(title);

        TextView tip = new TextView(activity);
        tip.setTextColor(0xff999999);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        content.addView(tip, PassWordPage.rowParams(activity));
        if (bySms()) {
            tip.setText(StringResources.getString(StringKey.sms_sent_to) + bindPhone);
            LinearLayout codeRow = new LinearLayout(activity);
            codeInput = PassWordPage.newInput(activity, StringKey.empty_set_identify, InputType.TYPE_CLASS_NUMBER);
            codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, PayUtils.dipToPx(activity, 45f), 1f));
            TextView sendButton = new TextView(activity);
            sendButton.setGravity(Gravity.CENTER);
            sendButton.setTextColor(0xff0c67ff);
            sendButton.setText(StringResources.getString(StringKey.get_identify));
            codeRow.addView(sendButton, new LinearLayout.LayoutParams(PayUtils.dipToPx(activity, 110f),
                    PayUtils.dipToPx(activity, 45f)));
            content.addView(codeRow, PassWordPage.rowParams(activity));
            try {
                countdown = new SmsCodeCountdown(codeInput, sendButton);
                countdown.setClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        controller.clickRequestSMSCode("MOBILE_QCOIN_RESET", bindPhone);
                    }
                });
            } catch (Exception e) {
                Logger.log(TAG, "Exception", e);
            }
        } else {
            tip.setText(securityDesc);
            answerInput = PassWordPage.newInput(activity, StringKey.security_answer_hint, InputType.TYPE_CLASS_TEXT);
            content.addView(answerInput, PassWordPage.rowParams(activity));
        }
        pwdInput = PassWordPage.newInput(activity, StringKey.new_paypwd_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(pwdInput, PassWordPage.rowParams(activity));
        confirmInput = PassWordPage.newInput(activity, StringKey.confirm_paypwd_hint,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        content.addView(confirmInput, PassWordPage.rowParams(activity));

        PassWordPage.addConfirmButton(activity, content, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String pwd = getPassword();
        String tip = PayUtils.validatePayPwd(pwd, confirmInput.getText().toString(), loginName, null);
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil2.showShortToast(activity, tip);
            return;
        }
        if (bySms()) {
            String code = countdown.getIdentify();
            if (TextUtils.isEmpty(code)) {
                ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.empty_set_identify));
                return;
            }
            controller.clickResetPwd(pwd, code);
        } else {
            String answer = answerInput.getText().toString().trim();
            if (TextUtils.isEmpty(answer)) {
                ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.security_answer_hint));
                return;
            }
            controller.clickResetPwd(pwd, securityType, answer);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public String getPassword() {
        return pwdInput.getText().toString();
    }

    /** Clears the typed passwords (the code and answer stay). */
    public void clearInput() {
        pwdInput.setText("");
        confirmInput.setText("");
    }

    /** Leaves this page for the pay page. */
    public void goBackPage() {
        controller.goBack(ResetPwdPage.class.getName(), 200);
    }

    public void prepareSmsRequest() {
        if (countdown != null) {
            countdown.onStart();
            countdown.disableButton();
        }
    }

    public void markSmsSent() {
        if (codeInput != null) {
            codeInput.requestFocus();
        }
    }

    public void resetSmsState() {
        if (countdown != null) {
            countdown.reset();
        }
    }

    /** Starts the resend countdown; codeLength (when known) is the length a code must have. */
    public void startCountdown(int codeLength) {
        if (countdown != null) {
            countdown.setRequiredLength(codeLength > 0 ? codeLength : 0);
            countdown.onSuccess();
        }
    }

    public void fillSmsCode(String code) {
        if (countdown != null) {
            countdown.onResult(code);
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        contentView.requestLayout();
    }
}
