/*
 * A ScrollView that never intercepts ACTION_MOVE, so its child views keep receiving drag events.
 * Every other action still goes through ScrollView's own interception.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class PayScrollView extends ScrollView{

	public PayScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PayScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PayScrollView(Context context) {
		super(context);
	}
	
	// 移动事件不拦截，交给子视图处理
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(ev.getAction() != MotionEvent.ACTION_MOVE){
			return super.onInterceptTouchEvent(ev);
		}
        return false;
    }

}
