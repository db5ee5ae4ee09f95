package com.qihoo.gamecenter.sdk.suspend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.suspend.check.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.floatsettings.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.FloatingIconManager;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.sdkplugging.host.ApkPluggingManager;
import com.qihoo.sdkplugging.host.PluggingInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class QSuspendAgentTest {

    /** After setActivity the ball is on the game's activity, a tap opens its menu of the default items. */
    @Test
    public void ballShowsOnGameActivityAndTapOpensMenu() throws Exception {
        // A delayed float show left pending by an earlier test in this JVM (its looper is gone)
        // would keep this one from being posted.
        Field pending = FloatWindowManager.class.getDeclaredField("delayedShowPending");
        pending.setAccessible(true);
        pending.setBoolean(null, false);
        // Nor may a plugin loaded by an earlier test be taken as working: the ball is then the
        // plugin's to show.
        ApkPluggingManager.getInstance().mPluginInfo = new PluggingInfo();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugHelper.initPushDelegate(activity.getApplicationContext(), null);
        QSuspendAgent.init(activity);

        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        View ball = waitFor(wm, ResIds.floatingIconRoot);
        assertNotNull("ball not shown", ball);

        View icon = ball.findViewById(ResIds.ICON_CONTAINER);
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        View menu = waitFor(wm, ResIds.menuRoot);
        assertNotNull("menu not opened", menu);
        View firstItem = menu.findViewById(ResIds.menuItem1Id);
        assertTrue(firstItem.getVisibility() == View.VISIBLE);

        // the second default item is the personal centre: it opens the container with code 2081
        menu.findViewById(ResIds.menuItem2Id).performClick();
        Intent started = null;
        for (int i = 0; i < 50 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            started = shadowOf(activity.getApplication()).getNextStartedActivity();
        }
        assertNotNull("no screen opened", started);
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(2081, new JSONObject(started.getStringExtra("params")).getJSONObject("params").getInt("function_code"));
    }

    /** setActivity on a game activity whose window is not shown yet, the ball left off the edge before: no ball, no crash. */
    @Test
    public void ballBeforeTheWindowIsShownIsDropped() throws Exception {
        Field pending = FloatWindowManager.class.getDeclaredField("delayedShowPending");
        pending.setAccessible(true);
        pending.setBoolean(null, false);
        // a fresh ball manager, so the position comes from the settings, not from an earlier test's ball
        Field manager = FloatingIconManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        ApkPluggingManager.getInstance().mPluginInfo = new PluggingInfo();
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        FloatPrefs.saveX(activity, 100);
        FloatPrefs.saveY(activity, 200);
        DebugHelper.initPushDelegate(activity.getApplicationContext(), null);
        QSuspendAgent.init(activity);

        // the ball's animation timer would move a view that was never added
        assertNull("ball shown without a window", waitFor(Shadow.extract(activity.getWindowManager()), ResIds.floatingIconRoot));
    }

    private static View waitFor(ShadowWindowManagerImpl wm, int id) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<View> views = wm.getViews();
            for (View v : views) {
                if (v.getId() == id) {
                    return v;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        return null;
    }
}
