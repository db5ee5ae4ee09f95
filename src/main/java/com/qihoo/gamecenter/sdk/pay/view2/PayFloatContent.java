/*
 * Builds and drives the content of a floating payment dialog: an amount row with an optional
 * coupon link, a method row showing either a bound bank card or the coin balance, and the dialogs
 * around submission. The constructor picks the first available bound card. createContentView
 * builds the views, and onViewsCreated (also run by refresh and after a method change) sets
 * visibility, texts and the button tip from the coupon, amount and pay-type code. submitPay routes
 * a tap to the shared payListener with an action code and an order or confirm action string, while
 * getParams turns the current card, amount and coupon into request parameters or intent extras.
 * Results come back through handlePayResult and onSmsVerifyRequired, which open failure,
 * password-error, quit or SMS-code dialogs. Fields such as payTypeCode, selectedBankCard,
 * pwdRequired and encryptedPwd are state shared between these callbacks and read when the request
 * is built.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.resource.StatParams;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.DialogInitializer;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PayPopupCreditInfo;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.password.SetPayPassword;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;

/**
 * Extends DialogInitializer, which supplies activity, intent, payListener, dialogStyle, resLoader
 * and helpers such as setBtnTip, setInputVisible, refreshContent and dismissDialog; none of these
 * are declared in this class.
 */
public class PayFloatContent extends DialogInitializer {

	/**
	 * Format for the coupon link: %1$s is the deducted amount divided by 100, shown bold and blue,
	 * and %2$s is the trailing suffix, shown grey; the result always passes through Html.fromHtml.
	 */
	private static final String COUPON_DEDUCT_FORMAT = "代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>";
	/**
	 * A password keeps its encrypted text only if its length equals this value when the keyboard
	 * closes.
	 */
	private static final int MAX_PWD_LENGTH = 6;
	
	private PayType2 payType;
	/**
	 * Coupons supplied by setCouponItems; createContentView takes the first as the active coupon,
	 * and onViewsCreated shows the coupon link only when the list is non-empty.
	 */
	private ArrayList<PayType> couponItems;
	/**
	 * Active coupon code, deduction and minimum order amount as strings; empty strings count as
	 * zero or as no minimum wherever they are checked.
	 */
	private String couponId, couponAmount, couponLimit;
	private TextView couponText;
	private LinearLayout paymentMethodLayout;
	private PayImgTextView bankCardText;
	private TextView cardTailText;
	private TextView balanceText;
	/**
	 * Order id from setOrderId; first slot of the confirm parameters and also what the SMS box
	 * gets back as its bind id.
	 */
	private String orderId;
	/**
	 * Current method: BANK_QUICKPAY or the coin code. Starts as the PayType2 bank code and is
	 * rewritten when the picker selects a method; any other value makes submitPay and
	 * showPayTypeViews take no method-specific step.
	 */
	private String payTypeCode;
	/**
	 * Card used for quick pay; null when no bound card was available at construction.
	 */
	private OrderRequestTask selectedBankCard;
	/**
	 * Available bound cards in the order getBindCards returned them; the picker's index selects
	 * from this list.
	 */
	private ArrayList<OrderRequestTask> bankCards;
	
	/**
	 * Set by showPayTypeViews from the password switch and passed to refreshContent on every
	 * refresh.
	 */
	private boolean pwdRequired = false;
	
	/**
	 * Mapped to a result message by callbackResult; set to -1 when the payment is abandoned after
	 * a password problem and to 4009911 on an expired login.
	 */
	private int resultCode;
	/**
	 * When true, the change button is hidden, other methods are refused in the quit dialog, and a
	 * balance short of the amount leads to the top-up activity.
	 */
	private boolean onlyQcoin;
	/**
	 * Listener from the latest showPwdKeyboard call; the keyboard's dismiss callback reads this
	 * field, so each show replaces the target.
	 */
	private ViewActionListener dismissListener2;
	/**
	 * Empty unless a full-length password was entered; sent as the third confirm parameter.
	 */
	private String encryptedPwd = "";
	/**
	 * Method picker, built in createContentView and reused in each picker dialog; also told how
	 * much of the amount the coin balance must cover.
	 */
	private ChangePayTypeView payTypeView;
	/**
	 * Dialog hosting payTypeView; replaced on each tap of the change button and dismissed after a
	 * choice.
	 */
	private PayDialog paySelectDialog;
	private LinearLayout amountRow;
	private PPKeyboard pwdKeyboard;
	
	/**
	 * Created on the first code dialog and reused afterwards; its code is read into the confirm
	 * parameters.
	 */
	private PaySMSVerifyBox smsVerifyBox;
	private PayFloatFixAmount fixAmountView;
	private String extraToken;
	private PayPopupCreditInfo creditInfo;

	/**
	 * Starts with the pay type's bank code as the method and keeps only bound cards whose
	 * isAvailable is true, selecting the first. Example: three bound cards where only the second
	 * and third are available leave those two in bankCards with the second selected.
	 */
	public PayFloatContent(Activity activity, Intent intent, PayType2 payType2) {
		super(activity, intent);
		payType = payType2;
		payTypeCode = payType2.getBankCode();
		onlyQcoin = false;
		ArrayList<OrderRequestTask> list = AliPayQuickOrderTask.getBindCards();
		if (bankCards == null) {
			bankCards = new ArrayList<OrderRequestTask>();
		} else {
			bankCards.clear();
		}
		selectedBankCard = null;
		for (OrderRequestTask card : list) {
			if (card.isAvailable()) {
				bankCards.add(card);
			}
		}
		if (!bankCards.isEmpty()) {
			selectedBankCard = bankCards.get(0);
		}
	}

