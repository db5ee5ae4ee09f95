/*
 * Defines how a floating menu reports actions (open, close, more, red point, click) and item taps,
 * plus MenuData, the per-item record each tap carries.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

public interface MenuCallback {
	public final static int ACTION_OPEN = 1;
	public final static int ACTION_CLOSE = 2;
	public final static int ACTION_MORE = 3;
	public final static int ACTION_REDPOINT = 4;
	public final static int ACTION_CLICK = 5;
	
	void onAction(int action);
	void onMenuItemClick(MenuData data);
	
	class MenuData {
		public int iconType = -1;
		public int count = 0;
		public String title = null;
		public String subTitle = null;
		public int position = -1;
		public Object extra = null;
		public boolean redDot = false;
	}
}
