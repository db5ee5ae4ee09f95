/*
 * Builds a vertical wallet panel with four parts: an optional banner asking the user to set a
 * payment password, a coupon row that opens the coupon page, a coin-balance row with a spinner and
 * refresh button, and a recharge button above an optional ad banner. The public constructor stores
 * the activity, the resource loader and the campaign config, then builds the whole view tree at
 * once. Balance and coupon lookups run as background tasks on DeviceUtils.threadPool, and their
 * callbacks update the shared fields mAmount, mBalance and mBalanceLabel. The server time from the
 * config decides whether the campaign countdown and the ad are shown.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.ThreadSafeDateFormat;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTotalTask;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

/**
 * The panel is its own click handler for the recharge button and the ad image. The
 * PayViewInitializer hook is empty, so all setup happens in the constructor.
 */
public class QihooWalletContent extends LinearLayout  implements View.OnClickListener ,PayViewInitializer{
    private static final String TAG = "QihooWalletContent";
    /**
     * Sentinel meaning no balance is known. It is stored before every query and kept when a query
     * fails, and isRealAmount and the balance text both compare against it.
     */
    public static final long AMOUNT_UNKNOW = -999999999;
    private static final int MARGIN = 10;
    /**
     * Server time in epoch milliseconds, parsed from the config. It stays 0 when the config has no
     * server time, and then both time-window checks return false for any window that starts after
     * the epoch.
     */
    private long mServiceTime;

    private Activity mContainer;

    private String mBankCode;

    private ImageView mLoading;

    /**
     * The current balance request. A new refresh cancels it so that only the latest request's
     * callback is meant to win.
     */
    private AsyncTask mLoadTask;
    private TextView mBalance;
    private TextView mBalanceLabel;
    private ImageButton mRefreshBtn;
    private ImageView mLoadingCenter;
    
    private TextView mRemain;
    private ImageView mAd;

    private LinearLayout linLoading;
    private FrameLayout mFrLoading;

    private CustButton mGoPay;

    private ResourceLoader mResLoader;
    // 充值活动返回数据
    private RechargeActConfigTask.RechargeActConfigResult mHttpResp;

    /**
     * Balance in hundredths of a coin once a query succeeds, for example 1200 for a balance of 12.
     * It holds AMOUNT_UNKNOW while a query runs or after one fails.
     */
    private long mAmount = AMOUNT_UNKNOW;

    /**
     * Set after the first show call so that only the first showing starts an automatic balance
     * refresh.
     */
    private boolean mLoaded = false;

    private OnQueryListener mOnQuery;

    /**
     * Cache file for the first ad picture, built as the cache directory plus the MD5 of the
     * picture URL, so the same URL maps to the same file. It stays null when there is no ad
     * picture.
     */
    private String mAdPath = null;

    /**
     * Callback pair around a balance query. onQueryStart fires before the request is sent, and
     * onQueryResult fires once its response has been handled.
     */
    public interface OnQueryListener {
        public void onQueryStart();

        /**
         * amount uses the same scale and sentinel as getAmount. isAuto repeats the flag passed to
         * the refresh.
         */
        public void onQueryResult(String bankCode, long amount, boolean isAuto, String... args);
    }

    /**
     * Fields are set before building because every builder creates views from mContainer and loads
     * images through mResLoader. initLayout_button also reads mHttpResp and mServiceTime to decide
     * whether the countdown and the ad appear. initLayout must run first, because it adds the
     * password banner, coupon row and balance row above the button area.
     */
    public QihooWalletContent(Activity container, RechargeActConfigTask.RechargeActConfigResult httpResp) {
        this(container);

        mContainer = container;
        mResLoader = ResourceLoader.getInstance(container);
        mHttpResp = httpResp;
        if(httpResp != null && httpResp.getServerTime() != null) {
            mServiceTime = dateTolong(mHttpResp.getServerTime());

        }
        initLayout();
        initLayout_button();

    }

    /**
     * No-op. The layout is built in the constructor, and orientation is read at click time
     * instead.
     */
    @Override
    @Deprecated
    public void initialize(int orientation) {
    }

    /**
     * Only calls the LinearLayout constructor. The public constructor chains here and then does
     * all the setup.
     */
    private QihooWalletContent(Context context) {
        super(context);
    }

