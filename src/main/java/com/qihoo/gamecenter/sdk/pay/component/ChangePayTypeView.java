/*
 * Builds a vertical pay-method picker with three rows: a 360 coin balance row, a list of bound
 * bank cards, and a row for another pay type or a new card. Callers construct it, bind a
 * ViewActionListener, optionally call setCards, then call initialize, and only after that call
 * setBoundCardList, setQihooBalance or setQihooBiChecked, because those use views that initialize
 * creates. Row clicks and new card selections pass through onBack, which reports the choice to the
 * listener as an action code and an index: 0 for the other-type row, -2 for 360 coin, or the
 * chosen card position. The label and the intent extras decide which rows stay hidden.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * View that lets the user pick 360 coin, a bound card or another pay type.
 */
public class ChangePayTypeView extends LinearLayout implements PayViewInitializer, AdapterView.OnItemClickListener {

    // key image id
    // value card info
    private ArrayList<Pair<Integer, String>> mCardsCache = new ArrayList<Pair<Integer, String>>();
    private TextView mQihooBiBalance;                                                           // QihooBi balance
    private LinearLayout cardLayout;
    private ImageView chargeTip;
    private TextView mChargeView;
    private RelativeLayout otherTypeLayout;
    private RelativeLayout qihooBiLayout;
    private View mLine1;                                                                        // divider line,below
    // QihooBi balance layout.
    private View mLine2;                                                                        // divider line,above
    // other type
    // layout.
    private ListView mCardsListView;                                                            // cards list
    /**
     * Created on the first setBoundCardList call and reused after that. Until then onBack,
     * onItemClick and setOnSelected skip their selection work.
     */
    private PayCardAdapter mAdapter;
    private TextView mChangeTypeView;                                                           // text view show 
    // "change pay type"
    private ViewActionListener mActionListener;
    private ResourceLoader mResLoader;
    private int mOrientation;

    /**
     * Read only by initialize to pick the card area height. Call setCards before initialize for
     * that height to apply.
     */
    private List<OrderRequestTask> mCards;

    /**
     * Set by setQihooBalance. onBack refuses the coin row while this is below mAmount. Both start
     * at 0, so before setQihooBalance runs the row passes that check.
     */
    private long mQcoinamount = 0L;                                                             // mQcoinamount balance
    private long mAmount = 0L;                                                                  // need pay mAmount
    /**
     * initialize and setQihooBalance read extras from this without a null check, so the
     * constructor needs a non-null intent.
     */
    private Intent mIntent = null;

    /**
     * Label values compared in initialize. NEWCARD turns the bottom row into an add-card row and
     * hides the coin row. OTHERPAY keeps the other-pay caption.
     */
    public static String NEWCARD = "new_card";
    public static String OTHERPAY = "other_pay";
    private String mLabel;

    /**
     * Two font spans: the first argument (sufficiency text) in darker gray, the second (amount in
     * parentheses) in lighter gray. The result is parsed with Html.fromHtml.
     */
    private static final String QCOIN_FORMAT =
            "<font color='#333333'>%1$s</font><font color='#666666'>%2$s</font>";


    /**
     * Only stores the arguments and sets orientation and 10dp side padding. No child views exist
     * until initialize runs.
     */
    public ChangePayTypeView(Context context, Intent intent, String label) {
        super(context);
        mResLoader = ResourceLoader.getInstance(context);
        mLabel = label;
        mIntent = intent;
        setOrientation(LinearLayout.VERTICAL);
        setPadding(DeviceUtils.dpToPx(getContext(), 10), 0,
                DeviceUtils.dpToPx(getContext(), 10), 0);
    }

