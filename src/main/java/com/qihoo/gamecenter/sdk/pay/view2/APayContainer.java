/*
 * Builds and runs a payment form inside an Android activity. The public constructor reads the
 * launch Intent and then builds one of two layouts: a single scrolling form, or a tab pager with
 * one page per vertical pay type. For some function codes it also starts a WeChat or Alipay
 * payment at once. A pay click goes through onClick, doPayCheck, prepare2GoPay or goPay, then
 * goPayDelegate, which packs the inputs into a parameter array and Intent extras for
 * OrderComparator.delegatePay. Outcomes from the delegate, from order status queries and from
 * onResult all reach handlePayResponse, which sets mPayResultCode and then asks for a password,
 * SMS code or confirmation (each of which calls goPay again), polls the order, or shows a final
 * dialog. Several methods find views by child index, so the build order in buildPayTypeTips,
 * buildWarningTips and buildVerticalLayout is a contract.
 */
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
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.os.Message;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.app.Service;
import android.os.Bundle;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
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
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.config.OkHttpExecuter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.qihoo.gamecenter.sdk.pay.support.PayExplainUtils;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract base for the pay screen. It stacks a header, a divider, a tab pager with one tab per
 * vertical pay type, the pay button and a version label. It also holds the Alipay auto-debit
 * (daikou) state and the bound-card state. It starts a payment through goPay and turns each
 * PayCode result into UI and state changes. The pay button is disabled while a request is in
 * flight.
 */
