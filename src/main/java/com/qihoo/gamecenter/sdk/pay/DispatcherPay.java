/*
 * Entry point the host uses to run pay-plugin features. execute2 serves function codes that need
 * no screen: it checks resources, checks login state, lets the anti-addiction query claim the
 * call, then runs the WeChat handler for 2070 or an authentication check for 2052. startOutSDK
 * runs inside a container Activity: it checks resources, finishes duplicate launches, checks login
 * state, sets orientation, then picks an IntentRunner by function code and runs it on the
 * container. The static fields hold the last launch and are shared by all calls; getAppContext
 * clears the remembered Activity.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BuildConfig;
import com.qihoo.gamecenter.sdk.common.HostBridge;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentRunner;
import com.qihoo.gamecenter.sdk.common.LoginDasReporter.IntentHandler;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceChecker;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.EmulatorUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.login.session2.CookieUtils;
import com.qihoo.gamecenter.sdk.login.session2.RealNameRegisterUtils;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RealNameRegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.RegisterLayer;
import com.qihoo.gamecenter.sdk.login.plugin.modules.WebViewLayer;
import com.qihoo.gamecenter.sdk.pay.card.BoundCard;
import com.qihoo.gamecenter.sdk.pay.modules.AccountSettingControl;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.view2.CouponLayer;
import com.qihoo.gamecenter.sdk.pay.view2.MoneyLayer;
import com.qihoo.gamecenter.sdk.pay.view2.QihooCouponRuleLayer;
import com.qihoo.gamecenter.sdk.pay.view2.QihooSetPayPwdLayer;
import com.qihoo.gamecenter.sdk.pay.view2.QihooWalletLayer;
import com.qihoo.gamecenter.sdk.pay.view2.SelectCouponLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinDetailLayer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLayer;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.launcher.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.MemoryClearLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.SysMessageLauncher;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinIntentHandler;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibolayer.BindSinaWeiboLayer;
import com.qihoo.http.AuthClient;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.lang.ref.WeakReference;

/**
 * 支付类型的Activity调度类
 * 负责插件中显示UI界面
 */

public class DispatcherPay implements HostBridge{
    /**
     * Together with lastOrientation and activityRef, this records the last launch that startOutSDK
     * let through; it is used only for the duplicate check.
     */
    private static int lastFunctionCode = 0;
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private static final String TAG = "DispatcherPay";
    /**
     * Holding the Activity weakly lets it be garbage collected, so a stale reference reads back as
     * null.
     */
    private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    /**
     * 暴露给母体调用插件
     */
    @Override
    public void execute2(Context context , int functionCode , Intent intent , IDispatcherCallback callback){//调用插件功能
        SdkLogger.logDebug(TAG, "execute() called, functionCode is ", functionCode);
        // When resources are not ready the callback is never invoked.
        if (!ResourceChecker.isReady(context))//检测插件资源是否准备好
			return;

        String error = null;//调用插件是否发生了错误，如果是错误，这个变量就不为空
        IntentHandler handler = null;//处理Intent的工具类

        // A missing intent counts as a call from outside the SDK, so it goes through the login
        // gate.
        boolean isInSDKCall = intent != null && intent.getBooleanExtra("is_in_sdk_call", false);

        //非SDK内部调用 && 没有豁免 && 没有使用cookie登录
        if (!isInSDKCall && !DeviceUtils.isLoginExempt(functionCode) && !CookieUtils.isAutoLogin()) {
        	// Order of checks: if isPhoneBindRequired() is false the error is that login was not
        	// called; otherwise an empty cookie gives the no-login-state error. When both pass,
        	// error stays null and execution continues.
        	if (!CurrentUser.isPhoneBindRequired()) {
        		error = String.format(BuildConfig.ERROR_FORMAT, "尚未调用登录接口");
        	} else if (TextUtils.isEmpty(CookieUtils.getCookie())) {
        		error = String.format(BuildConfig.ERROR_FORMAT, "SDK无登录状态QT");
        	}
        	
        	if (!TextUtils.isEmpty(error)) {
				// With a null callback the error is dropped and the call simply ends.
				if (callback != null) {
					callback.onFinished(error);//回调错误信息
				}
				return;
			}
        }

        //交给防沉迷插件处理
	    SdkLogger.logDebug("main_query_antandition", "Login execute："+functionCode);
        // True means the anti-addiction dispatch took the call, so the switch below never runs.
        boolean isFill = RealNameRegisterUtils.dispatchAntiAddictionQuery(context, functionCode, intent, callback);
		if (isFill) {//已由防沉迷插件处理就返回
			SdkLogger.logDebug("main_query_antandition", "Login 使用的是防沉迷插件："+functionCode);
        	return;
        }

	    // Only 2070 sets a handler; 2052 finishes inline, and any other code is logged and does
	    // nothing.
	    switch (functionCode) {//获取中个功能对应的intent handler处理工具类对象
	        case 2070:
		        handler = new WeixinIntentHandler();
		        break;
	        case 2052:
				AuthClient.checkAuthenticationFromIntent(intent, callback);
				SdkLogger.logDebug("654okhttp","防沉迷（母体-2）：【替换接口，看函数返回值是否一致】");
				break;
	        default:
	            SdkLogger.logWarn(TAG, "Unrecognized execute function code: ", functionCode);
	            break;
		}
		if(handler != null) handler.handle(context , intent, callback);//最后如果还有intent handler，开始执行功能函数
	}

