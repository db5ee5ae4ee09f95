/*
 * Full-screen vertical layout holding a WebView that opens the bind page named by the intent's
 * weibo_bind_url extra. Before loading, it sets the user-center cookies and then polls every 200
 * ms until login cookies are present or the retries run out. The page reports its outcome through
 * the script bridge, which passes it on to the host Activity. The host Activity must implement
 * ActivityCallback. onFinish clears the WebView history and the cookies once the screen is done.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.session2.WebViewHelper;

import java.lang.ref.WeakReference;

public class WeiBoBindView extends LinearLayout {
    private static final String USER_CENTER_URL = "http://i.usercenter.example";

    private Intent mBindIntent;

    private String mUrl;

    private Activity mContainer;

    private WebViewEx mWebView;

    private MyHandler mHandler;

    private static final int WEIBOBINDVIEW_MSG_COOKIE_SYNC = 1;

    private static final int MAX_COOKIE_SYNC = 10;


    public WeiBoBindView(Context context, Intent intent) {
        super(context);

        mBindIntent = intent;
        // The context must be an Activity, since the cast throws otherwise. Bind results are later
        // sent to it as an ActivityCallback.
        mContainer = (Activity) context;


        // Must run after mBindIntent and mContainer are set, because initWebView reads both.
        initWebView();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        // The WebView is added even when initWebView has already finished the Activity because of
        // an empty URL.
        addView(mWebView);

    }

    protected void NotifyParentRes(String strRes) {
        ((ActivityCallback) mContainer).execCallback(strRes);
    }

    protected void initWebView() {
        mWebView = new WebViewEx(mContainer);
        WebViewEx.BaseWebChromeClient webChromeClient = new WebViewEx.BaseWebChromeClient(); 
        mWebView.setWebChromeClient(webChromeClient);
        WebViewEx.BaseWebViewClient webViewClient = new WebViewEx.BaseWebViewClient();
        mWebView.setWebViewClient(webViewClient);

        String strUrl = mBindIntent.getStringExtra("weibo_bind_url");


        /*Url为空*/
        if ("".equals(strUrl)) {
            NotifyParentRes("false");
            mContainer.finish();
            return;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setSavePassword(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Page script calls onBindFinish on this object under the name WeboBindWebViewObj to
        // report the result.
        mWebView.addJavascriptInterface(new WeiBoBindViewJsHandler(mContainer), "WeboBindWebViewObj");

        //设置用户中心的cookie，同步完成后再加载页面
        WebViewHelper.setCookies(mContainer, USER_CENTER_URL);

        mUrl = strUrl;
        // The handler holds the view and URL only weakly, so a pending message does not keep the
        // WebView alive. mUrl keeps the string itself reachable.
        mHandler = new MyHandler(mWebView, mUrl);

        mHandler.sendEmptyMessageDelayed(WEIBOBINDVIEW_MSG_COOKIE_SYNC, 200);

    }

    /**
     * Called from the host's destroy step so that the history and cookies of this page do not
     * outlive the screen.
     */
    public void onFinish() {
        mWebView.clearHistory();
        WebViewHelper.clearAllCookies(mContainer);
    }

    private static class MyHandler extends Handler {
        private WeakReference<WebView> mWebViewRef;
        private WeakReference<String> mUrlRef;
        /**
         * Counts failed cookie checks. It grows only on the retry branch.
         */
        private int mCookieSyncCnt = 0;

        public MyHandler(WebView wv, String strUrl) {
            mWebViewRef = new WeakReference<WebView>(wv);
            mUrlRef = new WeakReference<String>(strUrl);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WEIBOBINDVIEW_MSG_COOKIE_SYNC:
                if (WebViewHelper.hasLoginCookies(USER_CENTER_URL)) {
                    final WebView wv = mWebViewRef.get();
                    final String strUrl = mUrlRef.get();
                    if (null != wv && null != strUrl) {
                        wv.loadUrl(strUrl);
                    }

                } else if (mCookieSyncCnt > MAX_COOKIE_SYNC) {
                    final WebView wv = mWebViewRef.get();
                    final String strUrl = mUrlRef.get();
                    if (null != wv && null != strUrl) {
                        wv.loadUrl(strUrl);
                    }
                } else {
                    ++mCookieSyncCnt;
                    this.sendEmptyMessageDelayed(WEIBOBINDVIEW_MSG_COOKIE_SYNC, 200);
                }
                break;
            default:
                break;
            }
        }
    }

}