	/**
	 * Stores the strings as given; createContentView calls it with the first coupon, and
	 * onViewsCreated clears it with empty strings for recharge or order-source payments.
	 */
	public final void setCoupon(String couponId, String couponAmount, String coupontLimit) {
		this.couponId = couponId;
		this.couponAmount = couponAmount;
		this.couponLimit = coupontLimit;
	}

	public final void setOnlyQcoin(boolean onlyQcoin) {
		this.onlyQcoin = onlyQcoin;
	}
	
	protected String getUserId() {
		return intent.getStringExtra("qihoo_user_id");
	}
	
	public long getPayAmount() {
		return getAmount();
	}
	
	protected final String getAppUserName() {
		return intent.getStringExtra("app_user_name");
	}

	protected final String getProductName() {
		return intent.getStringExtra("product_name");
	}
	
	/**
	 * A non-blank rate extra wins and is parsed after trimming, throwing NumberFormatException if
	 * malformed; otherwise the pay type's own rate is returned.
	 */
	protected final float getRate() {
		String rate = intent.getStringExtra("rate");
		if (rate != null && rate.trim().length() > 0) {
			return Float.valueOf(rate.trim());
		}
		return payType.getRate();
	}
	
	/**
	 * Reloads the pay types on each call and looks for the one matching the current code; coupons
	 * apply only when its use-coupon flag is 1, and no match gives false.
	 */
	protected final boolean isChannelUsable() {
		for (PayType2 type : PayTypeUtils.loadPayTypes(activity, intent)) {
			if (payTypeCode.equals(type.getBankCode())) {
				return type.getUseCoupon() == 1;
			}
		}
		return false;
	}
	
	/**
	 * Read from the intent on every call, so extras written later (for example by
	 * startBiPayActivity) are seen by the next read.
	 */
	protected long getAmount() {
		long amount = DeviceUtils.parseAmount(intent.getStringExtra("amount"));
		SdkLogger.logVerbose("jw", "get amount:"+amount);
		return amount;
	}
	
	/**
	 * Coin balance from the intent, parsed the same way as the amount.
	 */
	private long getQihooAmount() {
		return DeviceUtils.parseAmount(intent.getStringExtra("qihoo_amount"));
	}
	
	public final void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Recharge or order-source payments drop the coupon and show the method row with no deduction.
	 * Otherwise the coupon link appears only with coupons present, a coupon-enabled channel and a
	 * valid amount; then a zero deduction or a minimum above the amount shows the plain link, a
	 * deduction covering the whole amount hides the method row, and a smaller deduction is
	 * subtracted from what the balance must cover.
	 */
	@Override
	protected void onViewsCreated() {
		boolean isRecharge = intent.getBooleanExtra("isRecharge", false);
		boolean isOrder = "1".equals(intent.getStringExtra("order_source"));
		Long couponAmountL2amount = 0L;
		if (isRecharge || isOrder) {
			setCoupon("", "", "");
			couponText.setVisibility(View.GONE);
			showPayTypeViews(couponAmountL2amount);
		} else {
			long amount = getAmount();
			if(couponItems != null && couponItems.size() > 0 
					&& isChannelUsable() && !PayUtilsHelper.isInvalidAmount(amount)) {
				Long couponAmountL = TextUtils.isEmpty(couponAmount) ? 0L
						: DeviceUtils.parseAmount(couponAmount);
				Long couponLimitL = TextUtils.isEmpty(couponLimit) ? 0L
						: DeviceUtils.parseAmount(couponLimit);
				couponText.setVisibility(View.VISIBLE); // 券
				// A coupon that deducts nothing, or whose minimum is above the amount, cannot
				// apply, so the link only invites choosing another coupon and the full amount is
				// charged.
				if (couponAmountL == 0L || couponLimitL > amount) {
					couponText.setText("我的代金券 >>");
					showPayTypeViews(couponAmountL2amount);
					payTypeView.setQihooBalance(getQihooAmount(), amount);
				} else {
					couponText.setVisibility(View.VISIBLE);
					// The coupon alone pays, so the method row is hidden and no password is
					// required.
					if (couponAmountL >= getAmount()) {
						couponText.setText("代金券抵" + getAmount() / 100 + "元 >>");
						couponText.setText(Html.fromHtml(String.format(
								COUPON_DEDUCT_FORMAT,
								String.valueOf(getAmount() / 100), "元 >>")));
						paymentMethodLayout.setVisibility(View.GONE);
						pwdRequired = false;
						setBtnTip("立即支付");
					} else {
						// Example: amount 1000 with a deduction of 300 and a minimum of 500 shows
						// 3 in the link and asks the balance to cover 700.
						showPayTypeViews(couponAmountL);
						couponText.setText(Html.fromHtml(String.format(
								COUPON_DEDUCT_FORMAT,
								String.valueOf(couponAmountL / 100), "元 >>")));
						payTypeView.setQihooBalance(getQihooAmount(), amount - couponAmountL);
					}
				}
			} else {
				couponText.setVisibility(View.GONE);
				showPayTypeViews(couponAmountL2amount);
				payTypeView.setQihooBalance(getQihooAmount(), amount);
			}
		}
	}

