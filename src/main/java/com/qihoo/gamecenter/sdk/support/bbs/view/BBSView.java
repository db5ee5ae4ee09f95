/*
 * Shows a web page (a forum page by default) inside a full-screen RelativeLayout, under a 48dp
 * title bar that holds a title, a share button and a close button. The public constructor builds
 * the request URL from intent extras or from SupportConfig, fills in URL placeholders and takes a
 * display title from a "title" query parameter. init() must then be called to build the views and
 * start loading. The host Activity forwards onPause, onResume, onDestory, goBack and file-chooser
 * results to this view through the public getters and setters. Page JavaScript reaches the view
 * through mJSProxy, and page navigation passes through the WebViewer listeners set up in
 * initWebview.
 */
package com.qihoo.gamecenter.sdk.support.bbs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.view.WebviewErrPageView;
import com.qihoo.gamecenter.sdk.common.web.view.NotOpenView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.forum.ShareHelper;
import com.qihoo.gamecenter.sdk.support.forum.ForumListTask;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BBSView extends RelativeLayout {

    private static final String TAG = "";

    /**
     * Width in dp of the right-hand share/close area; the same amount is used as the title's left
     * margin, which keeps the title centred.
     */
    private static int right_w = 70;
    private Activity mContainer;
    private String mReqUrl;
    /**
     * Set only when a forum query returns a target URL; goBack compares the current page with it.
     */
    private String mForumTargetUrl;

    private WebviewErrPageView mErrPageView;
    private ProgressView mLoading;
    private TextView mTitleTv;
    private ImageView mIvClose;

    private WebViewer mWebViewer;

    private String mTitleString;

    /**
     * Request code for file-chooser activities started from the page; stays 0 unless
     * setFileChooserActivityCode is called first.
     */
    private int mFileChooserCode;

    /**
     * Single-Uri upload callback stored when the page opens a chooser; the host completes it
     * through getUploadtMsg.
     */
    private ValueCallback<Uri> mWebViewUploadMessage;

    /**
     * Push statistics for pages opened from a push notification; null otherwise, which turns off
     * the report in mJSProxy.downloadApk.
     */
    HashMap<String, String> pushStatParamsMap = null;

    private Intent mIntent;

    private String mFrom;

    private boolean isFromPush = false;

    /**
     * Maps a URL scheme to the package name that must be installed before a non-web link with that
     * scheme is opened.
     */
    private HashMap<String, String> deeplinkWhiteList = null;

    /**
     * Builds the view tree before loading, because loading uses mWebViewer, mLoading and
     * mErrPageView, which initMainView creates.
     */
    public void init() {
        initMainView();
        startLoadBBS();
    }

    private BBSView(Context context, boolean isLandscape) {
        super(context);
        mLandScape = isLandscape;
        isSelectPhoto = false;
    }

    /**
     * Resolves the final request URL and optional title; if neither the intent nor SupportConfig
     * gives a URL, it shows a toast and finishes the Activity without setting anything else.
     */
    public BBSView(Activity activity, Intent intent, boolean isLandscape) {
        this(activity, isLandscape);
        mContainer = activity;

        mIntent = intent;
        mReqUrl = intent.getStringExtra("page_url");
        mFrom = intent.getStringExtra("page_from");

        String fromPushStr = intent.getStringExtra("fromPush");

        // Only the exact extra value "1" marks a push launch; the map then gets three entries,
        // which matches the size check in downloadApk.
        if(!TextUtils.isEmpty(fromPushStr) && "1".equals(fromPushStr)) {
            pushStatParamsMap = new HashMap<String,String>();
            pushStatParamsMap.put("", intent.getStringExtra(""));
            pushStatParamsMap.put("pushid", intent.getStringExtra("pushid"));
            pushStatParamsMap.put("pushType", intent.getStringExtra("pushType"));
        }

        if (TextUtils.isEmpty(mReqUrl)) {
            mReqUrl = SupportConfig.getBbsUrl(mContainer);
            if (TextUtils.isEmpty(mReqUrl)) {
                ToastHelper.showShortToast(mContainer, "暂不可用，请稍后再试~");
                mContainer.finish();
                return;
            }
        }

        SdkLogger.logDebug(TAG, "mReqUrl 1 >> ", mReqUrl);

        // When the URL contains this host marker at a position past 0, it is URL-encoded and
        // appended to a fixed jump URL, so the page loads through that redirect.
        if (mReqUrl.indexOf("gamer.example") > 0) {
            String url = "" + URLEncoder.encode(mReqUrl);
            mReqUrl = "http://jump.example/index/jump/?";
            mReqUrl += "" + url;
        }

        if (mReqUrl.indexOf("") > 0 && CurrentUser.hasValidCookie()) {
            if (mReqUrl.indexOf("?") == -1) {
                mReqUrl += "";
            } else if (mReqUrl.indexOf("?") == mReqUrl.length() - 1) {
                mReqUrl += "";
            } else {
                mReqUrl += "";
            }
        }

        // A token inside the URL replaces cookie login, so cookie setting is switched off;
        // initWebview reads this flag later, which is why init() has to follow the constructor.
        if (mReqUrl.contains("#token#")) {
            mReqUrl = mReqUrl.replace("#token#", CurrentUser.getAccessToken());
            mIsAllowSetCookie = false;
        }

        if (mReqUrl.contains("#appkey#")) {
            mReqUrl = mReqUrl.replace("#appkey#", DeviceUtils.getAppKey(activity));
        }

        if (mReqUrl.contains("#packagename#")) {
            mReqUrl = mReqUrl.replace("#packagename#", activity.getPackageName());
        }

        if (mReqUrl.contains("")) {
            mReqUrl = mReqUrl.replace("", DeviceUtils.getAppKey(activity));
        }

        SdkLogger.logDebug(TAG, "mReqUrl>> ", mReqUrl);

        String canInstallCouponApp = null;
        try {
            // Decodes a copy only to search for the title parameter; mReqUrl itself stays encoded.
            // If decoding fails, the raw URL is searched instead.
            canInstallCouponApp = URLDecoder.decode(mReqUrl);
        } catch (Exception e) {
            e.printStackTrace();
            canInstallCouponApp = mReqUrl;
        }

        // Both "&title=" and "?title=" are 7 characters long, which is why the value starts at
        // indexOf + 7. If neither is present, no title is set and the page title is used later.
        int indexOfTitle = canInstallCouponApp.indexOf("&title=");
        if (indexOfTitle == -1) {
            indexOfTitle = canInstallCouponApp.indexOf("?title=");
            if (indexOfTitle == -1) {
                return;
            }
        }

        // the title value ends at the next parameter separator after "title="
        int endIdx = canInstallCouponApp.indexOf("&", indexOfTitle + 7);
        // Example: "a?x=1&title=Hi&y=2" gives indexOfTitle 5 and a start of 12; the next "&" is at
        // 14, so the title is "Hi". When no "&" follows, the rest of the string is the title.
        if (endIdx > indexOfTitle) {
            mTitleString = canInstallCouponApp.substring(indexOfTitle + 7, endIdx);
        } else {
            mTitleString = canInstallCouponApp.substring(indexOfTitle + 7);
        }

    }

    /**
     * Reads this view's current width. For example, 1080px at density 3 turns 70dp into 210px, so
     * the title is 660px wide with a 210px left margin, and the 210px close area fills the rest.
     */
    private View createTitleView(Context context) {

        mTitleTv = new TextView(context);
        int w = getWidth() - DeviceUtils.dpToPx(context, right_w) * 2;
        LinearLayout.LayoutParams tvlp = new LinearLayout.LayoutParams(w, LayoutParams.MATCH_PARENT);

        tvlp.leftMargin = DeviceUtils.dpToPx(context, right_w);
        tvlp.gravity = Gravity.CENTER;
        mTitleTv.setLayoutParams(tvlp);
        mTitleTv.setEllipsize(TruncateAt.END);
        mTitleTv.setMaxLines(2);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 18));
        mTitleTv.setTextColor(Color.WHITE);
        if (!TextUtils.isEmpty(mTitleString)) {
            mTitleTv.setText(formatTitle(mTitleString));
        }
        return mTitleTv;
    }

    private String formatTitle(String title) {
        if (TextUtils.isEmpty(title))
            return "";
        return title;
    }

    /**
     * Builds the right-hand group: a share button that shares mReqUrl, then the close button. Both
     * use pressed/normal drawables from ResourceLoader.
     */
    private View createCloseBtn(final Context context) {
        int allW = DeviceUtils.dpToPx(context, right_w);
        LinearLayout ll = new LinearLayout(context);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(allW, LayoutParams.MATCH_PARENT, 15);
        llp.setMargins(0, 0, 0, 0);
        ll.setPadding(0, 0, 0, 0);
        ll.setLayoutParams(llp);

        int imgW = DeviceUtils.dpToPx(context, 16);

        ImageView shareBtn = new ImageView(context);
        shareBtn.setLayoutParams(new LinearLayout.LayoutParams(imgW, LayoutParams.MATCH_PARENT, 3));
        ResourceLoader.getInstance(context).setImageStateDrawables(shareBtn, 4194765, 4194766, 4194765);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.share(mReqUrl, context);
            }
        });

        LinearLayout.LayoutParams closeLp = new LinearLayout.LayoutParams(imgW, LayoutParams.MATCH_PARENT, 5);
        closeLp.rightMargin = DeviceUtils.dpToPx(context, 14);
        closeLp.leftMargin = DeviceUtils.dpToPx(context, 24);
        mIvClose = new ImageView(context);
        mIvClose.setLayoutParams(closeLp);
        ResourceLoader.getInstance(context).setImageStateDrawables(mIvClose, 4194767, 4194768, 4194767);
        mIvClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages opened with the "raffleChance" origin ask for confirmation before closing;
                // every other origin finishes the Activity directly.
                if ( (! TextUtils.isEmpty( mFrom ))&& mFrom.equals("raffleChance") ) {
                    showQuitDialog();
                }else{
                    mContainer.finish();
                }
            }
        });

        SdkLogger.logDebug(TAG,"allW:", allW, "", imgW, "", closeLp.width, "",
                closeLp.rightMargin, "", closeLp.leftMargin);
        ll.addView(shareBtn);
        ll.addView(mIvClose);
        return ll;
    }

    /**
     * Confirmation dialog that cannot be dismissed by back or an outside touch. The left button
     * clears the web view and finishes, and the right button only dismisses the dialog.
     */
    private void showQuitDialog() {
        final PayDialog dialog = new PayDialog(mContainer);
        dialog.initialize(0);
        dialog.setLeftButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebViewer.clear();
                mContainer.finish();
                return;
            }
        }, new int[]{-1073741720, -1073741719});
        dialog.setRightButton("", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                return;
            }
        }, -1073741718, -1073741717);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentViewWithSize(dialog.createTextView("您确定要退出此页面吗？退出此页面后，本次抽奖机会则消失",
                Gravity.CENTER), DeviceUtils.dpToPx(mContainer, 300), LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundImage(-1073741636);
        dialog.setMinSizeEnabled(false);
        dialog.show();
        // If the dialog could not be shown, the Activity is finished directly so the user is not
        // left on a page with no way to confirm.
        if (dialog.isShowFailed()) {
            if (mContainer != null && (! mContainer.isFinishing())) {
                mContainer.finish();
            }
        }
    }

    /**
     * Fills the space below the 48dp title bar: its height is the current view height minus 48dp,
     * with a matching top margin.
     */
    private View createMainPart(Context context) {
        LayoutParams rllp = new LayoutParams(LayoutParams.MATCH_PARENT, getHeight() - DeviceUtils.dpToPx(mContainer, 48));
        rllp.topMargin = DeviceUtils.dpToPx(mContainer, 48);
        rllp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(rllp);

        FrameLayout webContainer = new FrameLayout(context);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webContainer.setLayoutParams(flp);
        webContainer.setBackgroundColor(Color.WHITE);

        // FrameLayout draws later children on top, so the error page covers the loading overlay,
        // which covers the web view.
        initWebview();
        webContainer.addView(mWebViewer);

        initLoading();
        webContainer.addView(mLoading);

        initErrorPage();
        webContainer.addView(mErrPageView);
        container.addView(webContainer);

        FrameLayout uiContainer = new FrameLayout(context);
        FrameLayout.LayoutParams ullp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        uiContainer.setLayoutParams(ullp);

        container.addView(uiContainer);
        return container;
    }

    /**
     * Hides the error page and loads the resolved mReqUrl again, with no extra params and no
     * target URL.
     */
    private void reload() {
        mErrPageView.hide();
        this.loadForumUrl(mReqUrl, null, null);
    }

    private void initErrorPage() {
        mErrPageView = new WebviewErrPageView(mContainer, new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkLogger.logDebug(TAG, " on reload click.");
                BBSView.this.reload();
            }
        });

        mErrPageView.setBackgroundColor(Color.WHITE);
        mErrPageView.setViewTips(StringResources.getString(StringResources.StringKey.err_tip));
    }

    private void initLoading() {
        mLoading = new ProgressView(mContainer);
        mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
        mLoading.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        // The overlay is shown from the start and stays until onProgressChanged reports at least
        // 50 percent.
        mLoading.show();
    }

    private void initMainView() {
        setBackgroundColor(Color.argb(64, 0, 0, 0));

        LinearLayout titleBar = new LinearLayout(mContainer);
        RelativeLayout.LayoutParams titlelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 48.0F));
        titlelp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 9);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setLayoutParams(titlelp);
        titleBar.setBackgroundColor(0xff363839);

        // The title bar is added after the main part so that it is drawn above it; the main part's
        // top margin already leaves space for the bar.
        addView(createMainPart(mContainer));
        addView(titleBar);

        titleBar.addView(createTitleView(mContainer));
        titleBar.addView(createCloseBtn(mContainer));
    }

    /**
     * Callbacks from the page's JavaScript through SDKJsHandler. close() runs the same back logic
     * as the hardware back key, while finishAct() and openSettings() finish the Activity.
     */
    protected SDKJsHandler.JsProxy mJSProxy = new SDKJsHandler.JsProxy() {

        @Override
        public void close() {
            BBSView.this.goBack();
        }

        @Override
        public void finishAct() {
            SdkLogger.logDebug(TAG, "at BBSView mJSProxy finishAct().");
            if (mContainer != null) {
                mContainer.finish();
            }
        }

        @Override
        public void reloadPage() {
        }

        @Override
        public void openUrl(String url) {
        }

        @Override
        public void downloadApk(String appId) {
            // Only push launches report a download. The value stored under the first key becomes
            // the event type and is removed from the map, and the app id is added as downloadUrl
            // before the map is sent with event code 4.
            if( pushStatParamsMap!= null && pushStatParamsMap.size() >= 3 ){

                String type = pushStatParamsMap.get("");
                pushStatParamsMap.remove("");
                pushStatParamsMap.put("downloadUrl", appId);

                StatReporter.reportPushEvent(mContainer, type, 4, pushStatParamsMap);
            }
        }

        @Override
        public void refreshAfterBind() {
            // Reloads from the start after the page reports that an account was bound.
            BBSView.this.startLoadBBS();
        }

        @Override
        public void startCardsPackage() {
        }

        @Override
        public void openSettings() {
            Intent startCenterSettingActivityIntent = new Intent();
            // Opens the SDK settings screen, passing the current orientation and marking the call
            // as coming from inside the SDK, then closes this page.
            startCenterSettingActivityIntent.putExtra("function_code", 2087);
            startCenterSettingActivityIntent.putExtra("screen_orientation", mLandScape);
            startCenterSettingActivityIntent.putExtra("is_in_sdk_call", true);
            LoginModuleUtils.invokeSdkActivity(mContainer,
                    startCenterSettingActivityIntent, null);
            if (mContainer != null) {
                mContainer.finish();
            }
        }

        @Override
        public void onDownloadCallback(final int code, final String detail) {
            if (mWebViewer != null) {
                // Posted to the web view because JavaScript callbacks do not arrive on the UI
                // thread; code and detail are placed inside single quotes in a call to the page's
                // downloadStatus function.
                mWebViewer.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebViewer.loadUrl("javascript:downloadStatus('" + code + "','" + detail + "');");
                    }
                });
            }
        }
    };

    /**
     * Destroys the web view and drops the reference; any later loadForumUrl call then finishes the
     * Activity instead of loading.
     */
    public void onDestory() {
        if (mWebViewer != null) {
            mWebViewer.destory();
            mWebViewer = null;
        }
        isSelectPhoto = false;
    }

    public void onPause() {
        if (mWebViewer != null) {
            mWebViewer.pause();
        }
    }

    public void onResume() {
        if (mWebViewer != null) {
            mWebViewer.resume();
            SdkLogger.logDebug(TAG, "onResume ----------------> " + mWebViewer.getWeibView().getUrl());
        }
    }

    /**
     * Returns false, after clearing the web view, when the user is already on the entry page: the
     * forum target page, or any URL that starts with mReqUrl. In every other case it returns the
     * result of mWebViewer.goBack(), and the "raffleChance" origin always shows the quit dialog
     * and returns true.
     */
    public boolean goBack() {
        SdkLogger.logDebug(TAG, "BBsview goback()!!!!!!!");

        if (mWebViewer == null) {
            return false;
        }
        if ( (! TextUtils.isEmpty( mFrom )) && mFrom.equals("raffleChance") ) {
            showQuitDialog();
            return true;
        }

        if (! TextUtils.isEmpty(mForumTargetUrl)) {
            // The original URL may carry an extra "&pos=api" that mForumTargetUrl lacks, so it is
            // removed before the two are compared.
            String currentWebapp = mWebViewer.getOriginalUrl();
            if (!TextUtils.isEmpty(currentWebapp)) {
                currentWebapp = currentWebapp.replace("&pos=api", "");

                if (mForumTargetUrl.equals(currentWebapp)) {
                    mWebViewer.clear();
                    return false;
                }
            }
        } else if(!TextUtils.isEmpty(mReqUrl)){
            String url = mWebViewer.getUrl();
            if(!TextUtils.isEmpty(url) && url.startsWith(mReqUrl)){
                mWebViewer.clear();
                return false;
            }
        }

        return mWebViewer.goBack();
    }

    public ValueCallback<Uri> getUploadtMsg() {
        return mWebViewUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadtMsg2() {
        return mWebViewUploadMessage2;
    }


    private ValueCallback<Uri[]> mWebViewUploadMessage2;
    private boolean mLandScape;

    private boolean isSelectPhoto;
    private boolean mIsAllowSetCookie = true;

    /**
     * Creates the WebViewer and sets it up: JavaScript, the user agent, the JS bridges, URL
     * interception, the chrome callbacks for file choosing, titles and progress, and the download
     * handling.
     */
    private void initWebview() {
        mWebViewer = new WebViewer(mContainer);
        mWebViewer.setCookieIsAllowSet(mIsAllowSetCookie);

        deeplinkWhiteList = SupportConfig.getDeeplinkWhitelist(mContainer);
        WebSettings settings = mWebViewer.getWeibView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        String curUA = settings.getUserAgentString();

        SdkLogger.logDebug(TAG, "curUA: ", curUA);
        String ua = getSDKUA(mWebViewer.getContext());
        String newUA = ua + curUA;
        SdkLogger.logDebug(TAG, "newUA: ", newUA);
        settings.setUserAgentString(newUA);

        mWebViewer.addJavascriptInterface(new SDKJsHandler(mWebViewer.getWeibView(), mJSProxy), "");
        // The same proxy is exposed under two JavaScript names, so pages can use either; the
        // user-center handler gets a separate name.
        mWebViewer.addJavascriptInterface(new SDKJsHandler(mWebViewer.getWeibView(), mJSProxy), "pageView");

        mWebViewer.addJavascriptInterface(new SDKUserCenterJsHandler(mWebViewer.getWeibView()), "");

        mWebViewer.setBackgroundColor(Color.WHITE);
        mWebViewer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        mWebViewer.setOnWebViewClient(new WebViewer.PageListener() {
            WebViewEx.BaseWebViewClient defaultClient = new WebViewEx.BaseWebViewClient();

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoading.show();
                defaultClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                defaultClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                SdkLogger.logDebug(TAG, "onReceivedError ----------------errorCode> ", errorCode,
                        "， description:", description);
                // Shows the error page, passing mHasReload, which openBBS clears when the URL
                // fails the pattern check.
                mErrPageView.show(mHasReload);
                defaultClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLogger.logDebug(TAG, "shouldOverrideUrlLoading ----------------> ", url);
                SdkLogger.logVerbose(TAG, "jw url:" + url);
                // Links with these two payment or chat schemes are never loaded in the web view.
                // They open the matching app when its package is installed, and a toast is shown
                // otherwise.
                if (url.startsWith("weixin://")) {
                    if (!isAppInstalled(mContainer, "com.tencent.mm")) {
                        ToastHelper.showToastWithGravity(mContainer, "您需要先安装微信",
                                Gravity.BOTTOM);
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContainer.startActivity(intent);
                    }
                    return true;
                } else if (url.startsWith("alipays")) {
                    if (!isAppInstalled(mContainer, "com.eg.android.AlipayGphone")) {
                        ToastHelper.showToastWithGravity(mContainer, "",
                                Gravity.BOTTOM);
                    } else {
                        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContainer.startActivity(intent);
                        // After handing off to the payment app, the web view steps back so it does
                        // not stay on the handoff page.
                        goBack();
                    }
                    return true;
                }

                // Any URL that is not a plain web URL is checked by its scheme against the
                // deeplink whitelist; schemes that are not listed, and every web URL, go to the
                // default client.
                if (! Patterns.WEB_URL.matcher(url).matches() ) {
                    String sheme = DeviceUtils.getScheme(url);
                    SdkLogger.logDebug(TAG, "sheme:", sheme);
                    if(deeplinkWhiteList != null &&! TextUtils.isEmpty(sheme) && deeplinkWhiteList.containsKey(sheme)){
                        if( !isAppInstalled (mContainer,deeplinkWhiteList.get(sheme)) ){
                            ToastHelper.showToastWithGravity(mContainer, "无法启动此应用，请安装后再试",
                                    Gravity.BOTTOM);
                        }else{
                            SdkLogger.logDebug(TAG, "installed:  go 2 open.URL:",url);
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContainer.startActivity(intent);
                            goBack();
                        }
                        return true;
                    }else{
                        return defaultClient.shouldOverrideUrlLoading(view, url);
                    }
                } else {
                    return defaultClient.shouldOverrideUrlLoading(view, url);
                }
            }

        });

        mWebViewer.setOnWebChromeClient(new WebViewer.ChromeListener() {
            WebViewEx.BaseWebChromeClient defaultChromeClient = new WebViewEx.BaseWebChromeClient();

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Stores the callback for the host to complete with the chosen file, then opens an
                // image chooser under mFileChooserCode. The cast works because the public
                // constructor always passes an Activity.
                mWebViewUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(intent, "选择需要的操作"), mFileChooserCode);
                isSelectPhoto = true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                      JsResult result) {
                return defaultChromeClient.onJsAlert(view, url, message, result);
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> uploadMsg) {
                // The Uri-array form used for newer file choosers; it is handled the same way as
                // the single-Uri callback above.
                mWebViewUploadMessage2 = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                ((Activity) getContext()).startActivityForResult(
                        Intent.createChooser(intent, "选择需要的操作"), mFileChooserCode);
                isSelectPhoto = true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                SdkLogger.logDebug(TAG, "onReceiveHtmlTitle --- title:" + title);

                if (!TextUtils.isEmpty(title)) {
                    // setTitle uses the page title only when the URL gave no title parameter.
                    setTitle(title);
                }
                defaultChromeClient.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mLoading.isShown()) {
                    // Treats 50 percent as loaded enough to remove the overlay and give the page
                    // focus; the check stops once the overlay is hidden.
                    if (newProgress >= 50) {

                        mLoading.hide();
                        mWebViewer.requestFocus();
                    }
                }
                defaultChromeClient.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                       String message, String defaultValue, JsPromptResult result) {
                return defaultChromeClient.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return defaultChromeClient.onJsConfirm(view, url, message, result);
            }

        });

        // Downloads are not handled inside the view: the URL goes to an external browsable
        // ACTION_VIEW intent.
        mWebViewer.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                if (mContainer == null) {
                    SdkLogger.logInfo(TAG, "mContainer  is emty , so  return . ");
                    return;
                }
                SdkLogger.logInfo(TAG, "url=" + url);
                SdkLogger.logInfo(TAG, "userAgent=" + userAgent);
                SdkLogger.logInfo(TAG, "contentDisposition=" + contentDisposition);
                SdkLogger.logInfo(TAG, "mimetype=" + mimetype);
                SdkLogger.logInfo(TAG, "contentLength=" + contentLength);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                mContainer.startActivity(intent);
                ToastHelper.showToastWithGravity(mContainer, "", Gravity.BOTTOM);
            }
        });
    }

    private boolean mHasReload = true;

    /**
     * Builds "<prefix>-0;<device info>" and prepends it to the WebView's default user agent in
     * initWebview.
     */
    private String getSDKUA(Context context) {
        String sdkUA = DeviceUtils.getUserAgentPrefix();
        sdkUA += "-" + 0;
        sdkUA += ";" + DeviceUtils.getUserAgentInfo(context);
        return sdkUA;
    }

    public int getFileChooserActivityCode() {
        return mFileChooserCode;
    }

    public void setFileChooserActivityCode(int code) {
        mFileChooserCode = code;
    }

    public void setUploadMsg(ValueCallback<Uri> msg) {
        mWebViewUploadMessage = msg;
    }

    public void setUploadMsg2(ValueCallback<Uri[]> msg) {
        mWebViewUploadMessage2 = msg;
    }

    /**
     * Static, and holding the view only weakly, so a pending forum query does not keep a destroyed
     * view alive. If the view is gone when the result arrives, the result is dropped.
     */
    private static class QueryForumTask extends BaseTaskTermination {
        private WeakReference<BBSView> viewRef;

        private String reqData;

        public QueryForumTask(BBSView view) {
            this.viewRef = new WeakReference<BBSView>(view);
        }

        public QueryForumTask withReqData(String params) {
            this.reqData = String.valueOf(params);
            return this;
        }

        @Override
        public void onTerminated(String data, Context context) {
            SdkLogger.logDebug(TAG, "QueryForumTask ----------------> result = ", data);
            String forumUrl = null;
            String targetUrl = null;
            // The response's "content" field is itself a JSON string and is parsed a second time.
            // A missing field gives "", and a parse failure leaves the URL null, so loadForumUrl
            // then shows its failed view.
            JSONObject jsonOut = JsonUtil2.parseJsonObject(data);
            if (jsonOut != null) {
                JSONObject result = JsonUtil2.parseJsonObject(jsonOut.optString("content"));
                if (result != null) {
                    forumUrl = result.optString("forum_url");
                    targetUrl = result.optString("target_url");
                }
            }
            BBSView view = this.viewRef.get();
            if (view != null) {
                view.loadForumUrl(forumUrl, null, targetUrl);
            }
        }
    }

    private void startLoadBBS() {
        this.openBBS();
    }

    /**
     * With no request URL, the forum URL is fetched through ForumListTask. Otherwise the URL must
     * match the web-URL pattern and a network must be available before it is loaded; if either
     * check fails, the error page is shown.
     */
    private void openBBS() {
        if (TextUtils.isEmpty(this.mReqUrl)) {
            new ForumListTask(mContainer, mIntent)
                    .startTask(new QueryForumTask(this).withReqData(null));
        } else {
            SdkLogger.logWarn(TAG, mReqUrl);

            if (! Patterns.WEB_URL.matcher(mReqUrl).matches() ) {
                mHasReload = false;
                SdkLogger.logDebug(TAG, "URL 格式不正确。");
                mErrPageView.show(mHasReload);
                return;
            } else if (!NetworkUtils.isNetworkAvailable(mContainer)) {
                SdkLogger.logDebug(TAG, "");
                mErrPageView.show(mHasReload);
                return;
            }
            this.loadForumUrl(mReqUrl, null, null);
        }
    }

    /**
     * Loads a URL. With a null viewer it finishes the Activity, and with an empty URL it shows a
     * refreshable failed view that restarts from openBBS.
     */
    private void loadForumUrl(String url, String params, String targetUrl) {
        if (mWebViewer == null) {
            mContainer.finish();
            return;
        }

        if (TextUtils.isEmpty(url)) {
            mLoading.hide();
            mWebViewer.loadFailedView(new NotOpenView.RefreshCallback() {
                @Override
                public void onRefresh() {
                    startLoadBBS();
                }
            });
            return;
        }

        if (! TextUtils.isEmpty(targetUrl)) {
            mForumTargetUrl = new String(targetUrl);
            if (mForumTargetUrl.indexOf("?") == -1) {
                mForumTargetUrl = mForumTargetUrl + "?tj=zhushou";
            } else if (mForumTargetUrl.indexOf("?") == mForumTargetUrl.length() - 1) {
                mForumTargetUrl = mForumTargetUrl + "tj=zhushou";
            } else {
                mForumTargetUrl = mForumTargetUrl + "&tj=zhushou";
            }
            mForumTargetUrl = mForumTargetUrl + "&bbsfrom=" + mFrom;
        }
        SdkLogger.logDebug(TAG, "target = ", mForumTargetUrl);

        String accparam = null;
        if (!TextUtils.isEmpty(params)) {
            accparam = params;
            url = ActivityLauncher.appendParams(mContainer, url, accparam);
        }
        SdkLogger.logDebug(TAG, "forumUrl = ", url);

        if (url.indexOf("") > 0) {
            mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", "");
        } else if (url.indexOf("") > 0) {
            mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", "");
        } else if (url.indexOf("") > 0) {
            mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", "");
        }

        String whiteListStr = "";
        try {
            // The whitelist is a JSON array of domain strings kept in preferences. For each entry
            // found in the URL, the user's cookies are set for "." plus that entry. A bad value is
            // caught and logged, and loading continues.
            whiteListStr = PrefsHelper.getString(BBSView.this.mContainer, "qtWhiteList");
            SdkLogger.logDebug(TAG, "" + whiteListStr);
            if (!TextUtils.isEmpty(whiteListStr) &&! "null".equals(whiteListStr)) {
                JSONArray arr = new JSONArray(whiteListStr);
                for (int i = 0; i < arr.length(); i++) {
                    if (url.contains(arr.getString(i))) {
                        mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", "." + arr.getString(i));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", url);
        StatReporter.reportEvent(mContainer, "", map);
        mWebViewer.loadUrl(url);
    }

    /**
     * The page title is shown only when no title came from the URL; a title from the URL always
     * takes priority.
     */
    private void setTitle(String title) {
        if (TextUtils.isEmpty(mTitleString)) {
            if (!TextUtils.isEmpty(title)) {
                mTitleTv.setText(formatTitle(title));
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the next line means the package exists.
     */
    private boolean isAppInstalled(Context pActivity, String pPackageName) {
        PackageManager pm = pActivity.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(pPackageName, 0);
            installed = true;
        } catch (NameNotFoundException e) {
        }
        return installed;
    }
}
