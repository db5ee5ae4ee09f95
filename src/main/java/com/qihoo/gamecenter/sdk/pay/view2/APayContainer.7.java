package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import com.qihoo.gamecenter.sdk.common.DebugHelper;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.net.BaseTask;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.task2.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.pay.task2.ZfbdkStatusTask;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;
import com.qihoo.stat.QHStatDo;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base for the pay views. It starts a payment through goPay and turns each PayCode result
 * into UI and state changes. The pay button is disabled while a request is in flight.
 */
public abstract class APayContainer extends LinearLayout implements
		PayViewInitializer, View.OnClickListener, PayAmountListener {
	
	protected String TAG = "APayContainer";
	protected Activity mContainerAct;
	protected PayType2 mCurrentPayType;
	private ViewActionListener mPaysActionListener;
	private int mPayResultCode;
	private PayStatusTask.PayStatusResult mPayResult;
	private int mFunctionCode;
	private String mPayOrderId;
	protected String mCouponAmount;
	PayCardDetailInputor mPayCardDetailEditor;
	protected Intent mIntent;
	private PwdPayDialog pwdDialog;
	private BubbleTips mBubbleTips;
	
	private boolean isAliPayDaiKouChoosed;
	private boolean isAliPayDaiKouExist;
	private boolean mIsBindCreditCard = false;
	private boolean isGetOrder; // 本次是否生成过订单
	
	Runnable tmpCacheForNetError;
	private String mCachePayOrderId;
	protected CustButton mPayBtn;

	public void goPay(final String...extras) {
		if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
			LoadingDialogManager.INSTANCE.dismiss();
			ToastHelper.show(mContainerAct, "网络环境不通");
			return;
		}
		//如果isAliPayDaiKouChoosed==true，调用支付宝代扣
		String payCode = mCurrentPayType.getBankCode();
		// Stays disabled until handlePayResponse runs, which re-enables it for every code.
		mPayBtn.setEnabled(false);
		// For a recharge, an order is created once per attempt. isGetOrder is cleared on failures
		// so the next goPay creates a new one.
		if (getIsRecharge() && !isGetOrder) {
			createQCoinOrder(extras);
		}else if ("zfb".equalsIgnoreCase(payCode) && isAliPayDaiKouExist && isAliPayDaiKouChoosed
				 && PayHelper.isPackageInstalled(mContainerAct, "com.eg.android.AlipayGphone")) {
			LoadingDialogManager.INSTANCE.show(mContainerAct, StringResources.getString(StringResources.StringKey.pay_on_going));
			
			// The Alipay withholding path asks for the sign status first. goPayDelegate runs only
			// from the callback, and only when the error code is 0.
			new ZfbdkStatusTask(mContainerAct,new BaseTask.ResultCallback<ZfbdkStatusTask.SignStatusResult>() {
				
				@Override
				public void onResponse(int localErrCode, String localErrMsg,
						ZfbdkStatusTask.SignStatusResult httpResp) {
					LoadingDialogManager.INSTANCE.dismiss();
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end.");
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrCode=" + localErrCode);
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. localErrMsg=" + localErrMsg);
					SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. httpResp=" + httpResp);
					if (httpResp == null)
						return;
					if (httpResp.getErrorCode() == 0) {
						
						String mSignUri = httpResp.getSignUrl();
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignUri=" + mSignUri);
						String mSignToken = httpResp.getToken();
						// 不输出签约令牌的内容
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignToken=" + (TextUtils.isEmpty(mSignToken) ? mSignToken : "***"));
						String mSignAcountId =  httpResp.getAccountId();
						SdkLogger.logDebug(TAG, "查询用户 支付宝签约状态，end. mSignAcountId=" + mSignAcountId);
						// The sign values reach the next step as extras on the shared mIntent, not
						// as arguments.
						mIntent.putExtra("daikou_token", mSignToken);
						mIntent.putExtra("sign_url", mSignUri);
						mIntent.putExtra("daikou_acount_id", mSignAcountId);
						goPayDelegate(extras);
					}
					
				}
			}).executeOnExecutor(DeviceUtils.threadPool, CurrentUser.getQid());
			// Returns so goPayDelegate is not also called here. The async callback makes that
			// call.
			return;
			
		}
		goPayDelegate(extras);
	}

	public final void hideBubbleTips() {
		mBubbleTips.hide();
	}

	/**
	 * Maps the code to mPayResultCode: ONGOING -2, FAILURE 1, SUCCESS 0, TOKEN_INVALID 4010201,
	 * QT_INVALID 4009911. Other codes keep the previous value.
	 */
	public final void handlePayResponse(final PayCode code, final String payOrderId,
			final String failMsg) {
		String shownMsg = failMsg;
		// 密码校验成功时 failMsg 为支付密码令牌，不输出到日志
		SdkLogger.logDebug(TAG, "handlePayResponse --> Result=> ", code, " | ",
				payOrderId, " | ", PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == code ? "***" : failMsg);
		mPayBtn.setEnabled(true);
		LoadingDialogManager.INSTANCE.dismiss();
		if (PayCode.ONGOING == code) {
			mPayResultCode = -2;
		} else if (PayCode.FAILURE == code) {
			mPayResultCode = 1;
		} else if (PayCode.SUCCESS == code) {
			mPayResultCode = 0;
		} else if (PayCode.TOKEN_INVALID == code) {
			mPayResultCode = 4010201;
		} else if (PayCode.QT_INVALID == code) {
			mPayResultCode = 4009911;
		}
		// This is a separate if, not part of the chain below. LOCERROR also reaches the final
		// else, which nulls tmpCacheForNetError. The step saved earlier is posted before that, so
		// the queued runnable still runs.
		if (PayCode.LOCERROR == code) {
			isGetOrder = false;
			recoverSMSVerifyTimer();
			if (tmpCacheForNetError != null)
				post(tmpCacheForNetError);
		}
		if (PayCode.ONGOING == code) {
			// With no order id there is no order to follow up. The order flag, cached step and
			// cached id are cleared, and the method returns.
			if (TextUtils.isEmpty(payOrderId)) {
				isGetOrder = false;
				this.tmpCacheForNetError = null;
				mCachePayOrderId = "";
				showFailueDialog(failMsg, null);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
					if(mIsBindCreditCard){
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatParams.fromMessage(failMsg));
						StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatParams.fromMessage(failMsg));
						StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}
				}
				return;
			}
			showFailueDialog(failMsg, null);
		} else if (PayCode.PWD_AND_SMS_NEEDED == code) {
			// The order id is cached so the password and SMS step continues the same order.
			mCachePayOrderId = payOrderId;
			// payExtras must hold has_send_sms, smscodelen and interval. A missing or non-numeric
			// count throws NumberFormatException from Integer.valueOf. A missing flag reads as
			// false.
			boolean has_send_sms = Boolean.valueOf(code.payExtras
					.get("has_send_sms"));
			int smscodelen = Integer.valueOf(code.payExtras.get("smscodelen"));
			int interval = Integer.valueOf(code.payExtras.get("interval"));
			this.mPayCardDetailEditor.showPPKeyboard(new PayConfirmAction(
					this, code, payOrderId, failMsg, interval, has_send_sms,
					smscodelen));
		} else if (PayCode.PAY_PWD_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// Kept in tmpCacheForNetError so a later LOCERROR can post it again and reopen the
			// keyboard.
			post(this.tmpCacheForNetError = new PayKeyboardRunnable(this, code,
					payOrderId, failMsg));
		} else if (PayCode.CONFIRM_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// Goes back through goPay, so the network check runs again for the confirm step.
			goPay("do_pay_confirm");
		} else if (PayCode.VERIFY_NEEDED == code) {
			mCachePayOrderId = payOrderId;
			// 需要短信验证(快捷支付需要处理重发间隔)
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				final int smscodelen = Integer.valueOf(code.payExtras.get("smscodelen"));
				final boolean has_send_sms = Boolean.valueOf(code.payExtras.get("has_send_sms"));
				int interval = Integer.valueOf(code.payExtras.get("interval")).intValue();
				// Starts the resend countdown keyed by this order id before the SMS view is shown.
				VerifyCodeTask.VerifyCodeResult.startInterval(payOrderId, interval, failMsg);
				post(this.tmpCacheForNetError = new Runnable() {
					@Override
					public void run() {
						// Passes the inverse of has_send_sms.
						showSMSVerify(failMsg, !has_send_sms, smscodelen);
					}
				});
			} else {
				post(this.tmpCacheForNetError = new Runnable() {
					@Override
					public void run() {
						showSMSVerify(failMsg, true, 0);
					}
				});
			}
		} else if (PayCode.VERIFY_DEATH == code
				|| PayCode.VERIFY_INCORRECT == code) {
			// 验证码过期/验证码不正确
			this.tmpCacheForNetError = new Runnable() {
				@Override
				public void run() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode()))
						showSMSVerify(failMsg, false, -1);
					else
						showSMSVerify(failMsg, false, 0);
				}
			};
			// Only an expired code resets the resend interval. An incorrect code keeps the running
			// countdown.
			if (PayCode.VERIFY_DEATH == code) {
				resetSMSVerifyInterval();
				recoverSMSVerifyTimer();
			}
			post(this.tmpCacheForNetError);
		} else if (PayCode.VERIFY_NO_RETRY == code) {
			isGetOrder = false;
			// 验证码不正确，不可再次重试
			ToastHelper.show(mContainerAct, failMsg, Gravity.BOTTOM);
			this.tmpCacheForNetError = null;
			mCachePayOrderId = "";
			resetSMSVerifyInterval();
		} else if (PayCode.SUCCESS == code || PayCode.ONGOING == code) {
			isGetOrder = false;
			// 充值成功或者支付成功
			this.tmpCacheForNetError = null;
			mCachePayOrderId = "";
			resetSMSVerifyInterval();
			if(!"360bi".equalsIgnoreCase(getBankCode())){
				refreshTypeRelatedViews();
			}
			// The order of these checks matters. Each one that returns skips the cleanup and
			// success reporting below.
			if ("zfb".equalsIgnoreCase(getBankCode())
					&&  mPayResult == null) {
				queryOrderStatus(payOrderId);
				return;
			}
			if (PayCode.ONGOING == code && mPayResult == null
					&& !TextUtils.isEmpty(payOrderId)
					&& mFunctionCode == 1025) {
				setPayorderId(payOrderId);
				return;
			}
			if (("MOBILE_WEIXIN".equalsIgnoreCase(getBankCode())
					|| "360bi".equalsIgnoreCase(getBankCode()))
					&& mPayResult == null) {
				// A message ending in HEEPAY_WEIXIN stores the id without querying.
				if (!TextUtils.isEmpty(failMsg)
						&& failMsg.endsWith("HEEPAY_WEIXIN")) {
					setPayorderId(payOrderId);
					return;
				}
				// Falls back to the stored mPayOrderId when the response carries no id.
				if (!TextUtils.isEmpty(payOrderId))
					queryOrderStatus(payOrderId);
				else if (!TextUtils.isEmpty(mPayOrderId))
					queryOrderStatus(mPayOrderId);
				else
					ToastHelper.show(mContainerAct, "无有效订单号");
				return;
			}
			if("360bi".equalsIgnoreCase(getBankCode()) && mPayResult == null) {
				queryOrderStatus(payOrderId);
				return;
			}
			if(PayCode.ONGOING == code || "MOBILE_CARD".equalsIgnoreCase(getBankCode()) || "JCARD".equalsIgnoreCase(getBankCode())){
				if(mPayResult == null){
					queryOrderStatus(payOrderId);
				}else {
					showFailueDialog("订单正在处理中...", null);
				}
			}else{
				if(mPayResult == null){
					queryOrderStatus(payOrderId);
				}else{
					// The success action is sent only once mPayResult is known. Otherwise the
					// order status is queried first.
					mPaysActionListener.doAction(65293, null, mPayResult,
							payOrderId);
					if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
						if(mIsBindCreditCard){
							QHStatDo.event("360sdk_bank_card_binded_card_pay_success",StatParams.fromContext(mContainerAct));
							StatReporter.reportEvent(mContainerAct, "360sdk_pay_binded_bankcard_pay_success");
						}else {
							QHStatDo.event("360sdk_bank_card_new_card_pay_success",StatParams.fromContext(mContainerAct));
							StatReporter.reportEvent(mContainerAct, "360sdk_pay_new_bankcard_pay_success");
						}
					}
				}
			}
			SdkLogger.logDebug(TAG,"mPayCardDetailEditor = "+this.mPayCardDetailEditor);
			if(this.mPayCardDetailEditor != null){
				this.mPayCardDetailEditor.clearValues();
			}
			//充值成功
			mCurrentPayType.setSelectedAmount(getAmount());
			SdkLogger.logDebug("UsePluginWebSocket", "母体支付成功：amount:"+getAmount());
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("order_id", payOrderId);
			map.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
			map.put("amount", mIntent.getStringExtra("amount"));
			map.put("product_id", mIntent.getStringExtra("product_id"));
			map.put("product_name", mIntent.getStringExtra("product_name"));
			// pay_time is the local clock in epoch milliseconds at report time, not a server time.
			map.put("pay_time", ""+System.currentTimeMillis());
			map.put("pay_type", mIntent.getIntExtra("function_code", -1)+"");
			map.put("coupon_amount", mCouponAmount);
			UsePluginWebSocket.report("pay_success", map);
			// Catches Throwable so a reporting failure cannot break the success flow.
			try {
				Map<String,String> datas = new HashMap<String,String>();
				datas.put("order_id", payOrderId);
				datas.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
				datas.put("product_id", mIntent.getStringExtra("product_id"));
				datas.put("product_name", mIntent.getStringExtra("product_name"));
				datas.put("pay_time", ""+System.currentTimeMillis());
				datas.put("pay_type", mIntent.getIntExtra("function_code", -1)+"");
				DebugHelper.reportPay(payOrderId, 1.0, datas);
				SdkLogger.logDebug("qdas_ad", "pay QHStat_onPay1");
			} catch (Throwable e) {
				SdkLogger.logDebug("qdas_ad", "pay QHStat_onPay1 e:"+e.toString());
			}
		} else if (PayCode.ORDER_FAILURE == code) {
			isGetOrder = false;
			// An empty message is replaced with the resource string, so the toast and the stats
			// get the same text.
			if (TextUtils.isEmpty(failMsg)) {
				shownMsg = StringResources.getString(StringResources.StringKey.order_num_achieve_fail);
			}
			ToastHelper.show(mContainerAct, shownMsg, Gravity.BOTTOM);
			if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
				if(mIsBindCreditCard){
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatParams.fromMessage(shownMsg));
					StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(shownMsg));
				}else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatParams.fromMessage(shownMsg));
					StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(shownMsg));
				}
			}
			// 通知退出
			if (mFunctionCode == 1036 || mFunctionCode == 1035)
			mContainerAct.finish();
		} else if (PayCode.TOKEN_INVALID == code
				|| PayCode.QT_INVALID == code) {
			// 返回token错误
			isGetOrder = false;
			// The password dialog is dismissed and dropped, so a new one is built next time.
			if (this.pwdDialog != null) {
				this.pwdDialog.dismiss();
				this.pwdDialog = null;
			}
			showFailueDialog(failMsg, null);
		} else if (PayCode.VERIFY_MOBILE_PAY_PWD_SUCCESS == code) {
			// For this code, failMsg carries the password token. It is passed on in mIntent, and
			// the order is resubmitted.
			mIntent.putExtra("pwd_token", failMsg);
			goPay("do_pay_order");
		} else if (PayCode.NO_MOBILE_PAY_PWD == code) {
			ToastHelper.show(mContainerAct, failMsg);
			if (this.pwdDialog != null) {
				this.pwdDialog.dismiss();
				this.pwdDialog = null;
			}
			//退出界面
			if(mFunctionCode == 1036|| mFunctionCode == 1035)
			mContainerAct.finish();
			
		} else if(PayCode.MOBILE_PAY_PWD_ERROR == code){
			// The retry runnable runs the password check again. The locked variant passes no
			// retry.
			showPwdErrorDialog(failMsg, new Runnable() {
				@Override
				public void run() {
					verifyPassWord();
				}
			},false);
		} else if (PayCode.MOBILE_PAY_PWD_ERROR_LOCK == code) {
			showPwdErrorDialog(failMsg,null,true);
		}
		else {
			{
				String failedMsg = "";
				// When the network is down, this message replaces the server text. A literal
				// "null" string counts as empty.
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					failedMsg = "支付失败，请检查您的网络是否正常";
				}
				isGetOrder = false;
				this.tmpCacheForNetError = null;
				mCachePayOrderId = "";
				if (TextUtils.isEmpty(failedMsg)) {
					failedMsg = failMsg;
					if (TextUtils.isEmpty(failMsg) || failMsg.equals("null")) {
						failedMsg = "支付失败，请重新下单";
					}
				}
				showFailueDialog(failedMsg, mPayResult);
				if("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())){
					if(mIsBindCreditCard){
						QHStatDo.event("360sdk_bank_card_binded_card_pay_fail",StatParams.fromMessage(failMsg));
						StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_binded_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_fail",StatParams.fromMessage(failMsg));
						StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_new_bankcard_pay_fail", StatReporter.buildReasonParams(failMsg));
					}
				}
			}

		}
	}

	protected void hideCardNumEditKeyboard() {
		// Requires mPayCardDetailEditor to be non-null.
		hideMethoder(this.mPayCardDetailEditor.getCardNumEdit());
	}
	protected final void hideMethoder(View view) {
		InputMethodManager imm = (InputMethodManager) mContainerAct.getSystemService("input_method");
		// A null view falls back to this container's window token.
		imm.hideSoftInputFromWindow(view != null ? view.getWindowToken() : getWindowToken(), 0);
	}
}
