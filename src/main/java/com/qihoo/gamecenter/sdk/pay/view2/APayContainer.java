package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayScrollView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.task2.RechargeQcoinOrderTask;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener {
    protected ResourceLoader mResLoader;
    private LinearLayout mContainerView;
    protected CustButton mPayBtn;
    protected TextView mCouponSelectBtn;
    protected int mOrientation;
    protected Intent mIntent;
    protected PayType2 mCurrentPayType;
    protected ArrayList<PayType> mCouponInfoList;
    protected String mCouponId;
    protected String mCouponAmount;
    protected String mCouponLimit;
    protected ViewPagerTabView mVerticalViewPager;
    protected View mHeaderView;
    protected Activity mContainerAct;
    protected TextView mCouponChangeTip;

    //支付方式相关
    private LinearLayout mCheckView;
    protected HashMap<String, Integer> mPayTypeIndexMap; //each id of its corresponding pay-type div maps a corresponding value
    private Handler mHandler;
    protected boolean isLoadingBalance = false;
    DisplayMetrics mDm;
    private ChangePayTypeView mChangePayTypeView;
    private PayDialog mChangePayTypeDialog;
    private ImageView mIcon;
    private Drawable actAddrawable;
    private ImageView actPicture;
    private String no_pwd_pay_array;

    PayCardDetailInputor mPayCardDetailEditor;
    private String mCachePayOrderId;

    protected PayTypeView mPayTypeView;
    private PayImgTextView mPayCreditView;
    private LinearLayout creditLayout;
    private TextView mLastNum;

    // 选择充值金额
    private PayAmountSelectorGrid mMobileCardValueGrid = null;
    private PayDialog mMobileCardAmountSelector = null;
    private TextView tvCardAmountTextView = null;
    private LinearLayout mCardAmountLayout = null;

    private List<PayType2> qiHooPayTypeList;

    private String mSignUrl;
    private boolean isAliPayExist;
    private boolean isAliPayDaiKouChoosed = false; // 是否勾选了代扣
    private boolean isUnBindAliPayDaiKou = false; // 用于判断是否解绑代扣
    private boolean isAliPayUsed = false;
    private boolean isSignAliPayDaiKou = false; // 判断是否刚签约完代扣
    private boolean isAliPayDaiKouChoosedByServer;
    private boolean isAliPayDaiKouExist;
    //代扣
    private ImageCheckBox mCheckBoxForAliPayDaiKou;
    private boolean isZhiFuBaoDaiKouPayNotify = false;
    private int aliPayDaiKouMaxMoney;

    private TextView mTipsForAliPayDaiKou;
    Runnable tmpCacheForNetError;

    private boolean mIsBindCreditCard = false;
    private PayHeaderBalanceView mHeaderBalanceView;
    private LinearLayout mTypeTipsBox;
    private LinearLayout mValolatileBox;
    private LinearLayout mWarningTipsBox;
    public static String COUPON_NO = "coupon_no";
    public static String COUPON_HAS = "coupon_has";
    public static String COUPON_HAS_SELECT = "coupon_has_select";
    protected static String coupon_status;
    /**
     * Static, so these order ids are shared by every container in the process and outlive any one
     * instance.
     */
    public static String weixinHeepayOrderId;
    public static String weixinWapOrderId;
    private OrderRequestTask mBindedCreditCard;

    private PayCardInfoInputor mMobileCardEditor;
    private PayCardInfoInputor mGameCardEditor;
    protected boolean mCouponEnabledForBankCode = true;
    protected boolean mQcoinEnabledForBankCode = true;

    private ArrayList<OrderRequestTask> mPopupCreditLister;
    private PayPopupCreditInfo mPopupCreditInfo;

    private ViewActionListener mPaysActionListener;

    private PayStatusTask.PayStatusResult mPayResult;
    private int mPayResultCode;
    private String mPayOrderId;
    private String mOrderId;
    private PwdPayDialog pwdDialog;
    private QueryMobilePwdTask mQueryMobilePwdTask;
    protected String payToken;
    private PaySMSVerifyBox mSmsVerifyBox;
    private RechargeQcoinOrderTask mCreateOrder;

    private int mFunctionCode;

    private long userQihooBiAmount = 0;

    private BubbleTips mBubbleTips;
    private FrameLayout mBubbleLayer;

    private boolean isInstalledAliPay = false;
    boolean flag;
    private View.OnClickListener mChangePayTypeOnClick;
    private boolean isGetOrder;
    private boolean mHasNotified;
    protected int mLastHeight;
    private boolean isSigning;

    private final static int CAN_DO_START_PAY = 0;
    protected String TAG = "APayContainer";

    /**
     * Sets defaults only. buildHorizontalLayout reads mContainerAct, mIntent and mOrientation,
     * which are not set here, so they must be assigned before it runs.
     */
    private APayContainer(Context context) {
        super(context);
        mPayTypeView = null;
        mPayTypeIndexMap = new HashMap<>();
        mHeaderView = null;
        flag = false;
        // This listener assumes addChangePayTypeView already created mChangePayTypeView; a click
        // before that throws. Each click builds a fresh dialog and overwrites
        // mChangePayTypeDialog.
        mChangePayTypeOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangePayTypeView == null) {
                    throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
                }
                // 先从原父布局中移除，再放入对话框
                ViewParent parent = mChangePayTypeView.getParent();
                // A view may have only one parent. Re-adding it while it is still attached to an
                // earlier dialog or layout would make the dialog's addView throw
                // IllegalStateException.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mChangePayTypeView);
                }
                mChangePayTypeDialog = new PayDialog(mContainerAct);
                mChangePayTypeDialog.initialize(mOrientation);
                mChangePayTypeDialog.setCancelOnOutside(false);
                mChangePayTypeDialog.setTitleBar("选择付款方式", true, false);
                mChangePayTypeDialog.setDialogContent(mChangePayTypeView,
                        DeviceUtils.dipToPx(mContainerAct, 320), LayoutParams.WRAP_CONTENT);
                mChangePayTypeDialog.setDialogBackground(mResLoader.getDrawable(-1073741636));
                mChangePayTypeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                mChangePayTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                mChangePayTypeDialog.show();
            }
        };
        isGetOrder = false;
        mHasNotified = false;
        mLastHeight = -1;
        isSigning = false;
        TAG = "APayContainer";
        mResLoader = ResourceLoader.getInstance(context);
        mBubbleTips = new BubbleTips(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Width-bound image: the height is always width * 78 / 481 with integer division, so a 962 px
     * wide spec gives an exact 156 px height. The incoming height spec is ignored.
     */
    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
            // 高度按 481:78 的宽高比由宽度算出
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, MeasureSpec.EXACTLY));
        }

    }

    /**
     * Child order fixes the vertical stacking: header, pay-type tips, the volatile box, then
     * warning tips. The tips and warning boxes are added to mContainerView inside their builders,
     * so they must not be added again here.
     */
    private View buildContent(int margin) {
        mContainerView = new LinearLayout(mContainerAct);
        mContainerView.setOrientation(LinearLayout.VERTICAL);
        mContainerView.setPadding(DeviceUtils.dipToPx(getContext(), 25), DeviceUtils.dipToPx(getContext(), 15), DeviceUtils.dipToPx(getContext(), 25), DeviceUtils.dipToPx(getContext(), 15));
        mContainerView.addView(buildHeader(margin));

        mTypeTipsBox = buildPayTypeTips(mContainerView, margin, false);
        setPayTypeTipsForAlipay(mTypeTipsBox);

        mValolatileBox = new LinearLayout(mContainerAct);
        mValolatileBox.setOrientation(LinearLayout.VERTICAL);
        mValolatileBox.setLayoutParams(generateLLParams(LayoutParams.FILL_PARENT));
        mContainerView.addView(mValolatileBox);

        mWarningTipsBox = buildWarningTips(mContainerView, margin);
        return mContainerView;
    }

    /**
     * The box is added to header before it is returned and starts GONE, so it takes no space until
     * made visible. Its first child, txtBox, holds the checkbox, the text and the icon in that
     * order.
     */
    private final LinearLayout buildPayTypeTips(ViewGroup header, int margin, boolean hasBottomLine) {
        LayoutParams textParams = generateLLParams(LayoutParams.FILL_PARENT);
        LinearLayout tipsBox = new LinearLayout(mContainerAct);
        tipsBox.setLayoutParams(textParams);
        tipsBox.setBackgroundColor(Color.WHITE);
        tipsBox.setVisibility(View.GONE);
        tipsBox.setOrientation(LinearLayout.HORIZONTAL);
        // With hasBottomLine, 1 px of bottom padding is kept under the content.
        tipsBox.setPadding(0, 0, 0, hasBottomLine ? 1 : 0);
        header.addView(tipsBox);

        LayoutParams txtL = generateLLParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.FILL_PARENT);
        LinearLayout txtBox = new LinearLayout(mContainerAct);
        txtBox.setLayoutParams(txtL);
        txtBox.setBackgroundColor(Color.WHITE);
        txtBox.setOrientation(LinearLayout.HORIZONTAL);
        tipsBox.addView(txtBox);

        //勾选框
        LayoutParams checkL = generateLLParams(DeviceUtils.dipToPx(mContainerAct, 15f),
                DeviceUtils.dipToPx(mContainerAct, 15f));
        checkL.rightMargin = DeviceUtils.dipToPx(mContainerAct, 4f);
        checkL.topMargin = DeviceUtils.dipToPx(mContainerAct, 3f);
        ImageCheckBox checkbox = new ImageCheckBox(mContainerAct);
        // The checkbox starts unchecked and hidden; nothing here makes it visible.
        checkbox.setChecked(false);
        checkbox.setLayoutParams(checkL);
        checkbox.setVisibility(View.GONE);
        txtBox.addView(checkbox);

        LayoutParams textL = generateLLParams(LayoutParams.WRAP_CONTENT);
        TextView tipsText = PayViewFactory.createGrayText(mContainerAct, textL);
        tipsText.setLayoutParams(textL);
        // Single line, so a long tip is cut off rather than making the box taller.
        tipsText.setSingleLine();
        tipsText.setPadding(0, 0, 0, margin);
        txtBox.addView(tipsText);

        //Tips图标
        LayoutParams warnL = generateLLParams(
                DeviceUtils.dipToPx(mContainerAct, 16.0f),
                DeviceUtils.dipToPx(mContainerAct, 16.0f));
        warnL.leftMargin = DeviceUtils.dipToPx(mContainerAct, 6F);
        warnL.topMargin = DeviceUtils.dipToPx(mContainerAct, 3F);
        ImageView warning = new ImageView(mContainerAct);
        warning.setLayoutParams(warnL);
        warning.setScaleType(ImageView.ScaleType.FIT_XY);
        mResLoader.applyStyle(warning,
                1073741960,
                1073741961,
                1073741961);
        txtBox.addView(warning);
        // Tapping the icon opens the pay explanation popup whatever pay type is shown.
        warning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayExplainPopup();
            }

        });
        return tipsBox;
    }

    /**
     * Builds the screen top to bottom: scrolling content (weight 1, so it takes the space left
     * over), the activity picture, the pay button and the version label. mContainerAct, mIntent
     * and mOrientation must be set first, and mIntent must not be null. margin is 10 dp in pixels,
     * e.g. 20 px at density 2.
     */
    private void buildHorizontalLayout() {
        int margin = DeviceUtils.dipToPx(mContainerAct, 10);
        LayoutParams cL = generateLLParams(LayoutParams.FILL_PARENT);
        cL.weight = 1;

        // A ScrollView accepts only one direct child, so the content goes into mBubbleLayer.
        // Because it is a FrameLayout, bubble tips can also be layered over the content.
        ScrollView scrollView = new PayScrollView(mContainerAct);
        this.addView(scrollView, cL);

        mBubbleLayer = new FrameLayout(mContainerAct);
        scrollView.addView(mBubbleLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mBubbleLayer.addView(buildContent(margin));

        final String actPicUrl = mIntent.getStringExtra("ad_pic");
        final String actUrl = mIntent.getStringExtra("ad_url");

        LayoutParams stL;
        // 0XFF01 gets a full-width picture sized by QihooBiChargeTipImageView; every other
        // orientation gets a fixed-size box.
        if (mOrientation == 0XFF01) {
            stL = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            actPicture = new QihooBiChargeTipImageView(mContainerAct);
            actPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int width = DeviceUtils.dipToPx(mContainerAct, 350f);
            // Same 481:78 ratio, computed once. At density 2, width is 700 px and height is 700 *
            // 78 / 481 = 113 px after truncation.
            int height = width * 78 / 481;
            stL = new LayoutParams(width, height);
            actPicture = new ImageView(mContainerAct);
        }
        stL.topMargin = margin;
        stL.leftMargin = margin;
        stL.rightMargin = margin;
        stL.bottomMargin = margin;
        // Starts GONE; nothing in this method makes it visible, even when a cached drawable is
        // set.
        actPicture.setVisibility(View.GONE);
        actPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing unless the intent carried an ad_url.
                if (!TextUtils.isEmpty(actUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    showActDetail(actUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(actPicUrl)) {
            // 图片按地址的摘要缓存在本地
            String actPicMd5 = Md5Util.md5String(actPicUrl);
            // The file name is the MD5 of the URL. The same URL always maps to the same file in
            // the cache dir, and a changed URL is fetched again.
            String actPicStoragePath = mContainerAct.getCacheDir() + "/" + actPicMd5;
            File actPicFile = new File(actPicStoragePath);
            // A missing file is handed to getImage with the target path. Only a file that already
            // exists is decoded and set right away.
            if (!actPicFile.exists()) {
                getImage(actPicUrl, actPicStoragePath);
            } else {
                SdkLogger.logDebug(TAG, "act_pic is exists");
                actAddrawable = Drawable.createFromPath(actPicStoragePath);
                actPicture.setImageDrawable(actAddrawable);
            }
        }
        this.addView(actPicture, stL);

        // 确定按钮
        LayoutParams bL = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dipToPx(mContainerAct, 45));
        bL.topMargin = margin;
        bL.leftMargin = DeviceUtils.dipToPx(mContainerAct, 25);
        bL.rightMargin = DeviceUtils.dipToPx(mContainerAct, 25);
        // margin / 2 and margin / 8 are integer divisions. With margin 20 px that is 10 px here
        // and 2 px for the version label.
        bL.bottomMargin = margin / 2;

        mPayBtn = new CustButton(mContainerAct);
        mPayBtn.setLayoutParams(bL);
        // The id is GO_PAY_ID's ordinal, so it changes if the constants of that enum are
        // reordered.
        mPayBtn.setId(PayDelegate.GO_PAY_ID.ordinal());
        mPayBtn.setTextColor(Color.WHITE);
        mPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 13.3f));
        mResLoader.applyStyle(mPayBtn,
                -1073741610,
                -1073741608,
                -1073741609);
        mPayBtn.enableSetOnClickListener();
        mPayBtn.confirmEnableSet();
        mPayBtn.setOnClickListener(this);
        this.addView(mPayBtn);

        // 底部版本号
        LayoutParams verL = generateLLParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        verL.bottomMargin = margin / 8;
        verL.topMargin = margin / 8;
        verL.rightMargin = DeviceUtils.dipToPx(mContainerAct, 25);
        verL.leftMargin = margin;

        TextView versionTx = new TextView(mContainerAct);
        versionTx.setText(PayVersion.VERSION_NAME);
        versionTx.setLayoutParams(verL);
        versionTx.setGravity(85);
        versionTx.setTextColor(0xffa9abac);
        versionTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 10));
        this.addView(versionTx);
    }

    /**
     * Both views must already exist and have no parent, since addView throws if either is still
     * attached elsewhere. Focus is requested before resetViewStates.
     */
    private final void addCreditCardRelatedViews(ViewGroup container) {
        container.addView(creditLayout);
        container.addView(mPayCardDetailEditor);
        mPayCardDetailEditor.requestFocus();
        mPayCardDetailEditor.resetViewStates();
    }

    /**
     * The game card editor is created once and reused, and later calls only re-add it. It must
     * therefore be removed from its previous container first, or addView throws. Its listener
     * forwards only result code 65291 to this container's onClick; other codes are ignored.
     */
    private final void addGameCardViews(ViewGroup container) {
        if (mGameCardEditor == null) {
            mGameCardEditor = new PayCardInfoInputor(mContainerAct, false);
            mGameCardEditor.initialize(mOrientation);
            mGameCardEditor.bindPaysBtnListener(new ViewActionListener() {
                @Override
                public void doAction(int resultCode, View v, Object... params) {
                    switch (resultCode) {
                        case 65291:
                            APayContainer.this.onClick(v);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        LayoutParams cL = generateLLParams(LayoutParams.FILL_PARENT);
        container.addView(mGameCardEditor, cL);
        mGameCardEditor.requestFocus();
    }

    /**
     * This is the same lazy, reused editor as for game cards, but built with the mobile flag true.
     * The amount selector is added before the editor so it sits above it. payType goes only to the
     * selector.
     */
    private final void addMobileCardViews(ViewGroup container, PayType2 payType) {
        if (mMobileCardEditor == null) {
            mMobileCardEditor = new PayCardInfoInputor(mContainerAct, true);
            mMobileCardEditor.initialize(mOrientation);
            mMobileCardEditor.bindPaysBtnListener(new ViewActionListener() {
                @Override
                public void doAction(int resultCode, View v, Object... params) {
                    switch (resultCode) {
                        case 65291:
                            APayContainer.this.onClick(v);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        LayoutParams tL = generateLLParams(LayoutParams.FILL_PARENT, DeviceUtils.dipToPx(mContainerAct, 45));
        addMobileCardAmountSelector(container, tL, payType);

        LayoutParams cL = generateLLParams(LayoutParams.FILL_PARENT);
        container.addView(mMobileCardEditor, cL);
        mMobileCardEditor.requestFocus();
    }

    /**
     * The view is built once with initialize(1). Each call refreshes the bound card list from
     * mPopupCreditLister and replaces the action listener.
     */
    private void addChangePayTypeView() {
        if (mChangePayTypeView == null) {
            mChangePayTypeView = new ChangePayTypeView(mContainerAct, mIntent, ChangePayTypeView.NEWCARD);
            mChangePayTypeView.initialize(1);
        }
        mChangePayTypeView.setBoundCardList(mPopupCreditLister, ChangePayTypeView.NEWCARD);
        mChangePayTypeView.bindPaysActionListener(new ViewActionListener() {
            @Override
            public void doAction(int resultCode, View v, Object... params) {
                // For 0xFF01 the tips target becomes the first child of the BANK_QUICKPAY content
                // layout, and mTypeTipsBox keeps that reference afterwards.
                if (mOrientation == 0xFF01) {
                    mTypeTipsBox = getPayTypeContentLayout("BANK_QUICKPAY");
                    mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
                }
                switch (resultCode) {
                    case 65295:

                        // Only an Integer in params[0] sets the index. -1 means no card was
                        // picked: the card update is skipped but the dialog is still closed.
                        int checkedIndex = Integer.MAX_VALUE;
                        if (params != null && params.length > 0 && params[0] instanceof Integer) {
                            checkedIndex = ((Integer) params[0]).intValue();
                        }
                        if (checkedIndex != -1) {
                            mBindedCreditCard = mPopupCreditLister.get(checkedIndex);
                            OrderRequestTask creditCard = mPopupCreditLister.get(checkedIndex);
                            // A card with no bind id still needs its details entered, so the
                            // editor is shown and the button reads 下一步. A bound card hides the
                            // editor, and the button takes the pay type's action text.
                            if (TextUtils.isEmpty(creditCard.getBindId())) {
                                mPayCardDetailEditor.setVisibility(View.VISIBLE);
                                setPayTypeTips(mTypeTipsBox, "填写银行卡详细信息");
                                mPayCardDetailEditor.selectEditorsByBoundCard(creditCard);
                                mPayBtn.setText("下一步");
                            } else {
                                mPayCardDetailEditor.setVisibility(View.GONE);
                                setPayTypeTips(mTypeTipsBox, "使用已关联的银行卡进行支付");
                                mPayBtn.setText(mCurrentPayType.getActionText());
                            }
                            mBindedCreditCard = creditCard;
                            mPayCreditView.setImageDrawable(mResLoader.getDrawable(BankIconHelper.getBankIconId2(mBindedCreditCard.getBankCode())), DeviceUtils.dipToPx(getContext(), 16), DeviceUtils.dipToPx(getContext(), 16));
                            mPayCreditView.setText("使用" + mBindedCreditCard.getBankName() + mBindedCreditCard.getCardType());
                            // Concatenating the Spanned with ")支付" turns it into a plain String.
                            // By then fromHtml has already turned &nbsp; into a non-breaking
                            // space.
                            mLastNum.setText(Html.fromHtml("(尾号&nbsp;" + mBindedCreditCard.getLastDigits()) + ")支付");
                        }
                        if (mChangePayTypeDialog != null) {
                            mChangePayTypeDialog.dismiss();
                        }
                        break;
                    // Any other result code means a new card: the selection is cleared, the click
                    // is counted and the view switches to NEWCARD mode.
                    default:
                        mBindedCreditCard = null;
                        QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
                        refreshPayCreditView(ChangePayTypeView.NEWCARD);
                        if (mChangePayTypeDialog != null) {
                            mChangePayTypeDialog.dismiss();
                        }
                        break;
                }

            }
        });
    }

}
