/*
 * Shows a full-screen picture bulletin inside an SDK container activity. run sets window features
 * and orientation, installs an activity control and reports show statistics. When that control's
 * create step fires, setupLayout loads the picture from the pic_path extra, fits it to the screen
 * and lays two invisible tap areas over it. A detail tap opens the bulletin url and a close tap
 * just closes. Both finish the activity and report stats with the mStatParams built in run.
 * IndividualBulletinManager is told when the bulletin shows and, by several routes, when it
 * closes.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.support.gameunion.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * The layout methods read mActivity and mIntent, which only run sets; the control that triggers
 * the layout is itself installed in run.
 */
public class CompetitionBulletinLayer implements LoginDasReporter.IntentRunner{
	private static final String TAG = "CompetitionBulletinLayer";
	private Activity mActivity;
	private Drawable mContentDrawable;
	private RelativeLayout mRootLayout;
	private Intent mIntent;
	private View mDetailButton = null, mCloseButton = null;
	/**
	 * Computed by createImageLayout and reused by initButtons to size and place the tap areas.
	 * mIsHScreen marks that the image was fitted to screen height rather than width.
	 */
	private int mImgWidth = 0, mImgHeight = 0, mBottomGap = 0;
	private boolean mIsHScreen = false;
	public static final String PARAM_PIC_PATH = "pic_path";
	public static final String PARAM_HAVE_DETAIL_BUTTON = "have_detail_button";
	private static final int LAYOUT_ID = 1; // 内容布局ID

	/**
	 * Filled once in run and sent with the show, detail-click and close-click events.
	 */
	private HashMap<String, String> mStatParams = new HashMap<String, String>();
	

	@Override
	public void run(ActivityContainer container, Intent intent) {
		mActivity = (Activity) container;
		mIntent = intent;
        // Android rejects feature requests made after content is set, and setContentView only
        // happens later, in setupLayout.
        mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // A missing extra means landscape; openDetailPage forwards the same value to the detail
        // page.
        boolean isLandscape = mIntent.getBooleanExtra("screen_orientation", true);
        SdkLogger.logDebug(TAG, "landscape: ",isLandscape);
		SupportUtils.setOrientation(isLandscape, mActivity);
		// If the container is not an ActivityCallback, the error is only logged and the stats
		// below are still reported.
		try {
			((ActivityCallback) mActivity).setActivityControl(new BulletinActivityControl(container));
		}catch (Throwable e){
			SdkLogger.logError(TAG, e.getLocalizedMessage());
		}
		//统计抽取
		mStatParams.put("url", mIntent.getStringExtra("url"));
		SdkLogger.logDebug(TAG, "mIntent.getIntExtra(BulletinDetailLayer.PARAM_id,0) = " + mIntent.getIntExtra("activityid",0));
		mStatParams.put("activityid",String.valueOf(mIntent.getIntExtra("activityid",0)));
		StatReporter.reportEvent(mActivity, "360sdk_bulletin_all_show",mStatParams);
		// A user counts as logged in only when both cookie and user name are non-empty. Each show
		// goes to the all-show event and to exactly one of the two login events.
		if(!TextUtils.isEmpty(CookieUtils.getCookie()) && !TextUtils.isEmpty(CookieUtils.getUserName())){
				QHStatDo.event("360sdk_bulletin_show_logined", null);
				StatReporter.reportEvent(mActivity, "360sdk_bulletin_show_logined",mStatParams);
		}else{
			QHStatDo.event("360sdk_bulletin_show_not_login", null);
			StatReporter.reportEvent(mActivity, "360sdk_bulletin_show_not_login",mStatParams);
		}
	}
	private class BulletinActivityControl extends BaseActivityControl{

