package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.matrix.SdkPushDelegate;
import com.qihoo.gamecenter.stubserver.StubServer;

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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Pay and wallet jobs (1025, 1028-1031, 1034) against the stand-in server, whose orders stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        DebugHelper.initPushDelegate(RuntimeEnvironment.getApplication(), SdkPushDelegate.getInstance());
        CurrentUser.setQid("1001");
        CurrentUser.setAccessToken("tok1001");
        CurrentUser.setCookie("Q=u%3D1001; T=s%3Dabc");
        CurrentUser.setPhoneBindRequired(true);
        CookieUtils.setCookie("Q=u%3D1001; T=s%3Dabc");
        CookieUtils.setUserName("tok1001");
        CookieUtils.saveQid(RuntimeEnvironment.getApplication(), "1001");
    }

    /** Starts the SDK's activity for a pay function as the dispatcher does after login. */
    private Activity open(int code, String amount, String params) throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class);
        i.putExtra("function_code", code);
        i.putExtra("callback_id", CallbackRegistry.register(new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                results.add(data);
            }
        }));
        i.putExtra("amount", amount);
        i.putExtra("product_name", "gem");
        i.putExtra("product_id", "p1");
        i.putExtra("notify_uri", "http://notify.example/cb");
        i.putExtra("app_name", "example");
        i.putExtra("app_user_name", "hero");
        i.putExtra("app_user_id", "u1");
        i.putExtra("app_order_id", "o" + System.nanoTime());
        i.putExtra("qihoo_user_id", "1001");
        i.putExtra("access_token", "tok1001");
        i.putExtra("screen_orientation", false);
        i.putExtra("smzback", true);
        i.putExtra("checked_menu", "bank");
        if (params != null) {
            i.putExtra("params", params);
        }
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, i).setup();
        pump(300);
        c.windowFocusChanged(true);
        return c.get();
    }

    private void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static View find(View v, String prefix, Class<?> type) {
        if (v.isShown() && (prefix == null ? type.isInstance(v)
                : v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), prefix, type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Waits until a view with that text (or of that type) shows in a dialog or the activity. */
    private View await(Activity a, String prefix, Class<?> type) throws Exception {
        for (int n = 0; n < 1500; n++) {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View v = d.isShowing() ? find(d.getWindow().getDecorView(), prefix, type) : null;
                if (v != null) {
                    return v;
                }
            }
            View v = find(a.getWindow().getDecorView(), prefix, type);
            if (v != null) {
                return v;
            }
            pump(20);
        }
        throw new AssertionError("not shown: " + (prefix != null ? prefix : type.getSimpleName()));
    }

    @Test
    public void cashierPaysWithTwoChannelsThenIsCancelled() throws Exception {
        // Alipay: the order is placed, the Alipay stand-in answers cancelled: the payment failed.
        Activity a = open(1025, "600", null);
        await(a, "实付金额：6.0元", null);
        await(a, "去支付宝付款", null).performClick();
        await(a, "确定", null).performClick();
        assertTrue(a.isFinishing());
        assertEquals("1", new JSONObject(results.get(0)).getString("error_code"));

        // WeChat: no WeChat app on this device, so the SDK reports it and nothing is paid.
        Activity b = open(1025, "1200", null);
        await(b, "实付金额：12.0元", null);
        ((View) await(b, "WeChat", null).getParent()).performClick();
        await(b, "去微信付款", null).performClick();
        assertNotNull(await(b, "未安装微信客户端", null));
        await(b, "确定", null).performClick();

        // Back on the cashier, confirming the exit reports a cancelled payment.
        Activity c = open(1025, "600", null);
        await(c, "去支付宝付款", null);
        c.onBackPressed();
        await(c, "确认退出", null).performClick();
        assertEquals("-1", new JSONObject(results.get(results.size() - 1)).getString("error_code"));
    }

    @Test
    public void walletShowsBalanceAndEntries() throws Exception {
        Activity a = open(1030, "0", "{\"params\":{\"function_code\":1030,\"headurl\":\"\"}}");
        assertNotNull(await(a, "360币余额：", null));
        assertNotNull(await(a, "管理绑定的银行卡", null));
    }

    @Test
    public void couponsPageShowsNoCoupon() throws Exception {
        assertNotNull(await(open(1031, "0", null), "暂无可用代金券", null));
    }

    @Test
    public void rechargeOffersTheServersAmounts() throws Exception {
        Activity a = open(1029, "0", null);
        assertNotNull(await(a, "50个", null));
        assertEquals("去充值", ((TextView) await(a, null, CustButton.class)).getText().toString());
    }

    @Test
    public void setPayPasswordAsksForOne() throws Exception {
        assertNotNull(await(open(1034, "0", null), "设置手机支付密码", null));
    }

    @Test
    public void accountSettingsShowsBoundCards() throws Exception {
        // "checked_menu" opens the bank-card page; the stand-in has no card bound.
        Activity a = open(1028, "0", null);
        assertNotNull(await(a, "管理绑定的银行卡", null));
        assertNotNull(await(a, "您还没有绑定银行卡", null));
    }

    // ---- jobs 26, 27, 54, 55 from the game's start: Matrix.initInApplication/setActivity, the
    // signed-in player, then Matrix.invokeActivity with the function code

    private Activity game;

    @After
    public void endGame() {
        if (game != null) {
            Matrix.destroy(game);
            StubServer.stop();
        }
    }

    /** Starts the game, which inits the SDK (CP callback 2092), and signs the player in. */
    private Activity startGame() throws Exception {
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> cp = new ArrayList<Integer>();
        Matrix.setActivity(game, (c, code, msg) -> cp.add(code), true);
        for (int i = 0; i < 250 && !cp.contains(2092); i++) {
            pump(20);
        }
        setUp();
        return game;
    }

    /** The game's pay call of amount (fen) and the screen it starts, created as the system would. */
    private Activity pay(int code, String amount) throws Exception {
        Intent i = new Intent().putExtra("function_code", code).putExtra("amount", amount)
                .putExtra("product_name", "gem").putExtra("product_id", "p1").putExtra("notify_uri", "http://notify.example/cb")
                .putExtra("app_name", "example").putExtra("app_user_name", "hero").putExtra("app_user_id", "u1")
                .putExtra("app_order_id", "o" + System.nanoTime()).putExtra("qihoo_user_id", "1001")
                .putExtra("access_token", "tok1001").putExtra("screen_orientation", false);
        Matrix.invokeActivity(game, i, data -> results.add(data));
        return next(game);
    }

    private static Activity next(Activity from) throws Exception {
        Intent started = null;
        for (int n = 0; n < 500 && started == null; n++) {
            started = shadowOf(from).getNextStartedActivity();
            if (started == null) {
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("nothing started", started);
        Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, started).setup();
        c.windowFocusChanged(true);
        return c.get();
    }

    @Test
    public void alipayIsReachedAndItsCancelHeardByTheGame() throws Exception {
        startGame();
        // the Alipay stand-in answers "cancelled": the SDK says the payment failed, the game hears it
        await(pay(1035, "600"), "订单提交失败", null);
        await(game, "确定", null).performClick();
        assertEquals("1", new JSONObject(results.get(0)).getString("error_code"));
    }

    @Test
    public void qrPayInCloudPlayShowsTheCode() throws Exception {
        File marker = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("").getParentFile(), "apkinfos.json");
        assertTrue(marker.createNewFile());
        try {
            startGame();
            assertNotNull(await(pay(1036, "600"), "请在: 0", null));
        } finally {
            marker.delete();
        }
    }
}
