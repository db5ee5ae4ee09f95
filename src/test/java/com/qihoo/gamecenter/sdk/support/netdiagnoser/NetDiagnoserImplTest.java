package com.qihoo.gamecenter.sdk.support.netdiagnoser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnosis.ChannelStore;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisCallback;
import com.qihoo.gamecenter.sdk.common.diagnosis.DiagnosisDispatcher;
import com.qihoo.gamecenter.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class NetDiagnoserImplTest {

    /** The login screen's diagnose of the account hosts reaches this machine under the setting, writes a report and tells the caller when closed. */
    @Test
    public void diagnoseOfAccountHostsRunsAllTasksAndReportsClose() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] finished = {false};
        DiagnosisDispatcher.getInstance().setDelegate(new NetDiagnoserImpl());
        DiagnosisDispatcher.getInstance().start(activity, ChannelStore.openapiGroup,
                new DiagnosisCallback() {
                    @Override
                    public void onFinish() {
                        finished[0] = true;
                    }
                });

        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        TextView log = (TextView) find(root, ScrollView.class).getChildAt(0);
        long end = System.currentTimeMillis() + 60000;
        while (!log.getText().toString().contains(Environment.getExternalStorageDirectory().getPath())
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = log.getText().toString();
        assertTrue(text, text.contains("ping 127.0.0.1"));
        assertTrue(text, text.contains("DNS测试 127.0.0.1"));
        assertTrue(text, text.contains("SSL测试协议: TLSv1.2 HOST: 127.0.0.1"));
        assertTrue(text, text.contains(Environment.getExternalStorageDirectory().getPath()));

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
        StubServer.stop();
    }

    private static ViewGroup find(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                return (ViewGroup) child;
            }
            if (child instanceof ViewGroup) {
                ViewGroup found = find((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
