/*
 * Static helpers for the pay screens. The per-qid flag methods pass straight through to
 * PayPreferences. The other helpers check amounts, intent extras and host toggles, and show a
 * quit-or-relogin dialog that reports the pay result through the Activity's ActivityCallback
 * before finishing it. A coupon query either opens the pay activity with the first coupon applied
 * or hands the empty list to a callback.
 */
package com.qihoo.gamecenter.sdk.pay.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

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

public class PayUtilsHelper
{
  public static final void saveAliPayDaiKouChecked(Context context, String qid, boolean checked)
  {
    PayPreferences.saveAliPayDaiKouChecked(context, qid, checked);
  }

  public static final void saveAliPayDaiKouFirstChecked(Context context, String qid, boolean checked)
  {
    PayPreferences.saveAliPayDaiKouFirstChecked(context, qid, checked);
  }

  public static final boolean isAliPayDaiKouChecked(Context context, String qid)
  {
    return PayPreferences.isAliPayDaiKouChecked(context, qid);
  }

  public static final boolean isAliPayDaiKouFirstChecked(Context context, String qid)
  {
    return PayPreferences.isAliPayDaiKouFirstChecked(context, qid);
  }


  public static boolean isInvalidAmount(long amount)
  {
    // Valid amounts are non-negative multiples of 100: 300 and 0 pass, while 250 and -100 are
    // invalid.
    return (amount < 0L) || (amount % 100L != 0L);
  }

  /** True for a pay amount (fen, as text) that is 0 or missing. */
  public static boolean isZeroAmount(String amount)
  {
    return DeviceUtils.parseAmount(amount) == 0L;
  }

  /** The after-pay ad is not shown in the single-publisher (dudai) build. */
  public static boolean isPayAdEnabled(Intent intent)
  {
    // A null intent disables the ad as well.
    return intent != null && !QhSdkToggle.getInstance().isDudai();
  }

  public static final boolean hasUserIdExtra(Intent intent)
  {
    // Needs both the key present and a non-empty value; a key holding an empty string gives false.
    boolean hasKey = PayHelper.hasExtraKey(intent, "qihoo_user_id");
    String qid = intent.getStringExtra("qihoo_user_id");
    SdkLogger.logDebug("jw", "qid:" + qid + "," + hasKey);
    if (!hasKey)
      return false;
    return !TextUtils.isEmpty(qid);
  }

  public static final boolean isAlipayInstalled(Context context)
  {
    return PayHelper.isPackageInstalled(context, "com.eg.android.AlipayGphone");
  }
  
  public static final boolean isOfflineModeBlocked(Intent intent)
  {
	// Blocks only when the host toggle for isOfflineMode is on and the intent carries no usable
	// qihoo_user_id; with a user id the pay flow continues.
	if (QhSdkToggle.getInstance().isDanjiInHost("isOfflineMode") && !hasUserIdExtra(intent)) {
      return true;
    }

    return false;
  }

