/*
 * Builds the popup form of the phone-verification dialog by overriding the base dialog's row
 * factories: message, phone-number input, verify button, SMS tip and the "bind another number"
 * row. The rows are chained inside one RelativeLayout through BELOW rules keyed on BindViewId
 * ordinals: message under title, input under message, button under input, SMS tip under button,
 * bind-other row under SMS tip. Each row therefore needs the id that the row above it sets. The
 * input row prefills the number read from the device into both mPhoneNumber and mLocalPhoneNumber.
 * It then wires the editor, clear icon and text watcher so the icon tracks whether the field is
 * empty and typing hides error tips. The verify button and bind-other row share mOnClick, the
 * keyboard's Done key calls registerWithPhoneAndSmsCode, and showTips creates one error badge
 * above the input row and reuses it on later calls.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

public class VerifyPhoneNumberDialogPopup extends VerifyPhoneNumberDialog {

    public VerifyPhoneNumberDialogPopup(Activity activity, String inSdkVer, Intent intent, BindPhoneStateListener dialogUi) {
        super(activity, inSdkVer, intent, dialogUi);
    }

    @Override
    protected LinearLayout createBindOtherNumberLayout(Context context) {
        // The row is 47dp tall; its BELOW rule resolves only against a sibling with
        // VERIFY_PHONE_SMS_TIP_ID, which createSendSmsTipLayout assigns.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContainer, 47.0F));
        rowParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        this.mBindOtherPhoneNumber = new LinearLayout(context);
        this.mBindOtherPhoneNumber.setLayoutParams(rowParams);
        this.mBindOtherPhoneNumber.setOrientation(LinearLayout.HORIZONTAL);
        this.mBindOtherPhoneNumber.setGravity(Gravity.CENTER);
        loadResource.setViewBackgroundStates(this.mBindOtherPhoneNumber, -1073741796, -1073741795, -1073741795);
        this.mBindOtherPhoneNumber.setBackgroundColor(Color.parseColor("#ededed"));
        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        label.setText("绑定其它手机号");
        label.setTextColor(Color.parseColor("#666666"));
        this.mBindOtherPhoneNumber.addView(label);
        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContainer, 20.0F), DeviceUtils.dpToPx(this.mContainer, 20.0F));
        iconParams.leftMargin = DeviceUtils.dpToPx(this.mContainer, 6.0F);
        icon.setLayoutParams(iconParams);
        loadResource.setImageResource(icon, 1073741854);
        this.mBindOtherPhoneNumber.addView(icon);
        // Clicks on the whole row go to the same mOnClick listener that the verify button uses.
        this.mBindOtherPhoneNumber.setOnClickListener(this.mOnClick);
        // The row is both kept in mBindOtherPhoneNumber and returned to the caller that adds it.
        return this.mBindOtherPhoneNumber;
    }

    @Override
    protected LinearLayout createMessageLayout(Context context) {
        // The container is a LinearLayout but gets RelativeLayout params because its parent is the
        // dialog's RelativeLayout.
        LinearLayout messageLayout = new LinearLayout(this.mContainer);
        this.mTips = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(context, 18.0F);
        layoutParams.leftMargin = getPadding();
        layoutParams.rightMargin = getPadding();
        layoutParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_TITLE_ID.ordinal());
        messageLayout.setLayoutParams(layoutParams);
        // This id is the anchor that the phone input row places itself below.
        messageLayout.setId(BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        RelativeLayout.LayoutParams tipsParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageLayout.addView(this.mTips, tipsParams);
        this.mTips.setGravity(Gravity.CENTER_VERTICAL);
        // A non-empty "bind_message" extra from the launching intent replaces the default message;
        // a missing or empty extra falls back to the string resource.
        String bindMessage = this.mIntent.getStringExtra("bind_message");
        this.mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        if (TextUtils.isEmpty(bindMessage)) {
            this.mTips.setText(StringResources.getString(StringKey.verify_phone_number_message));
        } else {
            this.mTips.setText(String.valueOf(bindMessage));
        }
        this.mTips.setTextColor(Color.BLACK);
        return messageLayout;
    }

    @Override
    protected LinearLayout createPhoneNumberInputLayout(final Context context) {
        // The device-read number may be empty; both fields start from this same value, and the
        // editor below is prefilled with it.
        this.mPhoneNumber = DeviceUtils.getCurrentPhoneNumber(this.mContainer);
        this.mLocalPhoneNumber = this.mPhoneNumber;
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47.0F));
        rowParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_MESSAGE_ID.ordinal());
        rowParams.leftMargin = getPadding();
        rowParams.rightMargin = getPadding();
        // The 12dp bottom margin separates the input row from the verify button row that sits
        // below it.
        rowParams.bottomMargin = DeviceUtils.dpToPx(this.mContainer, 12.0F);
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setLayoutParams(rowParams);
        // Both the verify button row and the showTips badge position themselves relative to this
        // id.
        inputRow.setId(BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        // The box fills the row; inside it, the editor's width of 0 with weight 1 makes it take
        // whatever width the label and the 34dp clear icon leave.
        LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        boxParams.weight = 1.0F;
        LinearLayout inputBox = new LinearLayout(context);
        inputBox.setLayoutParams(boxParams);
        LinearLayout.LayoutParams editorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        editorParams.weight = 1.0F;
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputBox.setOrientation(LinearLayout.HORIZONTAL);
        inputBox.setBackgroundDrawable(DialogDrawables.getInputBackground(this.mContainer));
        inputBox.setPadding(DeviceUtils.dpToPx(context, 6.0F), 0, 0, 0);
        inputBox.setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(StringResources.getString(StringKey.phone_number));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        inputBox.addView(label, labelParams);
        this.mEditorPhoneNumber = new CustEditText(context);
        this.mEditorPhoneNumber.setText(this.mPhoneNumber);
        this.mEditorPhoneNumber.setTextColor(Color.BLACK);
        this.mEditorPhoneNumber.setSingleLine(true);
        this.mEditorPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        this.mEditorPhoneNumber.setHint(StringResources.getString(StringKey.verify_phone_number_hint));
        InputFilter[] filters = new InputFilter[1];
        // Caps the field at 11 characters; longer typed or pasted input is cut at 11.
        filters[0] = new InputFilter.LengthFilter(11);
        this.mEditorPhoneNumber.setFilters(filters);
        this.mEditorPhoneNumber.setBackgroundColor(Color.TRANSPARENT);
        // A numeric keypad.
        this.mEditorPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.mEditorPhoneNumber.setPadding(0, 0, 0, 0);
        // Done is the key the editor-action listener below reacts to, and NO_EXTRACT_UI keeps the
        // IME from opening its full-screen extract editor.
        this.mEditorPhoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.mEditorPhoneNumber.enableSetOnEditorActionListener();
        this.mEditorPhoneNumber.confirmEnableSetEditor();
        this.mEditorPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // IME_NULL is hardware Enter. Both are consumed even
                // when nothing is submitted.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_NULL)) {
                    // A soft Done key gives a null event; a hardware Enter fires on both key down
                    // and key up, so only ACTION_UP submits. One Enter press with text present
                    // thus calls registerWithPhoneAndSmsCode once, not twice.
                    if (((event == null) || (event.getAction() == KeyEvent.ACTION_UP))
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
                    // The number is read from the device again on each focus gain rather than
                    // taken from mPhoneNumber.
                    String phone = DeviceUtils.getCurrentPhoneNumber(mContainer);
                    // No number read from the device: bring up the keyboard for manual input
                    if (TextUtils.isEmpty(phone) && (mEditorPhoneNumber.getVisibility() == View.VISIBLE)) {
                        // Both setting the window's soft-input state to visible and asking
                        // InputMethodManager directly are done, so the keyboard opens when the
                        // field gains focus.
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
        // The clear icon starts hidden; the focus listener and onTextChanged are what make it
        // visible once the field holds text.
        this.mClearImg = new ImageView(context);
        loadResource.setImageResource(this.mClearImg, 1073741926);
        this.mClearImg.setVisibility(View.GONE);
        this.mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tips are hidden explicitly here because afterTextChanged hides them only for
                // non-empty text. The empty setText then triggers onTextChanged, which hides the
                // icon.
                VerifyPhoneNumberDialogPopup.this.hideTips();
                VerifyPhoneNumberDialogPopup.this.mEditorPhoneNumber.setText("");
            }
        });
        this.mEditorPhoneNumber.enableAddTextWatcher();
        this.mEditorPhoneNumber.confirmEnableAdd();
        this.mEditorPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty edit removes a shown error badge; emptying the field leaves it as
                // is.
                if (!TextUtils.isEmpty(s)) {
                    VerifyPhoneNumberDialogPopup.this.hideTips();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, so pasting text shows the icon and deleting the last
                // character hides it.
                if (!TextUtils.isEmpty(s)) {
                    mClearImg.setVisibility(View.VISIBLE);
                } else {
                    mClearImg.setVisibility(View.GONE);
                }
            }
        });
        // With 8dp padding on each side of the 34dp icon box, the image is drawn in the remaining
        // 18dp square (34 - 2×8).
        int padding = DeviceUtils.dpToPx(context, 8.0F);
        inputBox.addView(this.mEditorPhoneNumber, editorParams);
        inputBox.addView(this.mClearImg,
                new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 34.0F), DeviceUtils.dpToPx(context,
                        34.0F)));
        this.mClearImg.setPadding(padding, padding, padding, padding);
        inputRow.addView(inputBox);
        // The input row is also kept in mPhoneNumberInputLayout besides being returned.
        this.mPhoneNumberInputLayout = inputRow;
        return inputRow;
    }

    @Override
    protected LinearLayout createSendSmsTipLayout(Context context) {
        // Side margin of 16dp (8dp doubled), wider than the 12dp getPadding used by the other
        // rows.
        int margin = DeviceUtils.dpToPx(context, 8.0F) * 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Placed under the verify button row, whose id createVerifyBtnLayout sets.
        params.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
        params.leftMargin = margin;
        params.rightMargin = margin;
        mSendSmsTip = new LinearLayout(context);
        mSendSmsTip.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10.0F));
        // The bind-other-number row is laid out below this id.
        mSendSmsTip.setId(BindViewId.VERIFY_PHONE_SMS_TIP_ID.ordinal());
        mSendSmsTip.setLayoutParams(params);
        mSendSmsTip.setOrientation(LinearLayout.HORIZONTAL);
        // 添加提示小图标
        ImageView tipImg = new ImageView(context);
        int size = DeviceUtils.dpToPx(context, 15.0F);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
        // The icon keeps a fixed 15dp square; the text's weight of 1 gives it all remaining width.
        imgParams.weight = 0;
        imgParams.rightMargin = DeviceUtils.dpToPx(context, 3.0F);
        tipImg.setLayoutParams(imgParams);
        tipImg.setScaleType(ImageView.ScaleType.FIT_XY);
        loadResource.setImageResource(tipImg, 1073742122);
        mSendSmsTip.addView(tipImg);
        // No field keeps this TextView; it starts with empty text and may wrap over several lines.
        TextView tipTxt = new TextView(context);
        LinearLayout.LayoutParams txtParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtParams.weight = 1;
        tipTxt.setLayoutParams(txtParams);
        tipTxt.setPadding(0, DeviceUtils.dpToPx(context, 5.0F), 0, DeviceUtils.dpToPx(context, 5.0F));
        tipTxt.setSingleLine(false);
        tipTxt.setText("");
        // Adds 3dp, converted to pixels, between wrapped lines, with the line-height multiplier
        // left at 1.
        tipTxt.setLineSpacing(DeviceUtils.dpToPx(mContainer, 3.0F), 1);
        tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        tipTxt.setTextColor(Color.parseColor("#999999"));
        mSendSmsTip.addView(tipTxt);
        return mSendSmsTip;
    }

    @Override
    protected LinearLayout createVerifyBtnLayout(Context context) {
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sits directly below the phone input row.
        rowParams.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        rowParams.leftMargin = getPadding();
        rowParams.rightMargin = getPadding();
        LinearLayout btnRow = new LinearLayout(context);
        btnRow.setLayoutParams(rowParams);
        btnRow.setPadding(0, 0, 0, DeviceUtils.dpToPx(this.mContainer, 3.0F));
        btnRow.setOrientation(LinearLayout.HORIZONTAL);
        btnRow.setGravity(Gravity.CENTER);
        // The SMS tip row anchors below this id.
        btnRow.setId(BindViewId.VERIFY_PHONE_NUMBER_ACTION_ID.ordinal());
        this.mBtnVerify = new CustButton(context);
        this.mBtnVerify.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContainer,
                47.0F)));
        this.mBtnVerify.setGravity(Gravity.CENTER);
        this.mBtnVerify.setTextColor(Color.WHITE);
        this.mBtnVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        this.mBtnVerify.setText(StringResources.getString(StringKey.verify_phone_number_action));
        this.mBtnVerify.enableSetOnClickListener();
        this.mBtnVerify.confirmEnableSet();
        this.mBtnVerify.setOnClickListener(this.mOnClick);
        // Background states are set after the click listener; the button is 47dp tall and spans
        // the row width.
        loadResource.setViewBackgroundStates(this.mBtnVerify, -1073741644, -1073741643, -1073741643);
        btnRow.addView(this.mBtnVerify);
        return btnRow;
    }

    /**
     * Returns 12dp in pixels for the current density, computed on each call; used as the side
     * margin of the message, input and button rows.
     */
    protected int getPadding() {
        return DeviceUtils.dpToPx(this.mContainer, 12.0F);
    }

    @Override
    protected void showTips(String content) {
        // Once a badge exists, later calls only replace the text of its child with id 10001 and
        // add no new view.
        if (this.mTipsView != null) {
            ((TextView) this.mTipsView.findViewById(10001)).setText(content);
            return;
        }
        final RelativeLayout tipsLayout = new RelativeLayout(this.mContainer);
        RelativeLayout.LayoutParams tipsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Places the badge directly over the number input row.
        tipsLayoutParams.addRule(RelativeLayout.ABOVE, BindViewId.VERIFY_PHONE_NUMBER_INPUT_ID.ordinal());
        // The badge is added to mMainLayout with a WRAP_CONTENT size, anchored above the input
        // row.
        this.mMainLayout.addView(tipsLayout, tipsLayoutParams);
        tipsLayoutParams.leftMargin = getPadding();
        final TextView tipsText = new TextView(this.mContainer);
        // This id is how the early path in later showTips calls finds the text view again.
        tipsText.setId(10001);
        tipsText.setText(content);
        tipsText.setTextColor(Color.parseColor("#e46052"));
        loadResource.setViewBackground(tipsText, -1073741501);
        // The 4-pixel horizontal padding is in raw pixels, not dp.
        tipsText.setPadding(4, 0, 4, 0);
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipsLayout.addView(tipsText, textParams);
        // The badge is added while invisible and made visible from a Runnable posted to the view's
        // queue, so it appears on a later main-thread message.
        tipsText.setVisibility(View.INVISIBLE);
        tipsText.post(new Runnable() {

            @Override
            public void run() {
                tipsText.setVisibility(View.VISIBLE);
            }
        });
        // Storing the layout makes every later showTips call take the early text-update path.
        this.mTipsView = tipsLayout;
    }
}
