/*
 * Hosts a web page under a custom title bar, and routes link clicks either into the same web view
 * or out to other apps. setupContent creates and configures the web view, and createTitlebar
 * builds the title bar. After that, loadPage or loadPageWithParam can expose a reflectively built
 * script bridge and load a URL. The title bar's back button and goBack both work together with the
 * WapPageController. Load errors replace the title with an error text. Progress reaching 100
 * dismisses any progress indicator.
 */
package com.zentero.qcoinpay.bindmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zentero.framework.Logger;
import com.zentero.framework.listener.SafeClickListener;
import com.zentero.framework.webview.WebViewClientEx;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.TitledPageView;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.WapPageController;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.PayUtils;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class WapPayPage extends TitledPageView
{
    /**
     * Created by createTitlebar. setPageTitle and the web client's error callback both write its
     * title, so whichever runs last wins.
     */
    private CustomTitlebar titleBar;
    private WapPageController controller;
    /**
     * Created in setupContent. goBack, loadPage and loadPageWithParam dereference it, so
     * setupContent must have run before any of them.
     */
    private WebViewEx webView;
    private final String logTag = "WapPayPage";

    public WapPayPage(Activity context, WapPageController controller) {
        super(context);
        this.controller = controller;
        initViews();
    }

    @Override
    protected void onDialogConfirmed()
    {
    }

    @Override
    protected CustomTitlebar createTitlebar()
    {
        Logger.log(logTag, "enter initTileBar.");
        titleBar = new CustomTitlebar(activity, null);
        titleBar.setId(PayUtils.nextSequenceOne());
        // The left button hides the soft keyboard first, then leaves navigation to the controller
        // instead of acting on the web view directly.
        titleBar.setLeftClickListener(new SafeClickListener() {

            @Override
            public void onSafeClick(View v)
            {
                PayUtils.hideSoftInput(activity);
                controller.goBack();
            }
        });
        return titleBar;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {

    }

    /**
     * Steps back one entry in the web view's history and returns true. When there is no history it
     * returns false without navigating.
     */
    public boolean goBack()
    {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Looks up the class named by jsObject and builds it through its public (Activity, Object,
     * WapAct) constructor, then exposes it to page scripts under jsObjectName before loading url.
     * An empty jsObject skips the bridge. Any failure, such as a missing class or constructor or a
     * throwing constructor, is only logged, and the URL still loads without a bridge.
     */
    public void loadPageWithParam(String url,String jsObject,String jsObjectName,Object passedParams,WapAct container)
    {
        if ( ! TextUtils.isEmpty(jsObject)) {
            try {
                Class<?> inject = Class.forName(jsObject);
                Constructor<?> constructor = inject.getConstructor(new Class[] {
                        Activity.class, Object.class, WapAct.class
                });
                Object obj = constructor.newInstance(activity, passedParams,container);
                webView.addJavascriptInterface(obj, jsObjectName);
            } catch (Exception e) {
                Logger.logException(logTag, e.getClass().getSimpleName(), e);
            }
        }
        // The bridge is added before loadUrl so the page being loaded can see it. Focus is then
        // requested so form fields in the page can take keyboard input.
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    /**
     * Works like loadPageWithParam, except the bridge class needs a public constructor that takes
     * only the Activity.
     */
    public void loadPage(String url,String jsObject,String jsObjectName)
    {
        if ( ! TextUtils.isEmpty(jsObject)) {
            try {
                Class<?> inject = Class.forName(jsObject);
                Constructor<?> constructor = inject.getConstructor(new Class[] {
                        Activity.class
                });
                Object obj = constructor.newInstance(activity);
                webView.addJavascriptInterface(obj, jsObjectName);
            } catch (Exception e) {
                Logger.logException(logTag, e.getClass().getSimpleName(), e);
            }
        }
        webView.loadUrl(url);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.requestFocusFromTouch();
    }

    public void setPageTitle(String title){
        titleBar.setTitle(title);
    }

    @Override
    public void setupContent(RelativeLayout rootLayout,Configuration newConfig)
    {
        webView = new WebViewEx(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(webView, lp);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();

        // 支持缩放
        webSettings.setSupportZoom(true);

        // 支持手势缩放
        webSettings.setBuiltInZoomControls(true);
        // Scripts must be enabled both for the pages and for any bridge added by loadPage or
        // loadPageWithParam.
        webSettings.setJavaScriptEnabled(true);

        // 打开DOM Storage
        webSettings.setDomStorageEnabled(true);

        // 提高webview渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);


        webView.setWebViewClient(new WebViewClientEx(webView) {

            @Override
            public boolean overrideUrlLoading(WebView view, String url) {
                Logger.log(logTag, "loading -- url = " + url);
                try {
                    if (!TextUtils.isEmpty(url) && url.toLowerCase(Locale.US).startsWith("http")) {
                        view.loadUrl(url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component leaves resolution to the action, the category and
                        // the URI alone.
                        intent.setComponent(null);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    Logger.logException(logTag, "Exception", e);
                }
                // Returns true in every case, including after a failed launch whose exception was
                // logged, so loading is always decided by the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                Logger.log(logTag, "Finish -- url = " + url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                Logger.log(logTag, "Start -- url = " + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Replaces the title with the error text. The title keeps that text until
                // setPageTitle is called again.
                titleBar.setTitle(StringResources.getString(StringKey.alipay_wap_error));
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Only the final value 100 acts. The isProgressShowing check skips dismissing when
                // no indicator is up.
                if (newProgress == 100) {
                    if (isProgressShowing()) {
                        dismissProgress();
                    }
                }
            }

        });

    }

}
