package com.qihoo.gamecenter.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.matrix.SdkPushDelegate;
import com.qihoo.gamecenter.sdk.support.gameupdate.GameUpdateManager;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.task.SysMsgListTask;
import com.qihoo.gamecenter.sdk.support.planning.PlanningManager;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.stubserver.StatEndpoints;
import com.qihoo.gamecenter.stubserver.StubData;
import com.qihoo.gamecenter.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Support jobs (§6, §5 personal center) opened as a game opens them: Matrix.invokeActivity, then the started screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {
    private final List<String> results = new ArrayList<String>();
    private ActivityController<ContainerActivity> last;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        DebugHelper.initPushDelegate(app, SdkPushDelegate.getInstance());
        Matrix.initInApplication(app);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> cp = new ArrayList<Integer>();
        Matrix.setActivity(game, (c, code, msg) -> cp.add(code), true);
        for (int i = 0; i < 250 && !cp.contains(2092); i++) {
            pump(20);
        }
        // logged in (set after start-up, which clears the user)
        CurrentUser.setQid("1001");
        CurrentUser.setCookie("Q=u%3D1001; T=s%3Dabc");
        CurrentUser.setPhoneBindRequired(true);
        CookieUtils.setCookie("Q=u%3D1001; T=s%3Dabc");
        CurrentUser.setAccessToken("tok1001");
    }

    @After
    public void tearDown() {
        Matrix.destroy(game);
        StubServer.stop();
    }

    /** What the game's call starts, created as the system would. */
    private Activity open(int code, Intent extras) throws Exception {
        Matrix.invokeActivity(game, extras.putExtra("function_code", code), data -> results.add(data));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ContainerActivity> c = last = Robolectric.buildActivity(ContainerActivity.class, started).setup();
        c.windowFocusChanged(true);
        pump(200);
        return c.get();
    }

    private static void pump(long ms) throws Exception {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().startsWith(text))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type, text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private static String clip(Context ctx) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** 2049 loads the page in the SDK's web view; the page's JS bridge copies text to the clipboard. */
    @Test
    public void forumPageLoadsAndItsJsCopiesText() throws Exception {
        String url = "https://forum.example/thread/7";
        Activity a = open(2049, new Intent().putExtra("page_url", url));
        WebView web = find(a.getWindow().getDecorView(), WebView.class, null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(url));
        ((SDKJsHandler) shadowOf(web).getJavascriptInterface("pageView")).copyTextToClipBoard("GIFT-42");
        assertEquals("GIFT-42", clip(a));
    }

    /** A page's share with a big picture hands that picture to the share screen. */
    @Test
    public void pageShareHandsItsPictureToShareScreen() throws Exception {
        Activity a = open(2049, new Intent().putExtra("page_url", "https://forum.example/thread/7"));
        WebView web = find(a.getWindow().getDecorView(), WebView.class, null);
        ((SDKJsHandler) shadowOf(web).getJavascriptInterface("pageView")).shareInSDK640("https://game.example/invite",
                "t", "d", "share_default", "https://img.example/i.png", "https://img.example/big.png", "");
        pump(200);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(2069, share.getIntExtra("function_code", 0));
        assertEquals("https://img.example/big.png", share.getStringExtra("share_pic"));
    }

    /** 2069 with the copy way puts the link on the clipboard and answers errno 1. */
    @Test
    public void shareByCopyPutsLinkOnClipboard() throws Exception {
        open(2069, new Intent().putExtra("share_type", "share2_clip_board").putExtra("share_method", "share_type_url")
                .putExtra("share_title", "t").putExtra("share_desc", "d").putExtra("share_icon", "https://img.example/i.png")
                .putExtra("share_url", "https://game.example/invite"));
        pump(600);
        assertEquals("https://game.example/invite", clip(app));
        assertEquals(1, new JSONObject(results.get(0)).getInt("errno"));
    }

    /** 2069 to QQ with a picture URL that has a query: the picture is saved as png and handed to QQ. */
    @Test
    public void shareImageWithQueryUrlToQq() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
        Bundle meta = new Bundle();
        meta.putString("QHOPENSDK_APPID", "1001");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        StubServer.get().register("/logo.png", req -> "png");
        Activity a = open(2069, new Intent().putExtra("share_type", "share2_qq_friends").putExtra("share_method", "share_type_img")
                .putExtra("share_pic", StubServer.get().baseUrl() + "/img.example/logo.png?v=2"));
        pump(1500);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertNotNull(results.toString(), sent);
        assertTrue(sent.getStringExtra("imageLocalUrl").endsWith("360sdk_share_img.png"));
    }

    /** 2068 boots the memory cleaner on the background processes and shows no screen. */
    @Test
    public void memoryCleanKillsBackgroundProcesses() throws Exception {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo("other", 99, new String[] {"com.other.app"});
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(p));
        Activity a = open(2068, new Intent());
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        assertTrue(a.isFinishing());
    }

    /** 2059 (the messages entry) lists the user's messages from the server; an opened one is marked read. */
    @Test
    public void systemMessagesListed() throws Exception {
        Activity a = open(2059, new Intent());
        TextView t = null;
        for (int i = 0; i < 100 && t == null; i++) {
            pump(50);
            t = find(a.getWindow().getDecorView(), TextView.class, "系统消息1");
        }
        assertNotNull(t);
        // the player opens the first message and closes the window: only that one is marked read
        View row = t;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        last.pause().stop().destroy();
        final List<SystemMessage> msgs = new ArrayList<SystemMessage>();
        for (int i = 0; i < 50 && (msgs.isEmpty() || !msgs.get(0).finished); i++) {
            msgs.clear();
            new SysMsgListTask(app, (code, msg, r) -> msgs.addAll(r.getMsgs())).execute("1001", "0", "1");
            for (int j = 0; j < 100 && msgs.isEmpty(); j++) {
                pump(20);
            }
        }
        assertTrue(msgs.get(0).finished && !msgs.get(1).finished);
    }

    /** Scrolling to the bottom again while older messages load appends that page once. */
    @Test
    public void systemMessagesOlderPageAppendedOnce() throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        StubServer.get().register("/msg/get_list.json", req -> {
            // pages of three numbered messages older than last_id; the second page is the last
            int last = Integer.parseInt(req.param("last_id"));
            if (last > 0) {
                hold.await(5, TimeUnit.SECONDS);
            }
            JSONArray msgs = new JSONArray();
            for (int i = last + 1; i <= last + 3; i++) {
                msgs.put(new JSONObject().put("id", String.valueOf(i)).put("title", "消息" + i).put("content", "c")
                        .put("time", "2026-01-01").put("status", 2).put("type", "notice").put("url", ""));
            }
            return new JSONObject().put("error_code", 0).put("more", last == 0 ? 1 : 0).put("msgs", msgs).toString();
        });
        Activity a = open(2059, new Intent());
        for (int i = 0; i < 100 && find(a.getWindow().getDecorView(), TextView.class, "消息3") == null; i++) {
            pump(50);
        }
        ListView list = find(a.getWindow().getDecorView(), ListView.class, null);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        for (int i = 0; i < 2; i++) {
            scroll.onScroll(list, 0, 4, 4);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        hold.countDown();
        pump(1000);
        assertEquals(6, list.getAdapter().getCount());
    }

    /** 2081 opens the personal center; its customer-service entry opens 2057 in the screen the server names. */
    @Test
    public void personalCenterServiceEntryOpensCustomerService() throws Exception {
        StubData data = StubServer.get().data();
        CurrentUser.setAccessToken(data.issueToken(data.find("player1")));
        Activity a = open(2081, new Intent().putExtra("screen_orientation", false));
        assertTrue(!a.isFinishing() && ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() == 1);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            pump(50);
            a.findViewById(ResIds.BOTTOM_ENTRY).performClick();
            started = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2057, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
    }

    /** The personal center's friend entry opens 527 in the game's own SDK screen. */
    @Test
    public void personalCenterFriendEntryOpensInGame() throws Exception {
        StubData data = StubServer.get().data();
        CurrentUser.setAccessToken(data.issueToken(data.find("player1")));
        Activity a = open(2081, new Intent().putExtra("screen_orientation", false));
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            pump(50);
            a.findViewById(ResIds.FRIEND_ENTRY).performClick();
            started = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(app.getPackageName(), started.getComponent().getPackageName());
        assertEquals(527, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
    }

    /** Start-up popup: the server's popup window for the game opens its page through 2073. */
    @Test
    public void startupPopupOpensActivityPage() throws Exception {
        StubServer.get().data().content("popups").put("h5_url", "https://act.example/spring")
                .getJSONObject("popwin").put("id", 12).put("when_pop", 0);
        Matrix.setActivity(game, (c, code, msg) -> { }, true);
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            pump(50);
            started = shadowOf(game).getNextStartedActivity();
        }
        assertEquals(2073, started.getIntExtra("function_code", 0));
        assertEquals("https://act.example/spring", started.getStringExtra("url"));
        // the popup's window loads the page once the login cookies are synced
        Activity a = Robolectric.buildActivity(ContainerActivity.class, started).setup().windowFocusChanged(true).get();
        pump(200);
        WebView web = find(a.getWindow().getDecorView(), WebView.class, null);
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()),
                String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("https://act.example/spring?"));
    }

    /** The game's self-update check shows the update the server has for it. */
    @Test
    public void selfUpdateShowsNewerVersion() throws Exception {
        GameUpdateManager.getInstance().startUpdate(game, false);
        Dialog d = null;
        for (int i = 0; i < 100 && d == null; i++) {
            pump(50);
            d = ShadowDialog.getLatestDialog();
        }
        assertNotNull(find(d.getWindow().getDecorView(), TextView.class, "1.1"));
    }

    /** A role record reported by the game reaches the user-report service. */
    @Test
    public void roleRecordReachesReportService() throws Exception {
        assertTrue(Matrix.reportRoleEvent("enterServer", "r1", "hero", "9", "z1", "zone", "0", "0", "-", null));
        for (int i = 0; i < 100 && StatEndpoints.roleRecords().isEmpty(); i++) {
            pump(50);
        }
        assertEquals("hero", StatEndpoints.roleRecords().get(0).getString("roleName"));
    }

    /** 2072 shows the bulletin picture; its detail area opens the page through 2049. */
    @Test
    public void bulletinDetailOpensPage() throws Exception {
        File pic = new File(app.getCacheDir(), "b.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity a = open(2072, new Intent().putExtra("pic_path", pic.getPath()).putExtra("url", "https://act.example/1"));
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(2049, page.getIntExtra("function_code", 0));
        assertEquals("https://act.example/1", page.getStringExtra("page_url"));
    }

    /** A bulletin popup that brings no text puts no window over the game. */
    @Test
    public void bulletinPopupWithoutTextAddsNoWindow() throws Exception {
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        PlanningManager.getInstance(game).showPlanning("1001", new JSONObject("{\"data\":{\"has_hd\":true,\"hd\":{}}}"), game);
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
    }

    /** 2071 loads the bind page in its web view once the cookies are set. */
    @Test
    public void weiboBindLoadsPage() throws Exception {
        Activity a = open(2071, new Intent().putExtra("weibo_bind_url", "https://weibo.example/bind"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        WebView web = find(a.getWindow().getDecorView(), WebView.class, null);
        assertEquals("https://weibo.example/bind", shadowOf(web).getLastLoadedUrl());
    }

    /** 2088 fetches the plugin's parameters, then hands them with the user's cookie to the target page. */
    @Test
    public void partnerPluginGetsParamsAndUser() throws Exception {
        final List<StubServer.Request> got = Collections.synchronizedList(new ArrayList<StubServer.Request>());
        StubServer.get().register("/union/enter", req -> {
            got.add(req);
            return "{}";
        });
        Activity a = open(2088, new Intent().putExtra("url", "https://union.example/union/enter"));
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            pump(50);
        }
        assertEquals("Q=u%3D1001", got.get(0).param("@q"));
        assertTrue(a.isFinishing());
    }
}
