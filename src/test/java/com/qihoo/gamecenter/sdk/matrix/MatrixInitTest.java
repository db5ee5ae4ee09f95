package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.ErrorResults;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 1-2: execute answers NOT_INIT before setActivity; setActivity ends with CP code 2092. */
@RunWith(RobolectricTestRunner.class)
public class MatrixInitTest {
	private final List<String> results = new ArrayList<String>();
	private Activity game;

	@After
	public void tearDown() {
		if (game != null) {
			Matrix.destroy(game);
		}
	}

	@Test
	public void notInitBeforeSetActivityThen2092() throws Exception {
		game = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
		Matrix.execute(game, new Intent().putExtra("function_code", 2052), new IDispatcherCallback() {
			@Override
			public void onFinished(String data) {
				results.add(data);
			}
		});
		assertEquals(ErrorResults.NOT_INIT, results.get(0));

		final List<Integer> codes = new ArrayList<Integer>();
		Matrix.initInApplication(RuntimeEnvironment.getApplication());
		Matrix.setActivity(game, new CPCallBackMgr.MatrixCallBack() {
			@Override
			public void execute(Context context, int functionCode, String msg) {
				codes.add(functionCode);
			}
		}, false);
		// the SDK's start-up finishes on a background thread before 2092 is posted
		for (int i = 0; i < 250 && !codes.contains(2092); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(Integer.valueOf(2092), codes.get(codes.size() - 1));
	}
}
