package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.component.APayWidget;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.stat.QHStatDo;
import java.util.ArrayList;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener
{
	private String mCachePayOrderId;
	
	private BubbleTips mBubbleTips;
	private FrameLayout mBubbleLayer;
	
	protected Intent mIntent;
	protected Activity mContainerAct;
	protected int mOrientation;
	protected PayType2 mCurrentPayType;
	private ViewActionListener mPaysActionListener;
	protected CustButton mPayBtn;
	protected ArrayList<PayType> mCouponInfoList;
	protected boolean mCouponEnabledForBankCode = true;
	protected String payToken;
	private OrderRequestTask mBindedCreditCard;
	private PayCardInfoInputor mMobileCardEditor;
	PayCardDetailInputor mPayCardDetailEditor;
	private int mPayResultCode;
	private ArrayList<OrderRequestTask> mPopupCreditLister;
	private PaySMSVerifyBox mSmsVerifyBox;
	private LinearLayout mTypeTipsBox;
	private LinearLayout mWarningTipsBox;
	protected PayTypeView mPayTypeView;
	protected ResourceLoader mResLoader;

	/**
	 * Only zfb sets the button through the AliPay status refresh. The coupon flag is reset and
	 * turned back on only for BANK_QUICKPAY or zfb when getUseCoupon() is 1.
	 */
	public void setVerticalPayType(PayType2 payType)
	{
		this.mCurrentPayType = payType;
		String payTypeCode = payType.getBankCode();
		if ("zfb".equalsIgnoreCase(payTypeCode))
			refreshAliPayAndDaiKouStatus(payType);
		else
			this.mPayBtn.setText(payType.getActionText());
		
		mCouponEnabledForBankCode = false;
		boolean isEableCoupon = (payType.getUseCoupon()==1);
		SdkLogger.logDebug("APayContainer", "setQihooPayType_isEableCoupon:" + isEableCoupon);
		if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			if (isEableCoupon)
				mCouponEnabledForBankCode = true;
			refreshCreditPayType();
			// This reports either the "_show" event or the "_binded_show" event, depending on
			// whether any cards were loaded by refreshCreditPayType.
			boolean creditedEmpty = mPopupCreditLister == null || mPopupCreditLister.isEmpty();
			QHStatDo.event("360sdk_bank_card"+(creditedEmpty ? "" : "_binded") + "_show", null);
		} else if ("zfb".equalsIgnoreCase(payTypeCode)) {
			// In orientation 65281 the tips box is replaced by the first child of that pay type's
			// content layout.
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("zfb");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			if (isEableCoupon)
				mCouponEnabledForBankCode = true;
			QHStatDo.event("360sdk_alipay_show", null);
		} else if ("MOBILE_WEIXIN".equalsIgnoreCase(payTypeCode)) {
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("MOBILE_WEIXIN");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			QHStatDo.event("360sdk_weixin_show", null);
		} else if ("MOBILE_CARD".equalsIgnoreCase(payTypeCode)) {
			QHStatDo.event("360sdk_mobile_card_show", null);
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("MOBILE_CARD");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringId.pay_mobile_card_tips), "");
			setWarningMsg(mWarningTipsBox, payType.getTip(), StringResources.getString(StringResources.StringId.pay_learn_more));
			mMobileCardEditor.setVisibility(View.VISIBLE);
			mMobileCardEditor.requestFocus();
		} else if ("JCARD".equalsIgnoreCase(payTypeCode)) {
			QHStatDo.event("360sdk_jcard_show", null);
			if (mOrientation == 65281) {
				mTypeTipsBox = getPayTypeContentLayout("JCARD");
				mTypeTipsBox = (LinearLayout) mTypeTipsBox.getChildAt(0);
			}
			setPayTypeTips(mTypeTipsBox, StringResources.getString(StringResources.StringId.pay_jcard_input_tips));
		}
		
		// The coupon check and payTypeChange run after every branch, including unknown codes.
		checkCouponInfo();
		payTypeChange();
	}

	/**
	 * Hiding the container always clears the CVV2 field, so the security code does not outlive the
	 * view.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			mPayCardDetailEditor.setValue(PayCardDetailInputor.ID_CVV2, "");
		}
	}
	
	/**
	 * tipsBox must hold two TextViews. The first tip is rendered as HTML and the second as plain
	 * text. Null or empty tips hide the box and clear both lines.
	 */
	protected final void setWarningMsg(LinearLayout tipsBox, String... tips) {
		if (tipsBox == null)
			return;
		
		TextView firstLine = (TextView) tipsBox.getChildAt(0);
		TextView secondLine = (TextView) tipsBox.getChildAt(1);
		
		if (tips != null && tips.length > 0) {
			tipsBox.setVisibility(View.VISIBLE);
			if (tips.length >= 1) {
				firstLine.setText(Html.fromHtml(tips[0]));
				firstLine.setVisibility(View.VISIBLE);
				if (tips.length > 1) {
					secondLine.setVisibility(View.VISIBLE);
					secondLine.setText(tips[1]);
				} else {
					secondLine.setVisibility(View.GONE);
					secondLine.setText("");
				}
			}
		} else {
			tipsBox.setVisibility(View.GONE);
			firstLine.setText("");
			secondLine.setText("");
		}
	}
	
	/**
	 * Work is posted so the target view has been laid out before its position is read. In
	 * orientation 65281 the layer belongs to the current pay type.
	 */
	public final void showBubbleTips(final String tips, final View view) {
		if (view == null)
			return;
		
		view.post(new Runnable() {
			@Override
			public void run() {
				if (mOrientation == 65281) {
					mBubbleLayer = getPayTypeFrameLayout(mCurrentPayType.getBankCode());
				}
				
				final int[] location = new int[2];
				APayWidget.getLocationInParent(view, mBubbleLayer, location);
				mBubbleTips.show(tips, mBubbleLayer);
				mBubbleTips.layout.setVisibility(View.INVISIBLE);
				// The bubble is added invisible and placed in a second post, once the text height
				// is measured. It sits above the view, with top padding clamped at 0. For example,
				// y=200 and height 48 give 152, and y=30 gives 0.
				mBubbleTips.layout.post(new Runnable() {
					@Override
					public void run() {
						mBubbleTips.layout.setPadding(location[0], Math.max(location[1] - mBubbleTips.text.getHeight(), 0), 0, 0);
						mBubbleTips.layout.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}
	
	/**
	 * The verify box is built once and reused by later dialogs. A reused box is first detached
	 * from its previous parent, since a view can have only one parent, and its old code is
	 * cleared.
	 */
	protected final void showSMSVerify(final String tips, final boolean needRequest, final int length) {
		SdkLogger.logDebug("@PayFloat", tips + " NeedRequest: " + needRequest + " | Length: " + length);
		final PayDialog dialog = new PayDialog(mContainerAct);
		if (mSmsVerifyBox == null) {
			mSmsVerifyBox = new PaySMSVerifyBox(mContainerAct);
			mSmsVerifyBox.initialize(65281);
			mSmsVerifyBox.setGravity(Gravity.CENTER);
			// Every getter except getAmount returns null unless the bank code is BANK_QUICKPAY.
			// The card number is sent only for an unbound card, with spaces stripped, and the
			// mobile number comes from the bound card if one is bound.
			mSmsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				@Override
				public String getOrderId() {
					String orderId = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						orderId = mCachePayOrderId;
					}
					return orderId;
				}
				@Override
				public String getAmount() {	return String.valueOf(APayContainer.this.getAmount()); }
				@Override
				public String getCardNumber() {	
					String cardNumber = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						if (!isBindCard())
							cardNumber = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_CARD).replaceAll(" ", "");
					}
					return cardNumber;
				}
				@Override
				public String getMobile() {
					String phoneNumber = null;
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						if (isBindCard())
							phoneNumber = mBindedCreditCard.getMobile();
						else
							phoneNumber = mPayCardDetailEditor.getValue(PayCardDetailInputor.ID_PHONE);
					}
					return phoneNumber;
				}
			});
		} else {
			ViewParent parent = mSmsVerifyBox.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(mSmsVerifyBox);
			mSmsVerifyBox.setVerify("");
		}
		
		mSmsVerifyBox.setPayType(getBankCode());
		mSmsVerifyBox.setParams(mIntent);
		mSmsVerifyBox.verifyRequestFocus();
		mSmsVerifyBox.setVerifyTips(tips);
		mSmsVerifyBox.bindPaysActionListener(new ViewActionListener() {
			@Override
			public void doAction(int action, View view, Object... datas) {
				switch (action) {
				// Action 65291 dismisses the dialog before paying. Action 65287 keeps the pay
				// button enabled only while the entered code is valid.
				case 65291:
					dialog.dismiss();
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						goPay("do_pay_confirm");
					} else {
						goPay();
					}
					break;
				case 65287:
					dialog.setRightButtonEnabled2(mSmsVerifyBox.isVerifylegaled());
					break;
				default:
					break;
				}
			}
		});
		
		// needRequest sends a new SMS. Otherwise only the countdown restarts, for a code that was
		// already sent.
		if (needRequest) 
			mSmsVerifyBox.sendSmsVerify(mContainerAct);
		else 
			mSmsVerifyBox.startTimer(false);
		
		mSmsVerifyBox.setSMSVerifyLength(length);
		
		dialog.initialize(mOrientation);
		dialog.setBackgroundRes(-1073741636);
		dialog.setTitleWithClose("输入校验码", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentViewSized2(mSmsVerifyBox, DeviceUtils.dip2px(mContainerAct, 310.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
		dialog.setRightButton2("立即支付", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no network the dialog stays open after the button is pressed, so the
				// entered code is not lost.
				if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
					ToastHelper.showShortToast(mContainerAct, "网络环境不通");
					dialog.setDismissOnButton2(false);
					return;
				}
				if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
					goPay("do_pay_confirm");
				} else {
					goPay();
				}
			}
		}, -1073741610, -1073741608, -1073741609);

		final String tips2 = tips;
		final int length2 = length;
		// Closing the dialog in any way clears the entered code. The cancel listener gets the
		// original tips and length.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mSmsVerifyBox != null)
					mSmsVerifyBox.setVerify("");
			}
		});
		dialog.setOnCancelListener(new QuickPayCancelListener(APayContainer.this, tips2, length2));
		// The button state is set from the current code before showing, because action 65287 fires
		// only on later input.
		dialog.setRightButtonEnabled2(mSmsVerifyBox.isVerifylegaled());
		dialog.show();
	}
	

	/**
	 * The bottom padding is 1 pixel only in orientation 65281 when show is true. Otherwise it is
	 * 0.
	 */
	void showTypeTipsBoxBottomLine(boolean show) {
		int padding = 0;
		if (mOrientation == 65281 && mTypeTipsBox != null && show)
			padding = 1;
		mTypeTipsBox.setPadding(0, 0, 0, padding);
	}
	
	/**
	 * Code 0 carries the pay token in msg. Code 1008 records result 4009911. Codes 2545 and 2544
	 * both report 65317, but only 2545 sends 65316 after its dialog closes. Code 1004 and all
	 * other codes show a toast and send 65316.
	 */
	public void verifyPwdIsRight(int resultCode, String msg)
	{
		if (resultCode == 0) {
			payToken = msg;
			goPay("do_pay_order");
		} else if (resultCode == 1008) {
			mPayResultCode = 4009911;
			showFailueDialog(msg, null);
		} else if (resultCode == 2545) {
			mPaysActionListener.doAction(65317, null, null, "");// 验证手机支付密码错误
			showPwdErrorDialog(msg, new Runnable() {
				@Override
				public void run() {
					mPaysActionListener.doAction(65316, null, null, "");
				}
			}, false);
		} else if (resultCode == 2544) {
			mPaysActionListener.doAction(65317, null, null, "");// 验证手机支付密码错误
			showPwdErrorDialog(msg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", StatParams.of("手机支付密码被锁定"));
		} else if (resultCode == 1004) {
			ToastHelper.showShortToast(mContainerAct,  "密码不能为重复数字或者连续数字");
			mPaysActionListener.doAction(65316, null, null, "");
		} else {
			ToastHelper.showShortToast(mContainerAct,msg);
			mPaysActionListener.doAction(65316, null, null, "");
		}
		
	}
    
	public class QihooBiChargeTipImageView extends ImageView {

		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		/**
		 * The height is forced to width*78/481. For example, a width of 481 gives 78 and a width
		 * of 962 gives 156.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int hightMeasureSpec) {
			int widthSize2 = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpec = MeasureSpec.makeMeasureSpec((widthSize2 * 78) / 481,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightSpec);
		}

	}
	
	public interface CouponListCallback {
		void onCouponsLoaded(List<PayType> data);
	}
	
	/**
	 * The first coupon entry's settings are applied before initialize. Orientation 65282 builds
	 * the inline horizontal layout with credit card data, and any other orientation uses the view
	 * pager. A missing function_code defaults to 0.
	 */
	public APayContainer(Activity cxt, Intent it, Handler hd, ArrayList<PayType> couponInfoList, PayTypeView payTypeView)
	{
		this(cxt);
		this.mPayTypeView = payTypeView;
		this.mCouponInfoList = couponInfoList;
		if (couponInfoList != null && couponInfoList.size() > 0)
			setCouponInfo(mCouponInfoList.get(0).getBanks(),
					mCouponInfoList.get(0).getUseQihooBi(), mCouponInfoList.get(0).getUseCoupon());
		
		initialize(cxt, it);
		
		if (this.mOrientation == 65282) {
			buildHorizontalLayout();
			initalizeCreditRelated();
			refreshCreditCardInfo();
			addChangePayTypeView();
		} else {
			initalizeViewPager();
		}
		
		setAliPayAndDaiKouStatusListener();
		initClickListeners();
		int mFunCode = mIntent.getIntExtra("function_code", 0);
		startAliPayOrWeiXinPay(mFunCode);
	}

	protected abstract View buildHeader(int orientation);

	protected abstract boolean get360GoldsCheck();

	protected abstract long get360GoldsCheckAmount();

	protected abstract boolean get360GoldsCheckForLogic();

	public abstract double getCurrentPayAmount();

	/**
	 * This always returns true.
	 */
	protected final boolean hasGameOrderId() {
		return true;
	}

	/**
	 * This is a no-op. Setup goes through initialize(cxt, it) in the constructor.
	 */
	@Override
	@Deprecated
	public final void initialize(int orientation) {}

	protected void onCouponChanged(String isSelectedCoupon) {}

	protected void onHeaderBalanceRefreshCompleted(String payType, long amount, String... others) {}

	public void payTypeChange() {}

	public abstract void setOnClickVouchersListener(View.OnClickListener listener);

	private class BubbleTips {
		private TextView text;
		private FrameLayout layout;
		
		private BubbleTips(Context context) {
			layout = new FrameLayout(context);
			text = new TextView(context);
			text.setTextColor(-1);
			text.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, DeviceUtils.adjustTextSize(context, 15.0F));
			text.setGravity(Gravity.CENTER_VERTICAL);
			
			mResLoader.applyResource(text, -1073741767);
			layout.addView(text, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		/**
		 * The layout is detached from any earlier container before it is added, so repeated calls
		 * move the bubble instead of failing.
		 */
		private void show(String tips, ViewGroup container) {
			text.setText(tips);
			ViewParent parent = layout.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(layout);
			container.addView(layout);
		}
		/**
		 * The padding is reset so the next show starts from the origin.
		 */
		private void hide() {
			layout.setPadding(0, 0, 0, 0);
			ViewParent parent = layout.getParent();
			if (parent instanceof ViewGroup)
				((ViewGroup) parent).removeView(layout);
		}
	}
}
