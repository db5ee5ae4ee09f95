package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zentero.framework.listener.SafeClickListener;
import com.zentero.qcoinpay.common.BackgroundFactory;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.main.PayAct;
import com.zentero.qcoinpay.request.ResetPwdByAnswersRequest;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * First setting of the pay password inside the pay page: the account's login password, the new
 * pay password twice, and a security question with its answer.
 */
public class PassWordPage {

    private final Activity activity;
    private final PayAct controller;
    private final String loginName;
    private final ScrollView contentView;
    private EditText loginPwdInput;
    private EditText pwdInput;
    private EditText confirmInput;
    private Spinner questionSpinner;
    private EditText answerInput;

    public PassWordPage(Activity activity, String loginName, PayAct controller) {
        this.activity = activity;
        this.controller = controller;
        this.loginName = loginName;
        contentView = new ScrollView(activity);
        contentView.setBackgroundColor(0xfff5f5f5);
        contentView.setClickable(true);
        buildViews();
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
        title.setText(StringResources.getString(StringKey.tip_setpaypwd));
        content.addView(title);

        int password = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        loginPwdInput = newInput(activity, StringKey.account_pwd_hint, password);
        content.addView(loginPwdInput, rowParams(activity));
        pwdInput = newInput(activity, StringKey.new_paypwd_hint, password);
        content.addView(pwdInput, rowParams(activity));
        confirmInput = newInput(activity, StringKey.confirm_paypwd_hint, password);
        content.addView(confirmInput, rowParams(activity));
        questionSpinner = new Spinner(activity);
        questionSpinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
                ResetPwdByAnswersRequest.SECURITY_QUESTIONS));
        content.addView(questionSpinner, rowParams(activity));
        answerInput = newInput(activity, StringKey.security_answer_hint, InputType.TYPE_CLASS_TEXT);
        content.addView(answerInput, rowParams(activity));

        addConfirmButton(activity, content, new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                submit();
            }
        });
    }

    /** The orange confirm button under the rows, as both password pages show it. */
    static void addConfirmButton(Activity activity, LinearLayout content, SafeClickListener listener) {
        TextView okButton = new TextView(activity);
        okButton.setGravity(Gravity.CENTER);
        okButton.setTextColor(0xffffffff);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        okButton.setText(StringResources.getString(StringKey.confirm));
        okButton.setBackgroundDrawable(BackgroundFactory.createSelector(0xfffb6a00, 0xffcccccc, 0xffe15f00,
                PayUtils.dipToPx(activity, 3f)));
        okButton.setOnClickListener(listener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PayUtils.dipToPx(activity, 45f));
        params.topMargin = PayUtils.dipToPx(activity, 25f);
        content.addView(okButton, params);
    }

    private void submit() {
        String loginPwd = loginPwdInput.getText().toString();
        if (TextUtils.isEmpty(loginPwd)) {
            ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.account_pwd_hint));
            return;
        }
        String pwd = pwdInput.getText().toString();
        String tip = PayUtils.validatePayPwd(pwd, confirmInput.getText().toString(), loginName, loginPwd);
        if (!TextUtils.isEmpty(tip)) {
            ToastUtil2.showShortToast(activity, tip);
            return;
        }
        String answer = answerInput.getText().toString().trim();
        if (TextUtils.isEmpty(answer)) {
            ToastUtil2.showShortToast(activity, StringResources.getString(StringKey.security_answer_hint));
            return;
        }
        // Questions are numbered from 1, in the order of SECURITY_QUESTIONS.
        String question = String.valueOf(questionSpinner.getSelectedItemPosition() + 1);
        controller.clickSetPwd(loginPwd, pwd, question, answer);
    }

    static EditText newInput(Activity activity, StringKey hint, int inputType) {
        EditText input = new EditText(activity);
        input.setSingleLine();
        input.setHint(StringResources.getString(hint));
        input.setInputType(inputType);
        input.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        input.setBackgroundDrawable(BackgroundFactory.createShape(0xffffffff, 0, 0xffdddddd, 1));
        return input;
    }

    static LinearLayout.LayoutParams rowParams(Activity activity) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = PayUtils.dipToPx(activity, 12f);
        return params;
    }

    public View getContentView() {
        return contentView;
    }

    /** Leaves this page for the pay page. */
    public void hide() {
        controller.goBack(PassWordPage.class.getName(), 200);
    }
}
