/*
 * Decides after login whether to guide the account to bind a phone, and reports back to a listener
 * on the handler's thread. fetchAccountInfo stores the listener, fetches account info on a new
 * thread, derives a guide result string and posts it back through handler, where handleGuideResult
 * notifies the listener. The bind-phone dialog path registers a one-shot broadcast receiver that
 * records the user's choice in BindUtils before notifying the listener. The listener and receiver
 * fields are shared by both paths, and fetchAccountInfo is what sets the listener.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.ServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.auth.request.LoginUrlBuilder;
import com.qihoo.gamecenter.sdk.login.bind.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class ModifyInfoGuideTask {

    /**
     * canProceed gates the bind-phone branch of handleGuideResult, and onResult receives the
     * outcome on the handler's thread.
     */
    public interface ModifyInfoListener {
        boolean isCanceled();

        boolean canProceed();

        void cancel();

        void onResult(JSONObject result);
    }

    private static final String TAG = "Plugin.ModifyInfoGuidTask";
    private Context context;
    private boolean isLandscape;
    private boolean isBgTransparent;

    /**
     * Bound to the looper of the constructing thread, so construction needs a thread with a
     * Looper, and every result is delivered on that thread.
     */
    private Handler handler = new Handler();
    private ModifyInfoListener listener = null;
    /**
     * Bit mask of enabled guide checks, tested through hasFlag.
     */
    private int guideFlag;
    private BroadcastReceiver bindPhoneReceiver = null;

    private static final String EMPTY_STRING = "";

    public ModifyInfoGuideTask(Context context, boolean isUILandScape, boolean isUIBgTransparent, int guideFlag) {
        this.context = context;
        this.isLandscape = isUILandScape;
        this.isBgTransparent = isUIBgTransparent;
        this.guideFlag = guideFlag;
    }

    /**
     * result is "bind_phone|" when a bind is wanted, an empty string when it is not, or null when
     * the request or parsing failed; in every case the listener is notified with null.
     */
    private void handleGuideResult(String result) {
        if (!TextUtils.isEmpty(result) && result.contains("bind_phone") && canContinue()) {
            notifyListenerResult(null);
            return;
        }
        notifyListenerResult(null);

    }

    /**
     * Returns at once; the network fetch runs on a new thread and the outcome arrives later
     * through listener.onResult.
     */
    public void fetchAccountInfo(final String user, ModifyInfoListener listener) {
        this.listener = listener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = LoginUrlBuilder.buildAccountInfoUrl(context, user, EMPTY_STRING, LoginModuleUtils.getSdkBuildNumber());
                SdkLogger.logDebug(TAG, "get account info url = " + url);

                String res = ServerAgentWrap.fetch(context, url);
                SdkLogger.logDebug(TAG, "get account info res = " + res);

                String result = null;
                try {
                    // An unparsable response throws here and is logged, which leaves result null;
                    // that null is still posted.
                    JSONObject obj = new JSONObject(res);
                    // An errno other than 0, a missing errno (read as -1) or a missing data object
                    // leaves result null.
                    if (obj.optInt("errno", -1) == 0) {
                        JSONObject data = obj.optJSONObject("data");
                        if (data != null) {
                            // The check is skipped, giving an empty result, when BindUtils reports
                            // a refusal or the flag for the current nickname is already set.
                            boolean refuseBind=BindUtils.isRefuseBind(context);
                            String nickName=CookieUtils.getNickname();
                            boolean isInBindPhone=BindUtils.getFlag(context,nickName);
                            // guide flag bit 2 enables the bind-phone check
                            if (!refuseBind&&!isInBindPhone&&hasFlag(2)) {
                                JSONObject secMobile = data.optJSONObject("secmobile");
                                // The account counts as bound only when secmobile holds a
                                // non-empty number; for example {"secmobile":{"number":""}} still
                                // gives "bind_phone|".
                                boolean bind = false;
                                if (secMobile != null) {
                                    String mobile = secMobile.optString("number", null);
                                    if (!TextUtils.isEmpty(mobile)) {
                                        bind = true;
                                    }
                                }
                                if (!bind) {
                                    result = "bind_phone" + "|";
                                } else {
                                    result = EMPTY_STRING;

                                }
                            } else {
                                result = EMPTY_STRING;

                            }
                        }
                    }

                } catch (Exception e) {
                    SdkLogger.logError(TAG, EMPTY_STRING, e);
                }
                postGuideResult(result);

            }
        }).start();
    }

    /**
     * Moves back to the handler's thread before handling; notifyListenerResult posts once more, so
     * onResult runs one message later.
     */
    private void postGuideResult(final String result) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                handleGuideResult(result);
            }
        });
    }

    /**
     * Needs at least two cookies, each longer than two characters; the first two characters of
     * each are dropped to get phone1 and phone2, so "xyabc" becomes "abc". context must be an
     * Activity, because the bind call casts it.
     */
    private void showBindPhoneDialog(Context context) {
        String[] cookies = CookieUtils.getCookies();
        if (cookies != null && cookies.length >= 2) {
            String phone1 = TextUtils.isEmpty(cookies[0]) ? null  : (cookies[0].length() > 2 ? cookies[0].substring(2) : null);
            String phone2 = TextUtils.isEmpty(cookies[1]) ? null  : (cookies[1].length() > 2 ? cookies[1].substring(2) : null);
            if (!TextUtils.isEmpty(phone1) && !TextUtils.isEmpty(phone2)) {
                // Only one receiver is registered at a time; it clears this field after its first
                // broadcast, so a later call can register a new one.
                if (bindPhoneReceiver == null) {
                    bindPhoneReceiver = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Bundle bundle = intent.getExtras();
                            SdkLogger.logDebug(TAG, "onBindPhoneBroadcastReceive: pcerrcode: ", bundle.getString("pc_error_code"),
                                    " ucerrcode: ", bundle.getString("uc_error_code"), " errmsg: ", bundle.getString("error_msg"));
                            // A missing bind_state reads as 0, which changes no state and skips
                            // the listener, but the receiver still unregisters itself.
                            int bindState = bundle.getInt("bind_state");
                            
                            SdkLogger.logDebug(TAG, "bindState: ", bindState);
                            // 1500 sets the refuse flag; 1600 and 1800 clear it and set the
                            // nickname flag to false; 1700 clears it and sets the nickname flag to
                            // true; any other non-zero value changes nothing but still notifies.
                            if (bindState != 0) {
                                if (bindState == 1500) {
                                    BindUtils.setRefuseBind(context, true);
                                } else if (bindState == 1600) {
                                    BindUtils.setRefuseBind(context, false);
                                    BindUtils.setFlag(context, CookieUtils.getNickname(), false);
                                } else if (bindState == 1700) {
                                    BindUtils.setRefuseBind(context, false);
                                    BindUtils.setFlag(context, CookieUtils.getNickname(), true);

                                } else if (bindState == 1800) {
                                   BindUtils.setRefuseBind(context, false);
                                  BindUtils.setFlag(context, CookieUtils.getNickname(), false); 
                                }
                                notifyListenerResult(null);
                            }
                            try {
                                // A failed unregister is printed and ignored, so the field below
                                // is still reset.
                                context.unregisterReceiver(bindPhoneReceiver);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            bindPhoneReceiver = null;

                        }
                    };
                    try {
                        // The action is the package name with "mg_is_caller" appended, matching
                        // the tag passed to the bind call below.
                        IntentFilter bindPhoneIntentFilter = new IntentFilter(context.getPackageName() + "mg_is_caller");
                        // Both checks must hold for the RECEIVER_NOT_EXPORTED form; with it, apps
                        // outside this package cannot deliver to the receiver.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU && DeviceUtils.isAndroid13OrAbove()) {
                            context.registerReceiver(bindPhoneReceiver, bindPhoneIntentFilter, Context.RECEIVER_NOT_EXPORTED);
                        }
                        else {
                            context.registerReceiver(bindPhoneReceiver, bindPhoneIntentFilter);
                        }
                        
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                //call bind phone

                QcoinUtil.bindPhoneNunmber((Activity) context, CookieUtils.getNickname(), phone1, phone2, "mg_is_caller",
                        "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
            }
        }
    }

    /**
     * Does nothing when no listener is set; otherwise it posts, so onResult runs on the handler's
     * thread even when called from the receiver.
     */
    private void notifyListenerResult(final JSONObject result) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }

    private boolean hasFlag(int flag) {
        return LoginModuleUtils.hasFlag(guideFlag, flag);
    }

    /**
     * With no listener, the bind-phone branch is allowed by default.
     */
    private boolean canContinue() {
        if (listener != null) {
            return listener.canProceed();
        }
        return true;
    }

}
