/*
 * Builds a login dialog entirely in code and drives the login flow through the LoginLogic that the
 * LoginUi supplies. The dialog has a name box, a password box, an optional captcha row, a floating
 * account drop-down, agreement and license links, and a row of login and register buttons.
 * postInit builds the account list and then, on the UI thread, creates the views, fills in the
 * latest stored user, and either starts an automatic login or switches to UI 2. Later, show()
 * re-enters with a parameter map that can start a name/password, token or auth-only login. Every
 * login passes through the private doLogin, which builds a LoginInfo2 request and hands a fresh
 * LoginCallback to LoginLogic. The result comes back through doOnLoginFine to setResult, which
 * turns the errno into a tip, a captcha fetch or the success path, while mIsFakePwdUI,
 * mIsPwdChange and mIsMemoryPwd decide which password is sent.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisCallback;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisDispatcher;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.dropdown.AccountDropDownAdapter;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginCallback;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginResultCallback;
import com.qihoo.gamecenter.sdk.login.core.callback.CallbackHolder;
import com.qihoo.gamecenter.sdk.login.session.LoginConfigHelper;
import com.qihoo.gamecenter.sdk.login.session.LoginInfo2;
import com.qihoo.gamecenter.sdk.login.session.LoginStatSender;
import com.qihoo.gamecenter.sdk.login.session.UserManager.UserInfo;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.login.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout that also receives register results through onResult and is hidden and restored
 * as a DialogView. The owner must call setMainLayoutParent and setManualLoginProgress before
 * postInit. initDropDownLayout adds the list to mMainLayoutParent, and a manual doLogin calls
 * mManualLoginProgress.show without a null check.
 */
public class LoginInputDialog extends RelativeLayout implements RegisterMainLayout.ResultListener, DialogView {

    private static final String TAG = "LoginInputDialog";

    private static final String ERROR_MD5 = "md5 failure";

    /**
     * Host activity. It is the context for every view, runs UI work through runOnUiThread, starts
     * the register activity and is finished by the close icon. It is also cast to ActivityCallback
     * there, so the host must implement that interface.
     */
    private Activity mContainer;

    /**
     * Parent that receives the floating drop-down list instead of this view; it is set through
     * setMainLayoutParent and read once in initDropDownLayout.
     */
    private RelativeLayout mMainLayoutParent;

    private String mInSDKVer;

    /**
     * Launch intent. It is read for the close-icon flag, screen orientation, the try_auto_login
     * switch and the function code, and its extras are copied into the register activity started
     * by doNamePasswordRegisterClick.
     */
    private Intent mIntent;

    /**
     * Owner that switches between dialog states by number, supplies LoginLogic, shows the shade
     * confirm dialog and handles the final login result; mOnClick acts only while its getUiState()
     * returns 2.
     */
    private LoginUi mLoginUi;

    /**
     * Progress overlay for manual logins. doLogin calls show on it without a null check, while
     * hide and isManualLoginShowProgress tolerate a null value.
     */
    private ManualLoginProgress mManualLoginProgress;

    /**
     * Which edit box last had a focus change, as one of the three constants below. Each focus
     * listener writes it on both gain and loss, and requestFocusTo reads it in show() to put focus
     * back on that box. It starts at the user-name value.
     */
    private int getLoseFocus = 1;

    private static final int GET_FOUCS_USER_NAME = 1;

    private static final int GET_FOUCE_USER_PASSWORD = 2;

    private static final int GET_FOUCE_USER_SECURITY_CODE = 3;

    private ResourceLoader mLoadResource;

    /**
     * Read once from the login_show_close_icon extra (default false); only when it is true does
     * initUi build the close icon.
     */
    private boolean mIsShowCloseIcon;

    // 整个弹出框布局
    private RelativeLayout mLayoutLoginInputDialog;

    private LinearLayout mLogoLayout;

    private RelativeLayout mUserNameLayout;

    private LinearLayout mRegTipLayout;

    private LinearLayout mVerifyCodeLayout;

    private ImageView mCloseIcon;

    /**
     * Kept as a field so the clear-name button's right margin can be moved later. It is 40dp when
     * the account list has combined users, leaving room for the drop-down arrow, and is set back
     * to 4dp in updateUiAfterDelete when none remain.
     */
    private RelativeLayout.LayoutParams mClearNameBtnLp;

    private LinearLayout mDropDownLayout;

    private ListView mUserListView;

    private AccountDropDownAdapter mUserListAdapter;

    private ImageView mDropDownView;

    /**
     * Open state of the account list. The arrow click flips it, and every updateDropDownLayout
     * call with accounts present overwrites it with the requested state.
     */
    private boolean mIsDropDown = false;

    private TextView mLogoTip;

    private TextView mNameTip;

    private TextView mPwsTip;

    private CustEditText mUserNameText;

    private CustEditText mPasswordText;

    private CustEditText mSecurityCodeText;

    private ImageView mSecurityCodeView;

    private ImageView mClearNameBtn;

    private ImageView mClearPwdBtn;

    private TextView mInputTip;

    private TextView mForgetPwdView;

    private RelativeLayout mTLClickableArea;
    private TextView mTvIpAddr;

    private TextView mNosimForgetPwd;

    private RelativeLayout mRLNoSimTip;

    /**
     * Shared login engine taken from the LoginUi. It holds the current account, the login type,
     * the password and the stored account list that most methods here read.
     */
    private LoginLogic mLoginLogic;

    /**
     * Callback of the newest login. getLoginListener replaces it on every doLogin, and doCancel
     * marks it done so a late result is ignored.
     */
    private LoginCallback mLoginListener;

    private LoginResultCallback mRemoveUserListener;

    /**
     * True when the request should use a remembered password. It is set false only when the stored
     * password is the marker "none". doLogin combines it with a non-manual login to choose the
     * auto-login progress UI over the manual overlay.
     */
    private boolean mIsMemoryPwd = true;

    /**
     * Set true by the password watcher on any change to the password text and only ever set to
     * true here. While it is true, getConvertedPassword hashes the text in the box with MD5
     * instead of reading the stored password for the name.
     */
    private boolean mIsPwdChange = false;

    /**
     * True while the password box shows FAKE_PASSWORD_FOR_UI because LoginLogic.tryAutoLogin
     * accepted the shown name. In this mode getUserEnteredPwdFromUIControl returns "" and
     * doLoginClick accepts an empty converted password. A name change, a focused password edit,
     * the clear button or a programmatic login drops the mode and resets LoginLogic's state.
     */
    private boolean mIsFakePwdUI = false;

    /**
     * Filler text for the masked box in fake mode only. getUserEnteredPwdFromUIControl never
     * returns it while mIsFakePwdUI is set.
     */
    private static final String FAKE_PASSWORD_FOR_UI = "1234567";

    /**
     * Caps the list height at three rows; with more accounts the ListView scrolls inside that
     * height.
     */
    private static final int MAX_COUNT_FOR_DROP_LAYOUT = 3;

    private ImageView mRegTipImg;

    private TextView mRegisterTip;

    private TextView mClickScTipView;

    private RelativeLayout mSecurityCodeMainLayout;

    private TextView mSecurityCodeTipView;

    /**
     * The "sc" value from the last captcha fetch. It is passed with the typed code into
     * buildLoginRequest and stays null until a GetVerifyTask result arrives.
     */
    private String mVerifySecurityCode = null;

    /**
     * Set right after postInit starts an automatic login so showErrorMsg shows nothing.
     * resetLoginParams clears it when a login callback returns and at the start of show().
     */
    private boolean mHideErrTip = false;

    /**
     * Last non-zero errno as text, or the show_error_code value from show(). The hidden top-left
     * tap area toasts it, and it does nothing while the value is empty.
     */
    private String mErrorCode = "";

    private static final String OPEN_API_DOMAIN = "openapi.example";

    /**
     * Filled on a background thread by getLoginServerIp after a manual login error; in this class
     * it is only written to the log by the title's five-tap gesture.
     */
    private String mOpenApiServerIp = null;

    private AlertDialog loginCheckDialog = null;

    private LinearLayout mPingServerIpResultLayout;

    private ImageCheckBox userExpCheckBox = null;

    private long mLoadRemoteNamesCost;

    private RelativeLayout mButtonGroupMainLayout;

    private LoginInputDialogButtonsView mLoginInputDialogButtonsView = null;
    /**
     * Receives the captcha fetch result. The JSON content carries the server token under "sc" and
     * a Base64 picture under "bitmap". The token is stored before the picture is decoded, so a
     * valid token with an unusable picture still updates mVerifySecurityCode. Empty content, or
     * JSON without "sc", leaves both the token and the shown picture unchanged.
     */
    private BaseTaskTermination mGetVerifyTaskCallBack = new BaseTaskTermination() {

        @Override
        public void onTerminated(String _result, Context c) {
            super.onTerminated(_result, c);
            String content = getContentString();
            if (!TextUtils.isEmpty(content)) {
                Bitmap bitmap = null;
                try {
                    JSONObject json = new JSONObject(content);
                    mVerifySecurityCode = json.getString("sc");
                    // optString returns "" when "bitmap" is missing. That decodes to zero bytes,
                    // decodeByteArray then returns null, and the old picture stays on screen.
                    byte[] bytes = Base64.decode(json.optString("bitmap"), 23);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                } catch (JSONException e) {
                    SdkLogger.logError(TAG, "verify task cb error!", e);
                }
                if (bitmap != null) {
                    mSecurityCodeView.setImageBitmap(bitmap);
                }
            }
        }

    };

    /**
     * Only stores collaborators and gives the view a 320dp width with wrapped height. No child
     * view exists until postInit runs initUi, so nothing that touches the edit boxes may run
     * before then. The intent must be non-null because the close-icon extra is read here.
     */
    public LoginInputDialog(Activity c, String inSdkVer, Intent intent, LoginUi ui) {
        super(c);
        mContainer = c;
        mInSDKVer = inSdkVer;
        mIntent = intent;
        mLoginUi = ui;
        mIsShowCloseIcon = intent.getBooleanExtra("login_show_close_icon", false);
        mLoadResource = ResourceLoader.getInstance(mContainer);
        mLoginLogic = ui.getLoginLogic();
        setLayoutParams(new LayoutParams(DeviceUtils.dpToPx(mContainer, 320), LayoutParams.WRAP_CONTENT));
        // mRemoveUserListener is created now because the delete prompt synchronizes on it; it has
        // to exist before any account row can be deleted.
        initListeners();
    }

    private void changeDropDownListSelected(String account) {
        mUserListAdapter.setSelectedUser(account);
    }

