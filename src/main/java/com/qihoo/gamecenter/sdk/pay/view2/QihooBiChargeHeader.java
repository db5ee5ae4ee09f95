/*
 * Builds and drives the 360-coin recharge panel inside a host Activity: a balance row with a
 * refresh spinner, three preset amounts plus a numeric entry box, a discounted price line, a pay
 * button and a timed promotional banner. loaddata starts the flow: it fetches the campaign config,
 * keeps the server time and rebate tiers, reads the preset counts from preferences, may query the
 * payment-password state, and only then builds the content, starts the balance query and starts
 * the campaign countdown. The campaign state in mHttpResp, mServiceTime and isRechargeOver is
 * shared by the pricing, discount label, banner and countdown code. Paying goes either to the
 * set-password screen (request 1009, resumed through setOnresult) or to the SDK pay container,
 * which reports back through the callback registered under the launching intent's callback_id.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.component.SimpleTextWatcher;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.status.PasswordStatus;
import com.qihoo.gamecenter.sdk.pay.support.ThreadSafeDateFormat;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask;
import com.qihoo.gamecenter.sdk.pay.task2.BalanceTask.BalanceResult;
import com.qihoo.gamecenter.sdk.pay.task2.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryMobilePwdTask.MobilePwdResult;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask.AdInfo;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask.RebateTier;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeActConfigTask.RechargeActConfigResult;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 360币充值界面头组件
 */
public class QihooBiChargeHeader extends LinearLayout implements View.OnClickListener, PayViewInitializer {

    private static final String TAG = "QihooBiChargeHeader";
    /**
     * Horizontal padding and margins in dp, converted with DeviceUtils.dpToPx wherever they are
     * used.
     */
    private static final int MARGIN = 10; // dp
    /**
     * 360币余额查询未查询出来的标记
     */
    public static final long AMOUNT_UNKNOW = -999999999L;

    private Activity mContainer;
    /**
     * Id of the caller's callback in CallbackRegistry, read from the launching intent's
     * "callback_id" extra (0 if absent); mPayCallback forwards the pay result to it.
     */
    private long mCallbackId;
    /**
     * Set through show and setPayType; the balance text and spinner are only updated by a query
     * when this equals "360bi", ignoring case.
     */
    private String mBankCode;
    private TextView mBalance;
    private TextView mBalanceLabel;
    private CustButton mGoPay;
    private TextView mTen;
    private TextView mFifty;
    private TextView mHundred;
    private EditText mCustomMoney;
    private ImageButton mRefreshBtn;
    private TextView mDiscountMoney;
    private TextView mCharge;
    private TextView mYuan;
    /**
     * 360币余额，单位： 分
     */
    private long mAmount = AMOUNT_UNKNOW;
    private LinearLayout linLoading;
    private FrameLayout mFrLoading;
    private ImageView mLoading;
    private TextView mCenterLoading;//默认中间loading
    private LinearLayout mContetLin;//主要内容
    private ImageView mAd;
    private TextView mRemain;
    private ResourceLoader mResLoader;
    /**
     * Format for the discount label; %1$s gets the value from setDiscountText, so a rebate of 90
     * is shown as "9" and 95 stays "95".
     */
    private String DISCOUNT = "充值享<font color='#ff6c00'>%1$s</font>折";
    private TextView mSourceMoney;
    private FrameLayout mSourceLayout;
    /**
     * Live countdown to the campaign start or end; a new one is made by each setCountDown that
     * finds a future target, and cancleCount stops it.
     */
    private RechargeCountDown mCountDown;
    /**
     * Recreated by each setLine call, so only the latest strike line is referenced here.
     */
    private View mLine;// 自定义充值金额的删除线
    /**
     * 有效的，最新的余额
     */
    private boolean mLoaded = false;

    LinearLayout payPwdGuidLayout;
    TextView payPwdGuidTv;

    /**
     * The coin count currently chosen, from a preset or from the entry box; it is 0 when the box
     * gains focus while empty. doSdkPay sends it as the quantity.
     */
    private int m360BiNum = 10;
    /**
     * Set by refreshRechargeEnd; from then on discountInfo returns 100 (full price) for every
     * count.
     */
    private boolean isRechargeOver = false;
    /**
     * Cache file for the banner image, named by the MD5 of the image URL under the app cache dir.
     */
    private String mAdPath = null;
    /**
     * The running balance query; it is cancelled before a new one starts and by hide.
     */
    private AsyncTask mLoadTask;
    private QueryListener mOnQuery;
    /**
     * Null until loaddata's config request returns, and also when that request yields no result;
     * the campaign checks then return false and prices stay at full price.
     */
    private RechargeActConfigResult mHttpResp;//服务端返回的数据
    /**
     * Epoch millis used as "now" by every campaign check. It comes from the config's server time,
     * not the device clock, and the countdown ticks do not advance it; 0 until set.
     */
    private long mServiceTime = 0;
    /**
     * Preset coin counts for the three buttons; setServerQihoobi may replace them from preferences
     * before initLayout_button builds the buttons.
     */
    private int mQihoobiFirst = 10;
    private int mQihoobiSecond = 50;
    private int mQihoobiThird = 100;

    /**
     * 刷新360币存量状态的回调*
     */
    public static interface QueryListener {

        /**
         * 查询开始*
         */
        void onQueryStart();

        /**
         * 查询完成
         */
        void onQueryResult(String bankCode, long amount, boolean isResultValid, String... otherParams);
    }

    /**
     * Only reached through the public constructor, which also sets the activity, the resource
     * loader and the callback id.
     */
    private QihooBiChargeHeader(Context context) {
        super(context);
    }

    /**
     * Builds only the outer frame with the loading text; loaddata must be called afterwards to
     * fetch data and fill in the content.
     */
    public QihooBiChargeHeader(Activity activity, Intent intent) {
        this(activity);
        mContainer = activity;
        mResLoader = ResourceLoader.getInstance(activity);
        mCallbackId = intent.getLongExtra("callback_id", 0);
        initLayout();
    }

    @Deprecated
    @Override
    public void initialize(int orientation) {

    }

