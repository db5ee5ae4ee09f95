package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import com.qihoo.gamecenter.sdk.common.resource2.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.OrderComparator;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialogManager;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.config.PayAmountListener;
import com.qihoo.gamecenter.sdk.pay.palmpay.OrderRequestTask;
import com.qihoo.gamecenter.sdk.pay.view.PayViewFactory;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Abstract base for the pay screen. It stacks a header, a divider, a tab pager with one tab per
 * vertical pay type, the pay button and a version label. It also holds the Alipay auto-debit
 * (daikou) state and the bound-card state.
 */
public abstract class APayContainer extends LinearLayout implements PayViewInitializer, View.OnClickListener, PayAmountListener
{
	protected String TAG = "APayContainer";
	
	protected Activity mContainerAct;
	protected Intent mIntent;
	
	protected PayType2 mCurrentPayType;
	protected PayTypeView mPayTypeView;
	protected int mOrientation;
	protected CustButton mPayBtn;
	protected HashMap<String, Integer> mPayTypeIndexMap;
	protected View mHeaderView;
	protected ResourceLoader mResLoader;
	protected ViewPagerTabView mVerticalViewPager;
	private OnClickListener mChangePayTypeOnClick;
	private PayStatusTask.PayStatusResult mPayResult;
	
	private int mPayResultCode;
	
	private boolean isSignAliPayDaiKou;//标记是否用户是否点击了签约
	private boolean isAliPayDaiKouChoosedByServer;
	private boolean isAliPayDaiKouChoosed;
	private boolean isAliPayExist;
	private boolean isInstalledAliPay;
	private boolean isAliPayDaiKouExist;
	private boolean isZhiFuBaoDaiKouPayNotify;
	private String no_pwd_pay_array;
	private ArrayList<OrderRequestTask> mPopupCreditLister;
	private OrderRequestTask mBindedCreditCard;
	private int aliPayDaiKouMaxMoney;
	private ChangePayTypeView mChangePayTypeView;
	PayCardDetailInputor mPayCardDetailEditor;
	private PayImgTextView mPayCreditView;
	private TextView mLastNum;
	private LinearLayout creditLayout;
	private List<PayType2> qiHooPayTypeList;
	private String mOrderId;
	DisplayMetrics mDm;

	private void goPayDelegate(final String... forceParam) {
		String userId = mIntent.getStringExtra("qihoo_user_id");
		// The signing flag is kept per user id and re-read on every payment. A missing user id is
		// concatenated as "null" into the key.
		isSignAliPayDaiKou = PrefsHelper.getBooleanWithDefault(mContainerAct,
				"IsSignAliPayDaiKou" + userId, false);
		// Sign and unsign events are only reported when Alipay, the daikou channel and the daikou
		// choice are all present.
		if (isAliPayExist && isAliPayDaiKouExist && isAliPayDaiKouChoosed) {
			if (isSignAliPayDaiKou) {
				StatReporter.reportEvent(mContainerAct,
						"360sdk_pay_alipay_daikou_sign_start");
			} else {
				StatReporter.reportEvent(mContainerAct,
						"360sdk_pay_alipay_daikou_unsign_start");
			}
		}
		
		// The params come from forceParam and the current state before mIntent is replaced. Every
		// later read of mIntent sees the intent returned by getPayIntent.
		final String[] payParams = getPayParams(forceParam);
		mIntent = getPayIntent(mIntent);

		OrderComparator.INSTANCE.pay(this, mContainerAct, mIntent, mCurrentPayType, payParams, new OrderComparator.PayCallback() {

            @Override
            public void onOrderResult(String orderId, boolean isHideProgress,
                    String extraMessage) {
                if (isHideProgress) {
                    LoadingDialogManager.INSTANCE.dismiss();
                } else {
                    LoadingDialogManager.INSTANCE.show(
                            mContainerAct, extraMessage);
                }
                // Any order result sets the daikou notify flag and records the order id, whether
                // the progress dialog is hidden or shown.
                isZhiFuBaoDaiKouPayNotify = true;
                mOrderId = orderId;
            }

            @Override
            public void onPayStart() {
                LoadingDialogManager.INSTANCE.show(
                        mContainerAct, StringResources.getString(
                                StringResources.StringKey.pay_on_going));
            }

            @Override
            public void onProgressChanged(boolean isHideProgress,
                    String extraMessage) {
                if (isHideProgress) {
                    LoadingDialogManager.INSTANCE.dismiss();
                } else {
                    LoadingDialogManager.INSTANCE.show(
                            mContainerAct, extraMessage);
                }
            }

            @Override
            public void onPayFailure(final OrderComparator.PayCode arg0, final String arg1, final String arg2) {
                LoadingDialogManager.INSTANCE.dismiss();
                handlePayResponse(arg0, arg1, arg2);
            }

            @Override
            public void onPayResult(final OrderComparator.PayCode arg0, final String arg1, final String arg2,
                    PayStatusTask.PayStatusResult payResult) {
                LoadingDialogManager.INSTANCE.dismiss();
                // The status result is stored before handlePayResponse runs, so the handler can
                // read it. A failure leaves any earlier mPayResult in place.
                mPayResult = payResult;
                handlePayResponse(arg0, arg1, arg2);
            }
        }, forceParam);
	}

