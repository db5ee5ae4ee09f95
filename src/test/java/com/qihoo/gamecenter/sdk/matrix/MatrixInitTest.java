package com.qihoo.gamecenter.sdk.matrix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ErrorResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The init guard: a call before setActivity answers NOT_INIT (the start itself is ExampleGameTest's). */
@RunWith(RobolectricTestRunner.class)
public class MatrixInitTest {

	@Test
	public void callBeforeSetActivityAnswersNotInit() {
		Activity game = Robolectric.buildActivity(Activity.class, new Intent()).setup().get();
		List<String> results = new ArrayList<String>();
		Matrix.execute(game, new Intent().putExtra("function_code", 2052), results::add);
		Matrix.invokeActivity(game, new Intent().putExtra("function_code", 1025), results::add);
		assertEquals(2, results.size());
		assertEquals(ErrorResults.NOT_INIT, results.get(0));
		assertEquals(ErrorResults.NOT_INIT, results.get(1));
	}
}
