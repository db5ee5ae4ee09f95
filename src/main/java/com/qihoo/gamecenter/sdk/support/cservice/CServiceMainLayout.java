/*
 * Hosts a customer-service screen inside an Activity. The constructor builds a title bar above a
 * web view covered by a loading overlay, then loads a service URL chosen from config and login
 * state, with cookies set for matching domains. A Handler built on this object routes message
 * codes 4097, 4098 and 4099 to opening a message detail view, handling back, and showing an
 * attachment image. The title bar's back button posts 4098. Web file-chooser callbacks are stored
 * and exposed through getters, along with the request code used to launch the picker. Feedback
 * posts show a progress overlay that the task callback removes.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewer;
import com.qihoo.gamecenter.sdk.support.component.CustomTabView;
import com.qihoo.gamecenter.sdk.support.component.CustomTitleBar;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CServiceMainLayout extends FrameLayout implements Handler.Callback {

    /**
     * Handles the end of a feedback post. It removes the progress overlay, then reads a JSON reply
     * whose "content" field is a string that holds a second JSON object.
     */
    private class FeedbackResultCallback extends BaseTaskTermination {
        FeedbackResultCallback() {
        }

        @Override
        public void onTerminated(String result, Context c) {
            super.onTerminated(result, c);
            SdkLogger.logDebug(TAG, "OnFeedbackCallBack ----------------> result = ", result);
            CServiceMainLayout.this.hideProgress(false);
            // A null result only removes the overlay; the feedback form is not notified.
            if (result != null) {
                try {
                    JSONObject rootObj = new JSONObject(result);
                    String dataStr = rootObj.getString("content");
                    // Empty content means the request itself failed, so the outer "error_msg" is
                    // toasted and the form is not notified. A missing "content" or "error_msg" key
                    // makes getString throw, which ends in the catch below.
                    if (TextUtils.isEmpty(dataStr.toString())) {
                        ToastHelper.showToast(c, rootObj.getString("error_msg"), 0, 80);
                        return;
                    }
                    JSONObject dataObj = new JSONObject(dataStr);
                    String errTip = dataObj.optString("error");
                    int errCode = dataObj.optInt("error_code");
                    // A nonzero error_code only toasts, and only when there is error text; the
                    // form is not told the post failed. With error_code 0, "is_ok" must be the
                    // string "1": {"error_code":0,"is_ok":"1"} gives notifyPostSuccess, while
                    // "is_ok":"0" or a missing key gives notifyPostFail.
                    if (errCode != 0) {
                        if (!TextUtils.isEmpty(errTip)) {
                            ToastHelper.showToast(c, errTip, 0, 80);
                        }
                    } else if ("1".equals(dataObj.optString("is_ok"))) {
                        CServiceMainLayout.this.mFeedback.notifyPostSuccess();
                    } else {
                        CServiceMainLayout.this.mFeedback.notifyPostFail();
                    }
                } catch (Exception e) {
                    CServiceMainLayout.this.mFeedback.notifyPostFail();
                    SdkLogger.logError(CServiceMainLayout.TAG, e.toString());
                }
            }
        }
    }

    /**
     * Handles an image upload reply. imageUrl is read from content.imgurl only when the outer
     * error_code is 0; otherwise it stays null. Feedback is sent either way, with empty phone and
     * text.
     */
    private class PostImageCallback extends BaseTaskTermination {
        PostImageCallback() {
        }

        @Override
        public void onTerminated(String result, Context c) {
            JSONObject rootObj;
            String imageUrl = null;
            SdkLogger.logDebug(CServiceMainLayout.TAG, "PostImageTask ----------------> result = ", result);
            JSONObject retObj = JsonUtil2.parseJsonObject(result);
            if (retObj != null) {
                try {
                    if (retObj.getInt("error_code") == 0) {
                        rootObj = JsonUtil2.parseJsonObject(retObj.optString("content"));
                        if (rootObj != null) {
                            imageUrl = rootObj.optString("imgurl");
                        }
                    }
                } catch (JSONException e) {
                    SdkLogger.logError(CServiceMainLayout.TAG, e.toString());
                }
            }
            CServiceMainLayout.this.feedback("", "", imageUrl);
            SdkLogger.logDebug(CServiceMainLayout.TAG, "PostImageTask ----------------> 上传图片地址：", imageUrl);
        }
    }

    private static final String TAG = "CServiceMainLayout";
    /**
     * Activity that owns this layout; used as context for every child view and finished when back
     * is not consumed.
     */
    private Activity mContainerAct;
    private int mDefaultTab;
    /**
     * Attachment overlay; non-null while it is shown or fading out, which handleBackPressed checks
     * first.
     */
    private ViewAttachmentLayout mAttachmentView;
    private Intent mIntent;
    /**
     * Request code passed to startActivityForResult for the web file picker; it stays 0 until
     * setFileChooserActivityCode is called.
     */
    private int mFileChooserCode;
    private FeedBackLayout mFeedback;
    private MessageFlow mMsgFlow;
    /**
     * Overlay over the web view, hidden once page progress reaches 50.
     */
    private ProgressView mLoading;
    /**
     * Overlay from showProcess; null when none is shown, which hideProgress reports as false.
     */
    private ProgressView mProgressView;
    private LinearLayout mRootView;
    private CustomTabView mTabView;
    private CustomTitleBar mTitleBar;
    /**
     * Single-Uri file-chooser callback from the web page, held until a caller reads it through
     * getUploadtMsg.
     */
    private ValueCallback<Uri> mWebViewUploadMessage;
    /**
     * Multi-Uri counterpart used by onShowFileChooser.
     */
    private ValueCallback<Uri[]> mWebViewUploadMessage2;
    private WebViewer mWebViewer;

    private CustomTitleBar.BackPressedListener mTitleBackListener;
    /**
     * When false, hideProgress(true) leaves the overlay in place.
     */
    private boolean progressCancelable;

    /**
     * Reads the default tab from the "custom_service_default_tab" extra, with 0 when it is absent,
     * then builds the web UI, which also starts loading the URL. The back listener reads mHandler
     * only when pressed, so assigning the handler after the listener is enough.
     */
    public CServiceMainLayout(Activity context, Intent intent) {
        super(context);
        this.mTitleBackListener = new CustomTitleBar.BackPressedListener() {
            @Override
            public void onBackPressed() {
                CServiceMainLayout.this.mHandler.sendEmptyMessage(4098);
            }
        };
        this.progressCancelable = true;
        this.mDefaultTab = 0;
        this.mIntent = intent;
        this.mHandler = new Handler(this);
        this.mContainerAct = context;
        this.mDefaultTab = intent.getIntExtra("custom_service_default_tab", 0);
        initWebViewUI();
    }

    /**
     * Shows a non-cancellable overlay before starting the task, so FeedbackResultCallback has one
     * to remove. Only phoneNum and content are handed to FeedbackTask.
     */
    private void feedback(String phoneNum, String content, String imgAttatch) {
        showProcess("正在发送...", false);
        new FeedbackTask(this.mContainerAct, this.mIntent).startTask(new FeedbackResultCallback(), phoneNum, content);
    }

    /**
     * Adds a full-size attachment view with a 38dp top margin, which leaves the title area
     * visible, and fades it in over 300ms. The item's title is the value passed to setImage, and a
     * tap on the view starts the fade-out.
     */
    private void handleViewAttachment(FeedbackItem item) {
        this.mAttachmentView = new ViewAttachmentLayout(this.mContainerAct);
        this.mAttachmentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CServiceMainLayout.this.hideAttachmentView();
            }
        });
        LayoutParams vlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        vlp.topMargin = DeviceUtils.dpToPx(this.mContainerAct, 38.0f);
        addView(this.mAttachmentView, vlp);
        this.mAttachmentView.setImage(item.title);
        AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(300);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        this.mAttachmentView.startAnimation(aa);
    }

    /**
     * Fades the attachment out over 300ms. Removal and nulling wait for the animation end, so
     * mAttachmentView stays non-null during the fade, and a back press in that window starts
     * another fade.
     */
    private void hideAttachmentView() {
        AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
        aa.setDuration(300);
        aa.setInterpolator(new AccelerateDecelerateInterpolator());
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CServiceMainLayout.this.removeView(CServiceMainLayout.this.mAttachmentView);
                CServiceMainLayout.this.mAttachmentView = null;
            }
        });
        this.mAttachmentView.startAnimation(aa);
    }

    /**
     * Returns false when no detail view is visible, so back falls through to the next handler.
     * Otherwise it undoes showMsgDetail: tabs and title come back, tab states are re-initialised
     * and the keyboard is hidden.
     */
    private boolean hideMsgDetail() {
        if (this.mMsgFlow == null || this.mMsgFlow.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The flow view was brought to the front when shown, so the root view is raised again
        // before the flow is hidden.
        bringChildToFront(this.mRootView);
        this.mMsgFlow.clear();
        this.mMsgFlow.clearFocus();
        this.mMsgFlow.setVisibility(View.GONE);
        this.mTabView.setVisibility(View.VISIBLE);
        this.mTitleBar.setTitle(" Acme客服中心");
        this.mTabView.getCurretnHolder().content.initStates();
        SocialUtils.hideKeyboardWithFlagOne(this.mContainerAct);
        return true;
    }

    /**
     * Semi-transparent loading overlay (alpha 80 of 255), shown at once. onProgressChanged hides
     * it.
     */
    private void initLoading() {
        this.mLoading = new ProgressView(this.mContainerAct);
        this.mLoading.setBackgroundColor(Color.argb(80, 40, 40, 40));
        this.mLoading.setViewTips(StringResources.getString(StringResources.StringKey.loading_tip));
        this.mLoading.show();
    }

    /**
     * Builds a three-tab variant: FAQ, a feedback form whose submit calls feedback, and a
     * my-questions list. Each tab gets a title, a pair of tint ids and a content view. The
     * constructor calls initWebViewUI, not this method.
     */
    private void initUI() {
        this.mRootView = new LinearLayout(this.mContainerAct);
        this.mRootView.setOrientation(LinearLayout.VERTICAL);
        addView(this.mRootView);
        this.mTitleBar = new CustomTitleBar(this.mContainerAct);
        this.mTitleBar.setTitle(" Acme客服中心");
        this.mTitleBar.setOnBackPressedListener(this.mTitleBackListener);
        // Title bar is 36dp tall here, against 45dp in the web variant.
        this.mRootView.addView(this.mTitleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContainerAct, 36.0f)));
        this.mTabView = new CustomTabView(this.mContainerAct);
        // A height of 0 with weight 1 makes the tab view take all the space left under the title
        // bar.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        lp.weight = 1.0f;
        this.mTabView.setBackgroundColor(Color.WHITE);
        this.mRootView.addView(this.mTabView, lp);
        CustomTabView.TabInfo[] tabs = new CustomTabView.TabInfo[3];
        tabs[0] = this.mTabView.new TabInfo();
        tabs[0].title = "常见问题";
        tabs[0].tintIds = new int[]{-1073741507, -1073741506};
        tabs[0].content = new FAQLayout(this.mContainerAct);
        tabs[1] = this.mTabView.new TabInfo();
        tabs[1].title = "提意见";
        tabs[1].tintIds = new int[]{-1073741503, -1073741502};
        this.mFeedback = new FeedBackLayout(this.mContainerAct);
        this.mFeedback.setOnFeedbackClickListener(new FeedBackLayout.OnFeedbackListener() {
            @Override
            public void onSubmit(String phoneNum, String question, String imageURL) {
                CServiceMainLayout.this.feedback(phoneNum, question, "");
            }
        });
        tabs[1].content = this.mFeedback;
        tabs[2] = this.mTabView.new TabInfo();
        tabs[2].title = "我的意见";
        tabs[2].tintIds = new int[]{-1073741505, -1073741504};
        // The list shares this layout's Handler, whose handleMessage dispatches by message code.
        MyQuestionsLayout mqLayout = new MyQuestionsLayout(this.mContainerAct, this.mIntent);
        mqLayout.setHandler(this.mHandler);
        tabs[2].content = mqLayout;
        // mDefaultTab selects the tab that is open first.
        this.mTabView.setTabs(tabs, this.mDefaultTab);
    }

    /**
     * Child order matters. The web viewer is added to the container before the loading overlay, so
     * the overlay is drawn on top of it. The URL is loaded last, after both views exist, because
     * loadForumUrl finishes the Activity when the viewer is null.
     */
    private void initWebViewUI() {
        this.mRootView = new LinearLayout(this.mContainerAct);
        this.mRootView.setOrientation(LinearLayout.VERTICAL);
        addView(this.mRootView);
        this.mTitleBar = new CustomTitleBar(this.mContainerAct);
        this.mTitleBar.setTitle(" Acme客服中心");
        this.mTitleBar.setOnBackPressedListener(this.mTitleBackListener);
        // Title bar 45dp high; the container below takes the rest of the vertical layout.
        this.mRootView.addView(this.mTitleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContainerAct, 45.0f)));
        FrameLayout container = new FrameLayout(this.mContainerAct);
        container.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.mRootView.addView(container);
        initWebview();
        container.addView(this.mWebViewer);
        initLoading();
        container.addView(this.mLoading);
        loadForumUrl();
    }

    private void initWebview() {
        this.mWebViewer = new WebViewer(this.mContainerAct);
        this.mWebViewer.setBackgroundColor(Color.WHITE);
        this.mWebViewer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Returning false from shouldOverrideUrlLoading lets the WebView load every link itself;
        // the URL is only logged.
        this.mWebViewer.setOnWebViewClient(new WebViewer.PageListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLogger.logDebug(CServiceMainLayout.TAG, "shouldOverrideUrlLoading ----------------> ", url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page shows the overlay again; onProgressChanged then hides it.
                CServiceMainLayout.this.mLoading.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // The file-chooser callbacks cast getContext to Activity. This holds because the
        // constructor takes an Activity.
        this.mWebViewer.setOnWebChromeClient(new WebViewer.ChromeListener() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                CServiceMainLayout.this.mWebViewUploadMessage = uploadMsg;
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("image/*");
                ((Activity) CServiceMainLayout.this.getContext()).
                        startActivityForResult(Intent.createChooser(i, "选择需要的操作"),
                                CServiceMainLayout.this.mFileChooserCode);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the overlay once a page is half loaded instead of waiting for 100. For
                // example, progress 49 keeps it and 50 hides it. The isShown check makes this
                // happen once per page, and focus then moves to the web view.
                if (CServiceMainLayout.this.mLoading.isShown() && newProgress >= 50) {
                    CServiceMainLayout.this.mLoading.hide();
                    CServiceMainLayout.this.mWebViewer.requestFocus();
                }
            }

            @Override
            public void onShowFileChooser(ValueCallback<Uri[]> uploadMsg) {
                CServiceMainLayout.this.mWebViewUploadMessage2 = uploadMsg;
                Intent i = new Intent("android.intent.action.GET_CONTENT");
                i.addCategory("android.intent.category.OPENABLE");
                i.setType("image/*");
                ((Activity) CServiceMainLayout.this.getContext()).startActivityForResult(Intent.createChooser(i, "选择需要的操作"), CServiceMainLayout.this.mFileChooserCode);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Returning false from the JS dialog hooks leaves alerts, confirms and prompts to
                // the default WebView handling.
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return false;
            }
        });
    }

    /**
     * Base URL is SupportConfig.getQuitMessage, with getKefuUrl as the fallback when it is empty.
     * For a verified user, a configured URL gets a "from" parameter: "a/b" becomes "a/b?from=…",
     * "a/b?" becomes "a/b?from=…", and "a/b?x=1" becomes "a/b?x=1&from=…". The fallback URL is
     * never tagged.
     */
    private void loadForumUrl() {
        // Without a web viewer there is nothing to show, so the host Activity is closed.
        if (this.mWebViewer == null) {
            this.mContainerAct.finish();
            return;
        }
        String forumUrl = SupportConfig.getQuitMessage();
        if (CurrentUser.isVerified()) {
            if (TextUtils.isEmpty(forumUrl)) {
                forumUrl = SupportConfig.getKefuUrl(this.mContainerAct);
            } else if (forumUrl.indexOf("?") == -1) {
                forumUrl = forumUrl + "?from=acmephone";
            } else if (forumUrl.indexOf("?") == forumUrl.length() - 1) {
                forumUrl = forumUrl + "from=acmephone";
            } else {
                forumUrl = forumUrl + "&from=acmephone";
            }
        } else if (TextUtils.isEmpty(forumUrl)) {
            forumUrl = SupportConfig.getKefuUrl(this.mContainerAct);
        }
        SdkLogger.logDebug(TAG, "forumUrl = ", forumUrl);

        // 先设置默认cookie
        if (forumUrl.indexOf(".corp.example") > 0) {
            // Sets the current user's cookies with path "/" on that domain.
            this.mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", ".corp.example");
        }

        // 再设置2云控cookie域名白名单
        try {
            // The whitelist is a JSON array string in prefs; an empty value or the literal "null"
            // is skipped. Each entry x that forumUrl contains gets the user's cookies on domain
            // "." + x. Any error is caught, so the page still loads.
            String urls = PrefsHelper.getString(this.mContainerAct, "qtWhiteList");
            SdkLogger.logDebug(TAG, "2云控Cookie域名列表 urls = " + urls);
            if (!TextUtils.isEmpty(urls) && !"null".equals(urls)){
                JSONArray jsonArray = new JSONArray(urls);

                for (int i = 0; i < jsonArray.length(); i++) {
                    if (forumUrl.contains(jsonArray.getString(i))) {
                        mWebViewer.setCookies(CurrentUser.getCookieArray(), null, "/", "." + jsonArray.getString(i));
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Loading fires onPageStarted, which shows the overlay again.
        this.mWebViewer.loadUrl(forumUrl);
    }

    /**
     * The flow view is created on first use and added last, so it is on top. Later calls reuse it:
     * they make it visible and bring it to the front. Tab states are cleared here and restored by
     * hideMsgDetail through initStates.
     */
    private void showMsgDetail(FeedbackItem item) {
        this.mTitleBar.setTitle(" 我的意见");
        this.mTabView.getCurretnHolder().content.clearStates();
        if (this.mMsgFlow == null) {
            this.mMsgFlow = new MessageFlow(this.mContainerAct, this.mIntent);
            this.mMsgFlow.setHandler(this.mHandler);
            addView(this.mMsgFlow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.mMsgFlow.reset(item);
        } else {
            this.mMsgFlow.reset(item);
            this.mMsgFlow.setVisibility(View.VISIBLE);
            bringChildToFront(this.mMsgFlow);
        }
        this.mMsgFlow.requestFocus();
        this.mTabView.setVisibility(View.GONE);
    }

    /**
     * Request code the host should match when a file-picker result arrives.
     */
    public int getFileChooserActivityCode() {
        return this.mFileChooserCode;
    }

    public ValueCallback<Uri> getUploadtMsg() {
        return this.mWebViewUploadMessage;
    }

    public ValueCallback<Uri[]> getUploadtMsg2() {
        return this.mWebViewUploadMessage2;
    }

    /**
     * Returns whether the web view moved back in its history. An empty URL still tries goBack. On
     * either service home page the viewer is cleared and false is returned, as is the case when
     * there is no viewer, so the caller can close the screen.
     */
    public boolean goBack() {
        if (this.mWebViewer != null) {
            String url = this.mWebViewer.getUrl();
            if (TextUtils.isEmpty(url) || (!url.startsWith("http://service.corp.example/index.html") && !url.startsWith("https://h5.corp.example/?src=sdk"))) {
                return this.mWebViewer.goBack();
            }

            // On the service home page there is nothing to go back to
            this.mWebViewer.clear();
        }
        return false;
    }

    /**
     * Back is consumed in order: the attachment overlay first, then the message detail. False
     * means neither was open.
     */
    public boolean handleBackPressed() {
        if (this.mAttachmentView != null) {
            hideAttachmentView();
            return true;
        } else if (hideMsgDetail()) {
            return true;
        } else {
            return false;
        }
    }

    private Handler mHandler;

    /**
     * Back (4098) finishes the host with RESULT_OK only when handleBackPressed consumed nothing.
     * 4097 and 4099 expect a FeedbackItem in msg.obj. Unknown codes are ignored, and true is
     * always returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 4099:
                handleViewAttachment((FeedbackItem) msg.obj);
                break;
            case 4097:
                showMsgDetail((FeedbackItem) msg.obj);
                break;
            case 4098:
                if (!handleBackPressed()) {
                    this.mContainerAct.setResult(Activity.RESULT_OK);
                    this.mContainerAct.finish();
                    break;
                }
                break;
        }
        return true;
    }

    /**
     * Returns true when the overlay was removed or a user cancel was refused. For example, after
     * showProcess(tip, false), hideProgress(true) returns true and the overlay stays, while
     * hideProgress(false) removes it. With no overlay it returns false.
     */
    public boolean hideProgress(boolean isUserCanceled) {
        if (isUserCanceled && !this.progressCancelable) {
            return true;
        }
        if (this.mProgressView == null) {
            return false;
        }
        this.mProgressView.hide();
        removeView(this.mProgressView);
        this.mProgressView = null;
        return true;
    }

    /**
     * Nulling the viewer makes onPause, onResume and goBack skip it from then on.
     */
    public void onDestory() {
        if (this.mWebViewer != null) {
            this.mWebViewer.destory();
            this.mWebViewer = null;
        }
    }

    /**
     * Forwards a picked image path to the feedback form, if the tab layout created one.
     */
    public void onFeedbackAttachmentSelected(String path) {
        if (this.mFeedback != null) {
            this.mFeedback.addAttachment(path);
        }
    }

    public void onPause() {
        if (this.mWebViewer != null) {
            this.mWebViewer.pause();
        }
    }

    public void onResume() {
        if (this.mWebViewer != null) {
            this.mWebViewer.resume();
        }
    }

    /**
     * Forwards a picked image path to the message detail view, if it has been created.
     */
    public void onSeletedAttachment(String imagePath) {
        if (this.mMsgFlow != null) {
            this.mMsgFlow.addAttachment(imagePath);
        }
    }

    public void setFileChooserActivityCode(int code) {
        this.mFileChooserCode = code;
    }

    public void setUploadMsg(ValueCallback<Uri> uploadMsg) {
        this.mWebViewUploadMessage = uploadMsg;
    }

    public void setUploadMsg2(ValueCallback<Uri[]> uploadMsg) {
        this.mWebViewUploadMessage2 = uploadMsg;
    }

    /**
     * Remembers whether the user may cancel, for hideProgress. The new overlay is added last, so
     * it is drawn above every other child, and mProgressView then points to it.
     */
    public void showProcess(String tip, boolean cancelable) {
        this.progressCancelable = cancelable;
        this.mProgressView = new ProgressView(this.mContainerAct);
        this.mProgressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        this.mProgressView.setViewTips(tip);
        this.mProgressView.show();
        addView(this.mProgressView);
    }
}
