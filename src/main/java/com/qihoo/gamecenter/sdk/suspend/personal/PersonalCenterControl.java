/*
 * Runs the personal-center page: it builds the layout, fetches profile data, grid entries and
 * benefits through a CouponAdLoader, and switches the header between a login prompt and signed-in
 * content. onCreateControl initialises the image file cache on a worker thread. Only after that,
 * back on the UI thread, does it start the first load and register the login and bind-state
 * receivers; onDestroyControl raises the destroyed flag and unregisters them if they were
 * registered. Each successful load is kept in personalInfo, which the grid click handler later
 * reads to route taps to container activities or the game-union helper. Skin images named by the
 * result are downloaded off the UI thread into a per-orientation cache directory, and their path
 * is stored in FloatPrefs, where loadAvatar reads it back.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.http.client2.FileDownloader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.check.LocalService;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.floatwin.url.FloatUrls;
import com.qihoo.gamecenter.sdk.suspend.image.ImageFileCache;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.CouponAdCallback;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.CouponAdLoader;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.CouponAdItem;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.CouponAdResult;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.UserInfo;
import com.qihoo.gamecenter.sdk.suspend.ui.DrawableManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.support.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle work arrives through the BaseActivityControl hooks (create, destroy, window focus);
 * the rest of the page is driven by click listeners, two broadcast receivers and the loader
 * callback.
 */
public class PersonalCenterControl extends BaseActivityControl {
    /**
     * Cookie value from CookieUtils.getCookie; it is re-read on every login broadcast and sent
     * with the package name on each load, so the loader always queries for the current cookie.
     */
    String loginAccountName = "";
    /**
     * Set true only when handleLoginResult finds a non-empty account id, and false on a failed or
     * anonymous load; it blocks the login entry taps and decides whether a failed-login broadcast
     * forces a reload.
     */
    boolean isLoggedIn = false;
    /**
     * Set true at the end of handleLoginResult and never cleared in this class; until then login
     * entry taps are ignored, so a tap before the first result does nothing.
     */
    boolean dataLoaded = false;
    String packageName;
    int pendingCountC, pendingCountD;
    private static final String TAG = "PersonalActivity";
    /**
     * Created lazily by the first loadPersonalInfo call and reused afterwards, so its single
     * result callback serves every later reload.
     */
    private CouponAdLoader userInfoLoader;

    /**
     * Root view passed to setContentView; its child is revealed by showChild on the first window
     * focus change.
     */
    ActivityPersonalLayout scrollView;
    private View gridContainer;
    private View closeButton;

    private ImageView vipBadge;
    private TextView nicknameText;
    private TextView subtitleText;
    private ImageView memberIcon, paidMemberIcon;
    private View loginPromptLayout;
    /**
     * 切换账号按钮
     */
    private ImageView switchAccountButton;

    /**
     * 隐藏浮窗按钮
     */
    private ImageView hideFloatButton;
    private ImageView gridIcon5;
    private TextView gridLabel5;
    private ImageView gridIcon1;
    private TextView gridLabel1;
    private ImageView gridIcon3;
    private TextView gridLabel3;
    private ImageView gridIcon0;
    private TextView gridLabel0;
    private ImageView gridIcon4;
    private TextView gridLabel4;
    private ImageView gridIcon2;
    private TextView gridLabel2;
    private View giftBadge;
    private TextView giftLabel;
    private View msgEntry;
    private View serviceEntry;
    private View msgBadge;
    private View serviceBadge;
    private View paysaleBadge;
    private View bottomEntry;
    private View couponEntry;
    private View giftEntry;
    private View friendEntry;
    private View rewardEntry;
    private View topupEntry;
    private View memberEntry;
    private View walletEntry;
    private View loadingView;
    private View emptyView;
    private View errorView;
    private View retryButton;
    private View contentView;
    private View skinFrame;

    private View headerContainer;
    private View headerLoginArea;
    /**
     * The container handed to the constructor is cast to Activity, so it must also be an Activity
     * or construction fails with a ClassCastException.
     */
    private final Activity activity;
    private ImageView avatarImage;
    private PersonalAdapter gameAdapter;
    private ListView listView;
    private View headerLayout;

    /**
     * Makes onWindowFocusChangedControl call showChild only on the first focus change, whether
     * focus was gained or lost.
     */
    private boolean hasShownLayout = false;
    /**
     * Raised in onDestroyControl so the task posted from the cache-init thread skips loading and
     * receiver registration when the page is already gone.
     */
    private boolean destroyed = false;
    /**
     * True only between successful registration in onCreateControl and unregistration in
     * onDestroyControl, which keeps unregisterReceiver from running for receivers that were never
     * registered.
     */
    private boolean receiversRegistered = false;
    /**
     * Chooses the orientation-specific layouts, the skin URL from the result, the skin cache
     * directory and the FloatPrefs slot used for the saved skin path.
     */
    private boolean landscape = false;

    public PersonalCenterControl(ActivityContainer activity, boolean isLandscape) {
        super(activity);
        // Cast once here and kept final; every view lookup, toast, broadcast and startActivity
        // below goes through this reference.
        this.activity = (Activity) activity;
        this.landscape = isLandscape;
    }

    /**
     * Used for an anonymous result: the prompt layout is shown and the subtitle is made
     * non-clickable, while taps on the header still reach loginEntryClickListener.
     */
    private void showLoginPrompt() {
        loginPromptLayout.setVisibility(View.VISIBLE);
        nicknameText.setText("点击登录");
        subtitleText.setClickable(false);
        subtitleText.setText("登录后享受更多私人定制的服务");
    }

