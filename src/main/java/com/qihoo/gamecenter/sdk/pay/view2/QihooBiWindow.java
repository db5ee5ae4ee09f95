/*
 * Builds a full-screen dimmed overlay holding a centered recharge panel with a title bar, plus a
 * close button pinned to the panel's top-right corner. init() builds the views first and then
 * attaches a charge header below the title and asks it to load data. Panel and button sizes are
 * derived from getWidth() and getHeight() while init() runs, so the window must already be laid
 * out by then; before layout both are 0. Activity results are passed on to the header. Closing
 * asks for confirmation; on confirm the pending order builder is cleared, the registered callback
 * gets a cancel result, and the activity finishes.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;

public class QihooBiWindow extends FrameLayout {
	private final static String TAG = "QihooBiWindow";

	FrameLayout.LayoutParams lpmenu;
	private View mAllContent;
	private PopupMenuViewold mPopupMenu;
	private LinearLayout mBackLin;
	private ImageView mBack;
	protected ViewPagerTabView mVerticalViewPager;
	private QihooBiChargeHeader mQihooBiHeader;
	private QiHooCouponRecordView mPayRecordView;
	private LinearLayout total;
	private int mFrameWidth;
	private int mFrameHeight;

	/**
	 * Portrait panels keep the 640:990 width-to-height ratio; landscape panels use the inverse,
	 * with 520 as a landscape reference when the height is clamped.
	 */
	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_LANDSCAPE_WIDTH = 520;
	private Activity mContainer;
	private Intent mIntent;
	private View mLoading;
	private ImageView mIvClose;
	private FrameLayout mFrameLin;

	private PayScrollView mScroll;

	public QihooBiWindow(Activity activity, Intent intent) {
		super(activity);
		mContainer = activity;
		mIntent = intent;
	}

	/**
	 * Order matters: initUI creates total, which loadData then fills with the header.
	 */
	public void init() {
		initUI(mContainer);
		loadData(mContainer);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The 0x40 alpha gives a translucent black backdrop. The main frame is added before the close
	 * button, both because the button draws above it and because createCloseBtn reads the panel
	 * size that createMainFrame stores. When wider than tall, everything goes in a scroll view
	 * with fillViewport so the clamped panel can still scroll on short screens.
	 */
	private void initUI(Activity activity) {
		setBackgroundColor(0x40000000);
		mFrameLin = new FrameLayout(activity);
		mFrameLin
				.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT,
						FrameLayout.LayoutParams.MATCH_PARENT));
		mFrameLin.addView(createMainFrame(activity));
		mFrameLin.addView(createCloseBtn(activity));
		if (getWidth() > getHeight()) {
			mScroll = new PayScrollView(activity);
			mScroll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			mScroll.setFillViewport(true);
			mScroll.addView(mFrameLin);
			mScroll.smoothScrollTo(0, 0);
			addView(mScroll);
		} else {
			addView(mFrameLin);
		}
	}

	private void loadData(final Activity activity) {
		// The header is created only once; a second init() would reuse it and add it to a newly
		// built total.
		if (mQihooBiHeader == null) {
			mQihooBiHeader = new QihooBiChargeHeader(mContainer, mIntent);
		}
		total.addView(mQihooBiHeader);
		mQihooBiHeader.loaddata();
	}

	private void showLoading() {
		mLoading.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		mLoading.setVisibility(View.GONE);
	}

	/**
	 * Example: a 1080x1920 view at density 3 gives dp10 = 30, width 1020 and height 1020*990/640 =
	 * 1577, under maxH 1800, so topMargin = (1920-1577)/2 = 171. In landscape, 1920x1080 gives
	 * width 1860 and height 1202, which exceeds maxH 960, so height becomes 960 and width
	 * 990/520*960-40 = 1787.
	 */
	private View createMainFrame(Activity activity) {
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		SdkLogger.logDebug(TAG, "width = ", viewWidth, " height = ", viewHeight);

		int dp10 = DeviceUtils.dpToPx(activity, 10);

		if (viewHeight > viewWidth) {
			mFrameWidth = viewWidth - dp10 - dp10;
			mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			// maxH keeps at least 20dp above and below the panel.
			int maxH = viewHeight - DeviceUtils.dpToPx(activity, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) ((float) DESIGN_WIDTH
						/ (float) DESIGN_HEIGHT * maxH);
			}
		} else {
			mFrameWidth = viewWidth - dp10 - dp10;
			mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = viewHeight - DeviceUtils.dpToPx(activity, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) ((float) DESIGN_HEIGHT
						/ (float) DESIGN_LANDSCAPE_WIDTH * maxH - 40);
			}
		}
		// Kept in a field so loadData can append the header under the title.
		total = new LinearLayout(activity);
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				mFrameWidth, mFrameHeight);
		frameLayoutParams.topMargin = (viewHeight - mFrameHeight) / 2;
		frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		total.setOrientation(LinearLayout.VERTICAL);
		total.setLayoutParams(frameLayoutParams);
		ResourceLoader
				.getInstance(activity)
				.setViewBackground(total, -1073741544);
		total.addView(createTitleView(activity));
		return total;
	}

	private View createTitleView(Activity activity) {
		RelativeLayout relativeLayoutTitle = new RelativeLayout(activity);
		LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 45));
		relativeLayoutTitle.setLayoutParams(relativeParams);
		ResourceLoader
				.getInstance(activity)
				.setViewBackground(relativeLayoutTitle, -1073741499);
		TextView tvTitle = new TextView(activity);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		tvTitle.setLayoutParams(relativeLayoutParams);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 16));
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setText("360币充值");
		relativeLayoutTitle.addView(tvTitle);

		// The back area is also wired to mOnClick, but the listener only acts on the close button,
		// so taps here have no effect; the arrow image starts hidden.
		mBackLin = new LinearLayout(activity);
		RelativeLayout.LayoutParams mLlpBack = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(activity, 40), DeviceUtils.dpToPx(activity, 40));
		mLlpBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		mBackLin.setPadding(DeviceUtils.dpToPx(activity, 10), 0, 0, 0);
		mBackLin.setGravity(Gravity.CENTER_VERTICAL);
		relativeLayoutTitle.addView(mBackLin);
		mBackLin.setLayoutParams(mLlpBack);
		mBackLin.setOnClickListener(mOnClick);

		mBack = new ImageView(activity);
		mBack.setVisibility(View.GONE);
		mBack.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(
				activity, 12), DeviceUtils.dpToPx(activity, 16)));
		ResourceLoader
				.getInstance(activity)
				.setViewBackgroundStates((View) mBack,
						1073741904,
						1073741905,
						1073741905);
		mBackLin.addView(mBack);
		return relativeLayoutTitle;
	}

	private View createCloseBtn(Activity activty) {
		mIvClose = new ImageView(activty);
		int closeBtnSize = DeviceUtils.dpToPx(activty, 41);

		int viewW = getWidth();
		int viewH = getHeight();
		SdkLogger.logDebug(TAG, " width = ", viewW, " height = ", viewH);

		// The button is offset half its size above the panel top and a quarter of its size inward
		// from the panel's right edge, so it straddles the corner. With the 1080x1920 example:
		// marginTop = 171 - 61 = 110, marginRight = 30 - 30 = 0. Negative values are clamped to 0
		// so the button stays on screen.
		int marginTop = (viewH - mFrameHeight) / 2 - closeBtnSize / 2;
		if (marginTop < 0) {
			marginTop = 0;
		}
		int marginRight = (viewW - mFrameWidth) / 2 - closeBtnSize / 4;
		if (marginRight < 0) {
			marginRight = 0;
		}
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
				closeBtnSize, closeBtnSize);
		frameLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		frameLayoutParams.topMargin = marginTop;
		frameLayoutParams.rightMargin = marginRight;
		mIvClose.setLayoutParams(frameLayoutParams);
		ResourceLoader
				.getInstance(activty)
				.setViewBackgroundStates((View) mIvClose,
						1073741916,
						1073741917,
						1073741917);
		mIvClose.setOnClickListener(mOnClick);
		return mIvClose;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initUI attaches it.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == mIvClose) {
				showQuitDialog();
			}
		}
	};

	/**
	 * The header exists only after init(), hence the null check.
	 */
	public void setOnresult(int requestCode, int resultCode, Intent data) {
		if (mQihooBiHeader != null)
			mQihooBiHeader.setOnresult(requestCode, resultCode, data);
	}

	public void showQuitDialog() {
		PayDialog builder = new PayDialog(mContainer);
		int dialogOrientation = mContainer.getResources().getConfiguration().orientation;
		builder.initialize(dialogOrientation);
		String buttonText = "确认退出";
		View.OnClickListener confirm = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the header's running countdown before leaving.
				if (mQihooBiHeader != null) {
					mQihooBiHeader.cancleCount();
				}
				// The callback is only looked up and notified when an order builder is still
				// active. The id is read from the launching intent and defaults to 0 when absent.
				if (PayOrder.Builder.getInstance() != null) {
					PayOrder.Builder.clearInstance();
					IDispatcherCallback cb = CallbackRegistry.get(mIntent
							.getLongExtra("callback_id", 0));
					if (cb != null) {
						cb.onFinished(PayHelper.getPayResultMessage(-1));
					}
				}
				// The isFinishing check avoids a second finish() when confirm runs twice, for
				// example from the button and from the show-failed path.
				if (mContainer != null && !mContainer.isFinishing()) {
					mContainer.finish();
				}
			}
		};
		builder.setRightButton(buttonText, confirm, new int[0]);
		builder.setLeftButton("继续充值", new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		}, new int[0]);

		builder.setMessageWithGravity("充值未完成，您确认退出充值吗？", Gravity.CENTER,
				new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 280),
						FrameLayout.LayoutParams.WRAP_CONTENT));
		builder.setBackgroundRes(-1073741636);
		builder.applyMinSize(false);
		builder.setCancelable(true);
		builder.setCanceledOnTouchOutside(true);
		builder.show();

		// The dialog may ask for the window to be closed right away
		if (builder.isShowFailed()) {
			// This path runs the confirm button's action, so the order builder is cleared and the
			// callback notified too.
			if (mContainer != null && !mContainer.isFinishing()) {
				confirm.onClick(null);
			}
		}
	}

}
