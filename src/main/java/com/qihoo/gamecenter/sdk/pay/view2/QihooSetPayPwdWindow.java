/*
 * Builds a modal overlay inside a host activity that asks the user to set a mobile payment
 * password before spending coins, and also shows a recharge countdown and an ad picture when the
 * server's campaign config says they are live. init builds the whole view tree first, sized from
 * this layer's own width and height, and then requests the campaign config. The callback stores
 * the reply in mHttpResp and passes it to refreshUI, which sets the countdown's visibility and
 * finds the first ad picture in the cache directory or downloads it there. setAdImage then shows
 * that picture only while the ad window is open. One shared listener handles the password button
 * and the ad image; another handles the close and back controls.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.ThreadSafeDateFormat;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask.AdInfo;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask.RechargeActConfigResult;
import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

/**
 * Call init only after the layer is attached and laid out, because initUI reads getWidth and
 * getHeight and both are 0 before layout.
 */
public class QihooSetPayPwdWindow extends FrameLayout{
	private Activity mContainer;
	/**
	 * These IDs are set on the password button and the ad view so the single mClickListener can
	 * tell which one was clicked.
	 */
	private static final int ID_GO2SET_PAY_PWD 						= 4097;
	private static final int ID_ADS 									= 4098;
	private QihooBiChargeTipImageView mAd;
	private String mAdPath;
	private static final String TAG = "QihooSetPayPwdWindow";
	/**
	 * These values give the frame's aspect ratio, 640:990 in portrait; the landscape clamp in
	 * createMainFrame uses 990:520 instead.
	 */
	private static int DESIGN_WIDTH = 640;
	private static int DESIGN_HEIGHT = 990;
	
    private static int DESIGN_LANDSCAPE_WIDTH = 520;
	/**
	 * This field is null until the server callback stores the reply. isAdsStart, setAdImage and
	 * the ad click handler all read it from here, not from a parameter.
	 */
	RechargeActConfigTask.RechargeActConfigResult mHttpResp;
	LinearLayout mLoadingView;
	/**
	 * createMainFrame computes these two fields and createCloseBtn reads them, so the frame must
	 * be built before the close button, as initUI does.
	 */
	int mFrameWidth;
	int mFrameHeight;
	@SuppressWarnings("unused")
	private Intent mIntent;
	private FrameLayout mFrameLin;
	private TextView mRemain;
	/**
	 * The constructor only keeps references; no child views exist until init or initUI runs.
	 */
	public QihooSetPayPwdWindow(Activity activity, Intent intent) {
		super(activity);
		mContainer = activity;
		mIntent = intent;
	}
	
