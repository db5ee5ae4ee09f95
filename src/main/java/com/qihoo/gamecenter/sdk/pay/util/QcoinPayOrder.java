/*
 * Creates a coin order with CoinOrderTask and reports the outcome through a PayCallback. The
 * constructor points QcoinUtil at a resource file named after the SDK version. startCoinOrder's
 * callback chooses between two reply formats using two stored preference switches. When
 * pay_pwd_switch is 0 and qcoin_pwd_switch is 1, it expects a record holding token and seckey and,
 * if both are present, opens QcoinActivity through launchCoinActivity. Otherwise it treats the
 * reply as a finished order judged by code, paydata and order_id.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.BuildConfig;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.login.task.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCallback;
import com.qihoo.gamecenter.sdk.pay.OrderComparator.PayCode;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.task2.CoinOrderTask;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinPayOrder {

	/**
	 * Overwritten only on the error_code 0 paths; failure replies leave the previous value.
	 */
	private String orderId;
	private Intent payIntent;
	private Activity activity;
	private PayCallback payListener;

	private static final String QCOIN_TAG = "QihooCoinPay";
	private static final int ERROR_BAD_REQUEST = 400;
	private static final int CODE_ORDER_FAIL_A = 4009909;
	private static final int CODE_TOKEN_INVALID_A = 4010201;
	private static final int CODE_TOKEN_INVALID_B = 4010202;
	private static final int CODE_QT_INVALID_A = 4009911;
	private static final int CODE_QT_INVALID_B = 4009912;
	private static final int CODE_QT_INVALID_C = 4009913;
	private static final int CODE_QT_INVALID_D = 4009914;


	public QcoinPayOrder(Activity activity, Intent payIntent,
			PayCallback PayCallback) {
		this.payIntent = payIntent;
		this.activity = activity;
		this.payListener = PayCallback;
		// For example, with SDK_NEW_VERSION_CODE 700 the path is 360sdk_res/res_700_7.dat.
		String res_path = "360sdk_res/res_"+SDKVersion.SDK_NEW_VERSION_CODE+"_7.dat";
		SdkLogger.logDebug(QCOIN_TAG, "360bi res_path:" + res_path);
		QcoinUtil.setResFullPath(res_path);
	}

	public void startCoinOrder() {
		CoinOrderTask orderTask = new CoinOrderTask(activity, payIntent);
		orderTask.startTask(new CancelableCallback() {
			@Override
			public void onResponse(int errCode, String errMsg, JSONObject content) {
				SdkLogger.logDebug(QCOIN_TAG, "\nOrder Info: \n", content);
				// Progress is closed first on every path, transport failures included.
				payListener.onProgressChanged(true, null);
				// Both switches are read when the reply arrives, not when the order starts, so
				// they decide how this reply is parsed.
				if (PrefsHelper.getInt(activity, "pay_pwd_switch") == 0 && PrefsHelper.getInt(activity, "qcoin_pwd_switch") == 1) {
					// A nonzero errCode and a null body both end in LOCERROR with the task's
					// message.
					if (errCode == 0 && content != null) {
						int error_code = content.optInt("error_code");
						// optInt gives 0 when error_code is absent, so such a body is handled as
						// success.
						if (error_code == 0) {
							orderId = content.optString("order_id");
							JSONObject record = content.optJSONObject("record");
							// With a record, token and seckey must both be non-empty to continue;
							// without one, the order id alone decides between SUCCESS and FAILURE.
							if (null!=record) {
								String token = record.optString("token");
								String seckey = record.optString("seckey");
								if(TextUtils.isEmpty(token)|| TextUtils.isEmpty(seckey))
								{
									payListener.onPayFailure(PayCode.ORDER_FAILURE, "", StringResources.getString(StringResources.StringKey.order_num_achieve_fail));
								}else {
									// ONGOING is reported with the order id before the activity
									// starts, so the caller holds the id while QcoinActivity runs.
									payListener.onPayFailure(PayCode.ONGOING, orderId, "调用360币sdk");
									launchCoinActivity(token, seckey);
								}

							} else {
								if (!TextUtils.isEmpty(orderId))
									payListener.onPayFailure(PayCode.SUCCESS,
											orderId, "");
								else
									payListener.onPayFailure(PayCode.FAILURE,
											"", StringResources.getString(StringResources.StringKey.order_num_achieve_fail));
							}
						} else {
							// Here 400 and 4009909 have no case of their own; they fall to
							// default, which also yields ORDER_FAILURE with the server's error.
							switch (error_code) {
								case CODE_TOKEN_INVALID_A:
								case CODE_TOKEN_INVALID_B: {
									payListener.onPayFailure(PayCode.TOKEN_INVALID, "", "登录已失效，请重新登录");
									break;
								}

								case CODE_QT_INVALID_A:
								case CODE_QT_INVALID_B:
								case CODE_QT_INVALID_D:
								case CODE_QT_INVALID_C:
								{
									payListener.onPayFailure(PayCode.QT_INVALID, "", "登录已失效,请重新登录");
									break;
								}
								default:{
									payListener.onPayFailure(PayCode.ORDER_FAILURE, "",content.optString("error"));
									break;
								}
							}
						}
					} else {
						payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
					}
				} else {
					// A nonzero errCode returns at once as LOCERROR, before the body is read.
					if (errCode != 0) {
						payListener.onPayFailure(PayCode.LOCERROR, "", errMsg);
						return;
					}

					// MAX_VALUE marks a null body and sends it to default, which reports
					// ORDER_FAILURE with an empty error.
					int error_code = Integer.MAX_VALUE;
					String error = "";
					if (content == null) {
					} else {
						error_code = content.optInt("error_code");
						error = content.optString("error");
						SdkLogger.logDebug(QCOIN_TAG,
								"下单请求结果：" + content.toString());
					}
					if (error_code == 0) {
						String code = content.optString("code");
						String pData = content.optString("paydata");
						orderId = content.optString("order_id");
						// A non-empty orderId is enough for SUCCESS; the code and paydata test
						// only decides which branch reports it. For example, code "fail" with
						// order_id "A1" still reports SUCCESS, and only an empty order id gives
						// ORDER_FAILURE.
						if ("success".equals(code)
								&& !TextUtils.isEmpty(pData)
								&& !TextUtils.isEmpty(orderId)) {
							SdkLogger.logDebug(QCOIN_TAG, "下单成功");
							payListener.onPayFailure(PayCode.SUCCESS,
									orderId, "");
						} else {
							if (!TextUtils.isEmpty(orderId))
								payListener.onPayFailure(PayCode.SUCCESS,
										orderId, "");
							else {
								SdkLogger.logDebug(QCOIN_TAG, "下单失败：errCode=0，但其他数据异常");
								payListener.onPayFailure(PayCode.ORDER_FAILURE, "", StringResources.getString(StringResources.StringKey.order_num_achieve_fail));
							}
						}
					} else {
						SdkLogger.logDebug(QCOIN_TAG, "下单失败");
						switch (error_code){
							case ERROR_BAD_REQUEST:
							case CODE_ORDER_FAIL_A: {
								// content is non-null here because error_code came from it.
								payListener.onPayFailure(PayCode.ORDER_FAILURE, "", content.optString("error"));
								break;
							}

							case CODE_TOKEN_INVALID_A:
							case CODE_TOKEN_INVALID_B: {
								payListener.onPayFailure(PayCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
								break;
							}

							case CODE_QT_INVALID_A:
							case CODE_QT_INVALID_B:
							case CODE_QT_INVALID_D:
							case CODE_QT_INVALID_C: {
								payListener.onPayFailure(PayCode.QT_INVALID, "", "登录已失效,请重新登录");
								break;
							}
							default:
								payListener.onPayFailure(PayCode.ORDER_FAILURE, "", error);
								break;
						}
					}
				}

			}
		});
	}

	private void showMessage(String msg) {
		ToastHelper.showShortToast(activity, msg);
	}

	/**
	 * The clone copies payIntent's extras, so QcoinActivity gets the original pay parameters plus
	 * basefolder_load, token and seckey without changing payIntent; the result comes back to the
	 * activity's onActivityResult with request code 2.
	 */
	private void launchCoinActivity(String tocken, String seckey) {
		Intent intent = (Intent) payIntent.clone();
		intent.setClass(activity, QcoinActivity.class);
		intent.putExtra("basefolder_load", BuildConfig.getBaseFolder(activity)+PayVersion.VERSION_CODE);
		intent.putExtra("token", tocken);
		intent.putExtra("seckey", seckey);
		activity.startActivityForResult(intent, 2);
	}
}
