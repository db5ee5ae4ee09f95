package com.qihoo.gamecenter.sdk.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.pay.view2.PayCenter;
import com.qihoo.gamecenter.stubserver.StubData;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;
import com.ws.gc.sdk.one.OneSdkAndroidUnityManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

/**
 * The host's part: a short game that uses the SDK as a game does. It inits the SDK, logs in, pays
 * and quits through Matrix, then does the same once more through OneSdkAndroidUnityManager as a
 * Unity game would. Every callback's result is printed with the prefix "[example]", and what the
 * SDK sends to Unity's scripts is printed by the UnityPlayer stand-in ("UnitySendMessage ...").
 * The SDK talks to the stand-in server (StubServer), where the player's account is set up first.
 * Robolectric launches no started activity by itself, so this class creates each activity the SDK
 * starts, as the system would, and plays the player on its screen (types, taps, or backs out).
 * Run: mvn -B -ntp test -Dtest=ExampleGameTest -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameTest {

    public static final String PLAYER = "example_player";
    public static final String PASSWORD = "Play#2024";

    /** The game's activity: inits the SDK when created and calls it where a game has buttons. */
    public static class ExampleGameActivity extends Activity {
        /** What the CP callback got, and what each call's callback got. */
        final List<String> cp = new ArrayList<String>();
        final List<String> results = new ArrayList<String>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Matrix.setActivity(this, (context, functionCode, msg) -> {
                System.out.println("[example] CP callback " + functionCode + " -> " + msg);
                cp.add(functionCode + " " + msg);
            }, true);
        }

        void login() {
            Matrix.invokeActivity(this, sdkIntent(257).putExtra("show_autologin_switch", true)
                    .putExtra("autologin_noui", false), data -> report("login 257", data));
        }

        void pay(String accessToken, String qid) {
            Intent intent = sdkIntent(1025).putExtra("access_token", accessToken).putExtra("qihoo_user_id", qid)
                    .putExtra("amount", "600").putExtra("product_name", "60 gems").putExtra("product_id", "gems_60")
                    .putExtra("notify_uri", "https://game.example/pay/notify").putExtra("app_name", "Example Game")
                    .putExtra("app_user_name", "hero").putExtra("app_user_id", "hero-1")
                    .putExtra("app_order_id", "order-" + System.currentTimeMillis());
            Matrix.invokeActivity(this, intent, data -> report("pay 1025", data));
        }

        void quit() {
            Matrix.invokeActivity(this, sdkIntent(2050), data -> {
                report("quit 2050", data);
                // {"which": 2} means the player chose to leave: the game tears the SDK down
                if (data != null && data.replace(" ", "").contains("\"which\":2")) {
                    Matrix.destroy(this);
                }
            });
        }

        private Intent sdkIntent(int functionCode) {
            return new Intent(this, ContainerActivity.class).putExtra("function_code", functionCode)
                    .putExtra("screen_orientation", true);
        }

        private void report(String what, String data) {
            System.out.println("[example] " + what + " -> " + data);
            results.add(data);
        }
    }

    @Test
    public void playsTheGame() throws Exception {
        StubServer.start();
        StubData.Account player = StubServer.get().data().register(PLAYER, null, Md5Util.md5String(PASSWORD));
        // what the game's Application.onCreate does
        Matrix.initInApplication(RuntimeEnvironment.getApplication());
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        await(game.cp, 0, 250);
        assertTrue("no CP callback 2092", game.cp.contains("2092 initsuccess"));

        JSONObject login = new JSONObject(turn(game.results, game::login, ExampleGameTest::typeLogin));
        JSONObject data = login.optJSONObject("data");
        String token = data == null ? "" : data.optString("access_token");
        assertEquals(0, login.optInt("errno", -1));
        assertFalse(token.isEmpty());
        // the billing stand-in leaves the order unpaid: the player leaves the cashier, the game hears "cancelled"
        JSONObject pay = new JSONObject(turn(game.results, () -> game.pay(token, player.qid), ExampleGameTest::leaveCashier));
        assertEquals(-1, pay.optInt("error_code"));
        new JSONObject(turn(game.results, game::quit, screen -> tap(screen, "退出游戏")));

        // The same once more as Unity calls it; the UnityPlayer stand-in prints what Unity gets.
        final List<String> unity = new ArrayList<String>();
        PrintStream out = captureUnity(unity);
        try {
            UnityPlayer.currentActivity = game;
            OneSdkAndroidUnityManager manager = new OneSdkAndroidUnityManager();
            String init = "{\"biz\":\"BIZ-1100\",\"data\":{\"callback_object_name\":\"AndroidPlatformMgr\","
                    + "\"callback_method_name\":\"mlCallbackFromUnity\",\"is_landscape\":true}}";
            assertTrue(turn(unity, () -> manager.anUnityInitOneSDK(init), null).contains("\"biz\":\"BIZ-1100\""));
            // the remembered account logs in again with its kept sign-in cookies
            String unityLogin = turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-13200\",\"data\":{}}"),
                    ExampleGameTest::typeLogin);
            assertTrue(unityLogin, unityLogin.contains("\"errno\":\"0\",\"errmsg\":\"SUCCESS\",\"data\":{\"access_token\":\"1"));
            // Unity hears of a pay only when it succeeded, failed, was cancelled or is running
            String unityPay = turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-1300\",\"data\":{\"uid\":\"" + player.qid
                    + "\",\"money_amount\":\"600\",\"product_name\":\"60 gems\",\"product_id\":\"gems_60\","
                    + "\"app_name\":\"Example Game\",\"app_user_name\":\"hero\",\"app_user_id\":\"hero-1\","
                    + "\"app_order_id\":\"unity-order-1\"}}"), ExampleGameTest::leaveCashier);
            assertTrue(unityPay, unityPay.contains("支付已取消"));
            // after a logout Unity's own login check refuses a pay
            assertTrue(turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-1201\"}"), null).contains("\"errno\":\"0\""));
            String payAfterLogout = "{\"biz\":\"BIZ-1300\",\"data\":{\"uid\":\"" + player.qid + "\"}}";
            assertTrue(turn(unity, () -> manager.anUnityOneSDKAction(payAfterLogout), null).contains("1301@NOLOGIN"));
            assertTrue(turn(unity, () -> manager.anUnityUninitOneSDK("{\"biz\":\"BIZ-1101\"}"),
                    screen -> tap(screen, "退出游戏")).contains("\"biz\":\"BIZ-1101\",\"errno\":\"0\""));
        } finally {
            System.setOut(out);
            UnityPlayer.currentActivity = null;
        }
    }

    /**
     * Adds what Unity gets (less the real-name result 1204 that follows a login, which answers no
     * call of the game) to unity while it still prints; returns the console to set back.
     */
    public static PrintStream captureUnity(final List<String> unity) {
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                if (line != null && line.startsWith("UnitySendMessage") && !line.contains("\"biz\":\"1204\"")) {
                    unity.add(line);
                }
                super.println(line);
            }
        });
        return out;
    }

    /**
     * One call and the player's turn on the screen it opens: the call runs, each started activity
     * is created, the player acts on the last one; if still nothing answers, the player backs out.
     * Returns the first answer that arrived after the call, or null.
     */
    public static String turn(List<String> answers, Runnable call, Consumer<Activity> player) throws Exception {
        int before = answers.size();
        call.run();
        Activity screen = await(answers, before, 25);
        if (answers.size() == before && screen != null && player != null) {
            player.accept(screen);
            Activity next = await(answers, before, 250);
            screen = next != null ? next : screen;
        }
        if (answers.size() == before && screen != null) {
            screen.onBackPressed();
            await(answers, before, 100);
        }
        if (answers.size() == before) {
            System.out.println("[example] no answer");
            return null;
        }
        return answers.get(before);
    }

    /**
     * Runs the main looper and creates every started activity (as the system would) until an
     * answer beyond {@code count} arrives or the rounds end; returns the last activity created.
     */
    private static Activity await(List<String> answers, int count, int rounds) throws Exception {
        Activity screen = null;
        for (int i = 0; i < rounds && answers.size() <= count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("[example] started outside the game: " + next);
                    continue;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(cls, next).setup().get();
            }
            Thread.sleep(20);
        }
        return screen;
    }

    /** The player types the account's name and password, taps log in and agrees to the terms. */
    public static void typeLogin(Activity screen) {
        List<EditText> edits = new ArrayList<EditText>();
        collect(screen.getWindow().getDecorView(), EditText.class, edits);
        for (EditText edit : edits) {
            if (edit.isShown()) {
                boolean password = (edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
                edit.setText(password ? PASSWORD : PLAYER);
            }
        }
        tap(screen, "立即登录");
        Dialog terms = ShadowDialog.getLatestDialog();
        if (terms != null && terms.isShowing() && tap(terms.getWindow().getDecorView(), "同意")) {
            tap(screen, "立即登录");
        }
    }

    /** On the cashier screen (once it shows) the player backs out and confirms leaving. */
    private static void leaveCashier(Activity screen) {
        List<PayCenter> cashier = new ArrayList<PayCenter>();
        for (int i = 0; i < 250 && cashier.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            collect(screen.getWindow().getDecorView(), PayCenter.class, cashier);
            LockSupport.parkNanos(20_000_000L);
        }
        assertFalse("no cashier on " + screen.getClass().getSimpleName(), cashier.isEmpty());
        screen.onBackPressed();
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认退出"));
    }

    public static void tap(Activity screen, String text) {
        if (!tap(screen.getWindow().getDecorView(), text)) {
            System.out.println("[example] no \"" + text + "\" on " + screen.getClass().getSimpleName());
        }
    }

    private static boolean tap(View root, String text) {
        List<TextView> views = new ArrayList<TextView>();
        collect(root, TextView.class, views);
        for (TextView v : views) {
            if (v.isShown() && text.contentEquals(v.getText())) {
                return v.performClick();
            }
        }
        return false;
    }

    public static <T> void collect(View v, Class<T> type, List<T> out) {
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
