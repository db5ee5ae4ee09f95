/*
 * Runs the account-login screen. run() checks how login should start and may hand off to a partner
 * login or an offline layer and return. Otherwise it stores the launch state and installs the
 * inner LoginControl, whose lifecycle callbacks build the view tree and then route back presses
 * and child-activity results. Every screen change goes through switchUi: it creates the target
 * dialog on first use, records it as currentDialog, hides the others and stores an integer state
 * that the back handler later reads. run() must complete before onCreateControl, because the UI
 * builders read the activity, intent, landscape flag and resource loader that run() stores.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.GameCountUtils;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.resource.EventNames;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.BackgroundBitmapManager;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginLogic;
import com.qihoo.gamecenter.sdk.login.core.callback.CallbackHolder;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.login.session.AppStoreMinVerUpdater;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.InsdkVersion;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPwdViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginUi;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面层，负责各登录弹出框之间的切换
 */
public class LoginLayer implements LoginDasReporter.IntentRunner, LoginUi, LoginLogic.LoginStateCallback {

    private static final String TAG = "LoginLayer";

    /**
     * Launch intent stored by run(). Dialogs and LoginControl read extras from it, and
     * showLoginActivity copies its extras into the relaunch intent.
     */
    protected Intent intent;
    /**
     * Read from the intent in run() and passed to most dialog constructors and to the offline
     * toast helper.
     */
    private String insdkVersion;

    /**
     * Host activity, cast from the container in run(). It stays null when run() returns early
     * through the partner or offline paths.
     */
    private Activity activity;
    /**
     * Root content view. It holds the guardianship bar, rootLayout, both progress views, the shade
     * overlay and any open web page.
     */
    private ResizeRelativeLayout mainLayout;
    //重置密码弹出框
    private ResetPwdWithoutSmsCode resetPwdDialog;
    //随机账号登录弹出框
    private RandomAccountInputDialog randomAccountDialog;
    //登录widget弹出框
    private LoginInputDialog loginInputDialog;
    //登录进度条弹出框
    private AutoLoginProgress autoLoginProgress;
    //找回密码弹出框
    private FindPasswordDialog findPasswordDialog;
    //使用其他手机号注册弹出框
    private UseOtherPhoneNumRegDialog useOtherPhoneNumRegDialog;
    //短信找回密码弹出框
    private FindPasswordInputDlg findPasswordInputDialog;
    //注册需要等验证码的弹出框
    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;
    //设置密码弹出框
    private SetPasswordDialog setPasswordDialog;
    //通用白色带阴影弹出框，主要用来提示
    private WhiteDialogViewWithShade shadeDialog = null;
    /**
     * One progress overlay shared by the input dialogs through setManualLoginProgress. It must
     * exist before those dialogs are created, which setupUi ensures by calling initManualProgress
     * before switchUi. hideDialog hides it on every call, so any screen switch clears it.
     */
    private ManualLoginProgress manualLoginProgress;

    /**
     * Built in run() with this layer as its state callback. The guardianship button and the back
     * handler query its enabled and busy flags.
     */
    private LoginLogic loginLogic;
    /**
     * Non-null only while the guardianship page is open. The back handler removes it from
     * mainLayout and then destroys it.
     */
    private WebView webView;
    /**
     * Code last stored by switchUi: 0 initial, 2 login input, 3 find password, 4 auto login, 5 set
     * password, 7 other-number register, 8 wait for SMS code, 9 SMS find password, 11 reset
     * password, 15 quick login. Any other code is stored but shows nothing.
     */
    private int uiState = 0;

    private Button guardianshipButton;
    private LinearLayout guardianshipLayout;
    private LinearLayout rootLayout;

    /**
     * Set in run(). onCreateControl logs the milliseconds elapsed since this time.
     */
    private long loginStartTime;
    /**
     * Taken from the screen_orientation extra, default true. It sets the screen orientation, the
     * bar's bottom margin and LoginLogic's guide flag.
     */
    private boolean landscape;

    // 当前正在显示的view
    private DialogView currentDialog = null;

    /**
     * Fetched in run(). initGuardianshipBar uses it for the button background, so the bar can only
     * be built after run().
     */
    private ResourceLoader resourceLoader;

