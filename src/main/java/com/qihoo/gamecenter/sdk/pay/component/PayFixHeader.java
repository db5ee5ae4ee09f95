/*
 * Builds the fixed header of a payment screen: a row with the amount to pay, a struck-through
 * original price and a tip icon, an optional scrolling notice taken from Intent extras, and a
 * nested PopupHeadInfoView holding a voucher row and a balance checkbox view.
 * initialize(orientation) must run first; it clears the children and builds the vertical (65281)
 * or horizontal layout, creating mMoney, mDeleteMoney, iconTip and mHeadInfoView, which the other
 * methods null-check and otherwise skip. showPayInfo then subtracts the selected coupon and
 * checked balance from the money, writes the result to mMoney, stores it in mPayAmount and passes
 * the status down to PopupHeadInfoView.showInfo. Listener setters forward to the nested views, and
 * the pay-amount listener hangs on mMoney, so it also has to be set after initialize.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;

import java.util.HashMap;

/**
 * Header view used as a PayViewInitializer; its content only exists after initialize(int), and
 * rebuilding through initialize replaces every child view and the fields that point to them.
 */
public class PayFixHeader extends LinearLayout implements View.OnClickListener, PayViewInitializer {
    
    /**
     * Second header row with the voucher text and the balance view; both are created in
     * initialize, and until then most getters return 0 or false and most setters do nothing
     * because the fields are null.
     */
    private class PopupHeadInfoView extends LinearLayout {
        
        private static final String TAG = "PopupHeadInfoView";
        
        /**
         * HTML template whose first placeholder receives the voucher price divided by 100 in bold
         * blue and the second a grey suffix; it is used only while the voucher row is enabled.
         */
        private static final String VOUCHERS_FORMAT = "用代金券抵消：<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>";
        /**
         * Plain variant for the disabled voucher row; without inline colour markup the text takes
         * its colour from mColorStateListEx, which turns grey when disabled.
         */
        private static final String VOUCHERS_FORMAT_DISABLE = "用代金券抵消：%1$s%2$s";
        
        /**
         * Prompt text shown when no coupon amount applies; it is coloured with mColorStateList.
         */
        private static final String VOUCHERS_FORMAT_SELECT = "请选择一张代金券 >";
        
        private GoldsChangedListener mOnGoldsChangedListener;
        private PayHeaderBalanceView mPayHeaderBalanceView;
        
        private TextView mVouchers;
        
        /**
         * Colours for the prompt text: blue when enabled and not pressed, grey when pressed or
         * disabled.
         */
        private final ColorStateList mColorStateList;
        /**
         * Colours for the voucher amount text: dark in both enabled states and grey when disabled.
         */
        private final ColorStateList mColorStateListEx;
        
        public PopupHeadInfoView(Context context) {
            super(context);
            // A ColorStateList returns the colour of the first state set that matches, so the
            // enabled sets come before the plain disabled set, and the pressed flag separates the
            // two enabled cases.
            mColorStateList = new ColorStateList(new int[][] {
                    new int[] {
                            android.R.attr.state_enabled, -android.R.attr.state_pressed
                    }, new int[] {
                            android.R.attr.state_enabled, android.R.attr.state_pressed
                    }, new int[] {
                            -android.R.attr.state_enabled
                    }
            }, new int[] {
                    0xFF0066CC, // 普通状态
                    0xFF666666, // 按压状态
                    0xFF666666, // 禁用状态
            });
            
            mColorStateListEx = new ColorStateList(new int[][] {
                    new int[] {
                            android.R.attr.state_enabled, -android.R.attr.state_pressed
                    }, new int[] {
                            android.R.attr.state_enabled, android.R.attr.state_pressed
                    }, new int[] {
                            -android.R.attr.state_enabled
                    }
            }, new int[] {
                    0xFF333333, // 普通状态
                    0xFF333333, // 按压状态
                    0xFF666666, // 禁用状态
            });
        }
        
        /**
         * Returns the balance view's amount whether or not its checkbox is checked, with negatives
         * clamped to 0, e.g. -1 gives 0; with no balance view it returns 0.
         */
        public long get360Golds() {
            if (mPayHeaderBalanceView == null) {
                return 0;
            }
            
            long goldPrice = mPayHeaderBalanceView.getAmount();
            return goldPrice >= 0 ? goldPrice : 0;
        }
        
        public boolean get360GoldsCheck() {
            if (mPayHeaderBalanceView == null) {
                return false;
            }
            return mPayHeaderBalanceView.isChecked();
        }
        
