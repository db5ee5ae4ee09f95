/*
 * Bridges a user-center web page and the device. Its @JavascriptInterface methods take JSON
 * strings from page script, decide which app to open, install or download, and report install
 * state back by running window.updateStatus in the same WebView. Task requests go through
 * checkDownloadGameunion, which either finds an installed game-union package or starts downloading
 * it through an app store or a browser. The request then opens that package or a game detail page
 * inside it. Launch work is posted to the WebView's handler because JavaScript interface calls
 * arrive on a background thread. mWebView serves every method as both the UI target and the source
 * of the Context.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.partner.qiku.CoolCloudManager;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardSharer;

import org.json.JSONObject;

/**
 * <p>
 * 用户中心js接口
 */
public class SDKUserCenterJsHandler {

    private static final String TAG = "SDKUserCenterJsHandler";
    /**
     * Set once in the constructor. When it is null, doTaskCallback, downloadForGameUnion and
     * notifyAppinfoCallback return without doing anything.
     */
    private WebView mWebView;

    /**
     * 构造方法
     *
     * @param webView webview
     */
    public SDKUserCenterJsHandler(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * 功能:回调js中的方法通知页面更新下载状态 参数:status参数下载状态
     */
    private void callJSUpdateStatus(final String status) {
        SdkLogger.logDebug(TAG, "callJSUpdateStatus: ", status);
        if (mWebView == null) {
            return;
        }
        // loadUrl has to run on the WebView's own thread, which is why the script is posted.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String code = "window.updateStatus(" + "\""
                        + status + "\"" + ")";
                // For status "installed" this builds
                // javascript:try{window.updateStatus("installed")}catch(e){}. The script-level
                // try/catch lets a page without updateStatus fail silently.
                String url = "javascript:try{" + code + "}catch(e){}";
                SdkLogger.logDebug(TAG, "notify url: ", url);
                try {
                    mWebView.loadUrl(url);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    SdkLogger.logError(TAG, "notify load url error: ", throwable);
                }
            }
        });
    }

    /**
     * 检测游戏联盟是否安装，如果未安装，先下载，如果安装了下载也不支持，则提示。
     *
     * @param context                  context
     * @param downloadUrl              downloadUrl
     * @param noSupportTip             noSupportTip
     * @return 返回游戏联盟包名（如果已安装，且版本可用）
     */
    private String checkDownloadGameunion(Context context, String downloadUrl, String noSupportTip) {
        // Unlike ActivityInvokeHelper, this accepts both the vendor and the standard package as
        // soon as they are installed, and checks the version afterwards in isGameUnionSupportTask.
        // Returns null in two cases: nothing is installed, after a download has been started, or
        // the installed version is unsupported, after noSupportTip has been shown.
        String availableGameuinoPkg = null;
        //是否使用cloud版本游戏联盟
        boolean useCloudOnly = CoolCloudManager.getInstance().isCoolCloud();

        //cloud版联盟优先
        if (useCloudOnly) {
            // On cool-cloud devices the vendor package is tried first and cleared if it is absent,
            // so the check for the standard package below still runs.
            availableGameuinoPkg = SupportUtils.getVendorGamecenterPackage();
            if (!SupportUtils.isPackageInstalled(context, availableGameuinoPkg)) {
                availableGameuinoPkg = null;
            }
        }

        if (TextUtils.isEmpty(availableGameuinoPkg)) {
            //没有可用的cloud版联盟，使用普通版联盟
            String otherGameUnionPkg = SupportUtils.getGameUnionPackage();
            if (SupportUtils.isPackageInstalled(context, otherGameUnionPkg)) {
                availableGameuinoPkg = otherGameUnionPkg;
            }
        }

        if (TextUtils.isEmpty(availableGameuinoPkg)) {
            // The app store is tried first. Only when no store qualifies is downloadUrl opened in
            // a browser, and a browser failure is ignored.
            if (!downloadGameUnionInAppStore(mWebView.getContext())) {
                //没有应用商店，通过浏览器下载游戏联盟
                downloadGameUnionInBrowser(mWebView.getContext(), downloadUrl);
            }
        } else if (!isGameUnionSupportTask(context, availableGameuinoPkg)) {
            // 虽然有游戏联盟，但游戏联盟并不支持下载任务，提示升级
            ToastHelper.showShortToast(mWebView.getContext(), noSupportTip);
            // Cleared so the caller treats an unsupported version like a missing one and stops.
            availableGameuinoPkg = null;
        }

        SdkLogger.logDebug(TAG, "checkDownloadGameunion: ", availableGameuinoPkg);
        return availableGameuinoPkg;
    }

    /**
     * @param gameUnionPkg 游戏联盟包名
     * @param pkg          游戏包名
     */
    private void doGameTaskInGameunion(String gameUnionPkg, String pkg) {
        try {
            // Opens the game detail page with run_down=1 and adds login state for the game-union
            // package through SupportUtils. Only the first of the two class names that
            // ActivityInvokeHelper.startGamePageInGameUnion tries is used here. Any exception is
            // printed and swallowed, so the page receives no error.
            String action = gameUnionPkg + ".gamedetailactivity.open";
            String gameUnionComponentName =
                    gameUnionPkg + ".activity.detailtab.detailmainactivity.GameDetailMianActivity";
            Intent intent = new Intent(action);
            intent.setComponent(new ComponentName(gameUnionPkg, gameUnionComponentName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("soft_id", "");
            intent.putExtra("apkid", pkg);
            intent.putExtra("run_down", 1);
            SupportUtils.addLoginState(mWebView.getContext(), intent, gameUnionPkg);
            mWebView.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param gameUnionPkg 游戏联盟包名
     */
    private void doOpenGameunion(String gameUnionPkg) {
        try {
            // Launch exceptions are printed and swallowed.
            SupportUtils.launchPackage(mWebView.getContext(), gameUnionPkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param context context
     * @return 是否已经在商店下载游戏联盟
     */
    private boolean downloadGameUnionInAppStore(Context context) {
        // Chooses the same vendor-or-standard package as the resolvers and opens its store page
        // with auto download on. Returns false only when no app store qualifies, which lets the
        // caller fall back to the browser.
        if (ActivityInvokeHelper.isAppStoreAvailable(context)) {
            //有应用商店直接下载游戏联盟
            String gameUnionPkg = CoolCloudManager.getInstance().isCoolCloud()
                    ? SupportUtils.getVendorGamecenterPackage()
                    : SupportUtils.getGameUnionPackage();
            ActivityInvokeHelper.startAppStoreToAppInfo(context, gameUnionPkg, true, ActivityInvokeHelper.START_TYPE_GAME_PAGE);
            return true;
        }
        return false;
    }

    /**
     * 通过浏览器下载gameunion
     */
    private boolean downloadGameUnionInBrowser(Context context, String url) {
        // Checks for a URL handler first, then lets openBrowser choose the preferred browser. If
        // nothing resolves the URL, it returns false without launching.
        if (ActivityInvokeHelper.canOpenUrl(context, url)) {
            return ActivityInvokeHelper.openBrowser(context, url);
        }
        return false;
    }

    /**
     * @param context         context
     * @param gameUnionPkg 游戏联盟包名
     * @return 是否支持下载
     */
    private boolean isGameUnionSupportTask(Context context, String gameUnionPkg) {
        // Support needs version code 30501 or higher, excluding exactly 40001. For example, 30500
        // gives false, 40001 gives false and 40002 gives true.
        int v = SupportUtils.getPackageVersionCode(context, gameUnionPkg);
        return v >= 30501 && v != 40001;
    }

    @JavascriptInterface
    public void doTaskCallback(String appInfo) {
        // Expects the JSON fields type, pname, mgame_down_url and no_support_tip. A missing type
        // makes getString throw, which is caught, so the request is ignored. The other fields
        // default to empty strings.
        SdkLogger.logDebug(TAG, "dotaskCallback: ", appInfo);
        if (mWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(appInfo)) {
            return;
        }
        String type;
        String pkg;
        String downloadUrl;
        String noSupportTip;
        try {
            JSONObject json = new JSONObject(appInfo);
            type = json.getString("type");
            pkg = json.optString("pname", "");
            downloadUrl = json.optString("mgame_down_url", "");
            noSupportTip = json.optString("no_support_tip", "");
            // Routing after parsing is posted to the WebView's handler, so the launches run on its
            // thread rather than on the JavaScript bridge thread.
            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // These four types need a usable game union. signin, or an empty pname, just
                    // opens the game union. The other types open pname's detail page inside it.
                    if ("signin".equals(type)
                            || "download_app".equals(type)
                            || "update_app".equals(type)
                            || "open_app".equals(type)) {
                        String gameUnionPkg = checkDownloadGameunion(mWebView.getContext(), downloadUrl, noSupportTip);
                        if (TextUtils.isEmpty(gameUnionPkg)) {
                            return;
                        }

                        if ("signin".equals(type) || TextUtils.isEmpty(pkg)) {
                            doOpenGameunion(gameUnionPkg);
                        } else {
                            //游戏联盟可用并支持打开下载任务,跳转到GU任务。
                            doGameTaskInGameunion(gameUnionPkg, pkg);
                        }
                        return;
                    }
                    // Login and pay types act on the game itself. The host app's own package is
                    // ignored, and an installed game is launched. Otherwise the chain falls back
                    // from the game-union detail page to the app store, and then to the browser
                    // with mgame_down_url.
                    if ("loginapp_first".equals(type)
                            || "loginapp_accum".equals(type)
                            || "payapp_first".equals(type)
                            || "payapp_accum".equals(type)) {
                        if (TextUtils.isEmpty(pkg)) {
                            return;
                        }
                        if (pkg.equals(mWebView.getContext().getPackageName())) {
                            //不处理自身的任务
                            return;
                        }
                        if (SupportUtils.isPackageInstalled(mWebView.getContext(), pkg)) {
                            SupportUtils.launchPackage(mWebView.getContext(), pkg);
                        } else {
                            boolean fromAppStore = ActivityInvokeHelper.startGamePageInGameUnion(mWebView.getContext(), pkg, true);
                            // The flag is true when a game-union detail activity started. Only
                            // when it is false are the app store and then the browser tried.
                            if (!fromAppStore) {
                                if (ActivityInvokeHelper.isAppStoreAvailable(mWebView.getContext())) {
                                    ActivityInvokeHelper.startAppStoreToAppInfo(mWebView.getContext(), pkg, true, ActivityInvokeHelper.START_TYPE_GAME_PAGE);
                                } else {
                                    ActivityInvokeHelper.openBrowser(mWebView.getContext(), downloadUrl);
                                }
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void downloadForGameUnion(String appInfo) {
        // Runs the same install-or-download chain as the login and pay branch of doTaskCallback,
        // but reads the package from apkid and does not skip the host app's own package.
        SdkLogger.logDebug(TAG, "downloadForGameUnion: ", appInfo);
        if (mWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(appInfo)) {
            return;
        }
        String pkg;
        String downloadUrl;
        try {
            JSONObject json = new JSONObject(appInfo);
            pkg = json.optString("apkid", "");
            downloadUrl = json.optString("mgame_down_url", "");
            mWebView.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (SupportUtils.isPackageInstalled(mWebView.getContext(), pkg)) {
                        SupportUtils.launchPackage(mWebView.getContext(), pkg);
                    } else {
                        boolean fromAppStore = ActivityInvokeHelper.startGamePageInGameUnion(mWebView.getContext(), pkg, true);
                        if (!fromAppStore) {
                            if (ActivityInvokeHelper.isAppStoreAvailable(mWebView.getContext())) {
                                ActivityInvokeHelper.startAppStoreToAppInfo(mWebView.getContext(), pkg, true, ActivityInvokeHelper.START_TYPE_GAME_PAGE);
                            } else {
                                ActivityInvokeHelper.openBrowser(mWebView.getContext(), downloadUrl);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void notifyAppinfoCallback(String appInfo) {
        // Reports "current" when apkid is the host app and "installed" when the package is
        // installed. For a package that is not installed, no script runs. The check is done
        // synchronously, and only the script call is posted.
        SdkLogger.logDebug(TAG, "notifyAppinfoCallback: ", appInfo);
        if (mWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(appInfo)) {
            return;
        }
        String pkg;
        try {
            JSONObject json = new JSONObject(appInfo);
            pkg = json.optString("apkid", "");
            if (TextUtils.isEmpty(pkg)) {
                return;
            }
            if (pkg.equals(mWebView.getContext().getPackageName())) {
                callJSUpdateStatus("current");
            } else if (SupportUtils.isPackageInstalled(mWebView.getContext(), pkg)) {
                callJSUpdateStatus("installed");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setClipBoard(String text) {
        // Shows a success or failure toast according to the boolean returned by
        // ClipboardSharer.copyToClipboard.
        if (ClipboardSharer.copyToClipboard(mWebView.getContext(), text)) {
            ToastHelper.showShortToast(mWebView.getContext(), "复制成功！");
        } else {
            ToastHelper.showShortToast(mWebView.getContext(), "复制失败！");
        }
    }

}
