/*
 * Shows an "order submitted" panel: a scrollable, padded column holding a title row with an icon,
 * an order-number row and a tip line. The view starts hidden. initialize builds the layout,
 * setChangeUi fills in the order number and saves the pay type and amount to preferences, and
 * showContentView and hideContentView toggle visibility. initialize must run before setChangeUi,
 * because the order row and its text view are created there.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;

public class SubmitedOrderView extends APayWidget{

    private static final String TAG = "SubmitedOrderView";
    private LinearLayout mPaySuccessView;
    /**
     * Kept as a field so setChangeUi can hide the whole order row when there is no id.
     */
    private LinearLayout mPayOrderLayout;
    private LinearLayout mSetLimitLayout;
    private LinearLayout mGuideSetPwdLayout;

    // 订单号
    private TextView mPayOrderId;
    /**
     * Orientation given to initialize; it is only compared with 65282 to choose the side padding.
     */
    private int mOrientation;
    private Intent mIntent;
    private Activity mContainer;
    
    /**
     * Private, so it is reached only through the public constructor, which makes every instance
     * carry an Activity and an Intent.
     */
    private SubmitedOrderView(Context context) {
        super(context);
    }
    
    public SubmitedOrderView(Activity context, Intent intent) {
        this(context);
        this.mIntent = intent;
        this.mContainer = context;
    }

    /**
     * Adds into mPaySuccessView, so initSubmitedOrderView must create that view first.
     */
    private void initContetView() {
        LinearLayout mInnerLayout = new LinearLayout(mContainer);
        // Zero height with weight 1 makes this column take the remaining height of its vertical
        // parent.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        mInnerLayout.setLayoutParams(lp1);
        mInnerLayout.setOrientation(LinearLayout.VERTICAL);
        mPaySuccessView.addView(mInnerLayout);
        // 标题布局
        LinearLayout mTitleLayout = new LinearLayout(mContainer);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleLayout.setLayoutParams(lp2);
        mTitleLayout.setGravity(Gravity.CENTER_VERTICAL);
        mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
        mInnerLayout.addView(mTitleLayout);

        // 提交展示标题logo
        ImageView mImage = new ImageView(mContainer);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 25), DeviceUtils
                .dpToPx(mContainer, 25));
        mImage.setLayoutParams(lp3);
        mImage.setScaleType(ScaleType.FIT_CENTER);
        mImage.setBackgroundDrawable(
                this.mResLoader.loadDrawable(1073742089));
        mTitleLayout.addView(mImage);
        // 标题
        LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp5.leftMargin = DeviceUtils.dpToPx(mContainer,8);
        TextView mTitle = new TextView(mContainer);
        mTitle.setLayoutParams(lp5);
        mTitle.setText(StringResources.getString(StringKey.order_submitted));
        mTitle.setTextColor(0xFF000000);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,16));
        mTitleLayout.addView(mTitle);

        // lp2 is replaced by new params with a 15dp top margin, and that same object is given to
        // both the order row and the tip message, so editing it changes both.
        lp2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp2.topMargin = DeviceUtils.dpToPx(mContainer,15);
                    mPayOrderLayout = new LinearLayout(mContainer);
        mPayOrderLayout.setLayoutParams(lp2);
        mInnerLayout.addView(mPayOrderLayout);
        
        // 订单号
        LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lp4.leftMargin = DeviceUtils.dpToPx(mContainer,35);
        TextView mPayOrder = new TextView(mContainer);
        mPayOrder.setLayoutParams(lp4);
        mPayOrder.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,13.3f));
        mPayOrder.setTextColor(0xFF4B4B47);
        mPayOrder.setText(StringResources.getString(StringKey.order_num));
        mPayOrderLayout.addView(mPayOrder);
        // 订单号内容
        mPayOrderId = new TextView(mContainer);
        mPayOrderId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,13.3f));
        mPayOrderId.setTextColor(0xFFFF6600);
        mPayOrderLayout.addView(mPayOrderId);
        
        TextView mMessage = new TextView(mContainer);
        mMessage.setLayoutParams(lp2);
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,13.3f));
        mMessage.setTextColor(0xFF4B4B47);
        mMessage.setText(StringResources.getString(StringKey.order_submitted_tip));
        mInnerLayout.addView(mMessage);
    }

    /**
     * The view starts GONE. The ScrollView keeps the content reachable when it is taller than the
     * available space.
     */
    private void initSubmitedOrderView() {
        setVisibility(View.GONE);
        ScrollView mScrollView = new ScrollView(mContainer);
        mScrollView.setFillViewport(true);
        mScrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        this.addView(mScrollView);
        int hphoto = DeviceUtils.dpToPx(mContainer, 20);
        // Side padding is 20dp by default and 80dp when the orientation equals 65282; top and
        // bottom padding stay 20dp.
        if (mOrientation == 65282){
            hphoto = DeviceUtils.dpToPx(mContainer,80);
        }
        int vphoto = DeviceUtils.dpToPx(mContainer, 20);

        mPaySuccessView = new LinearLayout(mContainer);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        mPaySuccessView.setLayoutParams(lp);
        // 设置为垂直布局
        mPaySuccessView.setOrientation(LinearLayout.VERTICAL);
        mPaySuccessView.setGravity(Gravity.CENTER_HORIZONTAL);
        mPaySuccessView.setPadding(hphoto, vphoto, hphoto, vphoto);
        mScrollView.addView(mPaySuccessView);
        // 初始化界面
        initContetView();
    }
    
    public void hideContentView(){
    	setVisibility(GONE);
    }
    
    @Override
    public void initialize(int orientation) {
        mOrientation = orientation;
        initSubmitedOrderView();
    }
    
    /**
     * An order id of "none" hides the order row; any other value shows the row and sets its text.
     * Any exception is logged and swallowed. Because the row is updated first, a failure there,
     * such as when initialize has not run, also skips saving the preferences.
     */
    public void setChangeUi(String payType,String payMoney,String orderId) {
        try {
            if ("none".equals(orderId)) {
                mPayOrderLayout.setVisibility(View.GONE);
            } else {
                mPayOrderLayout.setVisibility(View.VISIBLE);
                mPayOrderId.setText(orderId);
            }
            // 保存支付成功状态
            PayPreferences.savePaySuccessStatus(mContainer,payType);
            PayPreferences.savePayMoney(mContainer, payMoney);
        } catch (Exception e) {
            SdkLogger.logError(TAG, "" + e.toString());
            SdkLogger.logDebug(TAG, "setChangeUi exception");
        }
    }
    
    public void showContentView(){
        setVisibility(VISIBLE);
    }
}
