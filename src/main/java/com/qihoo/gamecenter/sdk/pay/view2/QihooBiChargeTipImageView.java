/*
 * Defines an ImageView whose height is forced from its width at a 481:78 ratio.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.widget.ImageView;

/**
 * 
 * @ClassName: QihooBiChargeTipImageView
 * @Description: 充值提示的ImageView，高度按宽高比481x78计算
 */
class QihooBiChargeTipImageView extends ImageView {
	
	public QihooBiChargeTipImageView(Context context) {
		super(context);
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Integer math truncates, e.g. a width of 481 gives exactly 78, and 500 gives 81.
		int realSize = parentWidth * 78 / 481;
		
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(realSize, MeasureSpec.EXACTLY));
	}
}
