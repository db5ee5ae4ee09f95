package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.MotionEvent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.pay.component.SimpleTextWatcher;

/**
 * Text field with a clear icon at its right end, shown while it holds text; a tap on the icon
 * empties the field. Uses the clear drawable of the SMS code box.
 */
public class EditTextWithDelete extends EditText {
	private final Drawable mClearDrawable;

	public EditTextWithDelete(Context context) {
		super(context);
		mClearDrawable = ResourceLoader.getInstance(context).loadDrawable(1073742014);
		if (mClearDrawable != null) {
			mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		}
		addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				showClear(s.length() > 0);
			}
		});
	}

	private void showClear(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable clear = getCompoundDrawables()[2];
		if (clear != null && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() >= getWidth() - getPaddingRight() - clear.getBounds().width()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