	/**
	 * With weight 1 and bottom gravity, this column takes the height left under the button and
	 * pushes the countdown text and the ad to its bottom edge.
	 */
	private View createAdsView(Activity activity){
		LinearLayout container = new LinearLayout(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.bottomMargin = DeviceUtils.dpToPx(activity, 10);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.setGravity(Gravity.BOTTOM);

		mRemain = new TextView(activity);
		mRemain.setTextColor(0xFFFF6C00);
		mRemain.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 16)));
		mRemain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,13.3f));
		container.addView(mRemain);
		mAd = new QihooBiChargeTipImageView(mContainer);
		LinearLayout.LayoutParams ivPalyOption = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mAd.setLayoutParams(ivPalyOption);
		mAd.setId(ID_ADS);
		// The ad stays GONE, taking no space, until setAdImage confirms the ad window is open and
		// the cached file exists.
		mAd.setVisibility(View.GONE);
		mAd.setOnClickListener(mClickListener);
		container.addView(mAd);
		
		return container;
	}
	
	/**
	 * The button's centre is placed on the frame's top-right corner. Example with width 1080,
	 * height 1920 and density 3: bgW is 123, so topMargin = (1920-1577)/2 - 61 = 110 and
	 * rightMargin = (1080-1020)/2 - 30 = 0.
	 */
	private View createCloseBtn(Activity activity) {
		ImageView closeImg = new ImageView(activity);
		int bgW = DeviceUtils.dpToPx(activity,  41), bgH = bgW;
		int topMargin = 0, rightMargin = 0;
		int w = getWidth(), h = getHeight();
		SdkLogger.logDebug(TAG, " width = " , w, " height = ", h);
		topMargin = (h - mFrameHeight) / 2 - bgH / 2;
		// In landscape the frame can fill the height. With height 1080 and a frame 960 high,
		// (1080-960)/2 - 61 gives -1, which is clamped to 0 here.
		topMargin = topMargin < 0 ? 0 : topMargin;
		rightMargin = (w - mFrameWidth) / 2 - bgW / 4;
		rightMargin = rightMargin >= 0 ? rightMargin : 0;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bgW,bgW);
		lp.gravity = Gravity.RIGHT| Gravity.TOP;
		lp.topMargin = topMargin;
		lp.rightMargin = rightMargin;
		closeImg.setLayoutParams(lp);
		ResourceLoader.getInstance(activity).setViewBackgroundStates(closeImg, 1073741916, 1073741917, 1073741917);
		closeImg.setOnClickListener(mCloseClickListener);
		return closeImg;
	}
	
	
	private View createCommView(Activity activity) {
		LinearLayout commLin = new LinearLayout(activity);
		LinearLayout.LayoutParams commLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  DeviceUtils.dpToPx(activity, 165));
		commLP.setMargins(0, DeviceUtils.dpToPx(activity, 10), 0, 0);
		commLin.setLayoutParams(commLP);
		commLin.setOrientation(LinearLayout.VERTICAL);
		commLin.setBackgroundColor(Color.WHITE);
		
		ImageView bean = new ImageView(activity);
		LinearLayout.LayoutParams beanLP = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(activity, 90), DeviceUtils.dpToPx(activity, 90));
		beanLP.setMargins(0, DeviceUtils.dpToPx(activity, 15), 0, DeviceUtils.dpToPx(activity, 14));
		beanLP.gravity = Gravity.CENTER_HORIZONTAL;
		bean.setLayoutParams(beanLP);
		bean.setScaleType(ScaleType.FIT_XY);
		ResourceLoader.getInstance(activity).setViewBackground(bean, 1073742021);
		commLin.addView(bean);
		
		TextView text = new TextView(activity);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textLP.setMargins(DeviceUtils.dpToPx(activity, 10), 0, DeviceUtils.dpToPx(activity, 10), 0);
		text.setLayoutParams(textLP);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,13f));
		text.setTextColor(0xFF666666);
		
		text.setText("请客官先设置一个手机支付密码吧，每次消耗360币时将验证该密码，花钱更放心");
		commLin.addView(text);
		return commLin;
	}
	/**
	 * The children stack as prompt card, password button, then the ads column, which fills
	 * whatever height remains.
	 */
	private View createContentView(Activity activity) {
		LinearLayout contentLin = new LinearLayout(activity);
		contentLin.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLin.setOrientation(LinearLayout.VERTICAL);
		View commView = createCommView(activity);
		contentLin.addView(commView);
		View go2SetPwdView = createGo2SetPayPwdView(activity);
		contentLin.addView(go2SetPwdView);
		contentLin.addView(createAdsView(activity));
		
		return contentLin;
	}
	
	private View createGo2SetPayPwdView(Activity activity) {
		Button btnSet = new Button(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 45));
		params.setMargins(DeviceUtils.dpToPx(mContainer, 10), DeviceUtils.dpToPx(mContainer, 25), DeviceUtils.dpToPx(mContainer, 10), 0);
		btnSet.setLayoutParams(params);
		ResourceLoader.getInstance(activity).setViewBackgroundStates(btnSet, -1073741646, -1073741645, -1073741646);
		btnSet.setOnClickListener(mClickListener);
		btnSet.setTextColor(Color.WHITE);
		btnSet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,14));
		btnSet.setText("设置手机支付密码");
		btnSet.setId(ID_GO2SET_PAY_PWD);
		
		return btnSet;
	}
	
	
	/**
	 * The view fills the frame when shown. It starts GONE, and loadDataFromServer toggles it
	 * around the config request.
	 */
	private View createLoadingView(Activity activity) {
		mLoadingView = new LinearLayout(activity);
		LinearLayout.LayoutParams loadingParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mLoadingView.setLayoutParams(loadingParam);
		LinearLayout.LayoutParams loadingTextLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 35));
		loadingTextLP.gravity = Gravity.CENTER;
		TextView loadingText = new TextView(activity);
		loadingText.setLayoutParams(loadingTextLP);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(activity, 14f));
		loadingText.setTextColor(0xFF4B4B47);
		mLoadingView.addView(loadingText);
		mLoadingView.setVisibility(View.GONE);
		return mLoadingView;
	}
	
	/**
	 * The frame keeps the design ratio and must stay at least 40dp shorter than the layer.
	 * Portrait example with width 1080, height 1920 and density 3: width = 1080 - 60 = 1020,
	 * height = 1020*990/640 = 1577 by integer division, and maxH = 1800, so no clamp is needed.
	 */
	private View createMainFrame(Activity activity) {
		int w = getWidth(), h = getHeight();
		SdkLogger.logDebug(TAG, "width = ", w, " height = ", h);
		int rlMargin = DeviceUtils.dpToPx(activity, 10);
		if(h > w) {
			mFrameWidth = w - rlMargin - rlMargin;
			mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
			int maxH = h - DeviceUtils.dpToPx(activity, 40);
			if(mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (maxH * (1.0f * DESIGN_WIDTH / DESIGN_HEIGHT));
			}
		} else {
		    // Landscape example with width 1920 and height 1080: width = 1860 and height =
		    // 1860*640/990 = 1202, which is above maxH 960. The height is clamped to 960 and the
		    // width recomputed to (int)(960*990/520f) = 1827.
		    mFrameWidth = w - rlMargin - rlMargin;
			mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
			int maxH = h - DeviceUtils.dpToPx(activity, 40);
			if(mFrameHeight > maxH) {
				SdkLogger.logDebug(TAG, "mFrameHeight > maxH");
				mFrameHeight = maxH;
				mFrameWidth = (int) (maxH * (1.0f * DESIGN_HEIGHT / DESIGN_LANDSCAPE_WIDTH));
			}
		}
		LinearLayout mainFrame = new LinearLayout(activity);
		FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(mFrameWidth,mFrameHeight);
		
		// The frame is centred vertically by hand and horizontally by gravity. Portrait example:
		// (1920-1577)/2 = 171.
		int topMargin = (h - mFrameHeight) / 2;
		
		frameLP.topMargin = topMargin;
		frameLP.gravity = Gravity.CENTER_HORIZONTAL;
		mainFrame.setOrientation(LinearLayout.VERTICAL);
		mainFrame.setLayoutParams(frameLP);
		
		View titleView = createTitleView(activity);
		mainFrame.addView(titleView);
		mainFrame.addView(createLoadingView(activity));
		View contentView = createContentView(activity);
		
		mainFrame.addView(contentView);
		ResourceLoader.getInstance(activity).setViewBackground(mainFrame, -1073741544);
		View resultView = mainFrame;
		// In landscape the frame goes into a ScrollView here, and initUI wraps the whole layer in
		// a further ScrollView as well.
		if(h < w ) {
			ScrollView sv = new ScrollView(activity);
			sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			sv.addView(mainFrame);
			resultView = sv;
		} else {
			resultView = mainFrame;
		}
		return resultView;
	}

	private View createTitleView(Activity activity) {
		LinearLayout titleFrame = new LinearLayout(activity);
		LinearLayout.LayoutParams frameLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 45));
		titleFrame.setLayoutParams(frameLP);
		ResourceLoader.getInstance(activity).setViewBackground(titleFrame, -1073741499);
		ImageView backBtn = new ImageView(activity);
		LinearLayout.LayoutParams btnLP = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(activity, 12), DeviceUtils.dpToPx(activity, 20));
		btnLP.setMargins(DeviceUtils.dpToPx(activity, 15), 0, 0, 0);
		btnLP.gravity = Gravity.CENTER_VERTICAL| Gravity.LEFT;
		backBtn.setLayoutParams(btnLP);
		backBtn.setScaleType(ScaleType.FIT_XY);
		backBtn.setOnClickListener(mCloseClickListener);
		ResourceLoader.getInstance(activity).setViewBackgroundStates(backBtn, 1073741950, 1073741951, 1073741951);
		titleFrame.addView(backBtn);
		TextView titleText = new TextView(activity);
		LinearLayout.LayoutParams textLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		textLP.setMargins(0, 0, DeviceUtils.dpToPx(activity, 35), 0);
		textLP.gravity = Gravity.CENTER;
		titleText.setLayoutParams(textLP);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer,16f));
		titleText.setTextColor(0xFF333333);
		titleText.setText("360币充值");
		titleFrame.addView(titleText);
		return titleFrame;
	}

	/**
	 * The method returns 0 for an empty string or a parse failure. The callers treat 0 as an
	 * unknown time, which keeps the campaign or ad window closed.
	 */
	private long dateTolong(String date){
		if(!TextUtils.isEmpty(date)){
			try {
				Date d = ThreadSafeDateFormat.parseDate(date);
				return  d.getTime(); 
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	} 
	//下载图片到本地
	private void getImage(final String url , final String path, final RechargeActConfigTask.RechargeActConfigResult mHttpResp){
		// Nothing happens for an empty URL. The download runs on the shared thread pool, and its
		// result string is only logged.
		if(!TextUtils.isEmpty(url)){
				SdkLogger.logDebug(TAG, "ad picture Path: " ,path);
			AsyncTask<String, Void, String> getRcgConfig = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = DeviceUtils.getParam(0, params);
					String path = DeviceUtils.getParam(1, params);
					if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
						return OkHttpExecuter.downloadToPath(url,path);
					}
					return "Url or savePath is null";
				}
				// setAdImage is called whatever the download returned, because it checks again
				// that the file exists. The call is skipped if the activity is finishing.
				protected void onPostExecute(String result) {
					SdkLogger.logDebug(TAG, "result:"+ result);
					if(mContainer != null && !mContainer.isFinishing()) {	
						setAdImage();
					}
				}
			};
			getRcgConfig.executeOnExecutor(DeviceUtils.threadPool, new String[]{url,path});
		}
	}
	//充值活动是否开启
	private boolean isRechargeStart(RechargeActConfigTask.RechargeActConfigResult mHttpResp){
		// The window is half-open. Example with start 10:00 and end 12:00: a server time of 11:59
		// gives true, and 12:00 gives false. An unparseable server time becomes 0 and so falls
		// before any later start.
		if(mHttpResp == null)
			return false;
		boolean mIsRechargeStart = false; 
		long mServerTime = dateTolong(mHttpResp.getServerTime());
		long mStartTime = dateTolong(mHttpResp.getBeginTime());
		long mEndTime = dateTolong(mHttpResp.getEndTime());
		
		if(mStartTime == 0 || mEndTime == 0) {
			mIsRechargeStart = false;
		} else if(mStartTime <= mServerTime && mServerTime < mEndTime) {
			mIsRechargeStart = true;
		}
		
		return mIsRechargeStart;
	}
	
    //活动开始，返回true，否则返回 false
	private boolean isAdsStart(){
		// Only the first ad's begin and end times are checked, against the same server time. With
		// no ads both times stay 0 and the result is false.
		if(mHttpResp == null){
			return false;
		}
		boolean mIsAdsStart = false;
		long mServerTime = dateTolong(mHttpResp.getServerTime());
		long mStartTime = 0;
		long mEndTime = 0;
		AdInfo[] ads = mHttpResp.getAds();
		if(ads != null && ads.length > 0) {
			mStartTime = dateTolong(ads[0].getBeginTime());
			mEndTime = dateTolong(ads[0].getEndTime());
		}
		
		if(mStartTime == 0 || mEndTime == 0) {
			mIsAdsStart = false;
		} else if(mStartTime <= mServerTime && mServerTime < mEndTime) {
			mIsAdsStart = true;
		}
		return mIsAdsStart;
	}
	
	private void hideLoading() {
		mLoadingView.setVisibility(View.GONE);
	}
	
	
	
	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The request is sent with the current user's qid and access token. The loading view is shown
	 * until the callback arrives.
	 */
	private void loadDataFromServer(final Activity activity) {
		showLoading();
		RechargeActConfigTask millionGiftTask = new RechargeActConfigTask(activity, 
				new HttpAsyncTask.ResultCallback<RechargeActConfigTask.RechargeActConfigResult>() {

					@Override
					public void onResponse(int localErrCode, String localErrMsg,
							RechargeActConfigResult postExecuteResult) {
						SdkLogger.logDebug(TAG, "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
						// If the activity is gone or finishing, the reply is dropped without
						// touching any views.
						if(mContainer == null || mContainer.isFinishing()) {
							SdkLogger.logDebug(TAG, null == mContainer || mContainer.isFinishing(), "mContainer == null  " + " or  has finished.");
							return;
						} else {
							hideLoading();
							// The reply is stored before refreshUI so that setAdImage and the
							// click handler can see it. A null reply simply leaves the countdown
							// invisible and the ad hidden.
							mHttpResp = postExecuteResult; 
							refreshUI(postExecuteResult);
						}
						
					}
					
				});
		
		millionGiftTask.executeOnExecutor(DeviceUtils.threadPool, new String[] {CurrentUser.getQid(), CurrentUser.getAccessToken(), "2"});
	}
	
	/**
	 * The UI must be built first, because the server callback writes to mLoadingView, mRemain and
	 * mAd.
	 */
	public void init() {
		initUI();
		initData();
	}
	public void initData() {
		loadDataFromServer(mContainer);
		
	}
	/**
	 * The layer gets a translucent dark backdrop, and the frame and close button share one
	 * FrameLayout so the button can overlap the frame's corner.
	 */
	public void initUI() {
		setBackgroundColor(0x40000000);
		FrameLayout rl = new FrameLayout(mContainer);
		rl.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		View mainFrame = createMainFrame(mContainer);
		rl.addView(mainFrame);
		View closeBtn = createCloseBtn(mContainer);
		rl.addView(closeBtn);
		
		if(getWidth() > getHeight()){
			ScrollView sv = new ScrollView(mContainer);
			sv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			sv.addView(rl);
			addView(sv);
		}else{
			addView(rl);
		}
	}
	
	//刷新充值活动状态
	public void refreshUI(RechargeActConfigTask.RechargeActConfigResult mHttpResp){
		// The parameter here shadows the field; loadDataFromServer passes the same object it just
		// stored.
		if(isRechargeStart(mHttpResp)){
			// The countdown text is shown only when the campaign is live and its end type is "1".
			// For a live campaign with any other end type, the view's visibility is left as it
			// was.
			if(mHttpResp.getEndType() != null && mHttpResp.getEndType().equals("1")) {
				mRemain.setVisibility(View.VISIBLE);
				mRemain.setText(mHttpResp.getCountdownText());
			}
		} else {
			// INVISIBLE keeps the 16dp row, so the ad below it does not shift.
			mRemain.setVisibility(View.INVISIBLE);
		}
		
		if(mHttpResp != null){
			AdInfo[] ads = mHttpResp.getAds();
			if(ads != null && ads.length > 0) {
				String adPic = ads[0].getPic();
				if(adPic != null){
					// The cache file name is the MD5 of the picture URL, so the same URL reuses
					// the file on later openings and no download is needed.
					mAdPath = mContainer.getCacheDir() + "/" + Md5Util.md5String(adPic);
					if(new File(mAdPath).exists()){
						setAdImage();
					}else{
						getImage(ads[0].getPic(), mAdPath , mHttpResp);
					}
				}
			}
		}
	}
		OnClickListener mClickListener = new OnClickListener(){
			@Override
			public void onClick(View view){
				// The password flow is started in place; this window does not change until the
				// flow reports back through the listener.
				if (view.getId() == ID_GO2SET_PAY_PWD) {
					// Once the password flow reports an action, the host activity reports the stored
					// "pay_pwd_switch" as its result and is finished.
					SetPayPassword setPayPwd = new SetPayPassword(mContainer);
					setPayPwd.setListener(new ViewActionListener() {
						
						@Override
						public void doAction(int actionCode, View view, Object... data) {
							PayConfig.getHasMobilePwd();
							// A result code of 0 equals Activity.RESULT_CANCELED. The actionCode
							// is not checked, so any action from the flow ends the activity.
							mContainer.setResult(0, new Intent().putExtra("pay_pwd_switch", PrefsHelper.getInt(mContainer, "pay_pwd_switch")));
							mContainer.finish();
						}
					});
					setPayPwd.setPayPassword(false);
				} else if(view.getId() == ID_ADS) {
					// The ad window is checked again at click time, so clicks on an ad whose
					// window has closed are ignored. Only the first ad's URL is used.
					if(isAdsStart()){
						QHStatDo.event("360sdk_wallet_ad_click", null);
						StatReporter.reportEvent(mContainer, "360sdk_wallet_ad_click");
						String adsUrl = mHttpResp.getAds()[0].getUrl();
						adsUrl = adsUrl.trim();
						if(adsUrl != null && !adsUrl.equals("")){
							Intent moreintent = new Intent();
							ActivityLauncher.launch(mContainer,moreintent,adsUrl,"huodong");
						}
					}
				}
			}
		};
	
	/**
	 * When the ad window is open but the file is missing, the ad's visibility is left unchanged.
	 * The show event is reported each time the image is set.
	 */
	private void setAdImage() {
		if(isAdsStart()){
			if(mAdPath != null && new File(mAdPath).exists()){
				QHStatDo.event("360sdk_wallet_show_ad", null);
				StatReporter.reportEvent(mContainer, "360sdk_wallet_show_ad");
				BitmapDrawable bd = new BitmapDrawable();
				Drawable drawable = bd.createFromPath(mAdPath);
				mAd.setImageDrawable(drawable);
				mAd.setVisibility(View.VISIBLE);
			}
		} else {
			mAd.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shared by the corner close image and the title back arrow; both leave the host activity as
	 * the back key does, so it reports its result before it finishes.
	 */
	OnClickListener mCloseClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Neither close control is given an ID, so the logged value is View.NO_ID, which is
			// -1.
			FloatLog.log("QihooSetPayPwdWindow", "closeBtn is clicked." + "Viewid:" + v.getId());
			mContainer.onBackPressed();
		}
	};

}