	/**
	 * For quick pay, the confirm action returns four slots (order id, SMS code, encrypted
	 * password, last left null) and any other action returns 17 slots filled from the selected
	 * card, the amount and, when allowed, the coupon; unset slots stay null. Other methods get the
	 * same values as intent extras and null is returned. The amount is saved to StatParams in
	 * every case.
	 */
	protected final String[] getParams(String payAction, String payToken) {
		SdkLogger.logDebug("@PayFloater", "getParams=>PayAction:", payAction);
		// The token itself is masked and never written to the log.
		SdkLogger.logDebug("@PayFloater", "getParams=>payToken:", TextUtils.isEmpty(payToken) ? "empty" : "******");
		// No minimum means every amount qualifies for the coupon.
		Long couponLimitL = TextUtils.isEmpty(couponLimit) ? 0L : Long.parseLong(couponLimit);
		String[] params;
		if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			if ("do_pay_confirm".equalsIgnoreCase(payAction)) {
				params = new String[4];
				params[0] = orderId;
				PaySMSVerifyBox verifyBox = this.smsVerifyBox;
				if (verifyBox != null) {
					params[1] = verifyBox.getVerify();
				}
				params[2] = encryptedPwd;
			} else {
				params = new String[17];
				// Precondition: a card must be selected when building quick-pay order parameters.
				params[0] = selectedBankCard.getBindId();
				params[1] = selectedBankCard.getCardLastNo();
				params[4] = selectedBankCard.getMobile();
				params[5] = String.valueOf(getAmount());
				params[9] = selectedBankCard.getBankCode();
				params[10] = selectedBankCard.getPayParam();
				// Example: a minimum of 500 with an amount of 400 leaves slots 13 and 14 null, so
				// the order goes out without the coupon.
				if (getAmount() >= couponLimitL && isChannelUsable()) {
					params[13] = couponId;
					params[14] = couponAmount;
				}
			}
		} else {
			// Other methods read these extras instead of a parameter array.
			intent.putExtra("pay_amount", String.valueOf(getAmount()));
			intent.putExtra("pay_token", payToken);
			intent.putExtra("qihoo_amount", String.valueOf(getQihooAmount()));
			if (getAmount() >= couponLimitL && isChannelUsable()) {
				intent.putExtra("coupon_id", couponId);
				intent.putExtra("coupon_amount", couponAmount);
			}
			params = null;
		}
		StatParams.saveAmount(activity.getApplicationContext(), Long.valueOf(getAmount()));
		return params;
	}

	/**
	 * Builds a vertical layout holding the amount row (fixed amount view and the initially hidden
	 * coupon link) and the method row (card name, card tail, balance text, change button). Must
	 * run before onViewsCreated, showPayTypeViews or getParams, which use the views created here;
	 * screenOrientation is passed to the child initializers.
	 */
	@Override
	protected View createContentView(int screenOrientation) {
		LinearLayout contentView = new LinearLayout(activity);
		contentView.setOrientation(LinearLayout.VERTICAL);
		final int commonMargin = DeviceUtils.dpToPx(activity, 12);
		createLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// 显示金额
		if(couponItems != null && couponItems.size()>0){
			setCoupon(couponItems.get(0).getCode(), couponItems.get(0).getMoney(), couponItems.get(0)
					.getMinMoney());
		}
		amountRow = new LinearLayout(activity);
		amountRow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		amountRow.setOrientation(LinearLayout.HORIZONTAL);
		amountRow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		LinearLayout.LayoutParams amountParams = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		fixAmountView = new PayFloatFixAmount(activity);
		fixAmountView.setLayoutParams(amountParams);
		fixAmountView.initialize(screenOrientation);
		fixAmountView.setCouponAmount(couponAmount, couponLimit);
		// The flag is true only outside recharge and order-source payments, the same cases in
		// which onViewsCreated allows coupons.
		fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false) &&
				!"1".equals(intent.getStringExtra("order_source")));
		// Forwards the amount view's actions unchanged to the shared payListener.
		fixAmountView.bindPaysActionListener(new ViewActionListener() {
			
			@Override
			public void doAction(int what, View view, Object... params) {
				if (payListener != null) {
					payListener.doAction(what, view, params);
				}
			}
		});
		
		amountRow.addView(fixAmountView);
		
		// 显示券数额
		LinearLayout.LayoutParams couponParams = createLayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		couponParams.leftMargin = commonMargin;
		couponText = new TextView(activity);
		couponText.setText("代金券抵2元 >>");
		couponText.setLayoutParams(couponParams);
		couponText.setPadding(0, 0, 0, DeviceUtils.dpToPx(activity, 2));
		couponText.setTextColor(0xff4b4b47);
		couponText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
	    		DeviceUtils.spToPx(activity, 14));
		ColorStateList csl = new ColorStateList(
	    			new int[][] { 
	    					new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
	    					new int[] {-android.R.attr.state_pressed, android.R.attr.state_enabled},
	    					new int[] {-android.R.attr.state_enabled}
	    			}, 
	    			new int[] {0xffcc5600, 0xffff6600, 0xffff6600}
	    		);
		// Reopens the pay activity with the current coupon and amount in the intent so another
		// coupon can be chosen.
		couponText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				QHStatDo.event("360sdk_change_coupon_click", null);
				intent.putExtra("coupon_id", couponId);
				intent.putExtra("coupon_amount", couponAmount);
				intent.putExtra("coupon_limit", couponLimit);
				SdkLogger.logDebug(
						"PayFloatContent",
						"getAmount:" + getAmount());
				intent.putExtra("pay_amount", String.valueOf(getAmount()));
				PayHelper.startPayActivity(activity, intent);
			}
		});
		// Stays hidden until onViewsCreated decides whether a coupon applies.
		couponText.setVisibility(View.GONE);
		amountRow.addView(couponText);
		contentView.addView(amountRow);

		// 第二行
		final int tpadding = DeviceUtils.dpToPx(activity, 8);
		LinearLayout.LayoutParams secondRowLayoutParams = createLayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		secondRowLayoutParams.topMargin = commonMargin;
		paymentMethodLayout = new LinearLayout(activity);
		paymentMethodLayout.setLayoutParams(secondRowLayoutParams);
		paymentMethodLayout.setOrientation(65282);
		paymentMethodLayout.setGravity(Gravity.CENTER);
		
		// 支付方式
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bankCardText = new PayImgTextView(activity);
		bankCardText.setLayoutParams(textParams);
		bankCardText.initialize(screenOrientation);
		bankCardText.setTextColor(0xff000000);
		bankCardText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 14.7f));
		bankCardText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		bankCardText.setSingleLine();
		
		LinearLayout.LayoutParams cardTailParams = 
				new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cardTailText = new TextView(activity);
		cardTailText.setLayoutParams(cardTailParams);
		cardTailText.setSingleLine();
		cardTailText.setGravity(Gravity.CENTER_VERTICAL);
		cardTailText.setTextColor(0xff666666);
		cardTailText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 14.7f));
		
		// With no usable card, both texts stay empty, here and in showPayTypeViews.
		if (selectedBankCard != null) {
			bankCardText.setText("使用" + selectedBankCard.getBankName() + selectedBankCard.getCardTypeName());
			cardTailText.setText(Html.fromHtml("(尾号"+selectedBankCard.getCardLastNo()) + ")");
		}
		
		// 360币余额
		balanceText = new TextView(activity);
		balanceText.setLayoutParams(cardTailParams);
		balanceText.setGravity(Gravity.CENTER_VERTICAL);
		balanceText.setTextColor(0xff000000);
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 16));
		balanceText.setText("使用360币余额支付");
		
		// 按钮
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView changeBtn = new TextView(activity);
		changeBtn.setLayoutParams(btnParams);
		changeBtn.setPadding(tpadding, 0, 0, 0);
		changeBtn.setText("更换 >");
		changeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 14.7f));
		changeBtn.setTextColor(0xff3a6ed9);
		// Opens the method picker dialog.
		changeBtn.setOnClickListener(changePayTypeClickListener);

		// Built here so onViewsCreated can set its balance; the change listener only builds one if
		// this has not run.
		payTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.OTHERPAY);
		payTypeView.initialize(1);
		payTypeView.setBoundCardList(bankCards, null);
		// Long.parseLong needs a plain integer string here; an empty coupon amount counts as zero.
		long couponAmountL = TextUtils.isEmpty(couponAmount) ? 0L
				: Long.parseLong(couponAmount);
		payTypeView.setQihooBalance(getQihooAmount(), getAmount()
				- couponAmountL);

		paymentMethodLayout.addView(bankCardText);
		paymentMethodLayout.addView(cardTailText);
		paymentMethodLayout.addView(balanceText);
		paymentMethodLayout.addView(changeBtn);
		
		// Coin-only payments cannot switch method.
		if(onlyQcoin){
			changeBtn.setVisibility(View.GONE);
		}else{
			changeBtn.setVisibility(View.VISIBLE);
		}
		
		contentView.addView(paymentMethodLayout);
		
		// 版本信息
		LinearLayout.LayoutParams versionParams = createLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		TextView versionText = new TextView(activity);
		versionText.setText("版本：" + PayVersion.VERSION_NAME);
		versionText.setLayoutParams(versionParams);
		versionText.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
		versionText.setTextColor(0xffe9ebec);
		versionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DeviceUtils.spToPx(activity, 13.3f));
		
		return contentView;
	}
	
	/**
	 * Creates the keyboard on first use and reuses it afterwards. On dismiss the encrypted text is
	 * kept only for a complete password, and the listener receives 65301 with a flag that is true
	 * whenever the dismiss state is not 1.
	 */
	public void showPwdKeyboard(ViewActionListener dimissListener) {
		dismissListener2 = dimissListener;
		PPKeyboard keyboard = this.pwdKeyboard;
		if (keyboard == null) {
			pwdKeyboard = new PPKeyboard(activity);
			pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
				
				@Override
				public void onDismiss(String encryptText, int pwdLength, int iState) {
					// 只有输入完整密码时才保留加密结果
					if (pwdLength == MAX_PWD_LENGTH && !TextUtils.isEmpty(encryptText)) {
						encryptedPwd = encryptText;
					} else {
						encryptedPwd = "";
					}
					boolean cancelled = iState != 1;
					if (dismissListener2 != null) {
						dismissListener2.doAction(65301, null, cancelled);
					}
				}
				
				@Override
				public void onPwdChange(int beforeLength, int nowLength) {
				}
				
				@Override
				public void onShow() {
				}
			});
		} else {
			// Closes the open keyboard before it is shown again.
			keyboard.pwdKeyboardDismiss();
		}
		try {
			pwdKeyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
		}
	}

	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * Checks the network first so nothing is submitted offline, then hands off to submitPay.
	 */
	@Override
	protected View.OnClickListener getPayBtnListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastHelper.showShortToast(activity, "网络环境不通");
					return;
				}
				
				submitPay();
			}
		};
	}
	
	/**
	 * Sends the confirm action for the current method with the SMS box as the view; getParams then
	 * builds the four-slot confirm parameters.
	 */
	public void confirmPay() {
		if (payListener != null) {
			payListener.doAction(65291, smsVerifyBox, "do_pay_confirm", payTypeCode);
		}
	}
	

	/**
	 * A coupon covering the whole amount, or quick pay without a required password, sends the
	 * order action with 65291. For coin pay, a short balance sends 65286 or, for coin-only
	 * payments, opens the top-up activity; a sufficient balance is handled according to the
	 * password switches.
	 */
	public void submitPay() {
		boolean noLimit = TextUtils.isEmpty(couponLimit);
		// Holds the coupon minimum; the deduction counts only if the amount reaches it and the
		// payment is not a recharge. Example: minimum 500, deduction 200, amount 400 gives a
		// deduction of zero.
		Long couponAmountL = noLimit ? 0 : DeviceUtils.parseAmount(couponLimit);
		Long couponAmountL2amount = (TextUtils.isEmpty(couponAmount) || getAmount() < couponAmountL
				|| intent.getBooleanExtra("isRecharge", false)) ? 0 : Long.valueOf(couponAmount);
		// Example: amount 500 and deduction 500 send the order straight away, whatever the method.
		if (couponAmountL2amount >= getAmount()) { // 优惠券支付
			payListener.doAction(65291, null, "do_pay_order", payTypeCode);
		} else if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			// With the mobile password on and the pay switch non-zero, quick pay sends nothing
			// from here.
			if (PayConfig.isMobilePwdOn()
					&& PrefsHelper.getInt(activity, "pay_pwd_switch") != 0) {
				// 支付开启支付密码时，暂不可以使用快捷支付
			} else {
				payListener.doAction(65291, null, "do_pay_order", payTypeCode);
			}
		} else if ("360bi".equalsIgnoreCase(payTypeCode)) {
			// Example: balance 300, no deduction, amount 500 with coin-only set opens the top-up
			// activity and skips the rest.
			if (onlyQcoin && (getQihooAmount() + couponAmountL2amount) < getAmount()) { // 只使用360币支付时
				startBiPayActivity();
				return;
			}
			if (couponAmountL2amount + getQihooAmount() < getAmount()) {
				payListener.doAction(65286, null, "do_pay_order",
						payTypeCode);
			} else {
				// Password on, pay switch 0 and coin switch 1: the order is sent straight away.
				if (PayConfig.isMobilePwdOn()
						&& PrefsHelper.getInt(activity, "pay_pwd_switch") == 0
						&& PrefsHelper.getInt(activity, "qcoin_pwd_switch") == 1) {
					payListener.doAction(65291, null, "do_pay_order", payTypeCode);
				} else if (PayConfig.isMobilePwdOn()
						&& PrefsHelper.getInt(activity, "pay_pwd_switch") == 0) { // 手机支付密码开关开启
					SetPayPassword setPay = new SetPayPassword(activity);
					// 开启手机支付密码
					setPay.setListener(new ViewActionListener() {

						@Override
						public void doAction(int what, View view, Object... params) {
							if (PayConfig.getHasMobilePwd() == 1) {
								refreshContent(true);
								setInputVisible(true);
							} else {
								resultCode = -1;
								callbackResult();
								activity.finish();
							}
						}
					});
					setPay.setPayPassword(false);
				} else if (!PayConfig.isMobilePwdOn()
						&& PrefsHelper.getInt(activity,
								"qcoin_pwd_switch") == 0) { // 限制使用360币支付
					ToastHelper.showShortToast(activity, "暂时不能用360币支付");
				} else if (!PayConfig.isMobilePwdOn()
						&& PrefsHelper.getInt(activity,
								"qcoin_pwd_switch") == 1) { // 360币支付开启，无需密码
					payListener.doAction(65291, null, "do_pay_order", payTypeCode);
				}
			}
		}
	}

	/**
	 * Dismisses the current dialog and shows payTypeView in a new picker dialog. Action 65295
	 * carries the chosen index: -2 switches to coin pay, -1 changes nothing, any other index
	 * selects that card for quick pay; both switches rerun onViewsCreated and refreshContent.
	 * Other actions are forwarded as 65286 to payListener.
	 */
	private final View.OnClickListener changePayTypeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismissDialog();
			
			if (payTypeView == null) {
				payTypeView = new ChangePayTypeView(activity, intent, ChangePayTypeView.OTHERPAY);
				payTypeView.initialize(1);
				payTypeView.setBoundCardList(bankCards, null);
			}
			// Marks the first entry selected when the current card is the first bound card.
			if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)
					&& bankCards != null && !bankCards.isEmpty()
					&& selectedBankCard.getBindId().equals(bankCards.get(0).getBindId())) {
				payTypeView.setOnSelected(0);
			}
			payTypeView.bindPaysActionListener(new ViewActionListener() {
				
				@Override
				public void doAction(int what, View view, Object... params) {
					if (what == 65295) {
						int index= Integer.MAX_VALUE;
						if (params != null && params.length > 0 && params[0] instanceof Integer) {
							index = Integer.class.cast(params[0]);
						}
						if (index != -1 && index != -2) {
							selectedBankCard = bankCards.get(index);
							payTypeCode = "BANK_QUICKPAY";
							onViewsCreated();
							refreshContent(pwdRequired);
						}
						if (index == -2) {
							payTypeCode = "360bi";
							onViewsCreated();
							refreshContent(pwdRequired);
						}
						
						if (paySelectDialog != null) {
							paySelectDialog.dismiss();
						}
					} else {
						if (payListener != null) {
							QHStatDo.event("360sdk_change_paytype_dialog_selector_otherpay_click", null);
							payListener.doAction(65286, view);
							if (paySelectDialog != null) {
								paySelectDialog.dismiss();
							}
						}
					}
				}
			});
			
			if (payTypeView == null) {
				throw new IllegalArgumentException(
						"@APayFloat: initialize must be called before!");
			} else {
				// A view can have only one parent, so the picker is detached from any previous
				// dialog first.
				ViewParent vp = payTypeView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup) vp).removeView(payTypeView);
				}
			}

			// A new dialog is built on every tap, 320 dp wide.
			paySelectDialog = new PayDialog(activity);
			paySelectDialog.initialize(dialogStyle);
			paySelectDialog.applyMinSize(false);
			paySelectDialog.setTitleWithBack("选择付款方式", true, false);
			paySelectDialog.setContainerDrawable(resLoader.loadDrawable(-1073741636));
			paySelectDialog.setContentViewSized(payTypeView,
					DeviceUtils.dpToPx(activity, 320), LayoutParams.WRAP_CONTENT);
			paySelectDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			paySelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
				}
			});
			
			paySelectDialog.show();
		}
	};

	/**
	 * Quick pay shows the card texts, unticks the coin option and requires a password when the
	 * mobile password is on and the pay switch is 1. Coin pay shows the balance text and ticks the
	 * coin option. The argument is the deduction that counts toward the amount.
	 */
	private void showPayTypeViews(Long couponAmountL2amount) {
		paymentMethodLayout.setVisibility(View.VISIBLE);
		if ("BANK_QUICKPAY".equalsIgnoreCase(payTypeCode)) {
			QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
			StatReporter.reportEvent(activity, "360sdk_pay_float_bankcard_show");
			bankCardText.setVisibility(View.VISIBLE);
			cardTailText.setVisibility(View.VISIBLE);
			balanceText.setVisibility(View.GONE);
			if (selectedBankCard != null) {
				bankCardText.setText("使用" + selectedBankCard.getBankName() + selectedBankCard.getCardTypeName());
				cardTailText.setText(Html.fromHtml("(尾号"+selectedBankCard.getCardLastNo()) + ")");
			}
			balanceText.setVisibility(View.GONE);
			payTypeView.setQihooBiChecked(false);
			if (PayConfig.isMobilePwdOn()
					&& PrefsHelper.getInt(activity, "pay_pwd_switch") == 1) {
				// The tip is cleared when a password is needed.
				pwdRequired = true;
				setBtnTip("");
			} else {
				setBtnTip("立即支付");
			}
		} else if ("360bi".equalsIgnoreCase(payTypeCode)) {
			
			QHStatDo.event("360sdk_qihoo_bi_pay_dialog_show", null);
			
			StatReporter.reportEvent(activity, "360sdk_pay_float_360bi_show");
			bankCardText.setVisibility(View.GONE);
			cardTailText.setVisibility(View.GONE);
			balanceText.setVisibility(View.VISIBLE);
			payTypeView.setQihooBiChecked(true);
			// Example: balance 400 plus deduction 100 covers an amount of 500, so the tip depends
			// on the password switch.
			if (couponAmountL2amount + getQihooAmount() >= getAmount()) {
				if (PayConfig.isMobilePwdOn()
						&& PrefsHelper.getInt(activity, "pay_pwd_switch") == 1) {
					pwdRequired = true;
					setBtnTip("");
				} else {
					pwdRequired = false;
					if (PayConfig.isMobilePwdOn()
							&& PrefsHelper.getInt(activity, "pay_pwd_switch") == 0
							&& PrefsHelper.getInt(activity, "qcoin_pwd_switch") == 0) {
						setBtnTip("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					} else {
						setBtnTip("下一步");
						QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
					}
					
				}
				
			} else {
				// Balance short: coin-only shows a top-up tip, otherwise pay now, matching
				// submitPay, which then starts top-up or sends 65286.
				if (onlyQcoin) {
					pwdRequired = false;
					setBtnTip("去充值");
				} else {
					pwdRequired = false;
					setBtnTip("立即支付");
				}
			}
		}
	}

	/**
	 * Same steps as after a method change: recompute the views, then refresh with the current
	 * password flag.
	 */
	public void refresh() {
		onViewsCreated();
		refreshContent(pwdRequired);
	}
	
	/**
	 * Calls refreshCsMessage with the activity and intent, then pushes the current coupon and
	 * amount to the amount view using the same flag rule as createContentView.
	 */
	public void refreshAmounts() {
		if (!TextUtils.isEmpty(couponAmount) && !TextUtils.isEmpty(couponLimit)) {
			getAmount();
			Long.parseLong(couponLimit);
		}
		refreshCsMessage(activity, intent);
		fixAmountView.setCouponAmount(couponAmount, couponLimit);
		fixAmountView.setAmount(getAmount(), !intent.getBooleanExtra("isRecharge", false) &&
				!"1".equals(intent.getStringExtra("order_source")));
	}
	
	public void refreshPayView() {
		refreshContent(pwdRequired);
	}
	
	/**
	 * The activity must implement ActivityCallback or the cast throws; sends the message for
	 * resultCode.
	 */
	public void callbackResult() {
		((ActivityCallback)activity).execCallback(PayHelper.getPayResultMessage(resultCode));
	}
	
	/**
	 * Writes the amount and coupon into the intent, builds a PayOrder from it, sets is_in_sdk_call
	 * and function code 1029, then starts the activity again with that intent and finishes this
	 * one.
	 */
	public void startBiPayActivity() {
		SdkLogger.logDebug("PayFloatContent",
				"360bi支付金额:" + getAmount());
		intent.putExtra("amount", String.valueOf(getAmount()));
		intent.putExtra("coupon_id", couponId);
		intent.putExtra("coupon_amount", couponAmount);
		
		new PayOrder.Builder(intent).build();
		SdkLogger.logDebug(
				"PayFloatContent",
				"PayOrderTemporary.commit.apporder_id:"
						+ intent.getStringExtra("app_order_id"));
		intent.putExtra("is_in_sdk_call", true);
		intent.putExtra("function_code", 1029);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Must be called before createContentView for the first coupon to become active.
	 */
	public final void setCouponItems(ArrayList<PayType> couponItems) {
		this.couponItems = couponItems;
	}

	/**
	 * Hides input while the dialog is open. With an order and no continue action, 65285 is sent at
	 * once. Quit sends 65285; the right button runs onContinue when an order exists, or else
	 * offers another method (refused with a toast for coin-only). Back runs onContinue with an
	 * order, or restores the input.
	 */
	public void showQuitDialog(final boolean hadOrder, final Runnable onContinue) {
		if (hadOrder && onContinue == null && payListener != null) {
			payListener.doAction(65285, null);
		}
		
		setInputVisible(false);
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize(dialogStyle);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.applyMinSize(false);
		dialog.setBackgroundRes(-1073741636);
		
		LinearLayout tvll = new LinearLayout(activity);
		tvll.setOrientation(LinearLayout.VERTICAL);
		tvll.setPadding(0, 2, 0, 0);
		final int dpi = DeviceUtils.dpToPx(activity, 10);
		LinearLayout topTag = new LinearLayout(activity);
		topTag.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Integer math: a 10 dp step of 15 px gives 22 px left and right.
		topTag.setPadding(dpi * 3 / 2, dpi, dpi * 3 / 2, dpi);
		topTag.setBackgroundColor(0xFFF9F9F9);
		ImageView titleIcon = new ImageView(activity);
		titleIcon.setImageDrawable(ResourceLoader.getInstance(activity).loadDrawable(1073742020));
		titleIcon.setLayoutParams(new LinearLayout.LayoutParams(DeviceUtils.dpToPx(activity, 119), DeviceUtils.dpToPx(activity, 20)));
		topTag.addView(titleIcon);
		
		View ad = new View(activity);
		ad.setBackgroundColor(0xFFE9E9E9);
		
		View tv = dialog.createTextView("支付尚未完成，是否结束支付？", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tvll.addView(tv);
		dialog.setContentViewSized(tvll, DeviceUtils.dpToPx(activity, 300),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.setLeftButton("确认退出", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click", null);
				if (payListener != null) {
					payListener.doAction(65285, null);
				}
			}
		}, new int[] { -1073741720, -1073741719 });
		if (hadOrder) {
			dialog.setRightButton("继续支付", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onContinue != null) {
						onContinue.run();
					}
				}
			}, -1073741718, -1073741717);
		} else {
			dialog.setRightButton("其它支付方式", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onlyQcoin) {
						ToastHelper.showShortToast(activity, "当前您只能使用360币支付");
						setInputVisible(true);
					} else {
						QHStatDo.event("360sdk_pay_floater_quit_dialog_otherpay_click", null);
						if (payListener != null) {
							payListener.doAction(65286, null);
						}
					}
				}
			}, -1073741718, -1073741717);
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				QHStatDo.event("360sdk_pay_floater_quit_dialog_back_click", null);
				if (hadOrder) {
					if (onContinue != null) {
						onContinue.run();
					}
				} else {
					setInputVisible(true);
				}
			}
		});
		QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
		dialog.show();
		
	}
	
	
	/**
	 * 0 sends the order action again; 1008 sets 4009911 and shows a failure dialog; 2545 offers a
	 * retry after a wrong password; 2544 offers only cancel and records a lock event; 1004 rejects
	 * repeated or sequential digits; anything else shows the message or a default. Apart from 0
	 * and 1008, input is either restored or hidden behind a dialog.
	 */
	public void handlePayResult(int code, String msg) {
		if (code == 0) {
			payListener.doAction(65291, null, "do_pay_order", payTypeCode);
			QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
		} else if(code == 1008){
			resultCode = 4009911;
			showFailDialog("登录已失效，请重新登录");
		} else if (code == 2545){
			setInputVisible(false);
			showPwdErrorDialog(msg, new Runnable() {
				
				@Override
				public void run() {
					setInputVisible(true);
				}
			}, false);
		} else if(code == 2544){
			setInputVisible(false);
			showPwdErrorDialog(msg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail", StatReporter.buildReasonParams("手机支付密码被锁定"));
		} else if (code == 1004) {
			ToastHelper.showShortToast(activity, "密码不能为重复数字或者连续数字");
			setInputVisible(true);
		} else {
			ToastHelper.showShortToast(activity, TextUtils.isEmpty(msg) ? "未知错误" : msg);
			setInputVisible(true);
		}
	}
	
	/**
	 * Not cancelable, so the only way out is the button, which reports resultCode and closes the
	 * activity.
	 */
	private final void showFailDialog(CharSequence message) {
		PayDialog dialog = new PayDialog(activity);
		dialog.initialize(dialogStyle);
		dialog.setTitle("支付失败");
		dialog.setRightButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callbackResult();
				activity.finish();
			}
		}, -1073741610, -1073741608);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setBackgroundRes(-1073741636);
		dialog.setContentViewSized(dialog.createTextView(message, Gravity.CENTER), DeviceUtils.dpToPx(activity, 300), 
				LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Left button runs retryAction when one is given and isCancel is false; otherwise it ends the
	 * payment with -1. Right button starts a password reset and restores input afterwards.
	 */
	private void showPwdErrorDialog(String info, final Runnable retryAction, final boolean isCancel) {
		// The event is recorded only when getScreenDpSize returns true.
		if (DeviceUtils.getScreenDpSize(activity)) {
			QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error", null);
		}
		
		final String text_confirm = isCancel ? "取消" : "重试";
		final PayDialog dialog = new PayDialog(activity);
		dialog.initialize(dialogStyle);
		dialog.setLeftButton(text_confirm,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(!isCancel && retryAction!=null){
							retryAction.run();
						}else{
							resultCode = -1;
							callbackResult();
							activity.finish();
						}
					}
				}, new int[] { -1073741720, -1073741719 });
		dialog.setRightButton("忘记密码",
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 忘记密码
						if (!NetworkUtils.isNetworkAvailable(activity)) {
							ToastHelper.showShortToast(activity, "网络环境不通");
							// Keeps the dialog open when the tap is refused for lack of network.
							dialog.setDismissOnButton(false);
							return;
						}
						if (DeviceUtils.getScreenDpSize(activity)) {
							QHStatDo.event("360sdk_pay_process_show_mobile_password_input_error_forget_click", null);
						}
						SetPayPassword forgetpass = new SetPayPassword(activity);
						forgetpass.setListener(new ViewActionListener() {
							
							@Override
							public void doAction(int what, View view, Object... params) {
								setInputVisible(true);
							}
						});
						forgetpass.setPayPassword(true);
					}
				}, -1073741718, -1073741717);

		dialog.setContentViewSized(dialog.createTextView(info, Gravity.CENTER), DeviceUtils.dpToPx(activity, 300),
				LayoutParams.WRAP_CONTENT);
		dialog.setBackgroundRes(-1073741636);
		dialog.applyMinSize(false);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	/**
	 * needRequest true sends a new code; false only restarts the timer. The pay button is enabled
	 * only for a valid code, and both the box's own action and the button send the confirm action.
	 * Cancel opens the quit dialog whose continue action reopens this dialog without requesting a
	 * new code; test is only carried into that reopen.
	 */
	private void showSmsVerifyDialog(String tips, boolean needRequest, boolean test) {
		final boolean isErrmsg = test;
		final String tips2 = tips;
		final PayDialog dialog = new PayDialog(activity);
		
		if (smsVerifyBox == null) {
			smsVerifyBox = new PaySMSVerifyBox(activity);
			smsVerifyBox.initialize(65281);
			smsVerifyBox.setGravity(Gravity.CENTER);
			smsVerifyBox.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
				
				@Override
				public String getBindId() {
					return orderId;
				}
				
				@Override
				public String getAmount() {
					return String.valueOf(PayFloatContent.this.getAmount());
				}
				
				@Override
				public String getOrderId() {
					if (selectedBankCard == null) {
						return null;
					}
					return selectedBankCard.getMobile();
				}
				
				@Override
				public String getMobile() {
					return null;
				}
			});
		} else {
			// Detached from the previous dialog and cleared before reuse.
			ViewParent vp	= smsVerifyBox.getParent();
			if (vp instanceof ViewGroup) {
				((ViewGroup) vp).removeView(smsVerifyBox);
			}
			smsVerifyBox.setVerify("");
		}
		
		smsVerifyBox.setPayType("BANK_QUICKPAY");
		smsVerifyBox.setParams(intent);
		smsVerifyBox.verifyRequestFocus();
		smsVerifyBox.setVerifyTips(tips);
		smsVerifyBox.bindPaysActionListener(new ViewActionListener() {

			@Override
			public void doAction(int what, View view, Object... params) {
				if (what == 65287) {
					if (dialog.isShowing()) {
						dialog.setRightButtonEnabled(smsVerifyBox.isVerifylegaled());
					}
				} else if (what == 65291) {
					dialog.dismiss();
					if (payListener != null) {
						payListener.doAction(65291, smsVerifyBox, "do_pay_confirm", payTypeCode);
					}
				}
			}
		});
		if (needRequest) {
			smsVerifyBox.sendSmsVerify(activity);
		} else {
			smsVerifyBox.startTimer(false);
		}

		dialog.initialize(dialogStyle);
		dialog.setTitleWithClose("输入校验码", true);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContainerDrawable(resLoader.loadDrawable(-1073741636));
		dialog.setContentViewSized(smsVerifyBox, DeviceUtils.dpToPx(activity, 290),
				LayoutParams.WRAP_CONTENT);
		dialog.setRightButton("立即支付", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 立即支付
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					ToastHelper.showShortToast(activity, "网络环境不通");
					dialog.setDismissOnButton(false);
					return;
				}
				if (payListener != null) {
					payListener.doAction(65291, null, "do_pay_confirm", payTypeCode);
				}
			}
		}, -1073741610, -1073741608, -1073741609);
		// Any dismissal clears the typed code so a reopened dialog starts empty.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (smsVerifyBox != null) {
					smsVerifyBox.setVerify("");
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				showQuitDialog(true, new Runnable() {
					
					@Override
					public void run() {
						showSmsVerifyDialog(tips2, false, isErrmsg);
					}
				});
			}
		});
		
		// The button's first state reflects whatever code the box holds.
		dialog.setRightButtonEnabled(smsVerifyBox.isVerifylegaled());
		dialog.show();
	}
	
	/**
	 * Hides input, opens the code dialog, then sets the code length; the box exists by then
	 * because showSmsVerifyDialog creates it.
	 */
	public void onSmsVerifyRequired(String tips, boolean needRequest, int length) {
		SdkLogger.logDebug("@PayFloat", tips, " NeedRequest: ", needRequest, " | Length: ", length);
		setInputVisible(false);
		showSmsVerifyDialog(tips, needRequest, true);
		smsVerifyBox.setSMSVerifyLength(length);
	}
}
