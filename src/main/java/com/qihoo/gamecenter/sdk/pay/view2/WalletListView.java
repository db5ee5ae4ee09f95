/*
 * A ListView that shows a list of WalletItemView.MenuItem2 entries through a WalletItemAdapter. It
 * applies a 10dp left margin, a transparent cache hint and a grey 2-pixel divider. onMeasure asks
 * for all the height the parent allows instead of the usual single-row height.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;

import java.util.ArrayList;

public class WalletListView extends ListView {

    private Context mContext;
    private ArrayList<WalletItemView.MenuItem2> mList;

    public WalletListView(Context context, ArrayList<WalletItemView.MenuItem2> dataList) {
        super(context);
        mContext = context;
        // The list reference is kept as given and handed to the adapter once, in initView.
        mList = dataList;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mParams.leftMargin = DeviceUtils.dpToPx(mContext, 10);
        this.setLayoutParams(mParams);
        this.setScrollingCacheEnabled(false);
        this.setCacheColorHint(Color.TRANSPARENT);

        this.setDivider(new ColorDrawable(0xffDDDDDD));
        this.setDividerHeight(2);
        this.setAdapter(new WalletItemAdapter(mContext, mList));
    }


    /**
     * The MeasureSpec mode lives in the top two bits, so the size is shifted right by 2 to fit;
     * Integer.MAX_VALUE >> 2 is 536870911.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unbounded height so that every item is laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
