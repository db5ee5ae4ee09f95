package com.zentero.qcoinpay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.stubserver.QcoinEndpoints;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.qihoo.safepay.keyboard.KeyboardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class QcoinFlowsTest {

    private Intent lastResult;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                lastResult = intent;
            }
        }, new IntentFilter(app.getPackageName() + "mg_is_caller"));
    }

    @Test
    public void paysWithTheBalanceAndTheMobilePassword() throws Exception {
        QcoinEndpoints.setMobilePwd("2001", "135790");
        StubServer.get().data().setCoinBalance("2001", 1000);
        QcoinEndpoints.QcoinOrder order = QcoinEndpoints.newOrder("2001", "6.00");
        StubServer.get().data().markPaid(order.order.orderId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
                .putExtra("token", order.token).putExtra("seckey", order.secKey);
        final Activity pay = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
        type(pay, "135790");
        waitFor(pay::isFinishing);
        assertEquals(100, shadowOf(pay).getResultCode());
        assertEquals(order.order.orderId, shadowOf(pay).getResultIntent().getStringExtra("pay_order_id"));
    }

    @Test
    public void showsAShortBalanceInsteadOfThePasswordEntry() throws Exception {
        QcoinEndpoints.setMobilePwd("2004", "135790");
        StubServer.get().data().setCoinBalance("2004", 100);
        QcoinEndpoints.QcoinOrder order = QcoinEndpoints.newOrder("2004", "6.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
                .putExtra("token", order.token).putExtra("seckey", order.secKey);
        final Activity pay = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
        waitFor(() -> findText(pay, "Q币余额不足") != null);
        assertEquals(null, find(pay, KeyboardView.class));
    }

    @Test
    public void setsTheMobilePasswordAfterOneWrongConfirmation() throws Exception {
        QcoinEndpoints.setBoundPhone("2002", "13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QcoinUtil.setMobilePwd(host, "2002", "q2002", "t2002", false, "mg_is_caller", "");
        Activity blank = next(host);
        final Activity sms = nextWhenStarted(blank);
        waitFor(() -> StubServer.get().data().lastSmsCode("13800000002") != null);
        find(sms, EditText.class).setText(StubServer.get().data().lastSmsCode("13800000002"));
        findText(sms, "下一步").performClick();
        Activity set = nextWhenStarted(sms);
        type(set, "135790");
        Activity confirm = next(set);
        type(confirm, "246801");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), "确定").performClick();
        type(confirm, "135790");
        waitFor(() -> lastResult != null);
        assertEquals(300, lastResult.getIntExtra("set_state", 0));
        assertEquals("135790", QcoinEndpoints.mobilePwd("2002"));
    }

    @Test
    public void bindsAMobileWithTheSmsCode() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QcoinUtil.bindPhoneNunmber(host, "2003", "q2003", "t2003", "mg_is_caller", null, null, null);
        final Activity bind = nextWhenStarted(next(host));
        find(bind, EditText.class).setText("13800000003");
        findText(bind, "下一步").performClick();
        final Activity sms = nextWhenStarted(bind);
        waitFor(() -> StubServer.get().data().lastSmsCode("13800000003") != null);
        find(sms, EditText.class).setText(StubServer.get().data().lastSmsCode("13800000003"));
        findText(sms, "下一步").performClick();
        waitFor(() -> lastResult != null);
        assertEquals(1700, lastResult.getIntExtra("bind_state", 0));
        assertEquals("13800000003", QcoinEndpoints.boundPhone("2003"));
    }

    @Test
    public void backOnTheCurrentPasswordCheckTellsTheCallerItWasCancelled() throws Exception {
        final Intent[] result = new Intent[1];
        Context app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = intent;
            }
        }, new IntentFilter(app.getPackageName() + "man_is_caller"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QcoinUtil.gotoMobilePwdConfirm(host, "2005", "q2005", "t2005", "man_is_caller");
        Activity confirm = next(host);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, back); // closes the keyboard
        confirm.onKeyDown(KeyEvent.KEYCODE_BACK, back); // leaves the page
        waitFor(() -> result[0] != null);
        assertEquals("1400", result[0].getStringExtra("pc_error_code"));
    }

    @Test
    public void finishAllClosesAPageOpenedFromOutsideTheModule() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QcoinActivity.class)
                .putExtra("pagetype", com.zentero.qcoinpay.main.MimaManAct.class.getName());
        Activity page = Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
        RootActivity.finishAll();
        assertEquals(true, page.isFinishing());
    }

    /** Runs the main looper (and waits for the HTTP threads) until cond holds. */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
    }

    private static Activity nextWhenStarted(final Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(QcoinActivity.class, started[0]).setup().get();
    }

    /** Types digits on the safe keyboard, opening it first when it is not showing. */
    private static void type(Activity page, String digits) throws Exception {
        final View root = page.getWindow().getDecorView();
        waitFor(() -> {
            KeyboardView k = find(root, KeyboardView.class);
            if (k == null || !k.isShown()) {
                View boxes = find(root, com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView.class);
                if (boxes != null && boxes.isShown()) {
                    boxes.performClick();
                }
                return false;
            }
            return true;
        });
        KeyboardView keyboard = find(root, KeyboardView.class);
        for (char c : digits.toCharArray()) {
            keyboard.findViewWithTag(String.valueOf(c)).performClick();
        }
    }

    private static <T> T find(Activity page, Class<T> cls) {
        return find(page.getWindow().getDecorView(), cls);
    }

    private static <T> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(Activity page, String text) {
        return findText(page.getWindow().getDecorView(), text);
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