    /**
     * Builds the view tree and makes it the activity's content. The id set here is the one the
     * bar's BELOW rule refers to. The bar is added before rootLayout, so rootLayout draws above it
     * until switchUi calls bringToFront on the bar.
     */
    private void initMainLayout() {
        mainLayout = new ResizeRelativeLayout(activity);
        mainLayout.setId(FindPwdViewId.MAIN_LAYOUT_ID.ordinal());
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        /**
         * 初始化游戏实名制通知栏
         */
        initGuardianshipBar();

        //添加主布局容器
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centers the dialog container in the full-screen layout while its own size wraps its
        // content.
        rootLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(rootLayoutParams);
        mainLayout.addView(rootLayout);

        // setupUi calls this from onCreateControl, after run() has already called
        // requestWindowFeature.
        activity.setContentView(mainLayout);
    }

    /**
     * Created once and added to mainLayout after rootLayout. It therefore draws above whichever
     * dialog is showing, and it starts hidden.
     */
    private void initManualProgress() {
        if (manualLoginProgress == null) {
            manualLoginProgress = new ManualLoginProgress(activity, insdkVersion);
            manualLoginProgress.hide();
            mainLayout.addView(manualLoginProgress);
        }
    }

    /**
     * 初始化游戏实名制通知栏
     */
    private void initGuardianshipBar() {
        guardianshipLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the bottom edge across the full width, with the single button centered
        // horizontally inside it.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.BELOW, FindPwdViewId.MAIN_LAYOUT_ID.ordinal());
        guardianshipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 横屏时底部不留边距
        if (landscape) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            // In portrait a 7 dp gap is left under the button.
            layoutParams.setMargins(0, 0, 0, DeviceUtils.dpToPx(activity, 7));
        }
        guardianshipLayout.setLayoutParams(layoutParams);
        guardianshipButton = new Button(activity);
        guardianshipButton.setText(StringResources.getString(StringResources.StringKey.login_parent_guardianship_tip));
        float fontSize = LoginConfig.TEXT_SIZE_12;
        guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
        int paddingTopAndBottom = DeviceUtils.dpToPx(activity, 5);
        int paddingLeftAndRight = DeviceUtils.dpToPx(activity, 10);
        guardianshipButton.setPadding(paddingLeftAndRight, paddingTopAndBottom, paddingLeftAndRight,
                paddingTopAndBottom);
        guardianshipButton.setTextColor(0xFFB2AE8D);
        // In auto-login state 4, the page opens only when LoginLogic reports login as enabled, and
        // the busy state is ended first. In any other state, it opens unless the login input
        // dialog shows its manual progress. The button is made visible only in states 4 and 2, and
        // both of those create loginInputDialog, so the else branch finds it already created.
        guardianshipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (getUiState() == 4) {
                    if (loginLogic.isLoginEnabled()) {
                        loginLogic.endLoginBusy();
                        showWebView();
                    }
                } else {
                    if (!loginInputDialog.isManualLoginShowProgress()) {
                        showWebView();
                    }
                }
            }
        });

        // Background states come from the resource loader, which is one reason this bar cannot be
        // built before run().
        resourceLoader.setViewBackgroundStates(guardianshipButton,
                -1073741692, -1073741691, -1073741691);
        guardianshipLayout.addView(guardianshipButton);
        // The bar stays visible; switchUi only toggles the button's visibility.
        guardianshipLayout.setVisibility(View.VISIBLE);
        mainLayout.addView(guardianshipLayout);
    }

    /**
     * Opens the guardianship page above everything else. It returns without building anything when
     * showToastIfOffline returns false.
     */
    private void showWebView() {
        // 判定网络状态
        if (!LoginModuleUtils.showToastIfOffline(activity,
                StringResources.getString(StringResources.StringKey.network_not_connected), insdkVersion)) {
            SdkLogger.logDebug(TAG, "net work inavailable return");
            return;
        }
        // A new WebView is made on each call. Only the back handler removes and destroys it.
        webView = new WebView(activity);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);
        // Drops the bridge object of this name that some platform versions expose to page scripts.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        // Returning true consumes long presses, so the page shows no selection or context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        String url = "http://cdn.example/gamezone/wcn/index.htm";
        com.qihoo.gamecenter.sdk.common.report.StatReporter.sendRequest(webView, url);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        // Added last to mainLayout, so it draws above the dialogs, the progress views and the bar.
        mainLayout.addView(webView, params);
    }

    /**
     * Creates the quick-login dialog only once and wraps it in a scroll view inside rootLayout.
     * Later calls return at once, and switchUi alone decides whether it is visible.
     */
    private void showRandomAccountDialog() {
        if (randomAccountDialog != null) {
            return;
        }
        randomAccountDialog = new RandomAccountInputDialog(activity, intent, this);
        randomAccountDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(randomAccountDialog);
        rootLayout.addView(scrollView);
    }

    /**
     * Created once and added straight to rootLayout, with no scroll wrapper, unlike most input
     * dialogs.
     */
    private void showRegWaitSmsCodeDialog() {
        if (regWaitSmsCodeDialog != null) {
            return;
        }
        regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(activity, insdkVersion, intent, this);
        regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
        rootLayout.addView(regWaitSmsCodeDialog);
    }

    // 无短信验证码重置密码
    private void showResetPwdDialog() {
        // An existing instance is already attached to rootLayout, so nothing is added again.
        if (resetPwdDialog != null) {
            return;
        }
        resetPwdDialog = new ResetPwdWithoutSmsCode(activity, insdkVersion, intent, this);
        resetPwdDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(resetPwdDialog);
        rootLayout.addView(scrollView);
    }

    /**
     * Created once. The scroll wrapper lets the form scroll when the window shrinks, because
     * setupUi sets the resize mode for the soft keyboard.
     */
    private void showSetPasswordDialog() {
        if (setPasswordDialog != null) {
            return;
        }
        setPasswordDialog = new SetPasswordDialog(activity, insdkVersion, intent, this);
        setPasswordDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(setPasswordDialog);
        rootLayout.addView(scrollView);
    }

    /**
     * Hook run when the screen closes without a login (back key, close icon), after the cancel
     * result went out; subclasses add their own bookkeeping.
     */
    @Override
    public void notifyLoginFinished(Activity act) {
    }

    /**
     * Hook run with the login result JSON: hands it to the game and closes the screen.
     */
    @Override
    public void handleLoginResult(Activity act, String result) {
        ((ActivityCallback) act).execCallback(result);
        // Closes the screen as soon as the result has been handed over. The cast on the line above
        // requires act to implement ActivityCallback.
        act.finish();
    }

    /**
     * Entry point from the container. It reports counters, may leave to the partner login or to
     * OfflineLoginLayer, and otherwise stores state and installs LoginControl. No views are built
     * here.
     */
    @Override
    public void run(ActivityContainer container, Intent intent) {
        SdkLogger.logDebug(TAG, "==调起LoginLayer的run==");

        // Any exception from the reporting block is swallowed, so reporting never stops login. The
        // first-login and first-open events fire only when the counter helpers return 1.
        try {
            if (container != null) {
                Context c = (Context) container;
                StatReporter.reportEvent(c, EventNames.LOGIN_LAYER_RUN, null);
                if (GameCountUtils.incrementLoginCount(c) == 1) {
                    StatReporter.reportEvent(c, EventNames.FIRST_LOGIN, null);
                }
                if (GameCountUtils.getOpenCount(c) == 1) {
                    StatReporter.reportEvent(c, EventNames.FIRST_OPEN, null);
                }
            }
        } catch (Exception e) {
        }

        SdkLogger.logDebug(TAG, "run() called");
        // Offline mode is enabled for every entry. It is switched back off later, just before the
        // stored state is filled, on the path that stays on this screen.
        CookieUtils.setOfflineEnabled(true);
        CoolCloudManager manager = CoolCloudManager.getInstance();
        boolean coolcloudLoginFlag = manager.isCoolCloudLoginEnabled();
        SdkLogger.logDebug(TAG, "coolcloud login enable: ", coolcloudLoginFlag);
        // With partner login enabled, the manager's login is launched unless call_from is
        // login_ui. A function_code equal to the manager's login code falls through to the normal
        // login below. Code 258 also falls through when the last-login preference check returns
        // true. Any other code hands control to the manager's start method, and run returns.
        if (coolcloudLoginFlag) {
            String callForm = intent.getStringExtra("call_from");
            if (!"login_ui".equals(callForm)) {
                manager.launchCoolCloudLogin((Context) container);
            }
            // A missing function_code extra reads as 0.
            int funcCode = intent.getIntExtra("function_code", 0);
            SdkLogger.logDebug(TAG, " func code: ", funcCode);
            if (funcCode != manager.getLoginFunctionCode()) {
                if (258 == funcCode) {
                    boolean last360Login = PluginPrefs.isLastLogin360Account((Context) container, true);
                    if (!last360Login) {
                        coolcloudLoginFlag = true;
                    } else {
                        coolcloudLoginFlag = false;
                    }
                } else {
                    coolcloudLoginFlag = true;
                }
                if (coolcloudLoginFlag) {
                    SdkLogger.logDebug(TAG, "use CoolCloudLogin");
                    manager.startCoolCloudLogin(container, intent);
                    return;
                }
            }
        }
        // LoginLogic receives this same intent, so the fixed response type travels with it.
        intent.putExtra("response_type", "token");
        // Auto login follows the support_offline extra, which defaults to false.
        CookieUtils.setAutoLogin(intent.getBooleanExtra("support_offline", false));

        // A bound account with no reachable network goes to OfflineLoginLayer with the same
        // container and intent. This instance then keeps no state and builds no UI.
        if (CookieUtils.isAccountBound() && !LoginModuleUtils.isNetworkReachable((Activity) container)) {
            new OfflineLoginLayer().run(container, intent);
            return;
        }

        CookieUtils.setOfflineFlag(false);
        // Start time for the cost logged in onCreateControl.
        loginStartTime = System.currentTimeMillis();
        this.intent = intent;
        insdkVersion = InsdkVersion.getInsdkVersion(intent);
        activity = (Activity) container;
        resourceLoader = ResourceLoader.getInstance(activity);
        AppStoreMinVerUpdater.getInstance(activity).checkAndUpdate();
        SdkLogger.logDebug(TAG, "保存数据");
        // Defaults to landscape when the extra is absent.
        landscape = this.intent.getBooleanExtra("screen_orientation", true);

        LoginModuleUtils.setLandscapeOrientation(landscape, activity);
        // Must come before setContentView. That call happens later, in onCreateControl through
        // setupUi.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SdkLogger.logDebug(TAG, "设置横竖屏");

        // LoginLogic calls back into this layer through setLoginCallback, and its guide flag
        // follows the landscape setting.
        loginLogic = new LoginLogic(activity, this.intent);
        loginLogic.setGuideNeeded(landscape);
        loginLogic.setNeedSync(false);
        loginLogic.setLoginCallback(this);
        SdkLogger.logDebug(TAG, "账号代理");
        // Installs LoginControl so the activity's create, resume, pause, destroy, back and result
        // events reach this layer. A failure here is only logged, and the screen is then left
        // without these hooks.
        try {
            ((ActivityCallback) activity)
                    .setActivityControl(new LoginControl((ActivityContainer) activity));
        } catch (Exception e) {
            SdkLogger.logError(TAG, "set control in run error!", e);
        }
        SdkLogger.logDebug(TAG, "转移控制权");
        // The return value is not used here; only the toast side of the helper matters at this
        // point.
        LoginModuleUtils.showToastIfOffline(activity, StringResources.getString(StringResources.StringKey.network_not_connected), insdkVersion);
        SdkLogger.logDebug(TAG, "网络检查提示");
        SdkLogger.logVerbose("jw", "login start...");
        StatReporter.reportEvent(this.activity, "360sdk_login_account_login_start");
    }

    /**
     * Forwards the change only once the login input dialog exists. Before that, the call has no
     * effect.
     */
    public void notifyUserExpChanged() {
        if (loginInputDialog!=null) {
            loginInputDialog.onUserExpChanged();
        }
    }

    /**
     * Created once on mainLayout, outside the centered rootLayout, so it is laid out against the
     * whole screen.
     */
    private void showAutoLoginProgress() {
        if (autoLoginProgress != null) {
            return;
        }
        autoLoginProgress = new AutoLoginProgress(activity, intent, insdkVersion, this);
        mainLayout.addView(autoLoginProgress);
    }

    /**
     * Created once and added to rootLayout without a scroll wrapper.
     */
    private void showFindPasswordDialog() {
        if (findPasswordDialog != null) {
            return;
        }
        findPasswordDialog = new FindPasswordDialog(activity, insdkVersion, intent, this);
        rootLayout.addView(findPasswordDialog);
    }

    private void showFindPasswordInputDialog() {
        if (findPasswordInputDialog != null) {
            return;
        }
        // Shares the manual progress overlay like the other form dialogs.
        findPasswordInputDialog = new FindPasswordInputDlg(activity, insdkVersion, intent, this);
        findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(findPasswordInputDialog);
        rootLayout.addView(scrollView);
    }

    private void showLoginInputDialog() {
        if (loginInputDialog != null) {
            return;
        }
        // Created once. The dialog is also given mainLayout and the shared progress overlay.
        loginInputDialog = new LoginInputDialog(activity, insdkVersion, intent, this);
        loginInputDialog.setMainLayoutParent(mainLayout);
        loginInputDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView.addView(loginInputDialog);

        // Drag moves inside the scroll view are forwarded to the dialog's onScrolled. Returning
        // false leaves the scrolling itself to the ScrollView.
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    loginInputDialog.onScrolled();
                }
                return false;
            }
        });
        rootLayout.addView(scrollView);

    }

    /**
     * The order matters. The content view comes first, then the shared progress overlay that
     * dialogs are given, then a hidden keyboard with window resizing, and then state 0 to hide
     * everything, including the guardianship button.
     */
    private void setupUi() {
        initMainLayout();
        initManualProgress();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        switchUi(0, null);
    }

    private void showUseOtherPhoneNumRegDialog() {
        if (useOtherPhoneNumRegDialog != null) {
            return;
        }
        // Created once inside a scroll view in rootLayout, with the shared progress overlay.
        useOtherPhoneNumRegDialog = new UseOtherPhoneNumRegDialog(activity, insdkVersion, intent, this);
        useOtherPhoneNumRegDialog.setManualLoginProgress(manualLoginProgress);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(useOtherPhoneNumRegDialog);
        rootLayout.addView(scrollView);
    }


    /**
     * Clears the page's child views, destroys it and nulls the field, so the back handler no
     * longer treats the page as open. The caller removes it from mainLayout first.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public int getUiState() {
        return uiState;
    }

    /**
     * Passes sub -1, which never equals the refresh-only value 1, so the state is always stored.
     */
    @Override
    public void switchUi(int newState, Map<String, String> params) {
        switchUi(newState, -1, params);
    }

    /**
     * 带子状态
     *
     * @param sub 1-表示login_input_dialog只刷新页面内容，不做跳转
     */
    @Override
    public void switchUi(int newState, int sub, Map<String, String> params) {
        // Only the refresh-only branch of state 2 clears this flag. Every other code, including
        // unknown ones, ends up stored in uiState.
        boolean changeState = true;
        switch (newState) {
            // Auto login also creates the login input dialog because, when params is null, the
            // progress view is given the username read from that dialog.
            case 4: {
                SdkLogger.logVerbose("jw","auto login show...");
                StatReporter.reportEvent(activity, "360sdk_login_account_login_autoview_show");
                showAutoLoginProgress();
                showLoginInputDialog();
                if (params == null) {
                    //初始化自动登陆对话框布局
                    params = new HashMap<String, String>();
                    String userName= loginInputDialog.getUserName();
                    params.put("login_progress_username", userName);
                }
                currentDialog = autoLoginProgress;
                autoLoginProgress.show(params);
                // The hides run after show here. Each hideDialog call also hides the manual
                // progress overlay.
                hideDialog(loginInputDialog);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                // The guardianship button is shown only here and in full state 2. bringToFront
                // lifts the bar above rootLayout.
                guardianshipButton.setVisibility(View.VISIBLE);
                guardianshipLayout.bringToFront();
            }
            break;
            case 2: {
                showLoginInputDialog();
                // Sub-state 1 is used by onCreateControl. It only creates the dialog and calls
                // postInit(null), leaving uiState, currentDialog and visibility unchanged.
                if (sub != 1) {
                    SdkLogger.logVerbose("jw", "account_login...");
                    StatReporter.reportEvent(activity, "360sdk_login_account_login_show");
                    hideDialog(findPasswordDialog);
                    hideDialog(autoLoginProgress);
                    hideDialog(setPasswordDialog);
                    hideDialog(useOtherPhoneNumRegDialog);
                    hideDialog(regWaitSmsCodeDialog);
                    hideDialog(findPasswordInputDialog);
                    hideDialog(resetPwdDialog);
                    hideDialog(randomAccountDialog);
                    currentDialog = loginInputDialog;
                    // Shows the form with params, which LoginControl fills with a name, password
                    // and type after a child activity returns.
                    loginInputDialog.show(params);
                    guardianshipButton.setVisibility(View.VISIBLE);
                    guardianshipLayout.bringToFront();
                } else {
                    loginInputDialog.postInit(null);
                    changeState = false;
                }
            }
            break;
            // States 5, 3, 7, 9, 11, 8 and 15 share one pattern: create if needed, make current,
            // show, hide every other dialog and hide the guardianship button.
            case 5: {
                showSetPasswordDialog();
                currentDialog = setPasswordDialog;
                setPasswordDialog.show(params);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
            }
            break;
            case 3: {
                showFindPasswordDialog();
                currentDialog = findPasswordDialog;
                findPasswordDialog.show();
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
            }
            break;
            case 7: {
                SdkLogger.logVerbose("jw", "sms login show...");
                StatReporter.reportEvent(activity, "360sdk_login_account_login_smsview_show");
                showUseOtherPhoneNumRegDialog();
                currentDialog = useOtherPhoneNumRegDialog;
                useOtherPhoneNumRegDialog.show(params);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
            }
            break;
            case 9:
                showFindPasswordInputDialog();
                currentDialog = findPasswordInputDialog;
                // Shows the SMS find-password form with the caller's params.
                findPasswordInputDialog.show(params);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            case 11:
                showResetPwdDialog();
                currentDialog = resetPwdDialog;
                // Shows the reset form with the caller's params.
                resetPwdDialog.show(params);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            case 8:
                showRegWaitSmsCodeDialog();
                currentDialog = regWaitSmsCodeDialog;
                // Shows the wait-for-code dialog with the caller's params.
                regWaitSmsCodeDialog.show(params);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            case 15: // 快速登录的时候用
                SdkLogger.logVerbose("jw", "quick login show...");
                StatReporter.reportEvent(activity, "360sdk_login_account_login_show_quick");
                showRandomAccountDialog();
                currentDialog = randomAccountDialog;
                // Quick login ignores the caller's params and always shows with null.
                randomAccountDialog.show(null);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            // No dialog is current afterward, so restoreCurrentDialog and hideCurrentDialog do
            // nothing until another state is chosen. resetUi also leads here.
            case 0: // 刚开始初始化的时候用到
                currentDialog = null;
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(useOtherPhoneNumRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            // An unknown code touches no view but still becomes uiState. For example, 1 is stored,
            // and the back handler then treats it as a cancel.
            default:
                break;
        }
        if (changeState) {
            uiState = newState;
        }
    }

    /**
     * Runs after a child activity returns, to show again whatever switchUi last made current.
     */
    @Override
    public void restoreCurrentDialog() {
        //恢复当前弹出框的显示
        if (currentDialog != null) {
            currentDialog.restoreShow();
        }
    }

    @Override
    public void hideShadeDialog() {
        // Only hides the overlay. Its text and listener stay until showShadeDialog replaces them.
        if (shadeDialog != null) {
            shadeDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetUi() {
        switchUi(0, null);
    }

    /**
     * Hides the current dialog without changing uiState, so restoreCurrentDialog can bring the
     * same one back.
     */
    @Override
    public void hideCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.hide();
        }
    }

    /**
     * Accepts null, so switchUi can hide dialogs that have not been created yet.
     */
    private void hideDialog(DialogView dialogView) {
        if (dialogView != null) {
            dialogView.hide();
        }
        if (manualLoginProgress != null) {
            manualLoginProgress.hide();
        }
    }

    /**
     * Activity hooks installed by run(). They read and write the outer layer's fields, so they are
     * only usable after run() has stored them.
     */
    private class LoginControl extends BaseActivityControl {

        /**
         * Set by onCreateControl and cleared on the next resume. Only onResumeControl reads it.
         */
        private boolean isCreated;

        public LoginControl(ActivityContainer activity) {
            super(activity);
        }

        /**
         * Relaunches this same activity class with the result data plus the original extras,
         * marked function_code 260 and in-SDK call. Where both carry a key, the original intent's
         * value wins because it is put last. It uses request 103, so the answer returns to the 103
         * branch below.
         */
        private void showLoginActivity(Intent data) {
            Intent i = (Intent) data.clone();
            i.putExtras(intent.getExtras());
            i.setClass(activity, activity.getClass());
            i.putExtra("function_code", 260);
            i.putExtra("is_in_sdk_call", true);
            activity.startActivityForResult(i, 103);
        }

        /**
         * The cancel result goes to the callback before the activity finishes; notifyLoginFinished
         * is empty here. The login_end report marks the end as a cancel from the host.
         */
        private void finishLogin() {
            ((ActivityCallback) activity).execCallback(CallbackHolder.CANCEL_RESULT);

            notifyLoginFinished(activity);
            activity.finish();

            // finish() only schedules closing, so this report still runs after it.
            HashMap<String, String> defMap = new HashMap<>();
            defMap.put("from", "host");
            defMap.put("re_status", "cancel");
            UsePluginWebSocket.report("login_end", defMap);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                                            Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);
            SdkLogger.logDebug(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
            // Both branches first restore the current dialog and stop when data is null. Under
            // request 102, result 102 relaunches through showLoginActivity, and result 101
            // prefills state 2. Request 103 always prefills state 2 with login_name, login_pwd and
            // login_type.
            switch (requestCode) {
                case 102: {
                    restoreCurrentDialog();
                    if (data == null) {
                        return;
                    }
                    if (resultCode == 102) {
                        showLoginActivity(data);
                    } else if (resultCode == 101) {
                        String loginName = data.getStringExtra("login_name");
                        String loginPwd = data.getStringExtra("login_pwd");
                        String loginType = data.getStringExtra("login_type");
                        Map<String, String> argsMap = new HashMap<String, String>();
                        argsMap.put("login_name", loginName);
                        argsMap.put("login_pwd", loginPwd);
                        argsMap.put("login_type", loginType);
                        switchUi(2, argsMap);

                        // Re-applies the hidden keyboard and resize mode of setupUi after the
                        // switch.
                        activity.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }
                break;
                case 103: {
                    restoreCurrentDialog();
                    if (data == null) {
                        return;
                    }
                    String loginName = data.getStringExtra("login_name");
                    String loginPwd = data.getStringExtra("login_pwd");
                    String loginType = data.getStringExtra("login_type");
                    Map<String, String> argsMap = new HashMap<String, String>();
                    argsMap.put("login_name", loginName);
                    argsMap.put("login_pwd", loginPwd);
                    argsMap.put("login_type", loginType);
                    switchUi(2, argsMap);
                    activity.getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                break;
                default:
                    break;
            }
        }

        /**
         * Back presses are checked in order: an open web page, then a visible prompt overlay, then
         * uiState. Examples: in state 8, back moves to state 7 with from_back_press set to true.
         * In states 3, 5, 7, 9 and 11 it returns to state 2. In state 2 it cancels login unless
         * manual progress shows. In state 4 it is swallowed. State 0 and unknown codes go to the
         * default handler.
         */
        @Override
        public void onBackPressedControl() {

            boolean callSuper = true;

            SdkLogger.logDebug(TAG,  "mWebView is " + String.valueOf(webView));
            //关闭实名制网页
            if (webView != null) {
                // Closing the page consumes the back press, and the dialog underneath stays
                // unchanged.
                callSuper = false;
                mainLayout.removeView(webView);
                if (loginLogic.isLoginBusy()) {
                    loginLogic.startLoginBusy();
                }
                destroyWebView();
                return;
            }
            //提示框显示时由提示框处理返回键
            if (shadeDialog != null && shadeDialog.getVisibility() == View.VISIBLE) {
                shadeDialog.onBackPressed();
                return;
            }

            switch (getUiState()) {
                case 1:
                    finishLogin();
                    callSuper = false;
                    break;
                case 2:
                    if (loginInputDialog != null) {
                        // Back is swallowed while the manual progress shows, so a login in flight
                        // is not cancelled.
                        if (!loginInputDialog.isManualLoginShowProgress()) {
                            finishLogin();
                        }
                        callSuper = false;
                    }
                    break;
                case 15:
                    // A missing quick-login dialog counts as idle, so back returns to state 2.
                    if (randomAccountDialog == null || !randomAccountDialog.isManualLoginShowProgress()) {
                        switchUi(2, null);
                    }
                    callSuper = false;
                    break;
                case 4:
                    callSuper = false;
                    break;
                case 3:
                    switchUi(2, null);
                    callSuper = false;
                    break;
                case 5:
                case 7:
                case 9:
                case 11:
                    switchUi(2, null);
                    callSuper = false;
                    break;
                case 8:
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("from_back_press", "true");
                    switchUi(7, map);
                    callSuper = false;
                    break;
                default:
                    break;
            }
            // Only states that set no handling above reach the default back behavior, such as 0 or
            // an unknown code.
            if (callSuper) {
                super.onBackPressedControl();
            }
        }

        /**
         * Runs after run(). It logs the startup cost and caches the background picture path unless
         * ui_bg_invalid is set. It then builds the UI and creates the login input dialog through
         * the refresh-only switch, which leaves uiState at 0.
         */
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            long needTime = System.currentTimeMillis() - loginStartTime;
            SdkLogger.logDebug(TAG, "onCreateControl COST=" + needTime);
            boolean loginPicOk = !intent.getBooleanExtra("ui_bg_invalid", false);
            SdkLogger.logVerbose("jw", "loginPicOk:"+loginPicOk);
            if (loginPicOk) {
                String path = intent.getStringExtra("ui_background_pictrue");
                BackgroundBitmapManager.setCachePath(path);
            }
            setupUi();
            isCreated = true;
            // Sub-state 1 creates and initializes the login dialog without showing it, so the
            // screen stays in state 0.
            switchUi(2, 1, null);
        }

        @Override
        public void onDestroyControl() {
            // Only the quick-login dialog is given an explicit destroy call here.
            super.onDestroyControl();
            SdkLogger.logDebug(TAG, "onDestroyControl");
            if (randomAccountDialog != null) {
                randomAccountDialog.destroy();
            }
        }

        @Override
        public void onPauseControl() {
            SdkLogger.logDebug(TAG, "onPauseControl");
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
            SdkLogger.logDebug(TAG, "onResumeControl");
            getUiState();
            if (isCreated) {
                isCreated = false;
            }
        }
    }

    @Override
    public LoginLogic getLoginLogic() {
        return loginLogic;
    }

    /**
     * Reuses one overlay. It is created on first use across the whole of mainLayout and added
     * last, so it covers everything. Each call replaces its text, both button labels and the
     * listener, then makes it visible. Back presses go to it while it is visible.
     */
    @Override
    public void showShadeDialog(String content, String leftText, String rightText,
                  DialogListener listener) {
        if (shadeDialog == null) {
            shadeDialog = new WhiteDialogViewWithShade(activity);
            mainLayout.addView(shadeDialog, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        shadeDialog.getDlgView().setText(content);
        shadeDialog.getDlgView().setLeftButtonText(leftText);
        shadeDialog.getDlgView().setRightButtonText(rightText);
        shadeDialog.getDlgView().setListener(listener);
        // Making the overlay visible is what routes later back presses to its onBackPressed.
        shadeDialog.setVisibility(View.VISIBLE);
    }
}
