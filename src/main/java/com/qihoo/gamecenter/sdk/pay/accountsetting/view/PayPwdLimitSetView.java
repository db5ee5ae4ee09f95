/*
 * Builds a settings panel where the user turns password-free small payments on or off and picks a
 * per-payment limit from a row of radio buttons. setParams supplies the saved state and limit
 * list, and updateGroup turns them into buttons, labels and a checked state. checkIfLimitReset
 * later compares the panel with that saved state. If something changed, a confirm dialog leads to
 * a payment password dialog, VerifyMobilePwd checks the password, and on success
 * SetMobilePayPwdLimitTask sends the new switch and limit, after which PayConfig and preferences
 * are updated. Most paths end in showPwdManagePage, which asks the listener to switch pages unless
 * a wrong-password retry is pending.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdCustomRadioButton;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdRadioContainerView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.SetMobilePayPwdLimitTask;

import java.util.ArrayList;

/**
 * A LinearLayout whose single vertical child holds the switch row, the limit choice block and the
 * tip text; limits are kept in yuan on the buttons' tags and sent in cents.
 */
public class PayPwdLimitSetView extends LinearLayout {
    private static final String TAG = "PayPwdLimitSetView";
    /**
     * Read from the intent's "screen_orientation" extra, defaulting to true, and used only to pick
     * mOrientation.
     */
    private boolean mIsLandscape;
    //目前显示的是横屏还是竖屏
    private int mOrientation;
    /**
     * Intent given to checkIfLimitReset; the user id and access token are read from it, and
     * "pay_pwd" is written into it before verification.
     */
    private Intent mIntent;
    private SetMobilePayPwdLimitTask mSetPayPwdLimitTask;
    /**
     * Token taken from the tip argument of a successful verification and sent as the last task
     * argument.
     */
    private String mPayPwdToken;
    private Context mContext;
    private LinearLayout mMainLayout;
    private PayPwdCustomRadioButton switchBtn;
    private LinearLayout mChoiceLayout;

    private PayPwdRadioContainerView mGroup;
    private LinearLayout mPayTextLayout;
    // ui相关
    private ResourceLoader mResLoader;

    /**
     * Tip under the limit row; its first line changes with the switch and selected amount, and its
     * second line is always the bank card note.
     */
    private TextView limitTip;

    /**
     * Saved switch state from setParams, compared with the live switch in isChanged.
     */
    private boolean mIsOpen = false;
    /**
     * Saved limit in yuan; stays 200 when the saved state is off or no data was given, because
     * updateGroup only overwrites it when open.
     */
    private long mUserLastLimitAmount = 200;
    /**
     * Limits in yuan, one button per entry, in list order.
     */
    private ArrayList<Long> mLimitArray;

    /**
     * Expected layout: index 0 a Boolean for the saved switch, index 1 a Long limit in cents,
     * index 2 an ArrayList<Long> of limits in yuan.
     */
    private Object[] mPwdData;

    /**
     * mTip is the confirm dialog message and mSucTip the success toast; both are set by isChanged
     * and are empty when the switch stays on with the same amount.
     */
    private String mTip, mSucTip;

    private ViewActionListener mActionListener;

    /**
     * Set when verification reports a wrong password, so the next showPwdManagePage call is
     * skipped and the retry can reopen the password dialog instead of leaving the page.
     */
    private boolean mPwdError;

    /**
     * Password dialog currently shown, dismissed and cleared when a verification result arrives.
     */
    private PwdPayDialog pwdDialog;

    /**
     * The layout is built at once, but the limit buttons only appear after setParams.
     */
    public PayPwdLimitSetView(Context context) {
        super(context);
        mContext = context;
        mResLoader = ResourceLoader.getInstance(context);
        initLayout(context);
    }

