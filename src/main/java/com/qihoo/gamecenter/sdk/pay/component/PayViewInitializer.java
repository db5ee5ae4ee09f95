/*
 * Interface whose initialize call must follow construction, plus shared layout shortcuts, a small
 * text size and three action codes: PAY_ACTION_NONE is 0 and the other two are consecutive.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.view.ViewGroup.LayoutParams;

public interface PayViewInitializer {

	// 常用的布局参数
	public static final int WRAP_CONTENT = LayoutParams.WRAP_CONTENT; // 包裹内容
	public static final int MATCH_PARENT = LayoutParams.MATCH_PARENT; // 填充父控件

	public static final float TEXT_SIZE_SMALL = 13.3F;

	public static final int PAY_ACTION_NONE = 0;
	public static final int PAY_ACTION_FIRST = 0xff01;
	public static final int PAY_ACTION_SECOND = 0xff02;

	/**
	 * 初始化视图，此方法在声明对象后必须调用
	 * @param direction 屏幕方向
	 */
	public void initialize(int direction);


}
