/*
 * Builds the end-of-flow result dialog and decides what follows a payment. createContentView lays
 * out a vertical column of title, divider and PayResponseContent, and showResult fills it. On
 * success, checkPwdState may hide the result and put either a payment-password setup guide or a
 * small-amount limit setter in its place. Most exits from these views call
 * payListener.doAction(65285, null). The limit setter sends its amount through
 * SetMobilePayPwdLimitTask, and success is stored in PayConfig and preferences. Reading extras
 * from the pay intent selects the failure back label and supplies the request parameters.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask.ResultCallback;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtil2;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.bind.BindPhoneManager;
import com.qihoo.gamecenter.sdk.login.bind.BindResultListener;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdLimitSetView;
import com.qihoo.gamecenter.sdk.pay.component.DialogInitializer;
import com.qihoo.gamecenter.sdk.pay.component.GuideSettingPwdView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayResponseContent;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.SetMobilePayPwdLimitTask;
import com.qihoo.stat.QHStatDo;

import java.util.Map;

import org.json.JSONObject;

/**
 * 流程结束的悬浮窗
 */
public class PayFloatView extends DialogInitializer {

    private String floatType;

    private View loginContainerView;

    private View divider;
    private TextView titleView2;//标题
    private LinearLayout rootLayout2;
    private PayResponseContent responseContent;
    private BindPhoneManager loginWidget;
    private LinearLayout pwdLayout;

    /**
     * Set on the first submission and never cleared in this class, so each instance sends at most
     * one limit request.
     */
    private SetMobilePayPwdLimitTask queryTask;

    private LinearLayout limitLayout;
    /**
     * Supplies order_source_real for the back label and qihoo_user_id, access_token and pwd_token
     * for the limit request.
     */
    private Intent payIntent;
    
    /**
     * Static, so the value is shared by every instance: showResult sets it on success, and
     * checkPwdState resets it whenever it swaps in a setup view.
     */
    public static boolean paySuccess = false;

    public PayFloatView(Activity activity, Intent payParams, String extra) {
        super(activity, payParams);
        this.floatType = extra;
        this.payIntent = payParams;
    }

    private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Needs rootLayout2 from createContentView, since the bind view is appended to it.
     */
    private void addLoginView() {
        LinearLayout.LayoutParams mParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParams.bottomMargin = DeviceUtils.dpToPx(this.activity, 12.0F);

        this.loginWidget = new BindPhoneManager(this.activity, payIntent);
        this.loginContainerView = this.loginWidget.createView(2);
        // Only a non-null map whose "result" parses to JSON with errno 0 closes the dialog; a null
        // map, bad JSON or any other errno leaves the view as it is.
        this.loginWidget.addListener(new BindResultListener() {
            @Override
            public void onResult(Map<String, String> result) {
                if (null != result) {
                    JSONObject jsobj = JsonUtil2.parseJsonObject(result.get("result"));
                    if (null != jsobj) {
                        int errorNo = jsobj.optInt("errno", -1);
                        if (errorNo == 0 && PayFloatView.this.payListener != null) {
                            PayFloatView.this.payListener.doAction(65285, null);
                        }
                    }
                }
            }
        });
        this.loginContainerView.setLayoutParams(mParams);
        this.rootLayout2.addView(this.loginContainerView);

        if ("BANK_QUICKPAY".equals(this.floatType));

        if ("SMS".equals(this.floatType));

    }
    
    /**
     * Comparing the literal first makes a missing extra give false rather than throw.
     */
    private boolean isCouponSource() {
        return "1".equals(payIntent.getStringExtra("order_source_real"));
    }
    
    private boolean isOtherSource() {
        return "2".equals(payIntent.getStringExtra("order_source_real"));
    }
    
