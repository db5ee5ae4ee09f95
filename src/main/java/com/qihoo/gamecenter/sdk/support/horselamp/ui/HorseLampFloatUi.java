/*
 * Builds a one-row notice strip with an icon on the left, a scrolling text strip in the middle and
 * a close button on the right, all added to this FrameLayout when the constructor runs. The
 * constructor stores the icon path, the message and the special flag before it calls initUi, which
 * reads them, so those fields must be set first. Clicks go to the FloatUiListener given through
 * setViewOnclikListen. Close clicks always reach it, while notice clicks reach it only for a
 * non-special lamp.
 */
package com.qihoo.gamecenter.sdk.support.horselamp.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

public class HorseLampFloatUi extends FrameLayout {

	/**
	 * Width in dp of the left icon slot and the right close slot, and also the side margins of the
	 * middle strip.
	 */
	private static final int FRAME_WIGHT = 40;
	/**
	 * Height in dp shared by the strip and its three slots.
	 */
	private static final int FRAME_HEIGHT = 35;
	private ImageView mClose;
	private String mNoticepath;
	private ImageView mNotice;
	private String mNoticeText;
	private FloatUiListener mListener;
	private Context mContext;
	/**
	 * When true the text is drawn without an underline and clicks on the text are ignored.
	 */
	private boolean misSpecialLamp;

	public HorseLampFloatUi(Context context, String noticepath, String message,
			boolean isSpecialLamp) {
		super(context);

		mContext = context;
		mNoticepath = noticepath;
		mNoticeText = message;
		this.misSpecialLamp = isSpecialLamp;
		initUi(context);
	}

	private void initUi(Context context) {
		FrameLayout.LayoutParams params;
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				 DeviceUtils.dpToPx(context,FRAME_HEIGHT));
		params.setMargins(0, 0, 0, 0);
		setPadding(0, 0, 0, 0);

		setLayoutParams(params);

		// 左
		FrameLayout frameLeft = new FrameLayout(context);
		// Left slot is a fixed 40 x 35 dp frame pinned to the left edge that holds the notice
		// icon.
		FrameLayout.LayoutParams  frameLeftParams = new FrameLayout.LayoutParams (
				 DeviceUtils.dpToPx(context,FRAME_WIGHT),
				 DeviceUtils.dpToPx(context,FRAME_HEIGHT), Gravity.LEFT| Gravity.CENTER);
		frameLeftParams.setMargins(0, 0, 0, 0);
		frameLeft.setPadding(0, 0, 0, 0);
		frameLeft.setLayoutParams(frameLeftParams);

		FrameLayout.LayoutParams nolicelayout = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mNotice = new ImageView(context);
		mNotice.setScaleType(ScaleType.FIT_XY);
		mNotice.setLayoutParams(nolicelayout);
		
		ResourceLoader.getInstance(context).loadImage(mNotice,mNoticepath,67109227,67109227,67109227);
		frameLeft.addView(mNotice);
		addView(frameLeft);

		// 中
		FrameLayout frameCenter = new FrameLayout(context);
		FrameLayout.LayoutParams  frameCenterParams = new FrameLayout.LayoutParams (
				LayoutParams.MATCH_PARENT,
				 DeviceUtils.dpToPx(context,FRAME_HEIGHT), Gravity.LEFT| Gravity.CENTER);
		// The 40 dp margins on both sides keep the text strip between the icon and the close
		// button, so the three children don't overlap even though each is added straight to this
		// FrameLayout.
		frameCenterParams.leftMargin = DeviceUtils.dpToPx(context,FRAME_WIGHT);
		frameCenterParams.rightMargin = DeviceUtils.dpToPx(context,FRAME_WIGHT);
		frameCenter.setLayoutParams(frameCenterParams);
		ResourceLoader.getInstance(context).setViewBackground(frameCenter,67109226);
		TextView noticeTextView = new MarqueeTextView(context);
		frameCenter.addView(noticeTextView);
		// A standard TextView marquee only scrolls single-line text that has focus or is selected,
		// which is why these setters are needed. A repeat limit of -1 scrolls without end.
		noticeTextView.setEllipsize(TruncateAt.MARQUEE);
		noticeTextView.setMarqueeRepeatLimit(-1);
		noticeTextView.setSingleLine(true);
		noticeTextView.setFocusable(true);
		noticeTextView.setFocusableInTouchMode(true);

		noticeTextView.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT| Gravity.CENTER));
		noticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		noticeTextView.setTextColor(Color.parseColor(""));
		noticeTextView.setGravity(Gravity.CENTER | Gravity.LEFT);
		if (!misSpecialLamp) {
			// setFlags replaces the whole flag set, so anti-aliasing is set again next to the
			// underline.
			noticeTextView.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			noticeTextView.setText(mNoticeText);
		} else {
			noticeTextView.setText(mNoticeText, BufferType.NORMAL);
		}
		noticeTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Precondition: setViewOnclikListen must have been called before the user taps,
				// because mListener is used here without a null check.
				if (!misSpecialLamp) {
					mListener.onNoticeClick();
				}
			}
		});
		addView(frameCenter);
		// 右
		FrameLayout.LayoutParams buttonlayout = new FrameLayout.LayoutParams(DeviceUtils.dpToPx(context,FRAME_WIGHT),
				DeviceUtils.dpToPx(context,FRAME_HEIGHT), Gravity.RIGHT| Gravity.CENTER);
		
		// Right slot is a 40 x 35 dp close image pinned to the right edge.
		mClose = new ImageView(context);
		mClose.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(context).setImageResource(mClose, 67109228);
		mClose.setLayoutParams(buttonlayout);
		mClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Runs for special and normal lamps alike, and needs mListener to be set already.
				mListener.onCloseClick();

			}
		});
		addView(mClose);
	}

	/** 监听关闭和通告点击事件 */
	public void setViewOnclikListen(FloatUiListener listener) {
		this.mListener = listener;
	}

	public interface FloatUiListener {
		// 当点击了关闭按钮的时候，会执行的事件
		void onCloseClick();

		// 当点击了通告区域，符合规则的话，会处理的事件
		void onNoticeClick();
	}
}
