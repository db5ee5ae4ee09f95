/*
 * Runs the set-a-password step for registering an account whose name the server makes up. createUI
 * builds a vertical column with a title, a prompt, the password row, a verify-code row that starts
 * hidden, the agreement and show-password toggles, and a register button, and lays a back button
 * over it. A tap on register, or the keyboard's done action, calls doRandomAccountRegister. That
 * method checks the input on the UI thread, then on a background executor asks the server for a
 * name and registers that name with the password. On success, name and password go to the login
 * UI; codes 5010 and 5011 reveal the verify-code row and fetch a picture, and every later attempt
 * must then carry the typed code and the server token. setManualLoginProgress must be called
 * before any register attempt.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.LoginDasReporter2;
import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.ConfigUtils;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.RegisterUtils;
import com.qihoo.gamecenter.sdk.login.session2.ResponseHolder;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.login.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Extends RelativeLayout so the back button and the floating error tip can sit on top of the main
 * column. The DialogView methods below only change this view's visibility.
 */
public class RandomAccountInputDialog extends RelativeLayout implements DialogView {

    private static final String TAG = "RandomAccountInputDialog";

    /**
     * Inclusive length bounds used by checkPassword: 6 and 20 characters pass, while 5 and 21 are
     * rejected with the too-short and too-long tips, each formatted with the bound.
     */
    private static final int PASSWORD_CONTENT_MIN_LENGTH = 6;
    private static final int PASSWORD_CONTENT_MAX_LENGTH = 20;

    /**
     * The hosting activity. It serves as the Context for server calls, window and keyboard access,
     * dialogs, and starting the agreement page.
     */
    private Activity mContainer;
    /**
     * The launch intent. Only its "screen_orientation" extra is read, and it is forwarded to the
     * agreement page, defaulting to true.
     */
    private Intent mIntent = null;
    /**
     * Receives switchUi(2, ...) in two cases: with the credentials after a successful
     * registration, and with null when the user backs out.
     */
    private LoginUi mLoginUi = null;

    /**
     * The tip overlay now attached, or null. showTips always removes the previous one before
     * adding its own, so at most one overlay exists at a time.
     */
    private View mTipsView;
    /**
     * The column holding every row. showTips adds its top to the password row's top to place the
     * tip.
     */
    private LinearLayout mMainLayout;
    private LinearLayout mPasswordInputLayout;
    private CustEditText mEditorPassword;
    private ImageCheckBox mAgreementCheck;
    private CustButton mRegisterButton;
    private ImageView mBtnLT;
    /**
     * Injected by setManualLoginProgress and null until then. doRandomAccountRegister and its
     * result callback call show and hide on it without a null check.
     */
    private ManualLoginProgress mManualLoginProgress;
    private ImageView mVerifyCodeImage;  //验证码
    /**
     * The "sc" token from the last verify-code fetch, sent along with registration; while null or
     * empty, an empty string is sent instead.
     */
    private String mVerifySC = null;     //验证码
    /**
     * The bitmap now shown in mVerifyCodeImage, kept so it can be recycled when it is replaced,
     * when the row is hidden, or in destroy.
     */
    private Bitmap mVCBitmap = null;
    private CustEditText mVerifyCodeInput; //验证码
    /**
     * The verify-code row. createUI sets it to GONE, and its visibility alone decides whether
     * doRandomAccountRegister demands a typed code.
     */
    private LinearLayout mVerifyLayout; //验证码区域

    /**
     * The whole view tree is built here, so every view field is set by the time the constructor
     * returns and any other method can be called.
     */
    public RandomAccountInputDialog(Activity container, Intent intent, LoginUi loginUi) {
        super(container);

        mContainer = container;
        mIntent = intent;
        mLoginUi = loginUi;

        createUI(container);
    }

