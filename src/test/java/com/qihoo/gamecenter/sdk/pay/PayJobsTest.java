package com.qihoo.gamecenter.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.matrix.SdkPushDelegate;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.view2.PayHeaderView;
import com.qihoo.gamecenter.stubserver.QcoinEndpoints;
import com.qihoo.gamecenter.stubserver.StubData;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Pay and wallet jobs (1025, 1028-1031, 1034) against the stand-in server, whose orders stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    private final List<String> results = new ArrayList<String>();
    private String checkedMenu = "bank";
    private final List<Activity> screens = new ArrayList<Activity>();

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
        i.putExtra("checked_menu", checkedMenu);
        if (params != null) {
            i.putExtra("params", params);
        }
        ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, i).setup();
        pump(300);
        c.windowFocusChanged(true);
        screens.add(c.get());
        return c.get();
    }

    /** Closes the screens a test opened, so the next test's launch of the same function is not taken for a repeat. */
    @After
    public void closeScreens() {
        for (Activity a : screens) {
            a.finish();
        }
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
    public void cashierWeChatSaysTheAppIsMissing() throws Exception {
        // WeChat: no WeChat app on this device, so the SDK reports it and nothing is paid.
        Activity b = open(1025, "1200", null);
        await(b, "实付金额：12.0元", null);
        ((View) await(b, "WeChat", null).getParent()).performClick();
        await(b, "去微信付款", null).performClick();
        assertNotNull(await(b, "未安装微信客户端", null));
    }

    /** Jobs 32 and 55: after login the wallet (1030) shows the balance and its entries; its pay-password entry opens
     *  the mobile pay-password page, which refuses a wrong current password and takes the right one on to a new one. */
    @Test
    public void walletShowsBalanceAndEntries() throws Exception {
        startGame();
        QcoinEndpoints.setMobilePwd(StubServer.get().data().find("player1").qid, "135790");
        login();
        Matrix.invokeActivity(game, new Intent().putExtra("function_code", 1030)
                .putExtra("params", "{\"params\":{\"function_code\":1030,\"headurl\":\"\"}}"), data -> results.add(data));
        Activity wallet = next(game);
        assertNotNull(await(wallet, "360币余额：", null));
        assertNotNull(await(wallet, "管理绑定的银行卡", null));
        View entry = await(wallet, "手机支付密码管理", null);
        while (!(entry.getParent() instanceof ListView)) {
            entry = (View) entry.getParent();
        }
        ListView list = (ListView) entry.getParent();
        list.performItemClick(entry, list.getPositionForView(entry), 0);
        Activity man = next(wallet);
        await(man, "修改手机支付密码", null).performClick();
        Activity confirm = next(man);
        type(confirm, "246801");
        await(confirm, "支付密码错误", null);
        await(confirm, "确定", null).performClick();
        assertNull(shadowOf(confirm).getNextStartedActivity());
        type(confirm, "135790");
        assertNotNull(await(next(confirm), "请设置6位数字手机支付密码", null));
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

    /** The first of the server's coin presets starts selected; paying without picking another charges that one. */
    @Test
    public void rechargeChargesTheFirstPresetShown() throws Exception {
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), PayTypeUtils.qihuBinumsKey, "20#60#200#");
        // 2: not known yet, so the page asks the stand-in, which knows the player's pay password
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "pay_pwd_switch", 2);
        QcoinEndpoints.setMobilePwd("1001", "135790");
        try {
            Activity a = open(1029, "0", null);
            await(a, "20个", null);
            await(a, null, CustButton.class).performClick();
            Intent paid = shadowOf(a).getNextStartedActivity();
            assertEquals("2000", paid.getStringExtra("amount"));
            assertEquals("20个360币", paid.getStringExtra("product_name"));
        } finally {
            PrefsHelper.removeStore(RuntimeEnvironment.getApplication(), PayTypeUtils.qihuBinumsKey);
            PrefsHelper.removeStore(RuntimeEnvironment.getApplication(), "pay_pwd_switch");
        }
    }

    @Test
    public void setPayPasswordAsksForOne() throws Exception {
        assertNotNull(await(open(1034, "0", null), "设置手机支付密码", null));
    }

    /** Closing the pay-password page leaves the stored pay-password state in its result as it finishes. */
    @Test
    public void setPayPasswordPageClosesWithItsState() throws Exception {
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "pay_pwd_switch", 0);
        Activity a = open(1034, "0", null);
        await(a, "设置手机支付密码", null);
        for (View v : a.getWindow().getDecorView().getTouchables()) {
            if (v instanceof ImageView && v.isShown() && v.hasOnClickListeners() && !a.isFinishing()) {
                v.performClick();
            }
        }
        assertTrue(a.isFinishing());
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("pay_pwd_switch", -1));
    }

    @Test
    public void accountSettingsShowsBoundCards() throws Exception {
        // "checked_menu" opens the bank-card page; the stand-in has no card bound.
        Activity a = open(1028, "0", null);
        assertNotNull(await(a, "管理绑定的银行卡", null));
        assertNotNull(await(a, "您还没有绑定银行卡", null));
    }

    /** Opens 1028's bank-card page with one bound card and taps the card; its page. */
    private Activity openBoundCard() throws Exception {
        List<OrderRequestTask> cards = new ArrayList<OrderRequestTask>();
        cards.add(OrderRequestTask.fromJson(new JSONObject().put("bind_id", "b1").put("bank", "Test Bank")
                .put("cardtype_name", "debit").put("cardlastno", "1234").put("mobile", "13800000000")
                .put("sub_bank_code", "TB")));
        AliPayQuickOrderTask.setBindCards(cards);
        Activity a = open(1028, "0", null);
        View card = await(a, "Test Bank debit", null);
        while (!card.hasOnClickListeners()) {
            card = (View) card.getParent();
        }
        card.performClick();
        return a;
    }

    /** The bound card's page offers the server's security limits; the one the player picks is sent on leaving it, and
     *  the server's yes is shown as a success. */
    @Test
    public void boundCardPageSendsThePickedSecurityLimit() throws Exception {
        final List<String> sent = new ArrayList<String>();
        StubServer.get().register("/bankpay/query_limit.json", req -> StubServer.desEncrypt(new JSONObject()
                .put("error_code", 0).put("pin_amount", 20000).put("valid_amounts", new JSONArray().put(20000).put(50000))
                .toString(), req.desKey));
        StubServer.get().register("/bankpay/set_limit.json", req -> {
            sent.add(req.param("pin_amount"));
            return StubServer.desEncrypt(new JSONObject().put("error_code", 0).toString(), req.desKey);
        });
        try {
            Activity a = openBoundCard();
            View limit = await(a, "200", null);
            while (!limit.hasOnClickListeners()) {
                limit = (View) limit.getParent();
            }
            limit.performClick();
            ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                    .performItemClick(null, 0, 0);
            a.onBackPressed();
            for (int n = 0; n < 300 && sent.isEmpty(); n++) {
                pump(20);
            }
            pump(300);
            assertEquals("[50000]", sent.toString());
            assertEquals("您的安全额度更改成功~", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        } finally {
            AliPayQuickOrderTask.clearBindCards();
        }
    }

    /** Unbinding a bound card from its page reads the bound cards again from the server, which now has none. */
    @Test
    public void boundCardUnbindIsShownDoneAndTheCardsReloaded() throws Exception {
        StubServer.get().register("/bankpay/unbind_card.json", req -> StubServer.desEncrypt(new JSONObject()
                .put("error_code", 0).toString(), req.desKey));
        try {
            Activity a = openBoundCard();
            View header = await(a, "银行卡信息", null);
            while (!(header instanceof PayHeaderView)) {
                header = (View) header.getParent();
            }
            ((View) ReflectionHelpers.getField(header, "mTitleRightContainer")).performClick();
            await(a, "确定解绑", null).performClick();
            for (int n = 0; n < 300 && !AliPayQuickOrderTask.getBindCards().isEmpty(); n++) {
                pump(20);
            }
            assertTrue(AliPayQuickOrderTask.getBindCards().isEmpty());
        } finally {
            AliPayQuickOrderTask.clearBindCards();
        }
    }

    @Test
    public void accountSettingsShowsThePayPasswordPage() throws Exception {
        // "checked_menu" paypwd opens the pay-password page under its own title.
        checkedMenu = "paypwd";
        Activity a = open(1028, "0", null);
        assertNotNull(await(a, "支付密码管理", null));
        assertNotNull(await(a, null, PayPwdManageView.class));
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
                .putExtra("app_order_id", "o" + System.nanoTime()).putExtra("qihoo_user_id", CurrentUser.getQid())
                .putExtra("access_token", CurrentUser.getAccessToken()).putExtra("screen_orientation", false);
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

    /** The game's 257: the player types player1's name and password on the login screen. */
    private void login() throws Exception {
        Matrix.invokeActivity(game, new Intent().putExtra("function_code", 257), data -> results.add(data));
        Activity screen = next(game);
        View button = await(screen, "立即登录", null);
        int i = 0;
        for (View v : screen.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText && v.isShown()) {
                ((EditText) v).setText(i++ == 0 ? "player1" : "secret1");
            }
        }
        button.performClick();
        await(screen, "同意", null).performClick();
        button.performClick();
        for (int n = 0; n < 300 && results.isEmpty(); n++) {
            pump(20);
        }
    }

    /** Types digits on the coin pages' safe keyboard, opening it first. */
    private void type(Activity page, String digits) throws Exception {
        View root = page.getWindow().getDecorView(), keyboard;
        for (int n = 0; (keyboard = find(root, null, KeyboardView.class)) == null && n < 300; n++) {
            View boxes = find(root, null, MobileKeyBoardEditView.class);
            if (boxes != null) {
                boxes.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        for (char c : digits.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    /** The cashier of the game's 1025 with the coin balance ticked, and the coin pay page its pay button opens. */
    private Activity[] payWithCoin() throws Exception {
        Activity cashier = pay(1025, "600");
        ((View) await(cashier, "使用360币", null).getParent()).performClick();
        await(cashier, "立即支付", null).performClick();
        return new Activity[] {cashier, next(cashier)};
    }

    /** Waits until the coin pay page closes, the player confirming its dialogs; its result code. */
    private static int closed(Activity coin) throws Exception {
        for (int n = 0; n < 300 && !coin.isFinishing(); n++) {
            View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定", null);
            if (ok != null) {
                ok.performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return shadowOf(coin).getResultCode();
    }

    /** Jobs 26 and 54: 1025 with the coin balance ticked opens the coin pay page with no failure behind it; once the
     *  coin order is marked paid and the page pays it, the cashier queries the order and the game hears it paid. */
    @Test
    public void coinBalanceOpensTheCoinPageAndThePaidOrderIsHeard() throws Exception {
        startGame();
        login();
        StubServer.get().data().setCoinBalance(CurrentUser.getQid(), 1000);
        QcoinEndpoints.setMobilePwd(CurrentUser.getQid(), "135790");
        Activity[] pages = payWithCoin();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.isShowing() ? find(d.getWindow().getDecorView(), "支付失败", null) : null);
        }
        StubServer.get().data().markPaid(QcoinEndpoints.order(pages[1].getIntent().getStringExtra("token")).orderId);
        type(pages[1], "135790");
        assertEquals(100, closed(pages[1]));
        // the coin page's result goes back to the cashier, as the system would deliver it
        shadowOf(pages[0]).receiveResult(shadowOf(pages[0]).getNextStartedActivityForResult().intent, 100,
                shadowOf(pages[1]).getResultIntent());
        for (int n = 0; n < 500 && results.size() < 2; n++) {
            pump(20);
        }
        assertEquals("0", new JSONObject(results.get(1)).getString("error_code"));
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

    /** The QR pay's Alipay order refused for an expired token: the game hears that error once, not a general failure after it. */
    @Test
    public void qrPayOrderRefusedForItsTokenIsHeardOnce() throws Exception {
        File marker = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("").getParentFile(), "apkinfos.json");
        assertTrue(marker.createNewFile());
        try {
            startGame();
            StubServer.get().register("/internal/mobile_pay.json", req -> {
                String content = new JSONObject().put("error_code", 4010202).put("error", "token expired").toString();
                return req.desKey != null ? StubServer.desEncrypt(content, req.desKey) : content;
            });
            pay(1035, "600");
            for (int n = 0; n < 100; n++) {
                pump(20);
            }
            assertEquals(1, results.size());
            assertEquals("4010201", new JSONObject(results.get(0)).getString("error_code"));
        } finally {
            marker.delete();
        }
    }

    /** An Alipay order answer that holds only an order id (no pay data, no error code) is a failed order: the
     *  pay screen closes instead of waiting for ever. */
    @Test
    public void alipayOrderAnswerWithoutPayDataEndsThePayScreen() throws Exception {
        startGame();
        StubServer.get().register("/internal/mobile_pay.json", req -> {
            String content = new JSONObject().put("order_id", "o1").toString();
            return req.desKey != null ? StubServer.desEncrypt(content, req.desKey) : content;
        });
        Activity screen = pay(1035, "600");
        for (int n = 0; n < 500 && !screen.isFinishing(); n++) {
            pump(20);
        }
        assertTrue(screen.isFinishing());
    }

    /** The server's pay-type list in which one record leaves out its rate: the cashier still opens and offers it. */
    @Test
    public void cashierOpensWhenAPayTypeHasNoRate() throws Exception {
        startGame();
        StubServer.get().register("/page/mobile_config_v3.json", req -> {
            // the stand-in's own list (the SDK keeps it for later cashiers), WeChat without its rate
            JSONArray records = new JSONArray();
            String[][] types = {{"zfb", "Alipay", "去支付宝付款"}, {"MOBILE_WEIXIN", "WeChat", "去微信付款"},
                    {"BANK_QUICKPAY", "Bank card", "立即支付"}, {"MOBILE_CARD", "Recharge card", "立即付款"},
                    {"360bi", "Coin balance", "立即支付"}};
            for (String[] t : types) {
                JSONObject r = new JSONObject().put("bank_code", t[0]).put("name", t[1]).put("money_type", 0)
                        .put("min_money", 1).put("max_money", 5000000).put("action_text", t[2])
                        .put("coupon_switch", 1).put("qcoin_switch", 1);
                records.put("MOBILE_WEIXIN".equals(t[0]) ? r : r.put("rate", "1"));
            }
            JSONObject content = new JSONObject().put("error_code", 0).put("last_modified", 0).put("records", records);
            return req.desKey != null ? StubServer.desEncrypt(content.toString(), req.desKey) : content.toString();
        });
        Activity cashier = pay(1025, "1200");
        assertNotNull(await(cashier, "实付金额：12.0元", null));
        assertNotNull(await(cashier, "WeChat", null));
        cashier.finish();
    }

    /** The server's face values for the recharge card, none of them its default: the face value the player taps is
     *  the one the card order sends. */
    @Test
    public void rechargeCardOrderSendsTheFaceValueTapped() throws Exception {
        startGame();
        StubServer.get().register("/page/mobile_config_v3.json", req -> {
            JSONObject card = new JSONObject().put("bank_code", "MOBILE_CARD").put("name", "Recharge card")
                    .put("money_type", 0).put("min_money", 1).put("max_money", 5000000).put("rate", "1")
                    .put("action_text", "立即付款").put("default_money", 0)
                    .put("options", new JSONArray().put("1000").put("3000").put("5000"));
            JSONObject content = new JSONObject().put("error_code", 0).put("last_modified", 0)
                    .put("records", new JSONArray().put(card));
            return req.desKey != null ? StubServer.desEncrypt(content.toString(), req.desKey) : content.toString();
        });
        final List<String> faceValues = new ArrayList<String>();
        StubServer.get().register("/internal/mobile_pay.json", req -> {
            faceValues.add(req.param("card_amount"));
            String content = new JSONObject().put("error_code", 1).put("error", "refused").toString();
            return req.desKey != null ? StubServer.desEncrypt(content, req.desKey) : content;
        });
        Activity cashier = pay(1025, "1200");
        int i = 0;
        for (View v : ((ViewGroup) await(cashier, null, PayCardInfoInputor.class)).getTouchables()) {
            if (v instanceof EditText) {
                ((EditText) v).setText(i++ == 0 ? "1234567890123456" : "123456789012345678");
            }
        }
        ((View) await(cashier, "面值", null).getParent()).performClick();
        await(cashier, "30元", null).performClick();
        await(cashier, "立即付款", null).performClick();
        for (int n = 0; n < 500 && faceValues.isEmpty(); n++) {
            pump(20);
        }
        assertEquals("3000", faceValues.get(0));
    }

    /** A recharge-card order the test marks paid is heard by the game as paid, and the SDK then asks
     *  the stand-in for the after-pay ad of its amount. */
    @Test
    public void paidRechargeCardIsHeardAndAsksForTheAfterPayAd() throws Exception {
        startGame();
        login();
        Activity cashier = pay(1025, "1200");
        ((View) await(cashier, "Recharge card", null).getParent()).performClick();
        ViewGroup inputs = (ViewGroup) await(cashier, null, PayCardInfoInputor.class);
        int i = 0;
        for (View v : inputs.getTouchables()) {
            if (v instanceof EditText) {
                ((EditText) v).setText(i++ == 0 ? "1234567890123456" : "123456789012345678");
            }
        }
        await(cashier, "立即付款", null).performClick();
        StubData.Order o = null;
        for (int n = 0; n < 500 && (o = StubServer.get().data().orderFor(cashier.getIntent().getStringExtra("app_order_id"))) == null; n++) {
            pump(20);
        }
        StubServer.get().data().markPaid(o.orderId);
        // the stand-in's ad has no picture to download, so the SDK asks for it but shows no dialog
        for (int n = 0; n < 500 && !StubServer.get().asked("api.payad.example/9/popup/pay"); n++) {
            pump(20);
        }
        assertEquals("0", new JSONObject(results.get(results.size() - 1)).getString("error_code"));
        assertTrue(StubServer.get().asked("api.payad.example/9/popup/pay"));
    }
}
