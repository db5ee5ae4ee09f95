/*
 * Shows one message as a translucent dark horizontal bar: the title sits on a single line, and a
 * fixed detail label follows it. Clicking anywhere on the bar passes the view's context and the
 * current message to the registered listener. The message comes from setMsg and the listener from
 * setListener, and each can be replaced at any time. A click with no listener set is ignored.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;

/**
 * 游戏内消息浮窗
 */
public class MessageFloatWindow extends LinearLayout {

	private TextView mTvMsg;

	private SystemMessage mMsg;
	private OnMessageClickListener mListener;

	/**
	 * 消息点击回调接口
	 */
	public interface OnMessageClickListener {

		public void onMessageClick(Context ctx, SystemMessage msg);
	}
	
	/**
	 * 文字常量
	 */
	private class TextConstants {
		
		public static final String DETAIL_LABEL = "详情 >>";
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MessageFloatWindow(Context context) {
		
		super(context);
		initUI();
	}

	/**
	 * 创建界面
	 */
	private void initUI() {
		
		Context ctx = getContext();

		// set default layout params
		setBackgroundColor(Color.parseColor("#99000000"));
		// Vertical centering keeps the title and the label on one baseline band, even though they
		// use different text sizes.
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);

		// message text
		mTvMsg = new TextView(ctx);
		// Zero width with weight 1 gives the title whatever space the label leaves, so a long
		// title is cut with an ellipsis instead of pushing the label off the bar. The 65dp right
		// margin keeps a gap before the label.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.leftMargin = DeviceUtils.dpToPx(ctx, 14f);
		params.rightMargin = DeviceUtils.dpToPx(ctx, 65f);
		params.weight = 1f;
		mTvMsg.setLayoutParams(params);
		mTvMsg.setSingleLine(true);
		mTvMsg.setEllipsize(TextUtils.TruncateAt.END);
		mTvMsg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		mTvMsg.setTextColor(Color.parseColor("#ffffff"));
		mTvMsg.setIncludeFontPadding(false);
		addView(mTvMsg);

		// detail label
		TextView tv = new TextView(ctx);
		params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.rightMargin = DeviceUtils.dpToPx(ctx, 9f);
		tv.setLayoutParams(params);
		tv.setTextColor(Color.parseColor("#ffffff"));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
		tv.setIncludeFontPadding(false);
		tv.setText(TextConstants.DETAIL_LABEL);
		tv.setSingleLine(true);
		addView(tv);

		// add listener
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click before setMsg has been called passes a null message to the listener.
				if (mListener != null) {
					mListener.onMessageClick(getContext(), mMsg);
				}
			}
		});
	}

	public SystemMessage getMsg() {
		return mMsg;
	}

	public void setListener(OnMessageClickListener listener) {
		mListener = listener;
	}

	/**
	 * msg must not be null, because its title is read right away. The message is stored so the
	 * click handler and getMsg can return it later.
	 */
	public void setMsg(SystemMessage msg) {
		mMsg = msg;
		mTvMsg.setText(msg.title);
	}
}