    /**
     * Only the error view is left visible, and emptyView is null-checked because it comes from the
     * header layout and may be absent; the toast uses the application context.
     */
    public void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        ToastHelper.showToastWithGravity(activity.getApplicationContext(), "数据获取失败，请稍后再试...", Gravity.BOTTOM);
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);
        StatReporter.reportEvent(activity, "360sdk_support_personal_center_show");
        // Clearing the window background leaves only the content layout to paint the page.
        activity.getWindow().setBackgroundDrawable(null);
        scrollView = new ActivityPersonalLayout(activity, landscape);
        activity.setContentView(scrollView);
        packageName = activity.getPackageName();
        // The cookie is read before initViews and before any load, so the first loader request
        // already carries the current account value.
        loginAccountName = CookieUtils.getCookie();

        initViews();
        // ImageFileCache.init runs off the UI thread; everything that needs the cache or the views
        // is posted back with runOnUiThread once it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageFileCache.init(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If onDestroyControl already ran, it saw receiversRegistered false and
                        // unregistered nothing, so returning here keeps registration and
                        // unregistration balanced.
                        if (destroyed) {
                            return;
                        }
                        loadPersonalInfo();
                        // The flag is set before the receivers are registered, so a destroy that
                        // happens after this task always unregisters both.
                        receiversRegistered = true;
                        PersonalLoginManager.registerLoginReceiver(activity, loginReceiver);
                        IntentFilter ft = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so
                        // other apps cannot deliver this action to it; older versions use the
                        // plain overload, which has no such flag.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                            activity.registerReceiver(bindStateReceiver, ft, Context.RECEIVER_NOT_EXPORTED);
                        } else {
                            activity.registerReceiver(bindStateReceiver, ft);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyControl() {
        // The image loader is looked up through the application context, and its cache is cleared
        // and released only when an instance is returned.
        if (ImageLoader.getInstance(activity.getApplicationContext()) != null) {
            ImageLoader.getInstance(activity.getApplicationContext()).clearCache();
            ImageLoader.getInstance(activity.getApplicationContext()).release();
        }
        // Set before unregistering so a UI-thread task still queued from onCreateControl sees the
        // page as destroyed.
        destroyed = true;
        // Both receivers were registered together, so one flag covers both; it is reset first so a
        // repeated call cannot unregister twice.
        if (receiversRegistered) {
            receiversRegistered = false;
            PersonalLoginManager.unregisterLoginReceiver(activity, loginReceiver);
            activity.unregisterReceiver(bindStateReceiver);
        }

        super.onDestroyControl();
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChangedControl(hasFocus);
        // showChild runs once, on the first focus change after creation; later focus changes only
        // keep the flag set.
        if (!hasShownLayout) {
            scrollView.showChild();
        }
        hasShownLayout = true;
    }

    private void initViews() {
        // Status views and the list come from the root layout, but most widgets are looked up on
        // headerLayout, which is created here and attached to the list as its header.
        contentView = scrollView.findViewById(ResIds.CONTENT_LAYOUT);
        headerLayout = new PersonalHeadLayout(activity, landscape);
        headerLoginArea = headerLayout.findViewById(ResIds.HEADER_LOGIN_AREA);
        headerContainer = headerLoginArea.findViewById(ResIds.HEADER_CONTAINER);
        loadingView = contentView.findViewById(ResIds.LOADING_VIEW);
        errorView = contentView.findViewById(ResIds.ERROR_VIEW);
        retryButton = contentView.findViewById(ResIds.RETRY_BUTTON);
        progressBar = contentView.findViewById(ResIds.PROGRESS_BAR);
        closeButton = contentView.findViewById(ResIds.CLOSE_BUTTON);
        emptyView = headerLayout.findViewById(ResIds.EMPTY_VIEW);

        skinFrame = scrollView.findViewById(ResIds.SKIN_FRAME);
        avatarImage = skinFrame.findViewById(ResIds.SKIN_IMAGE);
        // Must run after avatarImage is found, because loadAvatar does nothing when that view is
        // null.
        loadAvatar();

        listView = contentView.findViewById(ResIds.LIST_VIEW);
        // The list view may be missing from the layout; the header is then never attached and the
        // adapter is not set, although the header fields are still bound.
        if (listView != null) {
            listView.addHeaderView(headerLayout);
        }

        headerAvatar = headerLayout.findViewById(ResIds.HEADER_AVATAR);
        avatarContainer = headerLayout.findViewById(ResIds.AVATAR_CONTAINER);
        vipBadge = headerLayout.findViewById(ResIds.VIP_BADGE);
        nicknameText = headerLayout.findViewById(ResIds.NICKNAME_TEXT);
        subtitleText = headerLayout.findViewById(ResIds.SUBTITLE_TEXT);
        memberIcon = headerLayout.findViewById(ResIds.MEMBER_ICON);
        paidMemberIcon = headerLayout.findViewById(ResIds.PAID_MEMBER_ICON);
        switchAccountButton = headerLayout.findViewById(ResIds.SWITCH_ACCOUNT_BUTTON);
        hideFloatButton = headerLayout.findViewById(ResIds.HIDE_FLOAT_BUTTON);

        loginPromptLayout = headerLayout.findViewById(ResIds.LOGIN_PROMPT_LAYOUT);

        memberEntry = headerLayout.findViewById(ResIds.MEMBER_ENTRY);

        gridIcon5 = headerLayout.findViewById(ResIds.GRID_ICON_5);
        gridLabel5 = headerLayout.findViewById(ResIds.GRID_LABEL_5);
        gridIcon1 = headerLayout.findViewById(ResIds.GRID_ICON_1);
        gridLabel1 = headerLayout.findViewById(ResIds.GRID_LABEL_1);
        gridIcon3 = headerLayout.findViewById(ResIds.GRID_ICON_3);
        gridLabel3 = headerLayout.findViewById(ResIds.GRID_LABEL_3);

        gridIcon0 = headerLayout.findViewById(ResIds.GRID_ICON_0);
        gridLabel0 = headerLayout.findViewById(ResIds.GRID_LABEL_0);
        gridIcon4 = headerLayout.findViewById(ResIds.GRID_ICON_4);
        gridLabel4 = headerLayout.findViewById(ResIds.GRID_LABEL_4);

        gridIcon2 = headerLayout.findViewById(ResIds.GRID_ICON_2);
        gridLabel2 = headerLayout.findViewById(ResIds.GRID_LABEL_2);

        couponEntry = headerLayout.findViewById(ResIds.COUPON_ENTRY);
        giftEntry = headerLayout.findViewById(ResIds.GIFT_ENTRY);
        friendEntry = headerLayout.findViewById(ResIds.FRIEND_ENTRY);
        rewardEntry = headerLayout.findViewById(ResIds.REWARD_ENTRY);
        topupEntry = headerLayout.findViewById(ResIds.TOPUP_ENTRY);
        bottomEntry = headerLayout.findViewById(ResIds.BOTTOM_ENTRY);

        giftLabel = headerLayout.findViewById(ResIds.GIFT_LABEL);
        serviceBadge = headerLayout.findViewById(ResIds.SERVICE_BADGE);
        paysaleBadge = headerLayout.findViewById(ResIds.PAYSALE_BADGE);
        giftBadge = headerLayout.findViewById(ResIds.GIFT_BADGE);
        msgEntry = headerLayout.findViewById(ResIds.MSG_ENTRY);
        serviceEntry = headerLayout.findViewById(ResIds.SERVICE_ENTRY);
        msgBadge = headerLayout.findViewById(ResIds.MSG_BADGE);
        gridContainer = headerLayout.findViewById(ResIds.GRID_CONTAINER);
        walletEntry = headerLayout.findViewById(ResIds.WALLET_ENTRY);
        memberCenterLabel = headerLayout.findViewById(ResIds.MEMBER_CENTER_LABEL);

        // One listener serves both the member entry and the header container; it tells them apart
        // by view id only to pick which statistics event to report.
        memberEntry.setOnClickListener(loginEntryClickListener);
        headerContainer.setOnClickListener(loginEntryClickListener);
        retryButton.setOnClickListener(refreshClickListener);
        closeButton.setOnClickListener(closeClickListener);

        // The adapter starts with no benefits; handleLoginResult and showPersonalContent fill it
        // after each successful load.
        gameAdapter = new PersonalAdapter(activity, packageName, "", landscape);
        if (listView != null) {
            listView.setAdapter(gameAdapter);
        }

        switchAccountButton.setOnClickListener(switchAccountClickListener);
        hideFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideFloatDialog();
            }
        });
    }

    private void loadAvatar() {
        if (activity != null && avatarImage != null) {
            // Reads the skin path saved by loadSkin or moveSkinFile for the current orientation,
            // so a landscape page never shows the portrait skin.
            String avatar = FloatPrefs.getFloatImagePath(activity, landscape);
            File f = new File(avatar);
            // A path that is empty or names a missing file clears the image instead of keeping a
            // stale drawable.
            if (!TextUtils.isEmpty(avatar) && f.exists()) {
                Drawable d = BitmapDrawable.createFromPath(avatar);
                avatarImage.setImageDrawable(d);
            } else {
                avatarImage.setImageDrawable(null);
            }
        }
    }

    public void closePage() {
        activity.finish();
    }

    private ProgressBar progressBar;
    /**
     * Listens on the package name followed by "mg_is_caller" and reloads the page only for
     * bind_state 1700; codes 0, 1500, 1600 and any other value are ignored, and the error extras
     * are read but never used.
     */
    protected BroadcastReceiver bindStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without extras make getExtras return null; the resulting exception is
            // caught here and the broadcast is dropped.
            try {
                Bundle extras = intent.getExtras();
                String pcErrorCode = extras.getString("pc_error_code");
                String ucErrorCode = extras.getString("uc_error_code");
                String errorMsg = extras.getString("error_msg");
                int resultCode = extras.getInt("bind_state");
                switch (resultCode) {
                    case 0:
                    case 1500:
                    case 1600:
                        break;
                    case 1700:
                        loadPersonalInfo();
                        break;

                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bind-phone handler: it needs a reachable network and at least two cookie segments, strips a
     * two-character prefix from each, and hands both values to QcoinUtil along with the
     * "mg_is_caller" tag, the same suffix the bindStateReceiver filter uses.
     */
    protected View.OnClickListener bindPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (!LoginModuleUtils.isNetworkReachable(activity)) {
                    ToastHelper.showToastWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                    return;
                }
                String[] cookieParts = CookieUtils.getCookies();
                // With fewer than two segments nothing happens and no message is shown.
                if (cookieParts != null && cookieParts.length >= 2) {
                    // 去掉每段 Cookie 前两个字符的前缀
                    String firstValue = !TextUtils.isEmpty(cookieParts[0]) && cookieParts[0].length() > 2
                            ? cookieParts[0].substring(2) : null;
                    String secondValue = !TextUtils.isEmpty(cookieParts[1]) && cookieParts[1].length() > 2
                            ? cookieParts[1].substring(2) : null;
                    QcoinUtil.bindPhoneNunmber(activity, CookieUtils.getLoginAccount(), firstValue, secondValue,
                            "mg_is_caller",
                            "绑定手机号可以找到更多好友，还能用于找回密码哦~",
                            "绑定手机号需要短信确认，验证码已下发至",
                            null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * 显示加载中。
     */
    public void showLoadingState() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有状态视图（加载中/错误视图等）。
     */
    public void hideStatusViews() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Hides the status views before reloading; if the network is unreachable, loadPersonalInfo
     * only shows a toast and the page keeps no status view.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            hideStatusViews();
            loadPersonalInfo();
        }
    };

    /**
     * Reports the close tap, then finishes the hosting activity through closePage.
     */
    View.OnClickListener closeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            StatReporter.reportEvent(activity, "360sdk_support_personal_center_close_click");
            closePage();
        }
    };
    /**
     * The last successful result; gridClickListener and findGridItem read it, and it stays null
     * until the first load succeeds.
     */
    CouponAdResult personalInfo;

    /**
     * The network check comes first, so an offline device gets a toast and the current views are
     * left untouched.
     */
    public void loadPersonalInfo() {
        boolean networkReachable = LoginModuleUtils.isNetworkReachable(activity);
        if (!networkReachable) {
            ToastHelper.showToastWithGravity(activity.getApplicationContext(), "网络状态不佳，请稍后再试...", Gravity.BOTTOM);
            return;
        }

        // The loading view stays visible until the callback runs hideStatusViews.
        showLoadingState();
        if (userInfoLoader == null) {
            userInfoLoader = new CouponAdLoader(activity, new CouponAdCallback() {

                @Override
                public void onResult(final CouponAdResult result) {
                    hideStatusViews();
                    // A null result or any non-zero code counts as failure: isLoggedIn drops to
                    // false and the error view and toast appear, while the previous personalInfo
                    // is kept.
                    if (result == null || result.getCode() != 0) {
                        isLoggedIn = false;
                        showLoadFailed();
                        return;
                    }
                    personalInfo = result;
                    // The header and grid are updated before the skin request, so the skin
                    // download never delays the page content.
                    handleLoginResult(result);
                    // The skin URL is chosen by the orientation the page was created with,
                    // matching the cache directory and prefs slot used by loadSkin.
                    String url = landscape ? personalInfo.getLandscapeUrl() : personalInfo.getPortraitUrl();
                    // 配置皮肤
                    loadSkin(activity, url);
                }
            });
        }

        // Every call reuses the same loader, so a reload always queries with the current package
        // name and cookie value.
        userInfoLoader.load(packageName, loginAccountName);
    }

    /**
     * Confirmation dialog for hiding the float ball; only the left button acts, and the right
     * button's listener is empty.
     */
    public void showHideFloatDialog() {
        PayDialog dialog = new PayDialog(activity);
        int orient = activity.getResources().getConfiguration().orientation;
        // The dialog is laid out for the orientation taken from the current resource configuration
        // rather than from the landscape field.
        dialog.initialize(orient);
        dialog.setLeftButton("继续隐藏", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The hide request is recorded in FloatWindowManager before the UI is hidden, and
                // then the page is finished.
                FloatWindowManager.getInstance().setNeedHideFloatUi(true);
                FloatWindowManager.getInstance().hideUi();
                try {
                    if (activity != null) {
                        activity.finish();
                    }

                } catch (Exception e) {
                }
            }
        });
        dialog.setRightButton("暂不隐藏", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        // The message area is fixed at 280 dp wide, converted to pixels for the current screen
        // density, with wrap-content height.
        dialog.setContentText("重启游戏后即可重新显示悬浮球", Gravity.CENTER, new FrameLayout.LayoutParams(DeviceUtils.dpToPx(activity, 280.0F), FrameLayout.LayoutParams.WRAP_CONTENT));

        dialog.setBackgroundImage(0xc00000bc);
        dialog.setMinSizeEnabled(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // When the dialog reports it could not be shown, the page is finished directly unless it
        // is already finishing.
        if (dialog.isShowFailed()) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * On a successful login it always reloads; on a failure it reloads only when the page showed a
     * signed-in user and the cookie is now empty, so the header falls back to the login prompt.
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }
            // For example, login_success=false with isLoggedIn=true and an empty cookie reloads,
            // while the same broadcast with a non-empty cookie changes nothing.
            boolean isSucc = intent.getBooleanExtra("login_success", false);
            FloatLog.log(TAG, "mLoginReceiver  has received  broadcast." + "isSucc=" + isSucc + ", isLogined=" + isLoggedIn);
            // The cookie is refreshed before deciding, so the reload sends the new account value
            // to the loader.
            loginAccountName = CookieUtils.getCookie();
            if (isSucc) {
                loadPersonalInfo();
            } else {
                if (isLoggedIn && !isSucc && TextUtils.isEmpty(loginAccountName)) {
                    loadPersonalInfo();
                }
            }
        }
    };

    /**
     * Taps are ignored until the first result arrives and while a user is signed in; otherwise the
     * statistics event for the tapped view is reported and the login flow starts.
     */
    View.OnClickListener loginEntryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!dataLoaded) {
                return;
            }
            if (isLoggedIn) {
                return;
            }
            if (v.getId() == ResIds.HEADER_CONTAINER) {
                StatEvents.reportEvent("360FloatSdk_profile_login_click", packageName, activity.getApplicationContext());
                StatReporter.reportEvent(activity, "360sdk_support_profile_login_click");
            } else if (v.getId() == ResIds.MEMBER_ENTRY) {
                StatEvents.reportEvent("360FloatSdk_fuli_login_click", packageName, activity.getApplicationContext());
                StatReporter.reportEvent(activity, "360sdk_support_fuli_login_click");
            }
            // This login-entrance event is reported for every accepted tap, whichever of the two
            // views was tapped.
            HashMap<String, String> extra = new HashMap<String, String>();
            extra.put("ent_source", "浮窗福利中个人中心调起登录");
            StatReporter.reportEvent(activity, "360sdk_login_entrance", extra);
            startLogin();
        }
    };


    /**
     * Starts the login module with function code 257, the page orientation and the in-SDK flag;
     * the callback only reports statistics and does not reload the page.
     */
    public void startLogin() {
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", landscape);
        intent.putExtra("is_in_sdk_call", true);
        LoginModuleUtils.invokeSdkActivity(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
                    JSONObject js = new JSONObject(data);
                    // A missing errno defaults to -1 and counts as failure; data that is not valid
                    // JSON throws, is swallowed, and reports neither event.
                    int err = js.optInt("errno", -1);
                    if (err == 0) {
                        // 登录成功
                        StatEvents.reportEvent("360FloatSdk_personal_login_succeed", packageName, activity.getApplicationContext());
                        StatReporter.reportEvent(activity, "360sdk_support_personal_login_succeed");
                    } else {
                        // 登录失败
                        StatEvents.reportEvent("360FloatSdk_personal_login_failed", packageName, activity.getApplicationContext());
                        StatReporter.reportEvent(activity, "360sdk_support_personal_login_failed");
                    }

                } catch (Throwable e) {
                }
            }

        });


    }

    /**
     * Avatar URL from the last signed-in result; the reward entry sends it as "headurl", and it
     * stays empty until a result with user info arrives.
     */
    private String headUrl = "";

    /**
     * Attached to the avatar container only when a result carries user info; it opens the base
     * float URL in the container activity with function code 2049.
     */
    View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                StatReporter.reportEvent(activity, "360sdk_support_avator_click");
                JSONObject jo = new JSONObject();
                jo.put("function_code", 2049);
                jo.put("url", FloatUrls.BASE_URL);
                startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Routes every grid and header tap by view id. The network is checked first, and the item is
     * resolved with findGridItem before branching; that lookup reads personalInfo, which is
     * already set because this listener is attached only in showPersonalContent.
     */
    View.OnClickListener gridClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean networkReachable = LoginModuleUtils.isNetworkReachable(activity);
            if (!networkReachable) {
                ToastHelper.showToastWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }
            CouponAdItem item = findGridItem(v.getId());
            try {
                StatReporter.reportEvent(activity, "360sdk_support_grid_total_click");
                // The gift entry only shows a toast; when its badge was visible it is hidden and
                // the "no new gift" broadcast is sent once.
                if (v.getId() == ResIds.GIFT_ENTRY) {
                    StatEvents.reportEvent("360FloatSdk_click_gift", packageName, activity.getApplicationContext());
                    StatReporter.reportEvent(activity, "360sdk_support_grid_click_gift");
                    ToastHelper.showShortToast(activity, "请下载或打开360游戏大厅领取礼包~");
                    if (giftBadge.getVisibility() == View.VISIBLE) {
                        giftBadge.setVisibility(View.GONE);
                        sendActionBroadcast("action_no_new_mygift_message");
                    }
                    return;
                } else if (v.getId() == ResIds.WALLET_ENTRY || v.getId() == ResIds.MEMBER_CENTER_LABEL) {
                    StatEvents.reportEvent("360FloatSdk_click_tab_vip", packageName, activity.getApplicationContext());
                    StatReporter.reportEvent(activity, "360sdk_support_tab_click_vip");
                    String url = "";
                    if (personalInfo != null) {
                        UserInfo userInfo = personalInfo.getUserInfo();
                        if (userInfo != null) {
                            url = userInfo.getUrl();
                        }
                    }
                    boolean ret = GameUnionHelper.handleGameUnionUrl(activity, url);
                    if (!ret) {
                        JSONObject jo = new JSONObject();
                        jo.put("function_code", 2049);
                        jo.put("url", url);
                        startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else {
                        HashMap<String, String> extra = new HashMap<String, String>();
                        extra.put("url", url);
                        extra.put("from", "personalCenter");
                        StatReporter.reportEvent(activity, "360sdk_support_gameunion_plugin_call", extra);
                    }
                    return;
                } else if (v.getId() == ResIds.MSG_ENTRY || v.getId() == ResIds.SERVICE_ENTRY) {
                    StatEvents.reportEvent("360FloatSdk_click_msg", packageName, activity.getApplicationContext());
                    StatReporter.reportEvent(activity, "360sdk_support_tab_click_msg");
                    if (msgBadge.getVisibility() == View.VISIBLE) {
                        msgBadge.setVisibility(View.GONE);
                        sendActionBroadcast("action_no_new_system_message");
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("function_code", 2059);
                    if (item != null) {
                        jo.put("url", "" + item.getUrl());
                        jo.put("app_name", "" + item.getAppName());
                        jo.put("sms", "" + item.getSms());
                    }
                    startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    return;
                } else if (v.getId() == ResIds.BOTTOM_ENTRY) {
                    StatEvents.reportEvent("360FloatSdk_click_service", packageName, activity.getApplicationContext());
                    StatReporter.reportEvent(activity, "360sdk_support_grid_click_service");
                    if (item == null) {
                        return;
                    }
                    if (serviceBadge.getVisibility() == View.VISIBLE) {
                        serviceBadge.setVisibility(View.GONE);
                        sendActionBroadcast("action_no_new_service_message");
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("function_code", 2057);
                    jo.put("url", "" + item.getUrl());
                    jo.put("app_name", "" + item.getAppName());
                    jo.put("sms", "" + item.getSms());
                    startContainerActivity(jo.toString(), item.getPackageName(), item.getActivityName());
                    return;
                } else if (v.getId() == ResIds.REWARD_ENTRY) {
                    StatEvents.reportEvent("360FloatSdk_click_paysale", packageName, activity.getApplicationContext());
                    StatReporter.reportEvent(activity, "360sdk_support_grid_click_wallet");
                    // position is "1" only when the pay-sale badge was visible at tap time, and
                    // "0" otherwise.
                    String position = "0";
                    if (paysaleBadge.getVisibility() == View.VISIBLE) {
                        paysaleBadge.setVisibility(View.GONE);
                        sendActionBroadcast("action_no_new_paysale_message");
                        position = "1";
                    }
                    JSONObject jo = new JSONObject();
                    jo.put("function_code", 1030);
                    jo.put("url", "");
                    jo.put("app_name", "");
                    jo.put("sms", "");
                    jo.put("position", position);
                    jo.put("headurl", headUrl);
                    startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    return;
                } else if (v.getId() == ResIds.PAID_MEMBER_ICON) {
                    // 点击付费会员图片
                    if (TextUtils.isEmpty(paidMemberUrl)) {
                        SdkLogger.logDebug(TAG, "url is empty." + "in[vipImgOnclick]");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", paidMemberUrl);
                    params.put("iconUrl", paidMemberIconUrl);
                    StatReporter.reportEvent(activity, "360sdk_vip_report_paid_mem_click", params);
                    JSONObject jo = new JSONObject();
                    jo.put("function_code", 2049);
                    jo.put("url", paidMemberUrl);
                    startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    return;
                } else if (v.getId() == ResIds.MEMBER_ICON) {
                    // 点击免费会员图片
                    if (TextUtils.isEmpty(memberUrl)) {
                        SdkLogger.logDebug(TAG, "url is empty." + "in[memberImgOnclick]");
                        return;
                    }
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", memberUrl);
                    params.put("iconUrl", memberIconUrl);
                    StatReporter.reportEvent(activity, "360sdk_vip_report_mem_click", params);
                    JSONObject jo = new JSONObject();
                    jo.put("function_code", 2049);
                    jo.put("url", memberUrl);
                    startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    return;
                }
                // Every other id (friend, top-up, coupon) arrives here with the item at fixed
                // position 3, 4 or 5; an item with an empty type does nothing.
                if (item == null) {
                    return;
                }
                String type = item.getType();
                if (TextUtils.isEmpty(type)) {
                    return;
                }

                HashMap<String, String> extra = new HashMap<String, String>();
                extra.put("url", item.getUrl());
                String eventId = "360sdk_support_grid_click_" + item.getType();
                StatReporter.reportEvent(activity, eventId, extra);
                // An item typed friend, compared without case, opens function code 527 with its
                // URL sent as "topnid"; any other type is tried as a game-union URL and then
                // opened in the container with 2049.
                if ("friend".compareToIgnoreCase(type) == 0) {
                    JSONObject params = new JSONObject();
                    params.put("function_code", 527);
                    params.put("url", "");
                    params.put("app_name", "");
                    params.put("sms", "");
                    params.put("topnid", item.getUrl());
                    startContainerActivity(params.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                } else {
                    String itemUrl = item.getUrl();
                    //先尝试调起游联插件
                    boolean ret = GameUnionHelper.handleGameUnionUrl(activity, itemUrl);
                    if (!ret) {
                        JSONObject jo = new JSONObject();
                        jo.put("function_code", 2049);
                        jo.put("url", itemUrl);
                        startContainerActivity(jo.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else {
                        HashMap<String, String> mp = new HashMap<String, String>();
                        mp.put("url", itemUrl);
                        mp.put("from", "personalCenter");
                        StatReporter.reportEvent(activity, "360sdk_support_gameunion_plugin_call", mp);
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private ImageView headerAvatar;
    private FrameLayout avatarContainer;
    /**
     * Obtained on first use in showPersonalContent and reused for later member-icon loads.
     */
    ResourceLoader imageLoader = null;

    private TextView memberCenterLabel;
    /**
     * Both URLs are set only when the matching icon URL is non-empty, and the member-icon branches
     * of gridClickListener require them.
     */
    String memberUrl, paidMemberUrl;

    private String memberIconUrl = null, paidMemberIconUrl = null;

    /**
     * The switch-account button is shown only when a matrix callback exists, and the click reports
     * first and then hands control to that callback.
     */
    View.OnClickListener switchAccountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity != null) {
                StatReporter.reportEvent(activity, "360sdk_login_switch_account_personal_click");
            }
            invokeMatrixCallback();
        }
    };

    /**
     * Passes code 258 with null data to the registered callback; with no callback registered the
     * tap has no effect beyond the statistics event.
     */
    public void invokeMatrixCallback() {
        CPCallBackMgr.MatrixCallBack callback = CPCallBackMgr.getMatrixCallBack();
        if (callback != null) {
            callback.execute(activity, 258, null);
        }
    }

    /**
     * Maps a skin URL to a stable file name, the MD5 of the URL plus ".dat" in the orientation
     * directory, so loadSkin can tell by the file's existence whether that skin is already
     * downloaded.
     */
    private String getSkinFilePath(Context context, String skinUrl) {

        if (context != null && !TextUtils.isEmpty(skinUrl)) {
            String md5 = Md5Util.md5String(skinUrl);
            return getSkinDirPath(context) + md5 + ".dat";
        } else {
            // An empty string is returned for a null context or empty URL; loadSkin returns before
            // calling this in those cases.
            return "";
        }

    }

    /**
     * Returns the cache directory followed by imgcache_personal_center_h in landscape or
     * imgcache_personal_center_v in portrait, with a trailing separator so callers can append a
     * file name directly.
     */
    private String getSkinDirPath(Context context) {
        if (context == null) {
            return "";
        }
        String dirName = null;
        if (landscape) {
            dirName = "imgcache_personal_center_h";
        } else {
            dirName = "imgcache_personal_center_v";
        }
        return context.getCacheDir() + File.separator + dirName + File.separator;
    }



    /**
     * Requires a result with at least six items. FRIEND_ENTRY, TOPUP_ENTRY and COUPON_ENTRY map to
     * positions 3, 4 and 5; other ids are matched by type, with MSG_ENTRY to float_msg and
     * BOTTOM_ENTRY to service, and any remaining id yields null.
     */
    private CouponAdItem findGridItem(int id) {
        // personalInfo is dereferenced without a check, so callers must only reach this after a
        // successful load.
        ArrayList<CouponAdItem> items = personalInfo.getItems();
        if (items == null || items.size() < 6) {
            return null;
        }

        if (id == ResIds.FRIEND_ENTRY) {
            return items.get(3);
        } else if (id == ResIds.TOPUP_ENTRY) {
            return items.get(4);
        } else if (id == ResIds.COUPON_ENTRY) {
            return items.get(5);
        }
        String type = "";
        if (id == ResIds.COUPON_ENTRY) {
            type = "bbs";
        } else if (id == ResIds.MSG_ENTRY) {
            type = "float_msg";
        } else if (id == ResIds.BOTTOM_ENTRY) {
            type = "service";
        } else if (id == ResIds.FRIEND_ENTRY) {
            type = "friend";
        } else if (id == ResIds.TOPUP_ENTRY) {
            type = "float_shop";
        }

        if (TextUtils.isEmpty(type)) {
            return null;
        }
        ArrayList<CouponAdItem> items2 = personalInfo.getItems();
        if (items2 == null) {
            return null;
        }
        // The first item whose type matches without regard to case wins, so with two service items
        // the earlier one is used.
        for (int i = 0; i < items2.size(); i++) {
            CouponAdItem item = items2.get(i);
            if (type.equalsIgnoreCase(item.getType())) {
                return item;
            }
        }
        return null;
    }

    /**
     * With fewer than six items the grid keeps whatever labels and icons it already had; otherwise
     * slots 0 to 5 are bound to their matching icon and label pairs.
     */
    private void bindGridItems(CouponAdResult result) {
        if (result == null) {
            return;
        }
        ArrayList<CouponAdItem> items = result.getItems();
        if (items == null || items.size() < 6) {
            return;
        }

        bindGridSlot(items, 0, gridIcon0, gridLabel0);
        bindGridSlot(items, 1, gridIcon1, gridLabel1);
        bindGridSlot(items, 2, gridIcon2, gridLabel2);
        bindGridSlot(items, 3, gridIcon3, gridLabel3);
        bindGridSlot(items, 4, gridIcon4, gridLabel4);
        bindGridSlot(items, 5, gridIcon5, gridLabel5);

    }

    /**
     * Called only for a signed-in result; it hides the prompt, shows and binds the grid, attaches
     * the grid listener, and fills the header, badges and benefits list.
     */
    private void showPersonalContent(CouponAdResult result) {
        loginPromptLayout.setVisibility(View.GONE);

        // Background drawables for the six grid icons are set before bindGridItems, which then
        // loads each slot's image into the icon.
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon5, 0x0400014b, 0x0400014b, 0x0400014b);
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon1, 0x04000166, 0x04000166, 0x04000166);
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon3, 0x04000149, 0x04000149, 0x04000149);
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon0, 0x0400017e, 0x0400017e, 0x0400017e);
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon4, 0x04000168, 0x04000168, 0x04000168);
        DrawableManager.getInstance(activity).setDrawableBackground(gridIcon2, 0x0400018c, 0x0400018c, 0x0400018c);

        gridContainer.setVisibility(View.VISIBLE);
        StatEvents.reportEvent("360FloatSdk_show_msg", packageName, activity.getApplicationContext());
        StatEvents.reportEvent("360FloatSdk_show_paysale", packageName, activity.getApplicationContext());
        StatEvents.reportEvent("360FloatSdk_show_gift", packageName, activity.getApplicationContext());
        StatEvents.reportEvent("360FloatSdk_show_service", packageName, activity.getApplicationContext());

        // Slot labels are written here, so the wallet label set just after this for verified users
        // overrides the title of slot 0.
        bindGridItems(result);
        couponEntry.setOnClickListener(gridClickListener);
        giftEntry.setOnClickListener(gridClickListener);
        friendEntry.setOnClickListener(gridClickListener);
        msgEntry.setOnClickListener(gridClickListener);
        serviceEntry.setOnClickListener(gridClickListener);
        walletEntry.setOnClickListener(gridClickListener);
        memberCenterLabel.setOnClickListener(gridClickListener);
        bottomEntry.setOnClickListener(gridClickListener);

        rewardEntry.setOnClickListener(gridClickListener);
        giftEntry.setOnClickListener(gridClickListener);
        topupEntry.setOnClickListener(gridClickListener);
        rewardEntry.setOnClickListener(gridClickListener);

        giftLabel.setText("福利大放送");
        if (CurrentUser.isVerified()) {
            gridLabel0.setText("钱包");
        }

        // Without user info the avatar, nickname, member icons, switch button and hide button keep
        // their previous state and the avatar click is not attached.
        UserInfo userInfo = result.getUserInfo();
        if (userInfo != null) {
            ImageLoader.getInstance(activity.getApplicationContext()).display(userInfo.getHeadUrl(), headerAvatar, true);
            avatarContainer.setOnClickListener(avatarClickListener);
            headUrl = userInfo.getHeadUrl();
            SdkLogger.logDebug(TAG, "mHeadUrl = " + headUrl);
            vipBadge.setVisibility(View.VISIBLE);

            String nickname = userInfo.getNickname();
            // An empty nickname falls back to the login account from CurrentUser.
            nicknameText.setText(TextUtils.isEmpty(nickname) ? CurrentUser.getLoginAccount() : nickname);
            memberCenterLabel.setText("会员中心");
            StatReporter.reportEvent(activity, "360sdk_vip_report_mem_center_show");
            subtitleText.setVisibility(View.GONE);

            if (imageLoader == null) {
                imageLoader = ResourceLoader.getInstance(activity);
            }
            // Each member icon is shown and made clickable only when its icon URL is non-empty;
            // its target URL is stored for gridClickListener. The free-member icon goes through
            // ResourceLoader, and the paid one goes through ImageLoader.
            if (!TextUtils.isEmpty(userInfo.getMemberIconUrl())) {
                memberIcon.setVisibility(View.VISIBLE);
                imageLoader.loadImage(memberIcon, userInfo.getMemberIconUrl(), 0, 0, 0);
                memberIcon.setOnClickListener(gridClickListener);

                memberUrl = userInfo.getMemberUrl();
                memberIconUrl = userInfo.getMemberIconUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("icou_url", userInfo.getMemberIconUrl());
                params.put("url", userInfo.getMemberUrl());
                StatReporter.reportEvent(activity, "360sdk_vip_report_mem_show", params);
            }

            if (!TextUtils.isEmpty(userInfo.getPaidMemberIconUrl())) {
                paidMemberIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(activity.getApplicationContext()).display(userInfo.getPaidMemberIconUrl(), paidMemberIcon, true);
                paidMemberIcon.setOnClickListener(gridClickListener);

                paidMemberUrl = userInfo.getPaidMemberUrl();
                paidMemberIconUrl = userInfo.getPaidMemberIconUrl();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("icou_url", userInfo.getPaidMemberIconUrl());
                params.put("url", userInfo.getPaidMemberUrl());
                StatReporter.reportEvent(activity, "360sdk_vip_report_paid_mem_show", params);
            }
            // The switch-account button appears only when a matrix callback is registered, which
            // matches the only path invokeMatrixCallback can act on.
            if (CPCallBackMgr.getMatrixCallBack() != null) {
                if (activity != null) {
                    StatReporter.reportEvent(activity, "360sdk_login_switch_account_personal_show");
                }
                switchAccountButton.setVisibility(View.VISIBLE);
            }

            hideFloatButton.setVisibility(View.VISIBLE);

        }

        // When the wallet is enabled, only the pay-sale badge is shown; otherwise the message,
        // service and gift badges each follow their own LocalService flag.
        if (LocalService.getInstance(activity).isWalletEnabled()) {
            paysaleBadge.setVisibility(View.VISIBLE);
        } else {
            if (LocalService.getInstance(activity).isFloatMsgEnabled()) {
                msgBadge.setVisibility(View.VISIBLE);
            }
            if (LocalService.getInstance(activity).isServiceEnabled()) {
                serviceBadge.setVisibility(View.VISIBLE);
            }
            if (LocalService.getInstance(activity).isGiftEnabled()) {
                giftBadge.setVisibility(View.VISIBLE);
            }
        }

        gameAdapter.setBenefits(result.getBenefits());
    }


    /**
     * 通过容器启动指定的 Activity
     *
     * @param itemParam
     * @param actionpackname
     * @param activityname
     */
    public void startContainerActivity(final String itemParam, final String actionpackname, final String activityname) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            // Orientation comes from the live configuration at click time, not from the landscape
            // flag the page was built with.
            Configuration newConfig = activity.getResources().getConfiguration();
            json.put("screen_orientation", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
            // An empty itemParam becomes an empty string under params instead of a nested object.
            json.put("params", TextUtils.isEmpty(itemParam) ? "" : new JSONObject(itemParam));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String JSONString = json.toString();
        FloatLog.log(TAG, "JSON:[" + JSONString + "]");
        // Failures while starting the activity, such as a missing component, are caught and
        // printed, so a bad entry never crashes the page.
        try {
            startActivityWithParams(actionpackname, actionpackname, activityname, JSONString);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the skin currently recorded in FloatPrefs for this orientation, moves the downloaded
     * temp file to its MD5-based name, and records the new path in FloatPrefs.
     */
    private void moveSkinFile(String tempPath, String realPath, Context context) {
        if (context == null) {
            return;
        }
        // Nothing is deleted or recorded when either path is empty.
        if (TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(realPath)) {
            return;
        }
        deleteSkinFile(context);
        File skinTempFile = new File(tempPath);
        File skinRealFile = new File(realPath);

        // 移动文件
        boolean ret = skinTempFile.renameTo(skinRealFile);
        SdkLogger.logDebug(TAG, "rename return " + ret + "[" + realPath + "]");

        FloatPrefs.saveFloatImagePath(context, realPath, landscape);

    }

    /**
     * The file to delete comes from FloatPrefs, not from any URL, so it removes whatever skin was
     * last recorded for this orientation.
     */
    private void deleteSkinFile(Context context) {
        if (context == null) {
            return;
        }
        // 删除已保存的皮肤图片
        String targetPath = FloatPrefs.getFloatImagePath(context, landscape);
        File skinFile = new File(targetPath);
        if (skinFile.exists()) {
            boolean ret = skinFile.delete();
            SdkLogger.logDebug(TAG, "delete return " + ret + "[" + targetPath + "]");
        }
    }

    /**
     * Runs on loadSkin's worker thread and downloads into a random UUID-named .dat file, so a
     * partial download never takes the final MD5 name; it returns the temp path on success and
     * null on failure or bad input.
     */
    final String downloadImage(Context context, String imageUrl) {
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        String tempFilePath = UUID.randomUUID().toString() + ".dat";
        String basePath = getSkinDirPath(context);
        File dirFile = new File(basePath);
        // The per-orientation directory is created on demand before the download writes into it.
        dirFile.mkdirs();
        String savePath = basePath + tempFilePath;
        File f = new File(savePath);
        if (f.exists()) {
            f.delete();
        }

        SdkLogger.logDebug(TAG, "begin download image[url=" + imageUrl + "]");
        boolean downloaded = FileDownloader.download(imageUrl, savePath, null);
        SdkLogger.logDebug(TAG, "download image return " + downloaded + "[savePath=" + savePath + "]");
        return downloaded ? savePath : null;

    }

    /**
     * Does nothing unless all three names are non-empty; otherwise it starts an explicit component
     * with the JSON string under "params" and the package name under "pkg_name".
     */
    public void startActivityWithParams(String pkgName, String actionpackname, String activityname, String paramObj) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(actionpackname) || TextUtils.isEmpty(activityname)) {
            return;
        }

        FloatLog.log(TAG, "packgename:[" + pkgName + "] " + ".activityName:[" + activityname + "] . paramJson:[" + paramObj + "]");
        Intent it = new Intent();
        it.putExtra("params", paramObj);
        it.putExtra("pkg_name", pkgName);
        it.setComponent(new ComponentName(actionpackname, activityname));
        activity.startActivity(it);
    }


    /**
     * Keeps the saved skin in step with the result. An empty URL deletes the saved skin, an
     * already-downloaded URL only records its path, and otherwise the image is downloaded on a
     * worker thread and moved into place by a task posted to the Handler.
     */
    private void loadSkin(final Context context, final String skinUrl) {

        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(skinUrl)) {
            SdkLogger.logDebug(TAG, "url null clear");
            deleteSkinFile(context);
            return;
        }
        final String skinFilePath = getSkinFilePath(context, skinUrl);

        File skinFile = new File(skinFilePath);
        // Because the file name comes from the URL, an existing file means this exact skin is on
        // disk, and no download is needed.
        if (skinFile.exists()) {
            SdkLogger.logDebug(TAG, "exists[" + skinFilePath + "]");
            // 配置存储
            FloatPrefs.saveFloatImagePath(context, skinFilePath, landscape);
            return;
        }

        StatEvents.reportEvent("360FloatSdk_skin_checked", packageName, context.getApplicationContext());
        // new Handler() binds to the looper of the thread calling loadSkin, so moveSkinFile runs
        // back on that thread rather than on the download thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 下载
                final String fileName = downloadImage(context, skinUrl);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed download leaves the previous skin and its recorded path
                        // untouched.
                        if (TextUtils.isEmpty(fileName)) {
                            return;
                        }
                        // 移动文件
                        moveSkinFile(fileName, skinFilePath, context);
                        // The skin is stored for loadAvatar, but avatarImage is not refreshed
                        // here, since loadAvatar runs only from initViews.
                        StatEvents.reportEvent("360FloatSdk_skin_configed", packageName, context.getApplicationContext());
                    }

                });
            }

        }).start();

    }

    /**
     * A result counts as signed in only when it has user info with a non-empty account id;
     * anything else shows the login prompt.
     */
    private void handleLoginResult(final CouponAdResult result) {
        boolean logined = false;
        if (result.getUserInfo() != null) {
            if (!TextUtils.isEmpty(result.getUserInfo().getAccountId())) {
                logined = true;
            }
        }
        if (logined) {
            isLoggedIn = true;
            showPersonalContent(result);
            StatEvents.reportEvent("360FloatSdk_logined_personal", packageName, activity.getApplicationContext());
            StatReporter.reportEvent(activity, "360sdk_support_logined_personal");
        } else {
            isLoggedIn = false;
            showLoginPrompt();
            StatEvents.reportEvent("360FloatSdk_unlogined_personal", packageName, activity.getApplicationContext());
            StatReporter.reportEvent(activity, "360sdk_support_unlogined_personal");
        }
        // Set after the header is updated, so login entry taps are accepted only once the page
        // reflects a result.
        dataLoaded = true;

        // A non-empty benefits list is handed to the adapter; an empty or missing list shows
        // emptyView and leaves the adapter's current contents in place.
        if (result.getBenefits() != null && result.getBenefits().size() > 0) {
            if (gameAdapter != null) {
                gameAdapter.setBenefits(result.getBenefits());
            }
        } else {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each broadcast carries this game's package name under "packagename" with the badge-clearing
     * action.
     */
    private void sendActionBroadcast(String action) {
        Intent it = new Intent(action);
        it.putExtra("packagename", packageName);
        activity.sendBroadcast(it);
    }

    /**
     * Binds one of the six grid slots. It needs a non-negative index of at most 5, non-null views
     * and at least six items; an item that is null or has an empty type leaves the slot unchanged.
     */
    private void bindGridSlot(ArrayList<CouponAdItem> items, int index, ImageView icon, TextView label) {
        if (index < 0 || icon == null || label == null) {
            return;
        }
        if (activity == null || items == null || items.size() < 6 || index > 5) {
            return;
        }
        CouponAdItem item = items.get(index);
        if (item == null) {
            return;
        }
        String type = item.getType();
        if (TextUtils.isEmpty(type)) {
            return;
        }
        String title = item.getTitle();
        // An empty title falls back to the default label for the item's type.
        label.setText(TextUtils.isEmpty(title) ? CouponAdResult.getDefaultLabel(type) : title);
        // The type's default drawable id is passed as all three fallback images for the icon load.
        int defaultIconId = CouponAdResult.getDefaultColor(type);
        String iconUrl = item.getIconUrl();
        ResourceLoader.getInstance(activity).loadImage(icon, iconUrl, defaultIconId, defaultIconId, defaultIconId);
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("url", item.getUrl());
        // Each bound slot reports a per-type show event, the fixed prefix with the type appended,
        // followed by the shared total-show event.
        String eventId = "360sdk_support_grid_show_" + item.getType();
        StatReporter.reportEvent(activity, eventId, extra);
        StatReporter.reportEvent(activity, "360sdk_support_grid_total_show");
    }
}
