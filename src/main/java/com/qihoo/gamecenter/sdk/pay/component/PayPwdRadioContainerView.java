/*
 * A LinearLayout that makes its PayPwdCustomRadioButton children act as one radio group: checking
 * one unchecks the one checked before. Each layout pass makes this container every button's
 * listener and turns off unchecking by a second click, so grouping starts after the first layout.
 * Changes are passed on to the listener from setOnchangedListener.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class PayPwdRadioContainerView extends LinearLayout implements  PayPwdCustomRadioButton.OnCheckedChangeListener {
	
	private PayPwdCustomRadioButton mCurrentCheckedButton;
	private PayPwdCustomRadioButton.OnCheckedChangeListener mOnCheckedChangeListener;
	public PayPwdRadioContainerView(Context context) {
		super(context);
	}
	
	public PayPwdRadioContainerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnchangedListener(PayPwdCustomRadioButton.OnCheckedChangeListener listener){
		mOnCheckedChangeListener = listener;
	}
	
	public void clearAllCheckedState(){
		int childCount = getChildCount();
		// Each button that was checked reports its uncheck through onCheckedChanged to the outer
		// listener.
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if(view instanceof  PayPwdCustomRadioButton){
				((PayPwdCustomRadioButton)view).setChecked(false);
			}
		}
		mCurrentCheckedButton = null;
	}
	
	public PayPwdCustomRadioButton getCheckedCustomRadioButton() { return mCurrentCheckedButton; }
	
	public boolean hasCheckedItem() {
		// False when nothing was checked yet, or when the remembered button was unchecked
		// directly.
		if (mCurrentCheckedButton != null && mCurrentCheckedButton.isChecked())
			return true;
		return false;
	}
	
	@Override
	public void onCheckedChanged(PayPwdCustomRadioButton compoundButton, boolean isChecked) {
		
		if(isChecked){
			// Unchecking the old button re-enters this method with false, which only notifies.
			// With A checked and then B checked, the listener hears A false and then B true.
			if(mCurrentCheckedButton != null 
					&& mCurrentCheckedButton != compoundButton){
				mCurrentCheckedButton.setChecked(false);
			}
			mCurrentCheckedButton = compoundButton;
		}
		
		if(mOnCheckedChangeListener != null){
			mOnCheckedChangeListener.onCheckedChanged(compoundButton, isChecked);
		}		
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs on every layout, so newly added buttons are picked up. If several are checked, the
		// last one in child order stays checked.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if(view instanceof  PayPwdCustomRadioButton){
				PayPwdCustomRadioButton radioButton = (PayPwdCustomRadioButton)view;
				radioButton.setCancleCheckedAble(false);
				radioButton.setOnCheckedChangeListener(this);
				
				if (radioButton.isChecked()){
					if(mCurrentCheckedButton != null
							&& mCurrentCheckedButton != radioButton){
						mCurrentCheckedButton.setChecked(false);
					}
					mCurrentCheckedButton = radioButton;
				}
			}
		}
	}
	
	public void setCheckedByTag(Object tag){
		View view = findViewWithTag(tag);
		if(view instanceof  PayPwdCustomRadioButton){
			((PayPwdCustomRadioButton)view).setChecked(true);
		}
	}
	
	/**
	 * Counts radio buttons only. In [text, radio, radio], index 1 checks the second radio; an
	 * index out of range does nothing.
	 */
	public void setCheckedIndex(int index){
		int childCount = getChildCount();
		int radioIndex = 0;
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			if(view instanceof  PayPwdCustomRadioButton){
				PayPwdCustomRadioButton radioButton = (PayPwdCustomRadioButton)view;
				
				if(radioIndex == index){
					radioButton.setChecked(true);
					return;
				}
				
				radioIndex++;
			}
		}
	}

}
