/*
 * Builds and runs the screen shown after a successful payment: a scrollable column showing the
 * paid amount, the account name and an optional order number, followed by a follow-up section
 * chosen from stored preferences. The host calls initialize to build the views, then setChangeUi
 * to fill them and record the payment, then showContentView (also reached through onResume).
 * showContentView either offers a guide to set a payment password or a panel to turn on
 * password-free small payments. Each button path, and each outcome of the limit request, ends in
 * setResult, which hands a result message to the host activity and finishes it.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayPreferences;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.SetMobilePayPwdLimitTask;
import com.qihoo.stat.QHStatDo;

/**
 * Draws its icon, divider and button backgrounds through mResLoader, which is not declared here
 * and so comes from APayWidget.
 */
public class PaySuccessView extends APayWidget {
    private static final String TAG = "PaySuccessView";
    private LinearLayout mPaySuccessView;
    private TextView mSuccessTips;
    private TextView mAccountName;
    private TextView mOrderId;
    /**
     * Rebuilt by showSetLimitView; kept so the previous copy can be removed from mPaySuccessView
     * before a new one is added.
     */
    private LinearLayout mSetLimitLayout;
    /**
     * Same role as mSetLimitLayout for the password-setup guide built by showGuideSetPayPwdView.
     */
    private LinearLayout mGuideSetPwdLayout;
    /**
     * Set by initialize before any layout is built; the value 65282 selects wider side padding and
     * guide type 1.
     */
    private int mOrientation;
    private Activity mContainer;
    private Intent mIntent;
    private PayType2 mPayType;
    /**
     * Once created it is never cleared here, so it also serves as the flag that blocks a second
     * limit request.
     */
    private SetMobilePayPwdLimitTask mSetPayPwdLimitTask;
    private PaySuccessView(Context context) {
        super(context);
    }