    /**
     * Generate the key value. the key is image id, the value is card info.
     */
    private Pair<Integer, String> generateItem(OrderRequestTask card) {
        String cardString;
        int keyIconId;

        StringBuilder cardStringBuilder = new StringBuilder();
        // The alias is only tested, never shown. Without an alias the whole line is gray. With
        // one, bank name and type keep the default color and only the tail-number part is gray.
        // Either way the text reads bank name, space, card type, two spaces, tail label, card last
        // number.
        if (TextUtils.isEmpty(card.getCardAlias())) {
            cardStringBuilder.append("<font color=\"#666666\">");
            cardStringBuilder.append(card.getBankName());
            cardStringBuilder.append(" ");
            cardStringBuilder.append(card.getCardType());
            cardStringBuilder.append("&nbsp;&nbsp;尾号&nbsp;");
            cardStringBuilder.append(card.getCardLastNo());
            cardStringBuilder.append("</font>");
        } else {
            cardStringBuilder.append(card.getBankName());
            cardStringBuilder.append(" ");
            cardStringBuilder.append(card.getCardType());
            cardStringBuilder.append("&nbsp;&nbsp;<font color=\"#666666\">尾号&nbsp;");
            cardStringBuilder.append(card.getCardLastNo());
            cardStringBuilder.append("</font>");
        }
        cardString = cardStringBuilder.toString();

        // Only the icon id is kept here. The adapter loads the drawable through ResourceLoader
        // each time it draws the row.
        keyIconId = BankIconHelper.getBankIconId(card.getBankCode());
        return new Pair<Integer, String>(keyIconId, cardString);
    }

    /**
     * When user click item,call the callBack
     */
    public void bindPaysActionListener(ViewActionListener listener) {
        this.mActionListener = listener;
    }