    /**
     * 暴露给母体调用插件
     */
	@Override
	public void startOutSDK(ActivityContainer ctn, int functionCode, Intent taskIntent) {//开始进一步的函数调用

        SdkLogger.logDebug(TAG, "startOutSDK() called, functionCode is ", functionCode);

        // Assumes the container is an Activity, and later also an ActivityCallback; any other type
        // throws ClassCastException here.
        final Activity activity = (Activity)ctn;//允许Activity转型
        if (!ResourceChecker.isReady((Context)ctn)) {//检查插件资源是否准备
            activity.finish();//如果资源没有准备，就结束当前Activity
            return;
        }

	    if(functionCode == 0){// 检测函数code，如果是零就结束
		    SdkLogger.logDebug("DispatcherPay","unknown function code finish!");
		    if(activity != null){
			    activity.finish();
			    return;
		    }

	    }
        // Duplicate-launch guard: if code 1025 was last launched, that Activity is still alive and
        // not finishing, the orientation is the same and this is not a restore from saved state,
        // the new container finishes at once. A rotation or a restore lets it through.
        synchronized (activityRef) {//以下语句是关于Activity多次启动的优化
        	boolean hasSavedInstanceState = taskIntent.getBooleanExtra("has_saved_instance_state", false);
        	int curOrientation = activity.getResources().getConfiguration().orientation;
        	Activity lastActivity = activityRef.get();
			if (lastFunctionCode == functionCode &&
					lastActivity != null && !lastActivity.isFinishing() &&
					lastOrientation == curOrientation && !hasSavedInstanceState) {
				activity.finish();
				return;
			}

			// The record changes only when a launch passes the guard, so finished duplicates never
			// overwrite it.
			lastFunctionCode = functionCode;
			activityRef = new WeakReference<Activity>(activity);
			lastOrientation = curOrientation;
        }
        
        String error = null;
        boolean isInSDKCall = taskIntent.getBooleanExtra("is_in_sdk_call", false);
        IntentRunner launcher = null;
        
		// Same login gate as execute2, except that the exemption comes from
		// QhSdkToggle.isDanjiInHost instead of cookie auto-login.
		if (!isInSDKCall && !DeviceUtils.isLoginExempt(functionCode) 
				&& !QhSdkToggle.getInstance().isDanjiInHost("DispatcherPay startOutSDK")) {
        	if (!CurrentUser.isPhoneBindRequired()) {
        		error = String.format(BuildConfig.ERROR_FORMAT, "尚未调用登录接口");
        	} else if (TextUtils.isEmpty(CookieUtils.getCookie())) {
        		error = String.format(BuildConfig.ERROR_FORMAT, "SDK无登录状态QT");
        	}
        	
        	if (!TextUtils.isEmpty(error)) {
				((ActivityCallback) ctn).execCallback(error);
				activity.finish();
				return;
			}
        }

	    // 设置屏幕方向
        boolean isLandScap = taskIntent.getBooleanExtra("screen_orientation", true);
        DeviceUtils.setLandscapeOrientation(isLandScap, activity);//设置屏幕方向
		DeviceUtils.printDeviceInfo(activity);
		SdkLogger.logDebug("jw", "isLandScap:" + isLandScap);

	    switch (functionCode) {//选择intent处理器
	        case 257:
	        case 258:
		        // The extras are put into the intent before run, so BoundCard reads them from the
		        // same intent.
		        taskIntent.putExtra("show_autologin_switch", true);
                taskIntent.putExtra("hide_guide", true);
	            launcher = new BoundCard();
	            break;
	        case 259:
	            launcher = new RegisterLayer();
	            break;
            case 260://实名认证
                launcher = new RealNameRegisterLayer();
                break;
	        case 263:
	            launcher = new WebViewLayer();
	            break;
	        case 2069:
	            launcher = new ShareActivity();
	            break;
	        case 1025:
	        case 1035:
	        case 1036:
	            // QR-code payment is used when any of the four checks is true (the middle term
	            // reduces to IsHaimayunOr); for example, if only getCloudJsonPath returns true,
	            // DialogUi is chosen instead of Pay.
	            boolean isHaimayunFlag = ApkPluggingManager.runIn758Emulator();
	            boolean IsHaimayunFlag = EmulatorUtils.isEmulator();
	            String haimaYunFileName = ApkPluggingManager.getInstance().getHaiMaYunFileName();
	            boolean IsHaimayunOr = EmulatorUtils.isHaimaCloudPlay(haimaYunFileName,true);
	            boolean haiMaYunOrJsonFlag = EmulatorUtils.getCloudJsonPath(activity);//海马云或者通用云检测方法
	            if(IsHaimayunFlag || (!IsHaimayunFlag && IsHaimayunOr) || haiMaYunOrJsonFlag || isHaimayunFlag){
	            	SdkLogger.logDebug("haimayun", "母体判断运行在海马云或者通用云中，使用二维码支付方式进行支付");
	            	launcher = new com.qihoo.gamecenter.sdk.qrpay.DialogUi();
	            }else {
	            	SdkLogger.logDebug("haimayun", "母体判断不是运行在海马云或者通用云中，使用普通方式进行支付");
	                launcher = new Pay();
				}

	            break;
            case 1028:
                launcher = new AccountSettingControl();
                break;
            case 1029:
                launcher = new MoneyLayer();
                break;
            case 1030:
                launcher = new QihooWalletLayer();
                break;
            case 1031:
                launcher = new CouponLayer();
                break;
            case 1032:
                launcher = new SelectCouponLayer();
                break;
            case 1033:
                launcher = new QihooCouponRuleLayer();
                break;
            case 1034://设置支付密码
                launcher = new QihooSetPayPwdLayer();
                break;
            case 1037:
                launcher = new PayPageLauncher();
                SdkLogger.logWarn(TAG, "Unrecognized function code: ", functionCode);
                break;
            case 2071://新浪微博
		        launcher = new BindSinaWeiboLayer();
		        break;
	        case 2072:
		        launcher = new CompetitionBulletinLayer();
		        break;
	        case 2073:
		        launcher = new BulletinDetailLayer();
		        break;
	        case 2050://退出界面
		        launcher = new QuitLauncher();
		        break;
	        case 2068://一键清理APP
		        launcher = new MemoryClearLauncher();
		        break;
	        case 2049://论坛
		        launcher = new BbsLauncher();
		        break;
	        case 2057://客服
		        // Customer service reuses the forum launcher: it first clears the customer-service
		        // flag, then puts the service URL into page_url for BbsLauncher.
		        SystemMessageMgr.getInstance(activity).setCustomerService(false);
				taskIntent.putExtra("page_url", SupportConfig.getKefuUrl(activity.getApplicationContext()));
		        launcher = new BbsLauncher();
		        break;
	        case 2059://系统消息中心
				launcher = new SysMessageLauncher();
	            break;
	        // For an unknown code nothing runs and, unlike the earlier exits, the container is not
	        // finished here.
	        default:
	            launcher = null;
	            SdkLogger.logWarn(TAG, "Unrecognized function code: ", functionCode);
	            break;
		}
		// The runner receives the same taskIntent, including any extras added in the switch.
		if(launcher != null) launcher.run(ctn, taskIntent);//开始动态创建Activity
	}

    /**
     *清理插件保存的静态变量
     */
    public static void getAppContext() {
        // Only the weak reference is cleared; lastFunctionCode and lastOrientation remain, but
        // with a null Activity the duplicate guard no longer matches, so the next launch proceeds.
        if(activityRef != null){
            activityRef.clear();
        }
    }
}
