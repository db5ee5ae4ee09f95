/*
 * A single-line red text tip shown as a floating bubble over a RelativeLayout parent. The
 * constructor builds the bubble at a fixed 33.5dp height, pins it to the parent's left edge and
 * leaves it invisible. setLocation later moves it by rewriting its top and left margins and sets
 * the message text. setLocation never changes visibility, so callers have to show the bubble
 * themselves.
 */
package com.zentero.qcoinpay.payview.customview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.qcoinpay.utils.PayUtils;

/*
 ***支付流程 :  BubbleView气泡展示
 */
public class BubbleView extends LinearLayout {
    private final static String TAG = "BubbleView";
    private TextView mBubbleTip;
    private Activity mContainer;
    private ResourceLoader loadResource; 

    public BubbleView(Activity container) {
        super(container);
        this.mContainer = container;
        loadResource = ResourceLoader.getInstance(container);
        loadResource.setViewBackground(this, 0xc0000010);
        // setLocation casts both these params and the parent to RelativeLayout types, so the
        // bubble has to be placed inside a RelativeLayout.
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                PayUtils.dipToPx(mContainer, 33.5f));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        this.setLayoutParams(lp2);

        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        mBubbleTip = new TextView(mContainer);
        mBubbleTip.setSingleLine();
        mBubbleTip.setLayoutParams(lp1);
        mBubbleTip.setTextSize(12f);
        mBubbleTip.setTextColor(0xffd90000);
        this.addView(mBubbleTip);
        // INVISIBLE rather than GONE, so the bubble still keeps its place in layout while hidden.
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置文案的相对位置及提示语
     * 
     * @param top 文案的相对位置top
     * @param leftMargin 文案的leftMargin
     * @param msg 提示语
     */
    public void setLocation(final int top, final int leftMargin, String msg) {

        // The offset is the bubble height less 10 px. If dipToPx gives 67 px, offset is 57, and a
        // top of 200 puts the top margin at 143, so the bubble's lower 10 px overlap the row that
        // starts at top.
        int offset = PayUtils.dipToPx(mContainer, 33.5f) - 10; // offset是偏移量
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.topMargin = top - offset;
        params.leftMargin = leftMargin;
        setLayoutParams(params);
        mBubbleTip.setText(msg);
        Logger.log(TAG, "params.topMargin= " + params.topMargin + "params.leftMargin=" + params.leftMargin);
        // Building this message reads the parent's width through a RelativeLayout cast, so it also
        // needs a non-null RelativeLayout parent.
        Logger.log(TAG, "top= " + top + "   leftMargin=" + leftMargin
                + "((RelativeLayout) this.getParent()).getWidth()=" + ((RelativeLayout) this.getParent()).getWidth()
                + "   offset=" + offset);
    }
}
