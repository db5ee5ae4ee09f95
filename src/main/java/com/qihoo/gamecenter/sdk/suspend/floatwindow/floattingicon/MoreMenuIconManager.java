/*
 * Builds and animates a row that shows the data entries after the first five, up to five of them,
 * beside a click area. initMoreMenuList binds them only when the list holds more than five
 * entries. getShowWidth must run before readyOpen so the cached item height and click-area width
 * are set. Opening and closing take two steps: readyOpen or readyClose arms a flag when idle, and
 * goOpenLeft/goOpenRight or goCloseLeft/goCloseRight act on it. hide also clears the close flag,
 * and isReadyOpen reports whether the row is currently visible.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwin.device.ListUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuCallback.MenuData;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;

import java.util.ArrayList;
import java.util.List;

public class MoreMenuIconManager extends FrameLayout{
	private Context mContext;
	private List<MoreMenuItemView> mMenuList = null;
	private int mItemW = 0;
	private int mItemH = 0;
	private int mClickViewW = 0;
	private MenuCallback mCallback;
	private View mClickView;
	private boolean mOpenAniDoing = false;
	private boolean mCLoseAniDoing = false;
	private FloatingIconManager mMgrV2 = null;
	
	public MoreMenuIconManager(Context context) {
		super(context);
		crateView(context);
	}

	public MoreMenuIconManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		crateView(context);
	}

	public MoreMenuIconManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		crateView(context);
	}

	protected void crateView(Context context) {
		if (null == context) return;
		mContext = context;
	}
	
	/**
	 * Maps each slot to data entry index + 5; for example, with eight entries, slots 0 to 2 get
	 * entries 5 to 7 and slots 3 and 4 stay hidden.
	 */
	private void getMenuItemView(View root, int index, int showId, List<MenuData> dataList) {
		if (null == root || index < 0 || index >= 5) return;
		
		View itemRoot = root.findViewById(showId);
		if (null == itemRoot) return;
		itemRoot.setVisibility(View.GONE);
		
		if (ListUtils.isEmpty(dataList)
				|| index + 5 >= dataList.size()) return;
		
		if (null == mMenuList) {
			mMenuList = new ArrayList<MoreMenuItemView>(); 
		}
		
		MenuData data = dataList.get(index + 5);
		if (null == data) return;
		
		MoreMenuItemView item = new MoreMenuItemView();
		item.bind(mContext, itemRoot, data, mCallback);
		mMenuList.add(item);
	}
	
	/**
	 * The callback and manager are stored before the size check; with five or fewer entries,
	 * nothing is bound and mMenuList stays null.
	 */
	public void initMoreMenuList(FloatingIconManager mgr, List<MenuData> dataList, MenuCallback callback) {
		mCallback = callback;
		mMgrV2 = mgr;
		if (ListUtils.isEmpty(dataList)
				|| (null != dataList && dataList.size() <= 5)) return;
		
		getMenuItemView(this, 0, ResIds.menuItem1Id, dataList);
		getMenuItemView(this, 1, ResIds.menuItem2Id, dataList);
		getMenuItemView(this, 2, ResIds.menuItem3Id, dataList);
		getMenuItemView(this, 3, ResIds.menuItem4Id, dataList);
		getMenuItemView(this, 4, ResIds.menuItem5Id, dataList);
		
		// Tapping the click area asks the manager to close the more menu.
		mClickView = this.findViewById(ResIds.clickViewId);
		mClickView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (null != mMgrV2) {
					mMgrV2.closeMoreMenu();
				}
			}
		});
		
	}
	
	/**
	 * Returns item width times (item count + 1); for example, 3 items at 60 px gives 240. h and w
	 * are cached for readyOpen and the open methods.
	 */
	public int getShowWidth(int h, int w) {
		if (ListUtils.isEmpty(mMenuList)) {
			return 0;
		}
		if (0 == mItemW) {
			mItemW = FloatIconDimens.getMenuWidth(mContext);
		}
		mItemH = h;
		mClickViewW = w;
		return mItemW * (mMenuList.size() + 1);
	}
	
	public void goOpenLeft() {
		if (ListUtils.isEmpty(mMenuList)) {
			setVisibility(View.GONE);
			return;
		}
		
		// Runs only after readyOpen has armed it, then disarms itself, so items are laid out once
		// per open.
		if (!mOpenAniDoing) return;
		
		int maxCount = mMenuList.size();
		
		for (int i = 0; i < maxCount; i++) {
			MoreMenuItemView itemView = mMenuList.get(i);
			if (null == itemView) continue;
			
			Rect rc = itemView.getBounds();
			rc.top = 0;
			rc.bottom = mItemH;
			// Items start right after the click area and slide in from its centre, at offset click
			// width / 2 - item width / 2.
			rc.left = mClickViewW + mItemW * i;
			rc.right = rc.left + mItemW;
			

			itemView.setBoundsAndSlideInLeft(rc, mClickViewW / 2 - mItemW / 2);
			
		}
		
		mOpenAniDoing = false;
	}
	
	public void goOpenRight() {
		if (ListUtils.isEmpty(mMenuList)) {
			setVisibility(View.GONE);
			return;
		}
		
		if (!mOpenAniDoing) return;
		
		int maxCount = mMenuList.size();
		
		for (int i = 0; i < maxCount; i++) {
			MoreMenuItemView itemView = mMenuList.get(i);
			if (null == itemView) continue;
			
			Rect rc = itemView.getBounds();
			rc.top = 0;
			rc.bottom = mItemH;
			// Mirrored layout; for example, 3 items at width 60 put item 0 at 180 and item 2 at
			// 60. The start offset adds one item width per index.
			rc.left = (maxCount - i) * mItemW;
			rc.right = rc.left + mItemW;
			
			int offsetX = mClickViewW / 2 - mItemW / 2 + (i + 1) * mItemW;
			
			itemView.setBoundsAndSlideIn(rc, offsetX);
			
		}
		
		mOpenAniDoing = false;
		invalidate();
	}
	
	public boolean goCloseLeft() {
		return goClose(true);
	}
	public boolean goCloseRight() {
		return goClose(false);
	}
	/**
	 * Returns true when closing is finished or nothing is bound; otherwise it starts slide-out on
	 * the visible items and returns false, so callers repeat until it returns true.
	 */
	private boolean goClose(boolean isLeft) {
		if (ListUtils.isEmpty(mMenuList)) {
			setVisibility(View.GONE);
			return true;
		}
		
		if (!mCLoseAniDoing) {
			return true;
		}
		
		int cnt = 0;
		for (int i = 0; i < mMenuList.size(); i++) {
			MoreMenuItemView itemView = mMenuList.get(i);
			if (null == itemView) continue;
			
			if (itemView.isHidden()) {
				cnt++;
			}
		}
		
		// The flag is cleared only after every item is hidden, which keeps readyOpen from starting
		// an open mid-close.
		if (cnt >= mMenuList.size()) {
			mCLoseAniDoing = false;
		}
		else {
			for (int i = 0; i < mMenuList.size(); i++) {
				MoreMenuItemView itemView = mMenuList.get(i);
				if (null == itemView) continue;
				
				if (null != mMenuList && itemView.getVisibility() == VISIBLE && i == 4) {
					if (isLeft) {
						itemView.slideOutToLeft();
					}
					else {
						itemView.slideOutCurrent();
					}
				}
				if (itemView.getVisibility() == VISIBLE) {
					if (isLeft) {
						itemView.slideOutToLeft();
					}
					else {
						itemView.slideOutCurrent();
					}
				}
			}
		}
		
		return !mCLoseAniDoing;
	}
	
	
	/**
	 * Also clears the close flag, so a hidden row can be reopened by readyOpen at once.
	 */
	public void hide() {
		setVisibility(View.GONE);
		mCLoseAniDoing = false;
	}
	
	/**
	 * Visibility is set to VISIBLE by readyOpen and to GONE by hide and by the empty-list paths.
	 */
	public boolean isReadyOpen() {
		return getVisibility() == View.VISIBLE;
	}
	
	public void readyOpen(int gravity){
		if (ListUtils.isEmpty(mMenuList) || null == mClickView) {
			setVisibility(View.GONE);
			return;
		}
		
		FrameLayout.LayoutParams lp = new LayoutParams(mClickViewW, mItemH);
		// Only the exact LEFT|TOP value anchors the click area left; any other gravity anchors it
		// right.
		if (gravity == (Gravity.LEFT | Gravity.TOP)){
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			lp.leftMargin = 0;
		} else{
			lp.gravity = Gravity.RIGHT | Gravity.TOP;
			lp.rightMargin = 0;
		}
		
		mClickView.setLayoutParams(lp);
		
		// Arms an open only when idle, resetting each item before the row is shown.
		if (!mOpenAniDoing && !mCLoseAniDoing) {
			mOpenAniDoing = true;
			
			for (int i = 0; i < mMenuList.size(); i++) {
				MoreMenuItemView itemView = mMenuList.get(i);
				if (null == itemView) continue;
				
				itemView.reset();
			}
			setVisibility(View.VISIBLE);
		}
		
	}
	
	public void readyClose(){
		if (ListUtils.isEmpty(mMenuList)) {
			setVisibility(View.GONE);
			return;
		}
		
		// Ignored while an open or close is in progress.
		if (!mOpenAniDoing && !mCLoseAniDoing) {
			mCLoseAniDoing = true;
		}
	}
	
	public void showRedPoint() {
		if (null == mMenuList) return;
		
		for (int i = 0; i < mMenuList.size(); i++) {
			MoreMenuItemView itemView = mMenuList.get(i);
			if (null == itemView) continue;
			
			itemView.showRedPoint();
		}
	}
	
	public void hideRedPoint() {
		if (null == mMenuList) return;
		
		for (int i = 0; i < mMenuList.size(); i++) {
			MoreMenuItemView itemView = mMenuList.get(i);
			if (null == itemView) continue;
			
			itemView.hideRedPointIfRead();
		}
	}
	
}
