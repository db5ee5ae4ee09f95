/*
 * Builds the SMS-code step of a phone-binding screen as a RelativeLayout: a message line, an input
 * row with a clear icon and a refetch button, and a verify button. show() takes the phone number
 * and starts a 120-second refetch countdown driven by mHandler. Pressing verify or the keyboard's
 * done key runs registerWithPhoneAndSmsCode, which checks the code locally and then reports state
 * 5 to the BindPhoneStateListener. verifySMSCode sends the bind request off the UI thread and then
 * moves to the success state (6) or back to the input state (4) with a tip, passing the raw JSON
 * to the registered BindResultListeners. setVerifyProgress must be called before verifySMSCode or
 * either state change runs, because those paths use mVerifyProgress without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.bind.BindResultListener;
import com.qihoo.gamecenter.sdk.login.auth.request.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.auth.request.StringCallback;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are built once in the public constructor and reused across show() and hide() calls, so
 * the phone number, countdown and code fields persist while the dialog is hidden.
 */
public class VerifySMSCodeDialog extends RelativeLayout {

    private final static String TAG = "VerifySMSCodeDialog";

    /**
     * Countdown length in seconds; it is both the start value of mSecondCount and the value show()
     * and resetFetchSmsCodeBtn restore.
     */
    private static final int FETCHER_INTERVAL = 120;
    protected Intent mIntent;

    protected com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader loadResource;

    protected ImageView mClearImg;
    protected CustEditText mEditorSMSCode;
    protected CustButton mBtnRefetchSMSCode;
    private CustButton mBtnVerify;
    private RelativeLayout mMainLayout;
    protected TextView mMessageView;
    private View mTipsView;

    /**
     * Last code taken from the input field or filled in by the server; verifySMSCode reads it when
     * building the bind URL, and hide() and the clear icon empty it.
     */
    protected String mSMSCode;

    private String mPhoneNumber;
    private String mLocalPhoneNumber;
    private Handler mHandler = new Handler();
    /**
     * Seconds still to display; countDownRefreshBtn reads it and then decrements it, so the value
     * shown on the button is the value before the decrement.
     */
    private int mSecondCount = FETCHER_INTERVAL;
    private VerifyProgress mVerifyProgress;

    /**
     * View id given to the tip TextView so showTips can find it again inside the reused tips
     * container.
     */
    private static final int TIPS_TXT_ID = 10001;

    private boolean mIsDebug = false;
    /**
     * True while a countdown chain is posted on mHandler; show() checks it so that it does not
     * start a second chain over a running one.
     */
    private boolean mIsCounting = false;

