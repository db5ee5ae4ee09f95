/*
 * Shows a notice card in the middle of a full-screen, translucent dark overlay. The card has a
 * one-line title header, scrollable content and an optional confirm button. The constructor builds
 * the whole view tree once, through initErrorView, createHeader and createBody, and leaves the
 * overlay hidden. showWithButton or showWithoutButton sets whether the button shows, fills in the
 * title and text, and makes the overlay visible. One CloseClickListener serves both the backdrop
 * and the button: it hides the overlay and then calls the CloseListener, if one has been set.
 */
package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class NoticeView extends LinearLayout {

	private Context mContext;

	private ResourceLoader mLoadResource;
	private LinearLayout mNoticeLayout;
	private TextView mTitleView;
	private TextView mContentView;
	private ScrollView mScrollView;
	private Button mOKBtn;

	/**
	 * This one instance is attached to both the dimmed backdrop and the confirm button, so both
	 * close the notice the same way.
	 */
	private CloseClickListener mOnClick = new CloseClickListener();
	private CloseListener mCloseListener;

	public NoticeView(Context context) {
		super(context);
		mContext = context;
		mLoadResource = ResourceLoader.getInstance(context);
		// initErrorView uses mLoadResource, so it must run after the loader is assigned above.
		initErrorView();
	}

	private View createBody() {

		int padding = DeviceUtils.dpToPx(mContext, 18);

		LinearLayout body = new LinearLayout(mContext);
		// Zero height with weight 1 makes the body fill whatever card height is left below the
		// 36dp header.
		LayoutParams paramsLeaf = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F);
		body.setLayoutParams(paramsLeaf);
		body.setOrientation(VERTICAL);
		body.setPadding(
				padding,
				DeviceUtils.dpToPx(mContext, 11),
				padding,
				DeviceUtils.dpToPx(mContext, 3));

		// The scroll view takes the body height left over above the button. Long content scrolls
		// while the button stays in view, and when the button is GONE the scroll view gets that
		// space too.
		LayoutParams scrollViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1F);
		scrollViewParams.bottomMargin = DeviceUtils.dpToPx(mContext, 7);
		mScrollView = new ScrollView(mContext);
		mScrollView.setLayoutParams(scrollViewParams);
		body.addView(mScrollView);

		mContentView = new TextView(mContext);
		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This is only placeholder text; showView replaces it on every show call.
		mContentView.setText(StringResources.getString(StringResources.StringKey.retry_for_recharge));
		mContentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));

		mContentView.setTextColor(
				0xff4b4b47);
		// Each line is 1.2 times the font's normal line height plus 3.4 extra pixels.
		mContentView.setLineSpacing(3.4f, 1.2f);
		mContentView.setGravity(Gravity.CENTER);
		mScrollView.addView(mContentView);

		LayoutParams lpBtn = new LayoutParams(
				DeviceUtils.dpToPx(mContext, 200),
				DeviceUtils.dpToPx(mContext, 40));
		lpBtn.topMargin = DeviceUtils.dpToPx(mContext, 7);
		lpBtn.bottomMargin = DeviceUtils.dpToPx(mContext, 15);
		lpBtn.gravity = Gravity.CENTER;

		mOKBtn = new Button(mContext);
		mOKBtn.setLayoutParams(lpBtn);
		mOKBtn.setGravity(Gravity.CENTER);
		mOKBtn.setTextColor(
				0xff857468);
		mOKBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14.7f));
		String okText = StringResources.getString(StringResources.StringKey.confirm);
		mOKBtn.setText(okText);
		mOKBtn.setOnClickListener(mOnClick);

		// The button's state backgrounds come from the resource loader by id. The last two ids are
		// equal, so those two states look the same.
		mLoadResource.setViewBackgroundStates(
				mOKBtn,
				-1073741578,
				-1073741577,
				-1073741577);

		body.addView(mOKBtn);
		return body;
	}

	private View createHeader() {

		LinearLayout header = new LinearLayout(mContext);
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContext, 36));
		header.setLayoutParams(headerParams);
		header.setGravity(Gravity.CENTER_VERTICAL);
		mLoadResource.setViewBackground(header, -1073741549);
		header.setPadding(DeviceUtils.dpToPx(mContext, 15), 0, DeviceUtils.dpToPx(mContext, 15), 0);
		header.setOrientation(LinearLayout.HORIZONTAL);
		mTitleView = new TextView(mContext);
		// Titles are kept to one line, and a long title is cut with an ellipsis in the middle.
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mTitleView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 16f));
		mTitleView.setTextColor(
				0xffeb6e09);
		mTitleView.setGravity(Gravity.CENTER);
		header.addView(mTitleView);
		return header;
	}

	private void hideView() {
		setVisibility(View.GONE);
	}

	private void initErrorView() {
		// The overlay fills its parent so the dark backdrop covers the whole host area.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(
				0xa0000000);
		setGravity(Gravity.CENTER);
		// The overlay starts hidden and only becomes visible through showView.
		setVisibility(View.GONE);
		// A tap on the dimmed area outside the card closes the notice.
		setOnClickListener(mOnClick);
		mNoticeLayout = new LinearLayout(mContext);
		int layoutWidth = DeviceUtils.dpToPx(mContext, 310);
		int layoutHeight = DeviceUtils.dpToPx(mContext, 260);
		mNoticeLayout.setLayoutParams(new LayoutParams(layoutWidth, layoutHeight));
		mNoticeLayout.setOrientation(LinearLayout.VERTICAL);
		// Being clickable, the card takes taps made inside it, so they do not reach the backdrop's
		// close listener.
		mNoticeLayout.setClickable(true);

		mLoadResource.setViewBackground(mNoticeLayout,
				-1073741550);
		mNoticeLayout.addView(createHeader());
		mNoticeLayout.addView(createBody());
		addView(mNoticeLayout);
	}

	/**
	 * Leaves the button's visibility alone; the public show methods set it before calling this.
	 */
	private void showView(String title, String content) {
		mTitleView.setText(title);
		mContentView.setText(content);
		setVisibility(View.VISIBLE);
	}

	public void setNoticeClosedListener(CloseListener closeListener) {
		mCloseListener = closeListener;
	}

	/**
	 * Changes the alignment of the content text only, not the title.
	 */
	public void setNoticeGravity(int gravity) {
		mContentView.setGravity(gravity);
	}

	/**
	 * Replaces the default 310x260dp card size. The width and height go straight into
	 * LayoutParams, so they are pixels or LayoutParams constants.
	 */
	public void setNoticeParams(int width, int height){
		mNoticeLayout.setLayoutParams(new LayoutParams(width, height));
	}

	public void showWithButton(String title, String content) {
		mOKBtn.setVisibility(View.VISIBLE);
		showView(title, content);
	}

	public void showWithoutButton(String title, String content) {
		mOKBtn.setVisibility(View.GONE);
		showView(title, content);
	}

	private class CloseClickListener implements View.OnClickListener {
		public CloseClickListener() {
		}

		@Override
		public void onClick(View view) {
			// The view is hidden before the callback runs, so the listener always sees the notice
			// already gone.
			hideView();
			if (null != mCloseListener) {
				mCloseListener.onClose();
			}
		}
	}

	public interface CloseListener {
		void onClose();
	}
}