    // 检查协议
    private boolean checkAgreementRead() {
        // A ticked box passes with no UI. Otherwise a modal asks the user to agree. Its cancel
        // button leaves this screen the same way the back button does, while its other button only
        // hides the keyboard and leaves the user to tick the box. This path returns false, so the
        // caller aborts, and neither button retries the registration.
        if (mAgreementCheck.isChecked()) {
            return true;
        }
        CustomDialog dialog = new CustomDialog(mContainer, null);
        dialog.setTitleAndMessage(null, StringResources.getString(StringResources.StringKey.reg_approve_contract));
        dialog.setNegativeButton(StringResources.getString(StringResources.StringKey.reg_cancle), new CustomDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                onBackClick();
            }
        });
        dialog.setPositiveButton(StringResources.getString(StringResources.StringKey.reg_back_check), new CustomDialog.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                LoginModuleUtils.hideSoftKeyboard(mContainer);
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        return false;
    }

    // 检查密码
    private boolean checkPassword(String password) {
        // The checks run in a fixed order: empty, too short, too long, weak. The first one that
        // fails shows its tip and returns false. For example, "abc" gets the too-short tip
        // formatted with 6. A password counts as weak if either utility flags it.
        SdkLogger.logDebug(TAG, "checkPassword");

        // 密码为空
        if (TextUtils.isEmpty(password)) {
            showTips(StringResources.getString(StringResources.StringKey.reg_pwd_empty));
            return false;
        }
        // 密码过短
        if (password.length() < PASSWORD_CONTENT_MIN_LENGTH) {
            showTips(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_short), PASSWORD_CONTENT_MIN_LENGTH));
            return false;
        }
        // 密码过长
        if (password.length() > PASSWORD_CONTENT_MAX_LENGTH) {
            showTips(String.format(StringResources.getString(StringResources.StringKey.reg_pwd_too_long), PASSWORD_CONTENT_MAX_LENGTH));
            return false;
        }

        if (RegisterUtils.isWeakPassword(password) || LoginModuleUtils.isWeakPassword(password)) {
            showTips(StringResources.getString(StringResources.StringKey.reg_pwd_poor));
            return false;
        }

        return true;
    }

    // 创建协议和显示密码
    private View createAgreementAndShowPwdLayout(Context context) {
        // Horizontal row in which the agreement group has weight 1, so it takes the free width and
        // pushes the show-password group to the right edge.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.topMargin = DeviceUtils.dpToPx(context, 13.5f);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout agreementLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params3.gravity = Gravity.CENTER_VERTICAL;
        params3.weight = 1;
        agreementLayout.setLayoutParams(params3);
        agreementLayout.setOrientation(LinearLayout.HORIZONTAL);
        agreementLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageCheckBox chk = new ImageCheckBox(context);
        chk.setContentDescription("360reg_quick_show_useragent");
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 16),
                DeviceUtils.dpToPx(context, 16)
        );
        chk.setLayoutParams(params1);
        // The box starts ticked or unticked according to the config switch. When it starts
        // unticked, the user must tick it before checkAgreementRead lets a registration through.
        if (ConfigUtils.isSwitchEnabled(context)) {
            chk.setChecked(true);
        } else {
            chk.setChecked(false);
        }
        agreementLayout.addView(chk);
        // Kept in a field so checkAgreementRead can read the box's state at submit time.
        mAgreementCheck = chk;
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params2.leftMargin = DeviceUtils.dpToPx(context, 1);
        tv.setLayoutParams(params2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 13));
        tv.setTextColor(0xff999999);
        // A tap on this label opens the agreement page through the listener set further down. Only
        // the checkbox itself changes the agreed state.
        tv.setText("ACME用户服务协议");
        tv.setIncludeFontPadding(false);
        tv.setPadding(0, 0, 0, 0);
        agreementLayout.addView(tv);
        layout.addView(agreementLayout);

        LinearLayout showPwdLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params4.gravity = Gravity.CENTER_VERTICAL;
        showPwdLayout.setLayoutParams(params4);
        final ImageCheckBox chkShowPassword = new ImageCheckBox(context);
        chkShowPassword.setContentDescription("360reg_quick_showpwd");
        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 16),
                DeviceUtils.dpToPx(context, 16)
        );
        chkShowPassword.setLayoutParams(params5);
        chkShowPassword.setChecked(false);
        // The small box is not clickable and mirrors its parent's pressed state. A tap anywhere on
        // the group therefore goes to showPwdLayout's listener, which toggles the box once.
        chkShowPassword.setClickable(false);
        chkShowPassword.setDuplicateParentStateEnabled(true);
        showPwdLayout.addView(chkShowPassword);

        TextView tv2 = new TextView(context);
        LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params6.leftMargin = DeviceUtils.dpToPx(context, 1);
        tv2.setLayoutParams(params6);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 13));
        tv2.setTextColor(0xff666666);
        tv2.setText("显示密码");
        tv2.setIncludeFontPadding(false);
        tv2.setPadding(0, 0, 0, 0);
        showPwdLayout.addView(tv2);

        layout.addView(showPwdLayout);
        showPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the box, then sets the input type again. The password variation is 0x80
                // and the visible-password variation is 0x90, so OR-ing gives 0x90 (visible) when
                // the box is ticked and 0x80 (masked) when it is not.
                chkShowPassword.setChecked(!chkShowPassword.isChecked());
                mEditorPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) | (chkShowPassword.isChecked() ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Setting a new input type can move the cursor. Putting the selection at the end
                // keeps the caret after the last typed character.
                Editable etxt = mEditorPassword.getText();

                if (etxt instanceof Spannable) {
                    Selection.setSelection(etxt, etxt.length());
                }
            }
        });

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invokeUserAgreementUI();
            }
        });

        return layout;
    }

    // 创建左上角按钮
    private View createLTBtnLayout(Context context) {
        // Back arrow, 20x28 dp, placed at the top left over the column. It shares mOnClick with
        // the register button, and that listener tells the two apart by identity.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 20),
                DeviceUtils.dpToPx(context, 28)
        );
        params.addRule(RelativeLayout.ALIGN_LEFT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = DeviceUtils.dpToPx(context, 12);
        params.topMargin = DeviceUtils.dpToPx(context, 16);
        mBtnLT = new ImageView(context);
        mBtnLT.setLayoutParams(params);
        mBtnLT.setOnClickListener(mOnClick);

        // A 4 dp padding on every side inside a FIT_XY image leaves the drawing 12x20 dp: 20-8
        // wide and 28-8 high.
        int all = DeviceUtils.dpToPx(context, 4);
        mBtnLT.setPadding(all, all, all, all);
        mBtnLT.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageStateDrawables(
                mBtnLT,
                1073742124,
                1073742125,
                1073742125
        );

        return mBtnLT;
    }

    // 创建输入密码区域
    private View createPasswordInputLayout(Context context) {
        // A 47 dp bordered row holding a label, the password field with weight 1 taking the rest
        // of the width, and a 34 dp clear button shown only while there is text.
        LinearLayout contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 47)
        );
        contentLayoutParams.topMargin = DeviceUtils.dpToPx(context, 10);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setBackgroundDrawable(DialogDrawables.getInputBackground(context));
        contentLayout.setPadding(DeviceUtils.dpToPx(context, 5), 0, 0, 0);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        TextView labelTV = new TextView(context);
        labelTV.setTextColor(Color.BLACK);
        labelTV.setText("密码：");
        labelTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        contentLayout.addView(labelTV, params);

        LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT
        );
        paramsInput.weight = 1;
        mEditorPassword = new CustEditText(context);
        mEditorPassword.setContentDescription("360reg_quick_pwd");
        mEditorPassword.setTextColor(Color.BLACK);
        mEditorPassword.setSingleLine(true);
        mEditorPassword.setHintTextColor(Color.LTGRAY);
        mEditorPassword.setHint("6-20个字符");    //设置提示语
        mEditorPassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mEditorPassword.setBackgroundColor(Color.TRANSPARENT);
        mEditorPassword.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditorPassword.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
        // Starts with the done action. showVerifyCodeInputLayout switches it to next while the
        // code row is visible, and hideVerifyCodeInputLayout sets done again.
        mEditorPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);// 设置输入框右下角形成的动作
        // Replaces the plain text type set a few lines above, so the field starts masked. The
        // show-password toggle changes this later.
        mEditorPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditorPassword.enableSetOnEditorActionListener();
        mEditorPassword.confirmEnableSetEditor();
        mEditorPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // imeOption：actionDone 代表 回车键
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the IME done action and a hardware enter (IME_NULL). The IME action
                // comes with a null event; for a key event only ACTION_UP counts, so one enter
                // press registers once. Both kinds are consumed even when the field is empty, and
                // an empty field gets no tip.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        if (!TextUtils.isEmpty(mEditorPassword.getText().toString())) {
                            // 触发注册
                            doRandomAccountRegister();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        mEditorPassword.enableSetFocusChangeListener();
        mEditorPassword.confirmEnableSetFocus();
        mEditorPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field gains focus, the window is told to keep the soft keyboard visible
                // and the keyboard is asked for directly. The null check covers a missing input
                // method service.
                if (hasFocus) {
                    mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) mContainer.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mEditorPassword, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        contentLayout.addView(mEditorPassword, paramsInput);
        int padding = DeviceUtils.dpToPx(context, 8);

        final ImageView clearBtn = new ImageView(context);
        ResourceLoader.getInstance(context).setImageResource(clearBtn, 1073741926);
        clearBtn.setVisibility(View.GONE);
        // Emptying the text also fires the watcher below, which hides this button, so the button
        // hides itself after a tap.
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditorPassword.setText("");
                hideTips();
            }
        });

        LinearLayout.LayoutParams delParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 34),
                DeviceUtils.dpToPx(context, 34)
        );
        contentLayout.addView(clearBtn, delParams);
        clearBtn.setPadding(padding, padding, padding, padding);

        mEditorPassword.enableAddTextWatcher();
        mEditorPassword.confirmEnableAdd();
        mEditorPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows whether the field has text. Every edit also removes the
                // current tip, so an error goes away as soon as the user starts fixing it.
                if (!TextUtils.isEmpty(s)) {
                    clearBtn.setVisibility(VISIBLE);
                }
                else {
                    clearBtn.setVisibility(GONE);
                }
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Stored so showTips can line the tip up against this row's top edge.
        mPasswordInputLayout = contentLayout;
        return contentLayout;
    }

    // 创建注册按钮
    private View createRegisterButtonLayout(Context context) {
        // 47 dp full-width button. Its click goes through mOnClick, which starts a registration
        // and reports a stat event.
        mRegisterButton = new CustButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 47)
        );
        params.topMargin = DeviceUtils.dpToPx(context, 13.5f);
        mRegisterButton.setLayoutParams(params);
        mRegisterButton.setContentDescription("360reg_quick_regist");
        mRegisterButton.setGravity(Gravity.CENTER);
        mRegisterButton.setTextColor(Color.WHITE);
        mRegisterButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_14_7);
        mRegisterButton.setText("立即注册");

        mRegisterButton.enableSetOnClickListener();
        mRegisterButton.confirmEnableSet();
        mRegisterButton.setOnClickListener(mOnClick);

        ResourceLoader.getInstance(context).setViewBackgroundStates(
                mRegisterButton,
                -1073741644,
                -1073741643,
                -1073741643
        );

        return mRegisterButton;
    }

    // 创建提示设置密码
    private View createTipLayout(Context context) {
        // A fixed prompt above the password row. It stays in place and is separate from the error
        // tips that showTips floats in.
        TextView tipTV = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        titleParams.topMargin = DeviceUtils.dpToPx(context, 20);
        tipTV.setLayoutParams(titleParams);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_15);
        tipTV.setTextColor(0xfffb6a00);
        tipTV.setPadding(0, 0, 0, 0);
        tipTV.setIncludeFontPadding(false);
        tipTV.setText("请设置您的密码：");

        return tipTV;
    }

    // 创建标题
    private View createTitleLayout(Context context) {
        // Centered bold title with a 2 px full-width divider image 15 dp below it.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = DeviceUtils.dpToPx(context, 6);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleTV = new TextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleTV.setLayoutParams(titleParams);
        titleTV.setGravity(Gravity.CENTER);
        titleTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        titleTV.setTextColor(0xff333333);
        titleTV.getPaint().setFakeBoldText(true);
        titleTV.setText("ACME账号注册");
        layout.addView(titleTV);

        ImageView line = new ImageView(context);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2
        );
        lineParams.topMargin = DeviceUtils.dpToPx(context, 15);
        line.setLayoutParams(lineParams);
        line.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(line, 1073742129);
        layout.addView(line);

        return layout;
    }

    /**
     * The dialog is fixed at 320 dp wide and wraps its height. The column gets 15 dp margins on
     * top, left and right, plus 15 dp bottom padding.
     */
    private void createUI(Context context) {
        setLayoutParams(new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 320),
                ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        ResourceLoader resourceLoader = ResourceLoader.getInstance(context);
        Drawable bg = resourceLoader.loadDrawable(-1073741661);
        setBackgroundDrawable(bg);

        LinearLayout layout = new LinearLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        int margin = DeviceUtils.dpToPx(context, 15);
        layoutParams.topMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.leftMargin = margin;
        layout.setLayoutParams(layoutParams);
        layout.setPadding(0, 0, 0,
                DeviceUtils.dpToPx(context, 15)
        );
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createTitleLayout(context));
        layout.addView(createTipLayout(context));
        // Rows are added top to bottom in this order. The verify-code row sits between the
        // password row and the toggles, so revealing it pushes the toggles and the button down.
        layout.addView(createPasswordInputLayout(context)); //密码输入框
        layout.addView(createVerifyCodeLayout(context)); //验证码
        layout.addView(createAgreementAndShowPwdLayout(context));

        layout.addView(createRegisterButtonLayout(context));
        mMainLayout = layout;
        // The column is added first and the back button second, so the button is drawn over the
        // column. showTips adds its overlays after both, so tips appear on top of everything.
        addView(layout);
        addView(createLTBtnLayout(context));
        // Must run after the rows are built, because it reads mVerifyLayout and mEditorPassword,
        // which only exist once the create methods have run.
        hideVerifyCodeInputLayout();
    }
    
    //验证码
    private View createVerifyCodeLayout(Context context) {
        // Row with a 45 dp code field of weight 1, and next to it a 94x34 dp picture with a
        // caption under it; a tap on the picture group fetches a new picture.
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = DeviceUtils.dpToPx(context, 5);
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        mVerifyCodeInput = new CustEditText(context); //验证码输入框
        mVerifyCodeInput.setContentDescription("360reg_quick_verify");
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(
                0,
                DeviceUtils.dpToPx(context, 45),
                1
        );
        mVerifyCodeInput.setLayoutParams(inputParams);
        mVerifyCodeInput.setTextColor(Color.BLACK);
        mVerifyCodeInput.setSingleLine(true);
        mVerifyCodeInput.setHintTextColor(Color.LTGRAY);
        mVerifyCodeInput.setHint("验证码");    //设置提示语
        mVerifyCodeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_16);
        mVerifyCodeInput.setBackgroundDrawable(DialogDrawables.getInputBackground(context));
        mVerifyCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        mVerifyCodeInput.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, 0, 0);
        mVerifyCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);// 设置输入框右下角形成的动作
        mVerifyCodeInput.enableSetOnEditorActionListener();
        mVerifyCodeInput.confirmEnableSetEditor();
        mVerifyCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // imeOption：actionDone 代表 回车键
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        // Unlike the password field's handler, this one needs both the password
                        // and the code to be non-empty. Otherwise the key is consumed and nothing
                        // happens.
                        if (!TextUtils.isEmpty(mEditorPassword.getText().toString()) && !TextUtils.isEmpty(mVerifyCodeInput.getText().toString())) {
                            // 触发注册
                            doRandomAccountRegister();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        mVerifyCodeInput.enableSetFocusChangeListener();
        mVerifyCodeInput.confirmEnableSetFocus();
        mVerifyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) mContainer.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(mVerifyCodeInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        });
        mVerifyCodeInput.enableAddTextWatcher();
        mVerifyCodeInput.confirmEnableAdd();
        mVerifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any change to the code removes the current tip. This field has no clear button.
                hideTips();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layout.addView(mVerifyCodeInput);

        LinearLayout pLayout = new LinearLayout(context);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        imageParams.leftMargin = DeviceUtils.dpToPx(context, 5);
        pLayout.setLayoutParams(imageParams);
        pLayout.setOrientation(LinearLayout.VERTICAL);
        pLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        mVerifyCodeImage = new ImageView(context); //验证码图像
        LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(context, 94),
                DeviceUtils.dpToPx(context, 34)
        );
        mVerifyCodeImage.setLayoutParams(vParams);
        mVerifyCodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ResourceLoader.getInstance(context).setImageResource(
                mVerifyCodeImage,
                1073742096
        );
        pLayout.addView(mVerifyCodeImage);

        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        tv.setLayoutParams(params2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_13_3);
        tv.setText(StringResources.getString(StringResources.StringKey.pay_click_security_code_tip));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(0xffcccccc);
        tv.setIncludeFontPadding(false);
        tv.setPadding(0, 0, 0, 0);
        pLayout.addView(tv);

        // Both the picture and its caption sit inside pLayout, so a tap on either asks
        // updateVerifyCode for a fresh picture and token.
        pLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateVerifyCode();
            }
        });

        layout.addView(pLayout);

        // Stored for the visibility checks in doRandomAccountRegister, showVerifyCodeInputLayout
        // and hideVerifyCodeInputLayout.
        mVerifyLayout = layout;
        return layout;
    }

    /**
     * Gates run in order: agreement, password rules, verify code (only while its row is visible),
     * then connectivity. Any failure returns before the progress indicator appears or a network
     * call starts. After that the keyboard is hidden, progress is shown, a start event is
     * reported, and the two-step request runs on DeviceUtils.threadPool.
     */
    private void doRandomAccountRegister() {
        if (!checkAgreementRead()) {
            return;
        }

        // Read on the UI thread and captured as final, so the background task uses exactly this
        // value even if the user edits the field during the request.
        final String password = mEditorPassword.getText().toString();
        if (!checkPassword(password)) {
            return;
        }

        // A one-element array lets the assignment in the check below be seen by the anonymous
        // task, which can only capture final locals. It stays "" while the code row is hidden.
        final String[] verifyCode = {""};

        if (mVerifyLayout.getVisibility() == View.VISIBLE) {
            // The assignment inside the condition both stores the typed code and tests it for
            // emptiness.
            if (TextUtils.isEmpty(verifyCode[0] = mVerifyCodeInput.getText().toString())) {
                showTips("请输入验证码");
                return;
            }
        }

        // A false result aborts the attempt. The not-connected message is handed to the utility
        // for display.
        if (!LoginModuleUtils.showToastIfOffline(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected), null)) {
            return;
        }

        LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);

        mManualLoginProgress.show("处理中...");

        LoginDasReporter2.report(mContainer, "随机账号密码注册开始", false, "", false, true, true);

        new AsyncTask<Void, Void, RegisterResult>() {

            @Override
            protected RegisterResult doInBackground(Void... params) {
                // errno starts at -1. If no server reply gets parsed, that -1 reaches the default
                // branch in onPostExecute, and the tip reads "注册失败（-1）".
                RegisterResult ret = new RegisterResult();

                // Step one asks for a generated name. The headers carry the app id and a fresh
                // uuid nonce for each attempt, the query carries the SDK build number, and a short
                // random id goes to both the URL builder and the response check.
                final String baseUrl = LoginConfig.GAMEBOX_API_URL + "/user/genname?";

                List<LoginModuleUtils.NameValuePair> headers = new ArrayList<LoginModuleUtils.NameValuePair>();
                String appid = DeviceUtils.getAppId(mContainer);
                String nonce = LoginModuleUtils.generateUuid();
                headers.add(new LoginModuleUtils.NameValuePair("appid", appid));
                headers.add(new LoginModuleUtils.NameValuePair("nonce", nonce));

                List<LoginModuleUtils.NameValuePair> queryParams = new ArrayList<LoginModuleUtils.NameValuePair>();
                String sdkver = LoginModuleUtils.getSdkBuildNumber();
                queryParams.add(new LoginModuleUtils.NameValuePair("sdkver", sdkver));

                String rid = LoginModuleUtils.generateShortRandomId();

                String url = LoginModuleUtils.buildFullUrl(baseUrl, headers, queryParams, queryParams, rid);

                SdkLogger.logDebug(TAG, "appid", appid);
                SdkLogger.logDebug(TAG, "nonce", nonce);
                SdkLogger.logDebug(TAG, "sdkver", sdkver);

                SdkLogger.logDebug(TAG, "url", url);

                String serverReturn = ServerAgentWrap.fetch(mContainer, url);
                SdkLogger.logDebug(TAG, "serverRes: ", serverReturn);

                // The reply is checked with the same rid and url that built the request. A null
                // holder or a holder without JSON leaves ret at -1.
                ResponseHolder holder = LoginModuleUtils.checkRelationshipResult(TAG, mContainer, serverReturn, rid, url);
                if (null == holder || null == holder.json) {
                    return ret;
                }

                JSONObject json = holder.json;
                try {
                    // Missing fields fall back to -1 and "", so a reply without errno is treated
                    // as a failure.
                    ret.errno = json.optInt("errno", -1);
                    ret.errmsg = json.optString("errmsg", "");
                    // Only errno 0 together with a non-empty data.name moves on to step two.
                    // Otherwise ret keeps the errno and errmsg from the name request, and those
                    // are what the user sees.
                    if (ret.errno == 0) {
                        JSONObject data = json.getJSONObject("data");
                        ret.accountName = data.optString("name", "");
                        if (!TextUtils.isEmpty(ret.accountName)) {
                            final String name = ret.accountName;
                            // Step two registers the generated name with the password, the typed
                            // code ("" when the row is hidden) and the last verify token ("" when
                            // none has been fetched). It blocks this worker thread.
                            ResponseHolder holderRet = RegisterUtils.registerByName(mContainer, name, password, verifyCode[0], TextUtils.isEmpty(mVerifySC) ? "" : mVerifySC);
                            SdkLogger.logDebug(TAG, "register server return: ", holderRet);
                            // errno is replaced by the register status, and the password recorded,
                            // only when that reply has JSON. The success branch then has both
                            // credentials to log in with.
                            if (null != holderRet && null != holderRet.json) {
                                SdkLogger.logDebug(TAG, "register server return json: ", holderRet.json);
                                ret.errno = holderRet.status;
                                ret.password = password;
                                // A separate try keeps a failure in reading errmsg from throwing
                                // away the status already copied into ret.
                                try {
                                    ret.errmsg = holderRet.json.optString("errmsg", "");
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                    SdkLogger.logDebug(TAG, "parse register ret error: ", th);
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                    SdkLogger.logError(TAG, "parse genname ret error: ", th);
                }

                return ret;
            }

            @Override
            protected void onPostExecute(RegisterResult ret) {
                // Runs on the UI thread. Progress is hidden first, whatever the outcome.
                mManualLoginProgress.hide();
                switch (ret.errno) {
                    // Success: report it, then hand the generated name and the password to the
                    // login UI through loginGame.
                    case 0: {
                        LoginDasReporter2.report(mContainer, "随机账号密码注册成功", false, "", false, true, true);
                        loginGame(ret.accountName, ret.password);
                        break;
                    }
                    // These two codes report a failure with the flag false, reveal the code row (a
                    // no-op if it is already visible) and fetch a new picture. There is no break,
                    // so control falls through into default and the error tip is shown too.
                    case 5010:
                    case 5011: {
                        LoginDasReporter2.report(mContainer, "随机账号密码注册失败", false, ret.errno + "", false, true, true);
                        showVerifyCodeInputLayout();
                        updateVerifyCode();
                        //调起图形验证码，继续显示错误提示
                    }
                    default: {
                        // Skips a second failure report for 5010 and 5011, which arrive here by
                        // fall-through and were already reported above with a different flag.
                        if (5010 != ret.errno && 5011 != ret.errno) {
                            LoginDasReporter2.report(mContainer, "随机账号密码注册失败", true, ret.errno + "", false, true, true);
                        }
                        // The tip is the server message, or "注册失败" when it is empty, followed by
                        // the errno in full-width brackets. For example, errmsg "X" with errno
                        // 5010 shows "X（5010）".
                        String text = "注册失败";
                        if (!TextUtils.isEmpty(ret.errmsg)) {
                            text = ret.errmsg;
                        }
                        showTips(text + "（" + ret.errno + "）");
                        break;
                    }
                }
            }
        }.executeOnExecutor(DeviceUtils.threadPool);
    }

    /**
     * Removes the overlay and clears the field, so a second call in a row does nothing.
     */
    private void hideTips() {
        if (null != mTipsView) {
            this.removeView(mTipsView);
            mTipsView = null;
        }
    }

    //隐藏图形验证码区域
    private void hideVerifyCodeInputLayout() {
        // GONE means doRandomAccountRegister stops asking for a code. The password field gets the
        // done action back, and the last fetched bitmap is recycled and dropped.
        mVerifyLayout.setVisibility(View.GONE);
        mEditorPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        if (null != mVCBitmap && !mVCBitmap.isRecycled()) {
            mVCBitmap.recycle();
            mVCBitmap = null;
        }
    }

    private void invokeUserAgreementUI() {
        // Hides the keyboard before leaving. Then it builds an explicit intent for the container
        // activity in this app's own package, with function code 263, the contract title and the
        // orientation read from the launch intent.
        LoginModuleUtils.hideKeyboardWithFlagTwo(mContainer);
        String title = StringResources.getString(StringResources.StringKey.page_title_contract);
        boolean isPortrait = mIntent.getBooleanExtra("screen_orientation", true);
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isPortrait);
        intent.putExtra("function_code", 263);
        intent.setClassName(mContainer.getPackageName(), "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", title);
        // The agreement is passed inline as an HTML string under the URL extra. The flag set below
        // it tells the receiving page to load that extra as markup, not as an address.
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
                "<html xmlns=\"http://www.w3.org/TR/REC-html40\"><head><link rel=File-List href=\"ACME用户服务协议.files/filelist.xml\"></head>"
                + "<body lang=ZH-CN link=blue vlink=purple style='tab-interval:21.0pt;text-justify-trim:punctuation'><div class=WordSection1 style='layout-grid:15.6pt'>"
                + "<p style='line-height:18.0pt'><span style='font-size:9.0pt;color:#666666'>请务必认真阅读和理解本《用户服务协议》（以下简称《协议》）中规定的所有权利和限制。除非您接受本《协议》条款，否则您无权注册、登录或使用本协议所涉及的相关服务。您一旦注册、登录、使用或以任何方式使用本《协议》所涉及的相关服务的行为将视为对本《协议》的接受，即表示您同意接受本《协议》各项条款的约束。如果您不同意本《协议》中的条款，请不要注册、登录或使用本《协议》相关服务。本《协议》是用户与示例ACME科技有限公司（下称“示例<span lang=EN-US>ACME</span>”）之间的法律协议。<span lang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>1.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务内容</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>1.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>ACME</span><spanstyle='font-size:9.0pt;color:#666666'>为<span lang=EN-US>ACME</span>安全中心网站（网址：</span><spanlang=EN-US><a href=\"http://www.acme.example/\" target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.acme.example</span></a></span><span style='font-size:9.0pt;color:#666666'>，以下简称“<span lang=EN-US>ACME</span>”）的所有者及经营者，完全按照其发布的服务条款和操作规则提供基于互联网以及移动互联网的相关服务（以下简称“网络服务”）<spanlang=EN-US>ACME</span>网络服务的具体内容由<span lang=EN-US>ACME</span>根据实际情况提供，包括但不限于我的<spanlang=EN-US>ACME</span>等。<span class=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>1.2</span>您一旦注册成功成为用户，您将得到一个密码和账号，您需要对自己在帐户中的所有活动和事件负全责。如果由于您的过失导致您的账号和密码脱离您的控制，则由此导致的针对您、<spanlang=EN-US>ACME</span>或任何第三方造成的损害，您将承担全部责任。<span lang=EN-US><br>1.3</span>用户理解并接受，示例<span lang=EN-US>ACME</span>仅提供相关的网络服务，除此之外与相关网络服务有关的设备（如个人电脑、手机、及其它与接入互联网或移动互联网有关的装置）及所需的费用（如为接入互联网而支付的电话费及上网费、为使用移动网而支付的手机费）均应由用户自行负担。<spanlang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>2.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>用户使用规则</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>2.1</span><span style='font-size:9.0pt;color:#666666'>用户在申请<span class=GramE>使用示例</span><spanlang=EN-US>ACME</span>网络服务时，必须<span class=GramE>向示例</span><span lang=EN-US>ACME</span>提供准确的个人资料，如个人资料有任何变动，必须及时更新。因用户提供个人资料不准确、不真实而引发的一切后果由用户承担。<spanlang=EN-US><br>2.2</span>用户不应将其<span class=GramE>账号</span>、密码转让、出借或以任何脱离用户控制的形式交由他人使用。如用户发现其<spanclass=GramE>账号</span>遭他人非法使用，应立即<span class=GramE>通知示例</span><span lang=EN-US>ACME</span>。因黑客行为或用户的保管疏忽导致<spanclass=GramE>账号</span>、密码遭他人非法使用，<span class=GramE>示例</span><span lang=EN-US>ACME</span>不承担任何责任。<spanlang=EN-US><br>2.3</span>用户应当为自身注册<span class=GramE>帐户</span>下的一切行为负责，因用户行为而导致的用户自身或其它任何第三方的任何损失或损害，<spanclass=GramE>示例</span><span lang=EN-US>ACME</span>不承担责任。<span lang=EN-US><br>2.4</span>用户理解并接受我<span class=GramE>喜欢网</span>提供的服务中可能包括广告，用户同意在使用过程中<spanclass=GramE>显示示例</span><span lang=EN-US>ACME</span>和第三<span class=GramE>方供应</span>商、合作伙伴提供的广告。<spanlang=EN-US><br>2.5</span>用户在<span class=GramE>使用示例</span><span lang=EN-US>ACME</span>网络服务过程中，必须遵循以下原则：<spanlang=EN-US><br>2.5.1</span>遵守中国有关的法律和法规；<span lang=EN-US><br>2.5.2</span>遵守所有与网络服务有关的网络协议、规定和程序；<span lang=EN-US><br>2.5.3</span>不得为任何非法目的而使用网络服务系统；<span lang=EN-US><br>2.5.4</span>不得<span class=GramE>利用示例</span><span lang=EN-US>ACME</span>网络服务系统进行任何可能对互联网或移动<spanclass=GramE>网正常</span>运转造成不利影响的行为；<span lang=EN-US><br>2.5.5</span>不得<span class=GramE>利用示例</span><span lang=EN-US>ACME</span>提供的网络服务上传、展示或传播任何虚假的、骚扰性的、中伤他人的、辱骂性的、恐吓性的、庸俗淫秽的或其它任何非法的信息资料；<spanlang=EN-US><br>2.5.6</span>不得<span class=GramE>侵犯示例</span><span lang=EN-US>ACME</span>和其它任何第三方的专利权、著作权、商标权、名誉权或其它任何合法权益；<spanlang=EN-US><br>2.5.7</span>不得<span class=GramE>利用示例</span><span lang=EN-US>ACME</span>网络服务系统进行任何<spanclass=GramE>不利于示例</span><span lang=EN-US>ACME</span>的行为；<span lang=EN-US><br>2.5.8</span>如发现任何非法使用用户<span class=GramE>账号</span>或<span class=GramE>账号</span>出现安全漏洞的情况，应立即<spanclass=GramE>通告示例</span><span lang=EN-US>ACME</span>。<span lang=EN-US><br>2.6</span>如用户在使用网络服务时违反任何上述规定，<span class=GramE>示例</span><span lang=EN-US>ACME</span>或其授权的人有权要求用户改正或直接采取一切必要的措施（包括但不限于更改或删除用户收藏的内容等、暂停或终止用户使用网络服务的权利）以减轻用户不当行为造成的影响。<spanlang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>3.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>服务变更、中断或终止</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>3.1</span><span style='font-size:9.0pt;color:#666666'>鉴于网络服务的特殊性，用户<spanclass=GramE>同意示例</span><span lang=EN-US>ACME</span>有权根据业务发展情况随时变更、中断或终止部分或全部的网络服务而无需通知用户，也无需对任何用户或任何第三方承担任何责任；<spanlang=EN-US><br>3.2</span>用户理解，<span class=GramE>示例</span><span lang=EN-US>ACME</span>需要定期或不定期地对提供网络服务的平台（如互联网网站、移动网络等）或相关的设备进行检修或者维护，如因此类情况而造成网络服务在合理时间内的中断，<spanclass=GramE>示例</span><span lang=EN-US>ACME</span>无需为此承担任何责任，<span class=GramE>但示例</span><spanlang=EN-US>ACME</span>应尽可能事先进行通告。<span class=apple-converted-space><spanlang=EN-US>&nbsp;</span></span><span lang=EN-US><br>3.3</span>如发生下列任何一种情形，<span class=GramE>示例</span><span lang=EN-US>ACME</span>有权随时中断或终止向用户提供本《协议》项下的网络服务（包括收费网络服务）而无需对用户或任何第三方承担任何责任：<spanlang=EN-US><br>3.3.1</span>用户提供的个人资料不真实；<span lang=EN-US><br>3.3.2</span>用户违反本《协议》中规定的使用规则。<span lang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>4.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>知识产权</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>4.1 ACME</span><span style='font-size:9.0pt;color:#666666'>提供的网络服务中包含的任何文本、图片、图形、音频和<spanlang=EN-US>/</span>或视频资料均受版权、商标和<span lang=EN-US>/</span>或其它财产所有权法律的保护，未经相关权利人同意，上述资料均不得用于任何商业目的。<spanlang=EN-US><br>4.2 ACME</span>为提供网络服务而使用的任何软件（包括但不限于软件中所含的任何<span class=GramE>图象</span>、照片、动画、录像、录音、音乐、文字和附加程序、随附的帮助材料）的一切权利均属于该软件的著作权人，未经该软件的著作权人许可，用户不得对该软件进行反向工程（<spanlang=EN-US>reverse engineer</span>）、反向编译（<span lang=EN-US>decompile</span>）或反汇编（<spanlang=EN-US>disassemble</span>）。<span lang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>5.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>隐私保护</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>5.1</span><span style='font-size:9.0pt;color:#666666'>保护用户隐私<span class=GramE>是示例</span><spanlang=EN-US>ACME</span>的一项基本政策，<span class=GramE>示例</span><span lang=EN-US>ACME</span>保证不对外公开或向第三方提供单个用户的注册资料及用户在使用网络服务时存储<spanclass=GramE>在示例</span><span lang=EN-US>ACME</span>的非公开内容，但下列情况除外：<spanlang=EN-US><br>5.1.1</span>事先获得用户的明确授权；<span lang=EN-US><br>5.1.2</span>根据有关的法律法规要求；<span lang=EN-US><br>5.1.3</span>按照相关政府主管部门的要求；<span lang=EN-US><br>5.1.4</span>为维护社会公众的利益；<span lang=EN-US><br>5.1.5</span>为<span class=GramE>维护示例</span><span lang=EN-US>ACME</span>的合法权益。<spanlang=EN-US><br>5.2</span><span class=GramE>示例</span><span lang=EN-US>ACME</span>可能会与第三方合作向用户提供相关的网络服务，在此情况下，如该第三方同意承担<spanclass=GramE>与示例</span><span lang=EN-US>ACME</span>同等的保护用户隐私的责任，<spanclass=GramE>则示例</span><span lang=EN-US>ACME</span>有权将用户的注册资料等提供给该第三方。<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.3</span>在不透露单个用户隐私资料的前提下，<span class=GramE>示例</span><span lang=EN-US>ACME</span>有权对整个用户数据库进行分析并对用户数据库进行商业上的利用。<spanclass=apple-converted-space><span lang=EN-US>&nbsp;</span></span><spanlang=EN-US><br>5.4</span><span class=GramE>示例</span><span lang=EN-US>ACME</span>制定了以下四项隐私权保护原则，指导我们如何来处理产品中涉及到用户隐私权和用户信息等方面的问题：<spanlang=EN-US><br></span>（<span lang=EN-US>1</span>） 利用我们收集的信息为用户提供有价值的产品和服务。<span lang=EN-US><br></span>（<span lang=EN-US>2</span>） 开发符合隐私权标准和隐私权惯例的产品。<span lang=EN-US><br></span>（<span lang=EN-US>3</span>） 将个人信息的收集透明化，并由权威第三方监督。<span lang=EN-US><br></span>（<span lang=EN-US>4</span>） 尽最大的努力保护我们掌握的信息。<span lang=EN-US><br></span>您可<span class=GramE>通过示例</span><span lang=EN-US>ACME</span>安全中心网站查看我们有关隐私保护的详细内容，网址为：</span><spanlang=EN-US><a href=\"http://www.acme.example/privacy/index.html\" target=\"_blank\"><spanstyle='font-size:9.0pt;color:#000099'>http://www.acme.example/privacy/index.html</span></a></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><o:p></o:p></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>6.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>免责声明</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>6.1</span><span class=GramE><span style='font-size:9.0pt;color:#666666'>示例</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'>ACME</span><span class=GramE><spanstyle='font-size:9.0pt;color:#666666'>不</span></span><span style='font-size:9.0pt;color:#666666'>担保网络服务一定能满足用户的要求，也<span class=GramE>不</span>担保网络服务不会中断，对网络服务的及时性、安全性、准确性也都不作担保。<spanlang=EN-US><br>6.2</span><span class=GramE>示例</span><span lang=EN-US>ACME</span>不保证为向用户提供便利而设置的外部链接的准确性和完整性，同时，对于该等外部链接指向的<spanclass=GramE>不由示例</span><span lang=EN-US>ACME</span>实际控制的任何网页上的内容，<spanclass=GramE>示例</span><span lang=EN-US>ACME</span>不承担任何责任。<span lang=EN-US><br>6.3</span>对于因电信系统或互联网网络故障、计算机故障或病毒、信息损坏或丢失、计算机系统问题或其它任何不可抗力原因而产生损失，<spanclass=GramE>示例</span><span lang=EN-US>ACME</span>不承担任何责任，但将尽力减少因此而给用户造成的损失和影响。<spanlang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>7.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>法律及争议解决</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>7.1</span><span style='font-size:9.0pt;color:#666666'>本协议适用中华人民共和国法律。<spanlang=EN-US><br>7.2</span>因本协议引起的或与本协议有关的任何争议，各方应友好协商解决；协商不成的，任何一方均可将有关争议提交至北京仲裁委员会并按照其届时有效的仲裁规则仲裁；仲裁裁决是终局的，对各方均有约束力。<spanlang=EN-US><o:p></o:p></span></span></p>"
                + "<p style='line-height:18.0pt'><strong><span lang=EN-US style='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>8.</span></strong><strong><spanstyle='font-size:9.0pt;font-family:宋体;mso-bidi-font-family:宋体;color:#666666'>其它条款</span></strong><spanclass=apple-converted-space><span lang=EN-US style='font-size:9.0pt;color:#666666'>&nbsp;</span></span><spanlang=EN-US style='font-size:9.0pt;color:#666666'><br>8.1</span><span style='font-size:9.0pt;color:#666666'>如果本协议中的任何条款无论因何种原因完全或部分无效或不具有执行力，或违反任何适用的法律，则该条款被视为删除，但本协议的其余条款仍应有<spanclass=GramE>效</span>并且有约束力。<span lang=EN-US><br>8.2</span><span class=GramE>示例</span><span lang=EN-US>ACME</span>有权随时根据有关法律、法规的变化以及公司经营状况和经营策略的调整等修改本协议，而无需另行单独通知用户。修改后的协议会在<spanlang=EN-US>ACME</span>安全中心网站（</span><span lang=EN-US><a href=\"http://www.acme.example/\"target=\"_blank\"><span style='font-size:9.0pt;color:#000099'>www.acme.example</span></a></span><spanstyle='font-size:9.0pt;color:#666666'>）上公布。用户可随时通过<span lang=EN-US>ACME</span>安全中心网站浏览最新服务协议条款。当发生有关争议时，以最新的协议文本为准。如果不<spanclass=GramE>同意示例<span lang=EN-US>ACME</span>对</span>本协议相关条款所做的修改，用户有权停止使用网络服务。如果用户继续使用网络服务，则视为用户<spanclass=GramE>接受示例<span lang=EN-US>ACME</span>对</span>本协议相关条款所做的修改。<spanlang=EN-US><br>8.3</span><span class=GramE>示例</span><span lang=EN-US>ACME</span>在法律允许最大范围对本协议拥有解释权与修改权。<spanlang=EN-US><o:p></o:p></span></span></p>"
                + "<p class=MsoNormal><span lang=EN-US><o:p>&nbsp;</o:p></span></p></div></body></html>");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", true); // 添加参数判断是否加载UrlData
        intent.putExtra("is_in_sdk_call", true);
        // Starts the agreement page on top. This view and what the user has typed stay as they
        // are.
        mContainer.startActivity(intent);
    }

    /**
     * Puts the generated name, the password, login type "1" and the random-account flag into a
     * map, and asks the login UI to switch to screen 2 with it.
     */
    private void loginGame(String name, String pwd) {
        SdkLogger.logVerbose("dev", "random name:" + name);
        SdkLogger.logDebug(TAG, "loginGame entry!");

        HashMap<String, String> result = new HashMap<String, String>();
        result.put("login_name", name);
        result.put("login_pwd", pwd);
        result.put("login_type", "1");
        result.put("login_random_account", "true");
        mLoginUi.switchUi(2, result);

        SdkLogger.logVerbose("dev", "random login success...");

        HashMap<String, String> data = new HashMap<String, String>();
        data.put("login_type", "random");
        data.put("login_from_type", "8");
    }

    /**
     * Goes to the same screen 2 as a successful login, but passes null, so no credentials travel
     * with it.
     */
    private void onBackClick() {
        mLoginUi.switchUi(2, null);
    }

    /**
     * One listener serves the back arrow and the register button, and picks the action by
     * comparing the clicked view with each field.
     */
    private View.OnClickListener mOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBtnLT == v) {
                onBackClick();
            }
            else if (mRegisterButton == v) {
                doRandomAccountRegister();
                SdkLogger.logVerbose("dev", "quick btn click...");
                // Reported after doRandomAccountRegister returns, so the event is recorded on
                // every tap, including taps stopped by a check.
                StatReporter.reportEvent(mContainer, "360sdk_login_account_login_click_quick");
            }
        }
    };

    /**
     * Adds a full-size FrameLayout as the last child so the tip draws above everything. The tip is
     * laid out invisible first; a posted runnable then reads its height and sets the top padding
     * so the tip's bottom edge lands at tipTop.
     */
    private void showTips(String tips) {
        hideTips();
        final FrameLayout container = new FrameLayout(mContainer);
        addView(container, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        ));

        // tipTop is the password row's top inside the column, plus the column's own top, plus 10
        // dp. For example, a row top of 120 px, a column top of 45 px and 10 dp of 30 px give 195
        // px. Before layout both tops are 0, and tipTop is just the 10 dp.
        final int tipTop = mPasswordInputLayout.getTop() + mMainLayout.getTop() + DeviceUtils.dpToPx(mContainer, 10);
        final TextView tipTV = new TextView(mContainer);
        tipTV.setText(tips);
        tipTV.setTextColor(Color.parseColor("#e46052"));
        ResourceLoader.getInstance(mContainer).setViewBackground(
                tipTV,
                -1073741501
        );
        tipTV.setPadding(4, 0, 4, 0);
        tipTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
        tipTV.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(tipTV, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        // Kept invisible until the padding is set, so the tip never shows for a frame at the
        // overlay's top-left corner.
        tipTV.setVisibility(View.INVISIBLE);
        tipTV.post(new Runnable() {
            @Override
            public void run() {
                // Padding is tipTop minus the tip's height. In the example above, a 40 px tip gets
                // 155 px of padding, so its bottom sits at 195. A tip taller than tipTop is
                // clamped to 0 and pinned to the top.
                int padding = tipTop - tipTV.getHeight();
                if (padding < 0) {
                    padding = 0;
                }
                container.setPadding(
                        DeviceUtils.dpToPx(mContainer, 16),
                        padding,
                        DeviceUtils.dpToPx(mContainer, 16),
                        0
                );
                tipTV.setVisibility(View.VISIBLE);
            }
        });
        // Stored right away, so hideTips can remove the overlay even before the posted runnable
        // has run.
        mTipsView = container;
    }

    //显示图形验证码区域
    private void showVerifyCodeInputLayout() {
        // Returning early when the row is already visible means a repeated 5010/5011 only fetches
        // a new picture and does not set the IME actions again.
        if (mVerifyLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        mVerifyLayout.setVisibility(View.VISIBLE);
        // While both fields are showing, the keyboard action on the password field moves to the
        // code field, and the code field's done action submits.
        mEditorPassword.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
        mVerifyCodeInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
    }

    //刷新验证码图像
    private void updateVerifyCode() {
        // Uses the activity's own launch intent, not mIntent. The result callback reads the
        // content string and changes nothing when it is empty.
        GetVerifyTask task = new GetVerifyTask(mContainer, mContainer.getIntent());
        task.startTask(new BaseTaskTermination() {
            @Override
            public void onTerminated(String result, Context context) {
                super.onTerminated(result, context);

                String content = getContentString();
                if (TextUtils.isEmpty(content)) {
                    return;
                }
                try {
                    JSONObject jData = new JSONObject(content);
                    // The token is stored before the image is decoded. Any exception in parsing or
                    // decoding is caught and printed, and the shown bitmap is left as it was.
                    mVerifySC = jData.optString("sc", "");
                    String bitmapContent = jData.optString("bitmap");
                    byte[] aData = Base64.decode(bitmapContent, 23);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(aData, 0, aData.length);
                    // The new bitmap is set on the view before the old one is recycled, so the
                    // view never draws a recycled bitmap.
                    mVerifyCodeImage.setImageBitmap(bitmap);
                    if (null != mVCBitmap && !mVCBitmap.isRecycled()) {
                        mVCBitmap.recycle();
                    }
                    mVCBitmap = bitmap;
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
        });
    }

    public void destroy() {
        // Only acts while a live verify bitmap exists. It first puts the placeholder image back,
        // so the view stops referring to the bitmap, and then recycles it.
        if (null != mVCBitmap && !mVCBitmap.isRecycled()) {
            ResourceLoader.getInstance(mContainer).setImageResource(
                    mVerifyCodeImage,
                    1073742096
            );
            mVCBitmap.recycle();
            mVCBitmap = null;
        }
    }

    @Override
    public void hide() {
        // Only changes visibility. Typed text, tips and verify state stay for restoreShow.
        this.setVisibility(View.GONE);
    }

    public boolean isManualLoginShowProgress() {
        // Returns false while no progress indicator has been set.
        if (mManualLoginProgress != null) {
            return mManualLoginProgress.isShow();
        }
        return false;
    }

    @Override
    public void restoreShow() {
        this.setVisibility(View.VISIBLE);
    }

    public void setManualLoginProgress(ManualLoginProgress mProgress) {
        mManualLoginProgress = mProgress;
    }

    public void show(Map<String, String> parames) {
        // Focus is requested and the keyboard asked for before the view becomes visible. The focus
        // listener also forces the keyboard when the field gains focus.
        mEditorPassword.requestFocus();
        LoginModuleUtils.showSoftInput(mContainer, mEditorPassword);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Carries the outcome from the background thread to onPostExecute. errno -1 means no server
     * errno was parsed, and password is set only once the register reply has JSON.
     */
    private static class RegisterResult {
        public int errno = -1;
        public String errmsg;
        public String accountName;
        public String password;
    }
}