    /**
     * Returns true only when the experience-plan checkbox exists and is ticked. Otherwise it shows
     * a consent dialog and returns false at once, so the current login attempt ends there.
     * Agreeing only ticks the box and stores the choice; the user has to press login again to
     * continue.
     */
    private boolean checkAgreementRead() {
        if (userExpCheckBox != null && userExpCheckBox.isChecked()) {
            return true;
        }
        CustomDialog dialog = new CustomDialog(mContainer, null);
        dialog.setTitleAndMessage(null, StringResources
                .getString(StringResources.StringKey.reg_approve_contract));
        dialog.setPositiveButton("同意",
                new CustomDialog.OnButtonClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (userExpCheckBox != null) {
                            userExpCheckBox.setChecked(true);
                            boolean isChecked = userExpCheckBox.isChecked();
                            // Stores the choice the same way as the checkbox's own click listener,
                            // so agreeing here and ticking the box have the same effect.
                            StatParams.setFileNameUseAppkey(mContainer, isChecked);
                        }
                    }
                });
        dialog.setNegativeButton("不同意", new CustomDialog.OnButtonClickListener() {

            @Override
            public void onClick(View v) {
                // Declining only hides the keyboard; the box stays unticked and the next login tap
                // shows this dialog again.
                LoginModuleUtils.hideSoftKeyboard(mContainer);
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        return false;
    }

    /**
     * The name watcher empties the password box on every name change, so clearing the name clears
     * both fields. mIsMemoryPwd returns to its default of true.
     */
    private void clearUserNameTextAndPwdTextView() {
        mUserNameText.setText("");
        mUserNameText.requestFocus();
        LoginModuleUtils.showSoftInput(mContainer, mUserNameText);
        mIsMemoryPwd = true;
    }

    /**
     * A 1x12dp grey bar with 5dp margins on both sides, vertically centered between the
     * experience-plan link and the license link.
     */
    private View createSeperator(Context ctx) {
        ImageView iv = new ImageView(ctx);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(ctx, 1),
                DeviceUtils.dpToPx(ctx, 12));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = lp.rightMargin = DeviceUtils.dpToPx(ctx, 5);
        iv.setLayoutParams(lp);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = new ColorDrawable(0xffbababa);
        iv.setImageDrawable(drawable);
        return iv;
    }

    /**
     * License link. Its click passes the intent's screen_orientation extra (default false) to
     * LoginModuleUtils.openProductLicense.
     */
    private View createSoftLicenseLayout(Context ctx) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        TextView softLicense = new TextView(ctx);
        softLicense.setText(StringResources.getString(StringResources.StringKey.soft_license_tip));
        softLicense.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        softLicense.setSingleLine(true);
        softLicense.setTextColor(Color.parseColor("#bababa"));
        softLicense.setLayoutParams(lp);
        softLicense.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginModuleUtils.openProductLicense(
                        mContainer,
                        mIntent.getBooleanExtra("screen_orientation", false)
                );
            }
        });
        return softLicense;
    }

    /**
     * Builds the 12dp checkbox and its label as one horizontal row. The checkbox always starts
     * unticked and is kept in userExpCheckBox, which checkAgreementRead and onUserExpChanged read
     * later. Each tap writes the new state through StatParams.setFileNameUseAppkey.
     */
    private LinearLayout createUserExpLayout() {
        LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 12), DeviceUtils.dpToPx(mContainer, 12));
        LinearLayout expLay = new LinearLayout(mContainer);
        expLay.setOrientation(LinearLayout.HORIZONTAL);
        expLay.setGravity(Gravity.CENTER_VERTICAL);
        userExpCheckBox = new ImageCheckBox(mContainer);
        userExpCheckBox.setChecked(false);
        userExpCheckBox.setLayoutParams(cbParams);
        userExpCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isChecked = userExpCheckBox.isChecked();
                StatParams.setFileNameUseAppkey(mContainer, isChecked);
            }
        });
        expLay.addView(userExpCheckBox);

        // Tapping the label opens the plan page with the same orientation extra; it does not
        // toggle the checkbox.
        TextView tv = new TextView(mContainer);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.leftMargin = DeviceUtils.dpToPx(mContainer, 4);
        tv.setText(StringResources.getString(StringResources.StringKey.reg_user_experience_join));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(Color.parseColor("#bababa"));
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginModuleUtils.openUserExperiencePlan(
                        mContainer,
                        mIntent.getBooleanExtra("screen_orientation", false)
                );
            }
        });
        expLay.addView(tv, tvParams);

        LinearLayout.LayoutParams expParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        expParams.gravity = Gravity.CENTER_VERTICAL;
        expLay.setLayoutParams(expParams);
        return expLay;
    }

    /**
     * Opens UI 7 with a dlgtype value different from the "nosim" and "nophonenum" values that
     * register() and onResult pass to the same UI.
     */
    private void doDownLineSmsRegister() {
        Map<String, String> data = new HashMap<String, String>();
        data.put("dlgtype", "360register");
        mLoginUi.switchUi(7, data);
    }

    /**
     * Runs its checks in this order, and each failing check ends the attempt: offline toast,
     * agreement, empty name or password, the cached not-exist name, special characters in the
     * name, then an empty captcha while the captcha row is shown. Only when every check passes
     * does it call doLogin(true). The name is trimmed only for these checks; doLogin reads the
     * untrimmed box again.
     */
    private void doLoginClick() {
        //没联网
        if (!LoginModuleUtils.showToastIfOffline(mContainer,
                StringResources.getString(StringResources.StringKey.network_not_connected), mInSDKVer)) {
            return;
        }
        if (!checkAgreementRead()) {
            return;
        }
        String username = getUserName().trim();
        String password = getConvertedPassword();
        // && binds tighter than ||, so this reads: name empty, or (password empty or "none", and
        // not in fake mode). Example: name "bob", converted password "", mIsFakePwdUI true gives
        // false || (true && false) = false, and the login continues. An empty name is always
        // rejected.
        if (TextUtils.isEmpty(username) || (TextUtils.isEmpty(password) || password.equals("none")) && !mIsFakePwdUI) {
            mInputTip.setVisibility(View.VISIBLE);
            mInputTip.setText(StringResources
                    .getString(StringResources.StringKey.pay_username_or_password_null));
            return;
        }
        hideErrorTip();
        // Repeats the not-exist error without a server call when the same name got errno 5007 no
        // more than 180000 ms (three minutes) ago; setResult records the name and time. Example: a
        // 5007 at time t blocks a retry at t+60000 ms, and a retry at t+200000 ms goes through.
        if (!TextUtils.isEmpty(mStrLastUserNameNotExist) && mStrLastUserNameNotExist.equals(username) && (System.currentTimeMillis() - mLastUserNameNotExistTS <=
                180000L)) {
            showErrorMsg(StringResources.StringKey.pay_login_name_or_pwd_error, "");
            return;
        }
        if (isSpecialCharacter(username)) {
            showErrorMsg(StringResources.StringKey.reg_name_with_special, "");
            return;
        }
        if (isSecurityCodeMainLayoutVisibile()) {
            String securityCode = getSecurityCode();
            if (securityCode == null || securityCode.length() == 0) {
                showErrorMsg(StringResources.StringKey.security_code_tip, "");
                return;
            }
        }
        doLogin(true);
    }

    /**
     * The order matters. LoginLogic records the success first, with the account, the typed
     * password and whether it was changed. Then the drop-down is rebuilt from the updated list,
     * and after that the result JSON goes to LoginUi.handleLoginResult. The success toast appears
     * only when ApkPluggingManager reports the plugin host working.
     */
    private void doLoginSuccess(JSONObject obj) throws JSONException {
        mLoginLogic.onLoginSuccess(obj, mLoginLogic.getCurrentAccount(),
                getUserEnteredPwdFromUIControl(), mIsPwdChange);
        resetDropDownListByUserManager();
        setActivityResult(obj);
        if (ApkPluggingManager.apkPluginIsWork()) {
            String tips = LoginConfigHelper
                    .buildLoginSuccessTips(mContainer, mLoginLogic.getCurrentAccount());
            ToastHelper.showShortToast(mContainer, tips);
        }
    }

    /**
     * Hides the current dialog, then restarts the host's own activity class with all current
     * extras plus function_code 259, callback_id 0 and is_in_sdk_call true. It waits for a result
     * under request code 102.
     */
    private void doNamePasswordRegisterClick() {
        mLoginUi.hideCurrentDialog();
        Class<? extends Activity> c = mContainer.getClass();
        Intent intent = new Intent(mContainer, c);
        intent.putExtras(mIntent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("callback_id", 0L);
        intent.putExtra("is_in_sdk_call", true);
        mContainer.startActivityForResult(intent, 102);
    }

    /**
     * The do/while(false) serves as a block that can be left with break. The result is dropped
     * when LoginLogic no longer has a current listener. Success switches to UI 0. Failure switches
     * to UI 2, and a non-manual login also toasts that the automatic login has expired.
     */
    private void doOnLoginFine(JSONObject jsonData) {
        do {
            if (mLoginLogic.getCurrentListener() == null) {
                SdkLogger.logDebug(TAG, "login invilidate");
                break;
            }
            if (setResult(jsonData)) {
                mLoginUi.switchUi(0, null);
            } else {
                if (!mLoginLogic.isManualLogin()) {
                    ToastHelper.showShortToast(mContainer, "自动登录已过期，请重新输入账号密码登录");
                }
                mLoginUi.switchUi(2, null);
                break;
            }
        } while (false);
    }

    /**
     * Reports two stat events and hands control to the CoolCloudManager singleton; nothing in this
     * dialog changes.
     */
    private void doQikuLoginClick() {
        StatReporter.reportEvent(mContainer, "360sdk_login_360_qikulogin_click");
        StatReporter.reportEvent(mContainer, "360sdk_login_click_qiku_button");
        CoolCloudManager.getInstance().startLogin(mContainer);
    }

    private void doRandomAccountRegister() {
        SdkLogger.logDebug(TAG, "doRandomAccountRegister entry!");
        mLoginUi.switchUi(15, null);
    }

    /**
     * Picks the password string that is sent. Once the password text has changed (mIsPwdChange),
     * it is the MD5 of the box, or of "" while the fake UI is up. Otherwise it is whatever the
     * account list stores for the current name, including the marker "none", which doLoginClick
     * treats like an empty password.
     */
    private String getConvertedPassword() {
        String convertedPwd;
        if (mIsPwdChange) {
            convertedPwd = Md5Util.md5String(getUserEnteredPwdFromUIControl());
        } else {
            String userName = getUserName();
            convertedPwd = mLoginLogic.getAccountList().getPasswordFor(userName);
        }
        return convertedPwd;
    }

    /**
     * Must run after the current account is set, because the converted password depends on the
     * name in the box. The password is pushed into LoginLogic before the request is built from it,
     * the memory flag, the server captcha token and the typed captcha.
     */
    private LoginInfo2 getLogin() {
        mLoginLogic.setPassword(getConvertedPassword());
        return mLoginLogic.buildLoginRequest(true, mIsMemoryPwd, mVerifySecurityCode,
                getSecurityCode());
    }

    /**
     * Resolves the API host name on a new thread each time it is called and stores the answer in
     * mOpenApiServerIp; the caller does not wait for it.
     */
    private void getLoginServerIp() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                mOpenApiServerIp = LoginModuleUtils.resolveServerUrl(OPEN_API_DOMAIN);
            }
        }).start();
    }

    private String getSecurityCode() {
        return mSecurityCodeText.getText().toString();
    }

    /**
     * Returns "" in fake mode, so the filler text never reaches the MD5 step or
     * LoginLogic.onLoginSuccess. A null Editable also gives "".
     */
    private String getUserEnteredPwdFromUIControl() {
        if (mIsFakePwdUI) {
            return "";
        }
        Editable readOnlyPwd = mPasswordText.getText();
        if (readOnlyPwd != null) {
            return readOnlyPwd.toString();
        } else {
            return "";
        }
    }

    private void hideAllClearTextBtn() {
        mClearNameBtn.setVisibility(View.GONE);
        mClearPwdBtn.setVisibility(View.GONE);
    }

    /**
     * Shows the clear button of the focused box and hides the other one: true shows the password
     * button, false the name button. Neither is hidden outright despite the method name.
     */
    private void hideClearTextBtn(boolean isPwd) {
        if (isPwd) {
            mClearNameBtn.setVisibility(View.GONE);
            mClearPwdBtn.setVisibility(View.VISIBLE);
        } else {
            mClearNameBtn.setVisibility(View.VISIBLE);
            mClearPwdBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Any hardware key in the three edit boxes closes the account list. Returning false lets the
     * key still reach the edit box.
     */
    private View.OnKeyListener mKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            updateDropDownLayout(false);
            return false;
        }
    };

    /**
     * Asks for confirmation before removing a stored account. isDeleting, read and written under
     * mRemoveUserListener's lock, allows only one prompt at a time, and repeated taps while a
     * prompt is open are ignored. Confirm asks LoginLogic, through loginWithCallback with
     * mRemoveUserListener, to remove the name. isDeleting is cleared on cancel, on back, or when
     * the removal result arrives.
     */
    private DropDownItemView.DeleteUserListener mDeleteUserNameImpl = new DropDownItemView.DeleteUserListener() {

        @Override
        public void onDeleteUser(final String username) {
            synchronized (mRemoveUserListener) {
                if (!isDeleting) {
                    isDeleting = true;
                    String message = "您确定要删除Example账号" + username
                            + "?";
                    DialogListener ui = new DialogListener() {

                        @Override
                        public void onConfirm() {
                            mLoginLogic.loginWithCallback(mRemoveUserListener, username);
                            mLoginUi.hideShadeDialog();
                        }

                        @Override
                        public void onCancel() {
                            mLoginUi.hideShadeDialog();
                            isDeleting = false;
                        }

                        @Override
                        public void onBackPressed() {
                            mLoginUi.hideShadeDialog();
                            isDeleting = false;
                        }

                    };
                    // The shade dialog is opened while the lock is held, but its buttons run
                    // later. Only cancel and back clear isDeleting directly; confirm leaves it set
                    // until the removal callback.
                    mLoginUi.showShadeDialog(message, "取消", "删除", ui);
                }
            }
        }
    };

    /**
     * Guarded by mRemoveUserListener's monitor in both the prompt and the result callback. It is
     * true from the prompt until cancel, back or the removal result, and the callback ignores
     * results that arrive while it is false.
     */
    private boolean isDeleting = false;

    /**
     * INVISIBLE rather than GONE keeps the tip's space, so the boxes below it do not shift when
     * the tip toggles.
     */
    private void hideErrorTip() {
        mInputTip.setVisibility(View.INVISIBLE);
    }

    /**
     * Places the button row below the agreement row with 16dp margins on each side and gives it
     * BUTTON_GROUP_ID, which the register tip and the no-SIM row use to sit below it. Whether
     * CoolCloudManager is available decides which button set is built. Every button's click goes
     * to onLoginButtonsClick, which dispatches on the button's tag.
     */
    private void initButtonGroup(Context context) {
        int padding = DeviceUtils.dpToPx(context, 8) * 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // View ids are FindPwdViewId ordinals, so this rule only resolves if the agreement row
        // with that id is a sibling inside mLayoutLoginInputDialog.
        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.USER_EXP_LICENSE_ID.ordinal());
        lp.leftMargin = padding;
        lp.rightMargin = padding;

        mButtonGroupMainLayout = new RelativeLayout(context);
        mButtonGroupMainLayout.setId(FindPwdViewId.BUTTON_GROUP_ID.ordinal());
        mButtonGroupMainLayout.setLayoutParams(lp);
        mButtonGroupMainLayout.setGravity(Gravity.CENTER_VERTICAL);

        boolean isQiku = CoolCloudManager.getInstance().isAvailable();
        LoginInputDialogButtonsView.OnButtonClickListener listener = new LoginInputDialogButtonsView.OnButtonClickListener() {

            @Override
            public void onButtonClick(View view) {
                onLoginButtonsClick(view);
            }
        };
        mLoginInputDialogButtonsView = new LoginInputDialogButtonsView(context, isQiku, listener);
        mButtonGroupMainLayout.addView(mLoginInputDialogButtonsView);
        mLayoutLoginInputDialog.addView(mButtonGroupMainLayout);
    }

    /**
     * A 42x37dp icon pinned to the top right, padded 16/13/16/12dp so the tap area stays within
     * those bounds while the image is smaller. Its click goes through mOnClick, which closes the
     * activity only while the UI state is 2.
     */
    private void initCloseIcon(Context context) {

        int iconWidth = DeviceUtils.dpToPx(mContainer, 42);
        int iconHeight = DeviceUtils.dpToPx(mContainer, 37);

        int paddingLeft = DeviceUtils.dpToPx(context, 16);
        int paddingRight = DeviceUtils.dpToPx(context, 16);
        int paddingTop = DeviceUtils.dpToPx(context, 13);
        int paddingBottom = DeviceUtils.dpToPx(context, 12);
        LayoutParams closeIconParams = null;
        closeIconParams = new LayoutParams(iconWidth, iconHeight);

        closeIconParams.topMargin = 0;
        closeIconParams.rightMargin = 0;
        mCloseIcon = new ImageView(context);
        closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mCloseIcon.setLayoutParams(closeIconParams);
        mCloseIcon.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mCloseIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        mLoadResource.setImageStateDrawables(mCloseIcon, 1073741914, 1073741915, 1073741915);

        mLayoutLoginInputDialog.addView(mCloseIcon);
        mCloseIcon.setOnClickListener(mOnClick);
    }

    /**
     * The list is added to mMainLayoutParent, not to this view, so it can float over the dialog;
     * setMainLayoutParent must therefore run first. The adapter receives mDeleteUserNameImpl for
     * deleting rows and is filled from the account list, and the list starts closed.
     */
    private void initDropDownLayout(Context context) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = DeviceUtils.dpToPx(mContainer, 8) * 2;
        lp.rightMargin = DeviceUtils.dpToPx(mContainer, 8) * 2;
        mDropDownLayout = new LinearLayout(mContainer);
        mDropDownLayout.setLayoutParams(lp);
        mDropDownLayout.setOrientation(LinearLayout.VERTICAL);
        mDropDownLayout.setBackgroundDrawable(mLoadResource
                .loadDrawable(-1073741711));
        LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mUserListView = new ListView(mContainer);
        mUserListView.setLayoutParams(childLp);
        mUserListView.setScrollingCacheEnabled(true);
        mUserListView.setFadingEdgeLength(0);
        mUserListView.setCacheColorHint(0);
        mUserListView.setDivider(null);
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Picking a row loads that account's stored password state through
            // setUserNameTextAndPwdTextByStorePwd, then closes the list. Setting the name fires
            // the name watcher, which empties the password box first, so a fake-password fill made
            // afterwards survives.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkLogger.logDebug(TAG, "mUserListView onItemClick " + view.toString());
                String name = mUserListAdapter.getItem(position);
                String pass = mLoginLogic.getAccountList().getPasswordFor(name);
                // Focus is taken first because the name watcher shows the clear button only for a
                // focused box.
                mUserNameText.requestFocus();
                setUserNameTextAndPwdTextByStorePwd(name, pass);
                updateDropDownLayout(false);
            }
        });
        mDropDownLayout.addView(mUserListView);
        mMainLayoutParent.addView(mDropDownLayout);
        mUserListAdapter = new AccountDropDownAdapter(context, mInSDKVer, mDeleteUserNameImpl);
        mUserListView.setAdapter(mUserListAdapter);
        resetDropDownListByUserManager();
        updateDropDownLayout(false);
    }

    /**
     * Builds the error-report panel once, and later calls return at the guard. The confirm button
     * dismisses loginCheckDialog only when the panel currently has a parent and the dialog is not
     * null.
     */
    private void initErrorView(Context c) {
        if (mPingServerIpResultLayout != null) {
            return;
        }
        mPingServerIpResultLayout = new LinearLayout(c);
        mPingServerIpResultLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        mPingServerIpResultLayout.setOrientation(LinearLayout.VERTICAL);
        // 0xffffff has a zero alpha byte, so this background is fully transparent; the visible
        // card comes from the inner layout's drawable.
        mPingServerIpResultLayout.setBackgroundColor(0xffffff);
        mPingServerIpResultLayout.setGravity(Gravity.CENTER);

        LinearLayout layout = new LinearLayout(c);
        layout.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(c, 300),
                LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741661));
        layout.setGravity(Gravity.CENTER);
        int top = DeviceUtils.dpToPx(c, 10);
        layout.setPadding(0, top, 0, top);

        TextView tv_title = new TextView(c);
        tv_title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        tv_title.setText("登录异常报告");
        tv_title.setTextColor(0xffff7f16);
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        layout.addView(tv_title);

        LinearLayout layoutTip = new LinearLayout(c);
        layoutTip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layoutTip.setOrientation(LinearLayout.VERTICAL);
        layoutTip.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DeviceUtils.dpToPx(mContainer, 20);
        layoutTip.setPadding(0, padding, 0, padding);

        mTvIpAddr = new TextView(c);
        mTvIpAddr.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        mTvIpAddr.setText("ip地址：127.0.0.1");
        mTvIpAddr.setTextColor(0xff000000);
        mTvIpAddr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14);
        layoutTip.addView(mTvIpAddr);

        TextView tv_tip = new TextView(mContainer);
        tv_tip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        tv_tip.setPadding(0, DeviceUtils.dpToPx(mContainer, 10), 0, 0);
        tv_tip.setGravity(Gravity.CENTER);
        tv_tip.setText(Html.fromHtml("<html>请将以上IP地址反馈给Example客服：<br>gm.game.example</html>"));
        tv_tip.setTextColor(0xff000000);
        tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14);
        layoutTip.addView(tv_tip);

        layout.addView(layoutTip);

        CustButton button = new CustButton(c);
        button.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 70),
                DeviceUtils.dpToPx(mContainer, 40)));
        button.setText("确定");
        button.setTextColor(0xffffffff);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_15);
        loadViewBackgroundDrawable(
                button,
                -1073741644,
                -1073741644,
                -1073741644);
        button.enableSetOnClickListener();
        button.confirmEnableSet();
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPingServerIpResultLayout != null &&
                        mPingServerIpResultLayout.getParent() != null) {
                    if (loginCheckDialog != null) {
                        loginCheckDialog.dismiss();
                    }
                }
            }
        });
        layout.addView(button);

        mPingServerIpResultLayout.addView(layout);
    }

    /**
     * Root card of the dialog, given an 8px top margin (raw pixels, not dp). Its click goes to
     * mOnClick, which closes the account list.
     */
    private void initLayoutLoginInputDialog(Context context) {
        mLayoutLoginInputDialog = new RelativeLayout(context);
        mLayoutLoginInputDialog.setBackgroundDrawable(mLoadResource
                .loadDrawable(-1073741661));
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rlp.topMargin = 8;
        mLayoutLoginInputDialog.setLayoutParams(rlp);
        addView(mLayoutLoginInputDialog);
        mLayoutLoginInputDialog.setOnClickListener(mOnClick);
    }

    /**
     * The removal callback acts only while isDeleting is set, so a result that arrives after
     * cancel or back is ignored. Otherwise it applies the removal and clears the flag under the
     * same lock that the prompt uses.
     */
    private void initListeners() {
        mRemoveUserListener = new LoginResultCallback() {
            @Override
            public void onResult(boolean isRemoteSuccess, String username) {
                SdkLogger.logDebug(TAG, "onRemovedUser=" + username + " isRemoteSuccess="
                        + isRemoteSuccess);
                synchronized (mRemoveUserListener) {
                    if (isDeleting) {
                        onDeletedUserCallback(isRemoteSuccess, username);
                        isDeleting = false;
                    }
                }
            }
        };
    }

    /**
     * Builds the child rows in a fixed order. The list and setUserInputImpOptions need the name
     * box, arrow and all three edit boxes that the earlier calls create. The top-left tap area is
     * added last, so it draws above the other children of the card.
     */
    private void initLoginInputDialgSubLayouts(Context context) {
        initLogoTip(context);
        initUserInputLayout(context);
        initSecurityCode(context);
        initUserExpAndSoftLicenseLayout(context);
        initButtonGroup(context);
        initRegisterTip(context);
        initNoSimBottomTip(context);
        initDropDownLayout(context);
        setUserInputImpOptions(false);
        initTLClickArear(context);
    }

    private void initLogoTip(Context context) {

        mLogoLayout = new LinearLayout(context);
        mLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLogoLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mLayoutLoginInputDialog.addView(mLogoLayout);
        int paddingNormal = DeviceUtils.dpToPx(context, 12);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = paddingNormal;
        lp.bottomMargin = paddingNormal;
        mLogoTip = new TextView(context);
        mLogoTip.setLayoutParams(lp);
        mLogoTip.setTextColor(0xff333333);
        mLogoTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mLogoTip.getPaint().setFakeBoldText(true);
        mLogoTip.setText(StringResources
                .getString(StringResources.StringKey.logininput_dlg_title));
        mLogoLayout.addView(mLogoTip);

        // 连续点击标题5次，进行网络诊断
        mLogoTip.setOnTouchListener(new View.OnTouchListener() {
            // cp counts ACTION_DOWN events that each come less than 300 ms after the previous one,
            // and a slower tap restarts it at 1. On ACTION_UP with five or more, network diagnosis
            // starts and both fields reset. Example: downs at 0, 200, 450, 700 and 950 ms give cp
            // = 5.
            private int cp = 0;
            private long start = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                SdkLogger.logDebug(TAG, "点击事件" + action);
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        long cur = System.currentTimeMillis();
                        if (cur - start < 300L) {
                            cp += 1;
                        } else {
                            cp = 1;
                        }
                        start = cur;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (cp >= 5) {
                            SdkLogger.logDebug(TAG, "点击5次icon"
                                    + "+mOpenApiServerIp:" + mOpenApiServerIp);
                            DiagnosisDispatcher.getInstance().start(mContainer, ChannelStore.openapiGroup, new DiagnosisCallback() {

                                @Override
                                public void onFinish() {
                                    SdkLogger.logDebug(TAG, "onNetDiagnoseFinish!");
                                }
                            });
                            cp = 0;
                            start = 0L;
                        }
                        break;
                }
                // Returning true consumes every touch, so the title gets no click or long-press
                // handling of its own.
                return true;
            }
        });
    }

    /**
     * Alternative bottom row that holds only a forgot-password link, in the same place below the
     * button group as the register tip row. It starts GONE, and refreshRegisterBtn shows it in
     * place of the register tip row.
     */
    private void initNoSimBottomTip(Context context) {
        int padding2Edge = DeviceUtils.dpToPx(context, 8) * 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.BUTTON_GROUP_ID.ordinal());
        lp.topMargin = DeviceUtils.dpToPx(context, 4);
        lp.bottomMargin = padding2Edge;
        lp.leftMargin = padding2Edge;
        lp.rightMargin = padding2Edge;

        mRLNoSimTip = new RelativeLayout(context);
        mRLNoSimTip.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10));
        mRLNoSimTip.setLayoutParams(lp);
        int padding = DeviceUtils.dpToPx(mContainer, 4);
        mNosimForgetPwd = new TextView(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mNosimForgetPwd.setLayoutParams(lp2);
        mNosimForgetPwd.setOnClickListener(mOnClick);
        mNosimForgetPwd.setText(StringResources.getString(StringResources.StringKey.pay_login_forget_pwd));
        mNosimForgetPwd.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14);
        mNosimForgetPwd.setTextColor(Color.parseColor("#999999"));
        mNosimForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mNosimForgetPwd.getPaint().setAntiAlias(true);
        mNosimForgetPwd.setPadding(padding, padding, padding, padding);
        mNosimForgetPwd.setOnClickListener(mOnClick);
        mRLNoSimTip.addView(mNosimForgetPwd);
        mRLNoSimTip.setVisibility(View.GONE);
        mLayoutLoginInputDialog.addView(mRLNoSimTip);
    }

    /**
     * Row below the button group with an icon, a wrapping tip text that takes the remaining width
     * (weight 1), and a forgot-password link. Both the tip and the link click through mOnClick.
     */
    private void initRegisterTip(Context context) {
        int padding2Edge = DeviceUtils.dpToPx(context, 8) * 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.BUTTON_GROUP_ID.ordinal());
        lp.topMargin = DeviceUtils.dpToPx(context, 4);
        lp.bottomMargin = padding2Edge;
        lp.leftMargin = padding2Edge;
        lp.rightMargin = padding2Edge;

        mRegTipLayout = new LinearLayout(context);
        mRegTipLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10));
        mRegTipLayout.setLayoutParams(lp);
        mRegTipLayout.setOrientation(LinearLayout.HORIZONTAL);
        mRegTipImg = new ImageView(context);

        int wh = DeviceUtils.dpToPx(context, 15);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(wh, wh);
        lp3.weight = 0;
        lp3.leftMargin = DeviceUtils.dpToPx(context, 16);
        lp3.rightMargin = DeviceUtils.dpToPx(context, 3);
        lp3.topMargin = DeviceUtils.dpToPx(context, 3);
        mRegTipImg.setLayoutParams(lp3);
        mRegTipImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mRegisterTip = new TextView(context);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp2.weight = 1;
        mRegisterTip.setLayoutParams(lp2);
        mRegisterTip.setPadding(0, DeviceUtils.dpToPx(context, 5), 0,
                DeviceUtils.dpToPx(context, 5));
        mRegisterTip.setSingleLine(false);
        mRegisterTip.setText("");
        mRegisterTip.setLineSpacing(DeviceUtils.dpToPx(mContainer, 3), 1);
        mRegisterTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        mRegisterTip.setTextColor(Color.parseColor("#999999"));
        int padding = DeviceUtils.dpToPx(mContainer, 4);
        mForgetPwdView = new TextView(context);
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mForgetPwdView.setLayoutParams(lp5);
        mForgetPwdView.setOnClickListener(mOnClick);
        mForgetPwdView.setText(StringResources.getString(StringResources.StringKey.pay_login_forget_pwd));
        mForgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        mForgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14);
        mForgetPwdView.setTextColor(Color.parseColor("#999999"));
        mForgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mForgetPwdView.getPaint().setAntiAlias(true);
        mForgetPwdView.setPadding(padding, padding, padding, padding);
        mForgetPwdView.setOnClickListener(mOnClick);
        mRegTipLayout.addView(mRegTipImg);
        mRegTipLayout.addView(mRegisterTip);
        mRegTipLayout.addView(mForgetPwdView);
        mLayoutLoginInputDialog.addView(mRegTipLayout);
    }

    /**
     * Captcha row below the name/password block. It holds a 149x44dp box with a label and an input
     * limited to four characters, and to its right a 94x34dp captcha picture with a tap hint.
     * postInitUiByUserManager hides the row, and showSecurityMainLayout shows it after errno 5010.
     */
    private void initSecurityCode(Context context) {
        int padding2Edge = DeviceUtils.dpToPx(context, 8);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        lp.rightMargin = lp.leftMargin = padding2Edge * 2;
        lp.bottomMargin = padding2Edge;

        mSecurityCodeMainLayout = new RelativeLayout(context);
        mSecurityCodeMainLayout.setId(FindPwdViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        mSecurityCodeMainLayout.setLayoutParams(lp);
        mLayoutLoginInputDialog.addView(mSecurityCodeMainLayout);
        RelativeLayout securityCodeLayout = new RelativeLayout(context);
        securityCodeLayout.setId(FindPwdViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
        securityCodeLayout.setLayoutParams(new LayoutParams(
                DeviceUtils.dpToPx(context, 149),
                DeviceUtils.dpToPx(context, 44)));
        securityCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        mSecurityCodeMainLayout.addView(securityCodeLayout);

        LayoutParams securityCodeTipParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(context, 44));
        securityCodeTipParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mSecurityCodeTipView = new TextView(context);
        mSecurityCodeTipView.setId(FindPwdViewId.SECURITY_CODE_TIP_ID.ordinal());
        mSecurityCodeTipView.setLayoutParams(securityCodeTipParams);
        mSecurityCodeTipView.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
        mSecurityCodeTipView.setGravity(Gravity.CENTER_VERTICAL);
        mSecurityCodeTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        mSecurityCodeTipView.setTextColor(0xff000000);
        mSecurityCodeTipView.setText(StringResources
                .getString(StringResources.StringKey.pay_security_code_tip));
        securityCodeLayout.addView(mSecurityCodeTipView);

        LayoutParams rl4 = new LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 44));
        rl4.addRule(RelativeLayout.RIGHT_OF, FindPwdViewId.SECURITY_CODE_TIP_ID.ordinal());
        rl4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mSecurityCodeText = new CustEditText(context);
        mSecurityCodeText.setLayoutParams(rl4);
        mSecurityCodeText.setBackgroundColor(Color.TRANSPARENT);
        mSecurityCodeText.setContentDescription("360login_accAndpwd_verify");
        mSecurityCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        mSecurityCodeText.setPadding(DeviceUtils.dpToPx(context, 10), 0,
                DeviceUtils.dpToPx(context, 4), 0);
        mSecurityCodeText.setGravity(Gravity.CENTER_VERTICAL);
        mSecurityCodeText.setSingleLine();
        mSecurityCodeText.setHintTextColor(0xffcccccc);
        mSecurityCodeText.setHint(StringResources
                .getString(StringResources.StringKey.pay_security_code_hint_tip));
        mSecurityCodeText.setOnKeyListener(mKeyListener);
        mSecurityCodeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_DONE);
        mSecurityCodeText.enableSetOnEditorActionListener();
        mSecurityCodeText.confirmEnableSetEditor();
        mSecurityCodeText.setOnEditorActionListener(mOnEditorActionListener);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(4); // 最多显示4个
        mSecurityCodeText.setFilters(filters);

        securityCodeLayout.addView(mSecurityCodeText);

        LayoutParams rl5 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rl5.addRule(RelativeLayout.RIGHT_OF, FindPwdViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
        rl5.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mVerifyCodeLayout = new LinearLayout(context);
        mSecurityCodeMainLayout.addView(mVerifyCodeLayout);
        mVerifyCodeLayout.setOrientation(LinearLayout.VERTICAL);
        mVerifyCodeLayout.setGravity(Gravity.CENTER);
        mVerifyCodeLayout.setLayoutParams(rl5);
        RelativeLayout.LayoutParams securityCodeViewParam = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 94), DeviceUtils.dpToPx(context, 34));
        securityCodeViewParam.leftMargin = DeviceUtils.dpToPx(context, 4);
        securityCodeViewParam.rightMargin = DeviceUtils.dpToPx(context, 2);
        mSecurityCodeView = new ImageView(context);
        mSecurityCodeView.setId(FindPwdViewId.SECURITY_CODE_BITMAP_ID.ordinal());
        mSecurityCodeView.setLayoutParams(securityCodeViewParam);
        // mOnClick has no branch for this box, so a tap on it only closes the account list while
        // the UI state is 2.
        securityCodeLayout.setOnClickListener(mOnClick);
        mVerifyCodeLayout.addView(mSecurityCodeView);

        RelativeLayout.LayoutParams securityLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mClickScTipView = new TextView(context);
        mClickScTipView.setLayoutParams(securityLayoutParams);
        mClickScTipView.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
        mClickScTipView.setGravity(Gravity.CENTER);
        mClickScTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        mClickScTipView.setTextColor(0xffc7c8c5);
        mClickScTipView.setText(StringResources
                .getString(StringResources.StringKey.pay_click_security_code_tip));
        // Taps on the picture column fetch a new captcha through mOnClick's mVerifyCodeLayout
        // branch.
        mVerifyCodeLayout.setOnClickListener(mOnClick);
        mVerifyCodeLayout.addView(mClickScTipView);

        mSecurityCodeText.enableSetFocusChangeListener();
        mSecurityCodeText.confirmEnableSetFocus();
        mSecurityCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Recorded on both gain and loss of focus, so requestFocusTo returns to the
                // captcha box even after it lost focus.
                getLoseFocus = GET_FOUCE_USER_SECURITY_CODE;
            }
        });
    }

    /**
     * A transparent 10dp square at the card's top left. Tapping it toasts the last error code with
     * the SDK version code and name, and it does nothing while mErrorCode is empty.
     */
    private void initTLClickArear(Context context) {
        mTLClickableArea = new RelativeLayout(context);
        int areaWidth = DeviceUtils.dpToPx(context, 10);
        int areaHeight = areaWidth;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(areaWidth, areaHeight);
        lp.leftMargin = 0;
        lp.topMargin = 0;
        mTLClickableArea.setBackgroundColor(Color.TRANSPARENT);
        mTLClickableArea.setLayoutParams(lp);
        mLayoutLoginInputDialog.addView(mTLClickableArea);
        mTLClickableArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mErrorCode)) {
                    ToastHelper.showToastWithGravity(mContainer,
                            "EC: " + mErrorCode + " vc: " + SDKVersion.SDK_NEW_VERSION_CODE + " vn: " + SDKVersion.SDK_NEW_VERSION_NAME,
                            Gravity.BOTTOM);
                }
            }
        });
    }

    /**
     * Called once from postInit on the UI thread. The close icon is built only when the intent
     * asked for it, and the error panel is built but not attached here.
     */
    private void initUi() {
        initLayoutLoginInputDialog(mContainer);
        initLoginInputDialgSubLayouts(mContainer);
        if (mIsShowCloseIcon) {
            initCloseIcon(mContainer);
        }
        initErrorView(mContainer);
    }

    /**
     * Centered row under the captcha row with the checkbox, separator and license link; its id
     * anchors the button row below it.
     */
    private void initUserExpAndSoftLicenseLayout(Context c) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.BELOW, FindPwdViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        lp.bottomMargin = DeviceUtils.dpToPx(c, 5);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        LinearLayout l = new LinearLayout(c);
        l.setId(FindPwdViewId.USER_EXP_LICENSE_ID.ordinal());
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(createUserExpLayout());
        // 分割线
        l.addView(createSeperator(c));
        l.addView(createSoftLicenseLayout(c));
        l.setLayoutParams(lp);
        mLayoutLoginInputDialog.addView(l);
    }

    /**
     * Builds the name and password block: an error tip on top, then 44dp name and password boxes,
     * each with a label, an edit field and a clear button, plus the drop-down arrow inside the
     * name box. The watchers and focus listeners added here keep mIsFakePwdUI, mIsPwdChange, the
     * error tip and the clear buttons in step with edits.
     */
    private void initUserInputLayout(Context context) {
        int margin = DeviceUtils.dpToPx(context, 8);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.topMargin = DeviceUtils.dpToPx(context, 28);
        lp.bottomMargin = margin;
        mUserNameLayout = new RelativeLayout(context);
        mUserNameLayout.setId(FindPwdViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        mUserNameLayout.setLayoutParams(lp);
        mLayoutLoginInputDialog.addView(mUserNameLayout);

        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = margin;
        mInputTip = new TextView(context);
        mInputTip.setBackgroundDrawable(mLoadResource
                .loadDrawable(-1073741501));
        mInputTip.setId(FindPwdViewId.INPUT_TIP_ID.ordinal());
        mInputTip.setPadding(4, 0, 4, 0);
        mInputTip.setLayoutParams(lp);
        mInputTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        mInputTip.setTextColor(0xffea8372);
        mInputTip.setText(StringResources
                .getString(StringResources.StringKey.pay_login_name_or_pwd_error));
        mInputTip.setGravity(Gravity.CENTER_VERTICAL);
        mInputTip.setVisibility(View.INVISIBLE);
        mUserNameLayout.addView(mInputTip);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 44));

        rl.leftMargin = margin;
        rl.rightMargin = margin;
        rl.addRule(RelativeLayout.BELOW, FindPwdViewId.INPUT_TIP_ID.ordinal());
        RelativeLayout inputNameLayout = new RelativeLayout(context);
        inputNameLayout.setId(FindPwdViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        inputNameLayout.setLayoutParams(rl);
        inputNameLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputNameLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        mUserNameLayout.addView(inputNameLayout);

        LayoutParams lpNameTip = new LayoutParams(LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(context, 44));
        lpNameTip.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mNameTip = new TextView(context);
        mNameTip.setId(FindPwdViewId.INPUT_NAME_TIP_ID.ordinal());
        mNameTip.setLayoutParams(lpNameTip);
        mNameTip.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
        mNameTip.setGravity(Gravity.CENTER_VERTICAL);
        mNameTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mNameTip.setTextColor(0xff000000);
        mNameTip.setText(StringResources
                .getString(StringResources.StringKey.pay_login_user_name_tip));
        inputNameLayout.addView(mNameTip);

        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 44));
        rlp4.addRule(RelativeLayout.RIGHT_OF, FindPwdViewId.INPUT_NAME_TIP_ID.ordinal());
        rlp4.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mUserNameText = new CustEditText(context);
        mUserNameText.setId(FindPwdViewId.INPUT_NAME_TXT_ID.ordinal());
        mUserNameText.setContentDescription("360login_accAndpwd_acc");
        mUserNameText.setLayoutParams(rlp4);
        mUserNameText.setBackgroundColor(Color.TRANSPARENT);
        mUserNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                DeviceUtils.dpToPx(context, 33), 0);
        mUserNameText.setGravity(Gravity.CENTER_VERTICAL);
        mUserNameText.setSingleLine();
        mUserNameText.setHintTextColor(0xffcccccc);
        mUserNameText.setHint(StringResources
                .getString(StringResources.StringKey.pay_login_user_name_hint_tip));
        mUserNameText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_NEXT);
        mUserNameText.enableAddTextWatcher();
        mUserNameText.confirmEnableAdd();
        mUserNameText.addTextChangedListener(new TextWatcher() {

            // Any change to the name, typed or set in code, empties the password box and leaves
            // fake mode, so a password never stays paired with a different name. Emptying the box
            // in turn runs the password watcher. The list is closed and its highlight cleared.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPasswordText.setText("");
                if (mIsFakePwdUI) {
                    mIsFakePwdUI = false;
                    mLoginLogic.resetLoginState();
                }
                if (!TextUtils.isEmpty(s)) {
                    if (mUserNameText.isFocused()) {
                        mClearNameBtn.setVisibility(View.VISIBLE);
                    }

                } else {
                    mClearNameBtn.setVisibility(View.GONE);
                }
                updateDropDownLayout(false);
                changeDropDownListSelected(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideErrorTip();
            }
        });
        // Requests the keyboard for the name box as soon as it is built.
        LoginModuleUtils.showSoftInput(context, mUserNameText);
        mUserNameText.setOnKeyListener(mKeyListener);
        inputNameLayout.addView(mUserNameText);

        RelativeLayout.LayoutParams dropLp = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 38), RelativeLayout.LayoutParams.MATCH_PARENT);
        dropLp.addRule(RelativeLayout.ALIGN_RIGHT, FindPwdViewId.INPUT_NAME_TXT_ID.ordinal());
        dropLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // On mdpi screens the arrow gets an extra 2dp right margin and 4dp bottom margin.
        if (LoginModuleUtils.isMdpiScreen(mContainer)) {
            dropLp.rightMargin = DeviceUtils.dpToPx(context, 2);
            dropLp.bottomMargin = DeviceUtils.dpToPx(context, 4);
        }
        mDropDownView = new ImageView(context);
        mDropDownView.setId(FindPwdViewId.DROP_DOWN_VIEW_ID.ordinal());
        mDropDownView.setLayoutParams(dropLp);
        mDropDownView.setClickable(true);
        mDropDownView.setOnClickListener(mOnClick);
        inputNameLayout.addView(mDropDownView);
        updateDropDownLayout(false);

        int delPading = DeviceUtils.dpToPx(mContainer, 8);
        // A 34dp clear button aligned to the name field's right edge, 4dp in by default;
        // postInitUiByUserManager and updateUiAfterDelete move it by editing this same params
        // object.
        mClearNameBtnLp =
                new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 34), DeviceUtils.dpToPx(mContainer, 34));
        mClearNameBtnLp.addRule(RelativeLayout.ALIGN_RIGHT, FindPwdViewId.INPUT_NAME_TXT_ID.ordinal());
        mClearNameBtnLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mClearNameBtnLp.rightMargin = DeviceUtils.dpToPx(mContainer, 4);
        mClearNameBtn = new ImageView(mContainer);
        mLoadResource.setImageResource(mClearNameBtn,
                1073741926);
        mClearNameBtn.setVisibility(View.GONE);
        mClearNameBtn.setLayoutParams(mClearNameBtnLp);
        mClearNameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserNameText.setText("");
                hideErrorTip();
            }
        });
        mClearNameBtn.setPadding(delPading, delPading, delPading, delPading);
        inputNameLayout.addView(mClearNameBtn);

        RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 44));
        rl2.leftMargin = margin;
        rl2.rightMargin = margin;
        // A -1px top margin overlaps the two boxes by one pixel at their shared edge.
        rl2.topMargin = -1;
        rl2.bottomMargin = margin;
        rl2.addRule(RelativeLayout.BELOW, FindPwdViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        RelativeLayout inputPwsLayout = new RelativeLayout(context);
        inputPwsLayout.setLayoutParams(rl2);
        inputPwsLayout.setGravity(Gravity.CENTER_VERTICAL);
        inputPwsLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        mUserNameLayout.addView(inputPwsLayout);

        LayoutParams lpPwsTip = new LayoutParams(LayoutParams.WRAP_CONTENT,
                DeviceUtils.dpToPx(context, 44));
        lpPwsTip.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mPwsTip = new TextView(context);
        mPwsTip.setId(FindPwdViewId.INPUT_PWS_LAYOUT_ID.ordinal());
        mPwsTip.setLayoutParams(lpPwsTip);
        mPwsTip.setPadding(DeviceUtils.dpToPx(context, 4), 0, 0, 0);
        mPwsTip.setGravity(Gravity.CENTER_VERTICAL);
        mPwsTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mPwsTip.setTextColor(0xff000000);
        mPwsTip.setText(StringResources
                .getString(StringResources.StringKey.pay_login_user_pwd_tip));
        inputPwsLayout.addView(mPwsTip);

        RelativeLayout.LayoutParams rlp42 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 44));
        rlp42.addRule(RelativeLayout.RIGHT_OF, FindPwdViewId.INPUT_PWS_LAYOUT_ID.ordinal());
        rlp42.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mPasswordText = new CustEditText(context);
        mPasswordText.setLayoutParams(rlp42);
        mPasswordText.setBackgroundColor(Color.TRANSPARENT);
        mPasswordText.setContentDescription("360login_accAndpwd_pwd");
        mPasswordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mPasswordText.setGravity(Gravity.CENTER_VERTICAL);
        mPasswordText.setSingleLine();
        mPasswordText.setHintTextColor(0xffcccccc);
        // The password variation combined with the text class masks the typed characters.
        mPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                | InputType.TYPE_CLASS_TEXT);
        mPasswordText.setHint(StringResources
                .getString(StringResources.StringKey.pay_login_user_pwd_hint_tip));
        mPasswordText.setOnKeyListener(mKeyListener);
        mPasswordText.setPadding(DeviceUtils.dpToPx(mContainer, 10),
                0, DeviceUtils.dpToPx(mContainer, 33), 0);
        mPasswordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_DONE);
        mPasswordText.enableSetOnEditorActionListener();
        mPasswordText.confirmEnableSetEditor();
        mPasswordText.setOnEditorActionListener(mOnEditorActionListener);
        mPasswordText.enableAddTextWatcher();
        mPasswordText.confirmEnableAdd();
        // Every change, including programmatic clears and the fake fill, sets login type code "2"
        // and mIsPwdChange. Fake mode is dropped only for changes made while the box has focus, so
        // setText(FAKE_PASSWORD_FOR_UI) from code keeps it.
        mPasswordText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LoginInfo2.setLoginTypeCode("2");
                if (!TextUtils.isEmpty(s)) {
                    if (mPasswordText.isFocused()) {
                        mClearPwdBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    mClearPwdBtn.setVisibility(View.GONE);
                }
                mIsPwdChange = true;
                if (mIsFakePwdUI) {
                    if (mPasswordText.isFocused()) {
                        mIsFakePwdUI = false;
                        mLoginLogic.resetLoginState();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The tip is hidden only when a name exists and the password box has focus, so the
                // empty-name tip raised when this box gains focus stays visible.
                if (!TextUtils.isEmpty(mUserNameText.getText()) && mPasswordText.isFocused()) {
                    hideErrorTip();
                }
            }

        });

        inputPwsLayout.addView(mPasswordText);

        lp = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 34),
                DeviceUtils.dpToPx(mContainer, 34));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.rightMargin = DeviceUtils.dpToPx(mContainer, 4);
        mClearPwdBtn = new ImageView(context);
        mClearPwdBtn.setLayoutParams(lp);
        mClearPwdBtn.setImageDrawable(mLoadResource
                .loadDrawable(1073741926));
        mClearPwdBtn.setOnClickListener(mOnClick);
        mClearPwdBtn.setVisibility(View.GONE);
        mClearPwdBtn.setPadding(delPading, delPading, delPading, delPading);
        inputPwsLayout.addView(mClearPwdBtn);
        mUserNameText.enableSetFocusChangeListener();
        mUserNameText.confirmEnableSetFocus();
        mUserNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the list and error tip close; userNameFocusChange then sets the
                // padding and clear button for both gain and loss.
                if (hasFocus) {
                    updateDropDownLayout(false);
                    hideErrorTip();
                }
                getLoseFocus = GET_FOUCS_USER_NAME;
                userNameFocusChange(hasFocus);
            }
        });

        mPasswordText.enableSetFocusChangeListener();
        mPasswordText.confirmEnableSetFocus();
        mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the password box while the name is empty shows the empty-field tip at
                // once.
                if (hasFocus) {
                    if (TextUtils.isEmpty(mUserNameText.getText())) {
                        showErrorMsg(StringResources.StringKey.pay_username_or_password_null, "");
                    } else {
                        hideErrorTip();
                    }
                }
                getLoseFocus = GET_FOUCE_USER_PASSWORD;
                userPasswordFocusChange(hasFocus);
            }
        });
    }

    /**
     * Auto login is allowed only when all of these hold: the plugin autologin setting (default
     * true), a launch that is not function code 258, the try_auto_login extra (default true), a
     * try_auto_login file preference other than "0", a reachable network, and no phone binding
     * required. The first failing check leaves the block with false.
     */
    private boolean isAllowAutoLogin() {
        boolean allowLogin = false;
        do {
            // 进行开关判定，默认自动登录
            if (!PluginPrefs.getPluginBoolean(mContainer,
                    "gamecenter_sdk_plugin_key_setting_autologin", true)) {
                break;
            }

            // 切换用户,则重置为非自动登录
            if (isFuncCodeSwitchAccount()) {
                break;
            }

            if (!mIntent.getBooleanExtra("try_auto_login", true)) {
                break;
            }
            if ("0".equals(PrefsHelper.getStringFromFile(mContainer, "try_auto_login", "1",
                    "autologin_config"))) {
                break;
            }

            if (!LoginModuleUtils.isNetworkReachable(mContainer)) {
                SdkLogger.logDebug(TAG, "net work inavailable return");
                break;
            }

            // 如果需要绑定手机号码,则没有资格自动登录.
            if (mLoginLogic.needsPhoneBind()) {
                break;
            }
            allowLogin = true;
        } while (false);
        return allowLogin;
    }

    /**
     * Compares the intent's function_code extra, which is -1 when absent, with 258.
     */
    private boolean isFuncCodeSwitchAccount() {
        boolean ret = false;
        final int fc = mIntent.getIntExtra("function_code", -1);
        if (fc == 258) {
            ret = true;
        }
        return ret;
    }

    private boolean isSecurityCodeMainLayoutVisibile() {
        return mSecurityCodeMainLayout.getVisibility() == View.VISIBLE ? true : false;
    }

    /**
     * Stops at the first of = % < > ' " & ^. Example: "a&b" is rejected and "a_b.c@d" passes. An
     * empty string has no characters and passes.
     */
    private boolean isSpecialCharacter(String phrase) {
        boolean has = false;
        for (char ch : phrase.toCharArray()) {
            if (ch == '=' || ch == '%' || ch == '<' || ch == '>' || ch == '\''
                    || ch == '"' || ch == '&' || ch == '^') {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Loads the drawables and applies them as state backgrounds. If any load returns null, the
     * view keeps its current background.
     */
    private void loadViewBackgroundDrawable(View v, int defaultKey, int checkKey,
            int dissableKey) {
        Drawable d = mLoadResource.loadDrawable(defaultKey);
        Drawable p = mLoadResource.loadDrawable(checkKey);
        Drawable o = mLoadResource.loadDrawable(checkKey);
        if (d == null || p == null || o == null) {
            return;
        }
        mLoadResource.setViewBackgroundStates(v, d, p, o);
    }

    /**
     * Reports the register outcome by errno. 0 and 1037 are reported as successes, 5010 and 5011
     * as failures with a fixed captcha message, and any other number as a failure that carries the
     * number itself.
     */
    private void loginQdasEnd(int errno) {
        switch (errno) {
            case 0:
                LoginDasReporter2
                        .report(mContainer, "小手机号" + "一键注册" + "成功", false, "", false, true,
                                true);
                break;
            case 5010:
                LoginDasReporter2.report(mContainer, "小手机号" + "一键注册" + "失败", false,
                        "errno：" + String.valueOf(errno) + "，errmsg：" + "需要验证码", false, true,
                        true);

                break;
            case 5011:
                LoginDasReporter2.report(mContainer, "小手机号" + "一键注册" + "失败", false,
                        "errno：" + String.valueOf(errno) + "，errmsg：" + "验证码错误", false, true,
                        true);
                break;
            case 1037:
                LoginDasReporter2.report(mContainer, "小手机号" + "一键注册账号已存在成功", false, "",
                        false, true, true);
                break;
            default:
                LoginDasReporter2.report(mContainer, "小按钮手机号" + "一键注册失败", true,
                        errno + "", false, true, true);
                break;
        }

    }

    /**
     * Runs on the thread that delivers the removal result. The account list is updated there, and
     * updateUiAfterDelete posts the view changes to the UI thread.
     */
    private void onDeletedUserCallback(final boolean isRemoteSuccess, final String username) {
        mLoginLogic.getAccountList().deleteUser(isRemoteSuccess, username);
        updateUiAfterDelete(username);
    }

    /**
     * Closes the list and dispatches on the ButtonType stored in the button's tag; a tag not
     * handled here does nothing. The rapid-register button chooses one-key random-account
     * registration or SMS registration, depending on SIM readiness and LoginConfigHelper.
     */
    private void onLoginButtonsClick(View view) {
        updateDropDownLayout(false);
        LoginInputDialogButtonsView.ButtonType type = (LoginInputDialogButtonsView.ButtonType) view.getTag();
        if (LoginInputDialogButtonsView.ButtonType.emLoginBtn == type) {// 登录
            SdkLogger.logDebug(TAG, "emLoginBtn click");
            doLoginClick();
            SdkLogger.logDebug("jw", "now_login_click");
            StatReporter.reportEvent(mContainer, "360sdk_login_account_login_click");

        } else if (LoginInputDialogButtonsView.ButtonType.emNormalAccountPasswordRegisterBtn == type) {// 普通账号密码注册
            SdkLogger.logDebug(TAG, "emNormalAccountPasswordRegisterBtn click");
            doNamePasswordRegisterClick();
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalRapidRegisterBtn == type) {// 普通小手机号注册
            SdkLogger.logDebug(TAG, "emNormalRapidRegisterBtn click");
            final boolean isSimReady = LoginModuleUtils.isSimReady(mContainer);
            final boolean canOnekeyRegister = LoginConfigHelper.isQuickRegisterRandomAccount(mContainer, isSimReady);
            if (canOnekeyRegister) {
                doRandomAccountRegister();

            } else {// 走短信注册
                doDownLineSmsRegister();

            }

        } else if (LoginInputDialogButtonsView.ButtonType.emQikuOneKeyBtn == type) {// 奇酷一键注册
            SdkLogger.logDebug(TAG, "emQikuOneKeyBtn click");
            register(this);
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuRapidRegisterBtn == type) {// 奇酷小手机号注册
            SdkLogger.logDebug(TAG, "emQikuRapidRegisterBtn click");
            doDownLineSmsRegister();

        } else if (LoginInputDialogButtonsView.ButtonType.emQikuSwitchBtn == type) {// 奇酷账号切换点击
            SdkLogger.logDebug(TAG, "emQikuSwitchBtn click");
            doQikuLoginClick();
        }
    }

    /**
     * Shows UI 2 and sends login stat "3". postInit calls it when no automatic login starts, and
     * it sends stat "1" when one does.
     */
    protected void normalLogin() {
        SdkLogger.logDebug(TAG, "normalLogin");
        mLoginUi.switchUi(2, null);
        new LoginStatSender(mContainer, mIntent)
                .sendStat("3");
    }

    /**
     * Unticks the experience-plan box from outside. Unlike the box's click listener, this does not
     * write the state through StatParams.
     */
    public void onUserExpChanged() {
        if (userExpCheckBox != null) {
            userExpCheckBox.setChecked(false);
        }
    }

    /**
     * Sets the starting field state after initUi. It hides the captcha row, makes room for the
     * arrow when combined users exist, and fills in the latest stored user. A stored password of
     * "none" moves focus and the keyboard to the password box. With no stored user the name box
     * gets focus and login type code "2".
     */
    private void postInitUiByUserManager() {
        mSecurityCodeMainLayout.setVisibility(View.GONE);
        // 输入框清理按钮设定初始位置
        if (mLoginLogic.getAccountList().hasCombinedUsers()) {
            // With combined users the arrow takes the right edge. The clear button moves to 40dp
            // from it and the text keeps 68dp of right padding to clear both.
            mClearNameBtnLp.rightMargin = DeviceUtils
                    .dpToPx(mContainer, 40);
            mClearNameBtn.setLayoutParams(mClearNameBtnLp);
            mClearNameBtn.setVisibility(View.VISIBLE);
            mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10),
                    0, DeviceUtils.dpToPx(mContainer, 68), 0);
        }
        updateDropDownLayout(false);

        mIsMemoryPwd = true;
        UserInfo lastUser = mLoginLogic
                .getAccountList().getLatestUser();

        if (lastUser != null) {
            String un = lastUser.getUserName();
            String pwd = lastUser.getPassword();
            setUserNameTextAndPwdTextByStorePwd(un, pwd);
            if ("none".equals(pwd)) {
                mPasswordText.requestFocus();
                LoginModuleUtils.showSoftInput(mContainer, mPasswordText);
            }
        } else {
            mUserNameText.requestFocus();
            LoginModuleUtils.showSoftInput(mContainer, mUserNameText);
            LoginInfo2.setLoginTypeCode("2");// 默认登录方式
        }
    }

    /**
     * Switches the bottom area to the no-SIM layout: no-SIM buttons, the register tip and its icon
     * hidden, the tip row GONE and the no-SIM forgot-password row shown. Nothing in this class
     * switches it back.
     */
    private void refreshRegisterBtn() {
        mLoginInputDialogButtonsView.showNoSimCardButtons();

        mRegisterTip.setVisibility(View.INVISIBLE);
        mRegTipImg.setVisibility(View.INVISIBLE);
        mRegTipLayout.setVisibility(View.GONE);
        mRLNoSimTip.setVisibility(View.VISIBLE);
    }

    /**
     * Used by the one-key button. When online it opens UI 7 with dlgtype "nosim" and hides the
     * keyboard; when offline the toast is all that happens.
     */
    private void register(final RegisterMainLayout.ResultListener rl) {
        String message = StringResources.getString(StringResources.StringKey.network_not_connected);
        boolean isSdkOnline = LoginModuleUtils.showToastIfOffline(mContainer, message,
                mInSDKVer);
        if (!isSdkOnline) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("dlgtype", "nosim");
        mLoginUi.switchUi(7, data);
        LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
    }

    /**
     * Returns focus to the box recorded in getLoseFocus; any other value leaves focus where it is.
     */
    private void requestFocusTo() {
        if (getLoseFocus == GET_FOUCS_USER_NAME) {
            mUserNameText.requestFocus();
        } else if (getLoseFocus == GET_FOUCE_USER_PASSWORD) {
            mPasswordText.requestFocus();
        } else if (getLoseFocus == GET_FOUCE_USER_SECURITY_CODE) {
            mSecurityCodeText.requestFocus();
        }
    }

    /**
     * Refills the adapter from getCombinedUserNames with the last user highlighted, and a null
     * array leaves the adapter as it was. getLastUserInfo must be non-null whenever names exist,
     * because it is dereferenced here.
     */
    private void resetDropDownListByUserManager() {
        String[] names = mLoginLogic.getAccountList().getCombinedUserNames();
        if (names != null) {
            String latestUser = mLoginLogic.getAccountList().getLastUserInfo()
                    .getUserName();
            SdkLogger.logDebug(TAG, "initDropDownListData = " + latestUser);
            mUserListAdapter.setUserNames(names, latestUser);
        }
    }

    /**
     * Clears forced auto-login progress and error-tip suppression and resets LoginLogic. It runs
     * after every login callback and at the start of show().
     */
    private void resetLoginParams() {
        SdkLogger.logDebug(TAG, "resetLoginParams Entry!");
        mForceShowAutoLoginProgress = false;
        mHideErrTip = false;
        mLoginLogic.resetLoginState();
    }

    private void setActivityResult(JSONObject content) throws JSONException {
        SdkLogger.logDebug(TAG, "setFinish , data is " + content.toString());
        mLoginUi.handleLoginResult(mContainer, content.toString());
    }

    /**
     * Positions the floating list under the arrow from current sizes, so it only gives useful
     * values after layout. The width is the name block's width minus 16dp, and topMargin is the
     * arrow's bottom in window coordinates minus 8dp. Example at density 2: arrow top 300px and
     * height 76px give topMargin 376 - 16 = 360px.
     */
    private void setDropDownLayoutParams() {
        int margin = DeviceUtils.dpToPx(mContainer, 8);
        int padding = DeviceUtils.dpToPx(mContainer, 8) * 2;
        int dropWidth = mUserNameLayout.getWidth() - padding;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dropWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int[] position = new int[2];
        mDropDownView.getLocationInWindow(position);

        lp.topMargin = (position[1] + mDropDownView.getHeight())
                - margin;
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mDropDownLayout.setLayoutParams(lp);
    }

    private void setDropDownLayoutVisible(boolean isDropDown) {
        if (isDropDown) {
            setDropDownLayoutParams();
            mDropDownLayout.setVisibility(View.VISIBLE);
        } else {
            mDropDownLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Height = (itemHeight + divider) * rows + divider, with rows capped at three. The divider was
     * removed in initDropDownLayout, so divH is 0 and itemHeight 90px with five accounts gives
     * 270px. With zero rows the previous height is kept.
     */
    private void setLayoutDrop(Context c, int count) {
        if (count > MAX_COUNT_FOR_DROP_LAYOUT) {
            count = MAX_COUNT_FOR_DROP_LAYOUT;
        }
        if (count > 0) {
            int height = DropDownItemView.getItemHeight(c);
            int divH = mUserListView.getDividerHeight();
            SdkLogger.logDebug(TAG, "itemHeight=" + height);
            SdkLogger.logDebug(TAG, "dividerHeight=" + divH);
            int h = (height + divH) * count + divH;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            mUserListView.setLayoutParams(lp);
        }
    }

    /**
     * Turns the server JSON into UI feedback and returns true only for errno 0 once doLoginSuccess
     * has finished. A missing errno reads as -1, and null content shows the generic failure. Each
     * non-zero errno is kept in mErrorCode, and for manual logins it also starts the server IP
     * lookup.
     */
    private boolean setResult(JSONObject content) {
        boolean isSucc = false;
        SdkLogger.logDebug(TAG, "return data = " + (content != null ? content.toString() : "null"));
        if (content == null) {
            showErrorMsg(StringResources.StringKey.pay_login_fail, "");
            return isSucc;
        }
        try {
            int errorCode = content.optInt("errno", -1);
            String serverCode = content.optString(
                    "server_code",
                    "");

            if (errorCode != 0) {
                mErrorCode = String.valueOf(errorCode);
                if (mLoginLogic.isManualLogin()) {
                    getLoginServerIp();
                }
            }
            // Counts consecutive 5009 and 5007 results. From the third one on, each toasts the
            // recover-or-register hint, and any other errno, success included, resets the count.
            // Example: 5009, 5007, 5009 toasts on the third; 5009, 1042, 5009 ends with the count
            // at 1.
            if (errorCode == 5009 || errorCode == 5007) {
                mPwdOrAccountErrorCnt++;
                if (mPwdOrAccountErrorCnt >= 3) {
                    ToastHelper.showShortToast(mContainer, "您可以找回密码或注册一个新账号");
                }
            } else {
                mPwdOrAccountErrorCnt = 0;
            }
            String showMsg = content.optString("errmsg", null);
            if (errorCode == 0) {
                doLoginSuccess(content);
                isSucc = true;
            } else if (errorCode == 1042) {
                mPasswordText.setText("");
                if (TextUtils.isEmpty(showMsg)) {
                    showErrorMsg(
                            StringResources.StringKey.pay_login_name_or_pwd_error,
                            serverCode);
                } else {
                    showErrorMsg(showMsg, serverCode);
                }
            } else if (errorCode == 5006) {// 用户名为空
                showErrorMsg(
                        StringResources.StringKey.pay_login_name_can_not_be_empty,
                        serverCode);
            } else if (errorCode == 5007) {
                // Stores the untrimmed name and the time for doLoginClick's three-minute block; an
                // empty name keeps the earlier timestamp.
                String curUserName = getUserName();
                mStrLastUserNameNotExist = curUserName;
                if (!TextUtils.isEmpty(curUserName)) {
                    mLastUserNameNotExistTS = System.currentTimeMillis();
                }
                showErrorMsg(StringResources.StringKey.pay_login_name_isnotexist_error, serverCode);
            } else if (errorCode == 5008) {
                showErrorMsg(
                        StringResources.StringKey.pay_login_account_invalid,
                        serverCode);
            } else if (errorCode == 5009) {// 密码错误
                showErrorMsg(StringResources.StringKey.pay_login_pwd_error, serverCode);
            } else if (errorCode == 5010) {
                showErrorMsg(StringResources.StringKey.pay_security_code_hint_tip, serverCode);
                // normal layout change to the secuirity code layout
                showSecurityMainLayout();
            } else if (errorCode == 5011) {
                showErrorMsg(StringResources.StringKey.pay_security_code_error, serverCode);
                // refresh the security code
                new GetVerifyTask(mContainer, mIntent).startTask(mGetVerifyTaskCallBack);
            } else if (errorCode == 5012 || errorCode == 5099 || errorCode == 99101 || errorCode == 99102) {
                showErrorMsg(StringResources.StringKey.pay_login_fail, serverCode);
            } else if (errorCode == 5025) {
                showErrorMsg(StringResources.StringKey.pay_login_too_times, serverCode);
            } else if (errorCode == 4010206) {
                showErrorMsg(StringResources.StringKey.pay_login_name_or_pwd_error, serverCode);
            } else if (errorCode == 4010207) {
                showErrorMsg(StringResources.StringKey.pay_login_expiry, serverCode);
            } else if (errorCode == 1020400) {
                if (!TextUtils.isEmpty(showMsg)) {
                    showErrorMsg(showMsg, serverCode);
                } else {
                    showErrorMsg(StringResources.StringKey.serverret_autch_wronge_toomuch_times, serverCode);
                }
            } else if (errorCode == -1) {
                if (mLoginLogic.isAccountReady()) {
                    ToastHelper.showBottomToast(mContainer, StringResources
                            .getString(StringResources.StringKey.network_not_connected), 0);
                } else {
                    showErrorMsg(StringResources.StringKey.pay_login_fail, serverCode);
                }
            } else {
                // For all remaining codes, login type 3 (set by doLoginByToken) maps a few codes
                // to fixed messages. Otherwise a WAP network message wins over the server text,
                // the server text wins over the generic name/password error, and the generic error
                // is the fallback.
                boolean isUplineMOLoginError = false;
                if (mLoginLogic.getLoginType() == 3) {
                    switch (errorCode) {
                        case 221:
                            showMsg = StringResources
                                    .getString(StringResources.StringKey.serverret_account_disabled);
                            isUplineMOLoginError = true;
                            break;
                        case 222:
                            showMsg = StringResources
                                    .getString(StringResources.StringKey.serverret_account_invalid);
                            isUplineMOLoginError = true;
                            break;
                        case 1030:
                            showMsg = StringResources
                                    .getString(StringResources.StringKey.serverret_phonenum_empty);
                            isUplineMOLoginError = true;
                            break;
                        case 1034:
                            showMsg = StringResources
                                    .getString(StringResources.StringKey.serverret_phone_length);
                            isUplineMOLoginError = true;
                            break;
                        case 105000:
                        case 105001:
                            showMsg = StringResources
                                    .getString(StringResources.StringKey.serverret_login_failed);
                            isUplineMOLoginError = true;
                            break;
                        default:
                            break;
                    }
                }

                if (!isUplineMOLoginError && SocialUtils.isWapNetwork(mContainer)) {
                    showErrorMsg(
                            StringResources
                                    .getString(StringResources.StringKey.apn_wap_tips),
                            serverCode);
                } else if (TextUtils.isEmpty(showMsg)) {
                    showErrorMsg(
                            StringResources
                                    .getString(StringResources.StringKey.pay_login_name_or_pwd_error),
                            serverCode);
                } else {
                    showErrorMsg(showMsg, serverCode);
                }
            }
        } catch (JSONException e) {
            // The opt* calls do not throw, so only doLoginSuccess can get here. In that case the
            // error is logged and false is returned, because isSucc is set after the call.
            SdkLogger.logError(TAG, "set res error!", e);
        }
        return isSucc;
    }

    /**
     * With the captcha row shown, name and password get Next and the captcha box gets Done.
     * Without it, the password box gets Done and the captcha box keeps the Done action set in
     * initSecurityCode.
     */
    private void setUserInputImpOptions(boolean securityMainLayoutVisible) {
        if (securityMainLayoutVisible) {
            mUserNameText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_NEXT);
            mPasswordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_NEXT);
            mSecurityCodeText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_DONE);
        } else {
            mUserNameText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_NEXT);
            mPasswordText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                    | EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Fills in the name and chooses the password mode from the stored value. Setting the name runs
     * the name watcher first, which empties the password box and leaves fake mode. If LoginLogic
     * can auto-login the name, the box gets the fake filler; "none" means nothing is remembered
     * (type "2"); "auto" or a value shorter than 32 characters sets type "5". uname must be
     * non-null because its length is read.
     */
    private void setUserNameTextAndPwdTextByStorePwd(String uname, String pwd) {
        if (mUserNameText == null || mPasswordText == null) {
            return;
        }
        mIsMemoryPwd = true;
        SdkLogger.logDebug(TAG, "setUserNameTextAndPwdTextByStorePwd=" + uname);
        mUserNameText.setText(uname);
        mUserNameText.setSelection(uname.length());
        if (mLoginLogic.tryAutoLogin(uname)) {
            mIsFakePwdUI = true;
            mIsMemoryPwd = true;
            mPasswordText.setText(FAKE_PASSWORD_FOR_UI);
        } else if ("none".equals(pwd)) {
            mIsMemoryPwd = false;
            LoginInfo2.setLoginTypeCode("2");
        } else if ("auto".equals(pwd) || pwd.length() < 32) {
            mIsMemoryPwd = true;
            LoginInfo2.setLoginTypeCode("5");
        }
        SdkLogger.logDebug(TAG, "setUserNameTextAndPwdTextByStorePwd() mIsMemoryPwd ="
                + mIsMemoryPwd);
        SdkLogger.logDebug(TAG, "setUserNameTextAndPwdTextByStorePwd() mIsFakePwdUI ="
                + mIsFakePwdUI);

        SdkLogger.logDebug(TAG, "setUserNameTextAndPwdTextByStorePwd() Login.setLoginType ="
                + LoginInfo2.getLoginTypeCode());
        changeDropDownListSelected(uname);
        mLoginLogic.setCurrentAccount(uname);
    }

    /**
     * Applies the display keys passed to show(). show_error_msg, with optional server_code and
     * show_error_code, sets the tip and the hidden error code, and an empty message leaves both
     * untouched. show_one_key_reg equal to "false" switches to the no-SIM bottom layout.
     */
    private void setViewByData(Map<String, String> info) {
        if (info == null) {
            return;
        } else {
            if (info.containsKey("show_error_msg")) {
                String msg = info.get("show_error_msg");
                String serverCode = info.get("server_code");
                if (serverCode == null)
                    serverCode = "";
                if (!TextUtils.isEmpty(msg)) {
                    mErrorCode = "";
                    if (info.containsKey("show_error_code")) {
                        mErrorCode = info.get("show_error_code");
                    }
                    showErrorMsg(msg, serverCode);
                }
            }
            if (info.containsKey("show_one_key_reg")
                    && info.get("show_one_key_reg").equals("false")) {
                refreshRegisterBtn();
            }

        }
    }

    /**
     * Returns false when isAllowAutoLogin fails; that check runs twice, once for the log line. If
     * LoginLogic can auto-login by itself, the current account is filled in with the "auto" marker
     * and type "5". The result is then true unless LoginLogic's login type is 0, even when the
     * self check failed.
     */
    private boolean shouldAutoLogin() {
        boolean isAutoLogin = true;
        SdkLogger.logDebug(TAG, "shouldAutoLogin() start");
        SdkLogger.logDebug(TAG, "shouldAutoLogin() isAllowAutoLogin is false则不能自动登录 ，isAllowAutoLogin："
                + isAllowAutoLogin());
        // 这些设置项不满足就不自动登录
        if (!isAllowAutoLogin()) {
            return false;
        }
        // SDK自己检查能否自动登录
        SdkLogger.logDebug(TAG, "shouldAutoLogin() checkAutoLoginBySdkSelf");
        if (mLoginLogic.canAutoLoginBySdkSelf(true)) {
            SdkLogger.logDebug(TAG, "shouldAutoLogin() SDK可以通过自己自动登录");
            setUserNameTextAndPwdTextByStorePwd(mLoginLogic.getCurrentAccount(), "auto");
            LoginInfo2.setLoginTypeCode("5");
            SdkLogger.logDebug(TAG, "shouldAutoLogin() Login.setLoginType=" + LoginInfo2.getLoginTypeCode());
        }
        SdkLogger.logDebug(TAG, "shouldAutoLogin() mLoginLogic.getLoginMethodType()=" + mLoginLogic.getLoginType());
        // 不需要自动登录
        if (mLoginLogic.getLoginType() == 0) {
            isAutoLogin = false;
        }
        return isAutoLogin;
    }

    private void showErrorMsg(StringResources.StringKey outResId, String serverCode) {
        showErrorMsg(StringResources.getString(outResId), serverCode);
    }

    /**
     * Shows the error above the name box, with the server's code in brackets when there is one.
     * While an auto login runs (mHideErrTip) nothing is shown.
     */
    private void showErrorMsg(String msg, String serverCode) {
        if (mHideErrTip) {
            return;
        }
        mInputTip.setText(TextUtils.isEmpty(serverCode) ? msg : msg + "(" + serverCode + ")");
        mInputTip.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the captcha row, fetches the first picture and moves the keyboard's Done action to the
     * captcha box.
     */
    private void showSecurityMainLayout() {
        mSecurityCodeMainLayout.setVisibility(View.VISIBLE);
        // get verify code from server
        new GetVerifyTask(mContainer, mIntent).startTask(mGetVerifyTaskCallBack);
        setUserInputImpOptions(true);
    }

    /**
     * Swaps the arrow's state backgrounds between the open set and the closed set.
     */
    private void switchDropDownBG(boolean isDropDown) {
        if (isDropDown) {
            loadViewBackgroundDrawable(
                    mDropDownView,
                    1073741939,
                    1073741941,
                    1073741941);
        } else {
            loadViewBackgroundDrawable(
                    mDropDownView,
                    1073741938,
                    1073741940,
                    1073741940);
        }
    }

    /**
     * Controls the list's visibility from one place. With no accounts the arrow and list are
     * hidden. Otherwise the arrow shows, mIsDropDown takes the requested state, and opening sizes
     * the list and makes the clear-name button invisible and unclickable. Layout, scrolling, keys,
     * focus and most clicks call it with false, so any of them closes the list. Before the adapter
     * exists it only invalidates the card.
     */
    private void updateDropDownLayout(boolean isDropDown) {
        if (mUserListAdapter != null) {
            int count = mUserListAdapter.getCount();
            if (count == 0) {
                mDropDownView.setVisibility(View.GONE);
                setDropDownLayoutVisible(false);
            } else {
                mDropDownView.setVisibility(View.VISIBLE);
                mIsDropDown = isDropDown;
                setDropDownLayoutVisible(isDropDown);
                if (isDropDown) {
                    setLayoutDrop(mContainer, mUserListAdapter.getCount());
                    // ImageView.setAlpha(int) uses the 0 to 255 range, so 0 hides the image and
                    // 255 restores it.
                    mClearNameBtn.setAlpha(0); // 下拉账号列表时,隐藏清空输入框按钮
                    mClearNameBtn.setClickable(false);
                } else {
                    mClearNameBtn.setAlpha(255);
                    mClearNameBtn.setClickable(true);
                }
                switchDropDownBG(isDropDown);
            }
        }
        if (mLayoutLoginInputDialog != null) {
            // postInvalidateDelayed(0) requests the redraw through the message queue, so it can be
            // called from any thread.
            mLayoutLoginInputDialog.postInvalidateDelayed(0);
        }
    }

    /**
     * Posted to the UI thread because the removal result may arrive on another thread. It clears
     * the fields if the deleted name is the one shown, and restores the narrow padding and
     * clear-button margin when no combined users remain. It then removes the row, resizes and
     * closes the list.
     */
    private void updateUiAfterDelete(final String username) {
        mContainer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (username.equals(mUserNameText.getText().toString())) {
                    clearUserNameTextAndPwdTextView();
                }
                if (!mLoginLogic.getAccountList().hasCombinedUsers()) {
                    mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                            DeviceUtils.dpToPx(mContainer, 33), 0);
                    mClearNameBtnLp.rightMargin =
                            DeviceUtils.dpToPx(mContainer, 4);
                    mClearNameBtn.setLayoutParams(mClearNameBtnLp);
                }
                mUserListAdapter.removeUserName(username); // 删除列表
                setLayoutDrop(mContainer, mUserListAdapter.getCount());
                updateDropDownLayout(false);
            }
        });
    }

    /**
     * The right padding keeps text clear of the buttons. Focused, it is 68dp with both arrow and
     * clear button and 33dp with only the clear button; unfocused, it is 48dp with the arrow and
     * 18dp without.
     */
    private void userNameFocusChange(boolean hasFocus) {
        if (hasFocus) {// 显示删除键, 编辑框左移
            hideClearTextBtn(false);
            if (mLoginLogic.getAccountList().hasCombinedUsers()) {// 有下拉列表按钮,左移68
                mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                        DeviceUtils.dpToPx(mContainer, 68), 0);
            } else {
                mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                        DeviceUtils.dpToPx(mContainer, 33), 0);
            }
            String name = mUserNameText.getText().toString();
            if (TextUtils.isEmpty(name)) {
                mClearNameBtn.setVisibility(View.GONE);
            }
        } else {// 隐藏删除键
            hideAllClearTextBtn();
            if (mLoginLogic.getAccountList().hasCombinedUsers()) {// 有下拉列表按钮,左移48
                mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                        DeviceUtils.dpToPx(mContainer, 48), 0);
            } else {
                mUserNameText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                        DeviceUtils.dpToPx(mContainer, 18), 0);
            }
        }
    }

    /**
     * The password box has no arrow, so it uses 33dp focused and 18dp unfocused, and its clear
     * button shows only for a focused, non-empty box.
     */
    private void userPasswordFocusChange(boolean hasFocus) {
        if (hasFocus) {// 显示删除键
            hideClearTextBtn(true);
            mPasswordText.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0,
                    DeviceUtils.dpToPx(mContainer, 33), 0);
            String pwd = mPasswordText.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                mClearPwdBtn.setVisibility(View.GONE);
            } else {
                mClearPwdBtn.setVisibility(View.VISIBLE);
            }
        } else {// 隐藏删除键
            hideAllClearTextBtn();
            mPasswordText
                    .setPadding(DeviceUtils.dpToPx(mContainer, 10),
                            0, DeviceUtils.dpToPx(mContainer, 18), 0);
        }
    }

    /**
     * Marks the current callback done, so a late result skips doOnLoginFine; that callback still
     * resets the login parameters when it fires.
     */
    public void doCancel() {
        if (mLoginListener != null) {
            mLoginListener.markDone();
        }
    }

    /**
     * Fills both boxes with the given account and plain password and starts a login. Setting the
     * password text runs the password watcher, so getConvertedPassword sends the MD5 of strPwd.
     * Fake mode is dropped explicitly, because that watcher keeps it for programmatic changes.
     */
    public void doLogin(String strAccount, String strPwd, String loginType,
            boolean manualLogin) {
        if (mUserNameText != null) {
            mUserNameText.setText(strAccount);
        }
        if (mPasswordText != null) {
            mPasswordText.setText(strPwd);
            if (mIsFakePwdUI) {
                mIsFakePwdUI = false;
                mLoginLogic.resetLoginState();
            }
        }
        mLoginLogic.setCurrentAccount(strAccount);
        LoginInfo2.setLoginTypeCode(loginType);
        doLogin(manualLogin);

    }

    /**
     * Reads a parameter map and returns true only when it started a login; a null map returns
     * false. The flags come first: is_local_phone_account "true" turns on auto login, and
     * show_auto_login_progress "true" forces the auto-login progress UI. Then the first key
     * present wins: login_name, then token_login_account, then login_just_doauth. With login_name,
     * login_random_account "true" also registers the name as the auto-login account.
     */
    public boolean doLoginByData(Map<String, String> param, boolean manualLogin) {
        if (param == null) {
            return false;
        }
        String isPhoneAccount = param.get("is_local_phone_account");
        if (!TextUtils.isEmpty(isPhoneAccount)
                && isPhoneAccount.equals("true")) {
            mLoginLogic.setAutoLogin(true); // 手机号登录时设置为自动登录
        }
        String showLoginProgress = param.get("show_auto_login_progress");
        if (!TextUtils.isEmpty(showLoginProgress)
                && showLoginProgress.equals("true")) {
            mForceShowAutoLoginProgress = true;
        }
        if (param.containsKey("login_name")) {
            if (param.containsKey("login_random_account")) {
                String random_account = param.get("login_random_account");
                if ("true".equals(random_account)) {
                    mLoginLogic.setAutoLoginAccount(param.get("login_name"));
                }
            }
            doLogin(param.get("login_name"), param.get("login_pwd"),
                    param.get("login_type"), manualLogin);
            return true;
        } else if (param.containsKey("token_login_account")) {
            doLoginByToken(param.get("token_login_account"),
                    param.get("token_login_token"),
                    param.get("token_login_new_password"),
                    param.get("login_type"), manualLogin);
            return true;
        } else if (param.containsKey("login_just_doauth")) {
            doLoginJustAuth(param.get("login_account"), true);
            return true;
        }
        return false;
    }

    /**
     * Token login. The password box is emptied, and the account, token and optional new password
     * go to LoginLogic as LoginParams. The login type becomes 3, which setResult uses to choose
     * its type-3 messages.
     */
    public void doLoginByToken(String strAccount, String strToken,
            String strNewPwd, String loginType, boolean manualLogin) {
        if (mUserNameText != null) {
            mUserNameText.setText(strAccount);
        }
        if (mPasswordText != null) {
            mPasswordText.setText("");
            if (mIsFakePwdUI) {
                mIsFakePwdUI = false;
                mLoginLogic.resetLoginState();
            }
        }
        mLoginLogic.setLoginParams(new LoginLogic.LoginParams(strAccount,
                strToken, strNewPwd));
        mLoginLogic.setLoginType(3);
        mLoginLogic.setCurrentAccount(strAccount);
        LoginInfo2.setLoginTypeCode(loginType);
        doLogin(manualLogin);

    }

    /**
     * Starts a login for the name with an empty password box and no extra parameters or type code.
     */
    public void doLoginJustAuth(String uname, boolean manualLogin) {
        if (mUserNameText != null) {
            mUserNameText.setText(uname);
        }
        if (mPasswordText != null) {
            mPasswordText.setText("");
            if (mIsFakePwdUI) {
                mIsFakePwdUI = false;
                mLoginLogic.resetLoginState();
            }
        }
        mLoginLogic.setCurrentAccount(uname);
        doLogin(manualLogin);
    }

    /**
     * Each call retires the previous callback with markDone and creates a new one, so only the
     * newest login's result reaches doOnLoginFine. Every callback, retired or not, resets the
     * login parameters on return. In fake mode it then drops the filler if LoginLogic can no
     * longer auto-login the shown name.
     */
    public LoginCallback getLoginListener() {
        if (mLoginListener != null) {
            mLoginListener.markDone();
        }
        mLoginListener = new LoginCallback() {

            @Override
            public void onResult(JSONObject jsonData) {
                // 未被取消时才处理登录结果
                if (!isDone()) {
                    doOnLoginFine(jsonData);
                }
                resetLoginParams();
                if (mIsFakePwdUI) {
                    String name = mUserNameText.getText().toString();
                    boolean canAutoLogin = mLoginLogic.tryAutoLogin(name);
                    if (!canAutoLogin) {
                        mIsFakePwdUI = false;
                        mPasswordText.setText("");
                    }
                }
            }

        };
        return mLoginListener;
    }

    public String getUserName() {
        return mUserNameText.getText().toString();
    }

    /**
     * @see com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView#hide()
     */
    @Override
    public void hide() {
        // Also hides the manual progress overlay when one has been set.
        setVisibility(View.GONE);
        if (mManualLoginProgress != null) {
            mManualLoginProgress.hide();
        }
    }

    public boolean isManualLoginShowProgress() {
        if (mManualLoginProgress != null) {
            return mManualLoginProgress.isShow();
        }
        return false;
    }

    /**
     * Every layout pass closes the list, because its position was fixed from window coordinates
     * that a new layout may change.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        SdkLogger.logDebug(TAG, "onLayout");
        updateDropDownLayout(false);
    }

    /**
     * Handles the register result JSON found under data's "result", after reporting it through
     * loginQdasEnd. errno 0 or 1037 logs in with the returned tmptoken and mobile as a token login
     * of type "4", marked as a local phone account. 9997 opens UI 7 with "nosim". Any other errno
     * opens UI 7 with "nophonenum" and reports a failure event. A missing field or bad JSON is
     * only logged.
     */
    @Override
    public void onResult(boolean is360Register, Map<String, String> data) {
        SdkLogger.logDebug("check", "register result received");
        try {
            JSONObject resultObj = new JSONObject(data.get("result"));
            int errno = resultObj.getInt("errno");

            loginQdasEnd(errno);
            if (errno == 0 || errno == 1037) { // 1037 账号已存在，直接走登录流程
                if (errno == 0) {
                    RegisterUtils.reportRegisterResult(resultObj.toString(),
                            "up_line_sms", mContainer);
                }

                String token = resultObj.getString("tmptoken");
                String phoneNum = resultObj.getString("mobile");
                LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
                Map<String, String> info = new HashMap<String, String>();
                info.put("token_login_account", phoneNum);
                info.put("token_login_token", token);
                info.put("login_type", "4");
                info.put("is_local_phone_account", "true");
                doLoginByData(info, true);
                return;
            } else if (errno == 9997) { // 手机号不可用
                Map<String, String> info = new HashMap<String, String>();
                info.put("dlgtype", "nosim");
                mLoginUi.switchUi(7, info);
                return;
            }
            Map<String, String> info = new HashMap<String, String>();
            info.put("dlgtype", "nophonenum");
            mLoginUi.switchUi(7, info);

            HashMap<String, String> eventMap = new HashMap<String, String>();
            String errInfo = "";
            try {
                errInfo = resultObj.optString("errmsg", "");
            } catch (Exception e) {

            }

            eventMap.put("login_error_no", "" + errno);
            eventMap.put("login_error_msg", errInfo);
            eventMap.put("login_account_type", "phone");
            eventMap.put("login_is_auto", "false");
            eventMap.put("lastqid", CookieUtils.getQid(mContainer));
            eventMap.put(
                    "trustAllCer",
                    LoginLogic.isTrustAllCertificates() ? "true" : "false");
            StatReporter.reportEvent(mContainer, "360sdk_login_failed", eventMap);
        } catch (JSONException e) {
            SdkLogger.logError(TAG, "onRes error!", e);
        }
    }

    /**
     * Closes the list, because its position was fixed from the arrow's window location when it
     * opened.
     */
    public void onScrolled() {
        SdkLogger.logDebug(TAG, "onScrolled");
        updateDropDownLayout(false);
    }

    /**
     * Entry point once the remote user names are known. The account list is built on the caller's
     * thread; the views, field state and the choice between automatic login and normalLogin run on
     * the UI thread. mHideErrTip is set right after the automatic doLogin call, and
     * resetLoginParams clears it in the callback.
     */
    public void postInit(LinkedList<String> rusers) {
        mLoginLogic.createAccountList(rusers);

        mContainer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initUi();
                postInitUiByUserManager();
                if (shouldAutoLogin()) {
                    SdkLogger.logDebug(TAG, "shouldAutoLogin");
                    doLogin(false);
                    mHideErrTip = true;
                    new LoginStatSender(mContainer, mIntent).sendStat("1");
                } else {
                    SdkLogger.logDebug(TAG, "shouldAutoLogin else");
                    normalLogin();
                }
            }
        });
    }

    /**
     * @see com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView#restoreShow()
     */
    @Override
    public void restoreShow() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Must be called before postInit, since initDropDownLayout adds the list to this parent.
     */
    public void setMainLayoutParent(RelativeLayout rl) {
        mMainLayoutParent = rl;
    }

    /**
     * Must be set before any manual login, since doLogin shows it without a null check.
     */
    public void setManualLoginProgress(ManualLoginProgress mlp) {
        mManualLoginProgress = mlp;
    }

    /**
     * Shows the dialog again. It cancels any pending callback, resets the state, restores focus,
     * applies the map's display keys and then tries a data-driven login. If the SIM is not ready
     * or one-key login is disabled, the bottom switches to the no-SIM layout. In fake mode
     * tryAutoLogin runs again for the shown name. The manual-UI event is reported only when no
     * login started, and a null map starts none.
     */
    public void show(Map<String, String> param) {
        SdkLogger.logDebug(TAG, "show Entry!");
        doCancel();
        resetLoginParams();
        requestFocusTo();
        setVisibility(View.VISIBLE);
        setViewByData(param);
        boolean isAutoLogin = doLoginByData(param, true);
        if (!LoginModuleUtils.isSimReady(mContainer) || !LoginConfigHelper.isOneKeyLoginEnabled(mContainer)) {
            refreshRegisterBtn();
        }
        if (mIsFakePwdUI) {
            String name = mUserNameText.getText().toString();
            mLoginLogic.tryAutoLogin(name);
        }
        if (!isAutoLogin) {
            StatReporter.reportEvent(mContainer, "360sdk_login_manual_login_ui_show");
        }
    }


    /**
     * Done from the keyboard, or IME_NULL from the Enter key, triggers the login click, acting on
     * key-up or on a null event so one press does not fire twice. With the captcha row shown, an
     * empty captcha is ignored. Without it, an empty password box shows the empty-field tip
     * instead. Returning true for these actions keeps the IME from handling them further.
     */
    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            SdkLogger.logDebug(TAG, "actionId = ", actionId, " eventaction: ",
                    ((event == null) ? "event null" : Integer.valueOf(event.getAction())));
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                if (event == null || (event.getAction() == KeyEvent.ACTION_UP)) {
                    if (isSecurityCodeMainLayoutVisibile()) {
                        if (!TextUtils.isEmpty(getSecurityCode())) {
                            SdkLogger.logDebug(TAG, "验证码登录");
                            doLoginClick();
                        }
                    } else {
                        if (!TextUtils.isEmpty(mPasswordText.getText().toString())) {
                            SdkLogger.logDebug(TAG, "密码登录");
                            doLoginClick();
                        } else {
                            mInputTip.setVisibility(View.VISIBLE);
                            mInputTip.setText(StringResources
                                    .getString(StringResources.StringKey.pay_username_or_password_null));
                        }
                    }
                }

                return true;
            }
            return false;

        }
    };

    /**
     * Shared click handler for the arrow, the forgot-password links, the captcha area, the card,
     * the clear-password button and the close icon; it acts only while LoginUi's state is 2. Any
     * click other than the arrow first closes the list, and the arrow toggles it.
     */
    private OnClickListener mOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (mLoginUi.getUiState() != 2) {
                return;
            }

            if (mDropDownView != v) {
                updateDropDownLayout(false);
            }

            if (mDropDownView == v) {// 下拉列表
                mIsDropDown = !mIsDropDown;
                updateDropDownLayout(mIsDropDown);
            } else if (mForgetPwdView == v || mNosimForgetPwd == v) {// 忘记密码
                Map<String, String> data = new HashMap<String, String>();
                String name = getUserName();
                if (!TextUtils.isEmpty(name)) {
                    data.put("find_pwd_account", name);
                } else {
                    data.put("find_pwd_account", "");
                }
                mLoginUi.switchUi(9, data);
                StatReporter.reportEvent(mContainer, "360sdk_login_find_pwd_click");

            } else if (mVerifyCodeLayout == v) {
                new GetVerifyTask(mContainer, mIntent).startTask(mGetVerifyTaskCallBack);
            } else if (mLayoutLoginInputDialog == v) {
                updateDropDownLayout(false);
            } else if (mClearPwdBtn == v) {// 清除密码
                // Clearing the password in fake mode also leaves that mode and resets LoginLogic,
                // so the next login uses the typed password.
                mPasswordText.setText("");
                if (mIsFakePwdUI) {
                    mIsFakePwdUI = false;
                    mLoginLogic.resetLoginState();
                }
            } else if (mCloseIcon == v) {
                ((ActivityCallback) mContainer).execCallback(CallbackHolder.CANCEL_RESULT);
                // Runs after the host, cast to ActivityCallback, has received the cancel result;
                // the activity then finishes.
                mLoginUi.notifyLoginFinished(mContainer);
                mContainer.finish();
            }
        }

    };
    /**
     * Set by doLoginByData from show_auto_login_progress. It makes doLogin show the auto-login UI
     * even for manual logins, and resetLoginParams clears it.
     */
    private boolean mForceShowAutoLoginProgress = false;

    /**
     * Name and time of the last errno 5007; doLoginClick blocks the same name for 180000 ms after
     * that time.
     */
    private String mStrLastUserNameNotExist = null;
    private long mLastUserNameNotExistTS = 0;
    private boolean mIsOneKeyLoginClicked = false;
    /**
     * Consecutive 5007 and 5009 results counted by setResult; the hint toast starts at 3.
     */
    private int mPwdOrAccountErrorCnt = 0;

    /**
     * Common path for every login. A non-manual login with a remembered password, or forced
     * progress, shows UI 4 and sets type "5"; any other login shows the manual overlay. A manual
     * login with type 0 becomes type 2. The current account is taken from the name box before
     * getLogin builds the request, and a fresh callback is created before LoginLogic.login is
     * called. Example: manual login, not forced, gives false && true || false = false, so the
     * manual overlay.
     */
    private void doLogin(boolean isManualLogin) {
        LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
        SdkLogger.logDebug("jw", "isManualLogin:" + isManualLogin + ",type:" + mLoginLogic.getLoginType());
        mLoginLogic.setManualLogin(isManualLogin);
        // 自动登录显示自动登录进度，否则显示手动登录进度
        if (!isManualLogin && mIsMemoryPwd || mForceShowAutoLoginProgress) {
            mLoginUi.switchUi(4, null);
            LoginInfo2.setLoginTypeCode("5");
        } else {
            mManualLoginProgress.show(StringResources.getString(StringResources.StringKey.login_ongoing));
        }
        if (isManualLogin && mLoginLogic.getLoginType() == 0) {
            mLoginLogic.setLoginType(2);
        }
        mLoginLogic.setCurrentAccount(getUserName());
        LoginInfo2 login = getLogin();
        mLoginListener = getLoginListener();
        SdkLogger.logDebug(TAG, "doLogin(isManualLogin) mIsMemoryPwd = " + mIsMemoryPwd);
        SdkLogger.logDebug(TAG, "doLogin(isManualLogin) login.isNoPassword() = " + login.isNoPassword());
        mLoginLogic.login(mLoginListener, login);
    }

}
