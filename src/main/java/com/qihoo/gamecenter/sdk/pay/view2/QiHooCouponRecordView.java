/*
 * Builds a coupon page as a vertical LinearLayout with a row for redeeming an eight-character
 * code, a list body that pages through coupons from three queries, an empty-state text, a centered
 * loading text and an ad block. A refresh starts at getTotalCoupon, through loadData. It fetches
 * per-category totals, then either starts the usable-coupon list or loads an exchange ad when the
 * valid count is zero. Usable pages go into mPayRecords, and when they run out the code chains
 * into the future query and appends those records to the same list. The switch link replaces that
 * list with the history query. The loaders share mIsLoading, the finished flags and mPayRecords,
 * so most page loads return early while another is running, and each callback sets the visibility
 * of the same views.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.adapter.WalletRecordAdapter2;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task2.CouponExchangeTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTotalTask;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.CouponAdCallback;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.CouponAdLoader;
import com.qihoo.gamecenter.sdk.suspend.model.benefit.Benefit;
import com.qihoo.gamecenter.sdk.suspend.personalinfo.entity.CouponAdResult;
import com.qihoo.gamecenter.sdk.suspend.floatwin.StatEvents;
import com.qihoo.gamecenter.sdk.suspend.image.ImageLoader;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.ui.ResIds;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Acts as its own list scroll listener and holds every view reference and the paging state that
 * the loaders and their callbacks share.
 */
public class QiHooCouponRecordView extends LinearLayout implements OnScrollListener {
    private static final String TAG = "QiHooCouponRecordView";
    private Context mContext;
    /**
     * The list the adapter shows. In usable mode, usable pages come first and future pages are
     * appended behind them. In history mode it holds only history pages.
     */
    private ArrayList<PayType> mPayRecords;
    /**
     * Future pages only; its size is the offset for the next future page when the more link is
     * used in usable mode.
     */
    private ArrayList<PayType> mPayFutureRecords;
    /**
     * History pages only; its size is compared with historyCoupon to detect the last page.
     */
    private ArrayList<PayType> mPayHistoryRecords;
    private TextView mLoading;
    private TextView mCenterLoading;
    private TextView mNoneRecord;
    private TextView mCouponSwicth;
    private TextView maddMore;
    private TextView mfinishText;
    /**
     * Set by showLoading and cleared by hideLoading; getUsingRecord and getFutureRecord return
     * early while it is set.
     */
    private boolean mIsLoading = false;
    private CouponRecordListView mRecordList;
    private LinearLayout couponLin;
    /**
     * End-of-data flags for the usable, future and history queries. Each is set when a page
     * shorter than 20 arrives or when a loaded count matches its total. The usable flag also
     * decides whether the more link continues the usable or the future query.
     */
    private boolean mPayRecordUseingFinished = false;
    private boolean mPayRecordFutureFinished = false;
    private boolean mPayRecordHistoryFinished = false;
    /**
     * 1 after the current tab is picked and 3 after the history tab, as set by dropDownItemClick.
     */
    private int mOrderType = 1;
    /**
     * One task per query, so a new request cancels only the pending task of its own kind.
     */
    private QueryCouponTask mQueryCouponTask;
    private QueryCouponTask mQueryFutureCouponTask;
    private QueryCouponTask mQueryHistoryCouponTask;
    private ResourceLoader mLoadResource;
    private boolean mIsLandscape;
    private WalletRecordAdapter2 mPayRecordAdapter;
    private TextView mCouponOnlining;
    private TextView mCouponUsed;
    private TextView mInvaildText;
    private ImageView mImageRecent;
    private ImageView mImageHistory;
    private EditTextWithDelete mEditCoupon;
    private Button mCouponButton;
    /**
     * Totals filled by getTotalCoupon. usingCoupon and historyCoupon end paging when the loaded
     * count reaches them.
     */
    private int usingCoupon = 0;
    private int futureCoupon = 0;
    private int historyCoupon = 0;
    /**
     * True while the list shows usable coupons. It decides what the switch and more links load and
     * whether a redeemed coupon is inserted into the list.
     */
    private boolean isUsedCoupun = true;
    private CouponExchangeTask mCouponExchangeTask;
    private TextView mUsedText;
    /**
     * The pending ad loader; loadCouponAd stops it before starting a new one.
     */
    private CouponAdLoader mTask;

    /**
     * Builds no child views and leaves mContext and the lists null, so the loading methods below
     * depend on the three-argument constructor.
     */
    public QiHooCouponRecordView(Context context) {
        super(context);
    }

    /**
     * The handler argument is not kept, and the orientation flag defaults to true when the intent
     * lacks it. Children are added top to bottom in call order: the hidden tab header with its
     * grey spacer, the redeem row, then the body that fills the remaining height.
     */
    public QiHooCouponRecordView(Context context, Intent intent, Handler handler) {
        super(context);
        mContext = context;
        mLoadResource = ResourceLoader.getInstance(context);
        mIsLandscape = intent.getBooleanExtra("screen_orientation", true);
        mPayRecords = new ArrayList<PayType>();
        mPayFutureRecords = new ArrayList<PayType>();
        mPayHistoryRecords = new ArrayList<PayType>();

        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initRecordHeadTab();
        initCouponExchange();
        initBodyView();
    }

