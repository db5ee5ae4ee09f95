package com.qihoo.gamecenter.sdk.support.cservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.support.cservice.task.FeedbackTask;
import com.qihoo.gamecenter.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** A feedback that is sent is listed under the user's questions. */
    @Test
    public void sentFeedbackShowsInMyQuestions() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DebugHelper.initPushDelegate(activity.getApplicationContext(), null);
        StubServer.start();
        CurrentUser.setQid("2002");

        final String[] reply = new String[1];
        new FeedbackTask(activity, new Intent()).startTask(new BaseTaskTermination() {
            @Override
            public void onTerminated(String result, Context context) {
                super.onTerminated(result, context);
                reply[0] = result;
            }
        }, "13800000000", "game stutters");
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1", new JSONObject(new JSONObject(reply[0]).getString("content")).getString("is_ok"));

        MyQuestionsLayout questions = new MyQuestionsLayout(activity, new Intent());
        questions.setHandler(new Handler(Looper.getMainLooper()));
        questions.initStates();
        ListView list = findList(questions);
        assertNotNull(list);
        FeedbackItem first = null;
        for (int i = 0; i < 200 && first == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; list.getAdapter() != null && j < list.getAdapter().getCount() && first == null; j++) {
                Object item = list.getAdapter().getItem(j);
                first = item instanceof FeedbackItem ? (FeedbackItem) item : null;
            }
        }
        assertNotNull("no question listed", first);
        assertEquals("game stutters", first.info);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
