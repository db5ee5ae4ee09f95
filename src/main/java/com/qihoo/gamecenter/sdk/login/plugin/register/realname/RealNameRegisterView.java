/*
 * Builds a real-name verification form in code inside a FrameLayout. The form has a title area,
 * with or without a close button, a description, name and ID-number input rows, a submit button,
 * phone-binding controls and a switch-account link. On submit, goToPlay checks both fields with
 * isNameInvalid and isIDCardInvalid. It shows an error bubble above the first failing row through
 * showTips, and passes only valid input to the OperationListener the host sets. Which groups are
 * visible is chosen by updateShowView, which posts a message to RealNameRegisterHandler; its
 * handleMessage then calls updateRealNameView. Only the three-argument constructor builds the
 * views; the other leaves every field null.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.login.session2.IdCardValidator;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogDrawables;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

public class RealNameRegisterView extends FrameLayout {
    private static final String TAG = "RealNameRegisterView";
    public static final String TO_START_GAME = "to_start_game";
    /**
     * Sent as the page_url extra by goBindPhoneWebview.
     */
    private static final String PHONE_TOBINDPHONE_URL = "https://account.example/security/bindmobilewap?client=app";
    /**
     * Bounds checked by isNameInvalid: a name of 1 to 1024 characters passes, so 1025 characters
     * fails.
     */
    private static final int NAME_CONTENT_MIN_LENGTH = 1;
    private static final int NAME_CONTENT_MAX_LENGTH = 1024;

    /**
     * Message codes handled by RealNameRegisterHandler: 104 and 105 show the name and ID error
     * tips, while 111 to 113 choose which groups updateRealNameView shows.
     */
    private static final int NAME_HANDLER_FLAG = 104;
    private static final int ID_CARD_HANDLER_FLAG = 105;
    private static final int PHONE_IDCARD_SHOW = 111;
    private static final int PHONE_ONLY_SHOW = 112;
    private static final int IDCARD_ONLY_SHOW = 113;
    /**
     * Applied as a LengthFilter on the ID editor, so typed or pasted text longer than 18
     * characters is cut to 18.
     */
    private static final int ID_CARD_CONTENT_MAX_LENGTH = 18;
    /**
     * Set by casting the constructor's context, so a context that is not an Activity throws
     * ClassCastException there.
     */
    private Activity mContainer;
    private LinearLayout mRootContainer;
    private View mDescriptView ;
    private CustEditText mEditorName;
    /**
     * The error bubble currently shown, or null. showTips removes any previous bubble first, so at
     * most one is ever in mTipsLayer.
     */
    private View mTipsView;
    /**
     * Stacks the form and the error bubble in one frame, so bubble padding can be computed from
     * the form rows' top positions.
     */
    private FrameLayout mTipsLayer;
    private CustEditText mEditorIDCard;
    /**
     * The two input rows, used as anchors so showTips can place a bubble just above the failing
     * row.
     */
    private View mRefIDCardBox;
    private View mRefNameBox;
    private CustButton regBtn;
    private ResourceLoader mResource;
    private RealNameRegisterMainLayout.CloseListener mCloselistener;
    /**
     * True builds the title with a close button. False builds a plain title and lets the
     * switch-account link show when mFrom is "pay_before".
     */
    private boolean nIsCloseShow = true;
    /**
     * Source tag compared with "pay_before" and "login_after", and passed back through queryFcm
     * after phone binding.
     */
    private String mFrom = "";
    private RealNameRegisterMainLayout.OperationListener mOperationListener;
    private LinearLayout mBindPhoneView;
    private LinearLayout mSwitchAccountButtomView;
    /**
     * Last values given to updateShowView.
     */
    private boolean mIsHideBindPhone = true;
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * this view; that is where handleMessage later runs.
     */
    private Handler mHandler = new RealNameRegisterHandler(this);
    /**
     * Spacer row between the ID row and the submit button, shown and hidden together with the
     * form.
     */
    private LinearLayout emptyNoView;
    private boolean mIsShowIdcard = true;
    /**
     * Bottom bind-phone button, shown only in the PHONE_IDCARD_SHOW layout.
     */
    private CustButton mBindPhoneButtomView;

    public RealNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The order matters: the fields are set first, then initialize loads mResource, then initUI
     * builds the views, and every one of those steps reads mContainer, nIsCloseShow or mFrom.
     */
    public RealNameRegisterView(Context context, boolean isCloseShow, String from) {
        super(context);
        mContainer = (Activity) context;
        nIsCloseShow = isCloseShow;
        mFrom = from;
        initialize();
        initUI();
    }

    /**
     * 点击开始游戏
     */
    private void goToPlay() {
        // Both values are read before any check, so one click tests the current text of both
        // editors.
        String idcard = mEditorIDCard.getText().toString();
        String name = mEditorName.getText().toString();
        //名字和身份证号都没填
        if(TextUtils.isEmpty(name) && TextUtils.isEmpty(idcard)) {
            // When both fields are empty, the tip appears only if a listener is set; without one,
            // the click does nothing.
            if (mOperationListener != null) {
                mEditorName.requestFocus();
                showTips(StringResources.getString(StringKey.real_name_reg_name_input_right_name), mRefNameBox);
            }
        } else {
            //判断name是否符合要求
            if (isNameInvalid(name)) {
                mEditorName.requestFocus();
                showTips(StringResources.getString(StringKey.real_name_reg_name_input_right_name), mRefNameBox);
            }
            else if (isIDCardInvalid(idcard)) {
                mEditorIDCard.requestFocus();
                showTips(StringResources.getString(StringKey.real_name_reg_id_number_input_right_number), mRefIDCardBox);
            }
            else {
                // Reached only when both checks pass. With no listener set, valid input is dropped
                // silently.
                if (mOperationListener != null) {
                    // The third argument is false here, while setOperationListener passes true
                    // with the hint strings.
                    mOperationListener.submitRealName(name, idcard, false);
                }
            }
        }

    }

    /**
     * 初始化UI
     */
    private void initUI() {

        // Background for the whole view, taken from the resource loader by id.
        mResource.setViewBackground(this, 201326926);

        // A ScrollView lets the form scroll when it is taller than the space it gets. Fading edges
        // and the scroll bar are turned off.
        ScrollView scrollLayout = new ScrollView(mContainer);
        scrollLayout.setFadingEdgeLength(0);
        scrollLayout.setVerticalScrollBarEnabled(false);
        addView(scrollLayout);

        // ScrollView takes a single child, so the tip layer wraps the root container and both
        // scroll together.
        mTipsLayer = new FrameLayout(mContainer);
        scrollLayout.addView(mTipsLayer);

        // Used later for the spacer row emptyViewNo, giving it 5dp above and below.
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 5.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));
        mRootContainer = new LinearLayout(mContainer);
        mRootContainer.setOrientation(LinearLayout.VERTICAL);
        mRootContainer.setPadding(DeviceUtils.dpToPx(mContainer, 20.00f), DeviceUtils.dpToPx(mContainer, 0.00f), DeviceUtils.dpToPx(mContainer, 20.00f), DeviceUtils.dpToPx(mContainer, 24.00f));
        mTipsLayer.addView(mRootContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // One LayoutParams instance is shared by both input rows, each 40dp tall with 5dp margins,
        // so changing it changes both rows.
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 40.00f));
        editLayoutParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 5.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));

        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        logoParams.topMargin = DeviceUtils.dpToPx(mContainer, 5.0f);

        //判断是否需要多加一行关闭按钮
        if (nIsCloseShow) {
            mRootContainer.addView(initLogoParentView());
            mDescriptView = initRealNameRegDescription();
            mRootContainer.addView(mDescriptView, logoParams);
        } else {
            mRootContainer.addView(initLogoTip());
            mDescriptView = initRealNameRegDescription();
            mRootContainer.addView(mDescriptView);
        }
        //姓名输入栏
        LinearLayout refName = new LinearLayout(mContainer);
        mRefNameBox = refName;
        // A width of 0 with weight 1 lets the editor fill the space between the label and the
        // clear icon. The same instance is reused for the ID editor.
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        editParams.weight = 1;
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        refName.setOrientation(LinearLayout.HORIZONTAL);
        refName.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        refName.setPadding(DeviceUtils.dpToPx(mContainer, 5.00f), DeviceUtils.dpToPx(mContainer, 4.00f), DeviceUtils.dpToPx(mContainer, 8.00f), DeviceUtils.dpToPx(mContainer, 2.00f));
        refName.setGravity(Gravity.CENTER_VERTICAL);
        mRootContainer.addView(refName, editLayoutParams);
        TextView tipName = new TextView(mContainer);
        tipName.setTextColor(Color.BLACK);
        tipName.setText(StringResources.getString(StringKey.real_name_reg_name_tip));
        tipName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        refName.addView(tipName, tipParams);
        mEditorName = new CustEditText(mContainer);
        mEditorName.setTextColor(Color.BLACK);
        mEditorName.setSingleLine(true);
        mEditorName.setHintTextColor(Color.LTGRAY);
        mEditorName.setHint(StringResources.getString(StringKey.real_name_reg_name_hint));
        mEditorName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        mEditorName.setBackgroundColor(Color.TRANSPARENT);
        mEditorName.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditorName.setPadding(DeviceUtils.dpToPx(mContainer, 10.00f), 0, 0, 0);
        mEditorName.enableSetFocusChangeListener();
        mEditorName.confirmEnableSetFocus();
        mEditorName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean isFocused) {
                // When the editor gains focus, the window is set to show the soft keyboard and it
                // is shown at once. imm may be null, so it is checked first.
                if (isFocused) {
                    //设置软键盘为自动弹出模式
                    mContainer.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    InputMethodManager imm = (InputMethodManager) mContainer.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.showSoftInput(mEditorName, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        refName.addView(mEditorName, editParams);
        //删除按钮
        final ImageView clndelBtn = new ImageView(mContainer);
        mResource.setImageResource(clndelBtn, 1073741926);
        clndelBtn.setVisibility(View.GONE);
        clndelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditorName.setText("");
            }
        });
        LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 20.00f), DeviceUtils.dpToPx(mContainer, 20.00f));
        refName.addView(clndelBtn, closeBtnParams);
        mEditorName.enableAddTextWatcher();
        mEditorName.confirmEnableAdd();
        mEditorName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                SdkLogger.logDebug(TAG, "onTextChanged,current string is " + s);
                // Any edit cancels a pending delayed name tip, so a tip queued for older text
                // cannot appear after the user types.
                mHandler.removeMessages(NAME_HANDLER_FLAG);
                // Emptying the field hides the clear icon and any tip, so the user is not shown an
                // error while there is nothing to correct.
                if(TextUtils.isEmpty(s)) {
                    clndelBtn.setVisibility(GONE);
                    hideTips();
                } else {
                    clndelBtn.setVisibility(VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The tip is removed only once the name passes. An invalid non-empty name leaves
                // an existing tip in place.
                if(!isNameInvalid(String.valueOf(s))) {
                    mHandler.removeMessages(NAME_HANDLER_FLAG);
                    hideTips();
                }
            }
        });

        LinearLayout refIdCard = new LinearLayout(mContainer);
        mRefIDCardBox = refIdCard;
        refIdCard.setOrientation(LinearLayout.HORIZONTAL);
        refIdCard.setBackgroundDrawable(DialogDrawables.getInputBackground(mContainer));
        refIdCard.setPadding(DeviceUtils.dpToPx(mContainer, 5.00f), DeviceUtils.dpToPx(mContainer, 4.00f), DeviceUtils.dpToPx(mContainer, 8.00f), DeviceUtils.dpToPx(mContainer, 2.00f));
        refIdCard.setGravity(Gravity.CENTER_VERTICAL);
        mRootContainer.addView(refIdCard, editLayoutParams);
        TextView tipIdCard = new TextView(mContainer);
        tipIdCard.setTextColor(Color.BLACK);
        tipIdCard.setText(StringResources.getString(StringKey.real_name_reg_id_number_tip));
        tipIdCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        refIdCard.addView(tipIdCard, tipParams);
        //身份证输入框
        mEditorIDCard = new CustEditText(mContainer);
        mEditorIDCard.setTextColor(Color.BLACK);
        mEditorIDCard.setSingleLine(true);
        mEditorIDCard.setHintTextColor(Color.LTGRAY);
        mEditorIDCard.setHint(StringResources.getString(StringKey.real_name_reg_id_number_hint));
        mEditorIDCard.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.3f);
        mEditorIDCard.setBackgroundColor(Color.TRANSPARENT);
        mEditorIDCard.setInputType(InputType.TYPE_CLASS_TEXT);
        mEditorIDCard.setPadding(DeviceUtils.dpToPx(mContainer, 10.00f), 0, 0, 0);
        refIdCard.addView(mEditorIDCard, editParams);
        final ImageView clearImg = new ImageView(mContainer);
        // Same clear icon as the name row, with a white background.
        mResource.setImageResource(clearImg, 1073741926);
        clearImg.setBackgroundColor(Color.WHITE);
        clearImg.setVisibility(View.GONE);
        clearImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditorIDCard.setText("");
            }
        });
        refIdCard.addView(clearImg, new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 20.00f), DeviceUtils.dpToPx(mContainer, 20.00f)));
        // Set before the watcher is added, so the watcher only ever sees text of 18 characters or
        // fewer.
        InputFilter[] filters = {new InputFilter.LengthFilter(ID_CARD_CONTENT_MAX_LENGTH)};
        mEditorIDCard.setFilters(filters);
        mEditorIDCard.enableAddTextWatcher();
        mEditorIDCard.confirmEnableAdd();
        mEditorIDCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // 不记录身份证号本身
                SdkLogger.logDebug(TAG, "onTextChanged,current id number length is " + (s == null ? 0 : s.length()));
                mHandler.removeMessages(NAME_HANDLER_FLAG);
                if(TextUtils.isEmpty(s)) {
                    clearImg.setVisibility(GONE);
                    hideTips();
                } else {
                    clearImg.setVisibility(VISIBLE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                // The tip goes away only once IdCardValidator accepts the text, so a 17-character
                // partial number keeps it showing.
                if(!isIDCardInvalid(String.valueOf(s))) {
                    mHandler.removeMessages(ID_CARD_HANDLER_FLAG);
                    hideTips();
                }
            }
        });

        // Empty horizontal row that adds vertical space before the submit button. It is shown and
        // hidden by updateRealNameView.
        LinearLayout emptyViewNo = new LinearLayout(mContainer);
        emptyViewNo.setOrientation(LinearLayout.HORIZONTAL);
        emptyNoView = emptyViewNo;
        mRootContainer.addView(emptyViewNo, rootParams);
        //开始游戏按钮
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 40.00f));
        btnParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 5.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));
        btnParams.gravity = Gravity.CENTER;
        regBtn = new CustButton(mContainer);
        regBtn.setText(StringResources.getString(StringKey.real_name_reg_btn));
        regBtn.enableSetOnClickListener();
        regBtn.confirmEnableSet();
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network reachability is checked first. When offline, a toast is shown and no
                // validation runs.
                if (LoginModuleUtils.isNetworkReachable(mContainer)) {
                    goToPlay();
                } else {
                    ToastHelper.showShortToast(mContainer, StringResources.getString(StringKey.network_not_connected));
                }
            }
        });
        regBtn.setTextColor(Color.WHITE);
        regBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.00f);
        // Three state backgrounds by resource id; the second and third ids are the same.
        mResource.setViewBackgroundStates(regBtn, 201326986, 201326987, 201326987);
        mRootContainer.addView(regBtn, btnParams);

        LinearLayout.LayoutParams bindPhoneBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 40.00f));
        bindPhoneBtnParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 5.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));
        bindPhoneBtnParams.gravity = Gravity.CENTER;
        // Bottom bind button for the combined layout. Its click calls goBindPhoneWebview directly,
        // with no network check, unlike the button in initPhoneBindAndTitleCenter.
        CustButton bindPhoneBtn = new CustButton(mContainer);
        bindPhoneBtn.setText("绑定手机号认证");
        bindPhoneBtn.enableSetOnClickListener();
        bindPhoneBtn.confirmEnableSet();
        bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBindPhoneWebview(mContainer);
            }
        });
        bindPhoneBtn.setTextColor(Color.parseColor("#49BFF5"));
        bindPhoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.00f);
        mResource.setViewBackgroundStates(bindPhoneBtn, 201326970, 201326971, 201326971);
        mRootContainer.addView(bindPhoneBtn, bindPhoneBtnParams);
        mBindPhoneButtomView = bindPhoneBtn;
        // Hidden at build time, so the initial layout shows only the name and ID form until
        // updateShowView picks another.
        mBindPhoneButtomView.setVisibility(View.GONE);

        // Holds the phone-only panel from initPhoneBindAndTitleCenter. It starts hidden and is
        // shown only for PHONE_ONLY_SHOW.
        mBindPhoneView = new LinearLayout(mContainer);
        mBindPhoneView.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50.00f));
        bindParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 5.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));
        bindParams.gravity = Gravity.CENTER;
        mBindPhoneView.addView(initPhoneBindAndTitleCenter());
        mRootContainer.addView(mBindPhoneView);
        mBindPhoneView.setVisibility(View.GONE);

        LinearLayout switchtip = initSwitchAccountTip();
        mSwitchAccountButtomView = switchtip;
        mRootContainer.addView(switchtip);
        // The listener is on the whole right-aligned row, not just its text, so taps anywhere
        // across the row width switch accounts.
        mSwitchAccountButtomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOperationListener != null) {
                    mOperationListener.onSwitchAccounts();
                }
            }
        });
        // The link shows only when there is no close button and mFrom is "pay_before". In every
        // other case it stays GONE.
        if (!nIsCloseShow && mFrom.equals("pay_before")) {
            mSwitchAccountButtomView.setVisibility(View.VISIBLE);
        } else {
            mSwitchAccountButtomView.setVisibility(View.GONE);
        }
        //初始化状态
        initStates();
    }

    /**
     * A mFrom of "login_after" gets a fixed sentence; any other source gets the real_name_reg_tip
     * resource string.
     */
    private View initRealNameRegDescription() {
        TextView tipName = new TextView(mContainer);
        tipName.setPadding(0, 0, 0, DeviceUtils.dpToPx(mContainer, 5.f));
        if ("login_after".equals(mFrom)) {
            tipName.setText("根据国家规定，游戏用户需进行实名认证。");
        } else {
            tipName.setText(StringResources.getString(StringKey.real_name_reg_tip));
        }
        tipName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        tipName.setTextColor(Color.BLACK);
        return tipName;
    }

    /**
     * Returns a row with right gravity holding a small text label. initUI attaches the click
     * handler to this row.
     */
    private LinearLayout initSwitchAccountTip() {
        LinearLayout switLayout = new LinearLayout(mContainer);
        switLayout.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = DeviceUtils.dpToPx(mContainer, 10.00f);
        switLayout.setLayoutParams(tipParams);
        TextView switchTip = new TextView(mContainer);
        switchTip.setGravity(Gravity.CENTER);
        switchTip.setTextColor(0xFF333333);
        switchTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.00f);
        switchTip.setText("切换账号");
        switLayout.addView(switchTip);
        return switLayout;
    }

    /**
     * 标题提示语
     */
    private LinearLayout initLogoTip() {
        LinearLayout logoTip = new LinearLayout(mContainer);
        logoTip.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = DeviceUtils.dpToPx(mContainer, 14.00f);
        tipParams.bottomMargin = DeviceUtils.dpToPx(mContainer, 4.00f);
        logoTip.setLayoutParams(tipParams);
        ImageView ivTip = new ImageView(mContainer);
        int ivwh = DeviceUtils.dpToPx(mContainer, 18.00f);
        LayoutParams ivParams = new LayoutParams(ivwh, ivwh);
        ivTip.setLayoutParams(ivParams);
        ivTip.setScaleType(ImageView.ScaleType.FIT_XY);
        ivTip.setBackgroundDrawable(mResource.loadDrawable(1073742120));
        logoTip.addView(ivTip);
        ivTip.setVisibility(View.GONE);
        TextView switchTip = new TextView(mContainer);
        switchTip.setGravity(Gravity.CENTER);
        switchTip.setTextColor(0xFF333333);
        switchTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.00f);
        if (QhSdkToggle.getInstance().isDudai()) {
            switchTip.setText(StringResources.getString(StringKey.real_name_reg_logo_tip_dudai));
        } else {
            switchTip.setText(StringResources.getString(StringKey.real_name_reg_logo_tip_nodudai));
        }
        logoTip.addView(switchTip);
        return logoTip;
    }

    /**
     * 标题栏及关闭按钮
     */
    private RelativeLayout initLogoParentView() {
        RelativeLayout container = new RelativeLayout(mContainer);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(parentParams);
        //添加提示语
        LinearLayout logoTip = initLogoTip();
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        tipParams.topMargin = DeviceUtils.dpToPx(mContainer, 14.00f);
        tipParams.bottomMargin = DeviceUtils.dpToPx(mContainer, 14.00f);
        container.addView(logoTip, tipParams);
        //添加关闭按钮
        int ivwh = DeviceUtils.dpToPx(mContainer, 15.00f);
        int ivlayoutw = DeviceUtils.dpToPx(mContainer, 44.00f);
        ImageView ivClose = new ImageView(mContainer);
        ivClose.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ivClose.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mResource.setImageResource(ivClose, 67109257);
        // These params, 15dp wide and 44dp tall, replace the ones set on closeBtn below, because
        // addView applies the params passed to it.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ivwh, ivlayoutw);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        LinearLayout closeBtn = new LinearLayout(mContainer);
        closeBtn.setLayoutParams(new LinearLayout.LayoutParams(ivwh, ivwh, Gravity.CENTER));
        closeBtn.addView(ivClose);
        container.addView(closeBtn, closeParams);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloselistener != null) {
                    mCloselistener.close();
                }
            }
        });
        return container;
    }

    /**
     * Builds a centered row with a 10dp top margin and one 10dp text label.
     */
    private LinearLayout initPhoneBindTip () {
        LinearLayout bindLayout = new LinearLayout(mContainer);
        bindLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipParams.topMargin = DeviceUtils.dpToPx(mContainer, 10.00f);
        tipParams.gravity = Gravity.CENTER;
        bindLayout.setLayoutParams(tipParams);
        TextView phonebindTip = new TextView(mContainer);
        phonebindTip.setGravity(Gravity.CENTER);
        phonebindTip.setTextColor(0xFF333333);
        phonebindTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.00f);
        phonebindTip.setText("绑定手机号认证>");
        bindLayout.addView(phonebindTip);
        return bindLayout;
    }

    /**
     * Phone-only panel: a line-spaced description above a 40dp bind button. Either value of mFrom
     * gives the same text and a 10dp top margin.
     */
    private View initPhoneBindAndTitleCenter() {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout bindPhoneReg = new LinearLayout(mContainer);
        bindPhoneReg.setGravity(Gravity.CENTER_HORIZONTAL);
        bindPhoneReg.setLayoutParams(rootParams);
        bindPhoneReg.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams bindParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 40.00f));
        bindParams.setMargins(0, DeviceUtils.dpToPx(mContainer, 14.0f), 0, DeviceUtils.dpToPx(mContainer, 5.0f));
        bindParams.gravity = Gravity.CENTER;
        CustButton bindPhoneBtn = new CustButton(mContainer);
        bindPhoneBtn.setText("绑定手机号认证");
        bindPhoneBtn.enableSetOnClickListener();
        bindPhoneBtn.confirmEnableSet();
        bindPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 绑定手机号的话 要先判断网络是否连接
                if (LoginModuleUtils.isNetworkReachable(mContainer)) {
                    goBindPhoneWebview(mContainer);
                } else {
                    ToastHelper.showShortToast(mContainer, StringResources.getString(StringKey.network_not_connected));
                }
            }
        });
        bindPhoneBtn.setTextColor(Color.WHITE);
        bindPhoneBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.30f);
        mResource.setViewBackgroundStates(bindPhoneBtn, 201326986, 201326987, 201326987);

        LinearLayout.LayoutParams tiparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tiparams.leftMargin = DeviceUtils.dpToPx(mContainer, 5.0f);
        tiparams.rightMargin = DeviceUtils.dpToPx(mContainer, 3.0f);
        tiparams.gravity = Gravity.CENTER_VERTICAL;

        TextView tipName = new TextView(mContainer);
        if ("login_after".equals(mFrom)) {
            tipName.setText(StringResources.getString(StringKey.real_name_reg_tip));
            tiparams.topMargin = DeviceUtils.dpToPx(mContainer, 10.f);
        } else {
            tipName.setText(StringResources.getString(StringKey.real_name_reg_tip));
            tiparams.topMargin = DeviceUtils.dpToPx(mContainer, 10.f);
        }
        tipName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        tipName.setTextColor(Color.parseColor("#333333"));
        tipName.setIncludeFontPadding(false);
        tipName.setGravity(Gravity.CENTER_VERTICAL);
        //设置行间距
        tipName.setLineSpacing(DeviceUtils.dpToPx(mContainer, 2.0f), 1.2f);

        bindPhoneReg.addView(tipName, tiparams);
        bindPhoneReg.addView(bindPhoneBtn, bindParams);

        return bindPhoneReg;
    }

    /**
     * 跳转到绑定手机号界面
     */
    public void goBindPhoneWebview(final Activity activity) {
        Intent intent = new Intent();
        // 是否启动 activity 时添加 Intent.FLAG_ACTIVITY_NEW_TASK 标识
        if (!(activity instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("function_code", 2049);
        intent.putExtra("is_in_sdk_call", true);
        // 设置是否横屏
        intent.putExtra("screen_orientation", mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("page_url", PHONE_TOBINDPHONE_URL);
        // When the launched page finishes, queryFcm is called with mFrom if a listener is set. The
        // returned data string is not read.
        LoginModuleUtils.invokeSdkActivity(mContainer, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (mOperationListener != null) {
                    mOperationListener.queryFcm(mFrom);
                }
            }
        });

    }

    /**
     *   身份证是否有效性判断
     */
    private boolean isIDCardInvalid(String idcard) {
        // Returns true for empty text or text rejected by IdCardValidator, so a 15-character draft
        // of an 18-character number counts as invalid.
        if(TextUtils.isEmpty(idcard) || !IdCardValidator.isValidIdCard(idcard)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 姓名是否有效性判断
     */
    private boolean isNameInvalid(String name) {
        // The empty check already covers length 0, so the minimum check adds nothing at a minimum
        // of 1. For example, a one-character name passes, and so does a 1024-character one.
        if(TextUtils.isEmpty(name) || name.length() > NAME_CONTENT_MAX_LENGTH || name.length() < NAME_CONTENT_MIN_LENGTH) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否都为汉字
     */
    public static boolean isAllChinese(String str){
        if (str==null || "".equals(str.trim())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char chara = str.toCharArray()[i];
            if (chara < 0x4E00 || chara > 171941) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断是否都为汉字
     */
    public static boolean isAllChineseNew(String str){
        if (str==null || "".equals(str.trim())) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            String bb = str.substring(i,i+1);
            SdkLogger.logDebug("chinese-check", "bb字："+bb);
            boolean cc = Pattern.matches("[\u4E00-\u9FA5]", bb);
            if (!cc) {
                SdkLogger.logDebug("chinese-check", "非汉字："+bb);
                return cc;
            }
        }
        SdkLogger.logDebug("chinese-check", "汉字："+str);
        return true;
    }

    /**
     * 错误提示
     */
    private void showTips(String tips, View refView) {
        // Clears the old bubble first, so repeated submits never stack bubbles.
        if (mTipsView != null) {
            hideTips();
        }

        final FrameLayout showTipsView = new FrameLayout(mContainer);

        mTipsLayer.addView(showTipsView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // getTop is read when the method is called, relative to mRootContainer, which sits at the
        // origin of mTipsLayer, so it is also the row's offset within the tip layer.
        final int refTop = refView.getTop();
        final TextView textBox = new TextView(mContainer);
        textBox.setText(tips);
        textBox.setTextColor(Color.parseColor("#e46052"));
        mResource.setViewBackground(textBox, -1073741501);
        textBox.setPadding(DeviceUtils.dpToPx(mContainer, 10.0f), DeviceUtils.dpToPx(mContainer, 3.0f), DeviceUtils.dpToPx(mContainer, 10.0f), DeviceUtils.dpToPx(mContainer, 3f));
        textBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        showTipsView.addView(textBox, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The bubble stays invisible until the posted runnable runs after layout, when getHeight
        // is valid. Top padding refTop minus the height puts the bubble's bottom on the row's top.
        // For example, a row at 120px and a 40px bubble give padding 80, so the bubble spans 80 to
        // 120.
        textBox.setVisibility(INVISIBLE);
        textBox.post(new Runnable() {
            @Override
            public void run() {
                showTipsView.setPadding(DeviceUtils.dpToPx(mContainer, 30.0f), refTop - textBox.getHeight(),
                        DeviceUtils.dpToPx(mContainer, 30.0f), 0);
                textBox.setVisibility(VISIBLE);
            }
        });
        // Stored before the posted runnable runs, so a hideTips call in between still removes the
        // bubble.
        mTipsView = showTipsView;

    }

    /**
     * 隐藏错误提示
     */
    private void hideTips() {
        // Does nothing when no bubble is showing, so callers may call it freely.
        if (mTipsView != null) {
            mTipsLayer.removeView(mTipsView);
            mTipsView = null;
        }
    }

    private void initialize() {
        // Must run before initUI, because every resource lookup there goes through mResource.
        mResource = ResourceLoader.getInstance(mContainer);
    }

    public View getRefIDCardBox() {
        return mRefIDCardBox;
    }

    public View getRefNameBox() {
        return mRefNameBox;
    }

    /**
     * 清空界面信息
     */
    public void clearStates() {
        hideTips();
        mEditorIDCard.setText("");
        mEditorName.setText("");
        mEditorName.clearFocus();

    }

    public void initStates() {
        // Focusing the name editor fires its focus listener, which requests the soft keyboard.
        mEditorName.requestFocus();
    }

    public void setCloseListener(RealNameRegisterMainLayout.CloseListener listener) {
        mCloselistener = listener;
    }

    /**
     * As soon as a non-null listener is set, it is called with the two hint strings and true.
     */
    public void setOperationListener(RealNameRegisterMainLayout.OperationListener listener) {
        mOperationListener = listener;
        if (mOperationListener != null) {
            mOperationListener.submitRealName(StringResources.getString(StringKey.real_name_reg_name_hint),
                    StringResources.getString(StringKey.real_name_reg_id_number_hint), true);
        }
    }

    /**
     * 显示三个界面
     * @param isHideBindPhone 是否隐藏绑定手机号认证按钮
     * @param isShowIdcard 是否显示姓名和身份证
     */
    public void updateShowView(boolean isHideBindPhone, boolean isShowIdcard) {
        mIsHideBindPhone = isHideBindPhone;
        mIsShowIdcard = isShowIdcard;
        if (mHandler == null) {
            setVisibility(View.VISIBLE);
            return;
        }

        if (!isHideBindPhone && isShowIdcard) {
            mHandler.removeMessages(PHONE_IDCARD_SHOW);
            Message message = mHandler.obtainMessage(PHONE_IDCARD_SHOW);
            mHandler.sendMessage(message);
        } else if (isHideBindPhone && isShowIdcard){
            mHandler.removeMessages(IDCARD_ONLY_SHOW);
            Message message = mHandler.obtainMessage(IDCARD_ONLY_SHOW);
            mHandler.sendMessage(message);
        } else if (!isHideBindPhone && !isShowIdcard){
            mHandler.removeMessages(PHONE_ONLY_SHOW);
            Message message = mHandler.obtainMessage(PHONE_ONLY_SHOW);
            mHandler.sendMessage(message);
        } else {//其他情况显示姓名身份证认证的
            mHandler.removeMessages(IDCARD_ONLY_SHOW);
            Message message = mHandler.obtainMessage(IDCARD_ONLY_SHOW);
            mHandler.sendMessage(message);
        }

    }

    /**
     * The final branch matches IDCARD_ONLY_SHOW, so an unknown code falls back to the name and ID
     * form. Every path ends by making the whole view visible.
     */
    private void updateRealNameView(int msgFlag) {
        if (PHONE_IDCARD_SHOW == msgFlag) { //手机号、 姓名和身份证显示
            showView(mBindPhoneButtomView);
            showView(mRefNameBox);
            showView(mRefIDCardBox);
            showView(regBtn);
            showView(mDescriptView);
            showView(emptyNoView);
            hideView(mBindPhoneView);
        } else if (PHONE_ONLY_SHOW == msgFlag){
            showView(mBindPhoneView);
            hideView(mBindPhoneButtomView);
            // In phone-only mode the whole form and its description collapse, leaving only the
            // panel with its own description and button.
            hideView(mDescriptView);
            hideView(mRefNameBox);
            hideView(mRefIDCardBox);
            hideView(regBtn);
            hideView(emptyNoView);
        } else if (IDCARD_ONLY_SHOW == msgFlag){ //仅显示姓名和身份证
            showView(mRefNameBox);
            showView(mRefIDCardBox);
            showView(regBtn);
            showView(mDescriptView);
            showView(emptyNoView);
            hideView(mBindPhoneView);
            hideView(mBindPhoneButtomView);
        } else {
            showView(mRefNameBox);
            showView(mRefIDCardBox);
            showView(regBtn);
            showView(mDescriptView);
            showView(emptyNoView);
            hideView(mBindPhoneView);
            hideView(mBindPhoneButtomView);
        }
        setVisibility(View.VISIBLE);
    }

    /**
     * Skips null, so groups never built, such as in the AttributeSet constructor, are ignored.
     */
    private void showView (View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden groups take no space and the layout closes up.
     */
    private void hideView (View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the view through a WeakReference, so a queued message does not keep the view from
     * being garbage collected.
     */
    private static class RealNameRegisterHandler extends Handler {
        private WeakReference<RealNameRegisterView> viewRef;

        public RealNameRegisterHandler(RealNameRegisterView regist) {
            viewRef = new WeakReference<>(regist);
        }

        @Override
        public void handleMessage(Message msg) {
            // Looks up the view each time a message arrives. The delayed tips and the layout
            // switch all go through this one view.
            final RealNameRegisterView regView = viewRef.get();

            switch (msg.what) {
                case NAME_HANDLER_FLAG:
                    regView.showTips(StringResources.getString(
                             StringKey.real_name_reg_name_input_right_name), regView.getRefNameBox());
                    break;
                case ID_CARD_HANDLER_FLAG:
                    regView.showTips(StringResources.getString(
                             StringKey.real_name_reg_id_number_input_right_number), regView.getRefIDCardBox());
                    break;
                case PHONE_IDCARD_SHOW:
                case PHONE_ONLY_SHOW:
                case IDCARD_ONLY_SHOW: {
                    regView.updateRealNameView(msg.what);
                    break;
                }
                // Other codes are ignored.
                default:
                    break;
            }
        }
    }

}