	/**
	 * Builds the bound-card row (bank icon and name, tail digits, arrow) and the hidden
	 * card-detail editor. Clicking the row opens the pay-type chooser.
	 */
	private final void initalizeCreditRelated() {
		int margin = DeviceUtils.dipToPx(mContainerAct, 10.0F);

		LinearLayout.LayoutParams layoutHeader = generateLLParams(FILL_PARENT);
		LinearLayout.LayoutParams layoutCredit = generateLLParams(FILL_PARENT, DeviceUtils.dipToPx(mContainerAct, 45.0F));

		LinearLayout finallyNeedView = new LinearLayout(mContainerAct);
		finallyNeedView.setLayoutParams(layoutCredit);
		mResLoader.applyBackground(finallyNeedView, Color.WHITE, 0xffcccccc, 0xffcccccc);
		finallyNeedView.setOrientation(HORIZONTAL);
		finallyNeedView.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams layoutCreditLb = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPayCreditView = new PayImgTextView(mContainerAct);
		mPayCreditView.setLayoutParams(layoutCreditLb);
		mPayCreditView.initialize(1);
		mPayCreditView.setTextColor(0xff333333);
		mPayCreditView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 16.0F));
		mPayCreditView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		mPayCreditView.setSingleLine();
		
		LinearLayout.LayoutParams layoutCreditV = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 1.0f);
		mLastNum = new TextView(mContainerAct);
		mLastNum.setLayoutParams(layoutCreditV);
		mLastNum.setSingleLine();
		mLastNum.setGravity(Gravity.CENTER_VERTICAL);
		mLastNum.setTextColor(0xff666666);
		mLastNum.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 14.0F));

		LinearLayout.LayoutParams bandCardMark = generateLLParams(
				DeviceUtils.dipToPx(mContainerAct, 40.0F), LayoutParams.FILL_PARENT);
		RelativeLayout arrowParent = new RelativeLayout(mContainerAct);
		arrowParent.setLayoutParams(bandCardMark);
		RelativeLayout.LayoutParams rlpArrow = new RelativeLayout.LayoutParams(
				DeviceUtils.dipToPx(mContainerAct, 9.0F), DeviceUtils.dipToPx(mContainerAct, 15.0F));
		rlpArrow.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		ImageView arrowView = new ImageView(mContainerAct);
		arrowView.setLayoutParams(rlpArrow);
		arrowView.setScaleType(ImageView.ScaleType.FIT_XY);
		mResLoader.applyDrawables(arrowView, 1073742126, 1073742127, 1073742127);
		arrowParent.addView(arrowView);

		finallyNeedView.addView(mPayCreditView);
		finallyNeedView.addView(mLastNum);
		finallyNeedView.addView(arrowParent);
		finallyNeedView.setOnClickListener(mChangePayTypeOnClick);
		
		creditLayout = new LinearLayout(mContainerAct);
		LinearLayout.LayoutParams boundBLp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		// 65282: landscape orientation
		if(mOrientation == 65282) {
			creditLayout.setPadding(1, 1, 1, 0);
			finallyNeedView.setPadding(DeviceUtils.dipToPx(mContainerAct, 12.0F), 0, 0, 0);
		} else {
			creditLayout.setPadding(0, 0, 0, 1);
		}
		creditLayout.setLayoutParams(boundBLp);
		creditLayout.setBackgroundColor(0xffcccccc);
		creditLayout.addView(finallyNeedView);

		LinearLayout.LayoutParams layoutInput = generateLLParams(FILL_PARENT);
		mPayCardDetailEditor = new PayCardDetailInputor(mContainerAct);
		mPayCardDetailEditor.initialize(mOrientation);
		mPayCardDetailEditor.setVisibility(View.GONE);
		mPayCardDetailEditor.setLayoutParams(layoutInput);
		mPayCardDetailEditor.bindPaysBtnListener(new ViewActionListener() {

			@Override
			public void doAction(int cmdCode, View owner, Object... params) {
				switch (cmdCode) {
				case 65291:
					onClick(owner);
					break;
				case 65303:
					showFailueDialog("access token\u4e0d\u53ef\u7528", null);
					break;
				case 65298:
					Boolean isSuc = DeviceUtils.getTypedParam(0, params, Boolean.class);
					OrderRequestTask task = mPayCardDetailEditor.getCheckedCard();
					// The row is only refreshed when the callback reports a non-null true and the
					// editor has a checked card.
					if(isSuc != null && isSuc && task != null) {
						refreshCreditCardInfo();
						creditLayout.setVisibility(View.VISIBLE);
						// The new card goes to index 0 and index 0 is selected, so the newest card
						// is listed first and active.
						mPopupCreditLister.add(0, task);
						mChangePayTypeView.setBoundCardList(mPopupCreditLister, "\u6dfb\u52a0\u65b0\u7684\u94f6\u884c\u5361");
						mChangePayTypeView.setOnSelected(0);
						// refreshCreditCardInfo runs first. The label is then built from
						// mBindedCreditCard, not from task.
						mPayCreditView.setImageDrawable(
								mResLoader.getDrawable(BankIconHelper.getBankIconId2(mBindedCreditCard.getBankCode())),
								DeviceUtils.dipToPx(getContext(), 16.0F),
								DeviceUtils.dipToPx(getContext(), 16.0F));
						mPayCreditView.setText(mBindedCreditCard.getBankName() + mBindedCreditCard.getCardTypeName());
						// "&nbsp;" keeps the tail-number label on one line with the digits.
						// Appending ")" turns the Spanned result into plain text.
						mLastNum.setText(Html.fromHtml("(\u5c3e\u53f7&nbsp;" + mBindedCreditCard.getCardLastDigits()) + ")");
						mPayBtn.setText("\u4e0b\u4e00\u6b65");
						// This repeats the orientation padding from initalizeCreditRelated so the
						// border matches after the row is shown.
						if(mOrientation == 65282) {
							creditLayout.setPadding(1, 1, 1, 0);
						} else {
							creditLayout.setPadding(0, 0, 0, 1);
						}
					}
					break;
				default:break;
				}
			}
		});

		mPayCardDetailEditor.setOnBindBankCardPotocalClickListener(new PayCardDetailInputor.ProtocolClickListener() {
			
			@Override
			public void onProtocolTextClick() {
				// The protocol page is only opened when a network is connected; otherwise a toast
				// is shown.
				if (NetworkUtils.isNetworkConnected(mContainerAct)) {
					showProtocal();
				} else {
					ToastHelper.showShortToast(mContainerAct, StringResources.getString(StringResources.StringKey.network_not_connected));
				}
			}
			
			@Override
			public void onProtocolIconClick() {
				showBindBankCardExplainPopup();
			}
			
			@Override
			public void onPhoneHelpClick() {
				showBindBankPhoneNoPopup();
			}
		});
	}

	/**
	 * Builds the whole portrait layout. The pager gets weight 1 so it takes all height left over
	 * by the header, button and label.
	 */
	private void initalizeViewPager() {

		setBackgroundColor(0xfff4f4f4);
		
		LinearLayout.LayoutParams layoutHeader = generateLLParams(
				FILL_PARENT, WRAP_CONTENT);
		
		int margin = DeviceUtils.dipToPx(mContainerAct, 10.0F);
		mHeaderView = buildHeader(margin);
		
		addView(mHeaderView);
		
		addView(PayViewFactory.createHorizontalDivider(mContainerAct, 1));

		mVerticalViewPager = new ViewPagerTabView(mContainerAct, 0, new ViewPagerTabView.TabSelectListener() {
			@Override
			public void onTabSelected(int position, ViewPagerTabView.TabItem item) {
				// The tab or its view may be null; only a real tab view is passed on as a pay-type
				// change.
				if(item != null && item.tabView != null) {
					mPayTypeView.onPayTypeChanged(item.tabView);
				}
			}

			@Override
			public void onTabDeselected(int position, ViewPagerTabView.TabItem item) {
			}
		});
		layoutHeader = generateLLParams(FILL_PARENT, 
				FILL_PARENT);
		layoutHeader.weight = 1.0f;
		mVerticalViewPager.setLayoutParams(layoutHeader);
		mVerticalViewPager.setTabHeight(DeviceUtils.dipToPx(mContainerAct, 50.0F));
		mVerticalViewPager.setSeperatorHeight(DeviceUtils.dipToPx(mContainerAct, 17.0F));

		SdkLogger.logDebug(TAG, "count\uff1a", mPayTypeView.getVerticalPayTypeItemCount());
		for (int i = 0; i < mPayTypeView.getVerticalPayTypeItemCount(); i++) {
			View tabView = mPayTypeView.getVerticalPayTypeItemView(i);
			// Each tab view's tag must be a PayType2. The map links bank code to tab position, and
			// a duplicate bank code keeps the last index.
			PayType2 payType = (PayType2) tabView.getTag();
			ViewPagerTabView.TabItem contenItem = new ViewPagerTabView.TabItem(tabView, buildVerticalLayout(payType));
			mVerticalViewPager.AddContent(contenItem);
			mPayTypeIndexMap.put(payType.getBankCode(), i);
		}

		// This is called once, after every tab has been added.
		mVerticalViewPager.AddContentDone();

		addView(mVerticalViewPager);

		LinearLayout.LayoutParams layoutGopay = new LinearLayout.LayoutParams(FILL_PARENT, 
				DeviceUtils.dipToPx(mContainerAct, 45.0F));
		layoutGopay.topMargin = margin;
		layoutGopay.leftMargin = DeviceUtils.dipToPx(mContainerAct, 15.0F);
		layoutGopay.rightMargin = DeviceUtils.dipToPx(mContainerAct, 15.0F);
		// Half of the 10dp margin, so 30px gives 15px.
		layoutGopay.bottomMargin = margin / 2;
		mPayBtn = new CustButton(mContainerAct);
		mPayBtn.setLayoutParams(layoutGopay);
		// The button id is the ordinal of GO_PAY_ID, which click handling can compare against.
		mPayBtn.setId(PayDelegate.GO_PAY_ID.ordinal());
		mPayBtn.setTextColor(-1);
		mPayBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 13.3F));
		mResLoader.applyDrawables(mPayBtn, -1073741610, -1073741608, -1073741609);
		mPayBtn.enableSetOnClickListener();
		mPayBtn.confirmEnableSet();
		mPayBtn.setOnClickListener(this);
		addView(mPayBtn);
		
		layoutGopay = generateLLParams(FILL_PARENT, WRAP_CONTENT);
		layoutGopay.rightMargin = DeviceUtils.dipToPx(mContainerAct, 15.0F);
		layoutGopay.leftMargin = margin;
		// Integer division, so 30px gives 3px, used both above and below the version label.
		layoutGopay.topMargin = margin / 8;
		layoutGopay.bottomMargin = layoutGopay.topMargin;
		TextView payInformation = new TextView(mContainerAct);
		payInformation.setText(PayVersion.VERSION_NAME);
		payInformation.setLayoutParams(layoutGopay);
		payInformation.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
		payInformation.setTextColor(0xffa9abac);
		payInformation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DeviceUtils.spToPx(mContainerAct, 10.0F));
		addView(payInformation);
	}

	private void initialize(Activity contianer, Intent intent) {
		mIntent = intent;
		mContainerAct = contianer;
		// 65282: landscape, 65281: portrait
		mOrientation = getIsLandScape()
		        ? 65282
		        : 65281;

		// The result code starts at -1 before any payment.
		mPayResultCode = -1;
		mDm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContainerAct
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(mDm);
		qiHooPayTypeList = PayTypeUtils.loadPayTypes(contianer, intent);
		aliPayDaiKouMaxMoney = initAliPayDaiKouMaxMoney(qiHooPayTypeList);
		isAliPayExist = isAliPayExist(qiHooPayTypeList);
		isInstalledAliPay = PayHelper.isPackageInstalled(mContainerAct,
				"com.eg.android.AlipayGphone");
		// The daikou checks and the prefs read only happen when plain Alipay is offered. Otherwise
		// isAliPayDaiKouExist and the server choice stay false.
		if (isAliPayExist) {
			isAliPayDaiKouExist = isAliPayDaiKouExist(qiHooPayTypeList);
			if (isAliPayDaiKouExist) {
				no_pwd_pay_array = PrefsHelper.getStringFromFile(mContainerAct,
						"no_pwd_pay_array", "", "Pay_config");
				isAliPayDaiKouChoosedByServer = isCheckedByServerForAliPayDaikou(no_pwd_pay_array);
			}
		}
	}
	
	private boolean isAliPayDaiKouExist(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			// Bank codes are matched without regard to case.
			if(p.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")){
				return true;
			}
		}
		return false;
	}

	private boolean isAliPayExist(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			if (p.getBankCode().equalsIgnoreCase("zfb")) {
				return true;
			}
		}
		return false;
	}

	private int initAliPayDaiKouMaxMoney(List<PayType2> qiHooPayTypeList) {
		for (PayType2 p : qiHooPayTypeList) {
			if (p.getBankCode().equalsIgnoreCase("ZFB_DAIKOU")) {
				// Integer division drops any remainder, so 6000 gives 60 and 6099 also gives 60.
				// When no ZFB_DAIKOU entry exists, the fallback below is 60.
				return p.getMoneyType() /100;
			}
		}
		return 60;
	}
	
	/**
	 * A card counts as bound only when it exists and has a non-empty bind id.
	 */
	private boolean isBindCard() {
		return mBindedCreditCard != null && !TextUtils.isEmpty(mBindedCreditCard.getBindId());
	}

	private boolean isCheckedByServerForAliPayDaikou(String arrayStr) {
		SdkLogger.logDebug(TAG, "\u4e91\u63a7\u901a\u9053arrayStr=" + arrayStr);
		if (TextUtils.isEmpty(arrayStr)) {
			return false;
		}
		try {
			JSONArray jsArray = new JSONArray(arrayStr);
			// Only the first element decides. An empty array makes get(0) throw JSONException, and
			// malformed text does the same; both end in false.
			String daikouString = (String) jsArray.get(0);
			SdkLogger.logDebug(TAG, "\u4e91\u63a7\u901a\u9053info=" + daikouString);
			return daikouString.equalsIgnoreCase("ZFB_DAIKOU");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
}
