/*
 * Shows a tip line above a clickable box holding the current payment choice (icon, label, tail
 * number and an arrow); tapping the box opens a popup list of the other choices. mBoundCards holds
 * every entry in order, normally ending with an 'other' entry. mCardsCache holds the same entries
 * minus the current one and feeds the popup adapter. setBounCardList and setInfoList rebuild both
 * lists, while setSelection and item clicks change mCurrentLabel and rebuild the cache. These
 * methods report an index into mBoundCards to the bound ViewActionListener as action 65295.
 * initialize must run before the list setters, which toggle the box's visibility.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @class PayPopupCreditInfo
 * @brief 支付方式输入框弹出式布局
 */
public class PayPopupCreditInfo extends LinearLayout implements PayViewInitializer, AdapterView.OnItemClickListener {

    /**
     * setBounCardList stops reading cards once this many aliased cards have been counted; cards
     * without an alias do not count toward it.
     */
    private final int MAX_SHOWING_CREDITCARD = 3;

    private TextView mTips;
    private LinearLayout mCardBox;
    private TextView mLastNum;
    private PayImgTextView mCreditInfo;
    private ImageView mArrowImg;
    private ResourceLoader mResLoader;
    private int mOrientation;
    private PopupListView mPopupSelector;
    private CardAdapter mBounderAdapter;
    private ViewActionListener mActionListener;
    private String mCurrentLabel;
    /**
     * Label for the trailing entry; a non-empty 'other' argument replaces it, and clearAllData
     * sets it to null.
     */
    private String mOtherLabel = "添加新的银行卡";

    /**
     * Full ordered list; its indexes are what setSelection takes and what the action listener
     * receives.
     */
    private ArrayList<Pair<Integer, String>> mBoundCards;
    /**
     * Entries except the current selection; CardAdapter reads only this list, so this is what the
     * popup shows.
     */
    private ArrayList<Pair<Integer, String>> mCardsCache;
    
    private Context mContext;

    /**
     * 根据银行卡数据生成带 HTML 格式的列表项
     */
    private Pair<Integer, String> generateItem(OrderRequestTask card) {
        // Both branches build the same words. Without an alias the whole line is gray; with one,
        // only the tail number is gray. The alias itself never appears in the text and is only
        // tested for emptiness.
        StringBuilder cardInfo = new StringBuilder();
        if (TextUtils.isEmpty(card.getCardAlias())) {
            cardInfo.append("<font color=\"#666666\">");
            cardInfo.append(card.getBankName());
            cardInfo.append(" ");
            cardInfo.append(card.getCardType());
            cardInfo.append("&nbsp;&nbsp;");
            cardInfo.append("尾号&nbsp;");
            cardInfo.append(card.getCardLastNo());
            cardInfo.append("</font>");
        } else {
            cardInfo.append(card.getBankName());
            cardInfo.append(" ");
            cardInfo.append(card.getCardType());
            cardInfo.append("&nbsp;&nbsp;");
            cardInfo.append("<font color=\"#666666\">");
            cardInfo.append("尾号&nbsp;");
            cardInfo.append(card.getCardLastNo());
            cardInfo.append("</font>");
        }
        // Pairs the bank icon id with the HTML label; the label is also the key later compared
        // against mCurrentLabel.
        return new Pair<Integer, String>(BankIconHelper.getBankIconId(card.getBankCode()),
                cardInfo.toString());
    }

    public PayPopupCreditInfo(Context context) {
        super(context);
        
        mBoundCards = new ArrayList<Pair<Integer, String>>();
        mCardsCache = new ArrayList<Pair<Integer, String>>();
        mContext = context;
        mResLoader = ResourceLoader.getInstance(context);
        
        setOrientation(LinearLayout.VERTICAL);
        
        // There is no selection yet, so the first list load drops the first entry from the popup.
        this.mCurrentLabel = null;
    }