    /**
     * Both the Activity and the Intent are kept, because every later method uses mContainer as the
     * context and the limit request reads its credentials from mIntent.
     */
    public PaySuccessView(Activity container, Intent intent) {
        this(container);
        this.mContainer = container;
        this.mIntent = intent;
    }
    /**
     * Needs mPaySuccessView to exist, so it is called only at the end of initPaySuccessView; it
     * creates the three text views that setChangeUi later fills.
     */
    private void initContetView() {
        // Weight 1 with MATCH_PARENT height lets this block take the spare height of the vertical
        // parent, so the summary keeps its space above any follow-up section.
        LinearLayout mll = new LinearLayout(mContainer);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        mll.setLayoutParams(params);
        mll.setOrientation(LinearLayout.VERTICAL);
        mll.setGravity(Gravity.CENTER_HORIZONTAL);
        mPaySuccessView.addView(mll);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = DeviceUtils.dpToPx(mContainer, 5);
        LinearLayout middleTop = new LinearLayout(mContainer);
        middleTop.setLayoutParams(params);
        middleTop.setGravity(Gravity.CENTER_VERTICAL);
        middleTop.setOrientation(LinearLayout.HORIZONTAL);
        mll.addView(middleTop);

        ImageView iv = new ImageView(mContainer);
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainer, 25),
                DeviceUtils.dpToPx(mContainer, 25));
        iv.setLayoutParams(ivParams);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setBackgroundDrawable(this.mResLoader.loadDrawable(1073742097));
        middleTop.addView(iv);

        // tipsParams adds an 8dp gap between the icon and the amount on the same row, while params
        // gives the two lines below a 2dp top gap.
        LinearLayout.LayoutParams tipsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsParams.leftMargin = DeviceUtils.dpToPx(mContainer, 8);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtils.dpToPx(mContainer, 2);

        mSuccessTips = new TextView(mContainer);
        // One params object is shared by mAccountName and mOrderId, so changing it
        // changes the margins of both.
        mSuccessTips.setLayoutParams(tipsParams);
        mSuccessTips.setTextColor(0xFF39AD33);
        mSuccessTips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 24));
        mSuccessTips.setLineSpacing(3.4f, 1.2f);
        mSuccessTips.setGravity(Gravity.CENTER_VERTICAL);
        middleTop.addView(mSuccessTips);
        mAccountName = new TextView(mContainer);
        mAccountName.setLayoutParams(params);
        mAccountName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mAccountName.setTextColor(0xFF4B4B47);
        mll.addView(mAccountName);

        mOrderId = new TextView(mContainer);
        mOrderId.setLayoutParams(params);
        mOrderId.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 13.3f));
        mOrderId.setTextColor(0xFF4B4B47);
        mll.addView(mOrderId);
    }

    private void initPaySuccessView() {
        // The view starts hidden and becomes visible only when showContentView runs.
        setVisibility(GONE);
        ScrollView mScrollView = new ScrollView(mContainer);
        // With fillViewport the inner column stretches to at least the screen height, so the
        // weighted summary block can expand; longer content still scrolls.
        mScrollView.setFillViewport(true);
        mScrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        this.addView(mScrollView);
        int paddingX = 0;
        // For example, with mOrientation equal to 65282 the column gets 80dp padding on the left
        // and right; any other value gives 20dp; top and bottom are always 20dp.
        if (this.mOrientation == 65282) {
            paddingX = DeviceUtils.dpToPx(mContainer, 80);
        } else {
            paddingX = DeviceUtils.dpToPx(mContainer, 20);
        }
        int paddingY = DeviceUtils.dpToPx(mContainer, 20);
        mPaySuccessView = new LinearLayout(mContainer);
        mPaySuccessView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mPaySuccessView.setOrientation(LinearLayout.VERTICAL);
        mPaySuccessView.setGravity(Gravity.CENTER_HORIZONTAL);
        mPaySuccessView.setPadding(paddingX, paddingY, paddingX, paddingY);
        mScrollView.addView(mPaySuccessView);
        initContetView();
    }

    /**
     * Sends the chosen password-free limit to the server and, on success, stores it locally. The
     * caller has already shown the loading dialog, and the callback dismisses it.
     */
    private void setPayPwdLimitTask(final PayPwdLimitSetView mPwdLimitSetView){
        // The limit view reports whole yuan, and the amount is converted to fen; for example, a
        // limit of 200 becomes 20000, which is both sent and saved.
        final long mAmount = mPwdLimitSetView.getCurrentLimitAmount() * 100L;
        String qid = mIntent.getStringExtra("qihoo_user_id");
        String token = mIntent.getStringExtra("access_token");
        String pwd_token = mIntent.getStringExtra("pwd_token");
        // The check comes after reading the extras, so a repeated click reads them again and then
        // returns without a new request.
        if (mSetPayPwdLimitTask!=null){
            return;
        }
        mSetPayPwdLimitTask = new SetMobilePayPwdLimitTask(mContainer,
                new ResultCallback<SetMobilePayPwdLimitTask.SetLimitResult>() {
            @Override
            public void onResponse(int code, String msg, final SetMobilePayPwdLimitTask.SetLimitResult res) {
                // The dialog is dismissed first, so it closes whatever the outcome.
                LoadingDialogManager.INSTANCE.dismiss();
                // A non-zero code is a request-level failure and its message is toasted as given;
                // code 0 still needs res.isSuccess() before anything is saved.
                if (code != 0) {
                    ToastHelper.showShortToast(mContainer, msg);
                } else {
                    if (res != null && res.isSuccess()) {
                        boolean screenDpSize = DeviceUtils.getScreenDpSize(mContainer);
                        if (screenDpSize) {
                            QHStatDo.event("360sdk_pay_center_pay_success_open_limit", null);
                        }
                        ToastHelper.showShortToast(mContainer, "您的小额免密支付已开启");
                        // These two preferences are what showContentView reads as
                        // pay_pwd_limit_switch, so after this the limit panel is no longer
                        // offered.
                        PrefsHelper.putBoolean(mContainer, "pay_pwd_limit_switch", true);
                        PrefsHelper.putLong(mContainer, "pay_pwd_limit", mAmount);
                    } else {
                        ToastHelper.showShortToast(mContainer, "安全额度设置失败");
                    }
                }
                // Runs on success, on failure and on error alike, so the screen always closes
                // after one attempt.
                setResult(mContainer);
            }
        });
        // The positional arguments are the user id, token, amount in fen as a string, the flag "Y"
        // and the password token, in the order the task expects.
        mSetPayPwdLimitTask.executeOnExecutor(DeviceUtils.threadPool, qid, token, mAmount
                            + "", "Y", pwd_token);
    }

    private void showSetLimitView() {
        // showContentView can run on every resume; removing the old panel first keeps repeated
        // calls from stacking duplicate panels.
        if (mSetLimitLayout!=null){
            mPaySuccessView.removeView(mSetLimitLayout);
        }
        LinearLayout.LayoutParams mSetLimitParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mSetLimitParam.gravity = Gravity.CENTER_HORIZONTAL;
        mSetLimitParam.topMargin = DeviceUtils.dpToPx(mContainer, 16);
        mSetLimitLayout = new LinearLayout(mContainer);
        mSetLimitLayout.setOrientation(LinearLayout.VERTICAL);
        mSetLimitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mSetLimitLayout.setLayoutParams(mSetLimitParam);
        mPaySuccessView.addView(mSetLimitLayout);
        View line = new View(mContainer);
        LinearLayout.LayoutParams mLineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 1));
        line.setLayoutParams(mLineParam);
        this.mResLoader.setTiledBackground(line, 1073742062, new int[0]);
        mSetLimitLayout.addView(line);

        int paddingSize = DeviceUtils.dpToPx(mContainer, 16);
        LinearLayout.LayoutParams mSetPwdLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mSetPwdLayoutParams.bottomMargin = paddingSize;

        // limitView is final because the click listener below reads its state when the button is
        // pressed.
        final PayPwdLimitSetView limitView = new PayPwdLimitSetView(mContainer);
        limitView.setParams(false, 20000, null);
        mSetLimitLayout.addView(limitView, mSetPwdLayoutParams);

        int buttonHeight = DeviceUtils.dpToPx(mContainer, 47);
        int buttonMarginSize = DeviceUtils.dpToPx(mContainer, 20);
        mSetPwdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        mSetPwdLayoutParams.bottomMargin = paddingSize;
        mSetPwdLayoutParams.leftMargin = buttonMarginSize;
        mSetPwdLayoutParams.rightMargin = buttonMarginSize;
        Button mBackButton = new Button(mContainer);
        mBackButton.setTextColor(0xff000000);
        mBackButton.setText("返回游戏");
        mBackButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainer, 14));
        this.mResLoader.setViewBackgroundStates(mBackButton, -1073741610, -1073741608, -1073741609);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the switch is on, the request path closes the screen from its callback; if it
                // is off, the screen closes right away without saving a limit.
                if (limitView.isOpen()){
                    LoadingDialogManager.INSTANCE.show(mContainer, "正在设置,请稍后...");
                    setPayPwdLimitTask(limitView);
                }else{
                    boolean screenDpSize = DeviceUtils.getScreenDpSize(mContainer);
                    if (screenDpSize) {
                        QHStatDo.event("360sdk_pay_center_pay_success_not_modify_limit_back_click", null);
                    }
                    setResult(mContainer);
                }
            }
        });
        mSetLimitLayout.addView(mBackButton, mSetPwdLayoutParams);
    }

    private void showGuideSetPayPwdView() {
        // Removes the previous guide for the same reason as in showSetLimitView, since this method
        // runs again on each resume while no password is set.
        if (mGuideSetPwdLayout!=null){
            mPaySuccessView.removeView(mGuideSetPwdLayout);
        }
        LinearLayout.LayoutParams mGuideSetPayPwdLayoutPrams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGuideSetPayPwdLayoutPrams.topMargin = DeviceUtils.dpToPx(mContainer, 20);
        mGuideSetPayPwdLayoutPrams.gravity = Gravity.CENTER_HORIZONTAL;
        mGuideSetPwdLayout = new LinearLayout(mContainer);
        mGuideSetPwdLayout.setOrientation(LinearLayout.VERTICAL);
        mGuideSetPwdLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mGuideSetPwdLayout.setLayoutParams(mGuideSetPayPwdLayoutPrams);
        mPaySuccessView.addView(mGuideSetPwdLayout);

        View line2 = new View(mContainer);
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DeviceUtils.dpToPx(mContainer, 1));
        line2.setLayoutParams(lineParam);
        this.mResLoader.setTiledBackground(line2, 1073742062, new int[0]);
        mGuideSetPwdLayout.addView(line2);

        int paddingSize = DeviceUtils.dpToPx(mContainer, 16);
        LinearLayout.LayoutParams mGuideSetPwdParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mGuideSetPwdParam.leftMargin = paddingSize;
        mGuideSetPwdParam.rightMargin = paddingSize;
        mGuideSetPwdParam.topMargin = paddingSize;
        mGuideSetPwdParam.bottomMargin = paddingSize;

        // 提醒设置支付密码
        int mPayPwdType = 2;
        // The guide type follows the same orientation check as the padding: 1 for 65282 and 2
        // otherwise.
        if (mOrientation == 65282) {
            mPayPwdType = 1;
        }

        GuideSettingPwdView mGuideSettingPwdView = new GuideSettingPwdView(mContainer,
                mIntent, mPayPwdType, new GuideSettingPwdView.GuideSetPwdListener() {
            @Override
            public void onSetPayPwdClick() {
                // With no network a toast is shown and the screen stays open, so the user can try
                // again or go back.
                if (!NetworkUtils.isNetworkAvailable(mContainer)) {
                    ToastHelper.showShortToast(mContainer, "请检查您的网络是否可用");
                } else {
                    boolean screenDpSize = DeviceUtils.getScreenDpSize(mContainer);
                    if (screenDpSize) {
                        QHStatDo.event("360sdk_pay_center_pay_success_set_mobile_password_click", null);
                    }

                    // The screen closes only when the password flow reports an action through the
                    // listener, whatever action type it sends.
                    SetPayPassword mSetPayPwdHelper = new SetPayPassword(mContainer);
                    mSetPayPwdHelper.setListener(new ViewActionListener() {

                        @Override
                        public void doAction(int actionType, View v, Object... params) {
                            setResult(mContainer);
                        }
                    });
                    mSetPayPwdHelper.setPayPassword(false);
                }
            }

            @Override
            public void onBackGameClick() {
                boolean screenDpSize = DeviceUtils.getScreenDpSize(mContainer);
                if (screenDpSize) {
                    QHStatDo.event("360sdk_pay_center_pay_success_back_click", null);
                }
                // Going back without setting a password still reports a result and closes the
                // screen.
                setResult(mContainer);
            }
        });
        mGuideSetPwdLayout.addView(mGuideSettingPwdView, mGuideSetPwdParam);
    }

    /**
     * Must run before setChangeUi, because setChangeUi writes to text views created here.
     */
    @Override
    public void initialize(int orientation) {
        this.mOrientation = orientation;
        initPaySuccessView();
    }

    public void hideContentView() {
        this.setVisibility(GONE);
    }

    /**
     * Re-evaluates the preferences each time the host resumes, so a password set in another flow
     * changes the offered section.
     */
    public void onResume() {
        showContentView();
    }

    /**
     * Nothing extra is added when PayConfig.isMobilePwdOn() is false; the summary is simply made
     * visible.
     */
    public void showContentView() {
        int isSetPwd = PrefsHelper.getInt(mContainer, "pay_pwd_switch");
        boolean isSetLimit = PrefsHelper.getBoolean(mContainer, "pay_pwd_limit_switch");
        SdkLogger.logDebug(TAG , "PreferenceUtils.isSetPwd:" + isSetPwd);
        SdkLogger.logDebug(TAG , "PreferenceUtils.isSetLimit:" + isSetLimit);
        if (PayConfig.isMobilePwdOn()) {
            // A stored pwd_switch of 1 means a password exists, so the guide is hidden and only
            // the limit panel can be offered.
            if (isSetPwd == 1) {
                if (mGuideSetPwdLayout != null) {
                    mGuideSetPwdLayout.setVisibility(GONE);
                }
                // The limit panel appears only when no limit is stored and the payment used the
                // bank code BANK_QUICKPAY. mPayType is read only when no limit is stored, so
                // setChangeUi must have run before that case.
                if (isSetLimit == false && "BANK_QUICKPAY".equalsIgnoreCase(mPayType.getBankCode())) {
                    showSetLimitView();
                } else {
                    if (mSetLimitLayout!=null){
                        mSetLimitLayout.setVisibility(GONE);
                    }
                }
            } else {
                // Any value other than 1 shows the guide, and each such call rebuilds it.
                showGuideSetPayPwdView();
            }
        }
        this.setVisibility(VISIBLE);
    }

    /**
     * Fills the summary and stores the payment's bank code and amount through PayPreferences; the
     * mPayType kept here is later read by showContentView.
     */
    public void setChangeUi(Intent intent, String amount,String order, boolean mShowDlcq, PayType2 mPayType) {
        this.mPayType = mPayType;
        // The string returned for amount is parsed as an int, which throws NumberFormatException
        // if it is not a decimal integer. Integer division then drops the fen, so 1999 is shown as
        // 19 yuan.
        int intMoney = Integer.parseInt(DeviceUtils.fileExists(amount)) / 100;
        mSuccessTips.setText("成功付款：" + intMoney + "元");
        mAccountName.setText("360账号：" + CurrentUser.getDisplayAccount());
        // Both "none" and an empty or null order hide the order line and clear its text, so a
        // reused view never shows an earlier order number.
        if ("none".equals(order) || TextUtils.isEmpty(order)) {
            mOrderId.setVisibility(View.GONE);
            mOrderId.setText("");
        } else {
            mOrderId.setVisibility(View.VISIBLE);
            mOrderId.setText(StringResources.getString(StringResources.StringKey.order_num) + order);
        }
        PayPreferences.savePaySuccessStatus(mContainer, mPayType.getBankCode());
        PayPreferences.savePayMoney(mContainer, amount);
    }

    /**
     * The activity must implement ActivityCallback, or the cast throws ClassCastException; the
     * result message is sent before finish so the host gets it while still running.
     */
    public void setResult(Activity activity) {
        ((ActivityCallback) activity).execCallback(PayHelper.getPayResultMessage(0));
        activity.finish();
    }
}
