package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.common.net.callback.ResultCallback;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.base.record.UserSession;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.QueryMobilePwdTask;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import java.util.ArrayList;

public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener {

    protected Activity mContainerAct;

    protected Intent mIntent;

    protected CustButton mPayBtn;
    private PaySMSVerifyBox mSmsVerifyBox;
    protected String mCouponAmount;
    private int mPayResultCode;
    private PayStatusTask.PayStatusResult mPayResult;
    protected int mOrientation;
    protected PayType2 mCurrentPayType;

    private boolean mHasNotified;

    private QueryMobilePwdTask mQueryMobilePwdTask;
    private ViewActionListener mPaysActionListener;
    private PayHeaderBalanceView mHeaderBalanceView;
    private ChangePayTypeView mChangePayTypeView;
    PayCardDetailInputor mPayCardDetailEditor;
    private PayImgTextView mPayCreditView;
    private TextView mLastNum;
    private LinearLayout mTypeTipsBox;
    private OrderRequestTask mBindedCreditCard;
    private ArrayList<OrderRequestTask> mPopupCreditLister;
    private LinearLayout creditLayout;
    private LinearLayout mCheckView;
    private ImageCheckBox mCheckBoxForAliPayDaiKou;

    protected ResourceLoader mResLoader;
    private double mPayAmount;
    protected String TAG = "APayContainer";
    private boolean isInstalledAliPay;
    private boolean isAliPayUsed;
    private boolean isGetOrder;
    private boolean isSignAliPayDaiKou;
    private boolean isAliPayDaiKouChoosed;
    private boolean isAliPayDaiKouExist;

    private int aliPayDaiKouMaxMoney;


    /**
     * Chooses between paying at once, asking for the pay password, or setting one up first. The
     * pay_pwd_switch value is read as 0 for not set, 1 for set and 2 for not yet known. The limit
     * is only logged here.
     */
    private void prepare2GoPay() {
        int isSetPwd = PrefsHelper.getInt5(mContainerAct, "pay_pwd_switch");
        int isSetQCoinPwd = PrefsHelper.getInt5(mContainerAct, "qcoin_pwd_switch");
        boolean isSetLimit = PrefsHelper.getBoolean(mContainerAct, "pay_pwd_limit_switch");
        long l = PrefsHelper.getLong2(mContainerAct, "pay_pwd_limit");
        // A stored limit of 0 means none was saved, so the configured credit verify amount is used
        // instead.
        long limit = l == 0 ? PayConfig.getCreditVerifyAmount() : l;
        SdkLogger.logDebug("PayFloatContent", "isSetPwd:" + isSetPwd
                + ";isSetLimit" + isSetLimit
                + ";isSetQCoinPwd" + isSetQCoinPwd
                + ";limit:" + limit
                + ";getAmount:" + getAmount());
        // Password checks only apply when a card is bound or the 360 coin check is on; otherwise
        // the order goes straight to payment.
        if (isBindCard() || get360GoldsCheck()) {
            if (!PayConfig.isMobilePwdOn()) { // 支付密码功能未开启
                goPay("do_pay_order");
            }
            // 1. 未设置支付密码，且不检查360币
            else if (isSetPwd == 0 && !get360GoldsCheck()) {
                goPay("do_pay_order");
            } else {
                long couponAmount = 0;
                // The coupon only counts when the amount reaches the coupon threshold and this is
                // not a recharge. Long.valueOf throws NumberFormatException if the coupon text is
                // not a whole number.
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
                else if (PayConfig.isMobilePwdOn() && (PrefsHelper.getInt5(mContainerAct, "pay_pwd_switch") == 0 && PrefsHelper.getInt5(mContainerAct, "qcoin_pwd_switch") == 1 && (get360GoldsCheck() && get360GoldsCheckAmount() > 0)
                && (this.getAmount() <= get360GoldsCheckAmount()))) {
                    // Replaces the selected pay type with a bare one that carries only the 360
                    // coin bank code.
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
                                // After the set-password screen, a stored password leads to the
                                // password prompt; otherwise the payment ends with result -1 and
                                // the activity closes.
                                if (PayConfig.getHasMobilePwd() == 1) { // 1 表示已设置密码
                                    mPaysActionListener.doAction(65316, null, "");
                                } else {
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
                            mPaysActionListener.doAction(65316, null, "");
                        }
                        // 7. 查询支付密码状态
                        else if (isSetPwd == 2) {
                            // Status unknown: query it, and prepare2GoPay runs again only when the
                            // query succeeds.
                            queryMobilePwd();
                        }
                    }
                }
            }
        } else {
            goPay("do_pay_order");
        }
    }

    private void queryMobilePwd() {
        boolean isSetLimit = PrefsHelper.getBoolean(mContainerAct, "pay_pwd_limit_switch");
        long l = PrefsHelper.getLong2(mContainerAct, "pay_pwd_limit");
        long limit = l == 0 ? PayConfig.getCreditVerifyAmount() : l;

        String qid = mIntent.getStringExtra("qihoo_user_id");
        LoadingDialogManager.INSTANCE.show(mContainerAct,
                "正在查询支付信息...");
        mQueryMobilePwdTask = new QueryMobilePwdTask(mContainerAct, new ResultCallback<QueryMobilePwdTask.MobilePwdResult>() {
            @Override
            public void onResponse(int errorCode, String has_status, QueryMobilePwdTask.MobilePwdResult data) {
                // The dialog is closed on every response; on failure nothing else happens and the
                // user stays on this screen.
                LoadingDialogManager.INSTANCE.dismiss();
                if (data != null && data.isSuccess()) {
                    prepare2GoPay();
                }
                // Dropped after each response, so the field is non-null only while a query is
                // running.
                mQueryMobilePwdTask = null;
            }
        });
        mQueryMobilePwdTask.executeOnExecutor(DeviceUtils.threadPool, qid);
    }

    private void queryOrderStatus(final String orderId) {
        LoadingDialogManager.INSTANCE.show(mContainerAct,
                "正在查询支付结果...");
        String qid = CookieUtils.getQid();
        String token = mIntent.getStringExtra("access_token");
        AliPayQuickOrderTask.queryCardsWithRetry(mContainerAct, qid, orderId, token,
                new AliPayQuickOrderTask.OrderStatusCallback() {

                    @Override
                    public void onResult(int resultCode, String resultMsg,
                            PayStatusTask.PayStatusResult result) {
                        LoadingDialogManager.INSTANCE.dismiss();
                        // Maps the poll result: 0 success, 1 failure, 2 still in progress, any
                        // other code a local error.
                        OrderComparator.PayCode payCode = resultCode == 1 ? OrderComparator.PayCode.FAILURE : (resultCode == 0 ? OrderComparator.PayCode.SUCCESS
                                : (resultCode == 2 ? OrderComparator.PayCode.ONGOING : OrderComparator.PayCode.LOCERROR));

                        // Stored before handlePayResponse so the handler can read the latest
                        // status data.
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
     * Rebuilds the list in place so references held elsewhere see the new contents. Only bound
     * cards are kept. The first becomes the default card, and it is null when none is bound.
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
        // Reloads the cards when none are cached or a refresh was requested. The flag is cleared
        // first so one request causes one reload.
        if (mPopupCreditLister == null || mPopupCreditLister.isEmpty() || AliPayQuickOrderTask.needRefreshCards()) {
            AliPayQuickOrderTask.setNeedRefreshCards(false);
            refreshCreditCardInfo();
        }
        if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) { // 银行卡支付
            // In this orientation the tips box is the first child of the bank pay type layout.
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

    private void refreshPayCreditView(String selectedBankId) {
        // Default tip; the bound-card path overwrites it below.
        setPayTypeTips(mTypeTipsBox, "支持工、招、建、中、农等主流银行卡");
        if (mPopupCreditLister != null && !mPopupCreditLister.isEmpty()) {
            // 未指定选择且卡信息输入框已显示时，保持当前界面
            if (TextUtils.isEmpty(selectedBankId) &&
                    (mPayCardDetailEditor != null && mPayCardDetailEditor.getVisibility() == View.VISIBLE)) {
                return;
            }
            creditLayout.setVisibility(View.VISIBLE);
            // "New card" shows the add row and then falls through to open the card detail editor.
            if (!TextUtils.isEmpty(selectedBankId) && selectedBankId.equals(ChangePayTypeView.NEWCARD)) {
                mPayCreditView.setImageDrawable(mResLoader.loadDrawable(1073742017), DeviceUtils.dipToPx(this.getContext(), 16.0F), DeviceUtils.dipToPx(getContext(), 16.0F));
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
                mPayCreditView.setImageDrawable(mResLoader.loadDrawable(BankIconHelper.getBankIconId2(mBindedCreditCard.getBankCode())), DeviceUtils.dipToPx(this.getContext(), 16.0F), DeviceUtils.dipToPx(this.getContext(), 16.0F));
                mPayCreditView.setText(mBindedCreditCard.getBankName() + mBindedCreditCard.getCardTail());
                mLastNum.setText(Html.fromHtml("(尾号&nbsp;" + mBindedCreditCard.getLastNum()) + ")");
                if (mOrientation == 65282) {
                    creditLayout.setPadding(1, 1, 1, 1);
                } else {
                    creditLayout.setPadding(0, 0, 0, 0);
                }
                // A bound card needs no editor, so the button text is left unchanged.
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
        // Listeners are attached only when the views exist, the amount is positive and at most the
        // auto-debit maximum, auto-debit is offered, and Alipay is installed or already signed.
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
        mCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row only reacts while Alipay is the selected pay type.
                if(!"zfb".equals(mCurrentPayType.getBankCode())) {
                    return;
                }
                if(!isAliPayDaiKouExist) {
                    return;
                }
                // The signed state is re-read from preferences on each click, keyed by the user id
                // from the intent.
                isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);
                // The row toggles the box itself. Button text follows the choice: off means pay in
                // Alipay; on means pay now if signed, or sign up and pay if not.
                if(mCheckBoxForAliPayDaiKou.isChecked()) {
                    mCheckBoxForAliPayDaiKou.setChecked(false);
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    } else {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    }
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                } else {
                    mCheckBoxForAliPayDaiKou.setChecked(true);
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("立即付款");
                    } else {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("确认开通并付款");
                    }
                }
                // Only row clicks save the choice, keyed by nickname. Clicks on the box itself
                // change the state but do not save it.
                PayUtilsHelper.saveAliPayDaiKouFirstChecked(mContainerAct, UserSession.getNickname(), true);
                PayUtilsHelper.saveAliPayDaiKouChecked(mContainerAct, UserSession.getNickname(), mCheckBoxForAliPayDaiKou.isChecked());
            }
        });
        mCheckBoxForAliPayDaiKou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct, "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);
                // The checked state read here is taken as the user's new choice.
                if(mCheckBoxForAliPayDaiKou.isChecked()) {
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("立即付款");
                    } else {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "true"));
                        isAliPayDaiKouChoosed = true;
                        isAliPayUsed = false;
                        mPayBtn.setText("确认开通并付款");
                    }
                } else {
                    if(isSignAliPayDaiKou) {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_sign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    } else {
                        StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_alipay_daikou_unsign_click_status", StatReporter.buildSingleParam("isChecked", "false"));
                    }
                    isAliPayDaiKouChoosed = false;
                    isAliPayUsed = true;
                    mPayBtn.setText("去支付宝付款");
                }
            }
        });
    }

    /**
     * Switches to 360 coins when coupon plus coin balance cover the amount but the coupon alone
     * does not. Example: amount 100, coupon 20, balance 80 gives 100 >= 100, so coins are used. A
     * coupon of 100 alone leaves the type unchanged.
     */
    private void setCurrentPayType() {
        // 优惠券与360币足够支付时，默认使用360币支付
        if (getIsUseQcoin()) {
            long useCoupons = 0;
            long amount = this.getAmount();
            // The coupon counts only when the amount reaches the coupon threshold.
            if (!TextUtils.isEmpty(mCouponAmount) && amount - getCouponLimit() >= 0) { // 使用了优惠券支付
                useCoupons = DeviceUtils.parseLong(mCouponAmount);
            }
            long hasBi = get360GoldsCheckAmount();
            if (useCoupons < amount && get360GoldsCheck() && ((useCoupons + hasBi) >= amount)) {
                    // If several entries have the 360 coin code, the last one wins.
                    for (PayType2 type2 : PayTypeUtils.loadPayTypes(this.mContainerAct, mIntent)) {
                        if ("360bi".equalsIgnoreCase(type2.getBankCode())) {
                            mCurrentPayType = type2;
                        }
                    }
            }
        }
    }

    /**
     * Sends the result to the host activity at most once. Later calls are ignored even if
     * mPayResultCode has changed.
     */
    private final void setResult() {
        if (mHasNotified) {
            return;
        }
        mHasNotified = true;
        isGetOrder = false;
        // The container activity must implement ActivityCallback, or this cast throws
        // ClassCastException.
        ActivityCallback activityCallback = (ActivityCallback) mContainerAct;
        activityCallback.execCallback(PayHelper.getPayResultMessage(mPayResultCode));
    }

}
