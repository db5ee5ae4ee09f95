/*
 * A dialog whose body is a vertical container rebuilt from three parts: an optional header with
 * back and close icons and a title, an optional divider under the header, and a row of one or two
 * buttons under the content. Callers must call initialize(int) first, since it creates the divider
 * and the button bar that the header, button and content methods use. Header and button setters
 * should come before setContentView, which clears the container, lays it out again from the
 * current state and hands it to the real Dialog. A static currentDialog tracks the last dialog
 * shown, so showing a new one dismisses the old one.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

/**
 * 【类功能描述】仿原生的对话框组件<br>
 */
public class PayDialog extends Dialog implements DialogHost {

	private static final String TAG = "PayDialog";

	/**
	 * Header bar. The back icon sits on the left, the close icon on the right, and the title is
	 * centred between them. Both icons call cancel() on the dialog rather than dismiss(), so the
	 * dialog's cancel handling runs.
	 */
	protected class PayDialogHeader extends RelativeLayout {

		private LinearLayout mBackBtnLayout;
		private ImageView mBackBtn;
		private ImageView mCloseBtn;
		private PayImgTextView mTitle;

		private PayDialogHeader(Context context) {
			super(context);
		}

		/**
		 * Called again on every setHeader after removeAllViews, so each call creates the child
		 * views and click listeners from scratch.
		 */
		private void initialize() {

			// 返回按钮
			LayoutParams backBtnParams = new LayoutParams(DeviceUtils.dpToPx(context, 30.0f),
					DeviceUtils.dpToPx(context, 20.0f));
			backBtnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			backBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mBackBtnLayout = new LinearLayout(context);
			mBackBtnLayout.setLayoutParams(backBtnParams);
			mBackBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
			mBackBtnLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PayDialog.this.cancel();
				}
			});
			// 图标
			mBackBtn = new ImageView(context);
			mBackBtn.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			resourceLoader.setViewBackgroundStates(mBackBtn, 0x40000045, 0x40000046, 0);

			mBackBtnLayout.addView(mBackBtn);

			addView(mBackBtnLayout);

			// 标题
			LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mTitle = new PayImgTextView(context);
			mTitle.initialize(65282);
			mTitle.setLayoutParams(titleParams);
			mTitle.setEnabled(false);
			mTitle.setTextColor(0xFF000000);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 17));
			mTitle.setSingleLine();
			addView(mTitle);

			// 关闭按钮
			LayoutParams closeBtnParams = new LayoutParams(DeviceUtils.dpToPx(context, 10), DeviceUtils.dpToPx(context, 10));
			closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closeBtnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

			mCloseBtn = new ImageView(context);
			mCloseBtn.setLayoutParams(closeBtnParams);
			resourceLoader.setViewBackgroundStates(mCloseBtn, 0x40000029, 0x4000002A, 0);
			mCloseBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PayDialog.this.cancel();
				}
			});
			addView(mCloseBtn);
		}

		/**
		 * Adds a second close icon sized to the title height. Before the first layout that height
		 * is still 0, so the method falls back to 15dp.
		 */
		private void setCloseBtn(int normal, int pressed) {

			int size = mTitle.getHeight();
			if (size <= 0) {
				size = DeviceUtils.dpToPx(context, 15);
			}
			LinearLayout.LayoutParams params = createLayoutParams2(size, size);
			mCloseBtn = new ImageView(context);
			mCloseBtn.setLayoutParams(params);
			resourceLoader.setViewBackgroundStates(mCloseBtn, normal, pressed, 0);
			mCloseBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					PayDialog.this.cancel();
				}
			});
			addView(mCloseBtn);
		}

		/**
		 * Showing either icon turns off cancel-on-touch-outside. Hiding both later does not turn
		 * it back on.
		 */
		private void setHeaderBtn(boolean cancelBtn, boolean showBtn) {

			if (cancelBtn) {
				mBackBtnLayout.setVisibility(View.VISIBLE);
				PayDialog.this.setCanceledOnTouchOutside(false);
			} else {
				mBackBtnLayout.setVisibility(View.GONE);
			}

			if (showBtn) {
				mCloseBtn.setVisibility(View.VISIBLE);
				PayDialog.this.setCanceledOnTouchOutside(false);
			} else {
				mCloseBtn.setVisibility(View.GONE);
			}
		}

		/**
		 * mTitle is only null before initialize(); the outer setHeader always calls initialize()
		 * first.
		 */
		private void setTitle(CharSequence title, int imgRes) {

			if (mTitle != null) {
				mTitle.setText(title);
				mTitle.setImageRes(imgRes);
				mTitle.requestLayout();
			}
		}

	}

	/**
	 * Button bar. The two Buttons are created once in initialize() and only attached while they
	 * have text. updateLayout then chooses between a split two-button layout and a padded
	 * single-button layout.
	 */
	protected class PayDialogButton extends LinearLayout {

		private Button mLeftBtn, mRightBtn;
		private LinearLayout.LayoutParams mLeftParams, mRightParams;

		private PayDialogButton(Context context) {
			super(context);

			//布局样式：水平排列
			setOrientation(HORIZONTAL);
			setGravity(Gravity.CENTER);
			setPadding(0, 0, 0, 0); // 按钮父布局间距为0
		}

		private void initialize() {

			// 左边按钮
			mLeftParams = createLayoutParams2(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context,
					45f));
			mLeftBtn = new Button(context);
			mLeftBtn.setSingleLine();
			mLeftBtn.setGravity(Gravity.CENTER);
			mLeftBtn.setPadding(0, 0, 0, 0);
			mLeftBtn.setLayoutParams(mLeftParams);

			mLeftBtn.setTextColor(0xFF333333);
			mLeftBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));

			// 右边按钮
			mRightParams = createLayoutParams2(LayoutParams.MATCH_PARENT,
					DeviceUtils.dpToPx(context, 45f));
			mRightBtn = new Button(context);
			mRightBtn.setSingleLine();
			mRightBtn.setGravity(Gravity.CENTER);
			mRightBtn.setPadding(0, 0, 0, 0);
			mRightBtn.setLayoutParams(mRightParams);

			mRightBtn.setTextColor(0xFF333333);
			mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));
		}

		/**
		 * Empty or null text leaves the left button detached. Any text re-adds it with weight 0
		 * until updateLayout settles the weights.
		 */
		private void setLeftBtn(CharSequence text, final View.OnClickListener listener,
				int... backgrounds) {

			removeView(mLeftBtn);
			if (!TextUtils.isEmpty(text)) {
				mLeftParams.weight = 0;
				addView(mLeftBtn, mLeftParams);
				mLeftBtn.setText(text);
				mLeftBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(v);
						}
						//对话框处于显示状态
						if (PayDialogButton.this.isShowing()) {
							PayDialog.this.dismiss();
						}
					}
				});

				// Missing states fall back to the first id. For example, {a} gives normal, pressed
				// and disabled all a, and {a, b} gives normal a, pressed b, disabled a.
				int len = backgrounds.length;
				if (len > 0) {
					// at least one drawable
					int normal = backgrounds[0];
					int pressed = backgrounds[len >= 2 ? 1 : 0];
					int disable = backgrounds[len >= 3 ? 2 : 0];
					resourceLoader.setViewBackgroundStates(mLeftBtn, normal, pressed, disable);
				} else {
					resourceLoader.setViewBackgroundStates(mLeftBtn, 0xC0000068, 0xC0000069, 0xC0000068);
				}
				updateLayout();
			}
		}

		/**
		 * Same as setLeftBtn, except that dismissing depends on dismissOnRightClick.
		 */
		private void setRightBtn(CharSequence text, final View.OnClickListener listener,
				int... backgrounds) {

			removeView(mRightBtn);
			if (!TextUtils.isEmpty(text)) {
				mRightParams.weight = 0;
				addView(mRightBtn, mRightParams);
				mRightBtn.setText(text);
				mRightBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(v);
						}
						// A false flag skips one dismiss and is then reset. After
						// setDismissOnRightClick(false), the first click keeps the dialog open and
						// the second click closes it.
						if (dismissOnRightClick) {
							//对话框处于显示状态
							if (PayDialogButton.this.isShowing()) {
								PayDialog.this.dismiss();
							}
						} else {
							dismissOnRightClick = true;
						}
					}
				});

				int len = backgrounds.length;
				if (len > 0) {
					// at least one drawable
					int normal = backgrounds[0];
					int pressed = backgrounds[len >= 2 ? 1 : 0];
					int disable = backgrounds[len >= 3 ? 2 : 0];
					resourceLoader.setViewBackgroundStates(mRightBtn, normal, pressed, disable);
				} else {
					resourceLoader.setViewBackgroundStates(mRightBtn, 0xC000006A, 0xC000006B, 0xC000006A);
				}
				updateLayout();
			}
		}

		/**
		 * Runs the full setter with no background ids, then overrides what updateLayout just set.
		 * The bar padding goes back to zero, the text gets the caller's colour, and the left
		 * button takes the right button's default background ids.
		 */
		private void setLeftBtn(CharSequence text, int textColor) {

			setLeftBtn(text, null, new int[0]);

			setPadding(0, 0, 0, 0);

			mLeftBtn.setTextColor(textColor);

			resourceLoader.setViewBackgroundStates(mLeftBtn, 0xC000006A, 0xC000006B, 0xC000006A);

			updateViewLayout(mLeftBtn, mLeftParams);
		}

		/**
		 * Two attached children means both buttons are shown, and weight 1 each splits the width
		 * evenly.
		 */
		private void updateLayout() {

			// 如果有两个按钮
			if (getChildCount() >= 2) {

				setPadding(0, 0, 0, 0);

				mLeftParams.weight = 1;
				mRightParams.weight = 1;

				mLeftBtn.setTextColor(0xFF333333);
				mRightBtn.setTextColor(0xFF333333);
			} else {
				// For a single button the bar is inset by the dialog padding, with two thirds of
				// it at the bottom. A padding of 45px gives 45 * 2 / 3 = 30px of bottom inset
				// (integer division).
				int padding = PayDialog.this.padding;
				setPadding(padding, 0, padding, padding * 2 / 3);
				mLeftParams.rightMargin = 0;
				mLeftParams.leftMargin = 0;
				mRightParams.leftMargin = 0;
				mRightParams.rightMargin = 0;

				mLeftBtn.setTextColor(0xFF333333);
				mRightBtn.setTextColor(0xFFFFFFFF);
			}
			// updateViewLayout only applies to a child of this bar, so a detached button's params
			// are changed without being pushed.
			if (mLeftBtn != null && mLeftBtn.getParent() == this) {
				updateViewLayout(mLeftBtn, mLeftParams);
			}
			if (mRightBtn != null && mRightBtn.getParent() == this) {
				updateViewLayout(mRightBtn, mRightParams);
			}
		}

		protected void clearAllPadding() {

			setPadding(0, 0, 0, 0);
		}

		//按钮区处于显示状态
		protected boolean isShowing() {

			// setContentView uses this to decide whether the content gets side padding.
			return this.getVisibility() == View.VISIBLE;
		}
	}

	//容器 内容区（header+content+btn)
	protected LinearLayout container;

	/**
	 * Created lazily by setHeader and stays null when no title is set, which removes the header
	 * from the layout.
	 */
	protected PayDialogHeader header;
	protected View splitLine;
	protected View contentView;
	protected PayDialogButton button;
	/**
	 * Set by a successful show() and cleared by dismiss() and onDetachedFromWindow().
	 */
	private static PayDialog currentDialog;

	/** 间隙 大小 */
	protected int padding;
	/**
	 * Read only by setContentView, so a change made through setHeaderBackground shows after the
	 * next setContentView.
	 */
	protected boolean showSplitLine = true;
	protected ResourceLoader resourceLoader;
	/**
	 * One-shot override read by the right button's click handler, which sets it back to true each
	 * time it is consumed.
	 */
	private boolean dismissOnRightClick = true;
	protected Context context;
	//是否显示失败
	private boolean showFailed = false;

	/**
	 * Sets up only the window and the empty container. initialize(int) still has to run before any
	 * header, button or content call.
	 */
	public PayDialog(Context context) {
		super(context);

		this.context = context;

		// A transparent window background lets the container's own background image give the
		// dialog its shape.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// requestFeature must happen before any content is set on the window, which is why it
		// comes here in the constructor.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		resourceLoader = ResourceLoader.getInstance(context);

		// 弹框默认可以点击周围区域关闭
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		//间隙大小
		padding = DeviceUtils.dpToPx(context, 15);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);

		// 310x190dp minimum on the container by default. setMinSizeEnabled(false) removes it.
		setMinSizeEnabled(true); // 强制最小尺寸

		setBackgroundImage(0xC0000112);
	}

	/**
	 * Always throws, so every view has to go through setContentView and the rebuilt container.
	 */
	@Override
	@Deprecated
	public void addContentView(View view, ViewGroup.LayoutParams params) {

		throw new IllegalArgumentException("@PayDialog: \u8be5\u65b9\u6cd5\u7981\u6b62\u4f7f\u7528\uff0c\u8bf7\u7528setContentView\u65b9\u6cd5\u8bbe\u7f6e\u5185\u5bb9");
	}

	public View createTextView(CharSequence text, int gravity) {
		// The text is wrapped in a ScrollView so long messages scroll instead of stretching the
		// dialog. The minimum height is 84dp.
		TextView textView = new TextView(context);
		textView.setPadding(DeviceUtils.dpToPx(context, 20), 0, DeviceUtils.dpToPx(context, 20), 0);
		textView.setText(text);
		textView.setGravity(gravity);
		textView.setMinimumHeight(DeviceUtils.dpToPx(context, 84));
		textView.setTextColor(0xFF333333);
		textView.setLineSpacing(DeviceUtils.dpToPx(context, 4), 1);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 14));

		// 启用滚动显示
		ScrollView scrollView = new ScrollView(context);
		scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);// 外部覆盖 - 设定滚动条的样式
		scrollView.addView(textView);
		return scrollView;
	}

	/**
	 * Returns the dialog shown last, or null once it is dismissed or detached.
	 */
	public static PayDialog getCurrentDialog() {
		return currentDialog;
	}

	/**
	 * True when the last show() call threw. It is reset by the next successful show().
	 */
	public boolean isShowFailed() {
		return showFailed;
	}

	public void setBackgroundColor(int i) {
		container.setBackgroundColor(i);
	}

	public void setContentText(CharSequence text, ViewGroup.LayoutParams params) {

		setContentText(text, Gravity.LEFT | Gravity.TOP, params);
	}

	/** 内容区域 文本的显示样式*/
	public void setContentText(CharSequence text, int gravity) {
		setContentText(text, gravity, null);

	}

	/** 内容区域 文本的显示样式*/
	public void setContentText(CharSequence text, int gravity, ViewGroup.LayoutParams params) {

		// The default params are for the container inside the window: content width and full
		// height.
		setContentView(
				createTextView(text, gravity),
				params == null ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
						: params);
	}

	public void setContentText2(CharSequence text) {

		setContentText(text, null);
	}

	/**
	 * Rebuilds the whole container from the current state. The order is header, divider (only with
	 * a header and showSplitLine), content, then the button bar. The button bar is always added,
	 * even while it is hidden.
	 */
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

		// Clearing first lets repeated calls replace the layout without adding the same child
		// twice.
		container.removeAllViews();

		boolean hasHeader = (header != null);
		//如果标题存在
		if (hasHeader) {
			header.setPadding(padding, showSplitLine ? padding / 2 : 0, padding, showSplitLine ? padding / 2 : 0);
			container.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The divider is created by initialize(int), so this check also enforces the required call
		// order.
		if (splitLine == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u5185\u5bb9\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		//如果设置字体下的分割线
		if (hasHeader && showSplitLine) {
			LinearLayout.LayoutParams splitLP = createLayoutParams2(ViewGroup.LayoutParams.MATCH_PARENT, 1);
			splitLP.topMargin = padding / 2;
			splitLP.rightMargin = padding;
			splitLP.leftMargin = padding;
			splitLine.setVisibility(View.VISIBLE);
			container.addView(splitLine, splitLP);
		}

		if (params == null) {
			params = createLayoutParams2(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 有标题 或者 有按钮，那么内容设置的padding值
		if (hasHeader || button.isShowing()) {
			// Content gets horizontal padding when a header or visible buttons exist, and vertical
			// padding only under a header. Buttons must be set before this call for the padding to
			// apply.
			view.setPadding(padding, hasHeader ? padding / 2 : 0, padding, hasHeader ? padding / 2 : 0);
		}
		this.contentView = view;
		// Weight 1 lets the content take the height the header and buttons leave, whatever params
		// the caller gave.
		container.addView(view, createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		container.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The caller's params, or the default, size the container inside the window, not the
		// content view.
		super.setContentView(container, params);
	}

	public void setContentViewWithSize(View view, int width, int height) {
		setContentView(view, new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Exceptions from the real dismiss are logged and not rethrown. currentDialog is cleared
	 * either way.
	 */
	@Override
	public void dismiss() {

		try {
			super.dismiss();
		} catch (Exception e) {
			SdkLogger.logError("PayDialog", e.toString());
		}

		currentDialog = null;
	}

	//左边的按钮是否可以点击
	public void setLeftButtonEnabled(boolean enabled) {

		if (button == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6309\u94ae\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		button.mLeftBtn.setEnabled(enabled);
	}

	/**
	 * Empty or null text returns before the initialize check. Otherwise the bar is made visible
	 * and the left button is styled with the caller's colour.
	 */
	public void setLeftButtonColor(CharSequence text, int textColor) {

		if (TextUtils.isEmpty(text)) {
			return;
		}

		if (button == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6309\u94ae\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		button.setVisibility(View.VISIBLE);
		button.setLeftBtn(text, textColor);
	}

	public void setRightButtonEnabled(boolean enabled) {

		if (button == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6309\u94ae\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		button.mRightBtn.setEnabled(enabled);
	}

	public void setLeftButton(CharSequence text, View.OnClickListener listener, int... backgrounds) {

		if (TextUtils.isEmpty(text)) {
			return;
		}

		if (button == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6309\u94ae\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		button.setVisibility(View.VISIBLE);
		button.setLeftBtn(text, listener, backgrounds);
	}

	//设置对话框的最小尺寸
	public void setMinimumSize(int w, int h) {

		container.setMinimumWidth(w);
		container.setMinimumHeight(h);
	}

	/**
	 * The enabled size is converted from dp per device. For example, at 3x density 310dp becomes
	 * 930px.
	 */
	public void setMinSizeEnabled(boolean enable) {

		if (enable) {
			setMinimumSize(DeviceUtils.dpToPx(context, 310), DeviceUtils.dpToPx(context, 190));
		} else {
			setMinimumSize(0, 0);
		}
	}

	//设置标题背景
	public void setHeaderBackground(int backgroundId, boolean showSplitLine) {

		// 如果没有设置标题
		if (header == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6807\u9898\u80cc\u666f\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 setTitle() \u65b9\u6cd5!");
		}
		// The background applies immediately, but the showSplitLine change waits for the next
		// setContentView.
		header.setBackgroundDrawable(resourceLoader.loadDrawable(backgroundId));
		this.showSplitLine = showSplitLine;
	}

	//设置标题 设置Title文字
	public void setHeaderTitle(CharSequence title, boolean showCloseBtn) {

		setHeader(title, 0, false, showCloseBtn);
	}

	@Override
	public void setTitle(CharSequence title) {

		// Shows the title with neither the back icon nor the close icon.
		setHeaderTitle(title, false, false);
	}

	/**
	 *【方法功能描述】 * @param showBackBtn true 左边显示返回箭头
	 */
	public void setHeaderTitle(CharSequence title, boolean showBackBtn, boolean showCloseBtn) {

		setHeader(title, 0, showBackBtn, showCloseBtn);
	}

	/**
	 * 【方法功能描述】设置标题的文字大小
	 */
	public void setHeaderTextSize(float size) {

		// Quietly does nothing while no header exists. The setters below work the same way.
		if (header != null) {
			header.mTitle.setTextSize(size);
		}
	}

	public void setHeaderTextSize(int unit, float size) {
		if (header != null) {
			header.mTitle.setTextSize(unit, size);
		}
	}

	public void setHeaderTextColor(int textColor) {
		if (header != null) {
			header.mTitle.setTextColor(textColor);
		}
	}

	/**
	 * Always throws, so titles go through the CharSequence path that builds the custom header.
	 */
	@Override
	@Deprecated
	public void setTitle(int resid) {

		throw new IllegalArgumentException("@PayDialog: \u8be5\u65b9\u6cd5\u7981\u6b62\u4f7f\u7528\uff0c\u8bf7\u7528 setTitle(CharSequence)");
	}

	/**
	 * Only affects the view passed to the last setContentView, and does nothing before that. A
	 * later setContentView applies its own padding again.
	 */
	public void setContentPadding(int l, int t, int r, int b) {
		if (contentView != null) {
			contentView.setPadding(l, t, r, b);
		}
	}

	/**
	 * Unlike setLeftButton, there is no empty-text guard here, so the bar is made visible even
	 * when the text leaves the right button detached.
	 */
	public void setRightButton(CharSequence text, View.OnClickListener listener, int... backgrounds) {

		if (button == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6309\u94ae\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}
		button.setVisibility(View.VISIBLE);
		button.setRightBtn(text, listener, backgrounds);
	}

	/**
	 * Only one tracked dialog is shown at a time, because any other still-showing currentDialog is
	 * dismissed first. A failure there is logged and does not block this dialog.
	 */
	@Override
	public void show() {

		try {
			PayDialog dialog = PayDialog.currentDialog;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			SdkLogger.logError("PayDialog", e.toString());
		}

		// showFailed and currentDialog are only set after super.show() returns. A throw leaves
		// currentDialog unchanged and marks the failure.
		try {
			super.show();
			showFailed = false;
			currentDialog = PayDialog.this;
		} catch (Exception e) {
			showFailed = true;
			SdkLogger.logError("PayDialog", e.toString());
		}
	}

	/**
	 *【方法功能描述】 设置标题以及图标
	 * @param imgRes 标题图片ID
	 * @param backBtn 是否显示返回按钮
	 */
	public void setHeader(CharSequence title, int imgRes, boolean backBtn, boolean closeBtn) {

		//分割线为空 那么不能设置标题

		if (splitLine == null) {
			throw new IllegalArgumentException("@PayDialog: \u5728\u8bbe\u7f6e\u6807\u9898\u4e4b\u524d\uff0c\u5fc5\u987b\u5148\u8c03\u7528 initialize(int) \u65b9\u6cd5!");
		}

		// The first call inserts the header at index 0 of the current container. Later calls reuse
		// it and rebuild its children. setContentView re-adds it at the top either way.
		if (header == null) {
			header = new PayDialogHeader(context);
			container.addView(header, 0, createLayoutParams2(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			splitLine.setVisibility(View.VISIBLE);
		} else {
			header.removeAllViews();
		}
		header.initialize();
		header.setTitle(title, imgRes);
		header.setHeaderBtn(backBtn, closeBtn);
	}

	/**
	 * Also clears currentDialog, so the static reference does not outlive the dialog's window.
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		currentDialog = null;
	}

	/**
	 * Zero-weight shorthand for createLayoutParams.
	 */
	protected LinearLayout.LayoutParams createLayoutParams2(int width, int height) {

		return createLayoutParams(width, height, 0);
	}

	protected LinearLayout.LayoutParams createLayoutParams(int w, int h, float weight) {

		return new LinearLayout.LayoutParams(w, h, weight);
	}

	/**
	 * Must run before any header, button or content call. It creates the hidden divider and the
	 * hidden button bar that those methods check for.
	 */
	@Override
	public void initialize(int orientation) {

		// create split line
		splitLine = new View(context);
		resourceLoader.setViewBackground(splitLine, 0xC0000130);
		splitLine.setVisibility(View.GONE);

		// The bar stays GONE until a button setter makes it visible. This affects the content
		// padding in setContentView.
		button = new PayDialogButton(context);
		button.setVisibility(View.GONE);
		button.initialize();
	}

	/**
	 * Sets the view directly on the window and skips the header, divider and button container.
	 */
	protected void setRawContentView(View contentView, ViewGroup.LayoutParams params) {

		super.setContentView(contentView, params);
	}

	@Override
	public void setContentView(View view) {

		setContentView(view, null);
	}

	/**
	 * 【方法功能描述】 设置对话框的背景
	 *
	 * @param drawableId  背景图片
	 */
	public void setBackgroundImage(int drawableId) {

		// Loads the drawable through the ResourceLoader and applies it to the container, which is
		// the visible surface because the window itself is transparent.
		setBackground(resourceLoader.loadDrawable(drawableId));
	}

	public void setBackground(Drawable drawable) {

		container.setBackgroundDrawable(drawable);
	}

	/**
	 * Applies to the next right-button click only; the handler sets it back to true afterwards.
	 */
	public void setDismissOnRightClick(boolean dismiss) {

		dismissOnRightClick = dismiss;
	}

}
