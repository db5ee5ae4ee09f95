package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * §0: invokeActivity(2050) starts ContainerActivity, which hands the code to its handler (the
 * quit screen); closing it with back sends {"which":0} to the caller's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class MatrixDispatchTest {

	@Test
	public void quitCodeReachesHandlerAndResultReachesCallback() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
		Matrix.initInApplication(RuntimeEnvironment.getApplication());
		Matrix.setActivity(game, new CPCallBackMgr.MatrixCallBack() {
			@Override
			public void execute(Context context, int functionCode, String msg) {
			}
		}, false);
		final List<String> results = new ArrayList<String>();
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 2050), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				results.add(data);
			}
		});
		Intent started = shadowOf(game).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<ContainerActivity> ca = Robolectric.buildActivity(ContainerActivity.class, started).setup();
		ca.get().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, results.size());
		assertEquals(0, new JSONObject(results.get(0)).getInt("which"));
		Matrix.destroy(game);
	}
}