    private void showPopupSelector() {
        // The popup and its adapter are created lazily on the first tap, using the orientation
        // stored by initialize.
        if (mPopupSelector == null) {
            mPopupSelector = new PopupListView(mContext);
            mPopupSelector.initialize(mOrientation);
            mBounderAdapter = new CardAdapter();
            mPopupSelector.setAdapter(mBounderAdapter);
            mPopupSelector.setOnItemClickListener(this);
            mPopupSelector.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Puts back the arrow image that initialize and setEnabled(true) use once the
                    // popup closes.
                    mResLoader.setImageResource(mArrowImg, 1073741829);
                }
            });
        }
        // Switches the arrow image while the popup is open.
        mResLoader.setImageResource(mArrowImg, 1073741832);
        // A single entry gets a fixed 40dp height; otherwise the popup wraps its rows, which
        // getView makes 36dp each.
        if(mBounderAdapter.getCount() == 1){
            mPopupSelector.show(mCardBox, getWidth(), DeviceUtils.dpToPx(getContext(), 40));
        }else{
            mPopupSelector.show(mCardBox, getWidth(), LayoutParams.WRAP_CONTENT);
        }
        mBounderAdapter.notifyDataSetChanged();
    }

    /**
     * 更新当前选中项在列表中之外的数据项的显示
     * 
     * @return 选中项在列表中的位置索引
     */
    private int updateCardsCache(String selectLabel) {
        // Each entry whose label equals selectLabel is left out of the cache. position is the last
        // such index in mBoundCards, or 0 if nothing matches. Example: entries A, B, O with
        // selectLabel B give cache A, O and return 1.
        mCardsCache.clear();
        int position = 0;
        for (int i = 0; i < mBoundCards.size(); i++) {
            Pair<Integer, String> data = mBoundCards.get(i);
            if (data.second.equals(selectLabel)) {
                position = i;
            }   else {
                mCardsCache.add(data);
            }
        }
        // Needs the adapter, which exists only after the popup has been shown; onItemClick is the
        // caller here.
        mBounderAdapter.notifyDataSetChanged();
        return position;
    }

    /**
     * 绑定页面中的动作监听器（用来相应该输入框状态改变的事件）
     */
    public void bindPaysActionListener(ViewActionListener listener) {
        mActionListener = listener;
    }

    public void clearAllData() {
        mBoundCards.clear();
        mCardsCache.clear();
        //对当前选中label置空
        this.mCurrentLabel = null;
        // With mOtherLabel null, a later setBounCardList call whose 'other' argument is empty
        // appends an entry with a null label.
        this.mOtherLabel = null;
    }

    public String getLabel() {
        return this.mCurrentLabel;
    }

    @Override
    public void initialize(int orientation) {
        // Rebuilds the views from scratch; if the popup was already created, it keeps its old
        // orientation.
        removeAllViews();
        mOrientation = orientation;
        
        LinearLayout.LayoutParams tipsLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tipsLayoutParams.bottomMargin = DeviceUtils.dpToPx(getContext(), 10);
        mTips = new TextView(getContext());
        mTips.setLayoutParams(tipsLayoutParams);
        mTips.setText("·使用已关联银行卡进行支付");
        mTips.setTextColor(0xFF666666);
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        addView(mTips);
        
        LinearLayout.LayoutParams cardBoxParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 36));
        mCardBox = new LinearLayout(getContext());
        mCardBox.setLayoutParams(cardBoxParams);
        mCardBox.setGravity(Gravity.CENTER_VERTICAL);
        mCardBox.setOrientation(LinearLayout.HORIZONTAL);
        // Tapping the box opens the popup; setEnabled(false) disables the box and so blocks this.
        mCardBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupSelector();
            }
        });
        mResLoader.setViewBackgroundStates(mCardBox,
                -1073741630, -1073741629, -1073741630);
        addView(mCardBox);
        
        LinearLayout.LayoutParams creditlayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        creditlayoutParams.leftMargin = DeviceUtils.dpToPx(getContext(), 5);
        creditlayoutParams.rightMargin = DeviceUtils.dpToPx(getContext(), 5);
        
        mCreditInfo = new PayImgTextView(getContext());
        mCreditInfo.setLayoutParams(creditlayoutParams);
        // 65282 gives the icon a 5dp right margin in PayImgTextView.setImageDrawable.
        mCreditInfo.initialize(65282);
        mCreditInfo.setTextColor(0xFF000000);
        mCreditInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        mCreditInfo.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mCreditInfo.setSingleLine();
        mCardBox.addView(mCreditInfo);
        
        // Weight 1 lets the tail-number text take the spare width, pushing the arrow to the right
        // edge.
        LinearLayout.LayoutParams lastNumLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        mLastNum = new TextView(getContext());
        mLastNum.setLayoutParams(lastNumLayoutParams);
        mLastNum.setSingleLine();
        mLastNum.setGravity(Gravity.CENTER_VERTICAL);
        mLastNum.setTextColor(0xFF666666);
        mLastNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
        mCardBox.addView(mLastNum);
        
        LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(getContext(), 16),
                DeviceUtils.dpToPx(getContext(), 16));
        arrowLayoutParams.rightMargin = DeviceUtils.dpToPx(getContext(), 5);
        mArrowImg = new ImageView(getContext());
        mArrowImg.setLayoutParams(arrowLayoutParams);
        mResLoader.setImageResource(mArrowImg, 1073741829);
        mCardBox.addView(mArrowImg);
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mCardsCache, the popup's list, not mBoundCards.
        Pair<Integer, String> info = mCardsCache.get(position);
        mCurrentLabel = info.second;
        // Rebuilds the cache without the new choice, so the previously selected entry returns to
        // the popup, and turns position into an index in mBoundCards for the listener. Example:
        // bound A, B, O with A current gives cache B, O; tapping row 1 selects O, the cache
        // becomes A, B and the listener receives 2.
        position = this.updateCardsCache(mCurrentLabel);
        setCurrentInfo(info);
        if (mActionListener != null) {
            mActionListener.doAction(65295, this, position);
        }
    }

    public void selectedOther(String other) {
        // Shows the 'other' entry's icon and label in the box without touching mCurrentLabel or
        // the lists.
        mCreditInfo.setImageDrawable(mResLoader.loadDrawable(1073742017),
                DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
        // An empty argument keeps the previous label, which may be null after clearAllData.
        if(!TextUtils.isEmpty(other)){
            mOtherLabel =  new String(other);
        }
        mCreditInfo.setText(mOtherLabel);
        mLastNum.setText("");
    }

    /**
     * 设置显示具体一张
     * 银行卡信息
     */
    public void setBankInfo(OrderRequestTask bankInfo){
        // Writes one card straight into the box, with name and type in mCreditInfo and the tail
        // number in mLastNum, without changing the lists or the current label.
        SdkLogger.logDebug("CreditInfo", bankInfo.toString());
        mCreditInfo.setImageDrawable(BankIconHelper.getBankIcon(getContext(), bankInfo.getBankCode()),
                DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
        mCreditInfo.setText(bankInfo.getBankName() + " " + bankInfo.getCardType());
        mLastNum.setText(Html.fromHtml("尾号&nbsp;" + bankInfo.getCardLastNo()));
    }

    /**
     * 设置银行卡列表
     * 
     * @param data
     *            对应的银行卡列表
     */
    public void setBounCardList(List<OrderRequestTask> data,String other) {
        mBoundCards.clear();
        mCardsCache.clear();
        //没有银行卡数据时为true
        boolean fill = true;
        List<String> labels = new ArrayList<String>();
        int select = 0;
        int count = 0;
        if (data != null) {
            for (OrderRequestTask card: data) {
                Pair<Integer, String> cardinfo = generateItem(card);
                mBoundCards.add(cardinfo);
                mCardsCache.add(cardinfo);
                labels.add(cardinfo.second);
                if(!TextUtils.isEmpty(card.getCardAlias())){
                    count += 1;
                }
                // Example: cards that are aliased, plain, aliased, aliased, aliased keep the first
                // four; the count reaches 3 on the fourth card and the loop breaks before the
                // fifth.
                if(count >= MAX_SHOWING_CREDITCARD){
                    fill = false;
                    break;
                }
                // Reading any card at all means the box will be shown.
                fill = false;
            }
        }
        
        // Index reported to the listener when no card was read.
        int anotherPosition = 1;
        if (!TextUtils.isEmpty(other)) {
            mOtherLabel = new String(other);
        }
        // The 'other' entry is appended to mBoundCards on every call, but it enters the cache only
        // when cards exist.
        Pair<Integer, String> anotherCard = new Pair<Integer, String>(1073742017, mOtherLabel);

        mBoundCards.add(anotherCard);
        labels.add(anotherCard.second);
        
        if (!fill) {
            mCardsCache.add(anotherCard);
            // At this point labels lines up with mCardsCache (cards, then 'other'), so a label's
            // index is also its cache index, and remove(int) drops by position. With no current
            // label, the first card is dropped and select stays 0.
            if (labels.contains(mCurrentLabel)) {
                select = labels.indexOf(mCurrentLabel);
                //如果设置给出的item（支付方式列表）中已选中的支付方式，
                //则从缓存列表中移除它，主要目的是避免其显示在弹出层列表中
                mCardsCache.remove(select);
            }   else {
                //否则将列表中第一个item从缓存列表中移除
                mCardsCache.remove(0);
            }
        }
        if (mActionListener != null) {
            mActionListener.doAction(
                    65295,
                    this,
                    fill ? anotherPosition : select);
        }
        
        // With no cards the box is hidden, and only the 'other' entry is recorded.
        mCardBox.setVisibility(fill ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the pair's icon and label in the box and clears the tail-number text; the lists are
     * not changed.
     */
    public void setCurrentInfo(Pair<Integer, String> info) {
        mCreditInfo.setImageDrawable(mResLoader.loadDrawable(info.first),
                DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
        mCreditInfo.setText(info.second);
        mLastNum.setText("");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling also disables the box, so taps no longer open the popup, and it swaps the
        // arrow image; enabling restores the image set in initialize.
        super.setEnabled(enabled);
        mCardBox.setEnabled(enabled);
        if(!enabled){
            mResLoader.setImageResource(mArrowImg, 1073741831);
        }else{
            mResLoader.setImageResource(mArrowImg, 1073741829);
        }
    }

    /**
     * 设置银行卡列表
     * 
     * @param data
     *            对应的银行卡列表
     */
    public void setInfoList(List<Pair<Integer, String>> data,String other) {
        // Follows the same flow as setBounCardList, but it takes ready-made pairs, has no card
        // limit, and adds the 'other' entry only when the argument is non-empty.
        mBoundCards.clear();
        mCardsCache.clear();
        //没有数据时为true
        boolean fill = true;
        List<String> labels = new ArrayList<String>();
        int select = 0;
        if (data != null) {
            for (Pair<Integer, String> card : data) {
                mBoundCards.add(card);
                mCardsCache.add(card);
                labels.add(card.second);
                fill = false;
            }
        }
        int anotherPosition = 1;
        Pair<Integer, String> anotherCard;
        if (!TextUtils.isEmpty(other)) {
            mOtherLabel = new String(other);
            anotherCard = new Pair<Integer, String>(1073742017, mOtherLabel);
        } else {
            anotherCard = null;
        }

        if (anotherCard != null) {
            mBoundCards.add(anotherCard);
            labels.add(anotherCard.second);
        }

        // Without an 'other' entry, labels still matches the cache order, so select works as a
        // cache index too. Example: pairs A, B with current B and an empty other give cache A and
        // select 1.
        if (!fill) {
            if (anotherCard != null) {
                mCardsCache.add(anotherCard);
            }
            if (labels.contains(mCurrentLabel)) {
                select = labels.indexOf(mCurrentLabel);
                //如果设置给出的item（支付方式列表）中已选中的支付方式，
                //则从缓存列表中移除它，主要目的是避免其显示在弹出层列表中
                mCardsCache.remove(select);
            }   else {
                //否则将列表中第一个item从缓存列表中移除
                mCardsCache.remove(0);
            }
        }
        if (mActionListener != null) {
            mActionListener.doAction(
                    65295,
                    this,
                    fill ? anotherPosition : select);
        }
        
        mCardBox.setVisibility(fill ? View.GONE : View.VISIBLE);
    }

    /**
     * 设置选中某个item （对应列表中的第select个）
     * @param select item的position
     */
    public void setSelection(int select) {
        // Negative or out-of-range indexes are ignored without notifying the listener.
        if (select >= 0 && mBoundCards != null && mBoundCards.size() > select) {
            Pair<Integer, String> info = mBoundCards.get(select);
            mCurrentLabel = new String(info.second);
            setCurrentInfo(info);
            mCardsCache.clear();
            int position = 0;
            // Repeats the loop in updateCardsCache but tolerates an adapter that does not exist
            // yet, so it can run before the popup is first opened.
            for (int i = 0; i < mBoundCards.size(); i++) {
                Pair<Integer, String> data = mBoundCards.get(i);
                if (data.second.equals(mCurrentLabel)) {
                    position = i;
                }   else {
                    mCardsCache.add(data);
                }
            }
            if (mBounderAdapter != null) {
                mBounderAdapter.notifyDataSetChanged();
            }
            if (mActionListener != null) {
                // position is the last index whose label matches, which equals select unless
                // labels repeat.
                mActionListener.doAction(65295, this, position);
            }
        }
    }

    /**
     * 设置提示标签
     */
    public void setTipsLabel(CharSequence tipsLabel) {
        // An empty or null label hides the tip line entirely instead of leaving a blank row.
        if (TextUtils.isEmpty(tipsLabel)) {
            mTips.setText("");
            mTips.setVisibility(GONE);
        }   else {
            mTips.setText(tipsLabel);
            mTips.setVisibility(VISIBLE);
        }
    }

    /********************** 内部列表配器及其item布局 ***********************/

    private class CardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCardsCache.size();
        }

        @Override
        public Object getItem(int position) {
            return mCardsCache.get(position).second;
        }

        @Override
        public long getItemId(int position) {
            // Ids come from the label's hash, so entries with equal labels share an id.
            return mCardsCache.get(position).second.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PayImgTextView cardInfo;
            // A recycled view is reused when it is already a PayImgTextView; only new rows get the
            // one-time setup below.
            if (convertView instanceof PayImgTextView) {
                cardInfo = (PayImgTextView) convertView;
            }   else {
                cardInfo = new PayImgTextView(getContext());
                cardInfo.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 36)));
                cardInfo.initialize(65282);
                cardInfo.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                cardInfo.setTextColor(0xFF000000);
                cardInfo.setPadding(DeviceUtils.dpToPx(getContext(), 4), 0,
                        DeviceUtils.dpToPx(getContext(), 4), 0);
                mResLoader.setViewBackgroundStates(cardInfo, null,
                        new ColorDrawable(0x7FF0F0F0), null);
                cardInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(), 13.3f));
                cardInfo.setSingleLine();
            }   
            // Labels built by generateItem carry font tags, so they are parsed as HTML here.
            cardInfo.setText(Html.fromHtml(mCardsCache.get(position).second));
            cardInfo.setImageDrawable(mResLoader.loadDrawable(mCardsCache.get(position).first),
                    DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
            return cardInfo;
        }
    }


}
