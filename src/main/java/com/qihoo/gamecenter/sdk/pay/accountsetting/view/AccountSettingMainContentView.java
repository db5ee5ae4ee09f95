/*
 * Holds the account-setting screen: a white vertical column with a header and a content area, plus
 * a popup menu and a loading overlay stacked above it. The public constructor reads the launch
 * intent, builds the column, then the overlays, then picks the first page from the "checked_menu"
 * extra. Each page is created on first use, cached in a field and swapped into the single content
 * area. Child pages call back through doAction to open the card-detail and pay-password-limit
 * sub-pages, and onBackPressed uses the detail flag to return from card detail to the bank list.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.view2.BindALiPayContentView;
import com.qihoo.gamecenter.sdk.pay.view2.PayHeaderView;
import com.qihoo.gamecenter.sdk.pay.view2.PayRecordView;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;

/* Account setting screen: a header, the page of the chosen menu code
 * (recharge, bank, phone, paypwd, record, service, zfbdk), a popup menu and a loading overlay.
 */
public class AccountSettingMainContentView extends FrameLayout implements ViewActionListener {
    // Activity Variables
    private Activity mActivity;

    /**
     * Launch intent; every page receives it, and it supplies the user id, access token and
     * orientation read here.
     */
    private Intent mIntent;
    /**
     * Created on the constructing thread and handed to PayRecordView.
     */
    private Handler mHandler = new Handler();

    // View Component
    private LinearLayout mContentLayout;
    private PopupMenuView mPopupMenu;
    private ProgressView mLoadingView;
    /**
     * The back and menu buttons are rebound each time the page changes, so a page's handlers only
     * apply while it is shown.
     */
    private PayHeaderView mHeaderView;

    // Content Views (only one displayed at a time)
    private BindALiPayContentView mALiPayAccountView;

    /**
     * Pages below are created lazily and then reused, so picking a menu item again shows the same
     * instance.
     */
    private RechargeContentView mRechargeView;
    private PayPwdManageView mPwdManageView;
    private BindBankContentView mBindBankView;
    private BindPhoneContentView mBindPhoneView;
    private PayRecordView mRecordView;
    private PayPwdLimitSetView mPwdLimitSetView;

    private BindCardDetailView mCardDetailView;

    // View State Variables
    private boolean mIsDetailShown;
    /**
     * Set when the limit page opens and cleared on every menu switch; onBackPressed checks only
     * mIsDetailShown.
     */
    private boolean mIsPwdLimitShow;
    /**
     * Taken from the "screen_orientation" extra, defaulting to true; it selects the popup menu
     * variant and the card-detail layout mode.
     */
    private boolean mIsLandscape;

    /**
     * One fade-in controller shared by every content swap.
     */
    private LayoutAnimationController mAnimationController;

    /**
     * Only the public (Activity, Intent) constructor chains here, so the 250 ms fade from alpha 0
     * to 1 is ready before any view is built.
     */
    private AccountSettingMainContentView(Context activity) {
        super(activity);
        // layoutAnimation for content view switch
        AnimationSet set = new AnimationSet(true);
        set.setDuration(250);
        set.addAnimation(new AlphaAnimation(0.0F, 1.0F));
        mAnimationController = new LayoutAnimationController(set);
    }