    @Override
    public void initialize(int orientation) {
        // Clears old children first, so a repeated call builds new rows instead of stacking a
        // second copy. The view fields then point to the new instances.
        removeAllViews();
        mOrientation = orientation;

        LinearLayout.LayoutParams qihooBiLayoutLayoutParams;
        LinearLayout.LayoutParams qihooBiLayoutParams;
        LinearLayout.LayoutParams qihooBiBalanceLayoutParams;
        RelativeLayout.LayoutParams qihooBiBalanceParams;
        RelativeLayout.LayoutParams chargeParams;
        RelativeLayout.LayoutParams tipParams;

        // bind item view,the qihooBiLayout
        qihooBiLayout = new RelativeLayout(getContext());
        qihooBiLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 40));
        qihooBiLayout.setLayoutParams(qihooBiLayoutParams);
        qihooBiLayout.setPadding(0, DeviceUtils.dpToPx(getContext(), 5), 0
                , DeviceUtils.dpToPx(getContext(), 5));
        qihooBiLayout.setGravity(Gravity.CENTER_VERTICAL);

        // bind qihooBiBalance view,the qihooBiBalance will be add in qihooBiLayout
        qihooBiBalanceParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        qihooBiBalanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        qihooBiBalanceParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mQihooBiBalance = PayViewFactory.createBlackText(getContext(), qihooBiBalanceParams);
        mQihooBiBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(getContext(),
                14.7f));

        //bind chatTip view,the chatTip shoud be add qihooBiLayout
        tipParams = new RelativeLayout.LayoutParams(
                DeviceUtils.dpToPx(getContext(), 15),
                DeviceUtils.dpToPx(getContext(), 15));
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        tipParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        chargeTip = new ImageView(getContext());
        chargeTip.setId(10000); //set id for the next param
        chargeTip.setLayoutParams(tipParams);
        mResLoader.setViewBackground(chargeTip, 1073741906);
        // Hidden until setQihooBiChecked(true) marks the coin row as chosen.
        chargeTip.setVisibility(View.GONE);

        //bind charge view
        chargeParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chargeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        chargeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        chargeParams.addRule(RelativeLayout.LEFT_OF, chargeTip.getId());
        chargeParams.rightMargin = DeviceUtils.dpToPx(getContext(), 10);
        mChargeView = PayViewFactory.createGrayText(getContext(), chargeParams);
        mChargeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx
                (getContext(), 14.7f));
        mChargeView.setText("充值");

        // finish qihooBiLayout bind
        qihooBiBalanceLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        qihooBiLayout.addView(mQihooBiBalance, qihooBiBalanceLayoutParams);
        qihooBiLayout.addView(chargeTip);
        // Coin row clicks go to onBack, which checks the balance before reporting anything.
        qihooBiLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        //bind card view
        int height = DeviceUtils.dpToPx(getContext(), 36);
        // 36dp for no cards or one card, 72dp for two or more. Rows are 36dp each in getView, so
        // 72dp shows two cards and the list scrolls for more. setBoundCardList recomputes this
        // height later.
        if (mCards != null && (mCards.size() > 1)) {
            height = DeviceUtils.dpToPx(getContext(), 72);
        }
        LinearLayout.LayoutParams cardLayoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        cardLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        cardLayout = new LinearLayout(getContext());
        cardLayout.setLayoutParams(cardLayoutParams);
        cardLayout.setMinimumHeight(DeviceUtils.dpToPx(getContext(), 36));

        qihooBiLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mCardsListView = new ListView(getContext());
        mCardsListView.setLayoutParams(qihooBiLayoutLayoutParams);
        mCardsListView.setCacheColorHint(0);
        mCardsListView.setDivider(new ColorDrawable(0xffdfdfdf));
        mCardsListView.setDividerHeight(1);
        // With a transparent selector, the check image set in getView is the only sign of which
        // card is selected.
        mCardsListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mCardsListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Taps go to onItemClick, which toggles the adapter selection.
        mCardsListView.setOnItemClickListener(this);

        cardLayout.addView(mCardsListView);

        //bind otherypeLayout view
        otherTypeLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams otherTypeLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 40));
        otherTypeLayout.setLayoutParams(otherTypeLayoutParams);
        otherTypeLayout.setPadding(0, DeviceUtils.dpToPx(getContext(), 5), 0
                , DeviceUtils.dpToPx(getContext(), 5));
        otherTypeLayout.setGravity(Gravity.CENTER_VERTICAL);

        // bind type text view
        RelativeLayout.LayoutParams
                typeLayoutParams = new RelativeLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        typeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        typeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        mChangeTypeView = PayViewFactory.createBlackText(getContext(), typeLayoutParams);
        mChangeTypeView.setText("使用其他支付方式");
        mChangeTypeView.setTextColor(0xff333333);
        mChangeTypeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx
                (getContext(), 14.7f));
        otherTypeLayout.addView(mChangeTypeView);

        //bind otherTypeLayout arrow image
        RelativeLayout.LayoutParams
                arrowLayoutParams = new RelativeLayout.LayoutParams
                (LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        arrowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ImageView arrow = new ImageView(getContext());
        arrow.setLayoutParams(arrowLayoutParams);
        mResLoader.setImageResource(arrow, 1073742082);
        otherTypeLayout.addView(arrow);
        // set click listener
        otherTypeLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBack(v);
            }
        });

        qihooBiLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                1);
        qihooBiLayoutLayoutParams.bottomMargin = 0;
        mLine1 = new View(getContext());
        mLine1.setLayoutParams(qihooBiLayoutLayoutParams);
        mLine1.setBackgroundColor(0xffdddddd);

        //add views in main layout
        addView(qihooBiLayout);
        addView(mLine1);
        addView(cardLayout);

        qihooBiLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                1);

        mLine2 = new View(getContext());
        mLine2.setLayoutParams(qihooBiLayoutLayoutParams);
        mLine2.setBackgroundColor(0xffdddddd);

        addView(mLine2);
        addView(otherTypeLayout);

        // OTHERPAY hides the coin row for a verified user. NEWCARD always hides the coin row and
        // its divider. Any other label keeps the defaults.
        if (!TextUtils.isEmpty(mLabel)) {
            if (mLabel.equals(OTHERPAY)) {
                mChangeTypeView.setText("使用其他支付方式");
                qihooBiLayout.setVisibility(CurrentUser.isVerified() ? GONE : VISIBLE);
            } else if (mLabel.equals(NEWCARD)) {
                mChangeTypeView.setText("添加新银行卡");
                qihooBiLayout.setVisibility(GONE);
                mLine1.setVisibility(GONE);
            }
        }

        // A recharge flow or order_source "1" hides the coin row whatever the label is.
        // setQihooBalance repeats these checks because it can make the row visible again.
        if (mIntent.getBooleanExtra("isRecharge", false)) {
            qihooBiLayout.setVisibility(GONE);
            mLine1.setVisibility(GONE);
        }
        if ("1".equals(mIntent.getStringExtra("order_source"))) {
            qihooBiLayout.setVisibility(GONE);
            mLine1.setVisibility(GONE);
        }
    }

    /**
     * Called when the other pay type or 360 coin row is clicked, or with null after a card was selected.
     */
    public void onBack(View view) {
        // Reports 65286 with index 0 and clears the card index. mActionListener is not
        // null-checked in this branch or the next, so bindPaysActionListener must be called before
        // these rows are clicked.
        if (view != null && view == otherTypeLayout) {
            mActionListener.doAction(65286, this, 0);
            if (mAdapter != null) mAdapter.setSelectedPosition(-1);
        } else if (view != null && view == qihooBiLayout) {
            // Example: balance 500 and amount 1000 shows the insufficient-balance toast and
            // reports nothing. Equal values pass.
            if (mQcoinamount < mAmount) {
                ToastHelper.showShortToast(getContext(), "360币余额不足，请选择其他支付方式");
                return;
            }
            // Index -2 stands for 360 coin, apart from card positions (0 and up) and from -1,
            // which the adapter uses for no selection.
            mActionListener.doAction(65295, this, -2);
            if (mAdapter != null) mAdapter.setSelectedPosition(-1);
        } else {
            // A null view reports the current card position under the same action code as the coin
            // row. selectPosition and setOnSelected reach this path.
            if (mActionListener != null) {
                if (mAdapter != null) {
                    mActionListener.doAction(65295, this,
                            mAdapter.getSelectedPosition());
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking a different row reports it through onBack. Tapping the already selected row
        // clears the selection and reports nothing.
        if (mAdapter != null) {
            mAdapter.selectPosition(position);
        }
    }

    /**
     * Update adapter's data source
     */
    public void setBoundCardList(List<OrderRequestTask> cards,
                                 String cardIdUnlocking) {
        // Rebuilds the cache that the adapter reads directly, so notifyDataSetChanged below is
        // enough to refresh the list. The selected index is not reset here. Needs initialize
        // first, because cardLayout and mCardsListView are used.
        mCardsCache.clear();
        List<String> bankCards = new ArrayList<String>();
        // A null or empty list hides the whole card area.
        if (cards == null || cards.isEmpty()) {
            cardLayout.setVisibility(GONE);
        } else {
            cardLayout.setVisibility(VISIBLE);
            for (OrderRequestTask boundCard : cards) {
                Pair<Integer, String> card = generateItem(boundCard);
                mCardsCache.add(card);
                bankCards.add(card.second);
            }
        }
        if (mAdapter == null) {
            mAdapter = new PayCardAdapter();
            mCardsListView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();

        // Same height rule as initialize: two or more cards get 72dp, one card gets 36dp.
        if (cardLayout.getVisibility() == VISIBLE) {
            if (bankCards.size() > 1) {
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        DeviceUtils.dpToPx(getContext(), 72));
                cardLayout.setLayoutParams(cardParams);
            } else if (bankCards.size() == 1) {
                LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        DeviceUtils.dpToPx(getContext(), 36));
                cardLayout.setLayoutParams(cardParams);
            } else {
                mLine1.setVisibility(GONE);
            }
            invalidate();
        }
    }

    public void setCards(List<OrderRequestTask> cards) {
        this.mCards = cards;
    }

    /**
     * Does nothing before the adapter exists. Otherwise it checks typeIndex, redraws, and reports
     * it through onBack(null) as action 65295 with that index.
     */
    public void setOnSelected(int typeIndex) {
        if (mAdapter != null) {
            mAdapter.setSelectedPosition(typeIndex);
            mAdapter.notifyDataSetChanged();
            onBack(null);
        }
    }

    /**
     * Needs initialize first. The intent checks below use qihooBiLayout and mLine1 even when
     * mQihooBiBalance is null. A negative balance hides the coin row.
     */
    public void setQihooBalance(long qihooBi, long amount) {
        mQcoinamount = qihooBi;
        mAmount = amount;

        if (mQihooBiBalance != null) {
            if (qihooBi < 0) {
                qihooBiLayout.setVisibility(GONE);
            } else {
                String isSufficient = "";
                // Example: balance 1599 and amount 1000 reads as sufficient, and the amount shows
                // as 15. The display uses integer division by 100, so the last two digits are
                // dropped.
                if (qihooBi >= amount) {
                    isSufficient = "360币余额充足";
                } else {
                    isSufficient = "360币余额不足";
                }

                // A verified user never sees the coin row or its divider from this branch.
                qihooBiLayout.setVisibility(CurrentUser.isVerified() ? GONE : VISIBLE);
                mLine1.setVisibility(CurrentUser.isVerified() ? GONE : VISIBLE);
                mQihooBiBalance.setText(isSufficient + (qihooBi / 100) + "元）");
                mQihooBiBalance.setText(Html.fromHtml(String.format(QCOIN_FORMAT, isSufficient, "（" + (qihooBi / 100) + "元）")));
            }
        }

        // These checks run after the branch above and override it. They hide the coin row for
        // recharge flows, order_source "1", and amounts that PayUtilsHelper rejects.
        if (mIntent.getBooleanExtra("isRecharge", false)) {
            qihooBiLayout.setVisibility(GONE);
            mLine1.setVisibility(GONE);
        }

        if ("1".equals(mIntent.getStringExtra("order_source"))) {
            qihooBiLayout.setVisibility(GONE);
            mLine1.setVisibility(GONE);
        }

        if (PayUtilsHelper.isInvalidAmount(amount)) {
            qihooBiLayout.setVisibility(GONE);
            mLine1.setVisibility(GONE);
        }
    }

    /**
     * true shows the coin row's tip image and clears the card check marks. mAdapter is used
     * without a null check on that path, so setBoundCardList must have run first. false only hides
     * the tip.
     */
    public void setQihooBiChecked(boolean isQihooChecked) {
        if (isQihooChecked) {
            chargeTip.setVisibility(VISIBLE);
            mAdapter.setSelectedPosition(-1);
            mAdapter.notifyDataSetChanged();
        } else {
            chargeTip.setVisibility(GONE);
        }
    }

    /**
     * Adapter for card list View
     */
    public class PayCardAdapter extends BaseAdapter {

        /**
         * -1 means no card is checked. onBack(null) passes this value on as the index.
         */
        private int selectedPosition = -1;

        /**
         * Only a change of position reports to onBack. A repeat tap resets to -1. Both cases
         * redraw the list.
         */
        public void selectPosition(int position) {
            if (position != selectedPosition) {
                selectedPosition = position;
                onBack(null);
            } else {
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        }

        /**
         * Sets the index without redrawing or reporting. Callers invoke notifyDataSetChanged
         * themselves where they need it.
         */
        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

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
            // The id is the hash of the card's HTML text, so two cards with the same bank, type
            // and tail number get the same id.
            return mCardsCache.get(position).second.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PayImgTextView imgTextView;

            // Reuses a recycled row when it is a PayImgTextView. New rows get their fixed 36dp
            // height and styling once. Icon, text and check mark are set on every call.
            if (convertView instanceof PayImgTextView) {
                imgTextView = (PayImgTextView) convertView;
            } else {
                imgTextView = new PayImgTextView(getContext());
                imgTextView.setLayoutParams(new AbsListView.LayoutParams(
                        LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 36)));
                imgTextView.initialize(65282);
                imgTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                imgTextView.setTextColor(Color.BLACK);

                mResLoader.setViewBackgroundStates(imgTextView, null, new ColorDrawable(
                        0x7ff0f0f0), null);
                imgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(
                        getContext(), 13.3f));
                imgTextView.setSingleLine();
            }
            // set image
            imgTextView.setImageDrawable(
                    mResLoader.loadDrawable(mCardsCache.get(position).first),
                    DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
            // set card info
            imgTextView.setText(Html.fromHtml(mCardsCache.get(position).second));
            // set check image
            if (position == selectedPosition) {
                imgTextView.setCheckImgVisible(View.VISIBLE);
            } else {
                imgTextView.setCheckImgVisible(View.GONE);
            }
            return imgTextView;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }
    }

}
