package com.qihoo.gamecenter.sdk.pay.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.config.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task2.QueryCouponTask;
import com.qihoo.gamecenter.sdk.pay.view2.APayContainer;

import java.util.ArrayList;

/**
 * Pass-throughs to PayPreferences, plus helpers for the pay dialogs and the coupon lookup.
 */
public class PayUtilsHelper
{
  public static final void saveAliPayDaiKouChecked(Context paramContext, String paramString, boolean paramBoolean)
  {
    PayPreferences.saveAliPayDaiKouChecked(paramContext, paramString, paramBoolean);
  }

  public static final void saveAliPayDaiKouFirstChecked(Context paramContext, String paramString, boolean paramBoolean)
  {
    PayPreferences.saveAliPayDaiKouFirstChecked(paramContext, paramString, paramBoolean);
  }

  public static final boolean isAliPayDaiKouChecked(Context paramContext, String paramString)
  {
    return PayPreferences.isAliPayDaiKouChecked(paramContext, paramString);
  }

  public static final boolean isAliPayDaiKouFirstChecked(Context paramContext, String paramString)
  {
    return PayPreferences.isAliPayDaiKouFirstChecked(paramContext, paramString);
  }


  public static boolean isInvalidAmount(long paramLong)
  {
    // Valid amounts are non-negative multiples of 100: 0 and 500 pass, while 250 and -100 are
    // invalid.
    return (paramLong < 0L) || (paramLong % 100L != 0L);
  }

  /** True for a pay amount (fen, as text) that is 0 or missing. */
  public static boolean isZeroAmount(String amount)
  {
    return DeviceUtils.parseAmount(amount) == 0L;
  }

  /** The after-pay ad is not shown in the single-publisher (dudai) build. */
  public static boolean isPayAdEnabled(Intent intent)
  {
    return intent != null && !QhSdkToggle.getInstance().isDudai();
  }

  public static final boolean hasUserIdExtra(Intent paramIntent)
  {
    boolean bool = PayHelper.hasExtraKey(paramIntent, "qihoo_user_id");
    String str = paramIntent.getStringExtra("qihoo_user_id");
    SdkLogger.logDebug("jw", "qid:" + str + "," + bool);
    if (!bool)
      return false;
    // The user id counts only when the extra key exists and its value is non-empty.
    return !TextUtils.isEmpty(str);
  }

  public static final boolean isAlipayInstalled(Context paramContext)
  {
    return PayHelper.isPackageInstalled(paramContext, "com.eg.android.AlipayGphone");
  }
  
  public static final boolean isOfflineModeBlocked(Intent paramIntent)
  {
	// Blocks only when offline mode is on and no user id was passed.
	if (QhSdkToggle.getInstance().isDanjiInHost("isOfflineMode") && !hasUserIdExtra(paramIntent)) {
      return true;
    }

    return false;
  }

  public static final void showQuitOrReloginDialog(final Activity paramActivity, boolean paramBoolean, final int paramInt, final boolean paramIsCallback)
  {
    String str1 = paramBoolean ? "您确定退出支付吗？" : "登录已失效,请重新登录";
    String str2 = paramBoolean ? "退出" : "确定";
    final PayDialog localPayDialog = new PayDialog(paramActivity);
    localPayDialog.initialize(0);

    // The Activity must implement ActivityCallback, since every button path casts it. The quit
    // variant always calls back; the relogin variant does so only when paramIsCallback is set.
    if(paramBoolean) {
    	localPayDialog.setLeftButton2(str2, new View.OnClickListener() {

    		public void onClick(View paramAnonymousView)
    		{
    			 ((ActivityCallback)paramActivity).execCallback(
                         PayHelper.getPayResultMessage(paramInt));
    			paramActivity.finish();
    		}
    	}, 	-1073741720, -1073741719);
    	
    	localPayDialog.setRightButton2("继续支付", new View.OnClickListener() {
    		public void onClick(View paramAnonymousView)
    		{
    			localPayDialog.dismiss();
    		}
    	}, -1073741718, -1073741717);
    }else {
    	localPayDialog.setRightButton2(str2, new View.OnClickListener() {
    		public void onClick(View paramAnonymousView)
    		{
    			ActivityCallback localActivityCallback = (ActivityCallback)paramActivity;
    			if(paramIsCallback) {
    				localActivityCallback.execCallback(PayHelper.getPayResultMessage(paramInt));
    			} 
    			paramActivity.finish();
    		}
    	}, -1073741610, -1073741608);
    }

    // Back and outside taps cannot close the dialog, so the user must choose a button that decides
    // the outcome.
    localPayDialog.setCancelable(false);
    localPayDialog.setCanceledOnTouchOutside(false);

    localPayDialog.setContentViewSized2(localPayDialog.createTextView(str1, 17), 
    		DeviceUtils.dpToPx(paramActivity, 300.0F), -2);

    localPayDialog.setBackgroundRes(-1073741636);
    localPayDialog.applyMinSize2(false);
    localPayDialog.show();
    // If the dialog could not be shown, the result is delivered anyway, regardless of
    // paramIsCallback, so the caller is never left waiting.
    if (localPayDialog.isShowFailed2()) {
      ((ActivityCallback)paramActivity).execCallback(
    		  PayHelper.getPayResultMessage(paramInt));
      if ((paramActivity != null) && (!paramActivity.isFinishing())) {
        paramActivity.finish();
      }
      DispatcherPay.getAppContext();
    }
  }

  public static void loadCouponsThenPay(
    final Activity paramActivity, final Intent paramIntent, final APayContainer.CouponListCallback paramCouponListCallback)
  {
    new QueryCouponTask(paramActivity, new HttpAsyncTask.ResultCallback<QueryCouponTask.CouponResult>()
    {
      @Override
      public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
       
    	//每次查完券都允许接着支付
        ArrayList<PayType> localArrayList = new ArrayList<PayType>();
        // A null response is treated as an empty coupon list.
        if (httpResp != null) {
          localArrayList = httpResp.getCoupons();
        }
        
        // With one or more coupons, the first is applied and the pay activity started, and the
        // callback is not invoked. Otherwise the callback receives the list, which may be empty.
        if (localArrayList.size() >= 1 ){    
      	  //支付不取消第一张券付款
      	  LoadingDialogManager.INSTANCE.dismiss();
     
           String couponId = localArrayList.get(0).getCode();
           String couponAmount = localArrayList.get(0).getMoney();
           String couponLimit = localArrayList.get(0).getMinMoney();
           
           paramIntent.putExtra("coupon_id", couponId);
           paramIntent.putExtra("coupon_amount", couponAmount);
           paramIntent.putExtra("coupon_limit", couponLimit);

           String amount = paramIntent.getStringExtra("amount");
           if (!TextUtils.isEmpty(amount)) {
               paramIntent.putExtra("pay_amount", amount);
           } else {
               // pay_amount is always set, and is empty when the intent carries no amount.
               paramIntent.putExtra("pay_amount", "");
           }
           paramIntent.putExtra("pay_type_flag", paramIntent.getIntExtra("function_code", 0));
           PayHelper.startPayActivity(paramActivity, paramIntent);
           StatReporter.reportEvent(paramActivity, "360sdk_pay_show_coupon");  
        }else{
      	  paramCouponListCallback.onCouponsLoaded(localArrayList);
        }        
      }
    }).executeOnExecutor(DeviceUtils.threadPool, new String[] { CurrentUser.getQid(), 
      CurrentUser.getAccessToken(), "1", "1", "0" });
  }

}