        /**
         * Unlike get360Golds, this counts the amount only while the checkbox is checked and does
         * not clamp negatives; showPayInfo filters the result through isValid360Golds.
         */
        public long getSelected360Golds() {
            if (mPayHeaderBalanceView != null && mPayHeaderBalanceView.isChecked()) {
                return mPayHeaderBalanceView.getAmount();
            }
            return 0L;
        }
        
        /**
         * Creates the voucher text and the balance view, wires the balance callbacks to
         * mOnGoldsChangedListener, then adds both children in an order that depends on the
         * orientation value: 65282 puts them side by side, any other value stacks the voucher row
         * above the balance view.
         */
        public void initialize(final int parentViewOrientation) {
            mVouchers = new TextView(PayFixHeader.this.getContext());
            mVouchers.setSingleLine();
            mVouchers.setEllipsize(TruncateAt.MIDDLE);
            mVouchers.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 16));
            mVouchers.setTextColor(0xFF333333);
            // Width is capped at 12 ems only in the side-by-side layout, where the voucher text
            // shares the row with the weighted balance view.
            if (parentViewOrientation == 65282)
                mVouchers.setMaxEms(12);
            
            // Takes the activity and intent from the enclosing PayFixHeader, which the outer
            // constructor stores before any layout is built.
            mPayHeaderBalanceView = new PayHeaderBalanceView(mContainer,mIntent,true);
            mPayHeaderBalanceView.setBalanceLable(StringResources.getString(StringResources.StringKey.qib_balance_label));
            LayoutParams payBalanceLayout = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            payBalanceLayout.gravity = Gravity.CENTER_VERTICAL;
            mPayHeaderBalanceView.setLayoutParams(payBalanceLayout);
            // Every finished balance query notifies the golds listener so that the owner can
            // recompute the price shown in the header.
            mPayHeaderBalanceView.setOnQueryListener(new PayHeaderBalanceView.BalanceQueryListener() {
                
                @Override
                public void onQueryResult(String object, long amount, boolean isRefresh, String... objects) {
                    if (null != mOnGoldsChangedListener) {
                        SdkLogger.logDebug(TAG, "onComplete");
                        mOnGoldsChangedListener.onGoldsChanged();
                    }
                }
                
                @Override
                public void onQueryStart() {
                    
                }
            });
            
