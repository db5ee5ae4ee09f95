/*
 * Builds a full-screen, dimmed dialog that lets the user choose one coupon for the current
 * payment, or choose none, and then closes via the host activity's back handling. The constructor
 * reads the intent extras and may preselect the coupon already passed in. initialize must run
 * next: it sizes and builds the views, then starts the first coupon query. Query results are
 * appended to mCouponInfoList, which the list adapter displays, and scrolling to the last row
 * loads further batches of 20. getQiHooWalletRecord exposes the chosen coupon, or null when none
 * is chosen.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.adapter.WalletRecordAdapter2;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTask.CouponResult;

import java.util.ArrayList;

public class CouponListView extends FrameLayout implements
		PayViewInitializer, AbsListView.OnScrollListener {

	private static final String TAG = "CouponListView";

	/**
	 * 横竖屏的设计时高度
	 */
	private static final int DESIGN_WIDTH = 640;
	/**
	 * The frame height is derived from the frame width using the ratio of these two values; the
	 * ratio is inverted depending on the orientation code.
	 */
	private static final int DESIGN_HEIGHT = 990;

	private CouponRecordListView mRecordList;
	private WalletRecordAdapter2 mPayRecordAdapter;
	private QueryCouponTask mQueryCouponTask;
	private int paddingWindow = 0;
	private int paddingContentLR = 0;
	private int paddingContentB = 0;
	private int titleHeight = 0;
	private TextView mNoneRecord;
	/**
	 * True when no further batch is expected, either because the last response returned fewer than
	 * 20 coupons or returned none; it blocks scroll-triggered loading.
	 */
	private boolean mRequestFinished = false;
	private boolean mIsSelectCoupon = true;

	private TextView mCenterLoading;
	private ImageView mIvClose;
	protected ResourceLoader mResLoader;

	/**
	 * Set by showLoading and cleared by hideLoading, so only one query is in flight at a time.
	 */
	private boolean mIsLoading = false;
	private ItemClickListener itemClickListener = new ItemClickListener();
	private ArrayList<PayType> mCouponInfoList;
	private String mPayAmount;
	private int mOrientation;
	/**
	 * The coupon the caller will read back. It is null when no coupon is chosen, when the user
	 * clears the choice, or when the pay amount is below the coupon's minimum.
	 */
	private PayType mCurrentSelectCoupon;
	private int mFrameWidth;
	private int mFrameHeight;
	private Button mCancelSelectedBtn;
	private int payTypeFlag;
	private TextView title;

	private OnClickListener mOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mIvClose) {
				mContainer.onBackPressed();
			}
		}

	};

	private Intent mIntent;

	private Activity mContainer;

	/**
	 * Kept private so that every instance goes through the intent constructor, which sets
	 * mContainer; that field is used throughout.
	 */
	private CouponListView(Context context) {

		super(context);

	}

	public CouponListView(Context context, Intent intent) {
		this(context);
		// The context must be an Activity; otherwise this cast throws.
		this.mContainer = (Activity) context;
		this.mIntent = intent;
		payTypeFlag = intent.getIntExtra("pay_type_flag", 0);
		mResLoader = ResourceLoader.getInstance(context);
		mCouponInfoList = new ArrayList<PayType>();
		// 用户是否在使用代金券
		String couponId = mIntent.getStringExtra("coupon_id");
		String couponAmount = mIntent.getStringExtra("coupon_amount");
		String couponLimit = mIntent.getStringExtra("coupon_limit");
		SdkLogger.logDebug(TAG, "couponId:" + couponId);
		SdkLogger.logDebug(TAG, "couponAmount:" + couponAmount);
		SdkLogger.logDebug(TAG, "couponLimit:" + couponLimit);
		// 获取购买点数的数量
		mPayAmount = mIntent.getStringExtra("pay_amount");
		SdkLogger.logDebug(TAG, "payamount:" + mPayAmount);
		// Empty strings count as 0. Non-numeric text makes parseLong throw NumberFormatException,
		// which escapes the constructor.
		Long couponLimitValue = TextUtils.isEmpty(couponLimit) ? 0L : Long
				.parseLong(couponLimit);
		Long payAmountValue = TextUtils.isEmpty(mPayAmount) ? 0 : Long
				.parseLong(mPayAmount);
		// A coupon passed in is honoured only when the pay type flag is neither 1035 nor 1036 and
		// both the id and the amount are present. Otherwise mCurrentSelectCoupon stays null.
		boolean isCouponPay = payTypeFlag != 1035
				&& payTypeFlag != 1036
				&& !TextUtils.isEmpty(couponId)
				&& !TextUtils.isEmpty(couponAmount);
		if (!isCouponPay) {
			return;
		}
		PayType payType = new PayType();
		payType.setCode(couponId);
		payType.setMoney(couponAmount);
		payType.setMinMoney(couponLimit);
		// Drops the incoming coupon when the order does not reach its minimum. For example, a pay
		// amount of 3000 with a limit of 5000 gives -2000, so nothing is preselected. A pay amount
		// of 5000 gives 0, and the coupon is kept.
		if ((payAmountValue - couponLimitValue) < 0) {
			payType = null;
		}

		mCurrentSelectCoupon = payType;
	}

	private View createCloseBtn(Context context) {
		mIvClose = new ImageView(context);
		int size = DeviceUtils.dpToPx(context, 41);
		android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				size, size);
		params.gravity = Gravity.RIGHT;
		mIvClose.setLayoutParams(params);
		// Assigns separate background resources for the normal and pressed states; the meaning of
		// the numeric ids is defined by ResourceLoader.
		mResLoader.setViewBackgroundStates(mIvClose, 1073741916,
				1073741917,
				1073741917);
		mIvClose.setOnClickListener(mOnClick);
		return mIvClose;
	}

	/**
	 * Stacks the title above the content area on one shared background.
	 */
	private View createContent(Context context) {
		LinearLayout llContentTag = new LinearLayout(context);
		FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llContentTag.setLayoutParams(vlp);
		llContentTag.setOrientation(LinearLayout.VERTICAL);
		llContentTag.setGravity(Gravity.CENTER);
		mResLoader.setViewBackground(llContentTag,
				-1073741544);
		llContentTag.addView(createTitleView(context));
		llContentTag.addView(createContentView(context));
		return llContentTag;

	}

	/**
	 * Builds, in order, the "no coupon" button, the coupon list, the centred loading text and the
	 * empty-state text. getCouponInfoTask and its callback toggle these views to switch between
	 * loading, list and empty states.
	 */
	private View createContentView(Context context) {

		LinearLayout llContent = new LinearLayout(context);
		FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llContent.setLayoutParams(vlp);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setMinimumHeight(DeviceUtils.dpToPx(context, 200));
		// 不使用代金券
		LinearLayout.LayoutParams vlp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(context, 40));
		vlp2.leftMargin = DeviceUtils.dpToPx(context, 10);
		vlp2.rightMargin = DeviceUtils.dpToPx(context, 10);
		vlp2.topMargin = DeviceUtils.dpToPx(context, 10);
		mCancelSelectedBtn = new Button(context);
		mCancelSelectedBtn.setLayoutParams(vlp2);
		mCancelSelectedBtn.setGravity(Gravity.CENTER);
		mCancelSelectedBtn.setText("不使用代金券");
		mCancelSelectedBtn.setTextColor(0xff666666);
		mCancelSelectedBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(context, 14));
		mResLoader.setViewBackgroundStates(mCancelSelectedBtn,
				-1073741642,
				-1073741641,
				-1073741642);
		mCancelSelectedBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Unchecks the current selection in the shown list before clearing it, so the row
				// does not stay ticked. The dialog closes whether or not a coupon was selected.
				if (null != mCouponInfoList && mCouponInfoList.size() > 0
						&& null != mCurrentSelectCoupon) {
					int index = mCouponInfoList.indexOf(mCurrentSelectCoupon);
					if (index >= 0 && index < mCouponInfoList.size()) {
						mCouponInfoList.get(index).setChecked(false);
					}
					mPayRecordAdapter.notifyDataSetChanged();
					mCurrentSelectCoupon = null;
				}
				mContainer.onBackPressed();
			}
		});
		llContent.addView(mCancelSelectedBtn);
		mRecordList = new CouponRecordListView(context, true);
		mPayRecordAdapter = mRecordList.getPayRecordAdapter();
		mRecordList.setVisibility(View.VISIBLE);
		mRecordList.setBackgroundColor(Color.TRANSPARENT);
		llContent.addView(mRecordList);
		mRecordList.setOnItemClickListener(itemClickListener);
		mRecordList.setOnScrollListener(this);
		mRecordList.getBootomView().setVisibility(View.GONE);
		// When reached through initialize, the list is still empty at this point. The footer
		// spinner is therefore hidden and mRequestFinished starts true, until the first response
		// decides whether more pages exist.
		if (mCouponInfoList.size() < 20) {
			mRequestFinished = true;
			mRecordList.getLoading().setVisibility(View.GONE);
		} else {
			mRequestFinished = false;
			mRecordList.getLoading().setVisibility(View.VISIBLE);
		}
		llContent.addView(createEmptyLoading());
		LinearLayout.LayoutParams vlpn = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vlpn.topMargin = DeviceUtils.dpToPx(context, 40);
		llContent.addView(createNoRecord(), vlpn);

		return llContent;

	}

	private View createEmptyLoading() {
		ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DeviceUtils.dpToPx(mContainer, 35));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vlp);
		lp.gravity = Gravity.CENTER;
		mCenterLoading = new TextView(mContainer);
		mCenterLoading.setLayoutParams(lp);
		mCenterLoading.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		mCenterLoading.setText(StringResources.getString(StringKey.loading_tip));
		mCenterLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 14));
		mCenterLoading.setTextColor(0xff4b4b47);
		return mCenterLoading;
	}

	/**
	 * Computes the frame size from the display width minus paddingWindow on both sides. For
	 * example, a width of 720 with paddingWindow 30 gives 660. With orientation code 65281,
	 * 660*990/640 gives 1020; otherwise 660*640/990 gives 426. The close button is added last, so
	 * it is drawn above the content in the top-right corner.
	 */
	private View createMainFrame(Context context) {
		int padding = DeviceUtils.dpToPx(context, 41);
		Display display = mContainer.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		SdkLogger.logDebug(TAG, "new width = ", width, " height = ", height);

		DeviceUtils.dpToPx(context, 10);
		width = width - paddingWindow - paddingWindow;
		mFrameWidth = width;
		// The two branches differ in frame width. One matches the parent width, and the other is
		// the computed width plus 24dp of padding. The padding also sets the height of the spacer
		// above and below the content.
		if (mOrientation == 65281) {
			mFrameHeight = width * DESIGN_HEIGHT / DESIGN_WIDTH;
		} else {
			mFrameHeight = width * DESIGN_WIDTH / DESIGN_HEIGHT;
		}
		FrameLayout frameLayout = new FrameLayout(context);

		android.widget.FrameLayout.LayoutParams paramsParent = null;

		if (mOrientation == 65281) {
			paramsParent = new FrameLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsParent.gravity = Gravity.CENTER;
			frameLayout.setLayoutParams(paramsParent);
		} else {
			padding = DeviceUtils.dpToPx(context, 24);
			paramsParent = new FrameLayout.LayoutParams(
					mFrameWidth + padding,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			paramsParent.gravity = Gravity.CENTER;
			frameLayout.setLayoutParams(paramsParent);

		}

		LinearLayout vl = new LinearLayout(context);
		android.widget.FrameLayout.LayoutParams paramsVl = new FrameLayout.LayoutParams(
				mFrameWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsVl.gravity = Gravity.CENTER;
		vl.setOrientation(LinearLayout.VERTICAL);
		vl.setGravity(Gravity.CENTER);
		vl.setLayoutParams(paramsVl);

		View emptyView = new View(context);
		// The spacers use half the padding each, which leaves room at the top for the close
		// button.
		vl.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding/2));
		vl.addView(createContent(context));
		View emptyView1 = new View(context);
		vl.addView(emptyView1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding/2));
		frameLayout.addView(vl);
		frameLayout.addView(createCloseBtn(mContainer));
		return frameLayout;

	}

	/**
	 * Hidden until a query ends with no coupons in the list; the text is set at that time.
	 */
	private View createNoRecord() {
		LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		vlp.gravity = Gravity.CENTER;
		mNoneRecord = new TextView(mContainer);
		mNoneRecord.setLayoutParams(vlp);
		mNoneRecord.setCompoundDrawablePadding(DeviceUtils.dpToPx(mContainer, 15));
		mResLoader.setCompoundDrawables(mNoneRecord, 0,
				1073742088, 0, 0);
		mNoneRecord.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		mNoneRecord.setTextColor(0xffcbad55);
		mNoneRecord.setGravity(Gravity.CENTER);
		mNoneRecord.setVisibility(View.GONE);
		return mNoneRecord;
	}

	private View createTitleView(Context context) {

		title = new TextView(context);
		android.widget.FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, titleHeight);
		title.setLayoutParams(vlp);
		title.setText("代金券选择");
		title.setGravity(Gravity.CENTER);
		title.setTextColor(0xff000000);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(mContainer, 16));
		mResLoader.setViewBackground(title, -1073741499);
		return title;
	}

	/**
	 * Returns the coupon chosen in this dialog, the preselected one, or null.
	 */
	public PayType getQiHooWalletRecord() {
		return mCurrentSelectCoupon;
	}

	/**
	 * A start of 0 resets the list and shows the centred loading text. A non-zero start keeps
	 * existing rows and shows only the list footer spinner. Calls made while a query is in flight
	 * are ignored.
	 */
	private void getCouponInfoTask(int start) {
		if (mIsLoading) {
			return;
		}

		if (start == 0) {
			showLoading(true);
			mCouponInfoList.clear();
			mPayRecordAdapter.setData(mCouponInfoList);
			mRequestFinished = false;
		} else {
			showLoading(false);
		}

		// With no network, the empty state is shown only if nothing has been loaded yet; a toast
		// is shown in either case.
		if (!NetworkUtils.isNetworkAvailable(mContainer)) {
			hideLoading();
			if (mCouponInfoList.isEmpty()) {

				mNoneRecord.setVisibility(View.VISIBLE);
				mNoneRecord.setText("暂无可用代金券");
				mRecordList.setVisibility(View.GONE);
				mCancelSelectedBtn.setVisibility(View.GONE);
			}
			ToastHelper.showToast(
					mContainer,
					StringResources
							.getString(StringKey.network_not_connected),
					Toast.LENGTH_SHORT, Gravity.BOTTOM);
			return;
		}

		mQueryCouponTask = new QueryCouponTask(mContainer,
				new ResultCallback<CouponResult>() {

					@Override
					public void onResponse(int resultCode, String message,
							CouponResult result) {
						hideLoading();
						// A null result counts like an empty page, except that mRequestFinished is
						// left unchanged, so scrolling can retry.
						if (null == result) {
							if (mCouponInfoList.isEmpty()) {

								mNoneRecord.setVisibility(View.VISIBLE);
								mNoneRecord.setText("暂无可用代金券");
								mRecordList.setVisibility(View.GONE);
								mCancelSelectedBtn.setVisibility(View.GONE);
							}
							return;
						}

						ArrayList<PayType> list = result.getCoupons();

						if (list != null && list.size() > 0) {
							mNoneRecord.setVisibility(View.GONE);
							mRecordList.setVisibility(View.VISIBLE);
							mCancelSelectedBtn.setVisibility(View.VISIBLE);

							// 处理当前的代金券
							queryCurrentSelectCoupon(list, mCurrentSelectCoupon);

							mCouponInfoList.addAll(list);
							mPayRecordAdapter.setData(mCouponInfoList);
							mPayRecordAdapter.notifyDataSetChanged();

							// A full batch of 20 means more may exist, so the footer spinner stays
							// visible and scroll loading stays enabled.
							if (list.size() < 20) {
								mRequestFinished = true;
								mRecordList.getLoading().setVisibility(
										View.GONE);
							} else {
								mRequestFinished = false;
								mRecordList.getLoading().setVisibility(
										View.VISIBLE);
							}
						} else {
							mRequestFinished = true;
							mRecordList.getLoading().setVisibility(View.GONE);
							if (mCouponInfoList.isEmpty()) {
								mNoneRecord.setVisibility(View.VISIBLE);
								mNoneRecord.setText("暂无可用代金券");
								mRecordList.setVisibility(View.GONE);
								mCancelSelectedBtn.setVisibility(View.GONE);
							}
						}
					}
				});

		// Rounds start up to a whole number of pages of 20. For example, start 25 gives a
		// remainder of 5 and a page count of 1, which becomes 2; the last argument sent is then
		// "40". A start of 20 gives exactly 1 page, so "20" is sent.
		int temNum = start % 20;
		int PageNum = start / 20;
		if (temNum != 0) {
			PageNum = PageNum + 1;
		}

		mQueryCouponTask.executeOnExecutor(DeviceUtils.threadPool,
				CurrentUser.getQid(), CurrentUser.getAccessToken(), "1",
				String.valueOf(1), String.valueOf(PageNum
						* 20));
	}

	/**
	 * ArrayList.indexOf finds the row through PayType.equals. The row is checked only if the pay
	 * amount still meets the coupon's minimum; empty values count as 0.
	 */
	private void queryCurrentSelectCoupon(ArrayList<PayType> list,
			PayType mCurrentSelectCoupon) {
		if (null != mCurrentSelectCoupon) {
			int index = list.indexOf(mCurrentSelectCoupon);
			Long couponLimit = TextUtils.isEmpty(mCurrentSelectCoupon.getMinMoney()) ? 0L
					: Long.parseLong(mCurrentSelectCoupon.getMinMoney());
			Long payAmout = TextUtils.isEmpty(mPayAmount) ? 0L : Long
					.parseLong(mPayAmount);
			if (index != -1 && payAmout >= couponLimit) {
				list.get(index).setChecked(true);
			}
		}
	}

	/**
	 * Makes the list and the "no coupon" button visible again; the callback may then hide them if
	 * the result turns out empty.
	 */
	private void hideLoading() {
		mIsLoading = false;
		mCenterLoading.setVisibility(View.GONE);
		mRecordList.setVisibility(View.VISIBLE);
		mCancelSelectedBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the padding and title height used by createMainFrame and createTitleView, so it must
	 * run before initUI.
	 */
	private void initSize(Context context) {
		if (mOrientation == 65281) {
			this.paddingContentLR = DeviceUtils.dpToPx(context, 15);
			this.paddingWindow = paddingContentLR;
			this.paddingContentB = DeviceUtils.dpToPx(context, 13);
			this.titleHeight = DeviceUtils.dpToPx(context, 50);
		} else {
			this.paddingContentLR = DeviceUtils.dpToPx(context, 20);
			this.paddingWindow = paddingContentLR;
			this.paddingContentB = DeviceUtils.dpToPx(context, 11);
			this.titleHeight = DeviceUtils.dpToPx(context, 45);
		}

	}

	private void initUI() {
		// Fills the whole view with a translucent black that dims the screen behind the dialog.
		this.setBackgroundColor(0x40000000);
		addView(createMainFrame(mContainer));
	}

	/**
	 * The order matters: sizes first, then views, then the query, because getCouponInfoTask
	 * touches mPayRecordAdapter and the loading views that initUI creates.
	 */
	@Override
	public void initialize(int orientation) {
		mOrientation = orientation;
		initSize(mContainer);
		initUI();
		getCouponInfoTask(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	public void setIsSelectStatus(boolean isSelect) {
		mIsSelectCoupon = isSelect;
	}

	/**
	 * Enforces a single selection. Tapping a checked row clears the selection. Tapping an
	 * unchecked row selects it only when the order meets its minimum, then closes the dialog;
	 * otherwise the check is reverted and a toast shows the limit divided by 100 with integer
	 * division, so 5050 shows 50.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignores taps outside the adapter's records, such as the footer row.
			if (mPayRecordAdapter.getRecords().size() <= 0 || position >= mPayRecordAdapter.getRecords().size()) {
				return;
			}
			PayType item = (PayType) mPayRecordAdapter.getRecords().get(position);
			SdkLogger.logDebug(TAG, "item.isChecked() = " + item.isChecked());
			item.setChecked(!item.isChecked());
			if (item.isChecked()) {
				// 订单金额不低于代金券的使用门槛时才可使用
				Long couponLimit = TextUtils.isEmpty(item.getMinMoney()) ? 0L : Long
						.parseLong(item.getMinMoney());
				Long payAmout = TextUtils.isEmpty(mPayAmount) ? 0L : Long
						.parseLong(mPayAmount);
				if ((payAmout - couponLimit) >= 0) {
					mCurrentSelectCoupon = item;
					mContainer.onBackPressed();
				} else {
					// Flips the check back to false, and the early return leaves the other rows
					// untouched.
					item.setChecked(!item.isChecked());
					ToastHelper.showShortToast(mContainer, "抱歉，当前代金券仅在订单金额大于"+(couponLimit / 100)+"元才可使用");
					return;
				}
			} else {
				mCurrentSelectCoupon = null;
			}
			// Also runs after onBackPressed has been requested, clearing every other row so that
			// at most one stays checked.
			for (int i = 0; i < mPayRecordAdapter.getRecords().size(); i++) {
				if (i != position) {
					((PayType) mPayRecordAdapter.getRecords().get(i)).setChecked(false);
				}
			}
			mPayRecordAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next batch only when scrolling stops with the last row visible and more pages
		// are expected. The adapter count is the start offset, so after one full batch of 20 the
		// request starts at 20.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !mRequestFinished
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			getCouponInfoTask(mPayRecordAdapter.getCount());
		}
	}

	/**
	 * A flag of true is used for the first load and replaces the whole content with the centred
	 * loading text. A flag of false keeps the list and shows only its footer spinner.
	 */
	private void showLoading(boolean flag) {
		mIsLoading = true;
		if (flag) {
			mCenterLoading.setVisibility(View.VISIBLE);
			mRecordList.getLoading().setVisibility(View.GONE);
			mRecordList.setVisibility(View.GONE);
			mNoneRecord.setVisibility(View.GONE);
			mCancelSelectedBtn.setVisibility(View.GONE);
		} else {
			mRecordList.getLoading().setVisibility(View.VISIBLE);
		}
	}

}