		public BulletinActivityControl(ActivityContainer activityContainer) {
			super(activityContainer);
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			setupLayout();
		}
	}
	/**
	 * Without a picture the activity is finished before any view is set. onBulletinShow is
	 * reported only once both the image and the buttons are in place.
	 */
	private void setupLayout(){
		loadContentDrawable();
		if (mContentDrawable == null) {
			SdkLogger.logDebug(TAG, "init content drawable failed!");
			mActivity.finish();
			return;
		}
		setupContentView(mActivity);
		initButtons(mActivity);
		IndividualBulletinManager.getInstance().onBulletinShow();
	}
	/**
	 * An empty path or a thrown exception leaves mContentDrawable unchanged; a file that cannot be
	 * decoded yields null.
	 */
	private void loadContentDrawable() {
		String filePath = mIntent.getStringExtra(PARAM_PIC_PATH);
		SdkLogger.logDebug(TAG, "content pic: ",filePath);
		if (TextUtils.isEmpty(filePath))
			return;
		try {
			mContentDrawable = BitmapDrawable.createFromPath(filePath);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}
	private void setupContentView(Context ctx) {
		// Without the background extra, the window background is cleared so that only the
		// translucent black root shows behind the image.
		if (mIntent.hasExtra("ui_background_pictrue") == false) {
			mActivity.getWindow().setBackgroundDrawable(null);
		}
		mRootLayout = new RelativeLayout(ctx);
		mRootLayout.setBackgroundDrawable(new ColorDrawable(0x99000000));
		View imgView = createImageLayout(ctx);
		if (imgView != null) {
			mRootLayout.addView(imgView);
		}
		mActivity.setContentView(mRootLayout);
	} 

	/**
	 * Special urls go to BulletinHelper. Any other non-empty url needs the network; with no
	 * network this returns before the stats and finish, so the bulletin stays open. A special or
	 * empty url tells the manager the bulletin is closed, records the click and closes.
	 */
	private void onDetailClicked() {
		SdkLogger.logDebug(TAG, "detail btn clicked!");
		final String url = mIntent.getStringExtra("url");
		if (BulletinHelper.isSpecialUrl(url)) {
			BulletinHelper.openSpecialUrl(mActivity, url);
			IndividualBulletinManager.getInstance().onBulletinClose();
		} else {
			if (!TextUtils.isEmpty(url)){
				if(!SupportUtils.checkNetworkWithToast(mActivity, "无法连接到网络，请检查您的手机网络设置！")){
					return;
				}
				openDetailPage(url);
			} else {
				IndividualBulletinManager.getInstance().onBulletinClose();
			}
		}
		QHStatDo.event("360sdk_bulletin_detail_click", null);
		StatReporter.reportEvent(mActivity, "360sdk_bulletin_detail_click",mStatParams);
		mActivity.finish();
	}
	/**
	 * Keeps the picture's aspect ratio: it fits to full screen width first, then to full height if
	 * that would be too tall. Example: a 1080x1920 screen and a 600x400 image give rate 0.667, a
	 * 1080x720 image and a bottom gap of 1920/4 = 480.
	 */
	private View createImageLayout(Context ctx) {
	    WindowManager wm = mActivity.getWindowManager();  
	    Display d = wm.getDefaultDisplay(); 
	    int scrnw = d.getWidth();
	    int scrnh = d.getHeight();
	    float rate = 0;
	    // Tries the load again; if it still fails, the activity finishes and null is returned,
	    // which setupContentView skips.
	    if (mContentDrawable == null){
	    	loadContentDrawable();
	    	if(mContentDrawable == null){
	    		SdkLogger.logDebug(TAG, "reinit content drawable failed!");
	    		mActivity.finish();
	    		return null;
	    	}
	    }
	    rate = (float)mContentDrawable.getIntrinsicHeight() / mContentDrawable.getIntrinsicWidth();
	    if (rate > 0) {
	    	mImgWidth = scrnw;
	    	mImgHeight = (int)(scrnw * rate);
	    	// Example of the height fit: a 1920x1080 screen and a 600x800 image give rate 1.333
	    	// and height 2560. That is over 1080, so the size becomes 810x1080 and mIsHScreen is
	    	// set.
	    	if (mImgHeight > scrnh) { // 适配尺寸太小或者图片比例太大
	    		mImgHeight = scrnh;
	    		mImgWidth = (int)(scrnh/rate);
	    		mIsHScreen = true;
	    	}
	    	// When fitted to height the gap is 8% of screen height (86 for 1080); otherwise it is
	    	// a quarter.
	    	mBottomGap = mIsHScreen ? (scrnh*8/100) : scrnh/4;
	    }
	    else {
	    	// Reached when rate is not above zero, NaN included; the same fit is then done in
	    	// integer arithmetic from the intrinsic sizes.
	    	int imgheight = mContentDrawable.getIntrinsicHeight();
	    	int imgwidth = mContentDrawable.getIntrinsicWidth();
	    	mImgWidth = scrnw;
	    	mImgHeight = scrnw * imgheight / imgwidth;
	    	if (mImgHeight > scrnh) {
	    		mImgHeight = scrnh;
	    		mImgWidth = (scrnh * imgwidth / imgheight);
	    		mIsHScreen = true;
	    	}
	    	mBottomGap = mIsHScreen ? (scrnh*8/100) : scrnh/4;
	    }
	    SdkLogger.logDebug(TAG, "rate:", rate, "  mImgW:",mImgWidth, " mIsHScreen:",mIsHScreen,
	    		"  scrnw:",scrnw,  "  scrnh:", scrnh, " mBottomGap:", mBottomGap);
	    
		FrameLayout imgLayout = new FrameLayout(ctx);
		// Centered horizontally on the parent's bottom and lifted by mBottomGap. Its id lets the
		// tap areas align to it.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mImgWidth, mImgHeight);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp.bottomMargin = mBottomGap;
		imgLayout.setLayoutParams(lp);
		imgLayout.setId(LAYOUT_ID);
		
		ImageView imgv = new ImageView(ctx);
		FrameLayout.LayoutParams ip = new FrameLayout.LayoutParams(mImgWidth, mImgHeight);
		ip.gravity = Gravity.BOTTOM;
		imgv.setImageDrawable(mContentDrawable);
		imgv.setScaleType(ScaleType.FIT_XY);
		imgv.setLayoutParams(ip);
		
		imgLayout.addView(imgv);
		return imgLayout;
	}
	private void initButtons(Context ctx) {
		boolean haveDetailBtn = mIntent.getBooleanExtra(PARAM_HAVE_DETAIL_BUTTON, false);
		
		int detailbtn_w, detailbtn_h, closebtn_w, closebtn_h;
		detailbtn_w = mImgWidth / 3;
		detailbtn_h = mImgHeight / 5;
		closebtn_w = mImgWidth / 5;
		closebtn_h = mImgHeight / 4;

		// With a detail button, the area is a third of the image width by a fifth of its height,
		// at the image's bottom center: 360x144 for a 1080x720 image.
		mDetailButton = new View(ctx);
		if (haveDetailBtn == true) {
			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(detailbtn_w, detailbtn_h);
			dp.addRule(RelativeLayout.ALIGN_BOTTOM, LAYOUT_ID);
			dp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			mDetailButton.setLayoutParams(dp);
		}
		else {
			// Without one, the detail area fills the whole root, so a tap anywhere outside the
			// close area counts as a detail click.
			RelativeLayout.LayoutParams dp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mDetailButton.setLayoutParams(dp);
		}
		mDetailButton.setOnClickListener(mClickListener);
		mRootLayout.addView(mDetailButton);

		// Added after the detail area, so it lies on top of it and gets taps in its own region
		// first.
		mCloseButton = new View(ctx);
		// A fifth of the image width by a quarter of its height, on the image's right edge:
		// 216x180 for 1080x720.
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(closebtn_w, closebtn_h);
		cp.addRule(RelativeLayout.ALIGN_RIGHT, LAYOUT_ID);
		cp.addRule(RelativeLayout.ALIGN_TOP, LAYOUT_ID);
		// 5/16 of the image height below its top (225 for 720). In the height fit the bottom gap
		// is subtracted: 337 - 86 = 251 for a 1080-high image.
		cp.topMargin = mImgHeight * 5 / 16;
		if (mIsHScreen) {
			cp.topMargin -= mBottomGap;
		}
		mCloseButton.setLayoutParams(cp);
		mCloseButton.setOnClickListener(mClickListener);
		mRootLayout.addView(mCloseButton);
	}

	/**
	 * Finishes first, then resets the manager, which also runs its dismiss task if one is set.
	 */
	private void onCloseClicked() {
		SdkLogger.logDebug(TAG, "close btn clicked!");
		StatReporter.reportEvent(mActivity, "360sdk_bulletin_close_click",mStatParams);
		mActivity.finish();
		IndividualBulletinManager.getInstance().onBulletinClose();
	}

	/**
	 * Matches by identity against the two tap areas and ignores any other view.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
        public void onClick(View v) {
        	if (mDetailButton == v) {
        		onDetailClicked();
        	}
        	else if (mCloseButton == v) {
        		onCloseClicked();
        	}
        }
	};
	
	/**
	 * A url handled as a game-union link notifies the manager at once. Any other url opens an SDK
	 * page and notifies only when that page's callback reports finished.
	 */
	private void openDetailPage(String pageUrl) {
        if(GameUnionHelper.handleGameUnionUrl(mActivity, pageUrl)){
            HashMap<String, String> statParams = new HashMap<String,String>();
            statParams.put("url", pageUrl);
            statParams.put("from", "CompetitionBulletinLayer");
            StatReporter.reportEvent(mActivity, "360sdk_support_gameunion_plugin_call", statParams);
            /*拉起插件后即关闭公告弹窗逻辑*/
            IndividualBulletinManager.getInstance().onBulletinClose();
            return;
        }
        Intent pageIntent = new Intent();
		pageIntent.putExtra("function_code", 2049);
		// Copied from the bulletin's own intent, so the page opens in the same orientation.
		pageIntent.putExtra("screen_orientation", mIntent.getBooleanExtra("screen_orientation", true));
		pageIntent.putExtra("page_url", pageUrl);
		/**在sdk agiant里面*/
		pageIntent.putExtra("is_in_sdk_call", true);
		LoginModuleUtils.invokeSdkActivity(mActivity, pageIntent, new IDispatcherCallback(){

            @Override
            public void onFinished(String data) {
                /**当回调结束的时候关闭公告*/
                IndividualBulletinManager.getInstance().onBulletinClose();
            }
            
        });
	}
}