    /**
     * Appends one limit: its radio button plus a divider to mGroup, and its label plus a hidden
     * divider to mPayTextLayout, so both rows follow the same column pattern and each label sits
     * under its button. Dividers have weight 1, so even invisible ones take space and spread the
     * items evenly. Example with three limits: mGroup gets divider, button, divider, button,
     * divider, button, hidden divider.
     */
    private void buildPayItem(Context context, long limit, boolean isEnd) {
        // The first item also gets an invisible leading divider in both rows, keeping the first
        // button away from the left edge.
        if (mGroup.getChildCount() == 0) {//补充个开头分隔符
            View splitLine = getSplitLine();
            splitLine.setVisibility(View.INVISIBLE);
            mGroup.addView(splitLine);

            View splitLine2 = getSplitLine();
            splitLine2.setVisibility(View.INVISIBLE);
            mPayTextLayout.addView(splitLine2);
        }
        mGroup.addView(getRadioButton(context, limit));
        View splitLine = getSplitLine();
        mGroup.addView(splitLine);
        // The divider after the last button is hidden but still takes its share of width, matching
        // the leading one.
        if (isEnd) {
            splitLine.setVisibility(View.INVISIBLE);
        }

        View splitLineText = getSplitLine();
        splitLineText.setVisibility(View.INVISIBLE);
        mPayTextLayout.addView(getPayTextView(limit));
        mPayTextLayout.addView(splitLineText);
    }

