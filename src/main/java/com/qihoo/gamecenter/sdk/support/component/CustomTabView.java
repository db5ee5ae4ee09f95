/*
 * Builds a vertical tab widget: a 40dp header row of text labels above a frame that takes the
 * remaining height and shows one tab's content view at a time. setTabs copies the given TabInfo
 * array, makes one clickable header per entry tagged with its index, and forces a switch to the
 * default tab. Header clicks then call switchTab with that tag. switchTab swaps the content view,
 * recolors the old and new headers, and calls clearStates on the outgoing content before
 * initStates on the incoming one. mTabs, mTabHeaders and mCurrentTab stay index-aligned.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
/**
 * 标签页。<br/>
 * 点击切换标签页头。
 * 
 */
public class CustomTabView extends LinearLayout {

	private LinearLayout mTabHeaderContainer;
	private FrameLayout mTabContentContainer;
	private TabInfo[] mTabs;
	private TextView[] mTabHeaders;
	/**
	 * Starts at 0, so the first forced switch from setTabs treats tab 0 as the outgoing tab even
	 * when another tab is the default.
	 */
	private int mCurrentTab;
	private Activity mContianer;
	private ResourceLoader mResource;

	public CustomTabView(Context container) {
		super(container);
		// The context is cast to Activity, so any other Context type throws ClassCastException
		// here.
		this.mContianer = (Activity) container;
		mResource = ResourceLoader.getInstance(this.mContianer);
		initialize();
	}

	private void initialize() {
		setOrientation(LinearLayout.VERTICAL);
		mTabHeaderContainer = new LinearLayout(mContianer);
		addView(mTabHeaderContainer, new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContianer, 40)));
		mTabContentContainer = new FrameLayout(mContianer);
		// Height 0 with weight 1 gives the content frame all height left after the fixed header
		// row.
		addView(mTabContentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * 获取当前实际显示的标签页。
	 * 
	 * @return 当前标签页数据
	 */
	public TabInfo getCurretnHolder() {
		// Needs setTabs to have stored a non-empty array first, otherwise mTabs is null.
		return mTabs[mCurrentTab];
	}

	/**
	 * 通过标签页数据，配置标签页。
	 * 
	 * @param tabs
	 *            标签页数据
	 * @param defaultTab
	 *            默认显示的标签页
	 */
	public void setTabs(TabInfo[] tabs, int defaultTab) {
		if (null == tabs || tabs.length <= 0) {
			return;
		}
		final int count = tabs.length;
		this.mTabs = new TabInfo[count];
		mTabHeaders = new TextView[count];
		System.arraycopy(tabs, 0, this.mTabs, 0, count);

		// An out-of-range default falls back to the first tab, e.g. defaultTab 3 with 3 tabs
		// becomes 0.
		if (defaultTab < 0 || defaultTab >= count) {
			defaultTab = 0;
		}
		// One params object is shared by every header, each weighted 1/count so they split the
		// width equally, e.g. 4 tabs get 0.25 each.
		final LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f / count);
		lp.gravity = Gravity.CENTER_VERTICAL;
		int index = 0;
		for (TabInfo tab : this.mTabs) {
			// header
			TextView item = new TextView(mContianer);
			item.setText(tab.title);
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.parseColor("#979797"));
			item.setBackgroundColor(Color.WHITE);
			item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContianer, 14.7f));
			// The boxed index stored here is what the click listener reads back to pick the tab.
			item.setTag(index);
			item.setOnClickListener(mHeaderOnClickListenr);
			mResource.setViewBackgroundStates(item, tab.tintIds[0], tab.tintIds[1], 0);
			mTabHeaderContainer.addView(item, lp);
			mTabHeaders[index] = item;
			index++;
		}
		// 显示默认tab
		switchTab(defaultTab, true);
	}

	/**
	 * 切换标签页
	 * 
	 * @param index
	 *            要切换到的标签页的索引
	 */
	public void switchTab(final int index, final boolean forceRefresh) {
		// Tapping the already selected header does nothing unless forceRefresh is set.
		if (mCurrentTab != index || forceRefresh) {
			SocialUtils.hideKeyboardWithFlagOne(mContianer);
			// Emptying the frame first keeps exactly one content view in it.
			mTabContentContainer.removeAllViews();
			mTabHeaders[mCurrentTab].setTextColor(Color.parseColor("#979797"));
			mTabHeaders[index].setTextColor(Color.parseColor("#FF8A00"));
			mResource.setViewBackground(mTabHeaders[mCurrentTab], mTabs[mCurrentTab].tintIds[0]);
			mResource.setViewBackground(mTabHeaders[index], mTabs[index].tintIds[1]);
			mTabContentContainer.addView(mTabs[index].content.getView(), new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// When index equals mCurrentTab on a forced refresh, the same content is cleared and
			// then re-initialised.
			mTabs[mCurrentTab].content.clearStates();
			mTabs[index].content.initStates();
			// Updated last because every step above still needs the old index.
			mCurrentTab = index;

		}

	}

	private OnClickListener mHeaderOnClickListenr = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			switchTab(index, false);
		}
	};

	/**
	 * 标签页数据。
	 * 
	 */
	public class TabInfo {
		public String title;
		public LoadableComponent content;
		// [0]未选中，[1]选中状态
		public int[] tintIds = new int[] { 0, 0 };
	}

}
