package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;

/**
 * Popup layout of the phone verification dialog. Rows chain top to bottom through BELOW rules
 * keyed by BindViewId ordinals: title, message, number input, verify button, SMS tip, then
 * bind-other-number. Changing one id breaks the chain.
 */
public class VerifyPhoneNumberDialogPopup extends VerifyPhoneNumberDialog {

    public VerifyPhoneNumberDialogPopup(Activity activity, String str, Intent intent, BindPhoneStateListener dialogUi) {
        super(activity, str, intent, dialogUi);
    }

    @Override
    protected LinearLayout createBindOtherNumberLayout(Context context) {
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, DeviceUtils.dpToPx(this.mContainer, 47.0F));
        localLayoutParams1.addRule(3, BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        this.mBindOtherPhoneNumber = new LinearLayout(context);
        this.mBindOtherPhoneNumber.setLayoutParams(localLayoutParams1);
        this.mBindOtherPhoneNumber.setOrientation(0);
        this.mBindOtherPhoneNumber.setGravity(17);
        loadResource.setViewBackgroundStates(this.mBindOtherPhoneNumber, -1073741796, -1073741795, -1073741795);
        // Applied after loadDrawable, so this flat color becomes the row's background.
        this.mBindOtherPhoneNumber.setBackgroundColor(Color.parseColor("#ededed"));
        TextView localTextView = new TextView(context);
        localTextView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        localTextView.setGravity(17);
        localTextView.setTextSize(1, LoginConfig.TEXT_SIZE_14_7);
        localTextView.setText("绑定其它手机号");
        localTextView.setTextColor(Color.parseColor("#666666"));
        this.mBindOtherPhoneNumber.addView(localTextView);
        ImageView localImageView = new ImageView(context);
        localImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContainer, 20.0F), DeviceUtils.dpToPx(this.mContainer, 20.0F));
        localLayoutParams2.leftMargin = DeviceUtils.dpToPx(this.mContainer, 6.0F);
        localImageView.setLayoutParams(localLayoutParams2);
        loadResource.setImageResource(localImageView, 1073741854);
        this.mBindOtherPhoneNumber.addView(localImageView);
        this.mBindOtherPhoneNumber.setOnClickListener(this.mOnClick);
        return this.mBindOtherPhoneNumber;
    }

    @Override
    protected LinearLayout createMessageLayout(Context context) {
        // Wraps mTips so the VERIFY_PHONE_NUMBER_MESSAGE_ID anchor is the container, not the
        // TextView.
        LinearLayout localLinearLayout = new LinearLayout(this.mContainer);
        this.mTips = new TextView(context);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
        localLayoutParams1.bottomMargin = DeviceUtils.dpToPx(context, 18.0F);
        localLayoutParams1.leftMargin = getPadding();
        localLayoutParams1.rightMargin = getPadding();
        localLayoutParams1.addRule(3, BindViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
        localLinearLayout.setLayoutParams(localLayoutParams1);
        localLinearLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-1, -2);
        localLinearLayout.addView(this.mTips, localLayoutParams2);
        this.mTips.setGravity(16);
        String localObject = this.mIntent.getStringExtra("bind_message");
        this.mTips.setTextSize(1, LoginConfig.TEXT_SIZE_14_7);
        // A missing or empty "bind_message" extra falls back to the default resource string.
        if (TextUtils.isEmpty(localObject)) {
            this.mTips.setText(StringResources.getString(StringKey.verify_phone_number_message));
        } else {
            this.mTips.setText(String.valueOf(localObject));
        }
        this.mTips.setTextColor(-16777216);
        return localLinearLayout;
    }

    @Override
    protected LinearLayout createPhoneNumberInputLayout(final Context context) {
        this.mPhoneNumber = DeviceUtils.getCurrentPhoneNumber(this.mContainer);
        this.mLocalPhoneNumber = this.mPhoneNumber;
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, DeviceUtils.dpToPx(context, 47.0F));
        localLayoutParams1.addRule(3, BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        localLayoutParams1.leftMargin = getPadding();
        localLayoutParams1.rightMargin = getPadding();
        localLayoutParams1.bottomMargin = DeviceUtils.dpToPx(this.mContainer, 12.0F);
        LinearLayout localLinearLayout = new LinearLayout(context);
        localLinearLayout.setLayoutParams(localLayoutParams1);
        localLinearLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        localLinearLayout.setGravity(16);
        localLinearLayout.setOrientation(0);
        LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, -1);
        localLayoutParams2.weight = 1.0F;
        LinearLayout localLinearLayout1 = new LinearLayout(context);
        localLinearLayout1.setLayoutParams(localLayoutParams2);
        LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(0, -2);
        localLayoutParams3.weight = 1.0F;
        LinearLayout.LayoutParams localLayoutParams4 = new LinearLayout.LayoutParams(-2, -2);
        localLinearLayout1.setOrientation(0);
        localLinearLayout1.setBackgroundDrawable(DialogDrawables.getInputBackground(this.mContainer));
        // Only a left inset; the clear icon supplies its own padding on the right.
        localLinearLayout1.setPadding(DeviceUtils.dpToPx(context, 6.0F), 0, 0, 0);
        localLinearLayout1.setGravity(16);
        TextView localTextView = new TextView(context);
        localTextView.setTextColor(-16777216);
        localTextView.setText(StringResources.getString(StringKey.phone_number));
        localTextView.setTextSize(1, LoginConfig.TEXT_SIZE_13_3);
        localLinearLayout1.addView(localTextView, localLayoutParams4);
        this.mEditorPhoneNumber = new CustEditText(context);
        this.mEditorPhoneNumber.setText(this.mPhoneNumber);
        this.mEditorPhoneNumber.setTextColor(-16777216);
        this.mEditorPhoneNumber.setSingleLine(true);
        this.mEditorPhoneNumber.setTextSize(1, LoginConfig.TEXT_SIZE_13_3);
        this.mEditorPhoneNumber.setHint(StringResources.getString(StringKey.verify_phone_number_hint));
        // Caps typed input at 11 characters. The filter is set after setText, so the prefilled
        // value is not cut by it.
        InputFilter[] localObject = new InputFilter[1];
        localObject[0] = new InputFilter.LengthFilter(11);
        this.mEditorPhoneNumber.setFilters(localObject);
        this.mEditorPhoneNumber.setBackgroundColor(0);
        // 2 is TYPE_CLASS_NUMBER, giving a numeric keypad.
        this.mEditorPhoneNumber.setInputType(2);
        this.mEditorPhoneNumber.setPadding(0, 0, 0, 0);
        // IME_ACTION_DONE combined with IME_FLAG_NO_EXTRACT_UI, so landscape keyboards do not open
        // a full-screen editor.
        this.mEditorPhoneNumber.setImeOptions(268435462);
        // The CustEditText enable and confirm calls come before each matching listener setter.
        this.mEditorPhoneNumber.enableSetOnEditorActionListener();
        this.mEditorPhoneNumber.confirmEnableSetEditor();
        this.mEditorPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // 6 is IME_ACTION_DONE and 0 is IME_NULL (hardware Enter). Both are consumed even
                // when nothing is submitted.
                if ((actionId == 6) || (actionId == 0)) {
                    // Hardware Enter delivers both a down and an up event. Acting only on the up
                    // event, or on the soft keyboard's null event, submits once. An empty field
                    // never submits.
                    if (((event == null) || (event.getAction() == 1))
                            && !TextUtils.isEmpty(VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.getText()
                            .toString())) {
                        VerifyPhoneNumberDialogPopup.this.registerWithPhoneAndSmsCode();
                    }
                    return true;
                }
                return false;
            }
        });
        this.mEditorPhoneNumber.enableSetFocusChangeListener();
        this.mEditorPhoneNumber.confirmEnableSetFocus();
        this.mEditorPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Cursor placement and clear-icon visibility follow the field's current text.
                    if (!TextUtils.isEmpty(VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.getText())) {
                        VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber
                                .setSelection(VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.getText().length());
                        mClearImg.setVisibility(View.VISIBLE);
                    } else {
                        VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.setSelection(0);
                        mClearImg.setVisibility(View.GONE);
                    }
                    // Read again from the device on every focus gain rather than taken from
                    // mPhoneNumber.
                    String phone = DeviceUtils.getCurrentPhoneNumber(mContainer);
                    // No number read from the device: bring up the keyboard for manual input
                    if (TextUtils.isEmpty(phone) && (mEditorPhoneNumber.getVisibility() == View.VISIBLE)) {
                        VerifyPhoneNumberDialogPopup.this.mContainer.getWindow()
                                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(mEditorPhoneNumber, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            }
        });
        // Hidden until the field has text. onTextChanged keeps it in step after that.
        this.mClearImg = new ImageView(context);
        loadResource.setImageResource(this.mClearImg, 1073741926);
        this.mClearImg.setVisibility(View.GONE);
        this.mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tips are hidden here explicitly because afterTextChanged hides them only for
                // non-empty text, and clearing leaves it empty.
                VerifyPhoneNumberDialogPopup.this.hideTips();
                VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.setText("");
            }
        });
        this.mEditorPhoneNumber.enableAddTextWatcher();
        this.mEditorPhoneNumber.confirmEnableAdd();
        this.mEditorPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s)) {
                    VerifyPhoneNumberDialogPopup.this.hideTips();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field, including through mClearImg, hides the icon again.
                if (!TextUtils.isEmpty(s)) {
                    mClearImg.setVisibility(View.VISIBLE);
                } else {
                    mClearImg.setVisibility(View.GONE);
                }
            }
        });
        int padding = DeviceUtils.dpToPx(context, 8.0F);
        localLinearLayout1.addView(this.mEditorPhoneNumber, localLayoutParams3);
        // 34 dp square with 8 dp padding on every side leaves an 18 dp image area.
        localLinearLayout1.addView(this.mClearImg,
                new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 34.0F), DeviceUtils.dpToPx(context,
                        34.0F)));
        this.mClearImg.setPadding(padding, padding, padding, padding);
        localLinearLayout.addView(localLinearLayout1);
        this.mPhoneNumberInputLayout = localLinearLayout;
        return localLinearLayout;
    }

    @Override
    protected LinearLayout createSendSmsTipLayout(Context context) {
        // Twice the 8 dp conversion, so 16 dp of margin on each side.
        int margin = DeviceUtils.dpToPx(context, 8.0F) * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
        // Hangs under the verify button row. The bind-other-number row in turn anchors below this
        // row's id.
        params.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
        params.leftMargin = margin;
        params.rightMargin = margin;
        mSendSmsTip = new LinearLayout(context);
        mSendSmsTip.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10.0F));
        mSendSmsTip.setId(BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        mSendSmsTip.setLayoutParams(params);
        mSendSmsTip.setOrientation(LinearLayout.HORIZONTAL);
        // 添加提示小图标
        ImageView tipImg = new ImageView(context);
        int size = DeviceUtils.dpToPx(context, 15.0F);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
        // The icon keeps its fixed 15 dp size while the text takes the remaining width with weight
        // 1.
        imgParams.weight = 0;
        imgParams.rightMargin = DeviceUtils.dpToPx(context, 3.0F);
        tipImg.setLayoutParams(imgParams);
        tipImg.setScaleType(ImageView.ScaleType.FIT_XY);
        loadResource.setImageResource(tipImg, 1073742122);
        mSendSmsTip.addView(tipImg);
        TextView tipTxt = new TextView(context);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(-1, -2);
        txtParams.weight = 1;
        tipTxt.setLayoutParams(txtParams);
        tipTxt.setPadding(0, DeviceUtils.dpToPx(context, 5.0F), 0, DeviceUtils.dpToPx(context, 5.0F));
        tipTxt.setSingleLine(false);
        // The tip starts empty.
        tipTxt.setText("");
        tipTxt.setLineSpacing(DeviceUtils.dpToPx(mContainer, 3.0F), 1);
        tipTxt.setTextSize(1, LoginConfig.TEXT_SIZE_12);
        tipTxt.setTextColor(Color.parseColor("#999999"));
        mSendSmsTip.addView(tipTxt);
        return mSendSmsTip;
    }

    @Override
    protected LinearLayout createVerifyBtnLayout(Context context) {
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-1, -2);
        localLayoutParams1.addRule(3, BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        localLayoutParams1.leftMargin = getPadding();
        localLayoutParams1.rightMargin = getPadding();
        LinearLayout localLinearLayout = new LinearLayout(context);
        localLinearLayout.setLayoutParams(localLayoutParams1);
        localLinearLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(this.mContainer, 3.0F));
        localLinearLayout.setOrientation(0);
        localLinearLayout.setGravity(17);
        // The SMS tip row anchors BELOW this id.
        localLinearLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
        this.mBtnVerify = new CustButton(context);
        this.mBtnVerify.setLayoutParams(new LinearLayout.LayoutParams(-1, DeviceUtils.dpToPx(this.mContainer,
                47.0F)));
        this.mBtnVerify.setGravity(17);
        this.mBtnVerify.setTextColor(-1);
        this.mBtnVerify.setTextSize(1, LoginConfig.TEXT_SIZE_14_7);
        this.mBtnVerify.setText(StringResources.getString(StringKey.verify_phone_number_action));
        this.mBtnVerify.enableSetOnClickListener();
        this.mBtnVerify.confirmEnableSet();
        this.mBtnVerify.setOnClickListener(this.mOnClick);
        loadResource.setViewBackgroundStates(this.mBtnVerify, -1073741644, -1073741643, -1073741643);
        localLinearLayout.addView(this.mBtnVerify);
        return localLinearLayout;
    }

    /**
     * 12 dp, shared by the side margins of the message, input and button rows and the tips badge.
     */
    protected int getPadding() {
        return DeviceUtils.dpToPx(this.mContainer, 12.0F);
    }

    @Override
    protected void showTips(String localObject) {
        // A tips view already exists, so only its text is replaced. findViewById depends on the id
        // 10001 set below.
        if (this.mTipsView != null) {
            ((TextView) this.mTipsView.findViewById(10001)).setText(localObject);
            return;
        }
        final RelativeLayout localRelativeLayout = new RelativeLayout(this.mContainer);
        RelativeLayout.LayoutParams localLayoutParams1 = new RelativeLayout.LayoutParams(-2, -2);
        // 2 is ABOVE, placing the badge directly over the number input row.
        localLayoutParams1.addRule(2, BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        this.mMainLayout.addView(localRelativeLayout, localLayoutParams1);
        // Assigned after addView on the same params object, so the margin takes effect at the next
        // layout.
        localLayoutParams1.leftMargin = getPadding();
        final TextView localTextView = new TextView(this.mContainer);
        localTextView.setId(10001);
        localTextView.setText((String) localObject);
        localTextView.setTextColor(Color.parseColor("#e46052"));
        loadResource.setViewBackground(localTextView, -1073741501);
        localTextView.setPadding(4, 0, 4, 0);
        localTextView.setTextSize(1, LoginConfig.TEXT_SIZE_12);
        RelativeLayout.LayoutParams localLayoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        localRelativeLayout.addView(localTextView, localLayoutParams2);
        // The badge stays invisible until the posted runnable runs on a later UI-thread pass.
        localTextView.setVisibility(View.INVISIBLE);
        localTextView.post(new Runnable() {

            @Override
            public void run() {
                localTextView.setVisibility(View.VISIBLE);
            }
        });
        this.mTipsView = localRelativeLayout;
    }
}
