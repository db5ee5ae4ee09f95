package com.qihoo.gamecenter.sdk.login.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.HostBridge;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentHandler;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.core.qq.QQLoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RandomAccountLoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RealNameRegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.login.task.LogOutTask;
import com.qihoo.gamecenter.sdk.login.task.LoginTask;
import com.qihoo.http.AuthClient;

/**
 * 登录类型的调度类: SocialDispatcher hands it every function code with bit 0x100 (and
 * RealNameRegisterUtils the anti-addiction query 2052), as DispatcherPay serves the 0x400 codes.
 * startOutSDK opens the login module screens in the container activity; execute2 runs the
 * codes that need no screen of their own.
 */
public class PluginDispatcher implements HostBridge {

    private static final String TAG = "PluginDispatcher";

    /**
     * The login a third-party (WeChat/QQ) authorization interrupted, so PluggingHostProxy can
     * resume it (257 with sf_login_type) once the authorization answers.
     */
    public static IDispatcherCallback pendingCallback;
    public static Intent pendingIntent;

    @Override
    public void startOutSDK(ActivityContainer container, int functionCode, Intent intent) {
        SdkLogger.logDebug(TAG, "startOutSDK() called, functionCode is ", functionCode);
        IntentRunner launcher;
        switch (functionCode) {
            case 257:
            case 258:
                // A WeChat/QQ authorization started from this screen comes back to this login.
                pendingIntent = intent;
                pendingCallback = CallbackRegistry.get(intent.getLongExtra("callback_id", 0L));
                launcher = new LoginLayer();
                break;
            case 259:
                launcher = new RegisterLayer();
                break;
            case 260:
                launcher = new RealNameRegisterLayer();
                break;
            case 263:
                launcher = new WebViewLayer();
                break;
            case 269:
                launcher = new RandomAccountLoginLayer();
                break;
            case 271:
                launcher = new QQLoginHelper.QQLoginLayer();
                break;
            default:
                launcher = null;
                break;
        }
        if (launcher != null) {
            launcher.run(container, intent);
        } else {
            SdkLogger.logWarn(TAG, "Unrecognized function code: ", functionCode);
            ((Activity) container).finish();
        }
    }

    @Override
    public void execute2(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        dispatch(context, functionCode, intent, callback);
    }

    /**
     * 257/258 log in (silently with autologin_noui, else through the login screen), 265 logs
     * out, 2052 asks the anti-addiction state.
     */
    public void dispatch(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        SdkLogger.logDebug(TAG, "execute() called, functionCode is ", functionCode);
        IntentHandler handler = null;
        switch (functionCode) {
            case 257:
            case 258:
                handler = new LoginTask();
                break;
            case 265:
                handler = new LogOutTask(context);
                break;
            case 2052:
                AuthClient.checkAuthenticationFromIntent(intent, callback);
                break;
            default:
                SdkLogger.logWarn(TAG, "Unrecognized execute function code: ", functionCode);
                break;
        }
        if (handler != null) {
            handler.handle(context, intent, callback);
        }
    }
}
