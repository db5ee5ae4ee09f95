/*
 * Shows a dialog-style view for a phone number that turned out to be registered during
 * verification-code login, letting the user either set a new password or go on without one. show()
 * makes the view visible and calls reset(), which loads the phone number and token from a map.
 * While the user types, a text watcher queues length checks on TipsHandler, which shows or
 * replaces a red tip bubble. setPassword() validates the input and then either passes token extras
 * to LoginUi.switchUi(2, ...) or runs an AsyncTask that resets the password on the server and
 * switches with name and password extras. setManualLoginProgress must be called before a valid
 * password is submitted, because that path calls show() on the progress without a null check.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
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

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码登录时手机号已注册，弹窗让用户设置密码；密码留空则直接用令牌登录
 */
public class PhoneRegistedDialog extends RelativeLayout implements
        DialogView {

    /**
     * Tag used for every SdkLogger debug line in this class.
     */
    private static final String TAG 					= "PhoneRegistedDialog";



    /**
     * Message code for the length checks that the text watcher queues; removeMessages with this
     * code cancels any check still waiting.
     */
    private static final int PWD_HANDLER_FLAG = 101;
    /**
     * Id of the text view inside the tip bubble, so showTips can find it and change its text
     * instead of building a new bubble.
     */
    private static final int TIPS_TXT_ID = 10001;
    // 密码最大长度
    private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;
    // 密码最小长度
    private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;
    /**
     * Built once when the class loads. Index 0 is the too-long message formatted with 20 and index
     * 1 the too-short message formatted with 6; TipsHandler picks them by index, so the order
     * matters.
     */
    private static String[] sBubbleTips = new String[] {
            String.format(StringResources
                    .getString(StringKey.reg_pwd_too_long),
                    PASSWORD_CONTENT_MAX_LENGTH),
            String.format(StringResources
                    .getString(StringKey.reg_pwd_too_short),
                    PASSWORD_CONTENT_MIN_LENGTH) };

    /**
     * Inner container with 16dp margins that holds every row and the tip bubble; hideTips removes
     * the bubble from this layout.
     */
    private RelativeLayout mMainLayout;

    private CustEditText mEditorPwd;
    /**
     * The tip bubble currently shown, or null when none is shown; a non-null value makes showTips
     * reuse the bubble rather than stack a second one.
     */
    private View mTipsView;
    private CustButton mSetPwdBtn;
    private TextView mPhone;

    /**
     * Hosting activity, used for the soft-input mode, keyboard hiding, the offline check and as
     * the context of the reset request.
     */
    private Activity mContainer;
    /**
     * Receives switchUi(2, extras) on both successful exits: token login and login with the new
     * password.
     */
    private LoginUi mLoginUi;

    /**
     * Spinner shown while the reset request runs; injected through setManualLoginProgress and
     * possibly null before that.
     */
    private ManualLoginProgress mManualLoginProgress;

    /**
     * Both values are cleared and then filled by reset(); the token comes from the
     * "mobile_password" map key.
     */
    private String mStrPhoneNumber = null;
    private String mStrToken = null;

    private ResourceLoader loadResource;

    /**
     * Passed to the offline check in setPassword.
     */
    private String mInSDKVer;
    /**
     * Source of the version string that InsdkVersion adds to the reset URL.
     */
    private Intent mIntent;

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs this view.
     */
    private Handler mHandler = new TipsHandler(this);

    /**
     * Builds the whole view tree at once. The fields are assigned first because createUi and the
     * row builders read mContainer and loadResource.
     */
    public PhoneRegistedDialog(Activity activity, String insdkversion,
                               Intent icicle, LoginUi loginUi) {
        super(activity);
        mContainer = activity;
        mInSDKVer = insdkversion;
        mIntent = icicle;
        mLoginUi = loginUi;
        loadResource=ResourceLoader.getInstance(activity);
        createUi();
    }

    /**
     * Replaces the server message for known error codes and returns errmsg unchanged for any other
     * code, even when it is empty. For example, errno 221 yields the account-disabled text, while
     * errno 5 keeps whatever the server sent, and the caller then falls back to the generic
     * failure text.
     */
    private String convertServerRet(int err, String errmsg) {
        switch (err) {
            case 105000:
            case 105001:
                errmsg = StringResources
                        .getString(StringKey.serverret_login_failed);
                break;
            case 1030:
                errmsg = StringResources
                        .getString(StringKey.serverret_phonenum_empty);
                break;
            case 1034:
                errmsg = StringResources
                        .getString(StringKey.serverret_phone_length);
                break;
            case 222:
                errmsg = StringResources
                        .getString(StringKey.serverret_account_invalid);
                break;
            case 221:
                errmsg = StringResources
                        .getString(StringKey.serverret_account_disabled);
                break;

            default:
                break;

        }
        return errmsg;
    }

    /**
     * Phone row placed below the title; reset() appends the actual number to this label.
     */
    private TextView createAccountLayout(Context context) {
        mPhone = new TextView(context);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW,
                FindPwdViewId.PHONE_REGISTED_TITLE_ID
                        .ordinal());
        mPhone.setLayoutParams(lp);
        mPhone.setId(FindPwdViewId.PHONE_REGISTED_ACCOUNT_ID
                .ordinal());
        mPhone.setGravity(Gravity.CENTER_VERTICAL);
        mPhone.setText(StringResources
                .getString(StringKey.reg_phone_account));
        mPhone.setTextColor(Color.BLACK);
        mPhone.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_16);

        return mPhone;
    }

    /**
     * Button row placed below the password row. onTextChanged switches the button label between
     * start-game and reset-and-start-game depending on whether the field has text.
     */
    private LinearLayout createButtonLayout(Context context) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.PHONE_REGISTED_VIEW_ID.ordinal());
        lp.topMargin = DeviceUtils.dpToPx(context, 16);

        LinearLayout ly = new LinearLayout(context);
        ly.setLayoutParams(lp);
        ly.setOrientation(LinearLayout.HORIZONTAL);
        ly.setGravity(Gravity.CENTER);

        mSetPwdBtn = new CustButton(context);
        mSetPwdBtn.setId(FindPwdViewId.I_KNOW_VIEW_ID.ordinal());
        mSetPwdBtn.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 47)));
        mSetPwdBtn.setGravity(Gravity.CENTER);
        mSetPwdBtn.setTextColor(Color.WHITE);
        mSetPwdBtn.setText(StringResources
                .getString(StringKey.reg_start_game));
        mSetPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_14_7);
        mSetPwdBtn.enableSetOnClickListener();
        mSetPwdBtn.confirmEnableSet();
        mSetPwdBtn.setOnClickListener(mOnClick);
        loadResource.setViewBackgroundStates(mSetPwdBtn,-1073741644, -1073741643, -1073741643);
        ly.addView(mSetPwdBtn);
        int padding = DeviceUtils.dpToPx(context, 10);
        ly.setPadding(0,0,0,padding);
        return ly;
    }

    /**
     * Password row with a label, an edit field that takes the remaining width, and a 20dp clear
     * icon. Its PHONE_REGISTED_VIEW_ID is the anchor for the button row below it and for the tip
     * bubble above it.
     */
    private LinearLayout createPwdLayout(final Context context) {

        RelativeLayout.LayoutParams rly = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 47));
        rly.addRule(RelativeLayout.BELOW,
                FindPwdViewId.PHONE_REGISTED_TIPS_ID.ordinal());
        LinearLayout ly = new LinearLayout(context);
        ly.setLayoutParams(rly);
        ly.setId(FindPwdViewId.PHONE_REGISTED_VIEW_ID.ordinal());

        // A width of 0 with weight 1 makes the edit field fill whatever the label and the icon
        // leave.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT);
        lp.weight = 1;

        LinearLayout.LayoutParams reglp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        ly.setOrientation(LinearLayout.HORIZONTAL);
        ly.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        int hPadding = DeviceUtils.dpToPx(context, 5);
        int rPadding = DeviceUtils.dpToPx(context, 8);
        ly.setPadding(hPadding, 0, rPadding, 0);
        ly.setGravity(Gravity.CENTER_VERTICAL);

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(StringResources
                .getString(StringKey.reset_pwd_newpwd_txt));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_16);
        ly.addView(textView, reglp);

        mEditorPwd = new CustEditText(context);
        mEditorPwd.setTextColor(Color.BLACK);
        mEditorPwd.setSingleLine(true);
        mEditorPwd.setHintTextColor(Color.LTGRAY);
        mEditorPwd.setHint(String.format(StringResources
                .getString(StringKey.reg_pwd_hint),PASSWORD_CONTENT_MIN_LENGTH,PASSWORD_CONTENT_MAX_LENGTH));
        mEditorPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_16);
        mEditorPwd.setBackgroundColor(Color.TRANSPARENT);
        // A plain text input class, so what is typed stays visible rather than masked.
        mEditorPwd.setInputType(InputType.TYPE_CLASS_TEXT);
        int baseMargin = DeviceUtils.dpToPx(mContainer, 10);
        mEditorPwd.setPadding(baseMargin, 0, 0, 0);
        mEditorPwd.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_DONE);
        mEditorPwd.enableSetOnEditorActionListener();
        mEditorPwd.confirmEnableSetEditor();
        mEditorPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Handles the Done action and Enter (IME_NULL). The event is null for IME actions.
                // For hardware keys only ACTION_UP submits, so one key press does not submit
                // twice. An empty field is ignored here, while the button with an empty field goes
                // down the token-login path. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {

                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {

                        if (!TextUtils.isEmpty(mEditorPwd.getText().toString())) {
                            setPassword();
                        }
                    }
                    return true;
                }

                return false;
            }
        });

        mEditorPwd.enableSetFocusChangeListener();
        mEditorPwd.confirmEnableSetFocus();
        mEditorPwd.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On gaining focus, sets the window to show the soft keyboard and asks the input
                // method manager to show it; a null manager is skipped.
                if (hasFocus) {

                    mContainer.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mEditorPwd,
                                InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });

        ly.addView(mEditorPwd, lp);

        // Clear icon, hidden until the field has text; onTextChanged toggles its visibility.
        final ImageView imageView = new ImageView(context);
        loadResource.setImageResource(imageView,1073741926);

        imageView.setVisibility(View.GONE);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing the text also fires the watcher, which hides this icon and restores the
                // button label; hideTips removes any bubble.
                mEditorPwd.setText("");
                hideTips();
            }
        });
        ly.addView(imageView, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(
                context, 20), DeviceUtils.dpToPx(context, 20)));

        // Caps typed text at 20 characters.
        InputFilter[] editingFilters = new InputFilter[1];
        editingFilters[0] = new InputFilter.LengthFilter(PASSWORD_CONTENT_MAX_LENGTH);
        mEditorPwd.setFilters(editingFilters);
        mEditorPwd.enableAddTextWatcher();
        mEditorPwd.confirmEnableAdd();
        mEditorPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Each change first cancels any pending length check, so only the newest text is
                // checked.
                mHandler.removeMessages(PWD_HANDLER_FLAG);
                if (!TextUtils.isEmpty(s)) {

                    // Queues a check with no delay, carrying the current text; it runs on a later
                    // pass of the handler's loop. For example, typing "abc" gives length 3, which
                    // is below 6, so the too-short bubble appears.
                    Message msg = mHandler.obtainMessage(PWD_HANDLER_FLAG, s);
                    mHandler.sendMessage(msg);
                    imageView.setVisibility(View.VISIBLE);
                    mSetPwdBtn.setText(StringResources
                            .getString(StringKey.reg_resetpwd_start_game));
                } else {

                    imageView.setVisibility(View.GONE);
                    mSetPwdBtn.setText(StringResources
                            .getString(StringKey.reg_start_game));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field, or a length from 6 to 20, cancels the pending check and removes
                // the bubble. A length outside that range leaves both in place for the handler.
                if (TextUtils.isEmpty(s)) {

                    mHandler.removeMessages(PWD_HANDLER_FLAG);
                    hideTips();
                } else if (s.length() <= PASSWORD_CONTENT_MAX_LENGTH
                        && s.length() >= PASSWORD_CONTENT_MIN_LENGTH) {
                    mHandler.removeMessages(PWD_HANDLER_FLAG);
                    hideTips();
                }
                // When RegisterUtils.truncateAtNonAscii returns a replacement, it becomes the
                // field's text with the cursor at the end. That setText call re-enters this
                // watcher with the new text.
                if (!TextUtils.isEmpty(s)) {
                    Editable newEditable = RegisterUtils.truncateAtNonAscii(s);
                    if (newEditable != null) {
                        mEditorPwd.setText(newEditable);
                        int len = newEditable.length();
                        mEditorPwd.setSelection(len);
                    }
                }
            }
        });

        return ly;
    }

    /**
     * Explanatory text below the phone row; its PHONE_REGISTED_TIPS_ID anchors the password row.
     */
    private TextView createSetPwdTipLayout(Context context) {

        TextView tipsTxtView = new TextView(context);
        RelativeLayout.LayoutParams tipslp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipslp.topMargin = DeviceUtils.dpToPx(context, 16);
        tipslp.bottomMargin = DeviceUtils.dpToPx(context, 8);
        tipslp.addRule(RelativeLayout.BELOW,
                FindPwdViewId.PHONE_REGISTED_ACCOUNT_ID.ordinal());
        tipsTxtView.setLayoutParams(tipslp);
        tipsTxtView.setId(FindPwdViewId.PHONE_REGISTED_TIPS_ID.ordinal());
        tipsTxtView.setGravity(Gravity.CENTER_VERTICAL);
        tipsTxtView.setText(StringResources
                .getString(StringKey.reg_phone_used_dlg_tip));
        tipsTxtView.setTextColor(Color.parseColor("#666666"));
        tipsTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_16);

        return tipsTxtView;
    }

    /**
     * Bold title centred horizontally at the top; its id anchors the phone row.
     */
    private TextView createTitleLayout(Context context) {

        TextView tView = new TextView(context);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.topMargin = DeviceUtils.dpToPx(context, 6);
        tlp.bottomMargin = DeviceUtils.dpToPx(context, 18);
        tlp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tView.setLayoutParams(tlp);
        tView.setId(FindPwdViewId.PHONE_REGISTED_TITLE_ID
                .ordinal());
        tView.setGravity(Gravity.CENTER);
        tView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_16);
        tView.setTextColor(Color.rgb(51, 51, 51));
        tView.getPaint().setFakeBoldText(true);
        tView.setText(StringResources
                .getString(StringKey.phonenumused_dlg_title));
        return tView;
    }

    /**
     * Sets the resource-loaded dialog background and a fixed 320dp width, then builds the rows.
     */
    private void createUi() {

        Drawable dlgDrawble = loadResource.loadDrawable(-1073741661);
        setBackgroundDrawable(dlgDrawble);
        setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils
                .dpToPx(mContainer, 320), LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER);
        initLayout(mContainer);
    }

    /**
     * Does nothing when no bubble is shown, so callers may invoke it whenever the text changes.
     */
    private void hideTips() {
        if (mTipsView != null) {
            mMainLayout.removeView(mTipsView);
            mTipsView = null;
        }
    }

    /**
     * Adds the rows to a 16dp-margined container and chains them with BELOW rules: title, phone,
     * explanation, password row, button row.
     */
    private void initLayout(Context context) {

        int mainMarginPadding = DeviceUtils.dpToPx(context, 16);
        RelativeLayout.LayoutParams loginDialogParam = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        loginDialogParam.leftMargin = mainMarginPadding;
        loginDialogParam.rightMargin = mainMarginPadding;
        loginDialogParam.topMargin = mainMarginPadding;
        loginDialogParam.bottomMargin = mainMarginPadding;
        mMainLayout = new RelativeLayout(context);
        mMainLayout.setLayoutParams(loginDialogParam);
        addView(mMainLayout);

        mMainLayout.addView(createTitleLayout(context));
        mMainLayout.addView(createAccountLayout(context));
        mMainLayout.addView(createSetPwdTipLayout(context));
        mMainLayout.addView(createPwdLayout(context));
        mMainLayout.addView(createButtonLayout(context));
    }

    /**
     * Reacts only to the set-password button.
     */
    private View.OnClickListener mOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if (mSetPwdBtn == v) {

                setPassword();
            }
        }
    };

    /**
     * Runs on the button, on the Done key, and from onBackPressed. If the offline check returns
     * false, nothing else happens. Otherwise the entered password is checked in this order: empty,
     * too short, too long, weak; only a password that passes every check starts the reset request.
     */
    private void setPassword() {

        boolean canConnect = LoginModuleUtils
                .showToastIfOffline(
                        mContainer,
                        StringResources
                                .getString(StringKey.network_not_connected),
                        mInSDKVer);
        if (!canConnect) {

            return;
        }

        final String password = mEditorPwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            // With an empty password, the keyboard is hidden and the flow skips the reset and logs
            // in with the phone number and token, using login_type "4" and the local-phone flag.
            LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
            // 密码为空，直接用令牌登录
            Map<String, String> extra = new HashMap<String, String>();
            extra.put("token_login_account", mStrPhoneNumber);
            extra.put("token_login_token", mStrToken);
            extra.put("login_type", "4");
            extra.put("is_local_phone_account", "true");
            mLoginUi.switchUi(2, extra);
            return;
        } else if (password.length() < PASSWORD_CONTENT_MIN_LENGTH) {
            // 密码过短
            mEditorPwd.requestFocus();
            showTips(String.format(StringResources
                    .getString(StringKey.reg_pwd_too_short),
                    PASSWORD_CONTENT_MIN_LENGTH));
            return;
        } else if (password.length() > PASSWORD_CONTENT_MAX_LENGTH) {
            // 密码过长
            mEditorPwd.requestFocus();
            showTips(String.format(StringResources
                    .getString(StringKey.reg_pwd_too_long),
                    PASSWORD_CONTENT_MAX_LENGTH));
            return;
        } else if (RegisterUtils.isWeakPassword(password)) {

            // 弱密码不允许设置
            mEditorPwd.requestFocus();
            showTips(StringResources
                    .getString(StringKey.reg_pwd_poor));
            return;
        } else {

            LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
            // The spinner stays up until onPostExecute hides it, whatever the outcome.
            mManualLoginProgress.show("正在重置密码...");
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    // Stays null when building the URL or fetching throws; onPostExecute treats
                    // null the same as an empty reply.
                    String HttpServerAgent = null;
                    try {
                        // The reset URL carries the MD5 of the password, while the plain password
                        // is kept for the login that follows a success.
                        String url = LoginUrlBuilder.buildResetPwdByTokenUrl(
                                mContainer, mStrPhoneNumber, mStrToken,
                                Md5Util.md5String(password),
                                InsdkVersion.getInsdkVersion(mIntent));

                        HttpServerAgent = ServerAgentWrap
                                .fetchWithDesKey(mContainer, url, null);
                    } catch (Exception e) {
                        SdkLogger.logDebug(TAG,
                                "reset pwd request failed: " + e.getClass().getName());
                    }
                    return HttpServerAgent;
                }

                @Override
                protected void onPostExecute(String result) {
                    mManualLoginProgress.hide();
                    // An empty or null reply counts as failure: the field is cleared and the
                    // generic failure tip is shown.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            SdkLogger.logDebug(TAG,
                                    "modify pwd----HttpServerAgent=" + obj);

                            // getInt throws when errno is missing or not numeric, which lands in
                            // the catch below and shows the generic failure.
                            int erroCode = obj.getInt("errno");
                            String errMsg = obj.optString("errmsg");

                            // errno 0 means the reset succeeded, so the flow logs in with the
                            // phone number and the new password.
                            if (erroCode == 0) {
                                Map<String, String> extra = new HashMap<String, String>();
                                extra.put("login_name", mStrPhoneNumber);
                                extra.put("login_pwd", password);
                                extra.put("login_type", "4");
                                extra.put("is_local_phone_account", "true");
                                mLoginUi.switchUi(2, extra);
                            } else {
                                // The field is cleared first because the watcher's empty branch
                                // calls hideTips, and the error bubble is shown afterwards so it
                                // stays visible. For example, errno 1034 with an empty errmsg
                                // shows the phone-length message.
                                mEditorPwd.setText("");
                                errMsg = convertServerRet(erroCode, errMsg);
                                errMsg = TextUtils.isEmpty(errMsg) ? StringResources
                                        .getString(StringKey.reg_set_pwd_fail) : errMsg;
                                showTips(errMsg);
                            }
                        } catch (Exception e) {
                            mEditorPwd.setText("");
                            showTips(StringResources.getString(StringKey.reg_set_pwd_fail));
                        }
                    } else {
                        mEditorPwd.setText("");
                        showTips(StringResources.getString(StringKey.reg_set_pwd_fail));
                    }
                }
            };
            // Runs on DeviceUtils.threadPool rather than the default AsyncTask executor.
            task.executeOnExecutor(DeviceUtils.threadPool);
        }
    }

    /**
     * Updates the existing bubble in place when there is one. Otherwise it builds a red bubble
     * anchored above the password row and records it in mTipsView.
     */
    private void showTips(String msg) {

        if (mTipsView != null) {

            TextView tipsTxtView = (TextView) mTipsView
                    .findViewById(TIPS_TXT_ID);
            tipsTxtView.setText(msg);
            return;
        }

        RelativeLayout mTipsLayout = new RelativeLayout(mContainer);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ABOVE, FindPwdViewId.PHONE_REGISTED_VIEW_ID.ordinal());
        mMainLayout.addView(mTipsLayout, lp);

        final TextView tipsTxtView = new TextView(mContainer);
        tipsTxtView.setId(TIPS_TXT_ID);
        tipsTxtView.setText(msg);
        tipsTxtView.setTextColor(Color.parseColor("#e46052"));
        loadResource.setViewBackground(tipsTxtView, -1073741501);
        // These padding values are raw pixels, not dp.
        tipsTxtView.setPadding(4, 0, 4, 0);
        tipsTxtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                LoginConfig.TEXT_SIZE_12);
        mTipsLayout.addView(tipsTxtView, new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The bubble starts invisible and becomes visible on a later pass of the UI thread's
        // message loop.
        tipsTxtView.setVisibility(INVISIBLE);
        tipsTxtView.post(new Runnable() {

            @Override
            public void run() {

                tipsTxtView.setVisibility(VISIBLE);
            }
        });
        mTipsView = mTipsLayout;
    }

    /**
     * Also hides the spinner, which may not have been injected yet, and removes any bubble.
     */
    @Override
    public void hide() {
        setVisibility(GONE);
        if (mManualLoginProgress != null) {

            mManualLoginProgress.hide();
        }
        hideTips();
    }

    /**
     * Clearing the field first sends a back press down the empty-password branch, so it logs in
     * with the token when online.
     */
    public void onBackPressed() {
        mEditorPwd.setText("");
        setPassword();
    }

    /**
     * Restores the default button label and phone label and drops the previous number and token
     * before reading the map, so earlier values are never reused; with a null map both stay null.
     * The number is appended to the label only when the map holds one.
     */
    public void reset(Map<String, String> dataMap) {

        mSetPwdBtn.setText(StringResources
                .getString(StringKey.reg_start_game));

        hideTips();
        mPhone.setText(StringResources
                .getString(StringKey.reg_phone_account));
        mStrPhoneNumber = null;
        mStrToken = null;
        if (dataMap != null) {

            mStrPhoneNumber = dataMap.get("mobile_phone_number");
            mStrToken = dataMap.get("mobile_password");
            if (mStrPhoneNumber != null) {

                mPhone.setText(StringResources
                        .getString(StringKey.reg_phone_account)
                        + mStrPhoneNumber);
            }
        }

        mPhone.requestFocus();
    }

    @Override
    public void restoreShow() {
        setVisibility(VISIBLE);
    }

    public void setManualLoginProgress(ManualLoginProgress manualLoginProgress) {

        this.mManualLoginProgress = manualLoginProgress;
    }

    /**
     * Makes the view visible before reset() loads the new data into it.
     */
    public void show(Map<String, String> map) {

        setVisibility(VISIBLE);
        reset(map);
    }

    /**
     * Handles the length checks that the text watcher queues and reaches the dialog through the
     * reference passed to its constructor.
     */
    private static class TipsHandler extends Handler {

        private PhoneRegistedDialog dialog;

        public TipsHandler(PhoneRegistedDialog dialog) {

            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case PWD_HANDLER_FLAG:

                    // Measures the text carried in the message. Above 20 characters shows index 0,
                    // below 6 shows index 1, and a length in between shows nothing. For example,
                    // "abcd" has length 4 and gets the too-short tip.
                    int length = String.valueOf(msg.obj).length();
                    if (length > PASSWORD_CONTENT_MAX_LENGTH) {
                        dialog.showTips(sBubbleTips[0]);
                    } else if (length < PASSWORD_CONTENT_MIN_LENGTH) {
                        dialog.showTips(sBubbleTips[1]);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
