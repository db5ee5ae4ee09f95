package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;

public abstract class APayContainer extends LinearLayout implements PayViewInitializer,
        View.OnClickListener, PayAmountListener {

    protected String TAG = "APayContainer";

    protected Activity mContainerAct;
    protected Intent mIntent;
    protected ArrayList<com.qihoo.gamecenter.sdk.pay.PayType> mCouponInfoList;
    protected CustButton mPayBtn;
    protected PayType2 mCurrentPayType;
    /**
     * Starts true but is recomputed on every setHorizontalPayType call.
     */
    protected boolean mCouponEnabledForBankCode = true;
    protected boolean mQcoinEnabledForBankCode = true;
    protected long mUserInputAmount;
    protected String mCouponId, mCouponAmount, mCouponLimit;
    protected int mOrientation;
    private ArrayList<OrderRequestTask> mPopupCreditLister;
    private ViewActionListener mPaysActionListener;
    private boolean isInstalledAliPay;
    private boolean isAliPayDaiKouChoosed;
    /**
     * Read by both Alipay methods. A value of zero or below disables auto-debit handling.
     */
    private double mPayAmount;
    private int aliPayDaiKouMaxMoney;


    /**
     * 支付宝 确认 无误后去支付宝支付
     */
    private boolean isAliPayUsed;
    private boolean isAliPayDaiKouChoosedByServer;
    private boolean isAliPayDaiKouExist;
    private boolean isSignAliPayDaiKou;
    private boolean isUnBindAliPayDaiKou;

    private ImageCheckBox mCheckBoxForAliPayDaiKou;
    private TextView mTipsForAliPayDaiKou;
    private ImageView mIcon;
    private LinearLayout mCheckView;
    private LinearLayout mTypeTipsBox;
    private LinearLayout mValolatileBox;
    private LinearLayout mWarningTipsBox;
    private String mPayOrderId;
    /**
     * 角标图片绘图
     */
    private ImageView actPicture;
    private Drawable actAddrawable;

    /**
     * Package-private and false until refreshAliPayAndDaiKouStatus first applies the server
     * default.
     */
    boolean flag;

    private boolean isSigning;
    protected void refreshAliPayAndDaiKouStatus(PayType2 payTaype) {

        if (payTaype == null) return;

        String tag = payTaype.getBankCode();
        // This method uses an exact, case-sensitive match on "zfb", while setHorizontalPayType
        // compares bank codes ignoring case.
        if (!"zfb".equals(tag)) return;

        double amount = mPayAmount;
        SdkLogger.logDebug(TAG, "->refreshAliPayAndDaiKouStatus:amount=" + amount);
        // A zero or negative amount clears the auto-debit choice and returns before the view null
        // checks, so the button text and tips stay as they were.
        if (amount == 0 || amount < 0) {
            isAliPayDaiKouChoosed = false;
            return;
        }
        if (mCheckBoxForAliPayDaiKou == null || mPayBtn == null || mTypeTipsBox == null)
            return;

        boolean isRecharge = mIntent.getBooleanExtra("isRecharge", false);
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
        // this far. Later calls keep whatever the user toggled, because flag stays true.
        if (!flag) {
            mCheckBoxForAliPayDaiKou.setChecked(isAliPayDaiKouChoosedByServer);
            flag = true;
        }

        // Auto-debit is offered only when 0 < amount <= aliPayDaiKouMaxMoney. The int limit widens
        // to double for the comparison. With a limit of 100, an amount of 100 qualifies and 100.5
        // does not. Left at its default of 0, no amount qualifies.
        boolean ifbuAmount = amount <= aliPayDaiKouMaxMoney && amount > 0;

        if (!ifbuAmount) {
            mCheckBoxForAliPayDaiKou.setVisibility(View.GONE);
            isAliPayDaiKouChoosed = false;
            isAliPayUsed = true;
            setPayTypeTipsForAlipay(mTypeTipsBox);
            mPayBtn.setText("去支付宝付款");
            return;
        }

        // Both flags are stored per user by appending the user id extra to the key. If the extra
        // is absent, string concatenation appends "null", so every such user shares one key.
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
            // A signed user without the server's preselection returns here, so
            // isAliPayDaiKouChoosed, isAliPayUsed and the button keep their values from the
            // previous call.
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
                // Once the user has ticked the box at least once, the locally saved checked state
                // overrides the server default set above.
                mCheckBoxForAliPayDaiKou.setChecked(
                        PayUtilsHelper.isAliPayDaiKouChecked(mContainerAct, CookieUtils.getNickname()));
            }

            /*
             * 1.3.1当前 已经 勾选服务端 通知 勾选(支付宝代扣) 状态 且 代扣可用
             */
            //"确认开通并付款"
            if (isAliPayDaiKouChoosedByServer && isAliPayDaiKouExist) {
                // In each pair of branches, a ticked box takes the auto-debit path and an unticked
                // one sends the user to the Alipay app. When isAliPayDaiKouExist is false, neither
                // pair runs and the state fields keep their earlier values.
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
            if (isSignAliPayDaiKou && isAliPayDaiKouChoosedByServer) {
                mCheckBoxForAliPayDaiKou.setChecked(true);
                isAliPayDaiKouChoosed = true;
                isAliPayUsed = false;
                mPayBtn.setText("立即付款");
                setPayTypeTipsForAlipay(mTypeTipsBox);
                return;
            }

            // Same rules as the unbound section: a signed user without the server's preselection
            // leaves the previous state untouched.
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

    public void setCouponInfo(String couponId, String couponAmount, String couponLimit) {
        this.mCouponId = couponId;
        this.mCouponAmount = couponAmount;
        this.mCouponLimit = couponLimit;
    }

    public final void setCouponInfoList(ArrayList<com.qihoo.gamecenter.sdk.pay.PayType> couponInfoList) {
        this.mCouponInfoList = couponInfoList;
    }

    public void setHorizontalPayType(PayType2 payType) {

        // Shared views are reset before the new type is applied, so nothing set by the previously
        // selected type remains: bubble tips, the tip and warning boxes, the volatile box and the
        // activity picture.
        hideBubbleTips();

        mValolatileBox.setVisibility(View.VISIBLE);
        mTypeTipsBox.setVisibility(View.VISIBLE);
        setPayTypeTips(mTypeTipsBox);
        clearValolatileBox();
        setWarningMsg(mWarningTipsBox);
        actPicture.setVisibility(View.GONE);

        this.mCurrentPayType = payType;
        // payType must not be null, because its bank code is read immediately.
        String bankCode = mCurrentPayType.getBankCode();

        if (!"zfb".equalsIgnoreCase(bankCode))
            mPayBtn.setText(payType.getActionText());
        else
            refreshAliPayAndDaiKouStatus(payType);

        // Both permissions are cleared and then re-enabled only by the known bank codes below. An
        // unrecognised code leaves coupons and Q coins disabled.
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

            addCreditCardRelatedViews(mValolatileBox);

            refreshCreditPayType();

            // The bank card show event depends on whether mPopupCreditLister has entries after
            // refreshCreditPayType.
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
            // Every time the 360bi type is shown, this preference is reset to false.
            PrefsHelper.putBoolean(mContainerAct, "act_config_is_show", false);
            QHStatDo.event("360sdk_360bi_show", null);
            setWarningMsg(mWarningTipsBox, payType.getTip());
            String actUrl = mIntent.getStringExtra("ad_pic");
            SdkLogger.logDebug(TAG, "add 360bi type： path_:");
            // The picture is shown only if a cached file named by the MD5 hash of the URL already
            // exists under the cache directory. Otherwise it stays hidden, as set at the start of
            // this method.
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


        // These run last so that they see the coupon and Q coin flags set by the branch above.
        checkCouponInfo();
        payTypeChange();
    }

    public void setOnBtnClickListener(ViewActionListener actionListener) {
        mPaysActionListener = actionListener;
    }

    protected final void setPayTypeTips(LinearLayout containerBox, String... data) {
        if (null == containerBox) return;

        // The layout must hold a LinearLayout at child 0 whose children 0, 1 and 2 are an
        // ImageCheckBox, a TextView and an ImageView. Any other layout fails on these casts.
        LinearLayout content = (LinearLayout) containerBox.getChildAt(0);

        //hide all check box
        ImageCheckBox checkBox = (ImageCheckBox) content.getChildAt(0);
        checkBox.setVisibility(GONE);

        TextView tipsView = (TextView) content.getChildAt(1);
        ImageView textIcon = (ImageView) content.getChildAt(2);
        // data[0] is the tip text. Any second argument, even "", makes the icon visible, which is
        // why the mobile card branch passes "". A call with no extra arguments gets an empty
        // array, not null, so the box is hidden and the text cleared.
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

        if (null == containerBox) return;

        // The child views are looked up once and cached in fields. Later calls keep using these
        // views even when a different container is passed.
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

        // The box is made visible before the amount check, so for a zero or negative amount it
        // shows whatever tip text it already had.
        containerBox.setVisibility(VISIBLE);
        mIcon.setVisibility(GONE);

        double amount = mPayAmount;
        SdkLogger.logDebug(TAG, "->setPayTypeTipsForAlipay:amount=" + amount);
        if (amount == 0 || amount < 0) {
            return;
        }

        boolean isRecharge = mIntent.getBooleanExtra("isRecharge", false);
        if (!TextUtils.isEmpty(mIntent.getStringExtra("order_source"))) {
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

            // This reloads the same per-user preferences into the fields that
            // refreshAliPayAndDaiKouStatus also reads, so calling this method updates its state.
            isUnBindAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                    "UnBindAliPayDaiKouStatusFor" + mIntent.getStringExtra("qihoo_user_id"), false);

            isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
                    "IsSignAliPayDaiKou" + mIntent.getStringExtra("qihoo_user_id"), false);

            mCheckBoxForAliPayDaiKou.setVisibility(View.VISIBLE);

            // A signed user sees the checkbox with the "use" wording even without the Alipay app.
            // The not-installed check below only applies to unsigned users.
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

    public void setQihooPayType(PayType2 payType) {
        // An mOrientation of 65281 selects the vertical layout. Any other value, including the
        // default 0, selects the horizontal one.
        if (mOrientation == 65281) {
            setVerticalPayType(payType);
        } else {
            setHorizontalPayType(payType);
        }
    }
    public void setSigning(boolean isSigning) {
        this.isSigning = isSigning;
    }
    @Override
    public final void setUserInputAmount(long userInputAmount) {
        this.mUserInputAmount = userInputAmount;
    }
}
