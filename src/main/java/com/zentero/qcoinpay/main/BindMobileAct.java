/*
 * Drives the bind-mobile screen inside a QcoinActivity. onCreate reads the SetMPProcessModel, the
 * ifSetPassword flag and two labels from the intent extras, then builds a BindMobilePage with this
 * object as its listener. checkAccountExist validates the number locally and asks UserConnection
 * whether it can be bound. On success it launches the SMS step with the same model and flags.
 * Pressing back leads to goBack and handleExit, which broadcast mErrorModel and end the flow.
 * onCreate must run first, since mModel and mMainPage are set there.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.http.RequestManager;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.ValidatorUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.controller.MobileBindListener;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.bindmobile.BindMobilePage;
import com.zentero.qcoinpay.utils.ActivityLauncher;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

public class BindMobileAct implements ActView, MobileBindListener {

    private QcoinActivity mContainer;
    private BindMobilePage mMainPage;

    /**
     * A single instance reused for every exit. goBack and onKeyDown fill it in before handleExit
     * broadcasts it.
     */
    private ErrorModel mErrorModel;

    public String bindLabel;

    private String bindSmsLabel;

    public BindMobileAct(QcoinActivity context) {
        mContainer = context;
        mErrorModel = new ErrorModel();
    }

    private SetMPProcessModel mModel;
    private boolean ifSetPassword;

    /**
     * Stays true until checkAccountExist is first called, even if validation then fails.
     * handleExit turns it into code 1500 or 1600.
     */
    private boolean isCancle = true;

    @Override
    public void checkAccountExist(final String mobileNum) {
        isCancle = false;
        if (android.text.TextUtils.isEmpty(mobileNum)) {
            ToastUtil2.showShortToast(mContainer,
                    StringResources.getString(StringKey.enter_mobile_hint));
            return;
        }
        if (!ValidatorUtil.isMobile(mobileNum)) {
            ToastUtil2.showShortToast(mContainer,
                    StringResources.getString(StringKey.bindmobile_num_error));
            return;
        }
        mMainPage.showProgressOverlay();
        PayUtils.hideSoftInput(mContainer);

        UserConnection loginCon = new UserConnection(mContainer);
        loginCon.checkAccountExist(mobileNum,
                new UserConnection.ResultCallBack() {

                    @Override
                    public void onError(int errno, String errMsg) {
                        mMainPage.dismissProgress();
                        String showMsg = errMsg;
                        // Error 1037 gets a local message; any other error shows the server's text
                        // unchanged.
                        if (errno == 1037) {
                            showMsg = StringResources
                                    .getString(StringKey.mobile_invalid_binded);
                        }
                        ToastUtil2.showShortToast(mContainer, showMsg);
                    }

                    @Override
                    public void onSucess() {
                        // 该手机号码未验证可以继跳转发送验证码；
                        mMainPage.dismissProgress();
                        // The SMS step receives the same model, flag and SMS label, so this flow's
                        // exit settings carry over to it.
                        ActivityLauncher.startBindMobileSmsWithLabel(mContainer,
                                mobileNum, mModel, ifSetPassword, bindSmsLabel);
                    }
                });
    }

    @Override
    public void goBack() {
        // 用户退出
        mErrorModel.errorType = BlankAct.ErrorSource.PC;
        // Code "1400" marks a user exit.
        mErrorModel.code = Integer
                .toString(1400);
        mErrorModel.detail = StringResources.getString(StringKey.user_exit);
        handleExit();
    }

    @Override
    public void handleExit() {
        // When ifSetPassword is set, the reset flag selects the broadcast. Otherwise a bind error
        // is sent, and its code tells whether a number was ever submitted. For example, opening
        // the screen and pressing back at once leaves "1400" in the model and sends eCode 1500.
        // After one submit attempt, the eCode is 1600.
        if (ifSetPassword) {
            ErrorBroadcaster.sendErrorBroadcast(mContainer, mErrorModel, mModel.isIfReset(),
                    mModel.getBroadName());
        } else {
            int eCode = isCancle ? 1500
                    : 1600;
            com.zentero.qcoinpay.utils.ErrorBroadcaster.sendBindError(mContainer,
                    mErrorModel, eCode, mModel.getBroadName());
        }

        // Runs on both paths after the broadcast, using the start tag and keep-start flag from the
        // model.
        RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must come before setContentView, because Android rejects window features once
        // content is set.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Bundle bundle = mContainer.getIntent().getExtras();
        mModel = bundle.getParcelable("set_mp_process_model");
        ifSetPassword = bundle.getBoolean("if_set_password",
                true);
        bindLabel = bundle.getString("bind_mobile_label");
        bindSmsLabel = bundle.getString("bind_mobile_sms_label");
        mMainPage = new BindMobilePage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootFrame());

    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.dismissDialog();
        }

    }

    @Override
    public void onFinish() {
        if (mMainPage != null && mMainPage.isProgressShowing()) {
            mMainPage.dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press is handled. Repeats from a held key, and all other
        // keys, fall through and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // While loading, back cancels all of this container's requests and records code "1300"
            // without leaving. A later goBack overwrites that code.
            if (mMainPage != null && mMainPage.isProgressShowing()) {
                mMainPage.dismissProgress();
                RequestManager.cancelAll(mContainer);
                // 取消加载
                mErrorModel.errorType = BlankAct.ErrorSource.PC;
                mErrorModel.code = Integer
                        .toString(1300);
                mErrorModel.detail = StringResources
                        .getString(StringKey.user_cancel_loading);
            } else if (mMainPage != null && mMainPage.isHiddenLayoutShowing()) {
                mMainPage.hideLayout();
            } else {
                goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        if (mMainPage != null) {
            mMainPage.dismissDialog();
        }

    }

    @Override
    public void onResume() {
    }

}
