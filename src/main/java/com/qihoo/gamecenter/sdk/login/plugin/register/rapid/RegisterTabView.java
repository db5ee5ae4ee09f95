/*
 * Holds a row of equal-width tab headers above a content area that shows one page at a time.
 * setTabs copies the TabInfo array, builds one header per tab, tags each with its index and forces
 * a switch to the default tab. After that, header clicks call switchTab without forcing. switchTab
 * recolors the old and new headers, swaps the page view and moves state from the old page to the
 * new one.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterPageView;

/**
 * 标签容器布局，用于承载tab切换部分内容
 */
public class RegisterTabView extends LinearLayout {

	private Activity mContianer;

	private TextView mTabHeaders[];

	private LayoutParams mContentLParams;

	/**
	 * Index of the shown tab; it starts at 0, which the first forced switch relies on as the
	 * "previous" tab.
	 */
	private int mCurrentTab;

	private TabInfo[] mTabs;

	private String mInSDKVer;

	private ResourceLoader mResource;

	private FrameLayout mTabContentContainer;

	private LinearLayout mTabHeaderContainer;

	private View.OnClickListener mHeaderOnClickListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			switchTab(index, false);
		}
	};

	/**
	 * Constructor, 构造器 , 输入参数不可以为空。
	 *
	 * @param container
	 * @param insdkver
	 */
	public RegisterTabView(Context container, String insdkver) {
		super(container);
		mContianer = (Activity) container;
		mInSDKVer = insdkver;
		mContentLParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);

		mResource = ResourceLoader.getInstance(mContianer);
		initialize();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		setOrientation(VERTICAL);
		mTabHeaderContainer = new LinearLayout(mContianer);
		addView(mTabHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mTabContentContainer = new FrameLayout(mContianer);
		LayoutParams containerLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		containerLParams.weight = 1f;
		addView(mTabContentContainer, containerLParams);

	}

	/**
	 * 设置页面列表
	 *
	 * @param tabs
	 * @param defaultTab
	 */
	public void setTabs(TabInfo[] tabs, int defaultTab) {
		// Null or empty input leaves the view unchanged; an out-of-range defaultTab falls back to
		// 0.
		if (tabs == null || tabs.length <= 0) {
			return;
		}

		int len = tabs.length;
		mTabs = new TabInfo[len];
		mTabHeaders = new TextView[len];
		System.arraycopy(tabs, 0, mTabs, 0, len);

		if (defaultTab < 0 || defaultTab >= len) {
			defaultTab = 0;
		}
		LinearLayout.LayoutParams headerLParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		// Each header gets an equal share, for example 0.5 each with two tabs.
		headerLParams.weight = 1f / len;
		headerLParams.gravity = Gravity.CENTER_VERTICAL;
		int i = 0;
		for (TabInfo tab : mTabs) {
			TextView header = new TextView(mContianer);
			header.setText(tab.title);
			header.setGravity(Gravity.CENTER);
			header.setTag(i);
			header.setOnClickListener(mHeaderOnClickListenr);
			mTabHeaderContainer.addView(header, headerLParams);
			mTabHeaders[i] = header;
			i++;
		}

		switchTab(defaultTab, true);
	}

	/**
	 * Requires setTabs to have run and tab to be a valid index; neither is checked here. Styles
	 * are applied old-then-new, so when tab equals mCurrentTab (the first forced call with tab 0)
	 * the selected color, colors[1] background and initStates are applied last and win.
	 */
	public void switchTab(int tab, boolean forceUpdate) {
		if (mCurrentTab == tab && !forceUpdate) {
			return;
		}

		mTabContentContainer.removeAllViews();

		mTabHeaders[mCurrentTab].setTextColor(Color.parseColor("#979797"));
		mTabHeaders[tab].setTextColor(Color.parseColor("#32a124"));

		mResource.setViewBackground(mTabHeaders[mCurrentTab], mTabs[mCurrentTab].colors[0]);
		mResource.setViewBackground(mTabHeaders[tab], mTabs[tab].colors[1]);

		mTabContentContainer.addView(mTabs[tab].page.getView(), mContentLParams);
		mTabs[mCurrentTab].page.clearStates();
		mTabs[tab].page.initStates();

		mCurrentTab = tab;
	}

	/**
	 * 标签页
	 */
	public class TabInfo {

		/**
		 * 此页面对应的View对象
		 */
		public RegisterPageView page;

		/**
		 * 页面标题
		 */
		public String title;

		/**
		 * 页面标题文字的颜色列表
		 */
		public int[] colors = new int[]{0, 0};

	}
}
