/*
 * Builds, in code, a fixed-width dialog for registering with a phone number the user types: a
 * title, a tip, an 11-digit numeric input, a confirm button and a clickable text that starts
 * name-based registration. Pressing the button or the keyboard's done action runs
 * goWaitSmsCodeDlg. It validates the number and requests an SMS code in the background; when the
 * reply's errno is 0, it asks LoginUi to switch to UI 8 with the number. The mIsSmsCodeSended flag
 * lets a repeated press skip a second request until the text changes or show resets it. Validation
 * and server errors appear in a tips label that is created when first needed above the input and
 * removed by hideTips.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextPaint;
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements DialogView so LoginUi can drive it, with restoreShow and hide as the overridden
 * methods. The whole view tree is built once, from the constructor.
 */
public class UseOtherPhoneNumRegDialog extends RelativeLayout implements DialogView {

    /**
     * These are the values a caller may pass under the "dlgtype" key of show's params.
     * updateTitleAndTip compares only against the first two, so TITLE_360ACCOUNT_REG, any other
     * value or no value selects the default title.
     */
    public static final String TITLE_NO_SIMCARD_TYPE = "nosim";
    public static final String TITLE_NO_PHONE_NUM_TYPE = "nophonenum";
    public static final String TITLE_360ACCOUNT_REG = "360register";
    //title layout
    private TextView mTvTitle;
    //first choice
    private TextView mTvFirstChoice;
    //phone number input
    private CustEditText mEditorPhone;
    //check phone
    private CustButton mBtnCheckPhone;
    //second Choice
    private TextView mTextGoRegisterName;
    /**
     * Small image button in the top-left corner; a click asks LoginUi to switch to UI 2.
     */
    private ImageView mBtnLT;
    /**
     * Holds the stacked rows. The tips view is added to and removed from it, so it must exist
     * before showTips runs.
     */
    private RelativeLayout mMainLayout;
    /**
     * The current tips layout, or null when no tip is shown. showTips reuses it, and hideTips
     * removes it and resets it to null.
     */
    private View mTipsView;

    private static final String TAG = "UseOtherPhoneNumRegDialog";
    /**
     * Id given to the tips TextView, so a later showTips can find it inside mTipsView and change
     * only its text.
     */
    private static final int TIPS_TXT_ID = 10001;
    private Activity mContainer;
    private LoginUi mLoginUi;
    private Intent mIntent;
    private ManualLoginProgress mManualLoginProgress;
    /**
     * True once a code has been fetched for the current input. Every text change and every fresh
     * show clear it, so a repeat press reuses the code only while the number is unchanged.
     */
    private boolean mIsSmsCodeSended = false;
    private String mInSDKVer;

    /**
     * Must be called before the first press that passes validation, because goWaitSmsCodeDlg calls
     * show and hide on this without a null check. Only hide() checks it for null.
     */
    public void setManualLoginProgress(ManualLoginProgress loginProgress) {
        mManualLoginProgress = loginProgress;
    }

    private ResourceLoader loadResource;

