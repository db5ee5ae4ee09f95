package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.listener.IPayAmountChangeListener;
import com.qihoo.gamecenter.sdk.pay.PayCode;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;
import com.qihoo.stat.QHStatDo;
import java.util.HashMap;

public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, IPayAmountChangeListener
{
	protected String TAG = "APayContainer";

	protected Activity mContainerAct;

	protected Intent mIntent;
	protected String mCouponId;

	protected String mCouponAmount;

	protected String mCouponLimit;
	private int mFunctionCode;

	DisplayMetrics mDm;

	// 记录最后页面的高度
	protected int mLastHeight;

	protected int mOrientation;

	protected View mHeaderView;
	protected CustButton mPayBtn;

	private Handler mHandler;

	// 短信验证码输入框
	private PaySMSVerifyBox mSmsVerifyBox;

	public static String weixinWapOrderId;

	public static String weixinHeepayOrderId;

	protected ViewPagerTabView mVerticalViewPager;
	protected PayType2 mCurrentPayType;


	protected void initClickListeners() {
		setOnClickVouchersListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_change_coupon_click", null);

				mIntent.putExtra("coupon_id", mCouponId);
				mIntent.putExtra("coupon_amount", mCouponAmount);
				mIntent.putExtra("coupon_limit", mCouponLimit);
				mIntent.putExtra("pay_amount", String.valueOf(getAmount()));
				PayHelper.startCouponActivity(mContainerAct, mIntent);
			}
		});
	}

	protected final boolean is360Bi() {
		// The bank code is compared ignoring case.
		String bankCode = getBankCode();
		return "360bi".equalsIgnoreCase(bankCode);
	}


	public void initCurrentPayType(int paytype) {
		if(mVerticalViewPager!=null) {
			mVerticalViewPager.initSelectPage(paytype);
		}
	}

	protected final boolean isMobileCard() {
		String bankCode = getBankCode();
		return "MOBILE_CARD".equalsIgnoreCase(bankCode);
	}

	protected boolean isMethodFullScreen() {
		InputMethodManager inputMethodManager = (InputMethodManager)mContainerAct.getSystemService(Service.INPUT_METHOD_SERVICE);
		boolean isMethodFullScreen = inputMethodManager.isFullscreenMode();
		return isMethodFullScreen;
	}


	boolean isPayButtonEnabled() {
		if (mPayBtn != null) {
			return mPayBtn.isEnabled();
		} else {
			// With no pay button there is nothing to disable, so it counts as enabled.
			return true;
		}
	}

	boolean isSmallScreen() {
		if (mContainerAct == null) {
			return false;
		}
		// 获得屏幕宽度
		int width = mContainerAct.getWindowManager().getDefaultDisplay().getWidth();
		// 获得屏幕高度
		int height = mContainerAct.getWindowManager().getDefaultDisplay().getHeight();
		SdkLogger.splitMessage2("KeyBoardState", "screen width=" + width + ", height=" + height);
		// Covers both portrait and landscape screens up to 480x800.
		if (width <= 480 && height <= 800) {
			return true;
		} else if (width <= 800 && height <= 480) {
			return true;
		}
		return false;
	}

	/**
	 * Infers soft keyboard show or hide from how far the bottom edge moves between layouts. For
	 * example, with a last bottom of 1200 px and a new one of 700 px, the delta is -500; at 3 px
	 * per dip the threshold is 228 px, so this counts as the keyboard showing.
	 */
	void onCalcLayout(boolean changed, int l, int t, int r, int b) {
		SdkLogger.splitMessage2("KeyBoardState", "onLayout,changed=" + changed + ",l=" + l + ",t=" + t + ",r=" + r + ",b=" + b);
		if (!changed)
			return;
		// A bottom beyond the screen height is skipped and does not update mLastHeight.
		if (mDm != null && b > mDm.heightPixels) {
			SdkLogger.splitMessage2("KeyBoardState", "screen width,height=" + mDm.widthPixels + "," + mDm.heightPixels);
			SdkLogger.splitMessage2("KeyBoardState", "'b > screen height' ignore");
			return;
		}
		// 首次获取到高度的时候
		if (mLastHeight == -1) {
			mLastHeight = b;
		}

		// 软键盘高度阈值
		int a1 = DeviceUtils.dipToPx(mContainerAct, 76.0F);

		// 高度变化量
		int i1 = b - mLastHeight;

		// refresh lastHeight
		mLastHeight = b;

		SdkLogger.splitMessage2("KeyBoardState", "onLayout,keyboardHeightLimit=" + a1 + ",changedHeight=" + i1);

		if (i1 == 0) {
			return;
		}
		// Changes no larger than about 76 dip are treated as ordinary relayouts. Growth means the
		// keyboard went away; shrinking means it appeared.
		if (Math.abs(i1) > a1) { // 变化超过阈值认为是软键盘状态发生改变了
			if (i1 > 0) {
				onKeyBoardStateHide();
			} else {
				onKeyBoardStateShow();
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// Clicks are ignored until the pay button exists and has text.
		if (mPayBtn == null)
			return;
		CharSequence c = mPayBtn.getText();
		if (TextUtils.isEmpty(c)) {
			return;
		}

		hideMethoder(v);
		mPayBtn.setVisibility(View.VISIBLE);

		// 基本输入判断
		boolean checkResult = doPayCheck();
		if (!checkResult) {
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
			ToastHelper.show(mContainerAct, "网络环境不通");
			return;
		}

		String bankCode = getBankCode();
		boolean useQbi = getIsUseQcoin();
		// Bank quick pay, and Qcoin payments that the balance cannot cover, go through the extra
		// preparation step instead of paying directly.
		if ("BANK_QUICKPAY".equalsIgnoreCase(bankCode) || (useQbi && !PayUtilsHelper.isQcoinEnough(getAmount()))) {
			prepare2GoPay();
		} else {
			goPay();
		}

		// The submit report is sent whichever payment path was taken.
		SdkLogger.splitMessage2("UsePluginWebSocket", "母体支付提交");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("cp_order_id", mIntent.getStringExtra("app_order_id"));
		map.put("amount", mIntent.getStringExtra("amount"));
		map.put("product_id", mIntent.getStringExtra("product_id"));
		map.put("product_name", mIntent.getStringExtra("product_name"));
		map.put("pay_time", "" + System.currentTimeMillis());
		map.put("pay_type", "" + mIntent.getIntExtra("function_code", -1));
		UsePluginWebSocket.report("pay_submit", map);
	}

	public void onExceptionFinish() {
		SdkLogger.splitMessage2(TAG, "onExceptionFinish");
		onFinish();
		// The result is set before finishing, and finish is not called twice on an activity
		// already finishing.
		if (mContainerAct != null && !mContainerAct.isFinishing()) {
			mContainerAct.finish();
		}
		DispatcherPay.getAppContext();
	}

	public void onFinish() {

		setResult();
	}

	void onKeyBoardStateHide() {
		SdkLogger.splitMessage2("KeyBoardState", "onKeyBoardStateHide" + "\n");
		View view = null;
		// When mOrientation equals 65282 the pay button is toggled, otherwise the header view.
		if (mOrientation == 65282) {
			view = mPayBtn;
		} else {
			view = mHeaderView;
		}

		if (view != null)
			view.setVisibility(View.VISIBLE);
	}


	void onKeyBoardStateShow() {
		SdkLogger.splitMessage2("KeyBoardState", "onKeyBoardStateShow" + "\n");
		View view = null;
		if (mOrientation == 65282) {
			view = mPayBtn;
		} else {
			view = mHeaderView;
		}

		if (view != null)
			view.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Keyboard detection is posted to run after this layout pass, so the visibility changes it
		// makes are not requested while layout is still in progress.
		super.onLayout(changed, left, top, right, bottom);
		post(new Runnable() {
			@Override
			public void run() {
				APayContainer.this.onCalcLayout(changed, left, top, right, bottom);
			}
		});
	}

	public void onResult(int requestCode, int resultCode, Intent data) {
		// 调用第三方支付结果
		String msg = "";
		String orderId = "";

		PayCode code;

		// 微信支付完成
		if (resultCode == 4128) {
			Bundle extras = data.getExtras();
			final String respCode = extras.getString("respCode");

			// An empty respCode is handled as a failure.
			if(!TextUtils.isEmpty(respCode)) {
				// 1:支付成功，0:支付中，其他:支付失败
				if ("1".equals(respCode)) {
					code = PayCode.SUCCESS;
					QHStatDo.event("360sdk_weixin_success", StatParams.fromContext(mContainerAct));
					StatReporter.reportEvent(mContainerAct, "360sdk_pay_wxpay_success");
				}
				else if ("0".equals(respCode)) {
					code = PayCode.ONGOING;
					final String respMsg = extras.getString("respMessage");
					if(!TextUtils.isEmpty(respMsg))
					{
						msg = respMsg;
					} else {
						msg = "支付进行中";
					}
				}
				else {
					code = PayCode.FAILURE;

					msg = hasGameOrderId() ?
							StringResources.get(StringKey.retry_for_recharge_order) :
							StringResources.get(StringKey.retry_for_recharge);
					String respMsg = extras.getString("respMessage");
					String reason = TextUtils.isEmpty(respMsg) ? msg : respMsg;
					QHStatDo.event("360sdk_weixin_fail", StatParams.fromReason(reason));
					StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_wxpay_fail",
							StatReporter.buildReasonParams(reason));
				}
			} else {
				code = PayCode.FAILURE;
				msg = hasGameOrderId() ?
						StringResources.get(StringKey.retry_for_recharge_order) :
						StringResources.get(StringKey.retry_for_recharge);
				QHStatDo.event("360sdk_weixin_fail", StatParams.fromReason(msg));
				StatReporter.reportEventWithParams(mContainerAct, "360sdk_pay_wxpay_fail",
						StatReporter.buildReasonParams(msg));
			}
			LoadingDialogManager.INSTANCE.dismiss();
			orderId = weixinHeepayOrderId;

			handlePayResponse(code, orderId, msg);

			// The static order id is cleared after use so that a later result cannot report the
			// same order again.
			weixinHeepayOrderId = null;

			return;
		}

		switch (requestCode) {
			case 108:
				if (null != data) {
					setCouponInfo(data.getStringExtra("coupon_id"), data.getStringExtra("coupon_amount"), data.getStringExtra("coupon_limit"));
					// Only function codes 1036 and 1035 copy the new coupon into the intent and
					// notify the handler.
					if (mHandler != null
							&& (mFunctionCode == 1036 || mFunctionCode == 1035)) {
						mIntent.putExtra("coupon_id", mCouponId);
						mIntent.putExtra("coupon_amount", mCouponAmount);
						Message m = Message.obtain();
						m.what = 0;
						if (mHandler != null) {
							mHandler.sendMessage(m);
						}
					}
				}
				break;
			case 1048577:// 0x100001
				// For this request only resultCode 1 counts as success.
				if (resultCode == 1) {
					code = PayCode.SUCCESS;
				} else {
					code = PayCode.FAILURE;
					msg = hasGameOrderId() ?
							StringResources.get(StringKey.retry_for_recharge_order) :
							StringResources.get(StringKey.retry_for_recharge);
				}
				LoadingDialogManager.INSTANCE.dismiss();
				orderId = "";
				handlePayResponse(code, orderId, msg);
				break;

			case 2:
				if (data != null) {
					int pwdstate = data.getIntExtra("pay_state", 0);
					SdkLogger.splitMessage2(TAG, "360bi success pwd_code:" + pwdstate);
					// Any pay_state other than 700 or 800 leaves the stored password flag
					// unchanged.
					if (pwdstate == 700) {
						PayConfig.setHasMobilePwd(1);
					} else if (pwdstate == 800) {
						PayConfig.setHasMobilePwd(0);
					}
				}
				// For this request only resultCode 100 counts as success.
				if (resultCode == 100) {
					code = PayCode.SUCCESS;
					QHStatDo.event("360sdk_360bi_pay_success", StatParams.fromContext(mContainerAct));
					msg = "";
				} else {
					code = PayCode.FAILURE;
					msg = hasGameOrderId() ?
							StringResources.get(StringKey.retry_for_recharge_order) :
							StringResources.get(StringKey.retry_for_recharge);
					QHStatDo.event("360sdk_360bi_pay_fail", StatParams.fromReason(msg));
				}
				LoadingDialogManager.INSTANCE.dismiss();
				orderId = "";
				handlePayResponse(code, orderId, msg);
				break;
			default:
				break;
		}

	}

	public void onResume() {

		refreshCreditPayType();
		checkCouponInfo();
		refreshAliPayAndDaiKouStatus(mCurrentPayType);
	}
	
	public void queryWeixinWap() {
		SdkLogger.splitMessage("jw", "query wx wap");
		// The id is static and shared, and it is cleared after a single query.
		queryOrderStatus(weixinWapOrderId);
		weixinWapOrderId = null;
	}
	/**
	 * 重新开始计时
	 */
	protected final void recoverSMSVerifyTimer() {
		if (mSmsVerifyBox != null) {
			mSmsVerifyBox.startTimer();
		}
	}
}