    /**
     * Switches to the page named by menuTag, compared case-insensitively. It clears both sub-page
     * flags, hides the keyboard and rebinds back to finish the activity. A null or unknown tag
     * matches no branch, so content stays null and the current page is left in place.
     */
    private void currentMenuItemChanges(String menuTag, int customerServiceUnread) {
        mIsDetailShown = false;
        mIsPwdLimitShow = false;
        SocialUtils.hideKeyboardWithFlagOne(mActivity);
        mHeaderView.setBackBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View view0) {
                // When the phone page is the one on screen, CurrentUser.hasUserPhone() runs before
                // the activity finishes; its result is not used.
                if (mContentLayout.indexOfChild(mBindPhoneView) != -1) {
                    CurrentUser.hasUserPhone();
                }
                mActivity.finish();
            }
        });
        View content = null;
        if ("recharge".equalsIgnoreCase(menuTag)) {
            // recharge view
            if (mRechargeView == null) {
                mRechargeView = new RechargeContentView(mActivity, mIntent);
            }
            content = mRechargeView;
            mHeaderView.setTitleTxt(StringResources.getString(StringKey.account_recharge));
        } else if ("bank".equalsIgnoreCase(menuTag)) {
            // bind bank view
            if (mBindBankView == null) {
                mBindBankView = new BindBankContentView(mActivity, mIntent);
                mBindBankView.setOnBtnClickListener(this);
            }
            // Rebuilt on every visit so the list matches the cards AliPayQuickOrderTask reports
            // now.
            mBindBankView.refreshBodyView();
            // Card detail installs an unbind menu button, so returning to the list hides it.
            mHeaderView.hideMenuBtn();
            content = mBindBankView;
            mHeaderView.setTitleTxt(StringResources.getString(StringKey.manage_bind_bank_card));
        } else if ("phone".equalsIgnoreCase(menuTag)) {
            if (mBindPhoneView == null) {
                mBindPhoneView = new BindPhoneContentView(mActivity, mIntent);
            }
            content = mBindPhoneView;
            mHeaderView.setTitleTxt(StringResources.getString(StringKey.manage_bind_phone_num));
        } else if ("paypwd".equalsIgnoreCase(menuTag)) {
            // pay view
            if (mPwdManageView == null) {
                mPwdManageView = new PayPwdManageView(mActivity, mIntent);
                mPwdManageView.setOnBtnClickListener(this);
            } else {
                // Only an existing instance is rebuilt here from the current PayConfig limit flag
                // and credit amount.
                mPwdManageView.buildContent(PayConfig.isMobilePwdLimit(), PayConfig.getCreditVerifyAmount());
            }
            content = mPwdManageView;
            mHeaderView.setTitleTxt("支付密码管理");
        } else if ("record".equalsIgnoreCase(menuTag)) {
            // record view
            if (mRecordView == null) {
                mRecordView = new PayRecordView(mActivity, mIntent, mHandler);
            }
            content = mRecordView;
            mHeaderView.setTitleTxt(StringResources.getString(StringKey.account_recharge_record));
            // Data is reloaded on every visit, not only when the view is first created.
            mRecordView.loadData();
        } else if ("service".equalsIgnoreCase(menuTag)) {
            // Notifies listeners with this package name, clears the customer-service flag and
            // opens the service page. Any unread count above zero is passed as "2", otherwise "0";
            // for example 3 unread gives "2". No content is set, so the current page stays
            // underneath.
            Intent i = new Intent("action_no_new_service_message");
            i.putExtra("packagename", mActivity.getPackageName());
            mActivity.sendBroadcast(i);
            SystemMessageMgr.getInstance(mActivity).setCustomerService(false);
            PayHelper.openCustomerService(mActivity, mIntent, customerServiceUnread > 0 ? "2" : "0");
        } else if ("zfbdk".equalsIgnoreCase(menuTag)) {
            // quick pay bind views
            if (mALiPayAccountView == null) {
                mALiPayAccountView = new BindALiPayContentView(mActivity, mIntent);
            }
            content = mALiPayAccountView;
            mHeaderView.setTitleTxt(StringResources.getString(StringKey.manage_zfb_dk));
        }

        // switch content view(s)
        if (content != null) {
            mContentLayout.removeAllViews();
            // The animation is set before addView so the newly added page fades in.
            mContentLayout.setLayoutAnimation(mAnimationController);
            mContentLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Must run before currentMenuItemChanges, which needs mHeaderView and mContentLayout. A colour
     * of -1 is opaque white.
     */
    private void initMainView() {
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(-1);
        addView(layout);
        mHeaderView = new PayHeaderView(mActivity, mIntent);
        mHeaderView.hideMenuBtn();
        layout.addView(mHeaderView);
        mContentLayout = new LinearLayout(mActivity);
        mContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        layout.addView(mContentLayout);
    }


    /**
     * Added after the main column, so in this FrameLayout the popup draws above it and the loading
     * view, added last, is on top of both.
     */
    private void initOtherViews() {
        // popup menu
        mPopupMenu = new PopupMenuView(mActivity, mIntent, mIsLandscape);
        mPopupMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPopupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
            @Override
            public void onItemClick(String menuTag, int customerServiceUnread) {
                // Menu picks go through the same page switch as the constructor and doAction.
                currentMenuItemChanges(menuTag, customerServiceUnread);
            }
        });
        mPopupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the menu refreshes the customer-service count shown in the header.
                mHeaderView.refreshCsNumber();
            }
        });
        addView(mPopupMenu);

        // loading view
        mLoadingView = new ProgressView(mActivity);
        // Alpha 80 of 255 gives a translucent dark grey over the page.
        mLoadingView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        mLoadingView.setViewTips(StringResources.getString(StringKey.waiting_for_recharge));
        addView(mLoadingView);
    }

    /**
     * Opens the detail page for one bound card. The view is created once, with a layout mode
     * chosen by orientation, and reused. A reused view is first detached from its old parent,
     * because addView throws IllegalStateException for a view that already has one.
     */
    private void showBindCardDetail(final OrderRequestTask card) {

        mIsDetailShown = true;
        if (mCardDetailView == null) {
            mCardDetailView = new BindCardDetailView(mActivity);
            mCardDetailView.initialize(mIsLandscape ? 0xFF02 : 0xFF01);
        } else {
            ViewParent parent = mCardDetailView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mCardDetailView);
            }
        }
        // User id and access token are read from the intent and captured by the unbind handler.
        final String uid = mIntent.getStringExtra("qihoo_user_id");
        final String token = mIntent.getStringExtra("access_token");
        mCardDetailView.setBindCard(card, uid, token);
        mHeaderView.hideMark();
        mHeaderView.setTitleTxt("银行卡信息");
        // menu to unbind card
        mHeaderView.setMenuBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View view) {
                // Passes the card's bind id and sub-bank code through to the unbind request.
                showUnbindCardWarning(uid, token, card.getBindId(), card.getSubBankCode());
            }
        }, 0x40000031, 0x40000032, 0x40000031);

        mHeaderView.setBackBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View view) {
                // Back first lets the detail page check its limit, then returns to the bank list,
                // which also clears mIsDetailShown.
                mCardDetailView.checkIfLimitReset(mIntent);
                currentMenuItemChanges("bank", 0);
            }
        });
        mContentLayout.removeAllViews();
        mContentLayout.setLayoutAnimation(mAnimationController);
        mContentLayout.addView(mCardDetailView);
    }

    /**
     * Shows the pay-password limit page with args passed on unchanged. It uses the same
     * create-once and detach pattern; its back button only calls checkIfLimitReset and does not
     * switch page here.
     */
    private void showSetPayPwdLimitView(Object... args) {
        mIsPwdLimitShow = true;
        if (mPwdLimitSetView == null) {
            mPwdLimitSetView = new PayPwdLimitSetView(mActivity);
            mPwdLimitSetView.setOnBtnClickListener(this);
        } else {
            ViewParent parent = mPwdLimitSetView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mPwdLimitSetView);
            }
        }
        // set parameters
        mPwdLimitSetView.setParams(args);

        mHeaderView.setBackBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View view) {
                mPwdLimitSetView.checkIfLimitReset(mIntent);
            }
        });
        mContentLayout.removeAllViews();
        mContentLayout.setLayoutAnimation(mAnimationController);
        mContentLayout.addView(mPwdLimitSetView);
    }

    /**
     * Asks for confirmation before unbinding. On confirm, doBankCardUnbind runs, and its
     * completion callback returns to the bank list, which rebuilds the card list.
     */
    private void showUnbindCardWarning(final String uid, final String token, final String bankNo, final String bankPhone) {
        PayDialog dialog = new PayDialog(mActivity);
        dialog.initialize(0);
        // Gravity 17 is Gravity.CENTER; the message box is 310 dp wide with a height of -2, which
        // is WRAP_CONTENT.
        dialog.setMessageWithGravity("将解除银行卡与360账号的绑定关系，是否继续?", 17, new FrameLayout.LayoutParams(DeviceUtils.dpToPx(mActivity, 310.0F), -2));
        dialog.setBackgroundRes(-1073741636);
        dialog.applyMinSize(false);
        dialog.setLeftButton("取消", null);
        dialog.setLeftButton("取消", new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setRightButton("确定解绑", new OnClickListener() {
            @Override
            public void onClick(View view) {
                mCardDetailView.doBankCardUnbind(uid, token, bankNo, bankPhone, new Runnable() {
                    @Override
                    public void run() {
                        mCardDetailView.checkIfLimitReset(mIntent);
                        currentMenuItemChanges("bank", 0);
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void doAction(final int actionResId, View targetView, Object... args) {
        switch (actionResId) {
            case 0xFF16: // 独立银行卡详情页面
                OrderRequestTask card = DeviceUtils.getArg(0, args, OrderRequestTask.class);
                if (card != null) {
                    showBindCardDetail(card);
                }
                break;
            case 0xFF18: // 设置密码使用限额
                showSetPayPwdLimitView(args);
                break;
            case 0xFF19:
                currentMenuItemChanges("paypwd", 0);
                break;
        }
    }

    /**
     * Returns true when back is consumed here. A visible popup (visibility 0 is VISIBLE) is closed
     * first; otherwise card detail returns to the bank list. Any other state returns false so the
     * host activity handles back.
     */
    public boolean onBackPressed() {
        if (mPopupMenu != null && mPopupMenu.getParent() != null && mPopupMenu.getVisibility() == 0) {
            mPopupMenu.hidePopup();
            return true;
        }
        if (mIsDetailShown) {
            mCardDetailView.checkIfLimitReset(mIntent);
            // back to bank card page
            currentMenuItemChanges("bank", 0);
            return true;
        }
        if (mContentLayout.indexOfChild(mBindPhoneView) != -1) {
            CurrentUser.hasUserPhone();
        }
        return false;
    }

    public void onResume() {
        // Re-reads the customer-service count whenever the host resumes.
        mHeaderView.refreshCsNumber();
    }

    public AccountSettingMainContentView(Activity activity, Intent intent) {
        this(activity);
        // Fields are set before the init calls, since those calls read mActivity, mIntent and
        // mIsLandscape.
        mActivity = activity;
        mIntent = intent;
        mIsLandscape = intent.getBooleanExtra("screen_orientation", true);
        initMainView();
        initOtherViews();
        // Runs last because it needs the header and content area; a missing extra gives null and
        // leaves the content area empty.
        currentMenuItemChanges(intent.getStringExtra("checked_menu"), 0);
    }
}
