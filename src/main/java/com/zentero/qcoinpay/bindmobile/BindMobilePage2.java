package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.listener.BindMobileActListener;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.SmsCodeCountdown;

/**
 * SMS step of binding a mobile: the masked number, the code field with its send/countdown
 * button, and the button that checks the code.
 */
public class BindMobilePage2 extends TitledPageView {

    private static final String TAG = "BindMobilePage2";
    private BindMobileActListener listener;
    private String mobile;
    private String maskedMobile;
    private CustomEditText codeInput;
    private TextView sendButton;
    private SmsCodeCountdown countdown;

    public BindMobilePage2(Activity activity, BindMobileActListener listener, String mobile, String maskedMobile) {
        super(activity);
        this.listener = listener;
        this.mobile = mobile;
        this.maskedMobile = maskedMobile;
        initViews();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(StringResources.getString(StringKey.bind_mobile));
        titlebar.setLeftClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                PayUtils.hideSoftInput(activity);
                listener.goBack();
            }
        });
        return titlebar;
    }

    @Override
    public void setupContent(RelativeLayout layout, Configuration configuration) {
        ScrollView scrollView = new ScrollView(activity);
        layout.addView(scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = PayUtils.dipToPx(activity, 15f);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);

        TextView tipView = new TextView(activity);
        tipView.setTextColor(0xff999999);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        tipView.setText(StringResources.getString(StringKey.sms_sent_to) + (maskedMobile != null ? maskedMobile : ""));
        content.addView(tipView);

        LinearLayout codeRow = new LinearLayout(activity);
        codeRow.setOrientation(LinearLayout.HORIZONTAL);
        codeInput = new CustomEditText(activity);
        codeInput.setHint(StringResources.getString(StringKey.empty_set_identify));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeRow.addView(codeInput, new LinearLayout.LayoutParams(0, PayUtils.dipToPx(activity, 50f), 1f));
        sendButton = new TextView(activity);
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setTextColor(0xff0c67ff);
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        sendButton.setText(StringResources.getString(StringKey.get_identify));
        codeRow.addView(sendButton, new LinearLayout.LayoutParams(PayUtils.dipToPx(activity, 110f),
                PayUtils.dipToPx(activity, 50f)));
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = padding;
        content.addView(codeRow, rowParams);
        try {
            countdown = new SmsCodeCountdown(codeInput, sendButton);
            countdown.setClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    listener.clickRequestSMSCode(mobile);
                }
            });
        } catch (Exception e) {
            Logger.log(TAG, "Exception", e);
        }

        TextView nextButton = new TextView(activity);
        nextButton.setGravity(Gravity.CENTER);
        nextButton.setTextColor(0xffffffff);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        nextButton.setText(StringResources.getString(StringKey.next_step));
        nextButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xfffb6a00, 0xffcccccc, 0xffe15f00,
                PayUtils.dipToPx(activity, 3f)));
        nextButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                listener.clickVerifySMSCode(countdown.getIdentify());
            }
        });
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(activity, 45f));
        nextParams.topMargin = PayUtils.dipToPx(activity, 25f);
        content.addView(nextButton, nextParams);
    }

    /** Sends the first code as soon as the page opens. */
    public void start() {
        countdown.clickSendButton();
    }

    public void fillIdentifyCode(String code) {
        countdown.onResult(code);
    }

    public void setCaptchaLength(int length) {
        countdown.setRequiredLength(length > 0 ? length : 0);
    }

    public void onCodeRequestStart() {
        countdown.onStart();
        countdown.disableButton();
    }

    public void onCodeSent() {
        codeInput.requestFocus();
    }

    public void onCodeRequestFailed() {
        countdown.reset();
    }

    /** Starts the resend countdown; codeLength (when known) is the length a code must have. */
    public void startCountdown(int codeLength) {
        setCaptchaLength(codeLength);
        countdown.onSuccess();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    protected void onDialogConfirmed() {
        listener.handleExit();
    }
}
