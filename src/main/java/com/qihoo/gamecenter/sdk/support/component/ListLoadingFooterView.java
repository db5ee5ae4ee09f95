/*
 * A list footer that moves among three states held in mShowState: hidden, a spinner with loading
 * text, and tappable load-more text. Each show or hide method returns early when already in its
 * target state, so repeated calls neither restart the animation nor reset the views. A tap acts
 * only in the load-more state: it notifies the LoadMoreCallback and then switches to loading,
 * where the footer stays until showLoadMore or hide is called. Its size is fixed at construction
 * with AbsListView params.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

/**
 * <ul>
 * <h1>ListView加载时底部View</h1>
 * <li>点击加载更多</li>
 * <li>显示加载中动画</li>
 * <li>隐藏</li>
 * </ul>
 * 
 */
public class ListLoadingFooterView extends LinearLayout {

	/**
	 * The initial state matches none of the three targets, so the first call to hide, showLoading
	 * or showLoadMore always applies its changes.
	 */
	private final static int SHOW_STATE_UNKNOWN = -1;
	private final static int SHOW_STATE_HIDE = 0;
	private final static int SHOW_STATE_LOADING = 1;
	private final static int SHOW_STATE_LOADMORE = 2;

	private ProgressBar mProgressBar;
	private TextView mTvText;

	private LoadMoreCallback mFootViewCallback;
	private int mShowState = SHOW_STATE_UNKNOWN;

	private class LoadingText {
		public static final String LOADING_TEXT = "加载中";
		public static final String LOAD_MORE_TEXT = "加载更多";
	}

	public ListLoadingFooterView(Context context, int measuredWidth, int measuredHeight) {
		super(context);
		initUI(measuredWidth, measuredHeight);
	}

	private void initUI(int measuredWidth, int measuredHeight) {
		final Context context = getContext();
		// AbsListView.LayoutParams is the params type a ListView uses for its children, including
		// footers.
		setLayoutParams(new AbsListView.LayoutParams(measuredWidth, measuredHeight));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// A 25dp square frame stacks a static image under the progress bar, both filling it; the
		// 10dp right margin separates it from the text.
		FrameLayout progressBarLayout = new FrameLayout(context);
		LayoutParams progressBarLayoutParam = new LayoutParams(DeviceUtils.dpToPx(context, 25),
				DeviceUtils.dpToPx(context, 25));
		progressBarLayoutParam.rightMargin = DeviceUtils.dpToPx(context, 10);
		progressBarLayout.setLayoutParams(progressBarLayoutParam);

		ImageView imgView = new ImageView(context);
		FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		imgView.setLayoutParams(imgParam);
		imgView.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setImageResource(imgView, 1073742094);

		progressBarLayout.addView(imgView);

		mProgressBar = new ProgressBar(context);
		FrameLayout.LayoutParams progressParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mProgressBar.setLayoutParams(progressParam);
		Drawable drawable = ResourceLoader.getInstance(context)
				.loadDrawable(1073742092);
		mProgressBar.setIndeterminateDrawable(drawable);
		progressBarLayout.addView(mProgressBar);

		addView(progressBarLayout);

		mTvText = new TextView(context);
		LayoutParams tvParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mTvText.setLayoutParams(tvParam);
		addView(mTvText);

		// Clicks go to the whole footer, not just the text.
		setOnClickListener(mOnClick);
	}

	/**
	 * 隐藏tipView
	 */
	public void hide() {
		// 如果已经是隐藏状态，则直接返回
		if (mShowState == SHOW_STATE_HIDE) {
			return;
		}

		// The root is GONE so the footer takes no space in the list, and the children are hidden
		// too; each show method then sets the child visibility it needs.
		setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.clearAnimation();
		mTvText.setVisibility(View.GONE);
		mShowState = SHOW_STATE_HIDE;
	}

	/**
	 * 底部加载更多的点击事件
	 * 
	 * 
	 */
	public interface LoadMoreCallback {
		void onLoadMore();
	}

	public void setCallback(LoadMoreCallback callback) {
		// With a null callback, taps still switch the footer to loading but nobody is notified.
		mFootViewCallback = callback;
	}

	/**
	 * 展示loadmore
	 */
	public void showLoadMore() {
		if (SHOW_STATE_LOADMORE == mShowState) {
			return;
		}

		setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		// Stops the rotation that showLoading may have attached.
		mProgressBar.clearAnimation();
		mTvText.setVisibility(View.VISIBLE);
		mTvText.setText(LoadingText.LOAD_MORE_TEXT);

		mShowState = SHOW_STATE_LOADMORE;
	}

	/**
	 * 显示正在加载动画
	 */
	public void showLoading() {
		if (SHOW_STATE_LOADING == mShowState) {
			return;
		}

		setVisibility(View.VISIBLE);
		// 显示loading动画
		mProgressBar.clearAnimation();
		// Pivots at 0.5 of the view's own width and height, its centre; with 1000 ms duration,
		// infinite repeats and a linear interpolator it spins at a steady one turn per second.
		RotateAnimation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		mProgressBar.setIndeterminate(true);
		mProgressBar.setAnimation(rotate);
		mProgressBar.setVisibility(View.VISIBLE);
		mTvText.setText(LoadingText.LOADING_TEXT);
		mTvText.setVisibility(View.VISIBLE);

		mShowState = SHOW_STATE_LOADING;
	}

	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps while loading or hidden are ignored, so repeated taps during a load do not call
			// onLoadMore again.
			if (SHOW_STATE_LOADMORE == mShowState) {
				if (null != mFootViewCallback) {
					mFootViewCallback.onLoadMore();
				}
				// Runs after the callback, so if onLoadMore synchronously calls showLoadMore or
				// hide, this line still leaves the footer in the loading state.
				showLoading();
			}
		}
	};

}
