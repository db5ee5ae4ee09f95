/*
 * Builds in code one row of a payment-record list. The row has a summary part with the product
 * name, creation time and payment text, plus an arrow; below it sit a tiled separator, a
 * collapsible part with the order number and status note, and a 1px grey divider. The constructor
 * creates the whole tree once and keeps the text views in fields. updateUi fills those views from
 * a CouponItem, turning amounts in cents into yuan text through intToString. showExpendview and
 * hideExpendview switch the collapsible part and separator together, and isExpended reads that
 * state back.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PayRecordListItemView extends LinearLayout {

    private static final String TAG = "PayRecordListItemView";

    private Context mContext;// 上下文
    private LinearLayout mainLayout; // 主布局
    private ImageView arrowView; // 展开的标识 	
    
    private ResourceLoader loadResource;
    
    private LinearLayout mainRecordLayout;// 第一块布局信息
    private LinearLayout seperatorLayout;  //分割线布局
    private LinearLayout expendLayout;// 可展开布局

    private RelativeLayout relativeLayout1;// 商品说明和时间栏
    private RelativeLayout relativeLayout2;// 支付方式栏
    private RelativeLayout rlInexpendLayout;// 可以展开的布局，内部为订单号和说明
    
    private TextView goodsView; // 商品说明
    private TextView payStatus; // 订单时间
    private TextView payFun; // 支付方式
    private TextView rmb; // 人民币
    private TextView money; // 金额
    private TextView payTime; // 时间
    private TextView orderId; // 订单号
    private TextView orderTip; // 提示
    private TextView explainView; // 订单说明

    /**
     * Children are appended to mainLayout in this order: summary row, separator, collapsible part,
     * divider. Because mainLayout is vertical, the order of the addView calls is the top-to-bottom
     * order on screen.
     */
    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        mContext = context;
        loadResource = ResourceLoader.getInstance(context);
        // 外层布局，预留出边界空间
        mainLayout = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = DeviceUtils.dpToPx(context, 1);
        mainLayout.setLayoutParams(params);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addView(mainLayout);

        LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        relativeParams.topMargin = DeviceUtils.dpToPx(context, 10);
        relativeParams.bottomMargin = DeviceUtils.dpToPx(context, 10);
        
        mainRecordLayout = new LinearLayout(context);
        mainRecordLayout.setLayoutParams(relativeParams);
        mainLayout.addView(mainRecordLayout);
        
        // 显示商品、时间和支付方式
        LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // linearLayout1 wraps its content, so its width comes from its rows. goodsView fixes that
        // width at 200dp. linearlayout2, added after it with MATCH_PARENT, takes the remaining
        // width of mainRecordLayout and centres the arrow in it.
        LinearLayout linearLayout1 = new LinearLayout(context);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);
        linearLayout1.setLayoutParams(params1);
        mainRecordLayout.addView(linearLayout1);
        
        LayoutParams relative1Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout1 = new RelativeLayout(context);
        relativeLayout1.setLayoutParams(relative1Params);
        relativeLayout1.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.addView(relativeLayout1);
        initRelativeLayout1();
        
        LayoutParams relative2Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relative2Params.topMargin = DeviceUtils.dpToPx(context, 5);
        relativeLayout2 = new RelativeLayout(context);
        relativeLayout2.setLayoutParams(relative2Params);
        relativeLayout2.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout1.addView(relativeLayout2);
        initRelativeLayout2();

        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // relativeParams is the same object already given to mainRecordLayout, and the layout
        // reads it later. These margins therefore still apply to the summary row even though they
        // are set after setLayoutParams.
        relativeParams.leftMargin = DeviceUtils.dpToPx(context, 10);
        relativeParams.rightMargin = DeviceUtils.dpToPx(context, 10);
        
        LinearLayout linearlayout2 = new LinearLayout(context);
        linearlayout2.setLayoutParams(params2);
        mainRecordLayout.addView(linearlayout2);
    
        LayoutParams relativeParams1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        relativeParams1.gravity = Gravity.CENTER;
        arrowView = new ImageView(mContext);
        arrowView.setLayoutParams(relativeParams1);
        // Starts with the same arrow drawable that hideExpendview sets; showExpendview replaces it
        // with another one.
        arrowView.setBackgroundDrawable(loadResource.loadDrawable(1073741829));
        linearlayout2.addView(arrowView);        		

        // 分割线
        LayoutParams seperatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        seperatorParams.leftMargin = DeviceUtils.dpToPx(context, 10);
        seperatorParams.rightMargin = DeviceUtils.dpToPx(context, 10);        

        seperatorLayout = new LinearLayout(context);
        seperatorLayout.setLayoutParams(seperatorParams);
        mainLayout.addView(seperatorLayout); 

        LayoutParams relativeParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView singleImage = new ImageView(mContext);
        singleImage.setLayoutParams(relativeParams2);
       	singleImage.setScaleType(ImageView.ScaleType.FIT_XY);
       	
        // Only a BitmapDrawable is tiled in both directions and set as the background. Any other
        // result leaves singleImage with no background, so the separator shows nothing.
        Drawable drawable = loadResource.loadDrawable(1073742130);
        if(drawable instanceof BitmapDrawable){
            BitmapDrawable bitmapdrawable = (BitmapDrawable)drawable;
            bitmapdrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            drawable.setDither(true);
            singleImage.setBackgroundDrawable(drawable);
        }
        seperatorLayout.addView(singleImage); 
       	
        // 可展开的布局
        LayoutParams expendParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        expendParams.topMargin = DeviceUtils.dpToPx(context, 10);
        expendParams.bottomMargin = DeviceUtils.dpToPx(context, 10);
        
        expendLayout = new LinearLayout(context);
        expendLayout.setLayoutParams(expendParams);
        mainLayout.addView(expendLayout);
        
        LayoutParams relativeParams3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeParams3.rightMargin = DeviceUtils.dpToPx(context, 10);
        rlInexpendLayout = new RelativeLayout(context);
        rlInexpendLayout.setLayoutParams(relativeParams3);
        rlInexpendLayout.setGravity(Gravity.CENTER_VERTICAL);
        expendLayout.addView(rlInexpendLayout);
        initExpendLayout();
        
        // Added last, so the 1px line stays at the bottom of the row whether or not the
        // collapsible part is visible.
        LinearLayout dividerLayout = new LinearLayout(context);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        dividerParams.bottomMargin = 1;
        dividerLayout.setLayoutParams(dividerParams);
        dividerLayout.setBackgroundColor(0xffd6d6d6);
        mainLayout.addView(dividerLayout);
        
        SdkLogger.logDebug(TAG, "PayRecordListItemView construction end!");
    }
        
    /**
     * 初始化可展开布局
     */
    private void initExpendLayout() {
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.leftMargin = DeviceUtils.dpToPx(mContext, 10);
        orderTip = new TextView(mContext); 
        // This id is the anchor for the RIGHT_OF and BELOW rules on the other three views in
        // rlInexpendLayout.
        orderTip.setId(PayDelegate.ORDER_TIP_ID.ordinal());
        orderTip.setLayoutParams(params1);
        orderTip.setText(StringResources.getString(StringResources.StringKey.order_account));
        orderTip.setTextColor(0xff4a4847);
        orderTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        rlInexpendLayout.addView(orderTip);
    
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The rule refers to orderTip by id. The rule is resolved at layout time among
        // rlInexpendLayout's own children, so orderTip's id and its place in that parent must stay
        // as they are.
        params2.addRule(RelativeLayout.RIGHT_OF, PayDelegate.ORDER_TIP_ID.ordinal());
        orderId = new TextView(mContext);
        orderId.setId(PayDelegate.ORDER_ID.ordinal());
        orderId.setLayoutParams(params2);
        orderId.setTextColor(0xff4a4847);
        orderId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        orderId.setSingleLine(true);
        rlInexpendLayout.addView(orderId);
        
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params6.addRule(RelativeLayout.BELOW, PayDelegate.ORDER_TIP_ID.ordinal());     
        params6.leftMargin = DeviceUtils.dpToPx(mContext, 10);
        params6.topMargin = DeviceUtils.dpToPx(mContext, 5);
        TextView statusTip = new TextView(mContext); // 提示信息
        // payStatus in relativeLayout1 uses the same id. RelativeLayout resolves rules only among
        // its own children, so the RIGHT_OF rule on explainView below points at this statusTip.
        statusTip.setId(PayDelegate.PAY_STATUS_ID.ordinal());
        statusTip.setLayoutParams(params6);
        statusTip.setTextColor(0xff4a4847);
        statusTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        statusTip.setText(StringResources.getString(StringResources.StringKey.note_tips));
        rlInexpendLayout.addView(statusTip);
        
        // Below orderTip and to the right of statusTip, with MATCH_PARENT width. A long
        // explanation therefore wraps in the space right of the label rather than under it.
        RelativeLayout.LayoutParams params7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
       	params7.addRule(RelativeLayout.BELOW, PayDelegate.ORDER_TIP_ID.ordinal());
       	params7.addRule(RelativeLayout.RIGHT_OF, PayDelegate.PAY_STATUS_ID.ordinal());
       	params7.topMargin = DeviceUtils.dpToPx(mContext, 5);
        explainView = new TextView(mContext); // 订单说明
        explainView.setLayoutParams(params7);
        explainView.setTextColor(0xff4a4847);
        explainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        rlInexpendLayout.addView(explainView);
    }

    /**
     * 初始布局1
     */
    private void initRelativeLayout1() {
        // The fixed 200dp width stops a long product name from running into the right-aligned
        // time. A longer name wraps inside that width.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 200), LayoutParams.WRAP_CONTENT);
        goodsView = new TextView(mContext);
        goodsView.setLayoutParams(params1);
        goodsView.setTextColor(0xff4a4847);
        goodsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        relativeLayout1.addView(goodsView);
        
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pinned to the right edge, 10dp in. It is kept to one line so the date-time string set by
        // updateUi is not split.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        params2.rightMargin = DeviceUtils.dpToPx(mContext, 10);
        payStatus = new TextView(mContext);
        payStatus.setId(PayDelegate.PAY_STATUS_ID.ordinal());
        payStatus.setLayoutParams(params2);
        payStatus.setTextColor(0xffafafaf);
        payStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        payStatus.setSingleLine(true);
        relativeLayout1.addView(payStatus);
    }

	/**
	 * 初始布局2
	 */
	private void initRelativeLayout2() {
		// Holds the HTML-coloured payment text built in updateUi. It is single-line, so long
		// mixed-payment text stays on one line.
		RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		payFun = new TextView(mContext);
		payFun.setId(PayDelegate.PAY_FUN_ID.ordinal());
		payFun.setLayoutParams(params6);
		payFun.setSingleLine(true);
		payFun.setTextColor(0xff4a4847);
		payFun.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
		relativeLayout2.addView(payFun);
	}

	// 以分为单位的金额转为元，整数时去掉小数部分
	private String intToString(int money){
		String mReal = String.valueOf(money / 100.0);
		SdkLogger.logDebug(TAG, "mReal = ", mReal);
		// The cut happens only when the text ends in ".0", and it drops everything from the first
		// dot on. A value such as "12.5" is returned as it is.
		if(mReal.endsWith(".0")){
			mReal = mReal.substring(0,mReal.indexOf("."));
		}
		return mReal;
	}
    
    /**
     * Hides the collapsible part and separator together, puts back the collapsed arrow and removes
     * the row background. The visibility set here is what isExpended reports.
     */
    public void hideExpendview() {
        expendLayout.setVisibility(View.GONE);
        seperatorLayout.setVisibility(View.GONE);
        arrowView.setBackgroundDrawable(loadResource.loadDrawable(1073741829));
        mainLayout.setBackgroundDrawable(null);
    }

	/**
	 * State comes from expendLayout's visibility, not from a flag. A new view starts VISIBLE, so
	 * this returns true until hideExpendview is first called.
	 */
	public boolean isExpended() {
		return expendLayout.getVisibility() == View.VISIBLE;
	}
    
    /**
     * The record is used only to reset goodsView to the normal colour when it has been clicked.
     * That undoes the orange that updateUi gives new records. All text is still set by updateUi.
     */
    public void showExpendview(CouponItem record) {
        expendLayout.setVisibility(View.VISIBLE);
        seperatorLayout.setVisibility(View.VISIBLE);
        arrowView.setBackgroundDrawable(loadResource.loadDrawable(1073741832));
        mainLayout.setBackgroundDrawable(loadResource.loadDrawable(-1073741558));
        if (record.isClicked()) {
            goodsView.setTextColor(0xff4a4847);
        }
        SdkLogger.logDebug(TAG, "showExpendview end!");
    }

    /**
     * In each template, %1$s is the payment type name and later arguments are yuan strings from
     * intToString. updateUi passes the formatted result through Html.fromHtml, so each font tag
     * colours its own part: names grey, amounts orange.
     */
    private String SUCCESS = "<font color='#afafaf'>%1$s</font> <font color='#39ad33'>%2$s</font>";
    private String FAILURE = "<font color='#afafaf'>%1$s</font> <font color='#ff6600'>%2$s</font>";
    private String NORMALPAY = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>";
    private String MULTPLEYPAYQCOIN = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>360币支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";
    private String MULTPLEYPAYCOUPON = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";
    private String MULTPLEYPAYALL = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>360币支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%4$s</font><font color='#4a4847'>元</font>";
    private String MULTPLEYPAYCOINCOUPON = "<font color='#4a4847'>%1$s</font><font color='#ff6600'>%2$s</font><font color='#4a4847'>元</font>,<font color='#4a4847'>代金券支付</font><font color='#ff6600'>%3$s</font><font color='#4a4847'>元</font>";
    /**
     * 界面更新,根据新的消费记录
     *
     * @param record 待更新的消费记录
     * @param timestamp 晚于此时间的记录以高亮颜色显示
     */
    @SuppressWarnings("deprecation")
	public void updateUi(CouponItem record, long timestamp) {    	
    	// A new formatter is made on each call, using the default locale and the device time zone.
    	// getCreatedTime is treated as epoch milliseconds by Date.
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    	String df = sdf.format(new Date(record.getCreatedTime()));
    	payStatus.setText(df);
    	// Only records created strictly after timestamp get the orange product name. A record with
    	// an equal time is shown in the normal colour.
    	if(record.getCreatedTime() > timestamp){
        	goodsView.setTextColor(0xffff6600);
        	SdkLogger.logDebug(TAG,"Color click=",record.isClicked());
        } else {
        	goodsView.setTextColor(0xff4a4847);
        	SdkLogger.logDebug(TAG,"Black click=",record.isClicked());
        }
        orderId.setText(record.getId());
       	goodsView.setText(record.getProductName());
        // The template is chosen by which of the two extra amounts (getQcoinAmount,
        // getCouponAmount) is above zero. Every amount shown is first converted from cents with
        // intToString.
        if(record.getQcoinAmount() > 0){
        	if(record.getCouponAmount() > 0){
        		// When the two extra amounts add up to the whole amount, only two figures are
        		// shown. For example, amount 1000, coupon 300 and coin 700 shows "7" after the
        		// type name and "3" as coupon.
        		if(record.getAmount() == record.getCouponAmount() + record.getQcoinAmount()){
        			payFun.setText(Html.fromHtml(String.format(MULTPLEYPAYCOINCOUPON, record.getPayTypeName(),intToString(record.getAmount() - record.getCouponAmount()), intToString(record.getCouponAmount()))));
        		}else{
        			// Otherwise all three parts are shown. For example, amount 1000, coin 200 and
        			// coupon 300 shows 5 for the type name, 2 for coin and 3 for coupon.
        			payFun.setText(Html.fromHtml(String.format(MULTPLEYPAYALL, record.getPayTypeName(),intToString(record.getAmount() - record.getCouponAmount()-record.getQcoinAmount()), intToString(record.getQcoinAmount()), intToString(record.getCouponAmount()))));
        		}
        	}else{
        		// Coin only: for example, amount 1000 and coin 400 shows 6 for the type name and 4
        		// for coin.
        		payFun.setText(Html.fromHtml(String.format(MULTPLEYPAYQCOIN, record.getPayTypeName(),intToString(record.getAmount() - record.getQcoinAmount()), intToString(record.getQcoinAmount()))));
        	}
        }else{
        	// A coupon with no coin gets the split text only when the type name is not the
        	// coupon-payment label itself. With that label, or with no coupon, the whole amount is
        	// shown, for example 1000 as "10".
        	if(record.getCouponAmount() > 0 && !record.getPayTypeName().equals("代金券支付")){
        		payFun.setText(Html.fromHtml(String.format(MULTPLEYPAYCOUPON, record.getPayTypeName(), intToString(record.getAmount() - record.getCouponAmount()), intToString(record.getCouponAmount()))));
        	}else{
        		payFun.setText(Html.fromHtml(String.format(NORMALPAY, record.getPayTypeName(), intToString(record.getAmount()))));
        	}
        }
        String explain = record.getStatusText();
        // For status 1053, the amount minus the coupon is appended in yuan with a fixed suffix.
        // For example, amount 1000 and coupon 300 appends "7" followed by that suffix.
        if(record.getStatus() == 1053) {
        	explain += intToString(record.getAmount() - record.getCouponAmount()) + "元转为360币余额";        	        	
        }
        // A full-width period is added unless the text already ends in a full-width period, an
        // ASCII period or a full-width exclamation mark. For example, "失败" becomes "失败。" and "成功。"
        // is left as it is.
        if(!explain.endsWith("。") && !explain.endsWith(".") && !explain.endsWith("！")){
        	explain += "。";
        }
        explainView.setText(explain);
        SdkLogger.logDebug(TAG, "updateUi end!, record Id : ", record.getId());
    }
}
