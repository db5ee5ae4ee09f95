package com.qihoo.gamecenter.sdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.core.PluginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterView;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest {

    private final List<String> results = new ArrayList<String>();
    private final IDispatcherCallback callback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            results.add(data);
        }
    };

    /** Job 9: a silent login (257, autologin_noui) with no stored account answers errno -1. */
    @Test
    public void silentLoginWithoutAccountAnswersFailure() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().putExtra("function_code", 257).putExtra("autologin_noui", true);
        new PluginDispatcher().dispatch(app, 257, intent, callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(-1, new JSONObject(results.get(0)).getInt("errno"));
    }

    /** Job 11: log out (265) answers errno 0 and forgets the stored user, which a restart keeps. */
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
    }

    /** Job 23: the real-name form submits a valid ID number and refuses an invalid one. */
    @Test
    public void realNameFormChecksTheIdNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RealNameRegisterView view = new RealNameRegisterView(activity, true, "outside");
        activity.setContentView(view);
        final List<String> submitted = new ArrayList<String>();
        view.setOperationListener(new RealNameRegisterMainLayout.OperationListener() {
            @Override
            public void submitRealName(String name, String idcard, boolean auto) {
                if (!auto) {
                    submitted.add(idcard);
                }
            }

            @Override
            public void queryFcm(String from) {
            }

            @Override
            public void onSwitchAccounts() {
            }
        });
        List<EditText> edits = new ArrayList<EditText>();
        collect(view, EditText.class, edits);
        edits.get(0).setText("张三");
        edits.get(1).setText("11010519900307123X");
        click(view, "提交认证");
        assertTrue(submitted.isEmpty());
        edits.get(1).setText("110105199003071239");
        click(view, "提交认证");
        assertEquals("110105199003071239", submitted.get(0));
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