    private BindPhoneStateListener mUi;
    protected Activity mContainer;
    protected String mInSDKVer;
    private ArrayList<BindResultListener> mListeners = new ArrayList<BindResultListener>();
    /**
     * Shared by the verify and refetch buttons, which are told apart by identity; any other view
     * wired to this listener does nothing.
     */
    protected View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBtnVerify == v) {
                registerWithPhoneAndSmsCode();
            } else if (mBtnRefetchSMSCode == v) {
                // Clears the refuse-bind flag before the request, the same first step
                // registerWithPhoneAndSmsCode takes.
                BindUtils.setRefuseBind(mContainer, false);
                // When the helper returns false, no fetch is made and the countdown is not
                // restarted.
                if (!LoginModuleUtils.showToastIfOffline(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected), mInSDKVer)) {
                    return;
                }
                SmsCodeFetcher fetcher = new SmsCodeFetcher(getContext(), null);
                // The callback only writes mSMSCode, the editor and the tips view, so it must be
                // delivered on the UI thread for these view calls to be valid.
                fetcher.fetchSmsCode(5, mPhoneNumber,
                        SmsCodeFetcher.SmsCondition.AccountNotExist, new StringCallback() {

                            @Override
                            public void onResult(String result) {
                                // An empty reply is treated like a wrong number; the countdown is
                                // not restarted, so the enabled button can be pressed again right
                                // away.
                                if (TextUtils.isEmpty(result)) {
                                    String apptips = StringResources.getString(StringResources.StringKey.verify_phone_number_wrong);
                                    showTips(apptips);
                                } else {
                                    try {
                                        JSONObject resJson = new JSONObject(result);
                                        int errno = resJson.getInt("errno");
                                        if (errno == 0) {
                                            // A server-supplied code is put into the field, which
                                            // also makes the text watcher hide any tip; an empty
                                            // or absent code leaves the field as it is.
                                            String smscode = resJson.optString("smscode", "");
                                            if (!TextUtils.isEmpty(smscode)) {
                                                mSMSCode = smscode;
                                                mEditorSMSCode.setText(smscode);
                                            }
                                            // Only a successful fetch restarts the 120-second
                                            // countdown.
                                            resetFetchSmsCodeBtn();
                                        } else {
                                            // getString throws if errmsg is missing; the catch
                                            // below then shows the generic wrong-number tip
                                            // instead.
                                            String str = resJson.getString("errmsg");
                                            if (TextUtils.isEmpty(str)) {
                                                str = StringResources.getString(StringResources.StringKey.verify_phone_number_wrong);
                                            }
                                            showTips(str);
                                        }
                                    } catch (Exception e) {
                                        SdkLogger.logError(TAG, "on click error!", e);
                                        showTips(StringResources.getString(StringResources.StringKey.verify_phone_number_wrong));
                                    }
                                }
                            }
                        });
            }
        }
    };

    /**
     * Shows the success message, then after one second hides the progress, reports state 6 and
     * passes the server reply under the key "result" to every listener.
     */
    private void changeToBindSuccessState(final String responseStr) {
        mVerifyProgress.showSuccess(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
        mVerifyProgress.postDelayed(new Runnable() {

            @Override
            public void run() {
                mVerifyProgress.hide();
                mUi.onStateChanged(6, 1, null);
                Map<String, String> params = new HashMap<String, String>();
                params.put("result", responseStr);
                if (mListeners != null && mListeners.size() != 0) {
                    notifyAllListeners(params);
                }
            }

        }, 1000);
    }

    /**
     * Takes ten seconds in total: five before the success message appears and five more before the
     * input state returns with "DBG" as the tip. Listeners are not notified on this path.
     */
    private void changeToBindSuccessStateForDBG() {
        mVerifyProgress.postDelayed(new Runnable() {

            @Override
            public void run() {
                mVerifyProgress.showSuccess(StringResources.getString(StringResources.StringKey.verify_sms_code_progress));
                mVerifyProgress.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mVerifyProgress.hide();
                        changeToInputSMSCodeState("DBG");
                    }

                }, 5000);
            }

        }, 5000);
    }

    /**
     * Returns to the input step: hides the progress, reports state 4 and shows the reason as a tip
     * above the input row.
     */
    private void changeToInputSMSCodeState(String reason) {
        mVerifyProgress.hide();
        mUi.onStateChanged(4, -1, null);
        showTips(reason);
    }

    /**
     * Runs once a second through mHandler until mSecondCount reaches 0. Starting from 120, the
     * button shows "(120s)" down to "(1s)" over 120 ticks, and the next tick re-enables it with
     * the plain refresh label.
     */
    private void countDownRefreshBtn() {
        if (mSecondCount <= 0) {
            mIsCounting = false;
            mBtnRefetchSMSCode.setEnabled(true);
            mBtnRefetchSMSCode.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_refresh));
            return;
        }
        mIsCounting = true;
        // The count is a post-decrement: the label uses the current value, and the next tick sees
        // one less.
        String str = StringResources.getString(StringResources.StringKey.verify_sms_code_refresh) + "\n(" + Integer.toString(mSecondCount--) + "s)";
        mBtnRefetchSMSCode.setText(str);
        // Every tick posts the next one on mHandler, which is why resetFetchSmsCodeBtn can cancel
        // the whole chain by clearing that handler.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                countDownRefreshBtn();
            }
        }, 1000);
    }

    /**
     * The verify row sits 16 dp below the input row; the BELOW rule resolves because the input row
     * has that BindViewId ordinal as its id.
     */
    private LinearLayout createVerifyBtnLayout(Context c) {
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        lp.topMargin = DeviceUtils.dpToPx(c, 16.0F);

        LinearLayout layout = new LinearLayout(c);
        layout.setLayoutParams(lp);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.setId(BindViewId.VERIFY_SMS_CODE_ACTION_ID.ordinal());

        mBtnVerify = new CustButton(c);
        // The height is 47 dp, computed from mContainer, so the constructor must assign mContainer
        // before initLayout runs.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 47.0F));
        mBtnVerify.setLayoutParams(lp2);
        mBtnVerify.setGravity(Gravity.CENTER);
        mBtnVerify.setTextColor(Color.WHITE);
        mBtnVerify.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        mBtnVerify.setText(StringResources.getString(StringResources.StringKey.verify_sms_code_action));
        mBtnVerify.enableSetOnClickListener();
        mBtnVerify.confirmEnableSet();
        mBtnVerify.setOnClickListener(mOnClick);
        loadResource.setViewBackgroundStates(mBtnVerify, -1073741644, -1073741643, -1073741643);
        layout.addView(mBtnVerify);
        return layout;
    }

    /**
     * 格式化手机号码，隐藏中间四位
     */
    private String getFormatString(String phone) {
        // Masks the four characters that come just before the last four. For "13812345678" (length
        // 11), the prefix is substring(0, 3) "138" and the suffix is "5678", giving "138****5678",
        // which is then placed in the message template.
        String strPhoneNumber = "";
        try {
            int nTotalLen = phone.length();
            String strSuffixPhone = phone.substring(nTotalLen - 4);
            // A phone number shorter than 8 characters makes this substring index negative; the
            // exception is caught and an empty string is returned. show() only calls this method
            // for numbers of 11 or more characters.
            String strPrefixPhone = phone.substring(0, nTotalLen - 8);
            strPhoneNumber = strPrefixPhone + "****" + strSuffixPhone;
            strPhoneNumber = String.format(
                    StringResources.getString(StringResources.StringKey.verify_sms_code_message_1), strPhoneNumber);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "get format string error!", e);
            strPhoneNumber = "";
        }
        return strPhoneNumber;
    }

    /**
     * Children are added in layout order: message, input row, then verify row. Each one's RELATIVE
     * rule points at the id of the one before it.
     */
    private void initLayout(Context c) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);

        mMainLayout = new RelativeLayout(c);
        mMainLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMainLayout);

        mMainLayout.addView(createMessageLayout(c));
        mMainLayout.addView(createSMSCodeInputLayout(c));
        mMainLayout.addView(createVerifyBtnLayout(c));
    }

    /**
     * Disables the refetch button, cancels any pending tick and starts a fresh 120-second
     * countdown. It returns early if the input row has not been built yet.
     */
    private void resetFetchSmsCodeBtn() {
        if (mBtnRefetchSMSCode == null) {
            return;
        }
        mBtnRefetchSMSCode.setEnabled(false);
        // The null token removes every callback on mHandler; only countdown ticks are posted to
        // it, so this keeps two chains from running at once.
        mHandler.removeCallbacksAndMessages(null);
        mSecondCount = FETCHER_INTERVAL;
        countDownRefreshBtn();
    }

    /**
     * Only one tips view exists at a time. If it is present, only its text changes; otherwise a
     * new container is placed above the input row. hideTips removes it, and the next call builds
     * it again.
     */
    private void showTips(String reason) {
        if (mTipsView != null) {
            TextView tipsView = (TextView) mTipsView.findViewById(TIPS_TXT_ID);
            tipsView.setText(reason);
            return;
        }
        RelativeLayout tips = new RelativeLayout(mContainer);
        RelativeLayout.LayoutParams tipsViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsViewLp.addRule(RelativeLayout.ABOVE, BindViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        mMainLayout.addView(tips, tipsViewLp);
        final TextView tipsView = new TextView(mContainer);
        tipsView.setId(TIPS_TXT_ID);
        tipsView.setText(reason);
        tipsView.setTextColor(Color.parseColor("#e46052"));
        loadResource.setViewBackground(tipsView, -1073741501);
        tipsView.setPadding(4, 0, 4, 0);
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tips.addView(tipsView, lp);

        // The tip starts invisible and is shown on the next message-loop pass, after it has been
        // laid out.
        tipsView.setVisibility(View.INVISIBLE);
        tipsView.post(new Runnable() { // 加延迟展示框内容。
            @Override
            public void run() {
                tipsView.setVisibility(View.VISIBLE);
            }
        });

        // Saved so that later calls update this container and hideTips can remove it from
        // mMainLayout.
        mTipsView = tips;
    }

    /**
     * Field order matters here: initLayout reads mIntent, loadResource and mContainer while it
     * builds the views, so all of them are assigned first.
     */
    public VerifySMSCodeDialog(Activity c, String inSDKVer, Intent intent, BindPhoneStateListener ui) {
        super(c);
        mContainer = c;
        mInSDKVer = inSDKVer;
        mIntent = intent;
        mUi = ui;
        loadResource = com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader.getInstance(c);
        initLayout(c);
    }

    /**
     * This constructor sets none of the fields and builds no views, so the public methods would
     * dereference null views on an instance made this way.
     */
    private VerifySMSCodeDialog(Context context) {
        super(context);
    }

    /**
     * Duplicates are skipped through contains, which uses equals, so a listener registered twice
     * is still notified once per event.
     */
    public void addListener(BindResultListener listener) {
        if (mListeners != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The text comes from the intent's "check_message" extra, or the default message when that
     * extra is empty or missing; show() later replaces it with the masked phone number.
     */
    protected TextView createMessageLayout(Context c) {
        mMessageView = new CustomTextView(c);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = DeviceUtils.dpToPx(c, 18.0F);
        lp.bottomMargin = DeviceUtils.dpToPx(c, 18.0F);
        lp.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_SMS_CODE_TITLE_ID.ordinal());
        mMessageView.setLayoutParams(lp);
        mMessageView.setId(BindViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        mMessageView.setGravity(Gravity.CENTER_VERTICAL);
        String str = mIntent.getStringExtra("check_message");
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        if (TextUtils.isEmpty(str)) {
            mMessageView.setText(
                    StringResources.getString(StringResources.StringKey.verify_sms_code_message));
        } else {
            mMessageView.setText(str);
        }
        mMessageView.setTextColor(Color.BLACK);
        return mMessageView;
    }

    /**
     * Builds a 47 dp row: a weighted input box holding the label, editor and clear icon, followed
     * by an 80 dp refetch button. It assigns mEditorSMSCode, mClearImg and mBtnRefetchSMSCode,
     * which other methods then use.
     */
    protected LinearLayout createSMSCodeInputLayout(final Context c) {
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(c, 47.0F));
        lp.addRule(RelativeLayout.BELOW, BindViewId.VERIFY_SMS_CODE_MESSAGE_ID.ordinal());
        LinearLayout layout_outter = new LinearLayout(c);
        layout_outter.setLayoutParams(lp);
        layout_outter.setId(BindViewId.VERIFY_SMS_CODE_INPUT_ID.ordinal());
        layout_outter.setGravity(Gravity.CENTER_VERTICAL);
        layout_outter.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams outterLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        outterLp.weight = 1;
        outterLp.rightMargin = DeviceUtils.dpToPx(c, 6.0F);
        LinearLayout layout = new LinearLayout(c);
        layout.setLayoutParams(outterLp);

        // With a width of 0 and weight 1, the editor fills whatever space the label and the 20 dp
        // clear icon leave.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.weight = 1;

        LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        layout.setPadding(DeviceUtils.dpToPx(c, 6.0F), 0, DeviceUtils.dpToPx(c, 6.0F), 0);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView smscodeTag = new TextView(c);
        smscodeTag.setTextColor(Color.BLACK);
        smscodeTag.setText(StringResources.getString(StringResources.StringKey.sms_code));
        smscodeTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);

        layout.addView(smscodeTag, llp2);
        mEditorSMSCode = new CustEditText(c);
        mEditorSMSCode.setTextColor(Color.BLACK);
        mEditorSMSCode.setSingleLine(true);
        mEditorSMSCode.setHint(StringResources.getString(StringResources.StringKey.verify_sms_code_hint));
        // Input is capped at 6 characters, so the length check in registerWithPhoneAndSmsCode can
        // only fail for codes that are too short.
        InputFilter[] filtes = {new InputFilter.LengthFilter(6)};
        mEditorSMSCode.setFilters(filtes);
        mEditorSMSCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        mEditorSMSCode.setBackgroundColor(Color.TRANSPARENT);
        mEditorSMSCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mEditorSMSCode.setPadding(0, 0, 0, 0);
        mEditorSMSCode.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mEditorSMSCode.enableSetOnEditorActionListener();
        mEditorSMSCode.confirmEnableSetEditor();
        // Handles DONE and UNSPECIFIED actions by returning true, so the action is consumed even
        // when the field is empty and nothing is submitted.
        mEditorSMSCode.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    // A hardware Enter sends both a down and an up event; acting only on up, or on
                    // a null event from the soft keyboard, submits once per press.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        // 避免输入为空时候，调用键盘回车导致输入框为空的情况。
                        if (!TextUtils.isEmpty(mEditorSMSCode.getText().toString())) {
                            registerWithPhoneAndSmsCode();
                        }
                    }
                    return true;
                }

                return false;
            }

        });
        mEditorSMSCode.enableSetFocusChangeListener();
        mEditorSMSCode.confirmEnableSetFocus();
        mEditorSMSCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, text already in the field keeps its content with the cursor at its
                // end. Otherwise the cursor goes to the start and the clear icon stays hidden.
                if (hasFocus) {
                    //软键盘显示
                    mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    // The keyboard is requested only if the system service is present, but the
                    // cursor and clear icon are updated either way.
                    InputMethodManager inputMethodManager = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                    String current = mEditorSMSCode.getText().toString();
                    if (TextUtils.isEmpty(current)) {
                        mEditorSMSCode.setSelection(0);
                        mClearImg.setVisibility(GONE);
                    } else {
                        mEditorSMSCode.setSelection(current.length());
                        mClearImg.setVisibility(View.VISIBLE);
                    }
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(mEditorSMSCode, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        mClearImg = new ImageView(c);
        loadResource.setImageResource(mClearImg, 1073741926);
        mClearImg.setVisibility(GONE);
        // Clearing hides the tip and empties both the field and mSMSCode, so a later verify sees
        // no stale code.
        mClearImg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideTips();
                mEditorSMSCode.setText("");
                mSMSCode = "";
            }
        });
        mEditorSMSCode.enableAddTextWatcher();
        mEditorSMSCode.confirmEnableAdd();
        mEditorSMSCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown exactly while the field has text, including text set in
                // code by a successful refetch.
                if (!TextUtils.isEmpty(s)) {
                    mClearImg.setVisibility(View.VISIBLE);
                } else {
                    mClearImg.setVisibility(GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text removes the tip, so a tip can only stay visible while the
                // field is empty.
                if (!TextUtils.isEmpty(s)) {
                    hideTips();
                }
            }
        });
        layout.addView(mEditorSMSCode, llp);
        layout.addView(mClearImg, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(c, 20.0F), DeviceUtils.dpToPx(c, 20.0F)));
        layout_outter.addView(layout);


        // The refetch button is disabled during the countdown, so its click handler cannot start
        // overlapping fetches while the countdown runs.
        LinearLayout.LayoutParams wLp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(c, 80.0F), LayoutParams.MATCH_PARENT);
        mBtnRefetchSMSCode = new CustButton(c);
        mBtnRefetchSMSCode.setLayoutParams(wLp);
        mBtnRefetchSMSCode.setGravity(Gravity.CENTER);
        mBtnRefetchSMSCode.setTextColor(Color.parseColor("#BBB7B3"));
        mBtnRefetchSMSCode.setText("重新获取");
        mBtnRefetchSMSCode.enableSetOnClickListener();
        mBtnRefetchSMSCode.confirmEnableSet();
        mBtnRefetchSMSCode.setOnClickListener(mOnClick);
        mBtnRefetchSMSCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        mBtnRefetchSMSCode.setId(BindViewId.VERIFY_SMS_CODE_REFRESH_ID.ordinal());
        loadResource.setViewBackgroundStates(mBtnRefetchSMSCode, -1073741765, -1073741764, -1073741766);
        layout_outter.addView(mBtnRefetchSMSCode);
        return layout_outter;
    }

    /**
     * Gives callers the editor view, for example to move focus to it.
     */
    public View getSMSCodeEditor() {
        return mEditorSMSCode;
    }

    /**
     * Hides the view and clears the code and tips, but leaves mPhoneNumber and any running
     * countdown alone, so show() with the same number resumes the countdown.
     */
    public void hide() {
        hideTips();
        setVisibility(GONE);
        if (mVerifyProgress != null) {
            mVerifyProgress.hide();
        }
        mSMSCode = "";
        mEditorSMSCode.setText("");
    }

    /**
     * Removes the tips container and clears the reference so the next showTips call builds a new
     * one.
     */
    protected void hideTips() {
        if (mTipsView != null) {
            mMainLayout.removeView(mTipsView);
            mTipsView = null;
        }
    }

    /**
     * Listeners are called in the order they were added, on the calling thread; this class calls
     * it from onPostExecute and from postDelayed, both on the UI thread.
     */
    public void notifyAllListeners(Map<String, String> params) {
        if (mListeners != null) {
            for (BindResultListener listener : mListeners) {
                listener.onResult(params);
            }
        }
    }

    /**
     * Checks run in a fixed order: network, empty, digits only, then length 6. The first failure
     * shows its tip and stops. For example, "12345" passes the first three checks and fails on
     * length.
     */
    protected void registerWithPhoneAndSmsCode() {
        BindUtils.setRefuseBind(mContainer, false);
        hideTips();
        // The field is copied into mSMSCode here; verifySMSCode uses this stored value, not the
        // live field.
        mSMSCode = mEditorSMSCode.getText().toString();

        // Only the length of the code is logged, not the code itself.
        SdkLogger.logDebug(TAG, "phone number is " + mPhoneNumber);
        SdkLogger.logDebug(TAG, "sms code length is " + mSMSCode.length());

        // 检查网络
        if (!LoginModuleUtils.showToastIfOffline(mContainer,
                StringResources.getString(StringResources.StringKey.network_not_connected), mInSDKVer)) {
            // The helper handles the offline case itself, and nothing is validated or reported
            // here when it returns false.
            return;
        }

        if (TextUtils.isEmpty(mSMSCode)) {
            showTips(StringResources.getString(StringResources.StringKey.error_empty_sms_code));
            return;
        }
        if (!LoginModuleUtils.isDigitsOnly(mSMSCode)) {
            showTips(StringResources.getString(StringResources.StringKey.error_invaid_sms_code));
            return;
        }
        if (mSMSCode.length() != 6) {
            showTips(StringResources.getString(StringResources.StringKey.error_invaid_sms_code_len));
            return;
        }

        // Only the state change is reported here. This class does not call verifySMSCode itself.
        mUi.onStateChanged(5, -1, null);
    }

    /**
     * Must be called before verifySMSCode, changeToBindSuccessState or changeToInputSMSCodeState;
     * only hide() checks this field for null.
     */
    public void setVerifyProgress(VerifyProgress verifyProgress) {
        mVerifyProgress = verifyProgress;
    }

    /**
     * Updates the message with the masked number. For a new number it resets the counter and
     * stores the number; for the same number it returns early so the current countdown continues.
     */
    public void show(Map<String, String> extras) {
        setVisibility(View.VISIBLE);

        if (extras != null) {
            String phoneNumber = extras.get("phoneNumber");
            if (!TextUtils.isEmpty(phoneNumber)) {
                // Numbers shorter than 11 characters are still stored below, but the message is
                // left unchanged.
                if (phoneNumber.length() >= 11) { // 手机号长度至少11至。
                    mMessageView.setText(getFormatString(phoneNumber));
                }
            }

            // 当前手机号码一致 不重置倒计时秒数。
            if (!TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.equals(phoneNumber)) {
                // Returns before the countdown check, so showing the same number again never
                // restarts or resets the timer.
                return;
            }

            // If a countdown is already running, the skipped reset below means the running chain
            // continues from this fresh 120.
            mSecondCount = FETCHER_INTERVAL; //重新初始化计数器
            mPhoneNumber = phoneNumber;
            mLocalPhoneNumber = extras.get("localPhoneNumber");
        }

        // 如果计数还在倒计时就不重置计数按钮。
        if (!mIsCounting) {
            // With null extras, this is the only step that runs besides making the view visible.
            resetFetchSmsCodeBtn();
        }
    }

    /**
     * Sends the bind request with mPhoneNumber, mSMSCode and the cookie nickname on a background
     * thread and handles the reply in onPostExecute on the UI thread.
     */
    public void verifySMSCode() {
        LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
        // Needs mVerifyProgress to be set already; it stays visible until one of the state-change
        // methods hides it.
        mVerifyProgress.show(StringResources.getString(StringResources.StringKey.verify_phone_number_progress));
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String url = BindUtils.buildBindUrl(mContainer, mPhoneNumber, mSMSCode, CookieUtils.getNickname());
                String response = ServerAgentWrap.fetchWithDesKey(mContainer, url, null);
                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                SdkLogger.logDebug(TAG, "registerWithPhoneAndSmsCode result is" + result);
                // The timeout text is the fallback for an empty reply, unparsable JSON, and errno
                // 1041, 1042, 1029 or 1033, since those cases leave it unchanged.
                String apptips = StringResources.getString(StringResources.StringKey.error_timeout);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int errno = json.getInt("errno");

                        SdkLogger.logDebug(TAG, "errno  is " + errno);
                        // On success the listeners hear the reply one second later through
                        // changeToBindSuccessState; on a non-zero errno they are told at once,
                        // below.
                        if (errno == 0) {
                            CurrentUser.setUserPhone(mPhoneNumber);
                            changeToBindSuccessState(json.toString());
                        } else {
                            // mIsDebug is false in every path shown here, so the switch is the
                            // branch that runs.
                            if (!mIsDebug) {
                                switch (errno) {
                                    // These codes fall through to break and keep the timeout tip.
                                    case 1041:
                                    case 1042:
                                        break;
                                    case 1350:
                                        apptips = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                        break;
                                    case 1351:
                                        apptips = StringResources.getString(StringResources.StringKey.error_invaid_sms_code_server);
                                        break;
                                    case 1029:
                                    case 1033:
                                        break;
                                    case 1353:
                                        apptips = StringResources.getString(StringResources.StringKey.error_try_sms_code_too_more_server);
                                        break;
                                    default:
                                        // getString throws if errmsg is absent; the catch then
                                        // shows the timeout tip and skips notifying listeners.
                                        apptips = json.getString("errmsg");
                                        break;
                                }
                                changeToInputSMSCodeState(apptips);
                            } else {
                                changeToBindSuccessStateForDBG();
                            }
                            // Listeners get the raw JSON under "result" for every non-zero errno,
                            // after the state has already changed.
                            Map<String, String> resultParams = new HashMap<String, String>();
                            resultParams.put("result", json.toString());
                            notifyAllListeners(resultParams);
                        }
                    } catch (JSONException e) {
                        // A parse failure, or a missing errno or errmsg, lands here: the user gets
                        // the timeout tip and listeners are not notified.
                        SdkLogger.logError(TAG, "verify sms code res error!", e);
                        changeToInputSMSCodeState(apptips);
                    }
                } else {
                    // An empty reply goes back to input with the timeout tip and does not notify
                    // listeners.
                    changeToInputSMSCodeState(apptips);
                }
            }

        }.execute();
    }
}
