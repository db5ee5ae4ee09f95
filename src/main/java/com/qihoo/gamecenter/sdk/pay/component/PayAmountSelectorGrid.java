/*
 * Builds a vertical grid of pay-amount buttons, plus an optional free-entry field, and tracks
 * which one is selected. setDataArray makes one horizontal row per group of `column` entries. Each
 * entry becomes a TextView showing its value divided by 100 plus the unit, except the entry "其他",
 * which becomes a numeric EditText tagged EDIT_AMOUNT. Every button sends clicks to onClick, which
 * restores the previous button's look, then highlights the new one or opens the keyboard for the
 * field, and passes the clicked tag to OnAmountSelectedListener. getEditPayAmount reads the
 * selection back, and setUnit must run before setDataArray because labels read the unit when they
 * are built.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

public class PayAmountSelectorGrid extends LinearLayout implements View.OnClickListener
{

	/**
	 * Holds either a TextView whose tag is an amount string or the EditText tagged EDIT_AMOUNT. It
	 * stays null until a click or a matching default, and while it is null getEditPayAmount
	 * returns 0 and getSelectedLebelValue returns null.
	 */
	private View mCurrentSelectLabel; // 当前选中的数额
	private OnAmountSelectedListener selectedListener;
	/**
	 * Appended to every label's text in generateLabel; if setUnit has not been called, string
	 * concatenation writes "null" after the number.
	 */
	private String mDataUnit = null;
	private GradientDrawable mSelectedBgDrawable, mNormalBgDrawable;

	private Context mContext;

	public void setUnit(String args)
	{
		mDataUnit = args;
	}

	public PayAmountSelectorGrid(Context context)
	{
		super(context);
		mContext = context;

		// 初始状态背景
		mSelectedBgDrawable = generateBackgroundDrawable(true);
		mNormalBgDrawable = generateBackgroundDrawable(false);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/** 按钮的背景 */
	private GradientDrawable generateBackgroundDrawable(boolean isSelected)
	{
		// Two-stop vertical gradient that is solid orange when selected and white fading to light
		// grey otherwise, with 4dp corners and a 1px grey border.
		GradientDrawable backgroundDrawable = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { isSelected ? 0xFFFB6A00 : 0xffffffff, isSelected ? 0xFFFB6A00 : 0xFFF6F6F6 });
		backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
		backgroundDrawable.setCornerRadius(DeviceUtils.dpToPx(mContext, 4.0F));
		backgroundDrawable.setStroke(1, 0xFFCCCCCC);
		return backgroundDrawable;
	}
	
	/** 普通按钮的背景 */
	private Drawable generateBackgroundDrawableLavel(boolean isSelected)
	{
		// The normal and pressed variants share shape, corners and border and differ only in their
		// gradient colors.
		GradientDrawable drawableNormal = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { isSelected ? 0xFFFB6A00 : 0xffffffff, isSelected ? 0xFFFB6A00 : 0xFFF6F6F6 });
		drawableNormal.setShape(GradientDrawable.RECTANGLE);
		drawableNormal.setCornerRadius(DeviceUtils.dpToPx(mContext, 4.0F));
		drawableNormal.setStroke(1, 0xFFCCCCCC);
		
		GradientDrawable drawablePressed = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { isSelected ? 0xFFF16A18 : 0xFFF6F6F6, isSelected ? 0xFFF16A18 : 0xFFF8F8F8 });
		drawablePressed.setShape(GradientDrawable.RECTANGLE);
		drawablePressed.setCornerRadius(DeviceUtils.dpToPx(mContext, 4.0F));
		drawablePressed.setStroke(1, 0xFFCCCCCC);

		// create a stateListDrawable
		StateListDrawable stateDrawable = new StateListDrawable();
		// StateListDrawable uses the first entry the view's state matches, so order matters. A
		// pressed or focused enabled view gets the pressed variant, any other enabled view gets
		// the normal one, and a disabled view reaches the pressed variant through the focused or
		// empty entry.
		stateDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawablePressed);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, drawablePressed);
		stateDrawable.addState(new int[] { android.R.attr.state_enabled }, drawableNormal);
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, drawablePressed);
		stateDrawable.addState(new int[] {}, drawablePressed);
		
		return stateDrawable;
	}

	/**
	 * The single free-entry field that realHideInput and realInput act on; calling
	 * generateEditLabel again replaces it.
	 */
	private EditText label;
	
	private EditText generateEditLabel()
	{
		final int toPadding = DeviceUtils.dpToPx(mContext, 2.0F);
		label = new EditText(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContext, 36.0F));
		params.bottomMargin = toPadding;
		params.rightMargin = toPadding;
		params.topMargin = toPadding;
		params.leftMargin = toPadding;
		label.setLayoutParams(params);

		// Its background comes from the resource loader rather than
		// generateBackgroundDrawableLavel, and onClick never restyles it.
		ResourceLoader.getInstance(mContext).setViewBackgroundStates(label, -1073741669, -1073741749, -1073741670);

		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext , 14.0F));
		label.setSingleLine();
		label.setHint("其他");
		label.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		// Digits only, at most 5 characters, so getEditPayAmount parses at most 99999 and 99999 *
		// 100 = 9999900 stays within int range.
		label.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
		// Starts unfocusable so the first tap arrives as a click in onClick, which then enables
		// focus; realHideInput disables it again.
		label.setFocusableInTouchMode(false);
		label.setFocusable(false);

		label.setTextColor(0xff222222);
		label.setTag(EDIT_AMOUNT);
		label.setOnClickListener(this);
		
		label.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the Done action or to an enter key with no action id, and only when
				// text is present. Returning true consumes the event even when no action is sent.
				if ((actionId ==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_NULL)
						&& !TextUtils.isEmpty(label.getText().toString())) {
					// 只在抬起或无按键事件时触发一次
					if ((event == null || event.getAction() ==KeyEvent.ACTION_UP) && mPayActionListener != null) {
						mPayActionListener.doAction(65291, v);
					}	
					return true;
				}
				
				return false;
			}
		});
		
		
		label.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Caches the text on every change so getEditPayAmount can read it without touching
				// the view; clearing the field in realHideInput resets it to "".
				mEditAmount = s.toString();
			}
		});

		return label;
	}

	private LinearLayout generateHorizontalLayout()
	{
		LinearLayout horizontalLayout = new LinearLayout(mContext);
		// The 40dp row height holds a 36dp button plus its 2dp top and bottom margins.
		horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContext, 40.0F)));
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setBackgroundColor(Color.TRANSPARENT);
		return horizontalLayout;
	}

	/** 按钮 */
	private TextView generateLabel(String dataStr)
	{
		final int toPadding = DeviceUtils.dpToPx(mContext, 2.0F);
		TextView label = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContext, 36.0F));
		params.bottomMargin = toPadding;
		params.rightMargin = toPadding;
		params.topMargin = toPadding;
		params.leftMargin = toPadding;
		label.setLayoutParams(params);

		label.setGravity(Gravity.CENTER);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext , 16.0F));
		// Integer division by 100, so "1000" shows as 10 and "150" as 1, each followed by the
		// unit. dataStr must parse as an int, or parseInt throws NumberFormatException.
		label.setText((Integer.parseInt(dataStr) / 100) + mDataUnit);
		// Starts unselected; onClick and setDataArray swap in the selected variant.
		label.setBackgroundDrawable(generateBackgroundDrawableLavel(false));
		label.setTextColor(0xff333333);
		label.setTag(dataStr);
		label.setOnClickListener(this);

		return label;
	}

	/**
	 * Returns the amount in the tags' unit: a fixed button returns its parsed tag ("1000" gives
	 * 1000). The edit field returns the typed value times 100 ("25" gives 2500), or 0 when nothing
	 * is typed.
	 */
	public int getEditPayAmount()
	{
		String tagString;
		if (mCurrentSelectLabel == null)
		{
			return 0;
		}

		tagString = mCurrentSelectLabel.getTag().toString();
		if (tagString.equals(EDIT_AMOUNT))
		{
			int amount = 0;
			if (!TextUtils.isEmpty(mEditAmount)) {
				amount = Integer.parseInt(mEditAmount) * 100;
			}
			return amount;
		}
		else
		{
			return Integer.parseInt(tagString);
		}
	}

	/**
	 * Returns the raw tag: an amount string, or "other" for the edit field, never the typed value.
	 */
	public String getSelectedLebelValue()
	{
		if (mCurrentSelectLabel == null)
		{
			return null;
		}
		return (String) mCurrentSelectLabel.getTag();
	}

	/**
	 * Tag that marks the free-entry field; onClick and getEditPayAmount compare tags against it to
	 * tell the field from the fixed buttons.
	 */
	public static final String EDIT_AMOUNT = "other";
	private ViewActionListener mPayActionListener;

	private EditText mInputView;

	private String mEditAmount;

	@Override
	public void onClick(View v)
	{
		if (mCurrentSelectLabel != null)
		{
			// Only a fixed button is restored to its normal look; the edit field keeps its loader
			// background.
			if (!mCurrentSelectLabel.getTag().toString().equals(EDIT_AMOUNT))
			{
				mCurrentSelectLabel.setBackgroundDrawable(generateBackgroundDrawableLavel(false));
				((TextView) mCurrentSelectLabel).setTextColor(0xff333333);
			}
		}
		// Choosing a fixed button clears the typed text, drops focus and hides the keyboard
		// through realHideInput, so the field is empty when chosen again.
		if (!v.getTag().toString().equals(EDIT_AMOUNT))
		{
			mCurrentSelectLabel = (TextView) v;
			mCurrentSelectLabel.setBackgroundDrawable(generateBackgroundDrawableLavel(true));
			((TextView) mCurrentSelectLabel).setTextColor(0xffffffff);
			realHideInput();
		}
		else {
			mCurrentSelectLabel = (EditText) v;
			// Focus is enabled only at this point, because the field was built unfocusable so that
			// its tap would reach onClick.
			mCurrentSelectLabel.setFocusableInTouchMode(true);
			mCurrentSelectLabel.setFocusable(true);
			mCurrentSelectLabel.requestFocus();
			realInput();
		}

		if (selectedListener != null)
		{
			// The listener gets the tag, so the edit field reports "other"; callers need
			// getEditPayAmount for the typed amount.
			String amount = (String) v.getTag();
			selectedListener.onAmountSelected(amount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 高度按内容完全展开
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public void realHideInput() {
		if (this.label != null) {
			// Clearing the text fires afterTextChanged, which resets mEditAmount to "".
			if (!this.label.getText().toString().equals("")) {
				this.label.setText("");
			}
			this.label.setFocusableInTouchMode(false);
			this.label.setFocusable(false);
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
			inputManager.hideSoftInputFromWindow(this.label.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void realInput() {
		if (this.label != null) {
			 InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			 // Flag 0 asks for an implicit show; onClick calls this right after requestFocus, so
			 // the field already has focus.
			 imm.showSoftInput(this.label, 0);
		}
	}

	public void setEditViewDoneListener(ViewActionListener doneActionListener)
	{
		mPayActionListener = doneActionListener;
	}

	public void setOnAmountSelectedListener(OnAmountSelectedListener listener)
	{
		selectedListener = listener;
	}

	public void setDataArray(String[] dataArray, String defVal, int columBt)
	{
		int column = columBt;
		// Ceiling division: 7 entries in 3 columns gives (7 + 2) / 3 = 3 rows. A six-entry array
		// is set to two rows whatever the column count.
		int rows = (dataArray.length + column - 1) / column;
		if (dataArray.length == 6) {
			rows=2;
		}

		// Every button is given a fixed 85dp width, which overrides the WRAP_CONTENT width set by
		// its generator.
		int width = DeviceUtils.dpToPx(mContext, 85.0F) ;

		int index = 0;
		for (int rowIndex = 0; rowIndex < rows; rowIndex++)
		{
			LinearLayout horizontalLayout = generateHorizontalLayout();
			for (int colIndex = 0; colIndex < column; colIndex++)
			{
				TextView textView = null;

				// The literal "其他" entry creates the edit field instead of a button, so it is
				// never parsed as a number.
				if (dataArray[index].equals("其他")) {
					mInputView = generateEditLabel();
					mInputView.getLayoutParams().width = width;
					horizontalLayout.addView(mInputView);
				}else {
					textView = generateLabel(
							dataArray[index] );
					textView.getLayoutParams().width = width;
					horizontalLayout.addView(textView);
					
				}
	
				// The default is only highlighted; no listener is called.
				if (dataArray[index].equals(defVal))
				{
					mCurrentSelectLabel = textView;
					mCurrentSelectLabel.setBackgroundDrawable(generateBackgroundDrawableLavel(true));
					((TextView) mCurrentSelectLabel).setTextColor(0xffffffff);
				}
				SdkLogger.logWarn("PayAmountSelectorGrid" , "row:" + rowIndex + "  col:" + colIndex + "  "  +  dataArray[index]);
				index++;
				// Stops the last, partly filled row when the array runs out; with 7 entries in 3
				// columns the third row holds one button.
				if (index >= dataArray.length)
				{
					break;
				}
			}

			addView(horizontalLayout);
		}
	}

	public void setPayAmountDataArray(final String[] dataArray)
	{
		// Uses three columns and preselects "1000" if it is present.
		setDataArray(dataArray, "1000", 3);
	}

	/**
	 * Callback interface for when an amount has been selected.
	 */
	public static interface OnAmountSelectedListener
	{
		public void onAmountSelected(String amount);
	}
}