            // A checkbox click notifies the golds listener and reports a selected or unselected
            // stat event; when no listener is set, nothing is reported.
            mPayHeaderBalanceView.setCheckclickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (null != mOnGoldsChangedListener) {
                    	SdkLogger.logDebug(TAG, "checkbox onClick");
                        mOnGoldsChangedListener.onGoldsChanged();
                        
                        // get360GoldsCheck is read inside the click handler, so both stat names
                        // describe the checkbox state as it is after the click.
                        String qibStat = get360GoldsCheck() ? "360sdk_360bi_pay_selected"
                                : "360sdk_360bi_pay_unselected";
                        String payStat = get360GoldsCheck() ? "360sdk_pay_360bi_selected"
                                : "360sdk_pay_360bi_unselected";
                        SdkLogger.logDebug(TAG, "[stat]" + qibStat);
                        StatReporter.reportEvent(getContext(), payStat);
                    }
                }
            });
            
            mPayHeaderBalanceView.show("360bi", false);
            
            // Horizontal mode gives the balance view weight 1 with zero width, so it takes the
            // remaining space and the voucher text keeps its wrapped width at the right.
            if (parentViewOrientation == 65282) {
                this.setOrientation(LinearLayout.HORIZONTAL);
                LayoutParams param = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                param.weight = 1;
                mPayHeaderBalanceView.setLayoutParams(param);
                this.addView(mPayHeaderBalanceView);
                
                LayoutParams param2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                param2.gravity = Gravity.CENTER_VERTICAL;
                mVouchers.setLayoutParams(param2);
                this.addView(mVouchers);
                
            }
            else {
                // Vertical mode stacks the voucher text first and the balance view below it, each
                // with an S_TOP_MARGIN dp top margin.
                this.setOrientation(LinearLayout.VERTICAL);

                LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
                		LayoutParams.WRAP_CONTENT);
                param.topMargin = DeviceUtils.dpToPx(getContext(), S_TOP_MARGIN);
                mVouchers.setLayoutParams(param);
                this.addView(mVouchers);
                
                LayoutParams payBalanceLayout2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                		LayoutParams.WRAP_CONTENT);
                payBalanceLayout2.topMargin = DeviceUtils.dpToPx(getContext(), S_TOP_MARGIN);
                mPayHeaderBalanceView.setLayoutParams(payBalanceLayout2);
                this.addView(mPayHeaderBalanceView);
            }
        }
        
        /**
         * These visibility checks let showPayInfo decide whether the separator or the whole row
         * should be hidden.
         */
        public boolean is360GoldsShow() {
            return (mPayHeaderBalanceView == null) ? false : (mPayHeaderBalanceView.getVisibility() == View.VISIBLE);
        }
        
        public boolean isVouchersShow() {
            return (mVouchers == null) ? false : (mVouchers.getVisibility() == View.VISIBLE);
        }
        
		/**
		 * Only positive amounts count as a balance discount; 0 and negative values give no
		 * reduction.
		 */
		public boolean isValid360Golds(long amount) {
			return amount > 0;
		}


        
        public void refreshBalance() {
            if (mPayHeaderBalanceView != null) {
                mPayHeaderBalanceView.refreshBalance(false);
            }
        }
        
        /**
         * Stores the raw amount, and the label shows amount/100 with integer division, e.g. 1250
         * shows "12".
         */
        public void set360Golds(long amount) {
            if (mPayHeaderBalanceView == null) {
                return;
            }

            mPayHeaderBalanceView.setAmount(amount);
            long goldAmount = amount/100; 
            mPayHeaderBalanceView.setBalance(String.valueOf(goldAmount));
        }
        
        public void set360GoldsCheck(boolean isChecked) {
            if (mPayHeaderBalanceView == null) {
                return;
            }
            mPayHeaderBalanceView.setChecked(isChecked);
        }
        
        public void setOnClickVouchersListener(final OnClickListener listener) {
            if (mVouchers == null || listener == null) {
                return;
            }
            
            mVouchers.setOnClickListener(listener);
        }
        
        public void setOnGoldsChangedListener(final GoldsChangedListener listener) {
            mOnGoldsChangedListener = listener;
        }
        
		/**
		 * Chooses among three states: with a zero balance the view is hidden when isHide360Golds
		 * is set, otherwise the checkbox and balance are disabled while the refresh button follows
		 * is360Enabled; when noNeedGolds is set everything is disabled; in all other cases
		 * everything follows is360Enabled.
		 */
		public void show360GoldsInfo(boolean is360Enabled,boolean isHide360Golds,boolean noNeedGolds) {
            
            if (mPayHeaderBalanceView == null) {
                return;
            }
            
			// get360Golds clamps negatives to 0, so a negative balance also takes this
			// zero-balance branch.
			if (get360Golds() == 0L) {
				if(isHide360Golds)
					mPayHeaderBalanceView.setVisibility(View.GONE);
				else{
					mPayHeaderBalanceView.enabledCheckbox(false);
					mPayHeaderBalanceView.enabledBalance(false);
					mPayHeaderBalanceView.enabledRefreshBtn(is360Enabled);
				}

			} else if (noNeedGolds) {
				mPayHeaderBalanceView.enabledAll(false);
			} else {
				mPayHeaderBalanceView.enabledAll(is360Enabled);
			}
        }
        
        /**
         * Maps the coupon status to a visibility, a price and a text: an empty status counts as
         * COUPON_HAS, which zeroes couponAmount and shows the prompt; COUPON_HAS_SELECT caps the
         * price at the order amount; COUPON_NO hides the row; any other status shows couponAmount
         * unchanged.
         */
        public void showCouponInfo(long amount, boolean isEnabled, String couponStatus,long couponAmount) {
            if (mVouchers == null) {
                return;
            }
            
            if (TextUtils.isEmpty(couponStatus)) {
            	couponStatus = APayContainer.COUPON_HAS;
            }
            
            boolean isShowVouchers = true;
            long vouchersPrice = 0;
            if(couponStatus.compareToIgnoreCase(APayContainer.COUPON_HAS) == 0)
            	couponAmount = 0L;
            else if(couponStatus.compareToIgnoreCase(APayContainer.COUPON_HAS_SELECT) == 0){
            	// The voucher cannot show more than the order, e.g. couponAmount 5000 with amount
            	// 3000 shows 30.
            	vouchersPrice = couponAmount > amount ? amount : couponAmount; 
            }
            else if(couponStatus.compareToIgnoreCase(APayContainer.COUPON_NO) == 0){
            	isShowVouchers = false;
            	vouchersPrice = 0L;
            	couponAmount = 0L;
            }
            else{
            	vouchersPrice = couponAmount;
            }
            
            if (!isShowVouchers) {
                mVouchers.setVisibility(View.GONE);
            }
            else {
                mVouchers.setVisibility(View.VISIBLE);
                
                // The decision uses couponAmount after the status rules above, so COUPON_HAS
                // always reaches the prompt branch even when a coupon amount was passed in.
                if (couponAmount > 0) { 
                    mVouchers.setTextColor(mColorStateListEx);
                    if (isEnabled) {
                        // Integer division drops the fraction, e.g. a vouchersPrice of 2999 is
                        // shown as 29.
                        mVouchers.setText(Html.fromHtml(String.format(VOUCHERS_FORMAT, String
                        		.valueOf(vouchersPrice/100), "元 >>")));
                    }
                    else {
                        mVouchers.setText(String.format(VOUCHERS_FORMAT_DISABLE,
                                String.valueOf(vouchersPrice/100), "元 >>"));
                    }
                }
                else {
                    mVouchers.setTextColor(mColorStateList);
                    mVouchers.setText(VOUCHERS_FORMAT_SELECT);
                }
                // The enabled flag drives both the colour state lists and whether the click
                // listener can fire.
                mVouchers.setEnabled(isEnabled);
            }
        }
        
		/**
		 * Shows the voucher and balance rows only when PayUtilsHelper.isInvalidAmount rejects the
		 * amount as invalid is false; otherwise both child views are hidden.
		 */
		public void showInfo(long amount, boolean isEnabledVoucher,
				boolean is360Enabled, String couponStatus, long couponAmount,boolean isHide360Golds,boolean noNeedGolds) {
			SdkLogger.logVerbose("jw", "+++++amount:" + amount);
            if (!PayUtilsHelper.isInvalidAmount(amount)) {
            	showCouponInfo(amount, isEnabledVoucher, couponStatus,couponAmount);	
            	show360GoldsInfo(is360Enabled,isHide360Golds,noNeedGolds);
            }
            else {
                mVouchers.setVisibility(View.GONE);
                mPayHeaderBalanceView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Callback fired when the balance query finishes or the balance checkbox is clicked; the owner
     * is expected to call showPayInfo again with fresh values.
     */
    public interface GoldsChangedListener {
        abstract void onGoldsChanged();
    }

    /**
     * HTML template: the first placeholder receives the payable amount in large bold orange, the
     * second the grey currency suffix.
     */
    private static final String AMOUNT_FORMAT = "实付金额：<big><big><b><font color='#fb6a00'>%1$s</font></b></big></big><font color='#666666'>%2$s</font>";
    
    /**
     * Spacing in dp, converted with DeviceUtils.dpToPx wherever it is used.
     */
    private static final int S_TOP_MARGIN = 12;
    
    
    /**
     * 65281 selects the vertical layout in initialize; showPayInfo also reads it to choose between
     * hiding mVLine and hiding the whole head view, and showTip passes it to the dialog.
     */
    private int mOrientation = 65281;
    private TextView mMoney , mDeleteMoney;
    /**
     * Last payable amount computed by showPayInfo, already divided by 100; getmPayAmount and the
     * pay-amount TextWatcher read it.
     */
    private double mPayAmount;
    private PopupHeadInfoView mHeadInfoView;
    private ViewActionListener mPaysBtnListener;
    private ImageView iconTip;
    /**
     * Separator that only the vertical layout creates; in the horizontal layout it stays null,
     * hence the null checks before it is hidden.
     */
    private View mVLine = null;
    
    private ResourceLoader mResLoader;
    private Intent mIntent;
    private Activity mContainer;
    private String TAG = "PayFixHeader";
    /**
     * Vertical orientation stacks the optional marquee, the content block and, in the horizontal
     * layout, the divider below it.
     */
    public PayFixHeader(final Context context,Intent intent,Activity container) {
        super(context);
        mResLoader = ResourceLoader.getInstance(context);
        this.setOrientation(LinearLayout.VERTICAL);
        mIntent = intent;
        mContainer = container;
    }


   /**
    * 滚动文字
    * @param url  文字按钮链接
    * @param text 文字
    */
	private View getMarquee(final Context context,final String url,final String text) {
		// Returns null for empty text or a null context; both callers check the text first, so
		// addView never receives this null.
		if (TextUtils.isEmpty(text) || context == null) 
			return null;
		// The show stat is reported each time the marquee row is built, that is on every
		// initialize that has marquee text.
		StatReporter.reportEvent(context, "360sdk_pay_report_show",
				StatReporter.buildParamsMap(new String[] { "url", "text" },
						new String[] { url, text }));
		LinearLayout.LayoutParams lp = null;

		// 外层
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(context, 35));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setLayoutParams(lp);
		ResourceLoader.getInstance(context).setViewBackground(relativeLayout,
				-1073741637);

		// ...图片
		RelativeLayout.LayoutParams clayoutParams = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(context, 17), DeviceUtils.dpToPx(context,
						17));
		clayoutParams.leftMargin = DeviceUtils.dpToPx(context, 10);
		clayoutParams.topMargin = DeviceUtils.dpToPx(context, 10);
		clayoutParams.bottomMargin = DeviceUtils.dpToPx(context, 8);
		ImageView view = new ImageView(context);
		// The fixed id 1 lets the scrolling text be placed RIGHT_OF the image in the same
		// RelativeLayout.
		view.setId(1);
		view.setLayoutParams(clayoutParams);
		ResourceLoader.getInstance(context)
				.setViewBackground(view, 1073742010);
		relativeLayout.addView(view);

		// 自定义文字滚动
		clayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		clayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		clayoutParams.addRule(RelativeLayout.RIGHT_OF, 1);
		clayoutParams.rightMargin = DeviceUtils.dpToPx(context, 10);
		// This margin is in raw pixels, while the other margins here are converted from dp.
		clayoutParams.leftMargin = 5;

		PayFixHeaderMarqueeView textView = new PayFixHeaderMarqueeView(context);
		// Orange underlined link styling is applied only when a URL exists; the click handler
		// likewise does nothing without a URL.
		if (!TextUtils.isEmpty(url)) {
			TextPaint paint = textView.getPaint();
			paint.setColor(0xFFFF6C00);
			paint.setFlags(TextPaint.ANTI_ALIAS_FLAG | TextPaint.UNDERLINE_TEXT_FLAG);
		}
		textView.setLayoutParams(clayoutParams);
		SdkLogger.logDebug("TEST", "Create TextView");
		textView.setText(text);
		// Marquee ellipsizing scrolls only for single-line text that can take focus, so the
		// single-line and focus settings below go together; a repeat limit of -1 scrolls without
		// end.
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setMarqueeRepeatLimit(-1);
		textView.setSingleLine(true);
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		SdkLogger.logDebug(TAG, "marquee  focusable:"+textView.isFocusable(),",isFocused:",
				textView.isFocused());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 13));
		textView.setTextColor(0xFFFF6C00);
		relativeLayout.addView(textView);

		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!TextUtils.isEmpty(url)) {

					HashMap<String, String> params = StatReporter
							.buildParamsMap(new String[] { "url", "text" },
									new String[] { url, text });
					StatReporter.reportEvent(context,
							"360sdk_pay_report_click", params);
					// A click reports a stat and then opens the URL through ActivityLauncher with
					// an empty Intent and a fixed source tag.
					Intent intent = new Intent();
					ActivityLauncher
							.launch(context,intent, url, "shouyintaigonggao");
				}
			}
		});
		
		return relativeLayout;
	}
    
    /**
     * Horizontal layout on a white background: optional marquee, then a block holding the money
     * line and a side-by-side PopupHeadInfoView (65282), then a 2-pixel grey divider added to this
     * view after the block.
     */
    protected void buildHorizontalLayout() {
        final Context context = getContext();
        if (context == null || mResLoader == null) {
            return;
        }
        
        this.setBackgroundColor(0xFFFFFFFF);
        
        final int topMarginSize = DeviceUtils.dpToPx(getContext(), S_TOP_MARGIN);
        
        LinearLayout lineView = new LinearLayout(getContext());
        LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lineView.setOrientation(VERTICAL);
        lineView.setBackgroundColor(0xFFFFFFFF);
        
        //加入滚动消息
        String marqueeText = mIntent.getStringExtra("marquee_text");
        // The marquee is added to this view before lineView, so it sits above the price.
        if(!TextUtils.isEmpty(marqueeText)){
        	this.addView(getMarquee(getContext(), mIntent.getStringExtra("marquee_url"), marqueeText));
        }
        
        this.addView(lineView);
        lineView.setPadding(DeviceUtils.dpToPx(getContext(), 1), 0, DeviceUtils.dpToPx(getContext(),
                1), 0);
        
        lineView.addView(createMoneyLine());
        
        LayoutParams lineLayout2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lineLayout2.topMargin = topMarginSize;
        
        mHeadInfoView = new PopupHeadInfoView(getContext());
        mHeadInfoView.initialize(65282);
        mHeadInfoView.setLayoutParams(lineLayout2);
        lineView.addView(mHeadInfoView);
        
        lineLayout2 = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
        lineLayout2.topMargin = topMarginSize;
        View divider = new View(getContext());
        divider.setLayoutParams(lineLayout2);
        divider.setBackgroundColor(0xFFCCCCCC);
        this.addView(divider);
    }
    
    /**
     * Vertical layout: the grey background with 1 pixel of bottom padding leaves a grey line under
     * the white content block, which holds the money line, the mVLine separator and a stacked
     * PopupHeadInfoView (65281).
     */
    protected void buildVerticalLayout() {
        final Context context = getContext();
        if (context == null || mResLoader == null) {
            return;
        }
        
        this.setBackgroundColor(0xFFDDDDDD);
        
        final int topMarginSize = DeviceUtils.dpToPx(getContext(), S_TOP_MARGIN);
        
        LinearLayout lineView = new LinearLayout(getContext());
        LayoutParams lineLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        lineView.setOrientation(VERTICAL);
        lineView.setBackgroundColor(0xFFFFFFFF);
        this.setPadding(0, 0, 0, 1);
        //滚动文字
        String marqueeText = mIntent.getStringExtra("marquee_text");
        if(!TextUtils.isEmpty(marqueeText)){
        	this.addView(getMarquee(getContext(), mIntent.getStringExtra("marquee_url"), marqueeText));
        }
        
        this.addView(lineView);
        // Extra left and bottom padding of S_TOP_MARGIN dp plus 6 px frames the content; the right
        // side gets no padding.
        lineView.setPadding(topMarginSize + 6, topMarginSize, 0,
        		topMarginSize + 6);
        
        lineView.addView(createMoneyLine());
        mVLine = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        params.topMargin = topMarginSize;
        mVLine.setLayoutParams(params);
        mVLine.setBackgroundColor(0xFFDDDDDD);
        lineView.addView(mVLine);
        LayoutParams lineLayout2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        mHeadInfoView = new PopupHeadInfoView(getContext());
        mHeadInfoView.initialize(65281);
        mHeadInfoView.setLayoutParams(lineLayout2);
        lineView.addView(mHeadInfoView);
    }
    
    /**
     * 创建总价视图
     */
    protected View createMoneyLine() {
        // Rebuilds mMoney, mDeleteMoney and iconTip each time it runs, so after a rebuild the
        // fields always point at the latest row; it returns null without a context.
        final Context context = getContext();
        if (context == null) {
            return null;
        }

        // 外层
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(context, 35));
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(lp);
        
        //文字
        RelativeLayout.LayoutParams clayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        clayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mMoney = new TextView(context);
        // Id 10001 lets mDeleteMoney be placed RIGHT_OF the amount text.
        mMoney.setId(10001);
        mMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16));
        mMoney.setLayoutParams(clayoutParams);
        mMoney.setTextColor(0xFF333333);
        relativeLayout.addView(mMoney);
        
        //删除线
        clayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        clayoutParams.leftMargin = DeviceUtils.dpToPx(context, 10);
        clayoutParams.bottomMargin = DeviceUtils.dpToPx(context, 5);
        clayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clayoutParams.addRule(RelativeLayout.RIGHT_OF, 10001);
        mDeleteMoney = new TextView(context);
        mDeleteMoney.setLayoutParams(clayoutParams);
        mDeleteMoney.setTextColor(0xFF999999);
        mDeleteMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 13));
        // Adds the strike-through flag while keeping the flags the paint already has.
        mDeleteMoney.setPaintFlags(mDeleteMoney.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        relativeLayout.addView(mDeleteMoney);
        
        //提示
        this.iconTip = new ImageView(context);
        int iconSize = DeviceUtils.dpToPx(context, 16);
        clayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        clayoutParams.bottomMargin = DeviceUtils.dpToPx(context, 8);
        clayoutParams.rightMargin = DeviceUtils.dpToPx(context, 15);
        clayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        clayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconTip.setLayoutParams(clayoutParams);
        
        this.iconTip.setScaleType(ScaleType.FIT_XY);
        mResLoader.setImageStateDrawables(iconTip,
                1073741960, 1073741961,
                1073741961);
        // Tapping the tip icon opens the usage dialog from showTip.
        iconTip.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showTip();
            }
        });
        relativeLayout.addView(iconTip);
        
        return relativeLayout;
    }
    
    public boolean get360GoldsCheck() {
        if (mHeadInfoView == null) {
            return false;
        }
        return mHeadInfoView.get360GoldsCheck();
    }
    
    /**
     * Returns the clamped balance amount whether or not the checkbox is checked, so showPayInfo's
     * tip rule depends on the balance itself, not on the selection.
     */
    public long get360GoldsCheckAmount() {
        if (mHeadInfoView == null) {
            return 0L;
        }
        
        return mHeadInfoView.get360Golds();
    }
    
    
    public double getmPayAmount() {
		return mPayAmount;
	}

    @Override
    public void initialize(int orientation) {
        Context context = PayFixHeader.this.getContext();
        if (context == null || mResLoader == null) {
            return;
        }
        
        PayFixHeader.this.removeAllViews();
        
        mOrientation = orientation;
        if (mOrientation == 65281) {
            buildVerticalLayout();
        }
        else {
            buildHorizontalLayout();
        }
        
    }
    
    @Override
    public void onClick(View arg0) {
    }
    
    public void set360Golds(long golds) {
        if (mHeadInfoView == null) {
            return;
        }
        mHeadInfoView.set360Golds(golds);
    }
    
    public void set360GoldsCheck(boolean isChecked) {
        if (mHeadInfoView == null) {
            return;
        }
        mHeadInfoView.set360GoldsCheck(isChecked);
    }
    
    public void setOnClickVouchersListener(final OnClickListener listener) {
        if (mHeadInfoView != null && listener != null) {
            mHeadInfoView.setOnClickVouchersListener(listener);
        }
    }
    
    public void bindPaysBtnListener(ViewActionListener listener) {
        mPaysBtnListener = listener;
    }
    
    /**
     * Must be called after initialize, since it returns when mMoney is null; the listener fires
     * after each text change of mMoney with the current mPayAmount.
     */
    public void setOnCurrentPayAmountChangeListsener(final PayAmountListener listsener) {
    	if (mMoney == null){
    		return;
    	}
    	
    	mMoney.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				listsener.currentPayAmountChanged(getmPayAmount());
			}
		});
    }
    
    public void setOnGoldsChangedListener(final GoldsChangedListener listener) {
        if (mHeadInfoView != null) {
            mHeadInfoView.setOnGoldsChangedListener(listener);
        }
    }
    
    /**
     * 更新价格文本显示
     *
     * @param money
     *            应该支付的总金额
     */
    public void showPayInfo(final long money, boolean isShowCoupon, boolean isEnabledCoupon,
            boolean isEnabled360Golds, String couponStatus,
            long couponAmount,boolean isHide360Golds, boolean isFromCouponMarket) {
        
        // Before initialize these views are null and the call returns without changing anything.
        if (mHeadInfoView == null || mDeleteMoney==null || mMoney == null) {
            return;
        }
        
        // The balance discount applies only when the checkbox is checked and the amount is
        // positive; otherwise it is 0.
        long youhui = mHeadInfoView.isValid360Golds(mHeadInfoView.getSelected360Golds()) ? mHeadInfoView
                .getSelected360Golds() : 0;
        
        boolean isHide = false;
        
        long selectCouponPrice = 0L;
	    // The coupon counts toward the discount when the status is neither empty, COUPON_HAS nor
	    // COUPON_NO, as the voucher row treats an empty status as COUPON_HAS.
	    if(!TextUtils.isEmpty(couponStatus) && 
	    	(couponStatus.compareToIgnoreCase(APayContainer.COUPON_HAS) != 0 && 
	    	couponStatus.compareToIgnoreCase(APayContainer.COUPON_NO) != 0)) {
	    	selectCouponPrice = couponAmount; 
	    }
        
	    // The tip icon is hidden for recharge intents or when both the coupon and the balance are
	    // enabled; otherwise it is shown unless there are no coupons and the balance is zero.
	    if(mIntent.getBooleanExtra("isRecharge", false) == true ||
			(isEnabledCoupon && isEnabled360Golds)){
		    	iconTip.setVisibility(View.GONE);
		}else{
			iconTip.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(couponStatus) && couponStatus.compareToIgnoreCase(APayContainer.COUPON_NO) ==0 &&
				0L == get360GoldsCheckAmount()){
				iconTip.setVisibility(View.GONE);
			}
		}
	    
	    String markerYuan = "元";
	    // The full discount calculation runs only when coupons are shown and the call does not
	    // come from the coupon market; otherwise the plain amount is shown.
	    if (isShowCoupon && !isFromCouponMarket) {
	    
	    	double payAmount = 0;
	    	
	    	long balance = money;
	    	// When the coupon alone covers the price, the balance discount is dropped and isHide
	    	// later disables the balance view, e.g. money 3000 with coupon 5000 gives isHide true
	    	// and youhui 0.
	    	if (selectCouponPrice >= money) {
				isHide = true;
				youhui =0;
			}
	    	
	    	// The struck-through original price appears only when some discount exists, coupon or
	    	// balance is enabled, and the money passes PayUtilsHelper.isInvalidAmount.
	    	if (selectCouponPrice + youhui > 0 && (isEnabledCoupon||isEnabled360Golds) && !PayUtilsHelper.isInvalidAmount(balance)) {
				mDeleteMoney.setVisibility(View.VISIBLE);
				mDeleteMoney.setText("原价："+String.valueOf(money/100)+markerYuan);
				
				// Worked case: money 3000, coupon 1000 and balance 500 leave 1500, shown as 15.0;
				// discounts of 3000 or more set the balance to 0 and payAmount stays 0.
				if (selectCouponPrice + youhui >= balance) {
		    		balance = 0L;
		    	}
		    	else{
		    		balance -= (selectCouponPrice + youhui);
		    		payAmount = Math.round(balance);
                	payAmount = payAmount /100.0;
		    	}
			}else{
				mDeleteMoney.setVisibility(View.GONE);
                payAmount = Math.round(money);
                payAmount = payAmount /100.0;
			}
	    	// mPayAmount is stored before mMoney's text changes, so the TextWatcher from
	    	// setOnCurrentPayAmountChangeListsener reports the new value.
	    	mPayAmount = payAmount;
	    	mMoney.setText(Html.fromHtml(String.format(AMOUNT_FORMAT, String.valueOf(payAmount), markerYuan)));
	    	mHeadInfoView.setVisibility(View.VISIBLE);
	    	// The original money, not the discounted balance, is passed, so showCouponInfo caps a
	    	// selected coupon against the full price.
	    	mHeadInfoView.showInfo(money, isEnabledCoupon, isEnabled360Golds,
	                    couponStatus, couponAmount,isHide360Golds,isHide);
	    
	    	// When neither child row is visible, the vertical layout hides only its separator,
	    	// while the horizontal layout hides the whole head view.
	    	if (!mHeadInfoView.isVouchersShow() && !mHeadInfoView.is360GoldsShow()) {
	            if (mOrientation == 65281) {
	                if (null != mVLine) {
	                    mVLine.setVisibility(View.GONE);
	                }
	            }
	            else {
	                mHeadInfoView.setVisibility(View.GONE);
	            }
	        }
	    }
	    else {
            // Without the coupon view there is no discount: e.g. money 1999 is shown as 19.99, and
            // the head view and separator are hidden.
            mDeleteMoney.setVisibility(View.GONE);
            if (mOrientation == 65281) {
	            if (null != mVLine) {
	                mVLine.setVisibility(View.GONE);
	            }
	        }
            mPayAmount = Math.round(money);
            mPayAmount = mPayAmount /100;
            mMoney.setText(Html.fromHtml(String.format(AMOUNT_FORMAT, String.valueOf(mPayAmount), markerYuan)));
            mHeadInfoView.setVisibility(View.GONE);
        }
        
    }
    
	/**
	 * Builds a dialog in the current orientation with a title, a confirm button and one of two
	 * fixed messages, chosen by CurrentUser.isVerified().
	 */
	private void showTip() {
		PayDialog dialog = new PayDialog(getContext());
		dialog.initialize(mOrientation);
		dialog.setBackgroundRes(-1073741636);
		dialog.setTitle("使用说明");
		dialog.createTextContent("知道了",
				-300544);
		String msg = CurrentUser.isVerified()
				? "\u82e5\u4ee3\u91d1\u5238\u4e3a\u7070\u8272\u4e14\u4e0d\u80fd\u70b9\u51fb\uff0c\u8bf4\u660e\u5f53\u524d\u652f\u4ed8\u65b9\u5f0f\u4e0d\u652f\u6301\u7ec4\u5408\u652f\u4ed8\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f\u3002"
				: "\u82e5\u4ee3\u91d1\u5238\u6216360\u5e01\u4e3a\u7070\u8272\u4e14\u4e0d\u80fd\u70b9\u51fb\uff0c\u8bf4\u660e\u5f53\u524d\u652f\u4ed8\u65b9\u5f0f\u4e0d\u652f\u6301\u7ec4\u5408\u652f\u4ed8\uff0c\u8bf7\u5c1d\u8bd5\u5176\u4ed6\u652f\u4ed8\u65b9\u5f0f\u3002";
		dialog.setMessageWithParams(msg, new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
	}
    

}
