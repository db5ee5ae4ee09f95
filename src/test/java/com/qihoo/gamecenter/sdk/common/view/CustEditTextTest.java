package com.qihoo.gamecenter.sdk.common.view;

import static org.junit.Assert.assertEquals;

import android.text.Editable;
import android.text.TextWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A text watcher gets in only right after enableAddTextWatcher + confirmEnableAdd, once. */
@RunWith(RobolectricTestRunner.class)
public class CustEditTextTest {
	private int changes;

	@Test
	public void watcherNeedsEnableAndConfirm() {
		CustEditText et = new CustEditText(RuntimeEnvironment.getApplication());
		TextWatcher w = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
			public void onTextChanged(CharSequence s, int a, int b, int c) { }
			public void afterTextChanged(Editable s) { changes++; }
		};
		et.addTextChangedListener(w);
		et.confirmEnableAdd();
		et.addTextChangedListener(w);
		et.setText("a");
		assertEquals(0, changes);

		et.enableAddTextWatcher();
		et.confirmEnableAdd();
		et.addTextChangedListener(w);
		et.addTextChangedListener(w);
		et.setText("b");
		assertEquals(1, changes);
	}
}