    /**
     * Builds a 1dp light-grey line that spans the parent width, with a 5dp left inset. It goes
     * under the coupon row.
     */
    private View createDividerView(Activity activity) {
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(activity, 1));
        p.leftMargin = DeviceUtils.dpToPx(mContainer, 5);
        ImageView view = new ImageView(mContainer);
        view.setLayoutParams(p);
        view.setBackgroundColor(0xFFDFDFDF);
        return view;
    }

    /**
     * Kept as fields so the click callback inside createPayPwdGuide can hide the banner after the
     * password flow ends.
     */
    LinearLayout payPwdGuidLayout;
    TextView payPwdGuidTv;
    /**
     * Create pay password guid tip view.
     */
    private View createPayPwdGuide() {
        // The banner starts GONE and is only made visible by the preference check at the end of
        // this method.
        payPwdGuidLayout = new LinearLayout(mContainer);
        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 50));
        payPwdGuidLayout.setBackgroundColor(0xFFFFF7F0);
        payPwdGuidLayout.setLayoutParams(p);
        payPwdGuidLayout.setVisibility(View.GONE);
        payPwdGuidLayout.setOrientation(LinearLayout.VERTICAL);

        View topDivider = new View(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        p.gravity = Gravity.TOP;
        topDivider.setLayoutParams(p);
        // The top divider is fully transparent, so it only adds 1px of spacing above the text.
        topDivider.setBackgroundColor(0x00FFFFFF);
        payPwdGuidLayout.addView(topDivider);

        // guide tip textview
        payPwdGuidTv = new TextView(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 48));
        p.setMargins(DeviceUtils.dpToPx(mContainer, 10), 0, DeviceUtils.dpToPx(mContainer, 10), 0);
        payPwdGuidTv.setLayoutParams(p);
        payPwdGuidTv.setPadding(0, DeviceUtils.dpToPx(mContainer, 6), 0, 0);
        payPwdGuidTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.spToPx(mContainer, 12));
        payPwdGuidTv.setTextColor(0xff666666);
        payPwdGuidTv.setGravity(Gravity.CENTER_VERTICAL);
        payPwdGuidTv.setText(Html.fromHtml("<p>"+"您的账户存在风险，为了提升安全性请"+
                "<font color='#3a6ed9'>"+"设置手机支付密码&gt;"+"</font></p>"));

        payPwdGuidLayout.addView(payPwdGuidTv);

        View bottomDivider = new View(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 1));
        p.gravity = Gravity.BOTTOM;
        bottomDivider.setLayoutParams(p);
        bottomDivider.setBackgroundColor(0xFFDDDDDD);
        payPwdGuidLayout.addView(bottomDivider);

        // Tapping the text starts the password-setup flow. After any action that flow reports, the
        // banner hides itself only if the config now says a mobile password exists (value 1);
        // otherwise it stays visible.
        payPwdGuidTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPayPassword paypassword = new SetPayPassword(mContainer);
                paypassword.setListener(new ViewActionListener() {

                    @Override
                    public void doAction(int actionId, View view, Object... args) {
                        if(PayConfig.getHasMobilePwd() == 1){
                            payPwdGuidLayout.setVisibility(View.GONE);
                        }
                    }
                });
                paypassword.setPayPassword(false);
            }
        });
        
        // The banner shows unless the stored "pay_pwd_switch" preference equals exactly 1, so a
        // missing or other value also shows it.
        if(1 != PrefsHelper.getInt(mContainer, "pay_pwd_switch")){
        	payPwdGuidLayout.setVisibility(View.VISIBLE);
        }

        return payPwdGuidLayout;
    }

    /**
     * "360 BI" view.
     */
    private View getQihoobiLin() {
        // Builds the coin-balance row: a logo and label on the left, and on the right the balance
        // text, a framed spinner and a refresh button. The balance text, spinner frame and refresh
        // button all start GONE until showLoading reveals them, and mBalance starts with the text
        // for "none".
        LinearLayout linLayout;
        RelativeLayout relLayout;
        LayoutParams p;
        RelativeLayout.LayoutParams rp;

        linLayout = new LinearLayout(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 45));
        linLayout.setBackgroundColor(0xffffffff);
        linLayout.setPadding(DeviceUtils.dpToPx(mContainer, 10),
                0, DeviceUtils.dpToPx(mContainer, 10), 0);
        linLayout.setLayoutParams(p);

        relLayout = new RelativeLayout(mContainer);
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 45)));
        linLayout.addView(relLayout);

        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        rp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        LinearLayout leftLin = new LinearLayout(mContainer);
        leftLin.setLayoutParams(rp);
        leftLin.setGravity(Gravity.CENTER_VERTICAL);
        relLayout.addView(leftLin);

        ImageView typeLogo = new ImageView(mContainer);
        LayoutParams logoParams = new LayoutParams(DeviceUtils.dpToPx(mContainer, 30), DeviceUtils.dpToPx(mContainer, 30));
        typeLogo.setLayoutParams(logoParams);
        mResLoader.setImageResource(typeLogo, 1073742112);
        leftLin.addView(typeLogo);

        TextView tv = new TextView(mContainer);
        tv.setLayoutParams(rp);
        tv.setTextColor(0xff333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, 14));
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(DeviceUtils.dpToPx(mContainer, 5), 0, 0, 0);
        tv.setText("360币余额");
        leftLin.addView(tv);

        LinearLayout rightLin = new LinearLayout(mContainer);
        rp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightLin.setLayoutParams(rp);
        rightLin.setGravity(Gravity.CENTER);
        relLayout.addView(rightLin);

        LayoutParams balanceTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The id comes from a PayDelegate enum ordinal, so other code can find this view by that
        // id.
        mBalance = new TextView(mContainer);
        mBalance.setLayoutParams(balanceTxtParams);
        mBalance.setVisibility(View.GONE);
        mBalance.setId(PayDelegate.QIB_BALANCE_ID.ordinal());
        mBalance.setText("无");
        mBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12));
        mBalance.setTextColor(0xff999999);
        rightLin.addView(mBalance);

        // This assignment fills the field linLoading, which showLoading and hideLoading toggle. It
        // is a different object from the local of the same name in initLayout.
        linLoading = new LinearLayout(mContainer);
        linLoading.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFrLoading = new FrameLayout(mContainer);
        balanceTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mFrLoading.setLayoutParams(balanceTxtParams);
        linLoading.addView(mFrLoading);

        mLoadingCenter = new ImageView(mContainer);
        FrameLayout.LayoutParams centerParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLoadingCenter.setLayoutParams(centerParam);
        mLoadingCenter.setScaleType(ImageView.ScaleType.FIT_XY);
        mResLoader.setImageResource(mLoadingCenter, 1073742094);
        mFrLoading.addView(mLoadingCenter);

        mLoadingCenter.setVisibility(View.GONE);

        // This replaces the mLoading set earlier in initLayout, because initLayout calls this
        // method last. After construction, showLoading and hideLoading animate this spinner in the
        // balance row, not the one in the coupon row. This spinner gets its image only when
        // showLoading runs.
        mLoading = new ImageView(mContainer);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mLoading.setLayoutParams(l);
        linLoading.setVisibility(View.GONE);
        linLoading.setGravity(Gravity.CENTER);

        mFrLoading.addView(mLoading);

        rightLin.addView(linLoading);
        balanceTxtParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        balanceTxtParams.leftMargin = DeviceUtils.dpToPx(mContainer, 3);
        mRefreshBtn = new ImageButton(mContainer);
        mRefreshBtn.setLayoutParams(balanceTxtParams);
        mRefreshBtn.setVisibility(View.GONE);

        // Sets separate images for the refresh button's normal and pressed states, with the first
        // resource repeated for the third state.
        mResLoader.setImageStateDrawables(mRefreshBtn, 1073741900, 1073741901, 1073741900);

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A manual refresh passes auto=false, so a successful query also shows a success
                // toast.
                refreshBalance(false);
            }
        });

        rightLin.addView(mRefreshBtn);

        return linLayout;
    }

    /**
     * Adds the rows from top to bottom: the password banner, a 12dp gap, a white 46dp container
     * holding the 45dp coupon row plus the 1dp divider, and finally the balance row from
     * getQihoobiLin. The coupon row's right side holds mBalanceLabel for the coupon count and a
     * static spinner image.
     */
    private void initLayout() {
        QihooWalletContent.this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        QihooWalletContent.this.setOrientation(LinearLayout.VERTICAL);

        LinearLayout entry;
        RelativeLayout relLayout;
        LayoutParams p;

        // The banner goes first so it sits at the very top. Its GONE or VISIBLE state decides
        // whether the rows below move down.
        addView(createPayPwdGuide());

        // gap between payPwdGuid/qihoo pay
        LinearLayout gapLayout = new LinearLayout(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 12));
        gapLayout.setLayoutParams(p);
        addView(gapLayout);

        p = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 46));

        // qihoo pay container.
        LinearLayout qHPLayout = new LinearLayout(mContainer);
        qHPLayout.setLayoutParams(p);
        qHPLayout.setOrientation(LinearLayout.VERTICAL);
        qHPLayout.setBackgroundColor(Color.WHITE);
        QihooWalletContent.this.addView(qHPLayout);

        // qihoo pay
        relLayout =  new RelativeLayout(mContainer);
        relLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 45)));
        relLayout.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, DeviceUtils.dpToPx(mContainer, 10), 0);
        qHPLayout.addView(relLayout);

        qHPLayout.addView(createDividerView(mContainer));

        // click to open the coupons.
        relLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Reports the tap to both stats channels, then opens the coupon page using the
            	// current screen orientation.
            	QHStatDo.event("360sdk_wallet_coupon_click", null);
            	StatReporter.reportEvent(mContainer, "360sdk_wallet_coupon_click");
                boolean isLandScape = mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                do360Coupon(isLandScape);
            }
        });

        RelativeLayout.LayoutParams entryParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        entryParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        entryParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        entry = new LinearLayout(mContainer);
        entry.setLayoutParams(entryParams);
        entry.setGravity(Gravity.CENTER_VERTICAL);
        relLayout.addView(entry);

        ImageView typeLogo = new ImageView(mContainer);
        LayoutParams logoParams = new LayoutParams(DeviceUtils.dpToPx(mContainer, 30), DeviceUtils.dpToPx(mContainer, 30));
        typeLogo.setLayoutParams(logoParams);
        mResLoader.setImageResource(typeLogo, 1073742072);
        entry.addView(typeLogo);

        TextView tv = new TextView(mContainer);
        tv.setTextColor(0xFF333333);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, 14));
        tv.setPadding(DeviceUtils.dpToPx(mContainer, 5), 0, 0, 0);
        
        tv.setText("游戏代金券");
        entry.addView(tv);

        //余额
        RelativeLayout.LayoutParams balanceLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        balanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        LinearLayout rightLin = new LinearLayout(mContainer);
        rightLin.setLayoutParams(balanceLayoutParams);
        rightLin.setGravity(Gravity.CENTER);
        relLayout.addView(rightLin);
        LayoutParams balanceTxtParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT);
        
        mBalanceLabel = new TextView(mContainer);
        mBalanceLabel.setLayoutParams(balanceTxtParams);
        mBalanceLabel.setId(PayDelegate.QIB_LABEL_ID.ordinal());
        mBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12));
        mBalanceLabel.setTextColor(0xff999999);
        rightLin.addView(mBalanceLabel);
        
        // This local container belongs to the coupon row and is never stored, so the loading show
        // and hide methods do not affect it.
        LinearLayout linLoading = new LinearLayout(mContainer);
        linLoading.setPadding(DeviceUtils.dpToPx(mContainer, 5), 0, 0, 0);
        linLoading.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LayoutParams p9 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   
        // Stored in the field for now, but getQihoobiLin later overwrites the field. This image
        // keeps the static resource set on it below.
        mLoading = new ImageView(mContainer);

        mLoading.setLayoutParams(p9);

        mResLoader.setImageResource(mLoading, 1073742082);
        linLoading.setVisibility(View.VISIBLE);
        linLoading.setGravity(Gravity.CENTER);

        linLoading.addView(mLoading);

        rightLin.addView(linLoading);

        // "360 bi"
        addView(getQihoobiLin());
    }

    /**
     * Adds a padded vertical block under the rows: the recharge button 25dp below the rows, then a
     * weighted area aligned to the bottom that holds the countdown text above the ad image. The
     * weight of 1 makes the ad area take the leftover height, which pushes the countdown and ad to
     * the bottom of the panel.
     */
    private void initLayout_button() {

        LayoutParams p;
        LayoutParams p2;

        p2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout total = new LinearLayout(mContainer);
        total.setPadding(DeviceUtils.dpToPx(mContainer, MARGIN), 0, DeviceUtils.dpToPx(mContainer, MARGIN), 0);
        total.setLayoutParams(p2);
        total.setOrientation(LinearLayout.VERTICAL);
        addView(total);

        p = new LayoutParams(LayoutParams.MATCH_PARENT,  DeviceUtils.dpToPx(mContainer, 45));
        p.topMargin = DeviceUtils.dpToPx(mContainer, 25);
        mGoPay = new CustButton(mContainer);
        mGoPay.setLayoutParams(p);
        mGoPay.setTextColor(0xffffffff);
        mGoPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mResLoader.setViewBackgroundStates(mGoPay, -1073741646, -1073741645, -1073741646);
        mGoPay.setText("充值360币");
        // Enables the button's own click handling before this panel is registered as the listener,
        // so taps reach onClick.
        mGoPay.enableSetOnClickListener();
        mGoPay.confirmEnableSet();
        mGoPay.setOnClickListener(this);
        total.addView(mGoPay);

        LinearLayout adLayout = new LinearLayout(mContainer);
        p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        p.weight = 1.0f;
        p.bottomMargin = DeviceUtils.dpToPx(mContainer, 10);
        adLayout.setOrientation(LinearLayout.VERTICAL);
        adLayout.setLayoutParams(p);
        adLayout.setGravity(Gravity.BOTTOM);
        mRemain = new TextView(mContainer);
        mRemain.setTextColor(0xFFFF6C00);
        mRemain.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,DeviceUtils.dpToPx(mContainer, 16)));

        // The countdown text is set only when the campaign window is open and its end type is the
        // string "1". Outside the window the view is INVISIBLE, so it keeps its 16dp of space.
        if(isRechargeStart()){
        	if(mHttpResp.getEndType() != null && mHttpResp.getEndType().equals("1")){
        		mRemain.setVisibility(View.VISIBLE);
        		mRemain.setText(mHttpResp.getCountdownText());
        	}
        }else{
        	mRemain.setVisibility(View.INVISIBLE);
        }
        mRemain.setTextSize(TypedValue.COMPLEX_UNIT_DIP,DeviceUtils.spToPx(mContainer, (float) 13.3));
        adLayout.addView(mRemain);
        // Starts GONE, and only setAdImage makes it visible. Its custom view fixes the height from
        // the width.
        mAd = new QihooBiChargeTipImageView(mContainer);
        mAd.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
        mAd.setVisibility(View.GONE);

        if(mHttpResp != null){

	        // Only the first ad entry is used, both here and in isAdStart and onClick.
	        RechargeActConfigTask.AdInfo[] infos = mHttpResp.getAds();
	        if(infos != null && infos.length > 0){
	
	        	String dowPic = infos[0].getPic();
	        	if(dowPic != null){
	        		// If the cached file is already there, it is shown right away. Otherwise a
	        		// background download to this path runs first, and setAdImage runs when it
	        		// finishes.
	        		mAdPath = mContainer.getCacheDir() +"/" +Md5Util.md5String(dowPic);
		            File file = new File(mAdPath);
		        	if(file.exists()){
		        		setAdImage();
		        	}else{
		                getImage(infos[0].getPic(), mAdPath);
		        	}
	        	}
	        }
        }
        mAd.setOnClickListener(this);
        adLayout.addView(mAd);
        total.addView(adLayout);
    }

    /**
     * Returns true only while the server time is strictly between the first ad's begin and end
     * times. A missing or unparseable bound gives 0 and returns false. With no ads both bounds
     * stay 0, so for example now=5000 fails 5000 < 0 and the result is false.
     */
    private boolean isAdStart(){
    	if(null == mHttpResp){
    		return false;
    	}
    	long now = mServiceTime;
        long startTime = 0;
        long endTime = 0;
        RechargeActConfigTask.AdInfo[] infos = mHttpResp.getAds();
        if(infos != null && infos.length > 0){
        	startTime = dateTolong(infos[0].getBeginTime());
        	endTime = dateTolong(infos[0].getEndTime());
        	if(startTime == 0 || endTime == 0){
        		return false;
        	}
        }
   
        return (startTime < now && now < endTime);
    }
    
    /**
     * Campaign window check against server time. The start is inclusive and the end exclusive, so
     * with begin=1000 and end=2000, a now of 1000 counts as started and a now of 2000 does not. A
     * bound that is missing or fails to parse becomes 0 and makes the result false.
     */
    private boolean isRechargeStart(){

    	if(null == mHttpResp){
    		return false;
    	}
    	long now = mServiceTime;
        long startTime = dateTolong(mHttpResp.getBeginTime());
        long endTime = dateTolong(mHttpResp.getEndTime());
        if(startTime == 0 || endTime == 0){
    		return false;
    	}
        return (startTime <= now && now < endTime);
    }

    /**
     * Parses a time string with the shared thread-safe formatter and returns epoch milliseconds.
     * On null input or a ParseException it returns 0, which the window checks treat as "not set".
     */
    private long dateTolong(String time){
    	long result = 0;
    	
    	if(time != null){
	    	try {
	    		Date date = ThreadSafeDateFormat.parseDate(time);
	    		result = date.getTime();
	    		
	    	} catch (ParseException e) {
	    		e.printStackTrace();
	    	}
    }
    	return result;
    }
    /**
     * Image view whose height is locked to the width at a ratio of 78:481. Only the given width is
     * used, so it works inside the match-parent ad slot.
     */
    public class QihooBiChargeTipImageView extends ImageView{

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int    width  = MeasureSpec.getSize(widthMeasureSpec);
            // Integer arithmetic truncates, so a width of 962 gives a height of 156 and a width of
            // 1000 gives 78000/481 = 162.
            int    height = width * 78 / 481;
            final int        heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightSpec);
        }
    }

    /**
     * Does nothing for an empty URL. Otherwise the URL and the target path go to the task in that
     * order, matching the getParam indexes 0 and 1 in doInBackground.
     */
    private void getImage(String url, final String path){
    	if(!TextUtils.isEmpty(url)){
	        SdkLogger.logDebug(TAG,"ad picture Path: " , path);
	        new AsyncTask<String,Void,String>() {
	
	            @Override
	            protected String doInBackground(String... params) {
	
	                String Url = DeviceUtils.getParam(0, params);
	                String parentDir = DeviceUtils.getParam(1, params);
	                if (!TextUtils.isEmpty(Url) && !TextUtils.isEmpty(parentDir)) {
	                    // Returns the downloader's result string. When an argument is empty, it
	                    // returns a fixed message instead of downloading.
	                    return OkHttpExecuter.downloadToPath(Url, parentDir);
	                }
	                return "Url or savePath is null";
	            }
	
	            @Override
	            protected void onPostExecute(String  result) {
			                SdkLogger.logDebug(TAG,"");
			                // Runs on the UI thread whatever the download result is. setAdImage
			                // checks again that the file exists, so when no file was written the
			                // ad stays hidden.
			                setAdImage();
	            }
	        }.executeOnExecutor(DeviceUtils.threadPool, new String[]{url, path});
    	}
    }
    
    /**
     * Shows the cached ad only when the ad window is open and the file exists, and reports a show
     * event each time it does so. Outside the window it hides the ad. Inside the window with no
     * file, the ad keeps its current visibility.
     */
    private void setAdImage(){
    	 if( isAdStart()){
	 		// The image is decoded straight from the cache file path each time this runs.
	 		if(mAdPath != null && (new File(mAdPath)).exists()){
	 			QHStatDo.event("360sdk_wallet_show_ad", null);
	 			StatReporter.reportEvent(mContainer, "360sdk_wallet_show_ad");
	         new BitmapDrawable();
	         Drawable bd = BitmapDrawable.createFromPath(mAdPath);
	         mAd.setImageDrawable(bd);
	         mAd.setVisibility(View.VISIBLE);
	 		}
	 	}else{
	 		mAd.setVisibility(View.GONE);
	 	}
    
    }
    

    /**
     * The recharge button opens the coin payment page. The ad opens its link, but only if the ad
     * window is still open at tap time, because the panel can stay on screen after the window
     * ends.
     */
    @Override
    public void onClick(View v) {
        SdkLogger.logDebug(TAG, "click = ", v);
        if (v == mGoPay) {
        	QHStatDo.event("360sdk_wallet_qihoobi_click", null);
        	StatReporter.reportEvent(mContainer, "360sdk_wallet_qihoobi_click");
            boolean isLandScape = mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            do360BiPay(isLandScape);

        }else if(v == mAd){
        	// The ad tap reports the same event name as the recharge button.
        	if(isAdStart()){
	        	QHStatDo.event("360sdk_wallet_qihoobi_click", null);
	        	StatReporter.reportEvent(mContainer, "360sdk_wallet_qihoobi_click");
	        	// Only a URL that is non-blank after trimming is launched.
	        	String url = mHttpResp.getAds()[0].getUrl();
	        if(url != null && !url.trim().equals("")){
	        	startAd(url.trim());
	        }
        	}
        }
    }

    public void setOnQueryListener(OnQueryListener listner) {
        mOnQuery = listner;
    }

    public void setPayType(String bankCode) {
        mBankCode = bankCode;
    }

    /**
     * Stores the bank code that decides whether balance results update the row, makes the panel
     * visible, and starts an automatic refresh only on the first call.
     */
    public void show(String bankCode) {
        setPayType(bankCode);
        setVisibility(View.VISIBLE);
        if (!mLoaded) {
            refreshBalance(true);
        }
        // Set after the refresh check, so the first call still refreshes and every later call
        // skips it.
        mLoaded = true;
    }

    /**
     * Switches the balance row into loading state: it loads the spinner image, spins it with a
     * 1-second linear full-turn animation that repeats forever, hides the balance text, and shows
     * the spinner and refresh button.
     */
    private void showLoading() {
        mResLoader.setImageResource(mLoading, 1073742092);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // An INFINITE repeat means the spinner keeps turning until hideLoading clears the
        // animation.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mRefreshBtn.setVisibility(View.VISIBLE);

        mLoading.setAnimation(rotateAnimation);
        mBalance.setVisibility(View.GONE);
        linLoading.setVisibility(View.VISIBLE);
        mLoadingCenter.setVisibility(View.VISIBLE);

    }

    /**
     * Reverses showLoading: it hides the spinner container and centre image, shows the balance
     * text, stops the animation and enables the refresh button. The refresh button stays visible.
     */
    public void hideLoading(){
    	
    	 linLoading.setVisibility(View.GONE);
    	 mBalance.setVisibility(View.VISIBLE);

    	 mRefreshBtn.setEnabled(true);
    	 mLoading.clearAnimation();
    	 mLoadingCenter.setVisibility(View.GONE);

    }
    
    
    /**
     * Kept only as an entry point. It passes auto through to refreshQihooBiBalance.
     */
    @Deprecated
    public void refreshBalance(final boolean  auto){
    	refreshQihooBiBalance(auto);
    	
    }
    /**
     * Refresh balance.
     *
     * @param auto true when the refresh was not requested by the user; no success toast is shown then
     */
    public void refreshQihooBiBalance(final boolean auto) {

        // Cancelling the previous task before starting a new one means quick repeated taps do not
        // leave several requests running.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }

        SdkLogger.logDebug(TAG, "qid = " + CurrentUser.getQid());
        // Resets to the sentinel before the request, so getAmount reports "unknown" for the whole
        // time the query runs.
        mAmount = AMOUNT_UNKNOW;

        showLoading();

        if (mOnQuery != null) {
            mOnQuery.onQueryStart();
        }

        // The request sends the current user id and access token, in that order. The callback
        // starts again from the sentinel and then checks, in order: a local error, a null result,
        // success, and a server error. Only success sets a real amount; every other branch shows a
        // failure toast.
        mLoadTask = new BalanceTask(mContainer, new HttpAsyncTask.ResultCallback<BalanceTask.BalanceResult>() {
            @Override
            public void onResponse(int localErrCode, String localErrMsg, BalanceTask.BalanceResult httpResp) {
                mAmount = AMOUNT_UNKNOW;
                BalanceTask.BalanceResult result = httpResp;
                // A non-zero local error code is shown as a no-network toast, whatever the actual
                // cause was.
                if(localErrCode != 0){
                    ToastHelper.showToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected),
                            Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }else if(result == null){
                    SdkLogger.logDebug(TAG,"360币余额查询失败, HttpResp is null");
                    ToastHelper.showShortToast(mContainer,
                            StringResources.getString(StringResources.StringKey.qib_query_fail));
                }else if(result.isSuccess()){
                    mAmount = result.getBalance();
                    // The returned balance is scaled to hundredths. For example, 12 becomes 1200,
                    // and the display then divides by 100 to show "12个". The multiplication is
                    // skipped only in the unlikely case that the returned balance equals the
                    // sentinel itself.
                    if (isRealAmount()) {
                        mAmount *= 100;
                    }
                    if(!auto){
                        ToastHelper.showShortToast(mContainer,
                                StringResources.getString(StringResources.StringKey.qib_query_success));
                    }
                }else{
                    SdkLogger.logDebug(TAG, "360币余额查询失败, ErrCode: ", result.getErrorCode());
                    ToastHelper.showShortToast(mContainer,
                            StringResources.getString(StringResources.StringKey.qib_query_fail));
                }

                //更新界面信息
                if ("360bi".equalsIgnoreCase(mBankCode)) {
                    // The if/else chain below sets the final text: the query-failed text for the
                    // sentinel, the "none" text for zero, and otherwise the whole coins followed
                    // by the unit character. Division by 100 truncates, so 1250 shows as 12.
                    mBalance.setText(mAmount == AMOUNT_UNKNOW ? "查询失败" : (mAmount / 100) + "个");
                    if (mAmount == AMOUNT_UNKNOW) {
                        mBalance.setText("查询失败");
                    } else if (mAmount == 0) {
                        mBalance.setText("无");
                    } else {
                        mBalance.setText((mAmount / 100) + "个");
                    }
                    hideLoading();
                    mRefreshBtn.setVisibility(View.VISIBLE);
                }

                // The listener is called on every response, with a fixed coin bank code, even when
                // the row was not updated because another bank code is selected.
                if (mOnQuery != null) {
                    mOnQuery.onQueryResult("360bi", mAmount, auto);
                }

            }
        }).executeOnExecutor(DeviceUtils.threadPool, new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken()});
    }
    

    /**
     * True whenever the stored balance is not the sentinel. That includes a successful zero
     * balance.
     */
    public boolean isRealAmount(){
        return mAmount != AMOUNT_UNKNOW ? true : false;
    }

    /**
     * Returns the scaled balance, for example 1200 for 12 coins, or AMOUNT_UNKNOW before or after
     * a failed query.
     */
    public long getAmount() {
        return mAmount;
    }

    /**
     * Get total coupon count.
     *
     */
    public void getTotalCoupon() {
        // Fetches the number of valid coupons with the current user id and access token, and shows
        // it as "N张" on the coupon row's right side.
        new QueryCouponTotalTask(mContainer,new HttpAsyncTask.ResultCallback<QueryCouponTotalTask.CouponTotalResult>(){

			@Override
			public void onResponse(int localErrCode, String localErrMsg,
					QueryCouponTotalTask.CouponTotalResult httpResp) {

                SdkLogger.logDebug(TAG,"httpResp = " + httpResp);
                SdkLogger.logDebug(TAG,"localErrCode = " + localErrCode + " localErrMsg +" + localErrMsg);
                // A null response hides the count. A response with a non-zero error code falls
                // through both checks and leaves the label as it was.
                if(httpResp == null){
                    mBalanceLabel.setVisibility(View.GONE);
                    return ;
                }
                // The count arrives as a string and is parsed as an integer. Zero hides the label;
                // any other value shows the raw string followed by the unit character.
                if(httpResp.getErrorCode() == 0) {
                    if (Integer.valueOf(httpResp.getValidCoupons()) == 0) {
                    	mBalanceLabel.setVisibility(View.GONE);
                    } else {
                    	mBalanceLabel.setVisibility(View.VISIBLE);
                        mBalanceLabel.setText(httpResp.getValidCoupons() + "张");
                    }
                }
			}
        	
        }).executeOnExecutor(DeviceUtils.threadPool,
                new String []{CurrentUser.getQid(), CurrentUser.getAccessToken()});
    }

    /**
     * Start container activity
     */
    protected void do360BiPay(final boolean isLandScape) {
        // Without a network connection it shows a combined "not connected, please check and retry"
        // toast and starts nothing. The same guard opens each of the three container launchers.
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer,
                    StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                            + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("is_in_sdk_call", true);
        // Each launcher opens the same container activity by class name and passes the
        // orientation, an in-SDK flag, the SDK version code and a function code. This launcher
        // uses 1029.
        intent.putExtra("function_code", 1029);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContainer.startActivity(intent);
    }

    /**
     * Start container activity(360 coupon).
     */
    protected void do360Coupon(final boolean isLandScape) {
    	if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer,
                    StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                            + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1031);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        // Unlike the other two launchers, the coupon page also receives the current user id and
        // access token.
        intent.putExtra("qihoo_user_id", CurrentUser.getQid());
        intent.putExtra("access_token", CurrentUser.getAccessToken());
        intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContainer.startActivity(intent);
    }

    /**
     * Start container activity(goto set pay password).
     */
    protected void go2SetPayPwd(final boolean isLandScape) {
    	if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer,
                    StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                            + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandScape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1034);
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContainer.startActivity(intent);
    }

    /**
     * Opens the ad link through the shared launcher with an empty intent, tagged "huodong".
     */
    private void startAd(final String url){
    	ActivityLauncher.launch(mContainer, new Intent(), url, "huodong");
    }
}
