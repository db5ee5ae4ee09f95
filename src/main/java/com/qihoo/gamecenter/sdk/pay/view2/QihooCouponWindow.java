/*
 * Builds a dimmed full-screen overlay with a centred game-voucher panel. The panel has a title bar
 * with a rule link, a record list from QiHooCouponRecordView, and a round close button on its
 * top-right corner. The hosting Activity calls init(), which runs initUI and then loadData. Sizes
 * come from getWidth and getHeight, so init needs a view that has already been measured; otherwise
 * every size derives from zero. The host Activity and its Intent are shared with every child view
 * and with each screen this class launches.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuViewold;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.stat.QHStatDo;

public class QihooCouponWindow extends FrameLayout {

	public QihooCouponWindow(Activity context, Intent intent) {
		super(context);
		mContainer = context;
		mIntent = intent;
	}

	private static final String TAG = "QihooCouponWindow";
	private Activity mContainer;
	private Intent mIntent;
	//设计参考尺寸,单位px
	private static int DESIGN_HEIGHT = 990;
	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_LANDSCAPE_WIDTH = 520;
	/**
	 * Panel size in px, set by createMainFrame and read by createCloseBtn, so the frame must be
	 * built before the button.
	 */
	private int mFrameHeight;
	private int mFrameWidth;

	private ImageView mBack;
	private ImageView mIvClose;
	private LinearLayout mBackLin;
	private FrameLayout mFrameLin;
	private PopupMenuViewold mPopupMenu;
	private QiHooCouponRecordView mPayRecordView;
	private PayPwdManageView mPwdManageView;
	
	LinearLayout total;

	/**
	 * Sizes the close button at 41dp and offsets it from the panel corner. At density 3 with a
	 * 1080x1920 view and a 1020x1578 panel, r is 123. The top margin is (1920-1578)/2-61 = 110,
	 * which puts the button's centre on the panel's top edge. The right margin is (1080-1020)/2-30
	 * = 0. Negative margins are clamped to 0.
	 */
	private View createCloseBtn(final Activity a) {
		mIvClose = new ImageView(a);
		
		int r = DeviceUtils.dpToPx(a, 41);
		
		int w = getWidth();
		int h = getHeight();
		
		SdkLogger.logDebug(TAG, " width = ", w, " height = ", h);
		
		int topMargin = (h - mFrameHeight) / 2 - r / 2;
		if (topMargin < 0) {
			topMargin = 0;
		}

		int rightMargin = (w - mFrameWidth) / 2 - r / 4;
		if (rightMargin < 0) {
			rightMargin = 0;
		}

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(r, r);
		lp.gravity = Gravity.RIGHT | Gravity.TOP;
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;		
		mIvClose.setLayoutParams(lp);
		ResourceLoader.getInstance(a).setViewBackgroundStates(mIvClose, 1073741916, 
				1073741917, 1073741917);
		mIvClose.setOnClickListener(mOnClick);
		return mIvClose;
	}

	/**
	 * Only the close button is handled; it finishes the host Activity, which closes the whole
	 * overlay.
	 */
	private View.OnClickListener mOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v == mIvClose) {		    
				mContainer.finish();	   			    
			} 		
		}
	};

	/**
	 * Fits the panel into the view with a 10dp side padding, capped at the height minus 40dp. For
	 * portrait 1080x1920 at density 3, the width is 1020 and the height is 1020*990/640 = 1578
	 * after integer division, under the 1800 cap. For landscape 1920x1080, the width is 1860 and
	 * the height is 1202, which exceeds the 960 cap, so the height becomes 960 and the width
	 * becomes 1485.
	 */
	private View createMainFrame(final Activity a) {

		int width = getWidth();
		int height = getHeight();
		
		SdkLogger.logDebug(TAG, "width = ", width, " height = ", height);

		int padding = DeviceUtils.dpToPx(a, 10);
		if (height > width) {
			mFrameWidth = width - padding - padding;
			mFrameHeight = mFrameWidth * DESIGN_HEIGHT / (DESIGN_WIDTH);

			int maxH = height - DeviceUtils.dpToPx(a, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (maxH * ((float) DESIGN_WIDTH / DESIGN_HEIGHT));
			}
		} else {
			mFrameWidth = width - padding - padding;
			// Landscape uses the inverse ratio, width*640/990. The capped fallback width keeps
			// the same ratio, height*990/640.
			mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;

			int maxH = height - DeviceUtils.dpToPx(a, 40);
			if (mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (maxH * ((float) DESIGN_HEIGHT / DESIGN_WIDTH));
			}
		}

		total = new LinearLayout(a);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				mFrameWidth, mFrameHeight);
		// Vertical centring is done through the margin because the gravity only centres
		// horizontally.
		lp.topMargin = (height - mFrameHeight) / 2;
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// Same size as the panel but with no top margin, so the popup menu sits at the top of
		// mFrameLin; it is only set here.
		lpmenu = new FrameLayout.LayoutParams(mFrameWidth, mFrameHeight);
		lpmenu.gravity = Gravity.CENTER_HORIZONTAL;
		total.setOrientation(LinearLayout.VERTICAL);
		total.setLayoutParams(lp);
		ResourceLoader.getInstance(a).setViewBackground(total, -1073741544);

		total.addView(createTitleView(a));

		return total;
	}

	FrameLayout.LayoutParams lpmenu;

	/**
	 * Title bar 45dp high, with a centred title and a left-aligned clickable rule link.
	 */
	private View createTitleView(final Activity cxt) {
		RelativeLayout title = new RelativeLayout(cxt);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(
						cxt, 45));
		title.setLayoutParams(lp);
		ResourceLoader.getInstance(cxt).setViewBackground(title, -1073741499);
		
		TextView centerTitle = new TextView(cxt);
		RelativeLayout.LayoutParams tplp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tplp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		centerTitle.setLayoutParams(tplp);
		centerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(cxt, 16));
		centerTitle.setTextColor(0xff333333);
		centerTitle.setText("游戏代金券");
		title.addView(centerTitle); 
		
		TextView rightTitle = new TextView(cxt);
		RelativeLayout.LayoutParams trlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		trlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		trlp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		rightTitle.setPadding(DeviceUtils.dpToPx(cxt, 10), 0, 0, 0);
		
		rightTitle.setLayoutParams(trlp);
		rightTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(cxt, 14));
        SpannableString ss=new SpannableString("使用规则");//定义超链接文字
        // The span covers characters 0 to 4, which is the whole four-character link text. It
        // records a stat event and opens the rule page in the current orientation.
        ss.setSpan(new ClickableSpan(){  
            @Override  
            public void onClick(View widget) {
            	QHStatDo.event("360sdk_coupon_rule_click", null);
            	Configuration cf = cxt.getResources().getConfiguration();
            	boolean isLandScape = (cf.orientation == Configuration.ORIENTATION_LANDSCAPE);
            	doStartUrl(isLandScape);
            }  
              
            @Override  
            public void updateDrawState(TextPaint ds) {  
                super.updateDrawState(ds);
                ds.setColor(0xff999999);
                ds.setUnderlineText(true);      //显示超链接的下划线  
            }  
              
        }, 0, 4,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight hides the background flash that LinkMovementMethod draws on a
        // pressed link.
        rightTitle.setHighlightColor(Color.TRANSPARENT);
        rightTitle.setText(ss);
        // Without a movement method the ClickableSpan receives no touches.
        rightTitle.setMovementMethod(LinkMovementMethod.getInstance());
		title.addView(rightTitle);
	
		return title;
	}

	/**
	 * Dims the window with black at alpha 0x40, about 25%. Adding the close button after the panel
	 * draws it on top of the panel's corner.
	 */
	private void initUI(Activity a) {
		setBackgroundColor(0x40000000);
		mFrameLin = new FrameLayout(a);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		mFrameLin.setLayoutParams(lp);
		mFrameLin.addView(createMainFrame(a));
		mFrameLin.addView(createCloseBtn(a));
		addView(mFrameLin);
	}

	/**
	 * Needs initUI to have run first, since it uses lpmenu and mFrameLin, both of which are
	 * created there.
	 */
	final private void initPopupLayout() {
		mPopupMenu = new PopupMenuViewold(mContainer, mIntent);
		mPopupMenu.setLayoutParams(lpmenu);
		mPopupMenu.setOnItemClickListener(new PopupMenuViewold.ItemClickListener() {

			@Override
			public void onItemClick(String itemCode, int partition) {
				// Mutates the shared Intent: it drops "params" and adds the current user id and
				// token before the Intent is handed to any menu action.
				mIntent.removeExtra("params");
				mIntent.putExtra("qihoo_user_id", CurrentUser.getQid());
				mIntent.putExtra("access_token", CurrentUser.getAccessToken());
				if ("service".equalsIgnoreCase(itemCode)) {
					QHStatDo.event("360sdk_account_manage_customer_service", null);
					Intent intent = new Intent("action_no_new_service_message");
					intent.putExtra("packagename", mContainer.getPackageName());
					mContainer.sendBroadcast(intent);
					SystemMessageMgr.getInstance(mContainer).setCustomerService(false);
					// A positive partition selects "2", and zero or a negative partition selects
					// "0".
					PayHelper.openCustomerService(mContainer, mIntent, partition>0?"2":"0");
				} else if ("paypwd".equalsIgnoreCase(itemCode)) {				
					// The first click creates the password view. Later clicks reuse it and rebuild
					// its content from the current PayConfig limits.
					if(mPwdManageView == null) {					
						mPwdManageView = new PayPwdManageView(mContainer, mIntent);					
					} else {					
						mPwdManageView.buildContent(PayConfig.isMobilePwdLimit(), PayConfig.getCreditVerifyAmount());					
					}				
				} else {
					PayHelper.openCheckedMenu(mContainer, mIntent, itemCode);
				}

			}
		});
		mPopupMenu.setOnCloseListener(new PopupMenuViewold.CloseListener() {

			@Override
			public void onClose() {
			}
		});
		mFrameLin.addView(mPopupMenu);
	}

	/**
	 * Needs total from createMainFrame, so it must follow initUI. The record view is created once
	 * and reused, then appended below the title and asked to load its data.
	 */
	private void loadData(final Activity a) {
		if (mPayRecordView == null) {
			mPayRecordView = new QiHooCouponRecordView(a, mIntent, null);
		}
		mPayRecordView.setBackgroundColor(0xffffffff);
		total.addView(mPayRecordView);
		mPayRecordView.loadData();
	}

	/**
	 * Returns null until initPopupLayout has built the menu.
	 */
	public PopupMenuViewold getPopupMenu() {
		return mPopupMenu;
	}

	public void init() {
		initUI(mContainer);
		loadData(mContainer);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {

		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	/**
	 * With no network it shows a toast joining the two messages with a comma and launches nothing.
	 * Otherwise it starts ContainerActivity with the orientation, an in-SDK flag, function code
	 * 1033 and the SDK version as a string.
	 */
	protected void doStartUrl(boolean isLandScape) {
		if (!NetworkUtils.isNetworkAvailable(mContainer)) {
			ToastHelper.showShortToast(mContainer, StringResources
					.getString(StringResources.StringKey.network_not_connected)
					+ ","
					+ StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}

		
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", isLandScape);
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1033);
		intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		mContainer.startActivity(intent);
	}
}