    /**
     * Handles every result of verifyPayPassword, the success code included.
     */
    private void controlVerifyResponse(final OrderComparator.PayCode payCode, final String trade_time, final String tip) {
        // Cleared first so each result starts fresh; only the wrong-password branch sets it again.
        mPwdError = false;
        if (pwdDialog != null) {
            pwdDialog.dismiss();
            pwdDialog = null;
        }

        if (OrderComparator.PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == payCode) {
            // On success the tip argument carries the token used by the limit task, not a message.
            mPayPwdToken = tip;
            setPayPwdLimitTask();
        } else {
            // The loading dialog is dismissed for every failure; on success it stays up until the
            // task's response dismisses it.
            LoadingDialogManager.INSTANCE.dismiss();
            if (OrderComparator.PayCode.MOBILE_PAY_PWD_ERROR == payCode) {
                // Set before the error dialog is shown, so the showPwdManagePage call from that
                // dialog's dismiss listener is skipped once.
                mPwdError = true;
                showPwdErrorDialog(tip, new Runnable() {
                    @Override
                    public void run() {
                        showInputPwdDialog();
                    }
                }, false);
            } else if (OrderComparator.PayCode.MOBILE_PAY_PWD_ERROR_LOCK == payCode) {
                //锁定账户，不能输密码了
                showPwdErrorDialog(tip, null, true);
            } else if (OrderComparator.PayCode.LOCERROR == payCode) {
                // For this code the panel goes straight back to the manage page with no message.
                showPwdManagePage();
            } else if (OrderComparator.PayCode.QT_INVALID == payCode) {
                //登录凭证失效，打开容器页引导用户重新登录
                Intent intent = new Intent();
                // Opens the container activity with an action code extra so the user can log in
                // again; SINGLE_TOP reuses that activity if it is already on top.
                intent.putExtra("action_code", 4009911);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setClassName(mContext, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                mContext.startActivity(intent);
            } else {
                // Any other code shows its tip as a toast and returns to the manage page.
                ToastHelper.showShortToast(mContext, tip);
                showPwdManagePage();
            }
        }
    }

    /**
     * Fallback row of five limits in yuan, largest first, with only the last marked as the end;
     * 200 matches the default mUserLastLimitAmount and the tag the switch selects when turned on.
     */
    private void defaultGroupButton() {
        buildPayItem(mContext, 200, false);
        buildPayItem(mContext, 100, false);
        buildPayItem(mContext, 50, false);
        buildPayItem(mContext, 30, false);
        buildPayItem(mContext, 10, true);
    }

    /**
     * Width is 40dp like the buttons so each label lines up with its button; the text is the
     * amount followed by the yuan sign.
     */
    private TextView getPayTextView(long text) {
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 40), LinearLayout.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(0xFF888888);
        textView.setText(text + "元");
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Each button stores its limit as a decimal string tag, which setCheckedByTag matching and
     * getCurrentLimitAmount parsing rely on.
     */
    private PayPwdCustomRadioButton getRadioButton(Context context, long limit) {
        PayPwdCustomRadioButton rad = new PayPwdCustomRadioButton(context);
        rad.setTag(limit + "");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 40), DeviceUtils.dpToPx(mContext, 40));
        rad.setLayoutParams(params);
        rad.setGravity(Gravity.CENTER_HORIZONTAL);
        rad.setBackgroundDrawable(ResourceLoader.getInstance(mContext).createStateDrawable(
                1073742131, 1073742132, 1073742131));
        return rad;
    }

    /**
     * Divider with weight 1 and match-parent width, so the dividers in a row share the leftover
     * width equally.
     */
    private View getSplitLine() {
        ImageView splitLine = new ImageView(mContext);
        LinearLayout.LayoutParams splitLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        splitLine.setLayoutParams(splitLineParams);
        splitLine.setBackgroundDrawable(ResourceLoader.getInstance(mContext).loadDrawable(-1073741529));
        return splitLine;
    }

    /**
     * Fills the panel and adds the switch row before the limit block and tip, since both add
     * children to mMainLayout in call order.
     */
    private void initLayout(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final int internalWhiteMarginTopAndBottom = DeviceUtils.dpToPx(context, 15);
        final int internalWhiteMarginLeftAndRight = DeviceUtils.dpToPx(context, 20);

        mMainLayout = new LinearLayout(context);
        LinearLayout.LayoutParams whiteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mMainLayout.setLayoutParams(whiteParams);
        // No bottom padding, so the tip text sits directly at the bottom of the main layout.
        mMainLayout.setPadding(internalWhiteMarginLeftAndRight,
                internalWhiteMarginTopAndBottom,
                internalWhiteMarginLeftAndRight,
                0);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(mMainLayout);
        //开关小额免密
        initSwitchLayout(context);
        //选择额度
        initLimitLayout(context);
    }

    /**
     * Builds the choice block: the button row mGroup above the label row mPayTextLayout, then the
     * tip text below the block.
     */
    private void initLimitLayout(Context context) {
        mChoiceLayout = new LinearLayout(context);
        mChoiceLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams choicelp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mChoiceLayout.setLayoutParams(choicelp);
        mChoiceLayout.setPadding(0, DeviceUtils.dpToPx(context, 30), 0, DeviceUtils.dpToPx(context, 20));
        mChoiceLayout.setGravity(Gravity.CENTER);
        mResLoader.setViewBackground(mChoiceLayout, -1073741589);

        mPayTextLayout = new LinearLayout(context);
        mPayTextLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paytextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPayTextLayout.setLayoutParams(paytextLayoutParams);
        mPayTextLayout.setPadding(0, 0, 0, DeviceUtils.dpToPx(context, 10));
        mPayTextLayout.setGravity(Gravity.CENTER);

        mGroup = new PayPwdRadioContainerView(context);
        mGroup.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams paylp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGroup.setLayoutParams(paylp);
        mGroup.setPadding(0, DeviceUtils.dpToPx(context, 10), 0, DeviceUtils.dpToPx(context, 5));
        mGroup.setGravity(Gravity.CENTER);
        // Checking any limit also turns the switch on and shows that limit in the tip.
        mGroup.setOnchangedListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayPwdCustomRadioButton ctb, boolean isChecked) {
                // Guard needed because a change can leave nothing checked, and
                // getCheckedCustomRadioButton is used right after.
                if (mGroup.hasCheckedItem()) {
                    switchBtn.setChecked(true);
                    refreshLimitTip(mGroup.getCheckedCustomRadioButton().getTag().toString());
                }
            }
        });

        mChoiceLayout.addView(mGroup);
        mChoiceLayout.addView(mPayTextLayout);
        mMainLayout.addView(mChoiceLayout);
        LinearLayout.LayoutParams limitTipLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        limitTipLayout.topMargin = DeviceUtils.dpToPx(context, 10);
        limitTip = new TextView(context);
        limitTip.setLayoutParams(limitTipLayout);
        // Starts with the same generic text that refreshLimitTip uses when the switch is off or no
        // amount is given.
        limitTip.setText("单笔金额小于您设置的额度时，可体验快捷'无密支付'。\n以上规则，只针对银行卡支付");
        mMainLayout.addView(limitTip);
    }

    /**
     * Builds the switch row: label aligned to the left and switchBtn to the right, both vertically
     * centred in a 50dp row.
     */
    private void initSwitchLayout(Context context) {
        TextView tv;
        LayoutParams textViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(context, 50));
        RelativeLayout switchLayout = new RelativeLayout(context);
        switchLayout.setLayoutParams(textViewLp);
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tv = new TextView(context);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText("小额免密支付");
        tv.setTextColor(0xff000000);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(context, 16));

        switchLayout.addView(tv, tvLayoutParams);

        RelativeLayout.LayoutParams switchParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        switchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        switchParams.addRule(RelativeLayout.CENTER_VERTICAL);

        switchBtn = new PayPwdCustomRadioButton(context);
        switchBtn.setBackgroundDrawable(ResourceLoader.getInstance(context).createStateDrawable(
                1073742138,
                1073742136,
                1073742138));
        switchBtn.setCancleCheckedAble(true);
        switchBtn.setLayoutParams(switchParams);
        // Turning the switch on with no limit selected checks the "200" button; turning it off
        // clears every limit and resets the tip to the generic text.
        switchBtn.setOnCheckedChangeListener(new PayPwdCustomRadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayPwdCustomRadioButton mCustomRadioButton, boolean isChecked) {
                SdkLogger.logDebug(TAG, "switchBtn:" + isChecked);
                if (isChecked) {
                    if (!mGroup.hasCheckedItem()) {
                        mGroup.setCheckedByTag("200");
                    }
                } else {
                    mGroup.clearAllCheckedState();
                    refreshLimitTip("");
                }
            }
        });
        switchLayout.addView(switchBtn);
        mMainLayout.addView(switchLayout);
    }

    /**
     * Compares the panel with the saved state and prepares mTip and mSucTip for the confirm dialog
     * and the toast. Flipping the switch always counts as a change; on to on counts only when the
     * amount differs; off to off never counts. Example: saved on at 200, user picks 50, so the tip
     * asks to confirm the new amount and the method returns true.
     */
    private boolean isChanged() {
        boolean isChanged = true;
        SdkLogger.logDebug(TAG, "switchBtn checked:" + switchBtn.isChecked());
        SdkLogger.logDebug(TAG, "mIsOpen :" + mIsOpen);
        //开关状态不变
        if (switchBtn.isChecked() == mIsOpen) {
            //仍然是开启
            if (switchBtn.isChecked()) {
                long cur = Long.parseLong(mGroup.getCheckedCustomRadioButton().getTag().toString());
                mTip = cur == mUserLastLimitAmount ? "" : "确认修改小额免密的金额吗?";
                mSucTip = cur != mUserLastLimitAmount ? "小额免密的金额修改成功" : "";
                isChanged = cur != mUserLastLimitAmount;
            } else {//仍然是关闭
                // Leaves mTip and mSucTip as they were, since no dialog follows when nothing
                // changed.
                isChanged = false;
            }
        } else {
            if (switchBtn.isChecked()) {//开启
                mTip = "确认开启小额免密支付吗?";
                mSucTip = "小额免密支付已开启";
            } else {//关闭
                mTip = "确认关闭小额免密支付吗?";
                mSucTip = "小额免密支付已关闭";
            }
        }
        return isChanged;
    }

    /**
     * Shows the per-payment text only when the switch is on and a price is given; otherwise shows
     * the generic text. Example: switch on, price "50" gives the line saying payments under 50
     * yuan per time need no password, then the bank card note.
     */
    private void refreshLimitTip(String price) {
        final String tiptext = (switchBtn.isChecked()) && !TextUtils.isEmpty(price) ? "支付金额小于" + price + "元/次时，无需输入手机支付密码。" : "单笔金额小于您设置的额度时，可体验快捷'无密支付'。";
        limitTip.setText(tiptext + "\n以上规则，只针对银行卡支付");
        limitTip.postInvalidate();
    }

    private void setLimitState(boolean state) {
        DeviceUtils.getScreenDpSize(mContext);
    }

    /**
     * Sends the new state after a successful password check. With the switch on at 50 yuan it
     * sends "Y" and "5000"; with it off it sends "N" and 20000 cents. The arguments are user id,
     * access token, limit in cents, switch flag and verification token, in that order.
     */
    private void setPayPwdLimitTask() {
        String qid = mIntent.getStringExtra("qihoo_user_id");
        String acctk = mIntent.getStringExtra("access_token");
        String switchtext;
        long limitprice;
        if (switchBtn.isChecked()) {//开启，获取单笔金额
            switchtext = "Y";
            limitprice = getCurrentLimitAmount() * 100;
        } else {//关闭
            switchtext = "N";
            limitprice = 20000;
        }
        //关闭状态，传字段 'N' ，单笔限额传默认参数200块
        mSetPayPwdLimitTask = new SetMobilePayPwdLimitTask(mContext,
                new ResultCallback<SetMobilePayPwdLimitTask.SetLimitResult>() {
                    @Override
                    public void onResponse(int errorCode, String errorMessage, SetMobilePayPwdLimitTask.SetLimitResult t) {
                        // Dismisses the loading dialog shown during verification, whatever the
                        // result.
                        LoadingDialogManager.INSTANCE.dismiss();
                        // A non-zero error code only shows its message; no local state is changed.
                        if (errorCode != 0) {
                            ToastHelper.showShortToast(mContext, errorMessage);
                        } else if (t != null && t.isSuccess()) {
                            // The switch is read when the response arrives. Config and preferences
                            // change only on success, and turning off stores just the flag,
                            // leaving the last saved limit in preferences.
                            if (switchBtn.isChecked()) {
                                setLimitState(true);
                                PayConfig.setMobilePwdLimit(true);
                                PayConfig.setCreditVerifyAmount((int) getCurrentLimitAmount() * 100);
                                PrefsHelper.putBoolean(mContext, "pay_pwd_limit_switch", true);
                                PrefsHelper.putLong(mContext, "pay_pwd_limit", getCurrentLimitAmount() * 100);
                            } else {
                                setLimitState(false);
                                PayConfig.setMobilePwdLimit(false);
                                PrefsHelper.putBoolean(mContext, "pay_pwd_limit_switch", false);
                            }
                            // The success toast uses mSucTip, or the server's error text when
                            // mSucTip is empty.
                            final String tip = mSucTip;
                            //取接口返回的或者是提示语
                            String msg = TextUtils.isEmpty(tip) ? t.getError() : tip;
                            ToastHelper.showShortToast(mContext, msg);
                        } else {
                            // A failed or missing result shows a fixed failure message.
                            String error = "您的小额免密支付更改失败";
                            error = TextUtils.isEmpty(error) ? t.getError() : error;
                            ToastHelper.showShortToast(mContext, error);
                        }
                        // Every branch clears the task and returns to the manage page.
                        mSetPayPwdLimitTask = null;
                        showPwdManagePage();
                    }
                }
        );

        // Runs on the shared DeviceUtils thread pool instead of the default executor.
        mSetPayPwdLimitTask.executeOnExecutor(DeviceUtils.threadPool, qid, acctk, limitprice + "", switchtext, mPayPwdToken);
    }

    /**
     * Asks the user to confirm the change shown in mTip; confirming opens the password dialog,
     * cancelling returns to the manage page without sending anything.
     */
    private void showChangePayLimitDialog() {
        PayDialog dialog = new PayDialog(mContext);
        dialog.initialize(Configuration.ORIENTATION_UNDEFINED);
        dialog.setTitle("小额免密支付");
        dialog.setMessageWithGravity(mTip, Gravity.CENTER, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 310), LayoutParams.WRAP_CONTENT));
        dialog.setLeftButton("取消", null);
        dialog.setLeftButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwdManagePage();
            }
        });
        dialog.setRightButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputPwdDialog();
            }
        });
        dialog.show();

    }

    private void showInputPwdDialog() {
        // Kept in a field so controlVerifyResponse and the error dialog's buttons can dismiss it.
        pwdDialog = new PwdPayDialog(mContext, Configuration.ORIENTATION_UNDEFINED);
        pwdDialog.setPwdListener(new PwdPayDialog.PwdPayListener() {
            @Override
            public void onForgetPassword() {
            }

            @Override
            public void onConfirm(String payPwd) {
                // Without a network the password dialog stays open and nothing is sent.
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastHelper.showShortToast(mContext, "请检查您的网络是否可用");
                    LoadingDialogManager.INSTANCE.dismiss();
                    return;
                }
                pwdDialog.dismiss();

                // The password travels to VerifyMobilePwd inside the shared intent.
                mIntent.putExtra("pay_pwd", payPwd);
                VerifyMobilePwd pwdPaychecker = new VerifyMobilePwd(mContext);
                // Results arrive through onPayFailure, which passes them to controlVerifyResponse,
                // where the success code is handled too.
                pwdPaychecker.verifyPayPassword(mIntent, new OrderComparator.PayCallback() {
                    @Override
                    public void onPayStart() {
                        // The loading dialog shown here stays up until a result or the task
                        // response dismisses it.
                        LoadingDialogManager.INSTANCE.show(mContext, "正在设置,请稍候...");
                    }

                    @Override
                    public void onProgressChanged(boolean cancel, String message) {
                        if (cancel) {
                            LoadingDialogManager.INSTANCE.dismiss();
                        } else {
                            LoadingDialogManager.INSTANCE.show(mContext, message);
                        }
                    }

                    @Override
                    public void onPayFailure(final OrderComparator.PayCode payCode, final String trade_time, final String tip) {
                        controlVerifyResponse(payCode, trade_time, tip);

                    }
                });

            }

            // Cancelling the password entry returns to the manage page.
            @Override
            public void onCancel() {
                showPwdManagePage();
            }
        });
        pwdDialog.performKeyboardClick();
        pwdDialog.show();
    }

    /**
     * 显示支付密码相关操作的提示弹窗
     *
     * @param tip          弹窗内容
     * @param isCancelOnly 为true时左按钮为取消；false时左按钮为重试, 点击重试时回调
     */
    private void showPwdErrorDialog(String tip, final Runnable onRetry, boolean isCancelOnly) {
        final boolean isCancel = isCancelOnly;
        String leftTitle = isCancel ? "取消" : "重试";
        final PayDialog dialog = new PayDialog(mContext);
        dialog.initialize(mOrientation);
        dialog.setTitle("友情提醒");

        // Both labels dismiss the password dialog; only the retry label then runs onRetry.
        dialog.setLeftButton(leftTitle, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                if (isCancel) {
                    return;
                }
                if (onRetry != null) {
                    onRetry.run();
                }
            }
        });

        // Without a network it shows a toast and shows this dialog again; otherwise it closes the
        // password dialog and starts SetPayPassword.
        dialog.setRightButton("忘记密码", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    ToastHelper.showShortToast(mContext, "网络环境不通");
                    if (dialog != null) {
                        dialog.show();
                    }
                    return;
                }
                if (pwdDialog != null) {
                    pwdDialog.dismiss();
                }
                new SetPayPassword(mContext).setPayPassword(true);
            }
        });

        // Any dismissal returns to the manage page, unless mPwdError makes showPwdManagePage skip
        // it once.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showPwdManagePage();
            }
        });

        dialog.setMessageWithGravity(tip, Gravity.CENTER, new LinearLayout.LayoutParams(DeviceUtils.dpToPx(mContext, 310), LayoutParams.WRAP_CONTENT));
        // Back and outside taps do not close it, so the user must choose a button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Consumes mPwdError: the first call after a wrong password only clears the flag, and later
     * calls reach the listener.
     */
    private void showPwdManagePage() {
        if (mPwdError) {//修改密码错误的时候，不自动调用页面切换
            mPwdError = false;
            return;
        }
        if (mActionListener != null) {
            mActionListener.doAction(65305, PayPwdLimitSetView.this, 0);
        }
    }

    /**
     * Rebuilds both rows from mPwdData; clearing them first stops repeated setParams calls from
     * stacking buttons.
     */
    private void updateGroup() {
        if (mGroup != null) {
            mGroup.removeAllViews();
        }
        if (mPayTextLayout != null) {
            mPayTextLayout.removeAllViews();
        }

        if (mPwdData != null && mPwdData.length > 0) {
            // Casts assume the element types described on mPwdData.
            mIsOpen = (Boolean) mPwdData[0];
            // Converts cents to yuan, for example 5000 becomes 50, so it matches a button tag.
            if (mIsOpen) mUserLastLimitAmount = (Long) mPwdData[1] / 100;
            mLimitArray = (ArrayList<Long>) mPwdData[2];
            if (mLimitArray != null && !mLimitArray.isEmpty()) {
                for (int i = 0; i < mLimitArray.size(); i++) {
                    if (i == mLimitArray.size() - 1) {
                        buildPayItem(mContext, mLimitArray.get(i), true);
                    } else {
                        buildPayItem(mContext, mLimitArray.get(i), false);
                    }
                    SdkLogger.logDebug(TAG, mLimitArray.get(i));
                }
            } else {//没有限额列表，提供默认限额
                defaultGroupButton();
            }
        } else {//没有限额数据，提供默认限额
            defaultGroupButton();
        }

        // When saved as open, checks the button whose tag equals the saved amount and turns the
        // switch on; otherwise clears every button and turns the switch off.
        if (mIsOpen) {//如果是开启，默认选中用户设置的金额，开关打开
            SdkLogger.logDebug(TAG, "current mUserLastLimitAmount:" + mUserLastLimitAmount);
            mGroup.setCheckedByTag(mUserLastLimitAmount + "");
            switchBtn.setChecked(true);
            refreshLimitTip(mUserLastLimitAmount + "");
        } else {//关闭
            mGroup.clearAllCheckedState();
            switchBtn.setChecked(false);
            refreshLimitTip(mUserLastLimitAmount + "");
        }
    }

    /**
     * 是否需要修改小额免密
     */
    public final void checkIfLimitReset(Intent intent) {
        // Stored for later use by the password check and the limit task, and read here for
        // orientation.
        mIntent = intent;
        mIsLandscape = mIntent.getBooleanExtra("screen_orientation", true);
        // Chooses one of two orientation values passed to PayDialog.initialize in the error
        // dialog.
        mOrientation = mIsLandscape ? 65282 : 65281;
        // A change opens the confirm dialog; no change returns straight to the manage page.
        if (isChanged()) {
            showChangePayLimitDialog();
        } else {
            showPwdManagePage();
        }
    }

    /**
     * Returns the checked limit in yuan, or 0 when no button is checked.
     */
    public long getCurrentLimitAmount() {
        long tag = 0;
        if (mGroup.getCheckedCustomRadioButton() != null) {
            tag = Long.parseLong(mGroup.getCheckedCustomRadioButton().getTag().toString());
        }
        SdkLogger.logDebug(TAG, "getCurrentLimitAmount:" + tag);
        return tag;
    }

    /**
     * Reports the live switch, not the saved state.
     */
    public boolean isOpen() {
        return switchBtn.isChecked();
    }

    /**
     * Receives the page-switch request made by showPwdManagePage.
     */
    public void setOnBtnClickListener(ViewActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Expects the argument layout described on mPwdData and rebuilds the buttons immediately.
     */
    public void setParams(Object... obj) {
        mPwdData = obj;
        updateGroup();
    }
}
