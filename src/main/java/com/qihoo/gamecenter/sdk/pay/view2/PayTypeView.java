/*
 * Builds the list of payment methods the user can pick from and tracks which one is selected. The
 * constructor reads options from the launching Intent: the developer's default method, the screen
 * orientation, and an optional whitelist of bank codes. In landscape the view builds a scrollable
 * vertical column of items inside itself. In portrait it builds none and only collects items in
 * mPayTypeViewList for a caller to place. generateQiHooPayType must run before any selection is
 * shown. It picks an initial item, and later clicks or onPayTypeChanged calls move the highlight
 * and report the new PayType2 to the registered callback.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.config.PayTypeChangeCallback;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayTypeView extends LinearLayout {
    private LinearLayout mPayTypeLayout;
    protected View mCurrentPayType;
    /**
     * Whitelist of bank codes taken from the Intent; when it is empty, generateQiHooPayType shows
     * every pay type it is given.
     */
    private List<String> mPayTypes = new ArrayList<String>();
    private PayTypeChangeCallback mCallBack;
    private int mCurrentPayTypeIndex; //初始选中第几个支付方式，未指定时为-1
    private String mDefaultPayType; // 开发者所选支付方式
    private boolean isLandscape = true;
    /**
     * Items built in portrait mode; the positions in this list are the indexes used by
     * getInitPayTypeIndex and getVerticalPayTypeItemView.
     */
    private ArrayList<View> mPayTypeViewList = new ArrayList<View>();
    /**
     * Holds the icon of the most recently built 360bi item, so onPayTypeChanged and later rebuilds
     * can hide it.
     */
    private ImageView iconView2;
    private PayTypeClickListener mPayTypeItemOnClick = new PayTypeClickListener();
    private Context mContext;
    private ResourceLoader mLoadResource;

    private static final String TAG = "PayTypeView";
    /**
     * Item height in dp, converted to pixels when the item layout params are built.
     */
    private static final int PAY_TYPE_ITEM_HEIGHT = 72;

    private PayTypeView(Context context) {
        super(context);
    }

    /**
     * mPayTypeLayout is created only in landscape, so every use of it elsewhere sits behind an
     * isLandscape check.
     */
    public PayTypeView(Intent intent, Context hostContext) {
        this(hostContext);
        mContext = hostContext;
        mLoadResource = ResourceLoader.getInstance(hostContext);
        mDefaultPayType = intent.getStringExtra("pay_type_default");
        isLandscape = intent.getBooleanExtra("screen_orientation", true);

        String[] definedPayTypes = intent.getStringArrayExtra("pay_type_definition");
        if (definedPayTypes != null) {
            mPayTypes.clear();
            for (int i = 0; i < definedPayTypes.length; i++) {
                mPayTypes.add(definedPayTypes[i]);
            }
            // A whitelist that allows MOBILE_CARD also allows 360bi; for example ["MOBILE_CARD",
            // "BANK_QUICKPAY"] becomes ["MOBILE_CARD", "BANK_QUICKPAY", "360bi"].
            if (mPayTypes.contains("MOBILE_CARD")) {
                mPayTypes.add("360bi");
            }
            SdkLogger.logDebug(TAG, "User defined pay type -- > ", Arrays.toString(definedPayTypes));
        }
        if (isLandscape) {
            initPayTypeView();
        }
    }

    /**
     * Lays out a left divider, a weighted scroll area and a right divider side by side; the items
     * later go into mPayTypeLayout inside the scroll area.
     */
    private void initPayTypeView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, // width
            LinearLayout.LayoutParams.MATCH_PARENT);// height
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.HORIZONTAL);
        View leftVerticalDivider = PayViewFactory.createVerticalDivider(mContext, 2, 0xFFFB6A00);
        addView(leftVerticalDivider);

        mPayTypeLayout = new LinearLayout(mContext);
        mPayTypeLayout.setLayoutParams(layoutParams);
        mPayTypeLayout.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the scroll area take all the width the two dividers leave.
        LinearLayout.LayoutParams scrollCardLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollCardLayoutParams.weight = 1.0f;
        ScrollView payType_scroll_layout = new ScrollView(mContext);
        payType_scroll_layout.setLayoutParams(scrollCardLayoutParams);
        payType_scroll_layout.setVerticalScrollBarEnabled(true);
        payType_scroll_layout.setVerticalFadingEdgeEnabled(false);
        addView(payType_scroll_layout);

        View rightVerticalDivider = PayViewFactory.createVerticalDivider(mContext, 1, 0xffcccccc);
        addView(rightVerticalDivider);

        mPayTypeLayout.setOrientation(LinearLayout.VERTICAL);

        payType_scroll_layout.addView(mPayTypeLayout);
    }

    /**
     * 生成单个支付方式条目
     *
     * @return 支付方式条目布局
     */
    private View generatePayTypeItem(PayType2 payType, LinearLayout.LayoutParams layout) {
        // The PayType2 is stored as the item's tag and read back by onPayTypeChanged, so every
        // item passed to it must come from here.
        RelativeLayout payTypeItemLayout = new RelativeLayout(this.mContext); // 支付方列表  包含横竖屏布局和背景
        payTypeItemLayout.setLayoutParams(layout);
        
        if (this.isLandscape) {
            payTypeItemLayout.setOnClickListener(this.mPayTypeItemOnClick);
            // The child count is read before the new item is added, so every landscape item except
            // the first gets a 1px top separator.
            if(this.mPayTypeLayout.getChildCount() > 0){
                View divider = new View(this.mContext);
                RelativeLayout.LayoutParams itemDividerParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT // width
                    , 1 // height
                );
                itemDividerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                divider.setLayoutParams(itemDividerParams);
                divider.setBackgroundColor(0xFFCCCCCC);
                payTypeItemLayout.addView(divider);
            }
        }
        payTypeItemLayout.setTag(payType);

        RelativeLayout.LayoutParams itemTextLayoutParams = new RelativeLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemTextLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        TextView payTypeItemView = new TextView(this.mContext); //支付方文案
        // The label id is reused by the icon alignment rules below and by setPayTypeItemViewBg to
        // find the text again.
        payTypeItemView.setId(PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
        payTypeItemView.setText(payType.getPayTypeName());
        payTypeItemView.setLayoutParams(itemTextLayoutParams);
        payTypeItemView.setSingleLine(true);
        payTypeItemView.setTextColor(0xff666666);
        payTypeItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(this.mContext, 16));
        
        int payTypeItemPaddingWidth = DeviceUtils.dpToPx(mContext, 8);
        int payTypePaddingItemHeight = DeviceUtils.dpToPx(mContext, 5);
        payTypeItemView.setPadding(payTypeItemPaddingWidth, payTypePaddingItemHeight, payTypeItemPaddingWidth, payTypePaddingItemHeight);

        payTypeItemLayout.addView(payTypeItemView);
        // The quick-pay badge is pinned to the label's top-right corner but starts hidden.
        if ("BANK_QUICKPAY".equalsIgnoreCase(payType.getBankCode())){
            RelativeLayout.LayoutParams dircountIconParams = new RelativeLayout.LayoutParams(
                    DeviceUtils.dpToPx(this.mContext, 15), DeviceUtils.dpToPx(this.mContext, 15));

            dircountIconParams.addRule(RelativeLayout.ALIGN_TOP, PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
            dircountIconParams.addRule(RelativeLayout.ALIGN_RIGHT, PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());

            ImageView dircountIcon = new ImageView(this.mContext);
            dircountIcon.setLayoutParams(dircountIconParams);
            dircountIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            dircountIcon.setImageDrawable(this.mLoadResource.loadDrawable(1073742022));

            payTypeItemLayout.addView(dircountIcon);
            dircountIcon.setVisibility(View.GONE);
        }

        // When the preference is off, any 360bi icon kept from an earlier build is hidden instead.
        if (PrefsHelper.getBooleanWithDefault(mContext, "act_config_is_show", false)) {
            if ("360bi".equalsIgnoreCase(payType.getBankCode())) {
                RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                        DeviceUtils.dpToPx(this.mContext, 16), DeviceUtils.dpToPx(this.mContext, 16));

                iconParams.addRule(RelativeLayout.ALIGN_TOP, PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
                iconParams.addRule(RelativeLayout.ALIGN_RIGHT, PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());

                iconView2 = new ImageView(this.mContext);
                iconView2.setLayoutParams(iconParams);
                iconView2.setScaleType(ImageView.ScaleType.FIT_XY);
                iconView2.setImageDrawable(this.mLoadResource.loadDrawable(1157628003));

                payTypeItemLayout.addView(iconView2);
            }
        } else {
            if (iconView2 != null) {
                iconView2.setVisibility(View.GONE);
            }
        }
        return payTypeItemLayout;
    }

    /**
     * Selection changes the label colour in both orientations but the background only in
     * landscape; a null view is ignored, which covers the first call when nothing was selected
     * yet.
     */
    private void setPayTypeItemViewBg(View payTypeItemView, boolean isSelected) {
        if (payTypeItemView == null) {
            return;
        }
        
        TextView textView = (TextView) payTypeItemView.findViewById(PayDelegate.PAY_TYPE_ITEM_TIP_TEXT_ID.ordinal());
        if (isSelected) {
            if (isLandscape) {
                this.mLoadResource.setViewBackground(payTypeItemView, -1073741665);
            }
            textView.setTextColor(0xFFFB6A00);
        } else {
            if (isLandscape) {
                payTypeItemView.setBackgroundColor(0x00FFFFFF);
            }
            textView.setTextColor(0xff666666);
        }
    }

    /**
     * Re-applies the current selection: the item is cleared and highlighted again, and the
     * callback fires once more with the same pay type.
     */
    public void currentPayType() {
        onPayTypeChanged(this.mCurrentPayType);
    }

    /**
     * Rebuilds the items from the server list and picks the initial selection. The last method
     * that paid successfully beats the developer default, and the first item is the fallback. For
     * example, in portrait with items A, B and C, default B and last success C: B first sets index
     * 1, then C overrides with index 2.
     */
    public void generateQiHooPayType(List<PayType2> qihooPayTypes) {
        if (isLandscape) {
            mPayTypeLayout.removeAllViews();
        }
        
        LinearLayout.LayoutParams payItemLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            DeviceUtils.dpToPx(this.mContext, PAY_TYPE_ITEM_HEIGHT));
        // The landscape column is already cleared at this point, so an empty or null list leaves
        // no items and keeps the previous selection fields.
        if ((qihooPayTypes == null) || (qihooPayTypes.isEmpty())) {
            return;
        }

        int latestPayType = -1;
        String lastPayType = PayPreferences.getPaySuccessStatus(mContext);
        mCurrentPayType = null;
        mCurrentPayTypeIndex = -1;
        for (PayType2 payType : qihooPayTypes) {
            if (payType == null) {
                continue;
            }
            SdkLogger.logDebug(TAG, "Pay Type => ", payType.getBankCode());
            String payTypeStr = payType.getBankCode();
            // A null bank code reaches equalsIgnoreCase calls below, so entries are expected to
            // carry one.
            if (mPayTypes.isEmpty() || mPayTypes.contains(payTypeStr)) {
                View payTypeItem = generatePayTypeItem(payType, payItemLayout);
                // 360币不生成在此处
                if (!"360bi".equalsIgnoreCase(payTypeStr) && !"ZFB_DAIKOU".equalsIgnoreCase(payTypeStr) ) {
                    if (isLandscape) {
                        mPayTypeLayout.addView(payTypeItem);
                    } else {
                        mPayTypeViewList.add(payTypeItem);
                    }
                }
                // The developer default is only taken when nothing is selected yet, so the first
                // match wins; 360bi is never treated as the last successful method.
                if ("360bi".equalsIgnoreCase(payTypeStr)
                     || !payTypeStr.equalsIgnoreCase(lastPayType)) {
                    if ((mCurrentPayType == null) && (payTypeStr.equalsIgnoreCase(mDefaultPayType))) {
                        if(!isLandscape) {
                            latestPayType = mPayTypeViewList.size() - 1;
                        }
                        mCurrentPayType = payTypeItem;
                    }
                    continue;
                }
                // Reached only when this code matches the last successful payment, which replaces
                // any default chosen earlier.
                if(!isLandscape){
                    latestPayType = mPayTypeViewList.size() - 1;
                }
                mCurrentPayType = payTypeItem;
            }
        } //end for

        // latestPayType is only set in portrait, and only when mCurrentPayType is set too.
        if ((mCurrentPayType == null) && (latestPayType != -1)) {
            if(isLandscape){
                mCurrentPayType = mPayTypeLayout.getChildAt(latestPayType);
            } else {
                mCurrentPayType = mPayTypeViewList.get(latestPayType);
            }
        }

        // Fallback when neither the default nor the last success matched: choose the first item
        // shown.
        if(isLandscape) {
            if ((mCurrentPayType == null) && (mPayTypeLayout.getChildCount() > 0)) {
                mCurrentPayType = mPayTypeLayout.getChildAt(0);
            }
        } else {
            if ((mCurrentPayType == null) && (mPayTypeViewList.size() > 0)) {
                latestPayType = 0;
                mCurrentPayType = mPayTypeViewList.get(latestPayType);
            }
        }
        // In landscape this stays -1, so getInitPayTypeIndex reports 0.
        mCurrentPayTypeIndex = latestPayType;
    }
    
    /**
     * @return 初始化选中支付方式
     */
    public int getInitPayTypeIndex() {
        // Maps the "not specified" value -1 to the first position.
        return mCurrentPayTypeIndex == -1 ? 0 : mCurrentPayTypeIndex;
    }

    public int getVerticalPayTypeItemCount() {
        return mPayTypeViewList.size();
    }

    /**
     * Out-of-range positions, including negatives, return null rather than throwing.
     */
    public View getVerticalPayTypeItemView(int position) {
        View result = null;
        if ((mPayTypeViewList.size() > position) && (position > -1)) {
            result = mPayTypeViewList.get(position);
        }    
        return result;
    }

    /**
     * Moves the highlight from the old item to the given one, then reports the new PayType2 to the
     * callback if one is set. A null view changes nothing.
     */
    public void onPayTypeChanged(View view) {
        if (view == null) {
            return;
        }
        // The old item must be cleared before mCurrentPayType is replaced, or its highlight would
        // stay.
        setPayTypeItemViewBg(mCurrentPayType, false);
        mCurrentPayType = view;
        setPayTypeItemViewBg(view, true);
        PayType2 payType = (PayType2) mCurrentPayType.getTag();
        SdkLogger.logDebug(TAG, "Selected Pay Type --->", payType.getPayTypeName());
        // Choosing 360bi hides its promotion icon.
        if(null != iconView2 && "360bi".equalsIgnoreCase(payType.getBankCode())) {
            iconView2.setVisibility(View.GONE);
        }
        if (this.mCallBack != null) {
            this.mCallBack.onPayTypeChanged(payType);
        }
    }

    public void setPayTypeItemChangesCallBack(PayTypeChangeCallback callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Attached only to landscape items; portrait items must be wired by whoever hosts them.
     */
    private class PayTypeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // A click on the already selected item is ignored, so the callback does not fire twice
            // for the same choice.
            if (view != mCurrentPayType) {
                onPayTypeChanged(view);
            }
        }
    }
}
