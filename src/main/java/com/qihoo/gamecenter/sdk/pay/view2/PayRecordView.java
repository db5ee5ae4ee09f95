/*
 * Displays a paged list of payment records under two rows of filter tabs, and loads each page
 * through HistoryRecordTask. The constructor builds the tabs and the body. loadData or a tab click
 * starts a fresh load from offset zero, and scrolling to the footer while idle asks for the next
 * offset. RecordLoadCallback parses each JSON page into CouponItem objects, appends them to
 * mPayRecords for the adapter, and switches between the list, an empty message and error handling.
 * mIsLoading is shared by all of these: it blocks a new request until the current one ends or a
 * tab click clears it.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.adapter.PayRecordAdapter;
import com.qihoo.gamecenter.sdk.pay.task2.HistoryRecordTask;
import com.qihoo.gamecenter.sdk.pay.task2.HistoryRecordTask.OnResultListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stacks the two tab rows and the body vertically, and listens to list scrolls for paging. Nothing
 * is fetched until loadData, a tab click or a scroll calls getHistoryRecord.
 */
public class PayRecordView extends LinearLayout implements AbsListView.OnScrollListener {
    private static final String TAG = "PayRecordView";

    private TextView mSuccessDropDownItem, mFailDropDownItem, mAllDropDownItem, mConsume, m360biCharge, mLoading,
            mNoneRecord;
    /**
     * The running request, or null. It is cancelled when a new request starts, and its own result
     * listener resets it to null.
     */
    private HistoryRecordTask mAsyncLoadTask;
    /**
     * Read from SocialUtils before each request and handed to the adapter as its record time.
     * Because it is captured before the fetch, it holds the value stored by earlier loads, not the
     * one this load may save.
     */
    private long mLastBigItemTime = 0;
    /**
     * True from showLoading until hideLoading. While it is set, getHistoryRecord returns at once,
     * so scrolling cannot stack page requests.
     */
    private boolean mIsLoading = false;
    /**
     * Set once the loaded count reaches the server's total, or when the total is zero. It stops
     * the scroll listener from asking for more, and a load from offset zero resets it.
     */
    private boolean mPayRecordFinished = false;
    /**
     * Tag of the selected status tab, "succ" or "fail", sent as the "Type" extra. It starts as
     * "succ" to match the tab drawn as selected at build time.
     */
    private String mDropDownFlag = "succ";
    /**
     * 1 for the consume tab and 2 for the charge tab. It is sent as "order_type" and also picks
     * the empty-list text.
     */
    private int mOrderType = 1;
    private ListView mRecordList;
    private PayRecordAdapter mPayRecordAdapter;
    private boolean mIsLandscape;
    private Context mContext;
    private Intent mIntent;
    private ResourceLoader mLoadResource;
    private TextView mCenterLoading;

    /**
     * All records loaded so far for the current tabs. Pages are appended to it, and a load from
     * offset zero clears it before handing it to the adapter again.
     */
    private ArrayList<CouponItem> mPayRecords;

    /**
     * Only calls the superclass. It builds no children and sets no context, intent or resource
     * loader, all of which the other methods here use.
     */
    public PayRecordView(Context context) {
        super(context);
    }

