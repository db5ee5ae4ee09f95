/*
 * A ListView of coupon records backed by a WalletRecordAdapter2, with two footers below the
 * records: a loading text row and a bottom bar. The bar holds an availability toggle text, a thin
 * divider image, a "load more" text and a hidden "finished" text. The constructor creates the
 * adapter before initView, which adds both footers and then attaches the adapter. A row tap flips
 * that record's checked state and clears every other record, so at most one stays checked. Callers
 * reach the footer texts through the getters to change their text or visibility.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.adapter.WalletRecordAdapter2;

public class CouponRecordListView extends ListView {
	private LinearLayout mBootomView;//底部view
	private TextView mCouponSwicth;
	private TextView mLoading;
	private TextView maddMore;
	private TextView mfinishText;

	/**
	 * Built as a field initializer, so it already exists when the constructor's initView registers
	 * it.
	 */
	private CouponItemClickListener itemClickListener = new CouponItemClickListener();

	private Context mContext;
	private boolean isHaveCheckBox;
	private ResourceLoader mLoadResource;
	private WalletRecordAdapter2 mPayRecordAdapter;
	/**
	 * The adapter must be assigned before initView, because initView attaches it and the click
	 * listener reads it on every tap.
	 */
	public CouponRecordListView(Context c, boolean isHaveCheckBox) {
		super(c);
		this.mContext = c;
		this.isHaveCheckBox = isHaveCheckBox;
	    mLoadResource = ResourceLoader.getInstance(mContext);
		mPayRecordAdapter = new WalletRecordAdapter2(mContext,isHaveCheckBox);
		this.initView();
	}

	/**
	 * Builds a 35dp horizontal row, stored in mBootomView, for the second footer.
	 */
	private View creatBottomView() {
        AbsListView.LayoutParams l = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35f));
		mBootomView = new LinearLayout(mContext);
		mBootomView.setLayoutParams(l);
		mBootomView.setOrientation(LinearLayout.HORIZONTAL);
		mBootomView.setVisibility(View.VISIBLE);
        // One params object with weight 1 is shared by all three texts, so the visible ones split
        // the row width equally, with the 1dp divider between them.
        LinearLayout.LayoutParams l_txt = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        l_txt.weight = 1;
		mCouponSwicth = new TextView(mContext);
		mCouponSwicth.setLayoutParams(l_txt);
		mCouponSwicth.setTextColor(0xFFFF6C00);
		mCouponSwicth.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14f));
		mCouponSwicth.setText("显示不可用代金券");
		mCouponSwicth.setGravity(5 | Gravity.CENTER_VERTICAL);
		mBootomView.addView(mCouponSwicth);
		ImageView v = new ImageView(mContext);
        LinearLayout.LayoutParams l_img = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 1f), DeviceUtils.dpToPx(mContext, 20f));
        l_img.leftMargin = DeviceUtils.dpToPx(mContext, 2f);
        l_img.rightMargin = DeviceUtils.dpToPx(mContext, 2f);
        l_img.gravity = Gravity.CENTER_VERTICAL;
		v.setLayoutParams(l_img);
        v.setBackgroundDrawable(mLoadResource.loadDrawable(1073742044));
		mBootomView.addView(v);
		maddMore = new TextView(mContext);
		maddMore.setLayoutParams(l_txt);
		maddMore.setTextColor(0xFFFF6C00);
		maddMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14f));
		maddMore.setText("点击加载更多");
		maddMore.setGravity(Gravity.CENTER_VERTICAL);
		maddMore.setBackgroundColor(0x00000000);
		mBootomView.addView(maddMore);
		mfinishText = new TextView(mContext);
		mfinishText.setLayoutParams(l_txt);
		mfinishText.setTextColor(0xFF666666);
		mfinishText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14f));
		mfinishText.setText("券已加载完");
		mfinishText.setGravity(Gravity.CENTER_VERTICAL);
		mfinishText.setBackgroundColor(0x00000000);
		// Starts hidden, so at first only the toggle and the "load more" text share the row until
		// a caller shows this one through getfinishText.
		mfinishText.setVisibility(View.GONE);
		mBootomView.addView(mfinishText);
		return mBootomView;
	}

	/**
	 * Applies margins and a transparent look, then adds the footers and the adapter; the list
	 * itself starts GONE, so a caller must make it visible.
	 */
	private void initView() {
        LinearLayout.LayoutParams l_def = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        l_def.leftMargin = DeviceUtils.dpToPx(mContext, 10f);
        l_def.rightMargin = DeviceUtils.dpToPx(mContext, 10f);
        l_def.bottomMargin = DeviceUtils.dpToPx(mContext, 10f);
        l_def.topMargin = DeviceUtils.dpToPx(mContext, 10f);
		this.setLayoutParams(l_def);
		// Turning off the scrolling cache and using a zero cache color hint keep the transparent
		// background from being painted over with a solid color while scrolling.
		this.setScrollingCacheEnabled(false);
		this.setCacheColorHint(0);
		this.setBackgroundColor(0x00000000);
		this.setDivider(new ColorDrawable(0x00000000));
		// The height is in raw pixels, not dp, so the gap between rows differs across screen
		// densities.
		this.setDividerHeight(10);
		this.setVisibility(View.GONE);
		this.setOnItemClickListener(itemClickListener);
		// Despite its name, this row is added as a footer, not set as the list's empty view, so
		// the loading text shows below any records.
		LinearLayout mEmptyView = new LinearLayout(mContext);
		mLoading = new TextView(mContext);
        mLoading.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35f)));
		mLoading.setGravity(Gravity.CENTER);
		mLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
		mLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mLoading.setTextColor(0xFF4B4B47);
		mEmptyView.addView(mLoading);
		// Footers are added before setAdapter, the order older Android versions require for
		// addFooterView.
		this.addFooterView(mEmptyView);
		this.addFooterView(this.creatBottomView());
		this.setAdapter(mPayRecordAdapter);
	}

	public LinearLayout getBootomView(){
		return this.mBootomView;
	}

	public TextView getCouponSwicthText(){
		return this.mCouponSwicth;
	}

	public TextView getLoading() {
		return this.mLoading;
	}

	public WalletRecordAdapter2 getPayRecordAdapter() {
		return this.mPayRecordAdapter;
	}

	public TextView getaddMoreText() {
		return this.maddMore;
	}

	public TextView getfinishText() {
		return this.mfinishText;
	}

	/**
	 * These setters only replace the field; the views already added as footers stay in the list.
	 */
	public void setCouponSwicth(TextView swicthText){
		this.mCouponSwicth = swicthText;
	}

	public void setLoading(TextView t) {
		this.mLoading = t;
	}

	public void setPayRecordAdapter(WalletRecordAdapter2 prAdapter) {
		this.mPayRecordAdapter = prAdapter;
	}

	public void setaddMoreText(TextView t) {
		this.maddMore = t;
	}

	public void setfinishText(TextView t) {
		this.mfinishText = t;
	}
	private class CouponItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> m, View v, int p, long l) {
			// With no records, every tap lands on a footer and is ignored.
			if(mPayRecordAdapter.getRecords().size()>0){
				// Footers follow the records, so positions at or past the record count are footer
				// taps; with 3 records, position 3 is the loading row and position 4 is the bottom
				// bar.
				if(p >= mPayRecordAdapter.getRecords().size()){
					return;
				}
				PayType item = (PayType) mPayRecordAdapter.getRecords().get(p);
				// Toggling rather than always setting lets a second tap on the checked record
				// uncheck it.
				item.setChecked(!item.isChecked());
				for (int i = 0; i < mPayRecordAdapter.getRecords().size(); i++) {
					if(i != p){
						((PayType)mPayRecordAdapter.getRecords().get(i)).setChecked(false);
					}
				}
				// Redraws the rows so the new checked states show.
				mPayRecordAdapter.notifyDataSetChanged();
			}
		}
	}
}
