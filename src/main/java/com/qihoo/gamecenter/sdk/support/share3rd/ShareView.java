/*
 * Builds a bottom share sheet over a dimmed full-screen layer and turns taps on its five buttons,
 * or on the background, into ShareCallback calls. The constructor reads orientation, a button bit
 * mask and a share type from the Intent, builds the menu, wires the click listener and then runs
 * the show animation. The menu layout and item width depend on orientation, and buttons whose bit
 * is absent from the mask are hidden. Callers can also show or hide a full-screen loading overlay,
 * check whether any button is still visible, and close the sheet with an animated slide-out that
 * reports back through CloseListener.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.LoginConfig;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.support.share3rd.sharelogin.ShareController;

public class ShareView extends RelativeLayout {

	public interface ShareCallback {
		public void onBackgroundClick();

		public void onWeixinTimelineShare();

		public void onWeixinFriendsShare();

		public void onQqSpaceShare();

		public void onCopyLink();

		public void onQqFriendsShare();
	}

	public interface CloseListener {
		public void onClosed();
	}

	private static final String TAG = "ShareView";
	/**
	 * Alpha byte for the dimmed background; show() shifts it into the top byte, so 102 << 24 gives
	 * 0x66000000, black at 102/255 opacity.
	 */
	private static final int BG_ALPHA = 102;

	private static class ShareLabels {
		public static final String shareTo = "分享到";
		public static final String shareToColon = "分享到：";
		public static final String weixinTimeline = "朋友圈";
		public static final String weixinFriends = "微信好友";
		public static final String qqSpace = "QQ空间";
		public static final String qqFriends = "QQ好友";
		public static final String copyLink = "复制链接";
	}

	private ShareController mShareHelper;
	private Activity mContainer;
	private ShareCallback mCallback;
	private View mMenuView;
	private ManualLoginProgress mLoadingView;

	/**
	 * Chooses between createMenuViewLan and createMenuViewPor, so it must be read from the Intent
	 * before initUI runs.
	 */
	private boolean mIsLandscape = true;
	/**
	 * Set while the hide animation runs so a second close() call returns at once instead of
	 * starting another animation.
	 */
	private boolean mIsClosing = false;
	/**
	 * Bit mask read by hideShareButtonByFlg: bit 1 is timeline, 2 friends, 4 QQ friends, 8 QQ
	 * space and 16 copy link; the default 255 includes all five of these bits.
	 */
	private int mShareButtonFlg = 255;

	private String mShareSlot;
	private String mShareType;
	private boolean mHasUrl;
	private ResourceLoader mLoadResource;
	private View mWeixinTimeLineView;
	private View mWeixinFriendsView;
	private View mQQSpaceView;
	private View mQQFriendsView;
	private View mCopyView;

	// Animation
	private Animation createBgShowAnimation() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		return anim;
	}

	private Animation createBgHideAnimation() {
		AlphaAnimation anim = new AlphaAnimation(1f, 0f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		return anim;
	}

	private Animation createMenuShowAnimation() {
		// Starts one full menu height below its place and slides up to rest; the hide animation
		// reverses this.
		TranslateAnimation anim = new TranslateAnimation(//
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,//
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		return anim;
	}

	private Animation createMenuHideAnimation() {
		TranslateAnimation anim = new TranslateAnimation(//
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,//
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(200);
		return anim;
	}

	// Constructor
	public ShareView(Context context, Intent data, ShareController helper, ShareCallback callback) {
		super(context);
		mShareHelper = helper;
		// The cast means the context must be an Activity, or construction throws
		// ClassCastException; the portrait layout also relies on this to read the display width.
		mContainer = (Activity) context;
		mLoadResource = ResourceLoader.getInstance(context);
		if (data != null) {
			mIsLandscape = data.getBooleanExtra("screen_orientation", true);
			mShareButtonFlg = data.getIntExtra("share_btn_flg", 255);
			mShareSlot = data.getStringExtra("share_slot");
			mShareType = data.getStringExtra("share_type");
			if (!TextUtils.isEmpty(data.getStringExtra("share_url"))) {
				mHasUrl = true;
			}
		}
		mCallback = callback;
		// initUI has to run before initEvent, because initEvent attaches listeners to the item
		// views that createMenuView creates; in the reverse order those fields would still be
		// null.
		initUI(context);
		initEvent();
		// share_default:share menu
		show("share_default".equals(mShareType));
	}

	private void initUI(Context context) {
		SdkLogger.logDebug(TAG, "initUI entry!");
		setBackgroundColor(0x00);
		mMenuView = createMenuView(context);
		mMenuView.setVisibility(View.GONE);
		addView(mMenuView);
		// Added after the menu and at MATCH_PARENT, so when visible it is drawn over the whole
		// sheet, menu included.
		mLoadingView = new ManualLoginProgress(mContainer, null);
		mLoadingView.setVisibility(View.GONE);
		addView(mLoadingView, new RelativeLayout.LayoutParams(//
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initEvent() {
		SdkLogger.logDebug(TAG, "initEvent entry!");
		mWeixinTimeLineView.setOnClickListener(mOnClick);
		mWeixinFriendsView.setOnClickListener(mOnClick);
		mQQFriendsView.setOnClickListener(mOnClick);
		mQQSpaceView.setOnClickListener(mOnClick);
		mCopyView.setOnClickListener(mOnClick);
		// The menu gets the listener even though onClick has no branch for it; this consumes taps
		// on its blank area so they do not reach this view and trigger onBackgroundClick.
		mMenuView.setOnClickListener(mOnClick);
		setOnClickListener(mOnClick);
		hideUnsupportButton();
		// Runs after all five items exist; a cleared bit sets that button to GONE, and the
		// horizontal row closes the gap it leaves.
		hideShareButtonByFlg();
	}

	private void hideShareMenu() {
		if (null != mMenuView) {
			mMenuView.setVisibility(View.GONE);
		}
	}

	public void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
		mLoadingView.hide();
	}

	public boolean isLoadingShow() {
		return mLoadingView.isShow();
	}

	public void showLoading(String msg) {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.show(msg);
	}

	/**
	 * The listener, if given, runs when the slide-out animation ends, not when this method
	 * returns.
	 */
	public void close(final CloseListener listener) {
		if (mIsClosing) {
			return;
		}
		mIsClosing = true;
		Animation animation = createMenuHideAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// NOOP
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// NOOP
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (listener != null) {
					listener.onClosed();
					// mIsClosing is cleared only inside this branch, after onClosed has run.
					mIsClosing = false;
				}
			}
		});
		mMenuView.startAnimation(animation);
		mMenuView.setVisibility(View.GONE);
		// Background
		startAnimation(createBgHideAnimation());
		// Clears the dim color that show() set; the fade-out runs on this view as a whole.
		setBackgroundColor(0x00);
	}

	private void show(boolean showMenu) {
		SdkLogger.logDebug(TAG, "show entry!");
		if (showMenu) {
			mMenuView.startAnimation(createMenuShowAnimation());
			mMenuView.setVisibility(View.VISIBLE);
		}
		startAnimation(createBgShowAnimation());
		setBackgroundColor(BG_ALPHA << 24);
	}

	private View createMenuView(Context context) {
		SdkLogger.logDebug(TAG, "createMenuView entry!");
		View view = null;
		if (mIsLandscape) {
			view = createMenuViewLan(context);
		} else {
			view = createMenuViewPor(context);
		}
		return view;
	}

	private View createMenuViewLan(Context context) {
		LinearLayout menuRoot = new LinearLayout(context);
		LayoutParams param = new LayoutParams(//
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 60f + 40f));
		param.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
		menuRoot.setLayoutParams(param);
		menuRoot.setBackgroundColor(Color.WHITE);
		menuRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout shareBtnRoot = new LinearLayout(context);
		LinearLayout.LayoutParams shareBtnRootParam = new //
				LinearLayout.LayoutParams(//
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		shareBtnRootParam.topMargin = DeviceUtils.dpToPx(context, 26f);
		shareBtnRootParam.bottomMargin = DeviceUtils.dpToPx(context, 22f);
		shareBtnRoot.setLayoutParams(shareBtnRootParam);
		shareBtnRoot.setOrientation(LinearLayout.HORIZONTAL);
		// In landscape every item is a fixed 70dp wide, so the five items take 350dp and sit at
		// the left of the row.
		int w = DeviceUtils.dpToPx(context, 70f);
		createItemViews(context, w);
		shareBtnRoot.addView(mWeixinTimeLineView);
		shareBtnRoot.addView(mWeixinFriendsView);
		shareBtnRoot.addView(mQQFriendsView);
		shareBtnRoot.addView(mQQSpaceView);
		shareBtnRoot.addView(mCopyView);
		menuRoot.addView(shareBtnRoot);
		return menuRoot;
	}

	/**
	 * Fills the five item fields in the order the layouts add them; both orientation layouts call
	 * this before using those fields.
	 */
	private void createItemViews(Context ctx, int w) {
		mWeixinTimeLineView = createShareItemView(ctx, //
				67109275, 67109276, ShareLabels.weixinTimeline,
				w);
		mWeixinFriendsView = createShareItemView(ctx, //
				67109273, 67109274, ShareLabels.weixinFriends,
				w);
		mQQFriendsView = createShareItemView(ctx, //
				67109267, 67109270, ShareLabels.qqFriends, w);
		mQQSpaceView = createShareItemView(ctx, //
				67109268, 67109269, ShareLabels.qqSpace, w);
		mCopyView = createShareItemView(ctx, //
				67109271, 67109272, ShareLabels.copyLink, w);
	}

	private View createMenuViewPor(Context context) {
		LinearLayout menuRoot = new LinearLayout(context);
		LayoutParams param = new LayoutParams(//
				LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 60f + 40f));
		param.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
		menuRoot.setLayoutParams(param);
		menuRoot.setBackgroundColor(Color.WHITE);
		menuRoot.setOrientation(LinearLayout.VERTICAL);
		LinearLayout shareBtnRoot = new LinearLayout(context);
		LinearLayout.LayoutParams shareBtnRootParam = new //
				LinearLayout.LayoutParams(//
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		shareBtnRootParam.gravity = Gravity.CENTER_HORIZONTAL;
		shareBtnRootParam.topMargin = DeviceUtils.dpToPx(context, 26f);
		shareBtnRootParam.bottomMargin = DeviceUtils.dpToPx(context, 22f);
		shareBtnRoot.setLayoutParams(shareBtnRootParam);
		shareBtnRoot.setOrientation(LinearLayout.HORIZONTAL);
		// Portrait splits the current display width evenly across the five items, e.g. a
		// 1080px-wide screen gives 216px per item, so the full row spans the screen.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels / 5;
		createItemViews(context, w);
		shareBtnRoot.addView(mWeixinTimeLineView);
		shareBtnRoot.addView(mWeixinFriendsView);
		shareBtnRoot.addView(mQQFriendsView);
		shareBtnRoot.addView(mQQSpaceView);
		shareBtnRoot.addView(mCopyView);
		menuRoot.addView(shareBtnRoot);
		return menuRoot;
	}

	private View createShareItemView(//
			Context ctx, int resId, int resIdHover, String txt, int width) {
		LinearLayout root = new LinearLayout(ctx);
		root.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView itemView = new ImageView(ctx);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(ctx, 32f), DeviceUtils.dpToPx(ctx, 28f)));
		// The first id is the normal image; the second id is passed for both of the remaining
		// state slots.
		mLoadResource.setImageStateDrawables(itemView, resId, resIdHover, resIdHover);
		itemView.setScaleType(ImageView.ScaleType.FIT_XY);
		root.addView(itemView);
		TextView label = new TextView(ctx);
		LinearLayout.LayoutParams labelParm1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(ctx, 24f));
		labelParm1.gravity = Gravity.BOTTOM;
		labelParm1.bottomMargin = 0;
		label.setLayoutParams(labelParm1);
		label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		label.setTextColor(Color.parseColor("#333333"));
		label.setText(txt);
		root.addView(label);
		return root;
	}
	/**
	 * Matches the clicked view by identity against the stored item fields; every branch checks
	 * mCallback for null first, so the view also works with no callback.
	 */
	private OnClickListener mOnClick = new OnClickListener() {
		@Override
		public void onClick(final View view) {
			if (view == mWeixinTimeLineView) {
				if (mCallback != null) {
					mCallback.onWeixinTimelineShare();
				}
			} else if (view == mWeixinFriendsView) {
				if (mCallback != null) {
					mCallback.onWeixinFriendsShare();
				}
			} else if (view == mQQFriendsView) {
				if (mCallback != null) {
					mCallback.onQqFriendsShare();
				}
			} else if (view == mQQSpaceView) {
				if (mCallback != null) {
					mCallback.onQqSpaceShare();
				}
			} else if (view == mCopyView) {
				if (mCallback != null) {
					mCallback.onCopyLink();
				}
			} else if (view == ShareView.this) {
				// 点击背景
				if (mCallback != null) {
					mCallback.onBackgroundClick();
				}
			}
		}
	};
	/**
	 * Returns null for a null or empty tip, so callers must check before adding the view.
	 */
	private View createShareTipView(Context ctx, String tip) {
		if (TextUtils.isEmpty(tip)) {
			return null;
		}
		TextView label = new TextView(ctx);
		LinearLayout.LayoutParams labelParm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		labelParm.topMargin = labelParm.rightMargin = labelParm.bottomMargin = labelParm.leftMargin = DeviceUtils.dpToPx(ctx, 10f);
		label.setLayoutParams(labelParm);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LoginConfig.TEXT_SIZE_12);
		label.setTextColor(Color.WHITE);
		// A tip beginning with "<" is rendered as HTML through Html.fromHtml; any other text is
		// set as is.
		if (tip.startsWith("<")) {
			label.setText(Html.fromHtml(tip));
		} else {
			label.setText(tip);
		}
		label.setGravity(Gravity.CENTER_VERTICAL);
		return label;
	}

	// UI
	private void hideUnsupportButton() {
	}

	/**
	 * Each check uses LoginModuleUtils.hasFlag against one power-of-two bit; when it reports the
	 * bit absent, that button is set to GONE.
	 */
	private void hideShareButtonByFlg() {
		if (!LoginModuleUtils.hasFlag(mShareButtonFlg, 1)) {
			mWeixinTimeLineView.setVisibility(View.GONE);
		}

		if (!LoginModuleUtils.hasFlag(mShareButtonFlg, 2)) {
			mWeixinFriendsView.setVisibility(View.GONE);
		}

		if (!LoginModuleUtils.hasFlag(mShareButtonFlg, 4)) {
			mQQFriendsView.setVisibility(View.GONE);
		}

		if (!LoginModuleUtils.hasFlag(mShareButtonFlg, 8)) {
			mQQSpaceView.setVisibility(View.GONE);
		}

		if (!LoginModuleUtils.hasFlag(mShareButtonFlg, 16)) {
			mCopyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true as soon as any of the five buttons is VISIBLE; e.g. with a mask of 0 all five
	 * are hidden and this returns false.
	 */
	public boolean haveShareButtonShow() {
		if (mWeixinTimeLineView.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (mWeixinFriendsView.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (mQQFriendsView.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (mQQSpaceView.getVisibility() == View.VISIBLE) {
			return true;
		}
		if (mCopyView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
	/**
	 * Posts the dispatch to the loading view's message queue, so it runs after the current UI work
	 * finishes rather than during it.
	 */
	private void postAction() {
		if (mLoadingView != null) {
			mLoadingView.post(new Runnable() {
				@Override
				public void run() {
					// Maps three share-type strings to the matching callback; any other type, or a
					// null mCallback, does nothing.
					if ("share2_wx_friends".equals(mShareType)) {
						if (mCallback != null) {
							mCallback.onWeixinFriendsShare();
						}
					} else if ("share2_wx_timeline".equals(mShareType)) {
						if (mCallback != null) {
							mCallback.onWeixinTimelineShare();
						}
					} else if ("share2_clip_board".equals(mShareType)) {
						if (mCallback != null) {
							mCallback.onCopyLink();
						}
					}
				}
			});
		}
	}
}