    /**
     * Builds the centred loading text shown while the list has no rows yet. showLoading(true)
     * reveals it and hideLoading hides it.
     */
    private View createEmptyLoading() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35f));
        layoutParams.gravity = Gravity.CENTER;
        mCenterLoading = new TextView(mContext);
        mCenterLoading.setLayoutParams(layoutParams);
        mCenterLoading.setGravity(Gravity.CENTER);
        mCenterLoading.setText(StringResources.getString(StringKey.loading_tip));
        mCenterLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 14f));
        mCenterLoading.setTextColor(0xff4b4b47);
        return mCenterLoading;
    }

    /**
     * Builds the empty-result message, hidden at first. The callback sets its text from mOrderType
     * when a load ends with no records.
     */
    private View createNoRecord() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mNoneRecord = new TextView(mContext);
        mNoneRecord.setLayoutParams(layoutParams);
        mNoneRecord.setCompoundDrawablePadding(DeviceUtils.dpToPx(mContext, 15f));
        mLoadResource.setCompoundDrawables(mNoneRecord, 0, 1073742088, 0, 0);
        mNoneRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0f);
        mNoneRecord.setTextColor(0xffcbad55);
        mNoneRecord.setGravity(Gravity.CENTER);
        mNoneRecord.setVisibility(View.GONE);
        return mNoneRecord;
    }

    /**
     * Builds the record list, hidden until a load returns records. This view is its scroll
     * listener, for paging, and itemClickListener handles expanding rows.
     */
    private View createRecordList() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = DeviceUtils.dpToPx(mContext, 10f);
        layoutParams.rightMargin = DeviceUtils.dpToPx(mContext, 10f);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(mContext, 10f);
        mRecordList = new ListView(mContext);
        mRecordList.setLayoutParams(layoutParams);
        mRecordList.setScrollingCacheEnabled(false);
        mRecordList.setFadingEdgeLength(2);
        mRecordList.setCacheColorHint(0);
        mRecordList.setBackgroundColor(Color.TRANSPARENT);
        mRecordList.setDividerHeight(0);
        mRecordList.setVisibility(View.GONE);
        mLoadResource.setViewBackground(mRecordList, -1073741557);
        mRecordList.setOnScrollListener(this);
        mRecordList.setOnItemClickListener(itemClickListener);
        // Footer showing the loading tip while more records are fetched.
        LinearLayout footerLayoutView = new LinearLayout(mContext);
        mLoading = new TextView(mContext);
        mLoading.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContext, 35.0f)));
        mLoading.setGravity(Gravity.CENTER);
        mLoading.setText(StringResources.getString(StringKey.loading_tip));
        mLoading.setTextSize(1, 14f);
        mLoading.setTextColor(0xff4b4b47);
        footerLayoutView.addView(mLoading);
        // The footer row counts in the list's getCount, which the scroll listener relies on to
        // detect the end. On older Android releases addFooterView must come before setAdapter.
        mRecordList.addFooterView(footerLayoutView);
        // The adapter gets the same intent object that getHistoryRecord later writes its filter
        // extras into.
        mPayRecordAdapter = new PayRecordAdapter(mContext, mIntent);
        mRecordList.setAdapter(mPayRecordAdapter);
        return mRecordList;
    }

    /**
     * Clears mIsLoading and hides both the footer and the centred indicator, whichever was shown,
     * so a later request is allowed.
     */
    private void hideLoading() {
        mIsLoading = false;
        mLoading.setVisibility(View.GONE);
        mCenterLoading.setVisibility(View.GONE);
    }

    private void initBodyView() {
        LinearLayout layoutView = new LinearLayout(mContext);
        // Height 0 with weight 1 lets the body take the height left under the two tab rows.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        layoutView.setLayoutParams(layoutParams);
        layoutView.setOrientation(LinearLayout.HORIZONTAL);
        layoutView.setGravity(Gravity.CENTER_HORIZONTAL);

        if (mIsLandscape) {
            layoutView.setPadding(DeviceUtils.dpToPx(mContext, 60f), 0, DeviceUtils.dpToPx(mContext, 60f), 0);
        }

        this.addView(layoutView);

        // The three children share one horizontal row. The list and the empty message start GONE,
        // so at first only the centred loading text takes space.
        layoutView.addView(createRecordList());
        layoutView.addView(createNoRecord());
        layoutView.addView(createEmptyLoading());
    }

    /**
     * Builds the status tab row with the success and failure tabs. Success starts selected, with
     * white text, to match the initial mDropDownFlag.
     */
    private void initHeadTab() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContext, 36f));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout headTabLayout = new LinearLayout(mContext);
        headTabLayout.setId(PayDelegate.MY_PAY_RECORD_ID.ordinal());
        headTabLayout.setLayoutParams(layoutParams);
        headTabLayout.setGravity(Gravity.CENTER);
        headTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        headTabLayout.setPadding(DeviceUtils.dpToPx(mContext, 10f), 0, DeviceUtils.dpToPx(mContext, 10f), 0);

        this.addView(headTabLayout);

        LayoutParams params;
        if (mIsLandscape) {
            // Landscape tabs are 118dp wide and portrait tabs 126dp; both are 24dp high.
            params = new LayoutParams(DeviceUtils.dpToPx(mContext, 118), DeviceUtils.dpToPx(mContext, 24));
        } else {
            params = new LayoutParams(DeviceUtils.dpToPx(mContext, 126), DeviceUtils.dpToPx(mContext, 24));
        }

        mSuccessDropDownItem = new TextView(mContext);
        mSuccessDropDownItem.setLayoutParams(params);
        mSuccessDropDownItem.setTextColor(0xffffffff);
        mSuccessDropDownItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        mSuccessDropDownItem.setText(StringResources.getString(StringKey.pay_success_record));
        mSuccessDropDownItem.setGravity(Gravity.CENTER);
        mSuccessDropDownItem.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741602));
        mSuccessDropDownItem.setOnClickListener(dropDownItemClick);
        // The click handler compares this tag with mDropDownFlag and then stores it there.
        mSuccessDropDownItem.setTag("succ");
        headTabLayout.addView(mSuccessDropDownItem);

        mFailDropDownItem = new TextView(mContext);
        mFailDropDownItem.setLayoutParams(params);
        mFailDropDownItem.setTextColor(0xfff78c18);
        mFailDropDownItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        mFailDropDownItem.setText(StringResources.getString(StringKey.pay_fail_record));
        mFailDropDownItem.setGravity(Gravity.CENTER);
        mFailDropDownItem.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741601));
        mFailDropDownItem.setOnClickListener(dropDownItemClick);
        mFailDropDownItem.setTag("fail");
        headTabLayout.addView(mFailDropDownItem);
    }

    /**
     * Builds the row with the consume and charge tabs, hidden when CurrentUser.isVerified() is
     * true. Consume starts highlighted, matching mOrderType 1. These tabs have no tag, so the
     * click handler reads "null" from String.valueOf and never skips a click on them as a repeat.
     */
    private void initRecordHeadTab() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContext, 36f));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout recordHeadTab = new LinearLayout(mContext);
        recordHeadTab.setLayoutParams(layoutParams);
        recordHeadTab.setGravity(Gravity.CENTER);
        recordHeadTab.setOrientation(LinearLayout.HORIZONTAL);
        mLoadResource.setViewBackground(recordHeadTab, -1073741605);
        if (CurrentUser.isVerified()) {
            recordHeadTab.setVisibility(View.GONE);
        } else {
            recordHeadTab.setVisibility(View.VISIBLE);
        }
        this.addView(recordHeadTab);

        LayoutParams params;
        if (mIsLandscape) {
            params = new LayoutParams(DeviceUtils.dpToPx(mContext, 118), DeviceUtils.dpToPx(mContext, 24));
        } else {
            params = new LayoutParams(DeviceUtils.dpToPx(mContext, 126), DeviceUtils.dpToPx(mContext, 24));
        }
        // The margins sit on the shared params, so both tabs get 10dp on each side of the divider.
        params.leftMargin = DeviceUtils.dpToPx(mContext, 10f);
        params.rightMargin = DeviceUtils.dpToPx(mContext, 10f);
        mConsume = new TextView(mContext);
        mConsume.setLayoutParams(params);
        mConsume.setTextColor(0xfff78c18);
        mConsume.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        mConsume.setText("消费记录");
        mConsume.setGravity(Gravity.CENTER);
        mConsume.setOnClickListener(dropDownItemClick);
        recordHeadTab.addView(mConsume);

        ImageView divider = new ImageView(mContext);
        LayoutParams params2 = new LayoutParams(DeviceUtils.dpToPx(mContext, 1f),
                DeviceUtils.dpToPx(mContext, 26f));
        params2.gravity = Gravity.CENTER;
        divider.setLayoutParams(params2);
        divider.setBackgroundDrawable(mLoadResource.loadDrawable(1073742044));
        recordHeadTab.addView(divider);

        m360biCharge = new TextView(mContext);
        m360biCharge.setLayoutParams(params);
        m360biCharge.setTextColor(0xff666666);
        m360biCharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContext, 13.3f));
        m360biCharge.setText("充值记录");
        m360biCharge.setGravity(Gravity.CENTER);
        m360biCharge.setBackgroundColor(Color.TRANSPARENT);
        m360biCharge.setOnClickListener(dropDownItemClick);
        recordHeadTab.addView(m360biCharge);
    }

    /**
     * Marks a tab selected (change true) or not. The consume and charge tabs only switch text
     * colour between orange and grey. The status tabs also get a background drawable for their
     * state, with white text when selected and orange when not.
     */
    private void setSelectedDropDown(final TextView text, boolean change) {
        if (text == mConsume || text == m360biCharge) {
            if (change) {
                text.setTextColor(0xfff78c18);
            } else {
                text.setTextColor(0xff666666);
            }
            return;
        }

        if (change) {
            if (text == mSuccessDropDownItem) {
                text.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741602));
            } else if (text == mFailDropDownItem) {
                text.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741600));
            }
            text.setTextColor(0xffffffff);
        } else {
            if (text == mSuccessDropDownItem) {
                text.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741603));
            } else if (text == mFailDropDownItem) {
                text.setBackgroundDrawable(mLoadResource.loadDrawable(-1073741601));
            }
            text.setTextColor(0xfff78c18);
        }
    }

    /**
     * Sets mIsLoading and shows the matching indicator. With isEmpty, the centred text replaces
     * the list and the empty message. Otherwise the footer is shown and the list jumps to its last
     * position, the footer row, so it is visible.
     */
    private void showLoading(boolean isEmpty) {
        mIsLoading = true;
        if (isEmpty) {
            mCenterLoading.setVisibility(View.VISIBLE);
            mRecordList.setVisibility(View.GONE);
            mNoneRecord.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.VISIBLE);
            mRecordList.setSelection(mRecordList.getCount());
        }
    }

    /**
     * Stores the context, intent and resource loader before building, since the list's adapter
     * takes the intent. Children are added in this order: charge/consume row, status row, body. A
     * missing "screen_orientation" extra counts as landscape, and mHandler is not stored.
     */
    public PayRecordView(Context context, Intent intent, Handler mHandler) {
        super(context);
        this.mContext = context;
        this.mIntent = intent;
        this.mLoadResource = ResourceLoader.getInstance(context);
        this.mIsLandscape = intent.getBooleanExtra("screen_orientation", true);
        mPayRecords = new ArrayList<CouponItem>();

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        initRecordHeadTab();
        initHeadTab();
        initBodyView();
    }

    /**
     * Handles every tab click. A click on the tab whose tag equals mDropDownFlag does nothing.
     * Otherwise a pending load is marked finished, the clicked tab and its partner are restyled,
     * the filter field changes, and loadData restarts from offset zero. Example: with "succ"
     * selected, tapping the fail tab sets mDropDownFlag to "fail" and reloads.
     */
    private OnClickListener dropDownItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String flag = String.valueOf(v.getTag());
            if (mDropDownFlag.equals(flag)) {
                return;
            }
            // Without this, getHistoryRecord would return at once while the old request runs. With
            // it, that request reaches the cancel step and is replaced.
            if (mIsLoading)
                hideLoading();
            if (v == mAllDropDownItem) {
                setSelectedDropDown(mSuccessDropDownItem, false);
                setSelectedDropDown(mFailDropDownItem, false);
            } else if (v == mSuccessDropDownItem) {
                setSelectedDropDown(mSuccessDropDownItem, true);
                setSelectedDropDown(mFailDropDownItem, false);
                mDropDownFlag = flag;
            } else if (v == mFailDropDownItem) {
                setSelectedDropDown(mSuccessDropDownItem, false);
                setSelectedDropDown(mFailDropDownItem, true);
                mDropDownFlag = flag;
            } else if (v == m360biCharge) {
                setSelectedDropDown(mConsume, false);
                setSelectedDropDown(m360biCharge, true);
                mOrderType = 2;
            } else if (v == mConsume) {
                setSelectedDropDown(m360biCharge, false);
                setSelectedDropDown(mConsume, true);
                mOrderType = 1;
            }
            loadData();
        }
    };

    /**
     * Calls the list's smoothScrollBy by reflection, so a ListView lacking that method only logs
     * the exception. y is in pixels and duration in milliseconds.
     */
    public void LoadSmoothScrollBy(int y, int duration) {
        try {
            mRecordList.getClass().getMethod("smoothScrollBy", new Class[] { int.class, int.class }).invoke(mRecordList,
                    new Object[] { y, duration });
        } catch (SecurityException ex) {
            SdkLogger.logError(TAG, ex.toString());
        } catch (NoSuchMethodException ex) {
            SdkLogger.logError(TAG, ex.toString());
        } catch (Exception ex) {
            SdkLogger.logError(TAG, ex.toString());
        }
    }

    /**
     * Scrolls the list when an expanded row would reach past the list's bottom edge, by the amount
     * it overhangs. Example: item bottom 400 plus height 100 gives 500, which is more than a list
     * bottom of 450, so the list scrolls 50 pixels over 500 ms.
     */
    public void checkNeedScroll(View item, int position) {
        if (item.getBottom() + item.getHeight() > mRecordList.getBottom()) {
            LoadSmoothScrollBy(item.getBottom() + item.getHeight() - mRecordList.getBottom(), 500);
        }
    }

    /**
     * Starts loading records from offset iStart and returns at once while a load is flagged.
     * Offset zero clears the records, shows the centred indicator and resets mPayRecordFinished.
     * Other offsets keep the list and show the footer. The current filters go into the shared
     * intent before the task is built from it.
     */
    public void getHistoryRecord(int iStart) {
        if (mIsLoading)
            return;

        if (iStart == 0) {
            showLoading(true);
            mPayRecords.clear();
            mPayRecordAdapter.setData(mPayRecords);
            mPayRecordFinished = false;
        } else {
            showLoading(false);
        }
        mLastBigItemTime = SocialUtils.getLastBiggestPayRecordTime(mContext);
        mIntent.putExtra("Type", mDropDownFlag);
        mIntent.putExtra("order_type", String.valueOf(mOrderType));
        // A task can still be set here when a tab click cleared mIsLoading mid-request. It is
        // cancelled and dropped before the new task replaces it.
        if (null != mAsyncLoadTask) {
            mAsyncLoadTask.cancel(true);
            mAsyncLoadTask = null;
            SdkLogger.logDebug(TAG, "Last load task is interrupted...");
        }
        mAsyncLoadTask = new HistoryRecordTask(mContext, iStart, mIntent);
        // The listener only drops the task reference once the task reports a result.
        mAsyncLoadTask.setListener(new OnResultListener() {
            @Override
            public void onResult(String result) {
                mAsyncLoadTask = null;
            }
        });
        // Results come back through RecordLoadCallback, which also ends the loading state.
        mAsyncLoadTask.startTask(new RecordLoadCallback());
    }

    /**
     * Turns one task response into list state, calling hideLoading first whatever the response.
     * With no content, it shows the empty message if nothing is loaded yet. error_code 0 appends
     * records. Some codes open the container activity. Any other code shows a toast and, on an
     * empty list, the empty message.
     */
    private class RecordLoadCallback extends BaseTaskTermination {
        @Override
        public void onTerminated(String result, Context context) {
            super.onTerminated(result, context);
            onFinish();
            SdkLogger.logDebug(TAG, " Enter callback: result =", result);
            // A null result leaves existing rows in place; only an empty list switches to the
            // message for the current tab.
            JSONObject jsonObject = getResponseContent();

            if (jsonObject == null) {
                if (mPayRecords.isEmpty()) {
                    mNoneRecord.setVisibility(View.VISIBLE);
                    if (mOrderType == 2) {
                        mNoneRecord.setText(StringResources.getString(StringKey.no_recharge_record));
                    } else {
                        mNoneRecord.setText(StringResources.getString(StringKey.no_consume_record));
                    }
                    mRecordList.setVisibility(View.GONE);
                }
                return;
            } else {
                // errorCode
                int errorCode = jsonObject.optInt("error_code");
                SdkLogger.logDebug(TAG, "The pay records request, errorCode=", errorCode);
                if (0 == errorCode) {
                    // total is the server's count for the whole filter, not for this page, and it
                    // decides when paging stops.
                    int total = jsonObject.optInt("total");
                    SdkLogger.logDebug(TAG, "The pay records total =", total);
                    if (total > 0) {
                        JSONArray recordJsonArray = jsonObject.optJSONArray("records");
                        // A missing "records" array counts as zero records.
                        int size = recordJsonArray == null ? 0 : recordJsonArray.length();
                        for (int i = 0; i < size; i++) {
                            try {
                                // getString throws JSONException when a key is missing. One bad
                                // record is then logged and skipped, and the others are still
                                // added.
                                JSONObject recordJsonObject = recordJsonArray.getJSONObject(i);
                                if (recordJsonObject != null) {
                                    String id = recordJsonObject.getString("id");
                                    String status = recordJsonObject.getString("status");
                                    String createdTime = recordJsonObject.getString("created_time");
                                    String successTime = recordJsonObject.getString("success_time");
                                    String amount = recordJsonObject.getString("amount");
                                    String pay_type = recordJsonObject.getString("pay_type");
                                    String pay_type_name = recordJsonObject.getString("pay_type_name");
                                    String product_name = recordJsonObject.getString("product_name");
                                    String status_text = recordJsonObject.getString("status_text");
                                    String coupon_amount = recordJsonObject.getString("coupon_amount");
                                    String qcoin_amount = recordJsonObject.getString("qcoin_amount");
                                    CouponItem payRecord = new CouponItem();
                                    // set data for the Coupon item.
                                    payRecord.setId(id);
                                    // Numeric fields pass through DeviceUtils.fileExists before
                                    // parsing. The created time is parsed as a long, the rest as
                                    // int.
                                    payRecord.setStatus(Integer.parseInt(DeviceUtils.fileExists(status)));
                                    payRecord.setCreatedTime(Long.parseLong(DeviceUtils.fileExists(createdTime)));
                                    payRecord.setSuccessTime(Integer.parseInt(DeviceUtils.fileExists(successTime)));
                                    payRecord.setAmount(Integer.parseInt(DeviceUtils.fileExists(amount)));
                                    payRecord.setPayType(pay_type);
                                    payRecord.setPayTypeName(pay_type_name);
                                    payRecord.setProductName(product_name);
                                    payRecord.setStatusText(status_text);
                                    payRecord.setCouponAmount(Integer.parseInt(DeviceUtils.fileExists(coupon_amount)));
                                    payRecord.setQcoinAmount(Integer.parseInt(DeviceUtils.fileExists(qcoin_amount)));
                                    mPayRecords.add(payRecord);
                                }
                            } catch (JSONException ex) {
                                SdkLogger.logError(TAG, ex.toString());
                            }
                        }

                        // This can be empty if every record in the page failed to parse.
                        if (mPayRecords.isEmpty()) {
                            mNoneRecord.setVisibility(View.VISIBLE);
                            mRecordList.setVisibility(View.GONE);
                        } else {
                            // Example: with total 25, a first page of 20 rows leaves paging open.
                            // The next page brings the size to 25 and sets the flag.
                            if (mPayRecords.size() >= total) {
                                mPayRecordFinished = true;
                            }
                            // The record time is set before setData, so rows bound by the new
                            // data already see it.
                            mPayRecordAdapter.setRecordTime(mLastBigItemTime);
                            // The same list object is passed each time, so the adapter sees the
                            // appended pages.
                            mPayRecordAdapter.setData(mPayRecords);
                            mNoneRecord.setVisibility(View.GONE);
                            mRecordList.setVisibility(View.VISIBLE);
                            // The first record's created time is compared with the saved biggest
                            // time and stored when newer. The adapter still holds the earlier
                            // value from mLastBigItemTime.
                            long time = mPayRecords.get(0).getCreatedTime();
                            if (time > SocialUtils.biggestPayRecordTime) {
                                SocialUtils.biggestPayRecordTime = time;
                                SocialUtils.saveBiggestPayRecordTime(mContext);
                            }
                            SdkLogger.logDebug(TAG, " time=", time, " curbigtime=", SocialUtils.biggestPayRecordTime,
                                    " lastbigtime=", mLastBigItemTime);
                        }
                    } else {
                        // A total of zero shows the empty message for the current tab and closes
                        // paging.
                        mNoneRecord.setVisibility(View.VISIBLE);
                        if (mOrderType == 2) {
                            mNoneRecord.setText(StringResources.getString(StringKey.no_recharge_record));
                        } else {
                            mNoneRecord.setText(StringResources.getString(StringKey.no_consume_record));
                        }
                        mRecordList.setVisibility(View.GONE);
                        mPayRecordFinished = true;
                    }
                } else if (4010201 == errorCode || 4010202 == errorCode
                        || 4009911 == errorCode || 4009912 == errorCode
                        || 4009913 == errorCode || 4009914 == errorCode) {
                    // Codes of one kind are reported to the container as the first code of that kind.
                    if (4010201 == errorCode || 4010202 == errorCode) {
                        errorCode = 4010201;
                    } else if (4009911 == errorCode || 4009912 == errorCode
                            || 4009913 == errorCode || 4009914 == errorCode) {
                        errorCode = 4009911;
                    }

                    // The container activity is started with the grouped code as "action_code".
                    // FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top instead of
                    // stacking another. The list state is left as it was.
                    Intent container = new Intent();
                    container.putExtra("action_code", errorCode);
                    container.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    container.setClassName(mContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    mContext.startActivity(container);
                } else {
                    // Rows already loaded stay visible; the message only replaces an empty list.
                    if (mPayRecords.isEmpty()) {
                        mNoneRecord.setVisibility(View.VISIBLE);
                        if (mOrderType == 2) {
                            mNoneRecord.setText(StringResources.getString(StringKey.no_recharge_record));
                        } else {
                            mNoneRecord.setText(StringResources.getString(StringKey.no_consume_record));
                        }
                        mRecordList.setVisibility(View.GONE);
                    }
                    ToastHelper.showToast(mContext, StringResources.getString(StringKey.loading_error_tips),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            }
        }

        /**
         * onFinish clears mIsLoading, which is the only way the next page or tab load can start.
         * onTerminated calls it as soon as the answer (or its absence) arrives.
         */
        public void onFinish() {
            hideLoading();
        }
    }

    /**
     * Restarts from offset zero with the current tabs. The constructor does not call it, so the
     * owner of this view must.
     */
    public void loadData() {
        getHistoryRecord(0);
    }

    /**
     * When scrolling stops with the last row visible and paging is open, asks for the next page at
     * the adapter's count. The footer adds one row: with an adapter count of 20, the list count is
     * 21, and last visible position 20 triggers getHistoryRecord(20).
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            if (!mPayRecordFinished && view.getLastVisiblePosition() == view.getCount() - 1) {
                getHistoryRecord(mPayRecordAdapter.getCount());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Paging only uses the idle state, so nothing happens here.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * expandItem records the clicked position first. If the adapter's expanded view is this row,
     * the row collapses (resetting the position to -1) or expands. If another row was expanded,
     * that row collapses and the clicked one expands. Each expansion checks whether the list must
     * scroll to show it.
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SdkLogger.logDebug(TAG, " view=", view, " position=", position, " id=", id);
            mPayRecordAdapter.expandItem(position);
            
            View lastClickedView = mPayRecordAdapter.getExpandedView();
            SdkLogger.logDebug(TAG, " lastClickedView=", lastClickedView);
            if (lastClickedView != null) {
                if (view == lastClickedView) {
                    if (mPayRecordAdapter.isExpanded(lastClickedView)) {
                        mPayRecordAdapter.collapseView(lastClickedView);
                        mPayRecordAdapter.expandItem(-1);
                    } else {
                        mPayRecordAdapter.expandView(lastClickedView, position);
                        checkNeedScroll(view, position);
                    }
                    return;
                }
                mPayRecordAdapter.collapseView(lastClickedView);
            }

            mPayRecordAdapter.expandView(view, position);
            checkNeedScroll(view, position);
        }
    }

    /**
     * Field initializers run before the constructor body, so this exists when createRecordList
     * attaches it.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
}