    private void initLayout() {
        LayoutParams paramsAll = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The posted runnable and the direct read below only log the height; the direct read runs
        // before any layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                int height = getHeight();
                SdkLogger.logDebug(TAG, "dbg height = " + height);
            }
        });
        int height1 = getHeight();
        SdkLogger.logDebug(TAG, "dbg height1 = " + height1);
        paramsAll.gravity = Gravity.CENTER_VERTICAL;
        this.setLayoutParams(paramsAll);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout llChild = new LinearLayout(mContainer);//横屏时外包 PayScrollView，llChild 占满剩余空间
        // A zero height with weight 1 lets llChild take the space left in this vertical layout.
        LayoutParams paramsChild = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        paramsChild.weight = 1;
        llChild.setLayoutParams(paramsChild);
        llChild.setOrientation(LinearLayout.HORIZONTAL);
        llChild.setGravity(Gravity.CENTER_HORIZONTAL);
        // In landscape the content sits in a PayScrollView with fillViewport, so short content
        // still fills the view and tall content can scroll; in portrait llChild is added directly.
        if (mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            PayScrollView mScrollView = new PayScrollView(mContainer);
            LayoutParams scrollParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            mScrollView.setLayoutParams(scrollParams);
            mScrollView.setFillViewport(true);
            mScrollView.addView(llChild);
            this.addView(mScrollView);
        } else {
            this.addView(llChild);
        }
        llChild.addView(createEmptyLoading());
        mContetLin = new LinearLayout(mContainer);
        mContetLin.setLayoutParams(paramsAll);
        mContetLin.setOrientation(LinearLayout.VERTICAL);
        // Stays hidden until goneEmptyLoadding swaps it with the loading text once the data
        // requests have returned.
        mContetLin.setVisibility(View.GONE);//未出来时先不显示
        llChild.addView(mContetLin);
    }

    /**
     * 中间过渡界面
     *
     * @return center
     */
    private View createEmptyLoading() {
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 35f));
        loadingParams.gravity = Gravity.CENTER;
        mCenterLoading = new TextView(mContainer);
        mCenterLoading.setLayoutParams(loadingParams);
        mCenterLoading.setGravity(Gravity.CENTER);
        mCenterLoading.setText(StringResources.getString(StringKey.loading_tip));
        mCenterLoading.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mCenterLoading.setTextColor(0xFF4B4B47);
        return mCenterLoading;
    }

    /**
     * 360币账户密码提示layout*
     */
    private View createPayPwdGuide() {
        // Builds the warning strip that asks the user to set a mobile pay password; it is made
        // visible whenever the pay_pwd_switch preference is not 1.
        payPwdGuidLayout = new LinearLayout(mContainer);
        LayoutParams payPwdGuidParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DeviceUtils.dpToPx(mContainer, 50f));
        payPwdGuidLayout.setBackgroundColor(0xFFFFF7F0);
        payPwdGuidLayout.setLayoutParams(payPwdGuidParams);
        payPwdGuidLayout.setVisibility(View.GONE);//初始化先gone
        payPwdGuidLayout.setOrientation(LinearLayout.VERTICAL);

        View lineBottom = new View(mContainer);
        LayoutParams paramsLineBottom = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 1f));
        paramsLineBottom.gravity = Gravity.TOP;
        lineBottom.setLayoutParams(paramsLineBottom);
        lineBottom.setBackgroundColor(0xFFDDDDDD);
        payPwdGuidLayout.addView(lineBottom);

        payPwdGuidTv = new TextView(mContainer);
        LayoutParams payPwdGuidTvParams = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                DeviceUtils.dpToPx(mContainer, 48f));
        payPwdGuidTvParams.setMargins(DeviceUtils.dpToPx(mContainer, MARGIN), 0, DeviceUtils.dpToPx(mContainer, MARGIN), 0);
        payPwdGuidTv.setLayoutParams(payPwdGuidTvParams);
        payPwdGuidTv.setPadding(0, DeviceUtils.dpToPx(mContainer, 6f), 0, 0);
        payPwdGuidTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.spToPx(mContainer, 12f));
        payPwdGuidTv.setTextColor(0xFF666666);
        payPwdGuidTv.setGravity(Gravity.CENTER_VERTICAL);
        payPwdGuidTv.setText(Html.fromHtml("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
        payPwdGuidLayout.addView(payPwdGuidTv);

        View line = new View(mContainer);
        LayoutParams paramsLine = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 1f));
        paramsLine.gravity = Gravity.BOTTOM;
        line.setLayoutParams(paramsLine);
        line.setBackgroundColor(0xFFdddddd);
        payPwdGuidLayout.addView(line);

        // Tapping opens SetPayPassword; its action callback hides the strip only when
        // PasswordStatus reports the pay password as set (1).
        payPwdGuidTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetPayPassword mPay = new SetPayPassword(mContainer);
                mPay.setListener(new ViewActionListener() {
                    @Override
                    public void doAction(int action, View widget, Object... params) {
                        if (PasswordStatus.getPayPwdStatus() == 1) {
                            payPwdGuidLayout.setVisibility(View.GONE);
                        }
                    }
                });
                mPay.setPayPassword(false);
            }
        });
        if (1 != PrefsHelper.getInt(mContainer, "pay_pwd_switch")) {
            payPwdGuidLayout.setVisibility(View.VISIBLE);
        }
        return payPwdGuidLayout;
    }

    /**
     * Adds the password strip and a 12dp spacer at the top of the content column; it runs before
     * initcontent and initLayout_button so the rows stack as strip, header, then buttons.
     */
    private void initGuid() {
        this.setOrientation(LinearLayout.VERTICAL);
        View payPwdGuide = createPayPwdGuide();
        mContetLin.addView(payPwdGuide);
        if (1 != PrefsHelper.getInt(mContainer, "pay_pwd_switch")) {
            payPwdGuide.setVisibility(View.VISIBLE);
        } else {
            payPwdGuide.setVisibility(View.GONE);
        }
        LinearLayout mCenter = new LinearLayout(mContainer);
        LayoutParams paramsCenter = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 12));
        mCenter.setLayoutParams(paramsCenter);
        mContetLin.addView(mCenter);
    }

    /**
     * Runs after the config request. With pay_pwd_switch at 2 the password state is fetched first,
     * and a successful reply is written to PasswordStatus and to the pay_pwd_switch and
     * qcoin_pwd_switch preferences as 1 or 0; any other stored value is used as it is. Both paths
     * then build the same content.
     */
    private void getPwdStatus() {
        // 支付密码开关为2时，先向服务端查询
        if (PrefsHelper.getInt(mContainer, "pay_pwd_switch") == 2) {
            new QueryMobilePwdTask(mContainer, new ResultCallback<MobilePwdResult>() {
                @Override
                public void onResponse(int localErrCode, String localErrMsg, MobilePwdResult httpResp) {
                    // Runs whether or not the query succeeded; on failure the preference keeps the
                    // value 2, so the guide strip shows and paying goes to the set-password
                    // screen.
                    goneEmptyLoadding();//隐藏中间loading界面
                    if (httpResp != null && httpResp.isSuccess()) {
                        PasswordStatus.setPayPwdStatus(httpResp.hasMobilePwd() ? 1 : 0);
                        PasswordStatus.setQcoinPwdStatus(httpResp.hasQcoinPwd() ? 1 : 0);
                        PrefsHelper.putInt(mContainer, "pay_pwd_switch", httpResp.hasMobilePwd() ? 1 : 0);
                        PrefsHelper.putInt(mContainer, "qcoin_pwd_switch", httpResp.hasQcoinPwd() ? 1 : 0);
                    }
                    // Clearing first keeps a repeated loaddata from stacking a second copy of the
                    // rows.
                    mContetLin.removeAllViews();
                    initGuid();
                    initcontent();
                    initLayout_button();

                    // show starts the balance query; setAdCountDown comes after the content exists
                    // because its ticks write to mRemain.
                    show("360bi");
					setAdCountDown();
                }
            }).executeOnExecutor(DeviceUtils.threadPool, new String[]{CurrentUser.getQid()});
        } else {
            goneEmptyLoadding();//隐藏中间loading界面
            mContetLin.removeAllViews();
            initGuid();
            initcontent();
            initLayout_button();

            show("360bi");
			setAdCountDown();
        }
    }

    /**
     * Shows the content column in place of the centered loading text; showEmptyLoadding does the
     * reverse, so only one of them is visible.
     */
    private void goneEmptyLoadding() {
        mCenterLoading.setVisibility(View.GONE);
        mContetLin.setVisibility(View.VISIBLE);
    }

    private void showEmptyLoadding() {
        mCenterLoading.setVisibility(View.VISIBLE);
        mContetLin.setVisibility(View.GONE);
    }

    /**
     * Builds the 45dp header row: the discount label on the left and, on the right, the balance
     * label, a hidden spinner, hidden balance text and a hidden refresh button, which showLoading
     * and hideLoading toggle.
     */
    private void initcontent() {
        RelativeLayout mHeader = new RelativeLayout(mContainer);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                DeviceUtils.dpToPx(mContainer, 45));
        mHeader.setLayoutParams(params);
        mHeader.setPadding(DeviceUtils.dpToPx(mContainer, 10), 0, DeviceUtils.dpToPx(mContainer, 10), 0);
        mHeader.setBackgroundColor(0xFFFFFFFF);
        mContetLin.addView(mHeader);

        LinearLayout mHeader3 = new LinearLayout(mContainer);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mHeader3.setLayoutParams(params1);
        mHeader3.setGravity(Gravity.CENTER);

        mHeader.addView(mHeader3);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mBalanceLabel = new TextView(mContainer);
        mBalanceLabel.setLayoutParams(params2);
        mBalanceLabel.setId(PayDelegate.QIB_LABEL_ID.ordinal());
        mBalanceLabel.setText("余额：");
        mBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mBalanceLabel.setTextColor(0xFF666666);
        mHeader3.addView(mBalanceLabel);

        linLoading = new LinearLayout(mContainer);
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linLoading.setLayoutParams(loadingParams);
        mHeader3.addView(linLoading);

        mFrLoading = new FrameLayout(mContainer);
        LinearLayout.LayoutParams FrameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mFrLoading.setLayoutParams(FrameParams);
        linLoading.addView(mFrLoading);

        // Two stacked images: a static layer underneath and mLoading on top, which showLoading
        // gives a background and rotates.
        ImageView imgLayer = new ImageView(mContainer);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLayer.setLayoutParams(frameParams);
        imgLayer.setScaleType(ImageView.ScaleType.FIT_XY);
        mResLoader.setImageResource(imgLayer, 1073742094);
        mFrLoading.addView(imgLayer);

        FrameLayout.LayoutParams loadingImgParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLoading = new ImageView(mContainer);
        mLoading.setLayoutParams(loadingImgParams);
        mFrLoading.addView(mLoading);

        linLoading.setVisibility(View.GONE);
        linLoading.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        mBalance = new TextView(mContainer);
        mBalance.setLayoutParams(balanceParams);
        mBalance.setVisibility(View.GONE);
        mBalance.setId(PayDelegate.QIB_BALANCE_ID.ordinal());
        mBalance.setText("0个");
        mBalance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mBalance.setTextColor(0xFF666666);
        mHeader3.addView(mBalance);

        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params8.leftMargin = DeviceUtils.dpToPx(mContainer, 3);
        mRefreshBtn = new ImageButton(mContainer);
        mRefreshBtn.setLayoutParams(params8);
        mRefreshBtn.setVisibility(View.GONE);
        mResLoader.setViewBackgroundStates((View) mRefreshBtn, 1073741900, 1073741901, 1073741900);
        // Manual refresh; passing false makes a successful query show a success toast.
        mRefreshBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshBalance(false);
            }
        });
        mHeader3.addView(mRefreshBtn);

        RelativeLayout.LayoutParams paramsText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        mCharge = new TextView(mContainer);
        mCharge.setLayoutParams(paramsText);
        mCharge.setTextColor(0xFF333333);
        // Label for the default first preset; it stays hidden unless a campaign is running with a
        // rebate other than 100.
        setDiscountText(10);
        mCharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mCharge.setGravity(Gravity.CENTER);
        mHeader.addView(mCharge);
    }

    /**
     * Builds the amount picker, price line, pay button and banner. It reads the preset counts and
     * mHttpResp, so setServerQihoobi and the config reply must come first. The first preset starts
     * selected and becomes m360BiNum.
     */
    private void initLayout_button() {
        LayoutParams mMargins = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LinearLayout mButton1 = new LinearLayout(mContainer);
        mButton1.setBackgroundColor(0xFFFFFFFF);
        mButton1.setPadding(DeviceUtils.dpToPx(mContainer, MARGIN), 0, DeviceUtils.dpToPx(mContainer, MARGIN), 0);
        mButton1.setLayoutParams(mMargins);
        mButton1.setOrientation(LinearLayout.VERTICAL);
        mContetLin.addView(mButton1);

        LayoutParams mMargins2 = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 40));
        LinearLayout mButton2 = new LinearLayout(mContainer);
        mButton2.setLayoutParams(mMargins2);
        mButton1.addView(mButton2);

        m360BiNum = mQihoobiFirst;
        mTen = getTextButton(mContainer, mQihoobiFirst + "个");
        mTen.setTextColor(0xFFFFFFFF);
        mTen.setBackgroundDrawable(ResourceLoader.getInstance(mContainer).loadDrawable(-1073741751));
        mFifty = getTextButton(mContainer, mQihoobiSecond + "个");
        mHundred = getTextButton(mContainer, mQihoobiThird + "个");
        mButton2.addView(mTen);
        mButton2.addView(mFifty);
        mButton2.addView(mHundred);

        mCustomMoney = new EditText(mContainer);
        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(mContainer, 40));
        paramsEdit.weight = 1;
        paramsEdit.gravity = Gravity.CENTER;
        mCustomMoney.setLayoutParams(paramsEdit);
        mCustomMoney.setOnClickListener(this);
        mCustomMoney.setLongClickable(false);
        mResLoader.setViewBackgroundStates(mCustomMoney, -1073741669, -1073741749, -1073741670);
        mCustomMoney.setSingleLine();
        mCustomMoney.setTextColor(0xFF333333);
        mCustomMoney.setGravity(Gravity.CENTER);
        mCustomMoney.setHint("其它个数");
        // 限制长度
        mCustomMoney.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
        mCustomMoney.setId(PayDelegate.PAY_360BI_CHARGE_ANY.ordinal());
        mCustomMoney.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCustomMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mCustomMoney.setSingleLine();
        // 默认不能接收焦点
        mCustomMoney.setFocusableInTouchMode(false);
        // Not focusable until tapped; onClick turns focus on and realHideInput turns it off again
        // when a preset is chosen.
        mCustomMoney.setFocusable(false);
        mCustomMoney.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mCustomMoney.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                SdkLogger.logDebug(TAG, "afterTextChanged");
                String text = s.toString();
                // Leading zeros are removed by setting the text again, e.g. "007" becomes "7";
                // that fires this watcher once more with the clean text, so the return keeps the
                // same edit from being handled twice.
                String newText = trimZero(text);
                if (!newText.equals(text)) {
                    mCustomMoney.setText(newText);
                    return;
                }
                // Only text changed while the box has focus changes the selection; text set while
                // it lacks focus leaves m360BiNum and the labels alone.
                if (mCustomMoney.hasFocus()) {
                    SdkLogger.logDebug(TAG, "afterTextChanged hasFocus");
                    long key = DeviceUtils.parseAmount(newText);
                    m360BiNum = (int) key;
                    // An empty or zero count hides the whole price line including the discount
                    // label; any other count is repriced through setMoney, e.g. typing 30 shows 30
                    // at its rebate.
                    if (key == 0) {
                        mSourceLayout.setVisibility(View.INVISIBLE);
                        mDiscountMoney.setVisibility(View.INVISIBLE);
                        mYuan.setVisibility(View.INVISIBLE);
                        mCharge.setVisibility(View.INVISIBLE);
                    } else {
                        mSourceLayout.setVisibility(View.VISIBLE);
                        mDiscountMoney.setVisibility(View.VISIBLE);
                        mYuan.setVisibility(View.VISIBLE);
                        setMoney((int) key);
                    }
                } else {
                    SdkLogger.logDebug(TAG, "afterTextChanged has no Focus");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
                SdkLogger.logDebug(TAG, "beforeTextChanged");

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                SdkLogger.logDebug(TAG, "onTextChanged");

            }
        });
        mCustomMoney.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done key hides the keyboard and then acts like the pay button:
                // password setup when pay_pwd_switch is not 1, else payment for m360BiNum at its
                // rebate.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (1 != PrefsHelper.getInt(mContainer, "pay_pwd_switch")) {
                        go2SetPayPwd(mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                    } else {
                        doSdkPay(mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, true, discountInfo(m360BiNum) * m360BiNum);
                    }
                    return true;
                }
                return false;// 继续传递这个事件
            }
        });
        mCustomMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus deselects all presets; with an empty box the price line is hidden
                // and m360BiNum reset to 0, so pressing pay then only shows the zero-count toast.
                if (hasFocus) {
                    SdkLogger.logDebug(TAG, "hasFocus");
                    setSelectedDropDown(mTen, false);
                    setSelectedDropDown(mFifty, false);
                    setSelectedDropDown(mHundred, false);
                    if (mCustomMoney.getText().toString().equals("") || mCustomMoney.getText().toString() == null) {
                        SdkLogger.logDebug(TAG, "hasFocus", mCustomMoney.getText().toString().equals(""), " null is ", mCustomMoney.getText().toString() == null);
                        mSourceLayout.setVisibility(View.INVISIBLE);
                        mDiscountMoney.setVisibility(View.INVISIBLE);
                        mYuan.setVisibility(View.INVISIBLE);
                        mCharge.setVisibility(View.INVISIBLE);
                        m360BiNum = 0;
                    }
                } else {
                    SdkLogger.logDebug(TAG, "nohasFocus");
                }
            }
        });
        mButton2.addView(mCustomMoney);

        LayoutParams mMargins3 = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 30));
        mMargins3.topMargin = DeviceUtils.dpToPx(mContainer, 5f);

        // 折扣金额
        LinearLayout mMoney = new LinearLayout(mContainer);
        mMoney.setLayoutParams(mMargins3);
        mButton1.addView(mMoney);
        // List price with a strike line over it, shown only while a campaign runs; the discounted
        // price follows in mDiscountMoney.
        mSourceLayout = new FrameLayout(mContainer);
        FrameLayout.LayoutParams paramsSourece = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        mSourceLayout.setLayoutParams(paramsSourece);

        mSourceMoney = new TextView(mContainer);
        mSourceMoney.setGravity(Gravity.CENTER_VERTICAL);
        mSourceMoney.setPadding(DeviceUtils.dpToPx(mContainer, 3), 0, 0, 0);

        mSourceMoney.setText(mQihoobiFirst + "元");
        mSourceMoney.setTextColor(0xFF666666);
        mSourceMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        if (isRechargeStart()) {
            mSourceLayout.setVisibility(View.VISIBLE);
        } else {
            mSourceLayout.setVisibility(View.GONE);
        }
        mSourceLayout.addView(mSourceMoney);
        setLine();
        mMoney.addView(mSourceLayout);

        LayoutParams paramsre = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        mDiscountMoney = new TextView(mContainer);
        mDiscountMoney.setLayoutParams(paramsre);
        mDiscountMoney.setPadding(DeviceUtils.dpToPx(mContainer, 4), 0, 0, 0);

        // intToString applies the rebate only during a running campaign, e.g. 10 coins at rebate
        // 100 show "10".
        mDiscountMoney.setText(intToString(mQihoobiFirst));

        mDiscountMoney.setTextColor(0xFFFF6C00);
        mDiscountMoney.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 18));
        mMoney.addView(mDiscountMoney);

        mYuan = new TextView(mContainer);
        mYuan.setText("元");
        mYuan.setLayoutParams(paramsre);
        mYuan.setGravity(Gravity.CENTER_VERTICAL);
        mYuan.setTextColor(0xFF333333);
        mYuan.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mMoney.addView(mYuan);

        // 去充值按钮
        LayoutParams mMargins6 = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 45));
        mMargins6.topMargin = DeviceUtils.dpToPx(mContainer, 25);
        mMargins6.bottomMargin = DeviceUtils.dpToPx(mContainer, 25);
        // Clicks reach onClick and from there prepare2GoPay.
        mGoPay = new CustButton(mContainer);
        mGoPay.setLayoutParams(mMargins6);
        mGoPay.setTextColor(0xFFffffff);
        mGoPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mResLoader.setViewBackgroundStates(mGoPay, -1073741646, -1073741645, -1073741646);
        mGoPay.setText("去充值");
        mGoPay.enableSetOnClickListener();
        mGoPay.confirmEnableSet();
        mGoPay.setOnClickListener(this);
        mButton1.addView(mGoPay);

        LinearLayout mAdColll = new LinearLayout(mContainer);
        LayoutParams mMargins7 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        mMargins7.weight = 1;
        mMargins7.bottomMargin = DeviceUtils.dpToPx(mContainer, 10);
        mAdColll.setOrientation(LinearLayout.VERTICAL);
        mAdColll.setLayoutParams(mMargins7);
        mAdColll.setGravity(Gravity.BOTTOM);

        LayoutParams paramsRemain = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainer, 16));
        mRemain = new TextView(mContainer);
        mRemain.setTextColor(0xFFFF6C00);
        mRemain.setLayoutParams(paramsRemain);
        // With endType "1" the server's countdown text is shown as fixed text; endType "2" gets a
        // live countdown from setAdCountDown instead. Without a running campaign the row keeps its
        // space but is invisible.
        if (isRechargeStart()) {
            if (mHttpResp.getEndType() != null && mHttpResp.getEndType().equals("1")) {
                mRemain.setVisibility(View.VISIBLE);
                mRemain.setText(mHttpResp.getCountdownText());
            }
        } else {
            mRemain.setVisibility(View.INVISIBLE);
        }
        mRemain.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mAdColll.addView(mRemain);

        // Landscape uses a fixed 350dp banner whose height is width * 78 / 481; portrait uses
        // QihooBiChargeTipImageView, which applies the same ratio to the measured width.
        if (mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = DeviceUtils.dpToPx(mContainer, 350);
            int height = width * 78 / 481;
            mAd = new ImageView(mContainer);
            LayoutParams adParams = new LayoutParams(width, height);
            adParams.gravity = Gravity.BOTTOM;
            mAd.setLayoutParams(adParams);

        } else {
            mAd = new QihooBiChargeTipImageView(mContainer);
            LayoutParams adParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            adParams.gravity = Gravity.BOTTOM;
            mAd.setLayoutParams(adParams);
        }
        mAd.setVisibility(View.VISIBLE);
        if (mHttpResp != null) {
            AdInfo[] info = mHttpResp.getAds();
            // Only the first ad is used. Its image is taken from the cache file when present,
            // otherwise downloaded there and shown when the download task completes.
            if (info != null && info.length > 0) {
                
                String pic = info[0].getPic();
                if(pic != null){
                	mAdPath = mContainer.getCacheDir() + "/" + Md5Util.md5String(pic);
                	if (new File(mAdPath).exists()) {
                		setAdImage();
                	} else {
                		getImage(info[0].getPic(), mAdPath);
                	}
                }
            }
        }
        mAd.setOnClickListener(this);
        mAdColll.addView(mAd);
        mButton1.addView(mAdColll);
    }

    /**
     * Shows the cached banner only while the first ad's time window is open per isAdStart and
     * hides it outside that window. The file check means a failed download leaves the banner
     * unchanged.
     */
    private void setAdImage() {
        if (isAdStart()) {
            if (mAdPath != null && new File(mAdPath).exists()) {
                QHStatDo.event("360sdk_360bi_show_ad", null);
                StatReporter.reportEvent(mContainer, "360sdk_360bi_show_ad");
                BitmapDrawable temp = new BitmapDrawable();
                Drawable img = temp.createFromPath(mAdPath);
                mAd.setImageDrawable(img);
                mAd.setVisibility(View.VISIBLE);
            }

        } else {
            mAd.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the strike line to fit the current list-price text: its width is the measured text
     * width plus 6dp, its height 2px, centered over the text in the frame. It must run after
     * mSourceMoney's text changes.
     */
    private void setLine() {
        mSourceLayout.removeAllViews();
        mSourceLayout.addView(mSourceMoney);
        LinearLayout mLinear = new LinearLayout(mContainer);
        mLinear.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        mLinear.setGravity(Gravity.CENTER);
        mLine = new View(mContainer);
        SdkLogger.logDebug(TAG, "mSourceMoney.getWidth() =" + (int) mSourceMoney.getPaint().measureText(mSourceMoney.getText().toString()) + DeviceUtils.dpToPx(mContainer, 6));
        LayoutParams paramsLine1 = new LayoutParams(
                (int) mSourceMoney.getPaint().measureText(mSourceMoney.getText().toString()) + DeviceUtils.dpToPx(mContainer, 6), 2);
        mLine.setBackgroundColor(0xFFff6c00);
        mLine.setLayoutParams(paramsLine1);
        mLinear.addView(mLine);
        mSourceLayout.addView(mLinear);
    }

    /**
     * Preset button: an equal-weight 40dp cell with the unselected background; setSelectedDropDown
     * switches its look.
     */
    private TextView getTextButton(Context context, String text) {
        LinearLayout.LayoutParams paramsTemp = new LinearLayout.LayoutParams(0, DeviceUtils.dpToPx(context, 40));
        paramsTemp.weight = 1;
        TextView btn = new TextView(context);
        btn.setTextColor(0xFF333333);
        btn.setText(text);
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        btn.setLayoutParams(paramsTemp);
        btn.setGravity(Gravity.CENTER);
        btn.setOnClickListener(this);
        btn.setBackgroundDrawable(ResourceLoader.getInstance(context).loadDrawable(-1073741752));
        return btn;
    }

    /**
     * Starts the SDK pay container for a 360-coin recharge with three fixed pay types and the
     * current user's credentials. money is sent as the amount; callers pass discountInfo(n) * n,
     * e.g. 50 coins at rebate 90 give 4500. The host activity is finished right after the start,
     * so the outcome comes back only through mPayCallback.
     */
    protected void doSdkPay(final boolean isLandscape, final boolean isFixed, int money) {
        QHStatDo.event("360sdk_360bi_recharge", null);
        StatReporter.reportEvent(mContainer, "360sdk_360bi_recharge");
        // A zero or negative amount stops here with a toast, before the network check.
        if (money <= 0) {
            ToastHelper.showShortToast(mContainer, "360币充值个数不能为0");
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer, StringResources
                    .getString(StringKey.network_not_connected)
                    + ","
                    + StringResources.getString(StringKey.pls_check_net_then_retry));
            return;
        }
        StatReporter.reportEvent(mContainer, "360sdk_pay_open",
                StatReporter.buildSingleParam("PaySource", "360币充值"));
        Bundle bundle = new Bundle();
        List<String> payTypes = new ArrayList<String>();
        payTypes.add("BANK_QUICKPAY");
        payTypes.add("zfb");
        payTypes.add("MOBILE_WEIXIN");

        int size = payTypes.size();
        if (size > 0) {
            bundle.putStringArray("pay_type_definition", payTypes.toArray(new String[size]));
        }
        bundle.putBoolean("screen_orientation", isLandscape);
        bundle.putString("ui_background_pictrue", "");

        bundle.putString("qihoo_user_id", CurrentUser.getQid());
        bundle.putString("access_token", CurrentUser.getAccessToken());

        bundle.putString("amount", String.valueOf(money));
        bundle.putString("rate", "1");
        bundle.putString("product_name", m360BiNum + "个360币");// 商品名称
        bundle.putString("product_id", "36000");// 商品的唯一标示
        bundle.putString("notify_uri", "http://notify.example");
        bundle.putString("app_name", "充值");
        bundle.putString("app_user_name", CurrentUser.getDisplayAccount());
        bundle.putString("app_user_id", CurrentUser.getQid());
        // The campaign id goes into app_ext_1 only when a config was loaded; after
        // refreshRechargeEnd it may be an empty string.
        if (mHttpResp != null) {
            bundle.putString("app_ext_1", mHttpResp.getRechargeId()); // 活动id
        }
        bundle.putString("app_ext_2", String.valueOf(m360BiNum));// 选择的个数

        bundle.putString("app_order_id", "12354663");
        bundle.putBoolean("isRecharge", true);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.putExtra("is_in_sdk_call", true);
        // Registers mPayCallback and passes its id, so the pay screen's result reaches the
        // original caller through mCallbackId.
        intent.putExtra("callback_id", CallbackRegistry.register(mPayCallback));
        intent.putExtra("function_code", 1025);// 调用接口类型
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContainer.startActivity(intent);
        mContainer.finish();
    }

    /**
     * Opens the set-password screen with request code 1009; setOnresult resumes payment when that
     * request returns and the switch has become 1.
     */
    protected void go2SetPayPwd(final boolean isLandscape) {
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer, StringResources
                    .getString(StringKey.network_not_connected)
                    + ","
                    + StringResources.getString(StringKey.pls_check_net_then_retry));
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", isLandscape);
        intent.putExtra("is_in_sdk_call", true);
        intent.putExtra("function_code", 1034);// 调用接口类型
        intent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
        intent.setClassName(mContainer, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        mContainer.startActivityForResult(intent, 1009);
    }

    @Deprecated
    public void refreshBalance(final boolean isAuto) {
        refreshQihooBiBalance(isAuto);
    }

    public void setPayType(String bankCode) {
        mBankCode = bankCode;
    }

    /**
     * Ends the spinner state: spinner hidden and stopped, balance text shown, refresh button
     * enabled again.
     */
    public void hideLoading() {
        linLoading.setVisibility(View.GONE);
        mBalance.setVisibility(View.VISIBLE);
        mRefreshBtn.setEnabled(true);
        mLoading.clearAnimation();
    }

    /**
     * Shows only the given label, hiding the spinner, balance text and refresh button.
     */
    public void showLabelOnly(String label) {
        mBalanceLabel.setText(label);
        linLoading.setVisibility(View.GONE);
        mLoading.clearAnimation();
        mBalance.setVisibility(View.GONE);
        mRefreshBtn.setVisibility(View.GONE);
    }

    /**
     * Returns false before initcontent has built the spinner frame.
     */
    public boolean isLoadingShow() {
        return (mFrLoading != null) && (mFrLoading.getVisibility() == View.VISIBLE);
    }

    public boolean isLoadedBalance() {
        return mLoaded;
    }

    public void setOnQueryListener(QueryListener onQuery) {
        mOnQuery = onQuery;
    }

    /**
     * Handles the return from go2SetPayPwd; other request codes are ignored, and payment resumes
     * with the current selection only when pay_pwd_switch now reads 1.
     */
    public void setOnresult(int requestCode, int resultCode, Intent data) {
        // 设置支付密码返回后，已设置则继续支付
        if (requestCode == 1009) {
            if (1 == PrefsHelper.getInt(mContainer, "pay_pwd_switch")) {
                boolean isLandscape = mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                doSdkPay(isLandscape, true, discountInfo(m360BiNum) * m360BiNum);
            }
        }
    }

    /**
     * Stops the campaign countdown if one was started.
     */
    public void cancleCount() {
        if (mCountDown != null) {
            mCountDown.cancel();
        }
    }

    /**
     * Records the pay type and queries the balance; mLoaded is true after the first call.
     */
    public void show(String bankCode) {
        setPayType(bankCode);
        if (!mLoaded) {
            refreshBalance(true);
        }
        mLoaded = true;
        refreshBalance(true);
    }

    /**
     * Cancels a pending balance query, hides this view and resets the spinner state.
     */
    public void hide() {

        AsyncTask task = mLoadTask;

        if (task != null) {
            task.cancel(true);
        }
        setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * Starts a balance query after cancelling any still running. mAmount holds AMOUNT_UNKNOW until
     * a successful reply; isQueryValid true marks an automatic query (no success toast) and is
     * passed on to the listener.
     */
    public void refreshQihooBiBalance(final boolean isQueryValid) {
        AsyncTask task = mLoadTask;
        if (task != null) {
            task.cancel(true);
        }
        mAmount = AMOUNT_UNKNOW; // reset
        showLoading();
        if (mOnQuery != null) {
            mOnQuery.onQueryStart();
        }

        mLoadTask = new BalanceTask(mContainer, new ResultCallback<BalanceResult>() {

            @Override
            public void onResponse(int localErrCode, String localErrMsg, BalanceResult httpResp) {
                // Reset first so every failure branch leaves the unknown marker in place.
                mAmount = AMOUNT_UNKNOW;

                if (localErrCode != 0) {
                    ToastHelper.showShortToast(
                            mContainer,
                            StringResources
                                    .getString(StringKey.network_not_connected)
                                    + ","
                                    + StringResources
                                    .getString(StringKey.pls_check_net_then_retry));
                } else if (httpResp == null) {
                    SdkLogger.logDebug(TAG, "360币余额查询失败, HttpResp is null!");
                    ToastHelper.showShortToast(mContainer,
                            StringResources.getString(StringKey.qib_query_fail));
                } else if (httpResp.isSuccess()) {
                    // A returned balance is scaled by 100 unless it equals the marker, so a
                    // balance of 12 is stored as 1200 and shown as "12个".
                    mAmount = httpResp.getBalance();
                    if (isRealAmount()) {
                        mAmount = mAmount * 100;// 单位转换
                    }
                    if (!isQueryValid) { // 用户主动点击查询时给予提示
                        ToastHelper.showShortToast(mContainer,
                                StringResources
                                        .getString(StringKey.qib_query_success));
                    }
                } else {
                    SdkLogger.logDebug(TAG, "360币余额查询失败, ErrCode: ",
                            httpResp.getErrorCode());
                    ToastHelper.showShortToast(mContainer,
                            StringResources.getString(StringKey.qib_query_fail));
                }
                // The text reads "查询失败" while the amount is still the unknown marker.
                if (("360bi".equalsIgnoreCase(mBankCode))) {
                    mBalance.setText(mAmount == AMOUNT_UNKNOW ? "查询失败" : (mAmount / 100 + "个"));
                    hideLoading(); // 释放等待资源
                    mRefreshBtn.setVisibility(View.VISIBLE);
                }
                // The listener always receives "360bi" as the bank code, whatever mBankCode holds.
                if (mOnQuery != null) {
                    mOnQuery.onQueryResult("360bi",
                            mAmount, isQueryValid);
                }
            }
        });
        mLoadTask.executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(),
                CurrentUser.getAccessToken());
    }

    /**
     * Balance in hundredths of a coin as stored by the last query, or AMOUNT_UNKNOW.
     */
    public long getAmount() {
        return mAmount;
    }

    /**
     * True once a query has returned a balance; false before and during a query and after a failed
     * one.
     */
    public boolean isRealAmount() {
        return mAmount != AMOUNT_UNKNOW;
    }

    /**
     * Relays the pay result data to the callback registered under mCallbackId; if none is
     * registered there the data is dropped.
     */
    protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            IDispatcherCallback jsBridgeCb = CallbackRegistry.get(mCallbackId);
            if (jsBridgeCb != null) {
                jsBridgeCb.onFinished(data);
            }
        }
    };

    public void setRefreshButtonEnabled(boolean isEnabled) {
        mRefreshBtn.setEnabled(isEnabled);
    }

    public void setBalanceLable(CharSequence text) {
        mBalanceLabel.setText(text);
    }

    /**
     * Routes clicks: a preset selects its button, clears and locks the entry box and reprices; the
     * entry box becomes focusable and opens the keyboard; the pay button goes to prepare2GoPay;
     * the banner opens the first ad's URL only while isAdStart holds.
     */
    @Override
    public void onClick(View v) {
        SdkLogger.logDebug(TAG, "click = ", v);
        if (v == mTen) {
            SdkLogger.logDebug(TAG, "charge ", mQihoobiFirst);
            setSelectedDropDown(mTen, true);
            setSelectedDropDown(mFifty, false);
            setSelectedDropDown(mHundred, false);
            // realHideInput runs before setMoney so any labels the cleared box hides are set again
            // for the preset.
            realHideInput();
            setMoney(mQihoobiFirst);
        } else if (v.equals(mFifty)) {
            SdkLogger.logDebug(TAG, "charge ", mQihoobiSecond);
            setSelectedDropDown(mTen, false);
            setSelectedDropDown(mFifty, true);
            setSelectedDropDown(mHundred, false);
            realHideInput();
            setMoney(mQihoobiSecond);
        } else if (v == mHundred) {
            SdkLogger.logDebug(TAG, "charge ", mQihoobiThird);
            setSelectedDropDown(mTen, false);
            setSelectedDropDown(mFifty, false);
            setSelectedDropDown(mHundred, true);
            realHideInput();
            setMoney(mQihoobiThird);
        } else if (v.equals(mCustomMoney)) {
            SdkLogger.logDebug(TAG, "charge any");
            mCustomMoney.setFocusableInTouchMode(true);
            mCustomMoney.setFocusable(true);
            mCustomMoney.requestFocus();
            realInput();
        } else if (v == mGoPay) {
            prepare2GoPay();
        } else if (v == mAd && isAdStart()) {

            QHStatDo.event("360sdk_360bi_ad_click", null);
            StatReporter.reportEvent(mContainer, "360sdk_360bi_ad_click");
            // An empty URL opens nothing.
            String url = mHttpResp.getAds()[0].getUrl().trim();
            if (url != null && !url.equals("")) {
                startAd(url);
            }
        }
    }

    /**
     * The pay button's action: without a set pay password (pay_pwd_switch not 1) the user is sent
     * to set one first; otherwise payment starts for m360BiNum coins at their rebate.
     */
    protected void prepare2GoPay() {
        if (1 != PrefsHelper.getInt(mContainer, "pay_pwd_switch")) {
            go2SetPayPwd(mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        } else {
            doSdkPay(mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE, true, discountInfo(m360BiNum) * m360BiNum);
        }
    }

    /**
     * Makes the entry box unfocusable before emptying it, so the text watcher ignores the clear.
     */
    private void setEditfalse() {
        mCustomMoney.setFocusable(false);
        mCustomMoney.setText("");
    }

    /**
     * Counts down to a campaign boundary, ticking each second. On finish, while "now" is still
     * before the start and endType is "2", the campaign is switched to running and a countdown to
     * the end begins; a finish that is not before the start ends the campaign.
     */
    class RechargeCountDown extends CountDownTimer {

        public RechargeCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (isRechareWarn()) {// 在预热到正式
                if (mHttpResp != null
                        && mHttpResp.getEndType() != null
                        && mHttpResp.getEndType().equals("2")) { //终止是计数模式
                    // Moving "now" to the begin time makes isRechargeStart true, which the new
                    // countdown and setMoney rely on.
                    mServiceTime = dateTolong(mHttpResp.getBeginTime());
                    setCountDown(mHttpResp.getEndTime());
                    refreshRechargerStart();

                }
            } else {// 结束
                // Any finish outside the pre-start case puts the panel into the ended state.
                refreshRechargeEnd();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // transform turns e.g. 3661000 ms into "1时1分1秒". The label choice comes from
            // isRechargeStart, which reads the fixed mServiceTime.
            String temp = transform(millisUntilFinished);
            if (isRechargeStart()) {// 正式
                mRemain.setVisibility(View.VISIBLE);
                mRemain.setText("距离活动结束还有：" + temp);
            } else {// 未开始
                mRemain.setVisibility(View.VISIBLE);
                mRemain.setText("距离活动开始还有：" + temp);
            }
        }
    }

    /**
     * Overwrites the balance text with b followed by the localized yuan unit.
     */
    public void setBalance(String b) {
        mBalance.setText(b + StringResources.getString(StringKey.yuan));
    }

    /**
     * Shows numbers coins at list price (struck through, during a campaign) and at the discounted
     * price, then updates the discount label; e.g. 100 coins at rebate 90 show "100元" struck
     * through, "90" and "充值享9折".
     */
    private void setMoney(int numbers) {
        m360BiNum = numbers;
        mSourceMoney.setText(numbers + "元");
        if (isRechargeStart()) {
            mSourceLayout.setVisibility(View.VISIBLE);
            mSourceMoney.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            // The strike line is rebuilt because the list-price text width may have changed.
            setLine();
        } else {
            mSourceMoney.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }

        mDiscountMoney.setVisibility(View.VISIBLE);
        mDiscountMoney.setText(intToString(numbers));
        mYuan.setVisibility(View.VISIBLE);
        setDiscountText(numbers);
    }


    /**
     * A selected button gets the selected background and white text; an unselected one the normal
     * background and dark text.
     */
    private void setSelectedDropDown(TextView v, boolean isSelected) {

        if (isSelected) {
            v.setBackgroundDrawable(mResLoader.loadDrawable(-1073741751));
            v.setTextColor(0xFFFFFFFF);
        } else {
            v.setBackgroundDrawable(mResLoader.loadDrawable(-1073741752));
            v.setTextColor(0xFF4A463B);
        }

    }

    /**
     * Only shows the keyboard; onClick requests focus for the box first.
     */
    public void realInput() {
        if (mCustomMoney != null) {
            // 弹出软键盘
            InputMethodManager imm = (InputMethodManager) mContainer.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mCustomMoney, 0);
        }
    }

    /**
     * Empties the entry box, makes it unfocusable and hides the keyboard. The text is cleared
     * before focus is removed, so the text watcher may still see the box focused.
     */
    public void realHideInput() {
        if (mCustomMoney != null) {
            SdkLogger.logDebug(TAG, "realHideInput");

            if (!mCustomMoney.getText().toString()
                    .equals(""))
                mCustomMoney.setText("");
            mCustomMoney.setFocusableInTouchMode(false);
            mCustomMoney.setFocusable(false);
            InputMethodManager imm = (InputMethodManager) mContainer.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCustomMoney.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    /**
     * Sets the spinner image and rotates it about its center once per second without end; also
     * shows the balance spinner row and the refresh button while hiding the balance text.
     */
    private void showLoading() {
        mResLoader.setViewBackground((View) mLoading, 1073742092);
        RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        mRefreshBtn.setVisibility(View.VISIBLE);
        mLoading.setAnimation(animation);
        mBalance.setVisibility(View.GONE);
        linLoading.setVisibility(View.VISIBLE);
    }

    /**
     * Drops leading '0' characters: "007" gives "7", "000" and "" give "", "70" stays "70".
     */
    private String trimZero(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        char[] array = str.toCharArray();
        int index;
        for (index = 0; index < array.length && ('0' == array[index]); index++) {
        }
        return str.substring(index);
    }

    /**
     * Reads the preset counts from the "qihubinums" preference as '#'-separated numbers, e.g.
     * "20#60#120"; with fewer than three parts the defaults stay, and extra parts are ignored.
     */
    private void setServerQihoobi() {
        String option = PrefsHelper.getString(mContainer, "qihubinums");
        if (option != null) {
            String[] options = option.split("#");
            SdkLogger.logDebug(TAG, "options = " + options);
            if (options.length >= 3) {
                mQihoobiFirst = Integer.parseInt(options[0]);
                mQihoobiSecond = Integer.parseInt(options[1]);
                mQihoobiThird = Integer.parseInt(options[2]);
            }
        }
    }

    /**
     * Entry point after construction: shows the loading text and requests the campaign config with
     * the user's qid, token and "2". The callback stores the reply, which may be null, sets
     * mServiceTime from its server time, loads the presets and continues in getPwdStatus, which
     * builds the content.
     */
    public void loaddata() {
        showEmptyLoadding();
        mLoaded = false;
        new RechargeActConfigTask(mContainer, new ResultCallback<RechargeActConfigResult>() {
            @Override
            public void onResponse(int localErrCode, String localErrMsg, RechargeActConfigResult httpResp) {
                SdkLogger.logDebug(TAG, "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
                mHttpResp = httpResp;
                if (mHttpResp != null) {
                    if (mHttpResp.getServerTime() != null) {
                        mServiceTime = dateTolong(mHttpResp.getServerTime());
                    }
                }
                setServerQihoobi();
                getPwdStatus();
            }

        }).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid(), CurrentUser.getAccessToken(), "2");
    }

    //根据活动状态设置倒计时
    private void setAdCountDown() {
        // Live countdowns only run for endType "2": to the end while the campaign runs, to the
        // start before it, and none once it has ended.
        if (mHttpResp != null && mHttpResp.getEndType() != null && mHttpResp.getEndType().equals("2")) {
            if (isRechargeStart()) {
                setCountDown(mHttpResp.getEndTime());
            } else if (isRechareWarn()) {
                setCountDown(mHttpResp.getBeginTime());
            }
        }
    }

    //启动到指定时间的倒计时
    private void setCountDown(String mEndTime) {
        // An unparsable time leaves endTime at 0, and a target not after mServiceTime starts no
        // timer; e.g. a target 90 seconds after the server time gives a 90000 ms countdown ticking
        // each second.
        long endTime = 0;
        try {
            endTime = ThreadSafeDateFormat.parseDate(mEndTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long currentTime = mServiceTime;
        if (endTime > currentTime) {
            mCountDown = new RechargeCountDown(endTime - currentTime, 1 * 1000);
            mCountDown.start();
        }
    }

    /**
     * Parses a server time string with ThreadSafeDateFormat into epoch millis; null or unparsable
     * input gives 0, which the callers treat as "no time".
     */
    private long dateTolong(String mEndTime) {
        long endTime = 0;
        try {
            if (mEndTime != null) {
                endTime = ThreadSafeDateFormat.parseDate(mEndTime).getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return endTime;
    }

    //活动是否进行中
    private boolean isRechargeStart() {
        boolean warn = false;//合法时间标记
        if (mHttpResp == null) {
            return false;
        }
        long currentTime = mServiceTime;
        long beginTime = dateTolong(mHttpResp.getBeginTime());
        long endTime = dateTolong(mHttpResp.getEndTime());
        if (beginTime == 0 || endTime == 0) {
            warn = false;
        } else if (beginTime <= currentTime && currentTime < endTime) {
            warn = true;
        }
        return warn;
    }

    /**
     * Before the start: true when mServiceTime is earlier than the begin time, false when there is
     * no begin time. Requires mHttpResp to be non-null.
     */
    private boolean isRechareWarn() {
        boolean warn = false;//合法时间标记
        long currentTime = mServiceTime;
        long beginTime = dateTolong(mHttpResp.getBeginTime());
        if (beginTime == 0) {
            return false;
        }
        if (currentTime < beginTime) {
            warn = true;
        }
        return warn;
    }

    /**
     * Formats a duration with only its non-zero parts: 90061000 ms gives "1天1时1分1秒", 3600000 gives
     * "1时", under a second gives "".
     */
    private String transform(long time) {
        StringBuffer sbBuffer = new StringBuffer();
        int intDate = (int) (time / (24 * 3600 * 1000));
        if (intDate > 0) {
            time = time % (24 * 3600 * 1000);
            sbBuffer.append(intDate).append("天");
        }
        int intHours = (int) (time / (3600 * 1000));
        if (intHours > 0) {
            time = time % (3600 * 1000);
            sbBuffer.append(intHours).append("时");
        }
        int intMinutes = (int) (time / (60 * 1000));
        if (intMinutes > 0) {
            time = time % (60 * 1000);
            sbBuffer.append(intMinutes).append("分");
        }
        int intSeconds = (int) (time / (1000));
        if (intSeconds > 0) {
            sbBuffer.append(intSeconds).append("秒");
        }
        return sbBuffer.toString();
    }

    /**
     * The banner is live strictly between the first ad's begin and end times. With no ads both
     * bounds stay 0, so the check is false.
     */
    private boolean isAdStart() {
        boolean warn = false;//合法时间标记
        if (mHttpResp == null) {
            return false;
        }
        long currentTime = mServiceTime;
        long beginTime = 0;
        long endTime = 0;
        AdInfo[] infos = mHttpResp.getAds();
        if (infos != null && infos.length > 0) {
            beginTime = dateTolong(infos[0].getBeginTime());
            endTime = dateTolong(infos[0].getEndTime());
            if (beginTime == 0 || endTime == 0) {
                return false;
            }
        }
        if (beginTime < currentTime && currentTime < endTime) {
            warn = true;
        } else {
            warn = false;
        }
        return warn;
    }

    /**
     * Returns the rebate percentage for a count: that of the first tier whose inclusive begin–end
     * range holds pre, else 100 (full price). It is also 100 with no config, no tiers, or after
     * the campaign ended. e.g. tiers 1–49:95 and 50–99999:90 give 90 for pre 60.
     */
    private int discountInfo(int pre) {
        int discount = 100;
        SdkLogger.logDebug(TAG, "isRechargeOve= ", isRechargeOver);

        if (mHttpResp != null && !isRechargeOver) {
            RebateTier[] temp = mHttpResp.getRebates();
            if (temp == null || temp.length == 0) {
                return discount;
            }
            for (int i = 0; i < temp.length; i++) {
                if (pre >= Integer
                        .parseInt(temp[i].getBeginAmount()) && pre <= Integer
                        .parseInt(temp[i].getEndAmount())) {
                    discount = Integer.parseInt(temp[i].getRebateNum());
                    break;
                }
            }
        }
        return discount;
    }

    /**
     * Puts the panel into the ended state: discounts stop, and the countdown, banner, discount
     * label and struck list price are hidden. When a count is selected the full price is shown and
     * the campaign id sent with payments is cleared.
     */
    private void refreshRechargeEnd() {
        isRechargeOver = true;
        mRemain.setVisibility(View.GONE);
        mAd.setVisibility(View.GONE);
        mCharge.setVisibility(View.GONE);
        mSourceLayout.setVisibility(View.GONE);// 删除线view
        if (m360BiNum > 0) {
            mDiscountMoney.setVisibility(View.VISIBLE);
            mDiscountMoney.setText(intToString(m360BiNum));
            mYuan.setVisibility(View.VISIBLE);
            if (mHttpResp != null) {
                mHttpResp.setRechargeId("");// 置空活动id
            }
        }
    }

    /**
     * Redraws the price line for the current count now that the campaign counts as running.
     */
    private void refreshRechargerStart() {
        if (m360BiNum > 0) {
            setMoney(m360BiNum);
        }
    }

    /**
     * Price text for pre coins: pre * rebate / 100 during a campaign, otherwise pre, without a
     * trailing ".0"; e.g. 15 at 95 gives "14.25" and 10 at 100 gives "10".
     */
    private String intToString(int pre) {
        int RATE = 100;
        if (isRechargeStart()) {
            RATE = discountInfo(pre);
        }
        String str = String.valueOf(pre * RATE / 100.0);
        SdkLogger.logDebug(TAG, "mReal = ", str);
        if (str.endsWith(".0")) {
            str = str.substring(0, str.indexOf("."));
        }
        return str;
    }


    /**
     * During a campaign shows "充值享N折": a rebate of 100 hides the label, a multiple of 10 is
     * divided by 10 (90 gives "9"), and others stay as they are (95 gives "95"). Outside a
     * campaign the label is hidden.
     */
    private void setDiscountText(int pre) {
        if (isRechargeStart()) {
            int discount = discountInfo(pre);
            mCharge.setVisibility(View.VISIBLE);
            if (discount == 100) {
                mCharge.setVisibility(View.GONE);
            } else {
                if (discount % 10 == 0) {
                    discount = discount / 10;
                }
            }
            mCharge.setText(Html.fromHtml(String.format(DISCOUNT, discount)));
        } else {
            mCharge.setVisibility(View.GONE);
        }
    }

    // 高度按宽度 78:481 的比例显示
    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        /**
         * Forces the height to exactly width * 78 / 481 of the offered width; e.g. 962px wide
         * gives 156px high.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(
                            (MeasureSpec.getSize(widthMeasureSpec) * 78)/481, MeasureSpec.EXACTLY));
        }
    }

    /**
     * Downloads the banner to path on the thread pool; setAdImage runs on completion whatever the
     * outcome and shows the image only if the file exists. An empty URL does nothing.
     */
    private void getImage(String url, final String path) {
        if (TextUtils.isEmpty(url)) return;
        SdkLogger.logDebug(TAG, "ad picture Path: ", path);
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String url = DeviceUtils.getParam(0, params);
                String path = DeviceUtils.getParam(1, params);
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                    return "Url or savePath is null";
                }
                return OkHttpExecuter.downloadToPath(url, path);
            }

            @Override
            protected void onPostExecute(String result) {
                SdkLogger.logDebug(TAG, "");
                setAdImage();
            }
        }.executeOnExecutor(DeviceUtils.threadPool, url, path);

    }

    /**
     * Opens the ad URL through ActivityLauncher, passing the current orientation and the "huodong"
     * tag.
     */
    private void startAd(String url) {
        Intent mIntent = new Intent();
        boolean isLandScape = mContainer.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIntent.putExtra("screen_orientation", isLandScape);
        ActivityLauncher.launch(mContainer, mIntent, url,
                "huodong");
    }

}