    /**
     * One listener is shared by the confirm button and mBtnLT, and it tells them apart by
     * reference identity. A button press also reports a statistics event.
     */
    private OnClickListener mOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBtnCheckPhone == v) {
                goWaitSmsCodeDlg();
                SdkLogger.logDebug("jw", "sms login click...");
                StatReporter.reportEvent(mContainer,
                        "360sdk_" + "login_account_login_downsmsview_click");
            } else if (mBtnLT == v) {
                if (mLoginUi != null) {
                    mLoginUi.switchUi(2, null);
                }
            }
        }
    };

    /**
     * Stores the host activity, the version string, the launch intent and LoginUi, then builds the
     * view tree. The resource loader is fetched before createUi because every drawable below comes
     * from it.
     */
    public UseOtherPhoneNumRegDialog(Activity container, String insdkver, Intent intent,
                                     LoginUi loginui) {
        super(container);
        mContainer = container;
        mInSDKVer = insdkver;
        mIntent = intent;
        mLoginUi = loginui;
        loadResource = ResourceLoader.getInstance(container);
        createUi();
    }

    /**
     * Relaunches the host activity's own class for a result, with request code 102. The original
     * intent's extras are copied first, so the three extras added afterwards replace any keys of
     * the same name; for example, a copied function_code becomes 259.
     */
    public void registerNameActivity() {
        mLoginUi.hideCurrentDialog();
        Intent startIntent = new Intent(mContainer, mContainer.getClass());
        startIntent.putExtras(mIntent.getExtras());
        startIntent.putExtra("function_code", 259);
        startIntent.putExtra("callback_id", 0L);
        startIntent.putExtra("is_in_sdk_call", true);
        mContainer.startActivityForResult(startIntent, 102);
    }

    private void createUi() {
        // Fixes the dialog width at 320dp and lets the height follow the content.
        setBackgroundDrawable(loadResource.loadDrawable(-1073741661));
        setLayoutParams(new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 320.0F),
                LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        initLayout(mContainer);
    }

    private void initLayout(Context context) {
        // The 16dp margin on all four sides of mMainLayout insets every row from the dialog
        // background.
        int padding = DeviceUtils.dpToPx(context, 16);

        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mainLayoutParams.leftMargin = padding;
        mainLayoutParams.rightMargin = padding;
        mainLayoutParams.topMargin = padding;
        mainLayoutParams.bottomMargin = padding;
        mMainLayout = new RelativeLayout(context);
        mMainLayout.setLayoutParams(mainLayoutParams);

        // Rows are placed with RelativeLayout.BELOW rules chained by id: title, first choice,
        // input, button, second choice. Each row depends on the id set on the row before it, so
        // changing or dropping an id breaks the stacking of every row beneath.
        addView(mMainLayout);
        mMainLayout.addView(createTitleLayout(context));
        mMainLayout.addView(createFirstChoiceLayout(context));
        mMainLayout.addView(createPhoneNumInputLayout(context));
        mMainLayout.addView(createCheckPhoneLayout(context));
        mMainLayout.addView(createSecondChoiceLayout(context));

        // mBtnLT is added to the outer layout, not to mMainLayout, so mMainLayout's margins do not
        // apply to it and it sits over the top-left of the dialog.
        addView(createLTBtnLayout(context));
    }

    private View createTitleLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtils.dpToPx(context, 6);
        params.bottomMargin = DeviceUtils.dpToPx(context, 15);

        layout.setLayoutParams(params);
        // This id is the anchor that the first-choice row places itself below.
        layout.setId(FindPwdViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_HORIZONTAL;
        tv.setLayoutParams(tvParams);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xff333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        tv.getPaint().setFakeBoldText(true);
        // Default title. updateTitleAndTip replaces it on each show that is not from a back press.
        tv.setText(StringResources.getString(StringKey.reg360account_dlg_title));
        mTvTitle = tv;
        layout.addView(tv);


        ImageView shapeIv = new ImageView(context);
        LinearLayout.LayoutParams divideLineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        divideLineParams.topMargin = DeviceUtils.dpToPx(context, 15);
        shapeIv.setLayoutParams(divideLineParams);
        shapeIv.setScaleType(ScaleType.FIT_XY);
        loadResource.setImageResource(shapeIv, 1073742129);
        layout.addView(shapeIv);

        return layout;
    }

    private LinearLayout createFirstChoiceLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, FindPwdViewId.USE_OTHER_PHONE_REG_TITLE_ID.ordinal());

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setId(FindPwdViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        // Default tip text, matching the default branch of updateTitleAndTip.
        tv.setText(StringResources.getString(StringKey.use_other_phone_tip2));
        tv.setTextColor(0xff000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mTvFirstChoice = tv;
        layout.addView(tv);

        return layout;
    }

    private LinearLayout createPhoneNumInputLayout(final Context context) {
        // A fixed 47dp row holding a label, the number editor and a clear button. Width 0 with
        // weight 1 gives the editor all the spare width.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 47.0F));
        params.addRule(RelativeLayout.BELOW, FindPwdViewId.USE_OTHER_PHONE_FIRST_CHOICE_ID.ordinal());
        params.topMargin = DeviceUtils.dpToPx(context, 14);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setId(FindPwdViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());

        LinearLayout.LayoutParams inputUsernameParams = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        float weight = 1;
        inputUsernameParams.weight = weight;
        LinearLayout.LayoutParams inputUsernameTxtParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        layout.setPadding(DeviceUtils.dpToPx(context, 5), 0, 0, 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        TextView tipTextView = new TextView(context);
        tipTextView.setTextColor(0xff000000);
        tipTextView.setText(StringResources.getString(StringKey.use_other_phone_edit_txt));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        layout.addView(tipTextView, inputUsernameTxtParams);

        mEditorPhone = new CustEditText(context);
        mEditorPhone.setTextColor(0xff000000);
        mEditorPhone.setSingleLine(true);
        mEditorPhone.setHintTextColor(0xffcccccc);
        mEditorPhone.setHint(StringResources.getString(StringKey.use_other_phone_edit_hint));
        mEditorPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mEditorPhone.setBackgroundColor(0x00000000);
        // Number-only keyboard. With the 11-character filter below, the editor never holds more
        // than 11 characters, but shorter input still reaches checkPhoneNumber.
        mEditorPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditorPhone.setPadding(DeviceUtils.dpToPx(mContainer, 4), 0, 0, 0);
        mEditorPhone
                .setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        InputFilter[] filters = {new InputFilter.LengthFilter(11)};
        mEditorPhone.setFilters(filters);
        mEditorPhone.enableSetOnEditorActionListener();
        mEditorPhone.confirmEnableSetEditor();
        mEditorPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts both the done action and IME_NULL, which an enter key reports. When a
                // KeyEvent is present, only the key-up sends a request, so one enter press does
                // not fire twice; a null event fires at once. Empty input sends nothing, yet the
                // action is still consumed by returning true.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if ((event == null || event.getAction() == KeyEvent.ACTION_UP)
                            && !TextUtils.isEmpty(mEditorPhone.getText().toString())) {
                        goWaitSmsCodeDlg();
                    }
                    return true;
                }
                return false;
            }
        });
        mEditorPhone.enableSetFocusChangeListener();
        mEditorPhone.confirmEnableSetFocus();
        // On gaining focus, forces the soft keyboard visible. show calls requestFocus, so this
        // runs each time the dialog appears.
        mEditorPhone.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mContainer.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mEditorPhone, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        layout.addView(mEditorPhone, inputUsernameParams);

        int padding = DeviceUtils.dpToPx(context, 8);
        // The clear button starts hidden. The text watcher shows it only while the editor holds
        // text.
        final ImageView clearInput = new ImageView(context);
        loadResource.setImageResource(clearInput, 1073741926);
        clearInput.setVisibility(View.GONE);
        clearInput.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the editor also fires the text watcher, which hides this button and
                // clears the sent flag. hideTips is called here because the watcher removes a tip
                // only on non-empty text.
                mEditorPhone.setText("");
                hideTips();
            }
        });
        layout.addView(clearInput,
                new LinearLayout.LayoutParams(DeviceUtils.dpToPx(context, 34),
                        DeviceUtils.dpToPx(context, 34)));
        clearInput.setPadding(padding, padding, padding, padding);

        mEditorPhone.enableAddTextWatcher();
        mEditorPhone.confirmEnableAdd();
        mEditorPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    clearInput.setVisibility(View.VISIBLE);
                } else {
                    clearInput.setVisibility(View.GONE);
                }
                // Any text change clears the flag, so the next press sends a new request instead
                // of reusing the earlier code.
                mIsSmsCodeSended = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A tip is removed once an edit leaves non-empty text. Emptying the field keeps
                // the tip, which is why the clear button calls hideTips itself.
                if (!TextUtils.isEmpty(s)) {
                    hideTips();
                }
            }
        });
        return layout;
    }

    private LinearLayout createCheckPhoneLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, FindPwdViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
        params.topMargin = DeviceUtils.dpToPx(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setId(FindPwdViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);

        // Confirm button. Its click goes through mOnClick to goWaitSmsCodeDlg.
        mBtnCheckPhone = new CustButton(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47));
        mBtnCheckPhone.setLayoutParams(layoutParams);
        mBtnCheckPhone.setGravity(Gravity.CENTER);
        mBtnCheckPhone.setTextColor(0xffffffff);
        mBtnCheckPhone.setText(StringResources.getString(StringKey.use_ohter_phone_btn));
        mBtnCheckPhone.enableSetOnClickListener();
        mBtnCheckPhone.confirmEnableSet();
        mBtnCheckPhone.setOnClickListener(mOnClick);
        mBtnCheckPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        loadResource.setViewBackgroundStates(mBtnCheckPhone,
                -1073741644,
                -1073741643,
                -1073741643);
        layout.addView(mBtnCheckPhone);

        return layout;
    }

    private LinearLayout createSecondChoiceLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, FindPwdViewId.USE_OTHER_PHONE_CHECK_PHONE.ordinal());
        params.topMargin = DeviceUtils.dpToPx(context, 16);

        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setId(FindPwdViewId.USE_OTHER_PHONE_SECOND_CHOICE_ID.ordinal());
        layout.setGravity(Gravity.CENTER_VERTICAL);

        mTextGoRegisterName = new TextView(context);
        mTextGoRegisterName.setTextColor(0xff000000);
        mTextGoRegisterName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);

        String serviceAgreement = StringResources.getString(StringKey.use_other_phone_second_choice);
        SpannableString spanStr = new SpannableString(serviceAgreement);
        ColorClickSpan clickSpan = new ColorClickSpan(0xff000000, 1, 0);
        // Makes part of the second-choice text clickable with ColorClickSpan. The numeric offsets
        // are passed to LoginModuleUtils unchanged.
        LoginModuleUtils.setClickableSpanText(mTextGoRegisterName, spanStr, clickSpan, 5, 10, 4, 10);
        layout.addView(mTextGoRegisterName);

        layout.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10));
        return layout;
    }


    /**
     * Builds the 20x28dp top-left button with 4dp padding. Its click is routed through mOnClick.
     */
    private View createLTBtnLayout(Context context) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 20),
                DeviceUtils.dpToPx(context, 28));
        params.addRule(ALIGN_LEFT, RelativeLayout.TRUE);
        params.leftMargin = DeviceUtils.dpToPx(context, 12);
        params.topMargin = DeviceUtils.dpToPx(context, 14);
        mBtnLT = new ImageView(context);
        mBtnLT.setLayoutParams(params);
        int padding = DeviceUtils.dpToPx(context, 4);
        mBtnLT.setPadding(padding, padding, padding, padding);
        mBtnLT.setScaleType(ScaleType.FIT_XY);
        mBtnLT.setOnClickListener(mOnClick);
        loadResource.setImageStateDrawables(mBtnLT, 1073742124, 1073742125, 1073742125);
        return mBtnLT;
    }

    /**
     * If params carry "from_back_press", the title, the input text and the sent flag stay as they
     * were, so the typed number is kept. Otherwise the title is reset from "dlgtype", the editor
     * is filled from "phone_number" or emptied, and the flag is cleared. Example:
     * {"dlgtype":"nosim","phone_number":"13800000000"} shows the no-SIM title with that number
     * filled in, while null params show the default title and an empty field.
     */
    public void show(Map<String, String> params) {
        setVisibility(View.VISIBLE);
        if (params == null || !params.containsKey("from_back_press")) {
            updateTitleAndTip(params);
            if (params != null && params.containsKey("phone_number")) {
                String number = params.get("phone_number");
                if (!TextUtils.isEmpty(number)) {
                    mEditorPhone.setText(number);
                } else {
                    mEditorPhone.setText("");
                }
            } else {
                mEditorPhone.setText("");
            }
            mIsSmsCodeSended = false;
        }

        // Runs on every show, including a return through back, and reports a show statistics
        // event.
        mEditorPhone.requestFocus();
        StatReporter.reportEvent(mContainer,
                "360sdk_" + "login_reg_ui_show");
    }

    /**
     * Null params or a missing key give a null type, which equals neither constant and selects the
     * default title and tip. The no-SIM and no-number cases share the same tip text.
     */
    private void updateTitleAndTip(Map<String, String> params) {
        String type = null;
        if (params != null) {
            type = params.get("dlgtype");
        }
        if (TITLE_NO_SIMCARD_TYPE.equals(type)) {
            mTvTitle.setText(StringResources.getString(StringKey.nosimcard_dlg_title));
            mTvFirstChoice.setText(StringResources.getString(StringKey.use_other_phone_tip));
        } else if (TITLE_NO_PHONE_NUM_TYPE.equals(type)) {
            mTvTitle.setText(StringResources.getString(StringKey.phonenumgetfailed_dlg_title));
            mTvFirstChoice.setText(StringResources.getString(StringKey.use_other_phone_tip));
        } else {
            mTvTitle.setText(StringResources.getString(StringKey.reg360account_dlg_title));
            mTvFirstChoice.setText(StringResources.getString(StringKey.use_other_phone_tip2));
        }
    }

    /**
     * Only makes the view visible again. Unlike show, it changes neither the text, the title nor
     * the flag.
     */
    @Override
    public void restoreShow() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Also closes the progress indicator if one was set, and removes any tip, so the next show
     * starts without an old message.
     */
    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (null != mManualLoginProgress) {
            mManualLoginProgress.hide();
        }
        hideTips();
    }

    /**
     * If a code was already sent for the current text, no request is made: LoginUi switches
     * straight to UI 8 with the number and "go_on" set to "true". Otherwise the steps run in this
     * order: the showToastIfOffline check, where a false result ends the method; number
     * validation; hiding the keyboard; showing the progress indicator; and finally the
     * asynchronous fetch.
     */
    private void goWaitSmsCodeDlg() {
        if (mIsSmsCodeSended) {
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("phone_number", mEditorPhone.getText().toString());
            temp.put("go_on", "true");
            mLoginUi.switchUi(8, temp);
        } else {
            if (!LoginModuleUtils.showToastIfOffline(mContainer,
                    StringResources.getString(StringKey.network_not_connected), mInSDKVer)) {
                return;
            }
            final String number = mEditorPhone.getText().toString();
            if(!checkPhoneNumber(number))
                return;
            LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
            mManualLoginProgress.show("正在验证...");
            SdkLogger.logDebug("UseOtherPhoneNumRegDialog", "使用其他手机号码start");
            // Fetches with the AlwaysSend condition. The callback's string is parsed as JSON that
            // must hold an "errno" field.
            new SmsCodeFetcher(mContainer, mInSDKVer).fetchSmsCode(0, number,
                    SmsCodeFetcher.SmsCondition.AlwaysSend,
                    new StringCallback() {

                        @Override
                        public void onResult(String t) {
                            SdkLogger.logDebug("UseOtherPhoneNumRegDialog", "使用其他手机号码 end");
                            // Progress is hidden before parsing, so it closes on success, on a
                            // server error and on a parse failure alike.
                            mManualLoginProgress.hide();
                            try {
                                JSONObject obj = new JSONObject(t);
                                int errno = obj.getInt("errno");
                                if (errno == 0) {
                                    SdkLogger.logDebug("UseOtherPhoneNumRegDialog",
                                            "使用其他手机号码-成功接收短信，开始登录");
                                    Map<String, String> temp = new HashMap<String, String>();
                                    // The number is read from the editor again when the callback
                                    // runs, not taken from the captured number, so an edit made
                                    // while waiting changes what is passed on.
                                    temp.put("phone_number", mEditorPhone
                                            .getText().toString());
                                    mLoginUi.switchUi(8, temp);
                                    // Set after the switch, so a later press with unchanged text
                                    // reuses this code instead of requesting another.
                                    mIsSmsCodeSended = true;
                                } else {
                                    SdkLogger.logDebug("UseOtherPhoneNumRegDialog", "使用其他手机号码-注册失败");
                                    // A non-zero errno also needs an "errmsg" string. If it is
                                    // missing, getString throws, so the catch shows the generic
                                    // toast instead of a tip and the result is not reported.
                                    String msg = obj.getString("errmsg");
                                    showTips(msg);
                                    // 上报
                                    RegisterUtils.reportRegisterResult(t, "down_line_sms", mContainer);
                                }
                            } catch (Exception e) {
                                // Catches any failure, such as a reply that is not JSON or has no
                                // "errno".
                                SdkLogger.logError("UseOtherPhoneNumRegDialog", "sms code fetched error!", e);
                                ToastHelper.showToast(
                                        mContainer,
                                        StringResources.getString(StringKey.io_exception),
                                        Toast.LENGTH_SHORT,
                                        Gravity.BOTTOM);
                            }

                        }
                    });
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a tip: empty input, a length
     * other than 11, then LoginModuleUtils.isValidPhoneNumber. Example: a 10-digit entry fails the
     * length check and never reaches the last check.
     */
    private boolean checkPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            showTips("手机号不能为空");
            return false;
        }
        if (phoneNumber.length() != 11) {
            showTips("手机号长度不合法");
            return false;
        }
        if (!LoginModuleUtils.isValidPhoneNumber(phoneNumber)) {
            showTips(StringResources.getString(StringKey.serverret_phonenum_invilad));
            return false;
        }
        return true;
    }

    /**
     * Only one tip view exists at a time; if one is already shown, only its text changes.
     */
    private void showTips(String tips) {
        if (mTipsView != null) {
            TextView tipsTxt = (TextView) mTipsView.findViewById(TIPS_TXT_ID);
            tipsTxt.setText(tips);
            return;
        }

        RelativeLayout tipsLayout = new RelativeLayout(mContainer);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // RelativeLayout subtracts both the input row's 14dp top margin and this bottom margin
        // from the row's top edge. The -14dp cancels the 14dp, so the tip's bottom lands right on
        // the input row's top edge instead of 14dp above it.
        rlParams.addRule(RelativeLayout.ABOVE, FindPwdViewId.USE_OTHER_PHONE_NUM_INPUT_ID.ordinal());
        rlParams.bottomMargin = DeviceUtils.dpToPx(mContainer, -14);
        mMainLayout.addView(tipsLayout, rlParams);

        final TextView tipsTxt = new TextView(mContainer);
        tipsTxt.setId(TIPS_TXT_ID);
        tipsTxt.setText(tips);
        tipsTxt.setTextColor(Color.parseColor("#e46052"));
        loadResource.setViewBackground(tipsTxt, -1073741501);
        // Padding here is 4 raw pixels, not converted from dp as the other sizes are.
        tipsTxt.setPadding(4, 0, 4, 0);
        tipsTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        tipsLayout.addView(tipsTxt,
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT));
        // The tip starts invisible and is made visible in a posted runnable, so it appears on a
        // later pass of the UI thread's message queue rather than within this call.
        tipsTxt.setVisibility(View.INVISIBLE);
        tipsTxt.post(new Runnable() {
            @Override
            public void run() {
                tipsTxt.setVisibility(View.VISIBLE);
            }
        });
        mTipsView = tipsLayout;
    }

    /**
     * Does nothing when no tip exists. Setting the field to null makes the next showTips build a
     * new view.
     */
    private void hideTips() {
        if (mTipsView != null) {
            mMainLayout.removeView(mTipsView);
            mTipsView = null;
        }
    }

    /**
     * A clickable span drawn in a fixed color. It opens name registration only when the click
     * comes from mTextGoRegisterName, and its two offsets are passed to OffsetClickableSpan
     * unchanged.
     */
    private class ColorClickSpan extends OffsetClickableSpan {
        private int color;

        public ColorClickSpan(int _color, int offset_select_start, int offset_select_end) {
            super(offset_select_start, offset_select_end);
            color = _color;
        }

        @Override
        public void onClick(View widget) {
            if (mTextGoRegisterName == widget) {
                registerNameActivity();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {//重写父类方法，把该元素重绘为 指定颜色且无下划线
            ds.setColor(color);//设置颜色
            ds.setUnderlineText(false);//去掉下划线
            // A transparent background is added to the color and no-underline settings, so the
            // clickable part carries no highlight.
            ds.bgColor = Color.TRANSPARENT;
        }
    }

}