    /**
     * Link under the list, hidden until a load ends with nothing to show or an ad is shown. Clicks
     * go to footViewClick, which treats it like the list's switch link and flips between usable
     * and history coupons.
     */
    private View creatInvaildCouponText() {
        mInvaildText = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35));
        mInvaildText.setLayoutParams(params);
        mInvaildText.setGravity(Gravity.CENTER);
        mInvaildText.setText("查看不可用代金券");
        mInvaildText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mInvaildText.setTextColor(0xfffb6a00);
        mInvaildText.setVisibility(View.GONE);
        mInvaildText.setOnClickListener(footViewClick);
        return mInvaildText;
    }

    /**
     * Builds a label styled like the invalid-coupon link, but it gets no click listener and is not
     * added by initBodyView.
     */
    private View creatUsedCouponText() {
        mUsedText = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35));
        mUsedText.setLayoutParams(params);
        mUsedText.setGravity(Gravity.CENTER);
        mUsedText.setText("查看可用代金券");
        mUsedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        mUsedText.setTextColor(0xfffb6a00);
        return mUsedText;
    }

    /**
     * Redeem row: a 60dp vertical container with side and top margins, holding a 45dp horizontal
     * row with the code field and the button.
     */
    private void initCouponExchange() {
        couponLin = new LinearLayout(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 60));
        params.gravity = Gravity.CENTER;
        couponLin.setOrientation(LinearLayout.VERTICAL);
        params.setMargins(DeviceUtils.dpToPx(mContext, 10), DeviceUtils.dpToPx(mContext, 8), DeviceUtils.dpToPx(mContext, 10), 0);
        couponLin.setLayoutParams(params);
        this.addView(couponLin);

        LinearLayout innelLin = new LinearLayout(mContext);
        LinearLayout.LayoutParams innerparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 45));
        innerparams.setMargins(0, DeviceUtils.dpToPx(mContext, 8), 0, 0);
        innelLin.setGravity(Gravity.CENTER_VERTICAL);
        innelLin.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741729));
        innelLin.setLayoutParams(innerparams);
        couponLin.addView(innelLin);

        mEditCoupon = new EditTextWithDelete(mContext);
        // The field and the button both ask for MATCH_PARENT width with weights 1 and 3, so the
        // negative leftover width is split by weight. Ignoring margins, for row width W the field
        // gets W - W/4 = 3W/4 and the button W/4.
        LinearLayout.LayoutParams editparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35), 1.0f);
        editparams.setMargins(DeviceUtils.dpToPx(mContext, 5), 0, 0, 0);
        mEditCoupon.setLongClickable(true);
        mEditCoupon.setLayoutParams(editparams);
        mEditCoupon.setBackgroundColor(Color.TRANSPARENT);
        mEditCoupon.setHint("输入代金券码");
        mEditCoupon.setHintTextColor(0xff999999);
        mEditCoupon.setTextColor(0xff999999);
        mEditCoupon.setSingleLine();
        // Caps input at eight characters. getExchangeRecord rejects a trimmed length under eight,
        // so an accepted code has exactly eight characters with no edge spaces.
        mEditCoupon.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        mEditCoupon.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741728));
        // The field starts non-focusable so the keyboard does not open by itself. The click below
        // turns focus on, and realHideInput turns it off again.
        mEditCoupon.setFocusableInTouchMode(false);
        mEditCoupon.setFocusable(false);
        mEditCoupon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Focus must be enabled and requested before realInput, because the input method
                // shows the keyboard only for a focused view.
                mEditCoupon.setFocusableInTouchMode(true);
                mEditCoupon.setFocusable(true);
                mEditCoupon.requestFocus();
                realInput();
            }
        });
        innelLin.addView(mEditCoupon);
        mCouponButton = new Button(mContext);
        LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35), 3.0f);
        btnparams.setMargins(DeviceUtils.dpToPx(mContext, 5), 0, DeviceUtils.dpToPx(mContext, 5), 0);
        mLoadResource.setViewBackgroundStates(mCouponButton, -1073741610, -1073741608, -1073741609);
        mCouponButton.setLayoutParams(btnparams);
        mCouponButton.setText("兑换");
        mCouponButton.setTextColor(0xffffffff);
        mCouponButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getExchangeRecord();
            }
        });
        innelLin.addView(mCouponButton);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !mPayRecordUseingFinished) {
            view.getLastVisiblePosition();
            view.getCount();
        }
    }

    /**
     * With center true, a full-page loading text replaces the list, empty text, ad block and
     * invalid link. With false, only the footer loading view inside the list shows, so loaded
     * items stay visible. Both set mIsLoading.
     */
    private void showLoading(boolean center) {
        this.mIsLoading = true;
        if (center) {
            mCenterLoading.setVisibility(View.VISIBLE);
            mRecordList.setVisibility(View.GONE);
            mNoneRecord.setVisibility(View.GONE);
            couponAdlin.setVisibility(View.GONE);
            mInvaildText.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the flag and both indicators but does not restore the views that showLoading(true)
     * hid, so each callback sets the list or empty-text visibility itself.
     */
    private void hideLoading() {
        mIsLoading = false;
        mLoading.setVisibility(View.GONE);
        mCenterLoading.setVisibility(View.GONE);
    }

    /**
     * Only mCouponOnlining and mCouponUsed are handled, and any other view is ignored. The
     * selected tab gets the accent color and its 2dp underline; the other gets grey text and no
     * underline.
     */
    private void setSelectedDropDown(TextView v, boolean isSelected) {
        if (v == mCouponOnlining) {
            if (isSelected) {
                v.setTextColor(0xffff6c00);
                mImageRecent.setVisibility(View.VISIBLE);
            } else {
                v.setTextColor(0xff666666);
                mImageRecent.setVisibility(View.GONE);
            }
        } else if (v == mCouponUsed) {
            if (isSelected) {
                v.setTextColor(0xffff6c00);
                mImageHistory.setVisibility(View.VISIBLE);
            } else {
                v.setTextColor(0xff666666);
                mImageHistory.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener dropDownItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Clearing the loading flag lets the reload below pass the mIsLoading guards. The
            // running task itself is not cancelled here.
            if (mIsLoading) {
                hideLoading();
            }
            if (v == mCouponUsed) {
                QHStatDo.event("360sdk_coupon_history_click", null);
                setSelectedDropDown(mCouponOnlining, false);
                setSelectedDropDown(mCouponUsed, true);
                mOrderType = 3;
            } else if (v == mCouponOnlining) {
                QHStatDo.event("360sdk_coupon_current_click", null);
                setSelectedDropDown(mCouponUsed, false);
                setSelectedDropDown(mCouponOnlining, true);
                mOrderType = 1;
            }
            // Both tabs reload the same way through getTotalCoupon; only mOrderType differs.
            loadData();
        }
    };

    /**
     * Entry point for a full refresh: totals first, then the usable list or the ad.
     */
    public void loadData() {
        getTotalCoupon();
    }

    private View.OnClickListener footViewClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The switch link in the list footer and the invalid link under the list share this
            // branch. The invalid link is hidden first because the new load decides whether it
            // shows again.
            if (v == mCouponSwicth || v == mInvaildText) {
                mInvaildText.setVisibility(View.GONE);
                SdkLogger.logDebug("QiHooCouponRecordView", "footViewClick isUsedCoupun = " + isUsedCoupun);
                // In usable mode, switch to history from offset 0 and relabel the link to offer
                // usable coupons. Otherwise reload usable coupons from 0 and relabel it to offer
                // unusable ones.
                if (isUsedCoupun) {
                    mCouponSwicth.setText("显示可用代金券");
                    QHStatDo.event("360sdk_coupon_unavail_click", null);
                    StatReporter.reportEvent(mContext, "360sdk_coupon_unavail_click");
                    getHistoryRecord(0);
                } else {
                    QHStatDo.event("360sdk_coupon_using_click", null);
                    StatReporter.reportEvent(mContext, "360sdk_coupon_using_click");
                    getUsingRecord(0);
                    mCouponSwicth.setText("显示不可用代金券");
                }
            } else if (v == maddMore) {
                // The next offset is the count already loaded by the active query. For example,
                // with 40 usable coupons loaded and usable not finished, getUsingRecord(40)
                // requests offset 40. Once usable is finished, future paging continues from
                // mPayFutureRecords.size().
                if (isUsedCoupun) {
                    QHStatDo.event("360sdk_coupon_using_more_click", null);
                    StatReporter.reportEvent(mContext, "360sdk_coupon_using_more_click");
                    if (mPayRecordUseingFinished) {
                        getFutureRecord(mPayFutureRecords.size());
                    } else {
                        getUsingRecord(mPayRecords.size());
                    }
                } else {
                    QHStatDo.event("360sdk_coupon_unavail_more_click", null);
                    StatReporter.reportEvent(mContext, "360sdk_coupon_unavail_more_click");
                    // In history mode the adapter's row count is the offset; the adapter holds
                    // mPayRecords, which getHistoryRecord(0) emptied before the history pages were
                    // added.
                    getHistoryRecord(mPayRecordAdapter.getCount());
                }
            } else if (v == mfinishText) {
            }
        }
    };

    /**
     * Builds the two-tab header, but the header row stays GONE, so only the 12dp grey spacer added
     * right after it shows.
     */
    private void initRecordHeadTab() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContext, 40));
        params.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout headView = new LinearLayout(this.mContext);
        headView.setLayoutParams(params);
        headView.setOrientation(HORIZONTAL);
        headView.setVisibility(View.GONE);
        addView(headView);

        addView(createContentView(this.mContext));

        // 表头tab
        params = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContext, 38));
        // The same params object, 38dp high with weight 1, is reused for both tab panels and both
        // tab labels.
        params.weight = 1.0f;
        LinearLayout tabPanel = new LinearLayout(this.mContext);
        tabPanel.setOrientation(LinearLayout.VERTICAL);
        tabPanel.setLayoutParams(params);
        headView.addView(tabPanel);

        // 当前
        mCouponOnlining = new TextView(this.mContext);
        mCouponOnlining.setLayoutParams(params);
        mCouponOnlining.setTextColor(0xffff6c00);
        mCouponOnlining.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14));
        mCouponOnlining.setText("当前");
        mCouponOnlining.setGravity(Gravity.CENTER);
        mCouponOnlining.setOnClickListener(dropDownItemClick);
        tabPanel.addView(mCouponOnlining);

        // 选中下划线
        LinearLayout.LayoutParams redParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(getContext(), 2));
        // redParams is a 2dp strip shared by both underlines; setSelectedDropDown keeps only the
        // selected tab's underline visible.
        mImageRecent = new ImageView(this.mContext);
        mImageRecent.setBackgroundColor(0xffff6c00);
        mImageRecent.setLayoutParams(redParams);
        tabPanel.addView(mImageRecent);

        // A 1dp by 20dp divider centered vertically between the two tab panels.
        ImageView divider = new ImageView(this.mContext);
        LinearLayout.LayoutParams paramsOftmp = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(this.mContext, 1), DeviceUtils.dpToPx(this.mContext, 20));
        paramsOftmp.gravity = Gravity.CENTER_VERTICAL;
        divider.setLayoutParams(paramsOftmp);
        divider.setBackgroundDrawable(mLoadResource.loadDrawable(1073742044));
        headView.addView(divider);

        // 历史
        tabPanel = new LinearLayout(this.mContext);
        tabPanel.setOrientation(LinearLayout.VERTICAL);
        tabPanel.setLayoutParams(params);
        headView.addView(tabPanel);

        mCouponUsed = new TextView(this.mContext);
        mCouponUsed.setLayoutParams(params);
        mCouponUsed.setTextColor(0xff666666);
        mCouponUsed.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14));
        mCouponUsed.setText("历史");
        mCouponUsed.setGravity(Gravity.CENTER);
        mCouponUsed.setBackgroundColor(Color.TRANSPARENT);
        mCouponUsed.setOnClickListener(dropDownItemClick);
        tabPanel.addView(mCouponUsed);

        mImageHistory = new ImageView(this.mContext);
        mImageHistory.setBackgroundColor(0xffff6c00);
        mImageHistory.setLayoutParams(redParams);
        // The history tab starts unselected, matching mOrderType's initial value of 1.
        mImageHistory.setVisibility(View.GONE);
        tabPanel.addView(mImageHistory);
    }

    /**
     * Returns a 12dp light-grey strip used as a separator below the header.
     */
    private View createContentView(final Context context) {
        View spacer = new LinearLayout(context);
        spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 12)));
        spacer.setBackgroundColor(0xfff2f2f2);
        return spacer;
    }

    /**
     * The body takes all the height left after the header, spacer and redeem row, through height 0
     * and weight 1. Its five children are stacked in this order, and showLoading, the callbacks
     * and updateView switch their visibility.
     */
    private void initBodyView() {
        LinearLayout body = new LinearLayout(this.mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1.0f;
        body.setLayoutParams(params);
        body.setOrientation(VERTICAL);
        body.setGravity(Gravity.CENTER_VERTICAL);
        addView(body);
        body.addView(createRecordList());
        body.addView(createNoRecord());
        body.addView(createEmptyLoading());
        body.addView(createCouponView());
        body.addView(creatInvaildCouponText());
    }

    /**
     * Views of the ad block: the container, the child views of the list-item layout, and the
     * values mBenefit and the show event use.
     */
    LinearLayout couponAdlin;
    ImageView mLogoView, mNewView;
    TextView mItemTitileView, mItemCommView;
    Button mBtn;
    String mPackname, mQid;
    View mBaseView;

    /**
     * Ad block: a 70dp container around a PersonalListItemLayout whose logo, title, comment, badge
     * and button child views are looked up by id. It stays hidden until updateView receives a
     * benefit.
     */
    private View createCouponView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.mContext, 70));
        params.gravity = Gravity.CENTER;
        couponAdlin = new LinearLayout(this.mContext);
        couponAdlin.setOrientation(VERTICAL);
        couponAdlin.setBackgroundDrawable(mLoadResource.loadDrawable(1073741944));
        couponAdlin.setLayoutParams(params);

        mBaseView = new PersonalListItemLayout(mContext);
        mLogoView = (ImageView) mBaseView.findViewById(ResIds.ITEM_LOGO);
        mItemTitileView = (TextView) mBaseView.findViewById(ResIds.ITEM_TITLE);
        mItemCommView = (TextView) mBaseView.findViewById(ResIds.ITEM_COMMENT);
        mNewView = (ImageView) mBaseView.findViewById(ResIds.ITEM_NEW);
        mBtn = (Button) mBaseView.findViewById(ResIds.ITEM_BUTTON);
        mBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_coupon_ad_click", null);
                StatReporter.reportEvent(mContext, "360sdk_coupon_ad_click");
                // mBenefit is read at click time, so the button opens whichever benefit updateView
                // stored last. Nothing opens before a benefit is stored or when its trimmed url is
                // empty.
                final Benefit ben = mBenefit;
                if (ben != null) {
                    String url = ben.getUrl().trim();
                    if (!url.isEmpty()) {
                        Intent intent = new Intent();
                        // Orientation comes from the current configuration at click time, not from
                        // the intent flag read in the constructor.
                        boolean isLandScape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                        intent.putExtra("screen_orientation", isLandScape);
                        ActivityLauncher.launch(mContext, intent, url, "huodong");
                    }
                }
            }
        });

        couponAdlin.addView(mBaseView);
        couponAdlin.setVisibility(View.GONE);
        return couponAdlin;

    }

    private View createRecordList() {
        // The list view supplies its adapter and its footer views: loading text, switch link, more
        // link and finish text. All three links share footViewClick, and this view registers
        // itself as the scroll listener.
        mRecordList = new CouponRecordListView(this.mContext, false);
        mPayRecordAdapter = mRecordList.getPayRecordAdapter();
        mRecordList.setOnScrollListener(this);
        mLoading = mRecordList.getLoading();
        mCouponSwicth = mRecordList.getCouponSwicthText();
        mCouponSwicth.setOnClickListener(footViewClick);
        maddMore = mRecordList.getaddMoreText();
        maddMore.setOnClickListener(footViewClick);
        mfinishText = mRecordList.getfinishText();
        mfinishText.setOnClickListener(footViewClick);
        return mRecordList;
    }

    /**
     * Empty-state text with an icon above it; each loader sets its message before making it
     * visible.
     */
    private View createNoRecord() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mNoneRecord = new TextView(this.mContext);
        mNoneRecord.setLayoutParams(params);
        mNoneRecord.setCompoundDrawablePadding(DeviceUtils.dpToPx(mContext, 15));
        mLoadResource.setCompoundDrawables(mNoneRecord, 0, 1073742088, 0, 0);
        mNoneRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        mNoneRecord.setTextColor(0xffcbad55);
        mNoneRecord.setGravity(Gravity.CENTER);
        mNoneRecord.setVisibility(View.GONE);
        return mNoneRecord;
    }

    /**
     * Full-width loading text shown by showLoading(true) in place of the list.
     */
    private View createEmptyLoading() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35));
        params.gravity = Gravity.CENTER;
        mCenterLoading = new TextView(mContext);
        mCenterLoading.setLayoutParams(params);
        mCenterLoading.setGravity(Gravity.CENTER);
        mCenterLoading.setText(StringResources.getString(StringResources.StringKey.loading_tip));
        mCenterLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14));
        mCenterLoading.setTextColor(0xff4b4b47);
        return mCenterLoading;
    }

    // 获取不可用的代金券
    public void getFutureRecord(int offset) {
        // Loads a page of future coupons from the given offset; 0 starts the future part over. It
        // is called when usable coupons run out and by the more link.
        SdkLogger.logVerbose("jw", "get future record!");
        // Guards against overlapping loads. When getUsingRecord's callback calls this more than
        // once, the first call sets mIsLoading and the later ones return here.
        if (mIsLoading) {
            return;
        }
        // Offset 0 keeps mPayRecords, the usable coupons already shown, and forgets only earlier
        // future pages, so future coupons are appended after the usable ones.
        if (offset == 0) {
            showLoading(true);
            mPayFutureRecords.clear();
            mPayRecordAdapter.setData(mPayRecords);
            mPayRecordFutureFinished = false;
            maddMore.setVisibility(View.VISIBLE);
            mfinishText.setVisibility(View.GONE);
        } else {
            showLoading(false);
        }
        // Without network, the empty text shows only if nothing at all is listed, and the toast
        // shows in every case.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            hideLoading();
            if (mPayRecords.isEmpty()) {
                mNoneRecord.setVisibility(View.VISIBLE);
                mNoneRecord.setText("暂无不可用代金券");
                mRecordList.setVisibility(View.GONE);
            }
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        // Cancels any pending future query before a new one is created, so only one future request
        // is outstanding.
        if (mQueryFutureCouponTask != null) {
            mQueryFutureCouponTask.cancel(true);
            mQueryFutureCouponTask = null;
            SdkLogger.logDebug(TAG, "mQueryFutureCouponTask Last load task is interrupted...");
        }
        mQueryFutureCouponTask = new QueryCouponTask(mContext, new ResultCallback<QueryCouponTask.CouponResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
                // A null response leaves the listed items in place and shows the empty text only
                // when nothing is listed.
                if (httpResp == null) {
                    hideLoading();
                    if (mPayRecords.isEmpty()) {
                        mNoneRecord.setVisibility(View.VISIBLE);
                        mNoneRecord.setText("暂无不可用代金券");
                        mRecordList.setVisibility(View.GONE);
                    }
                    return;
                }
                ArrayList<PayType> records = httpResp.getCoupons();
                SdkLogger.logDebug(TAG, "mQueryFutureCouponTask records.size() " + records.size());
                // Pages hold 20 items. A shorter page ends the future query and swaps the more
                // link for the finish text.
                if (records.size() < 20) {
                    mPayRecordFutureFinished = true;
                    maddMore.setVisibility(View.GONE);
                    mfinishText.setText("无更多不可用券");
                    mfinishText.setVisibility(View.VISIBLE);
                }
                SdkLogger.logVerbose("jw", "get future records:" + records.size());
                mPayFutureRecords.addAll(records);

                // Future records go both into their own list, which sets the next offset, and into
                // the shown list behind the usable ones.
                mPayRecords.addAll(records);
                SdkLogger.logVerbose("jw", "record size:" + mPayRecords.size());

                // An empty combined list shows the empty text and the finish text instead of the
                // list.
                if (mPayRecords.size() <= 0) {
                    hideLoading();
                    mNoneRecord.setVisibility(View.VISIBLE);
                    mNoneRecord.setText("暂无可用代金券");
                    mRecordList.setVisibility(View.GONE);
                    maddMore.setVisibility(View.GONE);
                    mfinishText.setText("无更多不可用券");
                    mfinishText.setVisibility(View.VISIBLE);
                } else {
                    hideLoading();
                    mPayRecordAdapter.setData(mPayRecords);
                    mNoneRecord.setVisibility(View.GONE);
                    mRecordList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Rounds the offset up to a whole page. For example, offset 25 gives 25 % 20 = 5, so the
        // page is 25/20+1 = 2 and the request offset is 40. Offset 40 gives page 2 and again 40,
        // and offset 0 gives 0.
        int curPageRequest = 0;
        int coupon_size = 20;
        int mod = offset % coupon_size;
        if (mod != 0) {
            curPageRequest = offset/ coupon_size + 1;
        } else {
            curPageRequest = offset / coupon_size;
        }
        // The arguments after the token go to QueryCouponTask as given. In the second position
        // this query passes "2", the usable query "1" and the history query "3".
        mQueryFutureCouponTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), "2", "2",
                String.valueOf(curPageRequest * coupon_size));
    }

    // 获取不可用的代金券
    public void getHistoryRecord(final int offset) {
        // Unlike the other page loaders, this backs off only while a load runs and the future
        // query is unfinished. Once future paging has ended, it starts even while another load is
        // in progress.
        if (mIsLoading&&!mPayRecordFutureFinished) {
            return;
        }
        // Marks history mode before loading, so the switch link, the more link and the redeem
        // handler act on history.
        isUsedCoupun = false;
        // Offset 0 drops both the history pages and the shown list, replacing the usable and
        // future coupons. It resets the usable finished flag, not the history one.
        if (offset == 0) {
            showLoading(true);
            mPayHistoryRecords.clear();
            mPayRecords.clear();
            mPayRecordAdapter.setData(mPayRecords);
            mPayRecordUseingFinished = false;
            maddMore.setVisibility(View.VISIBLE);
            mfinishText.setVisibility(View.GONE);
        } else {
            showLoading(false);
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            hideLoading();
            if (mPayRecords.isEmpty()) {
                mNoneRecord.setVisibility(View.VISIBLE);
                mNoneRecord.setText("暂无不可用代金券");
                mRecordList.setVisibility(View.GONE);
            }
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        if (mQueryHistoryCouponTask != null) {
            mQueryHistoryCouponTask.cancel(true);
            mQueryHistoryCouponTask = null;
            SdkLogger.logDebug(TAG, "mQueryHistoryCouponTask Last load task is interrupted...");
        }
        mQueryHistoryCouponTask = new QueryCouponTask(mContext, new ResultCallback<QueryCouponTask.CouponResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
                SdkLogger.logDebug(TAG, "mQueryHistoryCouponTask httpResp " + httpResp);
                // Hides loading before any branch, so every outcome leaves the indicators off.
                hideLoading();
                if (httpResp == null) {
                    if (mPayRecords.isEmpty()) {
                        mNoneRecord.setVisibility(View.VISIBLE);
                        mNoneRecord.setText("暂无不可用代金券");
                        mRecordList.setVisibility(View.GONE);
                    }
                    return;
                }
                ArrayList<PayType> records = httpResp.getCoupons();
                SdkLogger.logDebug(TAG, "mQueryHistoryCouponTask records.size() " + records.size());
                // A page shorter than 20 ends the history query and swaps the more link for the
                // finish text.
                if (records.size() < 20) {
                    mPayRecordHistoryFinished = true;
                    maddMore.setVisibility(View.GONE);
                    mfinishText.setText("无更多不可用券");
                    mfinishText.setVisibility(View.VISIBLE);
                }
                SdkLogger.logVerbose("jw", "get historyrecords:" + records.size());
                mPayHistoryRecords.addAll(records);
                mPayRecords.addAll(records);
                // The history query also ends when the loaded count reaches historyCoupon. For
                // example, with historyCoupon 40 and two full pages, 40 == 40, so the more link
                // hides even though the last page was full.
                if (mPayHistoryRecords.size() == historyCoupon) {
                    mPayRecordHistoryFinished = true;
                    maddMore.setVisibility(View.GONE);
                    mfinishText.setText("无更多不可用券");
                    mfinishText.setVisibility(View.VISIBLE);
                }
                // With nothing to show, the invalid link is relabeled to offer usable coupons.
                // Clicking it goes through footViewClick, which reloads usable coupons because
                // isUsedCoupun is false.
                if (mPayRecords.size() <= 0) {
                    mNoneRecord.setVisibility(View.VISIBLE);
                    mNoneRecord.setText("暂无不可用代金券");
                    mInvaildText.setText("查看可用代金券");
                    mInvaildText.setVisibility(View.VISIBLE);
                } else {
                    mPayRecordAdapter.setData(mPayRecords);
                    // Scrolls to the top only on a fresh load, so appending a page keeps the
                    // scroll position.
                    if (offset == 0) {
                        mRecordList.setSelection(0);
                    }
                    mNoneRecord.setVisibility(View.GONE);
                    mRecordList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same round-up as getFutureRecord: offset 21 gives page 2 and requests 40.
        int curPageRequest = 0;
        int coupon_size = 20;
        int mod = offset % coupon_size;
        if (mod != 0) {
            curPageRequest = offset/ coupon_size + 1;
        } else {
            curPageRequest = offset / coupon_size;
        }

        mQueryHistoryCouponTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), "2", "3",
                String.valueOf(curPageRequest * coupon_size));
    }

    // 获取可用的代金券
    public void getUsingRecord(final int offset) {
        // Loads a page of usable coupons from the given offset; 0 clears the list and starts over.
        if (mIsLoading) {
            return;
        }
        // Marks usable mode before the request, so a coupon redeemed meanwhile is inserted into
        // this list.
        isUsedCoupun = true;
        // Offset 0 empties the shown list, which also drops any future coupons appended behind the
        // usable ones.
        if (offset == 0) {
            showLoading(true);
            mPayRecords.clear();
            mPayRecordAdapter.setData(mPayRecords);
            mPayRecordUseingFinished = false;
            maddMore.setVisibility(View.VISIBLE);
            mfinishText.setVisibility(View.GONE);
        } else {
            showLoading(false);
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            hideLoading();
            if (mPayRecords.isEmpty()) {
                mNoneRecord.setVisibility(View.VISIBLE);
                mNoneRecord.setText("暂无可用代金券");
                mRecordList.setVisibility(View.GONE);
            }
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        if (mQueryCouponTask != null) {
            mQueryCouponTask.cancel(true);
            mQueryCouponTask = null;
            SdkLogger.logDebug(TAG, "mQueryCouponTask Last load task is interrupted...");
        }
        mQueryCouponTask = new QueryCouponTask(mContext, new ResultCallback<QueryCouponTask.CouponResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
                // Indicators go off first, so the getFutureRecord calls below are not blocked by
                // mIsLoading.
                hideLoading();
                if (httpResp == null) {
                    if (mPayRecords.isEmpty()) {
                        mNoneRecord.setVisibility(View.VISIBLE);
                        mNoneRecord.setText("暂无可用代金券");
                        mRecordList.setVisibility(View.GONE);
                    }
                    return;
                }
                ArrayList<PayType> records = httpResp.getCoupons();

                // A page under 20 ends the usable query and chains into the future query from 0.
                // That call runs before this page is appended. Its showLoading(true) hides the
                // list, which the else branch below shows again when records exist.
                if (records.size() < 20) {
                    mPayRecordUseingFinished = true;
                    maddMore.setVisibility(View.GONE);
                    getFutureRecord(0);
                }
                SdkLogger.logVerbose("jw", "get using records");
                mPayRecords.addAll(records);
                // The usable query also ends when the shown count equals usingCoupon. A repeated
                // getFutureRecord(0) here or below returns early when the first call already set
                // mIsLoading.
                if (mPayRecords.size() == usingCoupon) {
                    mPayRecordUseingFinished = true;
                    maddMore.setVisibility(View.GONE);
                    getFutureRecord(0);
                }
                // An empty usable result goes straight to the future query, whose callback then
                // fills the list or shows the empty text.
                if (mPayRecords.size() <= 0) {
                    getFutureRecord(0);
                } else {
                    mPayRecordAdapter.setData(mPayRecords);
                    if (offset == 0) {
                        mRecordList.setSelection(0);
                    }
                    // With usable coupons listed, the switch link offers the unusable ones.
                    mCouponSwicth.setText("显示不可用代金券");
                    mNoneRecord.setVisibility(View.GONE);
                    mRecordList.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both branches floor the offset to a page start, unlike the round-up in the other
        // loaders. For example, offset 25 gives page 1 and requests 20, and offset 40 requests 40.
        int curPageRequest = 0;
        int coupon_size = 20;
        int mod = offset % coupon_size;
        if (mod != 0) {
            curPageRequest = offset / coupon_size;
        } else {
            curPageRequest = offset / coupon_size;
        }
        mQueryCouponTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), "2", "1",
                String.valueOf(curPageRequest * coupon_size));
    }

    /**
     * Starts a full refresh. It shows the center loading, empties the shown list and asks for
     * per-category totals, without checking mIsLoading first.
     */
    public void getTotalCoupon() {
        showLoading(true);
        if (!mPayRecords.isEmpty()) {
            mPayRecords.clear();
        }
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            hideLoading();
            if (mPayRecords.isEmpty()) {
                mNoneRecord.setVisibility(View.VISIBLE);
                mNoneRecord.setText("暂无可用代金券");
                mRecordList.setVisibility(View.GONE);
            }
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        QueryCouponTotalTask task = new QueryCouponTotalTask(mContext, new ResultCallback<QueryCouponTotalTask.CouponTotalResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, QueryCouponTotalTask.CouponTotalResult httpResp) {
                // Loading is hidden first, so the getUsingRecord(0) call below passes its
                // mIsLoading guard.
                hideLoading();
                SdkLogger.logDebug(TAG, "QueryCouponTotalTask httpResp = " + httpResp);
                SdkLogger.logDebug(TAG, "QueryCouponTotalTask localErrCode = " + localErrCode + " localErrMsg +"
                        + localErrMsg);
                // A null response or a nonzero error code shows the empty text and the invalid
                // link, which still leads to the history query.
                if (httpResp == null || httpResp.getErrorCode() != 0) {
                    mNoneRecord.setVisibility(View.VISIBLE);
                    mNoneRecord.setText("暂无可用代金券");
                    mRecordList.setVisibility(View.GONE);
                    mInvaildText.setVisibility(View.VISIBLE);
                    return;
                }
                if (httpResp.getErrorCode() == 0) {
                    // totalOne, totalTwo and totalThree become the usable, future and history
                    // totals that later end paging.
                    usingCoupon = Integer.valueOf(httpResp.getTotalOne());
                    futureCoupon = Integer.valueOf(httpResp.getTotalTwo());
                    historyCoupon = Integer.valueOf(httpResp.getTotalThree());
                    SdkLogger.logDebug(
                        TAG,
                        "usingCoupon = " + usingCoupon + " futureCoupon = " + futureCoupon + " historyCoupon ="
                                + historyCoupon);
                    // 无可用券时展示兑换广告
                    if (Integer.valueOf(httpResp.getValidCoupons()) == 0) {
                        loadCouponAd();
                    } else {
                        // Otherwise the usable list loads from offset 0, and its callback chains
                        // into the future query when needed.
                        getUsingRecord(0);
                    }
                }
            }
        });
        task.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken());
    }

    /**
     * Opens the container activity by class name with the orientation flag, an in-SDK marker,
     * function code 1033 and the SDK version code as a string. Without network only a toast shows.
     */
    protected void doStartUrl(boolean landScape) {
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", landScape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1033);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(mContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContext.startActivity(intent);
    }

    /**
     * Disables and relabels the button while a code is redeemed. Each exit restores it, either
     * directly on no network or a null response, or through showDialog's dismiss listener after a
     * validation or result message.
     */
    public void getExchangeRecord() {
        QHStatDo.event("360sdk_coupon_exchange_click", null);
        StatReporter.reportEvent(mContext, "360sdk_coupon_exchange_click");
        mCouponButton.setEnabled(false);
        mCouponButton.setText("兑换中");
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            ToastHelper.showShortToast(mContext, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            mCouponButton.setEnabled(true);
            mCouponButton.setText("兑换");
            return;
        }
        // Validation runs after the network check. Each failure opens a dialog, and the button
        // comes back only when that dialog is dismissed.
        if (mEditCoupon.getText().toString().isEmpty()) {
            showDialog("兑换码不能为空");
            return;
        }
        if (mEditCoupon.getText().toString().trim().length()<8) {
            showDialog("代金券兑换码不正确，请检查您输入的兑换码～");
            return;
        }
        // The trailing true is passed to CouponExchangeTask as given, and the code text is read
        // again at execute time.
        mCouponExchangeTask = new CouponExchangeTask(mContext, new ResultCallback<CouponExchangeTask.CouponResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, CouponExchangeTask.CouponResult httpResp) {
                if (httpResp == null) {
                    mCouponButton.setEnabled(true);
                    mCouponButton.setText("兑换");
                    return;
                }
                PayType data = httpResp.getCoupon();
                String status = httpResp.getErrmsg();
                SdkLogger.logVerbose("jw", "coupon exchange");
                // A returned coupon clears the field and goes to the top of the list only in
                // usable mode; in history mode the list is left alone. When the usable list was
                // empty, the empty text, ad block and invalid link are hidden too.
                if (data != null) {
                    mEditCoupon.setText("");
                    if (isUsedCoupun && (mPayRecords == null || mPayRecords.size() == 0)) {
                        mPayRecords.add(0, data);
                        mPayRecordAdapter.setData(mPayRecords);
                        mNoneRecord.setVisibility(View.GONE);
                        mRecordList.setVisibility(View.VISIBLE);
                        couponAdlin.setVisibility(View.GONE);
                        mInvaildText.setVisibility(View.GONE);
                    } else if (isUsedCoupun) {
                        mPayRecords.add(0, data);
                        mPayRecordAdapter.setData(mPayRecords);
                    }
                }
                if (status == null)
                    return;
                String msg = "";
                // "ok" shows a fixed success text; any other status is shown exactly as the
                // response gave it.
                if (status.equals("ok")) {
                    msg = "代金券兑换成功，可以去游戏里消费啦~";
                } else {
                    msg = status;
                }
                showDialog(msg);
            }
        }, true);
        mCouponExchangeTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), mEditCoupon.getText().toString());
    }

    Benefit mBenefit;

    private void loadCouponAd() {
        // Stops any pending ad loader before a new one is created, so only one ad request runs at
        // a time.
        if (null != mTask) {
            mTask.stop(true);
            mTask = null;
        }
        if (null == mTask) {
            mTask = new CouponAdLoader(mContext, new CouponAdCallback() {

                @Override
                public void onResult(CouponAdResult benefitResult) {
                    // A null result or nonzero code shows the empty text and the invalid link,
                    // without the ad block.
                    if (benefitResult == null || benefitResult.getCode() != 0) {
                        mNoneRecord.setText("暂无可用代金券");
                        mNoneRecord.setVisibility(View.VISIBLE);
                        mInvaildText.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        // An empty or missing benefit list returns without changing the body, so
                        // it stays as getTotalCoupon's loading left it.
                        if (null == benefitResult.getBenefits() || benefitResult.getBenefits().size() <= 0) {
                            return;
                        }

                        boolean hasExchange = false;
                        Benefit benfit = null;
                        // Picks the first benefit with state "1" and type
                        // float_coupon_exchangecode. Without a match, the empty text and invalid
                        // link show and usable mode is kept.
                        for (int i = 0; i < benefitResult.getBenefits().size(); i++) {
                            benfit = (Benefit) benefitResult.getBenefits().get(i);
                            if (benfit.getState().equals("1") && benfit.getType().equals("float_coupon_exchangecode")) {
                                hasExchange = true;
                                break;
                            }
                        }

                        if (hasExchange) {
                            updateView(benfit);
                        } else {
                            SdkLogger.logDebug("QiHooCouponRecordView", "no exchange ad !!!!!!!!!!!!!!");
                            mNoneRecord.setText("暂无可用代金券");
                            mNoneRecord.setVisibility(View.VISIBLE);
                            mInvaildText.setVisibility(View.VISIBLE);
                            isUsedCoupun = true;
                            return;
                        }

                    }
                }
            });

            // The request carries the app's package name and the cookie from CookieUtils.
            mTask.load(mContext.getPackageName(), CookieUtils.getCookie());
        }
    }

    /**
     * Stores the benefit for the ad button, reports show events, and fills the icon through
     * ImageLoader plus the title and description. It then shows the ad block and the invalid link.
     * A null benefit does nothing.
     */
    public void updateView(final Benefit ben) {
        if (ben != null) {
            QHStatDo.event("360sdk_coupon_ad_show", null);
            StatReporter.reportEvent(mContext, "360sdk_coupon_ad_show");
            mBenefit = ben;
            StatEvents.reportEvent("360FloatSdk_fuli_show_" + ben.getType(), mPackname, mContext);
            String logo = ben.getIconUrl();
            ImageLoader.getInstance(mContext).display(logo, mLogoView, false);
            String title = ben.getTitle();
            mItemTitileView.setText(title);
            String comm = ben.getDescription();
            mItemCommView.setText(comm);
            couponAdlin.setVisibility(View.VISIBLE);
            mInvaildText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new PayDialog on each call, with a 280dp-wide centered message and a confirm text.
     * Dismissing it by button, back key or outside touch re-enables the redeem button, which is
     * how validation failures restore it.
     */
    public void showDialog(String msg) {
        PayDialog mDialog = new PayDialog(mContext);
        mDialog.initialize(mContext.getResources().getConfiguration().orientation);
        String cancelText = "确定";
        mDialog.createTextContent(cancelText, 0xff000000);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mCouponButton.setEnabled(true);
                mCouponButton.setText("兑换");
            }
        });
        mDialog.setMessageWithGravity(msg, Gravity.CENTER, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 280),
            LinearLayout.LayoutParams.WRAP_CONTENT));
        mDialog.setBackgroundRes(-1073741636);
        mDialog.applyMinSize(false);
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * Reverses the field's click handler: makes it non-focusable again and hides the keyboard for
     * its window.
     */
    public void realHideInput() {
        if (mEditCoupon != null) {
            SdkLogger.logDebug("QiHooCouponRecordView","realHideInput");
            mEditCoupon.setFocusableInTouchMode(false);
            mEditCoupon.setFocusable(false);
            InputMethodManager ipm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.hideSoftInputFromWindow(mEditCoupon.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Asks the input method to show the keyboard for the field; the click handler makes the field
     * focusable and focused before calling this.
     */
    public void realInput() {
        if (mEditCoupon != null) {
            InputMethodManager ipm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            ipm.showSoftInput(mEditCoupon, 0);
        }
    }
}
