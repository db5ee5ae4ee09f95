/*
 * Builds and runs the payment center screen: a header bar, a pay-type column or strip, and a pay
 * container stacked in a FrameLayout under a password-entry layer and a popup menu. The
 * constructor builds the main layout first, then the menu, then schedules the success views, so
 * later children draw on top of earlier ones. The header, pay-type view and container report
 * through listener callbacks, and those callbacks show or hide the password layer, route pay-type
 * changes into the container, or end the host Activity. Lifecycle and back-key events from the
 * host are passed on to the container after the overlays have had a chance to consume them.
 */
package com.qihoo.gamecenter.sdk.pay.view2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.diagnose.StringResources;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;
import com.qihoo.gamecenter.sdk.common.utils.ToastHelper;
import com.qihoo.gamecenter.sdk.pay.PayDelegate;
import com.qihoo.gamecenter.sdk.pay.PayOrder;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.PayType2;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.PayPwdManageView;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdHelper;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayPwdInputorView;
import com.qihoo.gamecenter.sdk.pay.component.PayViewInitializer;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.config.CreditCardManager;
import com.qihoo.gamecenter.sdk.pay.config.PayTypeChangeCallback;
import com.qihoo.gamecenter.sdk.pay.support.PayHelper;
import com.qihoo.gamecenter.sdk.pay.support.PayTypeUtils;
import com.qihoo.gamecenter.sdk.pay.support.PayUtilsHelper;
import com.qihoo.gamecenter.sdk.pay.support.ViewActionListener;
import com.qihoo.gamecenter.sdk.pay.task.PayConfig;
import com.qihoo.gamecenter.sdk.pay.task2.PayStatusTask;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageMgr;
import com.qihoo.sdkplugging.common.UsePluginWebSocket;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 支付中心的总入口View，主要结合title，支付方式选择栏，以及支付容器组成
 */
public class PayCenter extends FrameLayout implements CreditCardManager,PayViewInitializer {
  
    
	/**
	 * Log tag used by the debug output in currentPayTypeChanges.
	 */
	private static final String TAG = "PayCenter";
	/**
	 * Launch intent of the host Activity; the orientation flag, amount, order fields and function
	 * code are read from it throughout.
	 */
	private Intent mIntent;
	/**
	 * Last pay type picked in the pay-type view; it stays null until the first change callback,
	 * and getBankCode reads it as an empty code until then.
	 */
	private PayType2 mCurrentPayType;
    /**
     * Pay-type list passed in at construction and handed to the pay container.
     */
    private ArrayList<PayType> mCouponList;

    // 最外层根视图
	private LinearLayout rootLayout;
	// 弹出密码输入器根视图,压在rootLayout上面，初始状态gone
	private PayPwdInputorView rootPwdLayout;
	// 支付方式栏和支付容器所在的父视图
	private RelativeLayout mBodyLayout;

	/**
	 * In landscape this view sits in mBodyLayout as a fixed-width column; in portrait it is not
	 * added here but passed to the container instead.
	 */
	private PayTypeView mPayTypeView;
	private APayContainer mPayContainer;
	/**
	 * Created one second after construction by initSuccessViewForDelayed, so it is null before
	 * then.
	 */
	private PaySuccessView mPaySuccessView;
	private SubmitedOrderView mSubmitedOrderView;
	private PaySuccessLayoutView mPaySuccessLayoutView;
	
	private PayHeaderView mHeaderView;
	private PopupMenuView mPopupMenu;
	private PayPwdManageView mPwdManageView;

	/**
	 * Only assigned from outside; when non-empty, onResult passes it to the container before
	 * forwarding an activity result.
	 */
	private String qihooBiPayOrder;
	private Activity mContainerAct;
	/**
	 * Read from the "function_code" extra, defaulting to 0; values 1035 and 1036 hide the whole
	 * view.
	 */
	private int mFunctionCode;

