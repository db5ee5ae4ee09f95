/*
 * A vertical layout with three parts stacked in order: a row of tabs, an orange indicator strip
 * and a ViewPager. Each TabItem pairs a tab view with a page view. Callers add items with
 * AddContent, call AddContentDone once to build the layout and attach the adapter, and then use
 * initSelectPage or selectPage. The indicator's left margin follows page scrolling. The listener
 * gets a deselect call for the old page and a select call for the new one.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerTabView extends LinearLayout {
	
	private static final String TAG = "ViewPagerTabView";
	
	/**
	 * AddContent accepts an item only when both of its views are non-null.
	 */
	public static class TabItem{
		public View tabView;
		public View pageView;
		
		public TabItem(View tab,View sub){
			this.tabView = tab;
			this.pageView = sub;
		}
		
		public boolean hasViews(){
			return (tabView != null && pageView != null);
		}
	}
	
	private List<TabItem> mContents = new ArrayList<TabItem>();
	
	private TabSelectListener mCallback;
	
	
	private int mIndicatorWidth = 0;
	
	private View mIndicator;
	/**
	 * Starts at 0, so the first page change deselects tab 0.
	 */
	private int mCurrentSelectPageIdx = 0;
	
	private int mTabHeight = 0;
	private int mSeperatorHeight = 0;
	
	public ViewPagerTabView(Context context,int controlid,TabSelectListener callback) {
		super(context);
		if(controlid > 0){
			this.setId(controlid);
		}
		setOrientation(LinearLayout.VERTICAL);
		mCallback = callback;
	}
	
	private View createIndicatorLayout(Context context){
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,ViewPager.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(lParams);
		mIndicator = new View(context);
		// mContents must be non-empty here. This first width is the screen width split evenly, for
		// example 1080px / 3 tabs = 360.
		mIndicatorWidth = context.getResources().getDisplayMetrics().widthPixels/mContents.size();
		lParams = new LinearLayout.LayoutParams(mIndicatorWidth,DeviceUtils.dpToPx(context, 3));
		mIndicator.setLayoutParams(lParams);
		mIndicator.setBackgroundColor(0xFFFB6A00);
		layout.addView(mIndicator);
		
		View centerInteprate = new View(context);
		lParams = new LinearLayout.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(context, 1));
		centerInteprate.setLayoutParams(lParams);
		centerInteprate.setBackgroundColor(0xFFFB6A00);
		layout.addView(centerInteprate);
		// After layout, the width is recomputed from this view's real width, which can be narrower
		// than the screen.
		post(new Runnable() {
			@Override
			public void run() {
				mIndicatorWidth = getWidth() / mContents.size();
				LayoutParams lParams = (LayoutParams) mIndicator.getLayoutParams();
				lParams.width = mIndicatorWidth;
				mIndicator.setLayoutParams(lParams);
				
			}
		});
		
		return layout;
	}
	
	private ViewPager mViewPager;
	private PagerAdapter mPagerAdapter = new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getCount() {
			return mContents.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Page views live in mContents and are reused, so they are only detached here.
			container.removeView(mContents.get(position).pageView);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Log.d(TAG,"instantiateItem position = " + position);
			TabItem item = mContents.get(position);
			try{
			// Removing first means re-adding a view this container still holds does not throw for
			// already having a parent; any other failure is only logged.
			container.removeView(item.pageView);
			container.addView(item.pageView);
			}
			catch(Exception e){
				SdkLogger.logError(TAG,"",e);
			}
			return item.pageView;
		}

		@Override
		public int getItemPosition(Object object) {
			
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			
		return "title" + position;
		}
	};
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Follows the swipe continuously. For example, with width 360, position 1 and offset
			// 0.5, left is 540.
			int left = (int) (position * mIndicatorWidth + (offset * mIndicatorWidth));
			LayoutParams lParams = (LayoutParams) mIndicator.getLayoutParams();
			lParams.leftMargin = left;
			mIndicator.setLayoutParams(lParams);
		}
		
		@Override
		public void onPageSelected(int idx) {
			Log.d(TAG,"onPageSelected : " + idx);
			if(mCallback != null){
				mCallback.onTabDeselected(mCurrentSelectPageIdx, mContents.get(mCurrentSelectPageIdx));
				mCallback.onTabSelected(idx, mContents.get(idx));
			}
			mCurrentSelectPageIdx = idx;
		}
	};

	
	private View createTabSeperator(Context context){
		View view = new View(context);
		view.setBackgroundColor(0xFFDDDDDD);
		LayoutParams lParams = new LayoutParams(2,LayoutParams.MATCH_PARENT);
		// The 10dp default becomes the top and bottom margin of a 2px-wide line, not its height.
		if(mSeperatorHeight <= 0){
			mSeperatorHeight = DeviceUtils.dpToPx(context,10);
		}
		lParams.bottomMargin = lParams.topMargin = mSeperatorHeight;
		view.setLayoutParams(lParams);
		return view;
	}
	
	private LayoutParams createTabLayoutParams(Context context){
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A weight of 1 on every tab makes the tabs share the row width equally.
		lParams.weight = 1;
		return lParams;
	}

	private View createTabs(Context context){
		LinearLayout layout = new LinearLayout(context);
		
		if(mTabHeight <= 0){
			mTabHeight = DeviceUtils.dpToPx(context, 36);
		}
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,mTabHeight);
		layout.setLayoutParams(lp);
		
		for(TabItem item : mContents){
			//处理单个tab的view
			if(layout.getChildCount() > 0){
				View view = createTabSeperator(context);
				if(view != null){
					layout.addView(view);
				}
			}
			layout.addView(item.tabView,createTabLayoutParams(context));
		}
		
		return layout;
	}
	
	private View createViewPager(Context context){
		mViewPager = new ViewPager(context);
		LayoutParams lParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lParams.gravity = Gravity.CENTER;
		mViewPager.setLayoutParams(lParams);
		return mViewPager;
	}
	
	private void initLayout(){
		setBackgroundColor(Color.WHITE);
		addView(createTabs(getContext()));
		addView(createIndicatorLayout(getContext()));
		View viewPager = createViewPager(getContext());
		addView(viewPager);
		
	}
	
	private void initViewPager(){
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
	}
    
	public void AddContent(TabItem content){
		if(content!= null && content.hasViews()){
			this.mContents.add(content);
			// The index is fixed when the item is added; it matches the page position because
			// items are only appended.
			final int index = mContents.size() - 1;
			//处理当前Tab View的事件
			content.tabView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
	}
	
	/**
	 * Must follow every AddContent call. Each call adds another set of child views.
	 */
	public void AddContentDone(){
		initLayout();
		initViewPager();
	}
	
	public TabItem getContent(int idx){
		return mContents.get(idx);
	}
	
	public int getContentCnt(){
		return mContents.size();
	}
	
	/**
	 * Unlike selectPage, this fires the callbacks itself and places the indicator directly. For
	 * example, index 2 with width 360 gives left 720. Before the posted width update runs, the
	 * width is still the screen-based estimate.
	 */
	public void initSelectPage(int selectIdx){
		mViewPager.setCurrentItem(selectIdx);
		if(mCallback != null){
			if(mCurrentSelectPageIdx >= 0){
				mCallback.onTabDeselected(mCurrentSelectPageIdx, mContents.get(mCurrentSelectPageIdx));
			}			
			mCallback.onTabSelected(selectIdx, mContents.get(selectIdx));
		}
		mCurrentSelectPageIdx = selectIdx;
		int left = selectIdx * mIndicatorWidth;
		LayoutParams lParams = (LayoutParams) mIndicator.getLayoutParams();
		lParams.leftMargin = left;
		mIndicator.setLayoutParams(lParams);
	}
	
	public void selectPage(int idx){
		mViewPager.setCurrentItem(idx);
	}

	/**
	 * Only takes effect if set before AddContentDone. Zero or less falls back to 36dp.
	 */
	public void setTabHeight(int height){
		mTabHeight = height;
	}
	public void setSeperatorHeight(int height){
		mSeperatorHeight = height;
	}
	
	public void setCallback(TabSelectListener callback){
		mCallback = callback;
	}
		
	public interface TabSelectListener{
		public void onTabSelected(int idx,TabItem item);
		public void onTabDeselected(int idx,TabItem item);
	}
	
}
