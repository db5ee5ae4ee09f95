/*
 * Builds a code-only payment result panel inside the host Activity and fills it from a payment
 * status. Depending on that status it either keeps the panel, with its coupon, gift-code, password
 * and continue-buying actions, or replaces it with a compact success dialog or a failure dialog.
 * The caller constructs it with the Activity, intent and pay type, calls initialize(orientation)
 * to size and build the view tree, and then calls setContentInfo with a PayStatusTask result, or
 * setOrderCommitContent when no status exists. The create methods store view references in fields,
 * and the fill methods later read and rewrite them. showPaySucDialog reassigns several of those
 * fields to new dialog views. Exit paths call setResult, some only outside the recharge flow;
 * setResult reports mPayResultCode to the Activity before it finishes.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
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
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.CustomCheckBox;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.support.launcher.ActivityLauncher;
import com.qihoo.gamecenter.sdk.support.quit.DownloadImageTask;
import com.qihoo.gamecenter.sdk.support.utils.SupportUtils;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaySuccessLayoutView extends FrameLayout implements PayViewInitializer {
    private static final String TAG = "PaySuccessLayoutView";

    /**
     * View id given to mCouponTip, so that the RIGHT_OF and BELOW rules in createCouponView can
     * place mCouponInfo beside it and the award banner under it.
     */
    private static final int TEXT_ID1 = 1000;

    /**
     * Design canvas ratio used by createMainFrame. mFrameHeight is mFrameWidth scaled by 990/640
     * in the 65281 branch and by 640/990 in the other branch.
     */
    private static final int DESIGN_HEIGHT = 990;
    private static final int DESIGN_WIDTH = 640;

    /**
     * HTML title template. The %s receives amountText from setContentInfo, so an amount of 1500
     * renders as 成功付款 15 元 with the number in bold orange.
     */
    private final String AMOUNT_TEXT = "<big>成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元</big>";
    /**
     * Two-argument HTML pattern: argument 1 is a bold orange message and argument 2 a grey suffix.
     * raffleTip uses it with a message and 活动详情 >>.
     */
    private String VOUCHERS_FORMAT = "<b><font color='#fb6a00'>%1$s</font></b>" + "<font color='#999999'>%2$s</font>";
    private Activity mContainer;
    private LinearLayout mBottomBtnLayout;
    private int mFrameHeight;
    private int mFrameWidth;
    private ImageView mIvClose, mPayAdImg;
    /**
     * View references assigned by the create methods and later read by setContentInfo and
     * changeBottomBtn. account, balance, recharge and raffleTip can be replaced with dialog views
     * by showPaySucDialog.
     */
    private TextView account, balance, recharge, title, couponTitle, code, awardTip, giftDetail, mCouponInfo, mCouponTip, mGetCouponTip, mSetPwdTip, rewardTitle;
    private RelativeLayout mCouponLayout, awardLayout;
    private Button mBackBtn, mShareBtn, mGoPayBtn, mSetPwdBtn;

    /**
     * Pixel spacing values filled by initSize from dp. All of them are 0 until initSize runs, so
     * initSize has to come before any create method reads them.
     */
    private int paddingWindow = 0;
    private int paddingContentLR = 0;
    private int paddingContentB = 0;
    private int titleHeight = 0;
    private int paddingSuccessTipTB = 0;
    private int paddingAwardTB = 0;
    private int paddingAwardContentLR = 0;
    private int paddingAwardContentTB = 0;
    private int marginAwardContentExitLR = 0;
    private int marginButtonTB = 0;
    private ViewActionListener mPayListener;

    /**
     * mOrientation is the value passed to initialize, and every orientation branch tests it.
     * mPayResultCode is set to 0, -1 or -2 by the fill methods and handed to PayHelper by
     * setResult. mFunctionCode is read once from the function_code extra, defaulting to 0.
     */
    private int mOrientation, mPayResultCode, mFunctionCode;

    /**
     * Supplies backgrounds and state lists by numeric resource id for every view built here. It is
     * obtained once in the public constructor.
     */
    protected ResourceLoader mResLoader;
    private PayType2 mPayType;
    private LinearLayout mGiftLayout, mGiftCodeLayout;
    /**
     * slot selects the share channel and stat event names: setContentInfo sets it to 3 or 4, and a
     * null slot makes the share click do nothing. mCode keeps the full gift code for copying. The
     * three coupon fields are saved only when both gotCoupon and isShareCoupon are non-empty.
     */
    private String slot, mCode, mCouponShareId, mCouponNum, mIsShareCoupon;
    private Intent mIntent;
    private CustomCheckBox mQuickPay;

    /**
     * Both flags are reset to false for each finished status in setContentInfo. They become true
     * only when no coupon card is offered or the order is pending, which enables the gift-code
     * block and the password prompt passed on to changeBottomBtn.
     */
    private boolean isShowGiftCodeView = false;
    private boolean isShowSetPwdView = false;

    /**
     * Settles the final button and panel state after setContentInfo has set all texts, in four
     * ordered steps: optional password prompt, back-button fallback, collapse into the compact
     * dialog, and special handling for function codes 1035 and 1036. Later steps read visibilities
     * that earlier steps wrote, so the order matters. It uses views that only exist after
     * initialize.
     */
    private void changeBottomBtn(PayStatusTask.PayStatusResult info, boolean isShowPayPwd, boolean PayStatusGoing) {
        // 有支付广告时不提示设置支付密码
        if (info != null && !TextUtils.isEmpty(info.getPayAdImg()) && !TextUtils.isEmpty(info.getPayAdUrl())) {
            isShowPayPwd = false;
        }

        // The prompt needs all three conditions: an unverified current user, the mobile password
        // switch on in PayConfig, and the caller's flag, which has already been cleared above when
        // an ad will be shown.
        if (!CurrentUser.isVerified() && PayConfig.isMobilePwdOn() && isShowPayPwd) {
            int status = PrefsHelper.getInt(mContainer, "pay_pwd_switch");
            SdkLogger.logDebug(TAG, "PreferenceUtils.isSetPwd:" + status);

            // A stored pay_pwd_switch of 1 hides the set-password button. Any other stored value,
            // including the default returned for a missing key, shows the prompt.
            if (status == 1) {
                if (mSetPwdBtn != null) {
                    this.mSetPwdBtn.setVisibility(View.GONE);
                }
            } else {
                // The password artwork is applied only if the image slot is still hidden, so
                // gift-code artwork set earlier by setContentInfo is not replaced.
                if (imgTipView.getVisibility() == View.GONE) {
                    imgTipView.setVisibility(View.VISIBLE);
                    mResLoader.setViewBackground(imgTipView, 1073742021);
                }

                // The header changes to 安全提示 only when no gift code is shown. With a gift code
                // visible, the reward title set by setContentInfo stays.
                if (mGiftCodeLayout.getVisibility() == View.GONE) {
                    rewardTitle.setText("安全提示");
                }

                mSetPwdTip.setVisibility(View.VISIBLE);
                if (mSetPwdBtn != null) {
                    this.mSetPwdBtn.setVisibility(View.VISIBLE);
                } else {
                    // If the bottom bar has no password button, one is created on demand and
                    // appended before being shown.
                    mBottomBtnLayout.addView(createSetPwdView());
                    this.mSetPwdBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // With a gift code showing but neither the password button nor the continue button
        // visible, the back button is revealed so that the panel still has an exit.
        if (mGiftCodeLayout.getVisibility() == View.VISIBLE) {
            if (this.mSetPwdBtn.getVisibility() == View.GONE && this.mGoPayBtn.getVisibility() == View.GONE) {
                mBackBtn.setVisibility(View.VISIBLE);
            }
        }

        // When nothing actionable is left (no coupon card, gift code, password button, continue
        // button or detail text), the panel gives way to the small success dialog. Example: a
        // finished purchase by a verified user with no coupon fields and no gift code ends here.
        if (mCouponLayout.getVisibility() == View.GONE
                && mGiftCodeLayout.getVisibility() == View.GONE
                && this.mSetPwdBtn.getVisibility() == View.GONE
                && this.mGoPayBtn.getVisibility() == View.GONE
                && giftDetail.getVisibility() == View.GONE) {
            if (mFunctionCode != 1036 && mFunctionCode != 1035) {
                // removeAllViews on the parent detaches this view and any siblings. The view is
                // then hidden before the dialog is shown over the Activity.
                ViewParent parent = this.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeAllViews();
                }
                this.setVisibility(GONE);
                showPaySucDialog(info);
            }

        }

        // For function codes 1035 and 1036 the panel is never kept. A pending status shows the
        // failure dialog with 支付取消 and returns early; any other outcome collapses to the success
        // dialog.
        if (mFunctionCode == 1036 || mFunctionCode == 1035) {
            if (PayStatusGoing) {
                showFailueDialog("支付取消", info);
                return;
            }
            ViewParent parent = this.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            }
            this.setVisibility(GONE);
            showPaySucDialog(info);
        }
    }

    /**
     * Builds the button bar and assigns mShareBtn, mGoPayBtn, mSetPwdBtn and mBackBtn. Each button
     * starts GONE and is revealed later by setContentInfo or changeBottomBtn. In the 65281 branch
     * the three action buttons stack vertically; in the other branch they share one row.
     */
    private View createBottomBtn(Context context) {
        mBottomBtnLayout = new LinearLayout(mContainer);
        mBottomBtnLayout.setGravity(Gravity.CENTER_VERTICAL);
        mBottomBtnLayout.setPadding(0, paddingAwardTB, 0, 0);

        // The stored password switch is only logged here. The decision based on it is made in
        // changeBottomBtn.
        int status = PrefsHelper.getInt(mContainer, "pay_pwd_switch");
        SdkLogger.logDebug(TAG, "PreferenceUtils.isSetPwd:" + status);
        if (mOrientation == 65281) {
            mBottomBtnLayout.setOrientation(LinearLayout.VERTICAL);
            mBottomBtnLayout.addView(createShareBtn());
            mBottomBtnLayout.addView(createGoPayView());
            mBottomBtnLayout.addView(createSetPwdView());
        } else {
            mBottomBtnLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The share and continue buttons share one params object with weight 1, so they split
            // the row equally, each with a 3dp right margin. The password button gets its own
            // params with a 10dp left margin.
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DeviceUtils.dpToPx(mContainer, 36));
            l.weight = 1.0f;
            l.rightMargin = DeviceUtils.dpToPx(mContainer, 3);
            mBottomBtnLayout.addView(createShareBtn(), l);
            mBottomBtnLayout.addView(createGoPayView(), l);
            l = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    DeviceUtils.dpToPx(mContainer, 36));
            l.weight = 1.0f;
            l.leftMargin = DeviceUtils.dpToPx(mContainer, 10);
            l.gravity = Gravity.CENTER_HORIZONTAL;
            mBottomBtnLayout.addView(createSetPwdView(), l);
        }

        // The back button spans the full width under the action buttons, with paddingAwardTB below
        // it to match the bar's top padding.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 36));
        btnParams.bottomMargin = paddingAwardTB;

        mBackBtn = new Button(context);
        mBackBtn = new Button(mContainer);
        mBackBtn.setLayoutParams(btnParams);
        mBackBtn.setTextColor(Color.WHITE);
        mBackBtn.setText("返回游戏");
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mResLoader.setViewBackgroundStates(mBackBtn, -1073741610, -1073741608, -1073741609);
        /**
         * 返回游戏按钮点击事件
         */
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A turntable counts as pending when raffleChance is non-zero and raffleUrl is
                // neither empty nor the literal text null. It is opened as the player leaves,
                // after the show event is reported with rafflemap. Both values stay at 0 and empty
                // until setContentInfo fills them.
                if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) { // 转盘
                    StatReporter.reportEvent(mContainer, "360sdk_pay_success_turntable_show",
                            rafflemap);
                    raffleTip.setVisibility(GONE);
                    Intent intent = new Intent();
                    ActivityLauncher.launch(getContext(), intent, raffleUrl, "raffleChance");
                }
                setResult(mContainer);
                mContainer.finish();
            }
        });
        mBackBtn.setVisibility(View.GONE);
        mBottomBtnLayout.addView(mBackBtn);

        return mBottomBtnLayout;
    }

    /**
     * Square 41dp close icon pinned to the right edge of the main frame. Its click goes through
     * mOnClick to closeView.
     */
    private View createCloseBtn(Context context) {
        mIvClose = new ImageView(context);
        int mCloseSize = DeviceUtils.dpToPx(context, 41);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                mCloseSize, mCloseSize);
        layoutParams.gravity = Gravity.RIGHT;
        mIvClose.setLayoutParams(layoutParams);
        mResLoader.setViewBackgroundStates(mIvClose, 1073742027, 1073742028, 1073742028);
        mIvClose.setOnClickListener(mOnClick);
        return mIvClose;
    }

    /**
     * Stacks the title block over the body on one background. Both children have to be built here
     * because setContentInfo later writes into the title, couponTitle and body fields they create.
     */
    private View createContent(Context context) {
        LinearLayout mLinearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLinearLayout.setLayoutParams(l);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        mResLoader.setViewBackground(mLinearLayout, -1073741544);
        mLinearLayout.addView(createTitleView(context));
        mLinearLayout.addView(createContentView(context));
        return mLinearLayout;
    }

    /**
     * Builds the body. It contains a divider, the account row (account, balance with recharge
     * link, raffle tip), two more dividers, and a RelativeLayout award area. That area holds a top
     * image, the scrolling panel with a shadow, and an overlay image. In the 65281 branch the
     * account block is a 70dp vertical stack; in the other branch it is a 45dp horizontal row and
     * the body fills the remaining height.
     */
    private View createContentView(Context context) {
        DeviceUtils.dpToPx(mContainer, 10);
        LinearLayout mLinearLayout = new LinearLayout(context);
        if (mOrientation == 65281) {
            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        }
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout account_info = new LinearLayout(context);
        account_info.setGravity(Gravity.CENTER_VERTICAL);
        account_info.setBackgroundColor(Color.WHITE);
        if (mOrientation == 65281) {
            account_info.setOrientation(LinearLayout.VERTICAL);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 70));
            account_info.setLayoutParams(params);
        } else {
            account_info.setOrientation(LinearLayout.HORIZONTAL);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 45));
            account_info.setLayoutParams(params);
        }

        View account_viewt = new View(mContainer);
        // A 1dp tiled divider with 5dp above it. A matching divider with 5dp below it closes the
        // account row further down.
        mResLoader.setTiledBackground(account_viewt, 1073742032, new int[0]);
        LinearLayout.LayoutParams account_req = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 1));
        account_req.topMargin = DeviceUtils.dpToPx(mContainer, 5);
        mLinearLayout.addView(account_viewt, account_req);

        account = new TextView(context);
        account.setGravity(Gravity.CENTER_VERTICAL);
        account.setTextColor(Color.BLACK);
        account.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(mContainer, 17));
        account.setText("360账号:");
        android.widget.LinearLayout.LayoutParams account_ll = new android.widget.LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        account_ll.leftMargin = paddingContentLR;
        account_ll.rightMargin = paddingContentLR;
        account_info.addView(account, account_ll);

        LinearLayout layout_balance = new LinearLayout(context);
        layout_balance.setOrientation(LinearLayout.HORIZONTAL);
        layout_balance.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout_balance.setPadding(paddingContentLR, 0, paddingContentLR, 0);
        layout_balance.setGravity(Gravity.CENTER_VERTICAL);
        balance = new TextView(context);
        balance.setTextColor(Color.BLACK);
        balance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(mContainer, 17));
        balance.setText("360币余额");
        recharge = new TextView(context);
        recharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(mContainer, 17));
        recharge.setText("充值 >");
        // The recharge link shares mOnClick with the close icon. closeView tells them apart by
        // comparing the clicked view with the recharge field.
        recharge.setOnClickListener(mOnClick);
        layout_balance.addView(balance, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        layout_balance.addView(recharge);
        account_info.addView(layout_balance);

        /** 抽奖提示 */
        raffleTip = new TextView(context);
        raffleTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12));
        raffleTip.setOnClickListener(mOnClick);
        raffleTip.setText(Html.fromHtml(String.format(VOUCHERS_FORMAT, "目前有抽奖活动正在进行哦~",
                "活动详情 >>")));
        raffleTip.setVisibility(GONE);
        LinearLayout.LayoutParams raffleParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        raffleParams.rightMargin = paddingContentLR;
        raffleParams.leftMargin = paddingContentLR;
        account_info.addView(raffleTip, raffleParams);
        mLinearLayout.addView(account_info);

        account_viewt = new View(mContainer);
        mResLoader.setTiledBackground(account_viewt, 1073742032, new int[0]);
        account_req = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 1));
        account_req.bottomMargin = DeviceUtils.dpToPx(mContainer, 5);
        mLinearLayout.addView(account_viewt, account_req);

        View lineView = new View(mContainer);
        lineView.setBackgroundColor(0xFFDDDDDD);
        mResLoader.setTiledBackground(lineView, 1073742032, new int[0]);
        mLinearLayout.addView(lineView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 1)));

        // 奖励区总层
        RelativeLayout main_relayout = new RelativeLayout(context);
        this.awardLayout = main_relayout;
        // 上下间距
        main_relayout.setPadding(0, paddingAwardTB, 0, paddingAwardTB);
        main_relayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // 说明提示
        ImageView awardTip = new ImageView(context);
        awardTip.setId(android.R.id.text2);

        mResLoader.setViewBackground(awardTip, -1073741624);
        RelativeLayout.LayoutParams vt = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Placed below the view with id text1. RelativeLayout resolves this rule at layout time,
        // so topTip can be added after this view.
        vt.addRule(RelativeLayout.BELOW, android.R.id.text1);
        vt.leftMargin = vt.rightMargin = marginAwardContentExitLR;
        main_relayout.addView(awardTip, vt);

        // 内容层：面板 + 底部阴影
        LinearLayout all_content = new LinearLayout(context);
        all_content.setOrientation(LinearLayout.VERTICAL);

        // content面板层
        LinearLayout layout_content = new LinearLayout(context);
        layout_content.setOrientation(LinearLayout.VERTICAL);
        layout_content.setGravity(Gravity.CENTER);
        mResLoader.setViewBackground(layout_content, -1073741613);

        ScrollView mScrollView = new ScrollView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, 1);
        mScrollView.setLayoutParams(lp);

        // The scrolling panel is inset by paddingAwardContentLR at the sides and padded by
        // paddingAwardTB at the bottom, giving the bottom buttons room above the shadow image.
        mScrollView.setPadding(paddingAwardContentLR, 0, paddingAwardContentLR,
                paddingAwardTB);

        mScrollView.addView(createScrollContent());
        layout_content.addView(mScrollView);

        RelativeLayout.LayoutParams view_layout_params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The panel column also sits below the text1 image and is inset by paddingContentLR, which
        // is narrower than the images' marginAwardContentExitLR in the 65281 branch.
        view_layout_params.addRule(RelativeLayout.BELOW, android.R.id.text1);
        view_layout_params.leftMargin = view_layout_params.rightMargin = paddingContentLR;

        ImageView viewt = new ImageView(context);
        mResLoader.setViewBackground(viewt, 1073742034);
        LinearLayout.LayoutParams viewt_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        all_content.addView(layout_content,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, 1));
        all_content.addView(viewt, viewt_params);
        main_relayout.addView(all_content, view_layout_params);

        // 顶部提示图
        ImageView topTip = new ImageView(context);
        topTip.setId(android.R.id.text1);
        mResLoader.setViewBackground(topTip, -1073741623);
        vt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vt.leftMargin = vt.rightMargin = marginAwardContentExitLR;
        main_relayout.addView(topTip, vt);

        mLinearLayout.addView(main_relayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 动画效果：从上方滑入
        TranslateAnimation trans_wtih1Group = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, (float) 0.0);
        trans_wtih1Group.setDuration(1000); // 动画时间 （单位毫秒）

        final TranslateAnimation trans_wtih1Group_fun = trans_wtih1Group;

        // 向上滑出（未使用）
        trans_wtih1Group = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        trans_wtih1Group.setDuration(1000); // 动画时间 （单位毫秒）

        all_content.setVisibility(android.view.View.VISIBLE);
        all_content.startAnimation(trans_wtih1Group_fun);
        return mLinearLayout;
    }

    /**
     * Coupon card: a left tip image (mCouponTip), a value text to its right (mCouponInfo) and an
     * award banner (awardTip) below. All sizes are derived from one 90dp height, with 178 as the
     * scale unit. Example with a height of 270px: tip width 270*140/178 = 212, info width
     * 270*400/178 = 606, and a banner of 819 by 63 after integer division.
     */
    private View createCouponView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DeviceUtils.dpToPx(mContainer, 10);
        mCouponLayout = new RelativeLayout(mContainer);
        mCouponLayout.setLayoutParams(params);

        int height = DeviceUtils.dpToPx(mContainer, 90);
        RelativeLayout.LayoutParams bParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bParams.width = height * 140 / 178;
        bParams.height = height;

        mCouponTip = new TextView(mContainer);
        mCouponTip.setId(TEXT_ID1);
        mCouponTip.setLayoutParams(bParams);
        mResLoader.setViewBackground(mCouponTip, 1073742030);
        mCouponLayout.addView(mCouponTip);

        RelativeLayout.LayoutParams bParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bParams1.width = height * 400 / 178;
        bParams1.height = height;
        bParams1.addRule(RelativeLayout.RIGHT_OF, TEXT_ID1);
        mCouponInfo = new TextView(mContainer);
        mCouponInfo.setGravity(Gravity.CENTER);
        mCouponInfo.setPadding(0, DeviceUtils.dpToPx(mContainer, 3), DeviceUtils.dpToPx(mContainer, 5), 0);
        mCouponInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 22));
        mCouponInfo.setTextColor(Color.rgb(0xff, 0x66, 0));
        mCouponInfo.setText("text123456789");
        mResLoader.setViewBackground(mCouponInfo, 1073742029);
        mCouponLayout.addView(mCouponInfo, bParams1);

        bParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bParams.width = height * 540 / 178;
        bParams.height = height * 42 / 178;
        bParams.addRule(RelativeLayout.BELOW, TEXT_ID1);

        awardTip = new TextView(mContainer);
        awardTip.setGravity(Gravity.CENTER);
        awardTip.setTextColor(Color.WHITE);
        awardTip.setText("快和小伙伴一起瓜分吧");
        mResLoader.setViewBackground(awardTip, 1073742031);
        mCouponLayout.addView(awardTip, bParams);

        return mCouponLayout;
    }

    /**
     * Builds the reward section in display order: title, short divider, coupon card, detail text,
     * tip image, gift-code row and password tip. Only the title, divider, coupon card and detail
     * text start visible; setContentInfo and changeBottomBtn toggle the rest.
     */
    private View createGiftLayout(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mGiftLayout = new LinearLayout(context);

        mGiftLayout.setPadding(0, paddingAwardContentTB, 0, paddingSuccessTipTB);
        mGiftLayout.setOrientation(LinearLayout.VERTICAL);
        mGiftLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mGiftLayout.setLayoutParams(params);

        rewardTitle = new TextView(context);
        rewardTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rewardTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        rewardTitle.setTextColor(Color.rgb(0xff, 0x66, 0));
        rewardTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 18));
        rewardTitle.setText("充值奖励");
        mGiftLayout.addView(rewardTitle);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 1));
        lineParams.leftMargin = DeviceUtils.dpToPx(mContainer, 50);
        lineParams.rightMargin = DeviceUtils.dpToPx(mContainer, 50);
        // The divider is inset 50dp on each side, with half of paddingSuccessTipTB below it. For
        // example, 20dp of tip spacing gives 10dp.
        lineParams.bottomMargin = paddingSuccessTipTB / 2;
        View lineView = new View(mContainer);
        lineView.setLayoutParams(lineParams);
        mResLoader.setTiledBackground(lineView, 1073742032, new int[0]);
        mGiftLayout.addView(lineView);
        mGiftLayout.addView(createCouponView());
        giftDetail = new TextView(context);
        giftDetail.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        giftDetail.setPadding(0, DeviceUtils.dpToPx(mContainer, 10), 0, 0);
        giftDetail.setGravity(Gravity.CENTER_HORIZONTAL);
        giftDetail.setTextColor(Color.BLACK);
        giftDetail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16));
        if (mOrientation == 65281) {
            giftDetail.setLineSpacing(1.3f, 1.3f);
        }
        // Default detail text. It stays on screen when setContentInfo gets no status and the order
        // is not pending, because that path neither hides nor rewrites giftDetail. Because
        // giftDetail stays visible, changeBottomBtn then keeps the panel instead of collapsing it.
        giftDetail.setText("提示信息获取失败");
        mGiftLayout.addView(giftDetail);

        // Shared 90dp image slot. setContentInfo fills it with gift-code artwork, and
        // changeBottomBtn fills it with password artwork only while it is still hidden.
        imgTipView = new ImageView(mContainer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DeviceUtils.dpToPx(mContainer, 90),
                DeviceUtils.dpToPx(mContainer, 90));
        layoutParams.topMargin = DeviceUtils.dpToPx(mContainer, 15);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(mContainer, 14);
        layoutParams.gravity = 1;
        imgTipView.setLayoutParams(layoutParams);
        imgTipView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgTipView.setVisibility(View.GONE);
        mGiftLayout.addView(imgTipView);

        params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.topMargin = DeviceUtils.dpToPx(mContainer, 10);
        mGiftCodeLayout = new LinearLayout(context);
        mGiftCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        mGiftCodeLayout.setLayoutParams(params);
        mGiftCodeLayout.setVisibility(View.GONE);

        TextView title = new TextView(context);
        title.setTextColor(Color.GRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        title.setText("礼包兑换码：");
        mGiftCodeLayout.addView(title);

        code = new TextView(context);
        code.setMinWidth(DeviceUtils.dpToPx(mContainer, 34));
        code.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContainer, 36)));
        code.setTextColor(Color.GRAY);
        code.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        code.setText("123456");
        mGiftCodeLayout.addView(code, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DeviceUtils.dpToPx(mContainer, 36)));

        TextView copy = new TextView(context);
        copy.setText("点击复制");
        copy.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        copy.setTextColor(0xFF3A6ED9);
        // Copies the full trimmed gift code held in mCode, not the possibly shortened text shown
        // in code. Nothing happens until a code has been set.
        copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mCode)) {
                    ClipboardManager clipboard = (ClipboardManager) mContainer.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(mCode.trim());
                    ToastHelper.showShortToast(mContainer, "复制成功");
                }
            }
        });

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 55), DeviceUtils.dpToPx(mContainer, 36));
        params2.leftMargin = DeviceUtils.dpToPx(mContainer, 6);
        mGiftCodeLayout.addView(copy, params2);
        mGiftLayout.addView(mGiftCodeLayout);

        mSetPwdTip = new TextView(mContainer);
        mSetPwdTip.setGravity(Gravity.CENTER);
        mSetPwdTip.setPadding(0, 0, DeviceUtils.dpToPx(mContainer, 6), 0);
        mSetPwdTip.setTextColor(Color.GRAY);
        mSetPwdTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mSetPwdTip.setText("为提升支付安全性，请设置手机支付密码");
        mSetPwdTip.setVisibility(View.GONE);
        mGiftLayout.addView(mSetPwdTip);

        return mGiftLayout;
    }

    /**
     * Continue-buying button labelled with the intent's product_name extra, so mIntent must
     * already be set when initialize runs. Its click clears the pending PayOrder builder and
     * restarts payment through doSdkPay.
     */
    private View createGoPayView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 36));
        mGoPayBtn = new Button(mContainer);
        mGoPayBtn.setLayoutParams(params);
        mGoPayBtn.setTextColor(Color.WHITE);
        mGoPayBtn.setText("继续购买" + mIntent.getStringExtra("product_name"));
        mGoPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mGoPayBtn.setVisibility(View.GONE);
        mResLoader.setViewBackgroundStates(mGoPayBtn, -1073741610, -1073741608, -1073741609);
        mGoPayBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                PayOrder.Builder.clearInstance();
                doSdkPay();
            }
        });
        mGoPayBtn.setVisibility(View.GONE);
        return mGoPayBtn;
    }


    /**
     * Computes the frame width as the screen width minus paddingWindow on each side, e.g. 1080 -
     * 2*45 = 990. mFrameHeight comes from the design ratio: 990*990/640 = 1531 in the 65281
     * branch, or 990*640/990 = 640 otherwise. The close icon is layered on the same FrameLayout at
     * its right edge.
     */
    private View createMainFrame(Context context) {
        int lucencyValue = DeviceUtils.dpToPx(context, 41);
        Display display = mContainer.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        SdkLogger.logDebug(TAG, "new width = ", width, " height = ", height);

        DeviceUtils.dpToPx(context, 10);

        mFrameWidth = width;
        mFrameWidth -= paddingWindow;
        mFrameWidth -= paddingWindow;
        if (mOrientation == 65281) {
            mFrameHeight = mFrameWidth * DESIGN_HEIGHT / DESIGN_WIDTH;
        } else {
            mFrameHeight = mFrameWidth * DESIGN_WIDTH / DESIGN_HEIGHT;
        }
        FrameLayout frameLayout = new FrameLayout(context);

        /* 手机横竖屏的主显示区 */
        if (mOrientation == 65281) {// 竖屏
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            frameLayout.setLayoutParams(frameLayoutParams);
        } else {// 横屏
            // Outside the 65281 branch, lucencyValue shrinks to 24dp and the frame is that much
            // wider than the centered column, which leaves room at the right for the close icon.
            lucencyValue = DeviceUtils.dpToPx(context, 24);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(
                    mFrameWidth + lucencyValue, LayoutParams.WRAP_CONTENT);
            frameLayoutParams.gravity = Gravity.CENTER;
            frameLayout.setLayoutParams(frameLayoutParams);
        }

        LinearLayout linearLayout = new LinearLayout(context);
        FrameLayout.LayoutParams linearLayoutParams = new FrameLayout.LayoutParams(
                mFrameWidth, LayoutParams.WRAP_CONTENT);
        linearLayoutParams.gravity = Gravity.CENTER;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setLayoutParams(linearLayoutParams);

        // Empty spacers of half lucencyValue above and below the content, e.g. 20.5dp each in the
        // 65281 branch, so that the 41dp close icon at the top overlaps the content's corner only
        // partly.
        View mHeaderViewt = new View(context);
        linearLayout.addView(mHeaderViewt, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, lucencyValue / 2));

        linearLayout.addView(createContent(context));

        mHeaderViewt = new View(context);
        linearLayout.addView(mHeaderViewt, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, lucencyValue / 2));

        frameLayout.addView(linearLayout);
        frameLayout.addView(createCloseBtn(mContainer));
        return frameLayout;
    }

    /**
     * Fills the scrolling panel with the reward section, the hidden claim-success tip, a divider
     * and the bottom button bar. It runs inside createContentView, so every field it creates
     * exists once initialize returns.
     */
    private View createScrollContent() {
        LinearLayout layout = new LinearLayout(mContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setLayoutParams(params);

        layout.addView(createGiftLayout(mContainer));

        /** 领取代金券成功提示 */
        mGetCouponTip = new TextView(mContainer);
        mGetCouponTip.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mGetCouponTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12));
        mGetCouponTip.setText("领取成功！\n可到浮窗->福利->360钱包中查看~");
        mGetCouponTip.setVisibility(View.GONE);
        layout.addView(mGetCouponTip);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(mContainer, 1));
        View lineView = new View(mContainer);
        lineView.setLayoutParams(lineParams);
        mResLoader.setTiledBackground(lineView, 1073742032, new int[0]);
        layout.addView(lineView);

        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        l.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(createBottomBtn(mContainer), l);

        return layout;
    }


    /**
     * Creates the button and assigns mSetPwdBtn; changeBottomBtn may call it again on demand. A
     * click opens SetPayPassword with false, and any action that SetPayPassword reports back sets
     * the result and finishes the Activity.
     */
    private View createSetPwdView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 36));
        mSetPwdBtn = new Button(mContainer);
        mSetPwdBtn.setLayoutParams(params);
        mSetPwdBtn.setTextColor(Color.WHITE);
        mSetPwdBtn.setText("设置手机支付密码");
        mSetPwdBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mResLoader.setViewBackgroundStates(mSetPwdBtn, -1073741610, -1073741608, -1073741609);
        mSetPwdBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_suc_page_set_pwd_onclick", null);
                SetPayPassword setPayPassword = new SetPayPassword(mContainer);
                setPayPassword.setListener(new ViewActionListener() {
                    @Override
                    public void doAction(int actionCode, View view, Object... params) {
                        setResult(mContainer);
                        mContainer.finish();
                    }
                });
                setPayPassword.setPayPassword(false);
            }
        });

        mSetPwdBtn.setVisibility(View.GONE);
        return mSetPwdBtn;
    }

    /**
     * One button with two modes chosen by its current label. As 立即领取 it claims the coupon locally.
     * With any other label it shares through SupportUtils using slot and mCouponShareId. Slot 3 is
     * reported under recharge event names and any other slot under payment event names.
     */
    private View createShareBtn() {

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 36));
        params.bottomMargin = paddingAwardTB;
        mShareBtn = new Button(mContainer);
        mShareBtn.setLayoutParams(params);
        mShareBtn.setTextColor(Color.WHITE);
        mShareBtn.setText("分享给好友");
        mShareBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        mResLoader.setViewBackgroundStates(mShareBtn, -1073741610, -1073741608, -1073741609);
        mShareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // In claim mode, a saved share flag of 1 switches the card to share mode with the
                // saved coupon count. Without that flag the claim-success tip is shown and the
                // button hides itself.
                if (mShareBtn.getText().equals("立即领取")) {
                    if (!TextUtils.isEmpty(mIsShareCoupon) && mIsShareCoupon.equals("1")) {
                        awardTip.setText("快和小伙伴一起瓜分吧");
                        mCouponInfo.setText("代金券" + mCouponNum + "张");
                        mShareBtn.setVisibility(View.VISIBLE);
                        mShareBtn.setText("分享给好友");
                        mGetCouponTip.setVisibility(View.GONE);
                    } else {
                        mGetCouponTip.setVisibility(View.VISIBLE);
                        mShareBtn.setVisibility(View.GONE);
                    }
                    PaySuccessLayoutView.this.invalidate();
                } else {
                    // Sharing needs a slot. setContentInfo sets one only for a finished status or
                    // when continue buying is allowed, so before then slot is null and the click
                    // does nothing.
                    if (!TextUtils.isEmpty(slot)) {
                        SdkLogger.logDebug(TAG, "slot:" + slot);
                        SupportUtils.shareWithDetails(mContainer, "", "", "", "", "", slot, mCouponShareId,
                                new IDispatcherCallback() {
                                    @Override
                                    public void onFinished(String status) {

                                    }
                                });
                        if (slot.equals("3")) {
                            QHStatDo.event("360sdk_recharge_success_page_coupon_share_click", null);
                            StatReporter.reportEvent(mContainer, "360sdk_pay_recharge_success_coupon_share_click");
                        } else {
                            QHStatDo.event("360sdk_pay_success_page_coupon_share_click", null);
                            StatReporter.reportEvent(mContainer, "360sdk_pay_success_coupon_share_click");
                        }
                    }
                }
            }
        });

        mShareBtn.setVisibility(View.GONE);
        return mShareBtn;
    }

    /**
     * Two-line header: title, later set to the paid amount or 订单已提交, and couponTitle, later set to
     * the coupon deduction or hidden. Both start with the text 支付提示.
     */
    private View createTitleView(Context context) {
        LinearLayout mLinearLayout = new LinearLayout(context);
        mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setGravity(Gravity.CENTER);
        mResLoader.setViewBackground(mLinearLayout, -1073741499);

        title = new TextView(context);
        title.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        title.setPadding(0, DeviceUtils.dpToPx(mContainer, 10), 0, DeviceUtils.dpToPx(mContainer, 10));
        title.setText("支付提示");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 16));

        couponTitle = new TextView(context);
        couponTitle.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        couponTitle.setText("支付提示");
        couponTitle.setGravity(Gravity.CENTER);
        couponTitle.setTextColor(Color.BLACK);
        couponTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));

        mLinearLayout.addView(title);
        mLinearLayout.addView(couponTitle);
        return mLinearLayout;
    }

    /**
     * Shared exit for the close icon, the recharge links and the raffle tips wired to mOnClick.
     * Outside the recharge flow it reports the result first. A pending turntable is opened before
     * the Activity finishes.
     */
    public void closeView(View v) {

        if (!mIntent.getBooleanExtra("isRecharge", false)) {
            setResult(mContainer);
        }
        /** 充值 */
        if (v != null && v == recharge) {
            QHStatDo.event("360sdk_pay_suc_page_recharge_onclick", null);
            Intent intent = mIntent;
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("function_code", 1029);
            mContainer.startActivity(intent);
        }

        if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) { // 转盘
            raffleTip.setVisibility(GONE);
            StatReporter.reportEvent(mContainer, "360sdk_pay_success_turntable_show", rafflemap);
            Intent intent = new Intent();
            ActivityLauncher.launch(getContext(), intent, raffleUrl, "raffleChance");
        }
        mContainer.finish();
    }

    /** 按横竖屏计算各处边距 */
    private void initSize(Context mContainer) {
        // All spacing is converted from dp to pixels. The 65281 branch uses 15dp window and
        // content padding, 20dp success-tip spacing and a 10dp outer award margin. The other
        // branch uses 20dp padding, 10dp tip spacing and 15dp award margins. Several fields alias
        // each other; paddingAwardTB equals paddingContentLR in the first branch and
        // paddingSuccessTipTB in the second.
        if (mOrientation == 65281) { // 竖屏
            paddingWindow = paddingContentLR = DeviceUtils.dpToPx(mContainer, 15);
            paddingContentB = DeviceUtils.dpToPx(mContainer, 13);
            titleHeight = DeviceUtils.dpToPx(mContainer, 65);
            paddingSuccessTipTB = DeviceUtils.dpToPx(mContainer, 20);
            paddingAwardTB = paddingContentLR;
            paddingAwardContentLR = paddingWindow;
            paddingAwardContentTB = paddingSuccessTipTB;
            marginAwardContentExitLR = DeviceUtils.dpToPx(mContainer, 10);
            marginButtonTB = paddingWindow;
        } else {// 横屏
            paddingWindow = paddingContentLR = DeviceUtils.dpToPx(mContainer, 20);
            paddingContentB = DeviceUtils.dpToPx(mContainer, 11);
            titleHeight = DeviceUtils.dpToPx(mContainer, 60);
            paddingSuccessTipTB = DeviceUtils.dpToPx(mContainer, 10);
            paddingAwardTB = paddingSuccessTipTB;
            paddingAwardContentLR = DeviceUtils.dpToPx(mContainer, 15);
            paddingAwardContentTB = paddingSuccessTipTB;
            marginAwardContentExitLR = paddingAwardContentLR;
            marginButtonTB = paddingContentB;
        }
    }

    /**
     * Dims the whole host with a translucent black backdrop, alpha 0xBF, and adds the centered
     * frame. It assumes initSize has already run, because every child reads the padding fields.
     */
    public void initUI() {
        setBackgroundColor(0xBF000000);
        addView(createMainFrame(mContainer));
    }

    /**
     * The orientation must be stored first, because initSize and every create method branch on it.
     * Sizes have to be computed before the views that use them are built.
     */
    @Override
    public void initialize(int orientation) {
        this.mOrientation = orientation;
        initSize(mContainer);
        initUI();
    }

    /** 当前用户满足条件时隐藏360币余额和充值入口 */
    private void isHideQihooBiView() {
        // Acts on whichever balance and recharge views the fields hold at call time.
        // showPaySucDialog calls it again after creating its own views.
        if (CurrentUser.isVerified()) {
            balance.setVisibility(View.GONE);
            recharge.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the intent and pay type after construction. Views that are already built keep texts
     * taken from the old intent, such as the continue button label; later reads such as isRecharge
     * use the new intent.
     */
    public void setChangeUi(Intent mIntent, PayType2 mPayType) {
        this.mIntent = mIntent;
        this.mPayType = mPayType;
    }

    /** 支付成功界面信息展示 */
    public void setContentInfo(PayStatusTask.PayStatusResult info, boolean isShowPayBtn, boolean PayStatusGoing) {

        // Fills the panel from a status result in fixed steps: save the pay status and reset
        // buttons, choose the result code, set title and reward texts, pick the coupon or
        // gift-code mode, and maybe enable continue buying. It then hides the balance for verified
        // users and calls changeBottomBtn, which may swap the panel for a dialog. The raffle tip
        // is set up last. The bank code is saved unless it is 360bi.
        if (!"360bi".equalsIgnoreCase(mPayType.getBankCode())) {
            PayPreferences.savePaySuccessStatus(mContainer, mPayType.getBankCode());
        }
        mBackBtn.setVisibility(View.GONE);
        mSetPwdTip.setVisibility(View.GONE);
        // -2 is used when PayStatusGoing is true and 0 otherwise. The continue-buying branch below
        // can override it with -1, and setResult reports whichever value is current when the
        // player leaves.
        if (PayStatusGoing) {
            mPayResultCode = -2;
        } else {
            mPayResultCode = 0;
        }
        account.setText("360账号: " + CurrentUser.getDisplayAccount());

		/* 支付成功情况 */
        if (info != null) {
            SdkLogger.logDebug(TAG, "info.getAmount:" + info.getAmount());
            PayPreferences.savePayMoney(mContainer, "" + info.getAmount());
            // The amount is treated as hundredths. Whole values print without decimals and others
            // as a double, e.g. 1500 gives 15 and 1550 gives 15.5.
            final String amountText = (info.getAmount() % 100 == 0) ? String.valueOf(info.getAmount() / 100) : String.valueOf(info.getAmount() / 100.0);
            if (PayStatusGoing) {
                title.setText("订单已提交");
                couponTitle.setVisibility(View.GONE);
                giftDetail.setVisibility(View.VISIBLE);
                // The order number comes from the intent's commitorderid extra, followed by the
                // shared submitted-order tip text.
                giftDetail.setText("您的订单号:" + mIntent.getStringExtra("commitorderid") + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                rewardTitle.setText("订单状态提醒");
            } else {
                title.setText(Html.fromHtml(String.format(AMOUNT_TEXT, amountText)));
                if (this.mIntent.getBooleanExtra("isRecharge", false)) {
                    couponTitle.setVisibility(View.GONE);
                } else {
                    // The deduction is shown in whole units by integer division, so a coupon
                    // amount of 550 reads 其中代金券抵5元, and 0 hides the line.
                    if (info.getCouponAmount() == 0) {
                        couponTitle.setVisibility(View.GONE);
                    } else {
                        couponTitle.setVisibility(View.VISIBLE);
                        final String couponText = "其中代金券抵" + info.getCouponAmount() / 100 + "元";
                        couponTitle.setText(couponText);
                    }
                }
                giftDetail.setVisibility(View.GONE);

                ToastHelper.showShortTopToast(mContainer, info.getStatusText());
                // 充值+消费的奖励标题
                if (this.mIntent.getBooleanExtra("isRecharge", false)) {
                    SdkLogger.logDebug(TAG, "充值isRecharge:" + this.mIntent.getBooleanExtra("isRecharge", false));
                    slot = "3";
                    rewardTitle.setText("充值成功");
                    if (!TextUtils.isEmpty(info.getQcoinSave()) && !info.getQcoinSave().equals("0")) {
                        rewardTitle.setText("充值奖励");
                    }
                } else {
                    SdkLogger.logDebug(TAG, "消费isRecharge:" + this.mIntent.getBooleanExtra("isRecharge", false));
                    slot = "4";
                    rewardTitle.setText("消费奖励");
                }
            }

            if (!TextUtils.isEmpty(info.getQcoinTotal())) {
                balance.setText("360币余额: " + info.getQcoinTotal() + "个");
            }

            // Chooses one of three coupon modes for a finished status. Claim mode (gotCoupon 1)
            // shows the card with the 立即领取 button. Share mode (isShareCoupon 1) shows 分享给好友. The
            // none mode hides the card and the button and enables the gift-code block and the
            // password prompt. Example: gotCoupon 0 with isShareCoupon 0 lands in the none mode.
            if (!PayStatusGoing) {
                isShowGiftCodeView = false;
                isShowSetPwdView = false;

                if (!TextUtils.isEmpty(info.getGotCoupon())) {
                    mCouponLayout.setVisibility(View.VISIBLE);
                    mShareBtn.setVisibility(View.VISIBLE);


                    /** 立即领取代金券 */
                    if (info.getGotCoupon().equals("1")) {
                        mGetCouponTip.setVisibility(View.GONE);
                        awardTip.setText("送您" + info.getCouponsNum() + "张代金券，请笑纳~");
                        mShareBtn.setText("立即领取");
                        mCouponInfo.setText("代金券" + info.getAwardCouponAmount() + "元");

                        statSHowCouponInfo();

                    } else {
                        /** 分享代金券 */
                        if (!TextUtils.isEmpty(info.getIsShareCoupon()) && info.getIsShareCoupon().equals("1")) {
                            mGetCouponTip.setVisibility(View.GONE);
                            awardTip.setText("快和小伙伴一起瓜分吧");
                            mShareBtn.setText("分享给好友");
                            mCouponInfo.setText("代金券" + info.getCouponsNum() + "张");

                            statSHowCouponInfo();
                        } else {
                            isShowGiftCodeView = true;
                            isShowSetPwdView = true;
                            mGetCouponTip.setVisibility(View.GONE);
                            mCouponLayout.setVisibility(View.GONE);
                            mShareBtn.setVisibility(View.GONE);
                        }
                    }

                } else {
                    if (!TextUtils.isEmpty(info.getIsShareCoupon())) {
                        mGetCouponTip.setVisibility(View.GONE);

                        if (info.getIsShareCoupon().equals("1")) {
                            awardTip.setText("快和小伙伴一起瓜分吧");
                            mShareBtn.setText("分享给好友");
                            mCouponInfo.setText("代金券" + info.getCouponsNum() + "张");

                            statSHowCouponInfo();
                        } else {
                            isShowGiftCodeView = true;
                            isShowSetPwdView = true;
                            mCouponLayout.setVisibility(View.GONE);
                            mShareBtn.setVisibility(View.GONE);
                        }
                    } else {
                        isShowGiftCodeView = true;
                        isShowSetPwdView = true;
                        mGetCouponTip.setVisibility(View.GONE);
                        mCouponLayout.setVisibility(View.GONE);
                        mShareBtn.setVisibility(View.GONE);
                    }
                }

			/* 保存代金券分享信息 */
                if (!TextUtils.isEmpty(info.getGotCoupon()) && !TextUtils.isEmpty(info.getIsShareCoupon())) {
                    mCouponShareId = info.getShareId();
                    mCouponNum = info.getCouponsNum();
                    mIsShareCoupon = info.getIsShareCoupon();
                }

                // The gift code shows only in the none mode, and only when it is non-empty and not
                // the literal text false. The display is cut to 8 characters plus an ellipsis,
                // e.g. ABCDEFGHIJ shows as ABCDEFGH..., while mCode keeps the full value for
                // copying.
                if (isShowGiftCodeView) {
                    if (!TextUtils.isEmpty(info.getPayBonusGiftCode()) && !info.getPayBonusGiftCode().equals("false")) {

                        imgTipView.setVisibility(View.VISIBLE);
                        mResLoader.setViewBackground(imgTipView, 1073741949);

                        mGiftCodeLayout.setVisibility(View.VISIBLE);
                        mCode = info.getPayBonusGiftCode();
                        if (mCode.length() > 8) {
                            code.setText(mCode.substring(0, 8) + "...");
                        } else {
                            code.setText(mCode);
                        }
                    } else {
                        mGiftCodeLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A pending order hides every reward block but still allows the password prompt.
                mGetCouponTip.setVisibility(View.GONE);
                mCouponLayout.setVisibility(View.GONE);
                mShareBtn.setVisibility(View.GONE);
                mGiftCodeLayout.setVisibility(View.GONE);
                isShowSetPwdView = true;
            }

            /** 当可用余额足够支付当前支付金额时，显示“继续购买” */
            if (isShowPayBtn && !TextUtils.isEmpty(info.getQcoinTotal())) {
                /** 充值的奖励标题 */
                slot = "3";
                // Reached when the caller allows continue buying and a balance is known. The
                // result is then presented as a recharge: slot 3 and the recharge header, which
                // replace any purchase texts set above.
                rewardTitle.setText("充值成功");
                if (!TextUtils.isEmpty(info.getQcoinSave()) && !info.getQcoinSave().equals("0")) {
                    rewardTitle.setText("充值奖励");
                }

                mPayResultCode = -1;
                SdkLogger.logDebug(TAG, "mPayResultCode:" + mPayResultCode);

                long payMoney = DeviceUtils.parseAmount(mIntent.getStringExtra("pay_amount"));
                long balance = DeviceUtils.parseAmount(info.getQcoinTotal());// 余额
                String amount = mIntent.getStringExtra("coupon_amount");
                long conAmount = 0;
                // coupon_amount is parsed with Long.valueOf, so a non-numeric value throws
                // NumberFormatException here.
                if (!TextUtils.isEmpty(amount)) {
                    conAmount = Long.valueOf(amount) / 100;// 抵扣券金额
                }
                SdkLogger.logDebug(TAG, "qBalance:" + "mCouponAmount:" + "mPayMoney" + balance + "_" + conAmount + "_" + payMoney);
                boolean isBalance = false;
                // The affordability check works in whole units: pay_amount and coupon_amount are
                // divided by 100 with integer division, and the balance is used as parsed.
                // Example: balance 10, coupon_amount 500 and pay_amount 1550 give 10 + 5 - 15 = 0,
                // so the button is shown.
                if ((balance + conAmount - payMoney / 100) >= 0) {
                    isBalance = true;
                } else {
                    isBalance = false;
                }
                if (isBalance) {
                    mGoPayBtn.setVisibility(View.VISIBLE);
                    // changeBottomBtn has not yet run in this call, so mSetPwdBtn still has the
                    // visibility it was created with or was given by an earlier call. When it is
                    // hidden, the tip line is reused to say the balance is enough.
                    if (mSetPwdBtn.getVisibility() == View.GONE) {
                        mSetPwdTip.setVisibility(View.VISIBLE);
                        mSetPwdTip.setText("您的余额充足，可以继续购买");
                    }
                }
            } else {
                mGoPayBtn.setVisibility(View.GONE);
            }
            info.getAmount();
            info.getCouponAmount();
        } else {
            /** 状态查询失败 */
            if (PayStatusGoing) {
                title.setText("订单已提交");
                couponTitle.setVisibility(View.GONE);
                giftDetail.setVisibility(View.VISIBLE);
                giftDetail.setText("您的订单号:" + mIntent.getStringExtra("commitorderid") + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
                rewardTitle.setText("订单状态提醒");
            }
            balance.setText("360币余额:查询失败");
            mGiftCodeLayout.setVisibility(View.GONE);
            mCouponLayout.setVisibility(View.GONE);
            mShareBtn.setVisibility(View.GONE);
        }

        isHideQihooBiView();

        // This runs before the raffle setup. If it calls showPaySucDialog, the account, balance,
        // recharge and raffleTip fields are replaced with dialog views, so the raffle block below
        // configures the dialog's tip.
        changeBottomBtn(info, isShowSetPwdView, PayStatusGoing);
        PaySuccessLayoutView.this.invalidate();

        // Three exclusive outcomes. A usable turntable keeps the tip hidden, because the exit
        // handlers open the turntable. Otherwise a raffleAd link shows the default tip text and
        // opens that link. Otherwise an add-up tip and URL replace the text and open addUpUrl.
        // Each value also rejects the literal text null.
        if (info != null) {
            // 抽奖信息
            raffleChance = info.getRaffleChance();
            raffleUrl = info.getRaffleUrl();
            // The url entry is sent with the turntable show event by each exit handler that opens
            // the turntable.
            rafflemap.put("url", raffleUrl);
            final String raffleAd = info.getRaffleAd();
            final String addUpTip = info.getAddUpTip();
            final String addUpUrl = info.getAddUpUrl();
            if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) {
                raffleTip.setVisibility(GONE);
            } else if (!TextUtils.isEmpty(raffleAd) && !raffleAd.equals("null")) {
                raffleTip.setVisibility(View.VISIBLE);
                raffleTip.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        ActivityLauncher.launch(getContext(), intent, raffleAd, "raffleAd");
                    }
                });
            } else if (!TextUtils.isEmpty(addUpTip) && !addUpTip.equals("null")
                    && !TextUtils.isEmpty(addUpUrl) && !addUpUrl.equals("null")) {
                raffleTip.setText(Html.fromHtml(String.format(VOUCHERS_FORMAT,
                        "累积消费，可获得更多的代金券哦~", "活动详情 >>")));
                raffleTip.setVisibility(View.VISIBLE);
                raffleTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        ActivityLauncher.launch(getContext(), intent, addUpUrl, "addUpUrl");
                    }
                });
            }
        }
    }

    private boolean isShowPayAdImg = false;
    /**
     * Parameters for the turntable show report; setContentInfo puts only the url key into it.
     */
    HashMap<String, String> rafflemap = new HashMap<String, String>();
    private String raffleUrl = "";
    /**
     * Both default to no turntable, so the exit handlers skip the raffle launch until
     * setContentInfo fills these values from a status.
     */
    private int raffleChance = 0;
    /**
     * showPaySucDialog reassigns this field, so once the panel collapses it points to the tip
     * inside the dialog.
     */
    private TextView raffleTip;// 抽奖提示
    private ImageView imgTipView;

    /**
     * Failure dialog titled 支付失败. When a help text is present it is appended after a 。 separator,
     * e.g. 支付取消。 followed by the help text. Cancel and outside-touch dismissal are switched off,
     * leaving 确定 as the exit; that button reports the result outside the recharge flow and
     * finishes the Activity. A help URL switches the body to the link-capable text view.
     */
    private final void showFailueDialog(CharSequence tips, PayStatusTask.PayStatusResult status) {
        if (status != null && !TextUtils.isEmpty(status.getHelpText())) {
            tips = tips + "。" + status.getHelpText();
        }

        PayDialog builder = new PayDialog(mContainer);
        builder.initialize(mOrientation);
        builder.setTitle("支付失败");
        builder.setRightButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIntent.getBooleanExtra("isRecharge", false)) {
                    setResult(mContainer);
                }
                mContainer.finish();
            }
        }, -1073741610, -1073741608);

        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);
        builder.setBackgroundRes(-1073741636);
        View mView = status != null && !TextUtils.isEmpty(status.getHelpUrl())
                ? builder.createHelpTextView(tips, Gravity.CENTER, status.getHelpUrl())
                : builder.createTextView(tips, Gravity.CENTER);
        builder.setContentViewSized(mView, DeviceUtils.dpToPx(mContainer, 300), LayoutParams.WRAP_CONTENT);
        builder.show();
    }

    /**
     * @param status 支付结果信息
     */
    private void showPaySucDialog(PayStatusTask.PayStatusResult status) {
        // Builds the compact success dialog that replaces the panel: account line, balance with
        // recharge link, hidden raffle tip and optional ad banner, with the amount as title. It
        // writes new views into the account, balance, recharge and raffleTip fields, so later code
        // using those fields targets the dialog. A null status shows -- as the amount and 未知 as
        // the balance.
        LinearLayout topInfo = new LinearLayout(getContext());
        topInfo.setOrientation(LinearLayout.VERTICAL);
        topInfo.setGravity(Gravity.CENTER_VERTICAL);
        topInfo.setBackgroundColor(Color.WHITE);
        account = new TextView(getContext());
        account.setGravity(Gravity.CENTER_VERTICAL);
        account.setTextColor(Color.BLACK);
        account.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 17));
        account.setText("360账号: " + CurrentUser.getDisplayAccount());
        LinearLayout.LayoutParams account_ll = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        account_ll.gravity = Gravity.CENTER_VERTICAL;
        account_ll.topMargin = DeviceUtils.dpToPx(mContainer, 10);
        account_ll.bottomMargin = DeviceUtils.dpToPx(mContainer, 5);
        topInfo.addView(account, account_ll);

        LinearLayout layout_balance = new LinearLayout(getContext());
        layout_balance.setOrientation(LinearLayout.HORIZONTAL);
        layout_balance.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout_balance.setPadding(0, 0, 0, DeviceUtils.dpToPx(mContainer, 10));
        layout_balance.setGravity(Gravity.CENTER_VERTICAL);
        balance = new TextView(getContext());
        balance.setTextColor(Color.BLACK);
        balance.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(mContainer, 17));

        balance.setText("360币余额:未知");
        if (status != null && !TextUtils.isEmpty(status.getQcoinTotal())) {
            balance.setText("360币余额: " + status.getQcoinTotal() + "个");
        }

        recharge = new TextView(getContext());
        recharge.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(mContainer, 17));
        recharge.setText("充值 >");
        recharge.setOnClickListener(mOnClick);
        layout_balance.addView(balance, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        layout_balance.addView(recharge);
        topInfo.addView(layout_balance);
        /** 是否需要隐藏充值 */
        isHideQihooBiView();

        // An order_source_real extra of 1 or 2 replaces the account line with a source-specific
        // message and hides the balance and recharge views. Both checks run, but only one value
        // can match.
        if ("1".equals(mIntent.getStringExtra("order_source_real"))) {
            account.setText("代金券已发放到360账号: " + CurrentUser.getDisplayAccount());
            account.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
            balance.setVisibility(View.GONE);
            recharge.setVisibility(View.GONE);
        }
        if ("2".equals(mIntent.getStringExtra("order_source_real"))) {
            account.setText("支付成功,请您到商城查看订单详细信息。");
            account.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
            balance.setVisibility(View.GONE);
            recharge.setVisibility(View.GONE);
        }

        /** 抽奖提示 */
        raffleTip = new TextView(mContainer);
        raffleTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 12));
        raffleTip.setOnClickListener(mOnClick);
        raffleTip.setText(Html.fromHtml(String.format(VOUCHERS_FORMAT, "目前有抽奖活动正在进行哦~", "活动详情 >>")));
        raffleTip.setVisibility(GONE);
        topInfo.addView(raffleTip, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // 广告图
        final int imgWidth = DeviceUtils.dpToPx(mContainer, 273);
        // The banner keeps a 28:5 aspect ratio, e.g. a width of 819px gives 819*5/28 = 146px.
        final int imgHeight = imgWidth * 5 / 28;

        mPayAdImg = new ImageView(mContainer);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                imgWidth,
                imgHeight);
        layoutParams.topMargin = DeviceUtils.dpToPx(mContainer, 5);
        layoutParams.bottomMargin = DeviceUtils.dpToPx(mContainer, 5);
        mPayAdImg.setLayoutParams(layoutParams);
        mPayAdImg.setScaleType(ImageView.ScaleType.FIT_XY);
        mPayAdImg.setVisibility(View.GONE);
        topInfo.addView(mPayAdImg, layoutParams);

        // The banner appears only when both the image and click URLs are present. Its display and
        // clicks are reported with the url parameter, and a click also passes screen_orientation
        // when mOrientation is 65282.
        if (status != null && !TextUtils.isEmpty(status.getPayAdImg()) && !TextUtils.isEmpty(status.getPayAdUrl())) {
            final HashMap<String, String> adParams = new HashMap<String, String>();
            adParams.put("url", status.getPayAdUrl());
            StatReporter
                    .reportEvent(mContainer, "360sdk_pay_success_ad_show", adParams);
            mPayAdImg.setVisibility(View.VISIBLE);

            final String adUrl = status.getPayAdUrl();
            mPayAdImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatReporter.reportEvent(mContainer,
                            "360sdk_pay_success_ad_click", adParams);
                    Intent intent = new Intent();
                    if (mOrientation == 65282) {
                        intent.putExtra("screen_orientation", true);
                    }
                    ActivityLauncher.launch(getContext(), intent, adUrl, "payAd");
                }
            });
            // The image is cached in the app cache directory under the MD5 of its URL. A cached
            // file is shown at once, and a DownloadImageTask is still started with the URL and
            // path. Without a cached file the image is downloaded first and shown in
            // onPostExecute, whatever the download returned.
            final String adImgPath = mContainer.getCacheDir() + "/" + Md5Util.md5String(status.getPayAdImg());
            SdkLogger.logDebug(TAG, "payAdImg Path: ", adImgPath);
            if (new File(adImgPath).exists()) {
                setImg(adImgPath);
                new DownloadImageTask(mContainer).executeOnExecutor(DeviceUtils.threadPool, new String[]{status.getPayAdImg(), adImgPath});
            } else {
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected String doInBackground(String... params) {
                        // When either argument is empty, this returns a message instead of
                        // downloading; onPostExecute still tries to load the path.
                        String url = DeviceUtils.getParam(0, params);
                        String savePath = DeviceUtils.getParam(1, params);
                        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
                            return "Url or savePath is null";
                        }
                        String result = OkHttpExecuter.downloadToPath(url, savePath);
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        setImg(adImgPath);
                    }
                }
                        .executeOnExecutor(DeviceUtils.threadPool, new String[]{status.getPayAdImg(), adImgPath});
            }

        }

        // Same hundredths rule as setContentInfo, e.g. 1550 gives 15.5; a null status shows --.
        final String amountText = status == null ? "--" : (status.getAmount() % 100 == 0) ? String.valueOf(status.getAmount() / 100) : String.valueOf(status.getAmount() / 100.0);

        PayDialog builder = new PayDialog(getContext());
        builder.initialize(mOrientation);
        builder.applyMinSize(false);
        builder.setTitle(Html.fromHtml(String.format("成功付款&nbsp;&nbsp;<b><font color='#ff6600'>%s</font></b>&nbsp;元", amountText)));
        builder.setBackgroundRes(-1073741636);

        builder.setContentViewSized(topInfo, DeviceUtils.dpToPx(mContainer, 310), LayoutParams.WRAP_CONTENT);
        // A cancel reports the result only outside the recharge flow, then finishes the Activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (!mIntent.getBooleanExtra("isRecharge", false)) {
                    setResult(mContainer);
                }
                mContainer.finish();
            }
        });

        // Cancelling is allowed and goes through the listener above, while touches outside the
        // dialog do not dismiss it.
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(false);

        // The button label depends on order_source_real: 1 and 2 get their own text, and any other
        // value keeps 返回游戏.
        String leftBtnName = "返回游戏";
        if ("1".equals(mIntent.getStringExtra("order_source_real"))) {
            leftBtnName = "返回代金券商城";
        }

        if ("2".equals(mIntent.getStringExtra("order_source_real"))) {
            leftBtnName = "返回";
        }
        // Unlike cancel, this button always reports the result, then opens a pending turntable
        // before finishing.
        builder.setRightButton(leftBtnName, new OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(mContainer);
                if (raffleChance != 0 && !TextUtils.isEmpty(raffleUrl) && !raffleUrl.equals("null")) { // 转盘
                    StatReporter.reportEvent(mContainer, "360sdk_pay_success_turntable_show",
                            rafflemap);
                    raffleTip.setVisibility(GONE);
                    Intent intent = new Intent();
                    ActivityLauncher.launch(getContext(), intent, raffleUrl, "raffleChance");
                }
                mContainer.finish();
            }
        }, -1073741610, -1073741608);
        builder.show();
    }

    /**
     * Decodes the cached file into a drawable. If it cannot be decoded, createFromPath yields null
     * and the banner image is cleared.
     */
    private void setImg(String path) {
        BitmapDrawable mBitmap = new BitmapDrawable();
        Drawable d = mBitmap.createFromPath(path);
        mPayAdImg.setImageDrawable(d);
    }

    public void setOnPayListener(ViewActionListener actionListener) {
        mPayListener = actionListener;
    }

    /**
     * Reports that the coupon card was shown to both QHStatDo and StatReporter, using the recharge
     * event names when the intent's isRecharge flag is set.
     */
    private void statSHowCouponInfo() {
        if (mIntent.getBooleanExtra("isRecharge", false)) {
            QHStatDo.event("360sdk_recharge_success_page_coupon_share_show", null);
            StatReporter.reportEvent(mContainer, "360sdk_pay_recharge_success_coupon_share_show");
        } else {
            QHStatDo.event("360sdk_pay_success_page_coupon_share_show", null);
            StatReporter.reportEvent(mContainer, "360sdk_pay_success_coupon_share_show");
        }
    }

    /**
     * 订单提交时，未拿到支付状态的结果
     */
    public void setOrderCommitContent(String payType, String amount, String orderId) {

        // Used when an order was submitted but no status exists: result code -2, reward blocks
        // hidden, and the balance hidden for every user. The detail text shows the order id unless
        // orderId is the literal text none. The pay type and any non-empty amount are saved inside
        // try, so a failure there is only logged and the texts already set stay.
        mPayResultCode = -2;
        mGiftCodeLayout.setVisibility(View.GONE);
        mCouponLayout.setVisibility(View.GONE);
        account.setText("360账号: " + CurrentUser.getDisplayAccount());
        title.setText("订单已提交");
        balance.setVisibility(View.GONE);
        isHideQihooBiView();
        try {
            if ("none".equals(orderId)) {
                giftDetail.setText(StringResources.getString(StringResources.StringKey.order_submitted_tip));
            } else {
                giftDetail.setText("订单号:" + orderId + "," + StringResources.getString(StringResources.StringKey.order_submitted_tip));
            }
            PayPreferences.savePaySuccessStatus(mContainer, payType);
            if (!TextUtils.isEmpty(amount)) {
                PayPreferences.savePayMoney(mContainer, amount);
            }
        } catch (Exception e) {
            SdkLogger.logError(TAG, e.toString());
            SdkLogger.logDebug(TAG, "setChangeUi exception");
        }
    }

    /**
     * Clears the PayOrder builder and sends PayHelper's message for mPayResultCode to the
     * Activity. The Activity must implement ActivityCallback, otherwise the cast throws
     * ClassCastException. The parameter shadows the mContainer field.
     */
    public void setResult(Activity mContainer) {
        SdkLogger.logDebug(TAG, "setResult:" + mPayResultCode);
        PayOrder.Builder.clearInstance();
        ((ActivityCallback) mContainer).execCallback(PayHelper.getPayResultMessage(mPayResultCode));
    }

    /**
     * Only reached through the public constructor, which then sets all the Activity-bound fields.
     */
    private PaySuccessLayoutView(Context context) {
        super(context);
    }

    /**
     * context must be an Activity, because Activity.class.cast throws otherwise; it becomes
     * mContainer for every view and callback. mFunctionCode is read here only once, with 0 if the
     * extra is absent. initialize must still be called to build the views.
     */
    public PaySuccessLayoutView(Context context, Intent intent, PayType2 mPayType) {
        this(context);
        this.mPayType = mPayType;
        mContainer = Activity.class.cast(context);
        mResLoader = ResourceLoader.getInstance(context);
        mIntent = intent;
        mFunctionCode = intent.getIntExtra("function_code", 0);
        SdkLogger.logDebug("TAG", "in PaySuccessLayoutView");
    }

    /**
     * Shared listener for the close icon, the recharge links and the raffle tips. Each click goes
     * to closeView, which inspects the clicked view.
     */
    private OnClickListener mOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            closeView(v);
        }
    };

    /**
     * Restarts payment in ContainerActivity with the same intent object. Without a network it only
     * shows a toast and stays. Otherwise it restricts pay types to 360bi, clears isRecharge, sets
     * function_code 1025, is_in_sdk_call and the SDK version, starts the activity and finishes
     * this one, without calling setResult.
     */
    private void doSdkPay() {
        if (!NetworkUtils.isNetworkAvailable(mContainer)) {
            ToastHelper.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.network_not_connected) + ","
                    + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
            return;
        }

        Bundle bundle = new Bundle();
        List<String> payTypeDefinitions = new ArrayList<String>();
        payTypeDefinitions.add("360bi");

        // The list holds exactly one entry, so the size check passes and the array is put.
        int size = payTypeDefinitions.size();
        if (size > 0) {
            bundle.putStringArray("pay_type_definition", (String[]) payTypeDefinitions.toArray(new String[size]));
        }
        bundle.putBoolean("isRecharge", false);
        mIntent.putExtras(bundle);
        mIntent.putExtra("is_in_sdk_call", true);
        mIntent.putExtra("function_code", 1025);
        mIntent.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));

        String activityPath = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
        mIntent.setClassName(mContainer, activityPath);
        mContainer.startActivity(mIntent);
        mContainer.finish();
    }

}
