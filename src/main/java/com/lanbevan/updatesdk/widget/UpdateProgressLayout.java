/*
 * Shows a compact status box centred in a transparent layout: a rounded, semi-transparent black
 * box holding a small progress spinner and a white status line. Every constructor builds the views
 * once through initView. setQueryStatus then maps a numeric status to a message and decides
 * whether the spinner shows.
 */
package com.lanbevan.updatesdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UpdateProgressLayout extends RelativeLayout {
	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	private ProgressBar progressBar;
	private TextView statusText;

	public UpdateProgressLayout(Context context) {
		super(context);
		initView(context);
	}

	public UpdateProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public UpdateProgressLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rootLayout = this;
		this.setLayoutParams(layoutParams);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);

		// Overall relative layout

		
		final int padding = ViewStyler.getInstance().dpToPx(8);
		final int contentPadding = ViewStyler.getInstance().dpToPx(12);
		final int cornerRadius = ViewStyler.getInstance().dpToPx(5);
		
		LayoutParams dialogLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dialogLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER);
		

		contentLayout.setPadding(contentPadding, padding, contentPadding, padding);
		// 0x9C000000 is black with alpha 0x9C, about 61% opaque, and all four corners are rounded
		// by 5dp.
		ViewStyler.getInstance().setRoundedBackgroundColor(contentLayout, 0x9C000000, cornerRadius, cornerRadius, cornerRadius, cornerRadius);
	
		rootLayout.addView(contentLayout, dialogLayoutParams);

		// Progress Bar
		{
			int width = ViewStyler.getInstance().dpToPx(22);
			int height = ViewStyler.getInstance().dpToPx(22);
			// A 22dp square sizes the small platform spinner, and the 5dp right margin separates
			// it from the text.
			LinearLayout.LayoutParams progressLayoutParams = new LinearLayout.LayoutParams(width,
					height);
			progressLayoutParams.setMargins(0, 0, ViewStyler.getInstance().dpToPx(5), 0);

			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progressBar.setIndeterminate(false);

			contentLayout.addView(progressBar, progressLayoutParams);
		}

		// Main Text
		{
			LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			contentParams.setMargins(ViewStyler.getInstance().dpToPx(5), 0, 0, 0);

			statusText = new TextView(context);
			statusText.setText("正在查询最新版本信息");
			statusText.setTextColor(Color.WHITE);
			statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			// Converting the RelativeLayout params keeps the size and the 5dp left margin. The
			// CENTER_IN_PARENT rule does not carry over into a LinearLayout; contentLayout's
			// CENTER gravity does the centring.
			contentLayout.addView(statusText, new LinearLayout.LayoutParams(contentParams));
		}

		rootLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Status 1 shows a loading message with the spinner. Status 2 shows a failure message, 3 a
	 * no-network message and 0 an up-to-date message, all without the spinner. Any other value
	 * changes nothing.
	 */
	public void setQueryStatus(int status) {
		switch (status) {
		case 1:
			setStatus("正在为您获取版本信息",true);
			break;
		case 2:
			setStatus("获取失败，请稍后再试",false);
			break;
		case 3:
			setStatus("无网络，请重试",false);
			break;
		case 0:
			setStatus("已经是最新版本",false);
			break;
		default:
			break;
		}
	}

	/**
	 * Null or empty text keeps the current message, so only the spinner changes. GONE rather than
	 * INVISIBLE removes the spinner's space, so the text moves left.
	 */
	private void setStatus(String text, boolean animate) {
		if (!TextUtils.isEmpty(text)) {
			statusText.setText(text);
		}

		if (animate) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

}
