/*
 * A footer row for the message list that holds a spinner and a text label, with three states:
 * hidden, loading and load-more. The current state lives in mShowState, and each of hide,
 * showLoading and showLoadMore returns early if the footer is already in that state. mShowState
 * starts as unknown, so the first call to any of them always applies. A click in the load-more
 * state calls onLoadMore and switches to loading. The caller must call showLoadMore or hide when
 * loading ends, because nothing here leaves the loading state.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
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
 * 系统消息列表Footer视图
 */
public class SystemMessageListFooterView extends LinearLayout {

	/** 当前显示状态 */
	private int mShowState = SHOW_STATE_UNKNOWN;

	/** 显示-未知状态 */
	private static final int SHOW_STATE_UNKNOWN = -1;
	/** 显示状态-隐藏 */
	private static final int SHOW_STATE_HIDE = 0;
	/** 显示状态-加载中 */
	private static final int SHOW_STATE_LOADING = 1;
	/** 显示状态-显示加载更多 */
	private static final int SHOW_STATE_LOADMORE = 2;

	/**
	 * The spinner and the label are kept as fields so each state method can show, hide or restyle
	 * them.
	 */
	private ProgressBar mProgressBar;
	private TextView mTvText;

	private LoadMoreCallback mFootViewCallback;

	/**
	 * List Footer View 显示状态文字
	 */
	private class FooterText {
		public static final String LOAD_MORE_TEXT = "加载更多";
		public static final String LOADING_TEXT = "加载中";
	}

	/**
	 * 加载更多回调接口
	 */
	public interface LoadMoreCallback {
		public void onLoadMore();
	}

	/**
	 * The width and height are in pixels and become the footer's list layout params.
	 */
	public SystemMessageListFooterView(Context context, int listViewWidth,
			int footViewHeight) {

		super(context);
		this.initUI(listViewWidth, footViewHeight);
	}

	/**
	 * 创建界面
	 * 
	 * @param listViewWidth
	 * @param footViewHeight
	 */
	private void initUI(int listViewWidth, int footViewHeight) {

		Context ctx = getContext();

		// set layout params
		this.setLayoutParams(new AbsListView.LayoutParams(listViewWidth,
				footViewHeight));
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER);
		this.setBackgroundColor(Color.WHITE);

		// progress layout indicates
		FrameLayout flProgressLayout = new FrameLayout(ctx);
		// A 25dp square frame stacks a background image under the progress bar, so the spinner is
		// drawn over the image.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DeviceUtils.dpToPx(ctx, 25f), DeviceUtils.dpToPx(ctx, 25f));
		lp.rightMargin = DeviceUtils.dpToPx(ctx, 10f);
		flProgressLayout.setLayoutParams(lp);

		// background image
		ImageView backgroundImage = new ImageView(ctx);
		backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		backgroundImage.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(ctx).setImageResource(backgroundImage,
				1073742094);
		flProgressLayout.addView(backgroundImage);

		// progress indicate
		mProgressBar = new ProgressBar(ctx);
		FrameLayout.LayoutParams pb_lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mProgressBar.setLayoutParams(pb_lp);
		Drawable drawable = ResourceLoader.getInstance(ctx).loadDrawable(
				1073742092);
		// A drawable loaded by resource id replaces the default indeterminate spinner.
		mProgressBar.setIndeterminateDrawable(drawable);
		flProgressLayout.addView(mProgressBar);

		// add FrameLayout to LinearLayout
		this.addView(flProgressLayout);

		// text indicate
		mTvText = new TextView(ctx);
		LinearLayout.LayoutParams t_lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mTvText.setLayoutParams(t_lp);
		this.addView(mTvText);
		
		this.setOnClickListener(mOnClick);
	}

	private View.OnClickListener mOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks in every other state are ignored, so tapping while loading cannot trigger
			// onLoadMore twice.
			if (SHOW_STATE_LOADMORE == mShowState) {

				if (null != mFootViewCallback) {
					mFootViewCallback.onLoadMore();
				}

				// This runs after the callback, so a state set synchronously inside onLoadMore is
				// replaced by loading.
				showLoading();
			}
		}

	};

	/**
	 * Hide footView and stop showing keep animation.
	 */
	public void hide() {

		// The early return makes repeated hide calls cheap no-ops.
		if (mShowState == SHOW_STATE_HIDE) {
			return;
		}

		this.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		// clearAnimation stops the rotation that showLoading started.
		mProgressBar.clearAnimation();
		mTvText.setVisibility(View.GONE);
		mShowState = SHOW_STATE_HIDE;
	}

	/**
	 * Set load more callback.
	 * 
	 * @param callback
	 */
	public void setCallback(LoadMoreCallback callback) {
		mFootViewCallback = callback;
	}

	/**
	 * Show load more tip.
	 */
	public void showLoadMore() {

		// Skipping a repeat call leaves the current text and visibility untouched.
		if (SHOW_STATE_LOADMORE == mShowState) {
			return;
		}

		this.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.clearAnimation();

		mTvText.setVisibility(View.VISIBLE);
		mTvText.setText(FooterText.LOAD_MORE_TEXT);

		mShowState = SHOW_STATE_LOADMORE;
	}

	/**
	 * Show loading animation and text on tip text view.
	 */
	public void showLoading() {
		if (SHOW_STATE_LOADING == mShowState) {
			return;
		}
		this.setVisibility(View.VISIBLE);
		// Any earlier animation is cleared before a fresh one is attached.
		mProgressBar.clearAnimation();

		// The animation rotates 0 to 360 degrees around the view center for 1000 ms, repeating
		// forever with a linear interpolator, which gives one steady turn per second.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setInterpolator(new LinearInterpolator());

		// The progress bar is set to indeterminate mode so it uses the drawable set in initUI
		// instead of a progress value.
		mProgressBar.setIndeterminate(true);
		mProgressBar.setAnimation(rotateAnimation);
		mProgressBar.setVisibility(View.VISIBLE);
		mTvText.setText(FooterText.LOADING_TEXT);
		mTvText.setVisibility(View.VISIBLE);

		mShowState = SHOW_STATE_LOADING;
	}
}
