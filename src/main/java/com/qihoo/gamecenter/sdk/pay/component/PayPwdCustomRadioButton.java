/*
 * A TextView that works as a checkable button. A click toggles mChecked. The change refreshes the
 * drawable state so the background and compound drawables can show a checked look, and a
 * registered listener is told of the change. The checked state id is looked up by reflection in
 * every constructor; if that lookup fails, no checked state is merged. Once checked, a click
 * unchecks the button only after setCancleCheckedAble(true).
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 移动支付支付密码切换框架
 */
public class PayPwdCustomRadioButton extends TextView implements Checkable {

	/**
	 * Copies of the compound drawables, so drawableStateChanged can push the current state to each
	 * one.
	 */
	private Drawable mLeft, mTop, mRight, mBottom;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private boolean mChecked;
	/**
	 * True while the listener runs, so a setChecked call from inside the listener changes the
	 * state without calling the listener again.
	 */
	private boolean mBroadcasting;

	/**
	 * Holds the single checked state id, or stays null when getSystemCheckedState returns 0.
	 */
	private int[] CHECKED_STATE_SET;
	private boolean mIsCancleChecked;

	public interface OnCheckedChangeListener {

		/**
		 * Called when the checked state of a compound button has changed.
		 *
		 * @param buttonView
		 *            The compound button view whose state has changed.
		 * @param isChecked
		 *            The new checked state of buttonView.
		 */
		void onCheckedChanged(PayPwdCustomRadioButton buttonView, boolean isChecked);
	}

	public PayPwdCustomRadioButton(Context context) {
		super(context);
		initView();
	}

	public PayPwdCustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PayPwdCustomRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private int getSystemCheckedState(){
		int state =  0;
		try {
			// Reads the platform's internal state_checked attribute id. Any listed exception is
			// printed and leaves state at 0.
			Class attrsCls = Class.forName("com.android.internal.R$attr");

			Field checkedF = attrsCls.getField("state_checked");

			Object obj = checkedF.get(attrsCls);

			if (obj != null) {

				state = (Integer) obj;

			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return state;
	}

	private void initView() {
		int state_checked = getSystemCheckedState();
		if (state_checked != 0) {
			CHECKED_STATE_SET = new int[] { state_checked };
		}

		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		Drawable drawable = getBackground();
		int[] state = getDrawableState();

		if (mLeft != null) {
			mLeft.setState(state);
		}

		if (mTop != null) {
			mTop.setState(state);
		}

		if (mRight != null) {
			mRight.setState(state);
		}

		if (mBottom != null) {
			mBottom.setState(state);
		}

		if (drawable != null) {
			drawable.setState(state);
		}

		invalidate();
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so mergeDrawableStates has room for the checked id.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			if (CHECKED_STATE_SET != null) {
				mergeDrawableStates(drawableState, CHECKED_STATE_SET);
			}
		}

		return drawableState;
	}

	@Override
	public boolean performClick() {
		// Toggles before the super call, so a click listener already sees the new checked state.
		toggle();
		return super.performClick();
	}

	public void setCancleCheckedAble(boolean cacle) {
		mIsCancleChecked = cacle;
	}

	public void setChecked(boolean checked) {
		if (mChecked != checked) {
			mChecked = checked;

			refreshDrawableState();

			// A nested call from inside the listener: the state is already changed and redrawn, so
			// the callback is skipped.
			if (mBroadcasting) {
				return;
			}

			mBroadcasting = true;
			if (mOnCheckedChangeListener != null) {
				mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
			}

			mBroadcasting = false;
		}
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		super.setCompoundDrawables(left, top, right, bottom);
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public void toggle() {
		// An unchecked button always becomes checked. A checked one unchecks only when
		// mIsCancleChecked is true, so with false a second click leaves it checked.
		if((!mChecked)||mIsCancleChecked){
			setChecked(!mChecked);
		}
	}
}
