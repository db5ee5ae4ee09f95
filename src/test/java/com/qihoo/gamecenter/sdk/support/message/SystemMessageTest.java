package com.qihoo.gamecenter.sdk.support.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.support.message.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.support.message.task.SysMsgListTask;
import com.qihoo.gamecenter.stubserver.StubServer;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemMessageTest {

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The list shows the user's two messages unread; one marked read comes back finished. */
    @Test
    public void readsMessagesAndMarksOneRead() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DebugHelper.initPushDelegate(ctx, null);
        StubServer.start();
        CurrentUser.setQid("1001");

        List<SystemMessage> msgs = fetch(ctx);
        assertEquals(2, msgs.size());
        assertFalse(msgs.get(0).finished);
        assertFalse(msgs.get(1).finished);

        SystemMessageMgr.getInstance(ctx).markMsgsReaded(Collections.singleton(msgs.get(0).id));
        List<SystemMessage> after = fetch(ctx);
        for (int i = 0; i < 50 && !after.get(0).finished; i++) {
            after = fetch(ctx);
        }
        assertTrue(after.get(0).finished);
        assertFalse(after.get(1).finished);
    }

    private static List<SystemMessage> fetch(Context ctx) throws InterruptedException {
        final Object[] out = new Object[1];
        new SysMsgListTask(ctx, new HttpAsyncTask.HttpCallback<SysMsgListTask.SysMsgListResult>() {
            @Override
            public void onResult(int code, String msg, SysMsgListTask.SysMsgListResult result) {
                out[0] = result;
            }
        }).execute(CurrentUser.getQid(), "0", "1");
        for (int i = 0; i < 200 && out[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((SysMsgListTask.SysMsgListResult) out[0]).getMsgs();
    }
}
