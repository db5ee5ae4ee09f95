/*
 * Drives a blank screen that shows only a loading indicator inside a QcoinActivity. It decides
 * whether to run a mobile-binding flow, a set-password flow or an order-creation flow, and reports
 * the outcome by broadcast. onCreate reads the launch Intent extras into fields, then chooseRoad
 * picks set_mp or create_order. set_mp posts an online check and hands off to a bind, SMS or web
 * screen. create_order first asks whether a mobile password exists; it either creates the order
 * directly or runs the set-password flow and waits on SetResultReceiver for its result. Request,
 * login and receiver failures fill the shared mErrorModel and go through handleError, which
 * broadcasts according to the road and closes the activity group tagged mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.common.StringResources.StringKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.ui.bindmobile.BindMobilePage;
import com.zentero.qcoinpay.utils.ActivityLauncher;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankAct implements ActView {

    private static final String TAG = "BlankAct";

    /**
     * Static so that VerifyMailboxCallback, a static nested class, can read it. It defaults to
     * true and is overwritten on each onCreate from the if_set_password extra, so every reader
     * sees the value from the most recently created instance.
     */
    private static boolean mIfSetPassword = true;

    /**
     * Caller tag from the blank_caller extra, static like mIfSetPassword. It is passed with every
     * success, error and already-bound broadcast sent from here.
     */
    private static String mCaller;

    /**
     * Selects which flow onCreate starts: set_mp binds a mobile or sets its password, and
     * create_order creates an order, running the set-password flow first when no mobile password
     * exists.
     */
    public enum Road {
        set_mp, create_order
    }

    /**
     * Marks where an error came from. Request handlers set PC, the web login error path sets UC,
     * and the result receiver picks one by which code field is filled.
     */
    public enum ErrorSource {
        PC, UC
    }

    private Road mRoad;

    private QcoinActivity mContainer;
    private BindMobilePage mMainPage;

    private String mIfReset;
    private String mLoadingHint;
    private String bindLabel;
    private String bindSmsLabel;

    private String mIfCOrder;
    private String mPayAmount;
    private String mOrderAmount;
    private String mRebateAmount;
    private String mActID;
    private String mTradeID;

    private ErrorModel mErrorModel;

    /**
     * Tag of the activity group that RootActivity.finishByTag closes on every terminal outcome. It
     * is static and copied from the container in onCreate.
     */
    private static int mStartTag;

    /**
     * Built by startSetMP and handed to the launched screens. On the create_order road it stays
     * null unless the set-password flow begins, which is why createOrder's failure path checks it
     * for null.
     */
    private SetMPProcessModel mModel;

    /**
     * Non-null only while registered. Both registration and unregistration key off this field, so
     * it prevents registering twice.
     */
    private SetResultReceiver mReceiver;

    /**
     * Keeps the host activity; every window, intent, request and broadcast call in this class goes
     * through it.
     */
    public BlankAct(QcoinActivity act) {
        mContainer = act;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Has to run before setContentView, because Android rejects a window feature requested
        // after content has been added.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Extras are read first because the loading hint, the road choice and the error paths all
        // depend on them.
        initIntentParam();
        mMainPage = new BindMobilePage(mContainer);
        mContainer.setContentView(mMainPage.getContentView());
        if (!TextUtils.isEmpty(mLoadingHint)) {
            mMainPage.showLoading(mLoadingHint);
        } else {
            mMainPage.showLoading();
        }
        // Captured before any request is sent, since every callback that ends the flow closes the
        // group by this tag.
        mStartTag = mContainer.getStartTag();
        Logger.log(TAG, "onCreate StartTag : " + mStartTag);
        mRoad = chooseRoad();
        // Example: the extra if_c_order="Y" gives create_order and starts with the password query.
        // Any other value, including an absent extra, gives set_mp with keepstart "N".
        if (mRoad == Road.set_mp) {
            startSetMP("N");
        } else if (mRoad == Road.create_order) {
            ifHasMobilePwd();
        }
    }

    /**
     * keepstart "Y" comes only from the create_order road. The model then names blank_is_caller
     * instead of mCaller, which is the same suffix SetResultReceiver listens on.
     */
    private void startSetMP(String keepstart) {
        if ("Y".equals(keepstart)) {
            mModel = new SetMPProcessModel(mIfReset, "blank_is_caller", mStartTag, keepstart);
        } else {
            mModel = new SetMPProcessModel(mIfReset, mCaller, mStartTag, keepstart);
        }
        // Password mode posts checkOnline, and bind-only mode posts checkOnline4Bind, which
        // reports existing bindings through different fields.
        if (mIfSetPassword) {
            checkOnline();
        } else {
            checkOnline4Bind();
        }
    }

    /**
     * A missing string extra leaves its field null; if_set_password defaults to true when absent.
     */
    private void initIntentParam() {
        mLoadingHint = mContainer.getIntent().getStringExtra("loading_hint");
        mIfReset = mContainer.getIntent().getStringExtra("if_reset");
        mIfSetPassword = mContainer.getIntent().getBooleanExtra("if_set_password", true);
        bindLabel = mContainer.getIntent().getStringExtra("bind_mobile_label");
        bindSmsLabel = mContainer.getIntent().getStringExtra("bind_mobile_sms_label");
        mCaller = mContainer.getIntent().getStringExtra("blank_caller");
        mIfCOrder = mContainer.getIntent().getStringExtra("if_c_order");
        mPayAmount = mContainer.getIntent().getStringExtra("create_pay_amount");
        mOrderAmount = mContainer.getIntent().getStringExtra("create_order_amount");
        mRebateAmount = mContainer.getIntent().getStringExtra("create_rebate_amount");
        mActID = mContainer.getIntent().getStringExtra("act_id");
    }

    /**
     * Only the exact string "Y" selects create_order. The comparison starts from the literal, so a
     * null extra simply yields set_mp.
     */
    private Road chooseRoad() {
        Road ret = Road.set_mp;
        if ("Y".equals(mIfCOrder)) {
            ret = Road.create_order;
        }
        return ret;
    }

    /**
     * Asks the server which identifier the account already has. Case mobile goes to SMS
     * verification, or in bind-only mode toasts and finishes. Case mail opens the web binding page
     * when uc_page is present, otherwise the native bind screen. Anything else opens the native
     * bind screen.
     */
    private void checkOnline() {
        RequestParams params = new RequestParams();
        // reset_flag is normalized, so any value other than "Y", including null, is sent as "N".
        params.put("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
        Logger.log(TAG, "checkonline mIfReset " + mIfReset);
        SecureHttpRequest request = new SecureHttpRequest(mContainer);
        request.post(ApiUrls.checkOnline, params, new QcoinBaseResponseHandler() {

            @Override
            public void onSuccessed(JSONObject record) {
                Logger.log(TAG, "checkOnline succ record : " + record.toString());
                String ret = null;
                String mobile = null;
                String pageUrl = null;
                // If case is missing, getString throws before mobile and uc_page are read, so all
                // three stay null and the flow falls through to the native bind screen. optString
                // returns an empty string for absent keys.
                try {
                    ret = record.getString("case");
                    mobile = record.optString("mobile");
                    pageUrl = record.optString("uc_page");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("mobile".equals(ret)) {
                    if (mIfSetPassword) {
                        ActivityLauncher.startBindMobileSms(mContainer, mobile, mModel);
                    } else {
                        ToastUtil2.showShortToastAt(mContainer.getApplicationContext(),
                                StringResources.getString(StringKey.has_bind_mobile), Gravity.BOTTOM);
                        mContainer.finish();
                    }
                } else if ("mail".equals(ret)) {
                    // Built from SessionStore only for the web path; gotoBindPhone exchanges it
                    // for the value used in the jump URL.
                    LoginInfo info = new LoginInfo();
                    info.tCookie = SessionStore.userId;
                    info.qCookie = SessionStore.loginName;
                    info.qid = SessionStore.sessionToken;
                    if (TextUtils.isEmpty(pageUrl)) {
                        ActivityLauncher.startBindMobile(mContainer, mModel, mIfSetPassword, bindLabel,
                                bindSmsLabel);
                    } else {
                        gotoBindPhone(info, StringResources.getString(StringKey.mobile_pwd), pageUrl);
                    }
                } else {
                    ActivityLauncher.startBindMobile(mContainer, mModel, mIfSetPassword, bindLabel,
                            bindSmsLabel);
                }
            }

            @Override
            public void onFailed(String result_code, String err_show_type, String result_msg) {
                mMainPage.hideLoading();
                Logger.log(TAG, "onFailed result_code " + result_code + " result_msg " + result_msg);
                // Falls back to a local message when the server sends none.
                String msg = result_msg;
                if (TextUtils.isEmpty(result_msg)) {
                    msg = StringResources.getString(StringKey.request_setpwd_fail);
                }
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = result_code;
                mErrorModel.detail = msg;
                // mModel is already set here because startSetMP builds it before posting. A reset
                // reports state 600, anything else 500.
                if (mModel.isIfReset()) {
                    handleError(false, 600);
                } else {
                    handleError(false, 500);
                }
            }

            @Override
            public void onNetWorkError(int errorCode, String errorMsg) {
                // Network failures report state 1900 whether or not the flow is a reset.
                mMainPage.hideLoading();
                Logger.log(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);
                String msg = errorMsg;
                if (TextUtils.isEmpty(errorMsg)) {
                    msg = StringResources.getString(StringKey.request_setpwd_fail);
                }
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = Integer.toString(errorCode);
                mErrorModel.detail = msg;
                handleError(false, 1900);
            }
        });
    }

    /**
     * Bind-only variant of the online check. has_ucmobile "Y" means already bound, so it toasts,
     * sends the already-bound broadcast to mCaller and closes the group. has_ucemail "Y" goes to
     * the web page when ucpage is given; otherwise the native bind screen opens.
     */
    private void checkOnline4Bind() {
        RequestParams params = new RequestParams();
        params.put("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
        Logger.log(TAG, "checkonline mIfReset " + mIfReset);
        SecureHttpRequest request = new SecureHttpRequest(mContainer);
        request.post(ApiUrls.checkOnlineBind, params, new QcoinBaseResponseHandler() {

            @Override
            public void onSuccessed(JSONObject record) {
                Logger.log(TAG, "checkOnline succ record : " + record.toString());
                String mobile = null;
                String mail = null;
                String pageUrl = null;
                try {
                    // A missing has_ucmobile throws before the mail and page fields are read,
                    // which leaves all three null and leads to the native bind screen.
                    mobile = record.getString("has_ucmobile");
                    mail = record.optString("has_ucemail");
                    pageUrl = record.optString("ucpage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("Y".equals(mobile)) {
                    ToastUtil2.showShortToastAt(mContainer.getApplicationContext(),
                            StringResources.getString(StringKey.has_bind_mobile), Gravity.BOTTOM);
                    ErrorBroadcaster.sendAlreadyBound(mContainer, mCaller);
                    RootActivity.finishByTag(mStartTag);
                } else if ("Y".equals(mail)) {
                    LoginInfo info = new LoginInfo();
                    info.tCookie = SessionStore.userId;
                    info.qCookie = SessionStore.loginName;
                    info.qid = SessionStore.sessionToken;
                    if (TextUtils.isEmpty(pageUrl)) {
                        ActivityLauncher.startBindMobile(mContainer, mModel, mIfSetPassword, bindLabel,
                                bindSmsLabel);
                    } else {
                        gotoBindPhone(info, StringResources.getString(StringKey.bind_mobile), pageUrl);
                    }
                } else {
                    ActivityLauncher.startBindMobile(mContainer, mModel, mIfSetPassword, bindLabel,
                            bindSmsLabel);
                }
            }

            @Override
            public void onFailed(String result_code, String err_show_type, String result_msg) {
                mMainPage.hideLoading();
                Logger.log(TAG, "onFailed result_code " + result_code + " result_msg " + result_msg);
                String msg = result_msg;
                if (TextUtils.isEmpty(result_msg)) {
                    msg = StringResources.getString(StringKey.request_setpwd_fail);
                }
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = result_code;
                mErrorModel.detail = msg;
                // Server failures and network failures both report state 1600 on this path.
                handleError(false, 1600);
            }

            @Override
            public void onNetWorkError(int errorCode, String errorMsg) {
                mMainPage.hideLoading();
                Logger.log(TAG, "onNetWorkError errorCode " + errorCode + " errorMsg " + errorMsg);
                String msg = errorMsg;
                if (TextUtils.isEmpty(errorMsg)) {
                    msg = StringResources.getString(StringKey.request_setpwd_fail);
                }
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = Integer.toString(errorCode);
                mErrorModel.detail = msg;
                handleError(false, 1600);
            }
        });
    }

    /**
     * Queries password status with pwdtype ALL. Only yaphonepwd "Y" goes straight to createOrder.
     * Otherwise the receiver is registered before the set-password flow launches, so the result
     * broadcast has a listener.
     */
    private void ifHasMobilePwd() {
        RequestParams params = new RequestParams();
        params.put("pwdtype", "ALL");
        SecureHttpRequest request = new SecureHttpRequest(mContainer);
        request.post(ApiUrls.queryPwd, null, params, new QcoinBaseResponseHandler() {

            @Override
            public void onSuccessed(JSONObject record) {
                String ret = null;
                try {
                    ret = record.getString("yaphonepwd");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("Y".equals(ret)) {
                    createOrder();
                } else {
                    registResultReceiver();
                    startSetMP("Y");
                }
            }

            @Override
            public void onFailed(String result_code, String err_show_type, String result_msg) {
                // Server failures report state 900. On this road handleErrorBroadcast sends the
                // create-order error, which does not carry the state.
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = result_code;
                mErrorModel.detail = result_msg;
                handleError(false, 900);
            }

            @Override
            public void onNetWorkError(int errorCode, String errorMsg) {
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = Integer.toString(errorCode);
                mErrorModel.detail = errorMsg;
                handleError(false, 1900);
            }

        });
    }

    /**
     * Sends the amounts taken from the intent; rebate_amount and mer_act_id are added only when
     * non-empty. On success the trade id is stored and handleGood broadcasts it.
     */
    private void createOrder() {
        RequestParams params = new RequestParams();
        params.put("pay_amount", mPayAmount);
        params.put("order_amount", mOrderAmount);
        if (!TextUtils.isEmpty(mRebateAmount)) {
            params.put("rebate_amount", mRebateAmount);
        }
        if (!TextUtils.isEmpty(mActID)) {
            params.put("mer_act_id", mActID);
        }
        SecureHttpRequest request = new SecureHttpRequest(mContainer);
        request.post(ApiUrls.createOrder, null, params, new QcoinBaseResponseHandler() {

            @Override
            public void onSuccessed(JSONObject record) {
                try {
                    // If trade_id is absent, mTradeID keeps its previous value, null on the first
                    // order, and the success broadcast still goes out.
                    mTradeID = record.getString("trade_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handleGood();
            }

            @Override
            public void onFailed(String result_code, String err_show_type, String result_msg) {
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = result_code;
                mErrorModel.detail = result_msg;
                // mModel is null when the order follows the password query directly, so that case
                // falls to state 500.
                if (mModel != null && mModel.isIfReset()) {
                    handleError(false, 600);
                } else {
                    handleError(false, 500);
                }
            }

            @Override
            public void onNetWorkError(int errorCode, String errorMsg) {
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = Integer.toString(errorCode);
                mErrorModel.detail = errorMsg;
                handleError(false, 1900);
            }
        });
    }

    /**
     * The action is the package name with blank_is_caller appended, matching the caller named in
     * the keepstart model. On Android 13 and above the receiver is registered as not exported, so
     * only broadcasts from this app reach it. Any failure resets mReceiver to null, so a later
     * call can try again.
     */
    private void registResultReceiver() {
        if (mReceiver == null) {
            try {
                IntentFilter filter = new IntentFilter(mContainer.getPackageName()
                        + "blank_is_caller");
                mReceiver = new SetResultReceiver();
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) && (DeviceUtils.isAndroid13OrAbove())) {
                    mContainer.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    mContainer.registerReceiver(mReceiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mReceiver = null;
            }
        }
    }

    /**
     * The field is cleared only after a successful unregister; if unregister throws, the field
     * keeps the receiver.
     */
    private void unregistResultReceiver() {
        if (null != mReceiver) {
            try {
                mContainer.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-shot receiver: it unregisters itself first, then reads the set result and either
     * continues to createOrder or reports an error.
     */
    private class SetResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregistResultReceiver();
            Bundle bundle = intent.getExtras();
            int setState = bundle.getInt("set_state");
            mErrorModel.code = bundle.getString("pc_error_code");
            mErrorModel.message = bundle.getString("uc_error_code");
            mErrorModel.detail = bundle.getString("error_msg");
            Logger.log(TAG, "SetResultReceiver setState " + setState);
            Logger.log(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.code);
            Logger.log(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.message);
            Logger.log(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.detail);
            // The error type becomes PC if a pc code is present and UC if only a uc code is. With
            // neither, it keeps its previous value.
            if (!TextUtils.isEmpty(mErrorModel.code)) {
                mErrorModel.errorType = ErrorSource.PC;
            } else if (!TextUtils.isEmpty(mErrorModel.message)) {
                mErrorModel.errorType = ErrorSource.UC;
            }
            // Example: pc_error_code 1008 reports state 500 even when set_state is 300. set_state
            // 300 with any other code continues to createOrder, and any other state reports 500.
            if ("1008".equals(mErrorModel.code)) {
                handleError(false, 500);
            } else {
                if (setState == 300) {
                    createOrder();
                } else {
                    handleError(false, 500);
                }
            }
        }
    }

    /**
     * Every call in this class passes false for needtoast. The broadcast is always sent before the
     * group is closed.
     */
    private void handleError(boolean needtoast, int errorState) {
        if (needtoast && (!TextUtils.isEmpty(mErrorModel.detail))) {
            ToastUtil2.showShortToast(mContainer, mErrorModel.detail);
        }
        handleErrorBroadcast(errorState);
        RootActivity.finishByTag(mStartTag);
    }

    /**
     * The state reaches only the set_mp broadcasts, which split into set-password and bind errors
     * by mIfSetPassword; create_order errors carry only the model and the caller.
     */
    private void handleErrorBroadcast(int errorState) {
        if (mRoad == Road.set_mp) {
            if (mIfSetPassword) {
                ErrorBroadcaster.sendSetPasswordError(mContainer, mErrorModel, errorState, mCaller);
            } else {
                ErrorBroadcaster.sendBindError(mContainer, mErrorModel, errorState, mCaller);
            }
        } else if (mRoad == Road.create_order) {
            ErrorBroadcaster.sendCreateOrderError(mContainer, mErrorModel, mCaller);
        }
    }

    private void handleGood() {
        handleGoodBroadcast();
        RootActivity.finishByTag(mStartTag);
    }

    /**
     * Only create_order sends a success broadcast, with state 1100 and the trade id; on set_mp
     * nothing is sent here.
     */
    private void handleGoodBroadcast() {
        Intent intent = new Intent();
        if (mRoad == Road.create_order) {
            intent.putExtra("create_order_state", 1100);
            intent.putExtra("qcoin_trade_id", mTradeID);
            PayUtils.sendActionBroadcast(mContainer, intent, mCaller);
        }
    }

    /**
     * Exchanges the login info through requestForUserRD, then opens the web verify screen on the
     * jump URL built from url and the returned value. The title is the label chosen by the caller.
     */
    private void gotoBindPhone(LoginInfo info, final String title, final String url) {
        final UserConnection connection = new UserConnection(mContainer);
        connection.requestForUserRD(info, new UserConnection.LoginCallBack() {

            @Override
            public void onSucess(LoginInfo info) {
                mMainPage.hideLoading(); // 登录成功隐藏loading
                ActivityLauncher.startWapVerify(mContainer, mModel, mIfSetPassword, title,
                        connection.getWapLoginJumpUrl(url, info.rd));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                mMainPage.hideLoading();
                String msg = errorMsg;
                if (TextUtils.isEmpty(errorMsg)) {
                    msg = StringResources.getString(StringKey.user_login_error);
                }
                // Login errors use type UC with the code in message rather than code, and report
                // state 1600.
                mErrorModel.errorType = ErrorSource.UC;
                mErrorModel.message = Integer.toString(errorCode);
                mErrorModel.detail = msg;
                handleError(false, 1600);
            }

        });

    }

    /**
     * Exposed to page JavaScript. The three constructors differ only in whether a param and a
     * WapAct are kept.
     */
    public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback implements
            NoProGuard {

        private WapAct wapAct;

        public VerifyMailboxCallback(Activity activity) {
            super(activity);
        }

        public VerifyMailboxCallback(Activity activity, Object param) {
            super(activity, param);
        }

        public VerifyMailboxCallback(Activity activity, Object param, WapAct wapAct) {
            super(activity, param);
            this.wapAct = wapAct;
        }

        // 绑定手机回调
        @JavascriptInterface
        public void bindMobileSuccess() {
            // Reads the static flag, which holds the value from the most recent BlankAct onCreate.
            // In password mode the launch is posted through getHandler rather than run directly,
            // because JavaScript interface methods are invoked on a WebView background thread.
            // mParam must be the SetMPProcessModel passed at construction.
            if (mIfSetPassword) {
                Logger.log(TAG, "get method bindMobileSuccess()");
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        ActivityLauncher.startSetPassword(getActivity(),
                                (SetMPProcessModel) mParam, null);
                    }
                });
            } else {
                // In bind-only mode, success is handed to the WapAct when one was supplied;
                // without one the call does nothing.
                if (wapAct != null) {
                    wapAct.handleSetSucc();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops the receiver in case no result arrived before teardown, then releases the page.
        unregistResultReceiver();
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onFinish() {
        // Releases the page, then hides the loading indicator if it is still showing.
        if (mMainPage != null) {
            mMainPage.release();
        }
        if ((mMainPage != null) && mMainPage.isLoadingShowing()) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with no repeat while loading cancels this container's requests and reports a user
        // cancel with code 1300 and state 1500, which closes the group. While a dialog shows, Back
        // only dismisses the dialog. Back is consumed in every case; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((mMainPage != null) && mMainPage.isLoadingShowing()) {
                mMainPage.hideLoading();
                RequestManager.cancelAll(mContainer);
                mErrorModel.errorType = ErrorSource.PC;
                mErrorModel.code = Integer.toString(1300);
                mErrorModel.detail = StringResources
                        .getString(StringKey.user_cancel_loading);
                handleError(false, 1500);
            } else if ((mMainPage != null) && mMainPage.isDialogShowing()) {
                mMainPage.dismissDialog();
            }
            return true;
        } else {
            return false;
        }
    }
}
