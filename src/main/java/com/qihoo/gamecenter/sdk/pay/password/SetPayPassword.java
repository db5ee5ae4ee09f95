/*
 * Starts the mobile pay-password set or reset flow through QcoinUtil and waits for its result as a
 * broadcast. setPayPassword checks the session cookies and the qid. It then registers a
 * ResultReceiver for the action "<package name>mg_is_caller" and passes the same "mg_is_caller"
 * tag to QcoinUtil.setMobilePwd. When the broadcast arrives, the receiver either opens
 * ContainerActivity (pc_error_code "1008") or reads set_state and man_state. In the second case it
 * records success in PayConfig and preferences, and notifies the listener with 65312 and 1. The
 * receiver is unregistered after each handled broadcast, and registerResultReceiver skips
 * registering while one is held, so at most one is active.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.zentero.qcoinpay.QcoinUtil;

public class SetPayPassword {

    private final static String TAG = "SetPayPassWord";

    private Activity activity;
    private ViewActionListener listener;
    private String qCookie;
    private String tCookie;
    private Intent intent;

	private ResultReceiver receiver;


    /**
     * The context must be an Activity; any other Context fails this cast with a
     * ClassCastException.
     */
    public SetPayPassword(Context context) {
        this.activity = (Activity) context;
    }

    /**
     * receiver is cleared only when unregistering succeeds; if it throws, the field keeps its
     * value and registerResultReceiver will not register again.
     */
    private void unregisterResultReceiver() {
        if (receiver != null) {
            try {
            	activity.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setPayPassword(boolean isResetPwd){
        // A null array ends the call with a toast and no listener callback. Otherwise the array
        // needs at least two entries, and substring(2) drops the first two characters of each
        // non-empty cookie. A value of length one would throw.
        String[] qtcookies = CurrentUser.getCookieArray();
        if (qtcookies == null) {
            SdkLogger.logDebug(TAG, "qtCookies is null");
            ToastHelper.showShortToast(activity, "信息获取失败");
            return;
        }
        if (!TextUtils.isEmpty(qtcookies[0])) {
            qCookie = qtcookies[0].substring(2);
        }
        if (!TextUtils.isEmpty(qtcookies[1])) {
            tCookie = qtcookies[1].substring(2);
        }

        // A missing qid also returns before any receiver is registered, and the listener is not
        // told.
        String qid = CurrentUser.getQid();
        if (TextUtils.isEmpty(qid)) {
            ToastHelper.showShortToast(activity, "用户未登录");
            return;
        }

        // The receiver is registered only on this branch, so nothing stays registered when no
        // request is sent. It is registered before the call so an early result broadcast is not
        // missed.
        if (NetworkUtils.isNetworkAvailable(activity)) {
        	registerResultReceiver();
            QcoinUtil.setMobilePwd(activity, qid, qCookie, tCookie, isResetPwd, "mg_is_caller", "");
        } else {
            ToastHelper.showShortToast(activity, "网络环境不通");
            if(listener != null){
           	    // The offline path reports 65312 with 0 as the last argument; the broadcast path
           	    // reports 65312 with 1.
           	    listener.doAction(65312, null, 0);
            }
        }
    }


    public void setListener(ViewActionListener listener) {
        this.listener = listener;
    }
    
    
    private void registerResultReceiver() {
        if (receiver == null) {
            try {
            	// The action must match the package name plus the same "mg_is_caller" tag given to
            	// setMobilePwd.
            	IntentFilter intentfilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
            	receiver = new ResultReceiver();
            	// API 33 and above register with RECEIVER_NOT_EXPORTED; older versions use the
            	// two-argument overload.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                    activity.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
                }else{
                    activity.registerReceiver(receiver, intentfilter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Resetting to null lets the next setPayPassword call try to register again.
                receiver = null;
            }
        }
    }
    
    private class ResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
            int mSetState;
            int mManState;
			// getExtras() is used without a null check, so the broadcast must carry extras.
			Bundle extras = intent.getExtras();
            String mPCErrorCode = extras.getString("pc_error_code");
            String mUCErrorCode = extras.getString("uc_error_code");
            String mErrorMsg = extras.getString("error_msg");
            SdkLogger.logWarn(TAG, "SetResultReceiver mPCErrorCode "+mPCErrorCode);
            SdkLogger.logWarn(TAG, "SetResultReceiver mUCErrorCode "+mUCErrorCode);
            SdkLogger.logWarn(TAG, "SetResultReceiver mErrorMsg "+mErrorMsg);
            // Code "1008" opens ContainerActivity with action_code 4009911 as single-top and
            // unregisters. It does not call the listener.
            if ("1008".equals(mPCErrorCode)) {
                Intent startIntent = new Intent();
            	startIntent.putExtra("action_code", 4009911);
            	startIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	startIntent.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(startIntent);
                unregisterResultReceiver();
            }else{
                // getInt returns 0 for a missing key, which falls into the silent case 0.
                mSetState = extras.getInt("set_state");
                mManState = extras.getInt("man_state");
                SdkLogger.logDebug(TAG, "SetPayPawd onReceive-setState:" + mSetState);
                switch (mSetState) {
                    case 0:
                        break;
                    // State 300 marks the password as present both in memory (PayConfig) and in
                    // stored preferences under "pay_pwd_switch".
                    case 300:
                        // 设置/重置支付密码成功
                        PayConfig.setHasMobilePwd(1);
                        PrefsHelper.putInt(context, "pay_pwd_switch", 1);
                        break;
                    case 400:
                        break;
                    case 500:
                        ToastHelper.showShortToast(activity, "设置密码失败");
                        break;
                    case 600:
                        ToastHelper.showShortToast(activity, "重置密码失败");
                        break;
                    default:
                        ToastHelper.showShortToast(activity, "未知情况");
                        break;
                }
                // For man_state, 0, 700 and 800 pass silently; any other value shows the same
                // "unknown" toast. With an unknown set_state as well, that toast can appear twice.
                switch (mManState) {
                    case 0:
                        break;
                    case 700:
                        break;
                    case 800:
                        break;
                    default:
                        ToastHelper.showShortToast(activity, "未知情况");
                        break;
                }
                SdkLogger.logDebug(TAG, "PreferenceConsts.PAY_PWD_SWITCH:" + PrefsHelper.getInt(activity, "pay_pwd_switch"));
                // Unregistering before notifying means a later setPayPassword call registers a new
                // receiver.
                unregisterResultReceiver();
                if(listener != null){
               	    listener.doAction(65312, null, 1);
                }
            }
		}
    }

}
