package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.password.VerifyMobilePwd;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.pay.support.PayExplainUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.stat.QHStatDo;
import java.util.HashMap;
import java.util.List;

/**
 * 支付框架
 */
public abstract class APayContainer extends LinearLayout implements
		PayViewInitializer, View.OnClickListener, PayAmountListener {

	private boolean isZhiFuBaoDaiKouPayNotify;

	protected Activity mContainerAct;

	protected Intent mIntent;

	protected PayType2 mCurrentPayType;

	private int mFunctionCode;

	private int mPayResultCode;

	private Handler mHandler;

	private String mOrderId;

	protected int mOrientation;

	private PayStatusTask.PayStatusResult mPayResult;

	private PayAmountSelectorGrid mMobileCardValueGrid = null;

	private PayDialog mMobileCardAmountSelector = null;

	private TextView tvCardAmountTextView = null;

	/***
	 * Pays actionListener
	 */
	private ViewActionListener mPaysActionListener;

	public interface CouponListCallback {
		void onCouponsLoaded(List<PayType> paramList);
	}

	/**
	 * 支付失败提示框
	 */
	private void showFailueDialog(CharSequence failueMessage,
			final PayStatusTask.PayStatusResult result) {
		// The help text, when present, is joined to the message with a full-width period. A null
		// result is allowed and gives the plain message.
		if (result != null && !TextUtils.isEmpty(result.getHelpText())) {
			failueMessage = failueMessage + "。" + result.getHelpText();
		}

		final PayDialog failueDialog = new PayDialog(this.mContainerAct);
		failueDialog.initialize(mOrientation);
		failueDialog.setTitle("支付失败");

		failueDialog.setRightButton2("确定", new OnClickListener() {
			public void onClick(View v) {
				APayContainer.this.setResult();
				APayContainer.this.mContainerAct.finish();
			}
		}, -1073741610, -1073741608);

		// The dialog cannot be cancelled, so the confirm button is the only way out, and the
		// result is always set before the activity finishes.
		failueDialog.setCancelable(false);
		failueDialog.setCanceledOnTouchOutside(false);
		failueDialog.setBackgroundRes(-1073741636);
		View failueMessageTextView = null;
		if (result != null && !TextUtils.isEmpty(result.getHelpUrl()))
			failueMessageTextView = failueDialog.createHelpTextView(
					failueMessage, Gravity.CENTER, result.getHelpUrl());
		else {
			failueMessageTextView = failueDialog.createTextView(failueMessage,
					Gravity.CENTER);
		}

		failueDialog.setContentViewSized2(failueMessageTextView,
				DeviceUtils.dipToPx(this.mContainerAct, 300.0F), -2);
		failueDialog.show();
		// If the dialog could not be shown, the activity is finished another way so the pay screen
		// does not stay open with nothing on it.
		if (failueDialog.isShowFailed2())
			onExceptionFinish();
	}

	/**
	 * Only 1036 (MOBILE_WEIXIN) and 1035 (MOBILE_ZFB) add bank_code and pay_amount. The amount is
	 * recorded for every code.
	 */
	private final void setWeiXinOrAliParams(int paramInt) {
		if (1036 == paramInt) {
			HashMap<String, String> localMap = StatReporter
					.buildParamsMap(new String[] { "payType" },
							new String[] { "weiXinPay" });
			StatReporter
					.reportEventWithParams(this.mContainerAct,
							"360sdk_pay_single_channel_weixin", localMap);
			this.mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.mIntent.putExtra("bank_code", "MOBILE_WEIXIN");
		}
		if (1035 == paramInt) {
			HashMap<String, String> localMap = StatReporter
					.buildParamsMap(new String[] { "payType" },
							new String[] { "AliPay" });
			StatReporter
					.reportEventWithParams(this.mContainerAct,
							"360sdk_pay_single_channel_zhifubao", localMap);
			this.mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.mIntent.putExtra("bank_code", "MOBILE_ZFB");
		}
		StatParams.recordPayAmount(
				this.mContainerAct.getApplicationContext(),
				Long.valueOf(getAmount()));
	}

	/***
	 * 查看详情
	 */
	private void showActDetail(String url) {
		Intent localIntent = this.mContainerAct.getIntent();
		// The orientation flag defaults to true when the caller's intent lacks it, and it is
		// passed on to the web layer unchanged.
		boolean bool = localIntent.getBooleanExtra("screen_orientation", true);
		Intent localIntent2 = new Intent();
		localIntent2.putExtra("screen_orientation", bool);
		localIntent2.putExtra("function_code", 263);
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "详情介绍");
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_URL", url);
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		localIntent2.putExtra("is_in_sdk_call", true);
		localIntent2.setClassName(this.mContainerAct,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.mContainerAct.startActivity(localIntent2);
	}

	/***
	 * 显示绑定银行卡说明
	 */
	private final void showBindBankCardExplainPopup() {
		PayDialog explainBankCardDialog = new PayDialog(getContext());
		explainBankCardDialog.initialize(mOrientation);
		explainBankCardDialog.setBackgroundRes(-1073741636);
		explainBankCardDialog.setTitle("温馨提示");

		explainBankCardDialog.createTextContent("知道了", -300544);
		explainBankCardDialog
				.setMessageWithParams(
						"该银行卡将与您的账号和当前设备绑定，如需解绑，请到银行卡管理界面操作。",
						new android.widget.LinearLayout.LayoutParams(-2, -2));

		explainBankCardDialog.show();
	}

	/**
	 * 银行预留手机号说明
	 * */
	private final void showBindBankPhoneNoPopup() {
		PayDialog explainBankCardDialog = new PayDialog(getContext());
		explainBankCardDialog.initialize(mOrientation);
		explainBankCardDialog.setBackgroundRes(-1073741636);
		explainBankCardDialog.setTitle("银行预留手机号");

		explainBankCardDialog.createTextContent("知道了", -300544);
		explainBankCardDialog.setMessageWithParams(
				"银行预留手机号是您在办理该银行卡时所填写的手机号。\n"
						+ "没有预留手机号，或手机换号、停用等情况，请联系该银行的客服。",
				new LinearLayout.LayoutParams(-2, -2));
		explainBankCardDialog.show();
	}

	/**
	 * 选择充值卡面值
	 * */
	private void showMobileCardAmountSelector(PayType2 mobileCard) {
		Activity activity = this.mContainerAct;
		if (activity == null) {
			return;
		}
		// The grid is built only once, so the money options and default amount from the first call
		// stay for later calls, even if those pass a different pay type.
		if (mMobileCardValueGrid == null) {
			mMobileCardValueGrid = new PayAmountSelectorGrid(activity);
			mMobileCardValueGrid.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
			String[] moneyOptions = mobileCard.getMoneyOptions();
			mMobileCardValueGrid.setUnit("元");
			// The grid has 3 columns when mOrientation is 65281 and 4 columns otherwise.
			int columns = mOrientation == 65281 ? 3 : 4;
			mMobileCardValueGrid.setOnAmountSelectedListener(new PayAmountSelectorGrid.OnAmountSelectedListener() {
				@Override
				public void onAmountSelected(String amount) {
					if (mMobileCardAmountSelector != null) {
						mMobileCardAmountSelector.hide();
					}
					if (mMobileCardValueGrid != null) {
						((ViewGroup) mMobileCardValueGrid.getParent()).removeAllViews();
					}
					// Clearing the dialog reference makes the next call build a fresh dialog
					// around the kept grid.
					mMobileCardAmountSelector = null;
					if (tvCardAmountTextView != null) {
						// The selected option is divided by 100 with integer division, so "5000"
						// shows as "50元" and "550" shows as "5元".
						tvCardAmountTextView.setText(Integer.parseInt(amount) / 100 + "元");
					}
				}
			});
			mMobileCardValueGrid.setDataArray(moneyOptions,
					String.valueOf(mobileCard.getDefaultAmount()), columns);
		}
		if (mMobileCardAmountSelector == null) {
			mMobileCardAmountSelector = new PayDialog(this.mContainerAct);
			// This dialog always uses 65281, whatever mOrientation is.
			mMobileCardAmountSelector.initialize(65281);
			mMobileCardAmountSelector.setBackgroundRes(-1073741636);
			mMobileCardAmountSelector.setTitle("选择充值卡面值");
			mMobileCardAmountSelector.setContentPadding(
					DeviceUtils.dipToPx(this.mContainerAct, 10.0F), 0,
					DeviceUtils.dipToPx(this.mContainerAct, 10.0F), 0);
			mMobileCardAmountSelector.setCancelable(true);
			LinearLayout layout = new LinearLayout(this.mContainerAct);
			layout.addView(mMobileCardValueGrid);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			mMobileCardAmountSelector.setContentView(layout);
		}
		mMobileCardAmountSelector.show();
	}

	/**
	 * 充值说明
	 * */
	private final void showPayExplainPopup() {
		PayDialog payExplainDialog = new PayDialog(this.mContainerAct);
		payExplainDialog.initialize(mOrientation);
		payExplainDialog.setBackgroundRes(-1073741636);
		payExplainDialog.setTitle(mCurrentPayType.getPayTypeName() + "充值说明");

		android.view.Display localDisplay = this.mContainerAct
				.getWindowManager().getDefaultDisplay();
		// The size comes from the shorter screen side. For 65281 it becomes a square 60dp smaller;
		// for example, a 1080px side at density 3 gives 1080 - 180 = 900, so the box is 900x900.
		// In any other orientation the height wraps its content.
		int i = Math.min(localDisplay.getWidth(), localDisplay.getHeight());
		int j = -2;
		if (mOrientation == 65281) {
			i -= DeviceUtils.dipToPx(this.mContainerAct, 60.0F);
			j = i;
		}
		payExplainDialog.setContentViewDirect2(PayExplainUtils
				.getPayExplain(this.mContainerAct, mIntent, mCurrentPayType),
				new android.widget.LinearLayout.LayoutParams(i, j));
		payExplainDialog.show();
	}

	/***
	 * 显示协议
	 */
	private void showProtocal() {
		Intent localIntent = this.mContainerAct.getIntent();
		boolean bool = localIntent.getBooleanExtra("screen_orientation", true);
		Intent localIntent2 = new Intent();
		localIntent2.putExtra("screen_orientation", bool);
		localIntent2.putExtra("function_code", 263);
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "《服务协议》");
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_URL",
				"https://pay.example/htmlpage/quick_pay_agreement.html");
		localIntent2.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		localIntent2.putExtra("is_in_sdk_call", true);
		localIntent2.setClassName(this.mContainerAct,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.mContainerAct.startActivity(localIntent2);
	}

	/***
	 * 支付密码输入框
	 */
	private PwdPayDialog pwdDialog;

	private void showPwdErrorDialog(String errorMsg, final Runnable repeatTask,
			final boolean back2ParentActivity) {
		// The event is reported only when getScreenDpSize returns true.
		if (DeviceUtils.getScreenDpSize(mContainerAct)) {
			QHStatDo.event(
					"360sdk_pay_process_show_mobile_password_input_error", null);
		}
		// When back2ParentActivity is true, the left button reads "取消" and leaves. Otherwise it
		// reads "重试".
		String negativeBtn = "重试";
		if (back2ParentActivity) {
			negativeBtn = "取消";
		}
		final PayDialog errorDialog = new PayDialog(this.mContainerAct);
		errorDialog.initialize(mOrientation);
		errorDialog.setBackgroundRes(-1073741636);

		errorDialog.setLeftButton2(negativeBtn, new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if (pwdDialog != null) {
					pwdDialog.dismiss();
				}
				// The task runs again only when staying and a task was given. Every other case
				// sets result code -1 and finishes the activity.
				if (!back2ParentActivity && repeatTask != null)
					repeatTask.run();
				else {
					mPayResultCode = -1;
					APayContainer.this.setResult();
					APayContainer.this.mContainerAct.finish();
				}
			}
		}, new int[] { -1073741720, -1073741719 });

		errorDialog.setRightButton2("忘记密码", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network, the dialog is kept open after the toast so the user can tap
				// again.
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					errorDialog.setDismissOnButton2(false);
					return;
				}
				if (DeviceUtils.getScreenDpSize(mContainerAct)) {
					QHStatDo.event(
							"360sdk_pay_process_show_mobile_password_input_error_forget_click",
							null);
				}

				SetPayPassword dialog = new SetPayPassword(mContainerAct);
				dialog.setListener(new ViewActionListener() {

					@Override
					public void doAction(int actionCode, View v,
							Object... params) {
						// Once a password has been set, the pays listener is told with action
						// 65316.
						mPaysActionListener.doAction(65316, null, null, "");
					}
				});

				dialog.setPayPassword(true);

			}
		}, -1073741718, -1073741717);

		errorDialog
				.setContentViewSized2(
						errorDialog.createTextView(errorMsg, Gravity.CENTER),
						DeviceUtils.dipToPx(this.mContainerAct, 300.0F), -2);
		errorDialog.applyMinSize2(false);
		errorDialog.setCancelable(false);
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
		if (errorDialog.isShowFailed2())
			onExceptionFinish();
	}

	/**
	 * 退出提示
	 * */
	final void showQuitDialog(final Runnable repeatTask) {
		// The quit dialog exits with the current result code, or reruns repeatTask when the user
		// continues. A null task leaves the dialog closed and does nothing.
		final PayDialog quitDialog = new PayDialog(this.mContainerAct);
		quitDialog.initialize(mOrientation);
		quitDialog.setLeftButton2("确认退出", new View.OnClickListener() {
			public void onClick(View v) {
				APayContainer.this.setResult();
				APayContainer.this.mContainerAct.finish();
			}
		}, new int[] { -1073741720, -1073741719 });

		quitDialog.setRightButton2("继续支付", new View.OnClickListener() {
			public void onClick(View v) {
				if (repeatTask != null)
					repeatTask.run();
			}
		}, -1073741718, -1073741717);

		quitDialog.setContentViewSized2(
				quitDialog.createTextView("支付尚未完成，是否结束支付？", Gravity.CENTER),
				DeviceUtils.dipToPx(this.mContainerAct, 300.0F), -2);
		quitDialog.applyMinSize2(false);
		quitDialog.setBackgroundRes(-1073741636);
		quitDialog.setCancelable(false);
		quitDialog.setCanceledOnTouchOutside(false);
		quitDialog.show();
		if (quitDialog.isShowFailed2())
			onExceptionFinish();
	}

	/**
	 * 支付宝和微信支付
	 */
	private void startAliPayOrWeiXinPay(final int paramInt) {
		// The code is stored before any branch, so for 1025 it is recorded even though nothing
		// else happens.
		this.mFunctionCode = paramInt;
		if (1025 == paramInt) {
			return;
		}
		// A valid amount first queries coupons behind a loading dialog. An invalid amount skips
		// the query and starts paying at once.
		if (!PayUtilsHelper.isInvalidAmount(getAmount())) {
			LoadingDialogManager.INSTANCE.show(
					this.mContainerAct,
					StringResources
							.getString(StringResources.StringKey.pay_on_going));
			doQueryCouponsAndQihooCoinsPreStartPay(this.mContainerAct, this.mIntent, new CouponListCallback() {
						public void onCouponsLoaded(
								List<PayType> paramList) {
							// Paying starts from this callback only when the coupon list is empty.
							if (paramList.size() == 0) {
								LoadingDialogManager.INSTANCE.dismiss();
								startPayWeixinOrAli(mFunctionCode);
							}
						}
                    });
			// A message with what == 0 starts paying with the stored function code, not a code
			// carried by the message.
			this.mHandler = new Handler() {
				public void handleMessage(Message paramMessage) {
					switch (paramMessage.what) {
					case 0:
						startPayWeixinOrAli(mFunctionCode);
					}
				}
			};
		} else {
			startPayWeixinOrAli(mFunctionCode);
		}
	}

	private void startPay(PayType2 paramPayType,final int paramInt) {
		// The extras must be on mIntent before the order call, because the same intent is passed
		// to it.
		setWeiXinOrAliParams(paramInt);
		OrderComparator.INSTANCE.pay(APayContainer.this,
				APayContainer.this.mContainerAct, this.mIntent, paramPayType,
				null, new OrderComparator.PayCallback() {
					public void onOrderResult(final String paramAnonymousString1,
							final boolean paramAnonymousBoolean,
							String paramAnonymousString2) {
						if (paramAnonymousBoolean) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE
									.show(APayContainer.this.mContainerAct,
											paramAnonymousString2);
						}
						// Each order result sets the flag and replaces the stored order id,
						// whether or not the mini pay is working.
						isZhiFuBaoDaiKouPayNotify = true;
						mOrderId = paramAnonymousString1;
					}

					public void onPayFailure(
							final OrderComparator.PayCode paramAnonymousPayCode,
							final String paramAnonymousString1,
							final String paramAnonymousString2) {
						LoadingDialogManager.INSTANCE
								.dismiss();
						handlePayResponse(paramAnonymousPayCode,
								paramAnonymousString1,paramAnonymousString2);
					}

					public void onPayResult(
							final OrderComparator.PayCode paramAnonymousPayCode,
							final String paramAnonymousString1,
							final String paramAnonymousString2,
							PayStatusTask.PayStatusResult paramAnonymousPayStatusResult) {
						LoadingDialogManager.INSTANCE
								.dismiss();
						// The status result is stored first, so it is already set when
						// handlePayResponse runs.
						mPayResult = paramAnonymousPayStatusResult;
						handlePayResponse(
								paramAnonymousPayCode,
								paramAnonymousString1,
								paramAnonymousString2);
					}

					public void onPayStart() {
						LoadingDialogManager.INSTANCE.show(
								APayContainer.this.mContainerAct,
								StringResources
										.getString(StringResources.StringKey.pay_on_going));
					}

					public void onProgressChanged(boolean paramAnonymousBoolean,
							String paramAnonymousString) {
						if (paramAnonymousBoolean) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE
									.show(APayContainer.this.mContainerAct,
											paramAnonymousString);
						}
					}
				});
	}

	/**
	 * Only 1036 and 1035 build a pay type. Any other code passes a null pay type to startPay.
	 */
	private void startPayWeixinOrAli(final int paramInt) { 
		PayType2 paramPayType=null;
		if (1036 == paramInt) {
			String[] defaultMoneyOptions = {"500","1000","2000","5000","10000","20000","50000","100000"};
			paramPayType=new PayType2("MOBILE_WEIXIN", "微信", 0, 100, 300000, "确认无误后去微信付款", "去微信付款", 1.0f, "360bi", defaultMoneyOptions, null, 0, 5000, 1, 1);
		}
		if (1035 == paramInt) {
			String[] defaultMoneyOptions = {"500","1000","2000","5000","10000","20000","50000","100000"};
			paramPayType=new PayType2("zfb", "支付宝", 0, 100, 10000000, "确认无误后去支付宝付款", "去支付宝付款", 1.0f, "360bi", defaultMoneyOptions, null, 0, 5000, 1, 1);
		}
		startPay(paramPayType, paramInt);
	}

	/***
	 * 验证密码
	 */
	private void verifyPassWord() {
		pwdDialog = new PwdPayDialog(mContainerAct, 1);
		pwdDialog.setPayAmount((int) getAmount());
		pwdDialog.setPwdListener(new PwdPayDialog.PwdPayListener() {
			@Override
			public void onConfirm2(String pass) {
				// With no network, the password dialog is left open and nothing is sent.
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					return;
				}
				pwdDialog.dismiss();
				// The password goes into mIntent before verification, because the verifier
				// receives that same intent.
				mIntent.putExtra("pay_pwd", pass);
				final VerifyMobilePwd verify = new VerifyMobilePwd(mContainerAct);
				verify.verifyPayPassword(mIntent, new OrderComparator.PayCallback() {
					@Override
					public void onPayStart() {
						LoadingDialogManager.INSTANCE.show(mContainerAct,
								"正在验证...");
					}

					@Override
					public void onProgressChanged(boolean isMiniPayWorking,
							String tip) {
						if (isMiniPayWorking) {
							LoadingDialogManager.INSTANCE.dismiss();
						} else {
							LoadingDialogManager.INSTANCE.show(mContainerAct,
									tip);
						}
					}

					@Override
					public void onPayFailure(OrderComparator.PayCode paramPayCode,
							String paramString, String tip) {
						LoadingDialogManager.INSTANCE.dismiss();
						handlePayResponse(paramPayCode, paramString, tip);
					}

				});

			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onForgetPassword() {
				if (DeviceUtils.getScreenDpSize(mContainerAct)) {
					QHStatDo.event(
							"360sdk_pay_process_show_mobile_password_forget_click",
							null);
				}
				SetPayPassword dialog = new SetPayPassword(mContainerAct);
				dialog.setListener(new ViewActionListener() {

					@Override
					public void doAction(int actionCode, View v,
							Object... params) {
						// After a new password is set, the open password dialog only refreshes its
						// keyboard.
						pwdDialog.refreshKeyboard2();
					}
				});
				dialog.setPayPassword(true);
			}
		});
		// Cancelling asks whether to quit. Choosing to continue calls verifyPassWord again, which
		// builds a new password dialog and replaces pwdDialog.
		pwdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				showQuitDialog(new Runnable() {
					@Override
					public void run() {
						verifyPassWord();
					}
				});

			}
		});
		pwdDialog.performKeyboardClick();
		pwdDialog.show();
	}
}
