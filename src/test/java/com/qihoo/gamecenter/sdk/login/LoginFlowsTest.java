package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.PushHelper;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.stubserver.LoginEndpoints;
import com.qihoo.gamecenter.stubserver.StubData;
import com.qihoo.http.client2.OkHttpClientHolder;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.qihoo.gamecenter.sdk.login.core.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RealNameRegisterLayer;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    private final List<String> results = new ArrayList<String>();
    private final IDispatcherCallback callback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            results.add(data);
        }
    };

    /** Password login of an account registered on the stand-in; a wrong password fails. */
    @Test
    public void passwordLoginGivesAnAccessTokenAndRefusesAWrongPassword() throws Exception {
        startSdk();
        StubServer.get().data().register("bob_login", null, Md5Util.md5String("Secret#123"));
        Activity screen = openLogin();
        login(screen, "bob_login", "Wrong#123");
        assertTrue(awaitShown(screen, "密码错误(a)"));
        login(screen, "bob_login", "Secret#123");
        JSONObject ok = awaitAnswer();
        assertEquals(0, ok.getInt("errno"));
        String token = ok.getJSONObject("data").getString("access_token");
        assertEquals("bob_login", StubServer.get().data().accountOfToken(token).name);
    }

    /** A silent login (257, autologin_noui) of the account last signed in answers a new token. */
    @Test
    public void silentLoginOfTheRememberedAccountGivesAToken() throws Exception {
        startSdk();
        StubServer.get().data().register("fay_auto", null, Md5Util.md5String("Secret#123"));
        login(openLogin(), "fay_auto", "Secret#123");
        assertEquals(0, awaitAnswer().getInt("errno"));
        results.clear();
        Intent intent = new Intent().putExtra("function_code", 257).putExtra("autologin_noui", true);
        new PluginDispatcher().dispatch(RuntimeEnvironment.getApplication(), 257, intent, callback);
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals(0, answer.getInt("errno"));
        String token = answer.getJSONObject("data").getString("access_token");
        assertEquals("fay_auto", StubServer.get().data().accountOfToken(token).name);
    }

    /** Switching account (258) with UI opens the SDK screen for 258 with the callback kept. */
    @Test
    public void switchAccountOpensTheLoginScreen() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new PluginDispatcher().dispatch(game, 258, new Intent().putExtra("function_code", 258), callback);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(258, started.getIntExtra("function_code", 0));
        assertTrue(started.getLongExtra("callback_id", 0L) != 0L);
    }

    /** A name registered from the login screen ("用户名密码注册") goes back to it, which logs the game in with it. */
    @Test
    public void registerByNameLogsTheNewAccountIn() throws Exception {
        startSdk();
        Activity screen = openLogin();
        click(screen.getWindow().getDecorView(), "用户名密码注册");
        Activity register = started(screen);
        type(register, "carol_reg1", "Abc#2468x");
        for (ImageCheckBox box : views(register, ImageCheckBox.class)) {
            box.setChecked(true);
        }
        click(register.getWindow().getDecorView(), "注册");
        await(register::isFinishing);
        shadowOf(screen).receiveResult(register.getIntent(), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        JSONObject answer = awaitAnswer();
        assertEquals(0, answer.getInt("errno"));
        assertEquals("carol_reg1", StubServer.get().data().accountOfToken(answer.getJSONObject("data").getString("access_token")).name);
    }

    /** Log out (265) answers errno 0 and forgets the stored user; a silent login (257) then answers errno -1. */
    @Test
    public void logoutForgetsTheStoredUser() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PluginPrefs.saveCurrentUser(app, "alice");
        assertEquals("alice", PluginPrefs.getCurrentUser(app));
        new PluginDispatcher().dispatch(app, 265, new Intent().putExtra("function_code", 265), callback);
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        assertNull(PluginPrefs.getCurrentUser(app));
        new PluginDispatcher().dispatch(app, 257, new Intent().putExtra("function_code", 257).putExtra("autologin_noui", true), callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, new JSONObject(results.get(1)).getInt("errno"));
    }

    /** The anti-addiction query (2052) answers the account's real-name state. */
    @Test
    public void antiAddictionQueryAnswersTheRealNameState() throws Exception {
        startSdk();
        StubData.Account a = StubServer.get().data().register("dave_fcm", null, "x");
        String token = StubServer.get().data().issueToken(a);
        Intent intent = new Intent().putExtra("access_token", token).putExtra("qihoo_user_id", a.qid);
        new PluginDispatcher().dispatch(RuntimeEnvironment.getApplication(), 2052, intent, callback);
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        JSONObject answer = new JSONObject(results.get(0));
        assertEquals("0", answer.getString("error_code"));
        JSONObject state = answer.getJSONObject("content").getJSONArray("ret").getJSONObject(0);
        assertEquals(a.qid, state.getString("qid"));
        assertEquals(0, state.getInt("status"));
    }

    /** The real-name screen refuses an invalid ID number and registers a valid one on the stand-in. */
    @Test
    public void realNameRefusesAnInvalidIdAndRegistersAValidOne() throws Exception {
        startSdk();
        StubData.Account a = StubServer.get().data().register("erin_rn", null, "x");
        CurrentUser.setQid(a.qid);
        CurrentUser.setAccessToken(StubServer.get().data().issueToken(a));
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RealNameRegisterMainLayout layout = new RealNameRegisterMainLayout(screen, new Intent().putExtra("function_code", 260));
        screen.setContentView(layout);
        List<EditText> edits = new ArrayList<EditText>();
        collect(layout, EditText.class, edits);
        edits.get(0).setText("张三");
        edits.get(1).setText("11010519900307123X");
        click(layout, "提交认证");
        edits.get(1).setText("110105199003071239");
        click(layout, "提交认证");
        for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("0", screen.getIntent().getStringExtra(RealNameRegisterLayer.RESULT_ERRNO));
        // the shape its readers (Unity's BIZ-1205, RealNameQueryUtils) read
        JSONObject result = new JSONObject(screen.getIntent().getStringExtra(RealNameRegisterLayer.RESULT_ERRDATA));
        assertEquals("0", result.getString("error_code"));
        assertEquals("1", result.getJSONObject("content").getJSONArray("ret").getJSONObject(0).getString("status"));
        assertEquals("张三", LoginEndpoints.realNameOf(a.qid));
    }

    /** Quick register on the login screen registers a name from the stand-in and logs the game in with it. */
    @Test
    public void quickRegisterRegistersAGeneratedName() throws Exception {
        startSdk();
        Activity screen = openLogin();
        click(screen.getWindow().getDecorView(), "快速注册");
        type(screen, "Quick#2468");
        for (ImageCheckBox box : views(screen, ImageCheckBox.class)) {
            box.setChecked(true);
        }
        click(screen.getWindow().getDecorView(), "立即注册");
        awaitShown(screen, "立即登录");
        // the login screen now holds the generated name, registered with the password typed
        String name = views(screen, EditText.class).get(0).getText().toString();
        assertTrue(name.startsWith("gc"));
        assertTrue(StubServer.get().data().login(name, Md5Util.md5String("Quick#2468")) != null);
        // the login that follows shows the registered account (269); "稍后再说" hands the login to the game
        Activity finish = started(screen);
        assertEquals(269, finish.getIntent().getIntExtra("function_code", 0));
        click(finish.getWindow().getDecorView(), "稍后再说");
        JSONObject answer = awaitAnswer();
        assertEquals(0, answer.getInt("errno"));
        assertEquals(name, StubServer.get().data().accountOfToken(answer.getJSONObject("data").getString("access_token")).name);
    }

    /** Forgotten password: an SMS code to the account's phone sets a new one, which then logs in. */
    @Test
    public void forgottenPasswordIsResetBySmsAndLogsIn() throws Exception {
        startSdk();
        StubData d = StubServer.get().data();
        d.register("frank_fp", "13800000015", Md5Util.md5String("Old#1357"));
        Activity screen = openLogin();
        click(screen.getWindow().getDecorView(), "忘记密码");
        type(screen, "frank_fp");
        click(screen.getWindow().getDecorView(), "下一步");
        awaitShown(screen, "确定");
        type(screen, d.lastSmsCode("13800000015"), "New#2468a");
        click(screen.getWindow().getDecorView(), "确定");
        assertEquals(0, awaitAnswer().getInt("errno"));
        assertTrue(d.login("frank_fp", Md5Util.md5String("New#2468a")) != null);
        assertNull(d.login("frank_fp", Md5Util.md5String("Old#1357")));
    }

    /** The bind-phone page (1028, checked_menu phone) refuses a wrong SMS code, binds by the right one, then shows the phone. */
    @Test
    public void bindPhonePageBindsByTheSmsCodeThenShowsThePhone() throws Exception {
        startSdk();
        StubData d = StubServer.get().data();
        d.register("gina_bind", null, Md5Util.md5String("Bind#1357"));
        login(openLogin(), "gina_bind", "Bind#1357");
        assertEquals(0, awaitAnswer().getInt("errno"));
        // as PayHelper.openCheckedMenu opens it from the wallet and cashier menus
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("function_code", 1028)
                .putExtra("checked_menu", "phone").putExtra("is_in_sdk_call", true);
        Activity page = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
        Activity form = started(started(page)); // no phone yet: the page opens the Q-coin module's bind form
        type(form, "13800000018");
        click(form.getWindow().getDecorView(), "下一步");
        Activity sms = started(form);
        await(() -> d.lastSmsCode("13800000018") != null);
        String code = d.lastSmsCode("13800000018");
        type(sms, "000000".equals(code) ? "111111" : "000000");
        click(sms.getWindow().getDecorView(), "下一步");
        await(() -> ShadowToast.getLatestToast() != null && "验证码错误".contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText()));
        assertNull(d.find("13800000018"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the player reads the refusal (the button drops taps 0.5 s apart)
        type(sms, code);
        click(sms.getWindow().getDecorView(), "下一步");
        // bound: the page opens itself again and shows the phone
        assertTrue(awaitShown(started(page), "13800000018"));
        assertEquals("gina_bind", d.find("13800000018").name);
    }

    /** The login screen signs the remembered account in by itself; the player opens the guardianship page meanwhile and closes it, then the game gets the login. */
    @Test
    public void autoLoginAnswersAfterTheGuardianshipPageIsClosed() throws Exception {
        startSdk();
        StubServer.get().data().register("hal_guard", null, Md5Util.md5String("Guard#1357"));
        login(openLogin(), "hal_guard", "Guard#1357");
        assertEquals(0, awaitAnswer().getInt("errno"));
        results.clear();
        // the stand-in answers the sign-in only once the page is closed again
        Field field = StubServer.class.getDeclaredField("handlers");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, StubServer.Handler> handlers = (Map<String, StubServer.Handler>) field.get(StubServer.get());
        StubServer.Handler passport = handlers.get("/api.php");
        CountDownLatch pageClosed = new CountDownLatch(1);
        handlers.put("/api.php", req -> {
            pageClosed.await();
            return passport.handle(req);
        });
        try {
            // the same player opens the login screen again, the account remembered
            Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("function_code", 257)
                    .putExtra("callback_id", CallbackRegistry.register(callback));
            Activity screen = Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
            assertTrue(awaitShown(screen, "家长监护"));
            click(screen.getWindow().getDecorView(), "家长监护");
            assertEquals(1, views(screen, WebView.class).size());
            screen.onBackPressed();
            assertEquals(0, views(screen, WebView.class).size());
            pageClosed.countDown();
            JSONObject answer = awaitAnswer();
            assertEquals(0, answer.getInt("errno"));
            assertEquals("hal_guard", StubServer.get().data().accountOfToken(answer.getJSONObject("data").getString("access_token")).name);
        } finally {
            pageClosed.countDown();
            handlers.put("/api.php", passport);
        }
    }

    /** The player types name and password on the login screen and taps "立即登录", agreeing to the terms when asked. */
    private static void login(Activity screen, String name, String password) {
        type(screen, name, password);
        click(screen.getWindow().getDecorView(), "立即登录");
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing()) {
            clickIfShown(terms.getWindow().getDecorView(), "同意");
            click(screen.getWindow().getDecorView(), "立即登录");
        }
    }

    /** Waits for the activity that from starts next, and creates it as the system would. */
    private static Activity started(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("nothing started from " + from.getIntent(), next[0]);
        return Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                .setup().get();
    }

    /** Runs the main looper, its clock going on, until done holds. */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The login screen (257) as Matrix.invokeActivity starts it, its answer kept in results. */
    private Activity openLogin() {
        // a new player: no account remembered (PluginPrefs keeps the earlier tests' list), so the screen does not auto login
        PluginPrefs.saveMemoryPassword(RuntimeEnvironment.getApplication(), "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContainerActivity.class).putExtra("function_code", 257)
                .putExtra("callback_id", CallbackRegistry.register(callback));
        return Robolectric.buildActivity(ContainerActivity.class, i).setup().get();
    }

    /** The first answer to the game, agreeing to the terms when the login asks. */
    private JSONObject awaitAnswer() throws Exception {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog terms = ShadowDialog.getLatestDialog();
            if (terms != null && terms.isShowing()) {
                clickIfShown(terms.getWindow().getDecorView(), "同意");
            }
        }
        return new JSONObject(results.get(0));
    }

    private static boolean awaitShown(Activity screen, String text) throws Exception {
        BooleanSupplier shown = () -> views(screen, TextView.class).stream().anyMatch(v -> v.isShown() && text.contentEquals(v.getText()));
        await(shown);
        return shown.getAsBoolean();
    }

    /** Types the texts into the shown input fields, in order. */
    private static void type(Activity screen, String... texts) {
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (EditText e : views(screen, EditText.class)) {
            if (e.isShown() && n < texts.length) {
                e.setText(texts[n++]);
            }
        }
        assertEquals(texts.length, n);
    }

    private static <T> List<T> views(Activity screen, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(screen.getWindow().getDecorView(), type, out);
        return out;
    }

    private static void clickIfShown(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (v.isShown() && text.contentEquals(v.getText())) {
                v.performClick();
                return;
            }
        }
    }

    /** Starts the stand-in and the SDK's context as Matrix.initInApplication/setActivity do; returns the game. */
    private Activity startSdk() throws Exception {
        StubServer.start();
        final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DebugHelper.initPushDelegate(RuntimeEnvironment.getApplication(), (PushHelper.PushDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PushHelper.PushDelegate.class}, (proxy, m, args) ->
                        "getMainActivity2".equals(m.getName()) ? game : m.getReturnType() == boolean.class ? (Object) false
                                : m.getReturnType() == int.class ? (Object) 0 : null));
        OkHttpClientHolder.initCacheDir();
        return game;
    }

    private static void click(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (text.contentEquals(v.getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <T> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }
}