	/**
	 * Checks the network before doing anything; when it is down, shows a toast and leaves the
	 * password layer as it is. Otherwise it only hides that layer.
	 */
	View.OnClickListener payBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isNetworkAvailable(mContainerAct)) {
				ToastHelper.showShortToast(mContainerAct, "网络环境不通");
				return;
			}
			hidePayPwdView();
		}
	};
	
	/**
	 * The order of the three init calls matters: the popup menu must be added after rootLayout and
	 * rootPwdLayout so it draws above them. The success views come last because they are built on
	 * a delayed post.
	 */
	public PayCenter(Activity act, Intent intent,ArrayList<PayType> payTypeList) {
		super(act);
		mIntent = intent;
		mContainerAct = act;
		mCouponList = payTypeList;
		mFunctionCode = intent.getIntExtra("function_code", 0);
		initMainLayout();
		initMarginalLayout();
		initSuccessViewForDelayed();
	}
    /**
     * hasGameOrderId always returns true, so the back button always reads "返回游戏"; the pay-type
     * view is then hidden.
     */
    private final void changeTitleBarAndNavBar() {	    
        if(hasGameOrderId()) {
            mHeaderView.setBackBtnLabel("返回游戏");
        }else {
            mHeaderView.setBackBtnLabel("返回");
        }
        this.hidePayTypeView();
    }

    /**
     * Calls CurrentUser.hasUserPhone only when the success view or the submitted-order view is
     * currently a child of mBodyLayout; the result is not used here.
     */
    private void doIgnoreBindPhoneStat() {

        if ((mPaySuccessView != null && mBodyLayout.indexOfChild(mPaySuccessView) != -1) ||
            (mSubmitedOrderView != null && mBodyLayout.indexOfChild(mSubmitedOrderView) != -1)) {

            CurrentUser.hasUserPhone();

        }

    }
    /**
     * Returns "" rather than null when no pay type has been picked yet.
     */
    private final String getBankCode() {
        return mCurrentPayType == null ? "" : mCurrentPayType.getBankCode();
    }
    /**
     * Reads the same extra with the same default as isLandScape, so a missing "screen_orientation"
     * extra means landscape.
     */
    private final boolean getIsLandScape() {
        return mIntent.getBooleanExtra("screen_orientation", true);
    }
    /**
     * In landscape the pay-type view selects its own current type; in portrait the container is
     * told which index the pay-type view starts at.
     */
    private void initCurrentPayType() {
        if (isLandScape()) {
        	mPayTypeView.currentPayType();
        } else {
            mPayContainer.initCurrentPayType(mPayTypeView.getInitPayTypeIndex());
        }
    }

	/**
	 * Builds the vertical root with the header and body, the hidden password layer, the pay-type
	 * view, and the pay container. It also wires their callbacks and reports a "pay_start" event
	 * with the order fields from the intent.
	 */
	private void initMainLayout(){

        rootLayout = new LinearLayout(mContainerAct);
        rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setBackgroundColor(Color.WHITE);
		// Runs before rootLayout is attached; for function codes 1035 and 1036 it hides this whole
		// PayCenter, not just rootLayout.
		isHideRootLayout(mFunctionCode);

		// Added before rootPwdLayout, so the password layer draws over the root layout when it is
		// made visible.
		this.addView(rootLayout);
	    //密码层，65282 横屏，65281 竖屏
		rootPwdLayout = new PayPwdInputorView(mContainerAct,
				isLandScape() ? 65282 : 65281);
		// Starts hidden; container action 65316 shows it, and hidePayPwdView hides it again.
		rootPwdLayout.setVisibility(View.GONE);
		this.addView(rootPwdLayout);
		
		// Shows the amount above the password keypad in yuan: an orange number followed by a grey
		// "元".
		final TextView contentView = new TextView(mContainerAct);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		contentView.setGravity(Gravity.CENTER);
		contentView.setPadding(0, DeviceUtils.dpToPx(mContainerAct, 8), 0, DeviceUtils.dpToPx(mContainerAct, 8));
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DeviceUtils.spToPx(getContext(), 16));
        // 金额以分为单位，换算成元显示
        Long actual = DeviceUtils.parseAmount(mIntent.getStringExtra("amount"));
        // For a valid amount the long division drops the fen: an amount of 1250 shows as "12". The
        // other branch divides as a double after rounding, so 1250 would show as "12.5".
        if (!PayUtilsHelper.isInvalidAmount(actual)) {
            contentView.setText(Html
                    .fromHtml(String
                            .format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>",
                                    String.valueOf(actual/100), "元")));
        } else {
            contentView.setText(Html
                    .fromHtml(String
                            .format("<big><b><font color='#fb6a00'>%1$s</font></b></big><font color='#666666'>%2$s</font>",
                                    String.valueOf((double) Math.round(actual)/100), "元")));
        }
        // The content view must be set before createAllUI builds the layer. The tip is then
        // cleared and the content refreshed, which is the same reset that action 65316 repeats on
        // each show.
        rootPwdLayout.buildContent(contentView);
		rootPwdLayout.createAllUI();
		rootPwdLayout.setCServiceIsGone();
		rootPwdLayout.setBtnTip("");
		rootPwdLayout.refreshContent(true);
        rootPwdLayout.setPayAction(new ViewActionListener() {
            @Override
            public void doAction(int id, View view, Object... params) {
                switch (id) {
	                case 65315: // 确认输入的支付密码
	                	hidePayPwdView();
	                    // Argument 0 is read as an Integer and argument 1 as the entered password
	                    // String; both go to the container for checking. The layer is hidden
	                    // first, so the keypad is gone whatever the check returns.
	                    int exceedTimes = DeviceUtils.getArg(0, params, Integer.class);
	                    String inputPwd = DeviceUtils.getArg(1, params, String.class);
	                    if (mPayContainer != null) {
	                    	mPayContainer.verifyPwdIsRight(exceedTimes, inputPwd);
	                    }
	                    break;
	                default:
	                    break;
                }
            }
        });
		// The header is the first child of rootLayout, so it sits above the body.
		mHeaderView = new PayHeaderView(mContainerAct, mIntent);
        mHeaderView.setTitleTxt(StringResources.getString(StringResources.StringKey.recharge_center));
        mHeaderView.setBackBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View v) {
                QHStatDo.event("360sdk_pay_center_back_button_click", null);
                // handleTitleBackBtn always returns false after its stat check, so this branch
                // always runs. While the container result is -1, the quit dialog is offered only
                // if the pay button is enabled, otherwise the tap does nothing. Any other result
                // finishes the container and the Activity.
                if (!handleTitleBackBtn()) {
                    if(mPayContainer.getResult() == -1) {
                        if(mPayContainer.isPayButtonEnabled()){
                            showQuitDialog();
                        }
                    }else {
                        onFinish();
                        mContainerAct.finish();
                    }
                }
            }
        });
        // Hides the soft keyboard using the clicked view's window token before opening the popup
        // menu. mPopupMenu is only created after this listener is set, but it exists by the time a
        // click can arrive.
        mHeaderView.setMenuBtn(new PayHeaderView.ClickCallback() {
            @Override
            public void onClick(View v) {
                hideMethoder(v);
                QHStatDo.event("360sdk_account_manage_click", null);
                mPopupMenu.showPopup();
            }
        });
        rootLayout.addView(mHeaderView);		
        
		mBodyLayout = new RelativeLayout(mContainerAct);
		mBodyLayout
				.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
		rootLayout.addView(mBodyLayout);

		// The enum ordinal serves as the view id so the landscape container can be placed RIGHT_OF
		// it.
		mPayTypeView = new PayTypeView(mIntent, mContainerAct);
		final PayDelegate navId = PayDelegate.PAY_NAVIGATION_ID;
		mPayTypeView.setId(navId.ordinal());
        mPayTypeView.setBackgroundColor(0xfff4f4f4);
        // Loads the available pay types from the Activity and intent, then builds the entries from
        // them.
        mPayTypeView.generateQiHooPayType(PayTypeUtils.loadPayTypes(mContainerAct, mIntent));
        // Each pick hides the keyboard and routes the new type into the container through
        // currentPayTypeChanges.
        mPayTypeView.setPayTypeItemChangesCallBack(new PayTypeChangeCallback() {
            @Override
            public void onPayTypeChanged(PayType2 currentChangesPayType) {
            	SocialUtils.hideKeyboardWithFlagOne(mContainerAct);
            	currentPayTypeChanges(currentChangesPayType, mIntent);
            }

        });
        // Landscape: a 90dp-wide pay-type column on the left, with the container filling the rest
        // to its right. Portrait: the container gets the pay-type view in its constructor and
        // fills the body.
        if (isLandScape()) {
            mBodyLayout.addView(mPayTypeView);
            mPayTypeView.setLayoutParams(new RelativeLayout.LayoutParams(DeviceUtils.dpToPx(mContainerAct, 90),
                                RelativeLayout.LayoutParams.MATCH_PARENT));

            RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            containerParams.addRule(RelativeLayout.RIGHT_OF, navId.ordinal());

            mPayContainer = new PayFixContainer(mContainerAct, mIntent, null, mCouponList, null);
            mPayContainer.setLayoutParams(containerParams);
        } else {
            mPayTypeView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));
            mPayContainer = new PayFixContainer(mContainerAct, mIntent, null, mCouponList, mPayTypeView);
            mPayContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Routes container actions: the two success codes finish the payment, 65316 shows the
        // password layer, and 65317 and 65318 hide it.
        mPayContainer.setOnBtnClickListener(new ViewActionListener() {
			@Override
			public void doAction(int id, View view, Object... params) {
				switch (id) {
				// params[0] must be a PayStatusResult and params[1] a String order id, or the
				// casts throw.
				case 65293:
					showCommonSuccessView((PayStatusTask.PayStatusResult)params[0],(String)params[1]);
					break;
				case 65292:
					showMobileCardSuccessView((PayStatusTask.PayStatusResult)params[0],(String)params[1]);
					break;
				case 65316: // 显示支付密码输入层
					rootPwdLayout.setBtnTip("");
					rootPwdLayout.refreshContent(true);
					rootPwdLayout.setVisibility(View.VISIBLE);
					break;
				case 65317:
				case 65318:
					hidePayPwdView();
					break;
				default:
					break;
				}
			}
		});
		// Added last to the body so that, in landscape, the RIGHT_OF rule can resolve against the
		// pay-type view added earlier.
		mBodyLayout.addView(mPayContainer);
		SdkLogger.logDebug("UsePluginWebSocket", "母体支付发起页面");
		// Reports a "pay_start" event with order fields copied from the intent. Missing string
		// extras go in as null values, and pay_type falls back to -1 here, not to the
		// constructor's 0.
		HashMap<String, String> map_params_new = new HashMap<String, String>();
		map_params_new.put("cp_order_id",
		mIntent.getStringExtra("app_order_id"));
		map_params_new.put("amount",
		mIntent.getStringExtra("amount"));
		map_params_new.put("product_id",
		mIntent.getStringExtra("product_id"));
		map_params_new.put("product_name",
		mIntent.getStringExtra("product_name")); map_params_new.put("pay_time",System.currentTimeMillis()+"");
		map_params_new.put("pay_type",mIntent.getIntExtra("function_code", -1)+"");
		map_params_new.put("coupon_amount",mIntent.getStringExtra("coupon_amount"));
		UsePluginWebSocket.report("pay_start",map_params_new);

	}
	/**
	 * Builds the full-size popup menu and adds it as the top child of this FrameLayout. Its item
	 * clicks open customer service, password management or other pages, and closing it refreshes
	 * the header's customer-service count.
	 */
	private void initMarginalLayout() {

		mPopupMenu = new PopupMenuView(mContainerAct, mIntent, isLandScape());
		mPopupMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mPopupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
			@Override
			public void onItemClick(String mark, int subMenuCount) {
				// Marks are matched without regard to case. For "service", a broadcast plus a flag
				// reset clear the new-message hint before the page opens; the extra argument is
				// "2" when the item has sub-menus and "0" otherwise.
				if ("service".equalsIgnoreCase(mark)) {
                    QHStatDo.event("360sdk_account_manage_customer_service", null);
				    //广播清除客服新消息提示
				    Intent intent_cs = new Intent("action_no_new_service_message");
				    intent_cs.putExtra("packagename", mContainerAct.getPackageName());
				     mContainerAct.sendBroadcast(intent_cs);
				     SystemMessageMgr.getInstance(mContainerAct).setCustomerService(false);
					PayHelper.openCustomerService(mContainerAct, mIntent,
					        (subMenuCount > 0 ? "2" : "0"));
				} else if ("cancel".equalsIgnoreCase(mark)) {
                    // 取消时不做处理
                } else if ("paypwd".equalsIgnoreCase(mark)) {
					// The password manager view is created once; later taps rebuild its content
					// from the current PayConfig limit and verify amount instead of creating it
					// again.
					if (mPwdManageView == null) {
						mPwdManageView = new PayPwdManageView(mContainerAct,
								mIntent);
					} else {
						mPwdManageView
								.buildContent(PayConfig.isMobilePwdLimit(),
										PayConfig.getCreditVerifyAmount());
					}
				} else {
					// Any mark other than service, cancel or paypwd is passed through to PayHelper
					// as is.
					PayHelper.openCheckedMenu(mContainerAct, mIntent, mark);
				}
			}
		});
		mPopupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {
            @Override
            public void onClose() {
                mHeaderView.refreshCsNumber();
            }
        });
		this.addView(mPopupMenu);
	}

	/**
	 * Both views are built one second after construction on this view's handler. Until the post
	 * runs, mPaySuccessView and mSubmitedOrderView are null, which doIgnoreBindPhoneStat guards
	 * against.
	 */
	private void initSuccessViewForDelayed() {
		// 延迟创建支付成功页和订单已提交页
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mPaySuccessView = new PaySuccessView(mContainerAct, mIntent);
				mPaySuccessView.setBackgroundColor(Color.WHITE);
				mPaySuccessView.initialize(isLandScape() ? 65282 : 65281);
				mPaySuccessView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				mSubmitedOrderView = new SubmitedOrderView(mContainerAct, mIntent);
				mSubmitedOrderView.initialize(!isLandScape() ? 65281 : 65282);
				mSubmitedOrderView.setBackgroundColor(Color.WHITE);
				mSubmitedOrderView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
			}
		}, 1000L);
	}

	/**
	 * Constant true; changeTitleBarAndNavBar depends on it.
	 */
	private final boolean hasGameOrderId() {
	    return true;
	}

	/**
	 * The first check uses the argument and the second the field; both hold the same value, since
	 * the constructor passes mFunctionCode.
	 */
	private void isHideRootLayout(int functionCode){
		if(functionCode == 1036 || mFunctionCode == 1035){
			PayCenter.this.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True when the "screen_orientation" extra is missing; the 65282/65281 layout codes passed to
	 * child views are picked from it.
	 */
	private final boolean isLandScape() {
	    return mIntent.getBooleanExtra("screen_orientation", true);
	}
	/**
	 * Clears the shared order builder, sends result message 0 to the host (which must implement
	 * ActivityCallback or the cast throws), shows the after-pay ad, and finishes the Activity. The
	 * order id is not used.
	 */
	private final void showCommonSuccessView(PayStatusTask.PayStatusResult info, String orderid) {

        PayOrder.Builder.clearInstance();
        ((ActivityCallback)mContainerAct).execCallback(PayHelper.getPayResultMessage(0));
        PaySuccAdHelper.showAfterPay(info, mContainerAct, mIntent);
        mContainerAct.finish();
    }
	
	/**
	 * Same steps as showCommonSuccessView; both success action codes end the same way.
	 */
	private final void showMobileCardSuccessView(PayStatusTask.PayStatusResult info, String orderid) {

        PayOrder.Builder.clearInstance();
        ((ActivityCallback)mContainerAct).execCallback(PayHelper.getPayResultMessage(0));
        PaySuccAdHelper.showAfterPay(info, mContainerAct, mIntent);
        mContainerAct.finish();
    }

	/**
	 * Asks whether to end the unfinished payment. Confirming clears any pending order builder,
	 * finishes the container and closes the Activity; continuing only logs a stat and leaves the
	 * dialog to close on its own.
	 */
	private void showQuitDialog() {

        final PayDialog dialog = new PayDialog(mContainerAct);
        dialog.initialize(getIsLandScape() ? 65282 : 65281);
        dialog.setRightButton("确认退出", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360sdk_pay_center_quit_dialog_quit_confirm", null);
                        // The builder instance is cleared only when one exists, so a quit before
                        // an order was built skips it.
                        if (PayOrder.Builder.getInstance() != null) {
                            PayOrder.Builder.clearInstance();
                        }
                        onFinish();
                        mContainerAct.finish();
                    }
                },
                new int[] {
                -1073741720, -1073741719
        });
        dialog.setLeftButton("继续支付", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QHStatDo.event("360sdk_pay_center_quit_dialog_go_pay", null);
                    }
                },
                -1073741718, -1073741717);
        // Cancelling by back key or an outside touch does nothing beyond closing, the same as
        // "继续支付" without its stat.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Fixes the message area at 300dp wide with wrap-content height.
        dialog.setContentViewSized(dialog.createTextView("支付尚未完成，是否结束支付？",Gravity.CENTER),DeviceUtils.dpToPx(mContainerAct, 300), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setBackgroundRes(-1073741636);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.applyMinSize(false);
        dialog.show();
        QHStatDo.event("360sdk_pay_center_quit_dialog_show", null);
    }

    /**
     * Stores the type for getBankCode and passes it to the container, then moves focus to the
     * container. payType must not be null, because its bank code is read for the log.
     */
    public void currentPayTypeChanges(PayType2 payType, Intent intent){
		SdkLogger.logDebug(TAG, "currentPayTypeChanges currentpayType:"
                + payType);
        SdkLogger.logVerbose("jw","current paytype:"+payType.getBankCode());
		this.mCurrentPayType = payType;
		mPayContainer.setQihooPayType(payType);
		mPayContainer.requestFocus();
	}

	/**
	 * Returns the container as it is, or null if it was never created.
	 */
	public APayContainer getAPayContainerView() {
        if (mPayContainer != null) {
            return mPayContainer;
        }
        return null;
    }

	/**
	 * Copies the order fields into a Bundle with function code 1025, isRecharge false, and a fixed
	 * bank code of "MOBILE_ZFB", whatever pay type is currently picked.
	 */
	protected Bundle getPayIntent(PayOrder order) {
        Bundle intent = new Bundle();
        intent.putInt("function_code", 1025);
        intent.putBoolean("isRecharge", false);
        intent.putBoolean("screen_orientation", order.isScreenOrientation());

        intent.putString("access_token", order.getAccessToken());
        intent.putString("qihoo_user_id", order.getQihooUserId());
        intent.putString("pay_amount", order.getAmount());
        intent.putString("coupon_amount",
                order.getCouponAmount());
        intent.putString("coupon_id",
                order.getCouponId());
        intent.putString("bank_code",
                                                "MOBILE_ZFB");
        intent.putString("rate",
                order.getRate());
        intent.putString("product_name",
                order.getProductName());
        intent.putString("product_id",
                order.getProductId());
        intent.putString("notify_uri",
                order.getNotifyUri());

        intent.putString("app_name",
                order.getAppName());
        intent.putString("app_user_name",
                order.getAppUserName());
        intent.putString("app_user_id",
                order.getAppUserId());
        intent.putString("app_ext_1",
                order.getAppExt1());
        intent.putString("app_ext_2",
                order.getAppExt2());

        intent.putString("app_order_id",
                order.getAppOrderId());
        intent.putString("coupon_id",
                order.getCouponId());
        intent.putString("coupon_amount",
                order.getCouponAmount());

        intent.putString("qone_ext1",
	            order.getQoneExt1());
	    intent.putString("qone_ext2",
	            order.getQoneExt2());

        intent.putString("qone_ext3",
	            order.getQoneExt3());

        return intent;
    }


    /**
     * Runs the bind-phone check and always returns false, so the header's own back handling always
     * continues.
     */
    public boolean handleTitleBackBtn() {
        doIgnoreBindPhoneStat();
        return false;
    }

    /**
     * A null token view falls back to this view's window token; flag 0 hides the keyboard without
     * conditions.
     */
    protected final void hideMethoder(View tokenView) {
        ((InputMethodManager) mContainerAct
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(tokenView == null ? getWindowToken()
                        : tokenView.getWindowToken(), 0);
    }

	/**
	 * Returns true only if the layer was attached and visible and has now been hidden with its
	 * keypad cleared; onBackPressed uses this to consume a back press.
	 */
	public boolean hidePayPwdView() {
		if (rootPwdLayout != null) {
			if (rootPwdLayout.getParent() != null && rootPwdLayout.getVisibility() == VISIBLE) {
				rootPwdLayout.setVisibility(View.GONE);
				rootPwdLayout.clearKeyBorad();
				return true;
			}
		}
		return false;
	}
    /**
     * Null-safe, so it can be called before the header exists.
     */
    public void hidePayTitleBack() {
        if (mHeaderView != null) {
        	mHeaderView.hideBackBtn();
        }
    }

    public void hidePayTypeView() {
        if (mPayTypeView != null) {
        	mPayTypeView.setVisibility(View.GONE);
        }
    }

    /**
     * Must not be called before initMainLayout, since mPayTypeView is read without a null check.
     */
    public boolean isNavigationViewVisible() {
        return mPayTypeView.getVisibility() == View.VISIBLE;
    }

	/**
	 * Closes overlays in order: password layer, then popup menu, then the quit dialog while the
	 * container result is -1. Each of these returns false. Only with a result other than -1 does
	 * it close the success layout or finish the container and return true.
	 */
	@Override
	public boolean onBackPressed() {
		 if (hidePayPwdView()) {	            
            return false;
        }
        if (mPopupMenu != null) {
    		if (mPopupMenu.getParent() != null && mPopupMenu.getVisibility() == VISIBLE) {
    			mPopupMenu.hidePopup();
    			return false;
    		}
        }

    	// While the result is -1 the press is always consumed; the dialog appears only when the
    	// pay button is enabled.
    	if (mPayContainer.getResult() == -1) {
            QHStatDo.event("360sdk_pay_center_system_back_click", null);
    		if (mPayContainer.isPayButtonEnabled()) {
    			showQuitDialog();
    		}
    		return false;
    	}

        doIgnoreBindPhoneStat();
        // mPaySuccessLayoutView is never assigned here, so onFinish is the path that runs unless
        // it is set.
        if (mPaySuccessLayoutView != null) {
            mPaySuccessLayoutView.closeView(null);
        } else {
        	onFinish();
        }
        return true;
	}

	/**
	 * Forwards to the container; the quit dialog and the header back button call this before
	 * finishing the Activity.
	 */
	@Override
	public void onFinish() {
		mPayContainer.onFinish();
	}

	/**
	 * Hides only the keypad of the password layer and leaves the layer itself visible.
	 */
	public void onPause(){
		if(rootPwdLayout!=null){
			rootPwdLayout.getKeyboardView().setVisibility(View.GONE);
		}
	}

	/**
	 * Request 1 is ignored, 4 goes to updateSuccessView, and 107 refreshes the customer-service
	 * count. Every other code is forwarded to the container, after a non-empty qihooBiPayOrder is
	 * set as its order id.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			break;
		case 4:
			updateSuccessView(resultCode);
			break;
		case 107:
			mHeaderView.refreshCsNumber();
			break;
		default:
			if (!TextUtils.isEmpty(qihooBiPayOrder)) {
				mPayContainer.setPayorderId(qihooBiPayOrder);
			}
			mPayContainer.onResult(requestCode, resultCode, data);
		}
	}

    private void updateSuccessView(int resultCode) {
	}

	/**
	 * Resumes the container and refreshes the header count. If the "weixin_wap_pay" flag is set,
	 * it clears the flag before querying the container, so the query runs once for each time the
	 * flag is set.
	 */
	@Override
	public void onResume() {
        SdkLogger.logVerbose("jw", "onResume");
		mPayContainer.onResume();

        mHeaderView.refreshCsNumber();


         if(PrefsHelper.getBoolean(mContainerAct, "weixin_wap_pay")){
            // 微信wap支付返回后查询支付结果
            PrefsHelper.putBoolean(mContainerAct, "weixin_wap_pay", false);
            mPayContainer.queryWeixinWap();
        }
         
	}

	/**
	 * Has no effect before the container is created.
	 */
	public void setCouponInfoList(ArrayList<PayType> couponList) {
		if (mPayContainer != null) {
			mPayContainer.setCouponInfoList(couponList);
		}
	}

	/**
	 * Sets the amount first, so the pay-type choice made by initCurrentPayType works from it; that
	 * call is not guarded and needs the container to exist.
	 */
	public void setUserInputAmount(long amount){
		if(mPayContainer!=null){
			mPayContainer.setUserInputAmount(amount);
		}
		initCurrentPayType();
	}



    /**
     * Brings back both the pay-type view and the header back button that hidePayTypeView and
     * hidePayTitleBack take away.
     */
    public void showPayTypeNav() {
        if (mPayTypeView != null) {
        	mPayTypeView.setVisibility(View.VISIBLE);
        }
        if (mHeaderView != null)
        	mHeaderView.showBackBtn();
    }

	/**
	 * Returns this view itself as the content view for the host.
	 */
	@Override
	public View getContetView() {
		return this;
	}

	/**
	 * Empty; the constructor does all the layout setup.
	 */
	@Deprecated
	@Override
	public void initialize(int screenOrientation) {

	}
}
