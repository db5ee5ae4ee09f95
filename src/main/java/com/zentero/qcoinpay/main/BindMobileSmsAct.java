/*
 * Runs the screen where a user confirms a mobile number with an SMS code during the pay-password
 * setup flow. The host QcoinActivity forwards lifecycle and key events here. onCreate reads the
 * intent extras, registers an SMS receiver and builds a BindMobilePage2, which calls back through
 * clickRequestSMSCode and clickVerifySMSCode. Each request and verify goes to UserConnection when
 * the "if_uc_code" extra is "Y", and to SecureHttpRequest otherwise; fields such as mMobile,
 * mMessageLength and mErrorModel carry state between those calls. A successful verify either opens
 * MimaSetAct or shows a toast and ends the flow, while exits first record their reason in
 * mErrorModel.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.zentero.framework.Logger;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.SecureHttpRequest;
import com.zentero.qcoinpay.bindmobile.BindMobilePage2;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.StringResources;
import com.zentero.qcoinpay.listener.BindMobileActListener;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.QihooPayToastDialog;
import com.zentero.qcoinpay.session.SessionStore;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PayUtils;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileSmsAct
    implements ActView, BindMobileActListener
{
    /**
     * Reads each incoming SMS and hands any verification code in it to the page. As an inner class
     * it reads mMessageLength and calls handleSMSCodeAutoInput on the enclosing instance.
     */
    public class MessageReceivedManager extends BroadcastReceiver
    {

        private String logTag;

        public void onReceive(Context context, Intent intent)
        {
            try
            {
                Logger.log("TAG", "MessageReceivedManager onReceive");
                // A null action or null extras throws here or below and ends in the Exception
                // handler, so only SMS_RECEIVED intents reach the PDU parsing.
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                {
                    // "pdus" holds one raw byte array per message part.
                    Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                    if (pdus != null && pdus.length > 0)
                    {
                        Logger.log(logTag, "pdus.length is : " + pdus.length);
                        int count = pdus.length;
                        SmsMessage[] messages = new SmsMessage[count];
                        for (int j = 0; j < pdus.length; j++)
                            messages[j] = SmsMessage.createFromPdu((byte[]) pdus[j]);

                        // Each part is checked on its own, so a code split across two parts is not
                        // found, and one broadcast can trigger handleSMSCodeAutoInput more than
                        // once.
                        for (int i = 0; i < count; i++)
                        {
                            String messageBody = messages[i].getMessageBody();
                            Logger.log(logTag, "get message content");
                            // mMessageLength stays -1 until a QCoin request response supplies
                            // captcha_len, so the filter gets -1 before that and on the UC path.
                            String code = PayUtils.SmsFilter.extractVerificationCode(context, messageBody, mMessageLength);
                            if (code != null)
                                handleSMSCodeAutoInput(code);
                        }
                    }
                } else
                {
                    Logger.log(logTag, "not our message.");
                }
            }
            catch (Exception exception)
            {
                Logger.log(logTag, "Exception", exception);
            }
            catch (OutOfMemoryError outofmemoryerror)
            {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; it is
                // only logged, and the message is dropped.
                Logger.log(logTag, "catch OutOfMemoryError");
            }
        }

        public MessageReceivedManager()
        {
            logTag = "MyReceivedManagerPWP";
        }
    }


    private static final String TAG = "BindMobileSmsAct";
    public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Host activity: the Context for toasts, for starting the next page, for registering the
     * receiver and for finishing.
     */
    private QcoinActivity mContainer;
    private BindMobilePage2 mMainPage;
    /**
     * Set from the "phone_num" extra, then replaced by each QCoin code request, so a verify sends
     * the number that last received a code.
     */
    private String mMobile;
    /**
     * When "Y", handleExit just finishes the container, with no broadcast and no finishFlow.
     */
    private String ifCanBack;
    /**
     * "Y" routes both request and verify through UserConnection; any other value, null included,
     * uses the QCoin HTTP endpoints.
     */
    private String mIfUCCode;
    private boolean ifSetPassword;
    private LoginInfo mInfo;
    public String bindSmsLabel;
    public boolean isReset = false;

    /**
     * Flow model read from the extras. It supplies the broadcast name, start tag, keep-start flag
     * and reset flag, and is passed on to MimaSetAct. onCreate dereferences it, so the extra is
     * required.
     */
    private SetMPProcessModel mModel;

    /**
     * Filled by request and verify failures, by back and by a cancelled load. It is sent only by
     * handleExit, and only when ifSetPassword is true.
     */
    private ErrorModel mErrorModel;

    private QihooPayToastDialog toastDialog;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler();
    /**
     * Posted 3000 ms after the success toast. It broadcasts bind success and ends the flow, and is
     * removed in onDestroy and onFinish so it cannot fire after the screen is gone.
     */
    private Runnable dismissRunable = new Runnable() {
        @Override
        public void run() {
            ErrorBroadcaster.broadcastBindSuccess(mContainer, mModel.getBroadName());
            RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
            handler.removeCallbacks(this);
        }
    };

    /**
     * mMessageLength starts at -1, meaning no code length is known yet. Field initializers such as
     * handler run before this body, wherever they are declared.
     */
    public BindMobileSmsAct(QcoinActivity qcoinActivity)
    {
        mMessageLength = -1;
        isSMSReceiverReg = false;
        mContainer = qcoinActivity;
        mErrorModel = new ErrorModel();
    }

    /**
     * token comes from the QCoin verify response and is null when that response has no "token"
     * field.
     */
    private void gotoSetMobilePwd(String token)
    {
        Intent intent = new Intent(mContainer, QcoinActivity.class);
        intent.putExtra("verify_code_token", token);
        intent.putExtra("pagetype", MimaSetAct.class.getName());
        intent.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(intent);
    }

    /**
     * UC path: MimaSetAct is started with no verify_code_token extra.
     */
    private void gotoSetMobilePwdUC()
    {
        Intent intent = new Intent(mContainer, QcoinActivity.class);
        intent.putExtra("pagetype", MimaSetAct.class.getName());
        intent.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(intent);
    }

    private void handleRequestSMSCodeError()
    {
        mMainPage.onCodeRequestFailed();
    }

    private void handleRequestSMSCodeSuccess()
    {
        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.request_sms_success));
        mMainPage.onCodeSent();
        // The code length from the last QCoin response is passed as the countdown argument; it is
        // -1 if no response has set it.
        mMainPage.startCountdown(mMessageLength);
    }

    /**
     * Called from onReceive. A receiver registered without a Handler runs on the main thread, so
     * the page can be updated directly.
     */
    private void handleSMSCodeAutoInput(String identify)
    {
        ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.sms_auto_input));
        mMainPage.fillIdentifyCode(identify);
    }

    /**
     * The toast's own dismiss delay is 10000 ms, but dismissRunable ends the flow after 3000 ms;
     * onDestroy and onFinish then dismiss the toast.
     */
    private void handleSetSucc()
    {
        Drawable drawable = ResourceLoader.getInstance(mContainer).loadDrawable(0x4000008E);
        toastDialog = new QihooPayToastDialog.Builder(mContainer)
                .setMessage(StringResources.getString(StringResources.StringKey.bind_mobile_success))
                .setIcon(drawable).setDismissDelay(10000L).create();
        toastDialog.show();
        handler.postDelayed(dismissRunable, 3000);
    }

    private void handleStartRequestSMSCode()
    {
        mMainPage.onCodeRequestStart();
    }

    private void requestSMSCodeFromQCoin(String mobile)
    {
        Logger.log("BindMobileSmsAct", "enter requestSMSCodeFromQCoin");
        handleStartRequestSMSCode();
        // Stored before sending, so a later verify uses this number even if the request fails.
        mMobile = mobile;
        RequestParams requestparams = new RequestParams();
        requestparams.put("mobile", mobile);
        // The same "type" value is sent on verify; the request and the verify must match.
        requestparams.put("type", "setyaphonepwd");
        (new SecureHttpRequest(mContainer)).post(ApiUrls.SMS_REQUEST_URL, requestparams, new QcoinBaseResponseHandler() {
            public void onFailed(String resultCode, String errShowType, String resultMsg)
            {
                String defaultMsg = StringResources.getString(StringResources.StringKey.request_sms_failed);
                if (TextUtils.isEmpty(resultMsg))
                    resultMsg = defaultMsg;
                handleRequestSMSCodeError();
                // Recorded so that a later exit through handleExit can report this failure.
                mErrorModel.errorType = BlankAct.ErrorSource.PC;
                mErrorModel.detail = resultMsg;
                mErrorModel.code = resultCode;
                // Result code "1008" selects display mode "3"; every other code uses "2".
                if ("1008".equals(resultCode))
                {
                    mMainPage.showError(errShowType, "3", resultMsg);
                    return;
                } else
                {
                    mMainPage.showError(errShowType, "2", resultMsg);
                    return;
                }
            }

            public void onNetWorkError(int errorCode, String errorMsg)
            {
                handleRequestSMSCodeError();
                ToastUtil2.showShortToast(mContainer, errorMsg);
            }

            public void onSuccessed(JSONObject jsonobject)
            {
                // If captcha_len is missing, the page gets 0 and mMessageLength keeps its old
                // value. For example, {"captcha_len":6} sets both to 6 and starts the countdown
                // with 6.
                int captchaLength = 0;
try{
    captchaLength=jsonobject.getInt("captcha_len");
    mMessageLength = captchaLength;
}
catch(JSONException e)
{
    e.printStackTrace();
}
                mMainPage.setCaptchaLength(captchaLength);
                Logger.log("BindMobileSmsAct", "\u77ED\u4fe1\u7533\u8BF7\u6210\u529F");
                handleRequestSMSCodeSuccess();
            }
        });
    }

    /**
     * This path never sets mMessageLength, so the countdown and SMS filter keep -1 unless an
     * earlier QCoin response set a length.
     */
    private void requestSMSCodeFromUC(String mobile)
    {
        handleStartRequestSMSCode();
        (new UserConnection(mContainer)).sendSmsCode(mobile, new UserConnection.ResultCallBack() {
            public void onError(int errorCode, String errorMsg)
            {
                handleRequestSMSCodeError();
                ToastUtil2.showShortToast(mContainer, errorMsg);
            }

            public void onSucess()
            {
                // UC codes are treated as a fixed 6 digits.
                mMainPage.setCaptchaLength(6);
                handleRequestSMSCodeSuccess();
            }
        });
    }

    private void verifySMSCodeFromQCoin(String code)
    {
        Logger.log("BindMobileSmsAct", "enter verifySMSCodeFromQCoin");
        // Every callback below dismisses this overlay; onKeyDown's back handling also dismisses it
        // when a request is cancelled.
        mMainPage.showProgressOverlay();
        PayUtils.hideSoftInput(mContainer);
        RequestParams requestparams = new RequestParams();
        requestparams.put("mobile", mMobile);
        requestparams.put("type", "setyaphonepwd");
        requestparams.put("captcha_code", code);
        (new SecureHttpRequest(mContainer)).post(ApiUrls.SMS_VERIFY_URL, requestparams, new QcoinBaseResponseHandler() {
            public void onFailed(String resultCode, String errShowType, String resultMsg)
            {
                Logger.log("BindMobileSmsAct", "enter onFailed");
                mMainPage.dismissProgress();
                String defaultMsg = StringResources.getString(StringResources.StringKey.error_set_identify);
                if (TextUtils.isEmpty(resultMsg))
                    resultMsg = defaultMsg;
                mErrorModel.errorType = BlankAct.ErrorSource.PC;
                mErrorModel.detail = resultMsg;
                mErrorModel.code = resultCode;
                if ("1008".equals(resultCode))
                {
                    mMainPage.showError(errShowType, "3", resultMsg);
                    return;
                } else
                {
                    mMainPage.showError(errShowType, "2", resultMsg);
                    return;
                }
            }

            public void onNetWorkError(int errorCode, String errorMsg)
            {
                Logger.log("BindMobileSmsAct", "enter onNetWorkError");
                mMainPage.dismissProgress();
                ToastUtil2.showShortToast(mContainer, errorMsg);
            }

            public void onSuccessed(JSONObject jsonobject)
            {
                mMainPage.dismissProgress();
                String token;
                try{
                    token=jsonobject.getString("token");
                }catch(JSONException e){
                    e.printStackTrace();
                    token=null;
                }
                // Called even when token is null.
                gotoSetMobilePwd(token);
            }
        });
    }

    private void verifySMSCodeFromUC(String code)
    {
        Logger.log("BindMobileSmsAct", "enter verifySMSCodeFromUC");
        mMainPage.showProgressOverlay();
        PayUtils.hideSoftInput(mContainer);
        UserConnection userconnection = new UserConnection(mContainer);
        // Fields are paired across names: qid from sessionToken, tCookie from userId, qCookie from
        // loginName. onSucess writes them back with the same pairing, so any values bindPhone
        // changes in mInfo reach SessionStore.
        mInfo.qid = SessionStore.sessionToken;
        mInfo.tCookie = SessionStore.userId;
        mInfo.qCookie = SessionStore.loginName;
        userconnection.bindPhone(mMobile, mInfo, code, new UserConnection.ResultCallBack() {
            public void onError(int errorCode, String errorMsg)
            {
                if (TextUtils.isEmpty(errorMsg))
                    errorMsg = StringResources.getString(StringResources.StringKey.error_set_identify);
                ToastUtil2.showShortToast(mContainer, errorMsg);
                mMainPage.dismissProgress();
            }

            public void onSucess()
            {
                SessionStore.sessionToken = mInfo.qid;
                SessionStore.loginName = mInfo.qCookie;
                SessionStore.userId = mInfo.tCookie;
                mMainPage.dismissProgress();
                // ifSetPassword true goes on to MimaSetAct; false shows the success toast and ends
                // the flow 3 s later.
                if (ifSetPassword)
                    gotoSetMobilePwdUC();
                else
                	handleSetSucc();
            }
        });
    }

    public void clickRequestSMSCode(String mobile)
    {
        if ("Y".equals(mIfUCCode))
        {
            requestSMSCodeFromUC(mobile);
            return;
        } else
        {
            requestSMSCodeFromQCoin(mobile);
            return;
        }
    }

    public void clickVerifySMSCode(String code)
    {
        // A null or empty code is rejected with a toast before any network call.
        if (TextUtils.isEmpty(code))
        {
            ToastUtil2.showShortToast(mContainer, StringResources.getString(StringResources.StringKey.empty_set_identify));
            return;
        }
        if ("Y".equals(mIfUCCode))
        {
            verifySMSCodeFromUC(code);
            return;
        } else
        {
            verifySMSCodeFromQCoin(code);
            return;
        }
    }

    /**
     * Code 1400 marks a user exit. It overwrites any earlier failure in mErrorModel before
     * handleExit reads it.
     */
    public void goBack()
    {
        mErrorModel.errorType = BlankAct.ErrorSource.PC;
        mErrorModel.code = Integer.toString(1400);
        mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_exit);
        handleExit();
    }

    public void handleExit()
    {
        if ("Y".equals(ifCanBack))
        {
            mContainer.finish();
            return;
        }
        // The broadcast is sent before finishFlow ends the flow. With ifSetPassword, the error
        // broadcast carries mErrorModel and the reset flag; without it, only a plain exit
        // broadcast is sent.
        if (ifSetPassword)
            ErrorBroadcaster.sendErrorBroadcast(mContainer, mErrorModel, mModel.isIfReset(), mModel.getBroadName());
        else
            ErrorBroadcaster.sendExitBroadcast(mContainer, mModel.getBroadName());
        RootActivity.finishFlow(mModel.getStartTag(), mModel.isKeepStart());
    }

    /**
     * Safe to call more than once; isSMSReceiverReg prevents a second registration. The
     * BROADCAST_SMS permission argument means only senders holding it can deliver to this
     * receiver.
     */
    public void myRegitsterBroadcast()
    {
        Logger.log("BindMobileSmsAct", "enter myRegitsterBroadcast()");
        if (mMessageReceivedManager == null)
            try
            {
                mMessageReceivedManager = new MessageReceivedManager();
            }
            catch (Exception exception)
            {
                Logger.log("BindMobileSmsAct", "new MessageReceivedManager failed.");
            }
        if (mMessageReceivedManager != null && !isSMSReceiverReg)
            try
            {
                // Android 13 and later require an explicit exported flag on registerReceiver. The
                // SDK_INT check also lets the RECEIVER_EXPORTED overload compile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    mContainer.registerReceiver(mMessageReceivedManager, 
                            new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                            "android.permission.BROADCAST_SMS", null, Context.RECEIVER_EXPORTED);
                } else {
                    mContainer.registerReceiver(mMessageReceivedManager, 
                            new IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                            "android.permission.BROADCAST_SMS", null);
                }
                // Set only after registration succeeds, so a failed attempt can be retried on the
                // next call.
                isSMSReceiverReg = true;
                Logger.log("BindMobileSmsAct", "register MessageReceivedManager success.");
            }
            catch (Exception e)
            {
                Logger.log("BindMobileSmsAct", "register MessageReceivedManager failed.");
            }
    }

    public void myUnRegisterBroadcast()
    {
        Logger.log("BindMobileSmsAct", "enter myUnRegisterBroadcast()");
        if (mMessageReceivedManager != null && isSMSReceiverReg)
            try
            {
                mContainer.unregisterReceiver(mMessageReceivedManager);
                // Dropping the instance means the next registration creates a fresh receiver.
                mMessageReceivedManager = null;
                isSMSReceiverReg = false;
                Logger.log("BindMobileSmsAct", "unregister MessageReceivedManager success.");
            }
            catch (Exception exception)
            {
                Logger.log("BindMobileSmsAct", "unregister MessageReceivedManager failed.");
            }
    }

    public void onConfigurationChanged(Configuration configuration)
    {
        mMainPage.onConfigurationChanged(configuration);
    }

    public void onCreate(Bundle bundle)
    {
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView below.
        mContainer.requestWindowFeature(1);
        Bundle extras = mContainer.getIntent().getExtras();
        mMobile = extras.getString("phone_num");
        ifCanBack = extras.getString("backto_bindmb");
        mIfUCCode = extras.getString("if_uc_code");
        // Defaults to true when the extra is absent.
        ifSetPassword = extras.getBoolean("if_set_password", true);
        bindSmsLabel = extras.getString("bind_mobile_sms_label");
        mModel = extras.getParcelable("set_mp_process_model");
        isReset = mModel.isIfReset();
        myRegitsterBroadcast();
        String maskedMobile;
        // For example, "13812345678" becomes "138****5678". substring(7) keeps every character
        // after the seventh, so longer strings keep more digits, and anything under 11 characters
        // gives null.
        if (mMobile != null && mMobile.length() >= 11)
            maskedMobile = (new StringBuilder(String.valueOf(mMobile.substring(0, 3)))).append("****").append(mMobile.substring(7)).toString();
        else
            maskedMobile = null;
        mMainPage = new BindMobilePage2(mContainer, this, mMobile, maskedMobile);
        mContainer.setContentView(mMainPage.getRootFrame());
        mMainPage.start();
        // Created last; only verifySMSCodeFromUC uses it.
        mInfo = new LoginInfo();
    }

    /**
     * Unlike onFinish, this also unregisters the SMS receiver.
     */
    public void onDestroy()
    {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        myUnRegisterBroadcast();
        if (mMainPage != null)
            mMainPage.dismissDialog();
    }

    /**
     * Leaves the SMS receiver registered; onDestroy removes it.
     */
    public void onFinish()
    {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (mMainPage != null)
            mMainPage.dismissDialog();
        if (mMainPage != null && mMainPage.isProgressShowing())
            mMainPage.dismissProgress();
    }

    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        // A repeat count of 0 ignores auto-repeat, so holding back acts once. The event is
        // consumed in every back case.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0)
        {
            // While a request is loading, back cancels the container's requests and records code
            // 1300 but stays on the screen. Otherwise it closes the hidden layout if one is shown,
            // and only then exits.
            if (mMainPage != null && mMainPage.isProgressShowing())
            {
                mMainPage.dismissProgress();
                RequestManager.cancelAll(mContainer);
                mErrorModel.errorType = BlankAct.ErrorSource.PC;
                mErrorModel.code = Integer.toString(1300);
                mErrorModel.detail = StringResources.getString(StringResources.StringKey.user_cancel_loading);
            } else
            if (mMainPage != null && mMainPage.isHiddenLayoutShowing())
                mMainPage.hideLayout();
            else
                goBack();
            return true;
        } else
        {
            return false;
        }
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    /**
     * Declared last, but mMessageLength and isSMSReceiverReg are set in the constructor. The
     * receiver is created lazily in myRegitsterBroadcast.
     */
    private int mMessageLength;
    private boolean isSMSReceiverReg;
    private MessageReceivedManager mMessageReceivedManager;

}
