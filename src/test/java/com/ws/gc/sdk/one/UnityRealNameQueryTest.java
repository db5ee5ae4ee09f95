package com.ws.gc.sdk.one;

import static com.qihoo.gamecenter.sdk.example.ExampleGameTest.captureUnity;
import static com.qihoo.gamecenter.sdk.example.ExampleGameTest.collect;
import static com.qihoo.gamecenter.sdk.example.ExampleGameTest.tap;
import static com.qihoo.gamecenter.sdk.example.ExampleGameTest.turn;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.example.ExampleGameTest;
import com.qihoo.gamecenter.sdk.login.session2.PluginPrefs;
import com.qihoo.gamecenter.stubserver.StubData;
import com.qihoo.gamecenter.stubserver.StubServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class UnityRealNameQueryTest {

    /** BIZ-1204 answers the real-name state of the uid the game asks about. */
    @Test
    public void realNameQueryAnswersForTheCallsUid() throws Exception {
        StubServer.start();
        StubData d = StubServer.get().data();
        d.register(ExampleGameTest.PLAYER, null, Md5Util.md5String(ExampleGameTest.PASSWORD)); // null if the example made it
        String qid = d.find(ExampleGameTest.PLAYER).qid;
        String unverified = d.register("unity_rn_none", null, "x").qid;
        final List<String> unity = new ArrayList<String>();
        PrintStream out = captureUnity(unity);
        try {
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = game;
            // the bridge and the login store keep an earlier test's activity and account: this game, none remembered
            OneSdkBridge.getInstance().init(game.getApplication(), game);
            PluginPrefs.saveMemoryPassword(game, "");
            OneSdkAndroidUnityManager manager = new OneSdkAndroidUnityManager();
            turn(unity, () -> manager.anUnityInitOneSDK("{\"biz\":\"BIZ-1100\",\"data\":{"
                    + "\"callback_object_name\":\"AndroidPlatformMgr\",\"callback_method_name\":\"mlCallbackFromUnity\"}}"), null);
            turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-13200\",\"data\":{}}"), ExampleGameTest::typeLogin);
            turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-1205\",\"data\":{\"uid\":\"" + qid + "\"}}"), screen -> {
                List<EditText> edits = new ArrayList<EditText>();
                collect(screen.getWindow().getDecorView(), EditText.class, edits);
                edits.get(0).setText("张三");
                edits.get(1).setText("110105199003071239");
                tap(screen, "提交认证");
                for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    LockSupport.parkNanos(20_000_000L);
                }
                // the system destroys the finished screen, which then answers the game
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen);
            });
            String verified = turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-1204\",\"data\":{\"uid\":\"" + qid + "\"}}"), null);
            assertTrue(verified, verified.contains("{\"uid\":\"" + qid + "\",\"real\":\"1\"}"));
            String none = turn(unity, () -> manager.anUnityOneSDKAction("{\"biz\":\"BIZ-1204\",\"data\":{\"uid\":\"" + unverified + "\"}}"), null);
            assertTrue(none, none.contains("{\"uid\":\"" + unverified + "\",\"real\":\"0\"}"));
        } finally {
            System.setOut(out);
            UnityPlayer.currentActivity = null;
        }
    }
}