    /**
     * Removing the previous layout first means repeated calls replace the guide instead of
     * stacking copies.
     */
    private void addPwdSetView() {
        if (pwdLayout != null) {
            rootLayout2.removeView(pwdLayout);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DeviceUtils.dpToPx(activity, 20);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pwdLayout = new LinearLayout(activity);
        pwdLayout.setOrientation(LinearLayout.VERTICAL);
        pwdLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        pwdLayout.setLayoutParams(layoutParams);
        rootLayout2.addView(pwdLayout);
        
        // Despite the name, this is 16dp, used for all four margins of the guide.
        final int dp15 = DeviceUtils.dpToPx(activity, 16);
        LinearLayout.LayoutParams pwdSetViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pwdSetViewParams.leftMargin = dp15;
        pwdSetViewParams.rightMargin = dp15;
        pwdSetViewParams.topMargin = dp15;
        pwdSetViewParams.bottomMargin = dp15;
        GuideSettingPwdView pwdSetView = new GuideSettingPwdView(activity, payIntent, 
                1, new GuideSettingPwdView.GuideSetPwdListener() {

            @Override
            public void onSetPayPwdClick() {
                // Without a network only a toast is shown, and the password setter is not opened.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    ToastHelper.showShortToast(activity, "请检查您的网络是否可用");
                    return;
                }
                // Stats events in this class fire only when DeviceUtils.getScreenDpSize returns
                // true.
                if (DeviceUtils.getScreenDpSize(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_set_mobile_password_click", null);
                }
                SetPayPassword setPwd = new SetPayPassword(activity);
                // Any action reported by the password setter closes this dialog through
                // payListener.
                setPwd.setListener(new ViewActionListener() {

                    @Override
                    public void doAction(int actionId, View view, Object... params) {
                        if (payListener != null) {
                            payListener.doAction(65285, null);
                        }  
                    }
                    
                });
                setPwd.setPayPassword(false);
            }

            @Override
            public void onBackGameClick() {
                if (DeviceUtils.getScreenDpSize(activity)) {
                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_back_click", null);
                }
                if (payListener != null) {
                    payListener.doAction(65285, null);
                }
            }
        });
        pwdLayout.addView(pwdSetView,pwdSetViewParams);
    }

    /**
     * Like addPwdSetView, this drops any earlier limit layout so that only one is attached.
     */
    private void addLimitSetView() {
        if (limitLayout != null) {
            rootLayout2.removeView(limitLayout);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        limitLayout = new LinearLayout(activity);
        limitLayout.setOrientation(LinearLayout.VERTICAL);
        limitLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        limitLayout.setLayoutParams(layoutParams);
        rootLayout2.addView(limitLayout);
        
        int dp15 = DeviceUtils.dpToPx(activity, 16);
        LinearLayout.LayoutParams limitSetViewParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        limitSetViewParams.bottomMargin = dp15;
        
        final PayPwdLimitSetView limitSetView = new PayPwdLimitSetView(activity);
        limitSetView.setParams(false, 20000, null);
        limitLayout.addView(limitSetView,limitSetViewParams);
        
        LinearLayout.LayoutParams btnReturnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(activity, 40));
        btnReturnParams.bottomMargin = dp15;
        btnReturnParams.leftMargin = DeviceUtils.dpToPx(activity, 20);
        btnReturnParams.rightMargin = DeviceUtils.dpToPx(activity, 20);
        Button btnReturn = new Button(activity);
        btnReturn.setTextColor(Color.BLACK);
        btnReturn.setText("返回游戏");
        btnReturn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(activity, 14));
        resLoader.setViewBackgroundStates(btnReturn, -1073741610,-1073741608,-1073741609);
        
        btnReturn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // With the switch on, the loading dialog stays up until the task answers and
                // submitPwdLimit closes the dialog; with it off, the dialog closes at once.
                if (limitSetView.isOpen()) {
                    LoadingDialogManager.INSTANCE.show(activity,"正在设置,请稍后...");
                    submitPwdLimit(limitSetView);
                } else {
                    if (payListener != null) {
                        payListener.doAction(65285, null);
                        if (DeviceUtils.getScreenDpSize(activity)) {
                            QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_not_modify_limit_back_click", null);
                        }
                    }
                }
            }
        });
        limitLayout.addView(btnReturn,btnReturnParams);
    }
    
    /**
     * Runs after a successful payment. With PayConfig.isMobilePwdOn false nothing changes.
     * Otherwise pay_pwd_switch 1 with the limit switch off shows the limit setter, and any other
     * pay_pwd_switch value shows the password guide. Only the case of both switches on keeps the
     * success content visible. For example, pay_pwd_switch 0 hides the result and adds the
     * password guide.
     */
    private void checkPwdState() {
        int isPwdOn = PrefsHelper.getInt(activity, "pay_pwd_switch");
        boolean isLimitOn = PrefsHelper.getBoolean(activity, "pay_pwd_limit_switch");
        
        SdkLogger.logDebug("PayFloatResponse", "PreferenceUtils.isSetPwd:" + isPwdOn);
        SdkLogger.logDebug("PayFloatResponse", "PreferenceUtils.isSetLimit:" + isLimitOn);
        if (PayConfig.isMobilePwdOn()) {
            if (isPwdOn == 1) {
                if (!isLimitOn) {
                    responseContent.setVisibility(View.GONE);
                    addLimitSetView();
                    paySuccess = false;
                }
            } else {
                responseContent.setVisibility(View.GONE);
                addPwdSetView();
                paySuccess = false;
            }
        }
    }
    
    @Override
    protected View createContentView(int inScreenOritation) {
        // Builds the views that showResult, checkPwdState and the add methods later work on, so it
        // must run before any of them.
        this.rootLayout2 = new LinearLayout(this.activity);
        rootLayout2.setOrientation(LinearLayout.VERTICAL);
        rootLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
        
        // A 12dp spacing shared by the title, divider and response margins.
        final int dp12 = DeviceUtils.dpToPx(this.activity, 12.0F);

        LinearLayout.LayoutParams titleParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER_HORIZONTAL;
        titleParams.bottomMargin = dp12;
        this.titleView2 = new TextView(this.activity);
        this.titleView2.setLayoutParams(titleParams);
        this.titleView2.setGravity(Gravity.CENTER_HORIZONTAL);
        this.titleView2.setTextColor(0xff666666);
        this.titleView2.setTextSize(1, DeviceUtils.spToPx(this.activity, 20.0F));
        this.titleView2.setSingleLine();
        this.rootLayout2.addView(this.titleView2);

        // The divider is 1dp high; showResult recolors it on success.
        LinearLayout.LayoutParams dividerParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPx(this.activity, 1.0F));
        dividerParams.bottomMargin = dp12;
        this.divider = new View(this.activity);
        this.divider.setLayoutParams(dividerParams);
        this.resLoader.setViewBackground(this.divider, -1073741520);
        this.rootLayout2.addView(this.divider);
        
        LinearLayout.LayoutParams responseParams = createLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        responseParams.topMargin = dp12;
        responseParams.bottomMargin = dp12;
        this.responseContent = new PayResponseContent(this.activity);
        this.responseContent.setLayoutParams(responseParams);
        // The response content is laid out for the screen orientation passed in.
        this.responseContent.initialize(inScreenOritation);

        this.rootLayout2.addView(this.responseContent);
        return this.rootLayout2;
    }

    protected final boolean isAvailable() {
        return true;
    }

    @Override
    protected void onViewsCreated() {
    }

    @Override
    protected View.OnClickListener getPayBtnListener() {
        return null;
    }

    /**
     * Before createContentView, responseContent is null, so only super receives the listener and
     * the pay buttons stay unbound.
     */
    @Override
    public void setPayAction(ViewActionListener listener) {
        super.setPayAction(listener);
        if (this.responseContent != null){
            this.responseContent.bindPaysBtnListener(listener);
        }
    }
    
    private void submitPwdLimit(PayPwdLimitSetView mPwdLimitSetView) {
        // The chosen amount is multiplied by 100 before it is sent and stored; for example, 50
        // becomes 5000.
        final long limit = mPwdLimitSetView.getCurrentLimitAmount() * 100L;
        String qid = payIntent.getStringExtra("qihoo_user_id");
        String token = payIntent.getStringExtra("access_token");
        String payToken = payIntent.getStringExtra("pwd_token");
        // A second call returns here without sending, because queryTask is never reset.
        if (queryTask != null) {
            return;
        }
        queryTask = new SetMobilePayPwdLimitTask(activity, new ResultCallback<SetMobilePayPwdLimitTask.SetLimitResult>() {
                @Override
                public void onResponse(int errCode, String message, SetMobilePayPwdLimitTask.SetLimitResult result) {
                    // The loading dialog shown by the return button is dismissed whatever the
                    // outcome.
                    LoadingDialogManager.INSTANCE.dismiss();
                    if (errCode != 0) {
                        ToastHelper.showShortToast(activity,message);
                    } else {
                        if (result != null) {
                            if (result.isSuccess()) {
                                if (DeviceUtils.getScreenDpSize(activity)) {
                                    QHStatDo.event("360sdk_bindcard_pay_dialog_pay_success_open_limit", null);
                                }
                                ToastHelper.showShortToast(activity, "您的小额免密支付已开启");
                                // The flag and amount are saved in the same preference keys that
                                // checkPwdState reads, so the limit setter is not offered again
                                // while the password switch stays on.
                                PayConfig.setMobilePwdLimit(true);
                                PrefsHelper.putBoolean(activity, "pay_pwd_limit_switch", true);
                                PrefsHelper.putLong(activity, "pay_pwd_limit", limit);
                            } else {
                                ToastHelper.showShortToast(activity, "安全额度设置失败");
                            }
                        } else {
                            ToastHelper.showShortToast(activity, "安全额度设置失败");
                        }
                    }
                    // Success, failure and network error all end by closing the dialog through
                    // payListener.
                    if (payListener != null) {
                        payListener.doAction(65285, null);
                    }
                }
            }
        );
        // The task receives user id, token, amount as a string, "Y" and the password token, in
        // that order.
        queryTask.executeOnExecutor(DeviceUtils.threadPool, qid,token,limit+"","Y",payToken);
    }

    /**
     * The two result values that showResult handles.
     */
    public static class ResultCode {
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_FAILURE = 1;
    }

    /**
     * Any result other than the two ResultCode values leaves the view unchanged.
     */
    public void showResult(int result, String title, String msg,PayStatusTask.PayStatusResult mPayResult) {
        switch (result) {
            case ResultCode.STATUS_SUCCESS:
                paySuccess = true;
                this.titleView2.setText(" " + title);
                this.responseContent.setContent(result, msg, null);
                // Green divider for success; checkPwdState then may hide this content again.
                this.divider.setBackgroundColor(0xff85C44F);
                responseContent.setVisibility(View.VISIBLE);
                checkPwdState();
                break;
            case ResultCode.STATUS_FAILURE:
                this.titleView2.setText(" " + title);
                this.responseContent.setContent(result, msg, mPayResult);
                this.responseContent.setVisibility(View.VISIBLE);
                // The label follows order_source_real: "1" gives the coupon mall, "2" a plain
                // back, and anything else, including a missing extra, back to the game.
                if (isCouponSource()) {
                    responseContent.setBackToGame("返回代金券商城");
                } else if (isOtherSource()) {
                    responseContent.setBackToGame("返回");
                } else {
                    responseContent.setBackToGame("返回游戏");
                }
                break;
            default:
                break;
        }
    }
}