public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener {
    protected ResourceLoader mResLoader;
    /**
     * Root of the single-page form. Only buildContent creates it, so it stays null in the tabbed
     * layout; clearValolatileBox checks for that.
     */
    private LinearLayout mContainerView;
    protected CustButton mPayBtn;
    protected TextView mCouponSelectBtn;
    /**
     * Holds 65282 or 65281, chosen in initialize from the screen_orientation extra (65282 when the
     * extra is true or missing). When it is 65281, several methods look up their views again by
     * bank code, because in that layout each tab page has its own tip row and input box.
     */
    protected int mOrientation;
    /**
     * Launch Intent, also used as a carrier. getPayParams, getPayIntent, goPay and several
     * listeners write extras into it, and the pay delegate, the SMS box and the coupon picker read
     * them from there.
     */
    protected Intent mIntent;
    /**
     * Pay type the next request uses. setHorizontalPayType and setVerticalPayType set it.
     * setCurrentPayType and prepare2GoPay can replace it with a 360bi type when coupon and 360bi
     * cover the amount. Many methods use it without a null check.
     */
    protected PayType2 mCurrentPayType;
    protected ArrayList<PayType> mCouponInfoList;
    /**
     * Coupon id, amount and minimum order amount, all kept as strings. getCouponLimit and the
     * amount checks parse them, so a non-numeric value throws NumberFormatException. The
     * constructor fills them from the first coupon in the list, and onResult replaces them when
     * the coupon picker returns.
     */
    protected String mCouponId;
    protected String mCouponAmount;
    protected String mCouponLimit;
    /**
     * Exists only in the tabbed layout. getPayTypeFrameLayout finds a page in it through the index
     * stored in mPayTypeIndexMap.
     */
    protected ViewPagerTabView mVerticalViewPager;
    /**
     * Header of the tabbed layout. onKeyBoardStateShow hides it while the soft keyboard is up,
     * unless mOrientation is 65282.
     */
    protected View mHeaderView;
    protected Activity mContainerAct;
    protected TextView mCouponChangeTip;

    //支付方式相关
    private LinearLayout mCheckView;
    protected HashMap<String, Integer> mPayTypeIndexMap; //each id of its corresponding pay-type div maps a corresponding value
    /**
     * Created only by startAliPayOrWeiXinPay. onResult sends it message 0 after the coupon picker
     * returns, which resumes the single-channel payment.
     */
    private Handler mHandler;
    protected boolean isLoadingBalance = false;
    /**
     * Full display metrics, read once in initialize. onCalcLayout ignores layouts whose bottom
     * edge lies below heightPixels.
     */
    DisplayMetrics mDm;
    /**
     * Bound-card chooser and the dialog that hosts it. Each click on the card row moves the
     * chooser into a new dialog.
     */
    private ChangePayTypeView mChangePayTypeView;
    private PayDialog mChangePayTypeDialog;
    private ImageView mIcon;
    /**
     * Promotional picture and its drawable. Both layout builders assign actPicture, and
     * buildVerticalLayout does so once per tab, so after construction it refers to the last
     * picture view created.
     */
    private Drawable actAddrawable;
    private ImageView actPicture;
    private String no_pwd_pay_array;

    /**
     * Card number, phone, CVV2 and password inputs for BANK_QUICKPAY. initalizeCreditRelated
     * creates it, and that must happen before refreshPayCreditView, getPayParams, doPayCheck or
     * PayKeyboardRunnable use it.
     */
    PayCardDetailInputor mPayCardDetailEditor;
    /**
     * Order id returned with PWD_AND_SMS_NEEDED, PAY_PWD_NEEDED, CONFIRM_NEEDED or VERIFY_NEEDED.
     * It is sent back as params[0] of a do_pay_confirm request, the SMS box reads it, and final
     * responses reset it to an empty string.
     */
    private String mCachePayOrderId;

    /**
     * Supplies the tab views. Each tab view must carry its PayType2 as its tag.
     */
    protected PayTypeView mPayTypeView;
    /**
     * Bound-card row: icon with bank name, then the tail number, both inside creditLayout.
     * creditLayout has a grey background, and its 1 px padding shows that grey as a border.
     */
    private PayImgTextView mPayCreditView;
    private LinearLayout creditLayout;
    private TextView mLastNum;

    // 选择充值金额
    private PayAmountSelectorGrid mMobileCardValueGrid = null;
    private PayDialog mMobileCardAmountSelector = null;
    private TextView tvCardAmountTextView = null;
    private LinearLayout mCardAmountLayout = null;

    /**
     * Pay types loaded in initialize. They are used only to set the Alipay and auto-debit presence
     * flags and the auto-debit ceiling.
     */
    private List<PayType2> qiHooPayTypeList;

    /**
     * Sign link kept when the sign status query returns a link but no account id.
     */
    private String mSignUrl;
    /**
     * True when any loaded type has bank code zfb, ignoring case.
     */
    private boolean isAliPayExist;
    private boolean isAliPayDaiKouChoosed = false; // 是否勾选了代扣
    private boolean isUnBindAliPayDaiKou = false; // 用于判断是否解绑代扣
    private boolean isAliPayUsed = false;
    private boolean isSignAliPayDaiKou = false; // 判断是否刚签约完代扣
    /**
     * Server default for the auto-debit checkbox, taken from the first entry of no_pwd_pay_array.
     * It is copied into the checkbox only once; see daiKouDefaultApplied.
     */
    private boolean isAliPayDaiKouChoosedByServer;
    /**
     * True when a ZFB_DAIKOU type was loaded. It is computed only when Alipay itself is present
     * and otherwise stays false, and goPay, setAliPayAndDaiKouStatusListener and
     * setPayTypeTipsForAlipay all test it.
     */
    private boolean isAliPayDaiKouExist;
    //代扣
    private ImageCheckBox mCheckBoxForAliPayDaiKou;
    /**
     * Set when either delegate reports an order result. checkAliSignStatusPreCheckOrder returns at
     * once until then, and nothing in this class sets it back to false.
     */
    private boolean isZhiFuBaoDaiKouPayNotify = false;
    /**
     * Upper limit on mPayAmount for offering auto-debit. It is the ZFB_DAIKOU max money divided by
     * 100, or 60 when that type is missing.
     */
    private int aliPayDaiKouMaxMoney;

    private TextView mTipsForAliPayDaiKou;
    /**
     * Last prompt posted to the UI: the password keypad or the SMS dialog. A LOCERROR response
     * posts it again so the user can repeat the same step, and final responses set it to null.
     */
    Runnable tmpCacheForNetError;

    /**
     * Whether the last BANK_QUICKPAY request used a bound card. It picks which success or failure
     * statistic is reported.
     */
    private boolean mIsBindCreditCard = false;
    /**
     * Optional 360bi balance header. doPayCheck and refreshTypeRelatedViews skip their balance
     * steps when it is null.
     */
    private PayHeaderBalanceView mHeaderBalanceView;
    /**
     * Tip row, per-type input box and warning box. In the tabbed layout the first two are
     * reassigned for each page built, so methods look them up again by bank code before use.
     */
    private LinearLayout mTypeTipsBox;
    private LinearLayout mValolatileBox;
    private LinearLayout mWarningTipsBox;
    /**
     * Coupon states passed to onCouponChanged. coupon_status is static, so all instances share it.
     */
    public static String COUPON_NO = "coupon_no";
    public static String COUPON_HAS = "coupon_has";
    public static String COUPON_HAS_SELECT = "coupon_has_select";
    protected static String coupon_status;
    /**
     * Order ids kept in statics between starting an external payment and receiving its result.
     * onResult and queryWeixinWap read them and then set them to null.
     */
    public static String weixinHeepayOrderId;
    public static String weixinWapOrderId;
    /**
     * Card used for a BANK_QUICKPAY payment. It counts as bound (isBindCard) only when its bind id
     * is non-empty; otherwise the detail editor supplies the card fields.
     */
    private OrderRequestTask mBindedCreditCard;

    private PayCardInfoInputor mMobileCardEditor;
    private PayCardInfoInputor mGameCardEditor;
    /**
     * Per-type flags. Each pay type change resets them and then sets them only when the type
     * allows coupons or 360bi.
     */
    protected boolean mCouponEnabledForBankCode = true;
    protected boolean mQcoinEnabledForBankCode = true;

    /**
     * Bound cards offered in the chooser. refreshCreditCardInfo clears and refills this same list
     * object instead of replacing it.
     */
    private ArrayList<OrderRequestTask> mPopupCreditLister;
    private PayPopupCreditInfo mPopupCreditInfo;

    /**
     * Host callback set through setOnBtnClickListener. It receives action codes 65316, 65317,
     * 65292 and 65293, and is called without a null check.
     */
    private ViewActionListener mPaysActionListener;

    /**
     * Final status from the last delegate result or status query. When it is null, the SUCCESS
     * path of handlePayResponse queries the order instead of reporting.
     */
    private PayStatusTask.PayStatusResult mPayResult;
    /**
     * Value that setResult reports. It starts at -1 and is set to -1 again on cancel paths.
     * handlePayResponse sets 0 after SUCCESS, 1 after FAILURE, -2 after ONGOING, 4010201 after
     * TOKEN_INVALID and 4009911 after QT_INVALID; verifyPwdIsRight also sets 4009911 for code
     * 1008.
     */
    private int mPayResultCode;
    /**
     * Fallback order id for MOBILE_WEIXIN and 360bi status queries, stored through setPayorderId.
     */
    private String mPayOrderId;
    /**
     * Order id from the last onOrderResult. checkAliSignStatusPreCheckOrder queries it.
     */
    private String mOrderId;
    private PwdPayDialog pwdDialog;
    private QueryMobilePwdTask mQueryMobilePwdTask;
    /**
     * Token stored by verifyPwdIsRight on code 0. It is sent with 360bi amounts, as params[16] or
     * as the pay_token extra.
     */
    protected String payToken;
    /**
     * Created on the first showSMSVerify and reused afterwards. It is moved into each new dialog.
     */
    private PaySMSVerifyBox mSmsVerifyBox;
    /**
     * Non-null while a recharge order request is pending. createQCoinOrder returns early while it
     * is set.
     */
    private RechargeQcoinOrderTask mCreateOrder;

    /**
     * Function code last passed to startAliPayOrWeiXinPay. Values 1035 and 1036 make ORDER_FAILURE
     * and NO_MOBILE_PAY_PWD finish the activity, and let onResult resume a payment after a coupon
     * is picked.
     */
    private int mFunctionCode;

    private long userQihooBiAmount = 0;

    /**
     * Bubble helper and the layer it is drawn into. In the single-page form the layer is the frame
     * inside the scroll view. In the tabbed layout showBubbleTips replaces it with the current
     * page's frame before each show.
     */
    private BubbleTips mBubbleTips;
    private FrameLayout mBubbleLayer;

    /**
     * Whether the Alipay app is installed, checked once in initialize. goPay checks the package
     * again at pay time.
     */
    private boolean isInstalledAliPay = false;
    boolean daiKouDefaultApplied;
    private View.OnClickListener mChangePayTypeOnClick;
    /**
     * True once a recharge order id is in the Intent, so the next goPay does not create another
     * order. Most responses reset it, and so does setResult.
     */
    private boolean isGetOrder;
    /**
     * Ensures setResult notifies the host only once.
     */
    private boolean mHasNotified;
    /**
     * Bottom edge of the last layout counted, or -1 before the first one. onCalcLayout measures
     * keyboard changes against it.
     */
    protected int mLastHeight;
    /**
     * Set by getPayIntent when a payment goes out with auto-debit chosen. The host reads it
     * through getSigning.
     */
    private boolean isSigning;

    private final static int CAN_DO_START_PAY = 0;
    protected String TAG = "APayContainer";

    /**
     * Shared setup that the public constructor runs first. It creates the index map, the card-row
     * click handler and the bubble helper before any layout is built, and makes the container a
     * vertical LinearLayout.
     */
    private APayContainer(Context context) {
        super(context);
        mPayTypeView = null;
        mPayTypeIndexMap = new HashMap<>();
        mHeaderView = null;
        daiKouDefaultApplied = false;
        // Opens the bound-card chooser in a new dialog on every click. The chooser must already
        // exist, so addChangePayTypeView has to run before the card row can be used.
        mChangePayTypeOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mChangePayTypeView == null) {
                    throw new IllegalArgumentException("@APayFloat: initialize must be called before!");
                }
                // 先从原父布局中移除，再放入对话框
                ViewParent parent = mChangePayTypeView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mChangePayTypeView);
                }
                mChangePayTypeDialog = new PayDialog(mContainerAct);
                mChangePayTypeDialog.initialize(mOrientation);
                mChangePayTypeDialog.setCanceledOnTouchOutside(false);
                mChangePayTypeDialog.setTitleWithBack("选择付款方式", true, false);
                mChangePayTypeDialog.setContentViewSized(mChangePayTypeView,
                        DeviceUtils.dpToPx(mContainerAct, 320), LayoutParams.WRAP_CONTENT);
                mChangePayTypeDialog.setContainerDrawable(mResLoader.loadDrawable(-1073741636));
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
     * Image view whose height always follows its width at 78:481, so the promotional picture keeps
     * its shape when stretched to full width.
     */
    public class QihooBiChargeTipImageView extends ImageView {

        public QihooBiChargeTipImageView(Context context) {
            super(context);
        }

        /**
         * For a width of 962 px the exact height spec is 962 * 78 / 481 = 156 px. Integer division
         * drops any remainder.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
            // 高度按 481:78 的宽高比由宽度算出
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 78 / 481, MeasureSpec.EXACTLY));
        }

    }

    /**
     * Builds the scrolling single-page form with children in this order: header, tip row, per-type
     * input box, warning box. setPayTypeTipsForAlipay is called on the new tip row here, so in
     * this layout this row's checkbox views are the ones it caches.
     */
    private View buildContent(int margin) {
        mContainerView = new LinearLayout(mContainerAct);
        mContainerView.setOrientation(LinearLayout.VERTICAL);
        mContainerView.setPadding(DeviceUtils.dpToPx(getContext(), 25), DeviceUtils.dpToPx(getContext(), 15), DeviceUtils.dpToPx(getContext(), 25), DeviceUtils.dpToPx(getContext(), 15));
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
     * Builds a hidden tip row and adds it to header. The nesting is tipsBox, then txtBox, then
     * checkbox, text and icon in that order. setPayTypeTips and setPayTypeTipsForAlipay fetch
     * these children by index, so the order must not change. hasBottomLine only adds 1 px of
     * bottom padding.
     */
    private final LinearLayout buildPayTypeTips(ViewGroup header, int margin, boolean hasBottomLine) {
        LayoutParams textParams = generateLLParams(LayoutParams.FILL_PARENT);
        LinearLayout tipsBox = new LinearLayout(mContainerAct);
        tipsBox.setLayoutParams(textParams);
        tipsBox.setBackgroundColor(Color.WHITE);
        tipsBox.setVisibility(View.GONE);
        tipsBox.setOrientation(LinearLayout.HORIZONTAL);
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
        LayoutParams checkL = generateLLParams(DeviceUtils.dpToPx(mContainerAct, 15f),
                DeviceUtils.dpToPx(mContainerAct, 15f));
        checkL.rightMargin = DeviceUtils.dpToPx(mContainerAct, 4f);
        checkL.topMargin = DeviceUtils.dpToPx(mContainerAct, 3f);
        // Hidden by default. Only setPayTypeTipsForAlipay shows it, and setPayTypeTips always
        // hides it again.
        ImageCheckBox checkbox = new ImageCheckBox(mContainerAct);
        checkbox.setChecked(false);
        checkbox.setLayoutParams(checkL);
        checkbox.setVisibility(View.GONE);
        txtBox.addView(checkbox);

        LayoutParams textL = generateLLParams(LayoutParams.WRAP_CONTENT);
        TextView tipsText = PayViewFactory.createGrayText(mContainerAct, textL);
        tipsText.setLayoutParams(textL);
        tipsText.setSingleLine();
        tipsText.setPadding(0, 0, 0, margin);
        txtBox.addView(tipsText);

        //Tips图标
        LayoutParams warnL = generateLLParams(
                DeviceUtils.dpToPx(mContainerAct, 16.0f),
                DeviceUtils.dpToPx(mContainerAct, 16.0f));
        warnL.leftMargin = DeviceUtils.dpToPx(mContainerAct, 6F);
        warnL.topMargin = DeviceUtils.dpToPx(mContainerAct, 3F);
        ImageView warning = new ImageView(mContainerAct);
        warning.setLayoutParams(warnL);
        warning.setScaleType(ImageView.ScaleType.FIT_XY);
        mResLoader.setImageStateDrawables(warning,
                1073741960,
                1073741961,
                1073741961);
        txtBox.addView(warning);
        // The icon opens the explanation popup for the current pay type, so mCurrentPayType must
        // be set by the time it is tapped.
        warning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayExplainPopup();
            }

        });
        return tipsBox;
    }

    /**
     * Builds the single-page layout from top to bottom: a scroll view that takes the spare height
     * (weight 1), the promotional picture, the pay button and the version label. The form sits in
     * mBubbleLayer, a frame inside the scroll view, so bubble tips added to that frame scroll
     * together with the fields they point at.
     */
    private void buildHorizontalLayout() {
        int margin = DeviceUtils.dpToPx(mContainerAct, 10);
        LayoutParams cL = generateLLParams(LayoutParams.FILL_PARENT);
        cL.weight = 1;

        ScrollView scrollView = new PayScrollView(mContainerAct);
        this.addView(scrollView, cL);

        mBubbleLayer = new FrameLayout(mContainerAct);
        scrollView.addView(mBubbleLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mBubbleLayer.addView(buildContent(margin));

        // Both extras are optional. Without ad_pic the picture stays empty and hidden, and without
        // ad_url a tap on it does nothing.
        final String actPicUrl = mIntent.getStringExtra("ad_pic");
        final String actUrl = mIntent.getStringExtra("ad_url");

        LayoutParams stL;
        // 0XFF01 equals 65281. That value gets a full-width view that sizes itself; any other
        // value gets a fixed 350 dp wide box.
        if (mOrientation == 0XFF01) {
            stL = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            actPicture = new QihooBiChargeTipImageView(mContainerAct);
            actPicture.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            int width = DeviceUtils.dpToPx(mContainerAct, 350f);
            // Integer math keeps the 481:78 shape: at 700 px width the height is 700 * 78 / 481 =
            // 113 px.
            int height = width * 78 / 481;
            stL = new LayoutParams(width, height);
            actPicture = new ImageView(mContainerAct);
        }
        stL.topMargin = margin;
        stL.leftMargin = margin;
        stL.rightMargin = margin;
        stL.bottomMargin = margin;
        // Hidden here. getImage or setHorizontalPayType shows it only while the current type is
        // 360bi.
        actPicture.setVisibility(View.GONE);
        actPicture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(actUrl)) {
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
                    showActDetail(actUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(actPicUrl)) {
            // 图片按地址的摘要缓存在本地
            String actPicMd5 = Md5Util.md5String(actPicUrl);
            // The cache file is named after the MD5 of the URL, so a new URL causes a download,
            // while a known URL is read from the cache directory with no network use.
            String actPicStoragePath = mContainerAct.getCacheDir() + "/" + actPicMd5;
            File actPicFile = new File(actPicStoragePath);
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
        LayoutParams bL = new LayoutParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainerAct, 45));
        bL.topMargin = margin;
        bL.leftMargin = DeviceUtils.dpToPx(mContainerAct, 25);
        bL.rightMargin = DeviceUtils.dpToPx(mContainerAct, 25);
        bL.bottomMargin = margin / 2;

        mPayBtn = new CustButton(mContainerAct);
        mPayBtn.setLayoutParams(bL);
        // The pay button's id is the ordinal of GO_PAY_ID, and this container is its click
        // listener, so tapping it runs onClick.
        mPayBtn.setId(PayDelegate.GO_PAY_ID.ordinal());
        mPayBtn.setTextColor(Color.WHITE);
        mPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 13.3f));
        mResLoader.setViewBackgroundStates(mPayBtn,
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
        verL.rightMargin = DeviceUtils.dpToPx(mContainerAct, 25);
        verL.leftMargin = margin;

        TextView versionTx = new TextView(mContainerAct);
        versionTx.setText(PayVersion.VERSION_NAME);
        versionTx.setLayoutParams(verL);
        versionTx.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        versionTx.setTextColor(0xffa9abac);
        versionTx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 10));
        this.addView(versionTx);
    }

    /**
     * Adds the bound-card row and the card detail editor to container. Both come from
     * initalizeCreditRelated, which must have run. A View can be added only once, so container
     * must have been emptied first; setHorizontalPayType does this through clearValolatileBox.
     */
    private final void addCreditCardRelatedViews(ViewGroup container) {
        container.addView(creditLayout);
        container.addView(mPayCardDetailEditor);
        mPayCardDetailEditor.requestFocus();
        mPayCardDetailEditor.resetViewStates();
    }

    /**
     * Creates the JCARD editor on the first call and adds it again on every call. Action code
     * 65291 from the editor is handled like a pay button click on the editor's view.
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
     * Same pattern for MOBILE_CARD, with the face-value row placed above the card editor. The
     * single shared editor means a card number typed on one visit is still there on the next.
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

        LayoutParams tL = generateLLParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainerAct, 45));
        addMobileCardAmountSelector(container, tL, payType);

        LayoutParams cL = generateLLParams(LayoutParams.FILL_PARENT);
        container.addView(mMobileCardEditor, cL);
        mMobileCardEditor.requestFocus();
    }

    /**
     * Creates the bound-card chooser once, gives it the current card list and binds its selection
     * listener again. It reads mPopupCreditLister, so refreshCreditCardInfo must have run first.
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
                // In the tabbed layout mTypeTipsBox may point at another page, so the
                // BANK_QUICKPAY page's tip row is looked up again before any tip is written.
                if (mOrientation == 0xFF01) {
                    mTypeTipsBox = getPayTypeContentLayout("BANK_QUICKPAY");
                    mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
                }
                switch (resultCode) {
                    case 65295:

                        // Only an Integer in params[0] sets the index. A value of -1 means nothing
                        // was picked, so only the dialog is closed.
                        int checkedIndex = Integer.MAX_VALUE;
                        if (params != null && params.length > 0 && params[0] instanceof Integer) {
                            checkedIndex = ((Integer) params[0]).intValue();
                        }
                        if (checkedIndex != -1) {
                            mBindedCreditCard = mPopupCreditLister.get(checkedIndex);
                            OrderRequestTask creditCard = mPopupCreditLister.get(checkedIndex);
                            // A card without a bind id is listed but not usable as is. The detail
                            // editor opens to collect the missing fields, and the button reads
                            // 下一步.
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
                            mPayCreditView.setImageDrawable(mResLoader.loadDrawable(BankIconHelper.getBankIconId(mBindedCreditCard.getBankCode())), DeviceUtils.dpToPx(getContext(), 16), DeviceUtils.dpToPx(getContext(), 16));
                            mPayCreditView.setText("使用" + mBindedCreditCard.getBankName() + mBindedCreditCard.getCardType());
                            // Concatenating the Spanned with ")支付" turns it into a plain String.
                            // By then fromHtml has already turned &nbsp; into a non-breaking
                            // space.
                            mLastNum.setText(Html.fromHtml("(尾号&nbsp;" + mBindedCreditCard.getCardLastNo()) + ")支付");
                        }
                        if (mChangePayTypeDialog != null) {
                            mChangePayTypeDialog.dismiss();
                        }
                        break;
                    default:
                        // Any other result code means the user wants a new card. The bound card is
                        // dropped and refreshPayCreditView(NEWCARD) shows the empty editor.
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

	/**
	 * Builds one tab page for pay type t. The nesting is ll, then a PayScrollView (weight 1), then
	 * FrameLayout fl, then ll0, which holds the tip row and mValolatileBox. getPayTypeFrameLayout,
	 * getPayTypeContentLayout and checkCouponInfo walk this tree by child index. The method also
	 * reassigns the shared fields mTypeTipsBox, mValolatileBox and actPicture.
	 */
	private View buildVerticalLayout(final PayType2 t) {
		LinearLayout ll = new LinearLayout(mContainerAct);
		ll.setOrientation(VERTICAL);
		ll.setLayoutParams(generateLLParams(-1));

		LayoutParams params = generateLLParams(-1);
		params.weight = 1;
		ScrollView sv = new PayScrollView(mContainerAct);
		sv.setBackgroundColor(0xfff4f4f4);
		sv.setLayoutParams(params);
		ll.addView(sv);

		FrameLayout fl = new FrameLayout(mContainerAct);
		fl.setBackgroundColor(0xffdddddd);

		// fl's grey background shows through this 1 px bottom padding as a line under the white
		// content.
		fl.setPadding(0, 0, 0, 1);
		sv.addView(fl, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		final int padding = DeviceUtils.dpToPx(mContainerAct, 10.0F);
		LinearLayout ll0 = new LinearLayout(mContainerAct);
		ll0.setBackgroundColor(Color.WHITE);
		ll0.setOrientation(VERTICAL);
		ll0.setPadding(padding, padding, 0, 0);
		fl.addView(ll0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		final String bankCode = t.getBankCode();
		// Every page except zfb gets the 1 px bottom padding on its tip row.
		mTypeTipsBox = buildPayTypeTips(ll0, padding, !"zfb".equalsIgnoreCase(bankCode));
		mValolatileBox = new LinearLayout(mContainerAct);
		mValolatileBox.setOrientation(LinearLayout.VERTICAL);
		ll0.addView(mValolatileBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The BANK_QUICKPAY page builds its own card views and chooser. initalizeCreditRelated
		// creates new views on each call, which this page needs because a view can have only one
		// parent.
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			initalizeCreditRelated();
			refreshCreditCardInfo();
			addChangePayTypeView();
			addCreditCardRelatedViews(mValolatileBox);

		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			// Alipay needs no extra input views
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			addMobileCardViews(mValolatileBox, t);
		} else if ("JCARD".equalsIgnoreCase(bankCode)) {
			addGameCardViews(mValolatileBox);
		}

		// The warning box goes inside the input box, so hiding the input box hides the warnings as
		// well.
		LinearLayout warringTipsBox = buildWarningTips(mValolatileBox, padding);

		// This runs after the page is built. On the first call, this zfb row's checkbox views
		// become the ones setPayTypeTipsForAlipay caches.
		if ("zfb".equalsIgnoreCase(bankCode)) {
			setPayTypeTipsForAlipay(mTypeTipsBox);
		}
		if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			setPayTypeTips(mTypeTipsBox, t.getTip());
		} else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringKey.pay_mobile_card_tips));
			setWarningMsg(warringTipsBox, t.getTip());
		}

		final String file = mIntent.getStringExtra("ad_pic");
		final String adUrl = mIntent.getStringExtra("ad_url");

		LinearLayout.LayoutParams layoutParams;
		if (mOrientation == 65281) {

			layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			actPicture = new QihooBiChargeTipImageView(mContainerAct);
			actPicture.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {

			int width = DeviceUtils.dpToPx(mContainerAct, 350.0F);
			int height = width * 78 / 481;
			layoutParams = new LinearLayout.LayoutParams(width, height);
			actPicture = new ImageView(mContainerAct);
		}
		layoutParams.topMargin = padding;
		layoutParams.leftMargin = padding;
		layoutParams.rightMargin = padding;
		layoutParams.bottomMargin = padding;
		actPicture.setVisibility(View.GONE);

		actPicture.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(adUrl)) {
					QHStatDo.event("360sdk_pay_center_360bi_act_pic_click", null);
					showActDetail(adUrl);
				}
			}
		});

		if (!TextUtils.isEmpty(file)) {
			String path = mContainerAct.getCacheDir() + "/" + Md5Util.md5String(file);
			File yuanFile = new File(path);
			if (!yuanFile.exists()) {
				getImage(file, path);
			} else {
				SdkLogger.logDebug(TAG, "act_pic is exists");
				actAddrawable = Drawable.createFromPath(path);
				actPicture.setImageDrawable(actAddrawable);
			}

		}

		// The picture is placed at the end of the input box. It stays hidden until getImage
		// finishes while the current type is 360bi.
		mValolatileBox.addView(actPicture, layoutParams);

		return ll;
	}

	/**
	 * Adds a hidden, right-aligned box to parent with two lines: a grey message and an underlined
	 * link-style line. setWarningMsg reads them as children 0 and 1, and tapping the link line
	 * opens the pay explanation.
	 */
	private final LinearLayout buildWarningTips(ViewGroup parent, int padding) {
		LayoutParams params = generateLLParams(-1);
		params.topMargin = padding;
		params.bottomMargin = padding;
		LinearLayout warningTipsBox = new LinearLayout(mContainerAct);
		warningTipsBox.setLayoutParams(params);
		warningTipsBox.setVisibility(View.GONE);
		warningTipsBox.setOrientation(VERTICAL);
		warningTipsBox.setGravity(Gravity.RIGHT);
		parent.addView(warningTipsBox);
		params = generateLLParams(-1);

		TextView msgTips = new TextView(mContainerAct);
		msgTips.setLayoutParams(params);
		msgTips.setTextColor(0xff666666);
		msgTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 15));
		msgTips.setVisibility(View.GONE);
		msgTips.setLineSpacing(DeviceUtils.dpToPx(mContainerAct, 4), 1f);
		warningTipsBox.addView(msgTips);

		params = generateLLParams();
		params.topMargin = DeviceUtils.dpToPx(mContainerAct, 4);
		final TextView violateTips = new TextView(mContainerAct);
		violateTips.getPaint().setUnderlineText(true);
		violateTips.setLayoutParams(params);

		// Blue 0xff0066cc while enabled and not pressed, grey 0xff666666 while enabled and
		// pressed.
		final ColorStateList csl = new ColorStateList(new int[][] { new int[] { android.R.attr.state_enabled, -android.R.attr.state_pressed }, new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed } }, new int[] { 0xff0066cc, 0xff666666 });
		violateTips.setTextColor(csl);
		violateTips.setGravity(Gravity.RIGHT);
		violateTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPayExplainPopup();
			}
		});
		violateTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 15));
		warningTipsBox.addView(violateTips);

		return warningTipsBox;
	}

	/**
	 * Resets the single-page form before a pay type change. It removes the balance header, empties
	 * the input box, re-enables the pay button and wipes the CVV2 field. Emptying the box is what
	 * lets the reused editors and rows be added again without a parent conflict.
	 */
	private final void clearValolatileBox() {
		if (mContainerView != null) {
			mContainerView.removeView(mHeaderBalanceView);
		}
		if (mValolatileBox != null) {
			mValolatileBox.removeAllViews();
		}
		mPayBtn.setEnabled(true);
		if (mPayCardDetailEditor != null) {
			mPayCardDetailEditor.setValue(PayCardDetailInputor.ID_CVV2, "");
		}
	}

	/**
	 * Creates a recharge order before paying, and returns at once while an order request is still
	 * pending. On result 65313 the order id goes into app_order_id and the payment continues
	 * through goPayDelegate, which skips goPay's network and auto-debit steps. Any other result is
	 * reported as FAILURE. mCreateOrder is cleared in both cases, so a later call can try again.
	 */
	private void createQCoinOrder(final String... others) {
		if (mCreateOrder != null) {
			return;
		}
		mCreateOrder = new RechargeQcoinOrderTask(mContainerAct, mIntent);
		mCreateOrder.setResultListener(new ViewActionListener() {

			@Override
			public void doAction(int action, View view, Object... params) {
				if (action == 65313) {
					isGetOrder = true;
					final String order_id = (String) params[0];
					mIntent.putExtra("app_order_id", order_id);
					goPayDelegate(others);

					// After a recharge order the pay password counts as set: PayConfig is updated
					// and pay_pwd_switch is stored as 1, which prepare2GoPay reads on the next
					// payment.
					PayConfig.setHasMobilePwd(1);
					PrefsHelper.putInt(mContainerAct, "pay_pwd_switch", 1);
				} else {
					isGetOrder = false;
					handlePayResponse(PayCode.FAILURE, null, "获取订单失败");
				}
				mCreateOrder = null;
			}
		});
		mCreateOrder.createOrder();
	}

	private void doQueryCouponsAndQihooCoinsPreStartPay(Activity activity, Intent intent, CouponListCallback listener) {
		PayUtilsHelper.loadCouponsThenPay(activity, intent, listener);
	}

	/**
	 * Downloads url to savePath on DeviceUtils.threadPool. onPostExecute ignores the returned
	 * string and reloads the drawable from savePath. The picture is made visible only if the
	 * current type is 360bi when the download finishes.
	 */
	private void getImage(String url, final String savePath) {
		if (!TextUtils.isEmpty(url)) {
			SdkLogger.logDebug(TAG, "ad picture Path: ", savePath);
			new AsyncTask<String, Void, String>() {

				@Override
				protected String doInBackground(String... params) {
					String imageUrl = DeviceUtils.getParam(0, params);
					String path = DeviceUtils.getParam(1, params);
					if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(path)) {
						return OkHttpExecuter.downloadToPath(imageUrl, path);
					}
					return "Url or savePath is null";
				}

				@Override
				protected void onPostExecute(String result) {
					SdkLogger.logDebug(TAG, "下载图片完成");
					actAddrawable = Drawable.createFromPath(savePath);
					actPicture.setImageDrawable(actAddrawable);
					if ("360bi".equalsIgnoreCase(mCurrentPayType.getBankCode())) {
						actPicture.setVisibility(View.VISIBLE);
					}
				}
			}.executeOnExecutor(DeviceUtils.threadPool, new String[] { url, savePath });
		}
	}

	/**
	 * Adds auto-debit extras only when auto-debit is chosen, and marks the container as signing.
	 * is_sign_pay is 1 when goPay stored a non-empty sign_url and 0 otherwise. The parameter hides
	 * the field of the same name; goPayDelegate passes the field itself and gets the same object
	 * back.
	 */
	private Intent getPayIntent(Intent mIntent) {
		if (isAliPayDaiKouChoosed) {
			setSigning(true);
			mIntent.putExtra("daikou_is_choosed", isAliPayDaiKouChoosed);
			if (TextUtils.isEmpty(mIntent.getStringExtra("sign_url"))) {
				mIntent.putExtra("is_sign_pay", "0");
			} else {
				mIntent.putExtra("is_sign_pay", "1");
			}
		}
		return mIntent;
	}

	/**
	 * Collects the request data for the current pay type, as a positional String array or as
	 * extras on mIntent. setCurrentPayType runs first, so when coupon plus 360bi cover the amount
	 * the type switches to 360bi before the bank code is read. Only BANK_QUICKPAY, MOBILE_CARD and
	 * JCARD return an array; every other type returns null and relies on the extras.
	 */
	private final String[] getPayParams(final String... others) {
		String[] params = null;
		setCurrentPayType();
		final String bankCode = getBankCode();

		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
			// A do_pay_confirm request needs only the cached order id, the SMS code if a verify
			// box exists, and the password field. Slot 3 stays null.
			if ("do_pay_confirm".equalsIgnoreCase(DeviceUtils.getParam(0, others))) {
				params = new String[4];
				params[0] = mCachePayOrderId;
				if (mSmsVerifyBox != null) {
					params[1] = mSmsVerifyBox.getVerify();
				}
				params[2] = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_FAKE_PWD);
			} else {
				// Slots this method fills: 0 card number, 1 bank code, 4 mobile, 5 amount, 9 card
				// type, 10 pay param, 12 bind flag, 13 and 14 coupon, 15 and 16 the 360bi amount
				// and token. For a new card the editor's putPayValues fills the card slots
				// instead.
				params = new String[17];
				if (isBindCard()) {
					params[0] = mBindedCreditCard.getCardNumber();
					params[1] = mBindedCreditCard.getBankCode();
					params[4] = mBindedCreditCard.getMobile();
					params[9] = mBindedCreditCard.getCardType();
					params[10] = mBindedCreditCard.getPayParam();
					mIsBindCreditCard = true;
				} else {
					mPayCardDetailEditor.putPayValues(params);
					mIsBindCreditCard = false;
				}
				// A coupon is attached only when the type allows coupons and the amount reaches
				// the limit. With a limit of 1000, amount 1000 qualifies and 999 does not.
				if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
					params[13] = mCouponId;
					params[14] = mCouponAmount;
				}
				if (getIsUseQcoin() && get360GoldsCheck()) {
					mIntent.putExtra("use_qihoobi", get360GoldsCheck());
					params[15] = String.valueOf(get360GoldsCheckAmount());
					params[16] = payToken;
				}
				params[5] = String.valueOf(getAmount());
				params[12] = mPayCardDetailEditor.getIsBindBankCard();
			}

			if (mIsBindCreditCard) {
				QHStatDo.event("360sdk_bank_card_binded_card_pay_click", null);
				StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_click");
			} else {
				//event新卡支付点击
				QHStatDo.event("360sdk_bank_card_new_card_pay_click", null);
				StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_click");
			}

		} else if ("zfb".equalsIgnoreCase(bankCode)) {
			//event支付宝点击
			QHStatDo.event("360sdk_alipay_pay_click", null);
			StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_click");

			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));

			if (!isAliPayDaiKouChoosed) {
				mIntent.putExtra("bank_code", "MOBILE_ZFB");
			} else {
				mIntent.putExtra("bank_code", "ZFB_DAIKOU");
			}

			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
			if (getIsUseQcoin() && get360GoldsCheck()) {
				mIntent.putExtra("use_qihoobi", get360GoldsCheck());
				mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
				mIntent.putExtra("pay_token", payToken);
			}
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
			//event微信点击
			QHStatDo.event("360sdk_weixin_pay_click", null);
			StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_click");
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("bank_code", "MOBILE_WEIXIN");
			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
			if (getIsUseQcoin() && get360GoldsCheck()) {
				mIntent.putExtra("use_qihoobi", get360GoldsCheck());
				mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
				mIntent.putExtra("pay_token", payToken);
			}
		} else if ("JCARD".equalsIgnoreCase(bankCode) || "MOBILE_CARD".equalsIgnoreCase(bankCode)) {
			// The face value is the label picked in the grid, or the type's default money if none
			// was picked. Only MOBILE_CARD sends it, as slot 2; JCARD leaves slot 2 null.
			String value = mMobileCardValueGrid != null && !TextUtils.isEmpty(mMobileCardValueGrid.getSelectedLebelValue()) ? mMobileCardValueGrid.getSelectedLebelValue() : "" + mCurrentPayType.getDefaultMoney();

			StatReporter.reportEvent(mContainerAct, "360sdk_pay_mobilecard_click");
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("bank_code", bankCode);
			params = new String[3];
			if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
				// Spaces the user typed in the card number and password are removed before
				// sending.
				params[0] = mMobileCardEditor.getValue(PayCardInfoInputor.ID_CARD).replace(" ", "");
				params[1] = mMobileCardEditor.getValue(PayCardInfoInputor.ID_PWD).replace(" ", "");
				params[2] = value;
			} else {
				params[0] = mGameCardEditor.getValue(PayCardInfoInputor.ID_CARD).replace(" ", "");
				params[1] = mGameCardEditor.getValue(PayCardInfoInputor.ID_PWD).replace(" ", "");

			}
		} else if ("360bi".equalsIgnoreCase(bankCode)) {
			QHStatDo.event("360sdk_360bi_pay_click", null);
			mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			mIntent.putExtra("qihoo_amount", String.valueOf(get360GoldsCheckAmount()));
			mIntent.putExtra("pay_token", payToken);
			if (getIsUseCoupon() && getAmount() >= getCouponLimit()) {
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
			}
		}
		if (QhSdkToggle.getInstance().isLog() && params != null) {
			// card numbers, passwords and verify codes are masked
			for (int i = 0; i < params.length; i++) {
				SdkLogger.logDebug(TAG, "params[",i,"]= ",params[i] == null ? "null" : "***");
			}
		}
		// The amount is saved for statistics on every call, for any type.
		StatParams.saveAmount(mContainerAct.getApplicationContext(), Long.valueOf(getAmount()));
		return params;
	}

	/**
	 * Returns ll0 of the page for mode. Its child 0 is the tip row and its child 1 the input box.
	 */
	private LinearLayout getPayTypeContentLayout(String mode) {
		return (LinearLayout) getPayTypeFrameLayout(mode).getChildAt(0);
	}

	/**
	 * Goes from page to scroll view to frame by child index, matching buildVerticalLayout. It only
	 * works in the tabbed layout, and bankCode must have a tab: a missing map entry unboxes null
	 * and throws NullPointerException.
	 */
	private FrameLayout getPayTypeFrameLayout(final String bankCode) {
		final FrameLayout fl = (FrameLayout) ((ScrollView) ((LinearLayout) mVerticalViewPager.getContent(mPayTypeIndexMap.get(bankCode)).pageView).getChildAt(0)).getChildAt(0);
		return fl;
	}

	/**
	 * Last step before the network request. It reports auto-debit start statistics, builds the
	 * params (which can switch the pay type), adds the auto-debit extras and hands everything to
	 * OrderComparator.delegatePay. Progress callbacks show or hide the shared loading dialog. The
	 * result callbacks store mPayResult when one is given and pass the code to handlePayResponse.
	 */
	private void goPayDelegate(final String... forceParam) {
		String userId = mIntent.getStringExtra("qihoo_user_id");
		// The signed state is read from per-user prefs on every call, because the sign status
		// check may have stored it since the last payment.
		isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
				"IsSignAliPayDaiKou" + userId, false);
		if (isAliPayExist && isAliPayDaiKouExist && isAliPayDaiKouChoosed) {
			if (isSignAliPayDaiKou) {
				StatReporter.reportEvent(mContainerAct,
						"360sdk_pay_alipay_daikou_sign_start");
			} else {
				StatReporter.reportEvent(mContainerAct,
						"360sdk_pay_alipay_daikou_unsign_start");
			}
		}
		
		final String[] payParams = getPayParams(forceParam);
		mIntent = getPayIntent(mIntent);

		OrderComparator.INSTANCE.delegatePay(this, mContainerAct, mIntent, mCurrentPayType, payParams, new OrderComparator.PayCallback() {

            @Override
            public void onOrderResult(String orderId, boolean isHideProgress,
                    String extraMessage) {
                if (isHideProgress) {
                    LoadingDialogManager.INSTANCE.dismiss();
                } else {
                    LoadingDialogManager.INSTANCE.show(
                            mContainerAct, extraMessage);
                }
                // An order result enables checkAliSignStatusPreCheckOrder and records the order id
                // that check will query.
                isZhiFuBaoDaiKouPayNotify = true;
                mOrderId = orderId;
            }

            @Override
            public void onPayStart() {
                LoadingDialogManager.INSTANCE.show(
                        mContainerAct, StringResources.getString(
                                StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onProgressChanged(boolean isHideProgress,
                    String extraMessage) {
                if (isHideProgress) {
                    LoadingDialogManager.INSTANCE.dismiss();
                } else {
                    LoadingDialogManager.INSTANCE.show(
                            mContainerAct, extraMessage);
                }
            }

            @Override
            public void onPayFailure(final OrderComparator.PayCode arg0, final String arg1, final String arg2) {
                LoadingDialogManager.INSTANCE.dismiss();
                handlePayResponse(arg0, arg1, arg2);
            }

            @Override
            public void onPayResult(final OrderComparator.PayCode arg0, final String arg1, final String arg2,
                    PayStatusTask.PayStatusResult payResult) {
                LoadingDialogManager.INSTANCE.dismiss();
                // Stored before handlePayResponse runs, because a non-null result lets SUCCESS be
                // reported directly instead of querying the order again.
                mPayResult = payResult;
                handlePayResponse(arg0, arg1, arg2);
            }
        }, forceParam);
	}

	/**
	 * Creates the bound-card row (icon with bank name, tail number, arrow) inside creditLayout,
	 * and a hidden card detail editor, then connects the editor's callbacks. Tapping the row opens
	 * the card chooser. A second call replaces all these fields with new views.
	 */
	private final void initalizeCreditRelated() {
		int margin = DeviceUtils.dpToPx(mContainerAct, 10.0F);

		LinearLayout.LayoutParams layoutHeader = generateLLParams(LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams layoutCredit = generateLLParams(LayoutParams.FILL_PARENT, DeviceUtils.dpToPx(mContainerAct, 45.0F));

		LinearLayout finallyNeedView = new LinearLayout(mContainerAct);
		finallyNeedView.setLayoutParams(layoutCredit);
		mResLoader.setViewBackgroundColorStates(finallyNeedView, Color.WHITE, 0xffcccccc, 0xffcccccc);
		finallyNeedView.setOrientation(HORIZONTAL);
		finallyNeedView.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams layoutCreditLb = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPayCreditView = new PayImgTextView(mContainerAct);
		mPayCreditView.setLayoutParams(layoutCreditLb);
		mPayCreditView.initialize(1);
		mPayCreditView.setTextColor(0xff333333);
		mPayCreditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 16.0F));
		mPayCreditView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mPayCreditView.setSingleLine();
		
		// Weight 1 lets the tail number take the spare width, which pushes the arrow to the right
		// edge.
		LinearLayout.LayoutParams layoutCreditV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		mLastNum = new TextView(mContainerAct);
		mLastNum.setLayoutParams(layoutCreditV);
		mLastNum.setSingleLine();
		mLastNum.setGravity(Gravity.CENTER_VERTICAL);
		mLastNum.setTextColor(0xff666666);
		mLastNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 14.0F));

		LinearLayout.LayoutParams bandCardMark = generateLLParams(
				DeviceUtils.dpToPx(mContainerAct, 40.0F), LayoutParams.FILL_PARENT);
		RelativeLayout arrowParent = new RelativeLayout(mContainerAct);
		arrowParent.setLayoutParams(bandCardMark);
		RelativeLayout.LayoutParams rlpArrow = new RelativeLayout.LayoutParams(
				DeviceUtils.dpToPx(mContainerAct, 9.0F), DeviceUtils.dpToPx(mContainerAct, 15.0F));
		rlpArrow.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ImageView arrowView = new ImageView(mContainerAct);
		arrowView.setLayoutParams(rlpArrow);
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.setImageStateDrawables(arrowView, 1073742126, 1073742127, 1073742127);
		arrowParent.addView(arrowView);

		finallyNeedView.addView(mPayCreditView);
		finallyNeedView.addView(mLastNum);
		finallyNeedView.addView(arrowParent);
		finallyNeedView.setOnClickListener(mChangePayTypeOnClick);
		
		creditLayout = new LinearLayout(mContainerAct);
		LinearLayout.LayoutParams boundBLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, WRAP_CONTENT);
		// 65282: landscape orientation
		if(mOrientation == 65282) {
			// With creditLayout's grey background behind the white row, 1 px of padding draws a
			// border: on three sides in landscape, as a bottom line otherwise.
			creditLayout.setPadding(1, 1, 1, 0);
			finallyNeedView.setPadding(DeviceUtils.dpToPx(mContainerAct, 12.0F), 0, 0, 0);
		} else {
			creditLayout.setPadding(0, 0, 0, 1);
		}
		creditLayout.setLayoutParams(boundBLp);
		creditLayout.setBackgroundColor(0xffcccccc);
		creditLayout.addView(finallyNeedView);

		LinearLayout.LayoutParams layoutInput = generateLLParams(LayoutParams.FILL_PARENT);
		mPayCardDetailEditor = new PayCardDetailInputor(mContainerAct);
		mPayCardDetailEditor.initialize(mOrientation);
		mPayCardDetailEditor.setVisibility(View.GONE);
		mPayCardDetailEditor.setLayoutParams(layoutInput);
		mPayCardDetailEditor.bindPaysBtnListener(new ViewActionListener() {

			@Override
			public void doAction(int cmdCode, View owner, Object... params) {
				switch (cmdCode) {
				// 65291 from the editor is handled like a pay button click on the editor's view.
				case 65291:
					onClick(owner);
					break;
				// 65303 shows the failure dialog, whose button ends the activity.
				case 65303:
					showFailueDialog("access token\u4e0d\u53ef\u7528", null);
					break;
				// 65298 carries a success flag. When it is true and the editor has a checked card,
				// that card goes first in the reloaded list, is selected in the chooser and shown
				// in the row, and the button switches to the next step.
				case 65298:
					Boolean isSuc = DeviceUtils.getArg(0, params, Boolean.class);
					OrderRequestTask task = mPayCardDetailEditor.getCheckedCard();
					if(isSuc != null && isSuc && task != null) {
						refreshCreditCardInfo();
						creditLayout.setVisibility(View.VISIBLE);
						mPopupCreditLister.add(0, task);
						mChangePayTypeView.setBoundCardList(mPopupCreditLister, "\u6dfb\u52a0\u65b0\u7684\u94f6\u884c\u5361");
						mChangePayTypeView.setOnSelected(0);
						mBindedCreditCard = task;
						// refreshCreditCardInfo runs first. The label is then built from
						// mBindedCreditCard, which now holds task.
						mPayCreditView.setImageDrawable(
								mResLoader.loadDrawable(BankIconHelper.getBankIconId(mBindedCreditCard.getBankCode())),
								DeviceUtils.dpToPx(getContext(), 16.0F),
								DeviceUtils.dpToPx(getContext(), 16.0F));
						mPayCreditView.setText(mBindedCreditCard.getBankName() + mBindedCreditCard.getCardTypeName());
						// "&nbsp;" keeps the tail-number label on one line with the digits.
						// Appending ")" turns the Spanned result into plain text.
						mLastNum.setText(Html.fromHtml("(\u5c3e\u53f7&nbsp;" + mBindedCreditCard.getCardLastNo()) + ")");
						mPayBtn.setText("\u4e0b\u4e00\u6b65");
						if(mOrientation == 65282) {
							creditLayout.setPadding(1, 1, 1, 0);
						} else {
							creditLayout.setPadding(0, 0, 0, 1);
						}
					}
					break;
				default:break;
				}
			}
		});

		mPayCardDetailEditor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.ProtocolClickListener() {
			
			@Override
			public void onProtocolTextClick() {
				// The agreement page is opened only with a network; otherwise a toast is shown.
				if (NetworkUtils.isNetworkAvailable(mContainerAct)) {
					showProtocal();
				} else {
					ToastHelper.showShortToast(mContainerAct, StringResources.getString(StringResources.StringKey.network_not_connected));
				}
			}
			
			@Override
			public void onProtocolIconClick() {
				showBindBankCardExplainPopup();
			}
			
			@Override
			public void onPhoneHelpClick() {
				showBindBankPhoneNoPopup();
			}
		});
	}

	/**
	 * Builds the tabbed layout: header, divider, pager (weight 1), pay button and version label.
	 * One page is added for each vertical pay type, and each bank code is mapped to its page
	 * index; if a bank code repeats, the later index wins. AddContentDone is called only after all
	 * pages are added.
	 */
	private void initalizeViewPager() {

		setBackgroundColor(0xfff4f4f4);
		
		LinearLayout.LayoutParams layoutHeader = generateLLParams(
				LayoutParams.FILL_PARENT, WRAP_CONTENT);
		
		int margin = DeviceUtils.dpToPx(mContainerAct, 10.0F);
		mHeaderView = buildHeader(margin);
		
		addView(mHeaderView);
		
		addView(PayViewFactory.createHorizontalDivider(mContainerAct, 1));

		mVerticalViewPager = new ViewPagerTabView(mContainerAct, 0, new ViewPagerTabView.TabSelectListener() {
			@Override
			public void onTabSelected(int position, ViewPagerTabView.TabItem item) {
				// Tab selection is passed to mPayTypeView with the tab's view. A null item or view
				// is ignored.
				if(item != null && item.tabView != null) {
					mPayTypeView.onPayTypeChanged(item.tabView);
				}
			}

			@Override
			public void onTabDeselected(int position, ViewPagerTabView.TabItem item) {
			}
		});
		layoutHeader = generateLLParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		layoutHeader.weight = 1.0f;
		mVerticalViewPager.setLayoutParams(layoutHeader);
		mVerticalViewPager.setTabHeight(DeviceUtils.dpToPx(mContainerAct, 50.0F));
		mVerticalViewPager.setSeperatorHeight(DeviceUtils.dpToPx(mContainerAct, 17.0F));

		SdkLogger.logDebug(TAG, "count\uff1a", mPayTypeView.getVerticalPayTypeItemCount());
		for (int i = 0; i < mPayTypeView.getVerticalPayTypeItemCount(); i++) {
			View tabView = mPayTypeView.getVerticalPayTypeItemView(i);
			// Each tab view must carry its PayType2 as its tag; any other tag throws
			// ClassCastException.
			PayType2 payType = (PayType2) tabView.getTag();
			ViewPagerTabView.TabItem contenItem = new ViewPagerTabView.TabItem(tabView, buildVerticalLayout(payType));
			mVerticalViewPager.AddContent(contenItem);
			mPayTypeIndexMap.put(payType.getBankCode(), i);
		}

		mVerticalViewPager.AddContentDone();

		addView(mVerticalViewPager);

		LinearLayout.LayoutParams layoutGopay = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 
				DeviceUtils.dpToPx(mContainerAct, 45.0F));
		layoutGopay.topMargin = margin;
		layoutGopay.leftMargin = DeviceUtils.dpToPx(mContainerAct, 15.0F);
		layoutGopay.rightMargin = DeviceUtils.dpToPx(mContainerAct, 15.0F);
		layoutGopay.bottomMargin = margin / 2;
		mPayBtn = new CustButton(mContainerAct);
		mPayBtn.setLayoutParams(layoutGopay);
		mPayBtn.setId(PayDelegate.GO_PAY_ID.ordinal());
		mPayBtn.setTextColor(Color.WHITE);
		mPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 13.3F));
		mResLoader.setViewBackgroundStates(mPayBtn, -1073741610, -1073741608, -1073741609);
		mPayBtn.enableSetOnClickListener();
		mPayBtn.confirmEnableSet();
		mPayBtn.setOnClickListener(this);
		addView(mPayBtn);
		
		layoutGopay = generateLLParams(LayoutParams.FILL_PARENT, WRAP_CONTENT);
		layoutGopay.rightMargin = DeviceUtils.dpToPx(mContainerAct, 15.0F);
		layoutGopay.leftMargin = margin;
		layoutGopay.topMargin = margin / 8;
		layoutGopay.bottomMargin = layoutGopay.topMargin;
		TextView payInformation = new TextView(mContainerAct);
		payInformation.setText(PayVersion.VERSION_NAME);
		payInformation.setLayoutParams(layoutGopay);
		payInformation.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		payInformation.setTextColor(0xffa9abac);
		payInformation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 10.0F));
		addView(payInformation);
	}

	/**
	 * Reads launch state that the layout builders need, so it must run before them: the
	 * orientation code, display metrics, pay types, Alipay presence and install state, and the
	 * auto-debit ceiling and server default.
	 */
	private void initialize(Activity contianer, Intent intent) {
		mIntent = intent;
		mContainerAct = contianer;
		// 65282: landscape, 65281: portrait
		mOrientation = getIsLandScape()
		        ? 65282
		        : 65281;

		mPayResultCode = -1;
		mDm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContainerAct
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(mDm);
		qiHooPayTypeList = PayTypeUtils.loadPayTypes(contianer, intent);
		aliPayDaiKouMaxMoney = initAliPayDaiKouMaxMoney(qiHooPayTypeList);
		isAliPayExist = isAliPayExist(qiHooPayTypeList);
		// Install state is checked once here. refreshAliPayAndDaiKouStatus and
		// setPayTypeTipsForAlipay rely on this value.
		isInstalledAliPay = PayHelper.isPackageInstalled(mContainerAct,
				"com.eg.android.AlipayGphone");
		if (isAliPayExist) {
			isAliPayDaiKouExist = isAliPayDaiKouExist(qiHooPayTypeList);
			if (isAliPayDaiKouExist) {
				no_pwd_pay_array = PrefsHelper.getStringFromFile(mContainerAct,
						"no_pwd_pay_array", "", "Pay_config");
				// The server default is read only when both Alipay and auto-debit types exist;
				// otherwise it stays false.
				isAliPayDaiKouChoosedByServer = isCheckedByServerForAliPayDaikou(no_pwd_pay_array);
			}
		}
	}
	
	/**
	 * Case-insensitive match on ZFB_DAIKOU. The first match returns true, and an empty list gives
	 * false.
	 */
	private boolean isAliPayDaiKouExist(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			if(p.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")){
				return true;
			}
		}
		return false;
	}

	private boolean isAliPayExist(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			if (p.getBankCode().equalsIgnoreCase("zfb")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Integer division by 100: 20000 gives 200 and 6050 gives 60. Without a ZFB_DAIKOU type the
	 * ceiling is 60.
	 */
	private int initAliPayDaiKouMaxMoney(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			if (p.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
				return p.getMaxMoney() /100;
			}
		}
		return 60;
	}
	
	/**
	 * Bound means a card is selected and it has a non-empty bind id.
	 */
	private boolean isBindCard() {
		return mBindedCreditCard != null && !TextUtils.isEmpty(mBindedCreditCard.getBindId());
	}

	/**
	 * True only when the first element of the JSON array is the string ZFB_DAIKOU, ignoring case.
	 * ["ZFB_DAIKOU","zfb"] gives true and ["zfb","ZFB_DAIKOU"] gives false. Empty input, invalid
	 * JSON and an empty array (where get(0) throws JSONException) all give false.
	 */
	private boolean isCheckedByServerForAliPayDaikou(String arrayStr) {
		SdkLogger.logDebug(TAG, "\u4e91\u63a7\u901a\u9053arrayStr=" + arrayStr);
		if (TextUtils.isEmpty(arrayStr)) {
			return false;
		}
		try {
			JSONArray jsArray = new JSONArray(arrayStr);
			String daikouString = (String) jsArray.get(0);
			SdkLogger.logDebug(TAG, "\u4e91\u63a7\u901a\u9053info=" + daikouString);
			return daikouString.equalsIgnoreCase("ZFB_DAIKOU");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
    /**
     * Latest amount from currentPayAmountChanged, updated only while zfb is selected. It stays 0
     * until then, which keeps the auto-debit handlers and tips from being set up.
     */
    private double mPayAmount;


    /**
     * Decides whether a pay password step is needed. That only matters when a bound card or 360bi
     * is used; otherwise the payment starts at once. The branches read pay_pwd_switch (0, 1 or 2)
     * and qcoin_pwd_switch from prefs, and a pay_pwd_switch outside 0 to 2 that reaches the last
     * branch does nothing. The limit values are only logged.
     */
    private void prepare2GoPay() {
        int isSetPwd = PrefsHelper.getInt(mContainerAct, "pay_pwd_switch");
        int isSetQCoinPwd = PrefsHelper.getInt(mContainerAct, "qcoin_pwd_switch");
        boolean isSetLimit = PrefsHelper.getBoolean(mContainerAct, "pay_pwd_limit_switch");
        long l = PrefsHelper.getLong(mContainerAct, "pay_pwd_limit");
        long limit = l == 0 ? PayConfig.getCreditVerifyAmount() : l;
        SdkLogger.logDebug("PayFloatContent", "isSetPwd:" + isSetPwd
                + ";isSetLimit" + isSetLimit
                + ";isSetQCoinPwd" + isSetQCoinPwd
                + ";limit:" + limit
                + ";getAmount:" + getAmount());
        if (isBindCard() || get360GoldsCheck()) {
            if (!PayConfig.isMobilePwdOn()) { // 支付密码功能未开启
                goPay("do_pay_order");
            }
            // 1. 未设置支付密码，且不检查360币
            else if (isSetPwd == 0 && !get360GoldsCheck()) {
                goPay("do_pay_order");
            } else {
                long couponAmount = 0;
                // The coupon counts only if it is set, the amount reaches its limit, and this is
                // not a recharge.
                if (!TextUtils.isEmpty(mCouponAmount) && (this.getAmount() >= getCouponLimit())
                        && !getIsRecharge()) { // 充值不使用优惠券
                    couponAmount = Long.valueOf(mCouponAmount);
                }

                // 2. 金额不超过优惠券金额
                if (!(this.getAmount() > couponAmount
                        || PayUtilsHelper.isInvalidAmount(getAmount()))) {
                    goPay(
                            "do_pay_order");
                }
                // 3. 未设置支付密码，360币密码开启，且金额不超过360币限额：改用360币支付
                else if (PayConfig.isMobilePwdOn() && (PrefsHelper.getInt(mContainerAct, "pay_pwd_switch") == 0 && PrefsHelper.getInt(mContainerAct, "qcoin_pwd_switch") == 1 && (get360GoldsCheck() && get360GoldsCheckAmount() > 0)
                && (this.getAmount() <= get360GoldsCheckAmount()))) {
                    // A bare PayType2 with bank code 360bi replaces the current type for this
                    // payment only; the selected tab does not change.
                    mCurrentPayType = new PayType2();
                    mCurrentPayType.setBankCode("360bi");
                    goPay("do_pay_order");
                } else {
                    // 4. 未设置支付密码，需检查360币：先进入设置支付密码界面
                    if (isSetPwd == 0 && (get360GoldsCheck() && get360GoldsCheckAmount() > 0)) {
                        SetPayPassword setPayPwd = new SetPayPassword(mContainerAct);
                        setPayPwd.setListener(new ViewActionListener() {
                            @Override
                            public void doAction(int actionCode, View view,
                                    Object... objects) {
                                if (PayConfig.getHasMobilePwd() == 1) { // 1 表示已设置密码
                                    mPaysActionListener.doAction(65316, null, "");
                                } else {
                                    // Without a password the payment cannot continue, so result -1
                                    // is reported and the activity closes.
                                    mPayResultCode = -1;
                                    setResult();
                                    mContainerAct.finish();
                                }
                            }
                        });
                        setPayPwd.setPayPassword(false);
                    }
                    // 5. 已设置支付密码，非银行卡快捷支付且不检查360币
                    else if (!"BANK_QUICKPAY".equalsIgnoreCase(mCurrentPayType.getBankCode())
                            && isSetPwd == 1
                            && !(get360GoldsCheck())) {
                        goPay("do_pay_order");
                    } else {
                        // 6. 输入支付密码
                        if (isSetPwd == 1) {
                            // 65316 hands the password step to the host listener, and
                            // verifyPwdIsRight later receives its outcome.
                            mPaysActionListener.doAction(65316, null, "");
                        }
                        // 7. 查询支付密码状态
                        else if (isSetPwd == 2) {
                            // State 2 is unknown locally, so queryMobilePwd asks the server and
                            // calls prepare2GoPay again on success.
                            queryMobilePwd();
                        }
                    }
                }
            }
        } else {
            goPay("do_pay_order");
        }
    }

    /**
     * Queries the pay password state for qihoo_user_id on the thread pool while a loading dialog
     * shows. On success it runs prepare2GoPay again. On failure it only closes the dialog and
     * leaves the pay button as it was.
     */
    private void queryMobilePwd() {
        boolean isSetLimit = PrefsHelper.getBoolean(mContainerAct, "pay_pwd_limit_switch");
        long l = PrefsHelper.getLong(mContainerAct, "pay_pwd_limit");
        long limit = l == 0 ? PayConfig.getCreditVerifyAmount() : l;

        String qid = mIntent.getStringExtra("qihoo_user_id");
        LoadingDialogManager.INSTANCE.show(mContainerAct,
                "正在查询支付信息...");
        mQueryMobilePwdTask = new QueryMobilePwdTask(mContainerAct, new ResultCallback<QueryMobilePwdTask.MobilePwdResult>() {
            @Override
            public void onResponse(int errorCode, String has_status, QueryMobilePwdTask.MobilePwdResult data) {
                LoadingDialogManager.INSTANCE.dismiss();
                if (data != null && data.isSuccess()) {
                    prepare2GoPay();
                }
                mQueryMobilePwdTask = null;
            }
        });
        mQueryMobilePwdTask.executeOnExecutor(DeviceUtils.threadPool, qid);
    }

    /**
     * Queries the order with retries and converts the result code: 0 becomes SUCCESS, 1 FAILURE, 2
     * ONGOING, any other value LOCERROR. The result is stored in mPayResult before
     * handlePayResponse, so a SUCCESS with a result is reported instead of queried again. For
     * ZFB_DAIKOU the end of the auto-debit payment is also reported.
     */
    private void queryOrderStatus(final String orderId) {
        LoadingDialogManager.INSTANCE.show(mContainerAct,
                "正在查询支付结果...");
        String qid = CookieUtils.getQid(mContainerAct);
        String token = mIntent.getStringExtra("access_token");
        AliPayQuickOrderTask.queryCardsWithRetry(mContainerAct, qid, orderId, token,
                new AliPayQuickOrderTask.BindStatusCallback() {

                    @Override
                    public void onResult(int resultCode, String resultMsg,
                            PayStatusTask.PayStatusResult result) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        OrderComparator.PayCode payCode = resultCode == 1 ? OrderComparator.PayCode.FAILURE : (resultCode == 0 ? OrderComparator.PayCode.SUCCESS
                                : (resultCode == 2 ? OrderComparator.PayCode.ONGOING : OrderComparator.PayCode.LOCERROR));

                        mPayResult = result;

                        SdkLogger.logDebug(TAG, "轮询结果resultCode=" + resultCode);
                        SdkLogger.logDebug(TAG, "轮询结果resultMsg=" + resultMsg);
                        SdkLogger.logDebug(TAG, "轮询结果result=" + result);

                        handlePayResponse(payCode, orderId, resultMsg);

                        SdkLogger.logVerbose("jw", "result code:" + resultCode + ",msg:" + resultMsg + ",result:" + result);
                        // 支付宝代扣：上报支付结束的结果
                        if ("ZFB_DAIKOU".equals(mCurrentPayType.getBankCode())) {
                            if (payCode == OrderComparator.PayCode.SUCCESS) {
                                ThrottledClickListener.report(mContainerAct, true, "pay_daikou_end_succ", true, true, null);
                            } else {
                                ThrottledClickListener.report(mContainerAct, true, "pay_daikou_end_fail", true, false, resultMsg);
                            }
                        }
                    }
                });
    }

    /**
     * Rebuilds mPopupCreditLister from AliPayQuickOrderTask's cards, keeping only bound ones in
     * their original order, and selects the first as mBindedCreditCard (null when none remain).
     * The list object is cleared and refilled, not replaced.
     */
    private final void refreshCreditCardInfo() {
        ArrayList<OrderRequestTask> list = AliPayQuickOrderTask.getBindCards();
        if (null == mPopupCreditLister) {
            mPopupCreditLister = new ArrayList<OrderRequestTask>();
        } else {
            mPopupCreditLister.clear();
        }

        mBindedCreditCard = null;
        for (OrderRequestTask cardInfo : list) {
            if (!cardInfo.isBound()) {
                continue;
            }
            mPopupCreditLister.add(cardInfo);
        }

        if (!mPopupCreditLister.isEmpty()) {
            mBindedCreditCard = mPopupCreditLister.get(0);
        }
    }

    /**
     * 更新当前界面的银行卡支付方式信息
     */
    private final void refreshCreditPayType() {
        // Reloads when there is no list yet, when it is empty, or when AliPayQuickOrderTask
        // flagged a change; the flag is cleared before the reload.
        if (mPopupCreditLister == null || mPopupCreditLister.isEmpty() || AliPayQuickOrderTask.needRefreshCards()) {
            AliPayQuickOrderTask.setNeedRefreshCards(false);
            refreshCreditCardInfo();
        }
        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) { // 银行卡支付
            // In the tabbed layout the BANK_QUICKPAY page's tip row is looked up again, since
            // mTypeTipsBox may point at another page.
            if (mOrientation == 65281) {
                mTypeTipsBox = getPayTypeContentLayout("BANK_QUICKPAY");
                mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
            }
            refreshPayCreditView("");
            if (null != mChangePayTypeView) {
                mChangePayTypeView.setBoundCardList(mPopupCreditLister, "");
            }
        }
    }

    /**
     * Shows either the bound card or the empty detail editor. An empty selectedBankId means the
     * default card, and NEWCARD means the user asked for a new card. It needs creditLayout,
     * mPayCreditView and mPayCardDetailEditor from initalizeCreditRelated.
     */
    private void refreshPayCreditView(String selectedBankId) {
        setPayTypeTips(mTypeTipsBox, "支持工、招、建、中、农等主流银行卡");
        if (mPopupCreditLister != null && !mPopupCreditLister.isEmpty()) {
            // 未指定选择且卡信息输入框已显示时，保持当前界面
            if (TextUtils.isEmpty(selectedBankId) &&
                    (mPayCardDetailEditor != null && mPayCardDetailEditor.getVisibility() == View.VISIBLE)) {
                return;
            }
            creditLayout.setVisibility(View.VISIBLE);
            // NEWCARD shows the add-a-new-card label in the row, then falls through to show the
            // editor below.
            if (!TextUtils.isEmpty(selectedBankId) && selectedBankId.equals(ChangePayTypeView.NEWCARD)) {
                mPayCreditView.setImageDrawable(mResLoader.loadDrawable(1073742017), DeviceUtils.dpToPx(this.getContext(), 16.0F), DeviceUtils.dpToPx(getContext(), 16.0F));
                mPayCreditView.setText("添加新的银行卡");
                mLastNum.setText(" ");
                if (mOrientation == 65282) {
                    creditLayout.setPadding(1, 1, 1, 0);
                } else {
                    creditLayout.setPadding(0, 0, 0, 1);
                }
            } else {
                // 使用已绑定的第一张卡
                setPayTypeTips(mTypeTipsBox, "使用已关联的银行卡进行支付");
                mPayCardDetailEditor.setVisibility(View.GONE);
                mLastNum.setVisibility(View.VISIBLE);
                mPayCreditView.setImageDrawable(mResLoader.loadDrawable(BankIconHelper.getBankIconId(mBindedCreditCard.getBankCode())), DeviceUtils.dpToPx(this.getContext(), 16.0F), DeviceUtils.dpToPx(this.getContext(), 16.0F));
                mPayCreditView.setText(mBindedCreditCard.getBankName() + mBindedCreditCard.getCardTypeName());
                mLastNum.setText(Html.fromHtml("(尾号&nbsp;" + mBindedCreditCard.getCardLastNo()) + ")");
                // Bound card: 1 px padding on all four sides in the 65282 layout, none otherwise.
                if (mOrientation == 65282) {
                    creditLayout.setPadding(1, 1, 1, 1);
                } else {
                    creditLayout.setPadding(0, 0, 0, 0);
                }
                return;
            }
        } else {
            // 仅具有添加选项
            creditLayout.setVisibility(View.GONE);
        }
        // 输入卡片详细信息
        mPayCardDetailEditor.setVisibility(View.VISIBLE);
        mPayCardDetailEditor.addNewBankCard();
        mPayBtn.setText("下一步");
    }

    /**
     * 刷新依赖于当前支付类型的View。
     */
    private final void refreshTypeRelatedViews() {
        // Refreshes only what depends on the current type: the card list for BANK_QUICKPAY, and
        // the 360bi balance when a balance header exists.
        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
            refreshCreditPayType();
        } else if (null != mHeaderBalanceView
                && "360bi".equalsIgnoreCase(getBankCode())) {
            mHeaderBalanceView.refreshQihooBiBalance(true);
        }
    }

    private void resetSMSVerifyInterval() {
        if (null != mSmsVerifyBox) {
            mSmsVerifyBox.resetSMSVerifyInterval();
        }
    }

    /**
     * 设置支付宝代扣勾选框及其所在区域的点击监听器
     */
    private void setAliPayAndDaiKouStatusListener() {
        // Attaches click handlers to the auto-debit row and its checkbox only when both exist,
        // auto-debit is offered, 0 < mPayAmount ≤ aliPayDaiKouMaxMoney, and Alipay is installed or
        // already signed. When the constructor calls this, mPayAmount is still 0, so the handlers
        // are attached later from currentPayAmountChanged.
        if(mCheckBoxForAliPayDaiKou == null || mPayBtn == null || mCheckView == null
                || mPayAmount <= 0 || !isAliPayDaiKouExist) {
            return;
        }
        if(mPayAmount > aliPayDaiKouMaxMoney) {
            return;
        }
        if(!isInstalledAliPay && !isSignAliPayDaiKou) {
            return;
        }
        // A tap on the row flips the checkbox, reports the new state, updates the flags and button
        // text, and saves the choice for the current nickname. refreshAliPayAndDaiKouStatus later
        // prefers that saved choice over the server default.
        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!"zfb".equals(mCurrentPayType.getBankCode())) {
                    return;
                }
                if(!isAliPayDaiKouExist) {
                    return;
                }
                isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);
                if(mCheckBoxForAliPayDaiKou.isChecked()) {
                    mCheckBoxForAliPayDaiKou.setChecked(false);
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    } else {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    }
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                } else {
                    mCheckBoxForAliPayDaiKou.setChecked(true);
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("立即付款");
                    } else {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("确认开通并付款");
                    }
                }
                PayUtilsHelper.saveAliPayDaiKouFirstChecked(mContainerAct, CookieUtils.getNickname(), true);
                PayUtilsHelper.saveAliPayDaiKouChecked(mContainerAct, CookieUtils.getNickname(), mCheckBoxForAliPayDaiKou.isChecked());
            }
        });
        // Reads the checkbox state as it is when the click arrives and copies it into the flags
        // and button text. Unlike the row handler, it neither checks the bank code nor saves the
        // choice.
        mCheckBoxForAliPayDaiKou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);
                if(mCheckBoxForAliPayDaiKou.isChecked()) {
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("立即付款");
                    } else {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("确认开通并付款");
                    }
                } else {
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    } else {
                        StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    }
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                }
            }
        });
    }

    /**
     * Switches to 360bi when the type allows 360bi, the coupon does not already cover the amount,
     * and coupon plus 360bi do. Amount 1000, coupon 200 and 360bi 800 switch, since 1000 ≥ 1000;
     * with 360bi 700 the sum is 900 and the type stays.
     */
    private void setCurrentPayType() {
        // 优惠券与360币足够支付时，默认使用360币支付
        if (getIsUseQcoin()) {
            long useCoupons = 0;
            long amount = this.getAmount();
            if (!TextUtils.isEmpty(mCouponAmount) && amount - getCouponLimit() >= 0) { // 使用了优惠券支付
                useCoupons = DeviceUtils.parseAmount(mCouponAmount);
            }
            long hasBi = get360GoldsCheckAmount();
            if (useCoupons < amount && get360GoldsCheck() && ((useCoupons + hasBi) >= amount)) {
                    // The 360bi type comes from a fresh load of pay types. The last 360bi entry
                    // wins, and if there is none the current type is kept.
                    for (PayType2 type2 : PayTypeUtils.loadPayTypes(this.mContainerAct, mIntent)) {
                        if ("360bi".equalsIgnoreCase(type2.getBankCode())) {
                            mCurrentPayType = type2;
                        }
                    }
            }
        }
    }

    /**
     * Reports mPayResultCode to the host once; later calls return at once. The host activity must
     * implement ActivityCallback, otherwise the cast throws ClassCastException.
     */
    private final void setResult() {
        if (mHasNotified) {
            return;
        }
        mHasNotified = true;
        isGetOrder = false;
        ActivityCallback activityCallback = (ActivityCallback) mContainerAct;
        activityCallback.execCallback(PayHelper.getPayResultMessage(mPayResultCode));
    }

	/**
	 * Receives the coupon list that startAliPayOrWeiXinPay waits for; an empty list starts the
	 * payment at once.
	 */
	public interface CouponListCallback {
		void onCouponsLoaded(List<PayType> coupons);
	}

	/**
	 * 支付失败提示框
	 */
	private void showFailueDialog(CharSequence failueMessage,
			final PayStatusTask.PayStatusResult result) {
		// When present, the server's help text is appended after 。 so the user sees both the
		// failure and the hint.
		if (result != null && !TextUtils.isEmpty(result.getHelpText())) {
			failueMessage = failueMessage + "。" + result.getHelpText();
		}

		// A non-cancelable dialog whose only button reports the result and closes the activity. A
		// help URL switches the message to a text view with a link. If the dialog could not be
		// shown, onExceptionFinish ends the activity instead.
		final PayDialog failueDialog = new PayDialog(this.mContainerAct);
		failueDialog.initialize(mOrientation);
		failueDialog.setTitle("支付失败");

		failueDialog.setRightButton("确定", new OnClickListener() {
			public void onClick(View v) {
				APayContainer.this.setResult();
				APayContainer.this.mContainerAct.finish();
			}
		}, -1073741610, -1073741608);

		failueDialog.setCancelable(false);
		failueDialog.setCanceledOnTouchOutside(false);
		failueDialog.setBackgroundRes(-1073741636);
		View failueMessageTextView = null;
		if (result != null && !TextUtils.isEmpty(result.getHelpUrl()))
			failueMessageTextView = failueDialog.createHelpTextView(
					failueMessage, Gravity.CENTER, result.getHelpUrl());
		else {
			failueMessageTextView = failueDialog.createTextView(failueMessage,
					Gravity.CENTER);
		}

		failueDialog.setContentViewSized(failueMessageTextView,
				DeviceUtils.dpToPx(this.mContainerAct, 300.0F), LayoutParams.WRAP_CONTENT);
		failueDialog.show();
		if (failueDialog.isShowFailed())
			onExceptionFinish();
	}

	/**
	 * Prepares the Intent for a single-channel payment. 1036 reports a WeChat channel statistic
	 * and sets bank_code MOBILE_WEIXIN, and 1035 reports an Alipay statistic and sets MOBILE_ZFB.
	 * For any other code only the amount is saved.
	 */
	private final void setWeiXinOrAliParams(int functionCode) {
		if (1036 == functionCode) {
			HashMap<String, String> params = StatReporter
					.buildParamsMap(new String[] { "payType" },
							new String[] { "weiXinPay" });
			StatReporter
					.reportEvent(this.mContainerAct,
							"360sdk_pay_single_channel_weixin", params);
			this.mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.mIntent.putExtra("bank_code", "MOBILE_WEIXIN");
		}
		if (1035 == functionCode) {
			HashMap<String, String> params = StatReporter
					.buildParamsMap(new String[] { "payType" },
							new String[] { "AliPay" });
			StatReporter
					.reportEvent(this.mContainerAct,
							"360sdk_pay_single_channel_zhifubao", params);
			this.mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.mIntent.putExtra("bank_code", "MOBILE_ZFB");
		}
		StatParams.saveAmount(
				this.mContainerAct.getApplicationContext(),
				Long.valueOf(getAmount()));
	}

	/***
	 * 查看详情
	 */
	private void showActDetail(String url) {
		// Opens url in the SDK's container activity as a web page (function code 263) and keeps
		// the caller's screen_orientation flag, which defaults to true when absent.
		Intent callerIntent = this.mContainerAct.getIntent();
		boolean isLandscape = callerIntent.getBooleanExtra("screen_orientation", true);
		Intent webIntent = new Intent();
		webIntent.putExtra("screen_orientation", isLandscape);
		webIntent.putExtra("function_code", 263);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "详情介绍");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		webIntent.putExtra("is_in_sdk_call", true);
		webIntent.setClassName(this.mContainerAct,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.mContainerAct.startActivity(webIntent);
	}

	/***
	 * 显示绑定银行卡说明
	 */
	private final void showBindBankCardExplainPopup() {
		// Static explanation dialog for binding a card. It only shows text and a single dismiss
		// button.
		PayDialog explainBankCardDialog = new PayDialog(getContext());
		explainBankCardDialog.initialize(mOrientation);
		explainBankCardDialog.setBackgroundRes(-1073741636);
		explainBankCardDialog.setTitle("温馨提示");

		explainBankCardDialog.createTextContent("知道了", -300544);
		explainBankCardDialog
				.setMessageWithParams(
						"该银行卡将与您的账号和当前设备绑定，如需解绑，请到银行卡管理界面操作。",
						new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		explainBankCardDialog.show();
	}

	/**
	 * 银行预留手机号说明
	 * */
	private final void showBindBankPhoneNoPopup() {
		PayDialog explainBankCardDialog = new PayDialog(getContext());
		explainBankCardDialog.initialize(mOrientation);
		explainBankCardDialog.setBackgroundRes(-1073741636);
		explainBankCardDialog.setTitle("银行预留手机号");

		explainBankCardDialog.createTextContent("知道了", -300544);
		explainBankCardDialog.setMessageWithParams(
				"银行预留手机号是您在办理该银行卡时所填写的手机号。\n"
						+ "没有预留手机号，或手机换号、停用等情况，请联系该银行的客服。",
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		explainBankCardDialog.show();
	}

	/**
	 * 选择充值卡面值
	 * */
	private void showMobileCardAmountSelector(PayType2 mobileCard) {
		// Builds the face-value grid once, from the first mobileCard seen, with 3 columns when
		// mOrientation is 65281 and 4 otherwise. The dialog around it is built on demand and
		// always shown.
		Activity activity = this.mContainerAct;
		if (activity == null) {
			return;
		}
		if (mMobileCardValueGrid == null) {
			mMobileCardValueGrid = new PayAmountSelectorGrid(activity);
			mMobileCardValueGrid.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			String[] moneyOptions = mobileCard.getOptions();
			mMobileCardValueGrid.setUnit("元");
			int columns = mOrientation == 65281 ? 3 : 4;
			mMobileCardValueGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.OnAmountSelectedListener() {
				@Override
				public void onAmountSelected(String amount) {
					// Picking a value closes the dialog, detaches the grid by emptying its parent,
					// and drops the dialog so the next call builds a new one around the same grid.
					// The label shows the value divided by 100, so 5000 becomes 50元; a non-numeric
					// value throws NumberFormatException.
					if (mMobileCardAmountSelector != null) {
						mMobileCardAmountSelector.hide();
					}
					if (mMobileCardValueGrid != null) {
						((ViewGroup) mMobileCardValueGrid.getParent()).removeAllViews();
					}
					mMobileCardAmountSelector = null;
					if (tvCardAmountTextView != null) {
						tvCardAmountTextView.setText(Integer.parseInt(amount) / 100 + "元");
					}
				}
			});
			mMobileCardValueGrid.setDataArray(moneyOptions,
					String.valueOf(mobileCard.getDefaultMoney()), columns);
		}
		if (mMobileCardAmountSelector == null) {
			mMobileCardAmountSelector = new PayDialog(this.mContainerAct);
			// The picker dialog always uses 65281, whatever the screen.
			mMobileCardAmountSelector.initialize(65281);
			mMobileCardAmountSelector.setBackgroundRes(-1073741636);
			mMobileCardAmountSelector.setTitle("选择充值卡面值");
			mMobileCardAmountSelector.setContentPadding(
					DeviceUtils.dpToPx(this.mContainerAct, 10.0F), 0,
					DeviceUtils.dpToPx(this.mContainerAct, 10.0F), 0);
			mMobileCardAmountSelector.setCancelable(true);
			LinearLayout layout = new LinearLayout(this.mContainerAct);
			layout.addView(mMobileCardValueGrid);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			mMobileCardAmountSelector.setContentView(layout);
		}
		mMobileCardAmountSelector.show();
	}

	/**
	 * 充值说明
	 * */
	private final void showPayExplainPopup() {
		// The title is built from the current type's name, so mCurrentPayType must be set.
		PayDialog payExplainDialog = new PayDialog(this.mContainerAct);
		payExplainDialog.initialize(mOrientation);
		payExplainDialog.setBackgroundRes(-1073741636);
		payExplainDialog.setTitle(mCurrentPayType.getPayTypeName() + "充值说明");

		android.view.Display display = this.mContainerAct
				.getWindowManager().getDefaultDisplay();
		// Width is the shorter screen side. For 65281 it loses 60 dp and the box becomes square:
		// on 1080×1920 at density 3, 1080 − 180 = 900 px wide and tall. Otherwise the height wraps
		// its content.
		int width = Math.min(display.getWidth(), display.getHeight());
		int height = LayoutParams.WRAP_CONTENT;
		if (mOrientation == 65281) {
			width -= DeviceUtils.dpToPx(this.mContainerAct, 60.0F);
			height = width;
		}
		payExplainDialog.setContentView(payExplainDialog.createTextView(PayExplainUtils
				.getPayExplain(this.mContainerAct, mIntent, mCurrentPayType), Gravity.LEFT),
				new android.widget.LinearLayout.LayoutParams(width, height));
		payExplainDialog.show();
	}

	/***
	 * 显示协议
	 */
	private void showProtocal() {
		// Same container web page as showActDetail, opened on the fixed quick-pay service
		// agreement.
		Intent callerIntent = this.mContainerAct.getIntent();
		boolean isLandscape = callerIntent.getBooleanExtra("screen_orientation", true);
		Intent webIntent = new Intent();
		webIntent.putExtra("screen_orientation", isLandscape);
		webIntent.putExtra("function_code", 263);
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "《服务协议》");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
				"https://pay.example/htmlpage/quick_pay_agreement.html");
		webIntent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		webIntent.putExtra("is_in_sdk_call", true);
		webIntent.setClassName(this.mContainerAct,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.mContainerAct.startActivity(webIntent);
	}

	/**
	 * Non-cancelable password error dialog. With back2ParentActivity false the left button reads
	 * 重试 and runs repeatTask if one is given. With true it reads 取消 and ends the payment with
	 * result -1. The right button starts the forgot-password flow, which then hands the password
	 * step back to the host with 65316.
	 */
	private void showPwdErrorDialog(String errorMsg, final Runnable repeatTask,
			final boolean back2ParentActivity) {
		if (DeviceUtils.getScreenDpSize(mContainerAct)) {
			QHStatDo.event(
					"360sdk_pay_process_show_mobile_password_input_error", null);
		}
		String negativeBtn = "重试";
		if (back2ParentActivity) {
			negativeBtn = "取消";
		}
		final PayDialog errorDialog = new PayDialog(this.mContainerAct);
		errorDialog.initialize(mOrientation);
		errorDialog.setBackgroundRes(-1073741636);

		errorDialog.setLeftButton(negativeBtn, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pwdDialog != null) {
					pwdDialog.dismiss();
				}
				if (!back2ParentActivity && repeatTask != null)
					repeatTask.run();
				else {
					mPayResultCode = -1;
					APayContainer.this.setResult();
					APayContainer.this.mContainerAct.finish();
				}
			}
		}, new int[] { -1073741720, -1073741719 });

		errorDialog.setRightButton("忘记密码", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					// Without network the dialog stays open so the user can try again.
					errorDialog.setDismissOnButton(false);
					return;
				}
				if (DeviceUtils.getScreenDpSize(mContainerAct)) {
					QHStatDo.event(
							"360sdk_pay_process_show_mobile_password_input_error_forget_click",
							null);
				}

				SetPayPassword dialog = new SetPayPassword(mContainerAct);
				dialog.setListener(new ViewActionListener() {

					@Override
					public void doAction(int actionCode, View v,
							Object... params) {
						mPaysActionListener.doAction(65316, null, null, "");
					}
				});

				dialog.setPayPassword(true);

			}
		}, -1073741718, -1073741717);

		errorDialog
				.setContentViewSized(
						errorDialog.createTextView(errorMsg, Gravity.CENTER),
						DeviceUtils.dpToPx(this.mContainerAct, 300.0F), LayoutParams.WRAP_CONTENT);
		errorDialog.applyMinSize(false);
		errorDialog.setCancelable(false);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
		if (errorDialog.isShowFailed())
			onExceptionFinish();
	}

	/**
	 * 退出提示
	 * */
	final void showQuitDialog(final Runnable repeatTask) {
		// Asks whether to abandon the payment. Quitting reports the current mPayResultCode and
		// closes the activity. Continuing runs repeatTask, which callers use to reopen the step
		// that was cancelled.
		final PayDialog quitDialog = new PayDialog(this.mContainerAct);
		quitDialog.initialize(mOrientation);
		quitDialog.setLeftButton("确认退出", new View.OnClickListener() {
			public void onClick(View v) {
				APayContainer.this.setResult();
				APayContainer.this.mContainerAct.finish();
			}
		}, new int[] { -1073741720, -1073741719 });

		quitDialog.setRightButton("继续支付", new View.OnClickListener() {
			public void onClick(View v) {
				if (repeatTask != null)
					repeatTask.run();
			}
		}, -1073741718, -1073741717);

		quitDialog.setContentViewSized(
				quitDialog.createTextView("支付尚未完成，是否结束支付？", Gravity.CENTER),
				DeviceUtils.dpToPx(this.mContainerAct, 300.0F), LayoutParams.WRAP_CONTENT);
		quitDialog.applyMinSize(false);
		quitDialog.setBackgroundRes(-1073741636);
		quitDialog.setCancelable(false);
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		if (quitDialog.isShowFailed())
			onExceptionFinish();
	}

	/**
	 * 支付宝和微信支付
	 */
	private void startAliPayOrWeiXinPay(final int functionCode) {
		// Called from the constructor with function_code, and does nothing for 1025. If
		// PayUtilsHelper.isInvalidAmount is false, coupons are loaded first: with none the payment
		// starts at once, otherwise mHandler waits for onResult (request 108) to deliver the
		// chosen coupon. If that check is true, the payment starts without loading coupons.
		this.mFunctionCode = functionCode;
		if (1025 == functionCode) {
			return;
		}
		if (!PayUtilsHelper.isInvalidAmount(getAmount())) {
			LoadingDialogManager.INSTANCE.show(
					this.mContainerAct,
					StringResources
							.getString(StringResources.StringKey.pay_on_going));
			doQueryCouponsAndQihooCoinsPreStartPay(this.mContainerAct, this.mIntent, new CouponListCallback() {
						public void onCouponsLoaded(
								List<PayType> coupons) {
							if (coupons.size() == 0) {
								LoadingDialogManager.INSTANCE.dismiss();
								startPayWeixinOrAli(mFunctionCode);
							}
						}
                    });
			// Message 0 resumes the payment. onResult sends it only for function codes 1035 and
			// 1036.
			this.mHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						startPayWeixinOrAli(mFunctionCode);
					}
				}
			};
		} else {
			startPayWeixinOrAli(mFunctionCode);
		}
	}

	/**
	 * Runs a single-channel payment with no params array; all data travels as Intent extras set by
	 * setWeiXinOrAliParams. The callbacks mirror goPayDelegate's, so results again end in
	 * handlePayResponse.
	 */
	private void startPay(PayType2 payType,final int functionCode) {
		setWeiXinOrAliParams(functionCode);
		OrderComparator.INSTANCE.delegatePay(APayContainer.this,
				APayContainer.this.mContainerAct, this.mIntent, payType,
				null, new OrderComparator.PayCallback() {
					public void onOrderResult(final String orderId,
							final boolean hideProgress,
							String msg) {
						if (hideProgress) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE
									.show(APayContainer.this.mContainerAct,
											msg);
						}
						isZhiFuBaoDaiKouPayNotify = true;
						mOrderId = orderId;
					}

					public void onPayFailure(
							final OrderComparator.PayCode paramAnonymousPayCode,
							final String paramAnonymousString1,
							final String paramAnonymousString2) {
						LoadingDialogManager.INSTANCE
								.dismiss();
						handlePayResponse(paramAnonymousPayCode,
								paramAnonymousString1,paramAnonymousString2);
					}

					public void onPayResult(
							final OrderComparator.PayCode paramAnonymousPayCode,
							final String paramAnonymousString1,
							final String paramAnonymousString2,
							PayStatusTask.PayStatusResult paramAnonymousPayStatusResult) {
						LoadingDialogManager.INSTANCE
								.dismiss();
						mPayResult = paramAnonymousPayStatusResult;
						handlePayResponse(
								paramAnonymousPayCode,
								paramAnonymousString1,
								paramAnonymousString2);
					}

					public void onPayStart() {
						LoadingDialogManager.INSTANCE.show(
								APayContainer.this.mContainerAct,
								StringResources
										.getString(StringResources.StringKey.pay_on_going));
					}

					public void onProgressChanged(boolean hideProgress,
							String msg) {
						if (hideProgress) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE
									.show(APayContainer.this.mContainerAct,
											msg);
						}
					}
				});
	}

	/**
	 * Builds a fixed PayType2 for the channel instead of a loaded one: MOBILE_WEIXIN for 1036 and
	 * zfb for 1035, each with preset money options. For any other code payType stays null and is
	 * passed on as null.
	 */
	private void startPayWeixinOrAli(final int functionCode) { 
		PayType2 payType=null;
		if (1036 == functionCode) {
			String[] defaultMoneyOptions = {"500","1000","2000","5000","10000","20000","50000","100000"};
			payType=new PayType2("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0f, "360bi", defaultMoneyOptions, null, 0, 5000, 1, 1);
		}
		if (1035 == functionCode) {
			String[] defaultMoneyOptions = {"500","1000","2000","5000","10000","20000","50000","100000"};
			payType=new PayType2("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0f, "360bi", defaultMoneyOptions, null, 0, 5000, 1, 1);
		}
		startPay(payType, functionCode);
	}

	/***
	 * 验证密码
	 */
	private void verifyPassWord() {
		// Shows the password keypad for the current amount (cast to int) and checks the password
		// through VerifyMobilePwd. Failures go to handlePayResponse, where MOBILE_PAY_PWD_ERROR
		// calls this method again as the retry. Cancelling the keypad asks whether to quit, and
		// continuing opens a new keypad.
		pwdDialog = new PwdPayDialog(mContainerAct, 1);
		pwdDialog.setPayAmount((int) getAmount());
		pwdDialog.setPwdListener(new PwdPayDialog.PwdPayListener() {
			@Override
			public void onConfirm(String pass) {
				// Without network the keypad stays open.
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					return;
				}
				pwdDialog.dismiss();
				// The password travels to VerifyMobilePwd in the pay_pwd extra.
				mIntent.putExtra("pay_pwd", pass);
				final VerifyMobilePwd verify = new VerifyMobilePwd(mContainerAct);
				verify.verifyPayPassword(mIntent, new OrderComparator.PayCallback() {
					@Override
					public void onPayStart() {
						LoadingDialogManager.INSTANCE.show(mContainerAct,
								"正在验证...");
					}

					@Override
					public void onProgressChanged(boolean isMiniPayWorking,
							String tip) {
						if (isMiniPayWorking) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE.show(mContainerAct,
									tip);
						}
					}

					@Override
					public void onPayFailure(OrderComparator.PayCode paramPayCode,
							String paramString, String tip) {
						LoadingDialogManager.INSTANCE.dismiss();
						handlePayResponse(paramPayCode, paramString, tip);
					}

				});

			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onForgetPassword() {
				if (DeviceUtils.getScreenDpSize(mContainerAct)) {
					QHStatDo.event(
							"360sdk_pay_process_show_mobile_password_forget_click",
							null);
				}
				SetPayPassword dialog = new SetPayPassword(mContainerAct);
				dialog.setListener(new ViewActionListener() {

					@Override
					public void doAction(int actionCode, View v,
							Object... params) {
						// After a reset the keypad is refreshed so the new password can be
						// entered.
						pwdDialog.refreshKeyboard();
					}
				});
				dialog.setPayPassword(true);
			}
		});
		pwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				showQuitDialog(new Runnable() {
					@Override
					public void run() {
						verifyPassWord();
					}
				});

			}
		});
		// The keypad is prepared before show, so it is ready when the dialog appears.
		pwdDialog.performKeyboardClick();
		pwdDialog.show();
	}
	
	/**
	 * 增加面值布局
	 * @param container
	 * @param mobileCard
	 */
	protected void addMobileCardAmountSelector(ViewGroup container, LinearLayout.LayoutParams LParams, final PayType2 mobileCard
			) {
		
		// Adds the face-value row to container, building it on the first call: a grey frame with 1
		// px padding around a white, clickable row holding a label, the current value and an
		// arrow. Later calls move the existing row, removing it only from container, so it must
		// not be attached anywhere else. In the single-page flow clearValolatileBox empties the
		// box first.
		if(null==mCardAmountLayout) {
			// 创建手机卡面值对象
			mCardAmountLayout = new LinearLayout(mContainerAct);
			mCardAmountLayout.setLayoutParams(LParams);
			//灰色分割线
			mCardAmountLayout.setBackgroundColor(Color.LTGRAY);
			mCardAmountLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (mOrientation == 65282) {
				mCardAmountLayout.setPadding(1, 1, 1, 0);
			} else {
				mCardAmountLayout.setPadding(0, 0, 0, 1);
			}
			
			//生成layout内容
			LinearLayout contactLayout = new LinearLayout(mContainerAct);
			contactLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			contactLayout.setOrientation(LinearLayout.HORIZONTAL);
			mResLoader.setViewBackgroundColorStates(contactLayout,
					Color.WHITE, Color.LTGRAY, Color.LTGRAY);
			contactLayout.setGravity(Gravity.CENTER_VERTICAL);
			mCardAmountLayout.addView(contactLayout);
			
			contactLayout.setOnClickListener(new View.OnClickListener() { 
				
				@Override 
				public void onClick(View v) { 
					showMobileCardAmountSelector(mobileCard);
				} 
			});
			
			//名称 
			LinearLayout.LayoutParams textParameter = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			float SPACE;
			if (mOrientation == 65282) {
				SPACE = 15.0F;
				textParameter.leftMargin = DeviceUtils.dpToPx(mContainerAct, SPACE);
			}
			
			float RIGHT_SPACE = 18.0F;
			textParameter.rightMargin = DeviceUtils.dpToPx(mContainerAct, RIGHT_SPACE);
			TextView label = new TextView(mContainerAct);
			label.setTextColor(Color.BLACK);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DeviceUtils.spToPx(mContainerAct, 16.0F));
			label.setText("面值");
			label.setLayoutParams(textParameter);
			contactLayout.addView(label);
			
			//面值金额
			textParameter = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textParameter.weight = 1;
			tvCardAmountTextView = new TextView(mContainerAct);
			tvCardAmountTextView.setTextColor(0xff666666);
			tvCardAmountTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DeviceUtils.spToPx(mContainerAct, 16.0F));
			// Shows the default money divided by 100, so 5000 appears as 50元.
			tvCardAmountTextView.setText((mobileCard.getDefaultMoney() / 100) + "元");
			tvCardAmountTextView.setLayoutParams(textParameter);
			contactLayout.addView(tvCardAmountTextView);
			
			// 选择图标
			ImageView ivSelecImageView = new ImageView(mContainerAct);
			textParameter = new LinearLayout.LayoutParams(
                    DeviceUtils.dpToPx(mContainerAct, 9.0F), DeviceUtils.dpToPx(mContainerAct, 15.0F));

			SPACE = 15.0F;
			textParameter.leftMargin = DeviceUtils.dpToPx(mContainerAct, SPACE);
			textParameter.rightMargin = DeviceUtils.dpToPx(mContainerAct, SPACE);
			ivSelecImageView.setLayoutParams(textParameter);
			ivSelecImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mResLoader.setImageStateDrawables(ivSelecImageView,
					1073742126, 1073742127, 1073742127);
			contactLayout.addView(ivSelecImageView);
		} else {
			container.removeView(mCardAmountLayout);
		}
		container.addView(mCardAmountLayout);
	}

	/**
	 * A touch-down first removes any bubble tip, then the event is dispatched as usual.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			hideBubbleTips();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Amount updates matter only for zfb. They store the amount, attach the auto-debit handlers
	 * (possible only once the amount is positive), and refresh the checkbox, tips and button text.
	 */
	@Override
	public void currentPayAmountChanged(double payAmount) {
		if (!mCurrentPayType.getBankCode().equalsIgnoreCase("zfb")) {
			return;
		}
		mPayAmount = payAmount;
		SdkLogger.logDebug(TAG,"->currentPayAmountChanged:payAmount=" + payAmount);
        setAliPayAndDaiKouStatusListener();
        refreshAliPayAndDaiKouStatus(mCurrentPayType);
	}

	/**
	 * 支付宝代扣签约第一次查询，在检查订单接口前
	 */
	public void checkAliSignStatusPreCheckOrder() {
		// Runs only for zfb and only after an order result was seen. It queries the auto-debit
		// sign status for the current user and re-enables the pay button. A sign link with no
		// account means signing did not finish: the link is kept and FAILURE is reported. An
		// account with no link means signed: both per-user prefs are updated, tips refreshed and
		// the order queried. If both or neither are present nothing changes; a query error still
		// queries the order.
		if (mCurrentPayType == null) {
			return;
		}
		if (!"zfb".equalsIgnoreCase(mCurrentPayType.getBankCode())) {
			return;
		}
		if (!isZhiFuBaoDaiKouPayNotify) {
			return;
		}

		LoadingDialogManager.INSTANCE.show(mContainerAct, "正在查询签约状态...");
		ZfbdkStatusTask zfbdkStatusTask = new ZfbdkStatusTask(mContainerAct, new ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
			@Override
			public void onResponse(int localErrCode, String localErrMsg, ZfbdkStatusTask.SignStatusResult httpResp) {
				LoadingDialogManager.INSTANCE.dismiss();
				mPayBtn.setEnabled(true);
				if(httpResp == null) {
					return;
				}
				if(httpResp.getErrorCode() == 0) {
					if(!TextUtils.isEmpty(httpResp.getSignUrl()) && TextUtils.isEmpty(httpResp.getAccountId())) {
						mSignUrl = httpResp.getSignUrl();
						handlePayResponse(PayCode.FAILURE, mOrderId, "");
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_failed", StatReporter.buildSingleParam("PayFailedReason", "签约失败"));
					}else if(TextUtils.isEmpty(httpResp.getSignUrl()) && !TextUtils.isEmpty(httpResp.getAccountId())){
						PrefsHelper.putBoolean(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), true);
						PrefsHelper.putBoolean(mContainerAct, "UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), false);
						setPayTypeTipsForAlipay(mTypeTipsBox);
						queryOrderStatus(mOrderId);
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_sign_first_success");
					}
				}else { 
					//查询失败，查询订单状态
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_alipay_daikou_unsign_failed", StatReporter.buildSingleParam("PayFailedReason", "签约查询网络异常"));
					queryOrderStatus(mOrderId);
				}
			}
		});
		zfbdkStatusTask.executeOnExecutor(DeviceUtils.threadPool, new String[]{CurrentUser.getQid()});
	}

	/**
	 * 检查优惠券信息
	 */
	protected final void checkCouponInfo() {
		// Works out how much of the amount the coupon and 360bi cover, then updates the tips,
		// button text and coupon state. Recharges and orders from the coupon market never use a
		// coupon.
		if (getIsRecharge() || getIsFromCouponMarket()) {
			onCouponChanged(coupon_status = COUPON_NO);
			return;
		}
		long payFeeAmount = getAmount();
		// The coupon applies only if it is set, the amount reaches its limit, and the type allows
		// coupons. Amount 1000 with limit 1200 gives 0.
		boolean isReachLimit = TextUtils.isEmpty(mCouponAmount)
				|| (payFeeAmount - getCouponLimit()) < 0;
		long couponUsedAmount = isReachLimit || !getIsUseCoupon() ? 0
				: DeviceUtils.parseAmount(mCouponAmount);
		// 如果当前支付渠道允许使用360币
		long qihooBiUsedAmount = ((get360GoldsCheck() && getIsUseQcoin() ? get360GoldsCheckAmount() : 0));
		if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
			if (mOrientation == 65281) {
				// ll0 of the BANK_QUICKPAY page: child 0 is its tip row and child 1 its input box.
				mValolatileBox = getPayTypeContentLayout("BANK_QUICKPAY");
				mTypeTipsBox = (LinearLayout) mValolatileBox.getChildAt(0);
				mValolatileBox = (LinearLayout) mValolatileBox.getChildAt(1);
			}
			// A card is still needed when part of the amount is uncovered. Amount 1000, coupon 200
			// and 360bi 500 give 1000 > 700, so the card UI shows. With 360bi 800, 1000 > 1000 is
			// false, so the balance tip shows and the card inputs hide.
			if (payFeeAmount > (qihooBiUsedAmount + couponUsedAmount ) || PayUtilsHelper.isInvalidAmount(payFeeAmount)) {
				if (mValolatileBox != null) {
					mValolatileBox.setVisibility(View.VISIBLE);
				}
				showTypeTipsBoxBottomLine(true);

				mTypeTipsBox.setVisibility(View.VISIBLE);
				
				if (mBindedCreditCard != null && TextUtils.isEmpty(mBindedCreditCard.getCardDetail())) {
					setPayTypeTips(mTypeTipsBox, "填写银行卡详细信息");
					mPayBtn.setText("下一步");
				} else if (mBindedCreditCard == null) {
					setPayTypeTips(mTypeTipsBox, "支持工、招、建、中、农等主流银行卡");
					mPayBtn.setText("下一步");
				} else {
					setPayTypeTips(mTypeTipsBox, "使用已关联的银行卡进行支付");
					mPayBtn.setText(mCurrentPayType.getActionText());
					int corIndex = 0;
					if (mPopupCreditLister != null) {
						corIndex = mPopupCreditLister.indexOf(mBindedCreditCard);
					}
					// indexOf gives -1 when the bound card is not in the list; the first entry is
					// selected then.
					mChangePayTypeView.setOnSelected(corIndex == -1 ? 0 : corIndex);
				}
			} else {
				setPayTypeTips(mTypeTipsBox, "余额充足，可用余额支付");
				if (null != mValolatileBox) {
					mValolatileBox.setVisibility(View.GONE);
					hideCardNumEditKeyboard();
				}
				
				showTypeTipsBoxBottomLine(false);
				
				mPayBtn.setText("立即支付");
			}
		} else if ("zfb".equalsIgnoreCase(getBankCode()) || "MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())) {
			if (payFeeAmount > (qihooBiUsedAmount + couponUsedAmount ) || PayUtilsHelper.isInvalidAmount(payFeeAmount)) {
				setPayTypeTips(mTypeTipsBox, mCurrentPayType.getTip());
				mPayBtn.setText(mCurrentPayType.getActionText());
			} else {
				setPayTypeTips(mTypeTipsBox, "余额充足，可用余额支付");
				mPayBtn.setText("立即支付");
			}
		}
		// HAS_SELECT when a coupon amount is applied, HAS when coupons exist but none applies, NO
		// when the list is empty or null.
		if (mCouponInfoList != null && mCouponInfoList.size() > 0) {
			if (couponUsedAmount > 0) {
				coupon_status = COUPON_HAS_SELECT;
			} else {
				coupon_status = COUPON_HAS;
			}
			onCouponChanged(coupon_status);
		} else {
			coupon_status = COUPON_NO;
			onCouponChanged(coupon_status);
		}
	}

	/**
	 * 执行支付检查
	 * 
	 * @return 检查是否通过
	 */
	protected boolean doPayCheck() {
		// Validates the input before any request and returns false to stop. For BANK_QUICKPAY the
		// uncovered part must fit the type's maximum, and the card fields are checked. A field
		// error focuses that field and shows a bubble. A 360bi payment the balance cannot cover
		// relaunches mIntent with function code 1029 and finishes this activity.
		Pair<View, String> pair = null;
		String bankcode = getBankCode();
		
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankcode)) {
			long payFeeAmount = getAmount();
			long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
					|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
			// 如果当前支付渠道允许使用360币
			long qihooBiUsedAmount = ((get360GoldsCheck() ? get360GoldsCheckAmount() : 0));
			long tempAmout = payFeeAmount - couponUsedAmount - qihooBiUsedAmount;
			// Too large when the uncovered part is positive and above the maximum, or when nothing
			// is left uncovered but the full amount is above it. With maximum 30000: amount 50000
			// with nothing covered fails (50000 > 30000), amount 50000 fully covered fails too
			// (30000 < 50000), and amount 20000 passes.
			if (tempAmout > 0 && tempAmout > mCurrentPayType.getMaxMoney()
					|| tempAmout <= 0 && mCurrentPayType.getMaxMoney() < payFeeAmount) {
				ToastHelper.showShortToast(mContainerAct, "支付金额过大，请更改金额或使用其它支付");
				return false;
			}
			if (mPayCardDetailEditor.needCheck()) {
				pair = mPayCardDetailEditor.check();
				// A form without field errors and with action code 0 still needs a remote card
				// number check. That check starts here and this click stops.
				if (pair == null && mPayCardDetailEditor.getActionCode() == 0) {
					mPayCardDetailEditor.doCheckCardNumber(mPayCardDetailEditor.getNewCard(), getQid(), getAccessToken());
					return false;
				}
			}
		}else if ("MOBILE_CARD".equalsIgnoreCase(bankcode)) {
			pair = mMobileCardEditor.check();
		} else if ("JCARD".equalsIgnoreCase(bankcode)) {
			pair = mGameCardEditor.check();
		}
		
		if (pair != null) {
			pair.first.requestFocus();
			showBubbleTips(pair.second, pair.first);
			return false;
		}
		// 360币余额不足时的处理
		if (null != mHeaderBalanceView) {
			long bival = mHeaderBalanceView.getAmount();
			long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
					|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
			// Only a real balance counts. getUserQihooBiAmount() is multiplied by 100 before the
			// comparison, so 5 becomes 500, and the coupon is added to it.
			if (mHeaderBalanceView.isRealAmount() 
					&& bival < getAmount() && "360bi".equalsIgnoreCase(bankcode)
					&& getAmount() > (getUserQihooBiAmount() * 100 + couponUsedAmount)) {
				SdkLogger.logDebug(TAG, "360bi支付金额:" + getAmount());
				mIntent.putExtra("amount", String.valueOf(getAmount()));
				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);//优惠券金额
				
				// The order is built from the Intent before the hand-off; the built object is not
				// kept here.
				new PayOrder.Builder(mIntent).build();
				SdkLogger.logDebug(TAG,
						"PayOrderTemporary.commit.apporder_id:"
								+ mIntent.getStringExtra("app_order_id"));
				
				mIntent.putExtra("is_in_sdk_call", true);
				mIntent.putExtra("function_code", 1029);
				
				mContainerAct.startActivity(mIntent);
				mContainerAct.finish();
				
				return false;
			}
		}
		
		// This general maximum check runs for every type, including BANK_QUICKPAY a second time.
		long payFeeAmount = getAmount();
		
		long couponUsedAmount = TextUtils.isEmpty(mCouponAmount)
				|| (getAmount() < getCouponLimit()) ? 0 : Long.parseLong(mCouponAmount);
		// 如果当前支付渠道允许使用360币
		long qihooBiUsedAmount = ((get360GoldsCheck() ? get360GoldsCheckAmount() : 0));
		long tempAmount = payFeeAmount - couponUsedAmount - qihooBiUsedAmount;
		if (tempAmount > 0 && tempAmount > mCurrentPayType.getMaxMoney()
				|| tempAmount <= 0 && mCurrentPayType.getMaxMoney() < payFeeAmount) {
			ToastHelper.showShortToast(mContainerAct, "支付金额过大，请更改金额或使用其它支付");
			return false;
		}
		return true;
	}

	/**
	 * Empty string when no type is set, so bank code comparisons simply fail instead of throwing.
	 */
	protected final String getBankCode() {
		return mCurrentPayType == null ? "" : mCurrentPayType.getBankCode();
	}
	
	/**
	 * Order amount from the amount extra, parsed by DeviceUtils.parseAmount. Every coupon, 360bi
	 * and maximum comparison uses this value.
	 */
	protected long getAmount() {
		return DeviceUtils.parseAmount(mIntent.getStringExtra("amount"));
	}
	
	protected String getCouponId() {
		return mCouponId;
	}
	
	protected String getCouponAmount() {
		return mCouponAmount;
	}
	
	protected final String getProductName() {
		return mIntent.getStringExtra("product_name");
	}

	protected final String getAccessToken() {
		return mIntent.getStringExtra("access_token");
	}
	
	protected final String getQid() {
		return mIntent.getStringExtra("qihoo_user_id");
	}

	protected final String getAppUserName() {
		return mIntent.getStringExtra("app_user_name");
	}
	
	/**
	 * Only the value 1 enables 360bi; with no type set the answer is false.
	 */
	protected final boolean getIsUseQcoin() {
		if (mCurrentPayType != null) {
			return mCurrentPayType.getUseQihooBi() == 1;
		}
		return false;
	}
	
	/**
	 * Only the value 1 enables coupons; with no type set the answer is false.
	 */
	protected final boolean getIsUseCoupon() {
		if (mCurrentPayType != null) {
			return mCurrentPayType.getUseCoupon() == 1;
		}
		return false;
	}
	
	/**
	 * A non-blank rate extra wins and is trimmed, so " 1.5 " gives 1.5; a non-numeric value throws
	 * NumberFormatException. Otherwise the current type's rate is used, so mCurrentPayType must be
	 * set.
	 */
	protected final float getDefaultRate() {
		String rate = mIntent.getStringExtra("rate");
		if (rate != null && rate.trim().length() > 0) {
			return Float.valueOf(rate.trim());
		}
		return mCurrentPayType.getRate();
	}
	
	/**
	 * Empty or null gives 0, so any amount reaches the limit. A non-numeric limit throws
	 * NumberFormatException.
	 */
	protected long getCouponLimit() {
		return TextUtils.isEmpty(mCouponLimit) ? 0 : Long.parseLong(mCouponLimit);
	}
	
	protected boolean getIsRecharge() {
		return mIntent.getBooleanExtra("isRecharge", false);
	}
	
	protected boolean getIsFromCouponMarket() {
		return "1".equals(mIntent.getStringExtra("order_source"));
	}
	
	/**
	 * A missing screen_orientation extra counts as true, which gives 65282.
	 */
	protected final boolean getIsLandScape() {
		return mIntent.getBooleanExtra("screen_orientation", true);
	}

	/**
	 * 获取页面布局参数LinearLayout.LayoutParams
	 */
	protected final LinearLayout.LayoutParams generateLLParams(int... params){
		// No values gives WRAP_CONTENT × WRAP_CONTENT. One value sets the width with WRAP_CONTENT
		// height. Two or more use the first two. generateLLParams(-1) is MATCH_PARENT width with
		// wrapped height.
		if (params == null || params.length <= 0) {
			return new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (params.length == 1) {
			return new LinearLayout.LayoutParams(
                    params[0], LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return new LinearLayout.LayoutParams(params[0], params[1]);
	}

	/**
	 * Parsed from the qihoo_amount extra. onClick compares it with getAmount to decide whether
	 * prepare2GoPay runs.
	 */
	public long getQihooBiAmount() {
		return DeviceUtils.parseAmount(mIntent.getStringExtra("qihoo_amount"));
	}

	public int getResult(){
		return mPayResultCode;
	}

	/**
	 * 获取用户私有的360币余额
	 * @return
	 */
	protected long getUserQihooBiAmount() {
		return userQihooBiAmount;
	}

	/**
	 * 是否正在签约
	 * @return
	 */
	public boolean getSigning(){
		return isSigning;
	}

	/**
	 * Starts a payment attempt; extras are mode strings such as do_pay_order or do_pay_confirm.
	 * Without network it closes the loading dialog and stops. A recharge with no order yet creates
	 * one first. For zfb with auto-debit chosen and the Alipay app installed, the sign status is
	 * fetched and its token, sign link and account id go into the Intent before goPayDelegate. All
	 * other cases go straight to goPayDelegate.
	 */
	public void goPay(final String...extras) {
		if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
			LoadingDialogManager.INSTANCE.dismiss();
			ToastHelper.showShortToast(mContainerAct, "网络环境不通");
			return;
		}
		//如果isAliPayDaiKouChoosed==true，调用支付宝代扣
		String payCode = mCurrentPayType.getBankCode();
		// Stays disabled until handlePayResponse runs, which re-enables it for every code, or
		// until the sign status query below fails.
		mPayBtn.setEnabled(false);
		if (getIsRecharge() && !isGetOrder) {
			createQCoinOrder(extras);
		}else if ("zfb".equalsIgnoreCase(payCode) && isAliPayDaiKouExist && isAliPayDaiKouChoosed
				 && PayHelper.isPackageInstalled(mContainerAct, "com.eg.android.AlipayGphone")) {
			LoadingDialogManager.INSTANCE.show(mContainerAct, StringResources.getString(StringResources.StringKey.pay_on_going));
			
			new ZfbdkStatusTask(mContainerAct,new HttpAsyncTask.ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
				
				@Override
				public void onResponse(int localErrCode, String localErrMsg,
						ZfbdkStatusTask.SignStatusResult httpResp) {
					LoadingDialogManager.INSTANCE.dismiss();
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end.");
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);
					// No response: the button is re-enabled so the user can try again, and nothing
					// else is shown.
					if (httpResp == null) {
						mPayBtn.setEnabled(true);
						return;
					}
					if (httpResp.getErrorCode() == 0) {
						
						String mSignUri = httpResp.getSignUrl();
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
						String mSignToken = httpResp.getToken();
						// 不输出签约令牌的内容
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(mSignToken) ? mSignToken : "***"));
						String mSignAcountId =  httpResp.getAccountId();
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
						// These three extras are what getPayIntent and the delegate read; an empty
						// sign link makes getPayIntent send is_sign_pay 0.
						mIntent.putExtra("daikou_token", mSignToken);
						mIntent.putExtra("sign_url", mSignUri);
						mIntent.putExtra("daikou_acount_id", mSignAcountId);
						goPayDelegate(extras);
					} else {
						mPayBtn.setEnabled(true);
					}
					
				}
			}).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid());
			return;
			
		}
		goPayDelegate(extras);
	}

	public final void hideBubbleTips() {
		mBubbleTips.hide();
	}

	/**
	 * Handles each pay outcome passed to it. It re-enables the button, closes the loading dialog,
	 * maps the code into mPayResultCode and then branches on the code. Prompting codes cache a
	 * runnable in tmpCacheForNetError and post it. SUCCESS may query the order first and then
	 * records the success. Failure codes show a dialog or toast and reset the order and SMS state.
	 */
	public final void handlePayResponse(final PayCode code, final String payOrderId,
			final String failMsg) {
		String shownMsg = failMsg;
		// 密码校验成功时 failMsg 为支付密码令牌，不输出到日志
		SdkLogger.logDebug(TAG, "handlePayResponse --> Result=> ", code, " | ",
				payOrderId, " | ", PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == code ? "***" : failMsg);
		mPayBtn.setEnabled(true);
		LoadingDialogManager.INSTANCE.dismiss();
		// Codes not listed here keep the previous mPayResultCode.
		if (PayCode.ONGOING == code) {
			mPayResultCode = -2;
		} else if (PayCode.FAILURE == code) {
			mPayResultCode = 1;
		} else if (PayCode.SUCCESS == code) {
			mPayResultCode = 0;
		} else if (PayCode.TOKEN_INVALID == code) {
			mPayResultCode = 4010201;
		} else if (PayCode.QT_INVALID == code) {
			mPayResultCode = 4009911;
		}
		// LOCERROR shows the cached prompt again. It matches none of the later branches, so the
		// final branch also runs and shows the failure dialog.
		if (PayCode.LOCERROR == code) {
			isGetOrder = false;
			recoverSMSVerifyTimer();
			if (tmpCacheForNetError != null)
				post(tmpCacheForNetError);
		}
		if (PayCode.ONGOING == code) {
			// With function code 1025, an order id and no result, only the id is recorded and
			// nothing is shown.
			if (PayCode.ONGOING == code && mPayResult == null
					&& !TextUtils.isEmpty(payOrderId)
					&& mFunctionCode == 1025) {
				setPayorderId(payOrderId);
				return;
			}
			// ONGOING without an order id counts as a failed attempt: the state is reset and
			// failure statistics reported.
			if (TextUtils.isEmpty(payOrderId)) {
				isGetOrder = false;
				this.tmpCacheForNetError = null;
				mCachePayOrderId = "";
				showFailueDialog(failMsg, null);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
					if(mIsBindCreditCard){
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatReporter.buildReasonParams(failMsg));
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatReporter.buildReasonParams(failMsg));
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}
				}
				return;
			}
			// ONGOING with an order id shows failMsg in the failure dialog. Because ONGOING is
			// handled here, only SUCCESS reaches the later SUCCESS or ONGOING branch.
			showFailueDialog(failMsg, null);
		} else if (PayCode.PWD_AND_SMS_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// payExtras carries has_send_sms, smscodelen and interval as strings. A missing number
			// throws NumberFormatException, and a missing flag reads as false.
			boolean has_send_sms = Boolean.valueOf(code.payExtras
					.get("has_send_sms"));
			int smscodelen = Integer.valueOf(code.payExtras.get("smscodelen"));
			int interval = Integer.valueOf(code.payExtras.get("interval"));
			// Confirming on the keypad starts the SMS step through PayConfirmAction.
			this.mPayCardDetailEditor.showPPKeyboard(new PayConfirmAction(
					this, code, payOrderId, failMsg, interval, has_send_sms,
					smscodelen));
		} else if (PayCode.PAY_PWD_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// Cached so that a LOCERROR can show the keypad again.
			post(this.tmpCacheForNetError = new PayKeyboardRunnable(this, code,
					payOrderId, failMsg));
		} else if (PayCode.CONFIRM_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// Confirmation needs no input, so the request is sent again at once with the cached
			// order id.
			goPay("do_pay_confirm");
		} else if (PayCode.VERIFY_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// 需要短信验证(快捷支付需要处理重发间隔)
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				final int smscodelen = Integer.valueOf(code.payExtras.get("smscodelen"));
				final boolean has_send_sms = Boolean.valueOf(code.payExtras.get("has_send_sms"));
				int interval = Integer.valueOf(code.payExtras.get("interval")).intValue();
				// Starts the resend countdown for this order before the dialog opens.
				VerifyCodeTask.VerifyCodeResult.startInterval(payOrderId, interval, failMsg);
				post(this.tmpCacheForNetError = new Runnable() {
					@Override
					public void run() {
						// A new code is requested only if the server did not send one.
						showSMSVerify(failMsg, !has_send_sms, smscodelen);
					}
				});
			} else {
				post(this.tmpCacheForNetError = new Runnable() {
					@Override
					public void run() {
						// Other types always request a code, with length 0.
						showSMSVerify(failMsg, true, 0);
					}
				});
			}
		} else if (PayCode.VERIFY_DEATH == code
				|| PayCode.VERIFY_INCORRECT == code) {
			// 验证码过期/验证码不正确
			this.tmpCacheForNetError = new Runnable() {
				@Override
				public void run() {
					// Shown again without a new request; BANK_QUICKPAY passes length -1, the other
					// types 0.
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
						showSMSVerify(failMsg, false, -1);
					else
						showSMSVerify(failMsg, false, 0);
				}
			};
			if (PayCode.VERIFY_DEATH == code) {
				// An expired code also resets and restarts the resend timer.
				resetSMSVerifyInterval();
				recoverSMSVerifyTimer();
			}
			post(this.tmpCacheForNetError);
		} else if (PayCode.VERIFY_NO_RETRY == code) {
			isGetOrder = false;
			// 验证码不正确，不可再次重试
			ToastHelper.showToastWithGravity(mContainerAct, failMsg, Gravity.BOTTOM);
			this.tmpCacheForNetError = null;
			mCachePayOrderId = "";
			resetSMSVerifyInterval();
		} else if (PayCode.SUCCESS == code || PayCode.ONGOING == code) {
			// Only SUCCESS reaches this branch.
			isGetOrder = false;
			// 充值成功或者支付成功
			this.tmpCacheForNetError = null;
			mCachePayOrderId = "";
			resetSMSVerifyInterval();
			if(!"360bi".equalsIgnoreCase(getBankCode())){
				refreshTypeRelatedViews();
			}
			// zfb without a final result is always queried, and the query result comes back
			// through this method.
			if ("zfb".equalsIgnoreCase(getBankCode())
					&&  mPayResult == null) {
				queryOrderStatus(payOrderId);
				return;
			}
			if (("MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())
					|| "360bi".equalsIgnoreCase(getBankCode()))
					&& mPayResult == null) {
				// A failMsg ending in HEEPAY_WEIXIN only stores the order id through
				// setPayorderId; nothing else happens.
				if (!TextUtils.isEmpty(failMsg)
						&& failMsg.endsWith("HEEPAY_WEIXIN")) {
					setPayorderId(payOrderId);
					return;
				}
				// This response's order id is preferred, then the stored one. With neither, a
				// toast reports that no order id is available.
				if (!TextUtils.isEmpty(payOrderId))
					queryOrderStatus(payOrderId);
				else if (!TextUtils.isEmpty(mPayOrderId))
					queryOrderStatus(mPayOrderId);
				else
					ToastHelper.showShortToast(mContainerAct, "无有效订单号");
				return;
			}
			if("360bi".equalsIgnoreCase(getBankCode()) && mPayResult == null) {
				queryOrderStatus(payOrderId);
				return;
			}
			// Card types: query when there is no result; with a result, SUCCESS goes to the host
			// as 65292.
			if(PayCode.ONGOING == code || "MOBILE_CARD".equalsIgnoreCase(getBankCode()) || "JCARD".equalsIgnoreCase(getBankCode())){
				if(mPayResult == null){
					queryOrderStatus(payOrderId);
				}else if (PayCode.SUCCESS == code) {
					mPaysActionListener.doAction(65292, null, mPayResult, payOrderId);
				}else {
					showFailueDialog("订单正在处理中...", null);
				}
			}else{
				// Other types: query when there is no result, otherwise pass the result to the
				// host as 65293.
				if(mPayResult == null){
					queryOrderStatus(payOrderId);
				}else{
					mPaysActionListener.doAction(65293, null, mPayResult,
							payOrderId);
					if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
						if(mIsBindCreditCard){
							QHStatDo.event("360sdk_bank_card_binded_card_pay_success",StatParams.buildCommonParams(mContainerAct));
							StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_pay_success");
						}else {
							QHStatDo.event("360sdk_bank_card_new_card_pay_success",StatParams.buildCommonParams(mContainerAct));
							StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_pay_success");
						}
					}
				}
			}
			// From here the success is recorded and reported, even when a query was just started
			// above.
			SdkLogger.logDebug(TAG,"mPayCardDetailEditor = "+this.mPayCardDetailEditor);
			if(this.mPayCardDetailEditor != null){
				this.mPayCardDetailEditor.clearValues();
			}
			//充值成功
			mCurrentPayType.setSelectedAmount(getAmount());
			SdkLogger.logDebug("UsePluginWebSocket", "母体支付成功：amount:"+getAmount());
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("order_id", payOrderId);
			map.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
			map.put("amount", mIntent.getStringExtra("amount"));
			map.put("product_id", mIntent.getStringExtra("product_id"));
			map.put("product_name", mIntent.getStringExtra("product_name"));
			map.put("pay_time", ""+System.currentTimeMillis());
			map.put("pay_type", mIntent.getIntExtra("function_code", -1)+"");
			map.put("coupon_amount", mCouponAmount);
			UsePluginWebSocket.report("pay_success", map);
			// Reporting must not break the success path, so any Throwable is caught and logged.
			try {
				Map<String,Object> datas = new HashMap<String,Object>();
				datas.put("order_id", payOrderId);
				datas.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
				datas.put("product_id", mIntent.getStringExtra("product_id"));
				datas.put("product_name", mIntent.getStringExtra("product_name"));
				datas.put("pay_time", ""+System.currentTimeMillis());
				datas.put("pay_type", mIntent.getIntExtra("function_code", -1)+"");
				DebugHelper.reportPay(payOrderId, 1.0, datas);
				SdkLogger.logDebug("qdas_ad", "pay QHStat_onPay1");
			} catch (Throwable e) {
				SdkLogger.logDebug("qdas_ad", "pay QHStat_onPay1 e:"+e.toString());
			}
		} else if (PayCode.ORDER_FAILURE == code) {
			isGetOrder = false;
			// An empty failMsg falls back to the order-number failure text.
			if (TextUtils.isEmpty(failMsg)) {
				shownMsg = StringResources.getString(StringResources.StringKey.order_num_achieve_fail);
			}
			ToastHelper.showToastWithGravity(mContainerAct, shownMsg, Gravity.BOTTOM);
			if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
				if(mIsBindCreditCard){
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatReporter.buildReasonParams(shownMsg));
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(shownMsg));
				}else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatReporter.buildReasonParams(shownMsg));
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(shownMsg));
				}
			}
			// 通知退出
			if (mFunctionCode == 1036 || mFunctionCode == 1035)
			mContainerAct.finish();
		} else if (PayCode.TOKEN_INVALID == code
				|| PayCode.QT_INVALID == code) {
			// 返回token错误
			isGetOrder = false;
			if (this.pwdDialog != null) {
				this.pwdDialog.dismiss();
				this.pwdDialog = null;
			}
			showFailueDialog(failMsg, null);
		} else if (PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == code) {
			// For this code failMsg carries the password token. It is stored as pwd_token before
			// paying again.
			mIntent.putExtra("pwd_token", failMsg);
			goPay("do_pay_order");
		} else if (PayCode.NO_MOBILE_PAY_PWD == code) {
			ToastHelper.showShortToast(mContainerAct, failMsg);
			if (this.pwdDialog != null) {
				this.pwdDialog.dismiss();
				this.pwdDialog = null;
			}
			//退出界面
			if(mFunctionCode == 1036|| mFunctionCode == 1035)
			mContainerAct.finish();
			
		} else if(PayCode.MOBILE_PAY_PWD_ERROR == code){
			showPwdErrorDialog(failMsg, new Runnable() {
				@Override
				public void run() {
					verifyPassWord();
				}
			},false);
		} else if (PayCode.MOBILE_PAY_PWD_ERROR_LOCK == code) {
			showPwdErrorDialog(failMsg,null,true);
		}
		else {
			{
				// Message priority: the network-down text first, then failMsg, then a generic text
				// when failMsg is empty or the literal "null".
				String failedMsg = "";
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					failedMsg = "支付失败，请检查您的网络是否正常";
				}
				isGetOrder = false;
				this.tmpCacheForNetError = null;
				mCachePayOrderId = "";
				if (TextUtils.isEmpty(failedMsg)) {
					failedMsg = failMsg;
					if (TextUtils.isEmpty(failMsg) || failMsg.equals("null")) {
						failedMsg = "支付失败，请重新下单";
					}
				}
				// mPayResult adds help text or a help link to the dialog when present.
				showFailueDialog(failedMsg, mPayResult);
				if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
					if(mIsBindCreditCard){
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatReporter.buildReasonParams(failMsg));
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatReporter.buildReasonParams(failMsg));
						StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}
				}
			}

		}
	}

	/**
	 * Needs the card detail editor, which only initalizeCreditRelated creates.
	 */
	protected void hideCardNumEditKeyboard() {
		hideMethoder(this.mPayCardDetailEditor.getCardNumEdit());
	}
	/**
	 * Hides the soft keyboard using view's window token, or this container's token when view is
	 * null.
	 */
	protected final void hideMethoder(View view) {
		InputMethodManager imm = (InputMethodManager) mContainerAct.getSystemService("input_method");
		imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : getWindowToken(), 0);
	}


	/**
	 * The coupon button copies the current coupon, limit and amount into the Intent and opens the
	 * pay activity with it.
	 */
	protected void initClickListeners() {
		setOnClickVouchersListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);

				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
				mIntent.putExtra("coupon_limit", mCouponLimit);
				mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
				PayHelper.startPayActivity(mContainerAct, mIntent);
			}
		});
	}

	protected final boolean is360Bi() {
		String bankCode = getBankCode();
		return "360bi".equalsIgnoreCase(bankCode);
	}


	/**
	 * Does nothing in the single-page layout, where the pager is null.
	 */
	public void initCurrentPayType(int paytype) {
		if(mVerticalViewPager!=null) {
			mVerticalViewPager.initSelectPage(paytype);
		}
	}

	protected final boolean isMobileCard() {
		String bankCode = getBankCode();
		return "MOBILE_CARD".equalsIgnoreCase(bankCode);
	}

	protected boolean isMethodFullScreen() {
		InputMethodManager inputMethodManager = (InputMethodManager)mContainerAct.getSystemService(Service.INPUT_METHOD_SERVICE);
		boolean isMethodFullScreen = inputMethodManager.isFullscreenMode();
		return isMethodFullScreen;
	}


	/**
	 * True while no pay button exists yet.
	 */
	boolean isPayButtonEnabled() {
		if (mPayBtn != null) {
			return mPayBtn.isEnabled();
		} else {
			return true;
		}
	}

	/**
	 * Small means at most 480×800 or at most 800×480: 480×854 is not small, 800×480 is.
	 */
	boolean isSmallScreen() {
		if (mContainerAct == null) {
			return false;
		}
		// 获得屏幕宽度
		int width = mContainerAct.getWindowManager().getDefaultDisplay().getWidth();
		// 获得屏幕高度
		int height = mContainerAct.getWindowManager().getDefaultDisplay().getHeight();
		SdkLogger.logDebug("KeyBoardState", "screen width=" + width + ", height=" + height);
		if (width <= 480 && height <= 800) {
			return true;
		} else if (width <= 800 && height <= 480) {
			return true;
		}
		return false;
	}

	/**
	 * Infers the soft keyboard state from changes in the bottom edge between layouts. Unchanged
	 * layouts and bottoms below the screen height are ignored, and the first counted layout only
	 * sets the baseline. A change larger than 76 dp counts: shrinking means shown, growing means
	 * hidden. At density 2 the limit is 152 px, so a bottom moving from 1800 to 1200 (−600) means
	 * the keyboard is shown.
	 */
	void onCalcLayout(boolean changed, int l, int t, int r, int b) {
		SdkLogger.logDebug("KeyBoardState", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
		if (!changed)
			return;
		if (mDm != null && b > mDm.heightPixels) {
			SdkLogger.logDebug("KeyBoardState", "screen width,height=" + mDm.widthPixels + "," + mDm.heightPixels);
			SdkLogger.logDebug("KeyBoardState", "'b > screen height' ignore");
			return;
		}
		// 首次获取到高度的时候
		if (mLastHeight == -1) {
			mLastHeight = b;
		}

		// 软键盘高度阈值
		int keyboardHeightLimit = DeviceUtils.dpToPx(mContainerAct, 76.0F);

		// 高度变化量
		int changedHeight = b - mLastHeight;

		// refresh lastHeight
		mLastHeight = b;

		SdkLogger.logDebug("KeyBoardState", "onLayout,keyboardHeightLimit=" + keyboardHeightLimit + ",changedHeight=" + changedHeight);

		if (changedHeight == 0) {
			return;
		}
		if (Math.abs(changedHeight) > keyboardHeightLimit) { // 变化超过阈值认为是软键盘状态发生改变了
			if (changedHeight > 0) {
				onKeyBoardStateHide();
			} else {
				onKeyBoardStateShow();
			}
		}
	}

	/**
	 * Handles the pay button and the editors' pay actions; an empty button label does nothing.
	 * After the keyboard is hidden, doPayCheck and a network check decide whether to continue.
	 * BANK_QUICKPAY, or a type that allows 360bi with qihoo_amount below the amount, goes through
	 * prepare2GoPay for the password decision; every other case calls goPay directly. pay_submit
	 * is reported whenever the checks pass, before the outcome is known.
	 */
	@Override
	public final void onClick(View v) {
		if (mPayBtn == null)
			return;
		CharSequence c = mPayBtn.getText();
		if (TextUtils.isEmpty(c)) {
			return;
		}

		hideMethoder(v);
		mPayBtn.setVisibility(View.VISIBLE);

		// 基本输入判断
		boolean checkResult = doPayCheck();
		if (!checkResult) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
			ToastHelper.showShortToast(mContainerAct, "网络环境不通");
			return;
		}

		String bankCode = getBankCode();
		boolean useQbi = getIsUseQcoin();
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode) || (useQbi && getQihooBiAmount() < getAmount())) {
			prepare2GoPay();
		} else {
			goPay();
		}

		SdkLogger.logDebug("UsePluginWebSocket", "母体支付提交");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
		map.put("amount", mIntent.getStringExtra("amount"));
		map.put("product_id", mIntent.getStringExtra("product_id"));
		map.put("product_name", mIntent.getStringExtra("product_name"));
		map.put("pay_time", "" + System.currentTimeMillis());
		map.put("pay_type", "" + mIntent.getIntExtra("function_code", -1));
		UsePluginWebSocket.report("pay_submit", map);
	}

	/**
	 * Used when a dialog could not be shown. It reports the result through onFinish and finishes
	 * the activity unless it is already finishing.
	 */
	public void onExceptionFinish() {
		SdkLogger.logDebug(TAG, "onExceptionFinish");
		onFinish();
		if (mContainerAct != null && !mContainerAct.isFinishing()) {
			mContainerAct.finish();
		}
		DispatcherPay.getAppContext();
	}

	public void onFinish() {

		setResult();
	}

	/**
	 * The 65282 layout brings back the pay button, the other layout the header.
	 */
	void onKeyBoardStateHide() {
		SdkLogger.logDebug("KeyBoardState", "onKeyBoardStateHide" + "\n");
		View view = null;
		if (mOrientation == 65282) {
			view = mPayBtn;
		} else {
			view = mHeaderView;
		}

		if (view != null)
			view.setVisibility(View.VISIBLE);
	}


	/**
	 * Hides the pay button in the 65282 layout, otherwise the header, to make room above the
	 * keyboard.
	 */
	void onKeyBoardStateShow() {
		SdkLogger.logDebug("KeyBoardState", "onKeyBoardStateShow" + "\n");
		View view = null;
		if (mOrientation == 65282) {
			view = mPayBtn;
		} else {
			view = mHeaderView;
		}

		if (view != null)
			view.setVisibility(View.GONE);
	}

	/**
	 * Runs the keyboard calculation through post, so it happens after the current layout pass
	 * finishes.
	 */
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		post(new Runnable() {
			@Override
			public void run() {
				APayContainer.this.onCalcLayout(changed, left, top, right, bottom);
			}
		});
	}

	/**
	 * Turns activity results into pay responses. resultCode 4128 is a WeChat result read from
	 * data's extras, so data must not be null: respCode 1 means success, 0 ongoing, anything else
	 * or a missing code failure. Request 108 brings a chosen coupon, 1048577 a result where 1
	 * means success, and 2 a 360bi result where 100 means success.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		// 调用第三方支付结果
		String msg = "";
		String orderId = "";

		PayCode code;

		// 微信支付完成
		if (resultCode == 4128) {
			Bundle extras = data.getExtras();
			final String respCode = extras.getString("respCode");

			if(!TextUtils.isEmpty(respCode)) {
				// 1:支付成功，0:支付中，其他:支付失败
				if ("1".equals(respCode)) {
					code = PayCode.SUCCESS;
					QHStatDo.event("360sdk_weixin_success", StatParams.buildCommonParams(mContainerAct));
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_success");
				}
				else if ("0".equals(respCode)) {
					code = PayCode.ONGOING;
					final String respMsg = extras.getString("respMessage");
					if(!TextUtils.isEmpty(respMsg))
					{
						msg = respMsg;
					} else {
						msg = "支付进行中";
					}
				}
				else {
					code = PayCode.FAILURE;

					// hasGameOrderId always returns true, so the order variant of the retry text
					// is always chosen.
					msg = hasGameOrderId() ?
							StringResources.getString(StringKey.retry_for_recharge_order) :
							StringResources.getString(StringKey.retry_for_recharge);
					String respMsg = extras.getString("respMessage");
					String reason = TextUtils.isEmpty(respMsg) ? msg : respMsg;
					QHStatDo.event("360sdk_weixin_fail", StatReporter.buildReasonParams(reason));
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_fail",
							StatReporter.buildReasonParams(reason));
				}
			} else {
				code = PayCode.FAILURE;
				msg = hasGameOrderId() ?
						StringResources.getString(StringKey.retry_for_recharge_order) :
						StringResources.getString(StringKey.retry_for_recharge);
				QHStatDo.event("360sdk_weixin_fail", StatReporter.buildReasonParams(msg));
				StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_fail",
						StatReporter.buildReasonParams(msg));
			}
			LoadingDialogManager.INSTANCE.dismiss();
			// The order id comes from the static field set when WeChat was started. It is cleared
			// after use, so a later result cannot pick it up again.
			orderId = weixinHeepayOrderId;

			handlePayResponse(code, orderId, msg);

			weixinHeepayOrderId = null;

			return;
		}

		switch (requestCode) {
			case 108:
				if (null != data) {
					setCouponInfo(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"), data.getStringExtra("coupon_limit"));
					// A coupon choice resumes the single-channel payment only when
					// startAliPayOrWeiXinPay created the handler.
					if (mHandler != null
							&& (mFunctionCode == 1036 || mFunctionCode == 1035)) {
						mIntent.putExtra("coupon_id", mCouponId);
						mIntent.putExtra("coupon_amount", mCouponAmount);
						Message m = Message.obtain();
						m.what = 0;
						if (mHandler != null) {
							mHandler.sendMessage(m);
						}
					}
				}
				break;
			case 1048577:// 0x100001
				if (resultCode == 1) {
					code = PayCode.SUCCESS;
				} else {
					code = PayCode.FAILURE;
					msg = hasGameOrderId() ?
							StringResources.getString(StringKey.retry_for_recharge_order) :
							StringResources.getString(StringKey.retry_for_recharge);
				}
				LoadingDialogManager.INSTANCE.dismiss();
				orderId = "";
				handlePayResponse(code, orderId, msg);
				break;

			case 2:
				if (data != null) {
					int pwdstate = data.getIntExtra("pay_state", 0);
					SdkLogger.logDebug(TAG, "360bi success pwd_code:" + pwdstate);
					// pay_state 700 sets PayConfig's password flag to 1, 800 sets it to 0, and any
					// other value leaves it unchanged.
					if (pwdstate == 700) {
						PayConfig.setHasMobilePwd(1);
					} else if (pwdstate == 800) {
						PayConfig.setHasMobilePwd(0);
					}
				}
				if (resultCode == 100) {
					code = PayCode.SUCCESS;
					QHStatDo.event("360sdk_360bi_pay_success", StatParams.buildCommonParams(mContainerAct));
					msg = "";
				} else {
					code = PayCode.FAILURE;
					msg = hasGameOrderId() ?
							StringResources.getString(StringKey.retry_for_recharge_order) :
							StringResources.getString(StringKey.retry_for_recharge);
					QHStatDo.event("360sdk_360bi_pay_fail", StatReporter.buildReasonParams(msg));
				}
				LoadingDialogManager.INSTANCE.dismiss();
				orderId = "";
				handlePayResponse(code, orderId, msg);
				break;
			default:
				break;
		}

	}

	/**
	 * Refreshes the card list, coupon state and auto-debit status each time the screen resumes.
	 */
	public void onResume() {

		refreshCreditPayType();
		checkCouponInfo();
		refreshAliPayAndDaiKouStatus(mCurrentPayType);
	}
	
	/**
	 * Queries the order whose id is kept in the static weixinWapOrderId, then clears it.
	 */
	public void queryWeixinWap() {
		SdkLogger.logDebug("jw", "query wx wap");
		queryOrderStatus(weixinWapOrderId);
		weixinWapOrderId = null;
	}
	/**
	 * 重新开始计时
	 */
	protected final void recoverSMSVerifyTimer() {
		if (mSmsVerifyBox != null) {
			mSmsVerifyBox.startTimer();
		}
	}
    protected long mUserInputAmount;
    /**
     * Sets checkbox, flag, tips and button for zfb, with these rules in order. No positive amount:
     * off. Recharge: off and hidden. Server default: applied once. Over the ceiling: off and
     * hidden. Signed with server default: on, 立即付款. Signed otherwise: left as is. Alipay not
     * installed: off and hidden. Otherwise a saved user choice sets the checkbox, which then picks
     * 确认开通并付款 or 去支付宝付款. Without ZFB_DAIKOU those two last branches skip. The unbound and bound
     * branches apply the same rules.
     */
    protected void refreshAliPayAndDaiKouStatus(PayType2 payTaype) {

        if (payTaype == null) return;

        String tag = payTaype.getBankCode();
        if (!"zfb".equals(tag)) return;

        double amount = mPayAmount;
        SdkLogger.logDebug(TAG, "->refreshAliPayAndDaiKouStatus:amount=" + amount);
        // Zero or negative, as before currentPayAmountChanged has run; the checkbox is left as it
        // was.
        if (amount == 0 || amount < 0) {
            isAliPayDaiKouChoosed = false;
            return;
        }
        if (mCheckBoxForAliPayDaiKou == null || mPayBtn == null || mTypeTipsBox == null)
            return;

        boolean isRecharge = mIntent.getBooleanExtra("isRecharge", false);
        // fromOrderSource is only used in the log line below.
        boolean fromOrderSource = TextUtils.isEmpty(mIntent.getStringExtra("order_source")) ? false : mIntent.getStringExtra("order_source").equals("1");

        SdkLogger.logVerbose("jw", "isRecharge:" + isRecharge + ",tag:" + fromOrderSource);

        if (isRecharge) {
            setPayTypeTipsForAlipay(mTypeTipsBox);
            mCheckBoxForAliPayDaiKou.setChecked(false);
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            isAliPayDaiKouChoosed = false;
            isAliPayUsed = true;
            mPayBtn.setText("去支付宝付款");
            return;
        }

        // The server's default choice is copied into the checkbox only on the first call that gets
        // this far. Later calls keep whatever the user toggled, because daiKouDefaultApplied stays true.
        if (!daiKouDefaultApplied) {
            mCheckBoxForAliPayDaiKou.setChecked(isAliPayDaiKouChoosedByServer);
            daiKouDefaultApplied = true;
        }

        // The ceiling is inclusive: with 60, amount 60 qualifies and 60.5 does not.
        boolean ifbuAmount = amount <= aliPayDaiKouMaxMoney && amount > 0;

        if (!ifbuAmount) {
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            isAliPayDaiKouChoosed = false;
            isAliPayUsed = true;
            setPayTypeTipsForAlipay(mTypeTipsBox);
            mPayBtn.setText("去支付宝付款");
            return;
        }

        isUnBindAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                "UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), false);

        isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);


        /********************************************************************
         *                  1. 已解约 及 走流程中 状态
         ********************************************************************/
        if (isUnBindAliPayDaiKou) {

            /*
             * 1.1 可以是已经签约 且 被选中 状态 
             */
            if (isSignAliPayDaiKou && isAliPayDaiKouChoosedByServer) {
                mCheckBoxForAliPayDaiKou.setChecked(true);
                isAliPayDaiKouChoosed = true;
                isAliPayUsed = false;
                mPayBtn.setText("立即付款");
                setPayTypeTipsForAlipay(mTypeTipsBox);
                return;
            }
            // Signed but not defaulted by the server: the current checkbox and flags are kept.
            if (isSignAliPayDaiKou) return;



            /*
             *  没有签约 走下面流程
             */

            /*
             * 1.2 是否安装支付宝 
             */
            if(!isInstalledAliPay){
                mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
                isAliPayDaiKouChoosed = false;
                isAliPayUsed = true;
                setPayTypeTipsForAlipay(mTypeTipsBox);
                mPayBtn.setText("去支付宝付款");
                return;
            }

            /*
             * 1.3 已经安装 且 已经 勾选过(支付宝代扣)
             */
            if (PayUtilsHelper.isAliPayDaiKouFirstChecked(mContainerAct, CookieUtils.getNickname())) {
                // A saved user choice overrides the checkbox, including the server default applied
                // above.
                mCheckBoxForAliPayDaiKou.setChecked(
                        PayUtilsHelper.isAliPayDaiKouChecked(mContainerAct, CookieUtils.getNickname()));
            }

            /*
             * 1.3.1当前 已经 勾选服务端 通知 勾选(支付宝代扣) 状态 且 代扣可用
             */
            //"确认开通并付款"
            if (isAliPayDaiKouChoosedByServer && isAliPayDaiKouExist) {
                if (mCheckBoxForAliPayDaiKou.isChecked()) {
                    isAliPayDaiKouChoosed = true;
                    isAliPayUsed = false;
                    mPayBtn.setText("确认开通并付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                } else {
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                }
            } else if (!isAliPayDaiKouChoosedByServer && isAliPayDaiKouExist) {
                if (mCheckBoxForAliPayDaiKou.isChecked()) {
                    isAliPayDaiKouChoosed = true;
                    isAliPayUsed = false;
                    mPayBtn.setText("确认开通并付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                } else {
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                }
            }
        }


        /********************************************************************
         *                  2. 未解约 及 走流程中 状态
         ********************************************************************/
        if (!isUnBindAliPayDaiKou) {
            // Same rules as the unbound branch above.
            if (isSignAliPayDaiKou && isAliPayDaiKouChoosedByServer) {
                mCheckBoxForAliPayDaiKou.setChecked(true);
                isAliPayDaiKouChoosed = true;
                isAliPayUsed = false;
                mPayBtn.setText("立即付款");
                setPayTypeTipsForAlipay(mTypeTipsBox);
                return;
            }

            if (isSignAliPayDaiKou) return;

            /*
             * 2.2 是否安装支付宝
             */
            if(!isInstalledAliPay){
                mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
                isAliPayDaiKouChoosed = false;
                isAliPayUsed = true;
                setPayTypeTipsForAlipay(mTypeTipsBox);
                mPayBtn.setText("去支付宝付款");
                return;
            }
            /*
             * 2.3 已经安装 且 已经 勾选过(支付宝代扣)
             */
            if (PayUtilsHelper.isAliPayDaiKouFirstChecked(mContainerAct, CookieUtils.getNickname())) {
                mCheckBoxForAliPayDaiKou.setChecked(
                        PayUtilsHelper.isAliPayDaiKouChecked(mContainerAct, CookieUtils.getNickname()));
            }

            /*
             * 2.3.1当前 已经 勾选服务端 通知 勾选(支付宝代扣) 状态 且 代扣可用
             */
            //"确认开通并付款"
            if (isAliPayDaiKouChoosedByServer && isAliPayDaiKouExist) {
                if (mCheckBoxForAliPayDaiKou.isChecked()) {
                    isAliPayDaiKouChoosed = true;
                    isAliPayUsed = false;
                    mPayBtn.setText("确认开通并付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                } else {
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                }
            } else if (!isAliPayDaiKouChoosedByServer && isAliPayDaiKouExist) {
                if (mCheckBoxForAliPayDaiKou.isChecked()) {
                    isAliPayDaiKouChoosed = true;
                    isAliPayUsed = false;
                    mPayBtn.setText("确认开通并付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                    return;
                } else {
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                    setPayTypeTipsForAlipay(mTypeTipsBox);
                }
            }
        }
    }

    /**
     * Values are stored as given, null included; later checks treat a null or empty amount or
     * limit as no coupon and as a 0 limit.
     */
    public void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
        this.mCouponId = couponId;
        this.mCouponAmount = couponAmount;
        this.mCouponLimit = couponLimit;
    }

    public final void setCouponInfoList(ArrayList<com.qihoo.gamecenter.sdk.pay.PayType> couponInfoList) {
        this.mCouponInfoList = couponInfoList;
    }

    /**
     * Switches the single-page form to payType. The form is reset first (tips, input box,
     * warnings, picture), then the type is set, then the button text and the per-type flags and
     * inputs follow, and checkCouponInfo and payTypeChange run last. Both per-type flags start as
     * false and are set only when the type allows them.
     */
    public void setHorizontalPayType(PayType2 payType) {

        hideBubbleTips();

        mValolatileBox.setVisibility(View.VISIBLE);
        mTypeTipsBox.setVisibility(View.VISIBLE);
        setPayTypeTips(mTypeTipsBox);
        clearValolatileBox();
        setWarningMsg(mWarningTipsBox);
        actPicture.setVisibility(View.GONE);

        this.mCurrentPayType = payType;
        String bankCode = mCurrentPayType.getBankCode();

        // For zfb the button text depends on the auto-debit state, so it is set by
        // refreshAliPayAndDaiKouStatus.
        if (!"zfb".equalsIgnoreCase(bankCode))
            mPayBtn.setText(payType.getActionText());
        else
            refreshAliPayAndDaiKouStatus(payType);

        mCouponEnabledForBankCode = false;
        mQcoinEnabledForBankCode = false;

        final boolean isEnableCoupon = getIsUseCoupon();
        final boolean isEnableQcoin = getIsUseQcoin();
        SdkLogger.logDebug("APayContainer", "setQihooPayType_bankCode:" + bankCode);
        SdkLogger.logDebug("APayContainer", "setQihooPayType_isEableCoupon+isEnableQcoin:"
                + isEnableCoupon + isEnableQcoin);

        if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode)) {
            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }

            // The card views are added again after clearValolatileBox emptied the box.
            addCreditCardRelatedViews(mValolatileBox);

            refreshCreditPayType();

            if (null != mPopupCreditLister && !mPopupCreditLister.isEmpty()) {
                QHStatDo.event("360sdk_bank_card_binded_show", null);
            } else {
                QHStatDo.event("360sdk_bank_card_show", null);
            }

        } else if ("zfb".equalsIgnoreCase(bankCode)) {
            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }

            setPayTypeTipsForAlipay(mTypeTipsBox);

            QHStatDo.event("360sdk_alipay_show", null);

        } else if ("MOBILE_WEIXIN".equalsIgnoreCase(bankCode)) {
            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }

            setPayTypeTips(mTypeTipsBox, payType.getTip());

            QHStatDo.event("360sdk_weixin_show", null);

        } else if ("MOBILE_CARD".equalsIgnoreCase(bankCode)) {
            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }

            QHStatDo.event("360sdk_mobile_card_show", null);

            setPayTypeTips(mTypeTipsBox,
                    StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), "");
            setWarningMsg(mWarningTipsBox, payType.getTip());

            addMobileCardViews(mValolatileBox, payType);

        } else if ("JCARD".equalsIgnoreCase(bankCode)) {

            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }
            QHStatDo.event("360sdk_jcard_show", null);

            addGameCardViews(mValolatileBox);
            setPayTypeTips(mTypeTipsBox,
                    StringResources.getString(StringResources.StringKey.pay_jcard_input_tips));

        } else if ("360bi".equalsIgnoreCase(bankCode)) {
            if (isEnableCoupon) {
                mCouponEnabledForBankCode = true;
            }
            if (isEnableQcoin) {
                mQcoinEnabledForBankCode = true;
            }
            PrefsHelper.putBoolean(mContainerAct, "act_config_is_show", false);
            QHStatDo.event("360sdk_360bi_show", null);
            setWarningMsg(mWarningTipsBox, payType.getTip());
            String actUrl = mIntent.getStringExtra("ad_pic");
            SdkLogger.logDebug(TAG, "add 360bi type： path_:");
            // The picture is shown only from the cache. A missing file keeps it hidden until
            // getImage finishes the download.
            if (!TextUtils.isEmpty(actUrl)) {
                // cached activity picture is stored under the hash of its url
                String path_ = mContainerAct.getCacheDir()
                        + "/"
                        + Md5Util.md5String(actUrl);
                if (!new File(path_).exists()) {
                    actPicture.setVisibility(View.GONE);
                } else {
                    SdkLogger.logDebug(TAG, "act_pic is exists");
                    actAddrawable = Drawable.createFromPath(path_);
                    actPicture.setImageDrawable(actAddrawable);
                    actPicture.setVisibility(View.VISIBLE);
                    QHStatDo.event("360sdk_pay_center_360bi_act_pic_show", null);
                }

            }
        }


        checkCouponInfo();
        payTypeChange();
    }

    /**
     * Must be called before any flow that reports to the host, since mPaysActionListener is used
     * without a null check.
     */
    public void setOnBtnClickListener(ViewActionListener actionListener) {
        mPaysActionListener = actionListener;
    }

    /**
     * Writes a tip into a row built by buildPayTypeTips and always hides the checkbox. With at
     * least one string the row shows data[0], and a second argument of any value shows the info
     * icon. With none, as in setPayTypeTips(box), the row is hidden and its text cleared.
     */
    protected final void setPayTypeTips(LinearLayout containerBox, String... data) {
        if (null == containerBox) return;

        LinearLayout content = (LinearLayout) containerBox.getChildAt(0);

        //hide all check box
        ImageCheckBox checkBox = (ImageCheckBox) content.getChildAt(0);
        checkBox.setVisibility(GONE);

        TextView tipsView = (TextView) content.getChildAt(1);
        ImageView textIcon = (ImageView) content.getChildAt(2);
        if (data != null && data.length > 0) {
            containerBox.setVisibility(VISIBLE);
            tipsView.setSingleLine();
            tipsView.setText(data[0]);

            textIcon.setVisibility(GONE);
            if (data.length > 1) {
                textIcon.setVisibility(VISIBLE);
            }
        } else {
            containerBox.setVisibility(GONE);
            tipsView.setText("");
        }
    }

    /**
     * 显示支付宝代扣相关字样
     * <p>
     * aliPayDaiKouMaxMoney : 支持代扣的最大金额。
     * 超过则显示提示信息 “确认无误后去支付宝付款”
     */
    protected final void setPayTypeTipsForAlipay(LinearLayout containerBox) {

        // The row's views are cached on the first call only; later calls with another row still
        // change the cached views, though the row passed in is the one made visible. While the
        // amount is not positive it returns early and leaves the text as it was.
        if (null == containerBox) return;

        if (mCheckView == null) {
            mCheckView = (LinearLayout) containerBox.getChildAt(0);
        }
        if (mCheckBoxForAliPayDaiKou == null) {
            mCheckBoxForAliPayDaiKou = (ImageCheckBox) mCheckView.getChildAt(0);
        }
        if (mTipsForAliPayDaiKou == null) {
            mTipsForAliPayDaiKou = (TextView) mCheckView.getChildAt(1);
        }
        if (mIcon == null) {
            mIcon = (ImageView) mCheckView.getChildAt(2);
        }

        containerBox.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);

        double amount = mPayAmount;
        SdkLogger.logDebug(TAG, "->setPayTypeTipsForAlipay:amount=" + amount);
        if (amount == 0 || amount < 0) {
            return;
        }

        boolean isRecharge = mIntent.getBooleanExtra("isRecharge", false);
        if (!TextUtils.isEmpty(mIntent.getStringExtra("order_source"))) {
            // The result of this comparison is not used.
            mIntent.getStringExtra("order_source").equals("1");
        }


        if (isRecharge) {
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            mTipsForAliPayDaiKou.setText("确认无误后去支付宝付款");
            return;
        }

        boolean ifbuAmount = amount <= aliPayDaiKouMaxMoney && amount > 0;

        if (!ifbuAmount) {
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            mTipsForAliPayDaiKou.setText("确认无误后去支付宝付款");
            return;
        }

        if (isAliPayDaiKouExist) {

            isUnBindAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                    "UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), false);

            isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                    "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);

            mCheckBoxForAliPayDaiKou.setVisibility(View.VISIBLE);

            // Signed users see the "use" text. Unsigned users with Alipay installed see the "open"
            // text. Without the app the checkbox hides.
            if (isSignAliPayDaiKou) {
                mTipsForAliPayDaiKou.setText("使用小额免密支付，享受免密便捷支付体验。");
                return;
            }

            if(!isInstalledAliPay){
                mTipsForAliPayDaiKou.setText("确认无误后去支付宝付款");
                mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
                return;
            }

            mTipsForAliPayDaiKou.setText("开通小额免密支付，享受免密便捷支付体验。");
        } else {
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            mTipsForAliPayDaiKou.setText("确认无误后去支付宝付款");
        }
    }

    public void setPayorderId(String payorderId) {
        this.mPayOrderId = payorderId;
    }

    /**
     * Sends a type change to the layout in use: 65281 uses the tabbed layout, any other value the
     * single-page one.
     */
    public void setQihooPayType(PayType2 payType) {
        if (mOrientation == 65281) {
            setVerticalPayType(payType);
        } else {
            setHorizontalPayType(payType);
        }
    }
    public void setSigning(boolean isSigning) {
        this.isSigning = isSigning;
    }
    public final void setUserInputAmount(long userInputAmount) {
        this.mUserInputAmount = userInputAmount;
    }

	/**
	 * Tabbed-layout counterpart of setHorizontalPayType. It builds no views, since each page owns
	 * its inputs, but looks up the selected page's tip row again and resets only the coupon flag.
	 */
	public void setVerticalPayType(PayType2 payType)
	{
		this.mCurrentPayType = payType;
		String payTypeCode = payType.getBankCode();
		if ("zfb".equalsIgnoreCase(payTypeCode))
			refreshAliPayAndDaiKouStatus(payType);
		else
			this.mPayBtn.setText(payType.getActionText());
		
		mCouponEnabledForBankCode = false;
		boolean isEableCoupon = (payType.getUseCoupon()==1);
		SdkLogger.logDebug("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);
		if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			if (isEableCoupon)
				mCouponEnabledForBankCode = true;
			refreshCreditPayType();
			boolean creditedEmpty = mPopupCreditLister == null || mPopupCreditLister.isEmpty();
			// The event is 360sdk_bank_card_show with no bound cards and
			// 360sdk_bank_card_binded_show otherwise.
			QHStatDo.event("360sdk_bank_card"+(creditedEmpty ? "" : "_binded") + "_show", null);
		} else if ("zfb".equalsIgnoreCase(payTypeCode)) {
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("zfb");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			if (isEableCoupon)
				mCouponEnabledForBankCode = true;
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(payTypeCode)) {
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("MOBILE_WEIXIN");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(payTypeCode)) {
			QHStatDo.event("360sdk_mobile_card_show", null);
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("MOBILE_CARD");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringKey.pay_mobile_card_tips), "");
			setWarningMsg(mWarningTipsBox, payType.getTip(), StringResources.getString(StringResources.StringKey.pay_learn_more));
			mMobileCardEditor.setVisibility(View.VISIBLE);
			mMobileCardEditor.requestFocus();
		} else if ("JCARD".equalsIgnoreCase(payTypeCode)) {
			QHStatDo.event("360sdk_jcard_show", null);
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("JCARD");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringKey.pay_jcard_input_tips));
		}
		
		checkCouponInfo();
		payTypeChange();
	}

	/**
	 * Hiding the container clears the CVV2 field of the card detail editor, when one exists, so the
	 * security code does not outlive the view.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE && mPayCardDetailEditor != null) {
			mPayCardDetailEditor.setValue(PayCardDetailInputor.ID_CVV2, "");
		}
	}
	
	/**
	 * tips[0] is rendered as HTML; tips[1], if present, is plain text on the link line. With no
	 * tips the box hides and both lines are cleared.
	 */
	protected final void setWarningMsg(LinearLayout tipsBox, String... tips) {
		if (tipsBox == null)
			return;
		
		TextView firstLine = (TextView) tipsBox.getChildAt(0);
		TextView secondLine = (TextView) tipsBox.getChildAt(1);
		
		if (tips != null && tips.length > 0) {
			tipsBox.setVisibility(View.VISIBLE);
			if (tips.length >= 1) {
				firstLine.setText(Html.fromHtml(tips[0]));
				firstLine.setVisibility(View.VISIBLE);
				if (tips.length > 1) {
					secondLine.setVisibility(View.VISIBLE);
					secondLine.setText(tips[1]);
				} else {
					secondLine.setVisibility(View.GONE);
					secondLine.setText("");
				}
			}
		} else {
			tipsBox.setVisibility(View.GONE);
			firstLine.setText("");
			secondLine.setText("");
		}
	}
	
	/**
	 * Places a bubble above view. The work is posted to view so its position is known. The bubble
	 * is added invisible and positioned after its own layout, using its measured height. Top
	 * padding is the view's y minus the bubble height, floored at 0: y 300 and height 60 give 240,
	 * y 40 gives 0.
	 */
	public final void showBubbleTips(final String tips, final View view) {
		if (view == null)
			return;
		
		view.post(new Runnable() {
			@Override
			public void run() {
				if (mOrientation == 65281) {
					// In the tabbed layout the bubble goes into the current page's frame.
					mBubbleLayer = getPayTypeFrameLayout(mCurrentPayType.getBankCode());
				}
				
				final int[] location = new int[2];
				APayWidget.getLocationInParent(view, mBubbleLayer, location);
				mBubbleTips.show(tips, mBubbleLayer);
				mBubbleTips.layout.setVisibility(View.INVISIBLE);
				mBubbleTips.layout.post(new Runnable() {
					@Override
					public void run() {
						mBubbleTips.layout.setPadding(location[0], Math.max(location[1] - mBubbleTips.text.getHeight(), 0), 0, 0);
						mBubbleTips.layout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
	
	/**
	 * Shows the SMS code dialog. The verify box is created once and moved between dialogs. Its
	 * data getter returns order id, card number and phone only for BANK_QUICKPAY: the card number
	 * only for a new card, the phone from the bound card or from the editor. needRequest true
	 * sends a code now; false only restarts the timer.
	 */
	protected final void showSMSVerify(final String tips, final boolean needRequest, final int length) {
		SdkLogger.logDebug("@PayFloat", tips + " NeedRequest: " + needRequest + " | Length: " + length);
		final PayDialog dialog = new PayDialog(mContainerAct);
		if (mSmsVerifyBox == null) {
			mSmsVerifyBox = new PaySMSVerifyBox(mContainerAct);
			mSmsVerifyBox.initialize(65281);
			mSmsVerifyBox.setGravity(Gravity.CENTER);
			mSmsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getOrderId() {
					String orderId = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						orderId = mCachePayOrderId;
					}
					return orderId;
				}
				@Override
				public String getAmount() {	return String.valueOf(APayContainer.this.getAmount()); }
				@Override
				public String getBindId() {	
					String cardNumber = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						if (!isBindCard())
							cardNumber = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_CARD).replaceAll(" ", "");
					}
					return cardNumber;
				}
				@Override
				public String getMobile() {
					String phoneNumber = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						if (isBindCard())
							phoneNumber = mBindedCreditCard.getMobile();
						else
							phoneNumber = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_PHONE);
					}
					return phoneNumber;
				}
			});
		} else {
			ViewParent parent = mSmsVerifyBox.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(mSmsVerifyBox);
			mSmsVerifyBox.setVerify("");
		}
		
		mSmsVerifyBox.setPayType(getBankCode());
		mSmsVerifyBox.setParams(mIntent);
		mSmsVerifyBox.verifyRequestFocus();
		mSmsVerifyBox.setVerifyTips(tips);
		mSmsVerifyBox.bindPaysActionListener(new ViewActionListener() {
			@Override
			public void doAction(int action, View view, Object... datas) {
				switch (action) {
				// 65291 from the box is an explicit submit: close and pay. 65287 enables or
				// disables the pay button according to whether the code is valid.
				case 65291:
					dialog.dismiss();
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						goPay("do_pay_confirm");
					} else {
						goPay();
					}
					break;
				case 65287:
					dialog.setRightButtonEnabled(mSmsVerifyBox.isVerifylegaled());
					break;
				default:
					break;
				}
			}
		});
		
		if (needRequest) 
			mSmsVerifyBox.sendSmsVerify(mContainerAct);
		else 
			mSmsVerifyBox.startTimer(false);
		
		mSmsVerifyBox.setSMSVerifyLength(length);
		
		dialog.initialize(mOrientation);
		dialog.setBackgroundRes(-1073741636);
		dialog.setTitleWithClose("输入校验码", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentViewSized(mSmsVerifyBox, DeviceUtils.dpToPx(mContainerAct, 310.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setRightButton("立即支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					dialog.setDismissOnButton(false);
					return;
				}
				if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
					goPay("do_pay_confirm");
				} else {
					goPay();
				}
			}
		}, -1073741610, -1073741608, -1073741609);

		final String tips2 = tips;
		final int length2 = length;
		// The code field is cleared whenever the dialog closes.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSmsVerifyBox != null)
					mSmsVerifyBox.setVerify("");
			}
		});
		// Cancelling offers to quit only for BANK_QUICKPAY, and continuing reopens this dialog.
		dialog.setOnCancelListener(new QuickPayCancelListener(APayContainer.this, tips2, length2));
		dialog.setRightButtonEnabled(mSmsVerifyBox.isVerifylegaled());
		dialog.show();
	}
	

	/**
	 * 1 px bottom padding only in the 65281 layout with show true. The setPadding call needs
	 * mTypeTipsBox to be set.
	 */
	void showTypeTipsBoxBottomLine(boolean show) {
		int padding = 0;
		if (mOrientation == 65281 && mTypeTipsBox != null && show)
			padding = 1;
		mTypeTipsBox.setPadding(0, 0, 0, padding);
	}
	
	/**
	 * Handles the host's password result. 0 stores msg as payToken and pays. 1008 records 4009911
	 * and shows the failure dialog. 2545 reports 65317 and offers a retry through 65316. 2544
	 * reports 65317 and shows the locked dialog, which ends the payment. 1004 and any other code
	 * show a toast and ask again with 65316.
	 */
	public void verifyPwdIsRight(int resultCode, String msg)
	{
		if (resultCode == 0) {
			payToken = msg;
			goPay("do_pay_order");
		} else if (resultCode == 1008) {
			mPayResultCode = 4009911;
			showFailueDialog(msg, null);
		} else if (resultCode == 2545) {
			mPaysActionListener.doAction(65317, null, null, "");// 验证手机支付密码错误
			showPwdErrorDialog(msg, new Runnable() {
				@Override
				public void run() {
					mPaysActionListener.doAction(65316, null, null, "");
				}
			}, false);
		} else if (resultCode == 2544) {
			mPaysActionListener.doAction(65317, null, null, "");// 验证手机支付密码错误
			showPwdErrorDialog(msg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", StatReporter.buildReasonParams("手机支付密码被锁定"));
		} else if (resultCode == 1004) {
			ToastHelper.showShortToast(mContainerAct,  "密码不能为重复数字或者连续数字");
			mPaysActionListener.doAction(65316, null, null, "");
		} else {
			ToastHelper.showShortToast(mContainerAct,msg);
			mPaysActionListener.doAction(65316, null, null, "");
		}
		
	}
	
	/**
	 * Builds the container in a fixed order: shared setup, the first coupon as default, initialize
	 * (orientation, pay types, Alipay state), then the layout for that orientation. In the
	 * single-page layout the card views are created after the form, so setHorizontalPayType can
	 * add them later. Last it connects the listeners and may start a single-channel payment from
	 * function_code.
	 */
	public APayContainer(Activity cxt, Intent it, Handler hd, ArrayList<PayType> couponInfoList, PayTypeView payTypeView)
	{
		this(cxt);
		this.mPayTypeView = payTypeView;
		this.mCouponInfoList = couponInfoList;
		// The first coupon in the list becomes the default selection.
		if (couponInfoList != null && couponInfoList.size() > 0)
			setCouponInfo(mCouponInfoList.get(0).getCode(),
					mCouponInfoList.get(0).getMoney(), mCouponInfoList.get(0).getMinMoney());
		
		initialize(cxt, it);
		
		if (this.mOrientation == 65282) {
			buildHorizontalLayout();
			initalizeCreditRelated();
			refreshCreditCardInfo();
			addChangePayTypeView();
		} else {
			initalizeViewPager();
		}
		
		// mPayAmount is still 0 here, so this returns early; currentPayAmountChanged attaches the
		// handlers later.
		setAliPayAndDaiKouStatusListener();
		initClickListeners();
		int mFunCode = mIntent.getIntExtra("function_code", 0);
		startAliPayOrWeiXinPay(mFunCode);
	}

	/**
	 * Both callers pass the 10 dp margin, in pixels, as the argument.
	 */
	protected abstract View buildHeader(int orientation);

	protected abstract boolean get360GoldsCheck();

	protected abstract long get360GoldsCheckAmount();

	protected abstract boolean get360GoldsCheckForLogic();

	public abstract double getCurrentPayAmount();

	/**
	 * Always true, so every caller picks the retry_for_recharge_order text.
	 */
	protected final boolean hasGameOrderId() {
		return true;
	}

	/**
	 * Empty; the real setup is the private initialize(Activity, Intent) that the constructor
	 * calls.
	 */
	@Override
	@Deprecated
	public final void initialize(int orientation) {}

	/**
	 * Hook called by checkCouponInfo with COUPON_NO, COUPON_HAS or COUPON_HAS_SELECT.
	 */
	protected void onCouponChanged(String isSelectedCoupon) {}

	protected void onHeaderBalanceRefreshCompleted(String payType, long amount, String... others) {}

	/**
	 * Hook run at the end of every setHorizontalPayType and setVerticalPayType.
	 */
	public void payTypeChange() {}

	public abstract void setOnClickVouchersListener(View.OnClickListener listener);

	/**
	 * A frame holding one white text on a bubble background. show moves the frame into the given
	 * container and hide resets its padding and detaches it; showBubbleTips positions the bubble
	 * through the frame's padding.
	 */
	private class BubbleTips {
		private TextView text;
		private FrameLayout layout;
		
		private BubbleTips(Context context) {
			layout = new FrameLayout(context);
			text = new TextView(context);
			text.setTextColor(Color.WHITE);
			text.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.spToPx(context, 15.0F));
			text.setGravity(Gravity.CENTER_VERTICAL);
			
			mResLoader.setViewBackground(text, -1073741767);
			layout.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		private void show(String tips, ViewGroup container) {
			text.setText(tips);
			ViewParent parent = layout.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(layout);
			container.addView(layout);
		}
		private void hide() {
			layout.setPadding(0, 0, 0, 0);
			ViewParent parent = layout.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(layout);
		}
	}
    /**
     * Listener for the keypad shown on PWD_AND_SMS_NEEDED. A first argument of true asks whether
     * to quit, and continuing replays the same response, which reopens the keypad. Otherwise it
     * starts the resend countdown and posts the SMS dialog, caching it in tmpCacheForNetError so a
     * LOCERROR can show it again.
     */
    static class PayConfirmAction implements ViewActionListener {
	
    	PayConfirmAction(final APayContainer container, final PayCode code, final String orderId, final String msg, final int interval, final boolean smsSended, final int smsCodeLen) {
    		this.container = container;
    		this.code = code;
    		this.orderId = orderId;
    		this.msg = msg;
    		this.interval = interval;
    		this.smsSended = smsSended;
    		this.smsCodeLen = smsCodeLen;
    	}

    	@Override
    	public void doAction(final int action, final View view, final Object... objects) {
    		// the first parameter tells whether the user chose to quit
    		Boolean quit = DeviceUtils.getArg(0, objects, Boolean.class);
    		if ((quit != null) && (quit.booleanValue())) {
    			this.container.showQuitDialog(new PayResponseRunnable(this));
    			return;
    		}
    		VerifyCodeTask.VerifyCodeResult.startInterval(this.orderId, this.interval, this.msg);
    		this.container.tmpCacheForNetError = new SmsVerifyRetryRunnable(this);
    		this.container.post(this.container.tmpCacheForNetError);
    	}

    	final PayCode code;
    	final APayContainer container;
    	final String msg;
    	final String orderId;
    	final int interval;
    	final boolean smsSended;
    	final int smsCodeLen;

    	/**
    	 * Replays the original response through handlePayResponse.
    	 */
    	static class PayResponseRunnable implements Runnable {
    		final PayConfirmAction payConfirmAction;

    		PayResponseRunnable(final PayConfirmAction payConfirmAction) {
    			this.payConfirmAction = payConfirmAction;
    		}

    		@Override
    		public void run() {
    			this.payConfirmAction.container.handlePayResponse(this.payConfirmAction.code, this.payConfirmAction.orderId, this.payConfirmAction.msg);
    		}
    	}

    	/**
    	 * Requests a new code only if the server did not send one with the original response.
    	 */
    	static class SmsVerifyRetryRunnable implements Runnable {
    		final PayConfirmAction payConfirmAction;

    		SmsVerifyRetryRunnable(final PayConfirmAction payConfirmAction) {
    			this.payConfirmAction = payConfirmAction;
    		}

    		@Override
    		public void run() {
    			this.payConfirmAction.container.showSMSVerify(this.payConfirmAction.msg, !this.payConfirmAction.smsSended, this.payConfirmAction.smsCodeLen);
    		}
    	}
    }

    /**
     * Shows the card editor's keypad for PAY_PWD_NEEDED. Confirming sends do_pay_confirm with the
     * cached order id; quitting asks first, and continuing replays the original response.
     */
    static class PayKeyboardRunnable implements Runnable {
	
    	PayKeyboardRunnable(final APayContainer container, final PayCode code, final String orderId, final String msg) {
    		this.container = container;
    		this.code = code;
    		this.orderId = orderId;
    		this.msg = msg;
    	}

    	@Override
    	public void run() {
    		container.mPayCardDetailEditor.showPPKeyboard(new KeyboardConfirmListener(this));
    	}

    	final PayCode code;
    	final APayContainer container;
    	final String msg;
    	final String orderId;

    	static class KeyboardConfirmListener implements ViewActionListener {
	
    		KeyboardConfirmListener(final PayKeyboardRunnable runnable) {
    			this.runnable = runnable;
    		}

    		@Override
    		public void doAction(final int action, final View view, final Object... objects) {
    			// the first parameter tells whether the user chose to quit
    			Boolean quit = DeviceUtils.getArg(0, objects, Boolean.class);
    			if ((quit != null) && (quit.booleanValue())) {
    				this.runnable.container.showQuitDialog(new QuitPayResponseRunnable(this));
    				return;
    			}
    			runnable.container.goPay("do_pay_confirm");
    		}

    		final PayKeyboardRunnable runnable;

    		/**
    		 * Replays the PAY_PWD_NEEDED response, which posts a new PayKeyboardRunnable.
    		 */
    		static class QuitPayResponseRunnable implements Runnable {
    			final KeyboardConfirmListener keyboardConfirmListener;

    			QuitPayResponseRunnable(final KeyboardConfirmListener keyboardConfirmListener) {
    				this.keyboardConfirmListener = keyboardConfirmListener;
    			}

    			@Override
    			public void run() {
    				this.keyboardConfirmListener.runnable.container.handlePayResponse(this.keyboardConfirmListener.runnable.code, this.keyboardConfirmListener.runnable.orderId, this.keyboardConfirmListener.runnable.msg);
    			}
    		}
    	}
    }

    /**
     * Cancel handler of the SMS dialog. For BANK_QUICKPAY it asks whether to quit, and continuing
     * reopens the dialog without requesting a new code; for other types cancelling only closes it.
     */
    static class QuickPayCancelListener implements DialogInterface.OnCancelListener {
	
    	QuickPayCancelListener(final APayContainer container, final String tips, final int smsCodeLen) {
    		this.container = container;
    		this.tips = tips;
    		this.smsCodeLen = smsCodeLen;
    	}

    	@Override
    	public void onCancel(final DialogInterface dialog) {
    		if ("BANK_QUICKPAY".equalsIgnoreCase(this.container.getBankCode())) {
    			this.container.showQuitDialog(new SmsVerifyRunnable(this));
    		}
    	}

    	final APayContainer container;
    	final String tips;
    	final int smsCodeLen;

    	static class SmsVerifyRunnable implements Runnable {
    		final QuickPayCancelListener quickPayCancelListener;

    		SmsVerifyRunnable(final QuickPayCancelListener quickPayCancelListener) {
    			this.quickPayCancelListener = quickPayCancelListener;
    		}

    		@Override
    		public void run() {
    			this.quickPayCancelListener.container.showSMSVerify(this.quickPayCancelListener.tips, false, this.quickPayCancelListener.smsCodeLen);
    		}
    	}
    }
}