  public static final void showQuitOrReloginDialog(final Activity activity, boolean isQuit, final int resultCode, final boolean isCallback)
  {
    String message = isQuit ? "您确定退出支付吗？" : "登录已失效,请重新登录";
    String buttonText = isQuit ? "退出" : "确定";
    final PayDialog dialog = new PayDialog(activity);
    dialog.initialize(0);

    // The Activity must implement ActivityCallback, since every button path casts it. The quit
    // variant always calls back; the relogin variant does so only when isCallback is set.
    if(isQuit) {
    	// Quit asks for confirmation: the left button reports resultCode and closes the activity,
    	// and the right button only dismisses the dialog so payment continues.
    	dialog.setLeftButton(buttonText, new View.OnClickListener() {

    		public void onClick(View v)
    		{
    			 ((ActivityCallback)activity).execCallback(
                         PayHelper.getPayResultMessage(resultCode));
    			activity.finish();
    		}
    	}, 	-1073741720, -1073741719);
    	
    	dialog.setRightButton("继续支付", new View.OnClickListener() {
    		public void onClick(View v)
    		{
    			dialog.dismiss();
    		}
    	}, -1073741718, -1073741717);
    }else {
    	dialog.setRightButton(buttonText, new View.OnClickListener() {
    		public void onClick(View v)
    		{
    			ActivityCallback callback = (ActivityCallback)activity;
    			if(isCallback) {
    				callback.execCallback(PayHelper.getPayResultMessage(resultCode));
    			} 
    			activity.finish();
    		}
    	}, -1073741610, -1073741608);
    }

    // Back and outside touches cannot close the dialog, so the user has to pick a button.
    dialog.setCancelable(false);
    dialog.setCanceledOnTouchOutside(false);

    // The dialog width is 300dp converted to pixels for this screen, and the height wraps the
    // message.
    dialog.setContentViewSized(dialog.createTextView(message, Gravity.CENTER), 
    		DeviceUtils.dpToPx(activity, 300.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

    dialog.setBackgroundRes(-1073741636);
    dialog.applyMinSize(false);
    dialog.show();
    // If the dialog could not be shown, the result is delivered anyway, regardless of
    // isCallback, so the caller is never left waiting.
    if (dialog.isShowFailed()) {
      ((ActivityCallback)activity).execCallback(
    		  PayHelper.getPayResultMessage(resultCode));
      if ((activity != null) && (!activity.isFinishing())) {
        activity.finish();
      }
      DispatcherPay.getAppContext();
    }
  }

  public static void loadCouponsThenPay(
    final Activity activity, final Intent intent, final APayContainer.CouponListCallback callback)
  {
    // The query sends the current qid and access token followed by the fixed arguments "1", "1"
    // and "0", and runs on DeviceUtils.threadPool.
    new QueryCouponTask(activity, new HttpAsyncTask.ResultCallback<QueryCouponTask.CouponResult>()
    {
      @Override
      public void onResponse(int localErrCode, String localErrMsg, QueryCouponTask.CouponResult httpResp) {
       
    	//每次查完券都允许接着支付
        ArrayList<PayType> coupons = new ArrayList<PayType>();
        // A null response is treated as no coupons, so the callback still receives an empty list.
        if (httpResp != null) {
          coupons = httpResp.getCoupons();
        }
        
        if (coupons.size() >= 1 ){    
      	  //支付不取消第一张券付款
      	  LoadingDialogManager.INSTANCE.dismiss();
     
           // Only the first coupon is used; its code, money and minimum money go into the intent
           // passed to the pay activity.
           String couponId = coupons.get(0).getCode();
           String couponAmount = coupons.get(0).getMoney();
           String couponLimit = coupons.get(0).getMinMoney();
           
           intent.putExtra("coupon_id", couponId);
           intent.putExtra("coupon_amount", couponAmount);
           intent.putExtra("coupon_limit", couponLimit);

           // pay_amount copies amount, or is set to an empty string when amount is missing, so the
           // extra is always present.
           String amount = intent.getStringExtra("amount");
           if (!TextUtils.isEmpty(amount)) {
               intent.putExtra("pay_amount", amount);
           } else {
               intent.putExtra("pay_amount", "");
           }
           // function_code is copied into pay_type_flag, defaulting to 0 when absent.
           intent.putExtra("pay_type_flag", intent.getIntExtra("function_code", 0));
           // In this branch the callback is not called; the pay activity takes over and the
           // show-coupon event is reported.
           PayHelper.startPayActivity(activity, intent);
           StatReporter.reportEvent(activity, "360sdk_pay_show_coupon");  
        }else{
      	  callback.onCouponsLoaded(coupons);
        }        
      }
    }).executeOnExecutor(DeviceUtils.threadPool, new String[] { CurrentUser.getQid(), 
      CurrentUser.getAccessToken(), "1", "1", "0" });
  }

}
