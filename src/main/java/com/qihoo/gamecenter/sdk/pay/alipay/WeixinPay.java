/*
 * Places a payment order and then starts the payment along the route named in the server's reply.
 * startPay first checks that the com.tencent.mm package is installed and shows a loading dialog.
 * It then runs a RecordQueryTask against the order URL, and its callback turns the JSON reply into
 * a PayCallback result. When the reply is good, it hands the paydata string to invokeWeixinPay,
 * which picks a route from channel_type: the HPlugin call, a web page in the container activity,
 * or a WeChat OpenSDK PayReq. startPay sets activity and payListener, so it must run before
 * invokeWeixinPay is used directly.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.common.ThrottledClickListener;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.login.session2.LoginModuleUtils;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeixinPay {

	private static final String LOG_TAG = "QiHooPayWeixin";
	/**
	 * Set by startPay and used later by invokeWeixinPay and payWithHeepay, so it is null until
	 * startPay has run.
	 */
	private Activity activity;
	
	public static final String HEEPAY_WEIXIN_TYPE = "HEEPAY_WEIXIN";
	private static final String HEEPAY_WEIXIN_WAP_TYPE = "HEEPAY_WEIXIN_WAP";//添加微信支付类型

	private static final String IPAY_WEIXIN_WAP_CHANNEL = "IPAY_WEIXIN_WAP";//添加Ipay支付类型
	private static final String CIB_WEIXIN_WAP_CHANNEL = "CIB_WEIXIN_WAP";//添加CIB兴业银行支付类型
	private static final String FAC_WEIXIN_WAP_TYPE = "FAC_WEIXIN_WAP";


	/** 微信sdk支付接口类型 */
	private static final String WEIXIN_SDK_CHANNEL = "WEIXIN_SDK";
	
	private static final String SANDBOX_ALIPAY_ACTION = "com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY";
	
	private static final int ERROR_CODE_400 = 400;
	private static final int ERROR_CODE_4009909 = 4009909;
	
	private static final int ERROR_CODE_4010201 = 4010201;// token无效
	private static final int ERROR_CODE_4010202 = 4010202;// token无效
	
	private static final int ERROR_CODE_4009911 = 4009911;// QT无效
	private static final int ERROR_CODE_4009912 = 4009912;// QT无效
	private static final int ERROR_CODE_4009913 = 4009913;// QT无效
	private static final int ERROR_CODE_4009914 = 4009914;// QT无效

	
	boolean orderSubmitted = false;
	
	private OrderComparator.PayCallback payListener;

	/**
	 * Holds the last paydata string that passed the success check in startPay.
	 */
	String  payData;
	/**
	 * Overwritten by each order reply, even an unsuccessful one, and copied into the APayContainer
	 * static order ids by invokeWeixinPay.
	 */
	String orderId = null;
	//判断应用是否已安装
    private boolean isPackageInstalled(Context context, String pkgName) {
        // getPackageInfo throws NameNotFoundException when the package is missing or cannot be
        // seen, and this method maps that to false.
        final PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    
    /**
	 * 下单并调用微信支付
	 * @param activity
	 * @param orderUrl 下单地址
	 */
	public void startPay(Activity activity,String orderUrl, OrderComparator.PayCallback  callback) {
		// The callback and activity are stored before the install check, so the failure reported
		// just below already goes through the new listener.
		this.payListener = callback;
		this.activity = activity;

		boolean installed = isPackageInstalled(activity, "com.tencent.mm");
        if (!installed){
        	payListener.onPayFailure(OrderComparator.PayCode.FAILURE, "", "未安装微信客户端");
     		Log.e("weixin", "判断微信或支付宝是否存在失败。也许你的android targetSdk>=31,所以请检查是否在AndroidManifest.xml中配置了<queries>节点");
     		return;
        }
        
		// Only the host of the order URL is logged, not the full URL.
		SdkLogger.logDebug("jw","orderurl host:"+PayHelper.extractHost(orderUrl));
		  ThrottledClickListener.report(activity, true, "order_weixin_start", false,  false, null) ;
          // The dialog shown here is dismissed as the first step of the response callback, so
          // every result path below closes it.
          LoadingDialogManager.INSTANCE.show(activity, StringResources.getString(StringResources.StringKey.pay_on_going));     
        RecordQueryTask recordapp = new RecordQueryTask(activity,new CancelableCallback(){
							@Override
							public void onResponse(int errCode, String errMsg, JSONObject json) {
								// Dismissing before any branch means a failure deeper in the
								// branches still leaves the dialog closed.
								LoadingDialogManager.INSTANCE.dismiss();
								SdkLogger.logDebug("jw","json:"+json);
								// A non-zero errCode from the task is treated as a local error,
								// and the JSON body is not looked at.
								if (errCode != 0) {
									payListener.onPayFailure(OrderComparator.PayCode.LOCERROR, "", errMsg);										
								    StatReporter.reportEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.buildReasonParams(errMsg));
							    	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, errMsg);
								}else{
								if (json != null) {
									SdkLogger.logDebug(LOG_TAG, "下单请求结果：" + json.toString());
										String s=json.toString();
								// The branch is chosen by substring search on the serialized JSON,
								// and this test runs first. A body such as
								// {"error_code":5,"paydata":""} therefore takes this branch,
								// because "code" also matches inside "error_code".
								if(s.indexOf("paydata")>=0&&s.indexOf("code")>=0){//普通
									String code = json.optString("code");
									String payDataStr = json.optString("paydata");
									// orderId is stored before the success check, so later routing
									// in invokeWeixinPay sees the id from the latest response.
									orderId = json.optString("order_id");								
									// Success needs code "S" and a non-empty paydata. Any other
									// mix is reported as ORDER_FAILURE when order_id is empty, or
									// as FAILURE carrying the paydata text when it is present.
									if ("S".equals(code) && !TextUtils.isEmpty(payDataStr)) {
										SdkLogger.logDebug(LOG_TAG, "下单成功：准备调用微信支付");
										payData = payDataStr;
										invokeWeixinPay(payDataStr);
										ThrottledClickListener.report(activity, true, "order_weixin_end_succ", true,  true, null);
									}else {
										SdkLogger.logDebug(LOG_TAG, "下单失败：orderId=" + orderId+"，paydata="+payDataStr);
										StatReporter.reportEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.buildReasonParams(payDataStr));
										payListener.onPayFailure(TextUtils.isEmpty(orderId) ? OrderComparator.PayCode.ORDER_FAILURE : OrderComparator.PayCode.FAILURE,
												"",
												TextUtils.isEmpty(orderId) ? StringResources.getString(StringResources.StringKey.order_num_achieve_fail) : payDataStr);
										ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, "订单格式有错");
									}
							}else if(s.indexOf("error_code")>=0){				  //错误
								// A missing or non-numeric error_code gives Integer.MAX_VALUE,
								// which falls to the default case of the switch below.
								int errCode2 = json.optInt("error_code", Integer.MAX_VALUE);     //如果没有错误码返回 Integer.MAX_VALUE
								String errMsg2 = json.optString("error");
								// An error_code of 0 with an order_id is reported through
								// onPayFailure with PayCode.SUCCESS and that order id, and the
								// payment is not started.
								if (errCode2 == 0) {
									orderId = json.optString("order_id");//成功
									if (!TextUtils.isEmpty(orderId)) {
										SdkLogger.logDebug(LOG_TAG, "下单成功：不必调用");
										payListener.onPayFailure(OrderComparator.PayCode.SUCCESS, orderId, "");
										ThrottledClickListener.report(activity, true, "order_weixin_end_succ", true,  true, "登录失效");
									}else {
										SdkLogger.logDebug(LOG_TAG, "下单失败：errCode=0，orderId=" + orderId+"errMsg："+errMsg2);
										StatReporter.reportEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.buildReasonParams(errCode2+":"+errMsg2));										
										// In this branch orderId is already known to be empty, so
										// the ternaries pick ORDER_FAILURE and the
										// order_num_achieve_fail message.
										payListener.onPayFailure(TextUtils.isEmpty(orderId) ? OrderComparator.PayCode.ORDER_FAILURE : OrderComparator.PayCode.FAILURE,
												"",
												TextUtils.isEmpty(orderId) ? StringResources.getString(StringResources.StringKey.order_num_achieve_fail) : errMsg2);
										ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, errMsg2);
									}									
								}else{
									SdkLogger.logDebug(LOG_TAG, "下单失败");
									StatReporter.reportEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.buildReasonParams(errCode2+":"+errMsg2));
									// The reply codes group into ORDER_FAILURE for 400 and
									// 4009909, TOKEN_INVALID for 4010201 and 4010202, and
									// QT_INVALID for 4009911 to 4009914. Every other code becomes
									// ORDER_FAILURE with the server's error text.
									switch (errCode2) {
									case ERROR_CODE_400:
									case ERROR_CODE_4009909:
										payListener.onPayFailure(OrderComparator.PayCode.ORDER_FAILURE, "", json.optString("error"));
								    	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, json.optString("error"));
										break;
									case ERROR_CODE_4010201:
									case ERROR_CODE_4010202:
										payListener.onPayFailure(OrderComparator.PayCode.TOKEN_INVALID, "","登录已失效,请重新登录");
							        	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, "登录失效");
										break;
									case ERROR_CODE_4009911:
									case ERROR_CODE_4009912:
									case ERROR_CODE_4009914:
									case ERROR_CODE_4009913:
										payListener.onPayFailure(OrderComparator.PayCode.QT_INVALID, "", "登录已失效,请重新登录");
							        	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, "登录失效");
										break;
									default:
										payListener.onPayFailure(OrderComparator.PayCode.ORDER_FAILURE, "", errMsg2);
								    	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, errMsg2);
										break;
									}
								  }
								}else{
									// The reply has neither the paydata/code keys nor error_code,
									// so it is reported with an empty message.
									payListener.onPayFailure(OrderComparator.PayCode.ORDER_FAILURE, "", "");
									ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, "未知错误");
								}
								}else {
									SdkLogger.logDebug(LOG_TAG, "下单失败");
									StatReporter.reportEvent(activity, "360sdk_pay_wxpay_fail", StatReporter.buildReasonParams(""));
									payListener.onPayFailure(OrderComparator.PayCode.ORDER_FAILURE, "", "");
							    	ThrottledClickListener.report(activity, true, "order_weixin_end_fail", true,  false, "未知错误");
								  }
								}
							}
						});
		
		// The order URL is the only argument to the task, which runs on the shared DeviceUtils
		// thread pool.
		recordapp.executeOnExecutor(DeviceUtils.threadPool, orderUrl);
	}
         
	/**
	 *调用微信支付，发起支付操作
	 */	
	public void invokeWeixinPay(final String orderInfo) {
		SdkLogger.logDebug(LOG_TAG, "调用微信支付接口+orderInfo:" + orderInfo);
		ThrottledClickListener.report(activity, true, "pay_weixin_start", false,  false, null) ;
		String bank_trade_code= "";
		String inner_trade_code= "";
		String channel_type= "";
		String now_params = "";
		String url ="";
		String angent_id ="";
		// Every field starts as an empty string, so any value that fails to parse stays empty
		// instead of null.
		String appId="",partnerId="",prepayId="",packageValue="",sign="",nonceStr="",timeStamp="";
		try {
			JSONObject jObject = new JSONObject(orderInfo);
			bank_trade_code = jObject.optString("bank_trade_code");
			inner_trade_code = jObject.optString("inner_trade_code");
			channel_type = jObject.optString("channel_type");
			url = jObject.optString("url");
			angent_id = jObject.optString("angent_id");
			now_params = jObject.optString("now_params");
			SdkLogger.logDebug(LOG_TAG,"000 = "+now_params);
			// An empty or malformed now_params throws here. Fields read before this line keep
			// their values and the appid/sign fields stay empty, so the routing below still works
			// on channel_type and url.
			JSONObject nowJson = new JSONObject(now_params);
			partnerId = nowJson.optString("partnerid");
			prepayId = nowJson.optString("prepayid");
			packageValue = nowJson.optString("package");
			nonceStr = nowJson.optString("noncestr");
			timeStamp = nowJson.optString("timestamp");
			sign= nowJson.optString("sign");	
			appId = nowJson.optString("appid");
		}catch(Exception e){
			SdkLogger.logError(LOG_TAG, e.toString());
		}
		
        // If channel_type is present but matches none of the six known values, nothing is started
        // and no callback is made.
        if(!TextUtils.isEmpty(channel_type)) {
        	if (channel_type.equals(HEEPAY_WEIXIN_TYPE)) {
        		// An empty angent_id is replaced by a fixed default before the plugin call.
        		if (TextUtils.isEmpty(angent_id)) {
					angent_id = "YOUR_HEEPAY_AGENT_ID";
				}
        		payWithHeepay(bank_trade_code, inner_trade_code, angent_id);
        		// The order id is stored only after HPlugin.pay has been called.
        		APayContainer.weixinHeepayOrderId = orderId;
        	}
        	//微信H5支付
        	else if(channel_type.equals(HEEPAY_WEIXIN_WAP_TYPE)) {
        		// Each web route sets the weixin_wap_pay preference and the shared
        		// weixinWapOrderId before opening the page. With an empty url they are still set,
        		// but no page opens.
        		PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
        		APayContainer.weixinWapOrderId = orderId;
        		if (!TextUtils.isEmpty(url)) {
        			// The page orientation follows the activity's current configuration, so
        			// landscape is passed only when the activity is in landscape right now.
        			openWapPayPage(activity, Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation, url);
				}
        	}
        	else if(channel_type.equals(IPAY_WEIXIN_WAP_CHANNEL)) {
        		PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
        		APayContainer.weixinWapOrderId = orderId;
        		if (!TextUtils.isEmpty(url)) {
        			openWapPayPage(activity, Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation, url);
				}
        	}
        	else if(channel_type.equals(CIB_WEIXIN_WAP_CHANNEL)) {
        		PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
        		APayContainer.weixinWapOrderId = orderId;
        		if (!TextUtils.isEmpty(url)) {
        			openWapPayPage(activity, Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation, url);
				}
        	}
        	else if(channel_type.equals(FAC_WEIXIN_WAP_TYPE)) {
        		PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
        		APayContainer.weixinWapOrderId = orderId;
        		if (!TextUtils.isEmpty(url)) {
        			openWapPayPage(activity, Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation, url);
				}
        	}
        	else if(channel_type.equals(WEIXIN_SDK_CHANNEL)) {
        		// The SDK route also sets the weixin_wap_pay flag and weixinWapOrderId, like the
        		// web routes.
        		PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
        		APayContainer.weixinWapOrderId = orderId;
				//微信支付调起
				final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, appId);
				PayReq req = new PayReq();
				req.appId = appId;
				req.partnerId = partnerId;
				req.prepayId = prepayId;
				req.packageValue = packageValue;
				req.nonceStr = nonceStr;
				req.timeStamp = timeStamp;
				req.sign = sign;

				// The boolean returned by sendReq is ignored, so a refused request gives no
				// callback from this class.
				msgApi.sendReq(req);
        	}
        }else {
        	// With no channel_type, for example when orderInfo itself was not valid JSON, the code
        	// falls back to the web route and depends only on url.
        	PrefsHelper.putBoolean(activity, "weixin_wap_pay", true);
    		APayContainer.weixinWapOrderId = orderId;
    		if (!TextUtils.isEmpty(url)) {
    			openWapPayPage(activity, Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation, url);
			}
		}
	}
	/**
	 * 打开微信H5支付页面
	 * @param isLandscape 是否横屏
	 * @param url 支付页面地址
	 */
	public static void openWapPayPage(Activity activity, boolean isLandscape, String url) {
		// The keyboard is hidden before the network check, so it is hidden even when no page is
		// opened.
		LoginModuleUtils.hideKeyboardWithFlagTwo(activity);
		// With no network, only a toast is shown and the caller is not notified.
		if (!LoginModuleUtils.isNetworkReachable(activity)) {
			ToastHelper.showShortToast(activity,
					StringResources.getString(StringResources.StringKey.network_not_connected));
			return;
		}

		try {
			// The container activity is resolved by name at run time. If the class is absent, the
			// exception is logged and no page or callback follows.
			Class<?> clazz = Class.forName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");
			Intent intent = new Intent();
			intent.putExtra("function_code", 263);
			intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");// 标题
			intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);// 链接
			intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
			intent.putExtra("screen_orientation",isLandscape);
			intent.putExtra("is_in_sdk_call", true);
			// The explicit component uses the host app's own package, so the activity must be
			// declared in that app.
			intent.setClassName(activity.getPackageName(), clazz.getName());
			activity.startActivity(intent);
		} catch (Exception ex) {
			SdkLogger.logError(LOG_TAG, "", ex);
		}
	}
	/**
	 * 通过Heepay插件发起支付
	 * @param bank_trade_code
	 * @param inner_trade_code
	 * @param angent_id
	 */
	private void payWithHeepay(String bank_trade_code,String inner_trade_code,String angent_id){
		String token_id = bank_trade_code;
		String agent_bill_id = inner_trade_code;// 订单号
		// The plugin gets one comma-joined string. For example, bank_trade_code "T1", angent_id
		// "A9" and inner_trade_code "B7" give "T1,A9,B7,30".
		token_id = token_id + ","+angent_id+"," +agent_bill_id+",30";
		HPlugin.pay(activity, token_id);
	}
     
	public boolean isBackKey(int keyCode, KeyEvent event)
	{
		// Only KEYCODE_BACK returns true, and the event argument is not used.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			return true;
		}
		return false;
	}
}
