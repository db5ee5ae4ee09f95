/*
 * Lays out a set of string labels as a grid of selectable cells, where a SelectorFactory supplies
 * the cell views, and keeps at most one cell selected. Callers set the factory first, plus any
 * column count, separator size or border settings, and then call bindData; bindData copies the
 * labels and builds the grid, reading those settings only at that point. Separator lines come from
 * the separator color painted as this view's background, which shows through the right and bottom
 * margins of each cell. Each cell's tag is a Pair of its label and index, which onClick,
 * clearSelected and setSelected read back to drive the factory's onSelected and onDeselected
 * callbacks. Cells from the previous build are cached by index and offered back to createSelector
 * for reuse.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.List;

public final class PaySelectorGrid extends LinearLayout implements PayViewInitializer, View.OnClickListener {
	
	/**
	 * 拓展布局
	 */
	public interface SelectorFactory {
		
		/**
		 * 获取指定位置的选择器
		 * 
		 * @param cached 复用对象
		 * @param label 标签
		 * @param position 位置索引
		 * @return 返回位于指定位置的可选项
		 */
		View createSelector(View cached, String label, int position);
		
		/**
		 * 当被单击一个选择器时，回调本函数
		 * 
		 * @param view 被选中的选择器
		 * @param label 被选中的选择器的文本标签
		 * @param position 选择器在当前选区中的位置
		 * @return 返回是否拦截本次回调
		 */
		boolean onSelected(View view, String label, int position);
		
		/**
		 * 当一个被选中的item又被取消选中时，回调此函数
		 * @param view 将被取消选中的view对象
		 * @param label 将被取消选中的view对象的文本
		 * @param position 将被取消选中的view对象在当前布局中的索引
		 * @return 返回是否拦截事件
		 */
		boolean onDeselected(View view, String label, int position);

		/**
		 * 获取一个额外的view对象填充选择区域
		 * @return 返回此view，如果返回null，则表示布局不适用此功能
		 */
		View getExtraView();

		/**
		 * 获取一个额外的Pair对象适用于选择区域
		 * @return 返回此Pair对象，如果返回null，则表示布局不适用此功能
		 */
		Pair<View, String> getExtraPair();
	}
	
	/**
	 * Private size codes for generateLinearLayoutParams. FILL_A fills the parent both ways, FILL_X
	 * fills the width and wraps the height, FILL_Y wraps the width and fills the height. Any other
	 * value wraps both.
	 */
	private static final int FILL_A = 0xFF01, FILL_X = 0xFF02, FILL_Y = 0xFF03;
	/**
	 * Bounds for setColumnCount, which clamps values outside them.
	 */
	private static final int MIN_COLUMN_COUNT = 1, MAX_COLUMN_COUNT = 10;
	private int mColumn = 4;
	/** 格子分割线的宽度，单位：px */
	private int mSeparatorSize = 1, mSeparatorColor = 0xFFCCCCCC;
	private boolean mSeparatorBorder = true;
	/**
	 * mSelector is the selected cell or null. mSelectors holds the last build's cells in label
	 * order and stays null until bindData has run.
	 */
	private View mSelector, mSelectors[];
	private String mLabels[];
	private SelectorFactory mFactory;
	/**
	 * Holds the previous build's cells by index from recycleSelectors until the next build's
	 * createSelector calls.
	 */
	private SparseArray<View> mSelectorCache;

	/**
	 * Top and bottom padding in pixels given to every cell, blank cell and extra view. The
	 * constructor sets it to 9 dp converted to pixels.
	 */
	private int mSelectPadding = 0;

	/**
	 * 表格选择区域
	 * 
	 * @param context 指向Activity对象的引用
	 */
	public PaySelectorGrid(Context context) {
		super(context, null);
		mSelectPadding = DeviceUtils.dpToPx(context, 9);
		setOrientation(VERTICAL);
	}

	/**
	 * Cell width is the current measured width divided by the column count; for example, 400 px
	 * over 4 columns gives 100 px per cell.
	 */
	private void buildLayout(String val[]) {
		// With the border on, one separator of left and top padding lets the background show as
		// the outer left and top lines. The cells' right and bottom margins draw the rest.
		if(mSeparatorBorder){
			setPadding(mSeparatorSize, mSeparatorSize, 0, 0);
		}
		setBackgroundColor(mSeparatorColor);
		// 预计格子宽度
		int width = getMeasuredWidth() / mColumn;
		// 创建主垂直布局单元
		LinearLayout layout = generateLinearLayout(VERTICAL), inner = null;
		// 计算指定的选项构成表格所需要的行数
		int line = val.length % mColumn, rows = val.length / mColumn;
		// Rounds the row count up. With 10 labels in 4 columns, 10 / 4 = 2 rows plus 1 for the
		// remainder of 2 gives 3 rows, or 12 cells, and the last 2 are blanks.
		rows += line == 0 ? 0 : 1;
		// From here on, line holds the column count rather than the remainder.
		line = mColumn;
		// 将上次复用的选择器全部重新于选择区域中 清空
		recycleSelectors();
		// 基于选择元素构建新的布局
		mSelectors = new View[val.length];
		for (int i = 0; i < rows * line; i++) {
			LayoutParams params = generateLinearLayoutParams(1f / line, FILL_Y, mSeparatorSize);
			params.width = width;
			// Without the outer border, the last column loses its right margin and the last row
			// its bottom margin, so lines appear only between cells. In the 3-by-4 example, cells
			// 3, 7 and 11 lose the right margin, and cells 8 to 11 pass the test 12 - i <= 4 and
			// lose the bottom margin.
			if(mSeparatorBorder == false){
				if((i+1) % line == 0){
					params.rightMargin = 0;
				}
				
				if((rows * line - i) <= line){
					params.bottomMargin = 0;
				}
			}
			
			// 在每一行的开始处创建一个水平布局单元
			if (i % mColumn == 0) {
				inner = generateLinearLayout(HORIZONTAL);
				layout.addView(inner, generateLinearLayoutParams(0, FILL_X));
			}
			if (i < val.length) {
				// 使用已初始化好的选择区域
				View selector = mFactory.createSelector(mSelectorCache.get(i), val[i], i);
				if (selector == null)
					throw new IllegalArgumentException("@SelectorGridLayout: selector view can't be null, ISelectorFactory must return non-null view.");
				else {
					// If the factory set layout params, their height replaces the MATCH_PARENT
					// height from FILL_Y, while the weight, width and margins set here stay.
					ViewGroup.LayoutParams temp = selector.getLayoutParams();
					if (temp != null)
						params.height = temp.height;
				}
				selector.setPadding(0, mSelectPadding, 0, mSelectPadding);
				// 初始化选择对象的属性等参数，注意：Tag中的Integer对应于“val”下标
				selector.setLayoutParams(params);
				// All cells share this grid as their click listener, so onClick handles every
				// selection.
				selector.setOnClickListener(this);
				selector.setTag(new Pair<String, Integer>(val[i], i));
				mSelectors[i] = selector;
				inner.addView(selector);
			} else {
				// Positions past the last label get an empty text view with no click listener, so
				// the final row keeps its full column layout. The blank is transparent when the
				// separator color is 0 and light grey otherwise.
				TextView blank = new TextView(getContext());
				blank.setText("");
				blank.setPadding(0, mSelectPadding, 0, mSelectPadding);
				if (mSeparatorColor == 0) {
					blank.setBackgroundColor(Color.TRANSPARENT);
				} else {
					blank.setBackgroundColor(Color.parseColor("#EFEFEF"));
				}
				blank.setLayoutParams(params);
				inner.addView(blank);
			}
		}
		// 移除自身先前所有子布局
		removeAllViews();
		addView(layout, 0, generateLinearLayoutParams(0, FILL_X));
		// 添加扩展区域
		Pair<View, String> extra = mFactory.getExtraPair();
		if (extra == null) {
			return;
		}
		final String text = extra.second;
		View desc = mFactory.getExtraView();
		if (desc != null && extra.first != null && !TextUtils.isEmpty(text) && !TextUtils.isEmpty(text.trim()) && !"null".equals(text) && !"NULL".equals(text)) {
			LinearLayout extraLayout = generateLinearLayout(HORIZONTAL);
			addView(extraLayout, 1, generateLinearLayoutParams(0, FILL_X));
			// The pair's view takes one column, and the extra view takes the other columns plus
			// the separators between them. With 100 px cells, 4 columns and 1 px separators, that
			// is 300 + 3 = 303 px.
			LayoutParams params = generateLinearLayoutParams(1f / mColumn, FILL_Y, mSeparatorSize);
			params.width = width;
			extra.first.setPadding(0, mSelectPadding, 0, mSelectPadding);
			extraLayout.addView(extra.first, params);
			params = generateLinearLayoutParams(1f * (mColumn - 1) / mColumn, FILL_Y, mSeparatorSize);
			params.width = width * (mColumn - 1);
			params.width += mSeparatorSize * (mColumn - 1);
			extraLayout.addView(desc, params);
		}
	}

	private LinearLayout generateLinearLayout(int orientation) {
		LinearLayout result = new LinearLayout(getContext());
		result.setOrientation(orientation);
		return result;
	}

	private LayoutParams generateLinearLayoutParams(float weight, int fill) {
		return generateLinearLayoutParams(weight, fill, 0);
	}

	/**
	 * Negative weights become 0. The margin goes only to the right and bottom edges, and these are
	 * the gaps that show as separator lines.
	 */
	private LayoutParams generateLinearLayoutParams(float weight, int fill, int margin) {
		LayoutParams result = null;
		switch (fill) {
		case FILL_A:
			result = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			break;
		case FILL_X:
			result = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			break;
		case FILL_Y:
			result = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			break;
		default:
			result = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			break;
		}
		result.weight = Math.max(0, weight);
		result.rightMargin = result.bottomMargin = margin;
		return result;
	}

	/**
	 * The cache is emptied first so only the last build's views can be reused. Any selection is
	 * cleared, firing onDeselected, before each old cell is detached from its row and cached under
	 * its index.
	 */
	private void recycleSelectors() {
		if (mSelectorCache == null) {
			mSelectorCache = new SparseArray<View>();
		} else {
			mSelectorCache.clear();
		}
		if (mSelectors != null && mSelectors.length > 0) {
			clearSelected();
			for (int i = 0; i < mSelectors.length; i++) {
				View view = mSelectors[i];
				ViewParent parent = view.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(view);
				}
				mSelectorCache.append(i, view);
			}
		}
	}
	
	// / 公共可用方法

	/**
	* 提供标签用于将选择器逐个显示在屏幕上{@link SelectorFactory#createSelector(View, String, int)}
	 * 
	 * @param val 必须有非null的引用
	 * @return 选择器自身，方便链式调用
	 */
	public PaySelectorGrid bindData(String val[]) {
		// Requires a factory and at least one label. The labels are copied, so later changes to
		// the caller's array do not affect mLabels.
		if (mFactory == null) {
			throw new IllegalArgumentException("@SelectorGridLayout: your must give a selector factory.");
		} else if (val == null || val.length <= 0)
			throw new IllegalArgumentException("@SelectorGridLayout: selectable item's count must greater than zero(0).");
		else {
			mLabels = new String[val.length];
			System.arraycopy(val, 0, mLabels, 0, val.length);
			buildLayout(mLabels);
		}
		return this;
	}

	/**
	 * 提供标签用于将选择器逐个显示在屏幕上{@link SelectorFactory#createSelector(View, String, int)}
	 * @param val 必须有非null以及有效的元素
	 * @return 选择器自身，方便链式调用
	 */
	public PaySelectorGrid bindData(List<String> val) {
		if (val == null || val.isEmpty()) {
			throw new IllegalArgumentException("@SelectorGridLayout: selectable item's count must greater than zero(0).");
		}
		else {
			// Converts the list to an array and delegates; the factory check happens in the array
			// overload.
			bindData(val.toArray(new String[val.size()]));
		}
		return this;
	}

	/**
	* 取消当前已选择的项。这个函数将会触发{@link SelectorFactory#onDeselected(View, String, int)}函数。
	*/
	public void clearSelected() {
		// Only onDeselected fires here, and its return value is ignored. The cell's padding is
		// left unchanged.
		if (mSelector != null) {
			@SuppressWarnings("unchecked")
			Pair<String, Integer> data = (Pair<String, Integer>) mSelector.getTag();
			mFactory.onDeselected(mSelector, data.first, data.second);
			mSelector = null;
		}
	}

	/**
	 * 判断表格选择区域是否可提交
	 * 
	 * @return 布尔型返回值，表示是否有选中的表格选择项
	 */
	public boolean hadSelected() {
		return mSelector != null;
	}
	
	/**
	 * 设置选择器项的上下内边距，单位：dp
	 * 
	 * @param padding 指定边距，单位：dp，最小有效值为2，小于这个值会被自动纠正
	 */
	public void setItemPadding(int padding) {
		// Values below 2 dp become 2 dp. The new padding reaches cells only when they are next
		// built or clicked.
		int targetPadding = Math.max(padding, 2);
		mSelectPadding = DeviceUtils.dpToPx(getContext(), targetPadding);
	}
	
	@Override
	public void onClick(View v) {
		// The previous cell is deselected first, even when the same cell is tapped again, so it
		// gets onDeselected and then onSelected. The return values of both callbacks are ignored.
		if (mSelector != null) {
			@SuppressWarnings("unchecked")
			Pair<String, Integer> data = (Pair<String, Integer>) mSelector.getTag();
			mFactory.onDeselected(mSelector, data.first, data.second);
			mSelector.setPadding(0, mSelectPadding, 0, mSelectPadding);
		}
		// 取出元素的标签Tag 新项将被选中
		@SuppressWarnings("unchecked")
		Pair<String, Integer> data = (Pair<String, Integer>) v.getTag();
		mSelector = v;
		mFactory.onSelected(v, data.first, data.second);
		v.setPadding(0, mSelectPadding, 0, mSelectPadding);
	}

	/**
	 * 为支付表格设置总共要展示的列数
	 * 
	 * @param column 有效值范围是{@link #MIN_COLUMN_COUNT}到{@link #MAX_COLUMN_COUNT}
	 * @return 选择器自身，方便链式调用
	 */
	public PaySelectorGrid setColumnCount(int column) {
		// Clamps to the range, so -3 becomes 1, 15 becomes 10, and 4 stays 4.
		column = MIN_COLUMN_COUNT <= column ? column > MAX_COLUMN_COUNT ? MAX_COLUMN_COUNT : column : MIN_COLUMN_COUNT;
		mColumn = column;
		return this;
	}

	/**
	* 强制将给定位置的表格选择项设置为选中状态，这将触发{@link SelectorFactory#onSelected(View, String, int)}回调函数
	 * 
	 * @param index 指定需要被选中的选项
	 * @return 选择器自身，方便链式调用
	 */
	public PaySelectorGrid setSelected(int index) {
		if (mSelectors == null) {
			throw new IllegalArgumentException("@SelectorGridLayout: bindData(...) wasn't called, please exeucte it be first!");
		} else {
			// Out-of-range indexes select the nearest end; with 10 cells, -1 selects cell 0 and 99
			// selects cell 9. The selection goes through onClick, so the callbacks fire just as
			// for a tap.
			if (index < 0)
				index = 0;
			else if (index >= mSelectors.length)
				index = mSelectors.length - 1;
			onClick(mSelectors[index]);
		}
		return this;
	}

	/**
	 * 设置选择器工厂，为表格的展示提供实现素材
	 * 
	 * @param factory {@link SelectorFactory}
	 * @return 选择器自身，方便链式调用
	 */
	public PaySelectorGrid setSelectorFactory(SelectorFactory factory) {
		if (factory == null) {
			throw new IllegalArgumentException("@SelectorGridLayout: your must give a selector factory.");
		} else {
			mFactory = factory;
		}
		return this;
	}

	/**
	 * 设置表格分割线的大小，注意：参数的单位是像素
	 * 
	 * @param size 最小有效值为1
	 */
	public void setSeparatorLineSize(int size) {
		// Sizes below 1 px become 1. The new size is used at the next build.
		size = Math.max(1, size);
		mSeparatorSize = size;
	}
	
	/**
	 * Applied to the background at once and again at the next build. A color of 0 also makes blank
	 * cells transparent.
	 */
	public void setSeparatorLineColor(int color) {
		mSeparatorColor = color;
		setBackgroundColor(color);
	}
	
	public void setSeparatorBorderEnable(boolean enable) {
		mSeparatorBorder = enable;
	}

	/**
	 * Intentionally empty; the grid is configured through the setters and bindData instead.
	 */
	@Deprecated
	@Override
	public void initialize(int val) {
		
	}

}
